/*
 * Wraps a horizontally scrolling SegmentButton, inflated from a layout, in this horizontal
 * LinearLayout and turns its selection changes into category callbacks. newButon must run first:
 * it creates the segment that clearView and selectButton use, and fills it with one button per
 * string. When a segment button is picked, the segment's index is passed unchanged to the
 * OnCategoryListener, which must be set before the user taps.
 */
package com.quadatec.supervod.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.quadatec.supervod.activity.R;

import java.util.List;

public class CategoryView extends LinearLayout {

    private OnCategoryListener onCategoryListener;
    private SegmentButton segment;

    private Context context;

    public void setOnCategoryListener(OnCategoryListener onCategoryListener)
    {
        this.onCategoryListener = onCategoryListener;
    }

    public CategoryView(Context content) {
        super(content);
        this.context = content;
    }

    public CategoryView(Context content, AttributeSet attr) {
        super(content, attr);
        this.context = content;
    }

    public CategoryView(Context content, AttributeSet attr, int defStyle)
    {
        super(content, attr, defStyle);
        this.context = content;
    }

    /**
     * Each call inflates and adds another scroll view to this layout. A null or empty list still
     * adds the row, but it has no buttons.
     */
    public void newButon(List<String> strlist)
    {
        HorizontalScrollView allview = (HorizontalScrollView) inflate(context,R.layout.categoryview, null);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(allview);
        segment = (SegmentButton) allview.findViewById(R.id.segment);
        if (strlist != null && strlist.size() > 0) {
            for (int i = 0; i < strlist.size(); i++) {
                segment.newButton(strlist.get(i).toString());
                segment.setOnSegmentChangedListener(new SegmentButton.OnSegmentChangedListener() {
                    @Override
                    public void onSegmentChanged(int selectIndex) {
                        onCategoryListener.onCategoryChange(selectIndex);
                    }
                });
            }
        }

    }

    public void clearView(){
        segment.clearAllButton();
    }

    public void selectButton(int position){
        segment.selectButton(position);
    }


    public interface OnCategoryListener {
        public void onCategoryChange(int itemIndex);
    }
}
