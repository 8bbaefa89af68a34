/*
 * Names the remote-control message kinds, each tied to a four-character hex id of the form
 * PacketHeader.getBytes passes to GFString.hex2byte for its two-byte id field; the two static
 * methods convert between the enum and the id.
 */
package com.quadatec.supervod.rcserver.define;

public enum MessageType {
	/**
	 * 申请RCMIP
	 */
	APPLY_RCMIP("0402"),

	OBTAINGROUP("0404"),

	MODIFYGROUP("0405"),

	/**
	 * 启动RCM
	 */
	START_SERVICE("0501"),

	/**
	 * 停止RCM
	 */
	STOP_SERVICE("0502"),

	/**
	 * 调整音量
	 */
	ADJUST_VOLUME("0503"),

	/**
	 * 消息推送
	 */
	SYSTEM_MSG("0504"),

	/**
	 * 查询状态
	 */
	QUERY_STATUS("0505"),

	/**
	 * 心跳检测
	 */
	HEART_BEAT("0506"),

	/**
	 * 播放单个源
	 */
	PLAY_SINGLE("0507"),

	/**
	 * 播放列表
	 */
	PLAY_LIST("0508"),

	/**
	 * 播放控制
	 */
	PLAY_CONTROL("050A"),

	/**
	 * 停止播放
	 */
	STOP_PLAY("050B"),

	/**
	 * 直播流
	 */
	PLAY_TVLIVE("050C");

	private String messageId;

	MessageType(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
	
	/**
	 * 根据消息ID得到相应的消息类型
	 * 
	 * @param id
	 */
	public static MessageType getMessageTypeById(String id){
		// Linear search with case-sensitive equals, so "050A" finds PLAY_CONTROL but "050a", any
		// unknown id and null all return null.
		for(MessageType item:MessageType.values()){
			if(item.getMessageId().equals(id)){
				return item;
			}
		}
		return null;
	}
	
	/**
	 * 根据消息类型得到相应的消息ID
	 * 
	 * @param messageType
	 */
	public static String getMessageIdByType(MessageType messageType){
		// Gives the same as messageType.getMessageId() for any constant; only a null argument
		// reaches the null at the end.
		for(MessageType item:MessageType.values()){
			if(item == messageType){
				return item.getMessageId();
			}
		}
		
		return null;
	}
}
