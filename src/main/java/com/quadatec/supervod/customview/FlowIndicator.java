/*
 * Reads the count, spacing, dot size, corner radius and both colours from the FlowIndicator
 * attributes. It measures itself to fit one row of dots plus padding and draws that row centred.
 * setCount changes the size and so requests a new layout, while setSeletion only requests a
 * redraw.
 */
package com.quadatec.supervod.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quadatec.supervod.activity.R;

/**
 * 轮播指示器: one dot per poster in a centred row, the selected one in its own colour. Each dot is
 * point_size square with corners rounded by point_radius (half the size gives a circle), and
 * neighbours are space apart.
 */
public class FlowIndicator extends View
{
	private int		count;
	private int		selection;
	private float	space;
	private float	pointSize;
	private float	pointRadius;
	private int		seletedColor;
	private int		normalColor;
	private Paint	paint	= new Paint( Paint.ANTI_ALIAS_FLAG );
	private RectF	rect	= new RectF();

	public FlowIndicator( Context context )
	{
		this( context, null );
	}

	public FlowIndicator( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.FlowIndicator );
		count = a.getInteger( R.styleable.FlowIndicator_count, 0 );
		// These defaults are raw pixels, because getDimension returns the given default
		// unconverted when the attribute is absent.
		space = a.getDimension( R.styleable.FlowIndicator_space, 8 );
		pointSize = a.getDimension( R.styleable.FlowIndicator_point_size, 8 );
		// Read after pointSize, so the default radius of half the size can use the value just
		// read.
		pointRadius = a.getDimension( R.styleable.FlowIndicator_point_radius, pointSize / 2 );
		seletedColor = a.getColor( R.styleable.FlowIndicator_point_seleted_color, 0xffffffff );
		normalColor = a.getColor( R.styleable.FlowIndicator_point_normal_color, 0xff888888 );
		a.recycle();
	}

	/**
	 * 设置点的个数
	 */
	public void setCount( int count )
	{
		this.count = count;
		requestLayout();
		invalidate();
	}

	/**
	 * 设置选中的点
	 */
	public void setSeletion( int index )
	{
		// There is no range check: an index outside 0 to count - 1 leaves every dot in the normal
		// colour.
		this.selection = index;
		invalidate();
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		int width = (int) Math.ceil( rowWidth() ) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil( pointSize ) + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the wanted size unless the parent's spec is exact, or is an upper
		// limit smaller than that size.
		setMeasuredDimension( resolveSize( width, widthMeasureSpec ), resolveSize( height, heightMeasureSpec ) );
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );
		// For example, 5 dots of size 8 with space 8 make a row 72 wide; in a view 100 wide, the
		// first dot then starts at 14.
		float left = ( getWidth() - rowWidth() ) / 2;
		float top = ( getHeight() - pointSize ) / 2;
		for ( int i = 0; i < count; i++ )
		{
			paint.setColor( i == selection ? seletedColor : normalColor );
			rect.set( left, top, left + pointSize, top + pointSize );
			canvas.drawRoundRect( rect, pointRadius, pointRadius, paint );
			left += pointSize + space;
		}
	}

	private float rowWidth()
	{
		// count dots have count - 1 gaps between them, and zero dots take no room at all.
		return count > 0 ? count * pointSize + ( count - 1 ) * space : 0;
	}
}
