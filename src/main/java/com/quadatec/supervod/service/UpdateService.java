package com.quadatec.supervod.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.home.Home;
import com.quadatec.supervod.bean.Version;
import com.quadatec.supervod.util.Dialog;
import com.quadatec.supervod.util.FileUtil;
import com.quadatec.supervod.util.ManagerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新(不是Android Service)：服务器版本号(verCode)大于已安装的versionCode时提示更新，
 * 确认后下载Version.url，进度写入Home.loading_process并由VersionService显示在通知栏，
 * 下载完成后交给系统安装。强制更新(登录时业务版本不符)不能跳过：拒绝则结束登录页面。
 */
public class UpdateService {

	/**
	 * 本次登录已提示过更新，Home再次onResume时不再提示；注销时复位
	 */
	public static boolean flag = false;

	private Context context;

	private Version version;

	private boolean forced;

	public UpdateService(Context context, Version version) {
		this(context, version, false);
	}

	public UpdateService(Context context, Version version, boolean forced) {
		this.context = context;
		this.version = version;
		this.forced = forced;
	}

	/**
	 * 比较版本，有新版本时弹出更新对话框
	 */
	public void versionCompare() {
		// Home passes application.version, which is null until a version has been read.
		if (version == null || (flag && !forced)) {
			return;
		}
		try {
			if (Integer.parseInt(version.verCode) <= ManagerUtil.getVersionCode(context)) {
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		flag = true;
		showUpdateDialog();
	}

	private void showUpdateDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.version_download, null);
		final TextView textView = (TextView) view.findViewById(R.id.tv);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.down_pb);
		textView.setText(context.getString(R.string.updateservice_version) + version.verName
				+ "\n" + context.getString(R.string.updateservice_log) + version.content);

		// The forced dialog can't be cancelled: only "update" or "next", which ends the login.
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.updaeservice_new)
				.setView(view)
				.setPositiveButton(R.string.updateservice_update, null)
				.setNegativeButton(R.string.updateservice_next,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								if (forced) {
									((Activity) context).finish();
								}
							}
						})
				.setCancelable(!forced).show();
		// Set after show so that "update" keeps the dialog open for the progress.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.setTitle(R.string.updateservice_up);
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
						dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						textView.setText("0%");
						new DownloadTask(dialog, textView, progressBar).execute(version.url);
					}
				});
	}

	/**
	 * 下载新版本apk，完成后启动安装
	 */
	private class DownloadTask extends AsyncTask<String, Integer, File> {
		private AlertDialog dialog;
		private TextView textView;
		private ProgressBar progressBar;
		private Intent serviceIntent;

		DownloadTask(AlertDialog dialog, TextView textView, ProgressBar progressBar) {
			this.dialog = dialog;
			this.textView = textView;
			this.progressBar = progressBar;
		}

		@Override
		protected void onPreExecute() {
			Home.loading_process = 0;
			serviceIntent = new Intent(context, VersionService.class);
			context.startService(serviceIntent);
		}

		@Override
		protected File doInBackground(String... params) {
			File file = new File(new FileUtil().getSaveFilePath(context),
					context.getPackageName() + ".apk");
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				long count = 0;
				int n;
				while ((n = is.read(buffer)) != -1) {
					fos.write(buffer, 0, n);
					count += n;
					// Without a length the progress stays at 0 until the end.
					if (length > 0 && count * 100 / length > Home.loading_process) {
						Home.loading_process = (int) (count * 100 / length);
						publishProgress(Home.loading_process);
					}
				}
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			// 100 ends VersionService's polling and removes its notification.
			Home.loading_process = 100;
			return file;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			textView.setText(values[0] + "%");
			progressBar.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File file) {
			dialog.dismiss();
			if (file == null) {
				context.stopService(serviceIntent);
				Dialog.showMessage(context, context.getString(R.string.uopdateservice_failture));
				return;
			}
			Dialog.showMessage(context, context.getString(R.string.updateservice_done));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
