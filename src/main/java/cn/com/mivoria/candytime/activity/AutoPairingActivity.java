/*
 * Shows a pairing dialog with an IP field and a pairing-key field, prefilling the IP from a device
 * saved under the "tempdevice" key in the service's shared preferences. The cancel button closes
 * the activity, and leaving the key field reveals a reminder view when the key has a valid form.
 */
package cn.com.mivoria.candytime.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.HelpUtil;
import cn.com.ixsavo.entities.CompanionDevice;

/**
 * 
 * @className AutoPairingActivity
 * @Description 配对面板
 */
public class AutoPairingActivity extends Activity {
	
	private EditText ipedit;
	private EditText pairkeytext;
	
	private TextView cidremindview;
	
	private CompanionDevice device;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pairing_panel_dialog_layout);
		
		TextView submit = (TextView) this.findViewById(R.id.btn_submit);
		TextView cancel = (TextView) this.findViewById(R.id.btn_cancel);
		ipedit = (EditText) this.findViewById(R.id.pairing_ip);
		
		pairkeytext = (EditText) this.findViewById(R.id.pairing_companionid);
		
		cidremindview = (TextView) this.findViewById(R.id.cidremind);
		
		submit.setOnClickListener(new MyonClickListener());
		
		pairkeytext.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String cid = pairkeytext.getText().toString();
				// The regex alone requires exactly eight hex digits, so "1a2B3c4D" shows the
				// reminder while "1a2b3c" or "1a2b3c4g" does not; the check runs only when focus
				// leaves the field.
				if (cid.length() > 0 && !hasFocus && cid.matches("[0-9a-fA-F]{8}")) {
					cidremindview.setVisibility(View.VISIBLE);
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			// A missing device leaves the IP field empty, and any failure reading it is only
			// printed, with the same result.
			device  = HelpUtil.getdevicemessage(AutoPairingActivity.this.getSharedPreferences(MyService.SHAREDNAME, Context.MODE_PRIVATE), "tempdevice");
			if (device != null) {
				ipedit.setText(device.getIp());				
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	class MyonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
		}
		
	}
}
