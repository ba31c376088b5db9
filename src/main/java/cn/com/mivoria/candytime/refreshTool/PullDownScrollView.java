/*
 * Turns a downward drag, begun while the content is at its top, into a pull on a header that a
 * negative top margin keeps above the content. onInterceptTouchEvent and onTouchEvent share
 * mStartY and mDragging. A touch is taken from the content only after it moves down past the touch
 * slop. From then on each move sets the header margin through setPull and switches mState between
 * pull and release, telling the IPullDownElastic at each change. setPullDownElastic must run
 * before any pull is handled.
 */
package cn.com.mivoria.candytime.refreshTool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout over scrolling content with a pull-down header above it. Pulled down while
 * the content is at its top, the header follows the finger; released past the header's height it
 * stays open and calls onRefresh until finishRefresh closes it.
 */
public class PullDownScrollView extends LinearLayout {

	/**
	 * Called on the UI thread from the touch handler once the header has opened. The view stays in
	 * REFRESHING, ignoring every pull, until finishRefresh is called.
	 */
	public interface RefreshListener {
		public void onRefresh(PullDownScrollView view);
	}

	/** The header moves half as far as the finger. */
	private static final int RATIO = 2;

	private RefreshListener mRefreshListener;
	private IPullDownElastic mElastic;
	private View mHeader;
	private int mHeaderHeight;
	/**
	 * One of the IPullDownElastic states. REFRESHING makes both touch methods skip all pull
	 * handling.
	 */
	private int mState = IPullDownElastic.DONE;
	/**
	 * Y the pull is measured from. It is first the down event, then it is reset to the move that
	 * starts the drag, so the slop distance is not counted in the pull.
	 */
	private float mStartY;
	private boolean mDragging;
	private int mTouchSlop;

	public PullDownScrollView(Context context) {
		this(context, null);
	}

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * Puts the elastic's header above the content, hidden by a negative top margin.
	 */
	public void setPullDownElastic(IPullDownElastic elastic) {
		if (mHeader != null) {
			removeView(mHeader);
		}
		mElastic = elastic;
		mHeader = elastic.getElasticLayout();
		mHeaderHeight = elastic.getElasticHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		addView(mHeader, 0, lp);
		mState = IPullDownElastic.DONE;
		mElastic.changeElasticState(mState, false);
	}

	/**
	 * Shows the given last-update text and closes the header.
	 */
	public void finishRefresh(String text) {
		if (mElastic == null) {
			return;
		}
		mElastic.setLastUpdateText(text);
		mState = IPullDownElastic.DONE;
		mElastic.changeElasticState(mState, false);
		setPull(0);
	}

	private void setPull(int pull) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		// A margin of minus the height hides the header, 0 shows it fully, and larger values also
		// push the content down.
		lp.topMargin = pull - mHeaderHeight;
		mHeader.setLayoutParams(lp);
	}

	/** True while the content below the header can still scroll up. */
	private boolean contentCanScrollUp() {
		// Only the first visible child other than the header is checked. An empty layout counts as
		// at its top.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeader && child.getVisibility() == VISIBLE) {
				return child.canScrollVertically(-1) || child.getScrollY() > 0;
			}
		}
		return false;
	}

	private boolean startDrag(MotionEvent ev) {
		// Starts a drag only for a downward move beyond the slop. A move up, or content that can
		// still scroll up, leaves the touch to the content.
		if (!mDragging && ev.getY() - mStartY > mTouchSlop && !contentCanScrollUp()) {
			mDragging = true;
			mStartY = ev.getY();
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mElastic == null || mState == IPullDownElastic.REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mDragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mElastic == null || mState == IPullDownElastic.REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				// The pull is half the finger travel and never negative. With a 100 px header, 250
				// px down gives pull 125, which reaches RELEASE_To_REFRESH. Dragging back above
				// the start gives 0 rather than moving the header up.
				int pull = Math.max(0, (int) (ev.getY() - mStartY) / RATIO);
				setPull(pull);
				int state = pull >= mHeaderHeight ? IPullDownElastic.RELEASE_To_REFRESH : IPullDownElastic.PULL_To_REFRESH;
				if (state != mState) {
					// Going back from release to pull is the one backward step.
					boolean isForward = !(mState == IPullDownElastic.RELEASE_To_REFRESH && state == IPullDownElastic.PULL_To_REFRESH);
					mState = state;
					mElastic.changeElasticState(mState, isForward);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// A touch that never passed the slop leaves mState at DONE, so nothing changes.
			if (mState == IPullDownElastic.RELEASE_To_REFRESH) {
				mState = IPullDownElastic.REFRESHING;
				mElastic.changeElasticState(mState, true);
				// While refreshing, the header stays exactly fully open, whatever the pull was.
				setPull(mHeaderHeight);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh(this);
				}
			} else if (mState == IPullDownElastic.PULL_To_REFRESH) {
				mState = IPullDownElastic.DONE;
				mElastic.changeElasticState(mState, false);
				setPull(0);
			}
			return true;
		default:
			return true;
		}
	}
}
