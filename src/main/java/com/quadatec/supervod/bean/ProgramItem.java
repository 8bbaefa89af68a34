/*
 * One read-only schedule entry that Gson fills by its keys, Serializable so it can travel inside
 * Program. An entry ends at startTime plus runTime; for example, 3600 + 1800 gives 5400.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 节目单中的一个节目
 */
public class ProgramItem implements Serializable {
	@SerializedName("assetId")
	private String assetId;// 节目id
	@SerializedName("title")
	private String title;// 节目名
	/**
	 * Seconds since the epoch.
	 */
	@SerializedName("startTime")
	private long startTime;// 开始时间
	/**
	 * In seconds.
	 */
	@SerializedName("runTime")
	private long runTime;// 时长

	public String getAssetId() {
		return assetId;
	}

	public String getTitle() {
		return title;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getRunTime() {
		return runTime;
	}
}
