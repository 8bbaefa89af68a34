package com.quadatec.supervod.util;

/**
 * 十六进制字符串与字节数组互转
 */
public class GFString {

	/**
	 * "050A"转为{0x05,0x0A}
	 */
	public static byte[] hex2byte(String hex) {
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}

	/**
	 * 字节数组转为大写十六进制字符串，{0x05,0x0A}转为"050A"
	 */
	public static String byte2hex(byte[] bytes, int offset, int length) {
		StringBuilder builder = new StringBuilder();
		for (int i = offset; i < offset + length; i++) {
			builder.append(String.format("%02X", bytes[i] & 0xff));
		}
		return builder.toString();
	}
}
