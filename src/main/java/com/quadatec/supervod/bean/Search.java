/*
 * A plain pair of a category id and its keyword list; the setters store the given references and
 * the getters return them unchanged.
 */
package com.quadatec.supervod.bean;

import java.util.List;

/**
 * 搜索页的一行推荐关键字：所属分类id及关键字列表
 */
public class Search {
	private String category;// 分类id
	private List<String> name;// 关键字

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<String> getName() {
		return name;
	}

	public void setName(List<String> name) {
		this.name = name;
	}
}
