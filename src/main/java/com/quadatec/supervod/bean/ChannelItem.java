/*
 * Gson fills the three private fields of a live channel, and only getters expose them.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 直播频道，作为Intent参数传递
 */
public class ChannelItem implements Serializable {
	/**
	 * No serialVersionUID is declared, so Java computes one from the class shape.
	 */
	@SerializedName("channelId")
	private String channelId;// 频道id
	@SerializedName("name")
	private String name;// 频道名
	/**
	 * Relative path; callers prepend SuperVodApplication.pub_img_url.
	 */
	@SerializedName("poster")
	private String poster;// 台标

	public String getChannelId() {
		return channelId;
	}

	public String getName() {
		return name;
	}

	public String getPoster() {
		return poster;
	}
}
