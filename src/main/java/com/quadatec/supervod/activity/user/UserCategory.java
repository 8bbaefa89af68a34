/*
 * Lets the user view and change their service group through a remote-control server reached via
 * the shared application proxy. onCreate registers a broadcast receiver and, if the network is up,
 * runs ObtainGroupTask, which connects the proxy and sends a query. The reply arrives as a
 * broadcast; the receiver turns it into a Message that the handler uses to fill in frequency,
 * modulation, symbol rate and group. The commit button validates the typed group, asks for
 * confirmation and runs ModifyGroupTask, whose reply takes the same receiver-to-handler path. The
 * shared progress dialog, the current and sent group numbers, and the application's proxy and
 * playStatus tie these steps together.
 */
package com.quadatec.supervod.activity.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.constant.Constants;
import com.quadatec.supervod.rcserver.define.MessageCode;
import com.quadatec.supervod.rcserver.response.ObtainGroup;
import com.quadatec.supervod.rcserver.response.SuperModel;
import com.quadatec.supervod.util.Dialog;
import com.quadatec.supervod.util.MD5;
import com.quadatec.supervod.util.Verify;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.user_category)
public class UserCategory extends BaseActivity {
	private SuperVodApplication application;
	@InjectView(R.id.listdetail_back)
	Button listdetail_back;
	@InjectView(R.id.user_current_group)
	TextView user_current_group;
	@InjectView(R.id.user_rate)
	TextView user_rate;
	@InjectView(R.id.user_category_rate)
	TextView user_category_rate;
	@InjectView(R.id.user_mode)
	TextView user_mode;
	@InjectView(R.id.user_importcategory)
	EditText user_importcategory;
	@InjectView(R.id.user_commit)
	Button user_commit;
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Group last shown on screen, used by the commit check to reject an unchanged value; it stays
	 * 0 until a query reply arrives.
	 */
	private int user_current_group_num;
	private int user_sent_group; // the group of the change request last sent
	/**
	 * The arg1 code selects the action: 0 shows the text under "error", 1 shows the ObtainGroup
	 * under "group", and 2 shows the text under "success". Any other code only dismisses the
	 * dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// Relies on progressDialog already existing; each task's onPreExecute creates it
			// before any request is sent.
			if (progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
			}
			switch (msg.arg1) 
			{
			// failure
			case 0:
				Bundle bundle = msg.getData();
				showMessage(context, bundle.get("error").toString());
				break;
				// success
			case 1:

				ObtainGroup obtainGroup = (ObtainGroup) msg.getData().get(
						"group");
				user_rate.setText(obtainGroup.frequence / 1000 + "Mhz");
				String user_category_rate_info = "";
				// Maps the modulation code to a label, e.g. 3 becomes "QAM64"; a code outside 1 to
				// 5 leaves the label empty.
				switch (obtainGroup.modulation) 
				{
				case 1:
					user_category_rate_info = "QAM16";
					break;
				case 2:
					user_category_rate_info = "QAM32";
					break;
				case 3:
					user_category_rate_info = "QAM64";
					break;
				case 4:
					user_category_rate_info = "QAM128";
					break;
				case 5:
					user_category_rate_info = "QAM256";
					break;
				}
				user_category_rate.setText(user_category_rate_info);
				user_mode.setText(obtainGroup.symbolrate + "Ks/s");
				user_current_group.setText(obtainGroup.serviceGroup + "");
				// Kept so a later commit of the same number is refused.
				user_current_group_num = obtainGroup.serviceGroup;
				break;
				
			case 2:
				Bundle bundle_ = msg.getData();
				showMessage(context, bundle_.get("success").toString());
				// The group shown is the value that was sent, whatever the input box holds now.
				user_current_group
						.setText(user_sent_group + "");
				user_current_group_num = user_sent_group;
				break;
			}
		}
	};

	/**
	 * The receiver is registered before the query task starts, so the reply broadcast has
	 * somewhere to go. Without a network, only the alert is shown and the fields keep their layout
	 * values.
	 */
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		application = (SuperVodApplication) getApplication();
		context = UserCategory.this;
		setListener();
		registerVideoRecevier();
		if (!Verify.isNetworkAvailable(UserCategory.this)) 
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			Dialog.showAlertDialog(alertDialog, getResources().getString(
					R.string.dialog_msg_network_fail));
		} 
		else 
		{
			// The arguments are the user name and the MD5 form of the stored password, in the
			// order doInBackground reads them.
			new ObtainGroupTask().execute(application.curuser.user,
					MD5.convert(application.curuser.psd));
		}
	}

	/**
	 * 使返回按钮实现返回功能
	 */
	private View.OnClickListener back = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			Desktop.switchActivityBack();
		}
	};
	/**
	 * Checks run in this order: network, empty input, number range, then unchanged group. Only
	 * then is a confirmation dialog shown.
	 */
	private View.OnClickListener userCommit = new View.OnClickListener() 
	{

		@Override
		public void onClick(View v) 
		{
			if (!Verify.isNetworkAvailable(context)) 
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						context);
				Dialog.showAlertDialog(alertDialog, getResources().getString(
						R.string.dialog_msg_network_fail));
			} 
			else if (user_importcategory.getText().toString().equals("")) 
			{
				showMessage(context, getResources().getString(R.string.usergroup_empty));
			}
			else
			{
				int group;
				try {
					// Any text Integer.valueOf rejects, such as "12a" or "99999999999", falls into
					// the catch and ends at the overload message.
					group = Integer.valueOf(user_importcategory.getText().toString());
				} catch (NumberFormatException e) {
					// too many digits for an int: above the range checked below
					group = Integer.MAX_VALUE;
				}
				// For example, "70000" is refused here, while "65535" goes on to the next check.
				if(group>65535)
				{
					showMessage(context, getResources().getString(R.string.usergroup_overload));
				}
				else
				{
					// Before the first query reply the stored value is 0, so entering 0 is refused
					// as unchanged.
					if (group== user_current_group_num)
					{
						showMessage(context, getResources().getString(R.string.usergroup_inconformity));
					}
					else
					{
						final int fingroup = group;
						AlertDialog.Builder alert = new AlertDialog.Builder(context);
						alert.setTitle(getResources().getString(R.string.usergroup_tip));
						alert.setMessage(getResources().getString(R.string.usergroup_commit));
						alert.setPositiveButton(getResources().getString(R.string.ok),
								new android.content.DialogInterface.OnClickListener() 
								{
									public void onClick(
											DialogInterface dialog, int which) 
									{
										// Saved before sending so that handler case 2 can display
										// the value the user confirmed.
										user_sent_group = fingroup;
										// The group travels as a string and is parsed back with
										// Integer.parseInt in doInBackground.
										new ModifyGroupTask().execute(application.curuser.user,
												MD5.convert(application.curuser.psd),fingroup+"");
									}
								});
						alert.setNegativeButton(getResources().getString(R.string.cancle),
								new android.content.DialogInterface.OnClickListener() 
								{
									public void onClick(
											DialogInterface dialog, int which)
									{
									}
								});
						AlertDialog alertDialog = alert.create();
						alertDialog.show();
						}
					}
				}
			}
	};

	/**
	 * 绑定返回和提交按钮的点击事件
	 */
	private void setListener() 
	{
		listdetail_back.setOnClickListener(back);
		user_commit.setOnClickListener(userCommit);
	}

	/**
	 * Null or empty text shows nothing, so a code missing from MessageCode's map produces no
	 * toast.
	 */
	protected void showMessage(Context context, String msg) 
	{
		if ((msg != null) && (!msg.equals(""))) 
		{
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 查询集团户信息
	 */
	private class ObtainGroupTask extends AsyncTask<String, Void, Boolean> 
	{
		private String smartCardId;
		private String password;

		/**
		 * Creates the progress dialog once and reuses it, then drops any existing proxy connection
		 * so the connect below starts fresh.
		 */
		protected void onPreExecute() 
		{
			if (progressDialog == null) 
			{
				progressDialog = Dialog.initProgress(progressDialog, context);
			}
			progressDialog.show();
			application.proxy.disconnect();
			application.playStatus = false;
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... parms) 
		{
			this.smartCardId = parms[0];
			this.password = parms[1];
			// Connect to RCM Server
			if (application.proxy.connectRcServer(
					application.rcmGsIp, application.rcmGsPort)) 
			{
				// Send obtain group request
				application.proxy.obtainGroup(smartCardId, password);
				return true;
			} 
			else 
			{
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			if (progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
			}
			// If ERROR
			if (!result) 
			{
				application.proxy.disconnect();
				application.playStatus = false;
			}
		}
	}
	
	/**
	 * 修改集团户信息
	 */
	private class ModifyGroupTask extends AsyncTask<String, Void, Boolean> 
	{
		private String smartCardId;
		private String password;
		private String serviceGroup;

		protected void onPreExecute() 
		{
			application.proxy.disconnect();
			application.playStatus = false;
			if (progressDialog == null) 
			{
				progressDialog = Dialog.initProgress(progressDialog,context);
			}
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... parms) 
		{
			this.smartCardId = parms[0];
			this.password = parms[1];
			this.serviceGroup=parms[2];
			// Connect to RCM Server
			if (application.proxy.connectRcServer(
					application.rcmGsIp, application.rcmGsPort)) 
			{
				// Send modify group request
				application.proxy.modifyGroup(smartCardId, password,Integer.parseInt(serviceGroup));
				return true;
			} 
			else 
			{
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			if (progressDialog.isShowing()) 
			{
				progressDialog.dismiss();
			}
			// If ERROR
			if (!result) 
			{
				application.proxy.disconnect();
				application.playStatus = false;
			}
		}
	}
	/**
	 * 注册广播接收者
	 */
	private void registerVideoRecevier() 
	{
		// Only broadcasts with this action are delivered. The permission argument limits senders
		// to apps holding Constants.VIDEOSERVICE_PERMISSION.
		IntentFilter intentFilter = new IntentFilter(
				"com.quadatec.hd.broadcast.playreceiver");
		registerReceiver(videoBroadcastReceiver, intentFilter, Constants.VIDEOSERVICE_PERMISSION, null);
	}

	/**
	 * 定义广播接收者，处理查询和修改集团户的返回结果
	 */
	private BroadcastReceiver videoBroadcastReceiver = new BroadcastReceiver() {
		// An "exception" extra just resets the proxy. A "data" extra is dispatched on its msgType.
		// An extras bundle with neither key is ignored.
		public void onReceive(Context context, Intent intent) {
			Bundle receiveBundle = intent.getExtras();
			// 返回数据遇到异常
			if (receiveBundle.containsKey("exception")) {
				application.playStatus = false;
				application.proxy.disconnect();
			}
			// 返回数据正常
			else if (receiveBundle.containsKey("data")) {
				SuperModel response = (SuperModel) receiveBundle
						.getSerializable("data");
				// Built for each broadcast; its getMap supplies the display text for the error
				// codes used below.
				MessageCode msgCode = new MessageCode(context);
				switch (response.msgType) {
				case OBTAINGROUP:
					// SUCCESS sends the group, and the two error codes below send their text from
					// MessageCode. Any other code sends nothing to the handler.
					if (response.operationCode == msgCode.SUCCESS) {
						ObtainGroup obtainGroup = (ObtainGroup) response;

						Message msg = Message.obtain();
						msg.arg1 = 1;
						Bundle bundle = new Bundle();
						bundle.putSerializable("group", obtainGroup);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else if (response.operationCode == msgCode.IG_APP_LEVEL_USER_INVALID) {
						Message msg = Message.obtain();
						msg.arg1 = 0;
						Bundle bundle = new Bundle();
						bundle.putString(
								"error",
								msgCode.getMap().get(
										msgCode.IG_APP_LEVEL_USER_INVALID));
						msg.setData(bundle);
						handler.sendMessage(msg);
					} 
					else if (response.operationCode == msgCode.IG_SYSTEM_LEVEL_SYSTEM_ERROR) 
					{
						Message msg = Message.obtain();
						msg.arg1 = 0;
						Bundle bundle = new Bundle();
						bundle.putString("error",msgCode.getMap().get(msgCode.IG_SYSTEM_LEVEL_SYSTEM_ERROR));
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
					// Runs after every query reply whatever the code, so each request uses its own
					// connection.
					application.playStatus = false;
					application.proxy.disconnect();
					break;
				// Besides what the handler does, the dialog is dismissed here directly; the
				// receiver runs on the main thread because it was registered without a handler.
				case MODIFYGROUP:
					progressDialog.dismiss();
					// The success text comes from resources, while the two error texts come from
					// MessageCode. Other codes send nothing to the handler.
					if (response.operationCode == msgCode.SUCCESS) {
						Message msg = Message.obtain();
						msg.arg1 = 2;
						Bundle bundle = new Bundle();
						bundle.putString(
								"success",
								getResources().getString(
										R.string.usergroup_edit_success));
						msg.setData(bundle);
						handler.sendMessage(msg);
					} 
					else if (response.operationCode == msgCode.IG_APP_LEVEL_USER_INVALID) 
					{
						Message msg = Message.obtain();
						msg.arg1 = 0;
						Bundle bundle = new Bundle();
						bundle.putString(
								"error",
								msgCode.getMap().get(
										msgCode.IG_APP_LEVEL_USER_INVALID));
						msg.setData(bundle);
						handler.sendMessage(msg);
					} 
					else if (response.operationCode == msgCode.IG_SYSTEM_LEVEL_SYSTEM_ERROR) 
					{
						Message msg = Message.obtain();
						msg.arg1 = 0;
						Bundle bundle = new Bundle();
						bundle.putString(
								"error",
								msgCode.getMap().get(
										msgCode.IG_SYSTEM_LEVEL_SYSTEM_ERROR));
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
					// As with the query, the connection is closed after any modify reply.
					application.playStatus = false;
					application.proxy.disconnect();
					break;
				}
			}
		}
	};
	@Override
	/**
	 * 重写onDestory方法，销毁广播接收者
	 */
	protected void onDestroy() {
		// Balances the registration made in onCreate.
		unregisterReceiver(videoBroadcastReceiver);
		super.onDestroy();
	}


}
