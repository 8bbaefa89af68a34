package com.quadatec.supervod.rcserver.request;

import java.util.List;

/**
 * 播放列表请求(PLAY_LIST)的包体
 */
public class PlayList {

	/**
	 * 列表类型：单片或播放列表，getType()即协议中的listType
	 */
	public enum PlayListType {
		NonList(0), PlayList(1);

		private int type;

		PlayListType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	/**
	 * validField的标志位：某字段有效时置位
	 */
	public enum ValidFieldFlag {
		NptBegin(0x01);

		private int flag;

		ValidFieldFlag(int flag) {
			this.flag = flag;
		}

		public int getFlag() {
			return flag;
		}
	}

	public String listID;
	public int listType;
	/** 起止播放点(秒) */
	public int nptBegin;
	public int nptEnd;
	public int playingIndex;
	public int validField;
	public List<Content> contentList;
	public int loopMode;

	public PlayList(String listID, int listType, int nptBegin, int nptEnd, int playingIndex,
			int validField, List<Content> contentList, int loopMode) {
		this.listID = listID;
		this.listType = listType;
		this.nptBegin = nptBegin;
		this.nptEnd = nptEnd;
		this.playingIndex = playingIndex;
		this.validField = validField;
		this.contentList = contentList;
		this.loopMode = loopMode;
	}
}
