/*
 * Binds live channels to rows that show each channel's logo and name, plus the programme airing
 * now and the one after it. The channels and programs lists run in parallel, so getView reads
 * programs at the same position as channels. The current programme is found by matching the
 * Program's current asset id against its item list, and the entry after it is shown as next. Row
 * views are reused through a ViewHolder kept in the view tag.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.bean.ChannelItem;
import com.quadatec.supervod.bean.Program;
import com.quadatec.supervod.bean.ProgramItem;
import com.quadatec.supervod.util.DateUtil;

import java.util.List;

/**
 * 频道视图Item适配器
 */
public class OttLiveListViewAdapter extends CommonAdapter {

	private List<ChannelItem> channels;

	private List<Program> programs;

	private Context context;

	public OttLiveListViewAdapter(Context context, List<ChannelItem> channels, List<Program> programs) {
		super(context);

		this.context = context;
		this.programs = programs;
		this.channels = channels;
		// options is inherited from the parent. The default channel image shows while loading and
		// when the URI is empty, and RGB_565 uses two bytes per pixel with no alpha.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_channel_default)
				.showImageForEmptyUri(R.drawable.bg_channel_default)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		return channels != null ? channels.size() : 0;
	}

	public Object getItem(int i) {
		// Returns null for an empty list, but an index past the end still throws from List.get.
		return channels != null && channels.size() > 0 ? channels.get(i) : null;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {

		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.ottlive_item, null);
			viewHolder = new ViewHolder();

			viewHolder.logo = (ImageView) convertView.findViewById(R.id.channel_logo);
			viewHolder.title = (TextView) convertView.findViewById(R.id.channel_title);
			viewHolder.playbButton = (ImageButton) convertView.findViewById(R.id.curr_play_btn);
			viewHolder.curr_item = (TextView) convertView.findViewById(R.id.channel_curr_program);
			viewHolder.next_item = (TextView) convertView.findViewById(R.id.channel_currnext_program);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Unlike getCount, this needs both lists to be non-null and programs to hold at least
		// position + 1 entries.
		ChannelItem channelItem = channels.get(position);
		Program program = programs.get(position);
		displayImage(imgUrl + channelItem.getPoster(), viewHolder.logo, options);
		viewHolder.title.setText(channelItem.getName());
		// The play button must not take focus, so that a tap on the row still reaches the list's
		// item click handling.
		viewHolder.playbButton.setFocusable(false);

		// A recycled row shows nothing of its earlier channel when the current one is last or absent.
		viewHolder.curr_item.setText("");
		viewHolder.next_item.setText("");
		// The scan does not stop at a match, so if two items share the current asset id, the texts
		// of the later one win.
		for (int i = 0; i < program.getPrograms().size(); i++) {
			ProgramItem item = program.getPrograms().get(i);
			// getCurAsset must be non-null. The entry after the current one is shown as next; when
			// the current one is last, the next text stays empty.
			if (program.getCurAsset().equals(item.getAssetId())) {
				viewHolder.curr_item.setText(DateUtil.longFormatTimeStr(item.getStartTime(), "HH:mm") + "  "
						+ item.getTitle());
				if (i < program.getPrograms().size() - 1) {
					ProgramItem nextitem = program.getPrograms().get(i + 1);
					viewHolder.next_item.setText(DateUtil.longFormatTimeStr(nextitem.getStartTime(), "HH:mm") + "  "
							+ nextitem.getTitle());
				}
			}
		}

		// Row colours alternate: position 0 is black, 1 is gray and 2 is black. Both branches set
		// a colour, so a recycled row never keeps the wrong one.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.color.supervod_list_background_black);
		} else {
			convertView.setBackgroundResource(com.widget.shareplatform.R.color.supervod_list_background_gray);
		}

		return convertView;
	}

	class ViewHolder {

		public ImageView logo;

		public TextView title;

		public ImageButton playbButton;

		public TextView curr_item;

		public TextView next_item;

	}

}
