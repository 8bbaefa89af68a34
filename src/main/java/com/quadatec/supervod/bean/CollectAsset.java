/*
 * One favorite program of the collection list: Gson-filled id, name, info and poster plus a local
 * selection flag.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 类功能描述：我的收藏MyCollectionAct的列表类
 */
public class CollectAsset {
	@SerializedName("assetId")
	private String assetId;// 节目id
	@SerializedName("name")
	private String name;// 节目名字
	/**
	 * ';'-separated; only the part before the first ';' is shown.
	 */
	@SerializedName("info")
	private String info;// 节目介绍
	@SerializedName("poster")
	private String poster;// 封面图片链接
	/**
	 * Local edit-mode state, not sent by the server; starts false.
	 */
	private boolean isSelected = false;

	public String getAssetId() {
		return assetId;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}

	public String getPoster() {
		return poster;
	}

	/**
	 * isSelected has no SerializedName, so Gson would match a JSON key named isSelected by field
	 * name; otherwise it stays false until setSelected.
	 */
	public boolean isSelected(){ return isSelected;}
	public void setSelected(boolean is){ isSelected = is;}
}
