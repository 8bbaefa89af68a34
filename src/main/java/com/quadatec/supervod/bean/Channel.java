/*
 * Gson-mapped group of live channels under one type name, with getters only.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 直播频道分类：分类名及其频道列表
 */
public class Channel {
	@SerializedName("type")
	private String type;// 分类名
	/**
	 * Null when the JSON has no listchannel key.
	 */
	@SerializedName("listchannel")
	private List<ChannelItem> listchannel;// 频道列表

	public String getType() {
		return type;
	}

	public List<ChannelItem> getListchannel() {
		return listchannel;
	}
}
