/*
 * Plain holder, with public fields, for version information, including a download url and a state
 * string.
 */
package com.quadatec.supervod.bean;

// 版本信息类
public class Version {

	public String verCode, verName, content, url, cityVersion, state;
	@Override
	public String toString() {
		return "Version数据:" + "\nvercode:" + verCode + ";\nvername:" + verName
		+ ";\ncontent:" + content + ";\nurl:" + url
		+ ";\ncityversion:" + cityVersion
		+ ";\nstate:" + state + ";\n";
	}

}
