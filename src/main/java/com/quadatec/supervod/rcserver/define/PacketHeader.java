/*
 * Builds the fixed six-byte header sent before each packet body: version, flag, message id, then
 * body length.
 */
package com.quadatec.supervod.rcserver.define;

import com.quadatec.supervod.util.ArraysUtil;
import com.quadatec.supervod.util.GFString;

public class PacketHeader {

	/**
	 * BODYBYTEPOS is the offset of the length field after the 1-byte version, 1-byte flag and
	 * 2-byte id; BODYBYTENUM is its width, and 4 + 2 gives HEADLENGTH.
	 */
	public static final int BODYBYTEPOS = 4;
	public static final int BODYBYTENUM = 2;
	public static final int HEADLENGTH = 6;
	/**
	 * 请求消息头
	 * 
	 * @param mtype
	 *            消息类型
	 * @param datalength
	 *            包体长度
	 */
	public byte[] getBytes(String mtype, int datalength) {
		// Starting from an empty array, each concat appends one field, e.g. getBytes("0506", 10)
		// gives 0x01, 0x00, the id bytes, then 10 written into two bytes.
		byte[] preArrays = new byte[0];
		// 版本号 1字节
		preArrays = ArraysUtil.concat(preArrays, (byte) 0x01);
		// 标识 1个字节
		preArrays = ArraysUtil.concat(preArrays, (byte) 0x00);
		// 消息ID 2个字节
		preArrays = ArraysUtil.concat(preArrays, GFString.hex2byte(mtype));
		// 包体长度
		preArrays = ArraysUtil.concat(preArrays,
				ArraysUtil.int2bytes(datalength, BODYBYTENUM));
		return preArrays;
	}
}
