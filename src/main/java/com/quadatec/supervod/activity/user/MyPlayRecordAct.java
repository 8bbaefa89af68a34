/*
 * Shows the user's play records in a list, lets the user select records to delete or clear them
 * all, and starts playback when the adapter reports authorization or payment results. Loading,
 * deleting and clearing all go through one AsyncTask, which shows a progress dialog when
 * constructed, makes the HTTP call in the background and, after a successful delete or clear,
 * queries the list again. mListItem is shared state: the query task replaces it, the edit toggle
 * and item clicks change the selection flags of its records, and the delete task reads those flags
 * to build the id list it sends.
 */
package com.quadatec.supervod.activity.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.play.ExternalPlay;
import com.quadatec.supervod.adapter.MyPlayRecordAdapter;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.AuthCharge;
import com.quadatec.supervod.bean.PayCharge;
import com.quadatec.supervod.bean.RecordAsset;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.pay.AlertMessage;
import com.quadatec.supervod.util.Dialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

@ContentView(value = R.layout.usercenter_record)
public class MyPlayRecordAct extends BaseActivity implements View.OnClickListener {
	@InjectResource(R.string.user_center_record_title)
	String topTitleString;

	@InjectResource(R.string.user_record_complete)
	String editBtnComplet;

	@InjectView(R.id.PlayRecord_lv)
	ListView playRecordListView;
	@InjectView(R.id.user_record_topback)
	Button recordTopBackBtn;
	@InjectView(R.id.userrecord_top_title)
	TextView recordTopTitleView;
	@InjectView(R.id.user_record_edit)
	Button editButton;
	@InjectView(R.id.recordDelete)
	Button recordDeleteBtn;
	@InjectView(R.id.recordClear)
	Button recordClearBtn;
	@InjectView(R.id.recordBottomView)
	View bottomBar;

	/**
	 * Created once in onCreate; every ProcessAsyncTask shows it in its constructor and dismisses
	 * it in onPostExecute.
	 */
	private ProgressDialog mProgressDlg;

	/**
	 * Delete and clear buttons act only while this is true, and item taps toggle selection only
	 * while it is true.
	 */
	private boolean mIsEdit;
	/**
	 * Null until the first query returns; each query replaces it with the downloaded list, and the
	 * adapter is given this same reference.
	 */
	private List<RecordAsset> mListItem;

	private SuperVodApplication application;

	private MyPlayRecordAdapter recordAdapter;

	private ProcessAsyncTask mProcessTask = null;

	/**
	 * The operation a task is started with is also its result, unless the download throws, in
	 * which case the result becomes error.
	 */
	private enum operation {
		delete, clear, query, error
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (SuperVodApplication) getApplication();

		recordTopTitleView.setText(topTitleString);
		recordTopBackBtn.setOnClickListener(this);
		editButton.setOnClickListener(this);

		recordDeleteBtn.setOnClickListener(this);
		recordClearBtn.setOnClickListener(this);

		// Must run before the task below is created, because the task's constructor calls show()
		// on this dialog.
		mProgressDlg = Dialog.initProgress(mProgressDlg, MyPlayRecordAct.this);
		// The adapter gets chargeHandler so that it can post authorization and payment results
		// back to this activity.
		recordAdapter = new MyPlayRecordAdapter(MyPlayRecordAct.this,application,chargeHandler); 
		playRecordListView.setAdapter(recordAdapter);
		playRecordListView.setOnItemClickListener(clickItem);

		mProcessTask = new ProcessAsyncTask();
		mProcessTask.execute(operation.query);
	}

	private void refreshData() {
		// Empties the current list before querying again; callers run only after a delete or clear
		// that read the list, so it is not null here.
		mListItem.clear();
		recordAdapter.notifyDataSetChanged();
		mProcessTask = new ProcessAsyncTask();
		mProcessTask.execute(operation.query);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_record_topback:
			Desktop.switchActivityBack();
			break;
		case R.id.user_record_edit:
			clickEditEvent();
			break;
		case R.id.recordDelete:
			clickDeleteEvent();
			break;
		case R.id.recordClear:
			clickClearEvent();
			break;
		default:
			break;
		}
	}

	private void clickEditEvent() {
		// Entering edit mode needs at least one record, but leaving it is always allowed; with
		// mIsEdit false and a null or empty list, a tap does nothing.
		if (mIsEdit || (mListItem != null && !mListItem.isEmpty())) {
			mIsEdit = !mIsEdit;
			if (!mIsEdit) {
				editButton.setText(getResources().getString(R.string.mychannel_edit));
				recordAdapter.setEditState(false);
				// Leaving edit mode clears every selection so the next edit session starts with
				// nothing selected.
				for (RecordAsset mAssert : mListItem) {
					mAssert.setSelected(false);
				}
				bottomBar.setVisibility(View.GONE);
			} else {
				editButton.setText(getResources().getString(R.string.mychannel_ok));
				recordAdapter.setEditState(true);
				bottomBar.setVisibility(View.VISIBLE);
			}
			recordAdapter.notifyDataSetChanged();
		}
	}

	// 点击删除按钮
	private void clickDeleteEvent() {
		if (mIsEdit) {
			boolean isSelected = false;
			// If no record is selected, only a tip dialog is shown and no delete request is made.
			for (int i = 0; i < mListItem.size(); i++) {
				if (mListItem.get(i).isSelected()) {
					isSelected = true;
				}
			}
			if (!isSelected) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.tip).setMessage(R.string.uc_delete_collection_nodata)
						.setPositiveButton(R.string.confirm, null).show();
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tip)
					.setMessage(R.string.delete_data)
					.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					})
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Counts the selection again when the user confirms, and starts the
							// delete only if at least one record is selected.
							int selectedSize = 0;
							if (mListItem != null && mListItem.size() > 0) {
								for (RecordAsset mAssert : mListItem) {
									if (mAssert.isSelected())
										selectedSize++;
								}
							}
							if (selectedSize > 0) {
								mProcessTask = new ProcessAsyncTask();
								mProcessTask.execute(operation.delete);
							}
						}
					}).setCancelable(false).show();
		}
	}

	// 清空记录
	private void clickClearEvent() {
		if (mIsEdit) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tip).setMessage(R.string.delete_data)
					.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Clear sends every record's id no matter which records are selected.
							if (mListItem != null && mListItem.size() > 0) {
								mProcessTask = new ProcessAsyncTask();
								mProcessTask.execute(operation.clear);
							}
						}
					}).setCancelable(false).show();
		}
	}

	/**
	 * Runs exactly one operation per instance; a new instance is made for each request because an
	 * AsyncTask can be executed only once.
	 */
	private class ProcessAsyncTask extends AsyncTask<operation, String, operation> {

		/**
		 * Set only when the download throws, and shown to the user in onPostExecute under the
		 * error result.
		 */
		private String errorString;

		public ProcessAsyncTask() {
			mProgressDlg.show();
		}

		@Override
		protected operation doInBackground(operation... params) {
			// Only the first argument is read.
			operation ret = params[0];

			try {
				StringBuilder sb = new StringBuilder();
				Map<String, Object> map = new HashMap<String, Object>();

				if (ret == operation.delete) {
					// Joins the ids of the selected records with commas; with ids 11, 12, 13 and
					// only 11 and 13 selected, assetIds is "11,13".
					for (int i = 0; i < mListItem.size(); i++) {
						if (mListItem.get(i).isSelected()) {
							if (sb.length() > 0) {
								sb.append(",");
							}
							sb.append(mListItem.get(i).getAssetId());
						}
					}
					map.put("assetIds", sb.toString());
					application.downloadInstance.download(application.url_user_center_playrecord_del, map,
							HttpRequestType.Post, null);

				} else if (ret == operation.query) {
					Type type = new TypeToken<List<RecordAsset>>() {
					}.getType();
					// Replaces the shared list on the background thread; the adapter receives it
					// later in onPostExecute.
					mListItem = (List<RecordAsset>) application.downloadInstance.download(
							application.url_user_center_playrecord_get, null, HttpRequestType.Get, type);

				} else if (ret == operation.clear) {
					// Joins every id, putting a comma after each one except the last; ids 11 and
					// 12 give "11,12".
					for (int i = 0; i < mListItem.size(); i++) {
						if (i != mListItem.size() - 1) {
							sb.append(mListItem.get(i).getAssetId()).append(",");
						} else {
							sb.append(mListItem.get(i).getAssetId());
						}
					}
					map.put("assetIds", sb.toString());
					application.downloadInstance.download(application.url_user_center_playrecord_del, map,
							HttpRequestType.Post, null);
				}
			} catch (Exception e) {
				// Turns any failure into the error result, so onPostExecute shows the message
				// instead of refreshing the list.
				if (e != null) {
					e.printStackTrace();
					errorString = application.errorCodeInstance.getErrorString(e);
					ret = operation.error;
				}
			}

			return ret;
		}

		@Override
		protected void onPostExecute(operation result) {
			mProgressDlg.dismiss();
			// Delete and clear both query the server again instead of removing records locally, so
			// the list shows what the server now holds.
			switch (result) {
			case delete:
				refreshData();
				break;
			case clear:
				refreshData();
				break;
			case query:
				recordAdapter.setPlayRecordList(mListItem);
				break;
			case error:
				Dialog.showMessage(MyPlayRecordAct.this, errorString);
				break;
			}
		}
	}

	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mIsEdit) {
				// Flips the selection of the tapped record and hands the list back to the adapter
				// so the change is drawn.
				if (mListItem.get(position).isSelected()) {
					mListItem.get(position).setSelected(false);
				} else {
					mListItem.get(position).setSelected(true);
				}
				recordAdapter.setPlayRecordList(mListItem);
			}
		}
	};

	/**
	 * Gets authorization and payment results for the record chosen in the adapter and starts
	 * playback.
	 */
	@SuppressLint("HandlerLeak")
	Handler chargeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// These values are read from the adapter's static getters for every message, before
			// its what code is checked. A resume (the record's own asset, not watched to its end)
			// starts from the saved position; a replay or the next episode starts at 0.
			RecordAsset recordAsset = MyPlayRecordAdapter.getPlayRecordAsset();
			String hls;
			String name = MyPlayRecordAdapter.getPlayName();
			String playAssetId = MyPlayRecordAdapter.getPlayAsset();
			// For example, on the record's own asset with recordTime 300 and totalTime 1800
			// playback begins at getTimeAlreadyPlay(); with recordTime equal to totalTime it
			// begins at 0.
			int beginTime = playAssetId.equals(recordAsset.getAssetId())
					&& recordAsset.getRecordTime() < recordAsset.getTotalTime() ? recordAsset.getTimeAlreadyPlay() : 0;
			
			// Only what codes 1 and 3 are handled; other codes fall through and do nothing.
			switch (msg.what) {
			// authorization result
			case 1:
				@SuppressWarnings("unchecked")
				List<AuthCharge> authCharges1 = (List<AuthCharge>) msg.obj;
				if (authCharges1 != null && authCharges1.size() > 0) {
					AuthCharge authCharge = authCharges1.get(0);
					// Plays directly only when the state code is null or empty and the price is 0;
					// any other case shows the returned state message. A null or empty result list
					// does nothing.
					if ((authCharge.getStateCode() == null || authCharge.getStateCode().equals(""))
							&& authCharge.getPrice() == 0) {
						hls = authCharge.getHls();
						ExternalPlay.getNewInstance().playSingleVideo(playAssetId, name, hls,
								MyPlayRecordAdapter.getMediaType(), beginTime, MyPlayRecordAdapter.getPlayDevices(), MyPlayRecordAct.this);
					} else {
						AlertMessage alertMessage = new AlertMessage(MyPlayRecordAct.this,
								authCharge.getStateMsg());
						alertMessage.show();
					}
				}
				break;
			// payment result
			case 3:
				@SuppressWarnings("unchecked")
				List<PayCharge> payCharges = (List<PayCharge>) msg.obj;
				if (payCharges != null && payCharges.size() > 0) {
					PayCharge payCharge = payCharges.get(0);
					// Unlike the authorization case, the price is not checked here: an empty or
					// null state code is enough to start playback.
					if (payCharge.getStateCode() == null || payCharge.getStateCode().equals("")) {
						hls = payCharge.getHls();
						ExternalPlay.getNewInstance().playSingleVideo(playAssetId, name, hls,
								MyPlayRecordAdapter.getMediaType(), beginTime, MyPlayRecordAdapter.getPlayDevices(), MyPlayRecordAct.this);
					} else {
						AlertMessage alertMessage = new AlertMessage(MyPlayRecordAct.this,
								payCharge.getStateMsg());
						alertMessage.show();
					}
				}
				break;
			}
		}
	};

}
