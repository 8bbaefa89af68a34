package com.quadatec.supervod.rcserver.response;

import com.quadatec.supervod.rcserver.request.Content;

/**
 * 播放单个源(PLAY_SINGLE)与播放列表(PLAY_LIST)的应答：正在播放的内容
 */
public class PlaySingle extends SuperModel {

	private static final long serialVersionUID = 1L;

	public Content content;
}
