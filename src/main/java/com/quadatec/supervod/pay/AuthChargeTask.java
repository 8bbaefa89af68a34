/*
 * Looks up the charge for one or more assets off the UI thread and turns the reply into a handler
 * message, plus a confirmation dialog when something must be paid for. onPreExecute shows a
 * blocking progress dialog. doInBackground sends the comma-joined asset ids in one GET request and
 * keeps either the parsed AuthCharge list or an error text in fields. onPostExecute reads those
 * fields on the UI thread. With getCharge set, the raw list is posted as what 4; otherwise payable
 * entries are picked out and lead to ShowChargeDialog and from there to PayChargeTask.
 */
package com.quadatec.supervod.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.AuthCharge;
import com.quadatec.supervod.httprequest.HttpRequestType;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 获取片源的价格 
 */
public class AuthChargeTask extends AsyncTask<String, Void, Integer> {
	private Context context;
	private Handler handler;
	private SuperVodApplication application;
	private String assetId;
	private ProgressDialog progressDialog;
	private List<AuthCharge> authChargeList;
	private String errorString;
	private String[] ids;
	/**
	 * When true, onPostExecute skips filtering and the dialog and only posts the list; the
	 * three-argument constructor leaves it false.
	 */
	private boolean getCharge = false;
	
	public AuthChargeTask(Context context, Handler handler, SuperVodApplication application) {
		this.context = context;
		this.handler = handler;
		this.application = application;
	}
	
	public AuthChargeTask(Context context, Handler handler, SuperVodApplication application, boolean getCharge) {
		this.context = context;
		this.handler = handler;
		this.application = application;
		this.getCharge = getCharge;
	}
	
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.dialog_progress_tip));
		progressDialog.setCancelable(false);	  
		progressDialog.show();
	}
	
	protected Integer doInBackground(String... param) {
		// param[0] is required; the whole string goes to the server, and the split ids serve only
		// to pair the i-th reply entry with the i-th id in onPostExecute.
		assetId = param[0];
		ids = assetId.split(",");
		try {
			Map<String,Object> para = new HashMap<String, Object>();
			para.put("assetId", assetId);
			Type type = new TypeToken<List<AuthCharge>>(){}.getType();
			authChargeList = (List<AuthCharge>)application.downloadInstance.download(application.url_asset_auth, para, HttpRequestType.Get, type);
		} catch (Exception e) {
			errorString = application.errorCodeInstance.getErrorString(e);
			// Result 0 means errorString is set; 1 means the download returned without throwing,
			// though the list may still be null.
			return 0;
		}
		
		return 1;
	}
	
	protected void onPostExecute(Integer result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog=null;
		}
		
		switch(result) {
		case 0:
			if (handler != null) {
				Message message = handler.obtainMessage();
				message.what = 0;
				message.obj = errorString;
				handler.sendMessage(message);
			}
			// On failure the error text is both posted as what 0 and shown to the user.
			new AlertMessage(context, errorString).show();
			break;			
		case 1:
			if (getCharge) {
				if (handler != null) {
					Message message = handler.obtainMessage();
					message.what = 4;
					message.obj = authChargeList;
					handler.sendMessage(message);
				}
			} else {
				// In this mode a null or empty list posts no message at all.
				if (authChargeList != null && authChargeList.size() > 0) {
					String assetIds = "";
					String prices = "";
					int totalPrice = 0;
					int len = authChargeList.size();
					for (int i=0; i<len; i++) {
						AuthCharge authCharge = authChargeList.get(i);
						if (authCharge != null) {
							// An entry is payable only with a null or empty state code and a
							// positive price, matched to ids by position, e.g. ids "a,b,c" with
							// prices 0, 300, 500 and empty state codes give assetIds "b,c,",
							// prices "300,500," and totalPrice 800.
							if ((authCharge.getStateCode() == null || authCharge.getStateCode().equals("")) && authCharge.getPrice()>0) {
								assetIds += ids[i] + ",";
								prices += authCharge.getPrice() + ",";
								totalPrice += authCharge.getPrice();
							}
						}
					}
					
					// Both strings grow in the same step, so they are empty or non-empty together.
					if (!assetIds.equals("") && !prices.equals("")) {
						if (handler != null) {
							Message message = handler.obtainMessage();
							// what 2 carries the full reply list, not the filtered strings, and is
							// sent before the dialog appears.
							message.what = 2;
							message.obj = authChargeList;
							handler.sendMessage(message);
						}
						// Drops the trailing comma left by the loop, so "b,c," becomes "b,c"
						// before being passed on.
						assetIds = assetIds.substring(0, assetIds.length()-1);
						prices = prices.substring(0, prices.length()-1);
						
						new ShowChargeDialog(context, application, handler, assetIds, prices, totalPrice).show();
					} else {
						if (handler != null) {
							Message message = handler.obtainMessage();
							message.what = 1; //免费
							message.obj = authChargeList;
							handler.sendMessage(message);
						}
					}
				}
			}
			break;
		}
	}

}
