/*
 * Helpers shared by the account tests for waiting on the main looper and acting on what the app
 * shows. Every wait runs pending main-looper work, checks a condition and sleeps, which gives
 * answers produced off the main thread time to arrive. alert and started are built on waitFor; yes
 * confirms an alert and then runs whatever its click posted.
 */
package cn.com.mivoria.candytime.myaccount;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.MyManagerActivity;

/** Waits and dialog helpers of the account tests. */
class AccountTestSupport {
	static void idle() {
		// Runs every main-looper task that is due now, including posted dialog shows and fragment
		// commits.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 300 times with a 50 ms sleep, about 15 seconds plus idling time, and fails
		// the test if the condition never holds; the looper is idled before each check.
		for (int i = 0; i < 300; i++) {
			idle();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Waits for a showing alert whose message holds text; the next alert is awaited afresh. */
	static AlertDialog alert(final String text) throws Exception {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null message into the text "null" instead of throwing, and
			// contains lets a part of the message match.
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Clearing the latest-dialog record keeps the next alert() from matching this same dialog
		// again, for example when two alerts in a row carry the same text.
		ShadowAlertDialog.reset();
		return d;
	}

	static void yes(AlertDialog d) {
		// Presses the positive button, then idles so the work the click posts runs before the
		// caller goes on.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static Intent started(final Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand its result out; getNextStartedActivity
		// consumes the intent, so each call yields a newer start.
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs in on the account tab's login page. */
	static MyManagerActivity login(String user, String password) throws Exception {
		MyManagerActivity tab = Robolectric.buildActivity(MyManagerActivity.class).setup().get();
		type(tab, R.id.username, user);
		type(tab, R.id.passwrod, password);
		tab.findViewById(R.id.submit).performClick();
		yes(alert("登录成功,该手机成功绑定了用户名 " + user));
		return tab;
	}
}
