/*
 * Sends a payment request for the assets and prices confirmed in ShowChargeDialog off the UI
 * thread and reports the outcome to a handler. doInBackground stores the parsed PayCharge list or
 * an error text in fields, which onPostExecute reads after closing the progress dialog built by
 * Dialog.initProgress. Success posts what 3 with the list; failure posts what 0 with the error
 * text and also shows it in an AlertMessage.
 */
package com.quadatec.supervod.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.PayCharge;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.util.Dialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayChargeTask extends AsyncTask<String, Void, Integer> {
	private Context context;
	private Handler handler;
	private SuperVodApplication application;
	private ProgressDialog progressDialog;
	private List<PayCharge> paychargeList;
	private String assetId;
	private String errorString;
	private String price;
	
	public PayChargeTask(Context context, Handler handler, SuperVodApplication application) {
		this.context = context;
		this.handler = handler;
		this.application = application;
	}
	
	protected void onPreExecute() {
		progressDialog = Dialog.initProgress(progressDialog, context);
		progressDialog.show();
	}
	
	protected Integer doInBackground(String... param) {
		// Both parameters are required, in this order: the comma-joined asset ids and the matching
		// comma-joined prices, as ShowChargeDialog passes them.
		assetId = param[0];
		price = param[1];
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("assetId", assetId);
		// Both go to the server as plain strings in one request, not one request per asset.
		map.put("price", price);
		try {
			Type type = new TypeToken<List<PayCharge>>(){}.getType();
			paychargeList = (List<PayCharge>)application.downloadInstance.download(application.url_asset_pay, map, HttpRequestType.Get, type);
		} catch (Exception e) {
			errorString = application.errorCodeInstance.getErrorString(e);
			return 0;  //出错
		}
		
		return 1;  //结束
	}
	
	
	protected void onPostExecute(Integer result) {
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		
		// Any result other than 1 takes the error branch.
		if (result == 1) {
			if (handler != null) {
				Message message = handler.obtainMessage();
				message.what = 3;
				message.obj = paychargeList;
				handler.sendMessage(message);
			}
		} else {
			if (handler != null) {
				Message message = handler.obtainMessage();
				message.what = 0;
				message.obj = errorString;
				handler.sendMessage(message);
			}
			new AlertMessage(context, errorString).show();
		}
	}
}
