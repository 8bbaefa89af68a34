/*
 * One set of backend, remote-control and voice server addresses for a network type in a city.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

// 城市的一组服务器地址(按网络类型区分)
public class IP {
	/**
	 * All fields are public strings, ports included, and start null. nettype is the
	 * <type> element in city.xml.
	 */
	@SerializedName("nettype")
	public String nettype;// 网络类型，如cu/ct/cm
	/**
	 * These fields lack SerializedName, so Gson matches them by field name.
	 */
	public String boip, boport;// 业务后台地址
	public String rcip, rcport;// 遥控服务器地址
	public String voiceip, voiceport;// 语音服务器地址
}
