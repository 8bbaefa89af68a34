/*
 * Shows the current user's saved channels in a draggable list, with a price string per row, and
 * lets the user play, open, reorder and delete them. The rows in listchannelData and the entries
 * in listprice are parallel lists that share indexes, so every reorder, removal or price update
 * changes both together. updatePlayState reloads the rows from the MyChannel store and marks the
 * playing row using state held on the application object. Edits stay in memory until the edit
 * button is pressed again. That press saves the list, reloads it and calls deliverPlayList.
 */
package com.quadatec.supervod.activity.channel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.play.ExternalPlay;
import com.quadatec.supervod.adapter.ChannelListAdapter;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.customview.DraggableListView;
import com.quadatec.supervod.rcserver.request.PlayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.channelshow)
public class MyChannelShow extends BaseActivity {

	/**
	 * Channel rows, refilled in place by setData; the adapter is built on this same list object,
	 * so it must be cleared and refilled rather than replaced.
	 */
	private List<ChannelData> listchannelData = new ArrayList<ChannelData>();
	/**
	 * Price text per channel, index-aligned with listchannelData; an empty string means no price
	 * is known for that row.
	 */
	private List<String> listprice = new ArrayList<String>();
	@InjectView(R.id.channelshow_back)
	Button channelshow_back;
	@InjectView(R.id.channel_edit)
	Button channel_edit;
	@InjectView(R.id.channelshow_draglistviwe)
	DraggableListView channelshow_draglistviwe;
	private ChannelListAdapter channelAdapter;
	private MyChannel myChannel = null;
	private SuperVodApplication application;
	private Context context;

	private String curListId; // 当前的列表id
	private String curContentId = "";
	private int curlistType; // 当前的列表类型
	private boolean playStatus; // 当前是否可以播放
	private String listId;
	private int listType;
	/**
	 * Index of the row found playing in the last setData pass, or -1 when no row matched.
	 */
	private int curPositon = -1;
	private Handler handler_play = new Handler();
	/**
	 * True while in edit mode: the drop and delete callbacks are active and play-button taps are
	 * ignored.
	 */
	private boolean edit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myChannel = MyChannel.getNewInstance(this);
		application = (SuperVodApplication) getApplication();
		context = this;
		// Loads the rows first so initPrice can add one empty price per row; with an empty store
		// both lists stay empty.
		updatePlayState();
		initPrice();

		initDragListView();
		initListener();

	}

	private void initPrice() {
		if (listchannelData != null && listchannelData.size() > 0) {
			for (int i = 0; i < listchannelData.size(); i++) {
				listprice.add("");
			}
		}
	}

	private void initListener() {
		channelshow_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Desktop.switchActivityBack();
			}
		});

		channel_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving edit mode switches row taps back to opening the detail view and turns
				// off the drop listener, then persists and reloads the list.
				if (edit) {
					edit = false;
					channel_edit
							.setText(context.getResources().getString(
									R.string.mychannel_edit));
					channelshow_draglistviwe.setDropListener(null);
					channelshow_draglistviwe
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {

									ChannelDetail channelDetail = new ChannelDetail(
											context, application);
									channelDetail
											.registerChangeData(playListChange);
									channelDetail.detailShow(position,
											listchannelData);

								}
							});
					channelAdapter.setFlag(false);
					channelAdapter.notifyDataSetChanged();
					// Saving must come before updatePlayState, because setData rebuilds
					// listchannelData from the store and would otherwise discard the reordering
					// and deletions.
					saveChannel();

					updatePlayState();
					MyChannelUtil myChannelUtil = new MyChannelUtil(context,
							application);
					myChannelUtil.deliverPlayList();
				} else {
					edit = true;
					channel_edit
							.setText(context.getResources().getString(
									R.string.mychannel_ok));
					channelshow_draglistviwe.setDropListener(onDrop);
					channelshow_draglistviwe
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {

								}
							});
					channelAdapter.setFlag(true);
					channelAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the rows and redraws once, one second after each start, so any change in the
		// application's play state is picked up.
		handler_play.postDelayed(new Runnable() {

			@Override
			public void run() {
				updatePlayState();
				channelAdapter.notifyDataSetChanged();
			}
		}, 1000);
	}

	private void updatePlayState() {
		initplaystateinfo();
		setData();
	}

	private void saveChannel() {
		// Deleting all rows first and then inserting the whole list makes the stored order follow
		// the screen and leaves no old rows behind.
		myChannel.delAllChannel(application.curuser.user);
		myChannel.insert(application.curuser.user, listchannelData);
	}

	private void initDragListView() {
		
		// Re-fetches the same view id that the field was injected with before the adapter is
		// attached.
		channelshow_draglistviwe = (DraggableListView) findViewById(R.id.channelshow_draglistviwe);
		channelAdapter = new ChannelListAdapter(context, listchannelData, listprice);
		channelAdapter.setImageListener(imageButtonListener);
		// Starts outside edit mode, with no drop listener; a row tap opens ChannelDetail, which
		// reports changes back through playListChange.
		channelAdapter.setFlag(false);
		channelshow_draglistviwe.setAdapter(channelAdapter);
		channelshow_draglistviwe.setDropListener(null);
		channelshow_draglistviwe.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ChannelDetail channelDetail = new ChannelDetail(context,
						application);
				channelDetail.registerChangeData(playListChange);
				channelDetail.detailShow(position, listchannelData);

			}
		});

	}

	private ChannelListAdapter.ImageButtonListener imageButtonListener = new ChannelListAdapter.ImageButtonListener() {

		@Override
		public void setPlayListener(MyChannelUtil.ChannelState sta, int position) {
			// Both cases are ignored while editing.
			switch (sta) {
			case PLAY: {
				// PLAY builds a fresh MyChannelUtil that notifies playListChange and calls
				// playCurList.
				if (!edit) {
					MyChannelUtil myChannelUtil = new MyChannelUtil(context,
							application);
					myChannelUtil.register(playListChange);
					myChannelUtil.playCurList();
				}
				break;
			}

			case DELETE:{
				// A DELETE-state button plays the whole converted list, starting from the tapped
				// position, on the TV device.
				if (!edit) {
					MyChannelUtil myChannelUtil = new MyChannelUtil(context,
							application);
					myChannelUtil.register(playListChange);
					// Converts every row, in order, so position still indexes the same channel in the
					// list handed to playList.
					List<MediaAsset> listmediaAssert = parseChannelDataToMediaAsset(listchannelData);
					myChannelUtil.playList(listmediaAssert, position,
							ExternalPlay.PlayDevices.playTv);
				}
			}
				break;
				
			default:
				break;
			}
		}

		@Override
		public void deleteList(int position) {
		}

	};

	private MyChannelUtil.PlayDataListChange playListChange = new MyChannelUtil.PlayDataListChange() {

		@Override
		public void dataChange() {
			updatePlayState();
			channelAdapter.notifyDataSetChanged();
		}

		@Override
		public void priceChange(List<Map> list_price) {
			// Rebuilds listprice from scratch in channel order, so it stays index-aligned even
			// when list_price is in another order or lacks some channels. For each channel, the
			// first entry whose assertId equals the channel id (ignoring case) gives the price.
			// Its price string must parse as a float and is divided by 100, so "1250" becomes 12.5
			// and is shown as "12.5". A channel with no matching entry gets "".
			updatePlayState();
			listprice.clear();
			for (int i = 0; i < listchannelData.size(); i++) { // 频道
				boolean flag_price = true;
				for (int j = 0; j < list_price.size(); j++) { // 判断资源价格

					if (listchannelData
							.get(i)
							.getId()
							.equalsIgnoreCase(
									list_price.get(j).get("assertId").toString())) {
						String price = (String) list_price.get(j).get("price");
						float floatprice = Float.valueOf(price) / 100;

						listprice.add(String.valueOf(floatprice));
						flag_price = false;
						break;
					}
				}

				if (flag_price)
					listprice.add("");

			}
			channelAdapter.notifyDataSetChanged();
		}
	};

	private DraggableListView.DropListener onDrop = new DraggableListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			// Moves the price entry the same way as the row; for prices [a, b, c] and a drop from
			// 0 to 2, remove gives [b, c] and add at 2 gives [b, c, a].
			channelAdapter.reorder(from, to);
			listprice.add(to, listprice.remove(from));
			channelAdapter.notifyDataSetChanged();
		}

		@Override
		public void onDeleteClicked(int index) {
			final int pos = index;
			final ChannelData channelData = (ChannelData) channelAdapter
					.getItem(pos);

			// A channel whose play state is 1 is not removed: only a notice is shown, and both of
			// its buttons just close it.
			if (channelData.getPlaystate() == 1) {
				AlertDialog dialog = null;
				AlertDialog.Builder alBuilder = new AlertDialog.Builder(
						MyChannelShow.this);
				alBuilder.setTitle(context.getResources().getString(
						R.string.mychannel_tip));
				alBuilder.setMessage(context.getResources().getString(
						R.string.mychannel_nodel));
				alBuilder.setPositiveButton(context.getResources()
						.getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
							}
						});
				alBuilder.setNegativeButton(context.getResources()
						.getString(R.string.cancle),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
							}
						});
				dialog = alBuilder.create();
				dialog.show();
			} else {
				// Otherwise the user is asked to confirm, with the channel named. Only OK removes
				// the row and its price at the same index, which keeps the two lists aligned. The
				// change stays in memory until edit mode is left and saveChannel runs.
				new AlertDialog.Builder(context)
						.setTitle(
								context.getResources().getString(
										R.string.mychannel_del))
						.setMessage(
								context.getResources().getString(
										R.string.mychannel_commitDel)
										+ listchannelData.get(pos).getName())
						.setCancelable(true)
						.setPositiveButton(
								context.getResources()
.getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										channelAdapter.remove(pos);
										listprice.remove(pos);
										channelAdapter.notifyDataSetChanged();
									}
								})
						.setNegativeButton(
								context.getResources().getString(
										R.string.cancle),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).show();
			}

		}
	};

	/**
	 * Copies the listed fields of each ChannelData into a new MediaAsset, keeping list order; an
	 * empty input gives an empty list.
	 */
	private List<MediaAsset> parseChannelDataToMediaAsset(
			List<ChannelData> listmediaasset) {

		List<MediaAsset> listplaydata = new ArrayList<MediaAsset>();
		for (int i = 0; i < listmediaasset.size(); i++) {
			MediaAsset mediaAsset = new MediaAsset();
			mediaAsset.setInfo(listmediaasset.get(i).getInfo());
			mediaAsset.setMediaType(listmediaasset.get(i).getMediaType());
			mediaAsset.setGrade(listmediaasset.get(i).getGrade());
			mediaAsset.setTemplate(listmediaasset.get(i).getTemplate());
			mediaAsset.setAssetId(listmediaasset.get(i).getId());
			mediaAsset.setDescrip(listmediaasset.get(i).getDescrip());
			mediaAsset.setPoster(listmediaasset.get(i).getPosterUrl());
			mediaAsset.setRunTime(listmediaasset.get(i).getRuntime());
			mediaAsset.setName(listmediaasset.get(i).getName());
			mediaAsset.setVolumes(listmediaasset.get(i).getVolumes());
			listplaydata.add(mediaAsset);
		}

		return listplaydata;
	}

	private void initplaystateinfo() {
		// Takes a snapshot of the application's current playback state for setData to compare
		// against.
		curListId = application.curListId;
		curContentId = application.curContentId;
		curlistType = application.listType;
		playStatus = application.playStatus;
		listId = application.listId;
		// The list type that setData compares against is fixed to the PlayList type rather than
		// read from the application.
		listType = PlayList.PlayListType.PlayList.getType();
	}

	private void setData() {
		listchannelData.clear();
		// Resets before scanning so that an old index never survives a reload in which no row is
		// playing.
		curPositon = -1;
		Cursor cursor = myChannel.queryMyChannel(application.curuser.user);
		// moveToFirst plus a loop bounded by getCount visits each row once; an empty cursor skips
		// the loop.
		cursor.moveToFirst();
		for (int j = 0; j < cursor.getCount(); j++) {
			ChannelData mediaAsset = new ChannelData();
			mediaAsset.setName(cursor.getString(cursor
					.getColumnIndex("title")));
			mediaAsset.setPoster(cursor.getString(cursor
					.getColumnIndex("poster")));
			mediaAsset.setGrade(cursor.getFloat(cursor
					.getColumnIndex("recommendRank")));
			mediaAsset.setDescrip(cursor.getString(cursor
					.getColumnIndex("descrip")));
			mediaAsset.setVolumes(cursor.getInt(cursor
					.getColumnIndex("volumes")));
			mediaAsset.setAssetId(cursor.getString(cursor
					.getColumnIndex("assetId")));

			MediaAsset.MediaType mediaType = new MediaAsset().new MediaType();
			mediaType.setHD(cursor.getInt(cursor
					.getColumnIndex("hasHD")));
			mediaType.setSD(cursor.getInt(cursor
					.getColumnIndex("hasSD")));
			mediaType.setPhone(cursor.getInt(cursor
					.getColumnIndex("hasPhone")));
			mediaType.setPad(cursor.getInt(cursor
					.getColumnIndex("hasPad")));
			mediaAsset.setMediaType(mediaType);
			mediaAsset.setRunTime(cursor.getLong(cursor
					.getColumnIndex("runtime")));
			mediaAsset.setInfo(cursor.getString(cursor
					.getColumnIndex("info")));
			boolean curPlay = false;
			// A row counts as playing only when playback is on, the application's list id and type
			// match this playlist, and the playing content id equals the row's assetId, with ids
			// compared ignoring case.
			if (playStatus
					&& listId.equalsIgnoreCase(curListId)
					&& listType == curlistType
					&& curContentId
							.equalsIgnoreCase(cursor.getString(cursor
									.getColumnIndex("assetId")))) {
				curPlay = true;
				curPositon = j;
				mediaAsset.setPlaystate(MyChannelUtil.ChannelState.PLAY.ordinal());
			}
			if (!curPlay) {
				// Otherwise the stored playstate decides: 2 maps to DELETE and any other value
				// maps to NORMAL.
				if (cursor
						.getInt(cursor
								.getColumnIndex("playstate")) == 2) {
					mediaAsset.setPlaystate(MyChannelUtil.ChannelState.DELETE.ordinal()); // 表示当前资源已经下线
				} else {
					mediaAsset.setPlaystate(MyChannelUtil.ChannelState.NORMAL.ordinal());
				}
			}
			mediaAsset.setPrice(0);
			listchannelData.add(mediaAsset);

			cursor.moveToNext();
		}
		cursor.close();
	}

}
