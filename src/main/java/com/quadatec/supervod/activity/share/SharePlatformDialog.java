/*
 * Lets the user pick a share platform, then edit and send a prefilled message of at most
 * MAX_LENGTH characters in a second dialog. A click goes from onClick to choosePlatform, which
 * dismisses this dialog and builds a StrategyContext for the chosen PlatformType. If the strategy
 * is already authorized, showSendDialog opens at once; otherwise bind runs first. The send
 * dialog's return button shows this same instance again, so it must stay usable after dismiss.
 * Errors from authorization or sending appear only as toasts.
 */
package com.quadatec.supervod.activity.share;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadatec.supervod.activity.R;
import com.widget.shareplatform.strategy.StrategyContext;
import com.widget.shareplatform.strategy.onShareListener;
import com.widget.utils.PlatformType;

/**
 * 分享平台选择框：选择新浪、腾讯或人人，未授权时先授权，然后在发送框中编辑并发送分享内容
 */
public class SharePlatformDialog extends Dialog implements View.OnClickListener {

	/** 分享内容的最大字数 */
	private static final int MAX_LENGTH = 140;

	private Context context;

	/** 分享的资源名称 */
	private String name;

	public SharePlatformDialog(Context context, String name) {
		super(context, R.style.ShareDialog);
		this.context = context;
		this.name = name;
		setContentView(R.layout.dialog_share_platform);
		findViewById(R.id.btn_sina).setOnClickListener(this);
		findViewById(R.id.btn_tencent).setOnClickListener(this);
		findViewById(R.id.btn_renren).setOnClickListener(this);
		findViewById(R.id.share_return).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sina:
			choosePlatform(PlatformType.SINA, R.string.share_sina);
			break;
		case R.id.btn_tencent:
			choosePlatform(PlatformType.TENCENT, R.string.share_tecent);
			break;
		case R.id.btn_renren:
			choosePlatform(PlatformType.RENREN, R.string.share_renren);
			break;
		// Only the four buttons registered in the constructor reach onClick, so this branch
		// handles share_return and closes without choosing.
		default:
			dismiss();
			break;
		}
	}

	/**
	 * 已授权直接打开发送框，否则先授权
	 */
	private void choosePlatform(PlatformType type, final int titleId) {
		// Dismissed before authorizing or opening the send dialog; the send dialog's btn_return
		// brings it back with show().
		dismiss();
		final StrategyContext strategy = new StrategyContext(type, context,
				getWindow().getAttributes());
		if (strategy.isTokenValid()) {
			showSendDialog(strategy, titleId);
			return;
		}
		// Not authorized yet: the send dialog opens only from onSuccess. Failure and exception
		// append their message to a toast, and cancel leaves both dialogs closed.
		strategy.bind(new onShareListener() {
			public void onSuccess() {
				showSendDialog(strategy, titleId);
			}

			public void onFailed(String msg) {
				showToast(context.getString(R.string.auth_failed) + msg);
			}

			public void onException(Exception e) {
				showToast(context.getString(R.string.auth_exception) + e.getMessage());
			}

			public void onCancel() {
			}
		});
	}

	/**
	 * 发送框：标题为平台名称，内容预填资源名称，显示还可输入的字数
	 */
	private void showSendDialog(final StrategyContext strategy, int titleId) {
		// A separate Dialog that exists only for this send; close, return and a successful send
		// all dismiss it.
		final Dialog sendDialog = new Dialog(context, R.style.SendMsgDialog);
		sendDialog.setContentView(R.layout.dialog_send_msg);
		((TextView) sendDialog.findViewById(R.id.textv_title)).setText(titleId);
		final TextView numText = (TextView) sendDialog.findViewById(R.id.textv_content_num);
		final EditText editText = (EditText) sendDialog.findViewById(R.id.edit_msg);
		// The filter also applies to the setText below, so even a long prefill is cut at 140
		// characters and the counter never drops under 0.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) });
		// Attached before the prefill so the counter already matches it, e.g. a 30-character
		// message shows 110.
		editText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				numText.setText(String.valueOf(MAX_LENGTH - s.length()));
			}
		});
		editText.setText(context.getString(R.string.share_content_first) + name
				+ context.getString(R.string.share_content_latter));

		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_return:
					// Back to the platform choice.
					sendDialog.dismiss();
					show();
					break;
				case R.id.btn_close:
					sendDialog.dismiss();
					break;
				case R.id.btn_send:
					// Trimmed first, so a message of only spaces counts as empty and nothing is
					// sent.
					String text = editText.getText().toString().trim();
					if (text.length() == 0) {
						showToast(context.getString(R.string.tip_send_empty));
						break;
					}
					// Only success closes the send dialog; on failure or exception it stays open
					// with the text for another try.
					strategy.share(text, new onShareListener() {
						public void onSuccess() {
							showToast(context.getString(R.string.tip_send));
							sendDialog.dismiss();
						}

						public void onFailed(String msg) {
							showToast(context.getString(R.string.tip_send_error) + msg);
						}

						public void onException(Exception e) {
							showToast(context.getString(R.string.tip_send_error) + e.getMessage());
						}

						public void onCancel() {
						}
					});
					break;
				}
			}
		};
		sendDialog.findViewById(R.id.btn_return).setOnClickListener(listener);
		sendDialog.findViewById(R.id.btn_close).setOnClickListener(listener);
		sendDialog.findViewById(R.id.btn_send).setOnClickListener(listener);
		sendDialog.show();
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
