/*
 * Acts as the host window for the dialog. It listens to the dialog's callbacks, turns success or
 * failure into a result code on the UI thread, and uses the pairing flag to tell a plain close
 * from a close caused by pairing.
 */
package cn.com.mivoria.candytime.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.widget.HandPairingDialog;

/**
 * Shows HandPairingDialog for a caller that waits for a result: 6 when the box is paired, 7 when
 * pairing fails. Closing the dialog before pairing starts just finishes.
 */
public class HandPairingActivity extends Activity implements HandPairingDialog.PriorityListener,
		DialogInterface.OnDismissListener {
	/**
	 * Set once the dialog reports that pairing has started. After that, a dismiss waits for the
	 * result callback instead of finishing with no result.
	 */
	private boolean pairing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HandPairingDialog dialog = new HandPairingDialog(this, R.style.Transparent, this);
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	@Override
	public void refreshPriorityUI() {
		finishWith(6);
	}

	@Override
	public void inforProiotyUI(int o) {
		// The argument is not used; every failure gives the same code.
		finishWith(7);
	}

	@Override
	public void loadingDialog(int state) {
		// state 1 is sent when the dialog starts pairing; its result comes later
		if (state == 1) {
			pairing = true;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!pairing) {
			finish();
		}
	}

	private void finishWith(final int code) {
		// the dialog reports from its worker thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setResult(code);
				finish();
			}
		});
	}
}
