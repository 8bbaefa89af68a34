/*
 * Builds a horizontal row of buttons, each inflated from a layout, and keeps one of them marked as
 * selected. newButton numbers buttons in the order they are added and records each one in two
 * maps, so a click can look up its index and selectButton can look up a button by index. A click
 * selects that button and reports its index to the registered listener. clearAllButton removes
 * every button and resets the numbering, so later buttons start again from index 0.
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

public class SegmentButton extends LinearLayout
{
	private Context context;
	/**
	 * Kept in step with indexButtonMap: this map turns a clicked button into its index, and the
	 * other turns an index back into its button.
	 */
	private Map<Button,Integer> buttonIndexMap = new HashMap<Button,Integer>();
	private Map<Integer,Button> indexButtonMap = new HashMap<Integer,Button>();
	// index given to the next added button
	private int indexValue;
	/**
	 * Index of the button most recently clicked, reset to 0 by clearAllButton.
	 */
	private int selectIndex;
	// index of the previously selected button
	private int lastIndex;
	private OnSegmentChangedListener onSegmentChangedListener;

	public SegmentButton(Context context)
	{
		super(context);
		this.context = context;
		indexValue = 0;
	}

	public SegmentButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		indexValue = 0;
	}

	public void newButton(String text)
	{
		// Each button comes wrapped in its own inflated LinearLayout, and that wrapper is what
		// gets added as a child; the button is then found inside it by id.
		LinearLayout linearLayout = (LinearLayout) inflate(context, R.layout.segmentbutton, null);
		this.setOrientation(HORIZONTAL);
		addView(linearLayout);
		Button textBtn = (Button) linearLayout.findViewById(R.id.textBtn);
		textBtn.setText(text);
		buttonIndexMap.put(textBtn, indexValue);
		indexButtonMap.put(indexValue, textBtn);
		indexValue++;
		textBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// The listener is called without a null check, so one must be set before any
				// button is clicked.
				selectIndex = buttonIndexMap.get(v);
				selectButton(selectIndex);
				onSegmentChangedListener.onSegmentChanged(selectIndex);
			}
		});
	}

	public void clearAllButton()
	{
		buttonIndexMap.clear();
		indexButtonMap.clear();
		selectIndex = 0;
		indexValue = 0;;
		lastIndex = 0;
		removeAllViews();
	}

	// deselects the previous button and selects the one at index
	public void selectButton(int index)
	{
		// lastIndex starts at 0, so the first call clears button 0 and needs at least one button.
		// Example: selectButton(2) clears 0 and sets 2; selectButton(1) then clears 2 and sets 1.
		indexButtonMap.get(lastIndex).setSelected(false);
		indexButtonMap.get(index).setSelected(true);
		lastIndex = index;
	}

	public void setOnSegmentChangedListener(OnSegmentChangedListener l)
	{
		this.onSegmentChangedListener = l;
	}

	public interface OnSegmentChangedListener
	{
		void onSegmentChanged(int index);
	}
}
