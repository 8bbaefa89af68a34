/*
 * Bridges the network client's event callbacks to an Android Handler. Each callback builds a new
 * Message holding a Bundle and sends it to the handler given at construction, so the work happens
 * on that handler's thread. Received bytes are parsed by ResponseContext and its result is
 * attached; an exception becomes a text chosen by the app's resource locale. Session open and
 * close send nothing.
 */
package com.quadatec.supervod.rcserver.define;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quadatec.mina.client.OnEventListener;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.util.StringUtil;

import java.util.Locale;

/*
 * 消息处理类
 */
public class MsgHandler implements OnEventListener {
    private Handler handler;
    private String TAG = "MsgHandler";
    private Context mContext;

    public MsgHandler(Handler handler, Context mContext) {
        this.handler = handler;
        this.mContext = mContext;
    }

    @Override
    public void onReceived(byte[] reponse) {
        // Each received packet is parsed and its result posted under the key "data". Errors use
        // the key "exception" instead, and both leave what at 0.
        ResponseContext context = new ResponseContext(reponse);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", context.getResult());
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onException(Throwable throwable) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        String throwMessage = throwable.getMessage();

        // When the resource locale's string equals Locale.CHINA's ("zh_CN"), the exception text is
        // passed on unchanged, which may be null.
        if (StringUtil.getResourceLocal(mContext).toString().equalsIgnoreCase(Locale.CHINA.toString())) {
            bundle.putString("exception", throwable.getMessage());
        } else {
            String messageStr = "";

            // Otherwise the text is compared with each mina_* string resource in turn and the
            // first match is replaced by its _en counterpart.
            if (mContext.getString(R.string.mina_connrefused).equals(throwMessage)) {
                messageStr = mContext.getString(R.string.mina_connrefused_en);
            } else if (mContext.getString(R.string.mina_sendtimeout).equals(throwMessage)) {
                messageStr = mContext.getString(R.string.mina_sendtimeout_en);
            } else if (mContext.getString(R.string.mina_netconnfail).equals(throwMessage)) {
                messageStr = mContext.getString(R.string.mina_netconnfail_en);
            } else if (mContext.getString(R.string.mina_netconntimeout).equals(throwMessage)) {
                messageStr = mContext.getString(R.string.mina_netconntimeout_en);
            } else if (mContext.getString(R.string.mina_connreset).equals(throwMessage)) {
                messageStr = mContext.getString(R.string.mina_connreset_en);
            }

            // A text that matches none of the known ones, or no text, is posted as an empty string.
            bundle.putString("exception", messageStr);
        }

        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void sessionOpened() {
    }

    @Override
    public void sessionClosed() {
    }
}
