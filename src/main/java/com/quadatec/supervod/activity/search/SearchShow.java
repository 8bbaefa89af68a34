/*
 * Fetches hot search keywords grouped by category when the page opens and lists them. The user can
 * either type a keyword or tap a listed one to open SearchResultShow. A single SearchTask, started
 * in onCreate, downloads a list of maps from category to keyword names; changeMapSearchToList
 * flattens that into Search items plus a parallel list of category ids. The adapter's
 * SearchListener reads both lists at the same position to pass the keyword and its category id to
 * the results page, while the search button passes only the typed keyword.
 */
package com.quadatec.supervod.activity.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.base.BaseActivity;
import com.quadatec.supervod.activity.desktop.Desktop;
import com.quadatec.supervod.adapter.SearchAdapter;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.Search;
import com.quadatec.supervod.httprequest.HttpRequestType;
import com.quadatec.supervod.util.Dialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.searchshow)
public class SearchShow extends BaseActivity {

    @InjectView(R.id.search_return)
    Button search_return;
    @InjectView(R.id.search_btn)
    Button search_btn;
    @InjectView(R.id.search_list)
    ListView search_list;
    private SearchAdapter searchadapter;
    private String keyword;
    private String classId;
    @InjectView(R.id.search_text)
    EditText search_text;

    private Context context;
    private SuperVodApplication application;

    /**
     * Raw response; each map holds category keys mapped to their keyword names.
     */
    private List<Map<String, List<String>>> listmapSearch;
    /**
     * One Search per map entry, in the order the entries are read.
     */
    private List<Search> list_search;

    /**
     * Category id for the entry of list_search at the same index.
     */
    private ArrayList<String> list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        application = (SuperVodApplication) context.getApplicationContext();

        new SearchTask().execute();

        search_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 点击搜索
                if (search_text.getText().length() > 0) {
                    keyword = search_text.getText().toString();
                    Intent intent = new Intent(context,
                            SearchResultShow.class);
                    // No classId is sent, so the results page searches all categories and builds
                    // its own category bar.
                    intent.putExtra("keyword", keyword);
                    Desktop.startActivity("SearchResultShow", intent);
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:// 返回键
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

    private class SearchTask extends AsyncTask<Void, Void, Integer> {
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
        protected Integer doInBackground(Void... params) {
            int status = STATE_FINISH;
            Type typ = new TypeToken<List<Map<String, List<String>>>>() {
            }.getType();

            Map<String, Object> map = new HashMap<String, Object>();
            // Fixed sizes 10 and 5 are sent under classSize and keywordSize.
            map.put("classSize", 10);
            map.put("keywordSize", 5);
            try {
                listmapSearch = (List<Map<String, List<String>>>) application.downloadInstance
                        .download(application.url_search_keyword, map,
                                HttpRequestType.Get, typ);

            } catch (Exception e) {
                status = STATE_EXCEPTION;
                e.printStackTrace();
                errorString=application.errorCodeInstance.getErrorString(e);
            }

            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The dialog is dismissed only if it is still showing.
            if (mProgressDlg.isShowing()) {
                mProgressDlg.dismiss();
            }
            switch (result) {
            case STATE_FINISH:
                changeMapSearchToList();

                // The adapter is built once; this task is started only from onCreate.
                if (searchadapter == null) {

                    searchadapter = new SearchAdapter(context, list_search,
                            application);
                    searchadapter
                            .setSearchListener(new SearchAdapter.SearchListener() {

                                @Override
                                public void onSearchButtonChange(int pos,
                                        int posName) {
                                    // pos picks the category row and posName the keyword within
                                    // it; e.g. with rows A:[x, y] and B:[z], pos 1 and posName 0
                                    // give keyword z and classId B.
                                    keyword = list_search.get(pos).getName()
                                            .get(posName);
                                    classId = list.get(pos);
                                    Intent intent = new Intent(context,
                                            SearchResultShow.class);
                                    intent.putExtra("keyword", keyword);
                                    // Passing classId makes SearchResultShow set flagclassid and
                                    // keep that category.
                                    intent.putExtra("classId", classId);
                                    Desktop.startActivity("SearchResultShow", intent);
                                }
                            });
                    search_list.setAdapter(searchadapter);
                }
                break;
            case STATE_EXCEPTION:
                // Errors here are shown as a short toast rather than a dialog.
                Toast.makeText(context,errorString,Toast.LENGTH_SHORT).show();
                break;

            default:
                break;

            }
        }

    }

    /**
     * Flattens the response: for each map in turn, every entry becomes a Search whose category is
     * the key and whose names are the value list. Each category is then appended to list, so list
     * and list_search line up by index. If the response is null or empty, list_search ends up an
     * empty list.
     */
    private void changeMapSearchToList() {
        list_search = new ArrayList<Search>();

        if (listmapSearch != null && listmapSearch.size() > 0) {
            for (int i = 0; i < listmapSearch.size(); i++) {
                Map<String, List<String>> mapSearch = listmapSearch.get(i);

                Set set = mapSearch.entrySet();

                for (Iterator iter = set.iterator(); iter.hasNext();) {

                    Map.Entry e = (Map.Entry) iter.next();
                    Search search =new Search();
                    search.setCategory(e.getKey().toString());
                    search.setName((List<String>) e.getValue());
                    list_search.add(search);
                }

            }
        }
        if (list_search != null && list_search.size() > 0) {
            for (int j=0;j<list_search.size();j++) {
                list.add(list_search.get(j).getCategory().toString());
            }
        }
    }

}
