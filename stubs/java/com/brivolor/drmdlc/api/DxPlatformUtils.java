// Stand-in for the DRM SDK's native platform glue: keeps the application context for the stand-in DRM core.
package com.brivolor.drmdlc.api;

import android.content.Context;

public class DxPlatformUtils {
	private static Context context;

	public static void setContext(Context co) {
		context = co.getApplicationContext() != null ? co.getApplicationContext() : co;
	}

	static Context getContext() {
		return context;
	}
}
