/*
 * Runs LoadActivity under Robolectric against the back end started once by BackEnd.start(), with a
 * Wi-Fi or mobile connection set by the test, and watches what it shows or starts. The helpers
 * work together: network sets the active connection, waitFor moves both the main looper and real
 * time until a condition holds, alert reads the dialog on screen, and opened takes the next
 * started activity. The tests cover a Wi-Fi start, the mobile-data confirmation, and a load whose
 * token request fails.
 */
package cn.com.mivoria.candytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.com.ixsavo.entities.VODReCommendSub;
import cn.com.mivoria.candytime.activity.MainActivityGroup;
import cn.com.mivoria.util.ConfigCache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.BackEnd;

/** Start-up: the launcher fetches the token and the VOD recommendations and opens the tab shell. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	@BeforeClass
	public static void servers() {
		BackEnd.start();
	}

	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The subtype 0 and availability are fixed, so only the connection type differs between
		// tests.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Lets the clock run (the logo fades in over 600 ms) until the condition holds, 15 s at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round moves the paused main-looper clock 50 ms, running what was posted, and sleeps
		// 50 ms of real time so other threads can progress; 300 rounds make the 15 s.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// Fails the test if the condition never held.
		assertTrue(condition.call());
	}

	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null both when no dialog exists and when the latest one is already dismissed.
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	static Intent opened(LoadActivity load) throws Exception {
		waitFor(() -> shadowOf(load).peekNextStartedActivity() != null);
		// peek leaves the intent queued and getNext removes it, so a later call waits for a fresh
		// start.
		return shadowOf(load).getNextStartedActivity();
	}

	@Test
	public void startOpensTabShellWithRecommendations() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		Intent main = opened(load);
		assertEquals(MainActivityGroup.class.getName(), main.getComponent().getClassName());
		// The "result" extra is a JSON list of VODReCommendSub; the TypeToken keeps the element
		// type, which the list class alone would lose.
		List<VODReCommendSub> result = new Gson().fromJson(main.getStringExtra("result"),
				new TypeToken<List<VODReCommendSub>>() {}.getType());
		assertEquals("MV1001", result.get(0).getVodId());
		assertTrue(load.isFinishing());
		// The token reply must have been cached in the "custom" preferences under "gettoken".
		assertNotNull(ConfigCache.getUrlCache(load.getSharedPreferences("custom", 0), "gettoken"));
	}

	@Test
	public void withoutWifiItAsksBeforeUsingMobileData() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// On mobile data the launcher stops at a confirmation dialog, and the test waits for that
		// exact message.
		waitFor(() -> "未连接WIFI网络，如继续访问，将使用手机（2G/3G/4G）流量！".equals(alert()));
		// The positive button lets start-up go on to the tab shell.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(MainActivityGroup.class.getName(), opened(load).getComponent().getClassName());
	}

	@Test
	public void noTokenSaysNetworkFailed() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// Waiting for the mobile-data dialog means the activity has not started its own load, so
		// only the load started below runs.
		waitFor(() -> alert() != null);
		// The load as "继续" runs it, with the token service out of reach.
		final Resources res = load.getResources();
		final Context offline = new ContextWrapper(load) {
			@Override
			public Resources getResources() {
				// A new Resources instance on the same assets, metrics and configuration;
				// getString swaps only the token URL, and every other id goes to the real
				// resources.
				return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
					@Override
					public String getString(int id) {
						return id == R.string.tokenurl ? "http://127.0.0.1:9/Token/Anonymous.ashx" : res.getString(id);
					}
				};
			}
		};
		// Runs off the main thread and reports through the activity's static hander, whose
		// messages waitFor's looper idling then handles.
		new Thread(() -> LoadActivity.LoadData(offline, LoadActivity.hander)).start();
		waitFor(() -> "网络访问失败，请检查网络后重新打开程序！".equals(alert()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the button press posted, so the activity can finish before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(load.isFinishing());
	}
}
