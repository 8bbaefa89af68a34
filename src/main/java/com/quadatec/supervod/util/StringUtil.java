package com.quadatec.supervod.util;

import android.content.Context;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

	private static final Pattern SQL_INJ = Pattern.compile(
			"'|;|--|/\\*|\\b(select|insert|update|delete|drop|exec|execute|truncate|declare|union|alter|create)\\b",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");

	/**
	 * 当前资源配置的语言区域
	 */
	public static Locale getResourceLocal(Context context) {
		return context.getResources().getConfiguration().locale;
	}

	/**
	 * 是否含有SQL注入的关键字或字符
	 */
	public static boolean sql_inj(String str) {
		return str != null && SQL_INJ.matcher(str).find();
	}

	/**
	 * 去掉HTML标签
	 */
	public static String removeHtmlTag(String str) {
		return str == null ? null : HTML_TAG.matcher(str).replaceAll("");
	}

	/**
	 * 秒数转为"HH:mm:ss"，不足一小时时为"mm:ss"
	 */
	public static String timeToStr(int seconds) {
		int hour = seconds / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}
}
