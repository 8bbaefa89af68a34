/*
 * Fetches charging information for assets in the background. startGetPrice runs an AsyncTask that
 * shows a progress dialog and sends a GET request to application.url_asset_auth with the given
 * string as "assetId". Gson parses the response as a List of AuthCharge. Back on the UI thread the
 * task dismisses the dialog and calls either onSuccess or onFailture on the registered IGetPrice.
 * That listener must be registered before the task finishes, because onPostExecute calls it
 * directly.
 */
package com.quadatec.supervod.activity.channel;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.AuthCharge;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.util.Dialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetPrice
{
	private Context context;
	private IGetPrice getPrice;
	private SuperVodApplication application;

	public interface IGetPrice
	{
		void onSuccess(List<AuthCharge> listAuthCharge);

		void onFailture(String failtureMessage);
	}

	public GetPrice(SuperVodApplication application, final Context context)
	{
		this.application = application;
		this.context = context;
	}

	public void registerGetPriceListener(IGetPrice getPrice)// 注册回调接口
	{
		this.getPrice = getPrice;
	}

	/**
	 * The string is sent whole as one assetId parameter. Each call starts a separate task and
	 * dialog.
	 */
	public void startGetPrice(String listAssertIds)// 获得资源计费接口
	{
		GetPriceTask getPriceTask = new GetPriceTask();
		getPriceTask.execute(listAssertIds);

	}

	private class GetPriceTask extends AsyncTask<String, Void, Integer>
	{
		ProgressDialog mProgressDlg;
		private List<AuthCharge> authChargeList;
		private String errorString = null;
		private final int STATE_FINISH = 1;
		private final int STATE_EXCEPTION = 0;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressDlg = Dialog.initProgress(mProgressDlg, context);
			mProgressDlg.show();

		}

		@Override
		protected Integer doInBackground(String... params)
		{
			// Starts as failure, so any exception from the download leaves the failure state with
			// errorString filled in.
			int successtate = STATE_EXCEPTION;
			try
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("assetId", params[0]);
				// The anonymous TypeToken subclass captures the full generic type, so the parser
				// can build AuthCharge elements.
				Type authChargeListType = new TypeToken<List<AuthCharge>>()
				{
				}.getType();
				authChargeList = (List<AuthCharge>) application.downloadInstance.download(application.url_asset_auth, map, HttpRequestType.Get, authChargeListType);
				successtate = STATE_FINISH;
			}
			catch (Exception e)
			{
				errorString = application.errorCodeInstance.getErrorString(e);
				successtate = STATE_EXCEPTION;

			}
			return successtate;
		}

		@Override
		protected void onPostExecute(Integer successState)
		{
			super.onPostExecute(successState);
			// Dismisses the dialog only if it is still showing.
			if (mProgressDlg.isShowing())
			{
				mProgressDlg.dismiss();
			}
			switch (successState)
			{
			case STATE_EXCEPTION:
				getPrice.onFailture(errorString);
				break;
			case STATE_FINISH:
				getPrice.onSuccess(authChargeList);
				break;

			default:
				break;
			}
		}

	}
}
