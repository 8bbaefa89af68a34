/*
 * Top-level holder of the city list; its one public field starts null.
 */
package com.quadatec.supervod.bean;

import java.util.List;

// 城市列表(getcity接口)
public class CityInfo {
	public List<City> cityList;
}
