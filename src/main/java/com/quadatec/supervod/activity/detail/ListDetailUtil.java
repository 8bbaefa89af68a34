/*
 * Hands film and TV-series assets to the play, add-channel, share and favourites flows. The play
 * and addChannel overloads build a PrepareData or PrepareChannel, either from the whole film or
 * from the episode at a given index, and pass it to a new PreparePlay or AddChannel.
 * addOrDelCollect stores the tapped button in btn and starts an OperateCollect request that
 * reports to the handler. The handler then sets that button's selection and shows a message, so it
 * relies on btn having been set before any reply arrives.
 */
package com.quadatec.supervod.activity.detail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.play.ExternalPlay.PlayDevices;
import com.quadatec.supervod.activity.share.SharePlatformDialog;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.CollectAsset;
import com.quadatec.supervod.bean.FilmAsset;
import com.quadatec.supervod.bean.PrepareChannel;
import com.quadatec.supervod.bean.PrepareData;
import com.quadatec.supervod.bean.TvAsset;
import com.quadatec.supervod.bean.TvAsset.Episode;
import com.quadatec.supervod.collect.OperateCollect;
import com.quadatec.supervod.util.Dialog;

import java.util.List;

/**
 * 详情操作类 主要包括添加频道,播放,分享,收藏等功能
 */

public class ListDetailUtil {

	/**
	 * Supplies errorCodeInstance for turning a failure into text, and is passed to every helper
	 * this class creates.
	 */
	private SuperVodApplication application;
	private Context context;

	/**
	 * 消息异步处理句柄 用于处理UI改变等操作
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes handled here: 0 carries an Exception from a failed request, 2 follows a
			// successful add, and 3 follows a successful delete.
			if (msg.what == 0) {
				// getErrorString turns the Exception in msg.obj into the text shown in the dialog.
				String errCode = application.errorCodeInstance
						.getErrorString((Exception) msg.obj);
				Dialog.showMessage(context, errCode);
				// The add or delete failed, so the button goes back to its state before the tap.
				btn.setSelected(!btn.isSelected());
			} else if (msg.what == 1) {
				@SuppressWarnings("unchecked")
				List<CollectAsset> assetList = (List<CollectAsset>) msg.obj;
				if (assetList != null && assetList.size() >= 0) {

				}

			} else if (msg.what == 2) {
				// The selection is set outright rather than flipped, so the button ends selected
				// whatever it showed before.
				btn.setSelected(true);
				Dialog.showMessage(context, context.getResources().getString(
						R.string.collect_success));
			} else if (msg.what == 3) {
				// After a confirmed delete the button is forced to unselected, matching what the
				// tap already showed.
				btn.setSelected(false);
				Dialog.showMessage(context, context.getResources().getString(
						R.string.collect_del_success));
			}
		}
	};

	// 该按钮对象指向要加入，删除收藏按钮对象的句柄，在异步处理中操作UI
	private Button btn;

	/**
	 * context is used for dialogs, string resources and the helpers made per request;
	 * MusicDetailShow builds a new instance for each tap.
	 */
	public ListDetailUtil(Context context, SuperVodApplication application) {
		this.context = context;
		this.application = application;
	}

	/**
	 * 添加电视剧列表频道
	 * 
	 * @param tvAsset
	 *            电视剧对象
	 * @param currentNum
	 *            要处理的剧集在列表中的位置
	 */
	public void addChannel(TvAsset tvAsset, int currentNum) {
		// The episode is picked by currentNum, which must be a valid index into getEpisodeList();
		// otherwise List.get throws IndexOutOfBoundsException.
		PrepareChannel data = prepareChannelTvData(tvAsset, currentNum);
		showPrepareChannel(data, application);

	}

	/**
	 * 添加电影频道
	 * 
	 * @param filmAsset
	 *            电影对象
	 */
	public void addChannel(FilmAsset filmAsset) {
		// For a film every channel field comes from the film itself.
		PrepareChannel data = prepareChannelFilmData(filmAsset);
		showPrepareChannel(data, application);
	}

	/**
	 * 播放电影(电视)
	 * 
	 * @param filmAsset
	 *            电影对象
	 */
	public void tvPlay(FilmAsset filmAsset) {
		// 封装一个播放对象,用于封装播放功能所需的要数据
		PrepareData data = prepareFilmData(filmAsset, application,
				PlayDevices.playTv);
		// PreparePlay checks that the chosen device supports the media type, then asks for charge
		// authorisation before playing.
		showPreparePlay(application, data);
	}

	/**
	 * 播放电影(ipad)
	 * 
	 * @param filmAsset
	 *            电影对象
	 */
	public void padPlay(FilmAsset filmAsset) {
		// 封装一个播放对象,用于封装播放功能所需的要数据
		PrepareData data = prepareFilmData(filmAsset, application,
				PlayDevices.playPad);
		showPreparePlay(application, data);
	}

	/**
	 * 播放电视剧(电视)
	 * 
	 * @param tvAsset
	 *            电视剧对象
	 * @param pos
	 *            要处理的剧集在列表中的位置
	 */
	public void tvPlay(TvAsset tvAsset, int pos) {

		// Logs the requested episode index under the tag "Test".
		Log.i("Test", "tvAsset-->pos:" + pos);
		// 封装一个播放对象,用于封装播放功能所需的要数据,并设置播放平台为TV
		PrepareData data = prepareTvData(tvAsset, pos, application,
				PlayDevices.playTv);
		showPreparePlay(application, data);

	}

	/**
	 * 播放电视剧(ipad)
	 * 
	 * @param tvAsset
	 *            电视剧对象
	 * @param pos
	 *            要处理的剧集在列表中的位置
	 */
	public void padPlay(TvAsset tvAsset, int pos) {

		// 封装一个播放对象,用于封装播放功能所需的要数据,并设置播放平台为PAD
		PrepareData data = prepareTvData(tvAsset, pos, application,
				PlayDevices.playPad);
		showPreparePlay(application, data);

	}

	/**
	 * 分享(电影,电视剧,音乐 通用)
	 * 
	 * @param name
	 *            资源对象的名称
	 */
	public void share(String name) {

		// A new dialog is built with the asset name on every call and shown when it reports that
		// it is not showing.
		SharePlatformDialog shareDialog = new SharePlatformDialog(context, name);
		if (!shareDialog.isShowing())
			shareDialog.show();
	}

	/**
	 * 添加收藏 删除收藏(电影,电视剧,音乐 通用)
	 * 
	 * @param btn
	 *            收藏按钮
	 * @param assertId
	 *            收藏资源的id
	 * @param assertName
	 *            收藏资源的名称
	 */
	public void addOrDelCollect(Button btn, String assertId, String assertName) {
		// Kept in a field so the handler can reach the button when the reply arrives; a second tap
		// before that reply replaces it.
		this.btn = btn;
		// The selection is flipped before the request so the button shows the new state at once.
		// Handler codes 2 and 3 set it again once the server answers, and code 0 (a failure) flips
		// it back. Each request gets its own OperateCollect that reports to this handler.
		if (btn.isSelected()) {
			btn.setSelected(false);
			// A selected button means the asset is already a favourite, so only its id is needed
			// to delete it.
			OperateCollect operateCollect = new OperateCollect(handler,
					application);
			operateCollect.delCollects(assertId);
		} else {
			btn.setSelected(true);
			// An unselected button leads to an add, which sends both the id and the name.
			OperateCollect operateCollect = new OperateCollect(handler,
					application);
			operateCollect.addCollect(assertId, assertName);
		}
	}

	/**
	 * 显示播放预操作类
	 * 
	 * @param application
	 *            application上下文,用于获取应用场景中的一些必要跟应用相关的参数
	 * @param prepareData
	 *            封装需要准备播放的媒资数据
	 */
	private void showPreparePlay(SuperVodApplication application,
			PrepareData prepareData) {

		// A new PreparePlay per request holds this prepareData through its asynchronous charge
		// check.
		PreparePlay preparePlay = new PreparePlay(application, context);
		preparePlay.showPreparePlay(prepareData);
	}

	private void showPrepareChannel(PrepareChannel data,
			SuperVodApplication application) {
		// AddChannel receives the prepared data and carries out the channel addition.
		AddChannel addChannel = new AddChannel(context, application);
		addChannel.addChannelData(data);

	}

	/**
	 * 封装电影对象
	 * 
	 * @param filmAsset
	 * @return
	 */
	private PrepareChannel prepareChannelFilmData(FilmAsset filmAsset) {
		// grade_original becomes the recommend rank and the media type becomes the supported play
		// types.
		PrepareChannel data = new PrepareChannel();
		data.setSupportPlayType(filmAsset.getMediaType());
		data.setAssetId(filmAsset.getId());
		data.setDescrip(filmAsset.getDescrip());
		data.setInfo(filmAsset.getInfo());
		data.setPoster(filmAsset.getPosterUrl());
		data.setRecommendRank(filmAsset.getGrade_original());
		data.setRuntime(filmAsset.getRuntime());
		data.setTitle(filmAsset.getName());
		data.setVolumes(filmAsset.getVolumes());
		return data;
	}

	/**
	 * 封装电视剧对象
	 * 
	 * @param tvAsset
	 * @param pos
	 * @return
	 */
	private PrepareChannel prepareChannelTvData(TvAsset tvAsset, int pos) {
		// Media type, asset id, runtime and title come from the episode at pos, while description,
		// info, poster, rank and volumes come from the series.
		Episode episode = tvAsset.getEpisodeList().get(pos);
		PrepareChannel data = new PrepareChannel();
		data.setSupportPlayType(episode.getMediaType());
		data.setAssetId(episode.getAssetId());
		data.setDescrip(tvAsset.getDescrip());
		data.setInfo(tvAsset.getInfo());
		data.setPoster(tvAsset.getPosterUrl());
		data.setRecommendRank(tvAsset.getGrade_original());
		data.setRuntime(episode.getRunTime());
		data.setTitle(episode.getName());
		data.setVolumes(tvAsset.getVolumes());

		return data;
	}

	private PrepareData prepareFilmData(FilmAsset filmAsset,
			SuperVodApplication application, PlayDevices playDevices) {

		// The hls address is left unset here; PreparePlay fills it in after the charge check
		// succeeds.
		PrepareData prepareData = new PrepareData();

		prepareData.setAssertId(filmAsset.getId());
		prepareData.setName(filmAsset.getName());
		prepareData.setPlayDevices(playDevices);
		prepareData.setSupportPlayType(filmAsset.getMediaType());

		return prepareData;

	}

	private PrepareData prepareTvData(TvAsset tvAsset, int pos,
			SuperVodApplication application, PlayDevices playDevices) {
		PrepareData prepareData = new PrepareData();
		// Same index rule as in prepareChannelTvData: pos must lie inside the episode list.
		Episode episode = tvAsset.getEpisodeList().get(pos);
		prepareData.setAssertId(episode.getAssetId());
		prepareData.setName(episode.getName());
		prepareData.setPlayDevices(playDevices);
		prepareData.setSupportPlayType(episode.getMediaType());
		return prepareData;

	}

}
