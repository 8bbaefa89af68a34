package com.quadatec.supervod.rcserver.request;

import java.io.Serializable;

/**
 * 播放内容：媒资ID与名称，请求与应答共用
 */
public class Content implements Serializable {

	private static final long serialVersionUID = 1L;

	public String contentID;

	public String name;
}
