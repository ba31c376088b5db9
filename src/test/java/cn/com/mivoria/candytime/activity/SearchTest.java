/*
 * Exercises SearchActivity against BackEnd, which is started once per class. Before each test the
 * activity is built and setup waits until the hot-keyword list has an adapter. The find helper
 * types a query, clears toasts, presses the search button and waits for either a toast or a result
 * row. row and shownDay then locate a named result or the visible day's programme list. The tests
 * check hot-keyword taps, result rows and their fetch time, messages for an empty box and for no
 * result, and the page each kind of result opens.
 */
package cn.com.mivoria.candytime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixsavo.entities.Asset;
import cn.com.ixsavo.entities.Category;
import cn.com.ixsavo.entities.Channel;
import cn.com.ixsavo.entities.KeyWordEntity;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.component.AssetFragment;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.SOAPAnalyse;
import cn.com.mivoria.widget.ChannelDetailFragment;
import cn.com.mivoria.widget.ChannelProgramsFragment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.BackEnd;

/** Search: hot keywords, a query, the empty box, no result, and where each kind of result leads. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private SearchActivity search;
	/**
	 * hot shows the hot keywords and results shows search hits; the activity shows one list or the
	 * other.
	 */
	private ListView hot, results;
	private EditText box;

	@BeforeClass
	public static void servers() {
		BackEnd.start();
	}

	@Before
	public void open() throws Exception {
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		hot = (ListView) search.findViewById(R.id.hot_list_view);
		results = (ListView) search.findViewById(R.id.search_list_view);
		box = (EditText) search.findViewById(R.id.search_edit_text);
		// The hot keywords arrive from the back end in the background, so setup waits for their
		// adapter.
		waitFor(() -> hot.getAdapter() != null);
	}

	/**
	 * Unlike the shared waitFor, this one advances the looper's clock 50 ms per pass with idleFor,
	 * so posted delayed work comes due. It also does not idle once more before the final
	 * assertion.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	private void find(String query) throws Exception {
		box.setText(query);
		// Resetting toasts first stops a toast from an earlier query from ending the wait.
		ShadowToast.reset();
		search.findViewById(R.id.search_button_cancel).performClick();
		// A query ends the wait either with a toast, for an empty box or no result, or with at
		// least one row.
		waitFor(() -> ShadowToast.getLatestToast() != null || results.getCount() > 0);
	}

	/**
	 * Renders each row through the adapter and compares its textview1 text. The first match wins,
	 * and an AssertionError naming the title is thrown when none matches.
	 */
	private int row(String name) {
		for (int i = 0; i < results.getCount(); i++) {
			View view = results.getAdapter().getView(i, null, results);
			if (name.equals(((TextView) view.findViewById(R.id.textview1)).getText().toString())) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private ListView shownDay() {
		for (Fragment f : search.getSupportFragmentManager().getFragments()) {
			View list = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.programlist);
			Rect on = new Rect();
			// Only a programme list with rows whose visible rectangle starts at the left edge
			// counts; a paged-out day list would sit at another offset.
			if (list != null && ((ListView) list).getCount() > 0 && list.getGlobalVisibleRect(on) && on.left == 0) {
				return (ListView) list;
			}
		}
		return null;
	}

	@Test
	public void hotKeywordsAreListedAndATapSearchesForOne() throws Exception {
		View first = hot.getAdapter().getView(0, null, hot);
		assertEquals("武侠", ((TextView) first.findViewById(R.id.textView1)).getText().toString());
		assertEquals("12", ((TextView) first.findViewById(R.id.textView2)).getText().toString());
		// Tapping position 2 copies that keyword into the box and runs the search, which also
		// hides the hot list.
		hot.performItemClick(null, 2, 2);
		waitFor(() -> results.getCount() > 0);
		assertEquals("动画", box.getText().toString());
		row("动画数学课");
		assertEquals(View.GONE, hot.getVisibility());
	}

	@Test
	public void queryListsResultsAndIsCounted() throws Exception {
		find("星海");
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(1, results.getCount());
		// Each row tells when the results were fetched, to the minute.
		String time = ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.textview2)).getText().toString();
		SimpleDateFormat minute = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
		long now = System.currentTimeMillis();
		// A minute boundary may pass between the fetch and this check, so either now or one minute
		// earlier is accepted. For example, a fetch at 10:59:59 read at 11:00:00 shows 10:59.
		assertTrue(time, time.equals(minute.format(new Date(now))) || time.equals(minute.format(new Date(now - 60000))));
		boolean counted = false;
		// The query is counted if the hot-keyword service now lists its name.
		for (KeyWordEntity word : SOAPAnalyse.analysehotkeyword(HttpUtil.SOAPRequest(search.getString(R.string.wsdl),
				"GetHotSearchVOD", search.getString(R.string.hotrecommend)))) {
			counted |= word.getName().equals("星海");
		}
		assertTrue(counted);
		// Clearing the box brings the hot list back.
		box.setText("");
		assertEquals(View.VISIBLE, hot.getVisibility());
	}

	@Test
	public void emptyBoxAndNoResultSayWhy() throws Exception {
		find("");
		assertEquals("请输入查询关键字", ShadowToast.getTextOfLatestToast());
		find("没有这部片");
		assertEquals("搜索结果为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachKindOfResultOpensItsPage() throws Exception {
		find("长城");
		// The row index is passed as the position; the id argument of 0 is not used.
		results.performItemClick(null, row("长城以北"), 0);
		shadowOf(Looper.getMainLooper()).idle();
		// An asset result starts ReplayDetailActivity with the asset as a serializable extra.
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(ReplayDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("MV1001", ((Asset) detail.getSerializableExtra("asset")).getId());

		find("电影");
		results.performItemClick(null, row("电影"), 0);
		shadowOf(Looper.getMainLooper()).idle();
		// A category result instead puts an AssetFragment on android.R.id.content, with the
		// category in its arguments.
		Fragment top = search.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(top instanceof AssetFragment);
		assertEquals("11", ((Category) top.getArguments().getSerializable("category")).getId());

		// The category fragment is popped so the next query runs on the search screen itself.
		search.getSupportFragmentManager().popBackStackImmediate();
		find("CCTV-5");
		results.performItemClick(null, row("CCTV-5 体育"), 0);
		shadowOf(Looper.getMainLooper()).idle();
		// A channel result shows ChannelProgramsFragment in mainContainer with the channel in its
		// arguments.
		top = search.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
		assertTrue(top instanceof ChannelProgramsFragment);
		assertEquals("5002", ((Channel) top.getArguments().getSerializable("channel")).getStationId());
		// A programme of the day shown opens its detail on top, in the same container.
		final ListView[] day = new ListView[1];
		// The one-element array carries the list out of the lambda, because a lambda can only
		// capture an effectively final local.
		waitFor(() -> (day[0] = shownDay()) != null);
		day[0].performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof ChannelDetailFragment);
	}
}
