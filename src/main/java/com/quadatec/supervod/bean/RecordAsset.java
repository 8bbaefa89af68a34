/*
 * Describes one entry in the play-history list, filled by Gson from the keys named in each
 * SerializedName annotation. It also turns the watched time and the total length, both counted in
 * seconds, into display strings. The watched-time text comes from string resources, so it needs a
 * Context.
 */
package com.quadatec.supervod.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.quadatec.supervod.activity.R;

import java.util.concurrent.TimeUnit;

/**
 * 
 * 类功能描述：播放记录RecordActivity的列表类
 */

public class RecordAsset {
	@SerializedName("assetId")
	/** 节目id */
	private String assetId;
	@SerializedName("info")
	/** 节目介绍 */
	private String info;
	@SerializedName("nextAsset")
	/** 下一个节目的id */
	private String nextAssetId;
	@SerializedName("title")
	/** 节目名字 */
	private String name;
	@SerializedName("poster")
	/** 封面图片链接 */
	private String poster;
	/**
	 * The JSON key is spelled "netxtTitle", and the server data must use that exact spelling for
	 * the field to fill.
	 */
	@SerializedName("netxtTitle")
	/** 下一个节目名字 */
	private String netxtTitle;
	@SerializedName("time")
	/** 已播放的时间 */
	private int timeAlreadyPlay;
	@SerializedName("totalTime")
	/** 节目的总播放时长 */
	private int totalTime;
	@SerializedName("volume")
	/** 电视剧集数 */
	private int volume;
	@SerializedName("totalVolume")
	/** 电视剧，总集数 */
	private int totalVolume;
	@SerializedName("clientType")
	/** 终端设备ID */
	private int terminalType;
	private String recommendRank;
	
	/**
	 * Selection state for the list UI, false until setSelected is called.
	 */
	private boolean isSelected = false;

	public int getTimeAlreadyPlay() {
		return timeAlreadyPlay;
	}

	public String getNetxtTitle() {
		return netxtTitle;
	}

	public boolean isSelected(){ return isSelected;}
	public void setSelected(boolean is){ isSelected = is;}
	
	@Override
	public String toString() {
		return "RecordAsset{" + "assetId='" + assetId + '\'' + ", nextAssetId='"
				+ nextAssetId + '\'' + ", name='" + name + '\''
				+ ", timeAlreadyPlay=" + timeAlreadyPlay + ", totalTime="
				+ totalTime + ", volume=" + volume + ", totalVolume="
				+ totalVolume + ", terminalType=" + terminalType + '}';
	}

	public String getAssetId() {
		return assetId;
	}

	public String getNextAssetId() {
		return nextAssetId;
	}

	public String getName() {
		return name;
	}
	public String getPoster() {
		return poster;
	}
	
	public void setPoster(String poster) {
		this.poster = poster;
	}
	

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getRecommendRank() {
		return recommendRank;
	}

	public void setRecommendRank(String recommendRank) {
		this.recommendRank = recommendRank;
	}

	/**
	 * Returns the seconds already watched, widened from int to long.
	 */
	public long getRecordTime() {
		return timeAlreadyPlay;
	}
	/**
	 * Chooses one of three forms: 0 gives the "watched" string, 1–59 seconds gives the "below one"
	 * string, and anything longer gives the watched prefix plus hours and minutes, with leftover
	 * seconds dropped. For example, 3725 s gives hour 1 and minute 62 % 60 = 2. A part equal to
	 * zero is left out, so 3600 s shows only the hour.
	 */
	public String getRecordTimeForString(Context context) {
		String rs="";
		if(timeAlreadyPlay!=0){
			if(timeAlreadyPlay<60){//小于1分钟，显示1分钟
				rs=context.getResources().getString(R.string.below_one);
			}else{
				long sec = TimeUnit.SECONDS.toSeconds(timeAlreadyPlay);
		        long minute = TimeUnit.SECONDS.toMinutes(timeAlreadyPlay)%60;
		        long hour = TimeUnit.SECONDS.toHours(timeAlreadyPlay);
		        rs=context.getResources().getString(R.string.hava_watch)+" ";
		        if(hour>0)
		        rs+=hour+" "+context.getResources().getString(R.string.hour);
		        if(minute>0)
		        rs+=minute+" "+context.getResources().getString(R.string.minute);
			}
		}else{
			rs=context.getResources().getString(R.string.watched);
		}
		return rs;
	}

	public long getTotalTime() {
		return totalTime;
	}
	
	/**
	 * Formats the total length as mm:ss, or as hh:mm:ss once it reaches an hour. For example, 3725
	 * gives ss = 5, hh = 1 and mm = 62 - 60 = 2, so the result is "01:02:05", while 125 gives
	 * "02:05". A total of 0 returns an empty string.
	 */
	public String getTotalTimeForString() {
		String hhmmss="";
		if(totalTime!=0){
			int ss=totalTime%60;
			int hh=totalTime/3600;
			int mm=totalTime/60-hh*60;
			if(hh==0){
				hhmmss=String.format("%02d:%02d", mm,ss);
			}else{
				hhmmss=String.format("%02d:%02d:%02d", hh,mm,ss);
			}
		}
		return hhmmss;
	}

	public int getVolume() {
		return volume;
	}

	public int getTotalVolume() {
		return totalVolume;
	}

	public int getTerminalType() {
		return terminalType;
	}
}
