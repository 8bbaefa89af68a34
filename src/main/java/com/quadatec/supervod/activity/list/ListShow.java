/*
 * Shows a paged list of media assets for one channel at a time, with a popup grid to switch
 * channels and a popup stack of filter rows. Channels and their categories come from
 * share_data_classes on the application object. The chosen channel index, the filter values and
 * the page number live in fields of the activity. Each channel switch, filter change or footer
 * pull updates those fields and starts ListMediaAssertTask, which reads them in the background,
 * fetches one page, and then either replaces or extends the shown list.
 */
package com.quadatec.supervod.activity.list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.detail.DetailShowStrategy;
import com.quadatec.supervod.activity.search.SearchShow;
import com.quadatec.supervod.adapter.ListchannelAdapter;
import com.quadatec.supervod.adapter.ListshowAdapter;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.Category;
import com.quadatec.supervod.bean.ListAssets;
import com.quadatec.supervod.bean.MediaAsset;
import com.quadatec.supervod.customview.CategoryView;
import com.quadatec.supervod.customview.PullToRefreshView;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.util.Dialog;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 节目列表页面
 */
@ContentView(R.layout.listshow)
public class ListShow extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener {
	private SuperVodApplication application;
	
	/**
	 * One map per channel for the channel grid adapter. setChannelData refills it in place, so the
	 * adapter keeps holding the same list.
	 */
	private List<Map<String, String>> listmap;
	/**
	 * Filter rows in display order: index 0 is definition, 1 is sort direction, 2 up to size-2
	 * match listcaCategories shifted by two, and the last is the sort-key row.
	 */
	private List<CategoryView> listcategory = new ArrayList<CategoryView>();
	private List<Category> listcaCategories;
	@InjectView(R.id.listshow_list)
	ListView listshow_list;
	@InjectView(R.id.listshow_channel)
	Button listshow_channel;
	@InjectView(R.id.listshow_category)
	Button listshow_category;
	@InjectView(R.id.listshow_search)
	ImageButton listshow_search;
	@InjectView(R.id.listshow_title)
	TextView listshow_title;
	@InjectView(R.id.lineary_channel)
	LinearLayout lineary_channel;
	@InjectView(R.id.main_pull_refresh_view)
	PullToRefreshView mPullToRefreshView;
	@InjectView(R.id.lineary_category)
	LinearLayout lineary_category;
	
	private Context context;
	private BaseAdapter channeladapter;
	private ListshowAdapter listshowAdapter;
	private int channelpos=0;
	/**
	 * The list the adapter shows. After the first load it is cleared and refilled in place rather
	 * than replaced, so the adapter keeps seeing it.
	 */
	private List<MediaAsset> mediaAssetList;
	/**
	 * Comma-joined values of the chosen category buttons, sent as the category parameter. Empty
	 * values are skipped.
	 */
	private String category;
	
	/**
	 * Page count from the last successful load, used to stop footer loads at the last page.
	 */
	private int numps=1;
	/**
	 * Class id of the list on screen. Each result is compared with it to tell a new channel from
	 * more pages of the same one.
	 */
	private String lastClassId;
	
	/**
	 * Set by any filter change so the next result replaces the list instead of being appended. It
	 * is cleared once that result is applied.
	 */
	private boolean categoryFlag=false;
	private String sortKey="01";
	/**
	 * 1 for the first sort-direction option, 0 for the second.
	 */
	private int sortType=1;
	/**
	 * Null leaves videoType out of the request. It is null at start and after a channel change
	 * until a definition is picked, while the first definition option sends an empty string.
	 */
	private String videoType;
	/**
	 * Page size, sent as ps and used to derive numps.
	 */
	private int ps=20;
	/**
	 * 1-based page number of the next request.
	 */
	private int p=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context=this;
		application=(SuperVodApplication) getApplication();
		// The title shows the first channel, matching channelpos 0.
		if(application.share_data_classes!=null&&application.share_data_classes.size()>0){
			listshow_title.setText(application.share_data_classes.get(0).getName());
		}
		
		// Order matters here: initCategoryData fills category before initListData starts the first
		// load, which sends that value.
		initChannel();
		initCategoryData();
		initListData();
		initListener();
		initLoadUI();
	}
	
	private void initLoadUI() {
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		
	}

	/**
	 * 频道初始化
	 */
	private void initChannel() {
		listmap=new ArrayList<Map<String,String>>();
		
		setChannelData();
		
		// The grid is inflated once and kept in lineary_channel. Later opens only refresh listmap
		// and notify the adapter.
		LinearLayout channelLayout =(LinearLayout)getLayoutInflater().inflate(R.layout.listshow_category_grid, null);
		GridView grid=(GridView) channelLayout.findViewById(R.id.grid);
		channeladapter=new ListchannelAdapter(context, listmap);
		grid.setAdapter(channeladapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				lineary_channel.setVisibility(View.GONE);
				listshow_channel.setSelected(false);
				// Tapping the current channel only closes the menu. A new channel rebuilds the
				// category rows, resets definition, sorting and paging, and reloads.
				if(channelpos!=position){
					
					channelpos=position;
					listshow_title.setText(application.share_data_classes.get(channelpos).getName());
					setCategory(channelpos);
					setCategoryListener();
					
					videoType=null;
					sortKey="01";
					sortType=1;
					p=1;
					
					// Scroll back to the top, because the reloaded result replaces the old list.
					listshow_list.setSelection(0);
					listTask();
				}
			}
			
		});
		lineary_channel.addView(channelLayout);
	}

	/**
	 * 设置频道数据
	 */
	private void setChannelData() {
		listmap.clear();
		if(application.share_data_classes!=null&&application.share_data_classes.size()>0){
			for(int i=0;i<application.share_data_classes.size();i++){
				Map<String ,String> map=new HashMap<String, String>();
				map.put("name", application.share_data_classes.get(i).getName());
				map.put("image", application.share_data_classes.get(i).getImage());
				map.put("imageselected", application.share_data_classes.get(i).getImageSelected());
				// Only the entry at channelpos gets state "true", so reopening the grid highlights
				// the current channel.
				if(i==channelpos){
					map.put("state", "true");
				}else{
					map.put("state", "false");
				}
				listmap.add(map);
			}
		}
	}
	
	/**
	 * 初始分类
	 */
	private void initCategoryData(){
		setCategory(channelpos);
		setCategoryListener();
	}
	
	/**
	 * 节目列表初始化
	 */
	private void initListData() {
		listTask();
		
		listshow_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DetailShowStrategy ds=DetailShowStrategy.getInstanceDetail();
				// The tapped position indexes mediaAssetList, which is the list backing the
				// adapter.
				ds.showListDetail(application, context, mediaAssetList.get(position).getId());
			}
		});
		
		//隐藏菜单
		listshow_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// Returning false lets the list still scroll and receive item clicks after the
            	// menus close.
            	lineary_category.setVisibility(View.GONE);
				lineary_channel.setVisibility(View.GONE);
				listshow_channel.setSelected(false);
				listshow_category.setSelected(false);
                return false;
            }
        });
	}

	private void listTask(){
		ListMediaAssertTask listMediaAssert=new ListMediaAssertTask();
		// The class id of the current channel is the task's only parameter and becomes the tail of
		// the request URL.
		listMediaAssert.execute(application.share_data_classes.get(channelpos).getClassId());
	}
	
	/**
	 * 事件初始
	 */
	private void initListener() {
		listshow_channel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only one menu is open at a time: the category menu closes before the channel
				// menu toggles. The channel data is rebuilt on open so its highlight follows
				// channelpos.
				if(lineary_category.getVisibility()==View.VISIBLE){
					lineary_category.setVisibility(View.GONE);
					listshow_category.setSelected(false);
				}
				if(lineary_channel.getVisibility()==View.GONE){
					lineary_channel.setVisibility(View.VISIBLE);
					listshow_channel.setSelected(true);
					setChannelData();
					channeladapter.notifyDataSetChanged();
				}else{
					lineary_channel.setVisibility(View.GONE);
					listshow_channel.setSelected(false);
				}
			}
		});
		
		listshow_category.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(lineary_channel.getVisibility()==View.VISIBLE){
					lineary_channel.setVisibility(View.GONE);
					listshow_channel.setSelected(false);
				}
				if(lineary_category.getVisibility()==View.VISIBLE){
					lineary_category.setVisibility(View.GONE);
					listshow_category.setSelected(false);
				}else{
					lineary_category.setVisibility(View.VISIBLE);
					listshow_category.setSelected(true);
				}
			}
		});
		
		listshow_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context,SearchShow.class);
				Desktop.startActivity("SearchShow", intent);
			}
		});
	}
	
	/**
	 * 设置分类菜单
	 */
	private void setCategory(int position){
		// Rows are rebuilt from scratch for the given channel, so old rows and their listeners are
		// dropped.
		listcategory.clear();
		lineary_category.removeAllViews();
		
		LinearLayout titleLayout =(LinearLayout)getLayoutInflater().inflate(R.layout.listshow_category_title, null);
		CategoryView categoryviwe1 =(CategoryView )titleLayout.findViewById(R.id.categoryviwe1);
		CategoryView categoryviwe2 =(CategoryView )titleLayout.findViewById(R.id.categoryviwe2);

		List<String> videoTypeList =new ArrayList<String>();
		videoTypeList.add(context.getResources().getString(R.string.list_all));
		videoTypeList.add(context.getResources().getString(R.string.list_hd));
		videoTypeList.add(context.getResources().getString(R.string.list_sd));
		categoryviwe1.newButon(videoTypeList);
		categoryviwe1.selectButton(0);
		listcategory.add(0,categoryviwe1);
		lineary_category.addView(titleLayout);
		
		List<String> sortList =new ArrayList<String>();
		sortList.add(context.getResources().getString(R.string.desc));
		sortList.add(context.getResources().getString(R.string.asorder));
		categoryviwe2.newButon(sortList);
		categoryviwe2.selectButton(0);
		listcategory.add(1,categoryviwe2);
		
		listcaCategories=application.share_data_classes.get(position).getCategoryList();
		if(listcaCategories!=null&&listcaCategories.size()>0){
			for (int i = 0; i < listcaCategories.size(); i++) {
				CategoryView categoryView =new CategoryView(context);
				// A category with no key labels still gets an empty row, so row i+2 keeps lining
				// up with listcaCategories.get(i) for initCategory.
				if(listcaCategories.get(i).keyList!=null&&listcaCategories.get(i).keyList.size()>0){
					
					categoryView.newButon(listcaCategories.get(i).keyList);
					categoryView.selectButton(0);
				}
				listcategory.add(i+2,categoryView);
				lineary_category.addView(categoryView);
			}
		}
		
		List<String> sortList1 =new ArrayList<String>();
		sortList1.add(context.getResources().getString(R.string.default_all));
		sortList1.add(context.getResources().getString(R.string.newest));
		sortList1.add(context.getResources().getString(R.string.hottest));
		sortList1.add(context.getResources().getString(R.string.grade));
		sortList1.add(context.getResources().getString(R.string.letter));
		CategoryView categoryView =new CategoryView(context);
		categoryView.newButon(sortList1);
		categoryView.selectButton(0);
		// The sort-key row is added last, which initSortKey relies on by taking the last element.
		listcategory.add(listcategory.size(),categoryView);
		lineary_category.addView(categoryView);
	}
	
	private void setCategoryListener(){
		// setCategory adds at least three rows, so this check passes after it runs. Resetting
		// category to empty lets initCategory start the join afresh.
		if(listcategory!=null&&listcategory.size()-2>0){
			category="";
			p=1;
			
			//清晰度与升降序
			initHdAndCategoryListener();
			//节目分类菜单
			initCategory();
			//排序方式
			initSortKey();
		}
	}

	private void initSortKey() {
		// The five options map to sortKey "01" to "05" by position; for example, the third option
		// sends "03".
		listcategory.get(listcategory.size()-1).setOnCategoryListener(new CategoryView.OnCategoryListener() {
			
			@Override
			public void onCategoryChange(int position) {
				switch (position) {
				case 0:
					sortKey="01";
					break;
				case 1:
					sortKey="02";
					break;
				case 2:
					sortKey="03";
					break;	
				case 3:
					sortKey="04";
					break;	
				case 4:
					sortKey="05";
					break;	

				default:
					break;
				}
				
				// categoryFlag makes the new first page replace the list instead of being appended
				// to it.
				categoryFlag=true;
				p=1;
				listTask();
			}
		});
	}

	private void initHdAndCategoryListener() {
		// Definition row: the first option sends an empty videoType, the second "HD" and the third
		// "SD".
		listcategory.get(0).setOnCategoryListener(new CategoryView.OnCategoryListener() {
			
			@Override
			public void onCategoryChange(int position) {
				switch (position) {
				case 0:
					videoType="";
					break;
				case 1:
					videoType="HD";
					break;
				case 2:
					videoType="SD";
					break;	

				default:
					break;
				}
				categoryFlag=true;
				p=1;
				listTask();
			}
		});
		listcategory.get(1).setOnCategoryListener(new CategoryView.OnCategoryListener() {
			
			@Override
			public void onCategoryChange(int position) {
				switch (position) {
				case 0:
					sortType=1;
					break;
				case 1:
					sortType=0;
					break;
				default:
					break;
				}
				categoryFlag=true;
				p=1;
				listTask();
			}
		});
	}

	private void initCategory(){
		final String[] selected_category;
		
		// Number of category rows: all rows minus the two leading rows and the trailing sort row.
		// With two categories, listcategory has five rows, so this is 2 and selected_category has
		// 3 slots, with the last slot unused.
		final int more_menu_row =listcategory.size()-2-1;
		selected_category =new String[listcategory.size()-2];
		// The first value of each category row is joined with commas to form the initial category
		// filter; as in the rebuilt filter, empty values are left out.
		for (int i = 0; i < more_menu_row; i++) {
			if(listcaCategories.size()>0&&selected_category.length>0&&listcaCategories.get(i).valueList.size()>0){
				selected_category[i]=listcaCategories.get(i).valueList.get(0);
			}
			
			if(selected_category[i]==null||"".equals(selected_category[i])){
				continue;
			}
			if("".equals(category)){
				category+=selected_category[i];
			}else{
				category+=","+selected_category[i];
			}
		}
		
		for (int i = 0; i < more_menu_row; i++) {
			// Copied to a final local so each listener remembers which category row it belongs to.
			final int value=i;
			listcategory.get(i+2).setOnCategoryListener(new CategoryView.OnCategoryListener() {

				@Override
				public void onCategoryChange(int position) {
					category="";
					boolean flag=false;
					// The tapped button's position indexes that category's valueList. Other rows
					// keep their last chosen value in selected_category.
					selected_category[value]=listcaCategories.get(value).valueList.get(position);
					// 空值不参与拼接，逗号只加在两个非空值之间
					for(int j=0;j<more_menu_row;j++){
						// flag stays true while nothing has been appended yet, so the first
						// non-empty value goes in without a comma. For values "", "x", "", "y" the
						// result is "x,y".
						if(j==0){
							if(selected_category[j]!=null&&!"".equals(selected_category[j])){
								flag=false;
								category+=selected_category[j];
							}else {
								flag=true;
							}
						}else {
							if(flag){
								if(selected_category[j]!=null&&!"".equals(selected_category[j])){
									flag=false;
									category+=selected_category[j];
								}else{
									flag=true;
								}
							}else{
								if(selected_category[j]!=null&&!"".equals(selected_category[j])){
									flag=false;
									category+=","+selected_category[j];
								}else{
									flag=false;
								}
							}
						}
					}
					categoryFlag=true;
					p=1;
					listTask();
				}
			});
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// On the last page nothing is fetched. The pull view gets setFlag(true), just as when a
		// load reaches the last page.
		if(p==numps){
			mPullToRefreshView.setFlag(true);
			mPullToRefreshView.onFooterRefreshComplete();
		}else{
			// Example: with numps 3 and p 1, p becomes 2, and that page is appended because the
			// class id is unchanged and categoryFlag is false.
			p++;
			mPullToRefreshView.setFlag(false);
			mPullToRefreshView.onFooterRefreshComplete();
			listTask();
		}
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// A header pull reloads nothing. After one second it completes the pull with the current
		// time as its text.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				Calendar calendar=Calendar.getInstance();
				Date date = calendar.getTime();
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				mPullToRefreshView.onHeaderRefreshComplete(sdf.format(date));
			}
		}, 1000);
	}

	/**
	 * 节目列表任务
	 */
	private class ListMediaAssertTask extends AsyncTask<String, Void, Integer>{
		
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute for both outcomes.
		 */
		ProgressDialog mProgressDlg;
		private String classId;
		private ListAssets listinfo;
		private String errorString = null;

		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		
		@Override
		protected void onPreExecute() {
			mProgressDlg = Dialog.initProgress(mProgressDlg, context);
			mProgressDlg.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Kept so onPostExecute can compare it with lastClassId.
			classId=params[0];
			Type resp_listAssets = new TypeToken<ListAssets>(){}.getType();
			
			// The filter and paging fields are read as they stand when the background work runs.
			Map<String, Object> params_listAssets = new HashMap<String, Object>();
			params_listAssets.put("category", category);
			params_listAssets.put("sortKey", sortKey);
			params_listAssets.put("sortType", sortType);
			if(videoType!=null){
				params_listAssets.put("videoType", videoType);
			}
			params_listAssets.put("ps", ps);
			params_listAssets.put("p", p);
			try {
				// The response is parsed into ListAssets through the TypeToken. Any exception
				// becomes STATE_EXCEPTION, with a message kept for the UI thread.
				listinfo=(ListAssets)application.downloadInstance.download(application.url_asset_list+classId, params_listAssets, HttpRequestType.Get, resp_listAssets);
			} catch (Exception e) {
				e.printStackTrace();
				errorString=application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mProgressDlg.dismiss();
			switch (result) {
			case STATE_FINISH:
					// Page count is total / ps rounded up, and at least 1: 45 items with ps 20
					// give 3 pages, 20 items give 1, and 0 items give 1 page.
					numps=Math.max(1,(listinfo.getTotalNum()+ps-1)/ps);
					// setFlag(true) marks the last page, matching what onFooterRefresh does when p
					// already equals numps.
					if(p==numps){
						mPullToRefreshView.setFlag(true);
					}else{
						mPullToRefreshView.setFlag(false);
					}
					// On the first result, the adapter wraps the returned list itself. Later
					// results change that same list in place.
					if(listshowAdapter==null){
						mediaAssetList=listinfo.getMediaAssetList();
						listshowAdapter=new ListshowAdapter(context, mediaAssetList);
						listshow_list.setAdapter(listshowAdapter);
						lastClassId=classId;
					}else{
						// Same channel: after a filter change the list is cleared so the new first
						// page replaces it; otherwise the page is appended.
						if(classId.equalsIgnoreCase(lastClassId)){
							if(categoryFlag){
								if(mediaAssetList!=null){
									mediaAssetList.clear();
								}
								categoryFlag=false;
							}
							if(mediaAssetList!=null){
								if(listinfo!=null){
									mediaAssetList.addAll(listinfo.getMediaAssetList());
								}
							}
						}else{
							// A different channel replaces the list and becomes the new
							// lastClassId.
							mediaAssetList.clear();
							mediaAssetList.addAll(listinfo.getMediaAssetList());
							lastClassId=classId;
						}
						listshowAdapter.notifyDataSetChanged();
					}
					break;
			case STATE_EXCEPTION:
				// Only a footer load asks for a page past 1; a failed one is asked for again on the
				// next pull.
				if(p>1){
					p--;
				}
				// The message comes from the error mapping done in doInBackground.
				Dialog.showMessage(context,errorString);
				break;
			default:
				break;
			}
		}
	}

	
}
