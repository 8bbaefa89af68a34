package com.quadatec.supervod.rcserver.request;

/**
 * 直播请求(PLAY_TVLIVE)的包体
 */
public class PlayTVLive {

	public String channelId;

	public PlayTVLive(String channelId) {
		this.channelId = channelId;
	}
}
