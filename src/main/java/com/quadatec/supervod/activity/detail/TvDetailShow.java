/*
 * Detail screen for a TV series whose TvAsset arrives in the launching Intent. initNoResource
 * first rebuilds the episode list so each position holds episode number position+1, inserting
 * placeholders for missing numbers. initEpisode then splits totalNum into groups of 15 as segment
 * buttons, and initEpisodeDetail fills the episode buttons for one group. The two listener classes
 * keep currentEpisode (the group) and currentNum (the list index) in step. setEnableState uses
 * currentNum to decide which play buttons work, and the play, share, add and favorite clicks hand
 * tvAsset and currentNum to ListDetailUtil.
 */
package com.quadatec.supervod.activity.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.search.SearchShow;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.bean.TvAsset;
import com.quadatec.supervod.customview.EpisodeButton;
import com.quadatec.supervod.customview.EpisodeSegmen;
import com.quadatec.supervod.util.Dialog;
import com.quadatec.supervod.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * DescriP:电视剧详情界面
 * 
 */
public class TvDetailShow extends BaseActivity {
	private Context context;
	private TextView listdetail_title; // 标题
	private Button listdetail_title_search;// 搜索按钮
	private Button listdetail_back;// 返回按钮
	private ImageView listdetail_image; // 海报图片
	private TextView listdetail_text1; // 文字展示
	private TextView listdetail_text2; // 文字展示
	private TextView listdetail_text3; // 文字展示
	private RatingBar listdetail_ratebar; // 评分进度条
	private TextView listdetail_ratetext; // 评分
	private Button listdetail_favorite; // 收藏按钮
	private Button listdetail_share; // 分享按钮
	private Button listdetail_tvplay; // 电视播放按钮
	private Button listdetail_padplay; // 平板播放按钮
	private Button listdetail_addchannel;
	private TextView listdetail_brief; // 文字介绍
	
	private EpisodeSegmen listdetail_segment1; // 分集
	
	private EpisodeButton listdetail_episode; // 分集按钮展示视图
	private ImageView listdetail_left;
	private ImageView listdetail_right;
	private HorizontalScrollView listdetail_scrolltv;
	
	
	/**
	 * Favorite flag from the Intent; initViewData uses it to set the favorite button's selected
	 * state.
	 */
	private boolean collect;
	private TvAsset tvAsset;
	private SuperVodApplication application;

	/**
	 * currentEpisode is the selected 15-episode group; currentNum is an index into the padded
	 * episode list, so index n is episode n+1.
	 */
	private int currentEpisode;
	private int currentNum;
	/**
	 * Set from the episode index of the last list entry, not from the list size.
	 */
	private int totalNum; // 总集数（包括无资源）
	/**
	 * Count of full groups of 15: 32 episodes give 2, with the remaining 2 in an extra group.
	 */
	private int num; // 以15集内分页的页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.listdetail_tv);
		application = (SuperVodApplication) TvDetailShow.this.getApplication();
		// Only a true extra is copied, so collect stays false when the extra is missing.
		if (getIntent().getBooleanExtra("collect", false)) {
			collect = getIntent().getBooleanExtra("collect", false);
		}
		tvAsset = (TvAsset) getIntent().getSerializableExtra("mediaAsset");
		// initUi must run before initData because initData writes into the views. initData must
		// run before setListener because initScrollListener reads the number of segment buttons
		// that initEpisode creates.
		initUi();
		initData();
		setListener();
		
		//设置分享按钮的可见性
		if(StringUtil.getResourceLocal(context).toString().equalsIgnoreCase(Locale.CHINA.toString())){
			listdetail_share.setVisibility(View.VISIBLE);
		}else {
			listdetail_share.setVisibility(View.INVISIBLE);
		}
	}

	public void initUi() {
		listdetail_back = (Button) findViewById(R.id.listdetail_back);// 返回按钮
		listdetail_title = (TextView) findViewById(R.id.listdetail_title); // 标题
		listdetail_title_search = (Button) findViewById(R.id.listdetail_title_search);
		listdetail_image = (ImageView) findViewById(R.id.listdetail_image); // 海报图片
		listdetail_text1 = (TextView) findViewById(R.id.listdetail_text1); // 文本展示
		listdetail_text2 = (TextView) findViewById(R.id.listdetail_text2); // 文本展示
		listdetail_text3 = (TextView) findViewById(R.id.listdetail_text3); // 文本展示
		listdetail_ratebar = (RatingBar) findViewById(R.id.listdetail_ratebar); // 评分进度条
		listdetail_ratetext = (TextView) findViewById(R.id.listdetail_ratetext);// 评分
		listdetail_favorite = (Button) findViewById(R.id.listdetail_favorite); // 收藏按钮
		listdetail_share = (Button) findViewById(R.id.listdetail_share); // 分享按钮
		listdetail_tvplay = (Button) findViewById(R.id.listdetail_tvplay); // 电视播放按钮
		listdetail_padplay = (Button) findViewById(R.id.listdetail_padplay); // 平板播放按钮
		listdetail_addchannel = (Button) findViewById(R.id.listdetail_addchannel);// 添加到播放列表
		listdetail_brief = (TextView) findViewById(R.id.listdetail_brief);// 文字介绍
		
		listdetail_segment1 = (EpisodeSegmen) findViewById(R.id.listdetail_segment1); // 分集
		
		listdetail_episode = (EpisodeButton) findViewById(R.id.listdetail_episode); // 分集按钮展示视图
		listdetail_left = (ImageView) findViewById(R.id.listdetail_left);
		listdetail_right = (ImageView) findViewById(R.id.listdetail_right);
		listdetail_scrolltv = (HorizontalScrollView) findViewById(R.id.listdetail_scrolltv);

	}
	
	public void setListener() {
		initCommonListener();
		initEpisodeListener();
		initScrollListener();
	}
	
	/**
	 * 水平滚动条的监听事件
	 */
	private void initScrollListener() {
		// With five or more group buttons the row is taken to overflow, so the right arrow starts
		// visible.
		if (listdetail_segment1.getSize() >= 5) {
			listdetail_right.setVisibility(View.VISIBLE);
		}else {
			listdetail_right.setVisibility(View.INVISIBLE);
		}
		listdetail_scrolltv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = listdetail_scrolltv.getScrollX();//返回当前在屏X幕左边缘的距离
				int i = 0;
				HorizontalScrollView detailAllCinema = listdetail_scrolltv;
				View view=detailAllCinema.getChildAt(detailAllCinema.getChildCount()-1);//最后一个按钮
				int scrollwidthTotal = view.getRight();//返回的是整个scrollView的长度
				// This is the distance still scrollable to the right. For example, a right edge of
				// 1200 with scrollX 400 and width 800 gives 0, which hides the right arrow.
				i = scrollwidthTotal-x-detailAllCinema.getWidth();
				if (i == 0) {
					listdetail_right.setVisibility(View.INVISIBLE);
				}else {
					listdetail_right.setVisibility(View.VISIBLE);
				}
				if (x == 0) {
					listdetail_left.setVisibility(View.INVISIBLE);
				}else {
					listdetail_left.setVisibility(View.VISIBLE);
				}
				// Returning false leaves the touch to the scroll view, so scrolling still happens.
				return false;
			}
		});
	}
	
	/**
	 * 初始化分集监听事件
	 */
	private void initEpisodeListener() {
		listdetail_segment1.setOnSegmentChangedListener(new SegmentChangedListener());
		listdetail_episode.setEpisodeClickListener(new EpisodeClickListener());
	}
	
	private class EpisodeClickListener implements EpisodeButton.EpisodeClickListener {

		@Override
		public void setPositionOnClick(int positionOnClick) {
			// This maps a button in the current group to a list index. Group 2, button 3 gives
			// 2*15+3 = 33, which is episode 34.
			currentNum = currentEpisode * 15 + positionOnClick;
			setEnableState();
		}

	}
	private class SegmentChangedListener implements EpisodeSegmen.OnSegmentChangedListener {

		@Override
		public void onSegmentChanged(int index) {
			// Buttons of the previous group are cleared before initEpisodeDetail adds the new
			// group's buttons.
			listdetail_episode.clearAllButton();
			currentEpisode = index;
			initEpisodeDetail(index);

		}
	}
	
	/**
	 * 初始化播放、分享、收藏监听事件
	 */
	private void initCommonListener() {
		// 电视播放按钮监听
		listdetail_tvplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListDetailUtil listDetailUtil = new ListDetailUtil(context,
						application);
				listDetailUtil.tvPlay(tvAsset, currentNum);
			}
		});
		// pad播放按钮监听
		listdetail_padplay.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Pad playback needs API 13 or newer; older devices get a low-version dialog
				// instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					ListDetailUtil listDetailUtil = new ListDetailUtil(context,
							application);
					listDetailUtil.padPlay(tvAsset, currentNum);
				}else {
					Dialog.showLowVersionDialog(context);
				}
			}
		});
		
		// 分享按钮监听
		listdetail_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListDetailUtil listDetailUtil = new ListDetailUtil(context,
						application);
				listDetailUtil.share(tvAsset.getName());
			}
		});
		
		//添加到播放列表按钮监听
		listdetail_addchannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ListDetailUtil listDetailUtil = new ListDetailUtil(context, application);
				listDetailUtil.addChannel(tvAsset, currentNum);
			}
		});
		
		// 收藏按钮监听
		listdetail_favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListDetailUtil listDetailUtil = new ListDetailUtil(context,
						application);
				listDetailUtil.addOrDelCollect(listdetail_favorite,
						tvAsset.getId(), tvAsset.getName());
			}
		});
		
		// 返回按钮监听事件
		listdetail_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Desktop.switchActivityBack();
			}
		});
		
		// 搜索按钮监听事件
		listdetail_title_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Desktop.startActivity("SearchShow",
						new Intent(context, SearchShow.class));
			}
		});
	}
	

	//这里填充界面资源，获取各种数据
	public void initData() {
		//资源无资源处理
		initNoResource();
		// 初始化界面资源
		initViewData();

		// initNoResource must come first. It sets totalNum and pads the list, and both initEpisode
		// and the positional indexing below depend on that.
		initEpisode();
		initEpisodeDetail(0); // 取得第一个分集组的数据

		// This also covers a first group with no playable episode, where initEpisodeDetail never
		// called setEnableState and currentNum is still 0.
		setEnableState();
	}
	
	/**
	 * 每15集分组
	 */
	private void initEpisode() {
		// For totalNum 32 this creates "1-15" and "16-30", then the remainder button "31-32". For
		// 30 no remainder button is added, and for 7 the single button is "1-7".
		num = totalNum / 15;
		if (num >= 1) {// 分集个数超过15集的情况下
			for (int i = 0; i < num; i++) {
				String str = (i * 15 + 1) + "-" + (i + 1) * 15;
				listdetail_segment1.newButton(str);
				// Selecting index 0 each time keeps the first group highlighted and in step with
				// currentEpisode.
				listdetail_segment1.selectButton(0);
				currentEpisode = 0;
			}
			if (num * 15 != totalNum) {
				String str = (num * 15 + 1) + "-" + totalNum;
				listdetail_segment1.newButton(str);
				listdetail_segment1.selectButton(0);
				currentEpisode = 0;
			}
		} else {// 未超过15集
			String str = "1-" + totalNum;
			listdetail_segment1.newButton(str);
			listdetail_segment1.selectButton(0);
			currentEpisode = 0;
		}

	}
	

	/**
	 * 分集按钮的显示
	 * @param pos 第几组数据
	 */
	private void initEpisodeDetail(int pos) {
		// Placeholder episodes made by initNoResource have runTime -1, so their buttons get enable
		// "false". The first entry with runTime >= 0 is selected, and it sets currentNum.
		if (num < 1) { // 未超过15集
			List<Map> list = new ArrayList<Map>();
			for (int i = 0; i < totalNum; i++) {
				String str = String.valueOf(tvAsset.getEpisodeList().get(i)
						.getEpisodeIndex());
				Map map = new HashMap();
				map.put("text", str);
				if (tvAsset.getEpisodeList().get(i).getRunTime() < 0) {
					map.put("enable", "false");
				}else {
					map.put("enable", "true");
				}
				list.add(map);
			}
			listdetail_episode.newButton(list);
			if (list != null && list.size() > 0) {
				for(int i = 0; i < tvAsset.getEpisodeList().size(); i++){
					if (tvAsset.getEpisodeList().get(i).getRunTime() >= 0) {
						listdetail_episode.selectButton(i);
						currentNum = i;
						setEnableState();
						return;
					}
				}
			}

		} else { // 有超过15集
			// A full group covers indexes pos*15 to pos*15+14. The remainder group (pos == num)
			// runs from pos*15 to totalNum-1; for totalNum 32 and pos 2 that is indexes 30 and 31.
			if (pos < num) {
				List<Map> list = new ArrayList<Map>();
				for (int i = pos * 15; i < (pos + 1) * 15; i++) {
					String str = String.valueOf(tvAsset.getEpisodeList().get(i)
							.getEpisodeIndex());
					Map map = new HashMap();
					map.put("text", str);
					if (tvAsset.getEpisodeList().get(i).getRunTime() < 0) {
						map.put("enable", "false");
					}else {
						map.put("enable", "true");
					}
					list.add(map);
				}
				listdetail_episode.newButton(list);
				// The first playable entry in the group is selected and currentNum set to its
				// absolute index. If none is playable, currentNum keeps its previous value.
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						if (tvAsset.getEpisodeList().get(pos * 15 + i).getRunTime() >= 0) {
							listdetail_episode.selectButton(i);
							currentNum = pos * 15 + i;
							setEnableState();
							return;
						}
					}
				}
			} else if (pos == num) {
				List<Map> list = new ArrayList<Map>();
				for (int i = pos * 15; i < totalNum; i++) {
					String str = String.valueOf(tvAsset.getEpisodeList().get(i)
							.getEpisodeIndex());
					Map map = new HashMap();
					map.put("text", str);
					if (tvAsset.getEpisodeList().get(i).getRunTime() < 0) {
						map.put("enable", "false");
					}else {
						map.put("enable", "true");
					}
					list.add(map);
				}
				listdetail_episode.newButton(list);
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						if (tvAsset.getEpisodeList().get(pos * 15 + i).getRunTime() >= 0) {
							listdetail_episode.selectButton(i);
							currentNum = pos * 15 + i;
							setEnableState();
							return;
						}
					}
				}
			}

		}

	}
	

	/**
	 * 列表详情界面初始化数据
	 */
	private void initViewData() {
		// 初始化标题
		listdetail_title.setText(tvAsset.getName());
		// 初始化海报图
		String poster = tvAsset.getPosterUrl();
		// The poster is requested only for a non-empty path, prefixed with pub_img_url. The
		// default drawable shows while it loads, and the image is cached in memory and on disc as
		// RGB_565.
		if (!TextUtils.isEmpty(poster)) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.bg_poster_default)
					.showImageForEmptyUri(R.drawable.bg_poster_default)
					.cacheInMemory().cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			imageLoader.displayImage(SuperVodApplication.pub_img_url+poster,
					listdetail_image, options);
		}

		// Info is split on ';'. The first part goes to text1, the second (with commas turned into
		// spaces) to text2, and the third to text3 only when a second part exists. "A;B,C;D" gives
		// "A", "B C" and "D".
		String[] detail = tvAsset.getInfo().split(";");
		// 初始第一个textview的内容
		if (detail.length > 0 && detail[0] != null) {
			String row1 = detail[0];
			listdetail_text1.setText(row1.trim());
		}
		if (detail.length > 1 && detail[1] != null) {
			String row2 = detail[1].replace(",", " ");
			listdetail_text2.setText(row2.trim());
			if (detail.length > 2 && detail[2] != null) {
				String row3 = detail[2];
				listdetail_text3.setText(row3.trim());
			}
		}
		// 简介
		listdetail_brief.setText(tvAsset.getDescrip().toString().trim());
		// 初始化评分
		listdetail_ratebar.setRating(tvAsset.getGrade() / 2);
		listdetail_ratetext.setText(tvAsset.getGradeForString());
		// 初始化收藏按钮状态
		if (collect) {
			listdetail_favorite.setSelected(true);
		} else {
			listdetail_favorite.setSelected(false);
		}
	}
	
	/**
	 * 资源无资源处理
	 */
	private void initNoResource(){
		// This rebuilds the list so position i holds episode index i+1, from 1 up to the last
		// entry's index. It assumes that last entry carries the highest index. For indexes 1, 2
		// and 4 the result is [1, 2, placeholder 3, 4] with totalNum 4. For a repeated index only
		// the first match is kept, and entries outside 1..last are dropped.
		List<TvAsset.Episode> listNo = new ArrayList<TvAsset.Episode>();
		List<Integer> list = new ArrayList<Integer>();
		int curname = 0;
		if (tvAsset.getEpisodeList().size() > 0) {
			curname = tvAsset.getEpisodeList().get(
					tvAsset.getEpisodeList().size() - 1).getEpisodeIndex();
		}
		totalNum = curname; 
		for (int i =1;i<= curname;i++) {
			list.add(i);
		}
		for (int i =0;i< list.size();i++) {
			boolean find = true;
			for (int j =0;j< tvAsset.getEpisodeList().size();j++) {
				// This finds the first received entry with this episode number; find stays true
				// when none exists.
				if (list.get(i)==tvAsset.getEpisodeList().get(j).getEpisodeIndex()) {
					listNo.add(tvAsset.getEpisodeList().get(j));
					find = false;
					break;
				}
			}
			if (find) {
				// Placeholder episode: runTime -1 marks it unplayable in initEpisodeDetail, and
				// all media flags set to 0 make setEnableState disable every play button for it.
				TvAsset asset = new TvAsset();
				TvAsset.Episode episode = asset.new Episode();
				episode.setName("");
				episode.setEpisodeIndex(list.get(i));
				episode.setRunTime(-1);
				episode.setAssetId("");
				
				MediaAsset mediaAsset = new MediaAsset();
				MediaAsset.MediaType mediaType = mediaAsset.new MediaType();
				mediaType.setPad(0);
				mediaType.setPhone(0);
				mediaType.setHD(0);
				mediaType.setSD(0);
				episode.setMediaType(mediaType);
				
				listNo.add(episode);
			}
		}
		// The padded list replaces the original, so the click handlers and setEnableState index it
		// by position.
		tvAsset.setEpisodeList(listNo);
	}
	
	/**
	 * On an "HD" box, TV play and add-to-list need a nonzero HD or SD flag; on "SD" they need the
	 * SD flag. Any other stbType leaves those two buttons unchanged, and a currentNum past the
	 * list end disables them.
	 */
	private void setEnableState(){
		String stbType = SuperVodApplication.stbType;
		if (stbType.equals("HD")) {
			if (tvAsset.getEpisodeList().size()>currentNum) {
				if (tvAsset.getEpisodeList().get(currentNum).getMediaType().getHD()==0 && tvAsset.getEpisodeList().get(currentNum).getMediaType().getSD()==0) {
					listdetail_addchannel.setEnabled(false);
					listdetail_tvplay.setEnabled(false);
				}else {
					listdetail_addchannel.setEnabled(true);
					listdetail_tvplay.setEnabled(true);
				}
			}else {
				listdetail_addchannel.setEnabled(false);
				listdetail_tvplay.setEnabled(false);
			}
			
		}else if (stbType.equals("SD")) {
			if (tvAsset.getEpisodeList().size()>currentNum) {
				if (tvAsset.getEpisodeList().get(currentNum).getMediaType().getSD()==0 ) {
					listdetail_addchannel.setEnabled(false);
					listdetail_tvplay.setEnabled(false);
				}else {
					listdetail_addchannel.setEnabled(true);
					listdetail_tvplay.setEnabled(true);
				}
			}else {
				listdetail_addchannel.setEnabled(false);
				listdetail_tvplay.setEnabled(false);
			}
		}
		
		// Pad play depends only on the phone flag, whatever stbType is, and is disabled when
		// currentNum is out of range.
		if (tvAsset.getEpisodeList().size()>currentNum) {
			if (tvAsset.getEpisodeList().get(currentNum).getMediaType().getPhone()==0) {
				listdetail_padplay.setEnabled(false);
			}else {
				listdetail_padplay.setEnabled(true);
			}
		}else {
			listdetail_padplay.setEnabled(false);
		}
	}
}
