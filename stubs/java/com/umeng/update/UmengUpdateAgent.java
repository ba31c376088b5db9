// Stand-in for the Umeng update SDK: every check answers "no update" (status 1) and downloads nothing.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int NO_UPDATE = 1;
	private static UmengUpdateListener listener;
	private static boolean autoPopup = true;

	public static void update(Context context) {
		answer();
	}

	public static void forceUpdate(Context context) {
		answer();
	}

	/** The answer arrives later on the main thread, as from a network check. */
	private static void answer() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(NO_UPDATE, null);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		// Ignores response and always shows this fixed text, while Umeng's dialog shows the new
		// version the response describes.
		new AlertDialog.Builder(context).setTitle("版本更新")
				.setMessage("没有可下载的新版本").setPositiveButton("确定", null)
				.show();
	}
}
