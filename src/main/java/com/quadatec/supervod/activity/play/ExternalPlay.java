/*
 * Opens the playback screens and sends play lists to the server through the application's proxy.
 * The two play methods pack the same set of KeyEnum keys into a Bundle and start PlayTV or
 * PlayPad, depending on the PlayDevices value. deliverPlaying brings an existing PlayTV back to
 * the front. A single instance, created lazily, is shared by all callers.
 */
package com.quadatec.supervod.activity.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.bean.MediaAsset.MediaType;
import com.quadatec.supervod.rcserver.request.PlayList.PlayListType;
import com.quadatec.supervod.rcserver.request.PlayList.ValidFieldFlag;
import com.quadatec.supervod.util.HDKeyMenu.KeyEnum;

import java.io.Serializable;
import java.util.List;

public class ExternalPlay {

	/**
	 * playTv selects PlayTV; any other value, including null, selects PlayPad.
	 */
	public enum PlayDevices {
		playTv, playPad
	}

	private static ExternalPlay play = null;

	private ExternalPlay() {

	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static ExternalPlay getNewInstance() {
		if (null == play) {
			play = new ExternalPlay();
		}
		return play;
	}

	// 将播放列表发送给服务器
	public void deliverPlayList(SuperVodApplication application, int listIndex,
			List<MediaAsset> contentList) {
		// Sends the application's current listId, listType and validField, along with the caller's
		// index and contents.
		application.proxy.backPlayList(application.listId, application.listType,
				0, 0, listIndex, application.validField, contentList, 0);
	}

	// 返回播放页面
	public void deliverPlaying(Context context) {
		Intent intent = new Intent(context, PlayTV.class);
		intent.putExtra("notification", true);
		// If PlayTV is already in the task, the activities above it are removed instead of being
		// stacked under a new screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	// 单点视频播放
	public void playSingleVideo(String videoId, String videoName,
			String videoHLS, MediaType supportPlayType, int beginTime,
			PlayDevices play, Context context) {
		// 将视频信息传给播放页面
		Bundle bundle = new Bundle();
		// NonList tells the player there is no list. The NptBegin flag marks the nptBegin value as
		// the start position to use.
		bundle.putInt(KeyEnum.listType.toString(),
				PlayListType.NonList.getType());
		bundle.putString(KeyEnum.contentId.toString(), videoId);
		bundle.putString(KeyEnum.name.toString(), videoName);
		bundle.putString(KeyEnum.playHls.toString(), videoHLS);
		bundle.putSerializable(KeyEnum.supportPlayType.toString(),
				supportPlayType);
		bundle.putInt(KeyEnum.validField.toString(),
				ValidFieldFlag.NptBegin.getFlag());
		bundle.putInt(KeyEnum.nptBegin.toString(), beginTime);

		Intent intent;
		// A null device falls through to PlayPad.
		if (play == PlayDevices.playTv) {
			intent = new Intent(context, PlayTV.class);
		} else {
			intent = new Intent(context, PlayPad.class);
		}

		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	// 播放列表视频播放
	public void playListVideo(int clickPostion, String videoId,
			String videoName, String videoHLS, MediaType supportPlayType,
			List<MediaAsset> mediaAssetList, PlayDevices playDevices,
			SuperVodApplication application, Context context) {

		Bundle bundle = new Bundle();
		bundle.putString(KeyEnum.listID.toString(), application.listId); // 列表ID
		bundle.putInt(KeyEnum.listType.toString(), PlayListType.PlayList.getType());
		bundle.putString(KeyEnum.contentId.toString(), videoId);
		bundle.putString(KeyEnum.name.toString(), videoName);
		bundle.putString(KeyEnum.playHls.toString(), videoHLS);
		bundle.putSerializable(KeyEnum.supportPlayType.toString(),
				supportPlayType);
		bundle.putInt(KeyEnum.validField.toString(),
				ValidFieldFlag.NptBegin.getFlag());
		// The cast requires a Serializable list implementation, such as ArrayList, or it throws
		// ClassCastException. Its elements must also be serializable for the intent to be
		// delivered.
		bundle.putSerializable(KeyEnum.contentList.toString(),
				(Serializable) mediaAssetList); // 播放视频列表
		// clickPostion is the index of videoId within mediaAssetList.
		bundle.putInt(KeyEnum.playingIndex.toString(), clickPostion); // 当前播放视频在列表中的编号

		Intent intent;
		if (playDevices == PlayDevices.playTv) {
			intent = new Intent(context, PlayTV.class);
		} else {
			intent = new Intent(context, PlayPad.class);
		}
		intent.putExtras(bundle);
		context.startActivity(intent);

	}

}
