/*
 * Hosts the app's main screen: a bottom grid bar of five tabs above a ViewFlipper that shows the
 * decor views of child activities started through the LocalActivityManager. Each tab keeps a
 * TaskStack of activity marks: startActivity pushes a mark and adds its view, and endActivity pops
 * and removes it, falling back to the home tab and then to a quit dialog. Child screens reach this
 * instance through the static desktop reference to open screens, go back, rotate, hide the bar or
 * read a per-user preference. On creation it also starts VideoService, listens for its play-status
 * broadcasts and, when the status calls for it, connects to the remote-control server in the
 * background.
 */
package com.quadatec.supervod.activity.desktop;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.back.TvBack;
import com.quadatec.supervod.activity.home.Home;
import com.quadatec.supervod.activity.list.ListShow;
import com.quadatec.supervod.activity.live.Live;
import com.quadatec.supervod.activity.user.UserCenter;
import com.quadatec.supervod.adapter.DesktopGridAdapter;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.DesktopBar;
import com.quadatec.supervod.constant.Constants;
import com.quadatec.supervod.rcserver.define.MessageCode;
import com.quadatec.supervod.rcserver.define.MessageType;
import com.quadatec.supervod.rcserver.response.SuperModel;
import com.quadatec.supervod.service.VideoService;
import com.quadatec.supervod.util.TaskStack;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivityGroup;
import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * 
 * 主页面activity
 * 
 */
@ContentView(R.layout.desktop)
public class Desktop extends RoboActivityGroup {

	/**
	 * Created once in onCreate and reused; showQuitDialog sets the title, message and both buttons
	 * again before each show.
	 */
	private AlertDialog.Builder alertDialog;

	/**
	 * Indices 0 to 4 are read in initData, and the array's length sets how many task stacks are
	 * created.
	 */
	@InjectResource(R.array.tab_item_name)
	String[] tabArray;

	// 对应各个tab选项的标记
	@InjectResource(R.array.tab_item_mark)
	String[] tabMarkArray;

	@InjectResource(R.string.dialog_tip)
	String dialogTipString;

	@InjectResource(R.string.dialog_msg_quit)
	String dialogQuitMsgString;

	@InjectResource(R.string.dialog_ok)
	String dialogOkString;

	@InjectResource(R.string.dialog_cancel)
	String dialogCancelString;

	/**
	 * One stack per tab, indexed by the same position as barList and the grid items; it holds the
	 * marks of activities stacked in that tab, with the shown one on top.
	 */
	private ArrayList<TaskStack> mTabStack = new ArrayList<TaskStack>();

	// ROBO 用法
	@InjectView(R.id.desktop_vf)
	ViewFlipper viewFlipper;

	@InjectView(R.id.desktop_bar)
	GridView gridView;

	List<DesktopBar> barList = new ArrayList<DesktopBar>();

	DesktopGridAdapter gridAdapter = null;

	/**
	 * Selected tab index, which picks the stack that startActivity and endActivity work on; 0 is
	 * the home tab.
	 */
	private int currFocusId = 0;

	private SuperVodApplication application;

	/**
	 * Set in onCreate; every static helper dereferences it, so they work only after onCreate has
	 * run.
	 */
	public static Desktop desktop = null;
	
	/**
	 * 控制桌面Activity是否退出app
	 */
	public boolean isExit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		desktop = this;

		// Makes Java networking in this process prefer IPv4 addresses.
		System.setProperty("java.net.preferIPv6Addresses", "false");

		application = (SuperVodApplication) getApplication();
		alertDialog = new AlertDialog.Builder(this);

		// Order matters: initData builds barList and the adapter that initUI attaches, and the
		// stacks must exist before the first tab is opened, because startActivity reads
		// mTabStack.get(currFocusId).
		initData();
		initUI();
		initTabTaskStack();
		registerVideoRecevier();
		// Kept on the application object so onDestroy can stop the same service.
		application.intent = new Intent(this, VideoService.class);
		startService(application.intent);
		initService();

		// Goes through the static overload with flag true, so nothing is cleared and the home mark
		// becomes the first entry of stack 0.
		startActivity(tabMarkArray[0], new Intent(this, barList.get(0)
				.getBarStartClass()));
	}

	private void initData() {
		barList.add(new DesktopBar(R.drawable.tab_homepage,
				R.drawable.tab_homepage_select, tabArray[0], Home.class,
				tabMarkArray[0]));
		barList.add(new DesktopBar(R.drawable.tab_navigation,
				R.drawable.tab_navigation_select, tabArray[1],
				ListShow.class, tabMarkArray[1]));
		barList.add(new DesktopBar(R.drawable.tab_live,
				R.drawable.tab_live_select, tabArray[2], Live.class,
				tabMarkArray[2]));
		barList.add(new DesktopBar(R.drawable.tab_tvback,
				R.drawable.tab_tvback_select, tabArray[3], TvBack.class,
				tabMarkArray[3]));
		barList.add(new DesktopBar(R.drawable.tab_personal,
				R.drawable.tab_personal_select, tabArray[4],
				UserCenter.class, tabMarkArray[4]));

		gridAdapter = new DesktopGridAdapter(this, barList);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initTabTaskStack() {
		for (int i = 0; i < tabArray.length; i++) {
			mTabStack.add(new TaskStack());
		}
	}

	/**
	 * 视频播放状态广播接收器
	 */
	private BroadcastReceiver videoBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle receiveBundle = intent.getExtras();
			// Any exception extra turns playback off and drops the proxy connection.
			if (receiveBundle.containsKey("exception")) {
				application.playStatus = false;
				application.proxy.disconnect();
			} else if (receiveBundle.containsKey("data")) {
				SuperModel response = (SuperModel) receiveBundle.getSerializable("data");
				// Only START_SERVICE replies are acted on; other message types are ignored.
				switch (response.msgType) {
				case START_SERVICE:
					MessageCode msgCode = new MessageCode(context);
					if (response.operationCode != msgCode.SUCCESS) {
						application.playStatus = false;
						application.proxy.disconnect();
					}
					break;
				}
			}
		}
	};

	private void initUI() {
		// A transparent selector hides the default highlight; the adapter marks the chosen tab
		// itself through setCurrFocusId.
		gridView.setSelector(new ColorDrawable(0));

		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(onItemClickListener);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> l, View v, int position,
				long id) {
			// Focus is set and the tapped tab's stack cleared before startActivity, so the
			// duplicate check never matches and, with flag false, every view and local activity is
			// dropped; tapping even the current tab reopens its root screen.
			currFocusId = position;
			mTabStack.get(position).clear();

			DesktopBar desktopBar = barList.get(position);

			gridAdapter.setCurrFocusId(position);
			gridAdapter.notifyDataSetChanged();
			startActivity(desktopBar.getActivityMark(), new Intent(Desktop.this,
					desktopBar.getBarStartClass()), false);
		}

	};

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		unregisterReceiver(videoBroadcastReceiver);		
		if(application.intent!=null){
			stopService(application.intent);
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(R.id.app_notification_id);
		// When isExit is true the process ends here, so super.onDestroy runs only when it is
		// false.
		if(isExit){
			System.exit(0);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is always consumed and handled as a step back inside the tabs instead of finishing
		// this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			endActivity();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public static void startActivity(String markId, Intent intent) {
		desktop.startActivity(markId, intent, true);
	}

	/**
	 * Flag true stacks the new screen on the current tab; false first clears all views and local
	 * activities. Returns without change when markId is the same String object already on top of
	 * the current tab's stack.
	 */
	private void startActivity(String markId, Intent intent, Boolean flag) {
		TaskStack taskStack = mTabStack.get(currFocusId);
		if (taskStack.top() == markId) {
			return;
		}
		if (!flag) {
			viewFlipper.removeAllViews();
			getLocalActivityManager().removeAllActivities();
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The mark is the id under which LocalActivityManager holds the activity; endActivity
		// later destroys it by that same id.
		Window window = getLocalActivityManager().startActivity(markId, intent);
		View v = window.getDecorView();
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		v.setLayoutParams(layoutParams);
		// The new view is appended as the last child, and showNext moves the display onto it.
		viewFlipper.addView(v);
		viewFlipper.showNext();

		mTabStack.get(currFocusId).push(markId);
	}

	public static void switchActivityBack() {
		desktop.endActivity();
	}

	/**
	 * @Description: 返回上一级子Activity事件
	 */
	private void endActivity() {
		// Example: stack [A, B] with B shown at index 1: showPrevious shows A, the view at index 1
		// is removed, B is destroyed and the stack becomes [A].
		if (mTabStack.get(currFocusId).size() > 1) {
			// 获取当前显示的View的索引，下面removeView用到
			int viewID = viewFlipper.getDisplayedChild();
			// 设置显示最新Activity的前一个Activity
			viewFlipper.showPrevious();
			// 移除当前活动的Activity，即刚刚我们退出的那个Activity
			viewFlipper.removeViewAt(viewID);

			// 销毁清除Activity栈最高的那个元素
			getLocalActivityManager().destroyActivity(
					mTabStack.get(currFocusId).top(), true);

			mTabStack.get(currFocusId).pop();
		} else {
			// At a tab's root: on any other tab, every stack and view is reset and the home tab
			// reopened; on the home tab the user is asked to quit.
			if (currFocusId != 0) {
				for (TaskStack taskStack : mTabStack) {
					taskStack.clear();
				}
				viewFlipper.removeAllViews();
				getLocalActivityManager().removeAllActivities();

				currFocusId = 0;
				gridAdapter.setCurrFocusId(0);
				gridAdapter.notifyDataSetChanged();
				startActivity(tabMarkArray[0], new Intent(Desktop.this,
						barList.get(0).getBarStartClass()));
			} else {
				showQuitDialog();
			}
		}
	}

	/**
	 * The positive button finishes this activity, which reaches onDestroy; the negative button
	 * only closes the dialog.
	 */
	private void showQuitDialog() {
		alertDialog.setTitle(dialogTipString);
		alertDialog.setMessage(dialogQuitMsgString);
		alertDialog.setPositiveButton(dialogOkString,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Desktop.this.finish();
					}
				});
		alertDialog.setNegativeButton(dialogCancelString,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.setCancelable(true);
		alertDialog.show();
	}

	/**
	 * Runs the network calls off the UI thread. The result is true whenever the connection
	 * succeeds, whatever applayRCMService returns.
	 */
	private class ConnetGSServerTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			Boolean resultBoolean = false;
			if (application.proxy.connectRcServer(application.rcmGsIp,
					application.rcmGsPort)) {
				application.proxy.applayRCMService(application.curuser.user,
						application.curuser.psd, application.rcmGsIp);
				resultBoolean = true;
			}
			return resultBoolean;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread; a failed connection disconnects the proxy and turns playback
			// off.
			if (!result) {
				application.proxy.disconnect();
				application.playStatus = false;
			}
		}

	}

	private void initService() {
		// Case-insensitive: NORMAL turns playback off, PLAY turns it on and starts the connection
		// task, and any other status leaves playStatus unchanged.
		if (application.status.equalsIgnoreCase("NORMAL")) {
			application.playStatus = false;
		} else if (application.status.equalsIgnoreCase("PLAY")) {
			application.playStatus = true;
			ConnetGSServerTask gsServerTask = new ConnetGSServerTask();
			gsServerTask.execute();
		}
	}

	/**
	 * 注册视频播放广播接收器
	 */
	private void registerVideoRecevier() {
		IntentFilter intentFilter = new IntentFilter(
				"com.quadatec.hd.broadcast.playreceiver");
		// Only senders holding Constants.VIDEOSERVICE_PERMISSION can deliver this broadcast.
		registerReceiver(videoBroadcastReceiver, intentFilter, Constants.VIDEOSERVICE_PERMISSION, null);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 转屏
	 * @param requestedOrientation
	 */
	public static void orientationChanged(int requestedOrientation){
		desktop.setRequestedOrientation(requestedOrientation);
		// Landscape turns on fullscreen and no-limits layout; any other orientation, portrait
		// included, clears both flags.
		if(requestedOrientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			WindowManager.LayoutParams attrs = desktop.getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			desktop.getWindow().setAttributes(attrs);
			desktop.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}else
		{
			WindowManager.LayoutParams attrs = desktop.getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			desktop.getWindow().setAttributes(attrs);
			desktop.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	
	/**
	 * 控制底栏条显示隐藏
	 * @param hiddenFlag 为true时隐藏底栏条，false显示底栏条
	 */
	public static void showOrHiddenBar(boolean hiddenFlag){
		// GONE, not INVISIBLE, so the flipper can take the bar's space.
		if(hiddenFlag){
			desktop.gridView.setVisibility(View.GONE);
		}else{
			desktop.gridView.setVisibility(View.VISIBLE);
		}
	}
	
	public static boolean getImageSettingSharePerference(){
		// One boolean per user in the imageSettingState preferences, keyed by the current user
		// name; it is true when no entry exists.
		SharedPreferences mySharePerferences=desktop.getSharedPreferences("imageSettingState", MODE_APPEND);
		return mySharePerferences.getBoolean(desktop.application.curuser.user, true);
	}
}
