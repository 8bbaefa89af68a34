/*
 * Shows the second-level columns of a category as a grid of icon-and-name tiles, each described by
 * a string map. A map whose "state" is "true" (in any case) is drawn as selected, with its
 * "imageselected" picture and blue text. The rest use "image" and gray text. Picture paths are
 * joined to the image base URL and loaded with CommonAdapter's loader and default poster options.
 * A missing or blank path falls back to a local drawable.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 分类下二级栏目的adapter
 */
public class ListchannelAdapter extends CommonAdapter {
    /**
     * Each map needs a "state" entry, since getView calls equalsIgnoreCase on it; "name", "image"
     * and "imageselected" are also read.
     */
    private List<Map<String, String>> list;
    private Context context;

    public ListchannelAdapter(Context context, List<Map<String, String>> list) {
        super(context);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        ViewHold viewHold;
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.listshow_category_griditem, null);
            viewHold = new ViewHold();
            viewHold.imageView = (ImageView) contentView.findViewById(R.id.imageview);
            viewHold.textView = (TextView) contentView.findViewById(R.id.text);
            contentView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) contentView.getTag();
        }

        viewHold.textView.setText(list.get(position).get("name"));
        // Gray is set on every call so a recycled tile that was selected does not keep its blue
        // text.
        viewHold.textView.setTextColor(context.getResources().getColor(R.color.supervod_text_color_gray));
        if (list.get(position).get("state").equalsIgnoreCase("true")) {
            if (list.get(position).get("imageselected") != null
                    && !list.get(position).get("imageselected").trim().equals("")) {

                imageLoader.displayImage(imgUrl + list.get(position).get("imageselected"), viewHold.imageView, options);
            } else {
                viewHold.imageView.setImageResource(R.drawable.list_selected);
            }
            viewHold.textView.setTextColor(context.getResources().getColor(R.color.supervod_text_color_bluer));
        } else {
            if (list.get(position).get("image") != null && !list.get(position).get("image").trim().equals("")) {

                imageLoader.displayImage(imgUrl + list.get(position).get("image"), viewHold.imageView, options);
            } else {
                viewHold.imageView.setImageResource(R.drawable.list_default);
            }
        }
        return contentView;
    }

    /**
     * Cached as the tile's tag so recycled tiles skip findViewById.
     */
    class ViewHold {
        public ImageView imageView;
        public TextView textView;
    }

}
