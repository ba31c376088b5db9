/*
 * Holds the shared setup for the pairing and remote tests. It hosts ControllerActivity the way the
 * tab shell does, idles the main looper until a condition holds, reads the latest alert, and
 * writes the pairing and guide state into SharedPreferences before a test opens a screen.
 */
package cn.com.mivoria.candytime.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.concurrent.Callable;

import cn.com.ixsavo.entities.CompanionDevice;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.SlidTabUtil;

/** Helpers of the pairing and remote tests: the tab shell's way of hosting ControllerActivity, waits, state. */
class RemoteTabTestSupport {
	/** Hosts the remote tab like the tab shell: "controller" in the containerBody frame. */
	public static class TabHost extends ActivityGroup {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// A bare FrameLayout with the containerBody id stands in for the shell's layout; the
			// remote's decor view is added into it.
			super.onCreate(savedInstanceState);
			FrameLayout body = new FrameLayout(this);
			body.setId(R.id.containerBody);
			setContentView(body);
			// Starting the remote under CLASSSIGN is what lets controller() look it up again by
			// that id.
			body.addView(getLocalActivityManager().startActivity(ControllerActivity.CLASSSIGN,
					new Intent(this, ControllerActivity.class)).getDecorView());
		}

		ControllerActivity controller() {
			return (ControllerActivity) getLocalActivityManager().getActivity(ControllerActivity.CLASSSIGN);
		}
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Checks the condition up to 200 times, idling and sleeping 50 ms between checks, for
		// about 10 s in all. Background replies that post to the main thread get run this way.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One more idle and a final call make a condition met on the last pass count, and make a
		// timeout fail the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.call());
	}

	static String lastAlert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert has been shown yet, so waitForAlert keeps waiting instead of
		// failing at once.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	static void waitForAlert(final String message) throws Exception {
		waitFor(() -> message.equals(lastAlert()));
	}

	/** The box as MyService stores it once found. */
	static void discovered() throws Exception {
		CompanionDevice box = new CompanionDevice();
		box.setUsn(standin.SetTopBox.USN);
		box.setIp("127.0.0.1");
		// Stored in "pairparams" under "tempdevice", with only the USN and a loopback address
		// filled in.
		HelpUtil.encodedevicemessage(box, app().getSharedPreferences("pairparams", Context.MODE_PRIVATE), "tempdevice");
	}

	/** A box paired by hand (the "userpair" entry), paired through the app's own call. */
	static CompanionDevice handPaired() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("tags", "");
		params.put("key", standin.SetTopBox.pairingCode());
		params.put("name", "test");
		// Pairs through the app's own paircompanion call with the box's code, then parses the
		// reply into a device. The IP is set afterwards because the reply is not relied on for it.
		CompanionDevice device = SlidTabUtil.analyzepairxml(SlidTabUtil.paircompanion("127.0.0.1",
				standin.SetTopBox.pairingCode(), "pair", params));
		device.setIp("127.0.0.1");
		HelpUtil.encodedevicemessage(device, app().getSharedPreferences("userpair", Context.MODE_PRIVATE));
		return device;
	}

	/** The guide has been dismissed for good, so pairing opens the dialog directly. */
	static void guideSeen() {
		// Sets "status" to true in "shared_data", the flag that marks the guide as dismissed.
		app().getSharedPreferences("shared_data", Context.MODE_PRIVATE).edit().putBoolean("status", true).commit();
	}
}
