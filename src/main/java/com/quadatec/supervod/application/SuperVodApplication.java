/*
 * Holds state shared across the whole process: the backend address and the endpoint URLs derived
 * from it, login and set-top-box status, and cached city, class and home data. It also keeps the
 * remote-control server addresses and the current phone and TV playback state. onCreate builds the
 * shared helpers and starts the image loader. updateUrl must run before any url_ field or
 * pub_img_url is read, since they start null or empty. The Version record round-trips through
 * SharedPreferences by reflection over its public fields, and the two reset methods clear the TV
 * and phone halves of the playback state separately.
 */
package com.quadatec.supervod.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quadatec.supervod.bean.ClassInfo;
import com.quadatec.supervod.bean.HomeAssets;
import com.quadatec.supervod.bean.IP;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.bean.PlayControlAsset;
import com.quadatec.supervod.bean.User;
import com.quadatec.supervod.bean.Version;
import com.quadatec.supervod.constant.Constants;
import com.quadatec.supervod.error.ErrorCode;
import com.quadatec.supervod.httprequest.DownloadStrategy;
import com.quadatec.supervod.rcserver.RcProxy;
import com.quadatec.supervod.rcserver.request.PlayList;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局数据：业务后台地址、登录信息、分类与城市数据，以及手机与电视的播放状态
 */
public class SuperVodApplication extends Application {

	/** 客户端接口版本，即业务后台地址中的版本段 */
	private static final String PUB_URL_VERSION = "v1";
	/**
	 * Name of the SharedPreferences file holding the saved Version, one key per public field.
	 */
	private static final String VERSION_PREFERENCE = "version";

	/**
	 * Both are created in onCreate and shared by all code that reaches the Application.
	 */
	public DownloadStrategy downloadInstance;
	public ErrorCode errorCodeInstance;

	// 业务后台接口地址，由updateUrl生成
	public String url_login, url_myvod_class, url_pub_version, url_pub_city;
	public String url_asset_home, url_asset_list, url_asset_search, url_search_keyword;
	public String url_detail_classid, url_asset_getcontrol, url_asset_channel;
	public String url_asset_auth, url_asset_pay, url_play_types;
	public String url_livetv_channels, url_livetv_programs, url_ottlive, url_ottlive_programs;
	public String url_myvod_coment;
	public String url_user_center_fav_get, url_user_center_fav_add, url_user_center_fav_del;
	public String url_user_center_playrecord_add, url_user_center_playrecord_get,
			url_user_center_playrecord_del;
	public String url_user_center_help;
	/** 海报地址前缀 */
	public static String pub_img_url = "";

	/**
	 * Set only by updateUrl; null and 0 until it runs.
	 */
	private String pub_ip;
	private int pub_port;

	public Version version;
	/**
	 * LinkedHashMap keeps cities in the order they were put in.
	 */
	public Map<String, List<IP>> share_data_city = new LinkedHashMap<String, List<IP>>();
	public List<ClassInfo> share_data_classes = new ArrayList<ClassInfo>();
	public Map<String, String> share_data_classId = new HashMap<String, String>();
	public List<HomeAssets> share_data_home = new ArrayList<HomeAssets>();
	/** 分类信息缓存文件 */
	public String class_info_dir;
	public boolean upgardeFlag = false;

	// 登录信息
	public User curuser;
	/** 机顶盒状态 NORMAL/PLAY */
	public String status = Constants.NORMAL;
	/** 机顶盒类型 HD/SD */
	public static String stbType = "SD";
	public String livechange;
	public int netstate = -1;
	/** 遥控服务器GS地址 */
	public String rcmGsIp = "";
	public int rcmGsPort;
	/** 遥控服务器RCM地址 */
	public String rcServerIp = "";
	public int rcServerPort;
	/** 遥控服务器的代理 */
	public RcProxy proxy;
	/** VideoService的Intent */
	public Intent intent;

	// 播放状态
	public boolean playStatus = false;
	public String curContentId = "";
	public String curName = "";
	public String curListId = "";
	/** 我的频道列表ID */
	public String listId = "";
	public int listType;
	public String channelId = "";
	public String curPlayUrl = "";
	/** 当前播放位置(秒) */
	public int curPlayTime;
	/**
	 * Static, unlike the other playback fields; resetPlayPadValues sets it back to 0.
	 */
	public static int curPlayingIndex;
	public List<MediaAsset> contentList;
	public MediaAsset.MediaType supportPlayType;
	public int validField;
	public boolean isnotification = false;
	public boolean isplayTVpushPlayPad = false;
	public PlayControlAsset padOrTvPlayControlAsset;
	public int supportVolume;

	@Override
	public void onCreate() {
		super.onCreate();
		downloadInstance = new DownloadStrategy();
		errorCodeInstance = new ErrorCode(this);
		proxy = new RcProxy(this);
		// Only the path is worked out here; no file is created.
		class_info_dir = new File(getFilesDir(), "class_info").getAbsolutePath();
		// The image loader must be initialized once before any displayImage call; the default
		// configuration is used.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 以业务后台地址生成全部接口地址
	 */
	public void updateUrl(String boip, int boport) {
		pub_ip = boip;
		pub_port = boport;
		String host = "http://" + boip + ":" + boport;
		String base = host + "/rs/phone/" + PUB_URL_VERSION + "/";
		// The poster prefix is the bare host, so relative poster paths follow straight after the
		// port.
		pub_img_url = host;
		// Version and city lookups sit outside the versioned base path.
		url_pub_version = host + "/asset/getversion.jsp";
		url_pub_city = host + "/asset/getcity.jsp";
		url_login = base + "user/login";
		url_myvod_class = base + "asset/class";
		url_asset_home = base + "asset/home";
		// The only URL here ending with a slash; callers append a segment to it.
		url_asset_list = base + "asset/list/";
		url_asset_search = base + "asset/search";
		url_search_keyword = base + "asset/keyword";
		url_detail_classid = base + "asset/detail";
		url_asset_getcontrol = base + "asset/control";
		url_asset_auth = base + "asset/auth";
		url_asset_pay = base + "asset/pay";
		url_play_types = base + "asset/playtypes";
		url_myvod_coment = base + "asset/coment";
		url_asset_channel = base + "back/channels";
		url_livetv_channels = base + "livetv/channels";
		url_livetv_programs = base + "livetv/programs";
		url_ottlive = base + "ottlive/channels";
		url_ottlive_programs = base + "ottlive/programs";
		url_user_center_fav_get = base + "user/fav/get";
		url_user_center_fav_add = base + "user/fav/add";
		url_user_center_fav_del = base + "user/fav/del";
		url_user_center_playrecord_add = base + "user/playrecord/add";
		url_user_center_playrecord_get = base + "user/playrecord/get";
		url_user_center_playrecord_del = base + "user/playrecord/del";
		url_user_center_help = base + "user/help";
	}

	public String getPub_ip() {
		return pub_ip;
	}

	public int getPub_port() {
		return pub_port;
	}

	public String getPub_url_version() {
		return PUB_URL_VERSION;
	}

	public Version getVersionFromSharedPre() {
		SharedPreferences sp = getSharedPreferences(VERSION_PREFERENCE, Context.MODE_PRIVATE);
		// A file with no entries gives null, so a never-saved version is told apart from a saved
		// one.
		if (sp.getAll().isEmpty()) {
			return null;
		}
		Version v = new Version();
		try {
			getObjFromPreference(v, VERSION_PREFERENCE);
		} catch (IllegalAccessException e) {
			return null;
		}
		return v;
	}

	public void saveVersion(Version v) {
		// A reflection error is printed and the save is dropped; the caller is not told.
		try {
			saveObjToPreference(v, VERSION_PREFERENCE);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public void clearVersionFromSharedPre() {
		// commit writes synchronously, so a following getVersionFromSharedPre finds no entries and
		// returns null.
		getSharedPreferences(VERSION_PREFERENCE, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * 从SharedPreferences读出对象的公有字段(String、int、boolean，含继承的字段)，没有的字符串为""
	 */
	public void getObjFromPreference(Object obj, String name) throws IllegalAccessException {
		SharedPreferences sp = getSharedPreferences(name, Context.MODE_PRIVATE);
		// getFields lists only public fields. Keys are field names, so renaming a field of the
		// stored class loses its saved value.
		for (Field field : obj.getClass().getFields()) {
			// Static and final fields are skipped on both load and save, so constants are never
			// stored.
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
				continue;
			}
			Class<?> type = field.getType();
			if (type == String.class) {
				field.set(obj, sp.getString(field.getName(), ""));
			} else if (type == int.class) {
				// A missing int reads as 0 and a missing boolean as false; fields of other types
				// keep their values.
				field.setInt(obj, sp.getInt(field.getName(), 0));
			} else if (type == boolean.class) {
				field.setBoolean(obj, sp.getBoolean(field.getName(), false));
			}
		}
	}

	/**
	 * 把对象的公有字段(String、int、boolean，含继承的字段)存入SharedPreferences
	 */
	public void saveObjToPreference(Object obj, String name) throws IllegalAccessException {
		SharedPreferences.Editor editor = getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		for (Field field : obj.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
				continue;
			}
			Class<?> type = field.getType();
			if (type == String.class) {
				editor.putString(field.getName(), (String) field.get(obj));
			} else if (type == int.class) {
				editor.putInt(field.getName(), field.getInt(obj));
			} else if (type == boolean.class) {
				editor.putBoolean(field.getName(), field.getBoolean(obj));
			}
		}
		// All fields go in one synchronous commit.
		editor.commit();
	}

	/**
	 * 手机的IMSI，取不到时为""
	 */
	public String getIMSI() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * 当前连接的Wi-Fi名称，取不到时为""
	 */
	public String getWifiName() {
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		// The system may wrap the name in double quotes, and they are kept.
		String ssid = info == null ? null : info.getSSID();
		return ssid == null ? "" : ssid;
	}

	/**
	 * 清除电视播放会话的状态
	 */
	public void resetPlayValues() {
		// Touches only the TV session; the phone fields belong to resetPlayPadValues.
		playStatus = false;
		curListId = "";
		curContentId = "";
		curName = "";
		// listType goes back to the NonList type code.
		listType = PlayList.PlayListType.NonList.getType();
	}

	/**
	 * 清除手机播放的状态
	 */
	public void resetPlayPadValues() {
		curPlayUrl = "";
		curPlayTime = 0;
		contentList = null;
		padOrTvPlayControlAsset = null;
		curPlayingIndex = 0;
	}
}
