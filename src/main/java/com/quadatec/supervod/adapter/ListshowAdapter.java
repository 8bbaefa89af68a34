/*
 * Binds a list of MediaAsset entries to recycled rows that show a poster, a title, the first info
 * segment, a halved star rating, a score text and a badge. getView reuses inflated rows through a
 * ViewHolder kept in the view tag and alternates black and gray backgrounds by position. Posters
 * load through displayImage from CommonAdapter, using its imgUrl prefix and options. The badge's
 * visibility depends on the static SuperVodApplication.stbType and on the asset's media type
 * flags.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.MediaAsset;

import java.util.List;

public class ListshowAdapter extends CommonAdapter {
	private Context context;
	private List<? extends MediaAsset> listAsset;

	public ListshowAdapter(Context context,
			List<? extends MediaAsset> listAsset) {
		super(context);
		this.context = context;
		this.listAsset = listAsset;
	}

	@Override
	public int getCount() {
		return listAsset.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; for a non-empty list the position must be in
		// range or get throws.
		return listAsset != null && listAsset.size() > 0 ? listAsset
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle, so one is inflated and each child
		// is looked up once and kept in the tag; later binds then skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listshow_item, null);
			viewHolder = new ViewHolder();
			viewHolder.item_image = (ImageView) convertView
					.findViewById(R.id.item_image);
			viewHolder.multi_image = (ImageView) convertView
					.findViewById(R.id.multi_img);
			viewHolder.item_title = (TextView) convertView
					.findViewById(R.id.item_title);
			viewHolder.item_info = (TextView) convertView
					.findViewById(R.id.item_info);
			viewHolder.item_rate = (RatingBar) convertView
					.findViewById(R.id.item_rate);
			viewHolder.item_score = (TextView) convertView
					.findViewById(R.id.item_score);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MediaAsset mediaAsset = listAsset.get(position);
		viewHolder.item_title.setText(mediaAsset.getName().trim().toString());
		// The grade is halved for the bar, so a grade of 7 fills 3.5 stars.
		viewHolder.item_rate.setRating(mediaAsset.getGrade()/2.0f);
		viewHolder.item_score.setText(mediaAsset.getGradeForString());
		// Even positions get black and odd ones gray, so rows 0, 1 and 2 show black, gray, black;
		// this is set on every bind because a recycled row carries its previous background.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.black);
		} else {
			convertView.setBackgroundResource(com.widget.shareplatform.R.drawable.gray);
		}
		// 设置影片信息
		String info = mediaAsset.getInfo();
		if (info != null) {
			// Only the text before the first ';' is shown. When info is null the text view is
			// emptied, so a recycled row keeps no earlier asset's info.
			String[] detail = info.split(";");
			if (detail != null && detail.length > 0) {
				String row1 = detail[0];
				if (row1 != null) {
					viewHolder.item_info.setText(row1.trim().toString());
				}
			}
		} else {
			viewHolder.item_info.setText("");
		}

		displayImage(this.imgUrl + mediaAsset.getPosterUrl(),
				viewHolder.item_image, this.options);
		// 设置多类型显示
		if (SuperVodApplication.stbType.equals("SD")) {
			// On an SD box the badge shows only when both the SD and phone flags are nonzero; SD 1
			// with phone 0 hides it.
			if (mediaAsset.getMediaType().getSD() == 0
					|| mediaAsset.getMediaType().getPhone() == 0) {
				viewHolder.multi_image.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.multi_image.setVisibility(View.VISIBLE);
			}
		} else if (SuperVodApplication.stbType.equals("HD")) {
			// On an HD box the badge needs at least one of the HD or SD flags and also the phone
			// flag; HD 1, SD 0, phone 1 shows it.
			if (mediaAsset.getMediaType().getHD() == 0
					&& mediaAsset.getMediaType().getSD() == 0) {
				viewHolder.multi_image.setVisibility(View.INVISIBLE);
			} else if (mediaAsset.getMediaType().getPhone() == 0) {
				viewHolder.multi_image.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.multi_image.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView item_image;
		public ImageView multi_image;
		public TextView item_title;
		public TextView item_info;

		public RatingBar item_rate;
		public TextView item_score;
	}
}
