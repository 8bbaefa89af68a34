package com.quadatec.supervod.rcserver.request;

/**
 * 播放单个源请求(PLAY_SINGLE)的包体
 */
public class PlaySingle {

	public Content content;
	public int validField;
	/** 开始播放点(秒) */
	public int nptBegin;

	public PlaySingle(Content content, int validField, int nptBegin) {
		this.content = content;
		this.validField = validField;
		this.nptBegin = nptBegin;
	}
}
