/*
 * Touch handling runs in two stages. onInterceptTouchEvent looks only at ACTION_DOWN; when the
 * finger is on a row's drag handle or delete icon, it records dragPos or deletePos and claims the
 * gesture. onTouchEvent then handles the rest of that gesture. While a drag lasts, a translucent
 * picture of the row lives in the view overlay and follows the finger, and stopDrag removes and
 * frees it.
 */
package com.quadatec.supervod.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quadatec.supervod.activity.R;

/**
 * 可拖动排序的列表 (我的频道). With a DropListener set, a row is dragged by its iconimg handle: a
 * picture of the row follows the finger, and on release drop(from, to) gets the row's position
 * and the position under the finger (its index once the row is taken out, as the adapter's
 * reorder expects). A tap on a row's delete icon calls onDeleteClicked(position). Without a
 * listener it is a plain ListView.
 */
public class DraggableListView extends ListView {

	private DropListener dropListener;

	/** position of the row being dragged, or INVALID_POSITION */
	private int dragPos = INVALID_POSITION;
	/** position whose delete icon was pressed, or INVALID_POSITION */
	private int deletePos = INVALID_POSITION;
	private BitmapDrawable dragImage;
	/** distance from the dragged row's top to the finger */
	private int dragOffset;
	private Rect rect = new Rect();

	public interface DropListener {
		void drop(int from, int to);

		void onDeleteClicked(int index);
	}

	public DraggableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * null turns dragging and deleting off.
	 */
	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// pointToPosition gives an adapter position, but getChildAt counts only the rows
				// on screen, so the first visible position is subtracted; for example, position 12
				// with first visible 10 is child 2.
				View row = getChildAt(position - getFirstVisiblePosition());
				// The handle is checked before the delete icon, so where the two overlap, a press
				// starts a drag.
				if (isOn(row.findViewById(R.id.iconimg), x, y)) {
					startDrag(row, position, y);
					// Returning true takes the gesture away from the row and from ListView's own
					// scrolling; the MOVE and UP events that follow come to onTouchEvent.
					return true;
				}
				if (isOn(row.findViewById(R.id.delete), x, y)) {
					deletePos = position;
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPos != INVALID_POSITION) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				moveDragImage(y);
				// Near the top or bottom edge the list scrolls on under the dragged row.
				int edge = getHeight() / 6;
				// For example, in a list 600 px high the edge is 100: a finger above y 100 scrolls
				// up by 25 px on each move event, and a finger below y 500 scrolls down by 25.
				if (y < edge) {
					smoothScrollBy(-edge / 4, 0);
				} else if (y > getHeight() - edge) {
					smoothScrollBy(edge / 4, 0);
				}
				break;
			case MotionEvent.ACTION_UP:
				// dragPos is read here because stopDrag resets it to INVALID_POSITION.
				int from = dragPos;
				stopDrag();
				if (dropListener != null) {
					dropListener.drop(from, targetPosition(y));
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			}
			// Every event of a drag is consumed, whatever its action, so ListView never sees it.
			return true;
		}
		if (deletePos != INVALID_POSITION) {
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				int position = deletePos;
				deletePos = INVALID_POSITION;
				// The delete fires only if the finger is lifted over the same row it pressed; a
				// release over another row, or a cancel, drops it.
				if (ev.getAction() == MotionEvent.ACTION_UP && dropListener != null
						&& pointToPosition((int) ev.getX(), (int) ev.getY()) == position) {
					dropListener.onDeleteClicked(position);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * true when (x, y) of this list falls on the view, which must be shown.
	 */
	private boolean isOn(View view, int x, int y) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return false;
		}
		// getDrawingRect gives the view's bounds in its own coordinates.
		// offsetDescendantRectToMyCoords moves them into this list's coordinates, the same frame
		// as the touch x and y. Reusing the rect field avoids an allocation on every touch.
		view.getDrawingRect(rect);
		offsetDescendantRectToMyCoords(view, rect);
		return rect.contains(x, y);
	}

	private void startDrag(View row, int position, int y) {
		dragPos = position;
		// dragOffset keeps the grabbed point under the finger. For example, a row whose top is at
		// 200, grabbed at y 230, gives 30; with the finger at y 400 the picture's top is then
		// drawn at 370.
		dragOffset = y - row.getTop();
		// Bitmap.createBitmap rejects a zero width or height, so a row not yet laid out still gets
		// a 1 by 1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()),
				Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		dragImage = new BitmapDrawable(getResources(), bitmap);
		// An alpha of 180 out of 255 leaves the picture partly see-through, so the rows beneath it
		// stay visible.
		dragImage.setAlpha(180);
		// The overlay draws the picture above the rows without adding it to the list's children.
		getOverlay().add(dragImage);
		moveDragImage(y);
	}

	private void moveDragImage(int y) {
		int top = y - dragOffset;
		// The picture spans the full width of the list and keeps the row's height; invalidate
		// redraws the overlay at the new bounds.
		dragImage.setBounds(0, top, getWidth(), top + dragImage.getBitmap().getHeight());
		invalidate();
	}

	private void stopDrag() {
		dragPos = INVALID_POSITION;
		getOverlay().remove(dragImage);
		// The bitmap is recycled here, so dragImage must not be drawn or moved afterwards; the
		// next drag creates a new one.
		dragImage.getBitmap().recycle();
		dragImage = null;
		invalidate();
	}

	/**
	 * The row under the finger; a finger on a divider counts for the row below it, above the first
	 * shown row for the first, below the last shown row for the last.
	 */
	private int targetPosition(int y) {
		// Children are laid out top to bottom, so the first child whose bottom lies below y holds
		// the finger. For example, bottoms 100, 200 and 300 with first visible position 5 and y
		// 150 give 6.
		for (int i = 0; i < getChildCount(); i++) {
			if (y < getChildAt(i).getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return getLastVisiblePosition();
	}
}
