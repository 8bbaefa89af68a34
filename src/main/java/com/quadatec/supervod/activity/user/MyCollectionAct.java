/*
 * Shows the user's saved collection as a list loaded from the server, and lets the user select
 * entries and delete them or delete them all. Every network step runs through ProcessAsyncTask.
 * Its constructor shows the shared progress dialog. Its background step either fetches the list or
 * sends a comma-joined id string. onPostExecute dismisses the dialog, then reloads the list after
 * a delete or clear, rebinds the adapter after a query, or shows an error text. mIsEdit decides
 * whether taps toggle selection or open the detail screen, and whether the delete and clear
 * buttons do anything.
 */
package com.quadatec.supervod.activity.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.detail.DetailShowStrategy;
import com.quadatec.supervod.adapter.MyFavoriteListAdapter;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.CollectAsset;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.util.Dialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.usercenter_collection)
public class MyCollectionAct extends BaseActivity implements
		android.view.View.OnClickListener {
	private SuperVodApplication application;
	private ProcessAsyncTask mProcessTask = null;
	private ProgressDialog mProgressDlg;
	private MyFavoriteListAdapter mItemListadapter;
	/**
	 * Backs the adapter and holds each item's selection flag. A query replaces the whole list
	 * object from the background thread, so any earlier reference to it goes stale.
	 */
	private List<CollectAsset> mListItem = new ArrayList<CollectAsset>();
	@InjectView(R.id.myCollection_lv)
	private ListView colleListView;

	/**
	 * True while the bottom bar is shown, the edit button reads as confirm, and taps toggle
	 * selection.
	 */
	private boolean mIsEdit = false;

	@InjectView(R.id.collectionClear)
	private Button collClearButton;
	@InjectView(R.id.collectionDelete)
	private Button collDelButton;
	@InjectView(R.id.user_collection_topback)
	private Button topBackButton;
	@InjectView(R.id.user_collection_edit)
	private Button topEditButton;
	@InjectView(R.id.collectionBottomView)
	private View bottomBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (SuperVodApplication) this.getApplication();
		// Must be set before any ProcessAsyncTask is built, because the task's constructor calls
		// show on this dialog.
		mProgressDlg = Dialog.initProgress(mProgressDlg, this);
		mItemListadapter = new MyFavoriteListAdapter(this);
		colleListView.setAdapter(mItemListadapter);
		colleListView.setOnItemClickListener(clickItem);
		initListener();

		mProcessTask = new ProcessAsyncTask();
		mProcessTask.execute(operation.query);
	}

	private void initListener() {
		topBackButton.setOnClickListener(this);
		topEditButton.setOnClickListener(this);
		collDelButton.setOnClickListener(this);
		collClearButton.setOnClickListener(this);
	}

	private void refreshData() {
		// Empties the shown list before the query replaces it.
		mListItem.clear();
		mItemListadapter.notifyDataSetChanged();
		// A new task is created each time because an AsyncTask instance can be executed only once.
		mProcessTask = new ProcessAsyncTask();
		mProcessTask.execute(operation.query);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_collection_topback:
			Desktop.switchActivityBack();
			break;
		case R.id.user_collection_edit:
			clickCollectionEdit();
			break;
		case R.id.collectionDelete:
			clickDelete();
			break;
		case R.id.collectionClear:
			clickClear();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing outside edit mode. Inside it, asks for confirmation, then deletes every item in
	 * the list, selected or not.
	 */
	private void clickClear() {

		if (mIsEdit) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tip).setMessage(R.string.delete_data)
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// With an empty list there are no ids to send, so no request
									// or progress dialog is started.
									if (mListItem == null || mListItem.size() <= 0) {
										return;
									}
									mProcessTask = new ProcessAsyncTask();
									mProcessTask.execute(operation.clear);
								}
							}).setCancelable(false).show();
		}
	}

	/**
	 * First checks that at least one item is selected. If none is, it shows a notice and returns
	 * before the confirm dialog.
	 */
	private void clickDelete() {
		if (!mIsEdit) {
			return;
		}
		boolean isDelete = false;
		for (int i = 0; i < mListItem.size(); i++) {
			CollectAsset asset = mListItem.get(i);
			if (asset.isSelected() == true) {
				isDelete = true;
			}
		}
		if (!isDelete) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tip)
					.setMessage(R.string.uc_delete_collection_nodata)
					.setPositiveButton(R.string.confirm, null).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tip).setMessage(R.string.delete_data)
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Counts the selections again when the user confirms, and starts
								// the delete only if the count is above zero.
								int totalDelete = 0;
								if (mListItem != null && mListItem.size() > 0) {
									for (CollectAsset mAssert : mListItem) {
										if (mAssert.isSelected()) {
											totalDelete++;
										}
									}
								}
								if (totalDelete > 0) {
									mProcessTask = new ProcessAsyncTask();
									mProcessTask.execute(operation.delete);
								}
							}
						}).setCancelable(false).show();
	}

	/**
	 * Entering edit mode needs a non-empty list, but leaving it is always allowed. For example,
	 * with zero items and mIsEdit false it returns at once. Leaving edit mode also clears every
	 * selection flag, so stale selections do not carry into the next edit.
	 */
	private void clickCollectionEdit() {
		if (!mIsEdit && mListItem.isEmpty()) {
			return;
		}
		mIsEdit = !mIsEdit;
		if (!mIsEdit) {
			topEditButton.setText(getResources().getString(
					R.string.mychannel_edit));
			mItemListadapter.disableEdit();
			for (CollectAsset mAssert : mListItem) {
				mAssert.setSelected(false);
			}
			bottomBar.setVisibility(View.GONE);
		} else {
			topEditButton.setText(getResources().getString(
					R.string.mychannel_ok));
			mItemListadapter.enableEdit();
			bottomBar.setVisibility(View.VISIBLE);
		}
		mItemListadapter.notifyDataSetChanged();
	}

	/**
	 * In edit mode a tap flips the tapped item's selection. Otherwise the tap opens the detail
	 * view for that item's asset id.
	 */
	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			if (mIsEdit) {
				if (mListItem.get(position).isSelected()) {
					mListItem.get(position).setSelected(false);
				} else {
					mListItem.get(position).setSelected(true);
				}
				// Hands the list, with the changed flag, back to the adapter so the row can show
				// its new state.
				mItemListadapter.setMListItem(mListItem);
			} else {// detail
				CollectAsset collectAsset = mListItem.get(position);
				DetailShowStrategy.getInstanceDetail().showListDetail(application, MyCollectionAct.this,
						collectAsset.getAssetId());// AssetId
			}

		}
	};

	// Operations handled by ProcessAsyncTask
	private enum operation {
		delete, clear, query, error
	};

	/**
	 * The result type reports which operation finished, or error if it threw, so that
	 * onPostExecute can choose the follow-up.
	 */
	private class ProcessAsyncTask extends AsyncTask<operation, String, operation> {
		private String errorString;

		/**
		 * Runs on the thread that creates the task, which is the UI thread here, so the dialog
		 * appears before the background work starts.
		 */
		public ProcessAsyncTask() {
			mProgressDlg.show();
		}

		@Override
		protected operation doInBackground(operation... params) {
			// By default the result echoes the requested operation. Only the catch block changes
			// it to error.
			operation ret = params[0];
			try {
				StringBuilder sb = new StringBuilder();
				Map<String, Object> map = new HashMap<String, Object>();
				if (ret == operation.delete) {
					for (int i = 0; i < mListItem.size(); i++) {
						if (mListItem.get(i).isSelected()) {
							// Ids are joined with commas into the single "assetIds" parameter; the
							// separator goes before every id but the first selected one.
							if (sb.length() > 0) {
								sb.append(",");
							}
							sb.append(mListItem.get(i).getAssetId());

						}
					}
					map.put("assetIds", sb.toString());
					application.downloadInstance.download(
							application.url_user_center_fav_del, map,
							HttpRequestType.Post, null);
				} else if (ret == operation.query) {
					// The TypeToken keeps the generic element type, so the response can be read as
					// a List of CollectAsset.
					Type type = new TypeToken<List<CollectAsset>>() {
					}.getType();
					// Replaces the field from the background thread. The adapter only receives the
					// new list in onPostExecute.
					mListItem = (List<CollectAsset>) application.downloadInstance
							.download(application.url_user_center_fav_get,
									null, HttpRequestType.Get, type);
				} else if (ret == operation.clear) {
					// Joins every id with a comma after all but the last one. For example, ids 7,
					// 9 and 12 give "7,9,12". An empty list gives an empty string.
					for (int i = 0; i < mListItem.size(); i++) {
						if (i != (mListItem.size() - 1)) {
							sb.append(mListItem.get(i).getAssetId())
									.append(",");
						} else {
							sb.append(mListItem.get(i).getAssetId());
						}

					}
					map.put("assetIds", sb.toString());
					application.downloadInstance.download(
							application.url_user_center_fav_del, map,
							HttpRequestType.Post, null);
				}
			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
					// The failure is turned into display text here and the result becomes error,
					// so the UI thread shows a message instead of acting on the operation.
					errorString = application.errorCodeInstance.getErrorString(e);
					ret = operation.error;
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(operation result) {
			try {
				// The dialog is dismissed first, whatever the outcome. A delete or clear then
				// starts a query, which shows it again.
				mProgressDlg.dismiss();
				switch (result) {
				case delete:
					// After a delete or clear, the list is reloaded from the server instead of
					// being trimmed locally.
					refreshData();
					break;
				case clear:
					refreshData();
					break;
				case query:
					mItemListadapter.setMListItem(mListItem);
					mItemListadapter.notifyDataSetChanged();
					break;
				case error:
					Dialog.showMessage(MyCollectionAct.this, errorString);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
