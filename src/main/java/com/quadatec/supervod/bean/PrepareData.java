/*
 * Holds the details gathered before playback starts: a display name, an asset id, a stream
 * address, the target playback device and the media type the asset supports.
 */
package com.quadatec.supervod.bean;

import com.quadatec.supervod.activity.play.ExternalPlay;

//准备播放数据
public class PrepareData {

	private String name;
	private String assertId;
	private String hls;
	/**
	 * Target device, typed by the enum nested in ExternalPlay.
	 */
	private ExternalPlay.PlayDevices playDevices;
	/**
	 * Media type the asset can be played as, using MediaAsset's nested enum.
	 */
	private MediaAsset.MediaType supportPlayType;

	public String getHls() {
		return hls;
	}

	public void setHls(String hls) {
		this.hls = hls;
	}

	public MediaAsset.MediaType getSupportPlayType() {
		return supportPlayType;
	}

	public void setSupportPlayType(MediaAsset.MediaType supportPlayType) {
		this.supportPlayType = supportPlayType;
	}

	public String getAssertId() {
		return assertId;
	}

	public void setAssertId(String assertId) {
		this.assertId = assertId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ExternalPlay.PlayDevices getPlayDevices() {
		return playDevices;
	}

	public void setPlayDevices(ExternalPlay.PlayDevices playDevices) {
		this.playDevices = playDevices;
	}
}
