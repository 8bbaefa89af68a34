/*
 * Fetches the play types for asset ids on a background task and hands the parsed
 * List<MediaTypeId>, or an error string, to a registered GetListenerChange. registerPlayCategory
 * must be called before startGetPlayCategory, because the result handler invokes the listener
 * without a check. A progress dialog covers the request and is dismissed before either callback
 * runs.
 */
package com.quadatec.supervod.activity.channel;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.MediaTypeId;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.util.Dialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * PlayCategory
 * 
 * <p>
 * 主要描述:PlayCategory 的业务逻辑
 * 
 */
public class PlayCategory { // 根据资源id获取资源的播放列表

	private Context context;

	private SuperVodApplication application;

	private GetListenerChange getListenerChange;

	public PlayCategory(SuperVodApplication application, Context context) {
		this.application = application;
		this.context = context;

	}

	public void registerPlayCategory(GetListenerChange getListenerChange) {
		this.getListenerChange = getListenerChange;
	}

	/**
	 * 开始加载数据
	 * 
	 * @param listAssetId
	 *            资源ID
	 * 
	 */
	public void startGetPlayCategory(String listAssetId) {
		// Each call starts a new task, and the id string is passed on unchanged.
		new TvPlayListTask().execute(listAssetId);
	}

	/**
	 * 
	 * GetListenerChange
	 * 
	 * <p>
	 * 主要描述:TvPlayListTask回调接口
	 * 
	 */
	public interface GetListenerChange {
		public void onSuccess(List<MediaTypeId> listMediaType);

		public void onFailture(String errorString);
	}

	/**
	 * 
	 * TvPlayListTask
	 * 
	 * <p>
	 * 主要描述:获取播放列表
	 * 
	 */
	private class TvPlayListTask extends AsyncTask<String, Void, Integer> {

		private List<MediaTypeId> listMediaType;
		private ProgressDialog mProgressDlg;
		private static final int STATE_FINISH = 1;
		private static final int STATE_ERROR = 0;
		private String errorString;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDlg = new ProgressDialog(context);
			mProgressDlg = Dialog.initProgress(mProgressDlg, context);
			mProgressDlg.show();
		}

		@Override
		protected Integer doInBackground(String... params) {

			Type type = new TypeToken<List<MediaTypeId>>() {
			}.getType();
			Map<String, Object> map = new HashMap<String, Object>();
			// The given string is sent as the single assetIds GET parameter to the play-types URL,
			// and the response is parsed as a list of MediaTypeId.
			map.put("assetIds", params[0]);

			try {
				listMediaType = (List<MediaTypeId>) application.downloadInstance.download(
						application.url_play_types, map, HttpRequestType.Get,
						type);

				return STATE_FINISH;
			} catch (Exception e) {
				// On any exception the stack trace is printed, and the application's error-code
				// helper turns the exception into the message that is passed to onFailture.
				e.printStackTrace();
				errorString = application.errorCodeInstance
						.getErrorString(e);
				return STATE_ERROR;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result code selects which callback runs.
			if (mProgressDlg.isShowing()) {
				mProgressDlg.dismiss();
			}
			switch (result) {
			case STATE_ERROR:
				getListenerChange.onFailture(errorString);
				break;
			case STATE_FINISH:
				getListenerChange.onSuccess(listMediaType);
				break;
			default:
				break;
			}
		}
	}
}
