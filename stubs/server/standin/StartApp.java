// Start command (not a test): the host's part of running the app, with the stand-in back end and set-top box.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the stand-in servers (and the loopback multicast route), launches the activity the manifest
 * declares as the launcher, starts each activity the app asks for until the tab shell shows, lets the
 * home page load, and writes the screen to target/start-screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	private static final String SHELL = "cn.com.mivoria.candytime.activity.MainActivityGroup";

	@Test
	public void start() throws Exception {
		try {
			new ProcessBuilder("sh", "stubs/multicast-route.sh").inheritIO().start().waitFor();
		} catch (Exception e) {
			System.out.println("multicast route not set: " + e);
		}
		BackEnd.start();
		SetTopBox.start();
		Application app = RuntimeEnvironment.getApplication();
		// The phone is on Wi-Fi.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = launch(intent);
		long end = System.currentTimeMillis() + 60000;
		while (!activity.getClass().getName().equals(SHELL)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the tab shell did not show; still on " + activity.getClass().getName());
			}
			idle(100);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = launch(next);
			}
		}
		// Let the home page fetch and show its data.
		for (int i = 0; i < 60; i++) {
			idle(100);
		}
		File png = new File("target/start-screen.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		screen(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Tab shell shown; screenshot written to " + png.getAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper's due work for the given time, then lets background threads move on. */
	private static void idle(long ms) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Thread.sleep(50);
	}

	/** The activity's window, with a showing dialog drawn over it in the middle of a dimmed screen. */
	private static Bitmap screen(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		return bitmap;
	}
}
