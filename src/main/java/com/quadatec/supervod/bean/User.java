/*
 * Plain holder, with public fields, for login and registration input. Its toString lists the user,
 * identity, psd, cityId, pet and the two option flags, but leaves out cityName and md5Psd.
 */
package com.quadatec.supervod.bean;

// 用户类-登录及注册界面
public class User {
	public String user, identity, psd, pet, cityName;
	public int cityId;
	public boolean autoRememberPassword, showPassword;
	public String md5Psd;
	@Override
	public String toString() {
		return "User数据:" + "\nuser:" + user + ";\nidentity:" + identity
		+ ";\npsd:" + psd + ";\ncityId:" + cityId
		+ ";\npet:" + pet
		+ ";\nautoRememberPassword:" + autoRememberPassword
		+ ";\nshowPassword:" + showPassword + ";\n";
	}
	
}
