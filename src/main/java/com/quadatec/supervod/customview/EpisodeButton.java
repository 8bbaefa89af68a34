/*
 * Lays out episode buttons in up to three rows of five, built from a list of maps. Each map's
 * "text" entry labels a button, and its "enable" entry disables the button when it is the string
 * "false". Each button gets a running index held in two maps, button to index and index to button,
 * so a click can find its index and selectButton can find its button. A click marks that button
 * selected, unselects the previous one and reports the index to the EpisodeClickListener.
 * clearAllButton empties the maps and views so indexes start again at 0.
 */
package com.quadatec.supervod.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quadatec.supervod.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpisodeButton extends LinearLayout{
    private EpisodeClickListener episodeClickListener;

    /**
     * Reverse lookup used by the click handlers: the clicked view is the key and its running index
     * is the value.
     */
    private Map<Button, Integer> buttonIndexMap = new HashMap<Button, Integer>();
    /**
     * Forward lookup that selectButton uses to reach a button from its index.
     */
    private Map<Integer, Button> indexButtonMap = new HashMap<Integer, Button>();
    /**
     * -1 means nothing has been selected since construction, so selectButton skips the unselect
     * step.
     */
    private int lastIndex = -1;
    private Context context;
    /**
     * Next index to hand out. It keeps counting across newButton calls until clearAllButton resets
     * it.
     */
    private int indexValue;
    private int selectIndex;

    /**
     * Rows inside the inflated layout: row one takes items 0-4, row two 5-9 and row three 10-14.
     */
    private LinearLayout episodelinear1,episodelinear2,episodelinear3;
    public EpisodeButton(Context content) {
        super(content);
        this.context = content;
        indexValue = 0;
    }

    public EpisodeButton(Context content, AttributeSet attr) {
        super(content, attr);
        this.context = content;
        indexValue = 0;
    }

    public EpisodeButton(Context content, AttributeSet attr, int defStyle) {
        super(content, attr, defStyle);
        this.context = content;
        indexValue = 0;
    }

    public void setEpisodeClickListener(EpisodeClickListener episodeClickListener){
        this.episodeClickListener=episodeClickListener;
    }

    /**
     * Picks the row helper from the list size: 1-5 items (or an empty list) go to setButton1, 6-10
     * to setButton2 and 11-15 to setButton3. A null list, or one with more than 15 items, leaves
     * value at 0, so no case matches and only the empty layout is added. Example: 12 maps give
     * value 3, which puts indexes 0-4 in row one, 5-9 in row two and 10-11 in row three.
     */
    public void newButton(List<Map> maps) {
        // A fresh container is inflated and added on every call, and the row fields are pointed at
        // the newest one.
        LinearLayout linear = (LinearLayout) inflate(context,R.layout.episodebutton, null);
        this.setOrientation(LinearLayout.VERTICAL);
        this.addView(linear);
        episodelinear1=(LinearLayout)linear.findViewById(R.id.episodelinear1);
        episodelinear2=(LinearLayout)linear.findViewById(R.id.episodelinear2);
        episodelinear3=(LinearLayout)linear.findViewById(R.id.episodelinear3);
        int value=0;
        if(maps!=null){
            if(maps.size()<=5){
                value=1;
            }else if(maps.size()<=10){
                value=2;
            }else if(maps.size()<=15){
                value=3;
            }
        }
        switch (value){
            case 1:
                setButton1(maps);
                break;
            case 2:
                setButton2(maps);
                break;
            case 3:
                setButton3(maps);
                break;
        }
    }

    /**
     * Puts every item in the first row. It is reached only with at most five maps.
     */
    private void setButton1(List<Map> maps){
        for(int i=0;i<maps.size();i++){
            LayoutInflater from = LayoutInflater.from(context);
            Button textBtn = (Button) from.inflate(R.layout.episodebutton_itme, null);
            // Each map needs a non-null "text" and "enable" value, since toString and equals are
            // called on them.
            textBtn.setText(maps.get(i).get("text").toString());

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A 3-pixel right margin spaces the buttons within a row.
            layoutParams.setMargins(0, 0, 3, 0);
            textBtn.setLayoutParams(layoutParams);
            // Only the exact string "false" disables the button; every other value enables it.
            if(maps.get(i).get("enable").equals("false")){
                textBtn.setEnabled(false);
            }else{
                textBtn.setEnabled(true);
            }
            episodelinear1.addView(textBtn);

            // The index comes from indexValue, not i, so it stays unique when newButton runs again
            // without a clear.
            buttonIndexMap.put(textBtn, indexValue);
            indexButtonMap.put(indexValue, textBtn);
            indexValue++;
            textBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up from the clicked view, so all rows share one handler
                    // shape. The listener must be set before any click.
                    selectIndex = buttonIndexMap.get(v);
                    selectButton(selectIndex);
                    episodeClickListener.setPositionOnClick(selectIndex);
                }
            });
        }
    }
    /**
     * Fills row one with items 0-4 and row two with the rest. It is reached only with 6 to 10
     * maps, so the fixed bound of 5 is always inside the list.
     */
    private void setButton2(List<Map> maps){
        for(int i=0;i<5;i++){
            LayoutInflater from = LayoutInflater.from(context);
            Button textBtn = (Button) from.inflate(R.layout.episodebutton_itme, null);
            textBtn.setText(maps.get(i).get("text").toString());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 3, 0);
            textBtn.setLayoutParams(layoutParams);
            if(maps.get(i).get("enable").equals("false")){
                textBtn.setEnabled(false);
            }else{
                textBtn.setEnabled(true);
            }
            episodelinear1.addView(textBtn);
            buttonIndexMap.put(textBtn, indexValue);
            indexButtonMap.put(indexValue, textBtn);
            indexValue++;
            textBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIndex = buttonIndexMap.get(v);
                    selectButton(selectIndex);
                    episodeClickListener.setPositionOnClick(selectIndex);
                }
            });
        }
        // Continues from item 5; for 7 maps this adds items 5 and 6 to row two.
        for(int i=5;i<maps.size();i++){
            LayoutInflater from = LayoutInflater.from(context);
            Button textBtn = (Button) from.inflate(R.layout.episodebutton_itme, null);
            textBtn.setText(maps.get(i).get("text").toString());

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 3, 0);
            textBtn.setLayoutParams(layoutParams);
            if(maps.get(i).get("enable").equals("false")){
                textBtn.setEnabled(false);
            }else{
                textBtn.setEnabled(true);
            }
            episodelinear2.addView(textBtn);

            buttonIndexMap.put(textBtn, indexValue);
            indexButtonMap.put(indexValue, textBtn);
            indexValue++;
            textBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIndex = buttonIndexMap.get(v);
                    selectButton(selectIndex);
                    episodeClickListener.setPositionOnClick(selectIndex);
                }
            });
        }

    }
    /**
     * Reached only with 11 to 15 maps, so both fixed loops of five stay in range. Row three takes
     * the items from 10 to the end of the list.
     */
    private void setButton3(List<Map> maps){
        for(int i=0;i<5;i++){
            LayoutInflater from = LayoutInflater.from(context);
            Button textBtn = (Button) from.inflate(R.layout.episodebutton_itme, null);
            textBtn.setText(maps.get(i).get("text").toString());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 3, 0);
            textBtn.setLayoutParams(layoutParams);
            if(maps.get(i).get("enable").equals("false")){
                textBtn.setEnabled(false);
            }else{
                textBtn.setEnabled(true);
            }
            episodelinear1.addView(textBtn);
            buttonIndexMap.put(textBtn, indexValue);
            indexButtonMap.put(indexValue, textBtn);
            indexValue++;
            textBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIndex = buttonIndexMap.get(v);
                    selectButton(selectIndex);
                    episodeClickListener.setPositionOnClick(selectIndex);
                }
            });
        }
        for(int i=5;i<10;i++){
            LayoutInflater from = LayoutInflater.from(context);
            Button textBtn = (Button) from.inflate(R.layout.episodebutton_itme, null);
            textBtn.setText(maps.get(i).get("text").toString());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 3, 0);
            textBtn.setLayoutParams(layoutParams);
            if(maps.get(i).get("enable").equals("false")){
                textBtn.setEnabled(false);
            }else{
                textBtn.setEnabled(true);
            }
            episodelinear2.addView(textBtn);
            buttonIndexMap.put(textBtn, indexValue);
            indexButtonMap.put(indexValue, textBtn);
            indexValue++;
            textBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIndex = buttonIndexMap.get(v);
                    selectButton(selectIndex);
                    episodeClickListener.setPositionOnClick(selectIndex);
                }
            });
        }
        // For 12 maps this loop runs with i = 10 and 11, giving row three two buttons.
        for(int i=10;i<maps.size();i++){
            LayoutInflater from = LayoutInflater.from(context);
            Button textBtn = (Button) from.inflate(R.layout.episodebutton_itme, null);
            textBtn.setText(maps.get(i).get("text").toString());

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 3, 0);
            textBtn.setLayoutParams(layoutParams);
            if(maps.get(i).get("enable").equals("false")){
                textBtn.setEnabled(false);
            }else{
                textBtn.setEnabled(true);
            }
            episodelinear3.addView(textBtn);

            buttonIndexMap.put(textBtn, indexValue);
            indexButtonMap.put(indexValue, textBtn);
            indexValue++;
            textBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIndex = buttonIndexMap.get(v);
                    selectButton(selectIndex);
                    episodeClickListener.setPositionOnClick(selectIndex);
                }
            });
        }
    }

    /**
     * Resets both lookups and the counters, then removes the row container, so a following
     * newButton numbers from 0 again.
     */
    public void clearAllButton() {
        buttonIndexMap.clear();
        indexButtonMap.clear();
        selectIndex = 0;
        indexValue = 0;
        // After a clear, lastIndex is 0 rather than -1, so the next selectButton first unselects
        // whichever button then has index 0.
        lastIndex = 0;
        this.removeAllViews();
        this.detachAllViewsFromParent();

    }

    /**
     * Moves the selected state: the previously selected button is unselected, and the button at
     * index is selected and remembered. index must belong to an existing button.
     */
    public void selectButton(int index) {
        if(lastIndex!=-1){
            indexButtonMap.get(lastIndex).setSelected(false);
        }
        indexButtonMap.get(index).setSelected(true);
        lastIndex = index;
    }

    /**
     * Receives the running index of the clicked button, counted across all rows.
     */
    public interface EpisodeClickListener {
        public void setPositionOnClick(int itemIndex);
    }
}
