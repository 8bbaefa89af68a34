/*
 * A content class with name, icons and filter rows, filled by Gson and Serializable so the whole
 * object, Category rows included, can be cached.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 分类信息，登录后获取并缓存到本地文件
 */
public class ClassInfo implements Serializable {
	/**
	 * Cached to disk by ObjectOutputStream, so the id is fixed.
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("name")
	private String name;// 分类名
	@SerializedName("image")
	private String image;// 图标
	@SerializedName("imageSelected")
	private String imageSelected;// 选中图标
	/**
	 * Not in the JSON body: Login sets it from the map key.
	 */
	private String classId;// 分类id
	/**
	 * Each Category is Serializable too, which writing a ClassInfo with ObjectOutputStream needs.
	 */
	@SerializedName("categoryList")
	private List<Category> categoryList;// 筛选条件

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getImageSelected() {
		return imageSelected;
	}

	public String getClassId() {
		return classId;
	}

	/**
	 * The only setter, for the one field Gson does not fill.
	 */
	public void setClassId(String classId) {
		this.classId = classId;
	}

	public List<Category> getCategoryList() {
		return categoryList;
	}
}
