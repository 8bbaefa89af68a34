/*
 * Shows a channel's details in a title-less dialog with a close button and two play buttons, one
 * for the TV and one for the pad. Each button is enabled or disabled from the media-type flags of
 * the selected list item. Pressing a play button converts the whole ChannelData list into
 * MediaAsset objects and passes them to a new MyChannelUtil, along with the start index and the
 * target device. Data-change and price-change events from that MyChannelUtil are relayed to
 * whatever listener registerChangeData stored. The dialog is built once in the constructor and
 * reused by each detailShow call, which replaces its content.
 */
package com.quadatec.supervod.activity.channel;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout.LayoutParams;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.channel.MyChannelUtil.PlayDataListChange;
import com.quadatec.supervod.activity.play.ExternalPlay.PlayDevices;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.MediaAsset;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelDetail {
	/**
	 * Stays null until registerChangeData is called; the relay below checks for that.
	 */
	private PlayDataListChange dataChangeListener;
	private Dialog dialog;
	private Context context;
	private SuperVodApplication application;

	public ChannelDetail(Context context, SuperVodApplication application) {
		this.context = context;
		this.application = application;
		// The no-title feature must be requested before any content is set, which is why it
		// happens here rather than in detailShow.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void registerChangeData(PlayDataListChange dataChangeListener) {
		this.dataChangeListener = dataChangeListener;
	}

	public void detailShow(final int position, final List<ChannelData> list) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.channeldetail, null);
		int width = (int) context.getResources().getDimension(R.dimen.channeldetail_width);
		int height = (int) context.getResources().getDimension(R.dimen.channeldetail_height);
		LayoutParams params = new LayoutParams(width, height);
		dialog.setContentView(contentView, params);
		Button playtv = (Button) contentView.findViewById(R.id.playtv);
		Button playpad = (Button) contentView.findViewById(R.id.playpad);
		final ImageButton channeldetail_close=(ImageButton) contentView.findViewById(R.id.channeldetail_close);
		channeldetail_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// The TV button's state is set only when stbType is "HD"; otherwise it keeps the layout's
		// default state.
		if (SuperVodApplication.stbType.equals("HD")) {
			// The button is disabled only when both the HD and SD flags are 0; for example HD=0
			// with SD=1 leaves it enabled.
			if (list.get(position).getMediaType().getHD() == 0 && list.get(position).getMediaType().getSD() == 0) {
				playtv.setSelected(true);
				playtv.setEnabled(false);
			} else {
				playtv.setSelected(false);
				playtv.setEnabled(true);
			}
		}
		// The pad button depends only on the Phone flag, not on the Pad flag.
		if (list.get(position).getMediaType().getPhone() == 0) {
			playpad.setSelected(true);
			playpad.setEnabled(false);
		} else {
			playpad.setSelected(false);
			playpad.setEnabled(true);
		}
		dialog.show();
		playtv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A new MyChannelUtil is made on each click, with the relay registered so its
				// events reach dataChangeListener.
				MyChannelUtil myChannelUtil = new MyChannelUtil(context, application);
				myChannelUtil.register(playDataListChange);
				// The whole list is converted, and position selects the starting item.
				List<MediaAsset> listmediaAssert = parseChannelDataToMediaAsset(list);
				myChannelUtil.playList(listmediaAssert, position, PlayDevices.playTv);
			}
		});

		playpad.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Pad playback needs API level 13 (HONEYCOMB_MR2) or later; on older devices a
				// low-version dialog is shown instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					MyChannelUtil myChannelUtil = new MyChannelUtil(context, application);
					myChannelUtil.register(playDataListChange);
					List<MediaAsset> listmediaAssert = parseChannelDataToMediaAsset(list);
					myChannelUtil.playList(listmediaAssert, position, PlayDevices.playPad);
				} else {
					com.quadatec.supervod.util.Dialog.showLowVersionDialog(context);
				}

			}
		});

	}

	/**
	 * Copies each item field by field in list order, so indexes match the input; id becomes
	 * assetId and posterUrl becomes poster. An empty list gives an empty result.
	 */
	private List<MediaAsset> parseChannelDataToMediaAsset(List<ChannelData> listmediaasset) {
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

	/**
	 * Forwards both callbacks unchanged, and does nothing when no listener has been registered.
	 */
	private PlayDataListChange playDataListChange = new PlayDataListChange() {

		@Override
		public void dataChange() {
			if (dataChangeListener != null) {
				dataChangeListener.dataChange();
			}
		}

		@Override
		public void priceChange(List<Map> list) {
			if (dataChangeListener != null) {
				dataChangeListener.priceChange(list);
			}

		}

	};
}
