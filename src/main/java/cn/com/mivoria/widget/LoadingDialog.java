/*
 * Loading dialog showing a caller-given message that the user cannot dismiss. The back key is
 * consumed in two places, and cancelable is forced to false.
 */
package cn.com.mivoria.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;

public class LoadingDialog extends Dialog{
   private  String value;
	public LoadingDialog(Context context,int theme) {
		super(context,theme);
	}
	public LoadingDialog(Context context,int theme,String value) {
		super(context,theme);
		this.value=value;
	}
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		TextView textview=(TextView) findViewById(R.id.loadingview);
		// With the two-argument constructor, value stays null.
		textview.setText(value);
		}
	@Override
	public void setOnKeyListener(OnKeyListener onKeyListener) {
		OnKeyListener backkeylistener=new OnKeyListener() {			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				   if (keyCode ==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
					   return true;
				   }
				return false;
			}
		};
		super.setOnKeyListener(backkeylistener);
	}
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
              return true;
		}
		return super.onKeyDown(keyCode, event);
	};
	@Override
	public void setCancelable(boolean flag) {
		// The flag is ignored, so no caller can make this dialog cancelable.
		super.setCancelable(false);
	}
	
}
