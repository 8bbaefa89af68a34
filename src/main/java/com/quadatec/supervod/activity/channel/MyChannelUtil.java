/*
 * Plays a My Channel list through a chain of asynchronous callbacks. playList asks PlayCategory
 * for every asset's media type, and getPrice then fetches all prices. getPrice writes each row's
 * state to the MyChannel database and notifies the registered PlayDataListChange. Only after that
 * is the start asset played, either directly or after showCharge's payment. The given list is
 * modified in place with the fetched media types, and every step expects one answer per asset.
 */
package com.quadatec.supervod.activity.channel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.Toast;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.play.ExternalPlay;
import com.quadatec.supervod.activity.play.ExternalPlay.PlayDevices;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.AuthCharge;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.bean.MediaAsset.MediaType;
import com.quadatec.supervod.bean.MediaTypeId;
import com.quadatec.supervod.bean.PayCharge;
import com.quadatec.supervod.pay.AlertMessage;
import com.quadatec.supervod.rcserver.request.PlayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的频道的播放：播放列表前取各资源的播放类型(PlayCategory)和价格(GetPrice)，起始资源免费时直接播放，
 * 收费时经确认付费(PayChargeProcess)后播放，再由ExternalPlay在电视或手机上播放整个列表。
 * 列表正在机顶盒上播放时，deliverPlayList把数据库中的列表重新发给机顶盒。
 * 每张卡只有一个我的频道列表，列表ID即卡号，登录时写入application.listId。
 */
public class MyChannelUtil {

	/**
	 * 频道行的播放状态。序号即数据库playstate的值和ChannelData.getPlaystate()：0 正常，1 正在播放，
	 * 2 下线或播放失败，所以顺序不能改
	 */
	public enum ChannelState {
		NORMAL, PLAY, DELETE
	}

	/**
	 * 列表数据变化的回调
	 */
	public interface PlayDataListChange {
		/**
		 * 行的状态已写入数据库，需重新读取
		 */
		void dataChange();

		/**
		 * 每个有价格的资源一个Map："assertId"为资源ID，"price"为价格(分)的字符串
		 */
		void priceChange(List<Map> list);
	}

	private Context context;
	private SuperVodApplication application;
	/**
	 * This is set by register and is called without a null check once a price lookup succeeds, so
	 * register must come before playList.
	 */
	private PlayDataListChange playDataListChange;

	public MyChannelUtil(Context context, SuperVodApplication application) {
		this.context = context;
		this.application = application;
	}

	public void register(PlayDataListChange playDataListChange) {
		this.playDataListChange = playDataListChange;
	}

	/**
	 * 从position开始播放列表。先取各资源当前的播放类型，起始资源不能在playDevices上播放时提示；
	 * 再取价格，通知价格并把每行的状态(有状态码的为DELETE，其余NORMAL)写入数据库
	 * 
	 * @param list
	 *            整个列表，顺序与行相同
	 * @param position
	 *            起始资源在list中的位置
	 */
	public void playList(final List<MediaAsset> list, final int position, final PlayDevices playDevices) {
		PlayCategory playCategory = new PlayCategory(application, context);
		playCategory.registerPlayCategory(new PlayCategory.GetListenerChange() {

			@Override
			public void onSuccess(List<MediaTypeId> listMediaType) {
				// Matching ignores case, and every asset with that id gets the fetched type.
				// Assets without a match keep their earlier type.
				for (MediaTypeId mediaTypeId : listMediaType) {
					for (MediaAsset mediaAsset : list) {
						if (mediaAsset.getId().equalsIgnoreCase(mediaTypeId.getAssetId())) {
							mediaAsset.setMediaType(mediaTypeId.getMediaType());
						}
					}
				}
				// Only the start asset is checked against the device; other items in the list are
				// not.
				if (isPlay(list.get(position).getMediaType(), playDevices)) {
					getPrice(list, position, playDevices);
				} else {
					Toast.makeText(context, context.getString(R.string.detail_nodevice), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailture(String errorString) {
				new AlertMessage(context, errorString).show();
			}
		});
		playCategory.startGetPlayCategory(getAssetIds(list));
	}

	/**
	 * 回到正在播放的电视遥控页面
	 */
	public void playCurList() {
		ExternalPlay.getNewInstance().deliverPlaying(context);
	}

	/**
	 * 我的频道列表正在机顶盒上播放时，把数据库中的列表发给机顶盒，从正在播放的资源接着播放；
	 * 否则什么也不做
	 */
	public void deliverPlayList() {
		// All three conditions must hold: a session is up, the current list is this card's list,
		// and its type is a play list rather than a single.
		if (application.playStatus && application.curListId.equalsIgnoreCase(application.listId)
				&& application.listType == PlayList.PlayListType.PlayList.getType()) {
			List<MediaAsset> list = new ArrayList<MediaAsset>();
			int index = -1;
			// Rows are added in the order the query returns them, and that becomes the order sent
			// to the set-top box. If the third row is playing, index becomes 2.
			Cursor cursor = MyChannel.getNewInstance(context).queryMyChannel(application.curuser.user);
			while (cursor.moveToNext()) {
				MediaAsset mediaAsset = new MediaAsset();
				mediaAsset.setAssetId(cursor.getString(cursor.getColumnIndex("assetId")));
				mediaAsset.setName(cursor.getString(cursor.getColumnIndex("title")));
				if (mediaAsset.getId().equalsIgnoreCase(application.curContentId)) {
					index = list.size();
				}
				list.add(mediaAsset);
			}
			cursor.close();
			// 正在播放的资源已不在列表中时不发：无效的序号得到失败应答，VideoService随之结束电视会话
			if (index >= 0) {
				ExternalPlay.getNewInstance().deliverPlayList(application, index, list);
			}
		}
	}

	/**
	 * 电视：HD机顶盒播HD或SD片源，SD机顶盒只播SD；手机：支持手机
	 */
	private boolean isPlay(MediaType mediaType, PlayDevices playDevices) {
		// For the phone only the phone flag matters, and stbType is not read.
		if (playDevices == PlayDevices.playPad) {
			return mediaType.getPhone() == 1;
		}
		if (SuperVodApplication.stbType.equalsIgnoreCase("HD")) {
			return mediaType.getHD() == 1 || mediaType.getSD() == 1;
		} else if (SuperVodApplication.stbType.equalsIgnoreCase("SD")) {
			return mediaType.getSD() == 1;
		}
		// Any stbType other than HD or SD rejects TV playback.
		return false;
	}

	/**
	 * 一次取整个列表的价格，应答每个资源一项，顺序与list相同
	 */
	private void getPrice(final List<MediaAsset> list, final int position, final PlayDevices playDevices) {
		GetPrice getPrice = new GetPrice(application, context);
		getPrice.registerGetPriceListener(new GetPrice.IGetPrice() {

			@Override
			public void onSuccess(List<AuthCharge> listAuthCharge) {
				// listPrice gets an entry only for assets without a state code. listState gets one
				// entry per asset, so it stays aligned with list for MyChannel.update.
				List<Map> listPrice = new ArrayList<Map>();
				List<ChannelState> listState = new ArrayList<ChannelState>();
				for (int i = 0; i < list.size(); i++) {
					// The response is read by list position, so it must have at least as many
					// entries as the list.
					AuthCharge authCharge = listAuthCharge.get(i);
					if (isEmpty(authCharge.getStateCode())) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("assertId", list.get(i).getId());
						map.put("price", String.valueOf(authCharge.getPrice()));
						listPrice.add(map);
						listState.add(ChannelState.NORMAL);
					} else {
						listState.add(ChannelState.DELETE);
					}
				}
				// The database is written before the listeners run, so that dataChange rereads the
				// new states.
				MyChannel.getNewInstance(context).update(application.curuser.user, list, listState);
				playDataListChange.dataChange();
				playDataListChange.priceChange(listPrice);

				// For the start asset, a state code shows its message and price 0 plays with the
				// returned hls address. Any other price asks the user to pay.
				AuthCharge authCharge = listAuthCharge.get(position);
				if (!isEmpty(authCharge.getStateCode())) {
					new AlertMessage(context, authCharge.getStateMsg()).show();
				} else if (authCharge.getPrice() == 0) {
					play(list, position, authCharge.getHls(), playDevices);
				} else {
					showCharge(list, position, authCharge.getPrice(), playDevices);
				}
			}

			@Override
			public void onFailture(String failtureMessage) {
				new AlertMessage(context, failtureMessage).show();
			}
		});
		getPrice.startGetPrice(getAssetIds(list));
	}

	/**
	 * 确认起始资源的价格后付费，付费成功即播放
	 */
	private void showCharge(final List<MediaAsset> list, final int position, final int price,
			final PlayDevices playDevices) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.tip);
		// The price is in cents, and dividing by 100.0 gives currency units. For example, 250 is
		// shown as 2.5.
		builder.setMessage(String.format(context.getString(R.string.detail_txt_price), price / 100.0));
		builder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				PayChargeProcess payChargeProcess = new PayChargeProcess(application, context);
				payChargeProcess.registerPayCharge(new PayChargeProcess.IPayCharge() {

					@Override
					public void onSuccess(List<PayCharge> listPayCharge) {
						if (listPayCharge != null && listPayCharge.size() > 0) {
							PayCharge payCharge = listPayCharge.get(0);
							if (!isEmpty(payCharge.getStateCode())) {
								new AlertMessage(context, payCharge.getStateMsg()).show();
							} else {
								play(list, position, payCharge.getHls(), playDevices);
							}
						}
					}

					@Override
					public void onFailture(String errorString) {
						new AlertMessage(context, errorString).show();
					}
				});
				// Payment covers only the start asset, and the same price in cents is sent as a
				// string.
				payChargeProcess.startPayCharge(list.get(position).getId(), String.valueOf(price));
			}
		});
		builder.setNegativeButton(context.getString(R.string.dialog_cancel), null);
		// Without cancelling, the user must choose confirm or cancel.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * The whole list and the start position are passed on, so ExternalPlay continues through the
	 * list from that item.
	 */
	private void play(List<MediaAsset> list, int position, String hls, PlayDevices playDevices) {
		MediaAsset mediaAsset = list.get(position);
		ExternalPlay.getNewInstance().playListVideo(position, mediaAsset.getId(), mediaAsset.getName(), hls,
				mediaAsset.getMediaType(), list, playDevices, application, context);
	}

	/**
	 * The ids are joined with commas and no trailing separator. For example, ids A and B give
	 * "A,B", and an empty list gives "".
	 */
	private String getAssetIds(List<MediaAsset> list) {
		StringBuilder assetIds = new StringBuilder();
		for (MediaAsset mediaAsset : list) {
			if (assetIds.length() > 0) {
				assetIds.append(",");
			}
			assetIds.append(mediaAsset.getId());
		}
		return assetIds.toString();
	}

	private boolean isEmpty(String stateCode) {
		return stateCode == null || stateCode.equals("");
	}
}
