package com.quadatec.supervod.rcserver.request;

/**
 * 调整音量请求(ADJUST_VOLUME)的包体
 */
public class AdjustVolume {

	public int volume;

	public AdjustVolume(int volume) {
		this.volume = volume;
	}
}
