/*
 * One page of a class listing, filled by Gson and exposed through getters only.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 分类列表一页的返回结果
 */
public class ListAssets {
	/**
	 * A missing totalNum reads as 0.
	 */
	@SerializedName("totalNum")
	private int totalNum;// 总数
	@SerializedName("assets")
	private List<MediaAsset> mediaAssetList;// 当前页的媒资

	public int getTotalNum() {
		return totalNum;
	}

	/**
	 * Null when the response has no "assets" key.
	 */
	public List<MediaAsset> getMediaAssetList() {
		return mediaAssetList;
	}
}
