/*
 * Robolectric tests for the home page GuidAssetsActivtiy and the older RecommendedActivity, both
 * filled from the BackEnd server. Each test builds the activity either with the "result" extra
 * from LoadActivity.vodloadxml or without it, then waits for the banner and lists to fill. It then
 * checks counts, titles and dot visibility, and which activity or link each tap starts. The static
 * helpers waitFor, count and opened are package-visible so tests can share them. One test feeds
 * updateCustomRM a hand-built nine-item banner; another pulls down to refresh and reads the update
 * time.
 */
package cn.com.mivoria.candytime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.ixsavo.entities.Asset;
import cn.com.mivoria.candytime.LoadActivity;
import cn.com.mivoria.candytime.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.ksoap2.serialization.SoapObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackEnd;

/** The home page (and the older one): banner, VOD recommendations, today's new, pull-down refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
	@BeforeClass
	public static void servers() {
		BackEnd.start();
	}

	/**
	 * Polls up to 400 times. Each round advances the main looper 50 ms, so posted UI work runs,
	 * and sleeps 50 ms of real time, so background network threads can answer. That gives about 20
	 * seconds before the final assertion fails.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	static int count(View list) {
		AdapterView<?> v = (AdapterView<?>) list;
		// A list with no adapter counts as 0, so it can be polled before the page has set one.
		return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
	}

	static String opened(android.app.Activity from, Class<?> cls) {
		// getNextStartedActivity consumes the intent, so each call checks the next started
		// activity in order. The result is the id of its "asset" extra, or null if there is none.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		Asset asset = (Asset) next.getSerializableExtra("asset");
		return asset == null ? null : asset.getId();
	}

	@Test
	public void homePageFillsFromTheStandIns() throws Exception {
		// Passes the loader's result as the extra, as a normal start would.
		Intent intent = new Intent().putExtra("result", LoadActivity.vodloadxml(RuntimeEnvironment.getApplication()));
		final GuidAssetsActivtiy home = Robolectric.buildActivity(GuidAssetsActivtiy.class, intent).setup().get();
		final View vod = home.findViewById(R.id.custom_recommend), today = home.findViewById(R.id.today_news);
		final ViewPager banner = (ViewPager) home.findViewById(R.id.phone_mainpage_header_viewpager);
		// The banner adapter and the six-item today list both come from the BackEnd responses, so
		// the test waits for both.
		waitFor(() -> banner.getAdapter() != null && count(today) == 6);
		assertEquals(5, count(vod));
		String[] titles = { "新年音乐会", "话剧 老街", "儿童剧 小熊" };
		// The header title follows the current item modulo 3, because there are three banner
		// titles; item 4, for example, maps to titles[1].
		assertEquals(titles[banner.getCurrentItem() % 3],
				((TextView) home.findViewById(R.id.phone_mainpage_header_hottitle)).getText().toString());
		// For this banner v_dot2 is shown and v_dot3 is hidden.
		assertEquals(View.VISIBLE, home.findViewById(R.id.v_dot2).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.v_dot3).getVisibility());
		View page = banner.getChildAt(0);
		// The click listener may sit on a nested child of the banner page, so the loop descends
		// through first children until it finds one.
		while (!page.hasOnClickListeners()) {
			page = ((android.view.ViewGroup) page).getChildAt(0);
		}
		page.performClick();
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// A banner tap opens a browser link to one of pages 1, 2 or 3 on the local server.
		assertTrue(link.getDataString().matches("http://127\\.0\\.0\\.1:18080/Activity/[123]\\.html"));
		((AdapterView<?>) today).performItemClick(null, 1, 1);
		// Today item 1 opens asset MV1002, and recommendation 3 opens KD3001.
		assertEquals("MV1002", opened(home, ReplayDetailActivity.class));
		((AdapterView<?>) vod).performItemClick(null, 3, 3);
		assertEquals("KD3001", opened(home, ReplayDetailActivity.class));
		home.findViewById(R.id.titleSearch).performClick();
		opened(home, SearchActivity.class);
	}

	@Test
	public void bannerPagesPastTheEighthDot() throws Exception {
		GuidAssetsActivtiy home = Robolectric.buildActivity(GuidAssetsActivtiy.class).setup().get();
		SoapObject projects = new SoapObject("", "Projects");
		// Nine projects: one more than eight. Moving to item 8 must still show the ninth title.
		for (int i = 0; i < 9; i++) {
			projects.addProperty("Project", new SoapObject("", "Project").addProperty("Title", "节目" + i)
					.addProperty("Image", "").addProperty("LinkAddress", ""));
		}
		home.updateCustomRM(new SoapObject("", "Result").addProperty("Result", projects));
		((ViewPager) home.findViewById(R.id.phone_mainpage_header_viewpager)).setCurrentItem(8);
		assertEquals("节目8", ((TextView) home.findViewById(R.id.phone_mainpage_header_hottitle)).getText().toString());
	}

	@Test
	public void withoutResultItFetchesThemAndPullDownRefreshes() throws Exception {
		// A null result makes the page fetch both lists itself.
		final GuidAssetsActivtiy home = Robolectric.buildActivity(GuidAssetsActivtiy.class,
				new Intent().putExtra("result", (String) null)).setup().get();
		final View vod = home.findViewById(R.id.custom_recommend), today = home.findViewById(R.id.today_news);
		waitFor(() -> count(vod) == 5 && count(today) == 6);
		final TextView updated = (TextView) home.findViewById(R.id.refresh_time);
		View pull = home.findViewById(R.id.refresh_root);
		// The gesture goes down at y 250, below the banner, then moves through 300 to 800 and
		// lifts there: a 550 px pull.
		long t = SystemClock.uptimeMillis();
		// Pulled down below the (auto-scrolling) banner.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 800, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 800, 0));
		waitFor(() -> updated.getText().toString().startsWith("更新于:"));
		// After refreshing, the label shows the current time formatted as month-day hour:minute.
		assertEquals("更新于:" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()), updated.getText().toString());
	}

	@Test
	public void olderHomePageFillsItsRows() throws Exception {
		Intent intent = new Intent().putExtra("result", LoadActivity.vodloadxml(RuntimeEnvironment.getApplication()));
		// The older page is fed the same loader result.
		final RecommendedActivity old = Robolectric.buildActivity(RecommendedActivity.class, intent).setup().get();
		final ViewPager banner = (ViewPager) old.findViewById(R.id.phone_mainpage_header_viewpager);
		waitFor(() -> banner.getAdapter() != null);
		// 5 recommendations, at least linecount (4) to a row: rows of 4 and 1.
		assertEquals(4, count(old.findViewById(R.id.synchrotheatre)));
		assertEquals(1, count(old.findViewById(R.id.qiyiproduct)));
		// With only two rows used, the third row layout stays hidden.
		assertEquals(View.GONE, old.findViewById(R.id.linearlayout3).getVisibility());
		((AdapterView<?>) old.findViewById(R.id.qiyiproduct)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The first item of the second row is the fifth recommendation, KD3002.
		assertEquals("KD3002", opened(old, ReplayDetailActivity.class));
	}
}
