/*
 * Keeps the context and text until show(), which hands Dialog.showAlertDialog a new
 * AlertDialog.Builder on every call, so one instance can be shown again.
 */
package com.quadatec.supervod.pay;

import android.app.AlertDialog;
import android.content.Context;

import com.quadatec.supervod.util.Dialog;

/**
 * 提示消息框：标题为提示，只有确定按钮
 */
public class AlertMessage {
	private Context context;
	private String message;

	public AlertMessage(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	public void show() {
		Dialog.showAlertDialog(new AlertDialog.Builder(context), message);
	}
}
