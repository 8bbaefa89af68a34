/*
 * Backs the home page's expandable list: each HomeAssets entry is a group shown by its name, and
 * its media assets are the children. Each child shows a poster, title, first info field, star
 * rating, score and a multi-screen marker. Like CommonAdapter, it decides at construction whether
 * network image downloads are allowed, then loads posters through the shared image loader and the
 * base image URL. Group rows show an expand or shrink icon to the right of the name, depending on
 * the expanded state. Group and child views are both recycled, with their child views cached in
 * the tag.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.HomeAssets;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.util.NetworkUtil;

import java.util.List;

/**
 * 首页列表适配器
 */
public class HomePageListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<HomeAssets> list;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options;
    protected String imgUrl = "";
    /**
     * Bounds are set in the constructor because setCompoundDrawables draws with each drawable's
     * own bounds, which would otherwise be empty.
     */
    Drawable expandDrawable = null;
    Drawable shrinkDrawable = null;
    /***
     * 是否允许从网络加载图片
     */
    private boolean isLoadImage = true;

    public HomePageListAdapter(Context context, List<HomeAssets> list) {
        super();
        if (NetworkUtil.isNetworkAvailable(context)) {
            // 0 is the value of ConnectivityManager.TYPE_MOBILE, so network images are held back
            // only on mobile data with the image setting turned off; any other connection, or
            // none, leaves loading on.
            if (NetworkUtil.getNetworkType(context) == 0) {
			    if (!Desktop.getImageSettingSharePerference()){
					this.isLoadImage = false;
				} else {
					this.isLoadImage = true;
				}
            }
        } else {
            this.isLoadImage = true;
		}
        this.context = context;
        this.list = list;
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_poster_default)
                .showImageForEmptyUri(R.drawable.bg_poster_default).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imgUrl = SuperVodApplication.pub_img_url;
        expandDrawable = context.getResources().getDrawable(R.drawable.homepage_group_button_expand);// 下拉伸展的图标
        expandDrawable.setBounds(0, 0, expandDrawable.getMinimumWidth(), expandDrawable.getMinimumHeight());
        shrinkDrawable = context.getResources().getDrawable(R.drawable.homepage_group_button_shrink);// 收起的图标
        shrinkDrawable.setBounds(0, 0, shrinkDrawable.getMinimumWidth(), shrinkDrawable.getMinimumHeight());
        // The loader from getInstance is shared, so this setting also applies to every other
        // adapter using it.
        imageLoader.denyNetworkDownloads(!isLoadImage ? true : false);
    }

    /**
     * 获取图片显示
     * 
     * @param poster
     * @param v
     * @param options
     */
    public void displayImage(String poster, ImageView v, DisplayImageOptions options) {
        imageLoader.displayImage(poster, v, options);
    }

    @Override
    public int getGroupCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with a null asset list counts as having no children.
        return list.get(groupPosition).getMediaAssetList() != null ? list.get(groupPosition).getMediaAssetList().size()
                : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns only the group's name, not the HomeAssets object.
        return list != null ? list.get(groupPosition).getName() : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list != null && list.get(groupPosition) != null ? list.get(groupPosition).getMediaAssetList().get(
                childPosition) : null;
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
        // The tag holds the name TextView itself, since a group row needs no other view.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.home_listview_group, parent, false);
            textView = (TextView) convertView.findViewById(R.id.groupName);
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        textView.setText(list.get(groupPosition).getName());
        if (isExpanded) {
            textView.setCompoundDrawables(null, null, expandDrawable, null);
        } else {
            textView.setCompoundDrawables(null, null, shrinkDrawable, null);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listshow_item, null);
            viewHolder = new ViewHolder();
            viewHolder.item_image = (ImageView) convertView.findViewById(R.id.item_image);
            viewHolder.multi_image = (ImageView) convertView.findViewById(R.id.multi_img);
            viewHolder.item_title = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.item_info = (TextView) convertView.findViewById(R.id.item_info);
            viewHolder.item_rate = (RatingBar) convertView.findViewById(R.id.item_rate);
            viewHolder.item_score = (TextView) convertView.findViewById(R.id.item_score);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Backgrounds alternate by child position within each group, so every group starts with a
        // black row.
        if (childPosition % 2 == 0) {
            convertView.setBackgroundResource(R.color.supervod_list_background_black);
        } else {
            convertView.setBackgroundResource(com.widget.shareplatform.R.color.supervod_list_background_gray);
        }
        final MediaAsset asset = list.get(groupPosition).getMediaAssetList().get(childPosition);
        displayImage(imgUrl + asset.getPosterUrl(), viewHolder.item_image, options);
        viewHolder.item_title.setText(asset.getName().toString());
        // Cleared first so a recycled row whose asset has no info does not keep the previous text;
        // otherwise only the part before the first semicolon is shown, so "Drama;Comedy" shows
        // "Drama".
        viewHolder.item_info.setText("");
        String info = asset.getInfo();
        if (info != null) {
            String item_info[] = info.split(";");
            if (item_info != null && item_info.length > 0) {
                viewHolder.item_info.setText(item_info[0]);
            }
        }
        // Grades are halved onto the rating bar, so a grade of 9 shows 4.5 stars.
        viewHolder.item_rate.setRating(asset.getGrade() / 2.0F);
        viewHolder.item_score.setText((asset.getGradeForString()));

        // An SD box shows the marker only when both SD and phone media exist; an HD box needs HD
        // or SD plus phone; other box types leave the marker unchanged.
        if (SuperVodApplication.stbType.equals("SD")) {
			if (asset.getMediaType().getSD() == 0
					|| asset.getMediaType().getPhone() == 0) {
				viewHolder.multi_image.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.multi_image.setVisibility(View.VISIBLE);
			}
		} else if (SuperVodApplication.stbType.equals("HD")) {
			if (asset.getMediaType().getHD() == 0
					&& asset.getMediaType().getSD() == 0) {
				viewHolder.multi_image.setVisibility(View.INVISIBLE);
			} else {
				if (asset.getMediaType().getPhone() == 0) {
					viewHolder.multi_image.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.multi_image.setVisibility(View.VISIBLE);
				}
			}
		}

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Cached as the child row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        public ImageView item_image;
        public ImageView multi_image;
        public TextView item_title;
        public TextView item_info;
        public RatingBar item_rate;
        public TextView item_score;
    }

}
