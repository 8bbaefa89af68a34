package com.quadatec.supervod.rcserver.response;

import com.quadatec.supervod.rcserver.request.Content;

/**
 * 播放控制(PLAY_CONTROL)的应答：控制后正在播放的内容
 */
public class PlayControl extends SuperModel {

	private static final long serialVersionUID = 1L;

	public Content content;
}
