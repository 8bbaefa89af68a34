package com.quadatec.supervod.rcserver.response;

/**
 * 申请RCM的应答：RCM地址与启动服务用的授权码
 */
public class ApplyRcm extends SuperModel {

	private static final long serialVersionUID = 1L;

	public String rcmIP;

	public int rcmPort;

	public byte[] authorizationCode;
}
