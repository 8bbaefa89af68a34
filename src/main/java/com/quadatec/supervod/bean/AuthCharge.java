/*
 * Gson-mapped result of authorizing one program: state code and message, price and play address.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 鉴权结果：每个请求的节目id对应一项，顺序相同
 */
public class AuthCharge {
	/**
	 * Null or "" means the request itself succeeded.
	 */
	@SerializedName("stateCode")
	private String stateCode;// 状态码
	@SerializedName("stateMsg")
	private String stateMsg;// 状态信息
	/**
	 * In hundredths of the currency unit; 0 means free or already paid.
	 */
	@SerializedName("price")
	private int price;// 价格
	@SerializedName("hls")
	private String hls;// 播放地址

	/**
	 * Read-only: Gson fills the private fields directly and there are no setters, so a missing
	 * price reads as 0.
	 */
	public String getStateCode() {
		return stateCode;
	}

	public String getStateMsg() {
		return stateMsg;
	}

	public int getPrice() {
		return price;
	}

	public String getHls() {
		return hls;
	}
}
