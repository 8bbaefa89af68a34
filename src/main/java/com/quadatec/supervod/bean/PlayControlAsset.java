/*
 * Gson fills this object from a play-control reply by the SerializedName keys, and afterwards only
 * the episode list can be replaced. A key missing from the reply leaves its field null or 0, so
 * collectable and isComent then read as neither 1 nor 2.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 播放控制信息：收藏、顶踩状态及选集列表
 */
public class PlayControlAsset {
	@SerializedName("assetId")
	private String assetId;// 节目id
	@SerializedName("name")
	private String name;// 节目名字
	/**
	 * 1 means the asset may be collected.
	 */
	@SerializedName("collectable")
	private int collectable;// 是否可收藏
	/**
	 * 1 already voted up, 2 already voted down.
	 */
	@SerializedName("isComent")
	private int isComent;// 是否已顶踩
	@SerializedName("episode")
	private List<TvAsset.Episode> episode;// 集列表

	public String getAssetId() {
		return assetId;
	}

	public String getName() {
		return name;
	}

	public int getCollectable() {
		return collectable;
	}

	public int getIsComent() {
		return isComent;
	}

	public List<TvAsset.Episode> getEpisode() {
		return episode;
	}

	/**
	 * Stores the given list itself, without copying it, so later changes the caller makes to that
	 * list show here as well.
	 */
	public void setEpisode(List<TvAsset.Episode> episode) {
		this.episode = episode;
	}
}
