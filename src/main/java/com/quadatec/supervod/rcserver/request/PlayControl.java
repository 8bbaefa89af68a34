package com.quadatec.supervod.rcserver.request;

/**
 * 播放控制请求(PLAY_CONTROL)的包体
 */
public class PlayControl {

	/**
	 * 控制类型：播放、暂停、跳到npt、下一个、上一个
	 */
	public enum PlayControlType {
		Play, Pause, Seek, Next, Previous
	}

	public PlayControlType controlType;
	/** 跳转的播放点(秒)，只对Seek有效 */
	public int npt;

	public PlayControl(PlayControlType controlType, int npt) {
		this.controlType = controlType;
		this.npt = npt;
	}
}
