/*
 * Lists a series' episodes by name and highlights in blue the one at the application-wide playing
 * index. delItem removes an episode and shifts that shared index so it keeps pointing at the same
 * episode.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.TvAsset;

import java.util.List;

public class PlaySelectionsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<TvAsset.Episode> selectionsList;
	
	public PlaySelectionsAdapter(Context context, List<TvAsset.Episode> selectionsList){
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		this.selectionsList = selectionsList;		
	}

	/**
	 * 删除列表某一项,并刷新
	 * @param position
	 */
	public void delItem(int position){
		// List.remove throws on a position outside 0..size-1, and this happens before the shared
		// index is touched.
		selectionsList.remove(position);
		// The playing index is shared through SuperVodApplication. Deleting at or before it moves it
		// down by one and stops at 0, so 3 becomes 2 and 0 stays 0; deleting after it leaves it.
		if(position <= SuperVodApplication.curPlayingIndex && --SuperVodApplication.curPlayingIndex <= 0){
			SuperVodApplication.curPlayingIndex = 0;
		}
		// Redraws the rows so that both the shorter list and the moved highlight appear.
		notifyDataSetChanged();
	}	
	@Override
	public int getCount() {
		return selectionsList.size();
	}

	@Override
	public Object getItem(int position) {
		return selectionsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		if (convertView == null) {			
			// Inflating against parent with attachToRoot false keeps the item layout's own layout
			// params.
			convertView = mInflater.inflate(R.layout.selections_item, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.selection_name);		
		textView.setText(selectionsList.get(position).getName());
		
		// Both branches set a colour, so a recycled row that was blue is cleared once it no longer
		// holds the playing episode.
		if(SuperVodApplication.curPlayingIndex == position){
			convertView.setBackgroundColor(Color.BLUE);
		} else{
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return convertView;
	}
}
