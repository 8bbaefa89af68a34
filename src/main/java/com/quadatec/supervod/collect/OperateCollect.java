/*
 * Runs favorites operations (list, add, delete) against the user-center endpoints. Each public
 * method starts a new thread with a task, the task calls the application's downloadInstance, and
 * the result is posted to the handler given to the constructor. In the Message, what is 1 for a
 * listed favorites result with the List in obj, 2 after an add, 3 after a delete, and 0 on any
 * exception, with the exception in obj. Calls are not ordered against each other, so their replies
 * can arrive in any order.
 */
package com.quadatec.supervod.collect;

import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.CollectAsset;
import com.quadatec.supervod.httprequest.HttpRequestType;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏操作类
 */
public class OperateCollect {
/** 活动的application */
	private SuperVodApplication application;
	private Handler collectHandler;

	public OperateCollect(Handler collectHandler, SuperVodApplication application) {
		this.collectHandler = collectHandler;
		this.application = application;
	}

	/**
	 * When assetId is null or empty, the GET goes out with no parameters. Otherwise it sends
	 * assetId.
	 */
	public void getCollects(String assetId) {
		new Thread(new OperateCollectTask(OperateCollectType.select.toString(),
				assetId, null)).start();
	}

	/**
	 * Only assetId goes into the request. The task keeps name, but no branch reads it.
	 */
	public void addCollect(String assetId, String name) {
		new Thread(new OperateCollectTask(OperateCollectType.add.toString(),
				assetId, name)).start();
	}

	/**
	 * The ids are passed through unchanged as a single string under the "assetIds" key.
	 */
	public void delCollects(String assetIds) {
		new Thread(new OperateCollectTask(OperateCollectType.delete.toString(),
				assetIds, null)).start();
	}

    // 操作收藏线程
	private class OperateCollectTask implements Runnable {
		String type;
		String assetId;
		String name;

		public OperateCollectTask(String type, String assetId, String name) {
			super();
			this.type = type;
			this.assetId = assetId;
			this.name = name;
		}

		@Override
		public void run() {
			Message message = new Message();
			// The branch is chosen by comparing the enum constant's name string.
			if (this.type.equals(OperateCollectType.select.toString())) {
				Map<String, Object> paraMap = null;
				if (assetId != null && !assetId.equals("")) {
					paraMap = new HashMap<String, Object>();
					paraMap.put("assetId", assetId);
				}
				// The anonymous TypeToken subclass keeps the full generic type List<CollectAsset>,
				// so download can build the typed list.
				Type typebean = new TypeToken<List<CollectAsset>>() {
				}.getType();
				try {
					List<CollectAsset> obj = (List<CollectAsset>) application.downloadInstance
							.download(application.url_user_center_fav_get,
									paraMap, HttpRequestType.Get, typebean);
					message.what = 1;
					message.obj = obj;
				} catch (Exception e) {
					message.what = 0;
					message.obj = e;
				}
			} else if (this.type.equals(OperateCollectType.add.toString())) {

				Map<String, Object> paraMap = new HashMap<String, Object>();
				paraMap.put("assetId", assetId);
				try {
					application.downloadInstance.download(
							application.url_user_center_fav_add, paraMap,
							HttpRequestType.Post, null);
					message.what = 2;
				} catch (Exception e) {
					message.what = 0;
					message.obj = e;
				}

			} else if (this.type.equals(OperateCollectType.delete.toString())) {
				Map<String, Object> paraMap = new HashMap<String, Object>();
				paraMap.put("assetIds", assetId);
				try {
					application.downloadInstance.download(
							application.url_user_center_fav_del, paraMap,
							HttpRequestType.Post, null);
					message.what = 3;
				} catch (Exception e) {
					message.what = 0;
					message.obj = e;
				}

			}
			// Sent from the worker thread. The handler processes the message on its own looper's
			// thread.
			collectHandler.sendMessage(message);
		}
	}

	/**
	 * Constant names are used as the type strings the task compares against.
	 */
	private enum OperateCollectType {
		select, add, delete
	}
}
