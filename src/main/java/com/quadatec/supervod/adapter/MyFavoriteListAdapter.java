/*
 * Shows the user's collected assets as rows with a title, the info text up to its first semicolon,
 * a poster and an edit marker. enableEdit and disableEdit flip one flag and refresh the list;
 * while the flag is on, each row's marker shows the delete or undelete background according to the
 * asset's selected state. setMListItem swaps the backing list and redraws, and getCount treats a
 * null list as empty. Posters load through displayImage from CommonAdapter with its imgUrl prefix.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.bean.CollectAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏适配器
 */
public class MyFavoriteListAdapter extends CommonAdapter {
	private List<CollectAsset> mListItem = new ArrayList<CollectAsset>();
    private boolean mIsEdit = false;
    
    private Context mCon;
    /**
     * A single holder field is shared by all rows; during each getView it points only at the row
     * being bound.
     */
    private MyFavoriteListItemViewHolder holder;
    
    public  MyFavoriteListAdapter(Context context) {
        super(context);
        this.mCon = context;
    }
    
    public void enableEdit(){
    	mIsEdit = true;
    	notifyDataSetChanged();
    }
    
    public void setMListItem(List<CollectAsset> mList) {
    	this.mListItem = mList;
        notifyDataSetChanged();
    }
    
    public void disableEdit(){
    	mIsEdit = false;
    	notifyDataSetChanged();
    }
     
    @Override
    public int getCount() {
        return mListItem == null ? 0 : mListItem.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount there is no null check here, so the list must be non-null and the
        // position in range.
        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final CollectAsset asset = mListItem.get(position);
                
        if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mCon
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_mycollection, parent,
					false);

        	holder = new MyFavoriteListItemViewHolder();
        	holder.itemTitle = (TextView) convertView
        			.findViewById(R.id.collectiontitle);// 节目名称
			holder.itemPlayType = (TextView) convertView
					.findViewById(R.id.myCollection_type);
			holder.itemStateImge = (ImageView) convertView
					.findViewById(R.id.editImage);
			holder.itemImgeView = (ImageView) convertView
					.findViewById(R.id.collection_image);
			convertView.setTag(holder);
		} else {
			holder = (MyFavoriteListItemViewHolder) convertView.getTag();
		}
		
        // The background is reapplied on every bind so a recycled row takes the color of its new
        // position: even rows black, odd rows gray.
        if(position%2 == 0){
        	convertView.setBackgroundColor(mCon.getResources().getColor(R.color.supervod_list_background_black));
        }else{
        	convertView.setBackgroundColor(mCon.getResources().getColor(com.widget.shareplatform.R.color.supervod_list_background_gray));
        }
        
		final String name = asset.getName();
		holder.itemTitle.setText(name);
		// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not shift
		// when edit mode toggles.
		if (mIsEdit) {
			if (asset.isSelected()) {
				holder.itemStateImge.setBackgroundResource(R.drawable.record_btn_delete_bg);
			} else {
				holder.itemStateImge.setBackgroundResource(R.drawable.record_btn_undelete_bg);
			}
			holder.itemStateImge.setVisibility(View.VISIBLE);
		} else {
			holder.itemStateImge.setVisibility(View.INVISIBLE);
		}

		// 只显示信息中第一个分号之前的部分
		String info = asset.getInfo();
		if (info != null) {
			// For info "Movie;90min" the index is 5 and "Movie" is shown; with no semicolon the
			// whole text is kept, and a null info sets null text.
			int index = info.indexOf(";");
			if (index != -1) {
				info = info.substring(0, index);
			}
		}
		holder.itemPlayType.setText(info);
		displayImage(this.imgUrl + asset.getPoster(), holder.itemImgeView,
				this.options);
        return convertView;
    }

    private class MyFavoriteListItemViewHolder{
    	public TextView itemTitle;  //标题
    	public TextView itemPlayType; //播放类型
    	public ImageView itemImgeView;//  剧集海报
    	public ImageView itemStateImge; //标记按钮
    }
}
