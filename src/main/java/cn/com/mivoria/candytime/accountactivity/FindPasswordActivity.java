/*
 * Lets a user ask for password recovery by username and phone number. The submit handler checks
 * that neither field is empty, then calls SSOService.FindPassword on a background AsyncTask. The
 * reply's message is shown in a dialog on the UI thread. Only a reply whose status code is exactly
 * "000000" gives that dialog a button that closes the screen; any other status leaves the user
 * here to try again. The title-bar back button simply finishes.
 */
package cn.com.mivoria.candytime.accountactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.mivoria.WebServices.SSOService.RequestResult;
import cn.com.mivoria.WebServices.SSOService.SSOService;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.base.BaseActivity;

/**
 * @Description 找回密码
 */
public class FindPasswordActivity extends BaseActivity {
	private EditText username, phone_number;
	private TextView titletext;
	private SSOService ssoservice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // The title feature must be requested before setContentView, since window features can't
		 // be added once content is set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_user_findpassword);
		titletext=(TextView)findViewById(R.id.phone_title_text);
		titletext.setText(getString(R.string.find_password));
		username=(EditText)findViewById(R.id.username);
		phone_number=(EditText)findViewById(R.id.phone_number);
		// One service instance serves every submit tap; each tap builds and runs its own
		// AsyncTask.
		ssoservice=new SSOService();
		setonclicklistener();
	}

	
	private void setonclicklistener(){
		findViewById(R.id.phone_title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			finish();
				
			}
		});
		
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 String userstr=username.getText().toString();
			 String phonestr=phone_number.getText().toString();
			 // Checks run in order, so with both fields empty only the username warning appears.
			 // Values are not trimmed, so a field holding only spaces passes.
			 if(userstr.equals("")){
				new AlertDialog.Builder(FindPasswordActivity.this).setTitle("提示").setIcon(getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("用户名不能为空").setPositiveButton("确定", null).create().show();
			 }else if(phonestr.equals("")){
				 new AlertDialog.Builder(FindPasswordActivity.this).setTitle("提示").setIcon(getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("电话号码不能为空").setPositiveButton("确定", null).create().show();
	
			 }
			 else if(!userstr.equals("")&&!phonestr.equals("")){
				 new AsyncTask<Void, Void, RequestResult>() {

						@Override
						protected RequestResult doInBackground(Void... params) {
							
							
							return ssoservice.FindPassword(username.getText().toString(), phone_number.getText().toString());
						}

						@Override
						protected void onPostExecute(RequestResult result) {
							// The literal is on the left, so a null status code gives false rather
							// than an exception and falls to the plain message dialog.
							if("000000".equals(result.statusCodek__BackingField)){
								new AlertDialog.Builder(FindPasswordActivity.this).setTitle("提示").setIcon(getResources().getDrawable(R.drawable.phone_search_ad)).setMessage(result.messagek__BackingField).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									
										// The screen closes only when the user confirms the
										// success dialog, not as soon as the reply arrives.
										FindPasswordActivity.this.finish();
										
									}

								}).create().show();
							}else{
								new AlertDialog.Builder(FindPasswordActivity.this).setTitle("提示").setIcon(getResources().getDrawable(R.drawable.phone_search_ad)).setMessage(result.messagek__BackingField).setPositiveButton("确定", null).create().show();	
							}
							
						}
						
					}.execute();
			 }else{
				
					new AlertDialog.Builder(FindPasswordActivity.this).setTitle("提示").setIcon(getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("用户名和电话号码不能为空！").setPositiveButton("确定", null).create().show();	
			}
			}
		});
	}
	

	
	

}
