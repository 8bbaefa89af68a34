/*
 * Runs the TV remote screen around state kept in the application object: curContentId, curName,
 * curPlayTime, curListId, listType and the episode list padOrTvPlayControlAsset. onCreate copies
 * the intent into that state, then doCheckPlay shows the playback, sends the play command or
 * connects first. videoReceiver turns VideoService broadcasts into screen updates and starts a
 * one-second tick that advances curPlayTime. Previous/next and hand-over to the phone both go
 * through AuthChargeTask, whose result reaches chargeHandler. chargeHandler then changes the
 * episode on the TV or calls changeToPad, depending on isPushPad.
 */
package com.quadatec.supervod.activity.play;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.AuthCharge;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.bean.PayCharge;
import com.quadatec.supervod.bean.PlayControlAsset;
import com.quadatec.supervod.bean.TvAsset;
import com.quadatec.supervod.constant.Constants;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.pay.AuthChargeTask;
import com.quadatec.supervod.rcserver.define.MessageCode;
import com.quadatec.supervod.rcserver.request.PlayControl;
import com.quadatec.supervod.rcserver.request.PlayList;
import com.quadatec.supervod.rcserver.response.SuperModel;
import com.quadatec.supervod.service.VideoService;
import com.quadatec.supervod.util.HDKeyMenu;
import com.quadatec.supervod.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 电视播放：手机作机顶盒的遥控器(播放/暂停、拖动、上一个/下一个、音量、停止、转到手机播放)。
 * Started by ExternalPlay's bundles, by PlayPad's hand-over (playDiviceInner, the position in
 * application.curPlayTime) or by VideoService's notification ("notification" only: what plays comes
 * from the application). Without a session it connects to the GS as PlayTVLiveChannel does and sends
 * the play command once START_SERVICE succeeds; with one it sends it at once.
 */
public class PlayTV extends BaseActivity {

	/**
	 * The volume buttons move by this step, and adjustVolume clamps the result to 0–100.
	 */
	private static final int VOLUME_STEP = 10;

	@InjectView(R.id.playtv_nav_title)
	TextView tv_videoName;
	@InjectView(R.id.playtv_nav_back_btn)
	ImageButton backBtn;
	@InjectView(R.id.playtv_nav_stop_btn)
	Button stopBtn;
	@InjectView(R.id.playtv_play_btn)
	ImageButton playBtn;
	@InjectView(R.id.playtv_previous_btn)
	ImageButton previousBtn;
	@InjectView(R.id.playtv_next_btn)
	ImageButton nextBtn;
	@InjectView(R.id.playtv_pad_btn)
	ImageButton padBtn;
	@InjectView(R.id.sound_big_btn)
	ImageButton soundBigBtn;
	@InjectView(R.id.sound_low_btn)
	ImageButton soundLowBtn;
	@InjectView(R.id.sound_silence_btn)
	ImageButton soundSilenceBtn;
	@InjectView(R.id.play_scale_text)
	TextView tv_volume;
	@InjectView(R.id.playtv_seekbar_btn)
	SeekBar seekbar;
	@InjectView(R.id.playtv_playtime)
	TextView tv_playtime;
	@InjectView(R.id.playtv_duration)
	TextView tv_durationTime;
	@InjectView(R.id.tvorpad_processLayout)
	View tvorpad_processLayout_view;

	private SuperVodApplication application;
	private MessageCode msgCode;
	private NotificationManager notificationManager;
	private Bundle bundle;

	private String currentAssetId, currentName, currentListId;
	private int mType;// 列表播放类型
	private int duration = 0;// 当前内容的时长(秒)，未知时为0
	/**
	 * operatePosition and payEpisode hold the episode chosen by previousAndNextClick until
	 * chargeHandler approves it. They are read only when isPushPad is false.
	 */
	private int operatePosition;
	private TvAsset.Episode payEpisode;
	private boolean isPause = false;
	/** 计费检查之后转到手机播放，否则在电视上换集 */
	private boolean isPushPad = false;
	/** 本界面连接了GS，START_SERVICE成功后发播放命令 */
	private boolean isConnecting = false;
	/**
	 * This mirrors application.supportVolume: showPlaying loads it and adjustVolume writes it
	 * back.
	 */
	private int curVolume;

	/**
	 * The handler is created with the activity, so the tick runs on the main thread and may touch
	 * views.
	 */
	private Handler seekBarHandler = new Handler();

	/**
	 * 机顶盒的播放点每秒走一秒(暂停时不走)
	 */
	Runnable seekBarRunnable = new Runnable() {

		@Override
		public void run() {
			// With a known duration the counter stops there; for example, a 3600 s runtime holds
			// at 3600. With duration 0 it keeps counting.
			if (!isPause && (duration == 0 || application.curPlayTime < duration)) {
				application.curPlayTime++;
			}
			setDisplayDuration();
			// The runnable reposts itself, so every caller removes it before posting again.
			// Otherwise two loops would advance the time twice a second.
			seekBarHandler.postDelayed(seekBarRunnable, 1000);
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.playtv_nav_back_btn) {
				playBack();
			} else if (v.getId() == R.id.playtv_nav_stop_btn) {
				stopTv();
			} else if (v.getId() == R.id.playtv_play_btn) {
				playControl();
			} else if (v.getId() == R.id.playtv_previous_btn) {
				previousAndNextClick(-1);
			} else if (v.getId() == R.id.playtv_next_btn) {
				previousAndNextClick(1);
			} else if (v.getId() == R.id.playtv_pad_btn) {
				// isPushPad decides which branch chargeHandler takes after the charge check.
				isPushPad = true;
				new AuthChargeTask(PlayTV.this, chargeHandler, application).execute(currentAssetId);
			} else if (v.getId() == R.id.sound_big_btn) {
				adjustVolume(curVolume + VOLUME_STEP);
			} else if (v.getId() == R.id.sound_low_btn) {
				adjustVolume(curVolume - VOLUME_STEP);
			} else if (v.getId() == R.id.sound_silence_btn) {
				adjustVolume(0);
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// The tick is stopped while dragging so that it does not move the thumb under the
			// finger.
			seekBarHandler.removeCallbacks(seekBarRunnable);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				// Progress is in thousandths of the duration. With duration 3600 and progress 250,
				// the label shows 900 seconds.
				tv_playtime.setText(StringUtil.timeToStr(duration * progress / 1000));
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The thumb position is converted back to seconds and sent as a Seek. The tick
			// restarts a second later.
			application.curPlayTime = duration * seekBar.getProgress() / 1000;
			application.proxy.playControl(PlayControl.PlayControlType.Seek, application.curPlayTime);
			seekBarHandler.postDelayed(seekBarRunnable, 1000);
		}
	};

	/**
	 * 计费检查(AuthChargeTask/PayChargeTask)的结果：1免费或已购，3支付成功
	 */
	Handler chargeHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			boolean paid;
			String stateMsg, hls;
			// For what 1, only an asset with no state code and price 0 counts as paid. For what 3,
			// no state code is enough. Any other what, or an empty list, is ignored.
			if (msg.what == 1 && ((List<AuthCharge>) msg.obj).size() > 0) {
				AuthCharge authCharge = ((List<AuthCharge>) msg.obj).get(0);
				paid = (authCharge.getStateCode() == null || authCharge.getStateCode().equals("")) && authCharge.getPrice() == 0;
				stateMsg = authCharge.getStateMsg();
				hls = authCharge.getHls();
			} else if (msg.what == 3 && ((List<PayCharge>) msg.obj).size() > 0) {
				PayCharge payCharge = ((List<PayCharge>) msg.obj).get(0);
				paid = payCharge.getStateCode() == null || payCharge.getStateCode().equals("");
				stateMsg = payCharge.getStateMsg();
				hls = payCharge.getHls();
			} else {
				return;
			}
			if (!paid) {
				showCommonMessage(stateMsg);
				return;
			}
			// The returned hls address is stored on both paths, and the hand-over to the phone
			// plays from it.
			application.curPlayUrl = hls;
			if (isPushPad) {
				changeToPad();
			} else {
				currentAssetId = payEpisode.getAssetId();
				currentName = payEpisode.getName();
				SuperVodApplication.curPlayingIndex = operatePosition;
				application.curContentId = currentAssetId;
				application.curName = currentName;
				application.supportPlayType = payEpisode.getMediaType();
				// A newly chosen episode starts from the beginning.
				application.curPlayTime = 0;
				sendPlayCommand();
			}
		}
	};

	private BroadcastReceiver videoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle receiveBundle = intent.getExtras();
			// An "exception" broadcast ends the session through showErrorMessage. A "data"
			// broadcast is handled by its message type.
			if (receiveBundle.containsKey("exception")) {
				showErrorMessage(receiveBundle.getString("exception"));
			} else if (receiveBundle.containsKey("data")) {
				SuperModel response = (SuperModel) receiveBundle.getSerializable("data");
				String message = msgCode.getMap().get(response.operationCode);
				switch (response.msgType) {
				case START_SERVICE:
					// A failed START_SERVICE also ends the session. Without isConnecting, a
					// success here does not trigger a play command.
					if (response.operationCode != msgCode.SUCCESS) {
						showErrorMessage(message);
					} else if (isConnecting) {
						isConnecting = false;
						// VideoService已按空闲的机顶盒清除了列表状态，恢复为要播放的
						application.curListId = currentListId;
						application.listType = mType;
						sendPlayCommand();
					}
					break;
				case PLAY_SINGLE:
				case PLAY_LIST:
				case PLAY_CONTROL:
				case SYSTEM_MSG:
					// VideoService has already updated the play state: playStatus false means the
					// session has ended
					if (!application.playStatus) {
						showErrorMessage(message);
					} else if (response.operationCode == msgCode.SUCCESS
							|| response.operationCode == msgCode.IK_MESSAGE_CODE_STATE_PLAYING) {
						showPlaying();
					} else {
						showCommonMessage(message);
					}
					break;
				case STOP_PLAY:
					// The set-top box has stopped, so the remote screen closes; stopTv only sends
					// the request and waits for this reply.
					finish();
					break;
				default:
					// Unhandled types are silent on success and show a dismissable message
					// otherwise.
					if (response.operationCode != msgCode.SUCCESS) {
						showCommonMessage(message);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.playtv);
		application = (SuperVodApplication) getApplication();
		msgCode = new MessageCode(this);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		bundle = getIntent().getExtras();
		initView();
		// With a permission, only broadcasters holding Constants.VIDEOSERVICE_PERMISSION are
		// delivered. The receiver is unregistered in onDestroy.
		registerReceiver(videoReceiver, new IntentFilter("com.quadatec.hd.broadcast.playreceiver"), Constants.VIDEOSERVICE_PERMISSION, null);
		// setIntentData must run before doCheckPlay, which reads currentName, mType and
		// padOrTvPlayControlAsset set here.
		setIntentData();
		doCheckPlay();
	}

	/**
	 * 布局与PlayPad共用：隐藏手机播放的部分，显示电视音量
	 */
	private void initView() {
		// These views belong to PlayPad in the shared layout.
		for (int id : new int[] { R.id.playpad_videoview, R.id.playtv_right, R.id.playtv_lock_btn,
				R.id.playtv_unlock_btn, R.id.soundBtn, R.id.playtv_sound_bar }) {
			findViewById(id).setVisibility(View.GONE);
		}
		for (View view : new View[] { soundLowBtn, tv_volume, soundBigBtn, soundSilenceBtn }) {
			view.setVisibility(View.VISIBLE);
		}
		for (View view : new View[] { backBtn, stopBtn, playBtn, previousBtn, nextBtn, padBtn,
				soundBigBtn, soundLowBtn, soundSilenceBtn }) {
			view.setOnClickListener(onClickListener);
		}
		// A maximum of 1000 makes progress a fraction in thousandths, the scale the seek listener
		// and setDisplayDuration use.
		seekbar.setMax(1000);
		seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
	}

	@SuppressWarnings("unchecked")
	private void setIntentData() {
		// The notification path leaves the application state as it is and only copies it into the
		// fields.
		if (bundle.getBoolean(HDKeyMenu.KeyEnum.notification.toString(), false)) {
			// 从通知栏回来：正在播放的信息都在application里
			currentAssetId = application.curContentId;
			currentName = application.curName;
			currentListId = application.curListId;
			mType = application.listType;
			return;
		}
		currentAssetId = bundle.getString(HDKeyMenu.KeyEnum.contentId.toString());
		currentName = bundle.getString(HDKeyMenu.KeyEnum.name.toString());
		currentListId = bundle.getString(HDKeyMenu.KeyEnum.listID.toString());
		// A single play has no list id, so it is stored as an empty string in both the field and
		// application.curListId.
		if (currentListId == null) {
			currentListId = "";
		}
		mType = bundle.getInt(HDKeyMenu.KeyEnum.listType.toString(), PlayList.PlayListType.NonList.getType());
		application.curName = currentName;
		application.curContentId = currentAssetId;
		application.curListId = currentListId;
		application.listType = mType;

		// On a hand-over from PlayPad, the address, media type, validField and position already in
		// the application are kept.
		if (!bundle.getBoolean(HDKeyMenu.KeyEnum.playDiviceInner.toString(), false)) {
			application.curPlayUrl = bundle.getString(HDKeyMenu.KeyEnum.playHls.toString());
			application.supportPlayType = (MediaAsset.MediaType) bundle.getSerializable(HDKeyMenu.KeyEnum.supportPlayType.toString());
			application.validField = bundle.getInt(HDKeyMenu.KeyEnum.validField.toString(), PlayList.ValidFieldFlag.NptBegin.getFlag());
			application.curPlayTime = bundle.getInt(HDKeyMenu.KeyEnum.nptBegin.toString(), 0);
			// 新的单片由CommonSelectedListTask取选集；列表的选集即播放列表
			application.padOrTvPlayControlAsset = null;
			if (mType == PlayList.PlayListType.PlayList.getType()) {
				SuperVodApplication.curPlayingIndex = bundle.getInt(HDKeyMenu.KeyEnum.playingIndex.toString(), 0);
				application.contentList = (List<MediaAsset>) bundle.getSerializable(HDKeyMenu.KeyEnum.contentList.toString());
				PlayControlAsset controlAsset = new PlayControlAsset();
				List<TvAsset.Episode> controlEpisodes = new ArrayList<TvAsset.Episode>();
				TvAsset tvAsset = new TvAsset();
				// One episode is built per list item, with id, name, media type and runtime. This
				// lets previous/next and the duration work on list items without a download.
				for (MediaAsset asset : application.contentList) {
					TvAsset.Episode cEpisode = tvAsset.new Episode();
					cEpisode.setAssetId(asset.getId());
					cEpisode.setName(asset.getName());
					cEpisode.setMediaType(asset.getMediaType());
					cEpisode.setRunTime(asset.getRuntime());
					controlEpisodes.add(cEpisode);
				}
				controlAsset.setEpisode(controlEpisodes);
				application.padOrTvPlayControlAsset = controlAsset;
			}
		}
	}

	private void doCheckPlay() {
		tv_videoName.setText(currentName);
		// Only a single without episodes fetches them, and when that finishes setEpisodes
		// refreshes the buttons.
		if (application.padOrTvPlayControlAsset == null) {
			new CommonSelectedListTask().execute(currentAssetId);
		}
		if (bundle.getBoolean(HDKeyMenu.KeyEnum.notification.toString(), false)) {
			showPlaying();
		} else if (application.playStatus) {
			sendPlayCommand();
		} else {
			isConnecting = true;
			new ConnetRCMGSTask().execute();
		}
	}

	/**
	 * 让机顶盒从application.curPlayTime起播放当前单片或列表的当前项
	 */
	private void sendPlayCommand() {
		// The progress layout stays visible until showPlaying hides it on a success or playing
		// reply.
		tvorpad_processLayout_view.setVisibility(View.VISIBLE);
		if (mType == PlayList.PlayListType.PlayList.getType()) {
			application.proxy.backPlayList(currentListId, mType, application.curPlayTime, 0,
					SuperVodApplication.curPlayingIndex, application.validField, application.contentList, 0);
		} else {
			application.proxy.playSingle(currentAssetId, currentName, application.validField, application.curPlayTime);
		}
	}

	/**
	 * 机顶盒在播放：显示它播放的内容(列表里可能已换到下一个)
	 */
	private void showPlaying() {
		notificationManager.cancel(R.id.app_notification_id);
		tvorpad_processLayout_view.setVisibility(View.INVISIBLE);
		// If the box has moved on to another item, the position restarts at 0. For the same item,
		// the locally counted position is kept.
		if (!application.curContentId.equals(currentAssetId)) {
			currentAssetId = application.curContentId;
			application.curPlayTime = 0;
		}
		currentName = application.curName;
		tv_videoName.setText(currentName);
		curVolume = application.supportVolume;
		tv_volume.setText(String.valueOf(curVolume));
		setEpisodes();
		// The tick is removed before posting so that only one loop runs.
		seekBarHandler.removeCallbacks(seekBarRunnable);
		setDisplayDuration();
		seekBarHandler.postDelayed(seekBarRunnable, 1000);
	}

	/**
	 * 在选集里找当前内容：时长、上一个/下一个和转到手机的按钮
	 */
	private void setEpisodes() {
		TvAsset.Episode current = null;
		int listDataSize = 0;
		if (application.padOrTvPlayControlAsset != null && application.padOrTvPlayControlAsset.getEpisode() != null) {
			List<TvAsset.Episode> episodes = application.padOrTvPlayControlAsset.getEpisode();
			for (int i = 0; i < episodes.size(); i++) {
				// There is no break, so the last matching episode wins. If nothing matches,
				// curPlayingIndex keeps its old value.
				if (episodes.get(i).getAssetId().equalsIgnoreCase(currentAssetId)) {
					SuperVodApplication.curPlayingIndex = i;
					current = episodes.get(i);
					listDataSize = episodes.size();
				}
			}
		}
		// Runtime is treated as seconds, like curPlayTime. An unknown episode gives 0, which
		// disables seeking.
		duration = current == null ? 0 : (int) current.getRunTime();
		seekbar.setEnabled(duration > 0);

		// With no episodes both buttons are off. At index 0 of 3, previous is off and next is on.
		boolean previous = listDataSize > 0 && SuperVodApplication.curPlayingIndex > 0;
		boolean next = SuperVodApplication.curPlayingIndex < listDataSize - 1;
		previousBtn.setEnabled(previous);
		previousBtn.setImageResource(previous ? R.drawable.pc_c_fb : R.drawable.pc_c_fb_invalide);
		nextBtn.setEnabled(next);
		nextBtn.setImageResource(next ? R.drawable.pc_c_ff : R.drawable.pc_c_ff_invalide);

		// Without a matching episode, the application's supportPlayType decides the phone button.
		MediaAsset.MediaType mediaType = current == null ? application.supportPlayType : current.getMediaType();
		boolean pad = mediaType != null && mediaType.isSupportPhone();
		padBtn.setEnabled(pad);
		padBtn.setImageResource(pad ? R.drawable.pc_c_pad : R.drawable.pc_c_pad_disabled);
	}

	private void setDisplayDuration() {
		if (duration > 0) {
			// For example, 900 s of 3600 s gives progress 250.
			seekbar.setProgress(application.curPlayTime * 1000 / duration);
		}
		tv_playtime.setText(StringUtil.timeToStr(application.curPlayTime));
		tv_durationTime.setText(StringUtil.timeToStr(duration));
	}

	/**
	 * 播放和暂停
	 */
	private void playControl() {
		// The state flips locally without waiting for a reply, and isPause also freezes the tick.
		isPause = !isPause;
		playBtn.setImageResource(isPause ? R.drawable.pc_c_play : R.drawable.pc_c_pause);
		application.proxy.playControl(isPause ? PlayControl.PlayControlType.Pause : PlayControl.PlayControlType.Play, 0);
	}

	/**
	 * 上一个(-1)/下一个(1)：机顶盒能播放的，先经计费检查
	 */
	private void previousAndNextClick(int step) {
		// setEpisodes disables the buttons at the ends of the episode list, so an enabled click
		// keeps the new index inside it.
		operatePosition = SuperVodApplication.curPlayingIndex + step;
		payEpisode = application.padOrTvPlayControlAsset.getEpisode().get(operatePosition);
		MediaAsset.MediaType mediaType = payEpisode.getMediaType();
		// TV accepts any SD source, or an HD source when stbType equals "HD". This comparison is
		// case-sensitive, unlike MyChannelUtil.isPlay.
		if (mediaType != null && (mediaType.isSupportSD()
				|| (SuperVodApplication.stbType.equals("HD") && mediaType.isSupportHD()))) {
			isPushPad = false;
			new AuthChargeTask(PlayTV.this, chargeHandler, application).execute(payEpisode.getAssetId());
		} else {
			showCommonMessage(getResources().getString(R.string.play_notvplay));
		}
	}

	private void adjustVolume(int volume) {
		// For example, 95 + 10 gives 100 and 5 − 10 gives 0.
		curVolume = Math.max(0, Math.min(100, volume));
		application.supportVolume = curVolume;
		tv_volume.setText(String.valueOf(curVolume));
		application.proxy.adjustVolume(curVolume);
	}

	private void stopTv() {
		notificationManager.cancel(R.id.app_notification_id);
		application.proxy.stopPlay();
	}

	/**
	 * 转到手机播放：电视停下，PlayPad从application.curPlayTime接着播application.curPlayUrl
	 */
	private void changeToPad() {
		seekBarHandler.removeCallbacks(seekBarRunnable);
		stopTv();
		// The bundle carries only the identity and list data; the address and position go through
		// the application object.
		application.isplayTVpushPlayPad = true;
		Bundle bundles = new Bundle();
		bundles.putString(HDKeyMenu.KeyEnum.listID.toString(), currentListId);
		bundles.putInt(HDKeyMenu.KeyEnum.listType.toString(), mType);
		bundles.putString(HDKeyMenu.KeyEnum.contentId.toString(), currentAssetId);
		bundles.putString(HDKeyMenu.KeyEnum.name.toString(), currentName);
		bundles.putBoolean(HDKeyMenu.KeyEnum.playDiviceInner.toString(), true);

		Intent intent = new Intent();
		intent.setClass(PlayTV.this, PlayPad.class);
		intent.putExtras(bundles);
		startActivity(intent);
		finish();
	}

	/**
	 * 离开遥控界面：会话还在时VideoService留下"正在播放"的通知，点它回到这里
	 */
	private void playBack() {
		// VideoService is asked for the notification only while a session is up, and the screen
		// closes in both cases.
		if (application.playStatus) {
			Intent intent = new Intent(PlayTV.this, VideoService.class);
			intent.putExtra("type", VideoService.BACK);
			intent.putExtra(HDKeyMenu.KeyEnum.name.toString(), currentName);
			startService(intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key uses the same path as the back button, so the session is kept rather than
		// stopped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			playBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The receiver and the tick are removed so that neither runs after the activity is gone.
		unregisterReceiver(videoReceiver);
		seekBarHandler.removeCallbacks(seekBarRunnable);
		super.onDestroy();
	}

	/**
	 * 会话结束：确认后离开
	 */
	private void showErrorMessage(String message) {
		seekBarHandler.removeCallbacks(seekBarRunnable);
		// The proxy is disconnected at once, and the screen closes only after the user confirms.
		application.proxy.disconnect();
		new AlertDialog.Builder(PlayTV.this).setTitle(R.string.tip)
				.setMessage(message)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setCancelable(false).show();
	}

	private void showCommonMessage(String message) {
		new AlertDialog.Builder(PlayTV.this).setTitle(R.string.tip)
				.setMessage(message)
				.setPositiveButton(R.string.confirm, null).setCancelable(false).show();
	}

	/**
	 * 连接RC_GS并申请RCM服务，之后由VideoService连接RCM并启动服务
	 */
	private class ConnetRCMGSTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// This runs off the main thread and returns false only when the connection fails. The
			// outcome of applayRCMService arrives later as a START_SERVICE broadcast.
			if (application.proxy.connectRcServer(application.rcmGsIp, application.rcmGsPort)) {
				application.proxy.applayRCMService(application.curuser.user,
						application.curuser.psd, application.rcmGsIp);
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// 失败的原因由VideoService以"exception"广播
			if (!result) {
				// The session is marked as gone, so a later doCheckPlay connects again instead of
				// sending a command.
				application.playStatus = false;
				application.proxy.disconnect();
			}
		}
	}

	/**
	 * 取单片的选集(播放控制信息)
	 */
	private class CommonSelectedListTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("assetId", params[0]);
				// If the download throws, the field keeps its earlier value and setEpisodes still
				// runs afterwards.
				application.padOrTvPlayControlAsset = (PlayControlAsset) application.downloadInstance.download(
						application.url_asset_getcontrol, paramsMap, HttpRequestType.Get,
						new TypeToken<PlayControlAsset>() {
						}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs on the main thread whether or not the download succeeded.
			setEpisodes();
		}
	}
}
