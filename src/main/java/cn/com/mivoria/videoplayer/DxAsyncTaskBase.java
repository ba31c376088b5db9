/*
 * Subclasses supply doInBackground, returning a DxResult. onPreExecute opens the progress dialog
 * on the UI thread before the background work starts. onPostExecute, also on the UI thread, closes
 * that dialog and shows the result in an alert with the same title.
 */
package cn.com.mivoria.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.com.mivoria.candytime.R;

/**
 * Runs a DRM operation off the UI thread behind a progress dialog titled with the operation,
 * then shows the result message.
 */
public abstract class DxAsyncTaskBase extends AsyncTask<Void, Void, DxResult> {
	private final Activity activity;
	private final String title;
	private ProgressDialog progress;

	public DxAsyncTaskBase(Activity activity, String title) {
		this.activity = activity;
		this.title = title;
	}

	@Override
	protected void onPreExecute() {
		// progress is always set here before onPostExecute reads it.
		progress = ProgressDialog.show(activity, title, title + "...");
	}

	@Override
	protected void onPostExecute(DxResult result) {
		progress.dismiss();
		// The OK button has no listener, so it only closes the alert. The passed flag is not read
		// here.
		new AlertDialog.Builder(activity).setTitle(title)
				.setMessage(result.msgForUser).setPositiveButton(R.string.str_OK, null).show();
	}
}
