/*
 * Backs an expandable list in which each group is a channel type and each child is one channel,
 * shown with its logo, name, current programme and next programme. Channel rows come from each
 * group's own list. programs is one flat list covering all groups in order, so getChild turns a
 * group and child pair into a flat index. Tapping a row's title area starts live playback through
 * a PlayTVLiveChannel built once in the constructor, and the detail button opens ProgramDetails
 * for that channel.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.live.PlayTVLiveChannel;
import com.quadatec.supervod.activity.live.ProgramDetails;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.Channel;
import com.quadatec.supervod.bean.ChannelItem;
import com.quadatec.supervod.bean.Program;
import com.quadatec.supervod.bean.ProgramItem;
import com.quadatec.supervod.util.DateUtil;
import com.quadatec.supervod.util.NetworkUtil;

import java.util.List;

/**
 * 频道节目单Item适配器
 */
public class ProgramExpandableListAdapter extends BaseExpandableListAdapter {

	private List<Channel> channels;

	private List<Program> programs;

	private Context context;

	/**
	 * Stays true unless the constructor's network check turns it off, and it takes effect only
	 * through denyNetworkDownloads.
	 */
	private boolean isLoadImage = true;

	private Drawable expandDrawable = null;

	private Drawable shrinkDrawable = null;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	protected DisplayImageOptions options;
	
	protected String imgUrl = "";
	
	/**
	 * Built once from the application and handler given to the constructor, and reused by the
	 * click listener of every row.
	 */
	private PlayTVLiveChannel playTVLiveChannel = null;
	
	private Handler handler;
	private SuperVodApplication application = null;
	public ProgramExpandableListAdapter(Context context, List<Channel> channels, List<Program> programs,
			SuperVodApplication application,Handler handler) {
		this.application = application;
		this.handler = handler;
		playTVLiveChannel = new PlayTVLiveChannel(this.application,this.handler);
		// Network image downloads are blocked only when a network is available,
		// NetworkUtil.getNetworkType returns 0 and the desktop image setting is off. With no
		// network at all, the flag stays true.
		if (NetworkUtil.isNetworkAvailable(context)) {
			if (NetworkUtil.getNetworkType(context) == 0) {
				if (!Desktop.getImageSettingSharePerference()) {
					isLoadImage = false;
				}
			}
		}
		this.context = context;
		this.channels = channels;
		this.programs = programs;
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_channel_default)
				.showImageForEmptyUri(R.drawable.bg_channel_default).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Poster paths are appended to this prefix. It is read only once here, so a later change
		// to pub_img_url is not seen by this adapter.
		imgUrl = SuperVodApplication.pub_img_url;

		expandDrawable = this.context.getResources().getDrawable(R.drawable.homepage_group_button_expand);
		// setCompoundDrawables draws with the bounds already set on the drawable, so the bounds
		// are fixed here to the drawable's minimum size.
		expandDrawable.setBounds(0, 0, expandDrawable.getMinimumWidth(), expandDrawable.getMinimumHeight());

		shrinkDrawable = this.context.getResources().getDrawable(R.drawable.homepage_group_button_shrink);
		shrinkDrawable.setBounds(0, 0, shrinkDrawable.getMinimumWidth(), shrinkDrawable.getMinimumHeight());

		// The loader comes from ImageLoader.getInstance, which is shared, so this flag also
		// reaches other users of that instance.
		imageLoader.denyNetworkDownloads(!isLoadImage);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		imageLoader.displayImage(uri, imageView, options);
	}


	@Override
	public int getGroupCount() {
		return channels != null ? channels.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose channel list is null counts as empty, but channels itself must be non-null
		// here.
		return channels.get(groupPosition).getListchannel() != null ? channels.get(groupPosition).getListchannel()
				.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the group's type text, the same string that getGroupView shows.
		return channels != null ? channels.get(groupPosition).getType() : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (programs != null) {
			int childP = 0;
			// Sums the child counts of all earlier groups and adds childPosition. With groups of 3
			// and 2 channels, group 1 child 1 maps to 3 + 1 = 4. The programs list must follow the
			// same group order and sizes.
			for (int i = 0; i < groupPosition; i++) {
				childP += getChildrenCount(i);
			}
			childP += childPosition;
			return programs.get(childP);
		} else {
			return null;
		}
	}

	public ChannelItem getChannelItem(int groupPosition, int childPosition) {
		return channels != null ? channels.get(groupPosition).getListchannel().get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.home_listview_group, parent, false);
			textView = (TextView) convertView.findViewById(R.id.groupName);
			// The tag holds the TextView itself, not a holder object.
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}

		textView.setText(channels.get(groupPosition).getType());

		// An open group gets the expand drawable and a closed group gets the shrink drawable, both
		// on the right side of the text.
		if (isExpanded) {
			textView.setCompoundDrawables(null, null, expandDrawable, null);
		} else {
			textView.setCompoundDrawables(null, null, shrinkDrawable, null);
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.program_item, null);
			viewHolder = new ViewHolder();

			viewHolder.item_image = (ImageView) convertView.findViewById(R.id.channel_logo);
			viewHolder.item_title = (TextView) convertView.findViewById(R.id.channel_title);
			viewHolder.item_current = (TextView) convertView.findViewById(R.id.channel_curr_program);
			viewHolder.item_next = (TextView) convertView.findViewById(R.id.channel_currnext_program);
			viewHolder.itemButton = (ImageButton) convertView.findViewById(R.id.show_detail_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The alternation restarts in each group because it uses childPosition.
		if (childPosition % 2 == 0) {
			convertView.setBackgroundResource(R.color.supervod_list_background_black);
		} else {
			convertView.setBackgroundResource(com.widget.shareplatform.R.color.supervod_list_background_gray);
		}

		final ChannelItem channelItem = getChannelItem(groupPosition, childPosition);
		// program must be non-null here, and getChild returns null when programs is null.
		Program program = (Program) getChild(groupPosition, childPosition);
		displayImage(imgUrl + channelItem.getPoster(), viewHolder.item_image, options);
		viewHolder.item_title.setText(channelItem.getName());

		// This uses the same current/next lookup as the channel list. getCurAsset must be
		// non-null, and next stays empty when the current item is last (current too when absent).
		viewHolder.item_current.setText("");
		viewHolder.item_next.setText("");
		for (int i = 0; i < program.getPrograms().size(); i++) {
			ProgramItem item = program.getPrograms().get(i);
			if (program.getCurAsset().equals(item.getAssetId())) {
				viewHolder.item_current.setText(DateUtil.longFormatTimeStr(item.getStartTime(), "HH:mm") + "  "
						+ item.getTitle());
				if (i < program.getPrograms().size() - 1) {
					ProgramItem nextitem = program.getPrograms().get(i + 1);
					viewHolder.item_next.setText(DateUtil.longFormatTimeStr(nextitem.getStartTime(), "HH:mm") + "  "
							+ nextitem.getTitle());
				}
			}
		}

		// Listeners are set again on every bind, so they capture this row's channelItem rather
		// than the one a recycled view last showed.
		viewHolder.itemButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProgramDetails.class);
				intent.putExtra("channelId", channelItem.getChannelId());
				// Only the channel id is passed on, and the details screen is started through
				// Desktop under the name ProgramDetails.
				Desktop.startActivity("ProgramDetails",intent);
			}
		});

		LinearLayout titleLayout = (LinearLayout) convertView.findViewById(R.id.channel_layout);		
		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Playback goes through the single PlayTVLiveChannel instance and is given this
				// adapter's context.
				playTVLiveChannel.playTVLive(channelItem.getChannelId(), context);
				Log.i("devlog",channelItem.getChannelId());
			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolder {

		public ImageView item_image;

		public TextView item_title;

		public ImageButton itemButton;

		public TextView item_current;

		public TextView item_next;

	}

}
