package com.quadatec.supervod.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.quadatec.supervod.activity.R;

/**
 * 公共对话框
 */
public class Dialog {

	/**
	 * 进度框为空时创建，并设置加载提示
	 */
	public static ProgressDialog initProgress(ProgressDialog dialog, Context context) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
		}
		dialog.setMessage(context.getString(R.string.progress_loading));
		return dialog;
	}

	/**
	 * 显示提示框：标题为提示，带确定按钮
	 */
	public static void showAlertDialog(AlertDialog.Builder builder, String message) {
		builder.setTitle(R.string.dialog_tip);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.dialog_ok, null);
		builder.show();
	}

	public static void showAlertDialog(AlertDialog.Builder builder, int messageId) {
		showAlertDialog(builder, builder.getContext().getString(messageId));
	}

	public static void showProgressDialog(ProgressDialog dialog, String message,
			DialogInterface.OnCancelListener cancelListener) {
		dialog.setMessage(message);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 系统版本过低，不能在手机上播放
	 */
	public static void showLowVersionDialog(Context context) {
		showAlertDialog(new AlertDialog.Builder(context), R.string.system_low);
	}
}
