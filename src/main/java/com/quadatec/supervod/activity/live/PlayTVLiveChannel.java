/*
 * Starts live playback of a channel through application.proxy. playTVLive stores the channel id on
 * the application, then plays it at once when playStatus is set, or otherwise connects to the RC
 * server in the background and applies for the service. When the connection fails, the task clears
 * playStatus, disconnects, and sends the handler a message holding the failure text.
 */
package com.quadatec.supervod.activity.live;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.application.SuperVodApplication;

public class PlayTVLiveChannel {

	private SuperVodApplication application = null;
	private Handler handler = null;

	/**
	 * Leaves application and handler null, while playTVLive and the task both use them.
	 */
	public PlayTVLiveChannel() {
	}

	public PlayTVLiveChannel(SuperVodApplication application, Handler handler) {
		this.application = application;
		this.handler = handler;
	}

	public void playTVLive(String channelId, Context context) {
		application.channelId = channelId;
		// 若状态是已经播放状态,直接播放该频道
		if (application.playStatus) {
			application.proxy.playTVLiveChannel(application.channelId);
		// 若状态不是播放状态,先连接RC_GS并申请RCM服务
		} else {
			new ConnetRCMGSTask(context).execute();
		}

	}

	private class ConnetRCMGSTask extends AsyncTask<Void, Void, Boolean> {

		private Context context = null;

		public ConnetRCMGSTask(Context context) {
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// True only when connectRcServer succeeds; the result of applayRCMService is not
			// checked.
			Boolean result = false;
			if (application.proxy.connectRcServer(application.rcmGsIp,
					application.rcmGsPort)) {
				// 连接RC_GS成功
				application.proxy.applayRCMService(application.curuser.user,
						application.curuser.psd, application.rcmGsIp);
				result = true;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				// 若是失败,把当前播放状态置为停止状态
				application.playStatus = false;
				// 断掉连接
				application.proxy.disconnect();
				
				// what stays at its default of 0 and obj carries the failure text.
				Message msg = new Message();
				msg.obj = context.getResources().getString(
						R.string.ott_connect_failture);
				// 通知连接失败
				handler.sendMessage(msg);
			}
		}
	}

}
