package cn.com.mivoria.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.mivoria.candytime.R;

/**
 * The tab strip bound to a pager, in a plain activity until a screen holding it builds (the screens
 * bind it as ChannelTabActivity does: setViewPager, then the pager's adapter, then setTabAdapter).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScrollableTabViewTest {

	public static class Page extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			TextView text = new TextView(getActivity());
			text.setText(getArguments().getString("t"));
			return text;
		}
	}

	private static ArrayList<Fragment> pages(String... names) {
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		for (String name : names) {
			Page page = new Page();
			Bundle b = new Bundle();
			b.putString("t", name);
			page.setArguments(b);
			list.add(page);
		}
		return list;
	}

	private FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
	private LinearLayout root = new LinearLayout(activity);

	private ViewPager addPager() {
		ViewPager pager = new ViewPager(activity);
		pager.setId(0x7f0a0001);
		root.addView(pager, new LinearLayout.LayoutParams(480, 400));
		return pager;
	}

	@Test
	public void tabTapSelectsPageAndPageChangeCallsListeners() {
		root.setOrientation(LinearLayout.VERTICAL);
		ScrollableTabView tabs = new ScrollableTabView(activity, null);
		root.addView(tabs, new LinearLayout.LayoutParams(480, 60));
		ViewPager pager = addPager();
		activity.setContentView(root);
		final List<String> calls = new ArrayList<String>();
		tabs.setViewPager(pager);
		pager.setAdapter(new MyViewPagerAdapter(activity.getSupportFragmentManager(), pages("a", "b", "c")));
		tabs.setTabAdapter(new DefaultTabAdapter(new String[] { "One", "Two", "Three" }, 200, R.layout.custom_textview));
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				calls.add("page" + position);
			}
		});
		tabs.setTabListener(new ScrollableTabView.TabListener() {
			public void onTabSelected(TabView tab, int position) {
				calls.add("sel" + position + tab.getText());
			}

			public void onTabUnselected(TabView tab, int position) {
				calls.add("unsel" + position + tab.getText());
			}

			public void onTabReselected(TabView tab, int position) {
				calls.add("resel" + position);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
		assertEquals(3, strip.getChildCount());
		assertEquals("Two", ((TabView) strip.getChildAt(1)).getText().toString());
		assertSame(strip.getChildAt(0), tabs.getSelectedTabView());

		strip.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, pager.getCurrentItem());
		assertEquals(120, tabs.getScrollX()); // the third 200 px tab scrolled into the 480 px strip
		assertSame(strip.getChildAt(2), tabs.getSelectedTabView());
		assertTrue(strip.getChildAt(2).isSelected());
		strip.getChildAt(2).performClick();

		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(strip.getChildAt(0), tabs.getSelectedTabView());
		assertEquals("[unsel0One, sel2Three, page2, resel2, unsel2Three, sel0One, page0]", calls.toString());
	}

	@Test
	public void tabsFollowPagesAndEachPagerShowsItsOwnPages() {
		// One page and two titles (the replay category with its strip hidden): one tab.
		ScrollableTabView tabs = new ScrollableTabView(activity, null);
		ViewPager pager = addPager();
		activity.setContentView(root);
		pager.setAdapter(new MyViewPagerAdapter(activity.getSupportFragmentManager(), pages("only")));
		tabs.setViewPager(pager);
		tabs.setTabAdapter(new DefaultTabAdapter(new String[] { "Sub", "Assets" }));
		assertEquals(1, ((ViewGroup) tabs.getChildAt(0)).getChildCount());
		shadowOf(Looper.getMainLooper()).idle();

		// A second schedule built on the same FragmentManager, its pager replacing the first.
		root.removeView(pager);
		ViewPager second = addPager();
		second.setAdapter(new MyViewPagerAdapter(activity.getSupportFragmentManager(), pages("monday", "tuesday")));
		shadowOf(Looper.getMainLooper()).idle();
		TextView shown = (TextView) ((ViewGroup) second.getChildAt(0)).getChildAt(0);
		assertEquals("monday", shown.getText().toString());
	}
}
