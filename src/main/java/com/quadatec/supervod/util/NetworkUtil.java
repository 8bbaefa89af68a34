package com.quadatec.supervod.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		return Verify.isNetworkAvailable(context);
	}

	/**
	 * 当前连接的网络类型(ConnectivityManager.TYPE_MOBILE/TYPE_WIFI)，无连接时返回-1
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}
}
