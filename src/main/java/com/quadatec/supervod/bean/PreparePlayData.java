/*
 * Serializable holder for what playback needs: the m3u8 address, the media asset and its price.
 * Because it is Serializable, it can travel inside an Intent or a Bundle.
 */
package com.quadatec.supervod.bean;

import java.io.Serializable;

/**
 * 准备播放时的数据
 * 
 */
public class PreparePlayData implements Serializable{

	private String playHls; // m3u8地址
	private MediaAsset mediaAsset; // 准备播放的媒体资源
	private float price; // 当前资源价格

	public String getPlayHls() {
		return playHls;
	}

	public void setPlayHls(String playHls) {
		this.playHls = playHls;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public MediaAsset getMediaAsset() {
		return mediaAsset;
	}

	public void setMediaAsset(MediaAsset mediaAsset) {
		this.mediaAsset = mediaAsset;
	}

}
