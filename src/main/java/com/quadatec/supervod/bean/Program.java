/*
 * Gson fills both fields by their SerializedName keys. ProgramItem is Serializable too, so the
 * parsed list travels along when this object is put in an Intent. The setters replace the
 * references without copying them.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 一个频道一天的节目单，作为Intent参数传递
 */
public class Program implements Serializable {
	/**
	 * assetId of the item on air now. Callers call equals on it, so it should not be null.
	 */
	@SerializedName("curAsset")
	private String curAsset;// 当前播放的节目id
	@SerializedName("programs")
	private List<ProgramItem> programs;// 节目列表

	public String getCurAsset() {
		return curAsset;
	}

	public void setCurAsset(String curAsset) {
		this.curAsset = curAsset;
	}

	public List<ProgramItem> getPrograms() {
		return programs;
	}

	public void setPrograms(List<ProgramItem> programs) {
		this.programs = programs;
	}
}
