/*
 * Runs a keyword search against the asset search URL on a background task and shows the matching
 * assets in a list. A segment bar of category buttons is built from the category ids found in the
 * results. onCreate takes the keyword and an optional classId from the launching intent and starts
 * the first SearchTask; the search button and segment taps start more tasks that reuse the shared
 * keyword, classId and flagclassid fields. Each finished task refills one shared result list in
 * place. The adapter, item-click handler and segment bar are built only while the adapter field is
 * null, so a new keyword search clears that field to rebuild them.
 */
package com.quadatec.supervod.activity.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.activity.detail.DetailShowStrategy;
import com.quadatec.supervod.adapter.ListshowAdapter;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.SearchAsset;
import com.quadatec.supervod.bean.SearchResult;
import com.quadatec.supervod.customview.SegmentButton;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.util.Dialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.searchresultshow)
public class SearchResultShow extends BaseActivity {

    @InjectView(R.id.search_return)
    Button search_return;
    @InjectView(R.id.search_segment)
    SegmentButton search_segment;
    @InjectView(R.id.search_noresult)
    TextView search_noresult;
    @InjectView(R.id.search_resullt_list)
    ListView search_resullt_list;
    @InjectView(R.id.search_text)
    TextView search_text;
    @InjectView(R.id.search_btn)
    Button search_btn;

    /**
     * Search text sent with each request; taken from the intent and replaced by the search button.
     */
    private String keyword;
    /**
     * Latest parsed response, written by SearchTask.doInBackground and read in onPostExecute and
     * initData.
     */
    private SearchResult listinfo;
    /**
     * Single list instance handed to the adapter; results are copied into it rather than replacing
     * it, so notifyDataSetChanged shows the new rows.
     */
    private List<SearchAsset> listresult;
    /**
     * Distinct category ids in first-seen order; index i matches segment button i + 1 because
     * button 0 is the all button.
     */
    private List<String> listcategory;
    /**
     * An empty string is sent when no category is chosen.
     */
    private String classId;// 当前分类id
    /**
     * Null until the first non-empty result; while null, the next successful task creates the
     * adapter and the category bar.
     */
    private BaseAdapter searchadapter;
    private Context context;
    private SuperVodApplication application;
    /**
     * True only when the intent carried a classId; then segment taps repeat the request with that
     * classId whatever button is chosen.
     */
    private boolean flagclassid = false;

    public SearchResultShow() {
        // Created before onCreate so the same list can be given to the adapter on the first
        // result.
        listresult = new ArrayList<SearchAsset>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        application = (SuperVodApplication) SearchResultShow.this
                .getApplication();

        keyword = getIntent().getStringExtra("keyword");

        // A classId extra fixes the category for this search; without it the search spans all
        // categories.
        if (getIntent().hasExtra("classId")) {
            classId = getIntent().getStringExtra("classId");
            flagclassid = true;
        } else {
            classId = "";
            flagclassid = false;
        }

        listTask();

        initListener();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:// 返回键
            // Focus is cleared first, and false is returned so this method does not consume the
            // back key.
            if (getWindow().getCurrentFocus() != null) {
                getWindow().getCurrentFocus().clearFocus();

            }
            ret = false;
            break;

        default:
            ret = super.onKeyDown(keyCode, event);

            break;
        }

        return ret;
    }

    private void initListener() {

        search_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 点击搜索
                if (search_text.getText().length() > 0) {
                    keyword = search_text.getText().toString();
                    // Resetting the adapter and flag makes the next result rebuild the list
                    // adapter and the category bar for the new keyword, and lets segment taps pick
                    // categories again.
                    classId = "";
                    searchadapter = null;
                    flagclassid = false;
                    listTask();
                } else {
                    Toast.makeText(context,
                            getResources().getString(R.string.search_tip),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        search_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 点击返回
                Desktop.switchActivityBack();
            }
        });
    }

    private void listTask() {
        new SearchTask().execute();
    }

    private void initData() {

        // Collects every category id of every result asset; e.g. assets with [a, b] and [b, c]
        // give [a, b, b, c], which the dedupe step turns into [a, b, c].
        List<String> listclass = new ArrayList<String>();

        for (int i = 0; i < listinfo.getAllResultAsset().size(); i++) {
            List<String> listcat = listinfo.getAllResultAsset().get(i)
                    .getClassId();
            for (int j = 0; j < listcat.size(); j++) {
                listclass.add(listcat.get(j));
            }
        }
        // 移除重复的category
        listcategory = removeDuplicateWithOrder(listclass);
        // 分类栏目每次加载前都先清空
        search_segment.clearAllButton();
        // always add 全部
        search_segment.newButton(getResources().getString(R.string.list_all));
        // default choose 全部
        search_segment.selectButton(0);
        if (listcategory.size() > 0) {
            for (Iterator iter = listcategory.iterator(); iter.hasNext();) {
                String classid = iter.next().toString();
                // Each button label is looked up by category id in the application's
                // share_data_classId map.
                search_segment.newButton(application.share_data_classId
                        .get(classid));
            }
        }

        // button change listener
        // change category to fetch different results
        search_segment
                .setOnSegmentChangedListener(new SegmentButton.OnSegmentChangedListener() {
                    @Override
                    public void onSegmentChanged(int position) {
                        if (flagclassid == true) {

                            listTask();
                        } else {
                            // Position 0 is the all button, so position p maps to listcategory[p -
                            // 1]; with categories [a, b], tapping position 2 selects b.
                            if (position == 0) {
                                classId = "";
                            } else {
                                classId = listcategory.get(position - 1);
                            }

                            listTask();

                        }

                    }

                });

    }

    /**
     * Keeps the first occurrence of each string in its original order, e.g. [a, b, a, c] becomes
     * [a, b, c], since the set's add returns false for repeats. The given list is cleared and
     * refilled, so the caller gets back the same list object.
     */
    private List<String> removeDuplicateWithOrder(List<String> list) {
        HashSet<String> set = new HashSet<String>();
        List<String> newList = new ArrayList<String>();
        for (Iterator<String> iter = list.iterator(); iter.hasNext();) {
            String element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        list.clear();
        list.addAll(newList);
        return list;
    }

    /**
     * Shows a progress dialog, downloads a SearchResult for the current keyword and classId off
     * the UI thread, then updates the views on the UI thread.
     */
    private class SearchTask extends AsyncTask<String, Void, Integer> {
        private ProgressDialog mProgressDlg;
        private final int STATE_FINISH = 0;
        private final int STATE_EXCEPTION = 1;
        private String errorString = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDlg = Dialog.initProgress(mProgressDlg, context);
            mProgressDlg.show();
        }

        @Override
        protected Integer doInBackground(String... arg0) {

            // The Gson TypeToken gives the downloader the type to parse the response into.
            Type typ = new TypeToken<SearchResult>() {
            }.getType();

            int status = STATE_FINISH;

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("keyword", keyword);
            // classId is always sent, as an empty string when unfiltered.
            map.put("classId", classId);

            try {
                listinfo = (SearchResult) application.downloadInstance
                        .download(application.url_asset_search, map,
                                HttpRequestType.Get, typ);

            } catch (Exception e) {
                // Failures become a status code plus a message so onPostExecute can report them on
                // the UI thread.
                status = STATE_EXCEPTION;
                e.printStackTrace();
                errorString=application.errorCodeInstance.getErrorString(e);
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            mProgressDlg.dismiss();

            switch (result) {
            case STATE_FINISH:
                // A null response, a response whose iSuccess() is false, or an empty asset list
                // all lead to the no-result text.
                if (listinfo != null && listinfo.iSuccess()
                        && listinfo.getAllResultAsset().size() > 0) {
                    search_resullt_list.setVisibility(View.VISIBLE);
                    search_segment.setVisibility(View.VISIBLE);
                    search_noresult.setVisibility(View.GONE);
                    listresult.clear();
                    listresult.addAll(listinfo.getAllResultAsset());

                    // initData runs only here, so the category bar reflects the first result set
                    // for a keyword, not later category-filtered ones.
                    if (searchadapter == null) {
                        searchadapter = new ListshowAdapter(context, listresult);
                        search_resullt_list.setAdapter(searchadapter);

                        search_resullt_list
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {

                                        // arg2 is the clicked row position, used to look up the
                                        // asset id in the shared result list.
                                        DetailShowStrategy detail = DetailShowStrategy
                                                .getInstanceDetail();
                                        detail.showListDetail(application,
                                                context, listresult.get(arg2)
                                                        .getId());

                                    }
                                });

                        initData();
                    }

                    searchadapter.notifyDataSetChanged();

                } else {
                    search_resullt_list.setVisibility(View.GONE);
                    search_segment.setVisibility(View.GONE);
                    search_noresult.setVisibility(View.VISIBLE);
                    search_noresult.setText(getResources().getString(
                            R.string.search_nosearch));
                }

                break;

            case STATE_EXCEPTION:
                Dialog.showMessage(context, errorString);
                break;

            default:
                break;
            }

        }

    }
}
