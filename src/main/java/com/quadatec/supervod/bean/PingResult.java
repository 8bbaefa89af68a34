/*
 * Adds the Wi-Fi network and the outcome of a ping to the address fields inherited from IP,
 * forming one stored record.
 */
package com.quadatec.supervod.bean;

// Ping得到的最佳地址，保存到SharedPreferences
public class PingResult extends IP {
	/**
	 * Saved and restored by reflection over public fields, together with the inherited IP
	 * fields.
	 */
	public String wifiName;// ping时所在的wifi
	public boolean isPingSuccess;// 是否ping成功
}
