/*
 * Shows the signed-in user's card number and city and offers logout, password reset, and bind
 * toggles for three share platforms. onCreate shows the city views only when the resource locale
 * matches Locale.CHINA and fills the text views from application.curuser. It then wires every
 * button to this activity's onClick and builds one StrategyContext per platform with window
 * parameters sized to the visible area. Each platform button's label follows whether that
 * platform's token is valid. Logout clears shared caches and flags, starts the next entry screen,
 * and finishes both the desktop and this activity.
 */
package com.quadatec.supervod.activity.user;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.login.Login;
import com.quadatec.supervod.activity.resetpassword.ResetPsd;
import com.quadatec.supervod.activity.welcome.UserConfiguration;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.constant.Constants;
import com.quadatec.supervod.service.UpdateService;
import com.quadatec.supervod.util.StringUtil;
import com.widget.shareplatform.strategy.StrategyContext;
import com.widget.shareplatform.strategy.onShareListener;
import com.widget.utils.PlatformType;

import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

@ContentView(R.layout.usercenter_account)
public class MyAccountAct extends BaseActivity implements View.OnClickListener {

	/** 注销按钮 **/
	@InjectView(R.id.uc_btn_logoff)
	Button logoutBtn;

	/** 重置密码按钮 **/
	@InjectView(R.id.uc_btn_resetpwd)
	Button resetBtn;
	
	@InjectView(R.id.user_accout_relative)
	RelativeLayout user_accout_relative;

	
	@InjectView(R.id.account_mycity)
	TextView account_mycity;
	
	
	
	
	/**
	 * 分享平台 实例对象
	 */
	private StrategyContext strategySina;

	/**
	 * 分享平台 实例对象
	 */
	private StrategyContext strategyTencent;

	/**
	 * 分享平台 实例对象
	 */
	private StrategyContext strategyRenren;

	/** 新浪绑定 **/
	@InjectView(R.id.btn_sina_bound)
	private Button btnBoundSina;

	/** 腾讯绑定 **/
	@InjectView(R.id.btn_tencent_bound)
	private Button btnBoundTencent;

	/** 人人绑定 **/
	@InjectView(R.id.btn_renren_bound)
	private Button btnBoundRenren;

	@InjectView(R.id.user_account_topback)
	private Button topBackButton;

	private SuperVodApplication application;

	@InjectResource(R.string.key_ip)
	String key_ipString;

	@InjectResource(R.string.key_port)
	String key_portString;

	@InjectResource(R.string.key_user)
	String key_smartcardString;

	/**
	 * 当前我的城市
	 */
	@InjectView(R.id.uc_tv_mycity)
	TextView myCityTextView;

	/**
	 * 当前机顶盒
	 */
	@InjectView(R.id.uc_tv_smartcardid)
	TextView cardNumberTextView;

	/**
	 * 屏幕相关参数
	 */
	private ViewGroup.LayoutParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale strings are compared ignoring case; any other locale hides the relative
		// layout with INVISIBLE, which keeps its space, and hides the two city views with GONE.
		if (StringUtil.getResourceLocal(this).toString()
				.equalsIgnoreCase(Locale.CHINA.toString())) {
			user_accout_relative.setVisibility(View.VISIBLE);
			myCityTextView.setVisibility(View.VISIBLE);
			account_mycity.setVisibility(View.VISIBLE);

		}else {			
			user_accout_relative.setVisibility(View.INVISIBLE);
			myCityTextView.setVisibility(View.GONE);
			account_mycity.setVisibility(View.GONE);

		}
		application = (SuperVodApplication) getApplication();
		// curuser must be non-null here, because both user and cityName are read from it without a
		// check.
		String cardNum = application.curuser.user;
		cardNumberTextView.setText(cardNum);
		String cityName = application.curuser.cityName;
		myCityTextView.setText(cityName);
		initClick();
		initShare();
	}

	private void initClick() {
		logoutBtn.setOnClickListener(this);
		resetBtn.setOnClickListener(this);
		btnBoundSina.setOnClickListener(this);
		btnBoundTencent.setOnClickListener(this);
		btnBoundRenren.setOnClickListener(this);
		topBackButton.setOnClickListener(this);
	}

	/**
	 * 初始话分享对象，并判断当前状态
	 */
	private void initShare() {

		// The window's attributes object is handed on after setParams overwrites its width and
		// height.
		params = getWindow().getAttributes();
		setParams(params); // 调节屏幕参数

		// All three contexts receive the same params object.
		strategySina = new StrategyContext(PlatformType.SINA, this, params);
		strategyTencent = new StrategyContext(PlatformType.TENCENT, this,
				params);
		strategyRenren = new StrategyContext(PlatformType.RENREN, this, params);

		// Must run after the three contexts exist, because it asks each one for its token state.
		verifyState();
	}

	// 调节屏幕参数
	private void setParams(ViewGroup.LayoutParams lay) {

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);

		// Height leaves out the part above the visible frame's top: a 1280-pixel-high display with
		// the frame starting at 50 gives 1230. Width is the full display width.
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	}

	/**
	 * 按钮的点击事件处理
	 * 
	 * @param view
	 *            需要处理点击时间的Button对象
	 */
	public void onClick(View view) {
		// Buttons are dispatched by view id, and ids not listed fall through to the default case
		// and do nothing.
		switch (view.getId()) {
		case R.id.user_account_topback:
			Desktop.switchActivityBack();
			break;
		case R.id.uc_btn_logoff:
			clickLogout();
			break;
		case R.id.uc_btn_resetpwd:
			resetPwd();
			break;

		case R.id.btn_sina_bound:
			clickSinaBtn();
			break;

		case R.id.btn_tencent_bound:
			clickTencentBtn();
			break;

		case R.id.btn_renren_bound:
			clickRenRenBtn();
			break;

		default:
			break;
		}
	}

	private void clickLogout() {
		
		// stopService is called only when application.intent has been set.
		if (application.intent != null) {			
			stopService(application.intent);
		}
		
		NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancel the persistent notification.

		mNM.cancel(R.id.app_notification_id);

		// Cached home, class and class-id data and the static upOrDownMap are emptied, and
		// UpdateService.flag is reset with them, so none of these values carry over to the next
		// screen.
		application.share_data_home.clear();
		application.share_data_classes.clear();
		application.share_data_classId.clear();
		Constants.upOrDownMap.clear();
		UpdateService.flag=false;
		
		Intent intent;
		// In the Chinese locale the next screen depends only on Login.debugMode: debug leads to
		// UserConfiguration, otherwise to Login.
		if (StringUtil.getResourceLocal(this).toString()
				.equalsIgnoreCase(Locale.CHINA.toString())) {
			if (Login.debugMode) {

				intent = new Intent(this, UserConfiguration.class);
			} else {
				// 跳转登录
				intent = new Intent(this, Login.class);
			}
		} else {
			SharedPreferences sp = getSharedPreferences("ip",
					MODE_PRIVATE);
			// Outside that locale, Login is chosen only when boip, boport, rcip and rcport in the
			// private "ip" preferences are all non-empty; one missing or empty value leads to
			// UserConfiguration.
			if (sp != null
					&& !"".equals(sp.getString("boip", ""))
					&& !"".equals(sp.getString("boport", "")) && !"".equals(sp.getString("rcip", ""))
							&& !"".equals(sp.getString("rcport", ""))) {
				intent = new Intent(this, Login.class);
			}else {
				intent = new Intent(this, UserConfiguration.class);				
			}
		}
		// The next screen is started before anything finishes. The static desktop reference is
		// checked for null, and its isExit is set to false before the desktop is finished, then
		// this activity finishes.
		startActivity(intent);
		if (Desktop.desktop != null) {
			Desktop.desktop.isExit = false;
			Desktop.desktop.finish();
		}
		finish();
	}

	/**
	 * 处理重置密码逻辑
	 */
	private void resetPwd() {
		Intent intent = new Intent(this, ResetPsd.class);
		Bundle bundle = new Bundle();
		// The keys come from string resources, so the receiver must read them with the same
		// resource strings; the port becomes a string by concatenation with "", and isInside is
		// set to true.
		bundle.putString(key_ipString, application.getPub_ip());
		bundle.putString(key_portString,
				application.getPub_port() + "");
		bundle.putString(key_smartcardString,
				application.curuser.user);
		bundle.putBoolean("isInside", true);
		intent.putExtras(bundle);
		// The screen is opened through Desktop under the name resetPwd, not with this activity's
		// startActivity.
		Desktop.startActivity("resetPwd", intent);
	}

	/**
	 * 处理绑定新浪微博的逻辑
	 */
	private void clickSinaBtn() {
		// Works as a toggle: a valid token means the account is bound, so a click unbinds and
		// relabels the button bind; otherwise binding starts and only onSuccess relabels it
		// unbind.
		if (strategySina.isTokenValid()) {
			strategySina.unbind();
			btnBoundSina.setText(getResources().getString(R.string.bind));
		} else {
			strategySina.bind(new onShareListener() {

				public void onSuccess() {
					Toast.makeText(MyAccountAct.this, getResources()
							.getString(R.string.auth_success),
							Toast.LENGTH_SHORT).show();

					btnBoundSina.setText(getResources().getString(
							R.string.unbind));
				}

				// Failure and exception toasts append the message to the prefixed text, and the
				// label stays bind.
				public void onFailed(String msg) {
					Toast.makeText(
							MyAccountAct.this,
							getResources().getString(R.string.auth_failed)
									+ msg, Toast.LENGTH_LONG).show();
				}

				public void onException(Exception e) {
					Toast.makeText(
							MyAccountAct.this,
							getResources().getString(R.string.auth_exception)
									+ e.getMessage(), Toast.LENGTH_LONG).show();
				}

				// A cancelled bind leaves the label and token state as they were.
				public void onCancel() {

				}
			});
		}
	}

	/**
	 * 处理绑定腾讯微博的逻辑
	 */
	private void clickTencentBtn() {
		// Same toggle as the Sina button, applied to the Tencent context.
		if (strategyTencent.isTokenValid()) {
			strategyTencent.unbind();
			btnBoundTencent.setText(getResources().getString(R.string.bind));
		} else {
			strategyTencent.bind(new onShareListener() {
				public void onSuccess() {
					Toast.makeText(MyAccountAct.this, getResources()
							.getString(R.string.auth_success),
							Toast.LENGTH_SHORT).show();
					btnBoundTencent.setText(getResources().getString(
							R.string.unbind));
				}

				public void onFailed(String msg) {
					Toast.makeText(
							MyAccountAct.this,
							getResources().getString(R.string.auth_failed)
									+ msg, Toast.LENGTH_LONG).show();

				}

				public void onException(Exception e) {
					Toast.makeText(
							MyAccountAct.this,
							getResources().getString(R.string.auth_exception)
									+ e.getMessage(), Toast.LENGTH_LONG).show();

				}

				public void onCancel() {

				}
			});
		}

	}

	/**
	 * 处理绑定的人人网的逻辑
	 */
	private void clickRenRenBtn() {

		// Same toggle again, applied to the Renren context.
		if (strategyRenren.isTokenValid()) {
			strategyRenren.unbind();
			btnBoundRenren.setText(getResources().getString(R.string.bind));

		} else {
			strategyRenren.bind(new onShareListener() {

				public void onSuccess() {
					Toast.makeText(MyAccountAct.this, getResources()
							.getString(R.string.auth_success),
							Toast.LENGTH_SHORT).show();

					btnBoundRenren.setText(getResources().getString(
							R.string.unbind));
				}

				public void onFailed(String msg) {

					Toast.makeText(
							MyAccountAct.this,
							getResources().getString(R.string.auth_failed)
									+ msg, Toast.LENGTH_LONG).show();
				}

				public void onException(Exception e) {

					Toast.makeText(
							MyAccountAct.this,
							getResources().getString(R.string.auth_exception)
									+ e.getMessage(), Toast.LENGTH_LONG).show();
				}

				public void onCancel() {

				}
			});

		}

	}

	/**
	 * 设置按钮的状态
	 */
	private void verifyState() {

		// Each label shows the action now available: unbind for a valid token, bind otherwise.
		if (strategySina.isTokenValid()) {
			btnBoundSina
					.setText(getResources().getString(R.string.unbind));
		} else {
			btnBoundSina.setText(getResources().getString(R.string.bind));
		}

		if (strategyTencent.isTokenValid()) {
			btnBoundTencent.setText(getResources()
					.getString(R.string.unbind));
		} else {
			btnBoundTencent.setText(getResources()
					.getString(R.string.bind));
		}
		if (strategyRenren.isTokenValid()) {
			btnBoundRenren
					.setText(getResources().getString(R.string.unbind));
		} else {
			btnBoundRenren.setText(getResources()
					.getString(R.string.bind));
		}
	}

}
