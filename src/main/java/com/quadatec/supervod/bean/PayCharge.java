/*
 * Gson-mapped result of paying for one program: state code and message plus the play address.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 付费结果：每个请求的节目id对应一项，顺序相同
 */
public class PayCharge {
	/**
	 * Null or "" means the payment succeeded.
	 */
	@SerializedName("stateCode")
	private String stateCode;// 状态码
	@SerializedName("stateMsg")
	private String stateMsg;// 状态信息
	@SerializedName("hls")
	private String hls;// 播放地址

	/**
	 * Read-only: Gson fills the private fields and there are no setters.
	 */
	public String getStateCode() {
		return stateCode;
	}

	public String getStateMsg() {
		return stateMsg;
	}

	public String getHls() {
		return hls;
	}
}
