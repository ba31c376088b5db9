/*
 * Changes the signed-in user's password. onCreate takes the UserEntity from the "userentity"
 * intent extra. Submit requires the old, confirmation and new passwords in that order, then
 * requires the new password and its confirmation to match exactly. An AsyncTask then encodes the
 * old and new passwords with CryptoTools and calls SSOService.ModifyPassword with the entity's
 * username. The reply's status code chooses between a success dialog that closes the screen, the
 * server's own message, and a generic failure dialog.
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
import cn.com.mivoria.util.CryptoTools;
import cn.com.ixsavo.entities.UserEntity;

/**
 * @Description 密码修改页面
 */
public class ModifyPasswordActivity extends BaseActivity {
	private EditText new_password,old_password,current_newpassword;
	private TextView titletext;
	private UserEntity userentity;
	private SSOService ssoservice;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	 requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_passwrod_modfiy);
		// getExtras() must be non-null, so the caller has to start this screen with extras. A
		// missing "userentity" key leaves the entity null, which the background task turns into a
		// null result.
		userentity=(UserEntity)getIntent().getExtras().getSerializable("userentity");
		titletext=(TextView)findViewById(R.id.phone_title_text);
		titletext.setText(getString(R.string.modify_password));
		new_password=(EditText)findViewById(R.id.new_password);
		old_password=(EditText)findViewById(R.id.old_password);
		current_newpassword=(EditText)findViewById(R.id.currentnew_password);
		ssoservice=new SSOService();	
		findViewById(R.id.phone_title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				finish();
				
			}
		});
		
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newpassstr=new_password.getText().toString();
				String currentpass=current_newpassword.getText().toString();
				String oldpass=old_password.getText().toString();
				// One warning is shown per tap, checked in the order old, confirmation, new;
				// values are not trimmed.
				if(oldpass.equals("")){
					new AlertDialog.Builder(ModifyPasswordActivity.this).setTitle("提示").setIcon(getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("旧的密码不能为空").setPositiveButton("确定", null).create().show();
				}
				else if(currentpass.equals("")){
					new AlertDialog.Builder(ModifyPasswordActivity.this).setTitle("提示").setIcon(getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("确认密码不能为空").setPositiveButton("确定", null).create().show();
				}
				else if(newpassstr.equals("")){
					new AlertDialog.Builder(ModifyPasswordActivity.this).setTitle("提示").setIcon(getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("新的密码不能为空").setPositiveButton("确定", null).create().show();
				}else if(!newpassstr.equals("")&&!currentpass.equals("")&&!oldpass.equals("")){
					// The comparison is exact, so "abc" and "abc " count as a mismatch.
					if(new_password.getText().toString().equals(current_newpassword.getText().toString())){
						new AsyncTask<Void, Void, RequestResult>() {

							@Override
							protected RequestResult doInBackground(Void... params) {
								
								
								// encrypt the password.
								String pwdString = "";
								String oldpwd = "";
								// If encoding throws, any value not yet encoded stays empty and
								// the request is still sent.
								try {

									CryptoTools cTools = new CryptoTools();

									pwdString = cTools.encode(new_password
											.getText().toString());
									oldpwd = cTools.encode(old_password
											.getText().toString());

									System.out.println("AAAAAAA pwd encode:");

								} catch (Exception e1) {
									e1.printStackTrace();
									System.out.println("AAAAAAA pwd encode error:");
								}
							// With no entity the service is never called; the null result is
							// reported by onPostExecute as a generic failure.
							return userentity == null ? null : ssoservice
										.ModifyPassword(userentity.getUsername(), oldpwd,
												pwdString, null);
							}

							@Override
							protected void onPostExecute(RequestResult result) {
								// A screen left with back while the request ran shows nothing.
								if(isFinishing()) return;
								// A null result, a null status code or an empty status code all
								// lead to the generic "check the old password" dialog.
								if(result!=null&&result.statusCodek__BackingField!=null&&!(("").equals(result.statusCodek__BackingField))){
								 // Matching is by substring, so "000000", or any code containing
								 // five zeros in a row, counts as success.
								 if(result.statusCodek__BackingField.contains("00000")){
									 new AlertDialog.Builder(ModifyPasswordActivity.this).setTitle("提示").setIcon(getResources().getDrawable(R.drawable.phone_search_ad2)).setMessage("密码修改成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
											
												// The screen closes only after the user confirms the
												// success dialog.
												finish();
												
											}

										}).create().show();
								 }else{
									 new AlertDialog.Builder(ModifyPasswordActivity.this).setTitle("提示").setIcon(getResources().getDrawable(R.drawable.phone_search_ad)).setMessage(result.messagek__BackingField).setPositiveButton("确定", null).create().show();
								 }
								}	else{
									 new AlertDialog.Builder(ModifyPasswordActivity.this).setTitle("提示").setIcon(getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("密码修改失败，请确认旧密码是否正确").setPositiveButton("确定",null).create().show();
								}
								
							}
							
						}.execute();
					}else{
					
						new AlertDialog.Builder(ModifyPasswordActivity.this).setTitle("提示").setIcon(getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("密码和确认密码不一致").setPositiveButton("确定", null).create().show();
					}
				}
			}
		});
	
	}

}
