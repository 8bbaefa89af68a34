/*
 * Declares enum constants whose names serve as fixed key strings for login data and for media,
 * playback and network fields. The constants have no fields, so each toString returns the name
 * exactly, for example play_mode gives "play_mode". Renaming a constant changes its string, and
 * reordering changes its ordinal.
 */
package com.quadatec.supervod.util;

public class HDKeyMenu {
	public static enum LoginInfoEnum{
		registerinfo,user,ispsd,psd,mycity,psd_md5,petname,identity; 
	}
	public enum KeyEnum{
		id,
		title,
		name,
		assets,
		poster,
		categories,
		ratingBar,
		ratingScore1,
		ratingScore2,
		totalEpisodes,
		recommendedRank,
		director,
		actor,
		descrip,
		offeringId,
		assetId,
		state,
		episodeId,
		bandwidth,
		totalNum,
		type,
		startTime,
		volumes,
		play_mode,
		play_count,
		npt,
		serviceType,
		price,
		bookmark,
		runTime,
		treeIndex,
		user,ispsd,psd,
		category,
		order,
		num,
		page,
		channelId,
		date,
		keyword,
		list,
		success,
		result,
		is,
		operationCode,scale,singers,songs,playTimes,nptBegin,nptTotal,loopMode,
		count,
		info,
		notice,
		city,
		boip,boport,rcip,rcport,ip,voiceip,voiceport,
		listType,
		contentId,
		contentList,validField,playingIndex,listID,episodes,
		innerAssetId,playHls,playDiviceInner,supportPlayType,notification;
		
	}
}
