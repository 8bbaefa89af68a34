/*
 * Screen where a user resets a password by entering an identity number and a new password twice.
 * onBtnFinishClick checks the input through inputVerify, shows a progress dialog and runs
 * ResetPsdTask. The task posts the card number, the identity and an MD5 hash of the new password
 * to the server named in the launch extras, then reports success or an error message on the UI
 * thread. isInside, read from the extras, decides whether back and return hand control to
 * Desktop.switchActivityBack or close this activity.
 */
package com.quadatec.supervod.activity.resetpassword;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.util.Dialog;
import com.quadatec.supervod.util.MD5;
import com.quadatec.supervod.util.Verify;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

@ContentView(R.layout.reset_password)
public class ResetPsd extends BaseActivity {
	private SuperVodApplication application;
	private Bundle bundle;
	private AlertDialog.Builder alertDialog;
	@InjectView(R.id.reset_card)
	TextView smartCardTextView;
	@InjectView(R.id.reset_identity)
	EditText identityEditText;
	@InjectView(R.id.reset_newpassword)
	EditText newPsdEditText;
	@InjectView(R.id.reset_confirmpassword)
	EditText confirmPsdEditText;

	/**
	 * The platform "ok" text serves as the marker that inputVerify returns for valid input.
	 */
	@InjectResource(android.R.string.ok)
	String successVerifyString;
	@InjectResource(R.string.reset_psd_error_identity_isnull)
	String errorIdentityIsNullString;
	@InjectResource(R.string.reset_psd_error_psd_isnull)
	String errorPsdIsNullString;
	@InjectResource(R.string.reset_psd_error_psd_inconformity)
	String errorPsdInconformityString;
	@InjectResource(R.string.post_data)
	String postDataTipString;
	/**
	 * These key strings serve both as extras keys and as request parameter names.
	 */
	@InjectResource(R.string.key_psd)
	String key_psdString;
	@InjectResource(R.string.key_user)
	String key_userString;
	@InjectResource(R.string.key_identity)
	String key_identityString;
	@InjectResource(R.string.key_ip)
	String key_ipString;
	@InjectResource(R.string.key_port)
	String key_portString;
	private ProgressDialog progressDialog;

	private String ip;
	private String port;
	private String smartcard;
	private boolean isInside = false;
	/**
	 * This listener does nothing, so cancelling the progress dialog only closes it. The task keeps
	 * running and its result dialog still appears.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (SuperVodApplication) getApplication();
		// The activity must be started with extras; without them the next reads throw
		// NullPointerException.
		bundle = getIntent().getExtras();
		alertDialog = new AlertDialog.Builder(this);
		progressDialog = new ProgressDialog(this);

		ip = bundle.getString(key_ipString);
		port = bundle.getString(key_portString);
		smartcard = bundle.getString(key_userString);
		// Unlike the other keys, this one is a literal string, not a resource.
		isInside = bundle.getBoolean("isInside", false);

		smartCardTextView.setText(smartcard);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// When inside Desktop, back only clears focus and returns false without calling super, so
		// this activity does not finish and the key is reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && isInside) {
			View currentFocus = getWindow().getCurrentFocus();
			if (currentFocus != null) {
				getWindow().getCurrentFocus().clearFocus();
			}
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	};

	public void onBtnFinishClick(View view) {
		String identity = identityEditText.getText().toString();
		String newPsd = newPsdEditText.getText().toString();
		String confirmPsd = confirmPsdEditText.getText().toString();

		String result = inputVerify(identity, newPsd, confirmPsd);
		// Comparison ignores case. Any string other than the ok text is an error message and is
		// shown in an alert.
		if (!result.equalsIgnoreCase(successVerifyString)) {
			Dialog.showAlertDialog(alertDialog, result);
		} else {
			Dialog.showProgressDialog(progressDialog, postDataTipString,
					cancelListener);
			new ResetPsdTask().execute();
		}
	}

	public void onBtnReturnClick(View view) {
		if (isInside) {
			Desktop.switchActivityBack();
		} else {
			finish();
		}
	}

	/**
	 * Returns the first failing check in this order: identity format, then empty passwords, then
	 * mismatch. For example, a valid identity with "abc " and "abc" passes, because both passwords
	 * are trimmed before comparing.
	 */
	private String inputVerify(String identity, String newPsd,
			String confirmPsd) {
		String result;

		// Verify.isIndentityCard decides validity, so the same message covers both an empty and a
		// malformed identity.
		boolean isIdentityRight = Verify.isIndentityCard(identity.trim());
		if (!isIdentityRight) {
			result = errorIdentityIsNullString;
		} else if (newPsd == null || newPsd.trim().equals("")
				|| confirmPsd == null || confirmPsd.trim().equals("")) {
			result = errorPsdIsNullString;
		} else {
			boolean isPsdConfirm = newPsd.trim().equals(confirmPsd.trim());
			if (!isPsdConfirm) {
				result = errorPsdInconformityString;
			} else {
				result = successVerifyString;
			}
		}

		return result;
	}

	private class ResetPsdTask extends AsyncTask<Void, Void, Integer> {
		private final int STATE_SUCCESS = 0;
		private final int STATE_EXCEPTION = 1;
		/**
		 * Set only on the exception path and read in onPostExecute.
		 */
		private String errorString;

		@Override
		protected Integer doInBackground(Void... params) {
			// The host and port come from the launch extras, and the request is sent over plain
			// http.
			String url = "http://" + ip + ":" + port + "/rs/phone/v1/user/reset";
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put(key_userString, smartcard);
			paramsMap.put(key_identityString, identityEditText.getText()
					.toString());
			paramsMap.put(key_psdString,
					MD5.convert(newPsdEditText.getText().toString()));
			try {
				// The return value is ignored; only a thrown exception counts as failure.
				application.downloadInstance.download(url, paramsMap,
						HttpRequestType.Post, null);
			} catch (Exception e) {
				e.printStackTrace();
				// errorCodeInstance turns the exception into a message the user can read.
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// Runs on the UI thread. The check skips dismissal if the user already cancelled the
			// dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			switch (result) {
			case STATE_SUCCESS:
				// Both branches build the same dialog; they differ only in what OK does.
				if (isInside) {
					new AlertDialog.Builder(ResetPsd.this)
							.setTitle(R.string.dialog_tip)
							.setMessage(
									getResources().getString(
											R.string.resetpassword_success))
							.setPositiveButton(R.string.dialog_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Desktop.switchActivityBack();
										}
									}).show();
				} else {
					new AlertDialog.Builder(ResetPsd.this)
							.setTitle(R.string.dialog_tip)
							.setMessage(
									getResources().getString(
											R.string.resetpassword_success))
							.setPositiveButton(R.string.dialog_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).show();
				}
				break;
			case STATE_EXCEPTION:
				Dialog.showAlertDialog(alertDialog, errorString);
				break;

			// Unreachable in practice, since doInBackground returns only the two states.
			default:
				break;
			}
		}
	}
}
