/*
 * Checks ConfigCache's two stores: XML files in the application's sdcard data directory, whose
 * freshness depends on the network type the application tracks, and preference strings kept with
 * an expiry under the key plus "time". network() fakes a connectivity change through the shadow
 * connectivity manager and a broadcast, then asserts that the application recorded the new type.
 * The last test points the token requests at failing local services and checks that no token is
 * left cached.
 */
package cn.com.mivoria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.com.ixsavo.entities.UserEntity;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.application.FrontEndApplication;

/** The file cache's expiry by network type, and the preferences cache's one-hour expiry. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ConfigCacheTest {
	/**
	 * One hour in milliseconds, the default age limit for both caches.
	 */
	private static final long HOUR = 3600000L;
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The cache directory must exist before setUrlCache can write its file.
		new File(FrontEndApplication.mSdcardDataDir).mkdirs();
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
		// The application's receiver handles the broadcast on the main looper, so idling is needed
		// before mNetWorkState changes.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(type, FrontEndApplication.mNetWorkState);
	}

	@Test
	public void fileCacheExpiresAfterAnHourOnWifiOnly() {
		// Network tracking lives in FrontEndApplication, so the test application must be that
		// class.
		assertTrue(app instanceof FrontEndApplication);
		ConfigCache.setUrlCache("<a>x</a>", "unit");
		File file = new File(FrontEndApplication.mSdcardDataDir, "unit.xml");
		network(ConnectivityManager.TYPE_WIFI);
		assertEquals("<a>x</a>", ConfigCache.getUrlCache("unit"));
		// A file two hours old misses by default on Wi-Fi, hits with a three-hour limit, and
		// getAptoticUrlCache returns it whatever its age.
		file.setLastModified(System.currentTimeMillis() - 2 * HOUR);
		assertNull(ConfigCache.getUrlCache("unit"));
		assertEquals("<a>x</a>", ConfigCache.getUrlCache("unit", 3 * HOUR));
		assertEquals("<a>x</a>", ConfigCache.getAptoticUrlCache("unit"));
		network(ConnectivityManager.TYPE_MOBILE);
		// On mobile the same two-hour-old file is still returned.
		assertEquals("<a>x</a>", ConfigCache.getUrlCache("unit"));
		// a file dated in the future is a miss except on mobile
		file.setLastModified(System.currentTimeMillis() + 2 * HOUR);
		assertEquals("<a>x</a>", ConfigCache.getUrlCache("unit"));
		network(ConnectivityManager.TYPE_WIFI);
		assertNull(ConfigCache.getUrlCache("unit"));
		// A key with no file is a miss.
		assertNull(ConfigCache.getUrlCache("absent"));
	}

	@Test
	public void preferenceCacheKeepsItsFirstExpiry() {
		SharedPreferences sp = app.getSharedPreferences("custom", 0);
		assertNull(ConfigCache.getUrlCache(sp, "gettoken"));
		ConfigCache.setUrlCache(sp, "gettoken", "t1");
		// The expiry is stored as a decimal string of milliseconds, about now plus one hour; one
		// minute of slack covers the time between the set and this read.
		long expiry = Long.parseLong(sp.getString("gettokentime", null));
		assertTrue(Math.abs(expiry - System.currentTimeMillis() - HOUR) < 60000);
		// A second set before expiry replaces the value but keeps the first expiry.
		ConfigCache.setUrlCache(sp, "gettoken", "t2");
		assertEquals(String.valueOf(expiry), sp.getString("gettokentime", null));
		assertEquals("t2", ConfigCache.getUrlCache(sp, "gettoken"));
		// Moving the expiry 1 ms into the past makes the entry a miss, and a set made after that
		// is readable again.
		sp.edit().putString("gettokentime", String.valueOf(System.currentTimeMillis() - 1)).commit();
		assertNull(ConfigCache.getUrlCache(sp, "gettoken"));
		ConfigCache.setUrlCache(sp, "gettoken", "t3");
		assertEquals("t3", ConfigCache.getUrlCache(sp, "gettoken"));
	}

	/** The app with one string resource (a service address) answered otherwise. */
	private Context with(int id, String value) {
		Resources res = app.getResources();
		Resources changed = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public String getString(int i) {
				return i == id ? value : res.getString(i);
			}
		};
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return changed;
			}
		};
	}

	@Test
	public void failedTokenRequestsAreNotKeptAsTokens() throws Exception {
		SharedPreferences sp = app.getSharedPreferences("custom", 0);
		// the anonymous token service takes the connection and never answers
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// With the connection accepted but no answer, the request returns null and writes no
			// "gettoken" entry.
			assertNull(HttpUtil.httpgettokenForPersonelity(with(R.string.tokenurl,
					"http://127.0.0.1:" + silent.getLocalPort() + "/Token/Anonymous.ashx")));
			assertNull(ConfigCache.getUrlCache(sp, "gettoken"));
		}
		// signed in: the MDS service answers OK with neither a token nor an error
		HttpServer mds = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mds.createContext("/", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		mds.start();
		try {
			UserEntity user = new UserEntity("13800000000", "pw");
			// The SSO token is set from a comma-separated list of key=value pairs and the user is
			// stored before the request is made.
			user.setSsotoken("CGWIPAddress=10.0.0.1,UserName=13800000000,PhoneNumber=13800000000,IsMaster=true,PCON=P1,AccountExternalId=A1");
			HelpUtil.encodedevicemessage(user, sp, "userentity");
			assertNull(HttpUtil.httpgettokenForPersonelity(with(R.string.MDSAuthWS,
					"http://127.0.0.1:" + mds.getAddress().getPort() + "/MDSAuthWS/rightsmanager.asmx")));
			assertNull(ConfigCache.getUrlCache(sp, "mdstoken"));
		} finally {
			// stop(0) shuts the server down at once, even when an assertion has failed.
			mds.stop(0);
		}
	}
}
