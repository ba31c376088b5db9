/*
 * Drives the remote-control screens against SetTopBox, which is started once for the class and
 * whose commands() list records the commands it receives. Before each test a device is paired by
 * hand and the guide is marked as seen. Each test then opens a remote page, either inside the
 * TabHost shell from RemoteTabTestSupport or on its own, clicks or swipes real views, and waits
 * until the newest recorded command is the expected key string. Other checks cover the vibration
 * pattern, the custom-remote preference, the layout editor's swaps, keys refused after leaving a
 * screen, and unpairing.
 */
package cn.com.mivoria.candytime.activity;

import static cn.com.mivoria.candytime.activity.RemoteTabTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import cn.com.ixsavo.entities.CompanionDevice;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.controller.CustomControllerFragment;
import cn.com.mivoria.candytime.controller.DefaultControllerFragment;
import cn.com.mivoria.candytime.controller.DirectionKeyTemplateFragment;
import cn.com.mivoria.candytime.controller.OperateTemplateFragment;
import cn.com.mivoria.candytime.controller.ReplayControllerFragment;
import cn.com.mivoria.candytime.controller.SettingTelecontrollerFragment;

@RunWith(RobolectricTestRunner.class)
public class RemoteKeysTest {
	/**
	 * Kept in a field so a test can tear down the same shell that remoteTab built, as the refusal
	 * test does.
	 */
	private ActivityController<TabHost> shell;
	private TabHost host;
	private CompanionDevice device;

	@BeforeClass
	public static void box() {
		// Started once for the whole class, so every test talks to the same server and adds to one
		// command list.
		standin.SetTopBox.start();
	}

	@Before
	public void paired() throws Exception {
		// Each test starts from a fresh hand pairing; the returned device is the one the touch-pad
		// and refusal tests hand on.
		device = handPaired();
		guideSeen();
	}

	/**
	 * Builds the tab shell and returns its ControllerActivity only once the fragment with the
	 * given tag exists and has a view, so callers can look up its views at once. waitFor fails the
	 * test after about 10 s.
	 */
	private ControllerActivity remoteTab(final String tag) throws Exception {
		shell = Robolectric.buildActivity(TabHost.class).setup();
		host = shell.get();
		waitFor(() -> {
			Fragment f = host.controller().getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.getView() != null;
		});
		return host.controller();
	}

	/**
	 * Only the newest recorded command counts, so an earlier identical command cannot satisfy the
	 * wait; each call checks the command the latest click caused.
	 */
	private static void waitForCommand(final String command) throws Exception {
		waitFor(() -> {
			List<String> sent = standin.SetTopBox.commands();
			return sent.get(sent.size() - 1).equals(command);
		});
	}

	/**
	 * Returns the first fragment in the manager's list that is an instance of type, or null when
	 * none is; isInstance backs the unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T find(android.support.v4.app.FragmentManager manager, Class<T> type) {
		for (Fragment f : manager.getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		return null;
	}

	/** The button of the cell the page's own adapter makes, clicked. */
	private static void clickCell(GridView grid, int position) {
		// Asks the adapter for a new view of the cell, which carries the adapter's own listeners,
		// so the grid does not need to have laid out that position.
		View cell = grid.getAdapter().getView(position, null, grid);
		// Clicks the gridview_item image when the cell has one; otherwise it clicks the cell
		// itself.
		View image = cell.findViewById(R.id.gridview_item);
		(image != null ? image : cell).performClick();
	}

	@Test
	public void defaultPanelsSendTheirKeysWithAVibration() throws Exception {
		ControllerActivity remote = remoteTab(ControllerActivity.DEFAULTFALG);
		remote.findViewById(R.id.imageView3).performClick();
		waitForCommand("op=remotekey&key=select");
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		// The select key must also vibrate with exactly this four-value pattern.
		assertArrayEquals(new long[] { 0, 1, 10, 100 }, shadowOf(vibrator).getPattern());
		// the play-control page (the second)
		GridView play = (GridView) find(find(remote.getSupportFragmentManager(), DefaultControllerFragment.class)
				.getChildFragmentManager(), ReplayControllerFragment.class).getView().findViewById(R.id.gridView);
		// Position 1 of the play-control grid is expected to send pause.
		clickCell(play, 1);
		waitForCommand("op=remotekey&key=pause");
		// the settings' switch turns the custom remote on
		remote.findViewById(R.id.phone_title_back).performClick();
		// Idling runs the fragment transaction the back button started, so the settings fragment
		// can be found.
		shadowOf(Looper.getMainLooper()).idle();
		find(remote.getSupportFragmentManager(), SettingTelecontrollerFragment.class).getView().findViewById(R.id.checkbox).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The switch stores its state in "customdata" under the key name used here as it stands;
		// the remote later reads the same entry.
		assertTrue(app().getSharedPreferences("customdata", 0).getBoolean("mSendAccessibilityEventViewClickedType", false));
		assertNotNull(find(remote.getSupportFragmentManager(), CustomControllerFragment.class).getView());
	}

	@Test
	public void aButtonPlacedInTheEditorIsShownAndSentByTheCustomRemote() throws Exception {
		ActivityController<SettingButtonActivity> editor = Robolectric.buildActivity(SettingButtonActivity.class).setup();
		GridView operate = (GridView) SettingButtonActivity.fragments.get(0).getView().findViewById(R.id.gridview);
		// Clicking free slot 9 of the first editor page opens the widget panel, which is tagged
		// FLAG.
		operate.performItemClick(null, 9, 9); // a free slot
		Fragment panel = editor.get().getSupportFragmentManager().findFragmentByTag(SettingButtonActivity.FLAG);
		// The show transaction only applies once the looper runs, so isHidden is checked after
		// idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(panel.isHidden());
		AdapterView<?> widgets = (AdapterView<?>) panel.getView().findViewById(R.id.templetview);
		widgets.performItemClick(null, 0, 0); // "back", which slot 0 shows: the two swap
		// The editor is closed before the remote opens, so the remote reads the layout as the swap
		// left it.
		editor.pause().stop().destroy();

		// Writing the flag that the settings switch sets makes the remote open on its custom
		// panel.
		app().getSharedPreferences("customdata", 0).edit().putBoolean("mSendAccessibilityEventViewClickedType", true).commit();
		ControllerActivity remote = remoteTab(ControllerActivity.CUSTOMFLAG);
		CustomControllerFragment custom = find(remote.getSupportFragmentManager(), CustomControllerFragment.class);
		((ViewPager) custom.getView().findViewById(R.id.phone_controller_viewpager)).setCurrentItem(3);
		// Idling after moving the pager lets its page fragments be created, so the child-manager
		// lookups below find them with views.
		shadowOf(Looper.getMainLooper()).idle();
		find(custom.getChildFragmentManager(), DirectionKeyTemplateFragment.class).getView().findViewById(R.id.imageView1).performClick();
		waitForCommand("op=remotekey&key=up");
		GridView page = (GridView) find(custom.getChildFragmentManager(), OperateTemplateFragment.class).getView()
				.findViewById(R.id.gridview);
		// After the swap, slot 9 holds back.
		clickCell(page, 9);
		waitForCommand("op=remotekey&key=back");
		// The count is recorded before clicking slot 0; after the 300 ms sleep an unchanged size
		// shows that the slot sent nothing.
		int sent = standin.SetTopBox.commands().size();
		clickCell(page, 0); // now free: sends nothing
		Thread.sleep(300);
		assertEquals(sent, standin.SetTopBox.commands().size());
	}

	@Test
	public void afterARotationThePickedWidgetGoesToAPageShown() throws Exception {
		// recreate() replays a rotation. The static fragments list must then point at fragments
		// that have views, because the panel sends a picked widget there.
		Robolectric.buildActivity(SettingButtonActivity.class).setup().recreate();
		// the panel hands a picked widget to fragments.get(current page)
		assertNotNull(SettingButtonActivity.fragments.get(0).getView());
	}

	@Test
	public void touchRemoteSendsSwipesAndButtons() throws Exception {
		MouseControllerActivity mouse = Robolectric.buildActivity(MouseControllerActivity.class,
				new Intent().putExtra("companiondevice", device)).setup().get();
		View pad = mouse.getSupportFragmentManager().getFragments().get(0).getView();
		// The x values 300, 200, 100 and 20 at a fixed y of 200 form a DOWN, two MOVEs and an UP
		// 10 ms apart. That is a 280 px swipe to the left, expected to send left.
		float[] xs = { 300, 200, 100, 20 };
		for (int i = 0; i < xs.length; i++) {
			// Index 0 gives DOWN, the last index gives UP, and the two in between give MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(1000, 1000 + 10 * i, action, xs[i], 200, 0));
		}
		waitForCommand("op=remotekey&key=left");
		mouse.findViewById(R.id.remote_mouse_menu).performClick();
		waitForCommand("op=remotekey&key=menu");
	}

	/** Sends a key, leaves the screen, and only then lets the box's refusal (403) reach the main thread. */
	private static void refusedAfterLeaving(View key, ActivityController<?> screen) throws Exception {
		key.performClick();
		// The second lets the request reach the box and its reply arrive. The reply then waits in
		// the main looper until the screen has been destroyed.
		Thread.sleep(1000);
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aKeyRefusedAfterLeavingTheRemoteIsDropped() throws Exception {
		ControllerActivity remote = remoteTab(ControllerActivity.DEFAULTFALG);
		// With the port set, the app's own remotekeyrequest unpairs the device and must get 204,
		// so the key clicks that follow are refused by the box.
		device.setPort("53208");
		assertEquals(204, cn.com.mivoria.util.SlidTabUtil.remotekeyrequest("unpair", device));
		refusedAfterLeaving(remote.findViewById(R.id.imageView3), shell);
		ActivityController<MouseControllerActivity> mouse = Robolectric.buildActivity(MouseControllerActivity.class,
				new Intent().putExtra("companiondevice", device)).setup();
		// The touch-pad screen gets the same check through its menu key.
		refusedAfterLeaving(mouse.get().findViewById(R.id.remote_mouse_menu), mouse);
	}

	@Test
	public void unpairingForgetsTheBox() throws Exception {
		ControllerActivity remote = remoteTab(ControllerActivity.DEFAULTFALG);
		remote.findViewById(R.id.phone_title_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking defaultsetting in the settings fragment must first ask for confirmation through
		// an alert with this exact message.
		find(remote.getSupportFragmentManager(), SettingTelecontrollerFragment.class).getView().findViewById(R.id.defaultsetting).performClick();
		assertEquals("是否清空匹配数据", lastAlert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming sends an unpair command, empties the "userpair" preferences and shows
		// linearlayout again.
		waitForCommand("op=unpair");
		waitFor(() -> app().getSharedPreferences("userpair", 0).getAll().isEmpty());
		assertEquals(View.VISIBLE, remote.findViewById(R.id.linearlayout).getVisibility());
	}
}
