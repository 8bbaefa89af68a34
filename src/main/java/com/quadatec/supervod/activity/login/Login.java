/*
 * Runs the login screen: it fills a city spinner from application.share_data_city, restores the
 * last user and a saved account list from preferences, checks the entered card number and
 * password, then picks a server address and runs LoginTask. The address comes from the "ip"
 * preferences in debug mode, from the IMSI prefix on mobile networks, or from a cached or fresh
 * Ping result otherwise. LoginTask posts the credentials, saves the user and loads class data,
 * then opens Desktop or hands off to ProgressTask to refresh version and city data. The fields
 * cityId, cityName, user, autoRememberPassword, showPassword, errorString and upgradeFlag are
 * shared between the UI callbacks and both tasks.
 */
package com.quadatec.supervod.activity.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.resetpassword.ResetPsd;
import com.quadatec.supervod.activity.welcome.UserConfiguration;
import com.quadatec.supervod.adapter.MultiCardListAdapter;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.CityInfo;
import com.quadatec.supervod.bean.ClassInfo;
import com.quadatec.supervod.bean.IP;
import com.quadatec.supervod.bean.LoginResult;
import com.quadatec.supervod.bean.PingResult;
import com.quadatec.supervod.bean.User;
import com.quadatec.supervod.bean.Version;
import com.quadatec.supervod.error.ErrorCodeException;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.service.UpdateService;
import com.quadatec.supervod.util.Dialog;
import com.quadatec.supervod.util.MD5;
import com.quadatec.supervod.util.NetworkUtil;
import com.quadatec.supervod.util.StringUtil;
import com.quadatec.supervod.util.Verify;
import com.quadatec.supervod.util.XmlParser;
import com.widget.slipbutton.SlipButton;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Serves as the change listener for both slip buttons, which OnChanged tells apart by view id.
 */
@ContentView(R.layout.login)
public class Login extends BaseActivity implements SlipButton.OnChangedListener {
	private SuperVodApplication application;

	@InjectView(R.id.citys)
	Spinner citySpinner;
	@InjectView(R.id.username)
	EditText smartCardEditText;
	@InjectResource(R.string.login_error_card_isnull)
	String cardIsNullString;
	@InjectResource(R.string.login_error_card_length)
	String cardErrorString;
	@InjectView(R.id.password)
	EditText psdEditText;
	@InjectResource(R.string.login_error_psd_isnull)
	String psdIsNullString;
	@InjectView(R.id.petname)
	EditText petEditText;
	/**
	 * Index 0 names the saved current user, 1 the preferences file holding the account list, 2 the
	 * cached ping result, and 3 the preferences file holding the class-data version.
	 */
	@InjectResource(R.array.share_perference_key)
	String[] shareKey;
	@InjectView(R.id.btn_login)
	Button loginButton;
	@InjectView(R.id.btn_autologin)
	SlipButton autoLoginButton;
	@InjectView(R.id.btn_showpsd)
	SlipButton showPsdButton;
	@InjectResource(R.string.key_ip)
	String key_ipString;
	@InjectResource(R.string.key_port)
	String key_portString;
	@InjectResource(R.string.key_user)
	String key_smartcardString;
	@InjectResource(R.string.login_error_city_isnull)
	String cityErrorString;
	@InjectResource(R.string.login_error_ip_isnull)
	String ipErrorString;
	@InjectResource(R.string.login_pet_tip)
	String petDefault;
	@InjectResource(R.string.login_isloading)
	String isLoadingString;
	@InjectResource(R.string.dialog_msg_network_fail)
	String netExptionString;
	@InjectView(R.id.userLoginDialogBtn)
	ImageView dialogImageButton;

	/**
	 * Hidden outside the Chinese locale; also the anchor whose position and width place and size
	 * the account popup.
	 */
	@InjectView(R.id.relativelayout_smartcard3)
	RelativeLayout relativeLayout;
	@InjectView(R.id.btn_resetpassword)
	Button resetPsdButton;

	/**
	 * Spinner position of the chosen city, with -1 meaning none; it indexes the adapter, and
	 * isPing compares it with the saved user's city.
	 */
	private int cityId = -1;
	private List<IP> ipList = null;
	private Map<String, IP> ipMap = null;
	private List<User> userList = null;
	private String cityName;
	private ArrayAdapter<String> adapter = null;
	private AlertDialog.Builder alertDialog;
	private ProgressDialog progressDialog;
	private MultiCardListAdapter cardListAdapter = null;
	private LinearLayout layout;
	private PopupWindow popupWindow;
	private ListView multiCardListView;
	/**
	 * Holds a base of 10 plus the row heights; deleteItemHandler reads a value of exactly 10 as an
	 * empty list.
	 */
	private int popupWinHeight = 10;

	private boolean autoRememberPassword = false;
	private boolean showPassword = false;
	private User user;
	private String errorString;
	private Animation mFadeAnimation;
	private Bundle userBundle = null;
	/**
	 * Static, so its value carries over to later instances of this screen.
	 */
	public static boolean debugMode = false;
	/**
	 * Set only when the server reports a different service version; ProgressTask then runs the
	 * update check instead of refreshing cities.
	 */
	private boolean upgradeFlag = false;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (SuperVodApplication) getApplication();
		// Any resource locale other than China switches on debug mode and hides the multi-account
		// row.
		if (!StringUtil.getResourceLocal(this).toString()
				.equalsIgnoreCase(Locale.CHINA.toString())) {
			debugMode = true;
			relativeLayout.setVisibility(View.GONE);
		}
		// Any extras bundle overrides the locale result, so extras without a "debug" key set
		// debugMode back to false.
		userBundle = getIntent().getExtras();
		if (userBundle != null) {
			debugMode = userBundle.getBoolean("debug", false);
			Log.i("login_debug", "-------" + debugMode);
		}
		// Order matters: initUiData attaches the adapter that initCity fills and looks up the
		// saved city name in it.
		initCity();
		initUiData();
	}

	/**
	 * 初始化城市数据列表
	 */
	private void initCity() {
		// Adds one entry per key of share_data_city, in the map's iteration order, so a spinner
		// position is only meaningful against that order; a null map leaves the spinner empty.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (application.share_data_city != null) {
			Iterator<?> iter = application.share_data_city.entrySet()
					.iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, ArrayList<IP>> entry = (Map.Entry<String, ArrayList<IP>>) iter
						.next();
				adapter.add(entry.getKey().toString());
			}
		}
	}

	/**
	 * 刷新城市列表
	 */
	private void refreshData() {
		// Same as initCity but clears the old entries first; called after ProgressTask has
		// reparsed city.xml, and a null map keeps the current entries.
		if (application.share_data_city != null) {
			adapter.clear();
			Iterator<?> iter = application.share_data_city.entrySet()
					.iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, ArrayList<IP>> entry = (Map.Entry<String, ArrayList<IP>>) iter
						.next();
				adapter.add(entry.getKey().toString());
			}
		}
	}

	/**
	 * 初始化UI数据
	 */
	private void initUiData() {
		user = new User();
		try {
			// Fills the existing User by reflection from the entry under shareKey[0]; reflection
			// errors are only logged and leave the defaults in place.
			application.getObjFromPreference(user, shareKey[0]);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		if (user != null) {
			cityId = user.cityId;
		} else {
			cityId = 0;
		}
		// The saved city is restored by name, and ArrayAdapter.getPosition returns -1 when that
		// name is no longer listed.
		cityName = user.cityName;
		smartCardEditText.setText(user.user);
		psdEditText.setText(user.psd);
		petEditText.setText(user.pet);
		citySpinner.setAdapter(adapter);
		// Keeps cityId and cityName in step with the spinner; cityId is a list position, not a
		// server id.
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				cityId = position;
				cityName = adapter.getItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		citySpinner.setSelection(adapter.getPosition(cityName));
		alertDialog = new AlertDialog.Builder(this);
		progressDialog = new ProgressDialog(this);
		// 初始化滑动选择按钮
		autoLoginButton.setCheck(user.autoRememberPassword);
		autoRememberPassword = user.autoRememberPassword;
		// Clears the field whatever was loaded, so a password shows only when remembering was
		// switched on.
		if (!user.autoRememberPassword) {
			psdEditText.setText("");
		}
		showPsdButton.setCheck(user.showPassword);
		showPassword = user.showPassword;
		// The visible variant is set alone, while the hidden variant is combined with
		// TYPE_CLASS_TEXT; OnChanged and the account-list click use the same pair.
		if (user.showPassword) {
			psdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			psdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
		}
		// 添加滑动选择按钮监听器
		autoLoginButton.setOnChangedListener(this);
		showPsdButton.setOnChangedListener(this);

		// 初始化多帐号显示界面
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.login_multicard_dialog, null);
		multiCardListView = (ListView) layout.findViewById(R.id.list_card);
		popupWindow = new PopupWindow(this);
		userList = new ArrayList<User>();
		// Replaces the empty list with the stored one when JSON exists, so the adapter has to be
		// created afterwards to hold the final list object.
		getUserInfoFromSharePerferencesList();
		cardListAdapter = new MultiCardListAdapter(this, userList,
				deleteItemHandler);
		multiCardListView.setAdapter(cardListAdapter);
		multiCardListView.setOnItemClickListener(cardListItemClickListener);
	}

	@Override
	protected void onDestroy() {
		// Nulling these makes showAlertDialog and ProgressTask's null checks skip dialogs for
		// tasks that finish after the activity is gone.
		this.progressDialog = null;
		this.alertDialog = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In debug mode Back returns to UserConfiguration instead of only closing, and the key is
		// always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (debugMode) {
				this.finish();
				Intent intent = new Intent(Login.this, UserConfiguration.class);
				startActivity(intent);
			} else {
				this.finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 登陆按钮
	 */
	public void onBtnLoginClick(View view) {
		// Checks in order: empty card, then any card shorter than 16 characters (a 12-character
		// card shows cardErrorString), then an empty password; only input that passes all three
		// shows the progress dialog.
		if (Verify.isEmpty(smartCardEditText.getText().toString())) {
			showAlertDialog(cardIsNullString);
		} else if (smartCardEditText.length() < 16
				&& smartCardEditText.length() > 0) {
			showAlertDialog(cardErrorString);
		} else if (Verify.isEmpty(psdEditText.getText().toString())) {
			showAlertDialog(psdIsNullString);
		} else {
			showProgressDialog(isLoadingString);
			// Debug mode skips server selection and reads the addresses stored in the "ip"
			// preferences; missing keys become empty strings, which updateUrl turns into port 0.
			if (debugMode) {
				IP debugIp = new IP();
				SharedPreferences sharedPreferences = getSharedPreferences("ip",
						Context.MODE_PRIVATE);
				debugIp.boip = sharedPreferences.getString("boip", "")
						.toString();
				debugIp.boport = sharedPreferences.getString("boport", "")
						.toString();
				debugIp.rcip = sharedPreferences.getString("rcip", "")
						.toString();
				debugIp.rcport = sharedPreferences.getString("rcport", "");
				new LoginTask().execute(debugIp);
			} else {
				getBestIP();
			}
		}
	}

	/**
	 * 返回按钮
	 */
	public void onBtnBack(View view) {
		if (debugMode) {
			this.finish();
			Intent intent = new Intent(Login.this, UserConfiguration.class);
			startActivity(intent);
		} else {
			this.finish();
		}
	}

	/**
	 * 重置密码按钮
	 */
	public void onBtnResetPsdClick(View view) {
		// Debug mode passes the stored back-office address; otherwise the first IP of the selected
		// city is used, with the card number passed along in both cases.
		if (debugMode) {
			Intent intent = new Intent(Login.this, ResetPsd.class);
			Bundle bundle = new Bundle();
			SharedPreferences sharedPreferences = getSharedPreferences("ip", Context.MODE_PRIVATE);
			bundle.putString(key_ipString,
					sharedPreferences.getString("boip", ""));
			bundle.putString(key_portString,
					sharedPreferences.getString("boport", ""));
			bundle.putString(key_smartcardString, smartCardEditText.getText()
					.toString());
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			if (Verify.isEmpty(smartCardEditText.getText().toString())) {
				Dialog.showAlertDialog(alertDialog, cardIsNullString);
			} else if (cityId == -1) {
				Dialog.showAlertDialog(alertDialog, cityErrorString);
			} else {
				// cityId is a spinner position, so the adapter item at it gives the city name that
				// keys share_data_city.
				String city = (String) citySpinner.getAdapter().getItem(cityId);
				List<IP> ips = application.share_data_city.get(city);
				if (ips.size() == 0) {
					Dialog.showAlertDialog(alertDialog, city + ipErrorString);
				} else {
					Intent intent = new Intent(Login.this, ResetPsd.class);
					Bundle bundle = new Bundle();
					bundle.putString(key_ipString, ips.get(0).boip);
					bundle.putString(key_portString, ips.get(0).boport);
					bundle.putString(key_smartcardString, smartCardEditText.getText()
							.toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 监听多帐号按钮点击事件
	 */
	public void onImageButtonDialogClick(View view) {
		Log.d("userList.size()", String.valueOf(userList.size()));
		// Nothing happens when no accounts are saved; otherwise the popup opens just below the
		// card row, e.g. a row at y=300 that is 60 high gives y=360.
		if (userList.size() != 0) {
			cardListAdapter.notifyDataSetChanged();
			int[] location = new int[2];
			relativeLayout.getLocationInWindow(location);// 获取点击控件的坐标
			initAnim();
			showPopupWindow(location[0], location[1]
					+ relativeLayout.getHeight());
		}
	}

	/**
	 * 初始化进场动画
	 */
	private void initAnim() {
		// Reloaded on every showing, and the 1000 ms duration overrides whatever the animation
		// resource sets.
		mFadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		mFadeAnimation.setDuration(1000);
	}

	/**
	 * 获取最佳IP，用于业务后台数据请求
	 */
	public void getBestIP() {
		// Builds ipMap from the city's list keyed by nettype, then chooses by network type: on
		// mobile the IMSI prefix picks the "cu", "ct" or "cm" entry, and an unknown prefix falls
		// back to pinging; any other network reuses the cached ping result unless isPing asks for
		// a new ping.
		String imsi = application.getIMSI();
		String city = (String) citySpinner.getAdapter().getItem(cityId);
		ipList = application.share_data_city.get(city);
		ipMap = listToMap(ipList);
		Ping netPing = new Ping(ipList, handler);
		// A missing or empty list for the city shows the city name followed by ipErrorString.
		if (ipList != null && (ipList == null || ipList.size() != 0)) {
			if (!NetworkUtil.isNetworkAvailable(this)) {
				dismissProgressDialog();
				showAlertDialog(netExptionString);
				return;
			}
			PingResult ip = new PingResult();
			application.netstate = NetworkUtil.getNetworkType(this);
			switch (application.netstate) {
			case ConnectivityManager.TYPE_MOBILE:
				if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
					new LoginTask().execute(ipMap.get("cu"));
				} else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
					new LoginTask().execute(ipMap.get("ct"));
				} else if (imsi.startsWith("46000") || imsi.startsWith("46002")
						|| imsi.startsWith("46007")) {
					new LoginTask().execute(ipMap.get("cm"));
				} else {
					netPing.ping();
				}
				break;
			// The default label sits before the Wi-Fi case, so every non-mobile type falls through
			// to it.
			default: // 其他网络(如有线)同Wi-Fi
			case ConnectivityManager.TYPE_WIFI:
				try {
					application
							.getObjFromPreference(ip, shareKey[2]);
					if (isPing(ip)) {
						netPing.ping();
					} else {
						new LoginTask().execute(ip);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		} else {
			dismissProgressDialog();
			errorString = city + ipErrorString;
			showAlertDialog(errorString);
		}
	}

	/**
	 * Receives a PingResult in msg.obj, tags it with the current Wi-Fi name so isPing reuses it
	 * only on the same network, caches it under shareKey[2] and logs in with it.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			PingResult resultIP = (PingResult) msg.obj;
			resultIP.wifiName = application.getWifiName();
			try {
				application
						.saveObjToPreference(resultIP, shareKey[2]);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			new LoginTask().execute(resultIP);
			super.handleMessage(msg);
		};
	};

	/**
	 * Returns true, meaning ping again, when there is no cache, the Wi-Fi name differs, the city
	 * differs from the saved user's, the last ping failed, or the cached nettype is empty or not
	 * in the current list. A matching rc address reuses the cache; back-office fields that differ
	 * are first copied in from the list, e.g. cached boport "8080" against a listed "9090" becomes
	 * "9090".
	 */
	private boolean isPing(PingResult ip) {
		if (ip == null || !ip.wifiName.equals(application.getWifiName())
				|| this.user.cityId != cityId || !ip.isPingSuccess
				|| Verify.isEmpty(ip.nettype)
				|| !ipMap.containsKey(ip.nettype)) {
			return true;
		} else {
			IP new_ip = ipMap.get(ip.nettype);
			if (ip.rcip.equals(new_ip.rcip) && ip.rcport.equals(new_ip.rcport)) {
				if (ip.boip.equals(new_ip.boip)
						&& ip.boport.equals(new_ip.boport)) {
					return false;
				} else {
					ip.boip = new_ip.boip;
					ip.boport = new_ip.boport;
					return false;
				}
			} else {
				return true;
			}
		}
	}

	/**
	 * Empty port strings become 0; a non-numeric port throws NumberFormatException, which
	 * LoginTask catches as a failed login.
	 */
	private void updateUrl(IP ip) {
		application.rcmGsIp = ip.rcip;
		application.rcmGsPort = Verify.isEmpty(ip.rcport) ? 0
				: Integer.parseInt(ip.rcport);
		int boport = Verify.isEmpty(ip.boport) ? 0 : Integer.parseInt(ip.boport);
		application.updateUrl(ip.boip, boport);
	}

	/**
	 * 将集合转换为以网络类型为键的ipMap
	 */
	private Map<String, IP> listToMap(List<IP> list) {
		// Keys by nettype, so when two entries share a nettype the later one wins; a null or empty
		// list gives an empty map.
		Map<String, IP> map = new HashMap<String, IP>();
		if (list == null || list.size() <= 0) {
			return map;
		} else {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				IP ip = list.get(i);
				map.put(ip.nettype, ip);
			}
			return map;
		}
	}

	/**
	 * 显示警告对话框
	 */
	private void showAlertDialog(String message) {
		// Reuses the single builder with an OK button that only closes the dialog; nothing is
		// shown once onDestroy has nulled the builder.
		if (alertDialog != null) {
			alertDialog.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			Dialog.showAlertDialog(alertDialog, message);
		}
	}

	/**
	 * 显示进度条
	 */
	private void showProgressDialog(String message) {
		Dialog.showProgressDialog(progressDialog, message, cancelListener);
	}

	private void dismissProgressDialog() {
		progressDialog.dismiss();
	}

	/**
	 * 进度对话框取消时的监听器（空实现）
	 */
	public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {

		}
	};

	/**
	 * 显示多帐号弹出框
	 */
	public void showPopupWindow(int x, int y) {
		// The background drawable, outside-touchable and focusable settings let a touch outside
		// close the popup; it is 2 pixels wider than the card row.
		measurePopupWinHeight();
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(relativeLayout.getWidth() + 2);
		popupWindow.setHeight(popupWinHeight);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		layout.startAnimation(mFadeAnimation);
		popupWindow
				.showAtLocation((View) this.findViewById(R.id.main), Gravity.TOP | Gravity.LEFT, x, y);
	}

	/**
	 * 多帐号界面高度计算
	 */
	private void measurePopupWinHeight() {
		// Starts at 10 and adds each row's measured height, capped at 200; three 60-pixel rows
		// give 190, and four would give 250, capped to 200.
		popupWinHeight = 10;
		for (int i = 0; i < cardListAdapter.getCount(); i++) {
			View listItem = cardListAdapter.getView(i, null, multiCardListView);
			listItem.measure(0, 0); // 注意如果没有这行代码，listItem.getMeasuredHeight()会得到0
			popupWinHeight += listItem.getMeasuredHeight();
		}
		if (popupWinHeight > 200) {
			popupWinHeight = 200;
		}
	}

	/**
	 * Matches the current user by card number, ignoring case, and updates that entry in place or
	 * appends a new one, then rewrites the whole list; the loop variable shadows the field, hence
	 * this.user.
	 */
	private void addUserInfoToSharePerferencesList() {
		if (userList.size() != 0) {
			boolean isExist = false;
			for (User user : userList) {
				if (user.user.equalsIgnoreCase(this.user.user)) {
					user.cityId = this.user.cityId;
					user.identity = this.user.identity;
					user.psd = this.user.psd;
					user.md5Psd = this.user.md5Psd;
					user.pet = this.user.pet;
					user.autoRememberPassword = this.user.autoRememberPassword;
					user.showPassword = this.user.showPassword;
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				userList.add(this.user);
			}
		} else {
			userList.add(this.user);
		}
		saveUserInfoToSharePerferenceList(userList);
	}

	/**
	 * Stores the whole list as one Gson JSON string under "jsonStr"; commit writes synchronously.
	 */
	private void saveUserInfoToSharePerferenceList(List<User> list) {
		Gson gson = new Gson();
		String jsonStr = gson.toJson(list);
		SharedPreferences sf = getSharedPreferences(shareKey[1],
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString("jsonStr", jsonStr);
		editor.commit();
	}

	/**
	 * An empty or missing string leaves userList as the empty list made by initUiData.
	 */
	private void getUserInfoFromSharePerferencesList() {
		SharedPreferences sf = getSharedPreferences(shareKey[1],
				Context.MODE_APPEND);
		String jsonStr = sf.getString("jsonStr", "");
		if (!TextUtils.isEmpty(jsonStr)) {
			Gson gson = new Gson();
			Type listType = new TypeToken<List<User>>() {
			}.getType();
			userList = gson.fromJson(jsonStr.toString(), listType);
		}
	}

	/**
	 * 监听多帐号ListView条目点击事件
	 */
	public AdapterView.OnItemClickListener cardListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Applies the chosen account to the fields and toggles the same way initUiData does;
			// the city spinner is left unchanged.
			User itemUser = userList.get(position);
			if (itemUser != null) {
				smartCardEditText.setText(itemUser.user);
				psdEditText.setText(itemUser.psd);
				petEditText.setText(itemUser.pet);
				autoLoginButton.setCheck(itemUser.autoRememberPassword);
                // 滑动选择框选中状态
				autoRememberPassword = itemUser.autoRememberPassword;
				if (!itemUser.autoRememberPassword) {
					psdEditText.setText("");
				}
				showPsdButton.setCheck(itemUser.showPassword);
				showPassword = itemUser.showPassword;
				if (itemUser.showPassword) {
					psdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					psdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
				}
				popupWindow.dismiss();
			}
		}
	};

	/**
	 * 监听多帐号listview条目删除Handler
	 */
	private Handler deleteItemHandler = new Handler() {
		// msg.what carries the row position; after removal the height is re-measured, and a value
		// of exactly 10 means no rows are left, so the popup closes instead of being resized.
		public void handleMessage(Message msg) {
			int pos = msg.what;
			User delUser = userList.get(pos);
			if (delUser != null) {
				userList.remove(pos);
				cardListAdapter.notifyDataSetChanged();
				measurePopupWinHeight();
				if (popupWinHeight == 10)// 列表为空时直接关闭
				{
					popupWindow.dismiss();
				} else {
					popupWindow.update(relativeLayout.getWidth() + 2,
							popupWinHeight);
				}
				saveUserInfoToSharePerferenceList(userList);
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Executed with a single IP: doInBackground points the application at it, saves the user,
	 * posts the login and syncs class data, and onPostExecute then routes by the returned state.
	 */
	private class LoginTask extends AsyncTask<IP, Void, Integer> {
		private final int STATE_SUCCESS = 0;
		private final int STATE_EXCEPTION = 1;
		private Exception exception;
		private LoginResult loginResult;
		private List<Map<String, ClassInfo>> listlogin;
		private String psd;

		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(IP... ip) {
			try {
				updateUrl(ip[0]);
				// 保存用户登录信息
				user.cityId = cityId;
				user.cityName = cityName;
				user.user = smartCardEditText.getText().toString();
				user.pet = Verify.isEmpty(petEditText.getText().toString()) ? petDefault
						: petEditText.getText().toString();
				// 不记住密码时，保存的用户信息里没有密码
				psd = psdEditText.getText().toString();
				// The typed password is kept in psd so onPostExecute can put it back in memory
				// while the saved copy stays empty.
				user.psd = autoRememberPassword ? psd : "";
				user.md5Psd = autoRememberPassword ? MD5.convert(psd) : "";
				user.autoRememberPassword = autoRememberPassword;
				user.showPassword = showPassword;
				application.saveObjToPreference(user, shareKey[0]);
				// 登录请求发送
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("user", smartCardEditText.getText().toString());
				params.put("psd", MD5.convert(psd));
				params.put("terminalType", "3");
				params.put("deviceType", "4");
				Type type_login = new TypeToken<LoginResult>() {
				}.getType();
				loginResult = (LoginResult) application.downloadInstance.download(
						application.url_login, params, HttpRequestType.Post,
						type_login);
				// 获取登录信息
				application.status = loginResult.getState();
				SuperVodApplication.stbType = loginResult.getStbType();
				application.livechange = loginResult.getLivechange();
				int classVer = loginResult.getkVersion();
				SharedPreferences sf = getBaseContext().getSharedPreferences(
						shareKey[3], Context.MODE_APPEND);
				SharedPreferences.Editor editable = sf.edit();
				// Missing version defaults to 0, so a first login with a server kVersion of 3
				// downloads and writes the class file; otherwise the class data is read back from
				// the file, and a missing file ends in STATE_EXCEPTION.
				int oldClassVer = sf.getInt("kVersion", 0);
				if (oldClassVer < classVer) {
					Type type = new TypeToken<List<Map<String, ClassInfo>>>() {
					}.getType();
					listlogin = (List<Map<String, ClassInfo>>) application.downloadInstance.download(
							application.url_myvod_class, null,
							HttpRequestType.Get, type);
					FileOutputStream file = new FileOutputStream(application.class_info_dir);
					try {
						ObjectOutputStream out = new ObjectOutputStream(file);
						out.writeObject(listlogin);
						out.flush();
					} finally {
						file.close();
					}
					// 分类写入文件后才记下版本，写入失败时下次登录重新下载
					editable.putInt("kVersion", classVer);
					editable.commit();
				} else {
					// 从本地文件读取分类信息
					FileInputStream file = new FileInputStream(application.class_info_dir);
					try {
						ObjectInputStream in = new ObjectInputStream(file);
						listlogin = (List<Map<String, ClassInfo>>) in.readObject();
					} finally {
						file.close();
					}
				}
				return STATE_SUCCESS;
			} catch (Exception e) {
				e.printStackTrace();
				exception = e;
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			int state = result;
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissProgressDialog();
			}
			switch (state) {
			// The account list is saved before user.psd is restored, so when remembering is off
			// the stored list never holds the password.
			case STATE_SUCCESS:
				// 保存用户登录信息，方便多帐号登录
				addUserInfoToSharePerferencesList();
				// 保存当前用户信息到全局变量中，密码只留在内存里
				user.psd = psd;
				application.curuser = user;
				// 我的频道的列表ID即卡号：登录后机顶盒报告的播放列表可与之比较
				application.listId = user.user;
				parseClassInfo();
				// A non-null service version that differs, ignoring case, from the application's
				// sets upgradeFlag, so ProgressTask ends in the update check instead of opening
				// Desktop.
				if (loginResult.getSeviceVersion() != null
						&& !loginResult.getSeviceVersion().equalsIgnoreCase(
								application.getPub_url_version())) {
					upgradeFlag = true;
					new ProgressTask().execute();
				} else {
					Intent intent = new Intent();
					intent.setClass(Login.this, Desktop.class);
					startActivity(intent);
					Login.this.finish();
				}
				break;
			case STATE_EXCEPTION:
				// Server error codes show their message; any other failure shows a generic message
				// in debug mode, and otherwise refreshes version and city data through
				// ProgressTask.
				if (exception instanceof ErrorCodeException) {
					showAlertDialog(errorString);
				} else {
				    if(debugMode) {
				        showAlertDialog(getResources().getString(R.string.login_fail));
				    } else {
			            new ProgressTask().execute();
				    }
				}
				break;
			}
		}

		/**
		 * Flattens the list of maps: each key becomes its ClassInfo's class id, the info is
		 * appended to share_data_classes, and share_data_classId maps the id to its name.
		 */
		private void parseClassInfo() {
			if (listlogin != null && listlogin.size() > 0) {
				for (int i = 0; i < listlogin.size(); i++) {
					Map<String, ClassInfo> map = listlogin.get(i);
					if (map != null) {
						Iterator<Map.Entry<String, ClassInfo>> iterator = map
								.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, ClassInfo> entry = iterator.next();
							ClassInfo classInfo = entry.getValue();
							classInfo.setClassId(entry.getKey());
							application.share_data_classes.add(classInfo);
							application.share_data_classId.put(
									entry.getKey(),
									classInfo.getName());
						}
					}
				}
			}
		}
	}

	/**
	 * Fetches the published version; if there is no saved city version or the server's is
	 * numerically higher (saved "5", server "6"), it downloads the city list into city.xml, then
	 * always saves the version and reparses city.xml into share_data_city.
	 */
	private class ProgressTask extends AsyncTask<Void, Void, Integer> {
		private String errorCodeString;
		private int PROCESS_RESULT_SUCCESS = 0;
		private int PROCESS_RESULT_FAIL =1;
		@Override
		protected void onPreExecute() {
			// Skips the dialog once onDestroy has nulled it.
			if (Login.this != null && progressDialog != null) {
				showProgressDialog(getString(R.string.vod_login_message));
			}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... args) {
			Map<String, Object> params = new HashMap<String, Object>();
			try {
				params.put("type", "android");
				params.put("apptype", "client");
				Version nowVersion = (Version) application.downloadInstance
						.download(application.url_pub_version, params,
								HttpRequestType.Get, Version.class);
				Version version = application.getVersionFromSharedPre();
				// A null version response skips all work and still reports success.
				if (nowVersion != null) {
					if(version == null || Verify.isEmpty(version.cityVersion) || 
							Integer.parseInt(nowVersion.cityVersion) > Integer
							.parseInt(version.cityVersion)) {
						params.clear();
						params.put("apptype", "client");
						CityInfo cityInfo = (CityInfo) application.downloadInstance
								.download(application.url_pub_city, params,
										HttpRequestType.Get, CityInfo.class);
						// An empty city list leaves the existing city.xml in place, and that file
						// is parsed below.
						if (cityInfo.cityList != null
								&& cityInfo.cityList.size() > 0) {
							FileOutputStream outputStream = openFileOutput(
									"city.xml", MODE_PRIVATE);
							XmlParser parser = new XmlParser();
							parser.createXml(cityInfo.cityList, outputStream);
						}
					}
					application.saveVersion(nowVersion);
					application.version = nowVersion;
					FileInputStream inputStream = openFileInput("city.xml");
					XmlParser parser = new XmlParser();
					parser.parseXml(application.share_data_city,
							inputStream);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorCodeString = application.errorCodeInstance
						.getErrorString(e);
				return PROCESS_RESULT_FAIL;
			}
			return PROCESS_RESULT_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissProgressDialog();
			}
			// The literal cases 0 and 1 match PROCESS_RESULT_SUCCESS and PROCESS_RESULT_FAIL.
			switch (result) {
			case 0:
				// After a version mismatch the update check runs; otherwise the spinner is rebuilt
				// from the refreshed city data and the user is told to log in again.
				if (upgradeFlag) {
					new UpdateService(Login.this, application.version, true)
							.versionCompare();
				} else {
					refreshData();
					showAlertDialog(getString(R.string.vod_login_city_message));
				}
				break;
			case 1:
				showAlertDialog(errorCodeString);
				break;
			}
		}
	}

	/**
	 * The auto-login toggle only changes the flag LoginTask reads on the next login, while the
	 * show-password toggle changes the field's input type at once.
	 */
	@Override
	public void OnChanged(View v, boolean CheckState) {
		switch (v.getId()) {
		case R.id.btn_autologin:
			autoRememberPassword = CheckState;
			break;
		case R.id.btn_showpsd:
			showPassword = CheckState;
			if (CheckState) {
				psdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				psdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
			}
			break;
		}
	}

}
