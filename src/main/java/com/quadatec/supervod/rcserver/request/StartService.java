package com.quadatec.supervod.rcserver.request;

/**
 * 启动RCM请求(START_SERVICE)的包体：GS发给的授权码
 */
public class StartService {

	public byte[] authorizationCode;

	public StartService(byte[] authorizationCode) {
		this.authorizationCode = authorizationCode;
	}
}
