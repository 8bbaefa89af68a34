package com.widget.slipbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滑动开关: the on or off background with the slider at its right (on) or left (off) end. A tap
 * turns it over; dragging moves the slider with the finger and it settles on the side it is let
 * go on. Only a change made by the user is reported to the listener, with the button itself as
 * the view; setCheck changes the state silently.
 */
public class SlipButton extends View {

	private boolean checked;
	private Drawable bgOn;
	private Drawable bgOff;
	private Drawable slider;
	private OnChangedListener onChangedListener;

	private int touchSlop;
	private float downX;
	private boolean sliding;
	/** left edge of the slider while it is being dragged */
	private float slideLeft;

	public interface OnChangedListener {
		void OnChanged(View v, boolean CheckState);
	}

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingButton);
		bgOn = a.getDrawable(R.styleable.SlidingButton_bgOnImage);
		bgOff = a.getDrawable(R.styleable.SlidingButton_bgOffImage);
		slider = a.getDrawable(R.styleable.SlidingButton_switchImage);
		a.recycle();
		if (bgOn == null) {
			bgOn = context.getResources().getDrawable(R.drawable.switch_on);
		}
		if (bgOff == null) {
			bgOff = context.getResources().getDrawable(R.drawable.switch_off);
		}
		if (slider == null) {
			slider = context.getResources().getDrawable(R.drawable.switch_slider);
		}
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置开关状态, without calling the listener.
	 */
	public void setCheck(boolean isChecked) {
		checked = isChecked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener l) {
		onChangedListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = bgOn.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();
		int height = bgOn.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		// While dragging, the background follows the slider's side of the middle.
		boolean on = sliding ? slideLeft + sliderWidth() / 2f > (left + right) / 2f : checked;
		Drawable bg = on ? bgOn : bgOff;
		bg.setBounds(left, top, right, bottom);
		bg.draw(canvas);
		int sliderLeft = sliding ? (int) slideLeft : (checked ? right - sliderWidth() : left);
		slider.setBounds(sliderLeft, top, sliderLeft + sliderWidth(), bottom);
		slider.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			sliding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!sliding && Math.abs(event.getX() - downX) > touchSlop) {
				sliding = true;
			}
			if (sliding) {
				slideLeft = clampSlider(event.getX() - sliderWidth() / 2f);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			boolean newState;
			if (sliding) {
				sliding = false;
				newState = event.getX() > getWidth() / 2f;
			} else {
				newState = !checked;
			}
			invalidate();
			if (newState != checked) {
				checked = newState;
				if (onChangedListener != null) {
					onChangedListener.OnChanged(this, checked);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			sliding = false;
			invalidate();
			break;
		}
		return true;
	}

	private int sliderWidth() {
		int width = slider.getIntrinsicWidth();
		return width > 0 ? width : getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private float clampSlider(float left) {
		float min = getPaddingLeft();
		float max = getWidth() - getPaddingRight() - sliderWidth();
		return Math.max(min, Math.min(max, left));
	}
}
