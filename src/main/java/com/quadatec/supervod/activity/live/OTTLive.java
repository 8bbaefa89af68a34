/*
 * Lists live channels with their programs, loaded by two background tasks run one after the other.
 * GetChannelTask downloads the channel groups. getChannelIds flattens their items into
 * channelItemList and joins their ids with commas. GetProgramTask requests programs for those ids
 * and a date, then setListView builds the adapter. The fields channels and programs are written on
 * the worker thread and read on the UI thread after each task finishes. Tapping a row opens a
 * details screen with the channel item and the program at the same position.
 */
package com.quadatec.supervod.activity.live;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.search.SearchShow;
import com.quadatec.supervod.adapter.OttLiveListViewAdapter;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.Channel;
import com.quadatec.supervod.bean.ChannelItem;
import com.quadatec.supervod.bean.Program;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.util.DateUtil;
import com.quadatec.supervod.util.Dialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OTTLive extends BaseActivity {
	private ProgressDialog progressDialog = null;
	private AlertDialog.Builder alertBuilder = null;
	private ListView listView = null;
	private OttLiveListViewAdapter ottLiveListViewAdapter;
	private SuperVodApplication application = null;
	/**
	 * Written in GetChannelTask.doInBackground; null until that download succeeds.
	 */
	private List<Channel> channels = null;
	/**
	 * Written in GetProgramTask.doInBackground; setListView and the row click read it by list
	 * position.
	 */
	private List<Program> programs = null;
	/**
	 * The adapter is given this same list object, so its order sets which row maps to which
	 * channel item.
	 */
	private List<ChannelItem> channelItemList = new ArrayList<ChannelItem>();
	private Button backBtn = null;
	private ImageButton searchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ottlive);
		initUI();
		setLisenter();
		initDate();
	}

	private void initUI() {
		progressDialog = new ProgressDialog(this);
		// The field is replaced with whatever the Dialog helper returns for the dialog just
		// created.
		progressDialog = Dialog.initProgress(progressDialog, this);
		alertBuilder = new AlertDialog.Builder(this);
		listView = (ListView) findViewById(R.id.ott_listview);
		backBtn = (Button) findViewById(R.id.back_btn);
		searchButton = (ImageButton) findViewById(R.id.home_search_btn);
	}

	private void setLisenter() {
		backBtn.setOnClickListener(onClickListener);
		listView.setOnItemClickListener(onItemClickListener);
		searchButton.setOnClickListener(onClickListener);
	}

	private void initDate() {
		application = (SuperVodApplication) getApplication();
		new GetChannelTask().execute();
	}

	private void setListView() {
		// The adapter is built at most once; later calls do nothing once it exists.
		if (ottLiveListViewAdapter == null) {
			// A successful task can still leave a list null if the response has no data, and then
			// no adapter is set.
			if (channels != null && programs != null) {
				ottLiveListViewAdapter = new OttLiveListViewAdapter(this,
						channelItemList, programs);
				listView.setAdapter(ottLiveListViewAdapter);
				listView.setDivider(null);
			}
		}
	}

	/**
	 * 获取频道Ids
	 * 
	 * @param channels
	 * @return
	 */
	private String getChannelIds(List<Channel> channels) {
		// Cleared first so that a repeat call does not append the same items twice.
		channelItemList.clear();
		StringBuilder builder = new StringBuilder("");
		if (channels != null && channels.size() > 0) {
			for (Channel channel : channels) {
				if (channel != null) {
					List<ChannelItem> channelItems = channel.getListchannel();
					if (channelItems != null && channelItems.size() > 0) {
						for (ChannelItem channelItem : channelItems) {
							channelItemList.add(channelItem);
							builder.append(new StringBuilder(String
									.valueOf(channelItem.getChannelId()))
									.append(",").toString());
						}
					}
				}
			}
		}

		// The builder is never null; it is empty when no channel has items, and then null is
		// returned and passed on as the channelId request parameter.
		if (builder != null && builder.length() > 0) {
			return builder.substring(0, builder.length() - 1).toString();
		}

		return null;
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Below API level 13 the details screen is not opened and a low-version dialog is
			// shown instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				Intent intent = new Intent(OTTLive.this,OTTLiveDetails.class);
				// The same position indexes both lists, so programs must follow channelItemList's
				// order and be at least as long.
				intent.putExtra("channelItem", channelItemList.get(position));
				intent.putExtra("program", programs.get(position));
				Desktop.startActivity("OTTLiveDetails", intent);
			}else {
				Dialog.showLowVersionDialog(OTTLive.this);
			}
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Back is handled by Desktop.switchActivityBack rather than by finishing this
			// activity.
			if (v.getId() == R.id.back_btn)
				Desktop.switchActivityBack();
			else if (v.getId() == R.id.home_search_btn) {
				Intent intent = new Intent(OTTLive.this,SearchShow.class);
				Desktop.startActivity("SearchShow", intent);
			}
		}
	};

	/**
	 * 获取电视频道
	 */
	private class GetChannelTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Status codes returned by doInBackground and switched on in onPostExecute.
		 */
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		private String errorString = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... parms) {
			Type type = new TypeToken<List<Channel>>() {
			}.getType();
			try {
				// Downloads with no parameters and parses the response into a list of Channel
				// using the TypeToken type.
				channels = (List<Channel>) application.downloadInstance
						.download(application.url_ottlive, null,
								HttpRequestType.Get, type);
			} catch (Exception e) {
				e.printStackTrace();
				// The exception is turned into a message here and shown on the UI thread in
				// onPostExecute.
				errorString = application.errorCodeInstance
						.getErrorString(e);
				return STATE_EXCEPTION;
			}

			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Dismissed before GetProgramTask starts, whose onPreExecute shows the same dialog
			// again.
			progressDialog.dismiss();
			switch (result) {
			case STATE_FINISH:
				if (channels != null && channels.size() > 0) {
					// Passes the comma-joined ids and a yyyy-MM-dd date from DateUtil, in the
					// order doInBackground reads them. An empty or null channel list shows the
					// no-channel alert instead.
					new GetProgramTask().execute(getChannelIds(channels),
							DateUtil.getDateStr(0, "yyyy-MM-dd"));
				} else
					Dialog.showAlertDialog(alertBuilder,
							R.string.live_nochannel_data);
				break;
			case STATE_EXCEPTION:
				Dialog.showAlertDialog(alertBuilder,
						errorString);
				break;
			}
		}
	}

	/**
	 * 获取电视频道的节目
	 */
	private class GetProgramTask extends AsyncTask<String, Void, Integer> {
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		private String errorString = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// params[0] is the id string and params[1] the date, as passed by GetChannelTask.
			String cids = params[0];
			String dateStr = params[1];
			// The map holds the query values sent with the program request.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("channelId", cids);
			map.put("date", dateStr);
			try {
				Type type = new TypeToken<List<Program>>() {
				}.getType();
				programs = (List<Program>) application.downloadInstance
						.download(application.url_ottlive_programs, map,
								HttpRequestType.Get, type);
			} catch (Exception e) {
				e.printStackTrace();
				errorString = application.errorCodeInstance
						.getErrorString(e);
				return STATE_EXCEPTION;
			}

			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			switch (result) {
			case STATE_FINISH:
				// Builds the list only if both downloads produced non-null lists.
				setListView();
				break;
			case STATE_EXCEPTION:
				Dialog.showAlertDialog(alertBuilder,
						errorString);
				break;

			default:
				break;
			}
		}
	}
}
