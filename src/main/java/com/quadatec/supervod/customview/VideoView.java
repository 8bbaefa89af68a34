/*
 * A SurfaceView that plays one video URI through a MediaPlayer and answers MediaController's
 * playback calls. The player is opened only once both a URI (setVideoUri or setVideoPath) and a
 * surface (surfaceCreated) exist, whichever arrives last, and it is released when the surface is
 * destroyed. Each MediaPlayer callback updates local state and then forwards to the listener
 * stored by the matching setm… setter. mIsPrepared gates the controls: before preparation, start
 * and seekTo only record mStartWhenPrepared and mSeekWhenPrepared, which the prepared, size-change
 * and surfaceChanged callbacks apply later.
 */
package com.quadatec.supervod.customview;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

public class VideoView extends SurfaceView implements
		android.widget.MediaController.MediaPlayerControl {
	private static final String TAG = "VideoView";
	private Context mContext = null;
	private Uri mUri;
	private SurfaceHolder mSurfaceHolder = null;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Cleared by openVideo and set by onPrepared; every control method checks it together with a
	 * non-null player.
	 */
	private boolean mIsPrepared;
	private boolean mStartWhenPrepared;
	/**
	 * Set by pause and cleared by start; only surfaceChanged reads it.
	 */
	private boolean mPaused;
	/**
	 * Pending seek in milliseconds, where 0 means none; each place that applies it resets it to 0
	 * so it is not repeated.
	 */
	private int mSeekWhenPrepared;
	private int mVideoWidth;
	private int mVideoHeight;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	/**
	 * Cached duration, where -1 means unknown; openVideo resets it for each new player.
	 */
	private int mDuration;
	private int mCurrentBufferPercentage;
	private OnCompletionListener mOnCompletionListener;
	private OnPreparedListener mOnPreparedListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;

	public int getmCurrentBufferPercentage() {
		return mCurrentBufferPercentage;
	}

	public void setmCurrentBufferPercentage(int mCurrentBufferPercentage) {
		this.mCurrentBufferPercentage = mCurrentBufferPercentage;
	}

	public OnCompletionListener getmOnCompletionListener() {
		return mOnCompletionListener;
	}

	public void setmOnCompletionListener(
			OnCompletionListener mOnCompletionListener) {
		this.mOnCompletionListener = mOnCompletionListener;
	}

	public OnPreparedListener getmOnPreparedListener() {
		return mOnPreparedListener;
	}

	public void setmOnPreparedListener(OnPreparedListener mOnPreparedListener) {
		this.mOnPreparedListener = mOnPreparedListener;
	}

	public OnVideoSizeChangedListener getmOnVideoSizeChangedListener() {
		return mOnVideoSizeChangedListener;
	}

	public void setmOnVideoSizeChangedListener(
			OnVideoSizeChangedListener mOnVideoSizeChangedListener) {
		this.mOnVideoSizeChangedListener = mOnVideoSizeChangedListener;
	}

	public OnErrorListener getmOnErrorListener() {
		return mOnErrorListener;
	}

	public void setmOnErrorListener(OnErrorListener mOnErrorListener) {
		this.mOnErrorListener = mOnErrorListener;
	}

	public OnInfoListener getmOnInfoListener() {
		return mOnInfoListener;
	}

	public void setmOnInfoListener(OnInfoListener mOnInfoListener) {
		this.mOnInfoListener = mOnInfoListener;
	}

	public OnBufferingUpdateListener getmOnBufferingUpdateListener() {
		return mOnBufferingUpdateListener;
	}

	public void setmOnBufferingUpdateListener(
			OnBufferingUpdateListener mOnBufferingUpdateListener) {
		this.mOnBufferingUpdateListener = mOnBufferingUpdateListener;
	}

	public OnSeekCompleteListener getmOnSeekCompleteListener() {
		return mOnSeekCompleteListener;
	}

	public void setmOnSeekCompleteListener(
			OnSeekCompleteListener mOnSeekCompleteListener) {
		this.mOnSeekCompleteListener = mOnSeekCompleteListener;
	}

	public int getmSeekWhenPrepared() {
		return mSeekWhenPrepared;
	}

	public void setmSeekWhenPrepared(int mSeekWhenPrepared) {
		this.mSeekWhenPrepared = mSeekWhenPrepared;
	}

	public VideoView(Context context) {
		super(context);
		this.mContext = context;
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initVideoView();
	}

	/**
	 * Overwrites the width and height of the current layout params, so the view must already have
	 * them, for example by being inside a parent.
	 */
	public void setVedioScale(int width, int height) {
		ViewGroup.LayoutParams lps = this.getLayoutParams();
		lps.width = width;
		lps.height = height;
		this.setLayoutParams(lps);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize uses the video size only for an UNSPECIFIED spec and otherwise takes the
		// spec size. For example, a 640-wide video under an EXACTLY 1080 spec measures 1080, and
		// before the video size is known the fallback is 0.
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		this.setMeasuredDimension(width, height);
	}

	private void initVideoView() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		SurfaceHolder holder = this.getHolder();
		holder.addCallback(callback);
		// This surface type was needed for MediaPlayer output on older Android versions; newer
		// versions set it automatically.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
	}

	/**
	 * The outer listener runs after mIsPrepared is true, so it can already call start, seekTo or
	 * getDuration directly.
	 */
	MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			Log.i(TAG, "OnPreparedListener");
			mIsPrepared = true;
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			// A seek asked for before preparation is applied now.
			if (mSeekWhenPrepared > 0) {
				seekTo(mSeekWhenPrepared);
			}

			if (mStartWhenPrepared) {
				start();
				mStartWhenPrepared = false;
			}

			// start() is called whenever the player is not already playing, so preparation starts
			// playback whether or not start was requested.
			if (!isPlaying()) {
				start();
			}
		}
	};

	MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			Log.i(TAG, "OnVideoSizeChangedListener");
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			Log.i("devtag", mVideoWidth +"mVideoWidth"+mVideoHeight);
			if (mOnVideoSizeChangedListener != null) {
				mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width,
						height);
				
				// The pending seek is applied here only when a size listener is registered.
				if(mSeekWhenPrepared >0){
					mMediaPlayer.seekTo(mSeekWhenPrepared);
					mSeekWhenPrepared = 0;
				}
		
				
			}
			// setFixedSize matches the surface buffer to the video's pixel size, which later
			// triggers surfaceChanged with those dimensions. It is skipped while either dimension
			// is still 0.
			if (mVideoHeight != 0 && mVideoWidth != 0) {
				mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
			}
		}
	};

	MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			Log.i(TAG, "OnBufferingUpdateListener"+percent);
			// Cached so that getBufferPercentage can answer without querying the player.
			mCurrentBufferPercentage = percent;
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
			}
		}
	};
	MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

		public void onCompletion(MediaPlayer mp) {
			Log.i(TAG, "OnCompletionListener");
			if (mOnCompletionListener != null)
				mOnCompletionListener.onCompletion(mp);
		}
	};
	MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		public void onSeekComplete(MediaPlayer mp) {
			Log.i(TAG, "OnSeekCompleteListener");
			if (mOnSeekCompleteListener != null)
				mOnSeekCompleteListener.onSeekComplete(mp);
		}
	};
	MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int arg2) {
			Log.i(TAG, "OnInfoListener");
			if (mOnInfoListener != null) {
				mOnInfoListener.onInfo(mp, what, arg2);
				// Returning true tells MediaPlayer the event was handled.
				return true;
			}
			// With no outer error listener this returns false, in which case MediaPlayer goes on
			// to call the completion listener.
			return false;
		}
	};
	MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.i(TAG, "OnErrorListener");
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mp, what, extra);
				return true;
			}
			return false;
		}
	};

	/**
	 * The surface lifecycle drives the player lifecycle: creation opens the video and destruction
	 * releases the player.
	 */
	SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;

			stopPlayBack();
		}

		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;

			openVideo();
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.i("PlayPad", "surfaceChanged");
			mSurfaceWidth = width;
			mSurfaceHeight = height;
			Log.i("devtag", mSurfaceWidth +"mSurfaceWidth"+mSurfaceHeight);
			// This matches only after setFixedSize has resized the surface to the video. For
			// example, a 1280x720 video leads to surfaceChanged(1280, 720), which applies any
			// pending seek and resumes playback.
			if (mMediaPlayer != null && mIsPrepared
					&& mVideoWidth == width && mVideoHeight == height) {
				Log.i(TAG, "callback-----" + mSeekWhenPrepared);
				if (mSeekWhenPrepared > 0) {
					mMediaPlayer.seekTo(mSeekWhenPrepared);
					mSeekWhenPrepared = 0;
				}
				Log.i(TAG, "callback+++++" + mSeekWhenPrepared);
				// A video paused through pause() stays paused.
				if (!mPaused) {
					mMediaPlayer.start();
				}
			}
		}
	};

	public void setVideoUri(Uri uri) {
		mUri = uri;
		// A seek or start recorded before a new URI is dropped. If the surface is not ready yet,
		// openVideo returns early and surfaceCreated opens the video later.
		mStartWhenPrepared = false;
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	public void setVideoPath(String path) {
		setVideoUri(Uri.parse(path));
	}

	public void stopPlayBack() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				// stop is called only while playing; release always follows. The field is then
				// nulled so that the control methods return their defaults.
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;

		}
	}

	private void openVideo() {
		// nothing to play until both the uri and the surface are available
		if (mUri == null || mSurfaceHolder == null)
		{
			return;
		}
		// ask the music service to pause its playback
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		mContext.sendBroadcast(i);

		// Any earlier player is released first, so the view holds at most one player at a time.
		if (mMediaPlayer != null) {
			stopPlayBack();
		}

		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setLooping(false);
		mMediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
		mMediaPlayer.setOnPreparedListener(onPreparedListener);
		mMediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
		mIsPrepared = false;
		mDuration = -1;
		mMediaPlayer.setOnCompletionListener(onCompletionListener);
		mMediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
		mMediaPlayer.setOnInfoListener(onInfoListener);
		mMediaPlayer.setOnErrorListener(onErrorListener);

		mCurrentBufferPercentage = 0;
		// If any step fails, the exception is logged and reported to the error listener. The player
		// stays non-null but never prepares, so the controls keep answering as unprepared.
		try {
			mMediaPlayer.setDataSource(mContext, mUri);

			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			// prepareAsync returns immediately, and onPreparedListener fires later on success.
			mMediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			Log.i("devtag", "not open uri " + mUri.toString()
					+ " IllegalArgumentException");
			e.printStackTrace();
			// The internal handler is called directly, so the outer error listener sees failures
			// from opening as well as those reported by the player.
			onErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (SecurityException e) {
			Log.i("devtag", "not open uri " + mUri.toString()
					+ " SecurityException");
			e.printStackTrace();
			onErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalStateException e) {
			Log.i("devtag", "not open uri " + mUri.toString()
					+ " IllegalStateException");
			e.printStackTrace();
			onErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IOException e) {
			Log.i("devtag", "not open uri " + mUri.toString() + " IOException");
			e.printStackTrace();
			onErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void start() {
		mPaused = false;
		if (mMediaPlayer != null && mIsPrepared) {
			Log.i(TAG, mSeekWhenPrepared + "+start---"
					+ mMediaPlayer.getCurrentPosition());
			mMediaPlayer.start();
			Log.i(TAG, "start+++" + mMediaPlayer.getCurrentPosition());
			mStartWhenPrepared = false;
		} else {
			// With no prepared player the request is only recorded, and onPrepared carries it out.
			mStartWhenPrepared = true;
		}
	}

	@Override
	public void pause() {
		if (mMediaPlayer != null && mIsPrepared) {
			if (isPlaying()) {
				mMediaPlayer.pause();
			}
		}
		mStartWhenPrepared = false;
		// mPaused is set even when no player is prepared, which keeps surfaceChanged from resuming
		// playback.
		mPaused = true;

	}

	@Override
	public int getDuration() {
		if (mMediaPlayer != null && mIsPrepared) {
			// Only a positive duration is cached. A value of 0 or less is fetched from the player
			// again on each call.
			if (mDuration > 0) {
				return mDuration;
			}
			mDuration = mMediaPlayer.getDuration();
			return mDuration;
		}
		// Without a prepared player the cache is reset and -1 is returned.
		mDuration = -1;
		return mDuration;
	}

	@Override
	public int getCurrentPosition() {
		if (mMediaPlayer != null && mIsPrepared) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public void seekTo(int msec) {
		if (mMediaPlayer != null && mIsPrepared) {
			Log.i(TAG, "seekto---" + msec);
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			// Only the latest seek is kept. It is applied once prepared, or from the size-change
			// callback or surfaceChanged.
			mSeekWhenPrepared = msec;
		}
	}

	@Override
	public boolean isPlaying() {
		if (mMediaPlayer != null && mIsPrepared) {
			return mMediaPlayer.isPlaying();
		}
		return false;
	}

	@Override
	public int getBufferPercentage() {
		if (mMediaPlayer != null) {
			return mCurrentBufferPercentage;
		}
		return 0;
	}

	@Override
	public boolean canPause() {
		// True once prepared, playing or paused, so a controller keeps its pause/play button;
		// false while unprepared.
		if (mMediaPlayer != null && mIsPrepared) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canSeekBackward() {
		if (mMediaPlayer != null && mIsPrepared) {
			// Reported false at position 0, when there is nothing earlier to seek to.
			if (getCurrentPosition() > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean canSeekForward() {
		if (mMediaPlayer != null && mIsPrepared) {
			// While the duration is unknown (-1), no position is below it, so this stays false.
			if (getCurrentPosition() < getDuration()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Not part of MediaPlayerControl; it is true whenever a prepared player exists, whatever the
	 * position.
	 */
	public boolean canSeek() {
		if (mMediaPlayer != null && mIsPrepared) {
			return true;
		}
		return false;
	}

	@Override
	public int getAudioSessionId() {
		// Returns 0 while no player exists.
		return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
	}

}
