/*
 * Exercises the account tab's list screens and fragments against BackEnd and SetTopBox, both
 * started once for the class. Server state is seeded directly through HttpUtil, HttpPlayUtil or
 * BackEnd, and favourite channels are written as JSON into ConfigCache, before a screen is built
 * and checked. waitFor, started, alert, yes and idle come from AccountTestSupport through its
 * static import. The local helpers find rows by title, tap them and check which activity the tap
 * starts.
 */
package cn.com.mivoria.candytime.myaccount;

import static cn.com.mivoria.candytime.myaccount.AccountTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.ixsavo.entities.Channel;
import cn.com.ixsavo.entities.PlayableItem;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.accountactivity.*;
import cn.com.mivoria.candytime.activity.ChannelActivity;
import cn.com.mivoria.candytime.activity.MyManagerActivity;
import cn.com.mivoria.candytime.activity.ReplayDetailActivity;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.util.HttpPlayUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.videoplayer.PlaybackActivity;

/** The account tab's lists: favourite programmes and channels, viewing history, purchases; binding a box. */
@RunWith(RobolectricTestRunner.class)
public class AccountListsTest {
	@BeforeClass
	public static void servers() {
		standin.BackEnd.start();
		standin.SetTopBox.start();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The VOD base URL resource, which every server call here uses.
	 */
	private static String vod() {
		return app().getString(R.string.urlstring_vod);
	}

	/**
	 * Searches the rows in order by title, building each row view fresh; if no row matches, it
	 * throws with the title so the failure names the missing entry.
	 */
	private static int row(AbsListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (title.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView)).getText().toString()))
				return i;
		throw new AssertionError("no row " + title);
	}

	/**
	 * Taps the row with its position as both position and id, then checks the class of the
	 * activity it starts.
	 */
	private static Intent open(android.app.Activity a, AbsListView list, int row, Class<?> target) throws Exception {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent next = started(a);
		assertEquals(target.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void favouriteProgrammesListOpenAndDelete() throws Exception {
		assertEquals(200, HttpUtil.vodfavoritemethod(vod(), app(), "", "favorites/MV1005", "put"));
		FavoriteAssetActivity fav = Robolectric.buildActivity(FavoriteAssetActivity.class).setup().get();
		// On this screen the tv_change view is gone.
		assertEquals(View.GONE, fav.findViewById(R.id.tv_change).getVisibility());
		final ListView list = (ListView) fav.findViewById(R.id.replay_asset_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int row = row(list, "海上灯塔");
		Intent detail = open(fav, list, row, ReplayDetailActivity.class);
		// Rows on this screen open the detail with type "recommed" and not "replay".
		assertEquals("recommed", detail.getStringExtra("type"));
		assertEquals("MV1005", ((PlayableItem) detail.getSerializableExtra("asset")).getId());
		list.getAdapter().getView(row, null, list).findViewById(R.id.deleteview).performClick();
		yes(alert("是否删除"));
		alert("删除成功");
		assertFalse(HttpUtil.vodusermethod(vod(), app(), "", "favorites").contains("MV1005"));
	}

	/**
	 * Takes flat groups of four strings: station id, channel number, name and tune URL; the name
	 * fills both the name and the call sign. Integer division drops a trailing partial group, so
	 * nine strings give two channels.
	 */
	private static void favouriteChannels(String... stationNumberSignUrl) {
		Channel[] channels = new Channel[stationNumberSignUrl.length / 4];
		for (int i = 0; i < channels.length; i++) {
			channels[i] = new Channel();
			channels[i].setStationId(stationNumberSignUrl[4 * i]);
			channels[i].setChannelNumber(stationNumberSignUrl[4 * i + 1]);
			channels[i].setName(stationNumberSignUrl[4 * i + 2]);
			channels[i].setCallSign(stationNumberSignUrl[4 * i + 2]);
			channels[i].setLottTuneUrl(stationNumberSignUrl[4 * i + 3]);
		}
		// External storage is reported as mounted first; the list is then stored as JSON under
		// "channelfavorite".
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConfigCache.setUrlCache(new Gson().toJson(Arrays.asList(channels)), "channelfavorite");
	}

	/**
	 * Builds a new FavoriteChannelActivity on every call, so a second call shows what it loads
	 * afresh.
	 */
	private static ListView channelList() {
		return (ListView) Robolectric.buildActivity(FavoriteChannelActivity.class).setup().get().findViewById(R.id.lovechannellistview);
	}

	@Test
	public void favouriteChannelsPlayOnThePhoneAndStayDeleted() throws Exception {
		// Two channels: CCTV1 with a tune URL, and LOCAL8 with none, which the phone refuses to
		// play.
		favouriteChannels("5001", "1", "CCTV1", "http://127.0.0.1:18080/Live/CCTV1.isml/Manifest", "5004", "8", "LOCAL8", null);
		app().getSharedPreferences("custom", 0).edit().putString("channellist", "granted").commit();
		ListView list = channelList();
		View first = list.getAdapter().getView(0, null, list);
		first.findViewById(R.id.textView3).performClick();
		Intent play = started((android.app.Activity) list.getContext());
		assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("channel", play.getStringExtra("type"));
		assertEquals("CCTV1", play.getStringExtra("title"));
		assertEquals("http://127.0.0.1:18080/Live/CCTV1.isml/Manifest", play.getStringExtra("location"));
		assertEquals(0L, play.getLongExtra("position", -1));
		// The second row has a null tune URL, so its play button raises an alert instead of
		// starting playback.
		list.getAdapter().getView(1, null, list).findViewById(R.id.textView3).performClick();
		alert("该频道不支持手机播放");
		first.findViewById(R.id.favorite_view).performClick();
		yes(alert("是否删此除收藏"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After the delete, one channel is left both in ChannelActivity.lovelist and in a newly
		// built screen, so the removal was kept.
		assertEquals(1, ChannelActivity.lovelist.size());
		assertEquals(1, channelList().getAdapter().getCount());
	}

	@Test
	public void historyRowsResumeAtTheirOwnBookmarks() throws Exception {
		// Eleven ids, each bookmarked at minute i + 1, so MV1001 sits at 00:01:00 and KD3003 at
		// 00:11:00.
		List<String> ids = Arrays.asList("MV1001", "MV1003", "MV1004", "MV1005", "MV1006", "TV2001", "TV2002", "TV2003", "KD3001", "KD3002", "KD3003");
		// Clears all bookmarks first, so the history holds only the ones set here.
		HttpPlayUtil.DeleteAllBookmarks(app(), vod());
		for (int i = 0; i < ids.size(); i++)
			assertEquals(200, HttpPlayUtil.setBookMark(app(), ids.get(i), String.format("00:%02d:00", i + 1), vod()));
		ReplayRecordActivity history = Robolectric.buildActivity(ReplayRecordActivity.class).setup().get();
		final ListView list = (ListView) history.findViewById(R.id.lovechannellistview);
		waitFor(() -> list.getAdapter() != null);
		int rows = list.getAdapter().getCount();
		assertEquals(10, rows); // the ten newest of eleven
		// Checks the first and last rows, then row 0 again once the delete has shifted the list.
		resumes(history, list, 0, ids);
		resumes(history, list, rows - 1, ids);
		list.getAdapter().getView(0, null, list).findViewById(R.id.deleteview).performClick();
		yes(alert("是否删除"));
		alert("成功删除");
		assertEquals(rows - 1, list.getAdapter().getCount());
		resumes(history, list, 0, ids);
	}

	/**
	 * The minute comes from where the started asset id sits in ids, and the expected position is
	 * minute × 60000 ms. For TV2001 at index 5 that is minute 6, 360000 ms, and the row's date
	 * text must contain 00:06:00.
	 */
	private static void resumes(ReplayRecordActivity history, ListView list, int row, List<String> ids) throws Exception {
		String shown = ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.dateview)).getText().toString();
		Intent play = open(history, list, row, PlaybackActivity.class);
		int minute = ids.indexOf(play.getStringExtra("assetid")) + 1;
		assertEquals("vod", play.getStringExtra("type"));
		assertEquals(minute * 60000L, play.getLongExtra("position", -1));
		assertTrue(shown, shown.contains(String.format("00:%02d:00", minute)));
	}

	@Test
	public void purchaseRecordListsTheRentals() throws Exception {
		// The rental is recorded on the server, so the purchase list has a known title to open.
		standin.BackEnd.recordPurchase("zhangwei", "MV1002");
		PurchaseActivity bought = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		final AbsListView grid = (AbsListView) bought.findViewById(R.id.replay_asset_list);
		waitFor(() -> grid.getAdapter() != null);
		Intent detail = open(bought, grid, row(grid, "星海远航"), ReplayDetailActivity.class);
		assertEquals("MV1002", ((PlayableItem) detail.getSerializableExtra("asset")).getId());
	}

	@Test
	public void bindTheBoxThenPlayAFavouriteChannelOnTv() throws Exception {
		MyManagerActivity tab = Robolectric.buildActivity(MyManagerActivity.class).setup().get();
		final TextView bind = (TextView) tab.findViewById(R.id.binding_device);
		// The binding label must first show the unbound text.
		waitFor(() -> "未绑定".equals(bind.getText().toString()));
		bind.performClick();
		idle();
		// The pairing page is added over the tab as a fragment at android.R.id.content.
		View page = tab.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		((EditText) page.findViewById(R.id.pairing_ip)).setText("127.0.0.1");
		((EditText) page.findViewById(R.id.pairing_companionid)).setText(standin.SetTopBox.pairingCode());
		page.findViewById(R.id.btn_submit).performClick();
		yes(alert("匹配成功"));
		// After the confirm, the pairing page's view has been detached.
		assertNull(page.getParent());
		favouriteChannels("5003", "3", "HNTV", "http://127.0.0.1:18080/Live/HNTV.isml/Manifest");
		final ListView list = channelList();
		final View tv = list.getAdapter().getView(0, null, list).findViewById(R.id.textView2);
		final int before = standin.SetTopBox.commands().size();
		// Counts only select presses sent after this index.
		final Callable<Boolean> selected = () -> standin.SetTopBox.commands().lastIndexOf("op=remotekey&key=select") >= before;
		waitFor(() -> { // the row sends nothing until the box has answered the screen's probe
			tv.performClick();
			// Each round taps once and waits up to 40 × 50 ms, about 2 seconds, for a select; the
			// outer waitFor repeats the tap until one arrives.
			for (int i = 0; i < 40 && !selected.call(); i++)
				Thread.sleep(50);
			return selected.call();
		});
		List<String> sent = standin.SetTopBox.commands();
		int end = sent.lastIndexOf("op=remotekey&key=select") + 1;
		// The last three commands must be exit, the seeded channel number 3, then select.
		assertEquals(Arrays.asList("op=remotekey&key=exit", "op=remotekey&key=3", "op=remotekey&key=select"), sent.subList(end - 3, end));
	}

	/**
	 * Hosts a fragment on a plain FragmentActivity at android.R.id.content, then drains the looper
	 * so the fragment's view exists when this returns.
	 */
	private static ActivityController<FragmentActivity> page(android.support.v4.app.Fragment fragment) {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		idle();
		return host;
	}

	@Test
	public void accountPageFavouriteChannelStaysDeletedOnReturn() throws Exception {
		// Both channels have null URLs; on this page the textView3 button asks to delete the
		// channel instead of playing it.
		favouriteChannels("5001", "1", "CCTV1", null, "5004", "8", "LOCAL8", null);
		ActivityController<FragmentActivity> host = page(new FavoriteChannelFragment());
		ListView list = (ListView) host.get().findViewById(R.id.lovechannellistview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.textView3).performClick();
		yes(alert("是否删此除收藏"));
		// Pause and resume make the fragment reload, and the deleted channel must not come back.
		host.pause().resume();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, ChannelActivity.lovelist.size());
	}

	@Test
	public void accountPageHistoryShowsRecordsAfterAnEmptyLoad() throws Exception {
		HttpPlayUtil.DeleteAllBookmarks(app(), vod());
		ActivityController<FragmentActivity> host = page(new ReplayRecordingFragment());
		final ListView list = (ListView) host.get().findViewById(R.id.lovechannellistview);
		final TextView remind = (TextView) host.get().findViewById(R.id.remind_textview);
		// With no bookmarks, the remind text is shown instead of the list.
		waitFor(() -> remind.isShown());
		assertEquals("无播放记录", remind.getText().toString());
		assertEquals(200, HttpPlayUtil.setBookMark(app(), "MV1003", "00:03:00", vod()));
		// The bookmark is added while the page is up; only the resume loads it.
		host.pause().resume();
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertTrue(list.isShown());
		assertFalse(remind.isShown());
		list.getAdapter().getView(0, null, list).findViewById(R.id.deleteview).performClick();
		yes(alert("是否删除"));
		alert("删除成功");
		// Deleting the only record empties the list and brings the remind text back.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(remind.isShown());
	}
}
