// Stand-in for the DRM SDK's broadcast receiver: a single object that follows the context the client was last handed.
package com.brivolor.drmdlc.api;

import android.content.Context;

public class DxBroadcastReceiver {
	private static DxBroadcastReceiver instance;
	private Context context;

	public static synchronized DxBroadcastReceiver getDxBroadcastReceiver() {
		if (instance == null) {
			instance = new DxBroadcastReceiver();
		}
		return instance;
	}

	public void setContext(Context co) {
		context = co;
	}
}
