package com.quadatec.supervod.rcserver.response;

import com.quadatec.supervod.rcserver.request.Content;

import java.util.List;

/**
 * 启动RCM(START_SERVICE)与查询状态(QUERY_STATUS)的应答：机顶盒的状态
 */
public class StartService extends SuperModel {

	private static final long serialVersionUID = 1L;

	/** 2 播放中，1 未播放 */
	public int state;

	public int volume;

	/** 播放中时的内容列表 */
	public List<Content> contentList;

	public int playingIndex;

	public String listID;

	public int listType;
}
