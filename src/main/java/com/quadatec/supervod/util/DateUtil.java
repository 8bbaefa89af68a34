/*
 * Builds date strings and weekday labels relative to the current time. The day-of-week value from
 * getDayOfWeek (1 for Sunday through 7 for Saturday) is the same number that getWeekName and
 * getWeekName1 map to localized string resources through ResourceUtil.
 */
package com.quadatec.supervod.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.quadatec.supervod.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
	/**
	 * 输入当前日期，返回指定日期天数
	 * @param date 距当前的天数
	 * @param type input 传入日期格式
	 * @return 按格式输出的日期字符串
	 */
	public static String getDateStr(int date,String type){	
			Calendar calendar = Calendar.getInstance();
			// A negative offset moves backwards: with date -1 and type "yyyy-MM-dd", the result is
			// yesterday's date in that pattern.
			calendar.add(Calendar.DATE, date);
			SimpleDateFormat sdfd = new SimpleDateFormat(type); 
			return sdfd.format(calendar.getTime());
	}
	
	
	public static String longFormatTimeStr(long times,String format){
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		// The input is in seconds and is scaled to the milliseconds Date expects, so times 1
		// becomes 1000 ms, one second after the epoch.
		return formatter.format(new Date(times*1000));
	}

	/**
	 * 将日期加减指定天后，获取是周几
	 * @param value 加减的天数
	 * @return Calendar.DAY_OF_WEEK 的值
	 */
	public static int getDayOfWeek(int value){
		Calendar c = Calendar.getInstance();
		 c.add(Calendar.DATE, value);
		// Calendar numbers Sunday as 1 and Saturday as 7, which are the cases the two weekday
		// methods below handle.
		return c.get(Calendar.DAY_OF_WEEK);
	}
	
	public static String getWeekName(Context context,int type){
		String s = "";
		// Any value outside 1 to 7 matches no case and returns the empty string.
		switch (type) {
			case 1:
				s = ResourceUtil.getResource(context, R.string.sunday);
				break;
			case 2:
				s = ResourceUtil.getResource(context, R.string.monday);
				break;
			case 3:
				s = ResourceUtil.getResource(context, R.string.tuesday);
				break;
			case 4:
				s = ResourceUtil.getResource(context, R.string.wednesday);
				break;
			case 5:
				s = ResourceUtil.getResource(context, R.string.thursday);
				break;
			case 6:
				s = ResourceUtil.getResource(context, R.string.friday);
				break;
			case 7:
				s = ResourceUtil.getResource(context, R.string.saturday);
				break;
		}
		return s;
	}
	
	public static String getWeekName1(Context context,int type){
		String s = "";
		// Same 1 to 7 mapping as getWeekName but reads the resources with the 1 suffix; other
		// values return the empty string.
		switch (type) {
			case 1:
				s = ResourceUtil.getResource(context, R.string.sunday1);
				break;
			case 2:
				s = ResourceUtil.getResource(context, R.string.monday1);
				break;
			case 3:
				s = ResourceUtil.getResource(context, R.string.tuesday1);
				break;
			case 4:
				s = ResourceUtil.getResource(context, R.string.wednesday1);
				break;
			case 5:
				s = ResourceUtil.getResource(context, R.string.thursday1);
				break;
			case 6:
				s = ResourceUtil.getResource(context, R.string.friday1);
				break;
			case 7:
				s = ResourceUtil.getResource(context, R.string.saturday1);
				break;
		}
		return s;
	}
}
