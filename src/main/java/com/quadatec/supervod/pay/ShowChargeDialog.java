/*
 * Asks the user to confirm a charge before paying: the message shows the total, confirm starts a
 * PayChargeTask with the stored ids and prices, and cancel only closes the dialog.
 */
package com.quadatec.supervod.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.application.SuperVodApplication;

public class ShowChargeDialog {
	private Context context;
	private Handler handler;
	private SuperVodApplication application;
	private String assetId;
	private String price;
	private int totalPrice;
	
	public ShowChargeDialog(Context context, SuperVodApplication application, Handler handler, String assetId, String price, int totalPrice) {
		this.context = context;
		this.application = application;
		this.handler = handler;
		this.assetId = assetId;
		this.price = price;
		this.totalPrice = totalPrice;
	}
	
	public void show() {
		AlertDialog.Builder bd = new AlertDialog.Builder(context);
		bd.setTitle(R.string.tip);
		// totalPrice is divided by 100.0 before formatting, so 800 becomes 8.0 and 1250 becomes
		// 12.5.
		String msg = String.format(context.getString(R.string.detail_txt_price), totalPrice/100.0);
		bd.setMessage(msg);
		bd.setPositiveButton(context.getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Passes the joined ids and prices in the order PayChargeTask reads them,
						// ids first.
						new PayChargeTask(context, handler, application).execute(assetId, price);
					}
		});
		bd.setNegativeButton(context.getString(R.string.dialog_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
		});
		// Back presses and outside touches cannot close it, so the user must pick one of the two
		// buttons.
		bd.setCancelable(false);
		bd.show();
	}
}
