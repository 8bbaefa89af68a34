/*
 * Shows one channel's schedule as rows of programme title and start -- end time. The programme
 * matching the current asset is drawn in yellow and every other row in white. The hosting
 * ProgramDetails activity is the source of both the inflater and the resources.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.live.ProgramDetails;
import com.quadatec.supervod.bean.Program;
import com.quadatec.supervod.bean.ProgramItem;
import com.quadatec.supervod.util.DateUtil;

/**
 * 节目详情列表适配器
 */
public class ProgramDetailsListViewAdapter extends CommonAdapter {

	private Program program;

	private ProgramDetails context;

	public ProgramDetailsListViewAdapter(ProgramDetails context, Program program) {
		super(context);

		this.context = context;
		this.program = program;
	}

	public int getCount() {
		// A missing Program or a missing item list gives an empty list.
		return program != null && program.getPrograms() != null ? program.getPrograms().size() : 0;
	}

	public Object getItem(int i) {
		// Returns null when there are no items, but an index past the end still throws.
		return program != null && program.getPrograms() != null && program.getPrograms().size() > 0? program.getPrograms()
				.get(i) : null;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {

		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.programdetails_item, null);
			viewHolder = new ViewHolder();

			viewHolder.item_name = (TextView) convertView.findViewById(R.id.detail_item_name);
			viewHolder.item_date = (TextView) convertView.findViewById(R.id.detail_item_date);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// getView needs program and its item list to be non-null, because only getCount and
		// getItem check them.
		ProgramItem programItem = program.getPrograms().get(position);
		viewHolder.item_name.setText(programItem.getTitle());
		// The end time is the start time plus the run time, and DateUtil formats both with the
		// same HH:mm pattern.
		viewHolder.item_date.setText(DateUtil.longFormatTimeStr(programItem.getStartTime(), "HH:mm") + " -- "
				+ DateUtil.longFormatTimeStr(programItem.getStartTime() + programItem.getRunTime(), "HH:mm"));

		// Every row is first reset to white, so a recycled row that was yellow loses that colour.
		viewHolder.item_name.setTextColor(context.getResources()
				.getColor(com.widget.shareplatform.R.color.supervod_text_color_white));
		viewHolder.item_date.setTextColor(context.getResources()
				.getColor(com.widget.shareplatform.R.color.supervod_text_color_white));
		
		// getCurAsset must be non-null here, because equals is called on it.
		if (program.getCurAsset().equals(programItem.getAssetId())) {
			viewHolder.item_name.setTextColor(context.getResources().getColor(R.color.supervod_text_color_yellow));
			viewHolder.item_date.setTextColor(context.getResources().getColor(R.color.supervod_text_color_yellow));
		}

		return convertView;
	}

	class ViewHolder {

		public TextView item_name, item_date;

	}

}
