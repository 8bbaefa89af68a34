/*
 * Shows live TV channels in an expandable list together with today's programme schedule. After the
 * views and buttons are set up, GetChannelTask downloads the channel list. On success it starts
 * GetProgramTask with the comma-joined channel ids and today's date, and the adapter is built only
 * when that second download also succeeds. Both tasks write the shared channels and programs
 * fields and use one progress dialog. While the screen is resumed, a broadcast receiver turns
 * replies from the play service into toasts, and the handler given to the adapter shows any
 * message object it receives.
 */
package com.quadatec.supervod.activity.live;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.search.SearchShow;
import com.quadatec.supervod.adapter.ProgramExpandableListAdapter;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.Channel;
import com.quadatec.supervod.bean.ChannelItem;
import com.quadatec.supervod.bean.Program;
import com.quadatec.supervod.constant.Constants;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.rcserver.define.MessageCode;
import com.quadatec.supervod.rcserver.response.StartService;
import com.quadatec.supervod.rcserver.response.SuperModel;
import com.quadatec.supervod.util.DateUtil;
import com.quadatec.supervod.util.Dialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramActivity extends BaseActivity {
	private ProgressDialog progressDialog = null; // 加载数据进度对话框
	// 错误提示对话框
	private AlertDialog.Builder alertBuilder = null;
	private ExpandableListView expandableListView = null; //直播listview
	private SuperVodApplication application = null; //引入application对象
	/**
	 * Written by GetChannelTask on its worker thread and read in its onPostExecute on the UI
	 * thread; it stays null until a download returns.
	 */
	private List<Channel> channels = null;
	/**
	 * Written by GetProgramTask and handed to the adapter together with channels.
	 */
	private List<Program> programs = null;
	private Button backBtn = null;  //返回按钮
	private ImageButton searchButton;
	private ProgramExpandableListAdapter programExpandableListAdapter;
	private NotificationManager notificationManager;
	/**
	 * Supplies the SUCCESS code and a map from operation codes to the text shown for them.
	 */
	private MessageCode messageCode;
	/**
	 * 返回与搜索按钮点击事件
	 */
	 View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both buttons share this listener, which picks the action by view id; any other id
			// does nothing.
			if (v.getId() == R.id.back_btn) {
				Desktop.switchActivityBack();
			}else if(v.getId() == R.id.home_search_btn){
				Desktop.startActivity("SearchShow", new Intent(ProgramActivity.this, SearchShow.class));
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program);
		initUI();
		setLisenter();
		// Must run after initUI, because the tasks it starts show the progress dialog created
		// there.
		initDate();
	}

	private void initUI() {
		progressDialog = Dialog.initProgress(progressDialog, this);
		alertBuilder = new AlertDialog.Builder(this);
		expandableListView = (ExpandableListView) findViewById(R.id.program_listview);
		backBtn = (Button) findViewById(R.id.back_btn);
		searchButton = (ImageButton) findViewById(R.id.home_search_btn);
	}

	private void setLisenter() {
		backBtn.setOnClickListener(onClickListener);
		searchButton.setOnClickListener(onClickListener);
	}

	private void initDate() {
		application = (SuperVodApplication) this.getApplication();
		this.messageCode = new MessageCode(this);
		this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the channel request starts here; the program request is chained from its
		// onPostExecute because it needs the channel ids.
		new GetChannelTask().execute();
	}

	/**
	 * 设置ExpandableListView
	 */
	private void setExpandableListView() {
		// Reached only after both tasks succeeded and the channel list was non-empty; the handler
		// lets the adapter send text to be toasted.
		programExpandableListAdapter = new ProgramExpandableListAdapter(this, channels, programs, application,handler);
		expandableListView.setAdapter(programExpandableListAdapter);
		expandableListView.setGroupIndicator(null);
		expandableListView.setDivider(null);
		// Opens the first group so it is already expanded when the list appears.
		expandableListView.expandGroup(0);
	}

	
	/**
	 * 获取频道id字符串用逗号分割开,方便请求频率数据
	 * @param channels
	 * @return
	 */
	private String getChannelIds(List<Channel> channels){
		// Joins the id of every item of every non-null channel, in order, skipping channels with
		// null or empty item lists.
		StringBuilder sb = new StringBuilder("");
		if(channels != null && channels.size() > 0){
			for(Channel channel : channels){
				if(channel != null){
					List<ChannelItem> channelItems = channel.getListchannel();
					if(channelItems != null && channelItems.size() > 0){
						for(ChannelItem item : channelItems){
							sb.append(item.getChannelId()+",");
						}
					}
				}
			}
		}
		// For items with ids 5 and 7 in one channel and 9 in another, the builder holds "5,7,9,"
		// and the trailing comma is cut, giving "5,7,9"; with no items at all the result is null.
		return sb.length() > 0 ? sb.substring(0, sb.length()-1).toString() : null;
	}
	
	/**
	 * AsyncTask获取电视频道数据
	 * 
	 */
	private class GetChannelTask extends AsyncTask<Void, Void, Integer> {
		private final int STATE_FINISH = 0; // 结束标志
		private final int STATE_EXCEPTION = 1; // 错误标志
		private String errorString = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... parms) {
			// The anonymous TypeToken keeps the generic List<Channel> type so Gson can build typed
			// elements.
			Type type = new TypeToken<List<Channel>>() {
			}.getType();
			try {
				channels = (List<Channel>) application.downloadInstance
						.download(application.url_livetv_channels, null,
								HttpRequestType.Get, type);
			} catch (Exception e) {
				e.printStackTrace();
				// The exception is turned into display text here, because onPostExecute only
				// receives the status code.
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			// Dismissed before branching so the dialog closes on either outcome; GetProgramTask
			// shows it again when chained.
			progressDialog.dismiss();
			switch (integer) {
			case STATE_FINISH:
				if(channels != null && channels.size()>0){
					String ids = getChannelIds(channels);
					// Offset 0 with format yyyy-MM-dd requests today's schedule.
					new GetProgramTask().execute(ids,DateUtil.getDateStr(0, "yyyy-MM-dd"));
				}else{
					// A null or empty channel list ends the chain here, so no program request is
					// made and the list stays without an adapter.
					Dialog.showAlertDialog(alertBuilder, R.string.live_nochannel_data);
				}
				break;
			case STATE_EXCEPTION:
				Dialog.showAlertDialog(alertBuilder, errorString);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * AsyncTask获取电视节目单数据
	 * 
	 */
	private class GetProgramTask extends AsyncTask<String, Void, Integer> {
		private final int STATE_FINISH = 0; // 结束标志
		private final int STATE_EXCEPTION = 1; // 错误标志
		private String errorString = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The order must match the execute call: channel ids first, then the date.
			String channelId = params[0];
			String date = params[1];
			// These two entries become the GET request parameters.
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("channelId", channelId);
			map.put("date", date);
			try {
				Type type = new TypeToken<List<Program>>() {
				}.getType();
				programs = (List<Program>) application.downloadInstance
						.download(application.url_livetv_programs, map,
								HttpRequestType.Get, type);
			} catch (Exception e) {
				e.printStackTrace();
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			progressDialog.dismiss();
			switch (integer) {
			case STATE_FINISH:
				// On failure no adapter is set and only the error dialog appears.
				setExpandableListView();
				break;
			case STATE_EXCEPTION:
				Dialog.showAlertDialog(alertBuilder, errorString);
				break;
			default:
				break;
			}
		}
	}

	private void showMessage(String message) {
		// Skips null and empty text, which includes an operation code missing from the message
		// map, since get returns null.
		if (message != null && !message.equals("")) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void handleStartService(StartService msg) {
		// On success it removes the app notification and asks the proxy to play the channel stored
		// in the application.
		if (msg.operationCode == this.messageCode.SUCCESS) {
			this.cancelNotification();
			this.application.proxy.playTVLiveChannel(this.application.channelId);
		} else {
			this.showMessage(this.messageCode.getMap().get(msg.operationCode));
		}
	}
	protected void handlePlayTvLive(SuperModel msg) {
		
		// On success it removes the notification and toasts the play-success string; otherwise it
		// shows the text for the code.
		if (msg.operationCode == this.messageCode.SUCCESS) {
			this.cancelNotification();
			this.showMessage(this.getResources().getString(R.string.ott_playtv_success));
		} else {
			this.showMessage(this.messageCode.getMap().get(msg.operationCode));
		}
	}
	
	private void cancelNotification() {
		this.notificationManager.cancel(R.id.app_notification_id);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// An "exception" extra is checked before "data", so if both are present only the error
			// text is shown.
			Bundle receiveBundle = intent.getExtras();
			if(receiveBundle.containsKey("exception")){
				showMessage(receiveBundle.getString("exception"));
			}else if(receiveBundle.containsKey("data")){
				SuperModel response = (SuperModel)receiveBundle.getSerializable("data");
				// Failure codes are toasted directly; only a successful reply of these two types
				// reaches the handle methods.
				switch (response.msgType) {
				case START_SERVICE:  //程序启动事件
					// The cast relies on every START_SERVICE reply being serialised as a
					// StartService.
					StartService startService = (StartService)response;
					if (startService.operationCode == messageCode.SUCCESS) {
						handleStartService(startService);
					}else{
						showMessage(messageCode.getMap().get(response.operationCode));
					}
					break;
				case PLAY_TVLIVE:
					if (response.operationCode == messageCode.SUCCESS) {
						handlePlayTvLive(response);
					}else {
						showMessage(messageCode.getMap().get(response.operationCode));
					}
					break;
				default:
					// Successful replies of other types are ignored.
					if (response.operationCode == messageCode.SUCCESS) {
						break;
					}
					showMessage(messageCode.getMap().get(response.operationCode));
					break;
				}
			}
			
		}
		
	};
	
	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * can show toasts; a message without obj is ignored.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.obj != null){
				showMessage(msg.obj.toString());
			}	
		};
	};
	
	
	@Override
	protected void onResume() {
		// Registering here and unregistering in onPause limits replies to while the screen is
		// visible; the pair must stay balanced, since unregisterReceiver throws for a receiver
		// that is not registered.
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.quadatec.hd.broadcast.playreceiver");
		// Only broadcasts sent by holders of this permission are delivered.
		registerReceiver(receiver, intentfilter, Constants.VIDEOSERVICE_PERMISSION, null);
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}

}
