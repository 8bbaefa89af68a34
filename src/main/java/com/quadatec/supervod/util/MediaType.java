/*
 * Holds string codes for media kinds: movie, TV series, single episode, karaoke and time-shifted
 * TV.
 */
package com.quadatec.supervod.util;

public class MediaType {
	//电影
	public static  String MOVIE="MOVIE";
	//电视连续剧
	public static  String TV="TV";
	//连续剧分集
	public static  String EPISODE="EPISODE";
	
	
	//卡拉OK
	public static  String KTV="KTV";
	//时移电视
	public static  String TSTV="TSTV";
	
	public MediaType() {
		super();
	}
	
	
}
