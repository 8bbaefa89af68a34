/*
 * Static checks on input strings and on network state. isEmail and isNumber both reject blank
 * input through isEmpty before matching a pattern. checkCertiCode validates a 15- or 18-character
 * identity number, using checkFigure for digits and checkDate for the embedded birth date.
 * isNetworkAvailable asks the system connectivity service.
 */
package com.quadatec.supervod.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Verify {

	/**
	 * 判断字符串是否为空
	 * @param str 输入字符串
	 * @return 为null、空白或"null"时返回true
	 */
	public static boolean isEmpty(String str){
		if(str == null || str.trim().equals("") || str.trim().equals(" ") || str.equalsIgnoreCase("null")){
			return true;
		}else
			return false;
	}
	
	/**
	 * 检查Email字符串的合法性 
	 * @param email 输入邮件字符串
	 * @return 合法返回true，非法返回false
	 */
	public static boolean isEmail(String email){
		if(isEmpty(email))
			return false;
		String str = "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+";
		Pattern p = Pattern.compile(str,Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	/**
	 * 判断字符串是否为数字字符串
	 * @param num 输入字符串
	 * @return boolean
	 */
	public static boolean isNumber(String num){
		if(isEmpty(num))
			return false;
		String str = "^[0-9]*$";
		// Empty input was already rejected, so a match means
		// one or more digits only.
		Pattern p = Pattern.compile(str,Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(num);
		return m.matches();
	}
	
	/**
	 * 证件号码校验(身份证号码,护照,军官证)，目前不做检查
	 * @param cardNo 输入的证件号码
	 * @return 始终返回true
	 */
	public static boolean isIndentityCard(String cardNo){
		return true;
	}
	
	private static int checkCertiCode(String certiCode) {
		// The methods below return early with the matching code; reaching the end means a length
		// of 15 or 18 and every check passed.
		int result = 0; // 1：证件号码长度非法 2：证件号码中日期部分非法 4：校验时出现异常 5：有非法字符 0：证件号码合法
		try {
			if (certiCode != null && (certiCode.length() == 15 || certiCode.length() == 18)) {
				if (certiCode.length() == 15) {
					if (checkFigure(certiCode) == false)
						return 5;
					// A 15-character number stores a two-digit year at positions 6 to 7, so "19"
					// is prefixed: chars "85", "03" and "12" build "19850312".
					String ymd = "19" + certiCode.substring(6, 8);
					ymd += certiCode.substring(8, 10);
					ymd += certiCode.substring(10, 12);
					if (checkDate(ymd.substring(0, 4), ymd.substring(4, 6), ymd.substring(6)) == false)
						return 2;
				}
				if (certiCode.length() == 18) {
					// Only the first 17 characters must be numeric, so the 18th is not checked
					// here.
					if (checkFigure(certiCode.substring(0, 17)) == false)
						return 5; // 有非法字符
					// The 18-character form holds a full yyyyMMdd at positions 6 to 13.
					String ymd = certiCode.substring(6, 10);
					ymd += certiCode.substring(10, 12);
					ymd += certiCode.substring(12, 14);
					if (checkDate(ymd.substring(0, 4), ymd.substring(4, 6), ymd.substring(6)) == false)
						return 2; // 证件号码中日期部分非法
				}
			} else
				return 1; // 证件号码长度非法
		} catch (Exception e) {
			return 4;
		}
		return result;
	}
	
	private static boolean checkDate(String y, String m, String d) {
		boolean flag = false;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String checkDate = y + m + d;
		try {
			// Strict parsing rejects impossible dates such as "19850230" instead of rolling them
			// into March.
			formatter.setLenient(false);
			formatter.parse(checkDate);
			flag = true;
		} catch (ParseException e) {
			flag = false;
		}
		return flag;
	}
	
	private static boolean checkFigure(String str) {
		boolean flag = false;
		try {
			// A 17-digit string fits within long range, so parsing fails here only on non-numeric
			// characters.
			Long.parseLong(str);
			flag = true;
		} catch (NumberFormatException e) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 检查网络是否可用
	 * @param context Context
	 * @return boolean
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// One connected network of any type is enough to report the network as
					// available.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
