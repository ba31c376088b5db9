/*
 * Keeps one child view for every adapter item and lays them left to right, shifted by mOffsetX,
 * which stays between 0 and mMaxX. onMeasure and onLayout both call populate first, which rebuilds
 * the children only after a change. onMeasure then derives mMaxX, the furthest the row can scroll.
 * Drags move children through scrollToOffset, flings run a Scroller that computeScroll drains each
 * frame, and a tap is matched against the children's bounds.
 */
package cn.com.mivoria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import cn.com.mivoria.candytime.R;

/**
 * An AdapterView that lays its items out side by side in one row, scrolls it by drag and fling
 * and reports a tapped item by position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Starts true so the first measure builds the children. The observer and setAdapter set it
	 * again.
	 */
	private boolean mDataChanged = true;
	/**
	 * How far the row is scrolled left, in pixels. It is 0 at the first item and mMaxX at the end.
	 */
	private int mOffsetX;
	/**
	 * Set in onMeasure as the row width minus the visible width, never below 0.
	 */
	private int mMaxX;
	private Drawable mDivider;
	private int mDividerWidth;
	private Scroller mScroller;
	private GestureDetector mGesture;
	private Rect mRect = new Rect();

	/**
	 * Any change or invalidation of the data marks the children for rebuilding on the next layout
	 * pass.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		mDivider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
		// Without an explicit width, the divider's intrinsic width is used, and 0 when there is no
		// divider, so no gap is left.
		mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth,
				mDivider != null && mDivider.getIntrinsicWidth() > 0 ? mDivider.getIntrinsicWidth() : 0);
		if (a.hasValue(R.styleable.HorizontalListView_android_fadingEdgeLength)) {
			setFadingEdgeLength(a.getDimensionPixelSize(R.styleable.HorizontalListView_android_fadingEdgeLength, 0));
		}
		// requiresFadingEdge is a flag set; 0x1000 asks for the horizontal edges.
		setHorizontalFadingEdgeEnabled((a.getInt(R.styleable.HorizontalListView_android_requiresFadingEdge, 0) & 0x1000) != 0);
		a.recycle();
		// A ViewGroup skips its own draw pass by default. Clearing the flag lets the fading edges
		// be painted.
		setWillNotDraw(false);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any running fling. Returning true lets the detector go on to
				// report scrolls and flings.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the last x minus the new one, so a finger moving left gives a
				// positive value and scrolls further right.
				scrollToOffset(mOffsetX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling must raise the offset. The scroller
				// is bounded to 0..mMaxX.
				mScroller.fling(mOffsetX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(mRect);
					if (mRect.contains((int) e.getX(), (int) e.getY())) {
						// Every item is a child in order, so the child index is the adapter
						// position.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Moves the observer from the old adapter to the new one, so only the current adapter can
		// trigger rebuilds.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Clears the old children and the scroll at once; populate rebuilds on the requested
		// layout.
		removeAllViewsInLayout();
		mOffsetX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// There is no selection state, so null is always returned.
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			// Scrolls the item's slot to the left edge. With no margins or padding and mOffsetX
			// 50, a child at left 150 has slot 200, so the offset becomes 200, clamped to mMaxX.
			scrollToOffset(getChildAt(position).getLeft() + mOffsetX - getPaddingLeft() - leftMargin(getChildAt(position)));
		}
	}

	/**
	 * Every item is a child: views are taken again from the adapter (with the old view of the same
	 * position to reuse) whenever the data changes.
	 */
	private void populate() {
		// Does nothing unless the data changed, so repeated measure and layout passes keep the
		// same children.
		if (!mDataChanged) {
			return;
		}
		mDataChanged = false;
		SparseArray<View> old = new SparseArray<View>();
		for (int i = 0; i < getChildCount(); i++) {
			// Old views are keyed by position, so the adapter gets back the view that last showed
			// the same position, whatever its type.
			old.put(i, getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, old.get(i), this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// Adding in layout skips a new layout request, which would loop while measuring.
			addViewInLayout(child, -1, lp, true);
		}
	}

	private static int leftMargin(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		return lp instanceof MarginLayoutParams ? ((MarginLayoutParams) lp).leftMargin : 0;
	}

	private static int rightMargin(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		return lp instanceof MarginLayoutParams ? ((MarginLayoutParams) lp).rightMargin : 0;
	}

	private static int verticalMargins(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		return lp instanceof MarginLayoutParams ? ((MarginLayoutParams) lp).topMargin + ((MarginLayoutParams) lp).bottomMargin : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		populate();
		int total = 0, height = 0;
		int vpad = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A fixed width is used exactly. Otherwise the child gets unlimited width and takes
			// its natural width.
			int ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// Height is left unbounded only when both this view and the child leave it open.
			// Otherwise the usual spec is applied after padding and margins.
			int hs = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED && lp.height < 0
					? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
					: getChildMeasureSpec(heightMeasureSpec, vpad + verticalMargins(child), lp.height);
			child.measure(ws, hs);
			// The divider is added before every item but the first: three items 100 wide with 10
			// px dividers total 320.
			total += child.getMeasuredWidth() + leftMargin(child) + rightMargin(child) + (i > 0 ? mDividerWidth : 0);
			height = Math.max(height, child.getMeasuredHeight() + verticalMargins(child));
		}
		setMeasuredDimension(resolveSize(total + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + vpad, heightMeasureSpec));
		// With that total and 200 px inside the padding, the row can scroll 120 px.
		mMaxX = Math.max(0, total - (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		populate();
		// Pulls the offset back when the data or size shrank the row.
		if (mOffsetX > mMaxX) {
			mOffsetX = mMaxX;
		}
		// Each child's left is its place in the row minus the current offset.
		int left = getPaddingLeft() - mOffsetX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int top = getPaddingTop() + (lp instanceof MarginLayoutParams ? ((MarginLayoutParams) lp).topMargin : 0);
			left += leftMargin(child);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth() + rightMargin(child) + mDividerWidth;
		}
	}

	private void scrollToOffset(int x) {
		// Any target is clamped first, so drags and flings stop at both ends, and a zero move does
		// nothing.
		x = Math.max(0, Math.min(x, mMaxX));
		int dx = x - mOffsetX;
		if (dx == 0) {
			return;
		}
		mOffsetX = x;
		for (int i = 0; i < getChildCount(); i++) {
			// Shifts the laid-out children instead of laying them out again, so a scroll costs no
			// layout pass.
			getChildAt(i).offsetLeftAndRight(-dx);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called during drawing. postInvalidate asks for the next frame until the fling ends.
		if (mScroller.computeScrollOffset()) {
			scrollToOffset(mScroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before the children do, so a drag over an item still
		// scrolls. The non-short-circuit | makes sure the children are always dispatched to as
		// well.
		boolean handled = mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) | handled;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDivider == null || mDividerWidth == 0) {
			return;
		}
		// Dividers go only between items, in the gap after each child's right margin and across
		// the padded height.
		for (int i = 0; i < getChildCount() - 1; i++) {
			View child = getChildAt(i);
			int x = child.getRight() + rightMargin(child);
			mDivider.setBounds(x, getPaddingTop(), x + mDividerWidth, getHeight() - getPaddingBottom());
			mDivider.draw(canvas);
		}
	}

	@Override
	protected float getLeftFadingEdgeStrength() {
		// Each edge fades fully while content is hidden beyond it, and not at all at that end.
		return mOffsetX > 0 ? 1f : 0f;
	}

	@Override
	protected float getRightFadingEdgeStrength() {
		return mOffsetX < mMaxX ? 1f : 0f;
	}
}
