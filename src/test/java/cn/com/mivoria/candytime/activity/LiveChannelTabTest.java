/*
 * Robolectric tests for ChannelTabActivity, which holds ListChannelFragment and
 * FavoriteChannelFragment, and for ChannelService's channel-map download. Favourites are seeded
 * through ConfigCache under FavoriteChannelFragment.CHANNELFAVORITE before the activity is built.
 * The all-channel list fills from BackEnd. After hand pairing, a play tap first asks for a stored
 * account and, once one exists, sends three remote keys to SetTopBox. Deleting a favourite
 * rewrites the cached list. The service test waits for the cache file and counts its stations.
 */
package cn.com.mivoria.candytime.activity;

import static cn.com.mivoria.candytime.activity.RemoteTabTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.application.FrontEndApplication;
import cn.com.mivoria.candytime.component.FavoriteChannelFragment;
import cn.com.mivoria.candytime.component.ListChannelFragment;
import cn.com.mivoria.candytime.service.ChannelService;
import cn.com.mivoria.util.ConfigCache;

/** The other channel screen (ChannelTabActivity with its two fragments) and the channel-map download (ChannelService). */
@RunWith(RobolectricTestRunner.class)
public class LiveChannelTabTest {
	/**
	 * Both servers are started once and shared by the tests.
	 */
	@BeforeClass
	public static void servers() {
		standin.BackEnd.start();
		standin.SetTopBox.start();
	}

	@Before
	public void cacheDir() {
		// The cache files live under this directory, so it must exist before each test.
		new File(FrontEndApplication.mSdcardDataDir).mkdirs();
	}

	private static ListView list(ChannelTabActivity a, Class<? extends Fragment> type) {
		// Returns the programme list of the first fragment of the given type, or null if none is
		// attached.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (ListView) f.getView().findViewById(R.id.programlist);
			}
		}
		return null;
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view from the adapter rather than reading an on-screen child.
		return list.getAdapter().getView(position, null, list);
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void listsTunesAndDeletesFavourites() throws Exception {
		// Two favourites, stations 5003 and 5002, are cached before the activity is built, so the
		// favourites fragment loads them.
		ConfigCache.setUrlCache("[{\"Name\":\"湖南卫视\",\"StationId\":\"5003\",\"ChannelNumber\":\"3\"},"
				+ "{\"Name\":\"CCTV-5 体育\",\"StationId\":\"5002\",\"ChannelNumber\":\"5\"}]", FavoriteChannelFragment.CHANNELFAVORITE);
		handPaired();
		ChannelTabActivity a = Robolectric.buildActivity(ChannelTabActivity.class).setup().get();
		// The first child of scrollTabs holds the tab labels in order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.scrollTabs)).getChildAt(0);
		assertEquals("全部频道", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("收藏频道", ((TextView) tabs.getChildAt(1)).getText().toString());
		// Waits for the three channels and for the activity to know its paired device.
		waitFor(() -> list(a, ListChannelFragment.class).getAdapter().getCount() == 3 && a.getDevice() != null);
		ListView all = list(a, ListChannelFragment.class);
		assertEquals("湖南卫视", name(row(all, 1)));
		// Records a baseline so only the commands sent by this tap are checked.
		int before = standin.SetTopBox.commands().size();
		// without a stored account play asks to sign in first; with one it tunes the box
		row(all, 1).findViewById(R.id.textView2).performClick();
		assertEquals("请先登录账号", lastAlert());
		ShadowAlertDialog.reset();
		// Stores an encoded UserEntity under "userentity" in "custom"; the next tap then plays
		// instead of asking to sign in.
		cn.com.mivoria.util.HelpUtil.encodedevicemessage(new cn.com.ixsavo.entities.UserEntity("zhangwei", "123456"),
				app().getSharedPreferences("custom", 0), "userentity");
		row(all, 1).findViewById(R.id.textView2).performClick();
		assertNull(lastAlert());
		// Three keys follow: exit, the channel number 3 of row 1, and select.
		waitFor(() -> standin.SetTopBox.commands().size() == before + 3);
		List<String> sent = standin.SetTopBox.commands();
		assertEquals("[op=remotekey&key=exit, op=remotekey&key=3, op=remotekey&key=select]",
				sent.subList(before, before + 3).toString());

		ListView love = list(a, FavoriteChannelFragment.class);
		assertEquals(2, love.getAdapter().getCount());
		assertEquals("湖南卫视", name(row(love, 0)));
		// On the favourites list, the favourite mark asks for confirmation; the positive button
		// removes the entry, and idling shows the toast.
		row(love, 0).findViewById(R.id.favorite_view).performClick();
		assertEquals("是否删此除收藏", lastAlert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, love.getAdapter().getCount());
		String saved = ConfigCache.getAptoticUrlCache(FavoriteChannelFragment.CHANNELFAVORITE);
		// The saved favourites keep 5002 and drop 5003; the saved text is the failure message.
		assertTrue(saved, saved.contains("5002") && !saved.contains("5003"));
	}

	@Test
	public void serviceCachesTheWholeChannelMap() throws Exception {
		// create() only runs onCreate, so the download must be started from there.
		Robolectric.buildService(ChannelService.class).create();
		// The file name is CHANNEL_CACHE_FILE plus ".xml" in the data directory.
		File cache = new File(FrontEndApplication.mSdcardDataDir, ChannelService.CHANNEL_CACHE_FILE + ".xml");
		waitFor(() -> cache.exists());
		String map = ConfigCache.getAptoticUrlCache(ChannelService.CHANNEL_CACHE_FILE);
		// Splitting on the quoted key gives one piece more than the number of occurrences: two
		// occurrences give three pieces. So this asserts four stations.
		assertEquals(4, map.split("\"StationId\"").length - 1);
		assertTrue(map, map.contains("CCTV-1 综合") && map.contains("湖南卫视") && map.contains("CCTV-5 体育") && map.contains("本地新闻"));
	}
}
