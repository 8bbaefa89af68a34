/*
 * Supplies home_gallery_item views for the home poster gallery, each loading one asset's poster
 * through the inherited displayImage with the imgUrl prefix. The list must hold at least one
 * asset, since getItem and getView both take the position modulo its size.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.bean.MediaAsset;

import java.util.List;

/**
 * 首页海报轮播适配器. The count is huge so the gallery seems endless; every position maps onto the
 * data by position % size, and getDataLength gives the real number of posters.
 */
public class HomeGalleryAdapter extends CommonAdapter {

	private Context context;
	private List<MediaAsset> list;

	public HomeGalleryAdapter(Context context, List<MediaAsset> list) {
		// true: the gallery's own placeholder poster
		super(context, list, true);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Example: with 3 posters, position 7 maps to poster 1, since 7 % 3 is 1.
		return Integer.MAX_VALUE;
	}

	/**
	 * 真实的海报数
	 */
	public int getDataLength() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		// The raw position, not the list index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view only gets its image rebound.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_gallery_item, parent, false);
		}
		ImageView home_img = (ImageView) convertView.findViewById(R.id.home_img);
		MediaAsset mediaAsset = list.get(position % list.size());
		displayImage(imgUrl + mediaAsset.getPosterUrl(), home_img, options);
		return convertView;
	}
}
