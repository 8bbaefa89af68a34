/*
 * User-centre menu screen: it sets the title, shows the app version and binds the image-setting
 * switch to a per-user preference. Clicks on the search button and each menu row go to onClick,
 * which hands Desktop.startActivity a string key and an Intent for the target screen. Toggling the
 * switch writes the new state right away.
 */
package com.quadatec.supervod.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.channel.MyChannelShow;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.search.SearchShow;
import com.quadatec.supervod.application.SuperVodApplication;
import com.widget.slipbutton.SlipButton;

import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

@ContentView(R.layout.user_center)
public class UserCenter extends BaseActivity implements View.OnClickListener,SlipButton.OnChangedListener {

	// 按钮
	@InjectView(R.id.channel_top_search)
	ImageButton userSearchButton;
	
	@InjectView(R.id.userPlayList)
	RelativeLayout userPlayListLayout;
	
	@InjectView(R.id.userCollection)
	RelativeLayout userCollectionLayout;
	@InjectView(R.id.userPlayRecords)
	RelativeLayout userPlayRecordsLayout;
	@InjectView(R.id.userAccountNumber)
	RelativeLayout userAccountNumberLayout;
	@InjectView(R.id.userAccountCategory)
	RelativeLayout userAccountCategory;
	@InjectView(R.id.userHelp)
	RelativeLayout userHelpLayout;

	@InjectResource(R.string.user_center)
	String topTitle;
	@InjectResource(R.string.user_appversionindex)
	String appVersionIndex;

	private SuperVodApplication application;
	@InjectView(R.id.channel_top_title)
	TextView userCenterTitleView;

	@InjectView(R.id.user_appversion)
	TextView appVersionView;
	
	@InjectView(R.id.imagesetting)
	SlipButton imageSettingViewBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (SuperVodApplication) getApplication();
		userCenterTitleView.setText(topTitle);
		imageSettingViewBtn.setOnChangedListener(this);
		// The switch starts from the value Desktop reports, and each later change is written by
		// saveImageSettingSharePerference.
		imageSettingViewBtn.setCheck(Desktop.getImageSettingSharePerference());
		// 绑定按钮的点击事件
		initClickView();

		// The version text is the resource prefix followed by the package's versionName, or just
		// the prefix when the lookup fails.
		appVersionView.setText(appVersionIndex + getVersionName());
	}

	private void initClickView() {
		userSearchButton.setOnClickListener(this);
		userPlayListLayout.setOnClickListener(this);
		userCollectionLayout.setOnClickListener(this);
		userPlayRecordsLayout.setOnClickListener(this);
		userAccountNumberLayout.setOnClickListener(this);
		userAccountCategory.setOnClickListener(this);
		userHelpLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each target screen gets its own string key. The play-list entry builds its Intent from
		// the application context, while the others use this activity.
		switch (v.getId()) {
		case R.id.channel_top_search:
			Desktop.startActivity("SearchShow", new Intent(
					UserCenter.this, SearchShow.class));
			break;
		case R.id.userPlayList:
			Desktop.startActivity("MyChannelShow",new Intent(UserCenter.this.getApplicationContext(), MyChannelShow.class));
			break;
		case R.id.userCollection:
			Desktop.startActivity("MyCollectionAct", new Intent(
					UserCenter.this,MyCollectionAct.class));
			break;
		case R.id.userPlayRecords:
			Desktop.startActivity("playRecord", new Intent(
					UserCenter.this, MyPlayRecordAct.class));
			break;
		case R.id.userAccountNumber:
			Desktop.startActivity("userAccountAct",new Intent(UserCenter.this,
							MyAccountAct.class));
			break;
		case R.id.userAccountCategory:
			Desktop.startActivity("userAccountCategory",
					new Intent(UserCenter.this, UserCategory.class));
			break;
		case R.id.userHelp:
			Desktop.startActivity("usercenterfeedback", new Intent(
					UserCenter.this, FeedBackAct.class));
			break;
		}
	}

	/**
	 * 获取当前版本名称 版本信息
	 */
	private String getVersionName() {
		// Stays empty if the package lookup throws, so the caller never receives null from this
		// path.
		String versionName = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void OnChanged(View v, boolean CheckState) {
		// The state is saved on every toggle rather than when the screen closes.
		saveImageSettingSharePerference(CheckState);
	}
	
	private void saveImageSettingSharePerference(boolean imageSettingState){
		// The current user's name is the key inside the "imageSettingState" preferences file, so
		// each user keeps a separate setting.
		SharedPreferences sf = getSharedPreferences("imageSettingState", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean(application.curuser.user, imageSettingState);
		// commit writes synchronously.
		editor.commit();
	}
}
