/*
 * Shows a music detail screen whose asset arrives as a TvAsset in the "mediaAsset" intent extra,
 * with each episode acting as a track picked through a MusicSegment. onCreate reads the extras,
 * binds the views in initUi and fills them in initData; that order matters because initData writes
 * into the bound views. currentNum holds the selected track index, and both the segment listener
 * and the play and add-channel handlers depend on it. setEnableState enables buttons from that
 * track's media types and the set-top-box type. Each button tap creates a new ListDetailUtil that
 * performs the actual work.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.search.SearchShow;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.TvAsset;
import com.quadatec.supervod.customview.MusicSegment;
import com.quadatec.supervod.customview.MusicSegment.OnSegmentChangedListener;
import com.quadatec.supervod.util.Dialog;
import com.quadatec.supervod.util.StringUtil;

import java.util.Locale;

public class MusicDetailShow extends BaseActivity {
	private Button listdetail_back;
	private TextView listdetail_title;
	private Button listdetail_title_search;
	private ImageView listdetail_image;
	private TextView listdetail_text1;
	private TextView listdetail_text2;
	private TextView listdetail_text3;
	private RatingBar listdetail_ratebar;
	private TextView listdetail_ratetext;
	private Button listdetail_favorite;
	private Button listdetail_share;
	private Button listdetail_tvplay;
	private Button listdetail_padplay;
	private Button listdetail_addchannel;
	private TextView listdetail_brief;
	private MusicSegment listdetail_musicsegment;
	private ScrollView listdetail_music_scroview1;
	private ScrollView listdetail_music_scroview2;

	private Context context;
	private SuperVodApplication application;
	/**
	 * Index of the selected track in the episode list; reset to 0 by initData and updated by the
	 * segment listener.
	 */
	private int currentNum;
	/**
	 * Decides whether the favourite button starts selected; taken from the "collect" extra and
	 * false when that extra is absent.
	 */
	private boolean collect;
	/**
	 * 电视剧对象
	 */
	private TvAsset tvAsset = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.listdetail_music);

		application = (SuperVodApplication) getApplication();
		if (getIntent().getBooleanExtra("collect", false)) {
			collect = getIntent().getBooleanExtra("collect", false);
		}
		// The activity needs a TvAsset under "mediaAsset", since initViewData reads it without a
		// null test.
		tvAsset = (TvAsset) getIntent().getSerializableExtra("mediaAsset");

		// Views must be bound before initData fills them and before the listeners are attached.
		initUi();

		initData();
		setListener();
		setScrollListener();
		// Share shows only when the resource locale string equals Locale.CHINA's ("zh_CN"),
		// ignoring case; INVISIBLE still keeps its space in the layout.
		if (StringUtil.getResourceLocal(context).toString()
				.equalsIgnoreCase(Locale.CHINA.toString())) {
			listdetail_share.setVisibility(View.VISIBLE);
		} else {
			listdetail_share.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * While a gesture on listdetail_music_scroview2 is in progress it asks not to be intercepted,
	 * so it scrolls rather than its parent. On ACTION_UP the request is cleared through
	 * listdetail_music_scroview1. Returning false leaves the event to normal ScrollView handling.
	 */
	private void setScrollListener() {

		listdetail_music_scroview2.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					listdetail_music_scroview1
							.requestDisallowInterceptTouchEvent(false);
				} else {
					listdetail_music_scroview2
							.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
	}

	/**
	 * Each cast must match the view type declared in R.layout.listdetail_music.
	 */
	public void initUi() {
		listdetail_back = (Button) this.findViewById(R.id.listdetail_back);
		listdetail_title = (TextView) this.findViewById(R.id.listdetail_title);
		listdetail_title_search = (Button) this
				.findViewById(R.id.listdetail_title_search);
		listdetail_image = (ImageView) this.findViewById(R.id.listdetail_image);
		listdetail_text1 = (TextView) this.findViewById(R.id.listdetail_text1);
		listdetail_text2 = (TextView) this.findViewById(R.id.listdetail_text2);
		listdetail_text3 = (TextView) this.findViewById(R.id.listdetail_text3);
		listdetail_ratebar = (RatingBar) this
				.findViewById(R.id.listdetail_ratebar);
		listdetail_ratetext = (TextView) this
				.findViewById(R.id.listdetail_ratetext);
		listdetail_favorite = (Button) this
				.findViewById(R.id.listdetail_favorite);
		listdetail_share = (Button) this.findViewById(R.id.listdetail_share);
		listdetail_tvplay = (Button) this.findViewById(R.id.listdetail_tvplay);
		listdetail_padplay = (Button) this
				.findViewById(R.id.listdetail_padplay);
		listdetail_addchannel = (Button) this
				.findViewById(R.id.listdetail_addchannel);
		listdetail_brief = (TextView) this.findViewById(R.id.listdetail_brief);
		listdetail_musicsegment = (MusicSegment) this
				.findViewById(R.id.listdetail_musicsegment);
		listdetail_music_scroview1 = (ScrollView) this
				.findViewById(R.id.listdetail_music_scroview1);
		listdetail_music_scroview2 = (ScrollView) this
				.findViewById(R.id.listdetail_music_scroview2);

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void setListener() {

		// 播放

		listdetail_tvplay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads currentNum at tap time, so playback follows whichever track is selected.
				ListDetailUtil listDetailUtil = new ListDetailUtil(context,
						application);
				listDetailUtil.tvPlay(tvAsset, currentNum);

			}
		});

		listdetail_padplay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pad playback needs API level 13 (HONEYCOMB_MR2) or higher; older devices get a
				// low-version dialog instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					ListDetailUtil listDetailUtil = new ListDetailUtil(context,
							application);
					listDetailUtil.padPlay(tvAsset, currentNum);
				} else
					Dialog.showLowVersionDialog(context);

			}
		});

		// 分享
		listdetail_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ListDetailUtil listDetailUtil = new ListDetailUtil(context,
						application);
				// Sharing uses the name of the whole asset, not that of the selected track.
				listDetailUtil.share(tvAsset.getName());
			}
		});

		// 添加频道
		listdetail_addchannel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ListDetailUtil listDetailUtil = new ListDetailUtil(context,
						application);
				listDetailUtil.addChannel(tvAsset, currentNum);
			}
		});

		// 收藏
		listdetail_favorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ListDetailUtil listDetailUtil = new ListDetailUtil(context,
						application);
				// The favourite is keyed on the whole asset's id and name rather than on the
				// selected track; ListDetailUtil changes this button's selection itself.
				listDetailUtil.addOrDelCollect(listdetail_favorite,
						tvAsset.getId(), tvAsset.getName());
			}
		});

		// 返回键点击事件
		listdetail_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Back is routed through Desktop rather than by finishing this activity here.
				Desktop.switchActivityBack();
			}
		});

		// 搜索
		listdetail_title_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Search is opened through Desktop under the key "SearchShow".
				Desktop.startActivity("SearchShow", new Intent(context,
						SearchShow.class));
			}
		});
		listdetail_musicsegment
				.setOnSegmentChangedListener(new OnSegmentChangedListener() {

					@Override
					public void onSegmentChanged(int numberCurrenting) {
						// Changing track updates the shared index, highlights that segment and
						// re-checks which buttons the track supports.
						currentNum = numberCurrenting;
						listdetail_musicsegment.selectButton(numberCurrenting);
						setEnableState();
					}
				});

	}

	public void initData() {
		// The index is reset before initProgram, so an empty episode list still leaves it at 0.
		currentNum = 0;
		initViewData();
		initProgram();

	}

	private void initProgram() {
		if (tvAsset != null && tvAsset.getEpisodeList() != null
				&& tvAsset.getEpisodeList().size() > 0) {
			// Segment buttons are added in list order, so a segment index equals an episode index,
			// which currentNum relies on. With a null or empty list nothing is added, and
			// setEnableState is not called, so the buttons keep their layout state.
			for (int i = 0; i < tvAsset.getEpisodeList().size(); i++) {
				String episodeName = tvAsset.getEpisodeList().get(i).getName();
				listdetail_musicsegment.newButton(episodeName);
			}
			listdetail_musicsegment.selectButton(0);
			currentNum = 0;
			setEnableState();
		} else
			return;
	}

	private void initViewData() {
		listdetail_title.setText(tvAsset.getName());
		String poster = tvAsset.getPosterUrl();
		if (!TextUtils.isEmpty(poster)) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.bg_poster_default)
					.showImageForEmptyUri(R.drawable.bg_poster_default)
					.cacheInMemory().cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// The poster value is a path appended to pub_img_url; an empty value skips loading and
			// leaves the layout image.
			imageLoader.displayImage(SuperVodApplication.pub_img_url + poster,
					listdetail_image, options);
		}
		// The grade is halved to fit the rating bar, so a grade of 8 shows 4 stars.
		listdetail_ratebar.setRating(tvAsset.getGrade() / 2);
		listdetail_ratetext.setText(tvAsset.getGradeForString());

		String info = tvAsset.getInfo();
		// info is split on ';' into up to three lines. For example, "A;B,C;D" gives text1 "A",
		// text2 "B C" (commas become spaces) and text3 "D"; any further parts are ignored.
		String[] detail = info.split(";");
		if (detail.length > 0 && detail[0] != null) {
			String data1 = detail[0];
			listdetail_text1.setText(data1.trim());

		}
		if (detail.length > 1 && detail[1] != null) {
			String data2 = detail[1].replace(",", " ");
			listdetail_text2.setText(data2.trim());
			if (detail.length > 2 && detail[2] != null) {
				String data3 = detail[2];
				listdetail_text3.setText(data3.trim());
			}
		}
		listdetail_brief.setText(tvAsset.getDescrip());
		// The initial favourite state comes only from the intent flag, not from a server query.
		if (collect) {
			listdetail_favorite.setSelected(true);
		} else
			listdetail_favorite.setSelected(false);
	}

	// 根据机顶盒类型和当前剧集的媒体类型设置播放和添加频道按钮的可用状态
	private void setEnableState() {
		// An "HD" box allows TV play and add-channel when the track has HD or SD. An "SD" box
		// needs SD, so HD=1 with SD=0 disables both buttons. Any other stbType leaves these two
		// buttons unchanged. Pad play depends only on the phone flag, and an empty list disables
		// all three.
		String mediaTypeString = SuperVodApplication.stbType;
		if (tvAsset.getEpisodeList().size() > 0) {
			if (mediaTypeString.equals("HD")) {
				if (tvAsset.getEpisodeList().get(currentNum).getMediaType()
						.getHD() == 0
						&& tvAsset.getEpisodeList().get(currentNum)
								.getMediaType().getSD() == 0) {
					listdetail_addchannel.setEnabled(false);
					listdetail_tvplay.setEnabled(false);
				} else {
					listdetail_addchannel.setEnabled(true);
					listdetail_tvplay.setEnabled(true);
				}
			} else if (mediaTypeString.equals("SD")) {
				if (tvAsset.getEpisodeList().get(currentNum).getMediaType()
						.getSD() == 0) {
					listdetail_addchannel.setEnabled(false);
					listdetail_tvplay.setEnabled(false);
				} else {
					listdetail_addchannel.setEnabled(true);
					listdetail_tvplay.setEnabled(true);
				}
			}
			// 手机
			if (tvAsset.getEpisodeList().get(currentNum).getMediaType()
					.getPhone() == 0) {
				listdetail_padplay.setEnabled(false);
			} else {
				listdetail_padplay.setEnabled(true);
			}
		} else {
			listdetail_addchannel.setEnabled(false);
			listdetail_tvplay.setEnabled(false);
			listdetail_padplay.setEnabled(false);
		}

	}

}
