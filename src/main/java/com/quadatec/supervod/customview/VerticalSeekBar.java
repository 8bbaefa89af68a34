/*
 * Works by swapping width and height for SeekBar. onMeasure and onSizeChanged hand SeekBar the
 * sizes turned round, so it lays its track along the view's height, and onDraw rotates the canvas
 * to match. onTouchEvent maps y to progress itself instead of using SeekBar's x-based handling. A
 * private SeekBar listener forwards every change to this class's own listener.
 */
package com.quadatec.supervod.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直进度条 (音量条): a SeekBar drawn turned a quarter left, so progress grows from the bottom up,
 * and dragged along the y axis. Its listener gets the VerticalSeekBar itself; progress set from
 * code reaches onProgressChanged too, with fromUser false.
 */
public class VerticalSeekBar extends SeekBar
{
	private OnSeekBarChangeListener	onSeekBarChangeListener;
	private boolean					tracking;

	public interface OnSeekBarChangeListener
	{
		void onProgressChanged( VerticalSeekBar vBar, int progress, boolean fromUser );

		void onStartTrackingTouch( VerticalSeekBar vBar );

		void onStopTrackingTouch( VerticalSeekBar vBar );
	}

	public VerticalSeekBar( Context context )
	{
		super( context );
		init();
	}

	public VerticalSeekBar( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		init();
	}

	public VerticalSeekBar( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		init();
	}

	/**
	 * SeekBar reports every change of progress, from code as well, to its own listener; this one
	 * hands it on.
	 */
	private void init()
	{
		super.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
			{
				if ( onSeekBarChangeListener != null )
				{
					// During a touch, progress is set through setProgress, which SeekBar reports
					// with fromUser false; tracking turns those reports into user changes.
					onSeekBarChangeListener.onProgressChanged( VerticalSeekBar.this, progress, fromUser || tracking );
				}
			}

			@Override
			public void onStartTrackingTouch( SeekBar seekBar )
			{
			}

			@Override
			public void onStopTrackingTouch( SeekBar seekBar )
			{
			}
		} );
	}

	public void setOnSeekBarChangeListener( OnSeekBarChangeListener l )
	{
		onSeekBarChangeListener = l;
	}

	@Override
	public synchronized void setProgress( int progress )
	{
		super.setProgress( progress );
		// SeekBar places the thumb along its unturned width; place it again along the height.
		onSizeChanged( getWidth(), getHeight(), 0, 0 );
	}

	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		// SeekBar receives the height as its width, so its track runs along the long side.
		super.onSizeChanged( h, w, oldh, oldw );
	}

	@Override
	protected synchronized void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		super.onMeasure( heightMeasureSpec, widthMeasureSpec );
		// The measured sizes also come back swapped. For example, specs asking for 40 wide and 300
		// high are measured by SeekBar as 300 by 40, then set as 40 by 300.
		setMeasuredDimension( getMeasuredHeight(), getMeasuredWidth() );
	}

	@Override
	protected synchronized void onDraw( Canvas canvas )
	{
		canvas.rotate( -90 );
		// After turning the canvas by -90 degrees, a drawing x lands at screen y -x; shifting by
		// -height moves it to height - x. For example, with height 200, progress drawn at x 50
		// shows at y 150, so 0 sits at the bottom.
		canvas.translate( -getHeight(), 0 );
		super.onDraw( canvas );
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		if ( !isEnabled() )
		{
			// A disabled bar consumes no touch, so the event goes on to other handlers.
			return false;
		}
		switch ( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				tracking = true;
				if ( onSeekBarChangeListener != null )
				{
					onSeekBarChangeListener.onStartTrackingTouch( this );
				}
				// The start callback runs before the first progress change, so listeners see that
				// change as part of the drag.
				setProgressFromY( event.getY() );
				break;
			case MotionEvent.ACTION_MOVE:
				setProgressFromY( event.getY() );
				break;
			case MotionEvent.ACTION_UP:
				setProgressFromY( event.getY() );
				stopTracking();
				break;
			case MotionEvent.ACTION_CANCEL:
				stopTracking();
				break;
		}
		return true;
	}

	/**
	 * The top end is the maximum, the bottom end 0.
	 */
	private void setProgressFromY( float y )
	{
		// For example, with max 100 and height 200, y 50 gives 100 - 25 = 75, while y -10, above
		// the top, gives 105, which the next line clamps to 100.
		int progress = getMax() - (int) ( getMax() * y / getHeight() );
		setProgress( Math.max( 0, Math.min( getMax(), progress ) ) );
	}

	private void stopTracking()
	{
		// tracking is cleared before the stop callback, so progress set from inside that callback
		// counts as not from the user.
		tracking = false;
		if ( onSeekBarChangeListener != null )
		{
			onSeekBarChangeListener.onStopTrackingTouch( this );
		}
	}
}
