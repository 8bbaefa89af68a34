/*
 * Turns every fling into a single D-pad key press, which the Gallery answers by moving its
 * selection one item, so a swipe never skips posters.
 */
package com.quadatec.supervod.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 首页海报轮播: a Gallery on which a fling moves one poster, not as far as the fling's speed would
 * carry a plain Gallery.
 */
@SuppressWarnings("deprecation")
public class PosterGallery extends Gallery
{
	public PosterGallery( Context context )
	{
		super( context );
	}

	public PosterGallery( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public PosterGallery( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	@Override
	public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
	{
		// A fling to the right shows the previous poster, to the left the next one.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// super.onFling is never called, so Gallery's speed-based scrolling does not run. A
		// velocityX of exactly 0 counts as leftwards and shows the next poster, and vertical speed
		// is ignored.
		onKeyDown( keyCode, new KeyEvent( KeyEvent.ACTION_DOWN, keyCode ) );
		return true;
	}
}
