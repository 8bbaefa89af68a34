/*
 * Adds to SlidingDrawer only a lookup of the label on the handle; opening, closing and dragging
 * all stay SlidingDrawer's own behaviour.
 */
package com.quadatec.supervod.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;

/**
 * 播放界面的选集抽屉. A SlidingDrawer (android:handle and android:content name its handle and its
 * list, open/close listeners and toggle() as there) whose handle carries the "episodes" label
 * tvPlayer, which the player recolours as the drawer opens and closes.
 */
@SuppressWarnings("deprecation")
public class HdSlidingDrawer extends SlidingDrawer
{
	public HdSlidingDrawer( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public HdSlidingDrawer( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	/**
	 * 抽屉把手上的选集文字
	 */
	public TextView getTvPlayer()
	{
		// The label is looked up again on every call and never cached; findViewById returns null
		// when the handle holds no tvPlayer.
		return (TextView) getHandle().findViewById( R.id.tvPlayer );
	}
}
