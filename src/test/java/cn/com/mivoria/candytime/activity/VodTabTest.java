/*
 * Drives the VOD tab end to end under Robolectric against BackEnd, which is started once for the
 * class, with SetTopBox started only by the tests that play on a TV. The static helpers are the
 * shared toolkit. waitFor alternates main-looper idling with real sleeps so replies from
 * background requests can land. shown walks the fragment manager and one level of child managers
 * to find a live fragment. rows, text and click read and tap adapter rows built fresh with
 * getView. Preferences are app-wide state: signIn writes the user into "custom", and the
 * "gettoken" entry is swapped to make requests fail, so the order of calls inside a test matters.
 */
package cn.com.mivoria.candytime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.ixsavo.entities.Asset;
import cn.com.ixsavo.entities.CompanionDevice;
import cn.com.ixsavo.entities.PlayableItem;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.component.AssetFragment;
import cn.com.mivoria.candytime.component.AssetFragments;
import cn.com.mivoria.candytime.component.CategoryAssetTabsFragment;
import cn.com.mivoria.candytime.component.CategoryListFragment;
import cn.com.mivoria.candytime.component.FavoriteAssetFragment;
import cn.com.mivoria.candytime.component.ReplayListFragment;
import cn.com.mivoria.candytime.component.SecondMenuFragment;
import cn.com.mivoria.candytime.component.SubAssetFragment;
import cn.com.mivoria.candytime.component.SubCategoryFragment;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.mivoria.videoplayer.PlaybackActivity;
import cn.com.mivoria.widget.ReplayDetailFragment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackEnd;

/** The VOD tab: catalogue drill-down, film detail (favourite, phone and TV play), favourites, the older screen. */
@RunWith(RobolectricTestRunner.class)
public class VodTabTest {
	/**
	 * Runs once before any test in the class, because every test here sends requests to the back
	 * end.
	 */
	@BeforeClass
	public static void servers() {
		BackEnd.start();
	}

	/**
	 * The Robolectric application instance, which the tests use for string resources and for the
	 * same shared preferences the app reads.
	 */
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Polls up to 200 rounds. Each round runs the main-looper tasks due within the next 50 ms of
	 * looper time, checks the condition, then sleeps 50 ms of real time so background threads can
	 * post their results. That is about 10 seconds of each before the AssertionError. The
	 * condition is only checked after idling, so even a condition that is already true costs one
	 * idle pass.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Waits until the newest dialog shows exactly this message. String.valueOf turns a null
	 * message into the text "null" instead of throwing, so a dialog without a message simply never
	 * matches.
	 */
	static AlertDialog alert(final String message) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Clearing the shadow's record means a later alert call cannot match this same dialog
		// again, which lets a test await two alerts with different texts one after the other.
		ShadowAlertDialog.reset();
		return d;
	}

	/** The newest added instance of a fragment class, or null. */
	static <T extends Fragment> T shown(FragmentActivity a, Class<T> cls) {
		// Later matches overwrite earlier ones, so the result is the last match in manager order.
		// Only fragments whose view exists count, which skips fragments that are added but not yet
		// created or are already torn down.
		T found = null;
		List<Fragment> all = a.getSupportFragmentManager().getFragments();
		// The null check lets a manager that returns no list yield an empty loop instead of a
		// NullPointerException.
		for (Fragment f : all == null ? new java.util.ArrayList<Fragment>() : all) {
			if (cls.isInstance(f) && f.getView() != null) {
				found = cls.cast(f);
			}
			// Children are checked right after their parent, so a matching child wins over its
			// matching parent. Only one level down is searched, so grandchildren are never found.
			if (f != null && f.getChildFragmentManager().getFragments() != null) {
				for (Fragment c : f.getChildFragmentManager().getFragments()) {
					if (cls.isInstance(c) && c.getView() != null) {
						found = cls.cast(c);
					}
				}
			}
		}
		return found;
	}

	/** Waits for the fragment's list (view id) to hold n rows. */
	static AdapterView<?> rows(final FragmentActivity a, final Class<? extends Fragment> cls, final int id, final int n)
			throws Exception {
		// shown is called again both inside the condition and after it, because the instance found
		// can change between polls as newer fragments are added. The wait needs the count to equal
		// n exactly, so a list that grows past n before a poll sees it will time out.
		waitFor(() -> shown(a, cls) != null && count(shown(a, cls).getView().findViewById(id)) == n);
		return (AdapterView<?>) shown(a, cls).getView().findViewById(id);
	}

	/**
	 * A missing view or an adapter that is not yet set counts as zero rows, so waits can poll
	 * before the list exists. The cast fails if the id names a view that is not an AdapterView.
	 */
	static int count(View list) {
		AdapterView<?> v = (AdapterView<?>) list;
		return v == null || v.getAdapter() == null ? 0 : v.getAdapter().getCount();
	}

	/**
	 * Builds the row view afresh with a null convertView instead of reading what is on screen, so
	 * it also works for rows scrolled out of sight. The id must name a TextView in the row layout.
	 */
	static String text(AdapterView<?> list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Passes the row position as both position and id, then drains the main looper so the work the
	 * click posts, such as fragment transactions or activity starts, has run before the caller
	 * looks.
	 */
	static void click(AdapterView<?> list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The one-element array lets the lambda keep the intent it saw, because getNextStartedActivity
	 * takes the intent off the shadow's queue and a second call would not return it.
	 */
	static Intent started(Activity from, Class<?> cls) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/**
	 * The "asset" extra must be a PlayableItem; if the extra is missing, getId throws a
	 * NullPointerException.
	 */
	static String assetId(Intent intent) {
		return ((PlayableItem) intent.getSerializableExtra("asset")).getId();
	}

	/**
	 * Opens the detail screen as a replay for a bare Asset that carries only its id. A non-empty
	 * price text is used as the sign that the screen has finished loading the asset.
	 */
	static ReplayDetailActivity detail(String id) throws Exception {
		Asset asset = new Asset();
		asset.setId(id);
		final ReplayDetailActivity d = Robolectric.buildActivity(ReplayDetailActivity.class,
				new Intent().putExtra("asset", asset).putExtra("type", "replay")).setup().get();
		waitFor(() -> ((TextView) d.findViewById(R.id.assetprice)).getText().length() > 0);
		return d;
	}

	/**
	 * Logs in through the SSO service, URL-decodes the token it returns, and stores the user
	 * entity in the "custom" preferences under "userentity", so screens and requests made
	 * afterwards run as this user.
	 */
	static void signIn(String user, String password) throws Exception {
		String token = new cn.com.mivoria.WebServices.SSOService.SSOService().LoginUser(user, password, null);
		cn.com.ixsavo.entities.UserEntity entity = new cn.com.ixsavo.entities.UserEntity(user, password);
		entity.setSsotoken(java.net.URLDecoder.decode(token, "UTF-8"));
		cn.com.mivoria.util.HelpUtil.encodedevicemessage(entity, app().getSharedPreferences("custom", 0), "userentity");
	}

	/**
	 * Returns the signed-in user's favourites as raw text. The tests only check it with contains,
	 * so an id that appears anywhere in the reply counts as present.
	 */
	static String favourites() throws Exception {
		return HttpUtil.vodusermethod(app().getString(R.string.urlstring_vod), app(), "", "favorites");
	}

	@Test
	public void catalogueDrillsDownToFilmsAndReplayDays() throws Exception {
		// The root list has two branches; the first opens a five-row menu whose first entry lists
		// six films, and the second film opens the detail for MV1002.
		ReplayTabActivity tab = Robolectric.buildActivity(ReplayTabActivity.class).setup().get();
		AdapterView<?> root = rows(tab, CategoryListFragment.class, R.id.programlist, 2);
		assertEquals("点播", text(root, 0, R.id.textView1));
		assertEquals("回看", text(root, 1, R.id.textView1));
		click(root, 0);
		AdapterView<?> menu = rows(tab, SecondMenuFragment.class, android.R.id.list, 5);
		assertEquals("电影", text(menu, 0, R.id.textView1));
		click(menu, 0);
		AdapterView<?> films = rows(tab, AssetFragment.class, R.id.replay_asset_list, 6);
		click(films, 1);
		Intent film = started(tab, ReplayDetailActivity.class);
		assertEquals("MV1002", assetId(film));
		// Back pops the film list. Row 3 of the same menu is then expected to open a new
		// AssetFragment that shows the empty-data text.
		tab.onBackPressed();
		click(menu, 3);
		waitFor(() -> shown(tab, AssetFragment.class) != null && "空数据....".equals(
				((TextView) shown(tab, AssetFragment.class).getView().findViewById(R.id.remind_textview)).getText().toString()));
		// Two back presses pop the empty list and then the menu, which leaves the root list ready
		// for the second branch.
		tab.onBackPressed();
		tab.onBackPressed();
		click(root, 1);
		// The second branch's menu has three rows, and its first row opens a list of seven
		// entries.
		click(rows(tab, SecondMenuFragment.class, android.R.id.list, 3), 0);
		assertEquals(7, count(rows(tab, ReplayListFragment.class, android.R.id.list, 7)));
		// The search button in the title bar must start SearchActivity; started checks the class
		// name.
		tab.findViewById(R.id.titleSearch).performClick();
		started(tab, SearchActivity.class);
	}

	/** What ReplayProgramFragment opens for a menu row with both sub-categories and items. */
	static Fragment tabs(ReplayTabActivity tab, int root, int row) throws Exception {
		// root picks the branch in the root list and row picks the menu entry. The menu is read
		// directly instead of through rows, because only a lower bound on its count is needed.
		click(rows(tab, CategoryListFragment.class, R.id.programlist, 2), root);
		AdapterView<?> menu = (AdapterView<?>) shown(tab, SecondMenuFragment.class).getView().findViewById(android.R.id.list);
		waitFor(() -> count(menu) > row);
		click(menu, row);
		// Returns as soon as the tabs fragment has a view; the sub-fragments inside it may still
		// be loading.
		waitFor(() -> shown(tab, CategoryAssetTabsFragment.class) != null);
		return shown(tab, CategoryAssetTabsFragment.class);
	}

	@Test
	public void vodTabsListSubCategoriesBesideTheItemsAndTheNextPageLoadsOnScroll() throws Exception {
		ReplayTabActivity tab = Robolectric.buildActivity(ReplayTabActivity.class).setup().get();
		// Row 4 of the first branch has both sub-categories and items, so the tab strip must be
		// visible.
		Fragment tabs = tabs(tab, 0, 4);
		AdapterView<?> sub = rows(tab, SubCategoryFragment.class, android.R.id.list, 2);
		assertEquals("晚会", text(sub, 1, R.id.textView1));
		assertEquals(View.VISIBLE, tabs.getView().findViewById(R.id.scrollTabs).getVisibility());
		AbsListView grid = (AbsListView) rows(tab, SubAssetFragment.class, android.R.id.list, 12);
		// a drag up the grid that stops at its last row
		long t = android.os.SystemClock.uptimeMillis();
		// Four events 20 ms apart move the pointer up through y = 300, 210, 120 and 30, a 270 px
		// drag that ends with the last of the twelve rows in view.
		int[] moves = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < moves.length; i++) {
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, moves[i], 50, 300 - i * 90, 0));
		}
		// One more row after the drag means the next page was fetched and appended; index 12 is
		// the new thirteenth row.
		rows(tab, SubAssetFragment.class, android.R.id.list, 13);
		assertEquals("田园音乐会 第13期", text(grid, 12, R.id.textView));
	}

	@Test
	public void vodTabsGridKeepsItsRowsWhenALaterPageFailsAndAsksForAPageOnce() throws Exception {
		ReplayTabActivity tab = Robolectric.buildActivity(ReplayTabActivity.class).setup().get();
		tabs(tab, 0, 4);
		final AbsListView grid = (AbsListView) rows(tab, SubAssetFragment.class, android.R.id.list, 12);
		// The fragment implements the scroll listener, so the test calls its idle callback
		// directly instead of depending on a real fling.
		AbsListView.OnScrollListener fragment = shown(tab, SubAssetFragment.class);
		final TextView remind = (TextView) shown(tab, SubAssetFragment.class).getView().findViewById(R.id.remind_textview);
		// Index 11 is the last of the twelve rows; waiting until it is the last visible position
		// puts the grid at its end before the callback.
		grid.setSelection(11);
		waitFor(() -> grid.getLastVisiblePosition() == 11);
		// the next page fails (a token the server refuses)
		SharedPreferences custom = app().getSharedPreferences("custom", 0);
		// The real token is kept so it can be put back; the preference stays changed for the rest
		// of this test.
		String token = ConfigCache.getUrlCache(custom, "gettoken");
		ConfigCache.setUrlCache(custom, "gettoken", "0bad");
		fragment.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> remind.getVisibility() == View.VISIBLE);
		assertEquals("加载失败...", remind.getText().toString());
		// After a failed page the grid stays visible with its twelve rows, and only the remind
		// text reports the failure.
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(12, count(grid));
		// stopping at the last row twice while the page loads
		ConfigCache.setUrlCache(custom, "gettoken", token);
		grid.setSelection(11);
		waitFor(() -> grid.getLastVisiblePosition() == 11);
		// Two idle callbacks in a row must start only one request, so the grid ends with exactly
		// thirteen rows and not fourteen.
		fragment.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		fragment.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		rows(tab, SubAssetFragment.class, android.R.id.list, 13);
		// The pause and the extra idle give a second, unwanted page time to land, so the count of
		// 13 below shows that none was requested.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(13, count(grid));
		// A successful page hides the failure text again.
		assertEquals(View.GONE, remind.getVisibility());
	}

	/** A menu row tapped just before the tab goes to the background, then just before it closes. */
	@Test
	public void menuRowTappedAsTheTabIsLeftOpensTheListOnlyWhileTheTabLives() throws Exception {
		// The controller is kept so the test can drive pause, stop, restart and destroy itself.
		ActivityController<ReplayTabActivity> controller = Robolectric.buildActivity(ReplayTabActivity.class).setup();
		final ReplayTabActivity tab = controller.get();
		click(rows(tab, CategoryListFragment.class, R.id.programlist, 2), 0);
		AdapterView<?> menu = rows(tab, SecondMenuFragment.class, android.R.id.list, 5);
		// The tap is made without idling, so its work is still queued when the activity pauses,
		// saves its state and stops.
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		controller.pause().saveInstanceState(new Bundle()).stop();
		waitFor(() -> tab.getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof AssetFragment);
		controller.restart().resume();
		// the row's check starts, and the tab closes before it answers
		Fragment first = tab.getSupportFragmentManager().findFragmentByTag("11");
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		// runOneTask steps the looper one task at a time and stops as soon as the tag resolves to
		// something else. Idling fully here would let the reply arrive before destroy.
		while (tab.getSupportFragmentManager().findFragmentByTag("11") == first) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		controller.pause().stop().destroy();
		// Thirty rounds, about 1.5 seconds of looper time and of real time, let the late reply
		// arrive after destroy. The test passes if handling it throws nothing.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	@Test
	public void replayDayTabsListTheWeekNewestFirstAndADayFromItsFirstProgramme() throws Exception {
		ReplayTabActivity tab = Robolectric.buildActivity(ReplayTabActivity.class).setup().get();
		// Row 2 of the second branch opens the day tabs, which hide the scroll strip.
		Fragment tabs = tabs(tab, 1, 2);
		AdapterView<?> days = rows(tab, SubCategoryFragment.class, android.R.id.list, 7);
		assertEquals(View.GONE, tabs.getView().findViewById(R.id.scrollTabs).getVisibility());
		// Each label must compare greater than the next as a string, so the newest day comes
		// first; with seven rows this checks six pairs.
		for (int i = 1; i < 7; i++) {
			assertTrue(text(days, i - 1, R.id.textView1).compareTo(text(days, i, R.id.textView1)) > 0);
		}
		// The key is "23", then the second day's label without its first two characters and
		// without hyphens. For example, a label "abc-de" would give "23cde".
		String day = "23" + text(days, 1, R.id.textView1).substring(2).replace("-", "");
		// Fetches up to 50 items for that day directly, so the expected row count, first title and
		// id come from the server's answer and not from constants.
		List<PlayableItem> all = XMLAnalyse.getlistingitems(HttpUtil.vodListItem(0, 50,
				app().getString(R.string.urlstring_vod), app(), day, "items")).getItems();
		click(days, 1);
		AdapterView<?> programmes = rows(tab, AssetFragments.class, R.id.replay_asset_list, all.size());
		assertEquals(all.get(0).getTitle(), text(programmes, 0, R.id.textView1));
		click(programmes, 0);
		assertEquals(all.get(0).getId(), assetId(started(tab, ReplayDetailActivity.class)));
	}

	@Test
	public void failingServerShowsTheFailureTexts() throws Exception {
		ReplayTabActivity tab = Robolectric.buildActivity(ReplayTabActivity.class).setup().get();
		click(rows(tab, CategoryListFragment.class, R.id.programlist, 2), 0);
		AdapterView<?> menu = rows(tab, SecondMenuFragment.class, android.R.id.list, 5);
		// a token the server refuses
		cn.com.mivoria.util.ConfigCache.setUrlCache(app().getSharedPreferences("custom", 0), "gettoken", "0bad");
		// With the refused token the menu tap fails, and the failure is reported through an alert
		// instead of a list.
		click(menu, 0);
		alert("数据加载失败...");
		// A second tab is built while the bad token is still stored, so its root list also fails
		// and shows the fetch-failure text instead of rows.
		final ReplayTabActivity again = Robolectric.buildActivity(ReplayTabActivity.class).setup().get();
		waitFor(() -> shown(again, CategoryListFragment.class) != null && "数据获取失败".equals(((TextView) shown(again,
				CategoryListFragment.class).getView().findViewById(R.id.remind_textview)).getText().toString()));
	}

	@Test
	public void freeFilmDetailAndPhonePlay() throws Exception {
		ReplayDetailActivity d = detail("MV1001");
		assertEquals("免费影片", ((TextView) d.findViewById(R.id.assetprice)).getText().toString());
		assertEquals("长城以北", ((TextView) d.findViewById(R.id.phone_title_text)).getText().toString());
		// The title view holds the name, the director and the actors on separate lines; trim drops
		// the surrounding whitespace before the comparison.
		assertEquals("长城以北\n导演:陈远\n演员:晓\n强",
				((TextView) d.findViewById(R.id.detail_title)).getText().toString().trim());
		assertTrue(((TextView) d.findViewById(R.id.video_describation)).getText().toString().contains("长城以北的古道"));
		// Quick play must start PlaybackActivity with the asset's manifest URL, type "vod", its id
		// and a start position of 0. The -1 default makes a missing position extra fail the check.
		d.findViewById(R.id.replay_quickly).performClick();
		Intent play = started(d, PlaybackActivity.class);
		assertTrue(play.getStringExtra("location").endsWith("/Media/MV1001.isml/Manifest"));
		assertEquals("vod", play.getStringExtra("type"));
		assertEquals("MV1001", play.getStringExtra("assetid"));
		assertEquals(0L, play.getLongExtra("position", -1));
	}

	@Test
	public void pricedFilmUntilBoughtThenPurchased() throws Exception {
		// The unbought checks run only while the play URL request answers "402". Once a purchase
		// has been recorded on the server, which lasts for the whole class, the film reads as
		// bought.
		if ("402".equals(HttpUtil.getplay_url(app(), "MV1002"))) {
			ReplayDetailActivity d = detail("MV1002");
			assertEquals("5.0元", ((TextView) d.findViewById(R.id.assetprice)).getText().toString());
			d.findViewById(R.id.rantview).performClick();
			alert("暂不支持手机购买影片!");
			d.findViewById(R.id.replay_quickly).performClick();
			alert("该影片无法播放");
		}
		// The purchase is recorded on the server side, and reopening the detail then shows the
		// bought label without any tap through the app.
		BackEnd.recordPurchase("zhangwei", "MV1002");
		assertEquals("已购买", ((TextView) detail("MV1002").findViewById(R.id.assetprice)).getText().toString());
	}

	@Test
	public void tvPlayPairsByHandThenOpensTheFilmOnTheBox() throws Exception {
		standin.SetTopBox.start();
		ReplayDetailActivity d = detail("MV1001");
		d.findViewById(R.id.tvplayview).performClick();
		// Pressing the positive button on the no-box alert leads to the hand-pairing screen.
		alert("未匹配机顶盒，请先匹配机顶盒").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent pairing = started(d, HandPairingActivity.class);
		// A code that is sure to differ from the box's own code gives result 7, and the box's code
		// gives 6. The ternary keeps the wrong code from ever equalling the real one.
		assertEquals(7, pair("0BADC0DE".equals(standin.SetTopBox.pairingCode()) ? "0BADC0DF" : "0BADC0DE"));
		assertEquals(6, pair(standin.SetTopBox.pairingCode()));
		// Feeding these result codes back to the detail shows the failure alert for 7 and the
		// success alert for 6.
		shadowOf(d).receiveResult(pairing, 7, null);
		alert("匹配机顶盒失败");
		shadowOf(d).receiveResult(pairing, 6, null);
		alert("匹配机顶盒成功");
		// back on the screen it probes the box paired by hand, then sends the film to it
		final int sent = standin.SetTopBox.commands().size();
		d = detail("MV1001");
		waitFor(() -> standin.SetTopBox.commands().subList(sent, standin.SetTopBox.commands().size()).contains("op=hello"));
		// Gives the probe's reply time to reach the screen before TV play is tapped.
		Thread.sleep(300);
		d.findViewById(R.id.tvplayview).performClick();
		waitFor(() -> "电视播发".equals(ShadowToast.getTextOfLatestToast()));
		List<String> box = standin.SetTopBox.commands();
		// TV play sends two final commands: the open for the film's package target, then a select
		// key press.
		assertEquals("op=open&url=target:vod:PKG-MV1001", box.get(box.size() - 2));
		assertEquals("op=remotekey&key=select", box.get(box.size() - 1));

		// the favourite page's TV play, once the box has dropped the pairing: the tap ends with a notice
		signIn("zhangwei", "123456");
		final ReplayDetailActivity film = d;
		// The index taken here limits the next wait to probes sent by the favourite page just
		// opened.
		final int probed = standin.SetTopBox.commands().size();
		film.findViewById(R.id.collectview).performClick();
		waitFor(() -> shown(film, ReplayDetailFragment.class) != null
				&& shown(film, ReplayDetailFragment.class).getView().findViewById(R.id.linear).getVisibility() == View.VISIBLE
				&& standin.SetTopBox.commands().subList(probed, standin.SetTopBox.commands().size()).contains("op=hello"));
		Thread.sleep(300);
		CompanionDevice paired = HelpUtil.getdevicemessage(app().getSharedPreferences("userpair", 0));
		// The device read from "userpair" gets port 53208 before the direct unpair request, which
		// the box answers with 204.
		paired.setPort("53208");
		assertEquals(204, SlidTabUtil.remotekeyrequest("unpair", paired));
		shown(film, ReplayDetailFragment.class).getView().findViewById(R.id.tvplayview).performClick();
		alert("暂时无法播放");
		// After the notice, the fragment's own dialog must no longer be showing.
		assertFalse(shown(film, ReplayDetailFragment.class).dialog.isShowing());
	}

	@Test
	public void tvPlayTheBoxRefusesIsReported() throws Exception {
		standin.SetTopBox.start();
		// Pairs with the box by hand and returns the paired device record, which is used for the
		// unpair below.
		cn.com.ixsavo.entities.CompanionDevice paired = RemoteTabTestSupport.handPaired();
		final int sent = standin.SetTopBox.commands().size();
		ReplayDetailActivity d = detail("MV1001");
		waitFor(() -> standin.SetTopBox.commands().subList(sent, standin.SetTopBox.commands().size()).contains("op=hello"));
		Thread.sleep(300);
		// the box forgets the phone, so it refuses the open with 403
		paired.setPort("53208");
		assertEquals(204, cn.com.mivoria.util.SlidTabUtil.remotekeyrequest("unpair", paired));
		d.findViewById(R.id.tvplayview).performClick();
		alert("无法播放");
	}

	/** HandPairingActivity with the stand-in box's address and the given code; its result code. */
	static int pair(String code) throws Exception {
		// The activity shows its form in a dialog; the address and code fields are filled in
		// directly and submit is pressed.
		final HandPairingActivity p = Robolectric.buildActivity(HandPairingActivity.class).setup().get();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.pairing_ip)).setText("127.0.0.1");
		((TextView) dialog.findViewById(R.id.pairing_companionid)).setText(code);
		dialog.findViewById(R.id.btn_submit).performClick();
		// Waits until the activity finishes, then returns the result code it set; the TV test
		// expects 6 for a match and 7 for a mismatch.
		waitFor(() -> p.isFinishing());
		return shadowOf(p).getResultCode();
	}

	@Test
	public void favouriteAddedOnTheDetailThenListedOpenedAndDeletedInTheTab() throws Exception {
		// Before sign-in, the favourites page shows the log-in prompt.
		ReplayTabActivity tab = Robolectric.buildActivity(ReplayTabActivity.class).setup().get();
		waitFor(() -> shown(tab, FavoriteAssetFragment.class) != null && "请先登陆".equals(((TextView) shown(tab,
				FavoriteAssetFragment.class).getView().findViewById(R.id.remind_textview)).getText().toString()));
		signIn("zhangwei", "123456");
		ReplayDetailActivity d = detail("TV2002");
		d.findViewById(R.id.collectview).performClick();
		// Collect on the detail opens a fragment whose inner panel must become visible before that
		// fragment's own collect button is pressed.
		waitFor(() -> shown(d, ReplayDetailFragment.class) != null
				&& shown(d, ReplayDetailFragment.class).getView().findViewById(R.id.linear).getVisibility() == View.VISIBLE);
		shown(d, ReplayDetailFragment.class).getView().findViewById(R.id.collectview).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(favourites().contains("TV2002"));

		final ReplayTabActivity signedIn = Robolectric.buildActivity(ReplayTabActivity.class).setup().get();
		((ViewPager) signedIn.findViewById(R.id.pager)).setCurrentItem(1);
		waitFor(() -> shown(signedIn, FavoriteAssetFragment.class) != null
				&& count(shown(signedIn, FavoriteAssetFragment.class).getView().findViewById(R.id.programlist)) >= 3);
		AdapterView<?> list = (AdapterView<?>) shown(signedIn, FavoriteAssetFragment.class).getView().findViewById(R.id.programlist);
		int row = 0;
		while (!"山河岁月 第2集".equals(text(list, row, R.id.textView))) {
			row++;
		}
		assertEquals(View.VISIBLE, list.getAdapter().getView(row, null, list).findViewById(R.id.imageview).getVisibility());
		click(list, row);
		Intent opened = started(signedIn, ReplayDetailActivity.class);
		assertEquals("TV2002", assetId(opened));
		assertEquals("replay", opened.getStringExtra("type"));
		// The delete button on a freshly built row view still acts on the list, as the server no
		// longer lists TV2002 afterwards.
		list.getAdapter().getView(row, null, list).findViewById(R.id.deleteview).performClick();
		alert("是否删除").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		alert("删除成功");
		assertFalse(favourites().contains("TV2002"));
	}

	@Test
	public void favouriteDeletedAsTheTabClosesIsGone() throws Exception {
		signIn("zhangwei", "123456");
		// The favourite is added straight through the HTTP helper, so only the delete goes through
		// the screen.
		assertEquals(200, HttpUtil.vodfavoritemethod(app().getString(R.string.urlstring_vod), app(), "", "favorites/MV1004", "put"));
		ActivityController<ReplayTabActivity> controller = Robolectric.buildActivity(ReplayTabActivity.class).setup();
		final ReplayTabActivity tab = controller.get();
		((ViewPager) tab.findViewById(R.id.pager)).setCurrentItem(1);
		waitFor(() -> shown(tab, FavoriteAssetFragment.class) != null
				&& count(shown(tab, FavoriteAssetFragment.class).getView().findViewById(R.id.programlist)) >= 1);
		AdapterView<?> list = (AdapterView<?>) shown(tab, FavoriteAssetFragment.class).getView().findViewById(R.id.programlist);
		int row = 0;
		while (!"江湖夜雨".equals(text(list, row, R.id.textView))) {
			row++;
		}
		list.getAdapter().getView(row, null, list).findViewById(R.id.deleteview).performClick();
		AlertDialog confirm = alert("是否删除");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the delete request starts, and the tab closes before it answers
		while (confirm.isShowing()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		controller.pause().stop().destroy();
		// The server still ends up without MV1004, so the request completed after the tab was
		// gone.
		waitFor(() -> !favourites().contains("MV1004"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// The local "favoriteasset" cache must lose the id too, even though the reply came after
		// the screen was destroyed.
		assertFalse(app().getSharedPreferences("favoriteasset", 0).getString("fasset", "").contains("MV1004"));
	}

	@Test
	public void olderVodScreenListsCategoriesAndFavouritesAndDeletes() throws Exception {
		signIn("zhangwei", "123456");
		// Adds TV2003 as a favourite directly, so the older screen has a known row to open and
		// delete.
		assertEquals(200, HttpUtil.vodfavoritemethod(app().getString(R.string.urlstring_vod), app(), "", "favorites/TV2003", "put"));
		final ReplayActivity old = Robolectric.buildActivity(ReplayActivity.class).setup().get();
		// The older screen's category list has three rows; its first row opens the same five-row
		// menu.
		waitFor(() -> count(old.findViewById(R.id.alllistview)) == 3);
		AdapterView<?> all = (AdapterView<?>) old.findViewById(R.id.alllistview);
		click(all, 0);
		rows(old, SecondMenuFragment.class, android.R.id.list, 5);
		// Back leaves the menu and returns to the tab host.
		old.onBackPressed();
		((android.widget.TabHost) old.findViewById(android.R.id.tabhost)).setCurrentTabByTag("lovecollect");
		final AdapterView<?> love = (AdapterView<?>) old.findViewById(R.id.lovelistview);
		waitFor(() -> count(love) >= 3 && love.getVisibility() == View.VISIBLE);
		int row = 0;
		while (!"山河岁月 第3集".equals(text(love, row, R.id.textView))) {
			row++;
		}
		click(love, row);
		assertEquals("TV2003", assetId(started(old, ReplayDetailActivity.class)));
		love.getAdapter().getView(row, null, love).findViewById(R.id.deleteview).performClick();
		alert("是否删除").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		alert("删除成功");
		assertFalse(favourites().contains("TV2003"));
	}
}
