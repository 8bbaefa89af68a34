package com.quadatec.supervod.rcserver.request;

/**
 * 申请RCM请求(APPLY_RCMIP)的包体：用户、密码与所连GS的地址
 */
public class ApplyRcm {

	public String user;
	public String psd;
	public String ip;

	public ApplyRcm(String user, String psd, String ip) {
		this.user = user;
		this.psd = psd;
		this.ip = ip;
	}
}
