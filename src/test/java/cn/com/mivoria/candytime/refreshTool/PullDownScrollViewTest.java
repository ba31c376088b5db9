/*
 * Checks the pull-down refresh view with a scroll view child and an elastic header, inside a bare
 * activity. drag synthesises a whole touch gesture and idles the looper so posted header changes
 * finish before anything is asserted. One view goes through a short pull that springs back, a long
 * pull that refreshes and pins the header open, finishRefresh closing it with the time shown, and
 * a pull on scrolled content that scrolls instead of refreshing.
 */
package cn.com.mivoria.candytime.refreshTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.mivoria.candytime.R;

/**
 * The pull-down header over scrolling content, in a plain activity until the home screen
 * (GuidAssetsActivtiy, refresh_root) builds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PullDownScrollViewTest {
	/**
	 * JUnit creates a new instance for each test, so each test gets a fresh activity and an empty
	 * refresh log.
	 */
	private Activity activity = Robolectric.setupActivity(Activity.class);
	private final List<PullDownScrollView> refreshed = new ArrayList<PullDownScrollView>();

	/**
	 * Sends a down at from, ten moves in equal steps and an up at to, all at x 50; with from 100
	 * and to 340 the moves land at 124, 148 and so on up to 340.
	 */
	private void drag(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, to, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullPastHeaderRefreshesAndFinishCloses() {
		PullDownScrollView pull = new PullDownScrollView(activity, null);
		ScrollView scroll = new ScrollView(activity);
		View tall = new View(activity);
		tall.setMinimumHeight(3000);
		// The 3000-pixel content inside an 800-pixel pull view leaves room for the scroll view to
		// scroll.
		scroll.addView(tall, new ViewGroup.LayoutParams(480, 3000));
		pull.addView(scroll, new LinearLayout.LayoutParams(480, 800));
		activity.setContentView(pull);
		pull.setRefreshListener(new PullDownScrollView.RefreshListener() {
			public void onRefresh(PullDownScrollView view) {
				refreshed.add(view);
			}
		});
		PullDownElasticImp elastic = new PullDownElasticImp(activity);
		pull.setPullDownElastic(elastic);
		// Setting the elastic attaches its header; idling lets layout run so the header has a
		// measured, positive height.
		shadowOf(Looper.getMainLooper()).idle();
		View header = elastic.getElasticLayout();
		int height = elastic.getElasticHeight();
		assertTrue(height > 0);
		// While closed, the header sits above the view with a negative top margin equal to its
		// height.
		assertEquals(-height, ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin);
		TextView hint = (TextView) header.findViewById(R.id.refresh_hint);

		// Short of the header's height: it closes again without a refresh.
		drag(pull, 100, 100 + height);
		assertEquals(0, refreshed.size());
		assertEquals(-height, ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin);

		// A pull of four header heights fires the listener once, shows the refreshing label and
		// the spinner, and opens the header fully with a top margin of 0.
		drag(pull, 100, 100 + 4 * height);
		assertEquals(1, refreshed.size());
		assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label), hint.getText().toString());
		assertEquals(View.VISIBLE, header.findViewById(R.id.head_progressBar).getVisibility());
		assertEquals(0, ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin);

		// finishRefresh shows the given text in the time row and hides the header again.
		pull.finishRefresh("更新于:12-14 23:00");
		TextView time = (TextView) header.findViewById(R.id.refresh_time);
		assertEquals(View.VISIBLE, time.getVisibility());
		assertEquals("更新于:12-14 23:00", time.getText().toString());
		assertEquals(-height, ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin);

		// Content scrolled down: the drag scrolls it instead of pulling.
		scroll.scrollTo(0, 500);
		drag(pull, 100, 100 + 4 * height);
		assertEquals(1, refreshed.size());
		// The drag moves the content back toward its top and the refresh count stays at 1.
		assertTrue(scroll.getScrollY() < 500);
	}
}
