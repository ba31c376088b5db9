/*
 * Keeps a row of tabs in step with a ViewPager. Both setViewPager and setTabAdapter call
 * buildTabs, so they may come in either order. Tabs appear only once the pager, its adapter and
 * the TabAdapter are all set. A tap goes to the pager. The pager's onPageSelected comes back to
 * selectTab, which moves the selected index, tells the TabListener and marks a scroll that the
 * next onLayout carries out.
 */
package cn.com.mivoria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.com.mivoria.candytime.R;

import java.util.ArrayList;

/**
 * Tab strip of a ViewPager: one TabView per page, a tap selects the page, a page change selects
 * the tab. It is the pager's page listener and passes every page event on to the listener given
 * by setOnPageChangeListener.
 */
public class ScrollableTabView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	public interface TabListener {
		public void onTabSelected(TabView tab, int position);

		public void onTabUnselected(TabView tab, int position);

		public void onTabReselected(TabView tab, int position);
	}

	private LinearLayout container;
	private ViewPager pager;
	private TabAdapter adapter;
	private TabListener tabListener;
	private ViewPager.OnPageChangeListener pageListener;
	private ArrayList<TabView> tabs = new ArrayList<TabView>();
	/**
	 * Index into tabs of the selected tab, or -1 when there is none; every rebuild resets it.
	 */
	private int selected = -1;
	private Drawable divider;
	/**
	 * Set by selectTab and cleared by the next onLayout that finds a selected tab, so each
	 * selection scrolls only once.
	 */
	private boolean scrollPending;

	public ScrollableTabView(Context context) {
		this(context, null);
	}

	public ScrollableTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollableTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollableTabView);
		// A divider drawable wins, and the colour is read only when it is present, so a missing
		// colour never yields a colour-0 divider.
		divider = a.getDrawable(R.styleable.ScrollableTabView_divider);
		if (divider == null && a.hasValue(R.styleable.ScrollableTabView_dividerColor)) {
			// A ColorDrawable has no intrinsic width, so dispatchDraw draws it one pixel wide.
			divider = new ColorDrawable(a.getColor(R.styleable.ScrollableTabView_dividerColor, 0));
		}
		a.recycle();
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Binds the pager; its adapter is read only when the tabs are built in setTabAdapter.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any page listener already on the pager, so other code must register
		// through this view's setOnPageChangeListener.
		pager.setOnPageChangeListener(this);
		buildTabs();
	}

	public void setTabAdapter(TabAdapter adapter) {
		this.adapter = adapter;
		buildTabs();
	}

	public void setTabListener(TabListener listener) {
		this.tabListener = listener;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageListener = listener;
	}

	public TabView getSelectedTabView() {
		return selected >= 0 && selected < tabs.size() ? tabs.get(selected) : null;
	}

	private void buildTabs() {
		// Clearing first means an early return leaves an empty strip with nothing selected.
		container.removeAllViews();
		tabs.clear();
		selected = -1;
		if (pager == null || adapter == null || pager.getAdapter() == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The count comes from the pager's adapter, so the TabAdapter must supply a view and a
		// title for every position from 0 to count - 1.
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TabView tab = adapter.getView(i, inflater);
			tab.setText(adapter.getTitle(i));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == selected) {
						if (tabListener != null) {
							tabListener.onTabReselected(tabs.get(position), position);
						}
					} else {
						// The tab is not selected here; it changes when the pager reports the page
						// through onPageSelected.
						pager.setCurrentItem(position);
					}
				}
			});
			tabs.add(tab);
			container.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// With selected at -1, this always selects the pager's current tab unless there are no
		// pages, where position 0 fails the range check.
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		if (position < 0 || position >= tabs.size() || position == selected) {
			return;
		}
		int old = selected;
		selected = position;
		// The old tab is reported unselected before the new one is reported selected.
		if (old >= 0) {
			tabs.get(old).setSelected(false);
			if (tabListener != null) {
				tabListener.onTabUnselected(tabs.get(old), old);
			}
		}
		TabView tab = tabs.get(position);
		tab.setSelected(true);
		if (tabListener != null) {
			tabListener.onTabSelected(tab, position);
		}
		// The listener may resize tabs, so the strip scrolls once it is laid out again.
		scrollPending = true;
		// Asks for a layout even when nothing changed size, so that onLayout runs the pending
		// scroll.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		TabView tab = getSelectedTabView();
		// Example: a strip 400 wide and a tab 100 wide at left 500 give a scroll of 500 - 150 =
		// 350, which puts the tab at 150 to 250 on screen. smoothScrollTo clamps targets that fall
		// outside the scroll range.
		if (scrollPending && tab != null) {
			scrollPending = false;
			// Scrolls so the selected tab is in view, centred where the strip allows.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageListener != null) {
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The tab changes before the listener hears of the page, so getSelectedTabView already
		// returns the new tab.
		selectTab(position);
		if (pageListener != null) {
			pageListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageListener != null) {
			pageListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (divider == null || tabs.size() < 2) {
			return;
		}
		// A divider is drawn over the border between each two tabs, so it takes no room.
		int w = divider.getIntrinsicWidth() > 0 ? divider.getIntrinsicWidth() : 1;
		int top = getPaddingTop(), bottom = getHeight() - getPaddingBottom();
		for (int i = 1; i < tabs.size(); i++) {
			// Tab lefts are relative to the container, so its left is added. The canvas is already
			// offset by the scroll. Example: w = 3 and a border at x = 120 give bounds from 119 to
			// 122.
			int x = tabs.get(i).getLeft() + container.getLeft();
			divider.setBounds(x - w / 2, top, x - w / 2 + w, bottom);
			divider.draw(canvas);
		}
	}
}
