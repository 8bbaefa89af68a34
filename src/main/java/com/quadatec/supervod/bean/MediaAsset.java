/*
 * Common program data for films, series, music and search results, filled by Gson and Serializable
 * as a whole. The grade is stored on the server's 0..100 scale and divided by 10 only in getGrade
 * and getGradeForString, while setGrade and getGrade_original work in raw units. The inner
 * MediaType holds 0/1 flags saying which devices may play the asset.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 媒资基类：电影、电视剧、音乐及搜索结果的公共信息
 */
public class MediaAsset implements Serializable {
	/**
	 * getId() and setAssetId() read and write this one field.
	 */
	@SerializedName("assetId")
	private String assetId;// 节目id
	@SerializedName("name")
	private String name;// 节目名字
	/**
	 * Relative path; callers prepend SuperVodApplication.pub_img_url.
	 */
	@SerializedName("poster")
	private String poster;// 海报地址
	/**
	 * Raw server value, 0..100. getGrade() gives it on the 0..10 scale.
	 */
	@SerializedName("grade")
	private float grade;// 评分
	/**
	 * ';'-separated lines.
	 */
	@SerializedName("info")
	private String info;// 简介信息
	@SerializedName("descrip")
	private String descrip;// 详细描述
	/**
	 * 0 film, 1 TV, 2 music.
	 */
	@SerializedName("template")
	private int template;// 模板类型
	/**
	 * The JSON key videoTypes holds a nested object of 0/1 flags.
	 */
	@SerializedName("videoTypes")
	private MediaType mediaType;// 支持的播放类型
	@SerializedName("volumes")
	private int volumes;// 集数
	@SerializedName("runTime")
	private long runTime;// 播放时长
	@SerializedName("className")
	private String className;// 所属类别名

	public String getId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPosterUrl() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	/**
	 * 返回0~10的评分
	 */
	public float getGrade() {
		// Float division: raw 85 gives 8.5, raw 100 gives 10.0.
		return grade / 10;
	}

	/**
	 * 参数为服务器原始评分(0~100)
	 */
	public void setGrade(float grade) {
		// Pass the raw value; setGrade(8.5f) would read back through getGrade as 0.85.
		this.grade = grade;
	}

	public String getGradeForString() {
		// Float text always has a decimal point, e.g. raw 80 gives "8.0".
		return String.valueOf(getGrade());
	}

	/**
	 * 返回服务器原始评分(0~100)
	 */
	public float getGrade_original() {
		return grade;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getDescrip() {
		return descrip;
	}

	public void setDescrip(String descrip) {
		this.descrip = descrip;
	}

	public int getTemplate() {
		return template;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public int getVolumes() {
		return volumes;
	}

	public void setVolumes(int volumes) {
		this.volumes = volumes;
	}

	public long getRuntime() {
		return runTime;
	}

	public void setRunTime(long runTime) {
		this.runTime = runTime;
	}

	public String getClassName() {
		return className;
	}

	/**
	 * 类功能描述:支持的播放类型，1为支持，0为不支持
	 */
	public class MediaType implements Serializable {
		@SerializedName("hasHD")
		private int hasHD;// 高清机顶盒
		@SerializedName("hasSD")
		private int hasSD;// 标清机顶盒
		@SerializedName("hasPhone")
		private int hasPhone;// 手机
		@SerializedName("hasPad")
		private int hasPad;// 平板

		/**
		 * The raw flag as parsed; a missing key reads as 0.
		 */
		public int getHD() {
			return hasHD;
		}

		/**
		 * Setters take the raw flag; only 1 later counts as supported.
		 */
		public void setHD(int hasHD) {
			this.hasHD = hasHD;
		}

		public int getSD() {
			return hasSD;
		}

		public void setSD(int hasSD) {
			this.hasSD = hasSD;
		}

		public int getPhone() {
			return hasPhone;
		}

		public void setPhone(int hasPhone) {
			this.hasPhone = hasPhone;
		}

		public int getPad() {
			return hasPad;
		}

		public void setPad(int hasPad) {
			this.hasPad = hasPad;
		}

		/**
		 * Only exactly 1 means supported; 0, a missing key or any other number, e.g. 2, means not.
		 */
		public boolean isSupportHD() {
			return hasHD == 1;
		}

		public boolean isSupportSD() {
			return hasSD == 1;
		}

		public boolean isSupportPhone() {
			return hasPhone == 1;
		}

		public boolean isSupportPad() {
			return hasPad == 1;
		}
	}
}
