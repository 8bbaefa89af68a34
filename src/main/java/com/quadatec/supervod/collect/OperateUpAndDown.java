/*
 * Sends an up or down vote for an asset on a background thread and reports the outcome to the
 * handler given to the constructor. On success, the Message has what set to the vote value and obj
 * set to the asset id, and the vote is stored in the shared Constants.upOrDownMap. On failure,
 * what is 0 and obj holds a readable error string.
 */
package com.quadatec.supervod.collect;

import android.os.Handler;
import android.os.Message;

import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.constant.Constants;
import com.quadatec.supervod.httprequest.HttpRequestType;

import java.util.HashMap;
import java.util.Map;

/**
 * 顶和踩操作类
 */
public class OperateUpAndDown {
	
	/** 活动的application */
	private SuperVodApplication application;
	private Handler upAndDownHandler;

	public OperateUpAndDown(Handler upAndDownHandler, SuperVodApplication application) {
		this.upAndDownHandler = upAndDownHandler;
		this.application = application;
	}

	public void handleUpAndDown(String assetId, int numberOfUpOrDown) {
		new Thread(new OperateUpAndDownTask(assetId, numberOfUpOrDown)).start();
	}

    // 顶和踩线程
	private class OperateUpAndDownTask implements Runnable {
		int upOrDown = 1;
		String assetId;

		public OperateUpAndDownTask(String assetId, int upOrDown) {
			super();
			this.assetId = assetId;
			this.upOrDown = upOrDown;
		}

		@Override
		public void run() {
			Message message = new Message();
			Map<String, Object> paraMap = null;
			// A null or empty id leaves paraMap null, and the POST is still sent.
			if (assetId != null && !assetId.equals("")) {
				paraMap = new HashMap<String, Object>();
				paraMap.put("assetId", assetId);
				paraMap.put("coment", upOrDown + "");
			}
           try {
				application.downloadInstance.download(
						application.url_myvod_coment, paraMap,
						HttpRequestType.Post, null);
				// The handler tells the vote kinds apart by what, so a vote value of 0 could not
				// be told apart from the failure code.
				message.what = upOrDown;
				message.obj = assetId ;
				// Recorded only after the request succeeds. The map is keyed by asset id, so a
				// later vote on the same asset replaces the earlier one.
				Constants.upOrDownMap.put(assetId, new Integer(upOrDown));
			} catch (Exception e) {
				message.what = 0;
				// Unlike OperateCollect, which passes the exception itself, this posts the error
				// text from errorCodeInstance.
				message.obj = application.errorCodeInstance
						.getErrorString(e);
			}
			upAndDownHandler.sendMessage(message);
		}
	}
}
