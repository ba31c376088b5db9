/*
 * Starts the tab shell, MainActivityGroup, against BackEnd and checks its bottom bar, its
 * compatibility check and its Back dialog. current() tells Robolectric's ActivityGroup shadow
 * which child activity is showing, because clicks and key events depend on that. freshDrmClient
 * clears the DRM client's static start-up state with reflection, so the passing and failing checks
 * each start it from nothing.
 */
package cn.com.mivoria.candytime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.brivolor.drmdlc.api.DxDrmClient;
import com.brivolor.drmdlc.api.DxDrmDlc;

import cn.com.ixsavo.entities.Channel;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.videoplayer.PersonalizationActivity;

import java.io.File;
import java.lang.reflect.Field;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackEnd;

/** The tab shell: its five tabs, the compatibility check and the Back dialog. */
@RunWith(RobolectricTestRunner.class)
public class TabShellTest {
	@BeforeClass
	public static void servers() {
		BackEnd.start();
	}

	static MainActivityGroup shell() {
		// The "result" extra is given explicitly as a null String.
		return Robolectric.buildActivity(MainActivityGroup.class, new Intent().putExtra("result", (String) null))
				.setup().get();
	}

	/** The tab the group's LocalActivityManager shows, handed to Robolectric's ActivityGroup shadow. */
	static android.app.Activity current(MainActivityGroup main) {
		android.app.Activity tab = main.getLocalActivityManager().getCurrentActivity();
		((ShadowActivityGroup) Shadow.extract(main)).setCurrentActivity(tab);
		return tab;
	}

	/**
	 * Idling, sleeping 50 ms and idling again gives background work a moment to post its result to
	 * the main thread, and then runs that result.
	 */
	static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bottomBarOpensEachTabInsideTheGroup() throws Exception {
		ActivityController<MainActivityGroup> group = Robolectric.buildActivity(MainActivityGroup.class,
				new Intent().putExtra("result", (String) null)).setup();
		MainActivityGroup main = group.get();
		// Creating the shell must start MyService before any tab is touched.
		assertEquals(MyService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertTrue(current(main) instanceof GuidAssetsActivtiy);
		// Each tab id pairs by index with the activity it opens. naviRecom is last and leads back
		// to the tab shown first.
		int[] tabs = { R.id.navicate, R.id.navireplay, R.id.navicontroller, R.id.navimy, R.id.naviRecom };
		Class<?>[] opened = { ChannelActivity.class, ReplayTabActivity.class, ControllerActivity.class,
				MyManagerActivity.class, GuidAssetsActivtiy.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle();
			assertEquals(opened[i], current(main).getClass());
			View shown = current(main).getWindow().getDecorView();
			// Only the shown tab's decor view is visible; every other child of the container must
			// be hidden.
			for (int c = 0; c < main.container.getChildCount(); c++) {
				View child = main.container.getChildAt(c);
				assertEquals(child == shown, child.getVisibility() == View.VISIBLE);
			}
		}
		// The five tabs leave five children, so revisiting a tab reuses its view instead of adding
		// another.
		assertEquals(5, main.container.getChildCount());
		// the remote tab's retry timer goes with the group, so its notice can't reach a later test
		group.pause().stop().destroy();
	}

	@Test
	public void compatibilityCheckRunsTheDrmStartUp() throws Exception {
		MainActivityGroup main = shell();
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("系统兼容性检测", String.valueOf(shadowOf(check).getTitle()));
		check.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits up to 200 idle passes for the check to report back with a toast.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			idle();
		}
		assertEquals("系统兼容性检测通过", ShadowToast.getTextOfLatestToast());
		assertTrue(main.getSharedPreferences("main_custom", 0).getBoolean("personalization_status", false));
	}

	/** The DRM client keeps its start-up in statics: each use here starts it afresh. */
	static void freshDrmClient() throws Exception {
		// Index 0 of statics lists fields of owners[0] and index 1 lists those of owners[1].
		// bInitialized is reset to false and every other field to null.
		String[][] statics = { { "g_dxDrmDlc", "bInitialized", "mLogConfig" }, { "instance" } };
		Class<?>[] owners = { DxDrmDlc.class, DxDrmClient.class };
		for (int c = 0; c < owners.length; c++) {
			for (String name : statics[c]) {
				Field f = owners[c].getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, name.equals("bInitialized") ? (Object) false : null);
			}
		}
	}

	@Test
	public void aFailedCompatibilityCheckOpensThePersonalizationPage() throws Exception {
		freshDrmClient();
		// The client can neither write nor read its config file, so its start-up fails.
		File config = new File(RuntimeEnvironment.getApplication().getDir("DxDrm", 0), "DxDrmConfig.txt");
		assertTrue(config.mkdir());
		try {
			MainActivityGroup main = shell();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Intent next = null;
			// The loop stops at the first started activity or the first toast, whichever comes
			// first.
			for (int i = 0; i < 200 && next == null && ShadowToast.getLatestToast() == null; i++) {
				idle();
				next = shadowOf(main).getNextStartedActivity();
			}
			assertEquals(PersonalizationActivity.class.getName(), next.getComponent().getClassName());
			assertFalse(main.getSharedPreferences("main_custom", 0).getBoolean("personalization_status", false));
		} finally {
			// The directory is removed and the client cleared again, so later tests start the DRM
			// client normally.
			config.delete();
			freshDrmClient();
		}
	}

	@Test
	public void backAsksAndLeavingSavesTheFavouriteChannels() throws Exception {
		// External storage is set as mounted before the shell starts; the favourites saved on
		// leaving are read back through ConfigCache at the end.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivityGroup main = shell();
		ChannelActivity.lovelist = new ArrayList<Channel>();
		Channel channel = new Channel();
		channel.setStationId("5001");
		ChannelActivity.lovelist.add(channel);
		// A dummy "tempdevice" entry gives the exit something to clear.
		main.getSharedPreferences(MyService.SHAREDNAME, 0).edit().putString("tempdevice", "x").commit();
		// Registers the current tab with the shadow before Back is dispatched.
		current(main);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定是否退出", String.valueOf(shadowOf(leave).getMessage()));
		leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming finishes the shell, empties the SHAREDNAME preferences and caches the
		// favourite station id under "channelfavorite".
		assertTrue(main.isFinishing());
		assertTrue(main.getSharedPreferences(MyService.SHAREDNAME, 0).getAll().isEmpty());
		assertTrue(ConfigCache.getUrlCache("channelfavorite").contains("5001"));
	}
}
