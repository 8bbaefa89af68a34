/*
 * Startup screen that shows the app version and, if the network is available, decides which screen
 * comes next. Under a Chinese resource locale it fills application.share_data_city with city data.
 * It does this either by downloading version and city data in ProgressTask or, when a stored city
 * version exists, by reading the cached city.xml in InputCityTask, and it opens Login once that
 * list is non-empty. Under other locales it skips city loading and opens Login with the address
 * and port values stored by UserConfiguration, or opens UserConfiguration when any of them is
 * missing. Failures are shown through errorDlg, whose only button finishes the activity.
 */
package com.quadatec.supervod.activity.welcome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.login.Login;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.CityInfo;
import com.quadatec.supervod.bean.Version;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.util.ManagerUtil;
import com.quadatec.supervod.util.NetworkUtil;
import com.quadatec.supervod.util.StringUtil;
import com.quadatec.supervod.util.XmlParser;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

@ContentView(R.layout.welcome)
public class Welcome extends BaseActivity{

	private Context context;
	
	
	@InjectResource(R.string.dialog_msg_network_fail) String netExptionString;
	@InjectResource(R.string.dialog_ok) String ok;
	@InjectResource(R.string.dialog_tip) String tip;
	
	@InjectView(R.id.welcome_version_text) TextView versionView;
	
	@InjectView(R.id.progressBar)ProgressBar progressBar;
	
	
	private Version version;
	
	
	/**
	 * 异步任务
	 */
	private ProgressTask task = null;
	private SuperVodApplication application = null;
	
	/**
	 * Built once in initData and reused by both tasks; because it cannot be cancelled, pressing OK
	 * is the only way to close it, and that finishes the activity.
	 */
	private AlertDialog.Builder errorDlg = null;
	/**
	 * Set by either task's doInBackground on a background thread and read afterwards in
	 * onPostExecute.
	 */
	private String errorCodeString = "";
	
	/**
	 * Result codes returned by doInBackground and switched on in onPostExecute.
	 */
	private final int PROCESS_RESULT_SUCCESS = 0;
	private final int PROCESS_RESULT_FAIL = 1;
	
	private boolean debugMode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		// initData may already start another activity and call finish; setVersionName still runs
		// afterwards.
		initData();
		
		setVersionName();
 	}

	private void setVersionName(){
		try {
			String versionName = ManagerUtil.getVersionName(this);
			// For example, a versionName of 2.1 is shown as V2.1.
			versionView.setText("V"+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	private void initData(){
		
		
		errorDlg = new AlertDialog.Builder(this);
		errorDlg.setTitle(tip);
		errorDlg.setPositiveButton(ok, new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Welcome.this.finish();
			}
		});
		errorDlg.setCancelable(false);
		
		
		// Without a network nothing else is started, and the dialog's OK finishes the activity.
		if (NetworkUtil.isNetworkAvailable(this))
		{
			
			application = (SuperVodApplication)getApplication();
			version = application.getVersionFromSharedPre();

			// The locale is compared as a string, case-insensitively, with Locale.CHINA, whose
			// string form is zh_CN.
			if(StringUtil.getResourceLocal(context).toString().equalsIgnoreCase(Locale.CHINA.toString())){
				if(!debugMode){
					// A missing or blank stored city version means a full download runs; otherwise
					// the cached city.xml is read.
					if (version ==null || version.cityVersion == null || version.cityVersion.trim().equals("")){
						task = new ProgressTask();
						task.execute();
					}else{
						new InputCityTask().execute();
					}
				}else{
					Intent intent=new Intent(this, UserConfiguration.class);    //debug模式 配置ip和端口
					startActivity(intent);			
					finish();
				}
				
			}else{
				SharedPreferences sharedPreferences = this.getSharedPreferences("ip", Context.MODE_PRIVATE); //取得到保存在sharepreferently里ip
				// Login is opened directly only when all four stored values are present; otherwise
				// the user configures them first.
				if(sharedPreferences!=null&&sharedPreferences.getString("boip", "")!=""
						&&sharedPreferences.getString("boport", "")!=""
						&&sharedPreferences.getString("rcip", "")!=""
						&&sharedPreferences.getString("rcport", "")!=""){
					Intent intent=new Intent(this, Login.class);
					Bundle bundle=new Bundle();
					bundle.putString("boip", sharedPreferences.getString("boip", ""));
					bundle.putString("rcip", sharedPreferences.getString("rcip", "")); 
					// Ports are stored as text and converted to int here, matching the types
					// UserConfiguration puts into the Login bundle.
					bundle.putInt("boport", Integer.parseInt(sharedPreferences.getString("boport", "")));	
					bundle.putInt("rcport",Integer.parseInt(sharedPreferences.getString("rcport", "")));	
					bundle.putBoolean("debug", true);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}else{                         
					Intent intent=new Intent(this, UserConfiguration.class);    //配置ip和端口
					startActivity(intent);			
					finish();
				}
				
			}
			
		}else{
			errorDlg.setMessage(netExptionString);
			errorDlg.show();
		}
		
	}
	
	/**
	 * 
	 *类描述：数据读取
	 */
	private class ProgressTask extends AsyncTask<Void, Void, Integer> {
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			
			
			Map<String, Object> params = new HashMap<String, Object>();
			
			try {
				
				params.put("type", "android");
				params.put("apptype", "client");
				// If the version comes back null, the rest of the try is skipped and SUCCESS is
				// returned, leaving onPostExecute to judge by whatever share_data_city already
				// holds.
				Version nowVersion = (Version) application.downloadInstance.download("http://www.vod-portal.example/asset/getversion.jsp",params, HttpRequestType.Get,Version.class);
				if(nowVersion!=null){
					params.clear();
					params.put("apptype", "client");
					CityInfo cityInfo = (CityInfo) application.downloadInstance.download("http://www.vod-portal.example/asset/getcity.jsp",params, HttpRequestType.Get,CityInfo.class);
					// city.xml is opened for writing before cityList is checked, so an empty list
					// leaves the file written with no content.
					FileOutputStream outputStream = openFileOutput("city.xml", MODE_PRIVATE);
					if(cityInfo.cityList!=null&&cityInfo.cityList.size()>0){
						XmlParser xmlParser = new XmlParser();
						
						xmlParser.createXml(cityInfo.cityList, outputStream);
					}
					outputStream.close();
					
					// The version is saved only after city.xml has been written and closed, so on
					// this path a stored city version comes with a freshly written cache file.
					application.saveVersion(nowVersion);
					application.version = nowVersion;
					
					FileInputStream inputStream = openFileInput("city.xml");
					
					XmlParser xmlParser = new XmlParser();
					// Reading back the file just written fills share_data_city the same way
					// InputCityTask does.
					xmlParser.parseXml(application.share_data_city, inputStream);
				}

			}  catch (Exception e) {
				e.printStackTrace();
				// Any failure above, whether in the network or the file steps, falls back to the
				// city.xml already on disk; the task fails only if that read also throws.
				try {
					FileInputStream inputStream = openFileInput("city.xml");
					
					XmlParser xmlParser = new XmlParser();
					xmlParser.parseXml(application.share_data_city, inputStream);
					return PROCESS_RESULT_SUCCESS;
				} catch (Exception e2) {
					// The message is built from the first exception e, not from the fallback's e2.
					errorCodeString = application.errorCodeInstance.getErrorString(e);
					return PROCESS_RESULT_FAIL;
				}
			}
			return PROCESS_RESULT_SUCCESS;
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case PROCESS_RESULT_SUCCESS:
				
				// A SUCCESS result alone is not enough: Login opens only when the shared city list
				// has entries, and otherwise a city failure message is shown.
				if(application.share_data_city!=null&&application.share_data_city.size()>0){
					Intent intent = new Intent(Welcome.this, Login.class);
					Welcome.this.startActivity(intent);
					Welcome.this.finish();
				}else{
					if(errorDlg != null) {
						errorDlg.setMessage(context.getResources().getString(R.string.takecity_failture));
						errorDlg.show();
					}
				}
				break;

			case PROCESS_RESULT_FAIL:
				if(errorDlg != null) {
					errorDlg.setMessage(errorCodeString);
					errorDlg.show();
				}
				
				break;
				
			default:
				break;
			}
		}
		
	}
	
	
	/**
	 * 
	 *类描述：解析城市信息
	 */
	private class InputCityTask extends AsyncTask<Void, Void, Integer> {
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			
			// The stored version becomes the application's current version before the cache is
			// read.
			application.version = version;
			
			try {
				
				FileInputStream inputStream = openFileInput("city.xml");
				
				XmlParser xmlParser = new XmlParser();
				xmlParser.parseXml(application.share_data_city, inputStream);
				
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the same read is attempted once more before the task reports FAIL.
				try {
					FileInputStream inputStream = openFileInput("city.xml");
					
					XmlParser xmlParser = new XmlParser();
					xmlParser.parseXml(application.share_data_city, inputStream);
					return PROCESS_RESULT_SUCCESS;
				} catch (Exception e2) {
					errorCodeString = application.errorCodeInstance.getErrorString(e);
					return PROCESS_RESULT_FAIL;
				}
			}
			return PROCESS_RESULT_SUCCESS;			
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
			switch (result) {
			case PROCESS_RESULT_SUCCESS:
				if(application.share_data_city!=null&&application.share_data_city.size()>0){
					Intent intent = new Intent(Welcome.this, Login.class);
					Welcome.this.startActivity(intent);
					Welcome.this.finish();
				}else{
					// An empty list after reading the cache falls back to a full download by
					// ProgressTask.
					task = new ProgressTask();
					task.execute();
				}
				break;
				
			case PROCESS_RESULT_FAIL:
				// Clearing the stored version makes the next start take the download path instead
				// of the cache.
				application.clearVersionFromSharedPre();
				if(errorDlg != null) {
					errorDlg.setMessage(errorCodeString);
					errorDlg.show();
				}				
				break;
			default:
				break;
			}
		}
		
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Once errorDlg is null, the null checks in onPostExecute make a task that finishes after
		// destroy skip its dialog.
		errorDlg = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key handling, Back included, is left entirely to the superclass.
		return super.onKeyDown(keyCode, event);
	}
}
