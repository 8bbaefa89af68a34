/*
 * Shows an ongoing notification whose progress bar follows the static progress value kept in Home,
 * and cancels it once that value passes 99. onHandleIntent polls the value on the worker thread
 * and redraws only when it rises. onDestroy clears the manager and the volatile flag to end the
 * loop, sharing a lock with displayNotificationMessage.
 */
package com.quadatec.supervod.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.quadatec.supervod.activity.home.Home;
import com.widget.shareplatform.R;

public class VersionService extends IntentService {
	/**
	 * One id shared by notify and cancel, so each cancel removes the same notification that was
	 * posted.
	 */
	private  final int NOTIFICATION_ID = 0;
	private NotificationManager notificationMrg;
	
	private int old_process = 0;
	
	/**
	 * Volatile because onDestroy writes it on another thread while the polling loop reads it.
	 */
	private volatile boolean flag = true;

	public VersionService() {
		super("downloadService");
	}

	@Override
	public void onCreate() {
		super.onCreate(); 
		this.notificationMrg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Polls the download progress until it passes 99 or the service is destroyed
		while (flag) {
			// Redraws only on a rise: with old_process at 40, a value of 45 is posted, while 45
			// again is skipped.
			if (Home.loading_process > old_process) {
				this.displayNotificationMessage(Home.loading_process);
			}
			
			if (Home.loading_process > 99) {
				NotificationManager manager = notificationMrg;
				// onDestroy has already cancelled it when the manager is gone
				if (manager != null) manager.cancel(NOTIFICATION_ID);
				flag = false;
			}
			old_process = Home.loading_process;
		}
	}

	@Override
	public synchronized void onDestroy() {
		super.onDestroy(); 
		// Nulling the manager below makes a second onDestroy do nothing.
		if (this.notificationMrg != null) {
			notificationMrg.cancel(NOTIFICATION_ID);
			this.notificationMrg = null;
			flag = false;
		}
	}

	private synchronized void displayNotificationMessage(final int process) {
		Intent notificationIntent = new Intent();
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		Notification notification = new Notification(R.drawable.ic_launcher,
				"正在更新", System.currentTimeMillis());

		// An ongoing notification cannot be swiped away, so it must be cancelled explicitly.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(),
				com.quadatec.supervod.activity.R.layout.version_notify);
		contentView.setTextViewText(com.quadatec.supervod.activity.R.id.n_title, "进度提示");
		contentView.setTextViewText(com.quadatec.supervod.activity.R.id.n_text, "已下载：" + process + "% ");
		// A maximum of 100 with a determinate bar lets process read directly as a percentage.
		contentView.setProgressBar(com.quadatec.supervod.activity.R.id.n_progress, 100, process, false);
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;

		// after onDestroy nothing is posted again
		if (this.notificationMrg != null) this.notificationMrg.notify(NOTIFICATION_ID, notification);
	}

}
