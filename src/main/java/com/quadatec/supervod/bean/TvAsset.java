/*
 * Extends MediaAsset with the fields of a TV series: the up and down vote counts, the total
 * episode count and the episode list. Gson fills these from the annotated keys. Each inner Episode
 * carries its own asset id, index, name, run time and media type, so a single episode can be
 * played on its own.
 */
package com.quadatec.supervod.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * 电视剧类
 */
public class TvAsset extends MediaAsset {
	@SerializedName("up")
	private int up;// 顶次数
	@SerializedName("down")
	private int down;// 踩次数
	@SerializedName("totalEpisodes")
	private int totalVolume;// 一共多少集
	@SerializedName("episode")
	private List<Episode> episodeList;// 集列表

	public int getUpVal() {
		return up;
	}

	public String getUpValForString() {
		return String.valueOf(up);
	}

	public int getDownVal() {
		return down;
	}

	public String getDownValForString() {
		return String.valueOf(down);
	}

	public int getTotalVolume() {
		return totalVolume;
	}

	public List<Episode> getEpisodeList() {
		return episodeList;
	}
	
	public void setEpisodeList(List<Episode> episodeList) {
		this.episodeList=episodeList;
	}
	
	public String toString() {
		return "FilmAsset数据:" + "\nup:" + up + ";\ndown:" + down + ";\n";
	}

	/**
	 * 类功能描述:每一集的信息
	 */
	public class Episode implements Serializable {
		@SerializedName("episodeIndex")
		private int episodeIndex;// 第几集
		@SerializedName("name")
		private String name;// 集名，如第一集
		@SerializedName("runTime")
		private long runTime;// 播放时长
		/**
		 * The initializer value applies only when an Episode is created through this constructor
		 * and the field is not overwritten afterwards.
		 */
		@SerializedName("assetId")
		private String assetId = "3372";// 每集id
		@SerializedName("videoTypes")
		private MediaType mediaType;

		@Override
		public String toString() {
			return "Episode数据:" + "\nassetId:" + assetId + ";\nname:" + name
					+ ";\nrunTime:" + runTime + ";\n";
		}

		public String getAssetId() {
			return assetId;
		}
		
		public void setAssetId(String assetId) {
			this.assetId=assetId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getEpisodeIndex() {
			return episodeIndex;
		}
		
		public void setEpisodeIndex(int episodeIndex) {
			this.episodeIndex =episodeIndex;
		}

		public MediaType getMediaType() {
			return mediaType;
		}
		/**
		 * 返回long型的播放时长
		 * 
		 * @return
		 */
		public long getRunTimeForLong() {
			return runTime;
		}

		/**
		 * 返回格式化为时分秒的String
		 * 
		 * @return
		 */
		public String gerRunTimeForString() {
			// Treats runTime as milliseconds and formats it as a time of day in GMT. Because of
			// this, 3725000 gives "01:02:05" with no local-offset shift. HH is an hour of day from
			// 0 to 23, so only lengths under 24 hours print in full. A runTime of 0 returns an
			// empty string.
			String date="";
			if(runTime!=0){
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss"); // 初始化Formatter的转换格式。
				// 时长按UTC格式化，避免加上本地时区偏移
				formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
				// With a Long argument, SimpleDateFormat.format reads the value as milliseconds
				// since the epoch.
				date = formatter.format(runTime);
			}
			return date;
		}
		
		public long getRunTime() {
			return runTime;
		}
		public void setRunTime(long runTime) {
			this.runTime=runTime;
		}
		public void setMediaType(MediaType mediaType) {
			this.mediaType=mediaType;
		}
	}

}
