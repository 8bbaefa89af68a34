/*
 * Requests payment for one asset at a given price on a background task and reports the parsed
 * List<PayCharge>, or an error string, to a registered IPayCharge. registerPayCharge must be
 * called before startPayCharge, because the result handler calls that listener directly. A
 * progress dialog is shown on the UI thread before the request and dismissed before the listener
 * is called.
 */
package com.quadatec.supervod.activity.channel;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.PayCharge;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.util.Dialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * PayChargeProcess
 * 
 * <p>
 * 主要描述:PayChargeProcess 的业务逻辑
 * 
 */
public class PayChargeProcess {

	private SuperVodApplication application;

	private Context context;

	private IPayCharge payCharge;

	public PayChargeProcess(SuperVodApplication application, Context context) {
		this.application = application;
		this.context = context;

	}

	public void registerPayCharge(IPayCharge payCharge) {
		this.payCharge = payCharge;
	}

	/**
	 * 
	 * @param params
	 *            params[0] 资源ID, params[1] 资源价格
	 */
	public void startPayCharge(String... params) {
		// Only the first two arguments are used, so at least two are required; any extra ones are
		// ignored.
		new PayChargeTask().execute(params[0], params[1]);
	}

	/**
	 * 
	 * IPayCharge
	 * 
	 * <p>
	 * 主要描述:PayChargeTask回调接口
	 * 
	 */
	public interface IPayCharge {
		public void onSuccess(List<PayCharge> list);

		public void onFailture(String errorString);
	}

	/**
	 * 
	 * PayChargeTask
	 * 
	 * <p>
	 * 主要描述:支付收费项业务
	 * 
	 */
	private class PayChargeTask extends AsyncTask<String, Void, Integer> {

		private List<PayCharge> paychargeList;
		private String errorString = null;
		private ProgressDialog mProgressDlg;
		private final int STATE_FINISH = 1;
		private final int STATE_EXCEPTION = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDlg = new ProgressDialog(context);
			mProgressDlg = Dialog.initProgress(mProgressDlg, context);
			mProgressDlg.show();
		}

		@Override
		protected Integer doInBackground(String... params) {

			// Both values are sent as GET parameters to the application's pay URL, and the
			// response is parsed as a list of PayCharge through the TypeToken type.
			String assetId = params[0];
			String price = params[1];

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("assetId", assetId);
			map.put("price", price);
			try {
				Type type = new TypeToken<List<PayCharge>>() {
				}.getType();
				paychargeList = (List<PayCharge>) application.downloadInstance
						.download(application.url_asset_pay, map,
								HttpRequestType.Get, type);
			} catch (Exception e) {
				// Any exception from the download becomes a readable message from the
				// application's error-code helper, and STATE_EXCEPTION routes that message to
				// onFailture.
				errorString = application.errorCodeInstance
						.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs on the UI thread; the dialog is dismissed before either callback runs.
			if (mProgressDlg.isShowing()) {
				mProgressDlg.dismiss();
			}
			switch (result) {
			case STATE_EXCEPTION:
				payCharge.onFailture(errorString);
				break;
			case STATE_FINISH:
				payCharge.onSuccess(paychargeList);
				break;
			default:
				break;
			}
		}

	}
}
