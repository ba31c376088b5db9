// The host's part (not app code): makes Robolectric behave as a phone does for this app, for the start command and every test (named in robolectric.properties).
package standin;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

public final class PhoneHost {
	private PhoneHost() {
	}

	/** A text toast as a phone gives it to an app that targets SDK 19: with its view, a layout holding the message. */
	@Implements(Toast.class)
	public static class DeviceToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			Toast toast = ShadowToast.makeText(context, text, duration);
			LinearLayout view = new LinearLayout(context);
			TextView message = new TextView(context);
			message.setId(android.R.id.message);
			message.setText(text);
			view.addView(message);
			toast.setView(view);
			return toast;
		}
	}

	/** The framework's own TabHost code: its tab strip shows the indicators, and a tab switch shows that tab's content alone. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** The framework's own TabSpec code, which RealTabHost needs for the indicators and contents. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
