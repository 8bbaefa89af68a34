/*
 * Collects, through setters, the details of an asset that are shown before it is added to my
 * channel. Nothing is derived or checked: every getter returns exactly what was last set, and a
 * field never set stays null or 0.
 */
package com.quadatec.supervod.bean;

//加入我的频道前准备的数据
public class PrepareChannel {

	/**
	 * Plain holder filled before an item is added to my channel; nothing is checked or
	 * defaulted.
	 */
	private String assetId;
	private String title;
	private String descrip;
	private String info;
	private String poster;
	private float recommendRank;// 原始评分(0~100)
	private long runtime;
	private int volumes;
	/**
	 * Which play type the asset supports, as a MediaAsset.MediaType; it is null until
	 * setSupportPlayType is called.
	 */
	private MediaAsset.MediaType supportPlayType;

	public MediaAsset.MediaType getSupportPlayType() {
		return supportPlayType;
	}

	public void setSupportPlayType(MediaAsset.MediaType supportPlayType) {
		this.supportPlayType = supportPlayType;
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescrip() {
		return descrip;
	}

	public void setDescrip(String descrip) {
		this.descrip = descrip;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public float getRecommendRank() {
		return recommendRank;
	}

	/**
	 * Stores the value unchanged; nothing holds it to the 0 to 100 range noted on the field.
	 */
	public void setRecommendRank(float recommendRank) {
		this.recommendRank = recommendRank;
	}

	public long getRuntime() {
		return runtime;
	}

	public void setRuntime(long runtime) {
		this.runtime = runtime;
	}

	public int getVolumes() {
		return volumes;
	}

	public void setVolumes(int volumes) {
		this.volumes = volumes;
	}
}
