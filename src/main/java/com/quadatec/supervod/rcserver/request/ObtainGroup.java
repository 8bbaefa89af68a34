package com.quadatec.supervod.rcserver.request;

/**
 * 查询集团户请求(OBTAINGROUP)的包体：智能卡号与MD5密码
 */
public class ObtainGroup {

	public String user;
	public String psd;

	public ObtainGroup(String user, String psd) {
		this.user = user;
		this.psd = psd;
	}
}
