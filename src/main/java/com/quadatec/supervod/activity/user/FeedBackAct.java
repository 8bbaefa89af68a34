/*
 * Collects a feedback message, an optional phone number and email, and a feedback category chosen
 * from five toggle buttons, then posts them to the user-centre help URL off the UI thread.
 * onCreate marks the question button as the current choice in btnId, wires the submit and back
 * buttons to submitClick, and wires the category buttons to the activity's own onClick. Choosing a
 * category stores the button's tag in focusId, which SubmitTask reads when it builds the request.
 * The task shows a progress dialog before the request, then a toast on success or an alert with a
 * mapped error text.
 */
package com.quadatec.supervod.activity.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.util.Dialog;
import com.quadatec.supervod.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.usercenter_feedback)
public class FeedBackAct extends BaseActivity implements View.OnClickListener {

	/** 意见反馈弹出框 **/
	private AlertDialog.Builder alertDialog;

	@InjectView(R.id.feedback_email)
	private EditText emailEditText;

	@InjectView(R.id.feedback_submit)
	private Button submitBtn;

	@InjectView(R.id.feedback_mobphone)
	private EditText phoneEditText;

	@InjectView(R.id.feedback_content)
	private EditText contentEditText;

	/** 提交中进度框 **/
	private ProgressDialog prgDialog;

	/** 提交信息用户邮箱地址 **/
	private String emailStr;

	/** 提交信息用户手机号码 **/
	private String mobPhoneStr;

	/** 提交信息用户反馈内容 **/
	private String contentStr;

	/**
	 * Runs the POST off the UI thread and reports STATE_SUCCESS or STATE_EXCEPTION, which
	 * onPostExecute switches on.
	 */
	private class SubmitTask extends AsyncTask<String,Void,Integer>{

		private final int STATE_SUCCESS =  0;
		private final int STATE_EXCEPTION = 1;
		/**
		 * Set only when the request throws, from errorCodeInstance, and shown in the alert by
		 * onPostExecute.
		 */
		private String errorString;

		/** params: 内容、手机号码、邮箱（已去除HTML标签） **/
		@Override
		protected Integer doInBackground(String... params) {
			Map<String,Object> param = new HashMap<String,Object>();
			// focusId is read when the task runs, so it carries whichever category is selected at
			// that moment; it stays "0" until some other category button has been clicked.
			param.put("type", focusId);
			param.put("content", params[0]);
			param.put("telephone", params[1]);
			param.put("email", params[2]);

			try {
				// Success means only that download threw nothing, since its return value is not
				// used; any exception ends the task with STATE_EXCEPTION.
				application.downloadInstance.download(
						application.url_user_center_help, param, HttpRequestType.Post,null);
			} catch (Exception e) {
				e.printStackTrace();
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_SUCCESS;
		}

		@Override
		protected void onPreExecute() {
			// The old field is passed in and the returned dialog replaces it, so prgDialog is set
			// before onPostExecute cancels it.
			prgDialog = Dialog.initProgress(prgDialog, FeedBackAct.this);
			prgDialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			prgDialog.cancel();
			switch (result) {
			case STATE_SUCCESS:
				Toast.makeText(FeedBackAct.this, R.string.feedbackok, Toast.LENGTH_SHORT).show();
				break;
			case STATE_EXCEPTION:
				showAlertDialog(errorString);
				break;
			}
		}
	}

	
	private View.OnClickListener submitClick= new View.OnClickListener() {
		
		public void onClick(View v) {
			// One listener serves both the submit and the back button, so it branches on the view
			// id.
			if (v.getId() == R.id.feedback_submit) {
			
					contentStr = contentEditText.getText().toString();
					mobPhoneStr = phoneEditText.getText().toString();
					emailStr = emailEditText.getText().toString();
					// Only an empty message is rejected here; empty phone and email still pass.
					if (TextUtils.isEmpty(contentStr)) {
						Dialog.showAlertDialog(alertDialog,
								R.string.user_center_error_content_null);
					} else if (StringUtil.sql_inj(contentStr)
							|| StringUtil.sql_inj(mobPhoneStr)
							|| StringUtil.sql_inj(emailStr)) {
						// The sql_inj check runs on the raw text of all three fields before HTML
						// tags are removed, and any one match blocks the submit.
						Dialog.showAlertDialog(alertDialog,
								R.string.user_center_error_content_illegal);
					} else {
						// The order content, phone, email must match params[0..2] in
						// doInBackground.
						String[] strings = new String[] {
								StringUtil.removeHtmlTag(contentStr),
								StringUtil.removeHtmlTag(mobPhoneStr),
								StringUtil.removeHtmlTag(emailStr) };
						new SubmitTask().execute(strings);
					}
			} else if (v.getId() == R.id.user_feedback_topback) {
				Desktop.switchActivityBack();
			}
		}
	};

	private String focusId = "0";
	
	
	@InjectView(R.id.user_feedback_topback)
	private Button topBackButton;
	
	
	@InjectView(R.id.radioBtn_question)
	private Button typeQuestionBtn;
	
	@InjectView(R.id.radioBtn_suggestion)
	private Button typeSuggestBtn;
	
	@InjectView(R.id.radioBtn_demand)
	private Button typeDemandBtn;
	
	@InjectView(R.id.radioBtn_advisory)
	private Button typeAdvisoryBtn;
	
	@InjectView(R.id.radioBtn_other)
	private Button typeOtherBtn;
	
	
	private SuperVodApplication application;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application =(SuperVodApplication)getApplication();
		alertDialog = new AlertDialog.Builder(this);
		// The question button starts as the current choice without any change to its look or to
		// focusId, so onClick ignores a first click on it.
		btnId = typeQuestionBtn.getId();
        initClickView();
	}
	
	
	private void initClickView(){
		submitBtn.setOnClickListener(submitClick);
		typeQuestionBtn.setOnClickListener(this);
		typeSuggestBtn.setOnClickListener(this);
		typeDemandBtn.setOnClickListener(this);
		typeAdvisoryBtn.setOnClickListener(this);
		typeOtherBtn.setOnClickListener(this);
		topBackButton.setOnClickListener(submitClick);	
	}
	
	// 记录当前按钮ID
		private int btnId;
		public void onClick(View view) {
			// A click on the selected category does nothing. For example, with question selected,
			// a click on demand resets all five text colours, gives demand the selected icon and
			// white text, resets only question's icon through the switch, and stores demand's id
			// in btnId.
			if (btnId != view.getId()) {
				changeTypeRadioTextColor();
				// Each category button's tag must be a String for this cast to succeed.
				focusId=(String) view.getTag();
				((Button)view).setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.btn_select, 0, 0, 0);
				((Button)view).setTextColor(getResources().getColor(R.color.all_white));
					switch (btnId) {
					case R.id.radioBtn_question:							
						typeQuestionBtn.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.btn_undelete_bg, 0, 0, 0);
						break;
					case R.id.radioBtn_suggestion:
						typeSuggestBtn.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.btn_undelete_bg, 0, 0, 0);
						break;
					case R.id.radioBtn_demand:
						typeDemandBtn.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.btn_undelete_bg, 0, 0, 0);
						break;
					case R.id.radioBtn_advisory:
						typeAdvisoryBtn.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.btn_undelete_bg, 0, 0, 0);
						break;
					case R.id.radioBtn_other:
						typeOtherBtn.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.btn_undelete_bg, 0, 0, 0);
						break;
					default:
						break;
					}
					btnId = view.getId();
			}
		}
		
		private void changeTypeRadioTextColor() {
			typeSuggestBtn.setTextColor(getResources().getColor(R.color.user_feedback_radio));
			typeDemandBtn.setTextColor(getResources().getColor(R.color.user_feedback_radio));
			typeAdvisoryBtn.setTextColor(getResources().getColor(R.color.user_feedback_radio));
			typeQuestionBtn.setTextColor(getResources().getColor(R.color.user_feedback_radio));
			typeOtherBtn.setTextColor(getResources().getColor(R.color.user_feedback_radio));
		}
	
	private void showAlertDialog(String content) {
		// The positive button only closes the dialog; it is set on the shared builder each time
		// before showing.
		alertDialog.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {

					
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		Dialog.showAlertDialog(alertDialog, content);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back clears focus from any focused view and returns false without calling super, so the
		// default back handling in super.onKeyDown does not run from here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getWindow().getCurrentFocus()!=null) {				
				getWindow().getCurrentFocus().clearFocus();
			}
			result = false;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
