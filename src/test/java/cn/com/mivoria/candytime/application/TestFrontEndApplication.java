/*
 * Patches two pieces of framework state before the app's own onCreate runs. It replaces the static
 * FEATURE_FLAGS in Flags with a fake that wraps the current flags with the sandbox-context flag
 * turned off. It then registers a dynamic proxy as lifecycle callbacks that copies each activity's
 * mParent into its shadow just before creation.
 */
package cn.com.mivoria.candytime.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

/**
 * Robolectric runs the app under this (Test + the manifest's application) so that the tab shells'
 * LocalActivityManager works on the host: ActivityThread asks the package manager about the SDK sandbox
 * when that flag is on, which Robolectric can't answer, and Robolectric's getParent() reads its own field
 * instead of the parent the activity was started in.
 */
public class TestFrontEndApplication extends FrontEndApplication {
	@Override
	public void onCreate() {
		try {
			Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
			field.setAccessible(true);
			FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl((FeatureFlags) field.get(null));
			flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
			field.set(null, flags);
		} catch (ReflectiveOperationException e) {
			// A missing field or a denied access stops the app at startup instead of running the
			// tests without the patch.
			throw new IllegalStateException(e);
		}
		// A proxy is used so that only onActivityPreCreated needs code; every other callback
		// returns null, which fits the interface's void methods.
		registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) Proxy.newProxyInstance(getClassLoader(),
				new Class<?>[] { ActivityLifecycleCallbacks.class }, (proxy, method, args) -> {
					if (method.getName().equals("onActivityPreCreated")) {
						Field parent = Activity.class.getDeclaredField("mParent");
						parent.setAccessible(true);
						shadowOf((Activity) args[0]).setParent((Activity) parent.get(args[0]));
					}
					return null;
				}));
		// Both patches are in place before super.onCreate, so activities created from then on see
		// them.
		super.onCreate();
	}
}
