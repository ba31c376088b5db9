/*
 * Click listener that sends a remote-control key to a CompanionDevice from a new thread on each
 * click. This keeps the requests off the UI thread.
 */
package cn.com.mivoria.widget;

import android.view.View;

import cn.com.mivoria.util.DefaultMessage;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.ixsavo.entities.CompanionDevice;

public class MyRemoteOnClickListener implements View.OnClickListener, Runnable {
	private String keyvalue,operate;
	private CompanionDevice  device;
	public MyRemoteOnClickListener(String operate,String keyvalue,CompanionDevice device) {
		  this.keyvalue=keyvalue;
		  this.operate=operate;
		  this.device=device;
	}
	public void onClick(View v) {
		new Thread(this).start();
	}
	@Override
	public void run() {
		   // When HelpUtil.iscontanted accepts keyvalue against DefaultMessage.REMOTEKEYVALUE, the
		   // value is sent as one request. Otherwise it is sent one character at a time, so "123"
		   // makes three requests.
		   if(HelpUtil.iscontanted(DefaultMessage.REMOTEKEYVALUE, this.keyvalue)){
			   SlidTabUtil.remotekeyrequest(operate, device, keyvalue);
		   }else{
			   // send each character as its own key press
			   for(int i=0;i<keyvalue.length();i++){
				   SlidTabUtil.remotekeyrequest(operate, device, keyvalue.charAt(i)+"");
			   }
			
		   }
		
	}
	
}
