/*
 * A city name with its server address lists; both fields are public and start null.
 */
package com.quadatec.supervod.bean;

import java.util.List;

// 城市及其服务器地址
public class City {
	/**
	 * XmlParser writes only iplist.get(0).ip, so iplist must not be empty.
	 */
	public String city;// 城市名
	public List<IPList> iplist;
}
