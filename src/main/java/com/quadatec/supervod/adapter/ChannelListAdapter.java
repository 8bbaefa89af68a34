/*
 * Binds a list of ChannelData rows and a parallel list of price strings to fixed-height rows. Each
 * row shows a poster, price, title, rating, score, a play-state button and a multi-screen marker.
 * It extends CommonAdapter for the shared image loader, display options and image base URL. The
 * flag set through setFlag shows or hides each row's icon and delete images. reorder and remove
 * edit the channel list in place. Play-state clicks go to the ImageButtonListener along with the
 * row position.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.channel.ChannelData;
import com.quadatec.supervod.activity.channel.MyChannelUtil;
import com.quadatec.supervod.application.SuperVodApplication;

import java.util.List;

/**
 * 频道列表适配器
 */
public class ChannelListAdapter extends CommonAdapter {
    private List<ChannelData> listchannelData;
    /**
     * Read at the same position as listchannelData in getView, so it needs an entry for every
     * channel row; an empty string means no price.
     */
    private List<String> listprice;
    private ImageButtonListener imageButtonListener; // 按钮监听器
    private boolean flag;
    private Context context;

    /**
     * 设置监听器
     */
    public void setImageListener(ImageButtonListener imageButtonListener) {
        this.imageButtonListener = imageButtonListener;
    }

    public ChannelListAdapter(Context context, List<ChannelData> listchannelData,List<String> listprice) {
        super(context);
        this.context=context;
        this.listchannelData = listchannelData;
        this.listprice = listprice;
    }

    @Override
    public int getCount() {
        return listchannelData.size();
    }

    @Override
    public Object getItem(int position) {
        return listchannelData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.channel_item, null);
        }

        final LinearLayout channel_item_linear = (LinearLayout) convertView.findViewById(R.id.channel_item_linear);
        final ImageButton playstate = (ImageButton) convertView.findViewById(R.id.playstate);
        ImageView channel_image = (ImageView) convertView.findViewById(R.id.channel_image);
        ImageView multi_image = (ImageView) convertView.findViewById(R.id.multi_img);
        TextView item_title = (TextView) convertView.findViewById(R.id.item_title);
        TextView item_info = (TextView) convertView.findViewById(R.id.item_info);
        RatingBar item_rate = (RatingBar) convertView.findViewById(R.id.item_rate);
        TextView item_score = (TextView) convertView.findViewById(R.id.item_score);

        ImageView iconimg = (ImageView) convertView.findViewById(R.id.iconimg);
        ImageView delete = (ImageView) convertView.findViewById(R.id.delete);
        TextView channel_item_price = (TextView) convertView.findViewById(R.id.channel_item_price);
        LinearLayout channel_item_pricelinear = (LinearLayout) convertView.findViewById(R.id.channel_item_pricelinear);
        
        //设置图片
        displayImage(imgUrl + listchannelData.get(position).getPosterUrl(), channel_image, options);
        //设置价格信息
        if(listprice.get(position).equalsIgnoreCase("")){
        	channel_item_pricelinear.setVisibility(View.GONE);
        }else{
        	channel_item_price.setText(listprice.get(position)+context.getResources().getString(R.string.rmb));
        	channel_item_pricelinear.setVisibility(View.VISIBLE);
        }
      
        // INVISIBLE rather than GONE keeps the space for the icon and delete images, so the row
        // layout does not shift when edit mode toggles.
        if (flag) {
            iconimg.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
        } else {
            iconimg.setVisibility(View.INVISIBLE);
            delete.setVisibility(View.INVISIBLE);
        }
        // Row backgrounds alternate: even positions (0, 2, ...) are black and odd ones are gray.
        if ((position % 2) == 0) {
            channel_item_linear.setBackgroundResource(R.drawable.black);
        } else {
            channel_item_linear.setBackgroundResource(com.widget.shareplatform.R.drawable.gray);
        }

        // State 0 hides the button, 1 shows the current-play icon and reports PLAY, 2 shows the
        // error icon and reports DELETE; setImageListener must be called before such a click,
        // since the listener is called directly.
        switch (listchannelData.get(position).getPlaystate()) {
        case 0:
            playstate.setVisibility(View.GONE);
            break;
        case 1:
            playstate.setVisibility(View.VISIBLE);
            playstate.setBackgroundResource(R.drawable.channel_curplaystate);
            playstate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) { // 当前播放
                    imageButtonListener.setPlayListener(MyChannelUtil.ChannelState.PLAY, position);
                }
            });
            break;
        case 2:
            playstate.setVisibility(View.VISIBLE);
            playstate.setBackgroundResource(R.drawable.channel_error);
            playstate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) { // 播放失败跳入删除界面
                    imageButtonListener.setPlayListener(MyChannelUtil.ChannelState.DELETE, position);
                }
            });
            break;
        }
        item_title.setText(listchannelData.get(position).getName());
        String info=listchannelData.get(position).getInfo();
        String str[] = info.split(";");
        if(str.length>0 && 0 != 0){
        	item_info.setText(str[0].replace("", " ").trim());
        }
        // The grade is halved onto the rating bar, so a grade of 7 shows 3.5 stars.
        item_rate.setRating(listchannelData.get(position).getGrade() / 2.0F); // 半边star
        item_score.setText(listchannelData.get(position).getGradeForString());
        // Inflating with a null parent drops the layout parameters of the item's root, so the row
        // height from R.dimen.draglistview_height is set here explicitly.
        int listHeight =(int)context.getResources().getDimension(R.dimen.draglistview_height);
        AbsListView.LayoutParams lay_params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,listHeight);
        convertView.setLayoutParams(lay_params);
        
        // On an SD box the marker needs both SD and phone media; on an HD box it needs HD or SD
        // plus phone. With HD 1, SD 0 and phone 1 it shows on HD and stays hidden on SD; other box
        // types leave it as it was.
        if (SuperVodApplication.stbType.equals("SD")) {
			if (listchannelData.get(position).getMediaType().getSD() == 0
					|| listchannelData.get(position).getMediaType().getPhone() == 0) {
				multi_image.setVisibility(View.INVISIBLE);
			} else {
				multi_image.setVisibility(View.VISIBLE);
			}
		} else if (SuperVodApplication.stbType.equals("HD")) {
			if (listchannelData.get(position).getMediaType().getHD() == 0
					&& listchannelData.get(position).getMediaType().getSD() == 0) {
				multi_image.setVisibility(View.INVISIBLE);
			} else {
				if (listchannelData.get(position).getMediaType().getPhone() == 0) {
					multi_image.setVisibility(View.INVISIBLE);
				} else {
					multi_image.setVisibility(View.VISIBLE);
				}
			}
		}
        return convertView;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * The target index refers to the list after removal, so reorder(0, 2) on [A, B, C, D] gives
     * [B, C, A, D]; neither this nor remove notifies the list, so callers must call
     * notifyDataSetChanged.
     */
    public void reorder(int from, int to) {
        ChannelData channelfrom = listchannelData.remove(from);
        listchannelData.add(to, channelfrom);
    }

    public void remove(int pos) {
        listchannelData.remove(pos);
    }

    /**
     * Implemented by the host screen to receive play-state clicks with the chosen state and the
     * row position.
     */
    public interface ImageButtonListener {
        void setPlayListener(MyChannelUtil.ChannelState type, int pos);

        void deleteList(int pos);
    }

    
}
