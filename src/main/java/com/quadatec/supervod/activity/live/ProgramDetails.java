/*
 * Shows one channel's schedule for a chosen day, picked from a row of day buttons, and scrolls to
 * the entry the result marks as current. The channel id arrives as the "channelId" intent extra,
 * and initData labels the buttons, gives each a click listener and loads day 0. A tap restyles
 * every button through initButton and starts GetProgramTask only when the tapped index differs
 * from currIndex. The task copies the first result element into the single program object the
 * adapter was built with, so setListView only has to notify it and move the selection.
 */
package com.quadatec.supervod.activity.live;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.search.SearchShow;
import com.quadatec.supervod.adapter.ProgramDetailsListViewAdapter;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.Program;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.util.DateUtil;
import com.quadatec.supervod.util.Dialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramDetails extends BaseActivity {

	private ListView listView = null;
	private ProgramDetailsListViewAdapter adapter;
	private LinearLayout weekLayout = null;
	private Button backBtn = null;
	private ImageButton searchBtn = null;
	/**
	 * Index of the day button whose schedule was last requested; 0 matches the first load in
	 * initData.
	 */
	int currIndex = 0; // 初始化当前按钮id
	/**
	 * Row to select after a load; reset to 0 on each tap and moved by setListView to the row of
	 * the current asset.
	 */
	public int currPosition = 0; // ListView
	private ProgressDialog progressDialog = null; // 加载数据进度对话框
	private AlertDialog.Builder alertBuilder = null; // 错误提示对话框
	private SuperVodApplication application = null;

	private String channelId;
	/**
	 * One instance shared with the adapter for the whole screen; results are copied into it, never
	 * swapped for a new object.
	 */
	private Program program = new Program();
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back_btn) {
				Desktop.switchActivityBack();
			}else if(v.getId() == R.id.home_search_btn){
				Desktop.startActivity("SearchShow", new Intent(ProgramDetails.this, SearchShow.class));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.programdetails);
		initUI();
		setLisenter();
		initData();
	}

	private void initUI() {
		progressDialog = Dialog.initProgress(progressDialog, this);
		alertBuilder = new AlertDialog.Builder(this);
		backBtn = (Button) findViewById(R.id.back_btn);
		weekLayout = (LinearLayout) findViewById(R.id.week_layout);
		listView = (ListView) findViewById(R.id.programe_week_listview);
		searchBtn = (ImageButton) findViewById(R.id.home_search_btn);
	}

	private void setLisenter() {
		backBtn.setOnClickListener(onClickListener);
		searchBtn.setOnClickListener(onClickListener);
	}

	private void initData() {
		application = (SuperVodApplication) this.getApplication();
		channelId = this.getIntent().getStringExtra("channelId");
		
		int count = weekLayout.getChildCount();
		for(int i=0;i<count;i++){
			// Every child of the row is cast to Button and given its position as a tag, so the
			// layout must hold only buttons.
			Button btn  =(Button) weekLayout.getChildAt(i);
			if(i==0){
				// Button 0 starts selected, showing the today label over an MM-dd date with the
				// highlight colour; the others show only a weekday name.
				btn.setText(this.getResources().getString(R.string.today)+"\r\n"+DateUtil.getDateStr(0, "MM-dd"));
				btn.setTextColor(getResources().getColor(R.color.supervod_text_color_yellow));
				btn.setBackgroundResource(R.drawable.btn_tvback_left_focus);
			}
			else
				btn.setText(DateUtil.getWeekName(this, DateUtil.getDayOfWeek(i)));
			btn.setTag(i);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag is the day offset, used both for restyling and as the getDateStr
					// offset of the requested date.
					int id = (Integer) v.getTag();
					initButton(id);
					currPosition = 0;
					// A tap on the day already loaded restyles the buttons and resets currPosition
					// but sends no request.
					if (currIndex != id) { // 判断当前按钮是否已经选中
						new GetProgramTask().execute(channelId,
								DateUtil.getDateStr((Integer) v.getTag(), "yyyy-MM-dd"));
					}
					currIndex = id; // 获取焦点按钮id并赋值给当前按钮id
				}
			});
		}
		
		// The first load is for offset 0, which matches the starting value of currIndex.
		new GetProgramTask().execute(channelId,
				DateUtil.getDateStr(0, "yyyy-MM-dd"));
	
	}

	private void setListView() {
		if (program != null) {
			// The adapter is made once on the first successful load; later loads only change
			// program and notify it.
			if (adapter == null) {
				adapter = new ProgramDetailsListViewAdapter(this, program);
				listView.setAdapter(adapter);
			}
			if (program.getPrograms() != null) {
				for (int i = 0; i < program.getPrograms().size(); i++) {
					// The first row whose asset id equals curAsset becomes the selection; with no
					// match currPosition keeps its value, which is 0 after a tap.
					if (program.getCurAsset().equals(
							program.getPrograms().get(i).getAssetId())) {
						currPosition = i;
						break;
					}
				}
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			// Selection is set after notifying, so the row index refers to the new data.
			listView.setSelection(currPosition);
		}
	}

	/**
	 * Selected button id shows its name and date on two lines in yellow with the focus background;
	 * every other button shows only its name in gray on the plain background, e.g. id 2 marks
	 * button 2 and clears 0, 1 and the rest.
	 */
	private void initButton(int id) {
		int count = weekLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			Button btn = (Button) weekLayout.getChildAt(i);
			btn.setTextColor(getResources().getColor(R.color.supervod_text_color_gray));
			if (id == i) {
				if(i==0)
					btn.setText(this.getResources().getString(R.string.today)+"\r\n"+DateUtil.getDateStr(i, "MM-dd"));
				else
					btn.setText(DateUtil.getWeekName(this, DateUtil.getDayOfWeek(i))+"\r\n"+DateUtil.getDateStr(i, "MM-dd"));
				btn.setTextColor(getResources().getColor(R.color.supervod_text_color_yellow));
				btn.setBackgroundResource(R.drawable.btn_tvback_left_focus);
			}else {
				if(i==0)
					btn.setText(this.getResources().getString(R.string.today));
				else
					btn.setText(DateUtil.getWeekName(this, DateUtil.getDayOfWeek(i)));
				btn.setBackgroundResource(R.drawable.btn_tvback_left);
			}
		}
	}

	/**
	 * AsyncTask获取电视节目单数据
	 * 
	 */
	private class GetProgramTask extends AsyncTask<String, Void, Integer> {
		private final int STATE_FINISH = 0; // 结束标志
		private final int STATE_EXCEPTION = 1; // 错误标志
		private String errorString = null;
		/**
		 * The result stays inside the task until onPostExecute copies it into program on the UI
		 * thread.
		 */
		private List<Program> programs = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The same dialog is shown for every load, including taps on a new day.
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			String channelId = params[0];
			String date = params[1];
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("channelId", channelId);
			map.put("date", date);
			try {
				Type type = new TypeToken<List<Program>>() {
				}.getType();
				programs = (List<Program>) application.downloadInstance
						.download(application.url_livetv_programs, map,
								HttpRequestType.Get, type);
			} catch (Exception e) {
				e.printStackTrace();
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			progressDialog.dismiss();
			switch (integer) {
			case STATE_FINISH:
				// Only the first element of the result is used. A null or empty result leaves the
				// day empty. The adapter's data changes here on the UI thread, just before
				// setListView tells it.
				if(programs != null && programs.size() > 0){
					program.setCurAsset(programs.get(0).getCurAsset());
					program.setPrograms(programs.get(0).getPrograms());
				} else {
					program.setPrograms(null);
				}
				setListView();
				break;
			case STATE_EXCEPTION:
				// No day counts as loaded, so a tap on the same day asks again.
				currIndex = -1;
				Dialog.showAlertDialog(alertBuilder, errorString);
				break;
			default:
				break;
			}
		}
	}

}
