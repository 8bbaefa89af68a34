/*
 * Login response filled by Gson: set-top-box state and type, livechange, the class-info version
 * and the interface version, all read-only.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 登录返回结果
 */
public class LoginResult {
	@SerializedName("state")
	private String state;// 机顶盒状态 NORMAL/PLAY
	@SerializedName("stbType")
	private String stbType;// 机顶盒类型 HD/SD
	@SerializedName("livechange")
	private String livechange;
	@SerializedName("kVersion")
	private int kVersion;// 分类信息版本
	/**
	 * The JSON key is spelled seviceVersion, and the getter keeps that spelling.
	 */
	@SerializedName("seviceVersion")
	private String seviceVersion;// 接口版本

	public String getState() {
		return state;
	}

	public String getStbType() {
		return stbType;
	}

	public String getLivechange() {
		return livechange;
	}

	public int getkVersion() {
		return kVersion;
	}

	public String getSeviceVersion() {
		return seviceVersion;
	}
}
