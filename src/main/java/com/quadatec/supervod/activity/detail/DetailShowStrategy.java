/*
 * Fetches an asset's detail and its favourite status from the server, then opens the matching
 * detail screen through Desktop. One shared instance holds the latest context and application, and
 * both async tasks read them. showListDetail starts ListDetailTaskShow, and on success that task
 * chains GetCollect. GetCollect's result sets the collect flag passed to showDifferentDetail,
 * which picks the film, TV or music screen by template.
 */
package com.quadatec.supervod.activity.detail;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.CollectAsset;
import com.quadatec.supervod.bean.FilmAsset;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.bean.TvAsset;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.util.Dialog;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailShowStrategy {
	
	/**
	 * Time in milliseconds of the last request that was started. Its initial value of 0 lets the
	 * first call through.
	 */
	private long lasttime = 0;
	private long curtime;
	
	private Context context;
	private SuperVodApplication application;
	/**
	 * Created on the first getInstanceDetail call and then reused, so each showListDetail call
	 * overwrites the context and application the tasks use.
	 */
	private static DetailShowStrategy detailShowStrategy;
	
	/**
	 * Values compared against MediaAsset.getTemplate() in showDifferentDetail.
	 */
	private  class Template
	{
		public static final int FILM = 0;
		public static final int TV = 1;
		public static final int MUSIC = 2;
	}
	private DetailShowStrategy()
	{

		
	}
	
	
	
	public static DetailShowStrategy getInstanceDetail() 
	{

		if (null == detailShowStrategy)
		{

			detailShowStrategy = new DetailShowStrategy();
		}

		return detailShowStrategy;
	}
	
	public void showListDetail(SuperVodApplication application,Context context,String assetid){
		
		this.application = application;
		// The tasks read these fields while running, so they are set before any task starts.
		this.context = context;
		
		Date date = new Date();
		curtime = date.getTime();
		
		// ignore repeated requests within one second
		if(curtime-lasttime>1000)
		{
			// lasttime moves only when a request starts. With calls at 0, 600 and 1200 ms, the
			// first and third run (1200 > 1000) and the second is dropped. A gap of exactly 1000
			// ms is also dropped.
			new ListDetailTaskShow().execute(assetid);
			lasttime = curtime;
		}
	}
	
	/**
	 *  大网列表影片详情显示
	 */
	public class ListDetailTaskShow extends AsyncTask<String, Void,Integer> {

		private MediaAsset mediaAsset;
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		private String errorString = null;
		private String assetId;
		private ProgressDialog progressDialog;
		
		
		@Override
		protected void onPreExecute() {
			
			progressDialog = Dialog.initProgress(progressDialog, context);
			progressDialog.show();
			
		}

		@Override
		protected Integer doInBackground(String... keyword) {
			
			assetId = keyword[0];
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("assetId", assetId);
			try {
				// The response is parsed into a MediaAsset. showDifferentDetail later casts it to
				// FilmAsset or TvAsset, so it must be that subclass for the template it reports.
				mediaAsset = (MediaAsset) application.downloadInstance.download(
						application.url_detail_classid, param,
						HttpRequestType.Get, new MediaAsset());
			} catch (Exception e) {
				
				e.printStackTrace();
				// The exception becomes a display string here, and onPostExecute shows it on the
				// UI thread.
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}


		@Override
		protected void onPostExecute(Integer result) {

			progressDialog.dismiss();
			
			switch (result) 
			{
				case STATE_FINISH:
					progressDialog.cancel();
					// The requested id is written onto the result. The favourite lookup that
					// follows passes getId(), not this assetId.
					mediaAsset.setAssetId(assetId);
					new GetCollect(application,mediaAsset).execute(mediaAsset.getId());
				
					break;
				
				case STATE_EXCEPTION:
					
					showMessage(context, errorString);
			
					break;
			}


		}
	}
	
	/**
	 * Template 0 opens FilmDetailShow, 1 opens TvDetailShow and 2 opens MusicDetailShow, with the
	 * music case also cast to TvAsset. Any other template opens nothing. FilmDetailShow reads the
	 * "mediaAsset" and "collect" extras.
	 */
	private void showDifferentDetail(MediaAsset mediaAsset, boolean collect){

		switch (mediaAsset.getTemplate())
		{
			case Template.FILM:
				
				FilmAsset filmAsset = (FilmAsset) mediaAsset;
				Intent intent = new Intent(context,FilmDetailShow.class);
				intent.putExtra("mediaAsset", filmAsset);
				intent.putExtra("collect",collect);
				Desktop.startActivity("FilmDetailShow", intent);
				
				break;
				
			case Template.TV:
				
				TvAsset tvAsset = (TvAsset) mediaAsset;
				Intent intent1 = new Intent(context,TvDetailShow.class);
				intent1.putExtra("mediaAsset", tvAsset);
				intent1.putExtra("collect",collect);
				Desktop.startActivity("TvDetailShow", intent1);
				
				break;
				
			case Template.MUSIC:
				
				TvAsset tvAsset2 = (TvAsset) mediaAsset;
				Intent intent2 = new Intent(context,MusicDetailShow.class);
				intent2.putExtra("mediaAsset", tvAsset2);
				intent2.putExtra("collect",collect);
				Desktop.startActivity("MusicDetailShow", intent2);
				
				break;
		}
	}
	protected void showMessage(Context context,String msg) {
		if (null != msg && !msg.equals(""))
			Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
	}
	
	private class GetCollect extends
	AsyncTask<String, Void, Integer> {

		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		private String errorString = null;
		private SuperVodApplication application;
		private ProgressDialog progressDialog;
		private MediaAsset mediaAsset;
		
		List<CollectAsset> list;

		public GetCollect(SuperVodApplication application,MediaAsset mediaAsset) {
			this.application = application;
			this.mediaAsset = mediaAsset;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = Dialog.initProgress(progressDialog, context);
			progressDialog.show();
		}
		@Override
		protected Integer doInBackground(String... param) {

			String assetId = param[0];

			Map<String, Object> params = new HashMap<String, Object>();
			
			// A null or empty id sends the request without an assetId parameter.
			if (null != assetId && !assetId.equals("")) {

				params.put("assetId", assetId);

			}	

			// The TypeToken captures List<CollectAsset> as a runtime Type, which is passed to
			// download in place of a bean instance.
			Type type = new TypeToken<List<CollectAsset>>() {
		    }.getType();

			try {


				list = (List<CollectAsset>) application.downloadInstance
						.download(application.url_user_center_fav_get, params,
								HttpRequestType.Get, type);
				
			} catch (Exception e) {

				e.printStackTrace();

				errorString = application.errorCodeInstance.getErrorString(e);

				return STATE_EXCEPTION;
			}

			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			super.onPostExecute(result);
			
			progressDialog.dismiss();

			switch (result) {

				case STATE_FINISH:
					
					// Any returned favourite entry marks the asset as collected. For example, one
					// entry gives collect true, and an empty list gives false.
					if(list.size()>0)
					{
						showDifferentDetail(mediaAsset, true);
					}else
					{
						showDifferentDetail(mediaAsset, false);
					}

					break;

				case STATE_EXCEPTION:
					
					// On failure no detail screen opens; only the error toast appears.
					Toast.makeText(context,errorString,Toast.LENGTH_SHORT).show();
					
					break;

			}

			return;
		}
	}
	


}
