/*
 * A My Channel list row: a media asset extended with a play-state ordinal and a price. Both values
 * are set from outside through the setters.
 */
package com.quadatec.supervod.activity.channel;

import com.quadatec.supervod.bean.MediaAsset;

/**
 * 我的频道的一行：数据库wp表中的一个媒资，加上行的播放状态与价格
 */
public class ChannelData extends MediaAsset {
	/**
	 * MyChannelUtil.ChannelState的序号：0 正常，1 正在播放，2 下线或播放失败
	 */
	private int playstate;
	/**
	 * 价格(分)；MyChannelShow把显示用的价格另放在listprice中
	 */
	private float price;

	public int getPlaystate() {
		return playstate;
	}

	public void setPlaystate(int playstate) {
		this.playstate = playstate;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
