/*
 * Shows a grid of catch-up TV channels and opens an EPG screen for the picked channel, or a search
 * screen. On create, the views are wired and a background task downloads the channel groups from
 * the application's channel URL while a progress dialog is shown. On success the groups' channel
 * lists are flattened into one list that backs the grid adapter; on failure the error text saved
 * by the task is shown in a dialog. Item clicks read the channel id and name from that adapter, so
 * they depend on a finished load.
 */
package com.quadatec.supervod.activity.back;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.search.SearchShow;
import com.quadatec.supervod.adapter.ChannelAdapter;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.Channel;
import com.quadatec.supervod.bean.ChannelItem;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.util.Dialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

@ContentView(R.layout.tvback)
public class TvBack extends BaseActivity implements View.OnClickListener {
	@InjectView(R.id.channelBackGrid)
	GridView mGridView;

	private SuperVodApplication application;
	private ProgressDialog progressDialog;

	@InjectView(R.id.channel_top_title)
	TextView topTitleTextView;

	@InjectResource(R.string.tvback_top_title)
	String topTitle;

	@InjectView(R.id.channel_top_search)
	ImageButton searchBtn;

	private ChannelAdapter channelAdapter;

	/**
	 * Set on the background thread when the download fails and read in onPostExecute; it stays
	 * null on success.
	 */
	private String errorString = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (SuperVodApplication) getApplication();
		progressDialog = Dialog.initProgress(progressDialog, TvBack.this);
		topTitleTextView.setText(topTitle);
		searchBtn.setOnClickListener(this);
		mGridView.setOnItemClickListener(clickItem);

		// A newly created task is always PENDING, so this check always passes and the task runs
		// once per onCreate.
		LoadChannelTask lc = new LoadChannelTask();
		if (lc.getStatus() == AsyncTask.Status.PENDING)
			lc.execute();
	}

	private class LoadChannelTask extends AsyncTask<Void, Void, List<Channel>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected List<Channel> doInBackground(Void... params) {
			Type type = new TypeToken<List<Channel>>() {
			}.getType();
			List<Channel> result = null;
			try {
				// The TypeToken gives the downloader the generic list type, so it can parse the
				// response as List<Channel>; the cast is unchecked.
				result = (List<Channel>) application.downloadInstance.download(application.url_asset_channel, null, HttpRequestType.Get, type);
			} catch (Exception e) {
				e.printStackTrace();
				errorString = application.errorCodeInstance.getErrorString(e);
				// Returning null tells onPostExecute that the load failed, so it shows errorString
				// instead of loading data.
				return null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Channel> result) {
			progressDialog.cancel();
			if (result != null) {
				loadData(result);
			} else {
				Dialog.showMessage(TvBack.this, errorString);
			}
		}
	}

	private void loadData(List<Channel> channelAssets) {
		List<ChannelItem> listChannelItem = new ArrayList<ChannelItem>();
		// Group order is kept, so the first group's channels come first; for example, groups of 3
		// and 2 channels give a 5-item grid.
		for (int i = 0; i < channelAssets.size(); i++) {
			listChannelItem.addAll(channelAssets.get(i).getListchannel());
		}
		channelAdapter = new ChannelAdapter(getBaseContext(), listChannelItem);
		mGridView.setAdapter(channelAdapter);
	}

	@Override
	public void onClick(View v) {
		// The search button is the only view registered with this listener, so v is not checked.
		Desktop.startActivity("SearchShow", new Intent(this, SearchShow.class));
	}

	private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent it = new Intent(TvBack.this, TvBackEpg.class);
			// position indexes the flattened list built in loadData.
			String channelId = ((ChannelItem) channelAdapter.getItem(position)).getChannelId();
			String channelName = ((ChannelItem) channelAdapter.getItem(position)).getName();
			it.putExtra(TvBackEpg.KeyEnum.channelId.toString(), channelId);
			it.putExtra(TvBackEpg.KeyEnum.name.toString(), channelName);
			Desktop.startActivity("tvbackepg", it);
		}
	};
}
