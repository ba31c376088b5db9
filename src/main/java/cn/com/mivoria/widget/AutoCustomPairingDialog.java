/*
 * Pairs with a companion device through a dialog. On creation it reads a device saved in shared
 * preferences under "tempdevice" and puts its IP in the IP field. On submit a worker thread sends
 * the typed pair key to that IP, parses the reply and saves the result to the SQLite helper. The
 * caller's PriorityListener hears refreshPriorityUI on success or inforProiotyUI on rejection or
 * error.
 */
package cn.com.mivoria.widget;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.application.FrontEndApplication;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.ixsavo.entities.CompanionDevice;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Random;

public class AutoCustomPairingDialog extends Dialog implements
		android.view.View.OnClickListener {

	private PriorityListener listener;
	private EditText ipedit;
	private EditText pairkeytext;
	private TextView cidremindview;
	private Context context;
	private CompanionDevice device;

	public interface PriorityListener {
		public void refreshPriorityUI();

		public void inforProiotyUI();
	}

	public AutoCustomPairingDialog(Context context, int theme,
			PriorityListener listener) throws StreamCorruptedException,
			IOException, ClassNotFoundException {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pairing_panel_dialog_layout);

		TextView submit = (TextView) findViewById(R.id.btn_submit);
		TextView cancel = (TextView) findViewById(R.id.btn_cancel);
		ipedit = (EditText) findViewById(R.id.pairing_ip);
		pairkeytext = (EditText) findViewById(R.id.pairing_companionid);
		cidremindview = (TextView) findViewById(R.id.cidremind);
		submit.setOnClickListener(this);

		pairkeytext
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						String cid = pairkeytext.getText().toString();
						// The reminder appears only once focus leaves the field and the text is
						// exactly eight hex digits, such as "1a2B3c4D"; nothing in this class
						// hides it again.
						if (cid.length() > 0 && !hasFocus
								&& cid.matches("[0-9a-fA-F]{8}")) {
							cidremindview.setVisibility(View.VISIBLE);
						}

					}
				});
		cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AutoCustomPairingDialog.this.dismiss();

			}
		});

		try {
			SharedPreferences preferences = context.getSharedPreferences(
					MyService.SHAREDNAME, Context.MODE_PRIVATE);
			// The loaded device is kept in the field because onClick takes both the IP and the usn
			// from it.
			device = HelpUtil.getdevicemessage(preferences,
					"tempdevice");
			if (device != null)
				ipedit.setText(device.getIp());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * An existing row for the usn gets only its key and cid updated, so its ip stays as it was,
	 * and 0 is returned. Otherwise all four columns are inserted and insertdata's result is
	 * returned.
	 */
	public static long savedevice(CompanionDevice tempdevice) {
		long id = 0;
		Cursor cursor = FrontEndApplication.mSQLiteHelper.select(tempdevice
				.getUsn());
		if (cursor.getCount() > 0) {
			FrontEndApplication.mSQLiteHelper.update(tempdevice.getUsn(),
					tempdevice.getKey(), tempdevice.getCid());
		} else {
			ContentValues cv = new ContentValues();
			cv.put("usn", tempdevice.getUsn());
			cv.put("ip", tempdevice.getIp());
			cv.put("cid", tempdevice.getCid());
			cv.put("key", tempdevice.getKey());
			id = FrontEndApplication.mSQLiteHelper.insertdata(cv);
		}
		return id;

	}

	@Override
	public void onClick(View v) {
		new Thread() {
			public void run() {
				// Gives this worker thread its own Looper, since the listener callbacks below run
				// on this thread and not on the main one.
				Looper.prepare();

				try {

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("tags", "");
					params.put("key", pairkeytext.getText().toString());
					// Random is seeded with the constant 10000, so the number after Build.MODEL is
					// the same on every click.
					params.put("name",
							new StringBuilder(String.valueOf(Build.MODEL))
									.append(new Random(10000).nextLong())
									.toString());

					String content = SlidTabUtil.paircompanion(
							device.getIp(),
							pairkeytext.getText().toString(), "pair", params);

					// A reply of "400" or "403" counts as a rejection; any other text is parsed as
					// pairing XML.
					if (!(content.equals("400") || content.equals("403"))) {

						CompanionDevice tempdevice = SlidTabUtil
								.analyzepairxml(content);

						// The reply is saved only when its usn matches the stored device, and it
						// takes that device's IP first.
						if (device.getUsn().equals(tempdevice.getUsn())) {
							Log.e("usn  true",
									new StringBuilder(String.valueOf(tempdevice
											.getUsn())).append("   ")
											.append(device.getUsn()).toString());
							tempdevice.setIp(device.getIp());
							Log.e("inset",
									String.valueOf(savedevice(tempdevice)));

						}

						// Success is reported and the dialog dismissed even when the usns differ
						// and nothing was saved.
						if (listener != null)
							listener.refreshPriorityUI();

						AutoCustomPairingDialog.this.dismiss();

					} else {
						if (listener != null)
							listener.inforProiotyUI();
					}

				} catch (Exception e) {
					// Any failure, such as a network or parse error, is logged and reported like a
					// rejection.
					Log.e("AutoCustomPairingDialog",
							Log.getStackTraceString(e));
					if (listener != null)
						listener.inforProiotyUI();
				}

			};

		}.start();

	}

}
