/*
 * One row of filter options of a ClassInfo, filled by Gson.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 分类下的一行筛选条件：keyList为显示文字，valueList为对应的取值，按下标一一对应
 */
public class Category implements Serializable {
	/**
	 * Cached to disk inside ClassInfo by ObjectOutputStream, so the id is fixed.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both lists must be equally long for the pairing to hold, e.g. keyList.get(2) labels
	 * valueList.get(2).
	 */
	@SerializedName("keyList")
	public List<String> keyList;// 显示文字
	@SerializedName("valueList")
	public List<String> valueList;// 筛选取值
}
