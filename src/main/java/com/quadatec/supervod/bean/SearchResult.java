/*
 * Gson target for a search response. It holds a numeric success flag, the total hit count and the
 * matching assets read from the "assets" key.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SearchResult implements Serializable {

	@SerializedName("success")
	private int success;
	@SerializedName("totalNum")
	private int totalNum;
	@SerializedName("assets")
	private List<SearchAsset> resultList;

	/**
	 * Any nonzero success value counts as success, and only 0 counts as failure.
	 */
	public boolean iSuccess() {
		return success==0?false:true;
	}
	public int getTotalNum() {
		return totalNum;
	}

	
	public List<SearchAsset> getAllResultAsset() {
		return resultList;
	}

}
