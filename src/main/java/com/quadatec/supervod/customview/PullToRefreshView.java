/*
 * Every position comes from one value, the header's top margin. At -headerHeight the header sits
 * just above the view and the footer just below the list; a larger margin pushes header, list and
 * footer down, and a smaller one lifts them. onInterceptTouchEvent watches the list's gestures and
 * takes one over once startPull sees a pull at the list's top or end. onTouchEvent then feeds each
 * move to pull, which shifts the margin and switches the text between the pull and release labels;
 * on lift, release either starts a refresh or springs back. While a refresh runs, new pulls are
 * blocked until the matching complete method is called.
 */
package com.quadatec.supervod.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadatec.supervod.activity.R;

/**
 * 下拉刷新/上拉加载: wraps one list (its child in the layout, filling the view) between the
 * refresh_header above it and the refresh_footer below it, both out of sight. Pulling down while
 * the list is at its top shows the header, pulling up while it is at its end shows the footer;
 * let go once the header or footer is fully out and its listener is called, and the header or
 * footer stays in sight until onHeaderRefreshComplete / onFooterRefreshComplete. After
 * setFlag(true) (last page) the footer only says so and no listener is called.
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	/**
	 * The header and the footer each have one of these states. PULL_TO_REFRESH holds until the
	 * part is pulled out in full, RELEASE_TO_REFRESH after that, and REFRESHING from release until
	 * the complete call.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	/** the header and footer move half as far as the finger */
	private static final float RESISTANCE = 0.5f;

	private View headerView;
	private View footerView;
	private int headerHeight;
	private int footerHeight;
	private ImageView headerImage;
	private TextView headerText;
	private TextView headerUpdatedAt;
	private ProgressBar headerProgress;
	private ImageView footerImage;
	private TextView footerText;
	private ProgressBar footerProgress;
	private AdapterView<?> adapterView;

	/**
	 * A move shorter than the system touch slop, measured from where the finger went down, does
	 * not start a pull, so taps and small jitters stay with the list.
	 */
	private int touchSlop;
	/**
	 * The screen y the next delta is measured from; raw coordinates do not depend on where this
	 * view or its children sit.
	 */
	private float lastY;
	/**
	 * Set by startPull; cleared on each ACTION_DOWN and at the end of release.
	 */
	private int pullState = PULL_NONE;
	/** how far the header (> 0) or the footer (< 0) is pulled out */
	private float pullOffset;
	private int headerState = PULL_TO_REFRESH;
	private int footerState = PULL_TO_REFRESH;
	/** true: the list shows its last page, there is nothing more to load */
	private boolean lastPage;

	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		super(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// When the layout holds more than one AdapterView, the last one wins. With none at all,
		// isListAtTop and isListAtEnd always return false and no pull ever starts.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());

		headerView = inflater.inflate(R.layout.refresh_header, this, false);
		headerImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerUpdatedAt = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		// The height as declared on the refresh_header root. It must be a fixed size, because it
		// is used directly as a pixel distance for margins and thresholds.
		headerHeight = headerView.getLayoutParams().height;
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// The header sits above the top edge; every pull moves it by its top margin, and the list
		// and the footer below it move along.
		headerParams.topMargin = -headerHeight;
		// Index 0 puts the header above the list whatever the order of the layout's children.
		addView(headerView, 0, headerParams);

		footerView = inflater.inflate(R.layout.refresh_footer, this, false);
		footerImage = (ImageView) footerView.findViewById(R.id.pull_to_load_image);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
		footerHeight = footerView.getLayoutParams().height;
		// Added last, so it follows the list; it comes into sight only when the header margin
		// drops below -headerHeight.
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		onHeaderRefreshListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		onFooterRefreshListener = l;
	}

	/**
	 * true: the list is on its last page, so pulling up loads nothing more.
	 */
	public void setFlag(boolean flag) {
		lastPage = flag;
	}

	/**
	 * 头部刷新完成: hides the header and shows when the list was last updated.
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		setHeaderTopMargin(-headerHeight);
		headerImage.setVisibility(View.VISIBLE);
		headerImage.setRotation(0);
		headerProgress.setVisibility(View.GONE);
		headerText.setText(R.string.pull_to_refresh_pull_label);
		// A null lastUpdated keeps whatever time text and visibility the header already had.
		if (lastUpdated != null) {
			headerUpdatedAt.setText(lastUpdated);
			headerUpdatedAt.setVisibility(View.VISIBLE);
		}
		headerState = PULL_TO_REFRESH;
	}

	/**
	 * 底部加载完成: hides the footer.
	 */
	public void onFooterRefreshComplete() {
		// Setting the header margin back to -headerHeight is also what hides the footer, since the
		// footer rides just below the list.
		setHeaderTopMargin(-headerHeight);
		footerImage.setVisibility(View.VISIBLE);
		footerImage.setRotation(0);
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.pull_to_refresh_footer_pull_label);
		footerState = PULL_TO_REFRESH;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the starting point is recorded and false is returned, so the list still
			// receives the press and can scroll or click.
			lastY = e.getRawY();
			pullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Until a pull starts, lastY stays at the press point, so the slop check measures from
			// there. Once a pull starts, returning true takes the rest of the gesture from the
			// list, and moving lastY here makes the first pull step start at zero.
			if (startPull(e.getRawY() - lastY)) {
				lastY = e.getRawY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float y = e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch (e.g. an empty list).
			lastY = y;
			pullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull that the intercept did not start is tried here as well; until one starts,
			// moves are ignored.
			if (pullState == PULL_NONE && !startPull(y - lastY)) {
				break;
			}
			pull(y - lastY);
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			break;
		}
		// Always returns true, so this view keeps receiving the gesture once it has it.
		return true;
	}

	/**
	 * Decides whether a move of deltaY starts a pull: down at the list's top, up at its end, and
	 * never while the header or the footer is refreshing.
	 */
	private boolean startPull(float deltaY) {
		// While either side is refreshing, nothing starts, so the header or footer stays in place
		// until the complete call.
		if (headerState == REFRESHING || footerState == REFRESHING || Math.abs(deltaY) < touchSlop) {
			return false;
		}
		if (deltaY > 0 && isListAtTop()) {
			pullState = PULL_DOWN;
		} else if (deltaY < 0 && isListAtEnd()) {
			pullState = PULL_UP;
			// On the last page the footer still slides out, showing the last-page text without its
			// arrow.
			if (lastPage) {
				footerImage.setVisibility(View.GONE);
				footerText.setText(R.string.pull_to_refresh_footer_last);
			}
		} else {
			return false;
		}
		// Every pull starts from zero; the slop distance itself moves nothing.
		pullOffset = 0;
		return true;
	}

	private boolean isListAtTop() {
		if (adapterView == null) {
			return false;
		}
		View first = adapterView.getChildAt(0);
		// An empty list counts as being at both the top and the end, so it can be pulled either
		// way. Otherwise the first row must be position 0, with its top not above the list's top
		// padding.
		return first == null
				|| (adapterView.getFirstVisiblePosition() == 0 && first.getTop() >= adapterView.getPaddingTop());
	}

	private boolean isListAtEnd() {
		if (adapterView == null) {
			return false;
		}
		View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
		// Likewise, the last adapter item must be on screen and must end within the bottom
		// padding.
		return last == null
				|| (adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
				&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom());
	}

	private void pull(float deltaY) {
		// For example, with RESISTANCE 0.5 and a header 80 px high, a 120 px drag gives an offset
		// of 60 and a margin of -20. At 160 px the offset reaches 80 and the state turns to
		// RELEASE_TO_REFRESH.
		pullOffset += deltaY * RESISTANCE;
		if (pullState == PULL_DOWN) {
			// Pushing back past the start ends at the start; the list does not scroll meanwhile.
			pullOffset = Math.max(0, pullOffset);
			setHeaderTopMargin(-headerHeight + (int) pullOffset);
			int state = pullOffset >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
			// The text and arrow are updated only when the state changes, not on every move.
			if (state != headerState) {
				headerState = state;
				headerText.setText(state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
				headerImage.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
			}
		} else if (pullState == PULL_UP) {
			pullOffset = Math.min(0, pullOffset);
			// A negative offset lifts the header further out of sight, and the list and footer
			// rise with it by the same amount.
			setHeaderTopMargin(-headerHeight + (int) pullOffset);
			int state = -pullOffset >= footerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
			// On the last page footerState never leaves PULL_TO_REFRESH, so release never reaches
			// the footer listener.
			if (state != footerState && !lastPage) {
				footerState = state;
				footerText.setText(state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_pull_label);
				footerImage.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
			}
		}
	}

	private void release() {
		if (pullState == PULL_DOWN) {
			// headerState becomes REFRESHING before the listener runs, and a margin of 0 keeps the
			// whole header in sight.
			if (headerState == RELEASE_TO_REFRESH) {
				headerState = REFRESHING;
				setHeaderTopMargin(0);
				headerImage.setVisibility(View.GONE);
				headerProgress.setVisibility(View.VISIBLE);
				headerText.setText(R.string.pull_to_refresh_refreshing_label);
				if (onHeaderRefreshListener != null) {
					onHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else {
				setHeaderTopMargin(-headerHeight);
			}
		} else if (pullState == PULL_UP) {
			if (footerState == RELEASE_TO_REFRESH) {
				footerState = REFRESHING;
				// -headerHeight - footerHeight lifts the content by exactly one footer height,
				// keeping the whole footer in sight.
				setHeaderTopMargin(-headerHeight - footerHeight);
				footerImage.setVisibility(View.GONE);
				footerProgress.setVisibility(View.VISIBLE);
				footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
				if (onFooterRefreshListener != null) {
					onFooterRefreshListener.onFooterRefresh(this);
				}
			} else {
				// Also the end of a pull on the last page: the footer goes back to its pull text.
				onFooterRefreshComplete();
			}
		}
		// Reset even when nothing was pulled, so the next gesture starts from scratch.
		pullState = PULL_NONE;
	}

	/**
	 * This single margin positions the header, the list and the footer; setLayoutParams requests a
	 * new layout.
	 */
	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		params.topMargin = topMargin;
		headerView.setLayoutParams(params);
	}
}
