/*
 * Wraps the list of IP entries that makes up one item of City.iplist.
 */
package com.quadatec.supervod.bean;

import java.util.List;

// 城市地址列表City.iplist的一项
public class IPList {
	public List<IP> ip;
}
