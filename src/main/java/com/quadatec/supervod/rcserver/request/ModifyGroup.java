package com.quadatec.supervod.rcserver.request;

/**
 * 修改集团户请求(MODIFYGROUP)的包体
 */
public class ModifyGroup {

	public String user;
	public String psd;
	public int serviceGroup;

	public ModifyGroup(String user, String psd, int serviceGroup) {
		this.user = user;
		this.psd = psd;
		this.serviceGroup = serviceGroup;
	}
}
