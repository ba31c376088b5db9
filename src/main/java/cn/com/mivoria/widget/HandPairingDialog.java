/*
 * Dialog that pairs with a companion device from a typed IP address and pairing key. On submit it
 * checks the IP text against a dotted-quad pattern and calls loadingDialog(1) on the
 * PriorityListener. It then sends a pair request from a worker thread through
 * SlidTabUtil.paircompanion. A usable reply is parsed into a CompanionDevice, given the typed IP
 * and saved to the "userpair" preferences. In every case that sets a listener, the dialog
 * dismisses itself and reports the result back through that listener.
 */
package cn.com.mivoria.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.ixsavo.entities.CompanionDevice;

import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HandPairingDialog extends Dialog implements android.view.View.OnClickListener{
	private EditText ipedit,pairkeytext;
	private PriorityListener listener;
	private Context context;
	private CompanionDevice device;
	private TextView cidremindview,ipremindeview;
	public HandPairingDialog(Context context, int theme ,PriorityListener listener) {
		super(context, theme);
		this.context=context;
		this.listener=listener;
	}
	public HandPairingDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pairing_panel_dialog_layout);
		TextView submit=(TextView) findViewById(R.id.btn_submit);
		TextView cancel=(TextView) findViewById(R.id.btn_cancel);
		ipedit=(EditText) findViewById(R.id.pairing_ip);
		pairkeytext=(EditText) findViewById(R.id.pairing_companionid);
		cidremindview=(TextView) findViewById(R.id.cidremind);
		ipremindeview=(TextView) findViewById(R.id.ipremind);
		findViewById(R.id.linearLayout4).setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
		pairkeytext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String cid=pairkeytext.getText().toString();
				if(cid.length()>0&&!hasFocus){
					cid.matches("[0-9a-fA-F]{8}");
				}
			}
		});
		ipedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String ip=ipedit.getText().toString();
				if(ip.length()>0&&!hasFocus){
					ip.matches("(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})");
				}
			}
		});
		// Clears both fields before dismissing, so the next time this dialog is shown it starts
		// empty.
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ipedit.setText("");
				pairkeytext.setText("");
				dismiss();
			}
		});
	}
	@Override
	public void onClick(View v) {
		Pattern pattern=Pattern.compile("(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})");
		Matcher matcher=pattern.matcher(ipedit.getText().toString());
		if(matcher.find()){
			listener.loadingDialog(1);
			new Thread(){
				public void run() {
					// Gives this worker thread a Looper, which Android requires before anything
					// running on it can create a Handler.
					Looper.prepare();
					try {
						HashMap<String, Object> params=new HashMap<String, Object>();
						// The request carries an empty tag list, the pairing key and a device name
						// made from the phone model plus a random number.
						params.put("tags", "");params.put("key",pairkeytext.getText().toString());params.put("name",Build.MODEL+new Random(10000).nextLong());
						String content=SlidTabUtil.paircompanion(ipedit.getText().toString(), pairkeytext.getText().toString(), "pair",params);
						// A reply of three characters or fewer counts as a failed pairing and is
						// reported with code 0.
						if(content.length()<=3){
							dismiss();if(listener!=null){listener.loadingDialog(0);listener.inforProiotyUI(0);};
						}else{
						   // Parses the reply, stores the typed IP on the device and saves the
						   // device to the "userpair" preferences through HelpUtil.
						   CompanionDevice device=SlidTabUtil.analyzepairxml(content);SharedPreferences preferences = context.getSharedPreferences("userpair", Context.MODE_PRIVATE);
						      device.setIp(ipedit.getText().toString());
						      HelpUtil.encodedevicemessage(device, preferences);
						      dismiss();if(listener!=null){listener.loadingDialog(0);listener.refreshPriorityUI();};
						}
					} catch (final Exception e) {
						if(listener!=null){	
							    dismiss();	
							    listener.loadingDialog(0);
								listener.inforProiotyUI(1);
						}
					}
				};
			}.start();
		}
	}
   /**
    * Callbacks to the host: loadingDialog(1) shows progress and 0 hides it, inforProiotyUI
    * receives an error code, and refreshPriorityUI runs after a successful pairing.
    */
   public static interface PriorityListener{
	   public void refreshPriorityUI();
	   public void inforProiotyUI(int code);
	   public void loadingDialog(int state);
   }
}
