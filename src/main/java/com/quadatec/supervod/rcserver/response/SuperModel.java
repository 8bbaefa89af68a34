package com.quadatec.supervod.rcserver.response;

import com.quadatec.supervod.rcserver.define.MessageType;

import java.io.Serializable;

/**
 * 应答的公共部分。msgType取自包头，operationCode为16(MessageCode.SUCCESS)时成功
 */
public class SuperModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public MessageType msgType;

	public int operationCode;
}
