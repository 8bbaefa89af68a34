package com.quadatec.supervod.rcserver.response;

import com.quadatec.supervod.rcserver.request.Content;

/**
 * 服务器推送的消息(SYSTEM_MSG)，operationCode为消息码
 */
public class SystemMsg extends SuperModel {

	private static final long serialVersionUID = 1L;

	public Content content;

	public String listID;

	/** 2 播放中，1 未播放 */
	public int state;
}
