package com.quadatec.supervod.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用包信息
 */
public class ManagerUtil {

	public static String getVersionName(Context context)
			throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionName;
	}

	public static int getVersionCode(Context context)
			throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionCode;
	}
}
