/*
 * One home-page recommendation group filled by Gson; the JSON key assets fills mediaAssetList.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 首页一组推荐：组名及其媒资列表
 */
public class HomeAssets {
	@SerializedName("name")
	private String name;// 组名
	/**
	 * Null when the group has no assets key.
	 */
	@SerializedName("assets")
	private List<MediaAsset> mediaAssetList;// 媒资列表

	public String getName() {
		return name;
	}

	public List<MediaAsset> getMediaAssetList() {
		return mediaAssetList;
	}
}
