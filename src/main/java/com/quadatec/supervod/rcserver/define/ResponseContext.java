package com.quadatec.supervod.rcserver.define;

import com.google.gson.Gson;
import com.quadatec.supervod.rcserver.response.ApplyRcm;
import com.quadatec.supervod.rcserver.response.ObtainGroup;
import com.quadatec.supervod.rcserver.response.PlayControl;
import com.quadatec.supervod.rcserver.response.PlaySingle;
import com.quadatec.supervod.rcserver.response.StartService;
import com.quadatec.supervod.rcserver.response.SuperModel;
import com.quadatec.supervod.rcserver.response.SystemMsg;
import com.quadatec.supervod.util.ArraysUtil;
import com.quadatec.supervod.util.GFString;

import java.nio.charset.Charset;

/**
 * 解析一个完整的应答包(包头+UTF-8 JSON包体)：按包头的消息ID选应答类，msgType取自包头
 */
public class ResponseContext {

	private SuperModel result;

	public ResponseContext(byte[] packet) {
		MessageType type = MessageType.getMessageTypeById(GFString.byte2hex(packet, 2, 2));
		int length = ArraysUtil.bytes2int(packet, PacketHeader.BODYBYTEPOS, PacketHeader.BODYBYTENUM);
		String body = new String(packet, PacketHeader.HEADLENGTH, length, Charset.forName("UTF-8"));
		result = new Gson().fromJson(body, getModelClass(type));
		result.msgType = type;
	}

	/**
	 * 应答类，按消息ID
	 */
	private static Class<? extends SuperModel> getModelClass(MessageType type) {
		switch (type) {
		case APPLY_RCMIP:
			return ApplyRcm.class;
		case OBTAINGROUP:
			return ObtainGroup.class;
		case START_SERVICE:
		case QUERY_STATUS:
			return StartService.class;
		case SYSTEM_MSG:
			return SystemMsg.class;
		case PLAY_SINGLE:
		case PLAY_LIST:
			return PlaySingle.class;
		case PLAY_CONTROL:
			return PlayControl.class;
		default:
			return SuperModel.class;
		}
	}

	public SuperModel getResult() {
		return result;
	}
}
