/*
 * Shows one live TV channel: it plays the channel's stream in a VideoView and lists the channel's
 * programme schedule one day at a time. onCreate reads the screen size, then initUI finds the
 * views, setLisenter wires the listeners, and initData reads the channel and an optional programme
 * list from the intent. initData also starts an AuthChargeTask, handing it chargeHandler, which
 * starts the stream when a result allows it. Tapping a day button runs GetProgramTask, which
 * copies the fetched schedule into the one program object the list adapter shows. The scale button
 * switches between a portrait layout and a full-screen landscape layout whose overlay controls
 * hide themselves after hiddenTime, and isShow, isLandShow and curVolume are shared by the click,
 * key and seek-bar handlers.
 */
package com.quadatec.supervod.activity.live;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.adapter.OttDetailsListViewAdapter;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.AuthCharge;
import com.quadatec.supervod.bean.ChannelItem;
import com.quadatec.supervod.bean.PayCharge;
import com.quadatec.supervod.bean.Program;
import com.quadatec.supervod.customview.VerticalSeekBar;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.pay.AuthChargeTask;
import com.quadatec.supervod.util.DateUtil;
import com.quadatec.supervod.util.Dialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OTTLiveDetails extends BaseActivity {

	/**
	 * Index of the selected day button, where 0 is today; a tap on the day already selected skips
	 * the fetch, and a failed fetch sets it to -1.
	 */
	int currIndex = 0;
	/**
	 * Set in initData by matching curAsset against the programme list, and reset to 0 whenever a
	 * day button is tapped.
	 */
	public int currPosition = 0; // 直播当前节目的位置

	private ProgressDialog progressDialog = null;
	private AlertDialog.Builder alertBuilder = null;
	private Button backButton = null;
	private VideoView videoView = null;
	private ImageButton playBtn = null;
	private ImageButton scaleBtn = null;
	private LinearLayout weekLayout = null;
	private ListView listView = null;
	private SuperVodApplication application = null;
	private ChannelItem channelItem = null;
	/**
	 * The single Program the adapter displays; only its setters are ever called, so the adapter
	 * keeps reading the same object after each update.
	 */
	private Program program = new Program();
	private OttDetailsListViewAdapter ottDetailsListViewAdapter = null;
	private DisplayMetrics metrics = null;
	private RelativeLayout topLayout = null;
	private VerticalSeekBar verticalSeekBar = null; // 音量条
	private RelativeLayout play_control_Layout = null;
	/**
	 * True in the portrait layout with the schedule visible, false in full screen; the Back and
	 * volume keys branch on it.
	 */
	private boolean isShow = true;
	private TextView titleTextView = null;
	private RelativeLayout play_title_layout = null;
	private ImageButton play_back_btn = null;
	private TextView play_title = null;
	/**
	 * Whether the overlay controls are showing in full screen; a tap on the video frame toggles
	 * it.
	 */
	private boolean isLandShow = false;
	private Handler playHiddenHandler = new Handler();
	/**
	 * Milliseconds before hiddenRunnable hides the overlay controls.
	 */
	private int hiddenTime = 5 * 1000;
	private FrameLayout play_framelayout =null;
	
	private AudioManager audioManager = null; // 声音控制器
	private int maxVolume; // 最大音量
	private int curVolume; // 当前音量
	/**
	 * Records whether onPause itself paused the video, so onResume restarts only that case.
	 */
	private boolean pausedOnPause = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ottlivedetails);
		
		// Every later size comes from these pixels, read once here; the portrait video height is
		// widthPixels*9/16, so a 720-pixel-wide screen gives 405.
		metrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// initUI must run first because setLisenter and initData both use the views it finds.
		initUI();
		setLisenter();
		initData();
	}

	private void initUI() {
		progressDialog = Dialog.initProgress(progressDialog, this);
		alertBuilder = new AlertDialog.Builder(this);
		backButton = (Button) findViewById(R.id.back_btn);
		videoView = (VideoView) findViewById(R.id.ott_videoview);
		MediaController mediaController = new MediaController(this);
		// The controller is attached but kept invisible, so the activity's own buttons drive
		// playback.
		mediaController.setVisibility(View.INVISIBLE);
		videoView.setMediaController(mediaController);
		videoView.requestFocus();
		playBtn = (ImageButton) findViewById(R.id.play_btn);
		scaleBtn = (ImageButton) findViewById(R.id.scale_btn);

		weekLayout = (LinearLayout) findViewById(R.id.week_layout);
		listView = (ListView) findViewById(R.id.ott_details_listview);
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		verticalSeekBar = (VerticalSeekBar) findViewById(R.id.ott_play_sound_bar);
		play_control_Layout = (RelativeLayout) findViewById(R.id.play_control_layout);
		titleTextView = (TextView) findViewById(R.id.details_title);
		play_title_layout = (RelativeLayout) findViewById(R.id.play_title_layout);
		play_back_btn = (ImageButton) findViewById(R.id.play_back_btn);
		play_title = (TextView) findViewById(R.id.play_title);
		play_framelayout = (FrameLayout) findViewById(R.id.play_framelayout);
		

		// 音量控制器
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 获取最大音量
		maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 获取当前音量
		curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// The bar runs from 0 to the music stream's maximum, so a progress value is used directly
		// as the volume index.
		verticalSeekBar.setMax(maxVolume);
		verticalSeekBar.setProgress(curVolume);

		Log.i("playerlog", videoView.getWidth() + "-----width");
		setLayoutParms(videoView, metrics.widthPixels, metrics.widthPixels*9/16);
	}
	
	/**
	 * Builds fresh RelativeLayout parameters, so the view must sit in a RelativeLayout, and any
	 * layout rules it had before are dropped.
	 */
	private void setLayoutParms(View view,int width,int height){
		Log.i("playerlog", width+"-----"+height);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		view.setLayoutParams(layoutParams);
	}
	/**
	 * LinearLayout version, used for play_framelayout, then redraws the view.
	 */
	private void setLayoutParmsF(View view,int width,int height){
		Log.i("playerlog", width+"-----"+height);
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(width, height);
		view.setLayoutParams(layoutparams);
		view.invalidate();
	}

	private void setLisenter() {
		backButton.setOnClickListener(onClickListener);
		playBtn.setOnClickListener(onClickListener);
		scaleBtn.setOnClickListener(onClickListener);
		play_back_btn.setOnClickListener(onClickListener);
		play_framelayout.setOnClickListener(onClickListener);
		verticalSeekBar.setOnSeekBarChangeListener(soundSeekBarChangeListener);
	}

	/**
	 * While the bar is being dragged the auto-hide timer is cancelled, and it is posted again on
	 * release, so the controls stay up while the volume is changed.
	 */
	private VerticalSeekBar.OnSeekBarChangeListener soundSeekBarChangeListener = new VerticalSeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(VerticalSeekBar vBar) {
			playHiddenHandler.postDelayed(hiddenRunnable, hiddenTime);
		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar vBar) {
			playHiddenHandler.removeCallbacks(hiddenRunnable);
		}

		@Override
		public void onProgressChanged(VerticalSeekBar vBar, int progress,
				boolean fromUser) {
			// 　setStreamVolume(int streamType, int index, int flags)
			// 　第一个参数为音频流的类型，第二个参数为音量大小，第三个传入0代表不显示提示音量变化的UI
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			// Kept in step with the bar so the volume keys count up or down from the value it
			// shows.
			curVolume = progress;

		}
	};
	
    /**
     * Posted on playHiddenHandler to hide the full-screen overlay once hiddenTime has passed.
     */
    Runnable hiddenRunnable = new Runnable() {
		
		@Override
		public void run() {
			hiddenPlay();
		}
	};

	private void initData() {
		application = (SuperVodApplication) getApplication();

		channelItem = (ChannelItem) getIntent().getSerializableExtra(
				"channelItem");
		Program m_program = (Program) getIntent()
				.getSerializableExtra("program");

		if (m_program != null) {
			// The intent's programme data is copied into the existing program field rather than
			// replacing it, so the adapter built below uses that same object.
			program.setCurAsset(m_program.getCurAsset());
			program.setPrograms(m_program.getPrograms());
		}

		/** 获取直播流 */
		if (channelItem != null && channelItem.getChannelId() != null
				&& !channelItem.getChannelId().equals("")) {
			// The stream is requested only when the channel has a non-empty id; otherwise nothing
			// is played.
			new AuthChargeTask(this, this.chargeHandler, application)
					.execute(channelItem.getChannelId());
		}

		titleTextView.setText(channelItem.getName());
		play_title.setText(channelItem.getName());

		int size = weekLayout.getChildCount();
		// Each child of weekLayout is cast to Button; its index is the offset in days from today
		// and is stored as its tag for the click listener.
		for (int i = 0; i < size; i++) {
			Button button = (Button) weekLayout.getChildAt(i);

			// Button 0 starts selected and reads "today"; the others are labelled by DateUtil from
			// their day offset.
			if (i == 0) {
				button.setText(getResources().getString(R.string.today));
				button.setTextColor(getResources().getColor(
						R.color.supervod_text_color_white));
				button.setBackgroundResource(R.drawable.ott_week_checked);
			} else {
				button.setText(DateUtil.getWeekName1(this,
						DateUtil.getDayOfWeek(i)));
			}
			button.setTag(i);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					initButton(tag);
					// The list position resets on every tap, but the schedule is fetched only for
					// a different day, with the date built from the tag as yyyy-MM-dd.
					currPosition = 0;
					if (currIndex != tag) {
						new GetProgramTask()
								.execute(
										channelItem.getChannelId(),
										DateUtil.getDateStr((Integer) v
												.getTag(), "yyyy-MM-dd"));
					}
					// Set before the fetch finishes; GetProgramTask puts it back to -1 if the
					// fetch fails.
					currIndex = tag;
				}
			});
		}

		// Finds the list index of the current asset; if none matches, currPosition stays 0.
		if (program != null && program.getPrograms() != null) {
			for (int i = 0; i < program.getPrograms().size(); i++) {
				if (program.getCurAsset().equals(
						program.getPrograms().get(i).getAssetId())) {
					currPosition = i;
					break;
				}
			}
		}

		ottDetailsListViewAdapter = new OttDetailsListViewAdapter(this, program);
		listView.setAdapter(ottDetailsListViewAdapter);
		listView.setDivider(null);
		// Scrolls the list so the current programme is in view.
		listView.setSelection(currPosition);
	}
	
    /**
     * Hides the schedule views for full screen; the playback control layout is left to showPlay
     * and hiddenPlay.
     */
    private void hiddenView() {
    	topLayout.setVisibility(View.GONE);
    	verticalSeekBar.setVisibility(View.GONE);
		weekLayout.setVisibility(View.GONE);  
		listView.setVisibility(View.GONE);
		play_title_layout.setVisibility(View.VISIBLE);
		isShow = false;

	}
	/**
	 * Restores the portrait views, including the playback controls that hiddenPlay hides.
	 */
	private void showView(){
		topLayout.setVisibility(View.VISIBLE);
		play_control_Layout.setVisibility(View.VISIBLE);
		weekLayout.setVisibility(View.VISIBLE);  
		listView.setVisibility(View.VISIBLE);
		play_title_layout.setVisibility(View.GONE);
		isShow = true;
		
	}

	/**
	 * 设置button状态
	 * 
	 * @param index
	 * 
	 */

	private void initButton(int index) {
		int size = weekLayout.getChildCount();
		for (int i = 0; i < size; i++) {
			Button button = (Button) weekLayout.getChildAt(i);
			button.setTextColor(getResources().getColor(
					R.color.supervod_text_color_gray));
			if (i == 0) {
				button.setText(getResources().getString(R.string.today));
			} else {
				button.setText(DateUtil.getWeekName1(this,
						DateUtil.getDayOfWeek(i)));
			}

			if (index == i) {
				button.setTextColor(getResources().getColor(
						R.color.supervod_text_color_white));
				button.setBackgroundResource(R.drawable.ott_week_checked);
			} else {
				button.setBackgroundResource(R.drawable.ott_week);
			}
		}
	}

	/**
	 * 处理鉴权/支付结果,成功则播放直播流
	 */
	private Handler chargeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				String errmessage = (String) msg.obj;
				Dialog.showAlertDialog(alertBuilder, errmessage);
				break;
			case 1:
				@SuppressWarnings("unchecked")
				List<AuthCharge> authChargeList = (List<AuthCharge>) msg.obj;
				if (authChargeList != null && authChargeList.size() > 0) {
					// Only the first entry of the list is used.
					AuthCharge authCharge = authChargeList.get(0);
					// An empty or null state code means the request passed; any other code shows
					// the server's state message.
					if (authCharge.getStateCode() == null
							|| authCharge.getStateCode().equals("")) {
						// Only a free channel plays at once; a price other than 0 shows the state
						// message.
						if (authCharge.getPrice() == 0) {
							String hls = authCharge.getHls();
							// Stops any stream already playing before the new path is set.
							videoView.stopPlayback();
							// A null stream URL leaves the video stopped and shows no message.
							if (hls != null) {
								videoView.setVideoPath(hls);
								videoView.requestFocus();
								videoView.setSaveFromParentEnabled(true);
								videoView.start();
								// Completion or error puts the channel placeholder image behind
								// the video, and onPrepared clears it so the picture shows.
								videoView
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(
													MediaPlayer mp) {
												videoView
														.setBackgroundResource(R.drawable.ottchannel_live);
											}
										});

								videoView
										.setOnErrorListener(new MediaPlayer.OnErrorListener() {
											@Override
											public boolean onError(
													MediaPlayer mp, int what,
													int extra) {
												videoView
														.setBackgroundResource(R.drawable.ottchannel_live);
												// Returning false leaves the error unhandled here,
												// so the player also reports completion and the same
												// placeholder is set.
												return false;
											}
										});
								videoView
										.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
											@Override
											public void onPrepared(
													MediaPlayer mp) {
												videoView
														.setBackgroundDrawable(null);
											}
										});
								videoView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
									
									@Override
									public boolean onGenericMotion(View v, MotionEvent event) {
										// Returning false leaves generic motion events to the
										// view's default handling.
										return false;
									}
								});
							}
						} else {
							Dialog.showAlertDialog(alertBuilder,
									authCharge.getStateMsg());
						}
					} else {
						Dialog.showAlertDialog(alertBuilder,
								authCharge.getStateMsg());
					}
				}
				break;
			case 3:

				@SuppressWarnings("unchecked")
				List<PayCharge> payChargeList = (List<PayCharge>) msg.obj;
				if (payChargeList != null && payChargeList.size() > 0) {
					PayCharge payCharge = payChargeList.get(0);
					if (payCharge.getStateCode() == null
							|| payCharge.getStateCode().equals("")) {
						String hls = payCharge.getHls();
						videoView.stopPlayback();
						if (hls != null) {
							videoView.setVideoPath(hls);
							videoView.requestFocus();
							videoView.setSaveFromParentEnabled(true);
							videoView.start();
							videoView
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											videoView
													.setBackgroundResource(R.drawable.ottchannel_live);
										}
									});

							videoView
									.setOnErrorListener(new MediaPlayer.OnErrorListener() {
										@Override
										public boolean onError(MediaPlayer mp,
												int what, int extra) {
											videoView
													.setBackgroundResource(R.drawable.ottchannel_live);
											return false;
										}
									});
							videoView
									.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public void onPrepared(MediaPlayer mp) {
											videoView.setBackgroundDrawable(null);
										}
									});
							videoView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
								
								@Override
								public boolean onGenericMotion(View v, MotionEvent event) {
									return false;
								}
							});
						} else {
							Dialog.showAlertDialog(alertBuilder,
									payCharge.getStateMsg());
						}
					} else {
						// A refused payment shows the server's state message.
						Dialog.showAlertDialog(alertBuilder, payCharge.getStateMsg());
					}
				}
				break;
			}
		}
	};

	/**
	 * One listener serves the five clickable views and branches on the view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back_btn) {
				Desktop.switchActivityBack();
			} else if (v.getId() == R.id.play_btn) {
				// The button image shows the next action: ott_play while paused, ott_pause while
				// playing.
				if (videoView.isPlaying()) {
					playBtn.setImageResource(R.drawable.ott_play);
					videoView.pause();
				} else {
					playBtn.setImageResource(R.drawable.ott_pause);
					videoView.start();
				}

			} else if (v.getId() == R.id.scale_btn) {
				// Re-reads the system volume, which may have changed outside the seek bar, before
				// the bar is shown in either layout.
				curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				verticalSeekBar.setProgress(curVolume);
				if(isShow){
					// Full screen: the schedule and Desktop's bar are hidden, the frame and video
					// get the screen's height as width and its width as height, the screen turns
					// to landscape, and the overlay starts its hide timer.
					hiddenView();
					Desktop.showOrHiddenBar(true);
					setLayoutParmsF(play_framelayout, metrics.heightPixels, metrics.widthPixels);
					setLayoutParms(videoView,metrics.heightPixels, metrics.widthPixels);
					Desktop.orientationChanged(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					showPlay();
				}else {
					// Back to portrait: the overlay is hidden first, then the schedule and
					// Desktop's bar return and the video is sized to width by width*9/16.
					hiddenPlay();
					showView();
					Desktop.showOrHiddenBar(false);
					setLayoutParmsF(play_framelayout, metrics.widthPixels,metrics.widthPixels*9/16);
					setLayoutParms(videoView,metrics.widthPixels, metrics.widthPixels*9/16);
					Desktop.orientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}else if(v.getId() == R.id.play_framelayout){
				// A tap on the video does something only in full screen, where it shows or hides
				// the overlay.
				if(!isShow){
					if(isLandShow){
						hiddenPlay();
					}else{
						showPlay();
					}
				}
			}else if (v.getId() == R.id.play_back_btn) {
				// Same return to portrait as the scale button's second branch.
				hiddenPlay();
				showView();
				Desktop.showOrHiddenBar(false);
				setLayoutParmsF(play_framelayout, metrics.widthPixels,metrics.widthPixels*9/16);
				setLayoutParms(videoView,metrics.widthPixels, metrics.widthPixels*9/16);
				Desktop.orientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	};
	

	/**
	 * Cancels any pending hide before posting a new one, so each call restarts the timer; repeated
	 * volume key presses keep the overlay up until 5 seconds after the last one.
	 */
	private void showPlay() {
		playHiddenHandler.removeCallbacks(hiddenRunnable);
		play_title_layout.setVisibility(View.VISIBLE);
		play_control_Layout.setVisibility(View.VISIBLE);
		verticalSeekBar.setVisibility(View.VISIBLE);
		isLandShow = true;
		playHiddenHandler.postDelayed(hiddenRunnable, hiddenTime);
	}
	
	/**
	 * Cancels the pending hide so a later post cannot fire against controls that are already
	 * hidden.
	 */
	private void hiddenPlay() {
		playHiddenHandler.removeCallbacks(hiddenRunnable);
		play_title_layout.setVisibility(View.GONE);
		play_control_Layout.setVisibility(View.GONE);
		verticalSeekBar.setVisibility(View.GONE);
		isLandShow = false;
	}
    
    
	/**
	 * In full screen, Back returns to portrait and the volume keys move the seek bar by one step
	 * each, all consumed here; in portrait the volume keys and other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isShow) {
				hiddenPlay();
				showView();
				Desktop.showOrHiddenBar(false);
				setLayoutParmsF(play_framelayout, metrics.widthPixels,metrics.widthPixels*9/16);
				setLayoutParms(videoView,metrics.widthPixels, metrics.widthPixels*9/16);
				Desktop.orientationChanged(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else {
				// In portrait, Back clears focus and returns false without calling the superclass.
				View view = getWindow().getCurrentFocus();
				if (view != null) {
					view.clearFocus();
				}
				flag = false;
			}
		}else if(keyCode == KeyEvent.KEYCODE_SEARCH){
			// The search key is always consumed.
			flag = true;
		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (!isShow) {
				showPlay();
				// Clamped to the bar's range: at 0 another press stays 0, and with a maximum of 15
				// a press at 15 stays 15.
				curVolume--;
				if (curVolume < 0) {
					curVolume = 0;
				}
				verticalSeekBar.setProgress(curVolume);
			}else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (!isShow) {
				showPlay();
				curVolume++;
				if (curVolume > maxVolume) {
					curVolume = maxVolume;
				}
				verticalSeekBar.setProgress(curVolume);
			}else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * 刷新节目列表
	 */
	private void setListView() {
		// The adapter reads the shared program object, so a refresh is enough once its contents
		// have been replaced.
		ottDetailsListViewAdapter.notifyDataSetChanged();
	}

	/******** 根据日期获取节目列表的异步任务 ************/
	private class GetProgramTask extends AsyncTask<String, Void, Integer> {

		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		private String errorString = null;
		private List<Program> programList = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		};

		@Override
		protected Integer doInBackground(String... params) {
			String channelId = params[0];
			String date = params[1];

			// The query sends channelId and date as a GET to url_livetv_programs, and the reply is
			// parsed into a List<Program> through the TypeToken.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("channelId", channelId);
			map.put("date", date);
			try {
				Type reftype = new TypeToken<List<Program>>() {
				}.getType();
				programList = (List<Program>) application.downloadInstance
						.download(application.url_livetv_programs, map,
								HttpRequestType.Get, reftype);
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
				// The result is copied into the existing program object rather than replacing it,
				// because the adapter holds that same object and only needs notifyDataSetChanged.
				// It is copied here, on the UI thread; an empty or null result leaves the day empty.
				if (programList != null && programList.size() > 0) {
					// Only the first Program in the reply is used, for both its current asset and
					// its list.
					program.setCurAsset(programList.get(0).getCurAsset());
					program.setPrograms(programList.get(0).getPrograms());
				} else {
					program.setPrograms(null);
				}
				setListView();
				break;
			case STATE_EXCEPTION:
				// No day counts as loaded, so a tap on the same day asks again.
				currIndex = -1;
				Dialog.showAlertDialog(alertBuilder, errorString);
				break;
			}
		};
	}

	@Override
	protected void onResume() {
		// Restarts playback that onPause paused; a video the user paused stays paused.
		if (videoView != null && pausedOnPause) {
			videoView.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Reads the playing state before pausing, so a video the user had already paused is not
		// restarted later.
		pausedOnPause = videoView != null && videoView.isPlaying();
		if (pausedOnPause) {
			videoView.pause();
		}
		super.onPause();
	}

}
