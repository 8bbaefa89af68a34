/*
 * Fills grid cells from a list of ChannelItem, each showing the channel logo through the inherited
 * displayImage and the channel name. Cells are recycled with a ViewHolder kept as the view tag,
 * and a null list gives an empty grid.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.bean.ChannelItem;

import java.util.List;

/**
 * 回看频道网格适配器: one item_tvback cell per channel, its logo and name.
 */
public class ChannelAdapter extends CommonAdapter {

	private Context context;
	private List<ChannelItem> channels;

	public ChannelAdapter(Context context, List<ChannelItem> channels) {
		super(context);
		this.context = context;
		// Kept by reference, not copied, so the caller's later edits to the list are what the grid
		// reads.
		this.channels = channels;
		// Logos show the default channel image while loading or when the path is empty.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_channel_default)
				.showImageForEmptyUri(R.drawable.bg_channel_default)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return channels != null ? channels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflated only when nothing is recycled; the holder in the tag spares findViewById on
		// reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_tvback, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.channel_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.channel_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ChannelItem channelItem = channels.get(position);
		// The full URL is the inherited imgUrl prefix plus the relative poster path.
		displayImage(imgUrl + channelItem.getPoster(), viewHolder.icon, options);
		viewHolder.name.setText(channelItem.getName());
		return convertView;
	}

	class ViewHolder {
		public ImageView icon;
		public TextView name;
	}
}
