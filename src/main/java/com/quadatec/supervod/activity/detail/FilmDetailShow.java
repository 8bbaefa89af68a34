/*
 * Displays a film's details from the FilmAsset passed in the "mediaAsset" intent extra, and wires
 * its buttons to ListDetailUtil actions and Desktop navigation. onCreate reads the extras, fills
 * the injected views through initData, then attaches the listeners. initData also enables the TV,
 * add-channel and device-play buttons from the set-top box type and the asset's format flags. The
 * share button is visible only when the resource locale equals Locale.CHINA.
 */
package com.quadatec.supervod.activity.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.quadatec.supervod.bean.FilmAsset;
import com.quadatec.supervod.util.Dialog;
import com.quadatec.supervod.util.StringUtil;

import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.listdetail_film)
public class FilmDetailShow extends BaseActivity {

	@InjectView(R.id.listdetail_title_search)
	Button listdetail_title_search;
	@InjectView(R.id.listdetail_title)
	TextView listdetail_title;
	@InjectView(R.id.listdetail_image)
	ImageView listdetail_image;
	@InjectView(R.id.listdetail_ratebar)
	RatingBar listdetail_ratebar;
	@InjectView(R.id.listdetail_ratetext)
	TextView listdetail_ratetext;
	@InjectView(R.id.listdetail_brief)
	TextView listdetail_brief;
	@InjectView(R.id.listdetail_text1)
	TextView listdetail_text1;
	@InjectView(R.id.listdetail_text2)
	TextView listdetail_text2;
	@InjectView(R.id.listdetail_text3)
	TextView listdetail_text3;
	@InjectView(R.id.listdetail_padplay)
	Button listdetail_padplay;
	@InjectView(R.id.listdetail_tvplay)
	Button listdetail_tvplay;
	@InjectView(R.id.listdetail_addchannel)
	Button listdetail_addchannel;
	@InjectView(R.id.listdetail_favorite)
	Button listdetail_favorite;
	@InjectView(R.id.listdetail_share)
	Button listdetail_share;
	@InjectView(R.id.listdetail_back)
	Button listdetail_back;
	
	private Context context;
	private SuperVodApplication application;
	/**
	 * True when the asset is already a favourite. It sets the favourite button's selected state in
	 * initData.
	 */
	private boolean collect;
	private FilmAsset filmAsset;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views injected from the @ContentView layout are used right after this call, so
		// injection must be complete by then.
		super.onCreate(savedInstanceState);

		context = this;

		application = (SuperVodApplication) getApplication();
		
		// Defaults to false, and the field changes only when the extra is true.
		if(getIntent().getBooleanExtra("collect",false))
			collect = getIntent().getBooleanExtra("collect",false);
		
		// Must be non-null, because initData and every click handler dereference it.
		filmAsset = (FilmAsset)getIntent().getSerializableExtra("mediaAsset");
		initUi();
		
		initData();
		
		setListener();
		
		// Share is hidden with INVISIBLE rather than GONE, so it keeps its space in the layout.
		if(StringUtil.getResourceLocal(context).toString().equalsIgnoreCase(Locale.CHINA.toString()))
		{
			listdetail_share.setVisibility(View.VISIBLE);
		}else
			listdetail_share.setVisibility(View.INVISIBLE);

	}

	public void initUi()
	{

		

		
	}

	public void setListener()
	{

		// Each click builds a fresh ListDetailUtil from the stored context and application, so no
		// helper state carries over between clicks.
		listdetail_tvplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ListDetailUtil listDetailUtil = new ListDetailUtil(context,application);
				listDetailUtil.tvPlay(filmAsset);
			}
		});

		listdetail_padplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Device playback needs API level 13 (HONEYCOMB_MR2) or newer. Older systems get a
				// dialog instead.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
				{
					ListDetailUtil listDetailUtil = new ListDetailUtil(context,application);
					listDetailUtil.padPlay(filmAsset);
				}else
				{
					Dialog.showLowVersionDialog(context);
				}
				

			}
		});
		
		listdetail_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ListDetailUtil listDetailUtil = new ListDetailUtil(context,application);
				listDetailUtil.share(filmAsset.getName());
				
			}
		});
		
		listdetail_addchannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				ListDetailUtil listDetailUtil = new ListDetailUtil(context,application);
				listDetailUtil.addChannel(filmAsset);
				
			}
		});
		
		listdetail_favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ListDetailUtil listDetailUtil = new ListDetailUtil(context,application);
				// Passes the favourite button itself along with the asset's id and name.
				listDetailUtil.addOrDelCollect(listdetail_favorite,filmAsset.getId(),filmAsset.getName());
			}
		});
		
		listdetail_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				Desktop. switchActivityBack();
					
				
			}
		});
		
		listdetail_title_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Desktop.startActivity("SearchShow",new Intent(context, SearchShow.class));
				 
			}
		});

	}
	
	
	private void initData()
	{
		
		listdetail_title.setText(filmAsset.getName());

		String url = filmAsset.getPosterUrl();

		// An empty poster path skips loading, so the layout's own image stays.
		if (!TextUtils.isEmpty(url)) {

			ImageLoader imageLoader = ImageLoader.getInstance();

			// The default poster shows while loading or when the URI is empty. Images are cached
			// in memory and on disk and decoded as RGB_565.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.bg_poster_default)
					.showImageForEmptyUri(R.drawable.bg_poster_default)
					.cacheInMemory().cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			// The poster path is appended to the shared image base URL.
			imageLoader.displayImage(SuperVodApplication.pub_img_url + url, listdetail_image,options);

		}
		
		// The bar shows half the grade. For example, a grade of 8.0 sets a rating of 4.0.
		listdetail_ratebar.setRating(filmAsset.getGrade()/2);
		listdetail_ratetext.setText(filmAsset.getGradeForString());
		
		listdetail_brief.setText(filmAsset.getDescrip().toString().trim());
		
		// info is separated by ';'. For example, "A;B,C;D" sets text1 to "A", text2 to "B C"
		// (commas become spaces) and text3 to "D". The third row is set only when a second row
		// exists.
		String[] detail = filmAsset.getInfo().split(";");
		
		if(detail.length>0 && detail[0]!=null)
		{
			String row1 = detail[0];
			listdetail_text1.setText(row1.trim());
		}
		if(detail.length>1 && detail[1]!=null)
		{
			String row2 = detail[1].replace(","," ");
			listdetail_text2.setText(row2.trim());
			
			if(detail.length>2 && detail[2]!=null)
			{
				String row3 = detail[2];
				listdetail_text3.setText(row3.trim());
			}
		}
		
		// TV playback and add-channel follow the box type: an HD box needs an HD or SD flag, and
		// an SD box needs an SD flag. For any other type, both buttons keep their layout state.
		String stbType = SuperVodApplication.stbType;

		if(stbType.equals("HD"))
		{
			if(filmAsset.getMediaType().getHD() == 0&& filmAsset.getMediaType().getSD()==0)
			{
				
				listdetail_addchannel.setEnabled(false);
				listdetail_tvplay.setEnabled(false);
			}else
			{
				listdetail_addchannel.setEnabled(true);
				listdetail_tvplay.setEnabled(true);
			}
				
		}else if(stbType.equals("SD"))
		{
			if(filmAsset.getMediaType().getSD()==0)
			{
				listdetail_addchannel.setEnabled(false);
				listdetail_tvplay.setEnabled(false);
			}else
			{
				listdetail_addchannel.setEnabled(true);
				listdetail_tvplay.setEnabled(true);
			}
		}
		
		// Device playback is enabled from the phone flag alone.
		if(filmAsset.getMediaType().getPhone()==0)
		{
			
			listdetail_padplay.setEnabled(false);
			
		}else
		{
			
			listdetail_padplay.setEnabled(true);
		}
		
		// The selected state shows that the asset is already a favourite.
		if(collect == true)
			listdetail_favorite.setSelected(true);
		else
			listdetail_favorite.setSelected(false);

	}
	
	
}
