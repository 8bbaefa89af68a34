/*
 * One item of the play-types answer: a program id with its device flags, filled by Gson.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 节目id及其支持的播放类型(play_types接口的一项)
 */
public class MediaTypeId {
	@SerializedName("assetId")
	private String assetId;// 节目id
	/**
	 * Reuses MediaAsset.MediaType, so support is checked with its isSupport methods.
	 */
	@SerializedName("videoTypes")
	private MediaAsset.MediaType mediaType;// 支持的播放类型

	public String getAssetId() {
		return assetId;
	}

	public MediaAsset.MediaType getMediaType() {
		return mediaType;
	}
}
