/*
 * Lists the programme entries of one Program, each row showing the start time as HH:mm, three
 * spaces and the title, such as "20:30   News". The entry whose asset id equals the program's
 * current asset is drawn in white with its date view shown; the others are gray with the date
 * hidden. getCount and getItem accept a null program or list, but getView does not.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.bean.Program;
import com.quadatec.supervod.bean.ProgramItem;
import com.quadatec.supervod.util.DateUtil;

/**
 * OTT详情界面节目列表适配器
 *
 */
public class OttDetailsListViewAdapter extends  CommonAdapter {
	private Context context;
	private Program program; 

	public OttDetailsListViewAdapter(Context context, Program program) {
		super(context);
		this.context = context;
		this.program=program;
	}

	@Override
	public int getCount() {
		return program!=null&&program.getPrograms()!=null?program.getPrograms().size():0;
	}

	@Override
	public Object getItem(int i) {
		// Returns null when the entry list is null or empty; otherwise the index must be in range.
		return program!=null&&program.getPrograms()!=null&&program.getPrograms().size()>0?program.getPrograms().get(i):null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.ott_details_item, null);
			viewHolder = new ViewHolder();
			viewHolder.item_name = (TextView) convertView
					.findViewById(R.id.detail_item_name);
			viewHolder.item_date = (TextView) convertView
					.findViewById(R.id.detail_item_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// getView needs a non-null program, entry list and current asset, since it dereferences
		// all three.
		ProgramItem item=program.getPrograms().get(position);
		viewHolder.item_name.setText(DateUtil.longFormatTimeStr(item.getStartTime(), "HH:mm")+"   "+item.getTitle());
		viewHolder.item_date.setVisibility(View.INVISIBLE);
		// Gray text and a hidden date are set first on every bind, so a recycled row that was
		// highlighted before does not stay highlighted.
		viewHolder.item_name.setTextColor(context.getResources().getColor(R.color.supervod_text_color_gray));
		if(program.getCurAsset().equals(item.getAssetId())){
			viewHolder.item_name.setTextColor(context.getResources().getColor(com.widget.shareplatform.R.color.supervod_text_color_white));
			viewHolder.item_date.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView item_name;
		public TextView item_date;
	}
}
