/*
 * Feeds the desktop's bottom navigation grid from DesktopBar entries, each giving a label, a
 * default image and a selected image. The one position set through setCurrFocusId is drawn as
 * selected, with its selected image and a highlight background. Every other position uses its
 * default image and no background. Row views are recycled, with their child views cached in the
 * tag.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.bean.DesktopBar;

import java.util.List;

/**
 * 首页底部导航gridView Adapter
 * 
 */
public class DesktopGridAdapter extends BaseAdapter {
    private Context mContext = null;
    // 当前焦点id
    private int mCurrFocusId = 0;
    private List<DesktopBar> barList;
    // 通过LayoutInflater动态加载布局
    LayoutInflater mInflater = null;

    public DesktopGridAdapter(Context con, List<DesktopBar> list) {
        mContext = con;
        this.barList = list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCurrFocusId(int focusId) {
        mCurrFocusId = focusId;

    }

    @Override
    public int getCount() {
        return barList.size();
    }

    @Override
    public Object getItem(int position) {
        return barList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewCache viewCache;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.desktop_gridview_item, parent, false);
            viewCache = new ViewCache();
            viewCache.imageView = (ImageView) convertView.findViewById(R.id.imgv_tab_item);
            viewCache.textView = (TextView) convertView.findViewById(R.id.textv_tab_item);
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }

        final DesktopBar desktopBar = barList.get(position);

        viewCache.textView.setText(desktopBar.getBarText());
        if (position == mCurrFocusId) {
            viewCache.imageView.setBackgroundResource(desktopBar.getBarSelectImage());// 设置选中图片
            convertView.setBackgroundResource(R.drawable.bar_select);// 设置选中背景
        } else {
            viewCache.imageView.setBackgroundResource(desktopBar.getBarImage());// 设置默认图片
            // The background must be cleared because a recycled view may still carry the highlight
            // from the previously selected row.
            convertView.setBackgroundDrawable(null);// 设置背景为空
        }

        return convertView;
    }

    /**
     * 缓存控件实例
     * 
     */
    private class ViewCache {
        ImageView imageView;
        TextView textView;
    }

}
