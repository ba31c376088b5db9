/*
 * Drives a ScrollableTabView bound to a ViewPager under Robolectric. The first test uses the app's
 * channel screen as its lifecycle builds it. The second builds a strip and a pager by hand, so
 * that widths, titles and page counts are known numbers. Each user action is followed by idling
 * the main looper, so the asserts read state after the work the action queued has run.
 */
package cn.com.mivoria.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.ChannelTabActivity;
import standin.BackEnd;

/**
 * The tab strip bound to a pager: on the channel screen, which binds it before the pager has an
 * adapter, then the rules its other screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollableTabViewTest {

	@BeforeClass
	public static void servers() {
		BackEnd.start();
	}

	/**
	 * Public and static so the FragmentManager can create it again through the no-argument
	 * constructor; its whole view is one TextView showing the "t" argument.
	 */
	public static class Page extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			TextView text = new TextView(getActivity());
			text.setText(getArguments().getString("t"));
			return text;
		}
	}

	/**
	 * One Page per name, in order, each showing its own name: pages("a", "b", "c") gives three
	 * fragments whose views read a, b and c.
	 */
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

	/**
	 * The resource id Robolectric recorded when the tab's background was inflated, so a tab's look
	 * can be compared with R.drawable ids.
	 */
	private static int background(View tab) {
		return shadowOf(tab.getBackground()).getCreatedFromResId();
	}

	@Test
	public void channelTabTapSelectsPageAndPageChangeCallsListener() {
		ChannelTabActivity screen = Robolectric.buildActivity(ChannelTabActivity.class).setup().get();
		ScrollableTabView tabs = (ScrollableTabView) screen.findViewById(R.id.scrollTabs);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
		assertEquals(2, strip.getChildCount());
		assertEquals(screen.getString(R.string.phone_channel_love_title), ((TabView) strip.getChildAt(1)).getText().toString());

		strip.getChildAt(1).performClick();
		// Runs what the click posted to the main looper, so the page, the selected tab and the
		// backgrounds are read after they have changed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertSame(strip.getChildAt(1), tabs.getSelectedTabView());
		assertEquals(R.drawable.tab_selected, background(strip.getChildAt(1)));
		assertEquals(R.drawable.tab_default, background(strip.getChildAt(0)));

		// The reverse direction: a change made on the pager alone, with no tab tapped, must move
		// the selection and swap the backgrounds back.
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(strip.getChildAt(0), tabs.getSelectedTabView());
		assertEquals(R.drawable.tab_selected, background(strip.getChildAt(0)));
		assertEquals(R.drawable.tab_default, background(strip.getChildAt(1)));
	}

	@Test
	public void stripRulesAndEachPagerShowsItsOwnPages() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		ScrollableTabView tabs = new ScrollableTabView(activity, null);
		root.addView(tabs, new LinearLayout.LayoutParams(480, 60));
		ViewPager pager = new ViewPager(activity);
		// Same id as the pager added later on the same FragmentManager, so the last check shows
		// whether the two pagers' fragments stay apart.
		pager.setId(R.id.pager);
		root.addView(pager, new LinearLayout.LayoutParams(480, 400));
		activity.setContentView(root);
		final List<String> calls = new ArrayList<String>();
		pager.setAdapter(new MyViewPagerAdapter(activity.getSupportFragmentManager(), pages("a", "b", "c")));
		tabs.setViewPager(pager);
		// Four titles for three pages; 200 is each tab's width, which the scroll arithmetic below
		// uses.
		tabs.setTabAdapter(new DefaultTabAdapter(new String[] { "One", "Two", "Three", "Four" }, 200));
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
		// One tab a page, even with more titles than pages.
		ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
		assertEquals(3, strip.getChildCount());
		strip.getChildAt(2).performClick();
		// Advances the looper clock by a second, so delayed work from the click has finished
		// before the scroll position is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Three 200 px tabs make a 600 px row, so a 480 px strip can scroll at most 600 - 480 =
		// 120, which is where tab 2 (400 to 600 px) is fully in view.
		assertEquals(120, tabs.getScrollX()); // the third 200 px tab scrolled into the 480 px strip
		strip.getChildAt(2).performClick();
		// The old tab is unselected before the new one is selected, and the page listener hears
		// after both. The second tap on the selected tab adds only resel2, with no second page
		// event. Labels come from the titles by position, so "Four" never shows.
		assertEquals("[unsel0One, sel2Three, page2, resel2]", calls.toString());

		// A second schedule built on the same FragmentManager, its pager replacing the first.
		root.removeView(pager);
		ViewPager second = new ViewPager(activity);
		second.setId(R.id.pager);
		root.addView(second, new LinearLayout.LayoutParams(480, 400));
		second.setAdapter(new MyViewPagerAdapter(activity.getSupportFragmentManager(), pages("monday", "tuesday", "wednesday")));
		shadowOf(Looper.getMainLooper()).idle();
		// The TextView of the page the second pager shows first; it must read monday from the new
		// adapter, not a from the first schedule.
		TextView shown = (TextView) ((ViewGroup) second.getChildAt(0)).getChildAt(0);
		assertEquals("monday", shown.getText().toString());
	}
}
