/*
 * Turns touches on a vertical letter strip into list jumps. The touch height picks a letter band,
 * and if that letter is in the indexer, the ListView scrolls so the letter's first row is on top
 * and a text popup shows the letter. setLetters, setHight, setAlphaIndexer, setListView and init
 * must all have been called before touches arrive. The popup appears on press and hides on
 * release, both through posted runnables.
 */
package com.quadatec.supervod.customview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class QuickAlphabeticBar extends ImageButton {
	private float mHight;
	private HashMap<String, Integer> alphaIndexer;// 保存首字母以及对应的list位置
	private ListView mList;// ListView的实例
	private TextView mDialogText;// 触摸字母的时候出现
	private Handler mHandler;
	/**
	 * Set only by the two-argument constructor, so getInstance returns the bar last created that
	 * way, or null. Held weakly, so a destroyed activity's bar and views can still be collected.
	 */
	private static WeakReference<QuickAlphabeticBar> qBar;// 返回类的实例

	private String[] letters;

	private String key;
	/**
	 * Taken from letters, one band for each letter shown; the indexer may hold fewer initials.
	 */
	private int size;

	/**
	 * Also fixes the band count; 26 letters split the strip into 26 equal bands.
	 */
	public void setLetters(String[] letters) {
		this.letters = letters;
		size = letters.length;
	}

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		qBar = new WeakReference<QuickAlphabeticBar>(this);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Without this call mHandler stays null, and the popup is never shown or hidden.
	 */
	public void init(Activity activity) {// 获取TextView的实例并且实例化一个handler
		mDialogText = (TextView) activity.findViewById(R.id.fast_position);
		mDialogText.setVisibility(View.INVISIBLE);
		mHandler = new Handler();
	}

	public void setListView(ListView _list) {
		mList = _list;
	}

	public void setAlphaIndexer(HashMap<String, Integer> _alphaIndexer) {
		alphaIndexer = _alphaIndexer;
	}

	public void setHight(float _mHight) {
		mHight = _mHight;
	}

	public static QuickAlphabeticBar getInstance() {
		return qBar == null ? null : qBar.get();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		// Band height is mHight / size. With mHight 520 and 26 letters, bands are 20 pixels, so y
		// = 45 gives index 2. Before setLetters, size is 0 and the range check rejects the result.
		int selectIndex = (int)(y / (mHight / size));

		if(selectIndex >= 0 && selectIndex < size)
		{
			key = letters[selectIndex];
			// A letter with no rows still updates key but does not move the list.
			if(alphaIndexer.containsKey(key))
			{
				int pos = alphaIndexer.get(key);
				// Header rows come before the data, so the stored position is shifted by their
				// count.
				if (mList.getHeaderViewsCount() > 0) {// 防止ListView有标题栏
					mList.setSelectionFromTop(mList.getHeaderViewsCount() + pos,0);
				} else {
					mList.setSelectionFromTop(pos,0);
				}
				mDialogText.setText(letters[selectIndex]);
			}
		}

		if (action == MotionEvent.ACTION_DOWN) {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mDialogText != null
								&& mDialogText.getVisibility() == View.INVISIBLE) {
							// Reads key when the runnable runs, so it uses the letter from the
							// latest touch.
							if (alphaIndexer.containsKey(key)) {
								mDialogText.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}
		} else if (action == MotionEvent.ACTION_UP) {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mDialogText != null
								&& mDialogText.getVisibility() == View.VISIBLE) {
							mDialogText.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		}

		// The base class still handles the event, so pressed state and clicks behave as for any
		// ImageButton.
		return super.onTouchEvent(event);
	}

}
