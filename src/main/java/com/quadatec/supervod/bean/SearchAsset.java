/*
 * Adds the list of class ids that Gson reads from the "classId" key to a MediaAsset search result.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 搜索返回结果，包括电影，电视剧，纪录片
 */
public class SearchAsset extends MediaAsset{
	@SerializedName("classId")
	private List<String> classId;//所属类别名
	public List<String> getClassId(){
		return classId;
	}

	/**
	 * String.valueOf on the list gives text such as "[a, b]", or "null" when the list was never
	 * set.
	 */
	public String getClassIdForString(){
		return String.valueOf(classId);
	}
	
	/**
	 * Always returns null for search results.
	 */
	@Override
	public String getClassName() {
		return null;
	}
}
