/*
 * Shows search results as a category label followed by the result's names, packed into rows of
 * clickable segments. A row holds names whose lengths stay within 13, counting one more for each
 * name after it. A tap on a segment reports the result position and that name's index in the full
 * list to the SearchListener.
 */
package com.quadatec.supervod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.application.SuperVodApplication;
import com.quadatec.supervod.bean.Search;
import com.quadatec.supervod.customview.SearchSegment;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
    private Context context;
    private List<Search> list_search;
    private SuperVodApplication application;

    public SearchAdapter(Context context, List<Search> list_search, SuperVodApplication application) {
        this.context = context;
        this.list_search = list_search;
        this.application = application;
    }

    @Override
    public int getCount() {
        return list_search.size();
    }

    @Override
    public Object getItem(int position) {
        return list_search.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.search_item, null);
        TextView search_tv = (TextView) convertView.findViewById(R.id.search_tv);
        // The label is looked up in the application's share_data_classId map by the category's
        // string form, and shown in brackets.
        search_tv.setText("[" + application.share_data_classId.get(list_search.get(position).getCategory().toString()) + "] ");
        LinearLayout search_linear = (LinearLayout) convertView.findViewById(R.id.search_linear);
        // maximum characters per segment row
        int length = 13;
        int searchpos = 0;
        int totalSearchpos = 0;
        // Clears the segment rows that a recycled view kept from an earlier result.
        search_linear.removeAllViews();

        // Each pass builds one row. searchpos is -1 after a row that took every remaining name,
        // which ends the method at the next pass. Every row takes at least one name, so the name
        // count bounds the number of passes.
        for (int j = 0; j < list_search.get(position).getName().size(); j++) {
            if (searchpos == -1)
                return convertView;
            searchpos = -1;
            int totalLength = 0;
            final SearchSegment search_button = new SearchSegment(context);
            for (int i = totalSearchpos; i < list_search.get(position).getName().size(); i++) {
                totalLength += list_search.get(position).getName().get(i).length();
                final int pos = position;
                final int searchIndex = totalSearchpos;
                // The index within this row is offset by the row's first name index, giving the
                // index in the full name list.
                search_button.setOnSegmentChangedListener(new SearchSegment.OnSegmentChangedListener() {

                    @Override
                    public void onSegmentChanged(int index) {
                        int indexPos = index + searchIndex;
                        // searchListener must be set before any segment is tapped, because it is
                        // called without a null check.
                        searchListener.onSearchButtonChange(pos, indexPos);
                    }
                });
                // With name lengths 5, 6 and 4, the first row takes 5 (total 6 with the separator)
                // and 6 (total 13). Adding 4 makes 17, so the third name starts the next row.
                if (totalLength <= length) {
                    search_button.newButton(list_search.get(position).getName().get(i), false);
                    totalLength = totalLength + 1;
                } else {
                    // A name that alone is longer than 13 is still placed, with true as the second
                    // argument, and the next row starts after it.
                    if (i == totalSearchpos) {
                        search_button.newButton(list_search.get(position).getName().get(i), true);
                        searchpos = i + 1;
                    } else {
                        searchpos = i;
                    }
                    totalSearchpos = searchpos;
                    break;
                }
            }
            search_linear.addView(search_button);
        }
        return convertView;
    }

    private SearchListener searchListener;

    public interface SearchListener {
        public void onSearchButtonChange(int position, int segmentIndex);
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }
}
