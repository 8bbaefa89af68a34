/*
 * Shows a list of programme items as a title plus a start -- end clock time, formatted in the
 * device's default time zone. setProgramItemList swaps the list in and also refreshes the rows.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.bean.ProgramItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgramListAdapter extends BaseAdapter {
	/**
	 * The list starts empty, so the adapter shows nothing before the first call to
	 * setProgramItemList.
	 */
	private List<ProgramItem> programItemList = new ArrayList<ProgramItem>();
	private Context mCon;

	public ProgramListAdapter(Context c) {
		mCon = c;
	}

	public void setProgramItemList(List<ProgramItem> programItemList) {
		// Stores the caller's list itself. Null is allowed and counts as empty.
		this.programItemList = programItemList;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return programItemList != null ? programItemList.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return programItemList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = ((LayoutInflater) mCon.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.tvbackepg_program_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tvbackepg_prg_item_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tvbackepg_prg_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For an empty list or an out-of-range position, the row is returned without being
		// rebound, so a recycled view keeps its old texts.
		if (programItemList == null || programItemList.isEmpty() || position >= getCount())
			return convertView;

		String title = programItemList.get(position).getTitle();

		// A null title clears the text, so a recycled row does not show another item's title.
		if (title != null) {
			holder.tv_name.setText(title);
		} else {
			holder.tv_name.setText("");
		}

		// start/run times are in seconds
		String timeShow;
		timeShow = formatTime(programItemList.get(position).getStartTime() * 1000L);
		timeShow += " -- ";
		// The end time is start plus run, in milliseconds. A start of 3600 and a run of 1800 give
		// 3,600,000 and 5,400,000 ms, and the 1000L factor makes the products long.
		timeShow += formatTime(programItemList.get(position).getStartTime() * 1000L
				+ programItemList.get(position).getRunTime() * 1000L);
		if (timeShow != null) {
			holder.tv_time.setText(timeShow);
		}

		return convertView;
	}

	private String formatTime(long time) {
		// A new SimpleDateFormat is made on each call, so no instance of the class, which is not
		// thread-safe, is shared between threads.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		return formatter.format(new Date(time));
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_time;
	}

}
