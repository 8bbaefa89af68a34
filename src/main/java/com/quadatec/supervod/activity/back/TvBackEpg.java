/*
 * Shows one channel's programme guide for today and the six days before it, picked with seven day
 * buttons. onCreate reads the channel id and title from the intent, labels and highlights the
 * buttons, and loads today's list. A day click records the button's index in currIndex, repaints
 * the highlight and starts a GetProgramTask for that date. Every task uses the one shared progress
 * dialog, downloads off the main thread and gives the result to the adapter on completion.
 */
package com.quadatec.supervod.activity.back;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.search.SearchShow;
import com.quadatec.supervod.adapter.ProgramListAdapter;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.Program;
import com.quadatec.supervod.bean.ProgramItem;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.util.DateUtil;
import com.quadatec.supervod.util.Dialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * 回看节目单：一个频道今天和之前六天的节目，按钮的序号即往前的天数
 */
@ContentView(R.layout.tvbackepg)
public class TvBackEpg extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent参数名
	 */
	public enum KeyEnum {
		/**
		 * These are used as intent extra keys through toString(), so a caller must put the channel
		 * id under "channelId" and the title under "name".
		 */
		channelId, name
	}

	@InjectView(R.id.channel_top_back)
	Button backBtn;

	@InjectView(R.id.channel_top_title)
	TextView topTitleTextView;

	@InjectView(R.id.channel_top_search)
	ImageButton searchBtn;

	@InjectView(R.id.showback_lv_list)
	ListView mListView;

	/** 周日到周六，按Calendar.DAY_OF_WEEK - 1取 */
	@InjectResource(R.array.tvback_text_week)
	String[] weekArray;

	/**
	 * The seven buttons are in layout order, and the array index is the number of days back. That
	 * index is also stored as each button's tag.
	 */
	private Button[] weekButtons;

	/** 选中的按钮，0为今天 */
	private int currIndex = 0;

	private String channelId;

	private ProgramListAdapter adapter;

	private SuperVodApplication application;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (SuperVodApplication) getApplication();
		// The dialog is created once here and reused by every GetProgramTask, which shows it
		// before a download and dismisses it afterwards.
		progressDialog = Dialog.initProgress(progressDialog, this);
		channelId = getIntent().getStringExtra(KeyEnum.channelId.toString());
		topTitleTextView.setText(getIntent().getStringExtra(KeyEnum.name.toString()));
		backBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		adapter = new ProgramListAdapter(this);
		mListView.setAdapter(adapter);

		// The array must be filled before the labelling loop and initButton, since both index into
		// it.
		weekButtons = new Button[] { (Button) findViewById(R.id.tvback_week_one),
				(Button) findViewById(R.id.tvback_week_two),
				(Button) findViewById(R.id.tvback_week_three),
				(Button) findViewById(R.id.tvback_week_four),
				(Button) findViewById(R.id.tvback_week_five),
				(Button) findViewById(R.id.tvback_week_six),
				(Button) findViewById(R.id.tvback_week_seven) };
		for (int i = 0; i < weekButtons.length; i++) {
			// Button i is i days back, e.g. "Mon\n03-15".
			weekButtons[i].setText(weekArray[DateUtil.getDayOfWeek(-i) - 1] + "\n"
					+ DateUtil.getDateStr(-i, "MM-dd"));
			// weekClick reads this tag back as an Integer, so tapping the third button selects the
			// day two days before today.
			weekButtons[i].setTag(i);
			weekButtons[i].setOnClickListener(weekClick);
		}
		// Today's button is highlighted before the first load, and that load uses offset 0 in the
		// same yyyy-MM-dd form that later clicks use.
		initButton(currIndex);
		new GetProgramTask().execute(channelId, DateUtil.getDateStr(0, "yyyy-MM-dd"));
	}

	@Override
	public void onClick(View v) {
		// Only the back and search buttons register this listener, so any other id here is the
		// search button.
		if (v.getId() == R.id.channel_top_back) {
			Desktop.switchActivityBack();
		} else {
			Desktop.startActivity("SearchShow", new Intent(this, SearchShow.class));
		}
	}

	private View.OnClickListener weekClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = (Integer) v.getTag();
			// The day already shown is not requested again.
			if (currIndex != id) {
				currIndex = id;
				initButton(id);
				// The negative offset turns the index into a past date. For example, index 3 asks
				// for the day three days before today.
				new GetProgramTask().execute(channelId, DateUtil.getDateStr(-id, "yyyy-MM-dd"));
			}
		}
	};

	private void initButton(int id) {
		for (int i = 0; i < weekButtons.length; i++) {
			// Only the button at index id gets the focus background and all others are reset, so
			// the earlier selection never stays lit.
			weekButtons[i].setBackgroundResource(i == id ? R.drawable.btn_tvback_left_focus
					: R.drawable.btn_tvback_left);
		}
	}

	/**
	 * 获取频道一天的节目单
	 */
	private class GetProgramTask extends AsyncTask<String, Void, List<ProgramItem>> {
		/**
		 * This is set only when the download throws, and each click creates a new task, so an old
		 * error is never shown again.
		 */
		private String errorString;

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected List<ProgramItem> doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("channelId", params[0]);
			map.put("date", params[1]);
			// The anonymous TypeToken subclass keeps the generic List<Program> type, so the
			// downloader can read a JSON array into Program objects.
			Type type = new TypeToken<List<Program>>() {
			}.getType();
			try {
				List<Program> programs = (List<Program>) application.downloadInstance.download(
						application.url_livetv_programs, map, HttpRequestType.Get, type);
				// One Program per channel id; a day without programmes shows an empty list.
				if (programs != null && programs.size() > 0) {
					return programs.get(0).getPrograms();
				}
				// A null or empty response gives null, which is the same value returned on failure
				// and passed to the adapter.
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				errorString = application.errorCodeInstance.getErrorString(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<ProgramItem> result) {
			// This runs on the main thread, which is why the dialog and the adapter are touched
			// only here and in onPreExecute.
			progressDialog.dismiss();
			// A failed day shows no programmes rather than the previous day's.
			adapter.setProgramItemList(result);
			if (errorString != null) {
				Dialog.showMessage(TvBackEpg.this, errorString);
			}
		}
	}
}
