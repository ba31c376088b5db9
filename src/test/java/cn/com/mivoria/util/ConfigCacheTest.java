package cn.com.mivoria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.com.mivoria.candytime.application.FrontEndApplication;

/** The file cache's expiry by network type, and the preferences cache's one-hour expiry. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ConfigCacheTest {
	private static final long HOUR = 3600000L;
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		new File(FrontEndApplication.mSdcardDataDir).mkdirs();
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(type, FrontEndApplication.mNetWorkState);
	}

	@Test
	public void fileCacheExpiresAfterAnHourOnWifiOnly() {
		assertTrue(app instanceof FrontEndApplication);
		ConfigCache.setUrlCache("<a>x</a>", "unit");
		File file = new File(FrontEndApplication.mSdcardDataDir, "unit.xml");
		network(ConnectivityManager.TYPE_WIFI);
		assertEquals("<a>x</a>", ConfigCache.getUrlCache("unit"));
		file.setLastModified(System.currentTimeMillis() - 2 * HOUR);
		assertNull(ConfigCache.getUrlCache("unit"));
		assertEquals("<a>x</a>", ConfigCache.getUrlCache("unit", 3 * HOUR));
		assertEquals("<a>x</a>", ConfigCache.getAptoticUrlCache("unit"));
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals("<a>x</a>", ConfigCache.getUrlCache("unit"));
		// a file dated in the future is a miss except on mobile
		file.setLastModified(System.currentTimeMillis() + 2 * HOUR);
		assertEquals("<a>x</a>", ConfigCache.getUrlCache("unit"));
		network(ConnectivityManager.TYPE_WIFI);
		assertNull(ConfigCache.getUrlCache("unit"));
		assertNull(ConfigCache.getUrlCache("absent"));
	}

	@Test
	public void preferenceCacheKeepsItsFirstExpiry() {
		SharedPreferences sp = app.getSharedPreferences("custom", 0);
		assertNull(ConfigCache.getUrlCache(sp, "gettoken"));
		ConfigCache.setUrlCache(sp, "gettoken", "t1");
		long expiry = Long.parseLong(sp.getString("gettokentime", null));
		assertTrue(Math.abs(expiry - System.currentTimeMillis() - HOUR) < 60000);
		ConfigCache.setUrlCache(sp, "gettoken", "t2");
		assertEquals(String.valueOf(expiry), sp.getString("gettokentime", null));
		assertEquals("t2", ConfigCache.getUrlCache(sp, "gettoken"));
		sp.edit().putString("gettokentime", String.valueOf(System.currentTimeMillis() - 1)).commit();
		assertNull(ConfigCache.getUrlCache(sp, "gettoken"));
		ConfigCache.setUrlCache(sp, "gettoken", "t3");
		assertEquals("t3", ConfigCache.getUrlCache(sp, "gettoken"));
	}
}
