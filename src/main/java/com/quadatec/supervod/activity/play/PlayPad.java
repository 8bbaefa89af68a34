/*
 * Plays a video stream full-screen on the device and keeps the seek bar, time labels, episode
 * drawer, favourite and vote buttons in step with it. onCreate wires the views, copies the intent
 * extras into shared SuperVodApplication fields (content id, name, URL, start second, episode
 * list) and then loads the URL. After that the media callbacks take over: they restore the resume
 * point, fill the drawer and start a one-second polling runnable that moves the seek bar and
 * detects the end of an episode. Any change of episode (drawer pick, previous/next, completion)
 * first goes through AuthChargeTask, and chargeHandler switches the stream only when that check
 * succeeds. State is shared through application fields and the static curPlayingIndex, so
 * setIntentData must run before any callback reads them, and onDestroy decides whether those
 * values survive a hand-off to PlayTV.
 */
package com.quadatec.supervod.activity.play;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.adapter.PlaySelectionsAdapter;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.AuthCharge;
import com.quadatec.supervod.bean.CollectAsset;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.bean.PayCharge;
import com.quadatec.supervod.bean.PlayControlAsset;
import com.quadatec.supervod.bean.TvAsset;
import com.quadatec.supervod.collect.OperateCollect;
import com.quadatec.supervod.collect.OperatePlayRecord;
import com.quadatec.supervod.collect.OperateUpAndDown;
import com.quadatec.supervod.constant.Constants;
import com.quadatec.supervod.customview.HdSlidingDrawer;
import com.quadatec.supervod.customview.VideoView;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.pay.AuthChargeTask;
import com.quadatec.supervod.rcserver.define.MessageCode;
import com.quadatec.supervod.rcserver.define.MessageType;
import com.quadatec.supervod.rcserver.request.PlayControl;
import com.quadatec.supervod.rcserver.request.PlayList;
import com.quadatec.supervod.rcserver.response.SuperModel;
import com.quadatec.supervod.util.HDKeyMenu;
import com.quadatec.supervod.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screen is an activity, and every callback below runs on the main thread. That is why the
 * handlers and runnables can change views and fields without locking.
 */
public class PlayPad extends BaseActivity {
	
	private static final String TAG = "PlayPad";
	/****************************************** view ************************************************/
	private ImageButton playBtn, previousBtn, nextBtn, backBtn, lockBtn,
			padBtn, playtv_unlock_btn;

	private ImageButton soundImageButton;
	private SeekBar soundSeekBar;

	private TextView collectView, upView, downView;
	
	private TextView tv_playtime, tv_durationTime, tv_videoName;

	private Toast toast;

	private SeekBar seekbar;
	private HdSlidingDrawer slidingDrawer;
	private ListView playListView;
	private ViewGroup playtv_header_group, playtv_right_group,
			playtv_footer_group;
	private AlertDialog.Builder alertBuilder;
	private Dialog alertDialog;

	private VideoView videoView;
	private Button stopBtn;
	private RelativeLayout playtv_backgroud_view, tvorpad_processLayout_view;

	/****************************************** 变量 ************************************************/

	private boolean isLock = false;

	/**
	 * True while something is on screen, either the full control groups or the lone unlock button.
	 * Taps and long presses read it to decide whether to show or hide.
	 */
	private boolean isShow = false;

	/**
	 * Starts as Pause and is switched to Play in onPrepared, so the first press of the play button
	 * pauses the video.
	 */
	private PlayControl.PlayControlType playControlType = PlayControl.PlayControlType.Pause;

	/**
	 * Drives seekBarRunnable once a second. It is kept apart from the auto-hide handler so that
	 * stopping the progress polling never cancels a pending hide.
	 */
	private Handler seekBarHandler = new Handler();
	/**
	 * Carries the five-second auto-hide runnables for the controls and the unlock button.
	 */
	private Handler hiddenViewHandler = new Handler();

	/**
	 * Length in seconds. Zero means not known yet, and seekBarRunnable then reads it from the
	 * player.
	 */
	private int duration = 0;

	private Bundle bundle;
	/**
	 * Position in seconds at the last poll. The next poll compares against it to spot stalls and
	 * the end of playback.
	 */
	private int currentPosition = 0;

	/**
	 * Index of the episode being switched to. It is copied into curPlayingIndex only after the
	 * charge check succeeds, so a failed check leaves the current index alone.
	 */
	private int operatePosition = 0;

	/**
	 * Mirrors the server's favourite state. A tap on the favourite button deletes when it is true
	 * and adds when it is false.
	 */
	private boolean collectFlag = false;
	/**
	 * Never null after setIntentData runs, because a missing extra becomes an empty string.
	 */
	private String currentListId = "";

	/**
	 * Counts consecutive polls that saw the same second. seekBarRunnable uses it to treat a stall
	 * near the end as completion.
	 */
	private int flagNum = 0;

	private SuperVodApplication application;

	private String currentName;
	private String currentAssetId;
	private MessageCode msgCode;

	private AudioManager audioManager = null;
	private int maxVolume, curVolume;

	/**
	 * Set just before the hand-off to PlayTV, so that onDestroy keeps the shared play values for
	 * the next screen.
	 */
	private boolean isClickTv = false;
	
	/**
	 * Makes sure the resume seek is queued only once, even if the video size changes again.
	 */
	private boolean isDefaultSeek = true;
	
	/**
	 * Episode count. It bounds previous/next and picks the button states in
	 * setPreAndNextBtnEnable.
	 */
	private int listDataSize;
	private int mType;//列表播放类型

	/**
	 * 播放错误监听器
	 */
	MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			finish();
			return false;
		}
	};

	MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			return false;
		}
	};
	
	MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			// The player reports milliseconds and the screen works in seconds. setDisplayDuration
			// restarts polling from the second where the seek landed.
			application.curPlayTime = videoView.getCurrentPosition() / 1000;
			if(bundle.getBoolean(HDKeyMenu.KeyEnum.playDiviceInner.toString(),false)){
				setDisplayDuration(application.curPlayTime, videoView.getDuration() / 1000);
			}else{
				setDisplayDuration(videoView.getCurrentPosition() / 1000,
						videoView.getDuration() / 1000);
			}
		}
	};

	/**
	 * 播放完毕
	 */
	MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.i("PlayPad", "OnCompletionListener--------------------");
			// Stores the full duration as the watched position, then moves to the next episode. On
			// the last episode previousAndNextClick closes the screen instead.
			operatePlayRecord.addPlayRecord(currentAssetId, duration + "");
			previousAndNextClick("down");
		}
	};

	MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.i("PlayPad", "onPreparedListener");
			// From here on a press of the play button pauses.
			playControlType = PlayControl.PlayControlType.Play;
			// The episode list already exists after playlist extras or a hand-off from PlayTV, so
			// the drawer is filled at once. Otherwise it is fetched in the background. Favourite
			// and vote state only apply to NonList playback.
			if (application.padOrTvPlayControlAsset != null) {
				setEpisodeListView(currentAssetId, application.padOrTvPlayControlAsset);
				if (application.listType == PlayList.PlayListType.NonList.getType()) {
					if (application.padOrTvPlayControlAsset.getCollectable() == 1) {
						operateCollect.getCollects(application.padOrTvPlayControlAsset.getAssetId());
						setUpandDownView(application.padOrTvPlayControlAsset.getAssetId());
					} else {
						setCollectUpDownDisabled();
					}
				}
			} else {
				// Runs the request off the main thread. onPostExecute fills the drawer and the
				// favourite/vote state.
				new CommonSelectedListTask().execute(currentAssetId);
			}
		}
	};

	MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			Log.i("PlayPad", "onBufferingUpdateListener" + percent);
		}
	};

	MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			Log.i("PlayPad", "OnVideoSizeChangedListener" + videoView.getDuration());
			// A positive duration here is the sign that the stream is ready. The resume point is
			// queued in milliseconds; for example, curPlayTime 125 gives
			// setmSeekWhenPrepared(125000).
			if (videoView.getDuration() > 0 && isDefaultSeek) {
				Log.i("PlayPad", "OnVideoSizeChangedListenerseek");
				if (application.curPlayTime > 0) {
					videoView.setmSeekWhenPrepared(application.curPlayTime * 1000);
					isDefaultSeek = false;
				}
				if (bundle.getBoolean(HDKeyMenu.KeyEnum.playDiviceInner.toString(), false)) {
					setDisplayDuration(application.curPlayTime, videoView.getDuration() / 1000);
				} else {
					setDisplayDuration(videoView.getCurrentPosition() / 1000, videoView.getDuration() / 1000);
				}
				// Hides the loading layout, then shows and enables the controls that doCheckPlay
				// disabled while loading.
				tvorpad_processLayout_view.setVisibility(View.INVISIBLE);
				showView();
				
				tv_videoName.setText(currentName);
				// The TV hand-off button is enabled only when isPlayTV accepts the current media
				// type for this set-top box type.
				whetherPadbtnAble(isPlayTV(application.supportPlayType,SuperVodApplication.stbType));
				seekbar.setEnabled(true);
				setPreAndNextBtnEnable();
			}
		}
	};

	/**
	 * view点击时间监听器
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Routes each button by view id. Whatever was pressed, the auto-hide timers are
			// restarted at the end.
			if (v.getId() == R.id.playtv_lock_btn) {
				hiddenView();
				showUnLockView();
				isLock = true;
			} else if (v.getId() == R.id.playtv_unlock_btn) {
				hiddenUnLockView();
				showView();
				isLock = false;
			} else if (v.getId() == R.id.playtv_play_btn) {
				playControl();
			} else if (v.getId() == R.id.playtv_nav_back_btn) {
				// Clears the shared play values, then records the position and closes.
				application.resetPlayValues();
				playBack();
			} else if (v.getId() == R.id.tv_fav) {
				// collectFlag chooses between removing and adding the favourite. The reply comes
				// back through collectHandler, which updates the flag.
				if (collectFlag) {
					operateCollect.delCollects(application.padOrTvPlayControlAsset.getAssetId());
				} else {
					operateCollect.addCollect(application.padOrTvPlayControlAsset.getAssetId(),application.padOrTvPlayControlAsset.getName());
				}
			} else if (v.getId() == R.id.tvUp) {
				// The values 10 and 1 are passed unchanged to OperateUpAndDown.
				upAndDownClick(10);
			} else if (v.getId() == R.id.tvNext) {
				upAndDownClick(1);
			} else if (v.getId() == R.id.playtv_previous_btn) {
				previousAndNextClick("up");
			} else if (v.getId() == R.id.playtv_next_btn) {
				previousAndNextClick("down");
			} else if(v.getId() == R.id.playtv_pad_btn){
				changeToTv();
			} else if (v.getId() == R.id.playtv_footer) {

			}
			// Removing the pending runnables before posting restarts the five-second countdown
			// instead of stacking a second hide.
			hiddenViewHandler.removeCallbacks(hiddenViewRunnable);
			hiddenViewHandler.removeCallbacks(hiddenUnlockRunnable);
			hiddenViewHandler.postDelayed(hiddenViewRunnable, 5 * 1000);
			hiddenViewHandler.postDelayed(hiddenUnlockRunnable, 5 * 1000);
		}
	};

	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		// Target second of the most recent drag step.
		int timeTemp = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.i("wanglin", "111++++++++stop");
			// Restarts polling one second after the drag ends and re-arms the auto-hide.
			seekbarControl();
			hiddenViewHandler.postDelayed(hiddenViewRunnable, 5 * 1000);
			hiddenViewHandler.postDelayed(hiddenUnlockRunnable, 5 * 1000);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.i("wanglin", "111++++++++start");
			// Stops polling during a drag so the runnable cannot move the thumb back under the
			// finger.
			seekBarHandler.removeCallbacks(seekBarRunnable);
			hiddenViewHandler.removeCallbacks(hiddenViewRunnable);
			hiddenViewHandler.removeCallbacks(hiddenUnlockRunnable);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags seek. Programmatic setProgress calls from polling fall through. The
			// bar runs 0..1000, so with a duration of 3600 s, progress 250 gives 3600*250/1000 =
			// 900 s and seekTo(900000). A seek is issued on every drag step.
			if (fromUser) {
				seekBarHandler.removeCallbacks(seekBarRunnable);
				timeTemp = duration * progress / 1000;
				videoView.seekTo(timeTemp * 1000);
				application.curPlayTime = timeTemp;
				tv_playtime.setText(StringUtil.timeToStr(timeTemp));
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener soundSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			// Progress maps straight to the stream volume index, because initResource sets the
			// bar's maximum to the stream's maximum. Flags 0 means no system volume panel appears.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			curVolume = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			hiddenViewHandler.removeCallbacks(hiddenViewRunnable);
			hiddenViewHandler.removeCallbacks(hiddenUnlockRunnable);

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			hiddenViewHandler.postDelayed(hiddenViewRunnable, 5 * 1000);
			hiddenViewHandler.postDelayed(hiddenUnlockRunnable, 5 * 1000);
		}
	};

	Runnable seekBarRunnable = new Runnable() {

		@Override
		public void run() {
			// Fills the duration lazily the first time the player knows it.
			if (duration == 0) {
				duration = videoView.getDuration() / 1000;
			}
			
			// While the duration is still 0 nothing is reposted, so polling stays stopped until
			// setDisplayDuration, playControl or seekbarControl posts it again.
			if (duration > 0) {
				int nowCurrentPosition = videoView.getCurrentPosition() / 1000;
				// The same second as the last poll counts as a stall and shows the loading layout.
				// Any progress clears the count and hides it.
				if (currentPosition == nowCurrentPosition) {
					flagNum++;
					tvorpad_processLayout_view.setVisibility(View.VISIBLE);
				} else {
					flagNum = 0;
					tvorpad_processLayout_view.setVisibility(View.INVISIBLE);
				}

				// Two unchanged polls within 10 s of the end count as completion. For example,
				// with duration 600 and the position stuck at 593, 600-593=7 is less than 10, so
				// the position is recorded and the next episode starts.
				if (flagNum == 2 && (duration - nowCurrentPosition) < 10) {
					flagNum = 0;
					operatePlayRecord.addPlayRecord(currentAssetId, duration + "");
					previousAndNextClick("down");
				} else if ((duration - currentPosition) > 0 && (duration - currentPosition) < 10 && nowCurrentPosition == 0) {
					flagNum = 0;
					operatePlayRecord.addPlayRecord(currentAssetId, duration + "");
					previousAndNextClick("down");
				} else {
					// Normal tick: store the second, set progress in thousandths (900 s of 3600
					// gives 250), refresh the labels and poll again in one second. Only this
					// branch reposts.
					currentPosition = nowCurrentPosition;
					application.curPlayTime = currentPosition;
					if (duration > 0) {
						seekbar.setProgress(currentPosition * 1000 / duration);
					}
					tv_durationTime.setText(StringUtil.timeToStr(duration));
					tv_playtime.setText(StringUtil.timeToStr(currentPosition));
					seekBarHandler.postDelayed(seekBarRunnable, 1 * 1000);
				}

			}
		}
	};

	/**
	 * 隐藏全部view
	 */
	Runnable hiddenViewRunnable = new Runnable() {

		@Override
		public void run() {
			// Posted five seconds after the last interaction with the controls.
			hiddenView();
		}
	};

	/**
	 * 隐藏解锁按钮
	 */
	Runnable hiddenUnlockRunnable = new Runnable() {

		@Override
		public void run() {
			// Hides the unlock button on the same five-second timer while the screen is locked.
			hiddenUnLockView();
		}
	};

	/**
	 * 手势监听
	 */
	private GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.OnGestureListener() {

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					// Toggles visibility. While locked, only the unlock button is shown or hidden,
					// so the controls cannot come back by accident. Returning true consumes the
					// tap.
					if (isShow) {
						if (isLock) {
							hiddenUnLockView();
						} else {
							hiddenView();
						}
					} else {
						if (isLock) {
							showUnLockView();
						} else {
							showView();
						}
					}
					return true;
				}

				@Override
				public void onShowPress(MotionEvent e) {
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					// A long press toggles the same way as a single tap.
					if (isShow) {
						if (isLock) {
							hiddenUnLockView();
						} else {
							hiddenView();
						}
					} else {
						if (isLock) {
							showUnLockView();
						} else {
							showView();
						}
					}
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					return false;
				}

				@Override
				public boolean onDown(MotionEvent e) {
					// Returning false lets onTouchEvent fall back to the base activity's handling
					// for this event.
					return false;
				}
			});

	HdSlidingDrawer.OnDrawerOpenListener onDrawerOpenListener = new HdSlidingDrawer.OnDrawerOpenListener() {

		@Override
		public void onDrawerOpened() {
			// While the drawer is open its handle is highlighted and auto-hide is cancelled, so
			// the controls stay up while the user picks an episode.
			slidingDrawer.getTvPlayer().setTextColor(
					getResources().getColor(R.color.play_yellow));
			slidingDrawer.getTvPlayer().setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(R.drawable.selection_used),
					null, null);
			
			hiddenViewHandler.removeCallbacks(hiddenViewRunnable);
			hiddenViewHandler.removeCallbacks(hiddenUnlockRunnable);
		}
	};

	HdSlidingDrawer.OnDrawerCloseListener onDrawerCloseListener = new HdSlidingDrawer.OnDrawerCloseListener() {

		@Override
		public void onDrawerClosed() {
			// Restores the handle style and re-arms the five-second auto-hide.
			slidingDrawer.getTvPlayer().setTextColor(
					getResources().getColor(R.color.play_green));
			slidingDrawer.getTvPlayer().setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(R.drawable.selection),
					null, null);
			
			hiddenViewHandler.postDelayed(hiddenViewRunnable, 5 * 1000);
			hiddenViewHandler.postDelayed(hiddenUnlockRunnable, 5 * 1000);
		}
	};

	Handler chargeHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// what 0 carries error text, shown in a dialog that closes the screen. what 1 carries
			// the authorisation result and what 3 the payment result.
			switch (msg.what) {
			case 0:
				updateUI();
				showErrorMessage(msg.obj.toString());
				break;
			case 1:
				List<AuthCharge> authList = (List<AuthCharge>) msg.obj;
				if (null != authList && authList.size() > 0) {
					// Only the first entry is read. Playback is allowed when the state code is
					// empty and the price is 0; otherwise the server's message is shown.
					AuthCharge authCharge = authList.get(0);
					if ((authCharge.getStateCode() == null || authCharge.getStateCode().equals("")) && authCharge.getPrice() == 0) {

						String hls = authCharge.getHls();
						if (null != hls && !hls.equals("")) {
							// On success the pending operatePosition becomes the playing index,
							// the shared fields take the new episode, and curPlayTime is reset to
							// 0 so the new episode starts from the beginning.
							application.curPlayUrl = hls;
							currentAssetId = payEpisode.getAssetId();
							currentName = payEpisode.getName();
							SuperVodApplication.curPlayingIndex = operatePosition;
							application.curContentId = currentAssetId;
							application.curName = currentName;
							application.supportPlayType = payEpisode.getMediaType();
							application.curPlayTime = 0;

							if (hls != null && !hls.equals(""))
								videoView.setVideoPath(hls);
							else
								showCommonMessage(getResources().getString(
										R.string.play_nourlfound));

							// Refreshes the title and TV button and redraws the list now that
							// curPlayingIndex has changed.
							updateNowPlayView();
							whetherPadbtnAble(isPlayTV(((TvAsset.Episode) playSelectionsAdapter.getItem(SuperVodApplication.curPlayingIndex)).getMediaType(),
									SuperVodApplication.stbType));
							if (playSelectionsAdapter != null) {
								playSelectionsAdapter.notifyDataSetChanged();
							}
						}
					} else {
						showCommonMessage(authCharge.getStateMsg());
					}
				}
				break;
			case 3:
				// For a payment reply, any non-empty state code is a refusal and its message is
				// shown. Otherwise the same switch to the new stream follows as for case 1.
				List<PayCharge> payList = (List<PayCharge>) msg.obj;
				if (payList != null && payList.size() > 0) {
					PayCharge payCharge = payList.get(0);
					if (payCharge.getStateCode() != null && !payCharge.getStateCode().equals("")) {
						showCommonMessage(payCharge.getStateMsg());
					} else {
						String hls = payCharge.getHls();
						if (null != hls && !hls.equals("")) {
							application.curPlayUrl = hls;
							currentAssetId = payEpisode.getAssetId();
							currentName = payEpisode.getName();
							SuperVodApplication.curPlayingIndex = operatePosition;
							application.curContentId = currentAssetId;
							application.curName = currentName;
							application.supportPlayType = ((TvAsset.Episode) playSelectionsAdapter.getItem(SuperVodApplication.curPlayingIndex)).getMediaType();
							application.curPlayTime = 0;
							if (hls != null && !hls.equals(""))
								videoView.setVideoPath(hls);
							else
								showCommonMessage(getResources().getString(
										R.string.play_nourlfound));
							updateNowPlayView();
							whetherPadbtnAble(isPlayTV(((TvAsset.Episode) playSelectionsAdapter.getItem(SuperVodApplication.curPlayingIndex)).getMediaType(),
									SuperVodApplication.stbType));
							if (playSelectionsAdapter != null) {
								playSelectionsAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler collectHandler = new Handler() {
		public void handleMessage(Message msg) {
			// what 1 is a lookup reply, and a non-empty list means the asset is a favourite. what
			// 2 and 3 report a successful add or delete. Any other value shows the item as not a
			// favourite.
			boolean isCollect = false;
			if (msg.what == 1) {
				@SuppressWarnings("unchecked")
				List<CollectAsset> list = (List<CollectAsset>) msg.obj;
				if (list != null && list.size() > 0) {
					isCollect = true;
				} else {
					isCollect = false;
				}
			} else if (msg.what == 2) {
				isCollect = true;
			} else if (msg.what == 3) {
				isCollect = false;
			} else if (msg.what == 0) {
				showCommonMessage(application.errorCodeInstance.getErrorString((Exception) msg.obj));
				// A failed request changes nothing, so the state shown stays.
				isCollect = collectFlag;
			}
			collectFlag = isCollect;
			showCollectState(isCollect);
		}
	};

	Handler upAndDownHandler = new Handler() {
		public void handleMessage(Message msg) {
			// what 0 carries error text. Any other value carries an asset id whose vote buttons
			// are redrawn.
			if (msg.what == 0) {
				showCommonMessage(msg.obj.toString());
			} else {
				setUpandDownView(msg.obj.toString());
			}
		}
	};

	ListView.OnItemClickListener onItemClickListener = new ListView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Shows the loading layout and remembers the target index. The close listener is
			// called directly so the handle style and auto-hide timers are reset as the drawer
			// closes.
			tvorpad_processLayout_view.setVisibility(View.VISIBLE);
			operatePosition = position;
			TvAsset.Episode episode = (TvAsset.Episode) playSelectionsAdapter.getItem(position);

			onDrawerCloseListener.onDrawerClosed();
			slidingDrawer.toggle();

			changePlayListAndSelections(episode);
		}
	};

	/**
	 * 初始化变量
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. initView must come before initResource, which sizes the volume bar.
		// The receiver and listeners are set up before doCheckPlay starts loading the URL.
		Log.i("wanglin", "onCreate------");
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.playtv);
		initView();
		initResource();
		registerPlayBroadcast();
		setListener();
		doCheckPlay();
	}

	private void initResource() {

		// The bundle read here supplies every later playDiviceInner check, so it must be set
		// before any media callback fires.
		application = (SuperVodApplication) getApplication();
		msgCode = new MessageCode(this);
		bundle = getIntent().getExtras();

		operateCollect = new OperateCollect(collectHandler, application);
		operateUpAndDown = new OperateUpAndDown(upAndDownHandler, application);
		operatePlayRecord = new OperatePlayRecord(application);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// The volume bar spans 0..stream maximum and starts at the current volume.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		soundSeekBar.setMax(maxVolume);
		soundSeekBar.setProgress(curVolume);
	}

	@SuppressLint("ShowToast")
	private void initView() {
		// The toast is created once and reused, so repeated messages replace each other instead of
		// queueing.
		alertBuilder = new AlertDialog.Builder(this);
		toast = Toast.makeText(PlayPad.this, "", Toast.LENGTH_SHORT);
		playBtn = (ImageButton) findViewById(R.id.playtv_play_btn);
		previousBtn = (ImageButton) findViewById(R.id.playtv_previous_btn);
		nextBtn = (ImageButton) findViewById(R.id.playtv_next_btn);
		backBtn = (ImageButton) findViewById(R.id.playtv_nav_back_btn);
		lockBtn = (ImageButton) findViewById(R.id.playtv_lock_btn);
		
		padBtn = (ImageButton) findViewById(R.id.playtv_pad_btn);
		tv_playtime = (TextView) findViewById(R.id.playtv_playtime);
		tv_durationTime = (TextView) findViewById(R.id.playtv_duration);
		tv_videoName = (TextView) findViewById(R.id.playtv_nav_title);
		seekbar = (SeekBar) findViewById(R.id.playtv_seekbar_btn);
		// Progress is kept in thousandths of the duration.
		seekbar.setMax(1000);
		slidingDrawer = (HdSlidingDrawer) findViewById(R.id.slidingDrawer);

		collectView = (TextView) findViewById(R.id.tv_fav);
		upView = (TextView) findViewById(R.id.tvUp);
		downView = (TextView) findViewById(R.id.tvNext);

		playListView = (ListView) findViewById(R.id.content);
		playtv_header_group = (ViewGroup) findViewById(R.id.playtv_header);
		playtv_right_group = (ViewGroup) findViewById(R.id.playtv_right);
		playtv_footer_group = (ViewGroup) findViewById(R.id.playtv_footer);
		playtv_unlock_btn = (ImageButton) findViewById(R.id.playtv_unlock_btn);

		videoView = (VideoView) findViewById(R.id.playpad_videoview);
		stopBtn = (Button) findViewById(R.id.playtv_nav_stop_btn);
		soundSeekBar = (SeekBar) findViewById(R.id.playtv_sound_bar);
		soundImageButton = (ImageButton) findViewById(R.id.soundBtn);
		stopBtn.setVisibility(View.INVISIBLE);

		playtv_backgroud_view = (RelativeLayout) findViewById(R.id.playtv_backgroud);
		tvorpad_processLayout_view = (RelativeLayout) findViewById(R.id.tvorpad_processLayout);
		
		// Starts with the loading layout visible and the controls hidden. onVideoSizeChanged
		// reverses this once the stream is ready.
		playtv_backgroud_view.setVisibility(View.INVISIBLE);
		tvorpad_processLayout_view.setVisibility(View.VISIBLE);
		playtv_unlock_btn.setVisibility(View.INVISIBLE);
		playtv_right_group.setVisibility(View.INVISIBLE);
		playtv_footer_group.setVisibility(View.INVISIBLE);
		padBtn.setImageResource(R.drawable.pc_c_tv);
	}

	private void hiddenView() {
		// Hides the controls and volume but leaves the unlock button to its own timer.
		playtv_header_group.setVisibility(View.INVISIBLE);
		playtv_right_group.setVisibility(View.INVISIBLE);
		playtv_footer_group.setVisibility(View.INVISIBLE);
		soundSeekBar.setVisibility(View.GONE);
		soundImageButton.setVisibility(View.GONE);
		isShow = false;
	}

	private void showView() {
		// Cancelling the pending hide before posting a new one leaves only one hide queued.
		hiddenViewHandler.removeCallbacks(hiddenViewRunnable);
		
		playtv_header_group.setVisibility(View.VISIBLE);
		playtv_right_group.setVisibility(View.VISIBLE);
		playtv_footer_group.setVisibility(View.VISIBLE);
		soundSeekBar.setVisibility(View.VISIBLE);
		soundImageButton.setVisibility(View.VISIBLE);
		isShow = true;
		
		hiddenViewHandler.postDelayed(hiddenViewRunnable, 5 * 1000);
	}

	private void setListener() {
		playBtn.setOnClickListener(onClickListener);
		previousBtn.setOnClickListener(onClickListener);
		nextBtn.setOnClickListener(onClickListener);
		backBtn.setOnClickListener(onClickListener);
		lockBtn.setOnClickListener(onClickListener);
		collectView.setOnClickListener(onClickListener);
		upView.setOnClickListener(onClickListener);
		downView.setOnClickListener(onClickListener);
		playtv_unlock_btn.setOnClickListener(onClickListener);
		padBtn.setOnClickListener(onClickListener);
		
		seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		slidingDrawer.setOnDrawerOpenListener(onDrawerOpenListener);
		slidingDrawer.setOnDrawerCloseListener(onDrawerCloseListener);

		// The VideoView's own setters take the listeners, so the player reports preparation,
		// completion, size and seek events to this screen.
		videoView.setmOnPreparedListener(onPreparedListener);
		videoView.setmOnCompletionListener(onCompletionListener);
		videoView.setmOnBufferingUpdateListener(onBufferingUpdateListener);
		videoView.setmOnVideoSizeChangedListener(onVideoSizeChangedListener);
		videoView.setmOnSeekCompleteListener(onSeekCompleteListener);

		playListView.setOnItemClickListener(onItemClickListener);
		soundSeekBar.setOnSeekBarChangeListener(soundSeekBarChangeListener);

		playtv_footer_group.setOnClickListener(onClickListener);
	}

	private void doCheckPlay() {
		// The TV button, seek bar and previous/next stay disabled until onVideoSizeChanged enables
		// them. A null or empty URL shows a message and nothing loads. The STOP_PLAY broadcast
		// calls this again.
		whetherPadbtnAble(false);
		seekbar.setEnabled(false);
		setDisablePreAndNextBtn();
		setIntentData();
		if (application.curPlayUrl != null && !application.curPlayUrl.equals(""))
			videoView.setVideoPath(application.curPlayUrl);
		else
			showCommonMessage(getResources().getString(R.string.play_nourlfound));
	}

	@SuppressWarnings("unchecked")
	private void setIntentData() {

		// The content id, name, list id and list type always come from the extras and overwrite
		// the shared fields.
		currentAssetId = bundle.getString(HDKeyMenu.KeyEnum.contentId.toString());
		currentName = bundle.getString(HDKeyMenu.KeyEnum.name.toString());
		currentListId = bundle.getString(HDKeyMenu.KeyEnum.listID.toString());
		if (currentListId == null) {
			currentListId = "";
		}
		mType = bundle.getInt(HDKeyMenu.KeyEnum.listType.toString(), PlayList.PlayListType.NonList.getType());
		// 在专辑播放页面同时记录当前播放列表的信息
		application.curName = currentName;
		application.curContentId = currentAssetId;
		application.curListId = currentListId;
		application.listType = mType;
		application.isnotification = bundle.getBoolean(HDKeyMenu.KeyEnum.notification.toString(), false);

		// When playDiviceInner is set the screen was opened from PlayTV, so the shared URL, start
		// second and episode list are kept as they stand.
		if (!bundle.getBoolean(HDKeyMenu.KeyEnum.playDiviceInner.toString(), false)) {
			// 不是从电视转来的新播放：按普通播放停止和销毁，选集由CommonSelectedListTask重新取
			application.isplayTVpushPlayPad = false;
			application.padOrTvPlayControlAsset = null;
			application.curPlayUrl = bundle.getString(HDKeyMenu.KeyEnum.playHls.toString());
			application.supportPlayType = (MediaAsset.MediaType) bundle.getSerializable(HDKeyMenu.KeyEnum.supportPlayType.toString());
			application.validField = bundle.getInt(HDKeyMenu.KeyEnum.validField.toString(), PlayList.ValidFieldFlag.NptBegin.getFlag());
			application.curPlayTime = bundle.getInt(HDKeyMenu.KeyEnum.nptBegin.toString(),0);
			// In playlist mode the episode list is built from contentList, so the drawer and
			// previous/next work without a network fetch. Each Episode is an inner class and needs
			// a TvAsset instance to create it.
			if(mType == PlayList.PlayListType.PlayList.getType()){
				SuperVodApplication.curPlayingIndex = bundle.getInt(HDKeyMenu.KeyEnum.playingIndex.toString(), 0);
				application.contentList = (List) bundle.getSerializable(HDKeyMenu.KeyEnum.contentList.toString());
				if (application.contentList != null) {
					PlayControlAsset controlAsset = new PlayControlAsset();
					List<TvAsset.Episode> controlEpisodes = new ArrayList<TvAsset.Episode>();
					controlAsset.setEpisode(controlEpisodes);
					if(application.contentList != null){
						TvAsset tvAsset = new TvAsset();
						for (int i = 0; i < application.contentList.size(); i++) {
							TvAsset.Episode cEpisode = tvAsset.new Episode();
							cEpisode.setAssetId(application.contentList.get(i).getId());
							cEpisode.setName(application.contentList.get(i).getName());
							cEpisode.setMediaType(application.contentList.get(i).getMediaType());
							controlEpisodes.add(cEpisode);
						}
					}
					
					listDataSize = controlEpisodes.size();
					application.padOrTvPlayControlAsset = controlAsset;
				}
			}
		}
		// Playlist mode disables favourite and votes whatever the source of the screen.
		if(mType == PlayList.PlayListType.PlayList.getType()){
			setCollectUpDownDisabled();
		}
	}
	
	private void changeToTv(){
		// Stops polling and sets isClickTv so onDestroy keeps the shared values. PlayTV receives
		// the current ids with playDiviceInner set to true.
		whetherPadbtnAble(false);
		seekBarHandler.removeCallbacks(seekBarRunnable);
		isClickTv = true;
		Bundle bundles = new Bundle();
		bundles.putString(HDKeyMenu.KeyEnum.listID.toString(), application.curListId);
		bundles.putInt(HDKeyMenu.KeyEnum.listType.toString(), application.listType);
		bundles.putString(HDKeyMenu.KeyEnum.contentId.toString(), application.curContentId);
		bundles.putString(HDKeyMenu.KeyEnum.name.toString(), application.curName);
		bundles.putBoolean(HDKeyMenu.KeyEnum.playDiviceInner.toString(), true);

		Intent intent = new Intent();
		intent.setClass(PlayPad.this, PlayTV.class);
		intent.putExtras(bundles);
		startActivity(intent);
		
		finish();
	}

	/**
	 * 播放和暂停
	 */
	private void playControl() {

		// Toggles between play and pause, swapping the icon. Polling is reposted one second later
		// in both cases.
		seekBarHandler.removeCallbacks(seekBarRunnable);
		switch (playControlType) {
		case Play:
			playControlType = PlayControl.PlayControlType.Pause;
			playBtn.setImageResource(R.drawable.pc_c_play);
			videoView.pause();
			seekBarHandler.removeCallbacks(seekBarRunnable);
			break;
		case Pause:
			playControlType = PlayControl.PlayControlType.Play;
			playBtn.setImageResource(R.drawable.pc_c_pause);
			videoView.start();
			break;
		default:
			break;
		}
		seekBarHandler.postDelayed(seekBarRunnable, 1 * 1000);

	}

	private void previousAndNextClick(String upOrDown) {
		
		// Disables navigation and shows the loading layout while the move is resolved.
		setDisablePreAndNextBtn();
		whetherPadbtnAble(false);
		tvorpad_processLayout_view.setVisibility(View.VISIBLE);
		operatePosition = SuperVodApplication.curPlayingIndex;
		if (upOrDown.equals("up")) {
			// Stepping before the first episode undoes the step and stays put. For example, index
			// 0 going up becomes -1, which is restored to 0.
			if (--operatePosition >= 0) {
				TvAsset.Episode episode = application.padOrTvPlayControlAsset.getEpisode().get(operatePosition);
				changePlayListAndSelectionsForNextOrPre(episode, upOrDown);
			} else {
				operatePosition++;
				SuperVodApplication.curPlayingIndex = operatePosition;
			}
		} else {
			// Stepping past the last episode closes the screen. For example, with 5 episodes at
			// index 4, the next index is 5, which is not below 5. This path is also reached from
			// completion, so finishing the last episode ends playback.
			if (++operatePosition < listDataSize) {
				TvAsset.Episode episode = application.padOrTvPlayControlAsset.getEpisode().get(operatePosition);
				changePlayListAndSelectionsForNextOrPre(episode, upOrDown);
			} else {
				operatePosition--;
				SuperVodApplication.curPlayingIndex = operatePosition;
				seekBarHandler.removeCallbacks(seekBarRunnable);
				application.resetPlayValues();
				finish();
			}
		}

	}

	private void updateUI() {
	}

	private void upAndDownClick(int upOrDownValue) {

		// A vote is sent only when none is recorded locally in Constants.upOrDownMap and the
		// asset's isComent is neither 1 nor 2.
		String assetId = application.padOrTvPlayControlAsset.getAssetId();
		if (!Constants.upOrDownMap.containsKey(assetId)
				&& (application.padOrTvPlayControlAsset.getIsComent() != 1)
				&& (application.padOrTvPlayControlAsset.getIsComent() != 2)) {
			operateUpAndDown.handleUpAndDown(assetId, upOrDownValue);
		}
	}

	private void playBack() {
		Log.i("wanglin", currentPosition + "---currentPosition");
		// Stores the current second as text so playback can resume there later.
		operatePlayRecord.addPlayRecord(currentAssetId, currentPosition + "");
		
		seekBarHandler.removeCallbacks(seekBarRunnable);
		finish();

	}

	private void stopPlay() {

		seekBarHandler.removeCallbacks(seekBarRunnable);
		finish();

	}

	private void exitPlayPad() {
		// Called from onStop, so the position is stored every time the screen leaves view. The
		// screen closes only when isplayTVpushPlayPad is set.
		operatePlayRecord.addPlayRecord(currentAssetId, currentPosition + "");
		if (application.isplayTVpushPlayPad) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		Log.i("wanglin", "onstop------");
		videoView.pause();
		exitPlayPad();
		super.onStop();
	}

	private void seekbarControl() {
		seekBarHandler.removeCallbacks(seekBarRunnable);
		// Shows the pause icon for playing and restarts polling one second later.
		playBtn.setImageResource(R.drawable.pc_c_pause);
		seekBarHandler.postDelayed(seekBarRunnable, 1 * 1000);
	}

	private void showErrorMessage(String message) {
		// Disconnects the proxy before showing the dialog. Confirming closes the screen.
		application.proxy.disconnect();
		if (alertBuilder != null) {
			alertDialog = alertBuilder.setTitle(R.string.tip)
					.setMessage(message)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setCancelable(true).show();
		}
	}

	/**
	 * Both arguments are in seconds. For example, begin 120 and total 2400 give progress
	 * 120*1000/2400 = 50. The zero guard avoids dividing by an unknown duration. Polling restarts
	 * one second later.
	 */
	private void setDisplayDuration(int begin, int total) {
		seekBarHandler.removeCallbacks(seekBarRunnable);
		this.duration = total;
		this.currentPosition = begin;
		application.curPlayTime = currentPosition;
		seekbar.setMax(1000);
		if (duration > 0) {
			seekbar.setProgress(currentPosition * 1000 / duration);
		}
		tv_durationTime.setText(StringUtil.timeToStr(this.duration));
		tv_playtime.setText(StringUtil.timeToStr(this.currentPosition));
		seekBarHandler.postDelayed(seekBarRunnable, 1 * 1000);
	}

	private void showCommonMessage(String message) {
		// Modal notice that cannot be cancelled. Confirming only closes the dialog.
		new AlertDialog.Builder(PlayPad.this).setTitle(R.string.tip)
				.setMessage(message)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).setCancelable(false).show();

	}

	@SuppressWarnings("unused")
	private void showToastMessage(String message) {
		Log.i("wanglin", "PlaySingle-message");
		toast.setText(message);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees each touch first, and the base activity gets any event it did
		// not consume.
		boolean result = gestureDetector.onTouchEvent(event);
		if (!result) {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	private void showUnLockView() {
		// Sets isShow so the next tap hides the button again. The button hides itself after five
		// seconds.
		hiddenViewHandler.removeCallbacks(hiddenUnlockRunnable);
		
		playtv_unlock_btn.setVisibility(View.VISIBLE);
		isShow = true;
		
		hiddenViewHandler.postDelayed(hiddenUnlockRunnable, 5 * 1000);
	}

	private void hiddenUnLockView() {
		playtv_unlock_btn.setVisibility(View.INVISIBLE);
		isShow = false;
	}

	private void setEpisodeListView(String CurContentId, PlayControlAsset inplayControlAsset) {
		// A case-insensitive search sets curPlayingIndex to the last matching episode and leaves
		// it unchanged when none match. The adapter is created once, on the list from the first
		// call, and later calls only refresh it. A null or empty list disables the drawer handle.
		if (inplayControlAsset != null) {
			String contentId = CurContentId;
			if (inplayControlAsset.getEpisode() != null) {
				for (int i = 0; i < inplayControlAsset.getEpisode().size(); i++) {
					if (contentId.equalsIgnoreCase(inplayControlAsset.getEpisode().get(i).getAssetId())) {
						SuperVodApplication.curPlayingIndex = i;
					}
				}
				listDataSize = inplayControlAsset.getEpisode().size();
				if (playSelectionsAdapter == null) {
					playSelectionsAdapter = new PlaySelectionsAdapter(PlayPad.this, inplayControlAsset.getEpisode());
					playListView.setAdapter(playSelectionsAdapter);
				}
				if(listDataSize > 0){
					slidingDrawer.setVisibility(View.VISIBLE);
					playSelectionsAdapter.notifyDataSetChanged();
					
				}else{
					setSelectionable(false);
				}
			} else {
				setSelectionable(false);
			}
		} else {
			setSelectionable(false);
		}
	}

	private void updateNowPlayView() {
		tv_videoName.setText(currentName);
	}
	
	private void whetherPadbtnAble(boolean isTV){
		// The icon and enabled state change together, so a disabled button always shows the greyed
		// icon.
		if(isTV){
			padBtn.setImageResource(R.drawable.pc_c_tv);
			padBtn.setEnabled(true);
		}else{
			padBtn.setImageResource(R.drawable.pc_c_tv_disabled);
			padBtn.setEnabled(false);
		}
	}

	private void setSelectionable(boolean flag) {
		// The drawer handle's enabled state, colour and icon are switched as one.
		if (flag) {
			slidingDrawer.getTvPlayer().setEnabled(true);			
			slidingDrawer.getTvPlayer().setTextColor(getResources().getColor(R.color.play_green));
			slidingDrawer.getTvPlayer().setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(R.drawable.selection),
					null, null);
		} else {
			slidingDrawer.getTvPlayer().setEnabled(false);
			slidingDrawer.getTvPlayer().setTextColor(getResources().getColor(R.color.play_gray));
			slidingDrawer.getTvPlayer().setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(R.drawable.selection_disabled),
					null, null);
		}
	}

	private void showCollectState(boolean isCollect) {
		// Yellow with the used icon marks a favourite, and green with the plain icon marks none.
		if (isCollect) {
			collectView.setTextColor(getResources().getColor(R.color.play_yellow));
			collectView.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.collect_used), null,
					null);
		} else {
			collectView.setTextColor(getResources().getColor(R.color.play_green));
			collectView.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.collect), null, null);
		}
	}

	private void setUpandDownView(String assetId) {
		// A recorded vote, or isComent 1 or 2, disables both buttons. A map value of 1 or isComent
		// 1 greys up and marks down as used; otherwise up is marked used and down greyed. With no
		// vote both show green.
		if (Constants.upOrDownMap.containsKey(assetId)
				|| (application.padOrTvPlayControlAsset.getIsComent() == 1)
				|| (application.padOrTvPlayControlAsset.getIsComent() == 2)) {
			upView.setEnabled(false);
			downView.setEnabled(false);
			if ((Constants.upOrDownMap.get(assetId) != null && Constants.upOrDownMap.get(assetId).intValue() == 1)
					|| (application.padOrTvPlayControlAsset.getIsComent() == 1)) {
				upView.setTextColor(getResources().getColor(R.color.play_gray));
				upView.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(R.drawable.up_disabled),
						null, null);
				downView.setTextColor(getResources().getColor(R.color.play_yellow));
				downView.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.down_used), null,
						null);
			} else {
				upView.setTextColor(getResources().getColor(R.color.play_yellow));
				upView.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.up_used), null,
						null);
				downView.setTextColor(getResources().getColor(R.color.play_gray));
				downView.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(R.drawable.down_disabled),
						null, null);
			}
		} else {
			upView.setTextColor(getResources().getColor(R.color.play_green));
			upView.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.up), null, null);

			downView.setTextColor(getResources().getColor(R.color.play_green));
			downView.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.down), null, null);
		}
	}

	@Override
	protected void onDestroy() {
		Log.i("wanglin", "ondestroy------");
		// Unregisters the receiver registered in onCreate. The shared pad values are reset only
		// when this screen was not left for PlayTV and was not pushed from it.
		unregisterReceiver(videoReceiver);
		seekBarHandler.removeCallbacks(seekBarRunnable);
		if (isClickTv) {
			isClickTv = false;
		} else {
			if (!application.isplayTVpushPlayPad) {
				application.resetPlayPadValues();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		Log.i("wanglin", "onstart------");
		// Restarts the video each time the screen becomes visible, pairing with the pause in
		// onStop.
		videoView.start();
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Log.i("wanglin", "onrestart------");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.i("wanglin", "onresume------");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i("wanglin", "onpause------");
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back records the position before the default handling. Search is swallowed. The volume
		// keys step curVolume within 0..max; for example, up at 15 of 15 stays 15. The sound bar's
		// listener then applies the change. While locked, volume keys are consumed and change
		// nothing.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			playBack();
			result = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (!isLock) {
				showView();
				hiddenViewHandler.removeCallbacks(hiddenViewRunnable);
				hiddenViewHandler.removeCallbacks(hiddenUnlockRunnable);
				hiddenViewHandler.postDelayed(hiddenViewRunnable, 5 * 1000);
				hiddenViewHandler.postDelayed(hiddenUnlockRunnable, 5 * 1000);
				curVolume--;
				if (curVolume < 0)
					curVolume = 0;
				soundSeekBar.setProgress(curVolume);

			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (!isLock) {
				showView();
				hiddenViewHandler.removeCallbacks(hiddenViewRunnable);
				hiddenViewHandler.removeCallbacks(hiddenUnlockRunnable);
				hiddenViewHandler.postDelayed(hiddenViewRunnable, 5 * 1000);
				hiddenViewHandler.postDelayed(hiddenUnlockRunnable, 5 * 1000);
				curVolume++;
				if (curVolume > maxVolume)
					curVolume = maxVolume;
				soundSeekBar.setProgress(curVolume);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	private BroadcastReceiver videoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An "exception" extra shows a dialog that closes the screen. A "data" extra carries a
			// SuperModel. STOP_PLAY disconnects, resets the shared values and reloads through
			// doCheckPlay.
			Bundle receiveBundle = intent.getExtras();
			if (receiveBundle.containsKey("exception")) {
				showErrorMessage(receiveBundle.getString("exception"));
			} else if (receiveBundle.containsKey("data")) {
				SuperModel response = (SuperModel) receiveBundle.getSerializable("data");
				switch (response.msgType) {
				case STOP_PLAY:
					Log.i(TAG,"pad stop tv " + response.msgType);
					application.proxy.disconnect();
					application.resetPlayValues();
					doCheckPlay();
					break;
				default:
					// operation succeeded, nothing to report
					if (response.operationCode != msgCode.SUCCESS) {
						// The error text comes from msgCode's table, looked up by operation code.
						showErrorMessage(msgCode.getMap().get(response.operationCode));
					}
				}
			}
		}
	};

	private void setCollectUpDownDisabled() {
		// Greys and disables favourite, up and down together, both for playlist playback and for
		// assets that cannot be collected.
		collectView.setEnabled(false);
		collectView.setTextColor(getResources().getColor(R.color.play_gray));
		collectView.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.collect_disabled), null,
				null);
		upView.setEnabled(false);
		upView.setTextColor(getResources().getColor(R.color.play_gray));
		upView.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.up_disabled), null,
				null);
		downView.setEnabled(false);
		downView.setTextColor(getResources().getColor(R.color.play_gray));
		downView.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.down_disabled), null,
				null);
	}

	private void changePlayListAndSelections(TvAsset.Episode episode) {
		// Only episodes whose media type supports phone playback are charge-checked. Navigation
		// stays disabled until chargeHandler gets the reply.
		if (episode.getMediaType().isSupportPhone()) {
			setDisablePreAndNextBtn();
			whetherPadbtnAble(false);
			payEpisode = episode;
			new AuthChargeTask(PlayPad.this, chargeHandler, application).execute(payEpisode.getAssetId());
		} else {
			showCommonMessage(getResources().getString(R.string.play_nomobileplay));
		}
	}

	private void changePlayListAndSelectionsForNextOrPre(TvAsset.Episode episode, String upOrDown) {
		// An episode that cannot play on a phone offers to skip one more step in the same
		// direction.
		if (episode.getMediaType().isSupportPhone()) {
			payEpisode = episode;
			new AuthChargeTask(PlayPad.this, chargeHandler, application).execute(payEpisode.getAssetId());
		} else {
			showPlayNextOrPreEpisode(upOrDown);
		}
	}

	private void showPlayNextOrPreEpisode(final String upOrDown) {
		// Each confirm moves operatePosition one more step and tries again, so a run of unplayable
		// episodes is skipped one dialog at a time. For example, with 4 episodes at index 1 going
		// down and index 2 unplayable, confirming tries index 3.
		String description ;
		if(upOrDown.equals("up")){
			description = getResources().getString(R.string.play_up);
		} else {
			description = getResources().getString(R.string.play_down);
		}
		new AlertDialog.Builder(PlayPad.this).setTitle(R.string.tip)
				.setMessage(getResources().getString(R.string.play_nomobileplay) + description)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (upOrDown.equals("up")) {
									operatePosition = operatePosition - 1;
								} else {									
									operatePosition = operatePosition + 1;
								}
								if (operatePosition >= 0 && operatePosition < listDataSize) {
									TvAsset.Episode episode = application.padOrTvPlayControlAsset.getEpisode().get(operatePosition);
									changePlayListAndSelectionsForNextOrPre(episode, upOrDown);
								} else if(operatePosition < 0 || operatePosition >= listDataSize){
									Log.i("wanglin", "+++++++" + SuperVodApplication.curPlayingIndex);
									whetherPadbtnAble(isPlayTV(((TvAsset.Episode) playSelectionsAdapter.getItem(SuperVodApplication.curPlayingIndex)).getMediaType(),
											SuperVodApplication.stbType));
									setPreAndNextBtnEnable();
									stopPlay();
								}

							}
						}).setCancelable(false).show();
		
	}

	private boolean isPlayTV(MediaAsset.MediaType mediaType, String stbType){
		// A null type falls back to the type of the current episode. An "SD" box needs SD support,
		// and an "HD" box accepts SD or HD. Any other box type returns false.
		if (mediaType == null
				&& application.padOrTvPlayControlAsset != null
				&& application.padOrTvPlayControlAsset.getEpisode() != null
				&& application.padOrTvPlayControlAsset.getEpisode().get(SuperVodApplication.curPlayingIndex) != null
				&& application.padOrTvPlayControlAsset.getEpisode().get(SuperVodApplication.curPlayingIndex).getMediaType() != null) {
			mediaType = application.padOrTvPlayControlAsset.getEpisode().get(SuperVodApplication.curPlayingIndex).getMediaType();
		}
		if (mediaType != null) {
			if (stbType.equals("SD") && mediaType.isSupportSD()) {
				return true;
			}
			if (stbType.equals("HD")&& (mediaType.isSupportSD() || mediaType.isSupportHD())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Target of the pending charge request. chargeHandler reads its id, name and type when the
	 * reply arrives.
	 */
	private TvAsset.Episode payEpisode;

	private void stopTv() {
		// Cancels the app notification by its id, then asks the proxy to stop playback.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(R.id.app_notification_id);
		application.proxy.stopPlay();
	}

	private void registerPlayBroadcast() {
		// Only senders holding Constants.VIDEOSERVICE_PERMISSION can reach videoReceiver.
		IntentFilter filter = new IntentFilter("com.quadatec.hd.broadcast.playreceiver");
		registerReceiver(videoReceiver, filter, Constants.VIDEOSERVICE_PERMISSION, null);
	}

	private void setPreAndNextBtnEnable() {
		// One episode disables both buttons, the first disables previous and the last disables
		// next. For example, with 5 episodes at index 4, only previous is enabled.
		if (listDataSize == 1) {
			previousBtn.setEnabled(false);
			nextBtn.setEnabled(false);
			previousBtn.setImageResource(R.drawable.pc_c_fb_invalide);
			nextBtn.setImageResource(R.drawable.pc_c_ff_invalide);
		} else if (SuperVodApplication.curPlayingIndex == 0) {
			previousBtn.setEnabled(false);
			nextBtn.setEnabled(true);
			previousBtn.setImageResource(R.drawable.pc_c_fb_invalide);
			nextBtn.setImageResource(R.drawable.pc_c_ff);
		} else if (SuperVodApplication.curPlayingIndex == listDataSize - 1) {
			previousBtn.setEnabled(true);
			nextBtn.setEnabled(false);
			previousBtn.setImageResource(R.drawable.pc_c_fb);
			nextBtn.setImageResource(R.drawable.pc_c_ff_invalide);
		} else {
			previousBtn.setEnabled(true);
			nextBtn.setEnabled(true);
			previousBtn.setImageResource(R.drawable.pc_c_fb);
			nextBtn.setImageResource(R.drawable.pc_c_ff);
		}
	}
	
	private void setDisablePreAndNextBtn() {
		// Used while a switch is in progress, so a second tap cannot start another.
		previousBtn.setEnabled(false);
		nextBtn.setEnabled(false);
		previousBtn.setImageResource(R.drawable.pc_c_fb_invalide);
		nextBtn.setImageResource(R.drawable.pc_c_ff_invalide);
	}

	/**
	 * Created in initResource. Their replies arrive on collectHandler and upAndDownHandler.
	 */
	private OperateCollect operateCollect;
	private OperateUpAndDown operateUpAndDown;
	private OperatePlayRecord operatePlayRecord;
	/**
	 * Created lazily by setEpisodeListView and null until the episode list is first shown.
	 */
	private PlaySelectionsAdapter playSelectionsAdapter;

	private class CommonSelectedListTask extends AsyncTask<String, Void, Void> {
		/**
		 * The type token tells the downloader which class to build from the response.
		 */
		Type type = new TypeToken<PlayControlAsset>() {
		}.getType();

		@Override
		protected Void doInBackground(String... params) {
			// On failure the exception is only printed and the shared asset keeps its earlier
			// value. For a fresh, non-PlayTV start that value is null.
			try {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("assetId", params[0]);
				application.padOrTvPlayControlAsset = (PlayControlAsset) application.downloadInstance.download(
						application.url_asset_getcontrol, paramsMap,
						HttpRequestType.Get, type);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after the download, using the shared asset whether or not it
			// was fetched.
			setEpisodeListView(application.curContentId, application.padOrTvPlayControlAsset);
			if (application.listType == PlayList.PlayListType.NonList.getType()) {
				// No asset after a failed download: favourite and votes off, as for one not collectable
				if (application.padOrTvPlayControlAsset != null && application.padOrTvPlayControlAsset.getCollectable() == 1) {
					operateCollect.getCollects(application.padOrTvPlayControlAsset.getAssetId());
					setUpandDownView(application.padOrTvPlayControlAsset.getAssetId());
				} else {
					setCollectUpDownDisabled();
				}
			}
		}
	}
}
