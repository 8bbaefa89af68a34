/*
 * Describes one bottom navigation entry: resource ids for the normal and selected image, a label,
 * the Activity class to start and a marker string.
 */
package com.quadatec.supervod.bean;

/**
 * 桌面底部导航栏的一项
 */
public class DesktopBar {
	private int barImage;// 默认图片
	private int barSelectImage;// 选中图片
	private String barText;// 文字
	private Class<?> barStartClass;// 点击后启动的Activity
	private String activityMark;// Activity标识

	/**
	 * Every field is set only here and has no setter, so changing an entry means building a new
	 * DesktopBar.
	 */
	public DesktopBar(int barImage, int barSelectImage, String barText,
			Class<?> barStartClass, String activityMark) {
		this.barImage = barImage;
		this.barSelectImage = barSelectImage;
		this.barText = barText;
		this.barStartClass = barStartClass;
		this.activityMark = activityMark;
	}

	public int getBarImage() {
		return barImage;
	}

	public int getBarSelectImage() {
		return barSelectImage;
	}

	public String getBarText() {
		return barText;
	}

	public Class<?> getBarStartClass() {
		return barStartClass;
	}

	public String getActivityMark() {
		return activityMark;
	}
}
