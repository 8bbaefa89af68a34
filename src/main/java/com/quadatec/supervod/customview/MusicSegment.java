/*
 * Stacks single-button items vertically, one per newButton call, numbered from 0 in the order they
 * are added. A click moves the selected state to that button and reports its number to the
 * OnSegmentChangedListener. selectButton moves the selection from code without any callback, and
 * clearAllButton empties the list.
 */
package com.quadatec.supervod.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quadatec.supervod.activity.R;

import java.util.HashMap;
import java.util.Map;

public class MusicSegment extends LinearLayout {

    private OnSegmentChangedListener onSegmentChangedListener;

    private Map<Button, Integer> buttonIndexMap = new HashMap<Button, Integer>();
    private Map<Integer, Button> indexButtonMap = new HashMap<Integer, Button>();
    /**
     * Starts at 0, so the first selectButton unselects button 0, which must already have been
     * added.
     */
    private int lastIndex;
    private Context context;
    private int indexValue;
    private int selectIndex;

    public MusicSegment(Context content) {
        super(content);
        this.context = content;
        indexValue = 0;
    }

    public MusicSegment(Context content, AttributeSet attr) {
        super(content, attr);
        this.context = content;
        indexValue = 0;
    }

    /**
     * Each item comes from its own inflated layout; the button inside it is what gets numbered and
     * selected.
     */
    public void newButton(String text) {
        LinearLayout linear = (LinearLayout) inflate(context,R.layout.listdetail_music_item, null);
        this.setOrientation(LinearLayout.VERTICAL);
        this.addView(linear);
        Button textBtn = (Button) linear.findViewById(R.id.textBtn);
        textBtn.setText(text);
        buttonIndexMap.put(textBtn, indexValue);
        indexButtonMap.put(indexValue, textBtn);
        indexValue++;
        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The number is looked up from the clicked view. The listener must be set
                    // before any click.
                    selectIndex = buttonIndexMap.get(v);
                    selectButton(selectIndex);
                    onSegmentChangedListener.onSegmentChanged(selectIndex);
            }
        });
    }

    public void clearAllButton() {
        buttonIndexMap.clear();
        indexButtonMap.clear();
        selectIndex = 0;
        indexValue = 0;
        lastIndex = 0;
        // Removes the items, and numbering restarts at 0 for the next newButton.
        this.removeAllViews();

    }

    /**
     * Picking the index that is already selected unselects and then reselects the same button, so
     * it stays selected.
     */
    public void selectButton(int index) {
        indexButtonMap.get(lastIndex).setSelected(false);
        indexButtonMap.get(index).setSelected(true);
        lastIndex = index;
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener l) {
        onSegmentChangedListener = l;
    }

    public interface OnSegmentChangedListener {
        public void onSegmentChanged(int itemIndex);
    }
}
