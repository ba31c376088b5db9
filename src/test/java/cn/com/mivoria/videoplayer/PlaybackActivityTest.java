/*
 * Starts PlaybackActivity the way each real caller does (film detail, channel list, viewing
 * history, or a bare Intent) and drives it through taps, swipes and the virtual clock. Robolectric
 * runs the main looper paused, so waitFor polls a condition and drains the looper each round,
 * giving worker threads and posted callbacks time to finish. play() takes the Intent the caller
 * started, builds the activity from it and waits until buffering ends. The controller is kept in a
 * field so that leave() can tear down whatever a test left running. The VODX player is read from a
 * private field by reflection to check positions and restarts.
 */
package cn.com.mivoria.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.brivolor.vodx.VODXPlayer;
import com.sun.net.httpserver.HttpServer;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

import cn.com.ixsavo.entities.Asset;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.accountactivity.ReplayRecordActivity;
import cn.com.mivoria.candytime.activity.ChannelActivity;
import cn.com.mivoria.candytime.activity.ReplayDetailActivity;
import cn.com.mivoria.util.HttpPlayUtil;
import cn.com.mivoria.util.HttpUtil;

/** Playback as its starters open it (film detail, channel list, viewing history), on the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PlaybackActivityTest {
	/**
	 * Set by play() or directly by a test, and read by leave() to destroy the activity.
	 */
	private ActivityController<PlaybackActivity> player;

	@BeforeClass
	public static void backEnd() {
		// Started once for the class, since every test except the last reaches the back end
		// through the app's own URLs.
		standin.BackEnd.start();
	}

	@After
	public void leave() {
		// A test may already have destroyed the activity itself, and destroying it twice would
		// fail.
		if (player != null && !player.get().isDestroyed()) {
			player.pause().stop().destroy();
		}
	}

	private static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 50 ms for up to 10 s of wall time, throwing AssertionError when the time
		// runs out.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			// Runs the callbacks queued on the paused main looper, without which results posted
			// from worker threads would never arrive.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	/** Starts the PlaybackActivity that the starter asked for and waits until its stream plays. */
	private PlaybackActivity play(Activity starter) throws Exception {
		// A one-element array lets the lambda store the Intent it found.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(starter).getNextStartedActivity()) != null);
		assertEquals(PlaybackActivity.class.getName(), next[0].getComponent().getClassName());
		// setup() runs create, start and resume with the caller's Intent.
		player = Robolectric.buildActivity(PlaybackActivity.class, next[0]).setup();
		PlaybackActivity a = player.get();
		assertTrue(PlaybackActivity.active);
		// The buffering layout is hidden only once the stream plays.
		waitFor(() -> a.findViewById(R.id.bufferLayout).getVisibility() == View.GONE);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the screen and waits for the shown position. */
	private static void positionShows(Activity a, String position) throws Exception {
		// Touch events need uptime timestamps to be taken as current.
		long t = SystemClock.uptimeMillis();
		((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)
				.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		waitFor(() -> text(a, R.id.CurrentPosition).equals(position));
	}

	/** Swipes dx pixels across the screen within 50 ms. */
	private static void swipe(Activity a, float dx) {
		long t = SystemClock.uptimeMillis();
		// A down event at (300, 300), then four moves and an up spaced 10 ms apart, with x
		// stepping by dx/5 to end at 300 + dx.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		for (int i = 1; i <= 5; i++) {
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					300 + dx * i / 5, 300, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the viewing history and taps the row of MV1005. */
	private static ListView history() throws Exception {
		ListView list = (ListView) Robolectric.buildActivity(ReplayRecordActivity.class).setup().get()
				.findViewById(R.id.lovechannellistview);
		waitFor(() -> list.getAdapter() != null);
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			View v = list.getAdapter().getView(row, null, list);
			// There is no break after the match, so every row with this title is clicked.
			if (((TextView) v.findViewById(R.id.textView)).getText().toString().equals("海上灯塔")) {
				list.performItemClick(v, row, row);
			}
		}
		return list;
	}

	@Test
	public void filmDetailPlaysTheFilm() throws Exception {
		// Only the id is set, so the detail screen has to fetch the rest of the film from the back
		// end.
		Asset asset = new Asset();
		asset.setId("MV1004");
		ReplayDetailActivity d = Robolectric.buildActivity(ReplayDetailActivity.class,
				new Intent().putExtra("asset", asset)).setup().get();
		// The price text is filled only after the details have loaded, and the play button relies
		// on them.
		waitFor(() -> text(d, R.id.assetprice).length() > 0);
		d.findViewById(R.id.replay_quickly).performClick();
		PlaybackActivity a = play(d);
		assertEquals("江湖夜雨", text(a, R.id.tv_title));
		// The button used for the next channel is hidden for a film.
		assertEquals(View.GONE, a.findViewById(R.id.ibHighSpeed).getVisibility());
		// Moving the virtual clock 30 s lets the film play for that long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		positionShows(a, "00:30");
		// Hours are shown with no leading zero, so 110 minutes becomes 1:50:00.
		assertEquals("1:50:00", text(a, R.id.Duration));
	}

	@Test
	public void channelListPlaysChannelAndNextChannel() throws Exception {
		ChannelActivity c = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		ListView list = (ListView) c.findViewById(R.id.allchannellist);
		// Waits until the adapter holds all three channels.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		list.getAdapter().getView(0, null, list).findViewById(R.id.textView3).performClick();
		PlaybackActivity a = play(c);
		assertEquals("CCTV1", text(a, R.id.tv_title));
		// The player field is private, so it is read by reflection.
		Field f = PlaybackActivity.class.getDeclaredField("player");
		f.setAccessible(true);
		VODXPlayer vodx = (VODXPlayer) f.get(a);
		assertTrue(vodx.isLiveStreaming());

		// On live TV this button switches to the next channel, here from CCTV1 to HNTV.
		a.findViewById(R.id.ibHighSpeed).performClick();
		assertEquals("HNTV", text(a, R.id.tv_title));
		PlaybackControl control = (PlaybackControl) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:18080/Live/HNTV.isml/Manifest", control.getPlayBackPath());
		// Straight after the switch, start() does not yet succeed on the new stream, and the wait
		// below lasts until it does.
		assertNotEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE, vodx.start());
		waitFor(() -> vodx.start() == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE);
		// One step back from HNTV gives CCTV1, and a second step wraps round to the last channel,
		// CCTV5.
		a.findViewById(R.id.ibLowSpeed).performClick();
		a.findViewById(R.id.ibLowSpeed).performClick();
		assertEquals("CCTV5", text(a, R.id.tv_title));
	}

	@Test
	public void channelControlsWorkWithinTimeShiftWindow() throws Exception {
		ChannelActivity c = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		ListView list = (ListView) c.findViewById(R.id.allchannellist);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		list.getAdapter().getView(0, null, list).findViewById(R.id.textView3).performClick();
		PlaybackActivity a = play(c);
		Field f = PlaybackActivity.class.getDeclaredField("player");
		f.setAccessible(true);
		VODXPlayer vodx = (VODXPlayer) f.get(a);
		PlaybackControl control = (PlaybackControl) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		View controls = a.findViewById(R.id.layout1);
		ImageButton pause = (ImageButton) a.findViewById(R.id.pause);
		// A swipe of 0 px acts as a tap, which shows the controls.
		swipe(a, 0);
		waitFor(() -> controls.getVisibility() == View.VISIBLE);
		pause.performClick();
		// While paused, the button shows the play icon.
		assertEquals(R.drawable.player_playbutton, shadowOf(pause.getDrawable()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Live positions count back from the live edge, so 10 s of pause leaves the player 10000
		// ms behind. The tolerance is 200 ms.
		assertEquals(-10000, vodx.getPosition(), 200);
		pause.performClick();
		assertEquals(R.drawable.player_default_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());
		// Dragging to 75 % of the two-hour window lands half an hour behind live; a swipe jumps 30 s.
		SeekBar bar = (SeekBar) a.findViewById(R.id.SeekBar01);
		// 75 % of 7200000 ms leaves 25 % behind live, which is 1800000 ms.
		control.onStartTrackingTouch(bar);
		bar.setProgress(75);
		control.onStopTrackingTouch(bar);
		assertEquals(-1800000, vodx.getPosition(), 200);
		// A 400 px swipe to the left moves back 30 s, to -1830000, and the swipe to the right
		// below moves forward the same amount.
		swipe(a, -400);
		assertEquals(-1830000, vodx.getPosition(), 200);
		swipe(a, 400);
		assertEquals(-1800000, vodx.getPosition(), 200);
		a.findViewById(R.id.stretch).performClick();
		assertTrue(control.ismIsStretched());
		// Opening the brLayout panel hides the playback controls.
		a.findViewById(R.id.brButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.brLayout).getVisibility());
		assertEquals(View.GONE, controls.getVisibility());
		// A tap here only closes the panel and does not bring the controls back.
		swipe(a, 0);
		assertEquals(View.GONE, a.findViewById(R.id.brLayout).getVisibility());
		assertEquals(View.GONE, controls.getVisibility());
		// The zap button clears stretching and goes back to the live edge, position 0.
		a.findViewById(R.id.zapButton).performClick();
		assertFalse(control.ismIsStretched());
		waitFor(() -> vodx.start() == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE);
		assertEquals(0, vodx.getPosition(), 200);
		swipe(a, 0);
		// The controls appear on a tap and then hide by themselves, which the second wait checks.
		waitFor(() -> controls.getVisibility() == View.VISIBLE);
		waitFor(() -> controls.getVisibility() == View.GONE);
	}

	@Test
	public void leavingSavesBookmarkThatViewingHistoryResumes() throws Exception {
		String vod = ctx().getString(R.string.urlstring_vod);
		// Clears every bookmark first, so the history holds only the one set here.
		HttpPlayUtil.DeleteAllBookmarks(ctx(), vod);
		// The saved point is 1 min 35 s, and the call returns HTTP status 200.
		assertEquals(200, HttpPlayUtil.setBookMark(ctx(), "MV1005", "00:01:35", vod));
		ListView list = history();
		// The list's context is the ReplayRecordActivity that started playback.
		PlaybackActivity a = play((Activity) list.getContext());
		positionShows(a, "01:35");
		// Restarting once the controls have read the duration resumes at the saved point again.
		Field f = PlaybackActivity.class.getDeclaredField("player");
		f.setAccessible(true);
		VODXPlayer vodx = (VODXPlayer) f.get(a);
		// Restarting after the duration is known must resume at the saved 95 s again, not from 0.
		a.findViewById(R.id.zapButton).performClick();
		waitFor(() -> vodx.start() == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE);
		// 95000 ms is 01:35, with 1 s of tolerance.
		assertEquals(95000, vodx.getPosition(), 1000);
		// 60 s more of play leaves the player at 95 + 60 = 155 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// Leaving the activity saves the bookmark, 155 s as 00:02:35, and clears the active flag.
		player.pause().stop().destroy();
		assertFalse(PlaybackActivity.active);
		// The bookmark is saved off the main thread, so the test polls for it and treats request
		// errors as not yet saved.
		waitFor(() -> {
			try {
				return "00:02:35".equals(HttpPlayUtil.getBookMark(ctx(), "MV1005", vod));
			} catch (Exception e) {
				return false;
			}
		});
		ListView again = history();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf((Activity) again.getContext()).getNextStartedActivity()) != null);
		// The history passes the saved point on as 155000 ms in the position extra.
		assertEquals(155000L, next[0].getLongExtra("position", -1));
	}

	@Test
	public void protectedManifestIsRefusedByLicenceServer() throws Exception {
		String location = standin.ProtectedMedia.manifestUrl();
		// The manifest carries a PlayReady header, which is checked to have a KID before playback
		// is tried.
		String header = HttpUtil.getWRHeader(location);
		assertTrue(header, header.startsWith("<WRMHEADER") && header.contains("<KID>"));
		// These extras are the ones each caller passes, set by hand here with no calling screen.
		Intent intent = new Intent(ctx(), PlaybackActivity.class).putExtra("position", 0L).putExtra("location", location)
				.putExtra("assetid", "MV1001").putExtra("title", "长城以北").putExtra("type", "vod");
		player = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该影片无法播放", shadowOf(d).getMessage().toString());
		// Buffering never ended, because the stream was never played.
		assertEquals(View.VISIBLE, player.get().findViewById(R.id.bufferLayout).getVisibility());
		// The dialog's positive button closes the player.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.get().isFinishing());
	}

	@Test
	public void redirectorWithoutAStreamOnTheRetryGivesNoPlayUrl() throws Exception {
		// A separate server on a free port, so the redirect behaviour can be scripted without
		// touching the shared back end.
		HttpServer vod = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + vod.getAddress().getPort();
		// Counts the requests made to /play/.
		int[] plays = {0};
		// Every catalog request answers with a SMIL document whose media src points at this
		// server's /play/ path.
		vod.createContext("/MdsVodWS/catalog/feature/", ex -> {
			byte[] smil = ("<SmilDefNs:smil xmlns:SmilDefNs=\"http://www.w3.org/2005/SMIL21/Language\"><SmilDefNs:body>"
					+ "<SmilDefNs:media src=\"" + base + "/play/MV1001\" assetId=\"MV1001\"/></SmilDefNs:body></SmilDefNs:smil>")
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, smil.length);
			ex.getResponseBody().write(smil);
			ex.close();
		});
		// the first answer sends the phone to another redirector, the retry finds no stream
		vod.createContext("/play/", ex -> {
			// plays[0] is raised before the status is chosen, so the first request sees 1 and gets
			// a 302 to another path, and every later one gets 404.
			if (plays[0]++ == 0) {
				ex.getResponseHeaders().set("Location", base + "/other/MV1001");
			}
			// A length of -1 sends headers with no body.
			ex.sendResponseHeaders(plays[0] == 1 ? 302 : 404, -1);
			ex.close();
		});
		vod.start();
		try {
			Resources res = ctx().getResources();
			// Only urlstring_vod is pointed at this server, and every other string comes from the
			// real resources.
			Resources changed = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
				@Override
				public String getString(int i) {
					return i == R.string.urlstring_vod ? base + "/MdsVodWS/" : res.getString(i);
				}
			};
			// The ContextWrapper hands out the changed resources, so getplay_url builds its
			// catalog URL from this server.
			assertNull(HttpUtil.getplay_url(new ContextWrapper(ctx()) {
				@Override
				public Resources getResources() {
					return changed;
				}
			}, "MV1001"));
			// The play URL was asked for exactly twice before getplay_url returned null.
			assertEquals(2, plays[0]);
		} finally {
			vod.stop(0);
		}
	}
}
