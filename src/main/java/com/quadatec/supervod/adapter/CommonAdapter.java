/*
 * Base list adapter that prepares image loading for its subclasses. At construction it decides
 * once whether network image downloads are allowed, builds display options with a placeholder
 * poster, and stores the image base URL that subclasses join with poster paths. The optional data
 * list backs the default count and item lookups, which subclasses with their own lists override.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.util.NetworkUtil;

import java.util.List;

public class CommonAdapter extends BaseAdapter {

    /**
     * The instance from getInstance is shared, so the denyNetworkDownloads call in the constructor
     * applies to every user of the loader, and the adapter built last decides.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options;
    protected String imgUrl = "";
    /***
     * 是否允许从网络加载图片
     */
    private boolean isLoadImage = true;

    /**
     * Stays null when built through the one-argument constructor, so getCount reports 0 unless a
     * subclass overrides it.
     */
    private List<?> data;

    public CommonAdapter(Context context) {
        this(context, null, false);
    }

    public CommonAdapter(Context context, List<?> data, boolean isLoadTopGallery) {
        super();
        // Only when a network is available and it is mobile data does the stored preference decide.
        // Every other case keeps network image loading on.
        if (NetworkUtil.isNetworkAvailable(context)) {
            if (NetworkUtil.getNetworkType(context) == ConnectivityManager.TYPE_MOBILE) {
			    if (!Desktop.getImageSettingSharePerference()){
					this.isLoadImage = false;
				} else {
					this.isLoadImage = true;
				}
            }
        } else {
            this.isLoadImage = true;
        }
        // True selects the gallery placeholder; both variants cache in memory and on disc and
        // decode as RGB_565, which takes half the memory of ARGB_8888.
        if (isLoadTopGallery) {
            options = new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_poster_gallery_default)
                    .showImageForEmptyUri(R.drawable.bg_poster_gallery_default).cacheInMemory().cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        } else {
            options = new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_poster_default)
                    .showImageForEmptyUri(R.drawable.bg_poster_default).cacheInMemory().cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        if (data != null) {
            this.data = data;
        }
        // With mobile data and the setting off, images already cached still display, but nothing
        // new is downloaded.
        imageLoader.denyNetworkDownloads(!isLoadImage ? true : false);
        imgUrl = SuperVodApplication.pub_img_url;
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
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

}
