/*
 * Reports play progress to the user-center play-record endpoint. Each addPlayRecord call starts a
 * new thread that POSTs the asset id and time, and no result goes back to the caller.
 */
package com.quadatec.supervod.collect;

import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.httprequest.HttpRequestType;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来操作播放记录的类
 */
public class OperatePlayRecord {
	private SuperVodApplication application;// 应用程序的application

	public OperatePlayRecord(SuperVodApplication application) {
		super();
		this.application = application;
	}
	
    // 添加播放记录
	public void addPlayRecord(String assetId, String time) {
		new Thread(new OperatePlayRecordTask(assetId, time)).start();
	}

	private class OperatePlayRecordTask implements Runnable {
		String assetId;
		String time;

		public OperatePlayRecordTask(String assetId, String time) {
			this.assetId = assetId;
			this.time = time;

		}

		@Override
		public void run() {
			Map<String, Object> paraMap = new HashMap<String, Object>();
			paraMap.put("assetId", assetId);
			// The time is sent exactly as the caller formatted it.
			paraMap.put("time", time);
			try {
				application.downloadInstance.download(
						application.url_user_center_playrecord_add,
						paraMap, HttpRequestType.Post, null);
			} catch (Exception e) {
				// A failure is only printed, so the caller never learns that the record was lost.
				e.printStackTrace();
			}
		}
	}
}
