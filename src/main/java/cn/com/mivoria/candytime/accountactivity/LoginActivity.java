/*
 * Signs a user in through SSOService and records the session locally. The submit listener
 * validates the trimmed fields. A worker thread then encodes the password, logs in, fetches the
 * account list, builds an SSO token string and exchanges it over HTTP for a second token. Each
 * outcome becomes a Message whose what code and Bundle the main-thread handler turns into a
 * dialog. A what of 1 shows a success dialog whose button calls loginsuccess, which saves the user
 * and token and finishes with result 1.
 */
package cn.com.mivoria.candytime.accountactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.mivoria.WebServices.SSOService.SSOService;
import cn.com.mivoria.WebServices.SSOService.VectorTvUserInfo;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.MyManagerActivity;
import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.util.CryptoTools;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.ixsavo.entities.SSOToken;
import cn.com.ixsavo.entities.UserEntity;

import java.net.URLDecoder;

public class LoginActivity extends BaseActivity {
	
	private EditText username, password;

	private UserEntity userentity,alreadylogin;

	/**
	 * Raw reply from LoginUser; on success it is replaced by its URL-decoded form before being
	 * parsed as an SSOToken.
	 */
	private String loginresult;
	/**
	 * Carries message text to the handler. On the success path it also carries the token,
	 * username, password and mdstoken that loginsuccess reads later. Error paths replace it with a
	 * fresh Bundle.
	 */
	private Bundle bundle ;

	private TextView submit,register;
	/**
	 * shared is the MyService.SHAREDNAME file, where entities are kept per username;
	 * sharedpreferences is the "custom" file holding the current user and the cached token.
	 */
	private SharedPreferences shared,sharedpreferences;

	private SSOService ssoservice;
	private String keyflag = "prompt";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		ssoservice = new SSOService();
		bundle = new Bundle();
		shared = getSharedPreferences(MyService.SHAREDNAME, MODE_PRIVATE);
		sharedpreferences = getSharedPreferences("custom",
				MODE_PRIVATE);
		
		setContentView(R.layout.phone_my_login_layout);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.passwrod);
		submit = (TextView) findViewById(R.id.submit);
		register=(TextView)findViewById(R.id.btn_zhuce);
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				
				// Register opens MyManagerActivity and closes the login screen rather than leaving
				// it underneath.
				Intent intent = new Intent(LoginActivity.this,
						MyManagerActivity.class);
				startActivity(intent);
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					
				final String namestr = username.getText().toString().trim();
				final String passstr = password.getText().toString().trim();		
				// The inherited dialog is shown before validation because every branch ends in a
				// handler message, and handleMessage dismisses it first.
				dialog.show();
				if (namestr.equals("") && passstr.equals("")) {
					
					bundle = new Bundle();
					bundle.putString(keyflag, "用户名、密码不能为空");
					Message message = Message.obtain();
					message.setData(bundle);
					message.what = 2;
					handler.sendMessage(message);

				} else {
					if (namestr.equals("")) {
						
						bundle=new Bundle();
						Message message = Message.obtain();
						bundle.putString(keyflag,  "用户名不能为空！");
						message.setData(bundle);
						message.what=2;
						handler.sendMessage(message);

					} else if (passstr.equals("")) {
					
						Message message = Message.obtain();
						bundle = new Bundle();
						bundle.putString(keyflag,  "密码不能为空！");
						message.setData(bundle);
						message.what=2;
						handler.sendMessage(message);

					} else {



						
						new Thread() {
							@Override
							public void run() {
								
								// encrypt the password.
								String pwdString = "";
								// If encoding throws, pwdString stays empty and the login request
								// is still sent with it.
								try {
									
									CryptoTools cTools = new CryptoTools();

									pwdString = cTools.encode(password.getText().toString());
									
									System.out.println("AAAAAAA pwd encode:");
									
								} catch (Exception e1) {
									e1.printStackTrace();
									System.out.println("AAAAAAA pwd encode error:");
								}
								loginresult = ssoservice.LoginUser(
										username.getText().toString(),
										pwdString, null);
								
								// The account list is fetched on every attempt, even a failing
								// one; the token builder below needs it when no entity is saved
								// for this username.
								VectorTvUserInfo vectorresult=ssoservice.GetAccountList(username.getText().toString(), "");

								if (loginresult.equals("")) {
									
									bundle = new Bundle();
									bundle.putString(keyflag, "网络访问失败，请重新登录！");
									Message message = Message.obtain();
									message.setData(bundle);
									message.what = 0;
									handler.sendMessage(message);

								} else if (loginresult.contains("error")) {

									// The second "="-separated part becomes the message, e.g.
									// "error=bad password" shows "bad password". A reply with no
									// "=" shows an empty message.
									String errorText = "";
									String[] parts = loginresult.split("=");
									if (parts.length > 1)
										errorText = parts[1];
									bundle = new Bundle();
									bundle.putString(keyflag, errorText);
									Message message = Message.obtain();
									message.setData(bundle);
									message.what = 0;
									handler.sendMessage(message);

								} else {
									String usernamestr = username.getText()
											.toString();
									String passwordstr = password.getText()
											.toString();

									try {
										// A non-null entity saved under this username selects
										// getNewSsotoken plus the operationparamurl resource. If
										// it is null, HttpUtil.getcurrentssotken builds the token
										// from the fetched account list.
										alreadylogin = HelpUtil.getUserEntity(shared, usernamestr);
										loginresult = URLDecoder.decode(
												loginresult, "UTF-8");
										// These keys go into the existing field bundle, not a new
										// one, so they reach both the handler and loginsuccess.
										bundle.putString("ssotoken", loginresult);
										bundle.putString("username", usernamestr);
										bundle.putString("password", passwordstr);
										SSOToken ssotoken = new SSOToken(
												loginresult);
										StringBuffer ssotokenstr = new StringBuffer();

										if (alreadylogin != null) {

											ssotokenstr.append(ssotoken
													.getNewSsotoken(alreadylogin)
													+ getResources()
															.getString(
																	R.string.operationparamurl));
										} else {
											ssotokenstr
													.append(HttpUtil
															.getcurrentssotken(
																	vectorresult,
																	ssotoken,
																	LoginActivity.this));

										}
										// A null token, or the exact reply "16384" after trimming,
										// is reported as an authorization failure under what 2.
										// Any other value is stored as mdstoken and reported under
										// what 1.
										String mdsHttpToken = HttpUtil
												.httpgettoken(
														getApplicationContext(),
														ssotokenstr.toString());

										if (mdsHttpToken == null) {
											Message message = Message
													.obtain();

											bundle.putString(keyflag,
													"获取授权失败，请重新登录!");
											message.setData(bundle);
											message.what = 2;
											handler.sendMessage(message);

										} else if (mdsHttpToken.trim().equals(
												"16384")) {
											Message message = Message
													.obtain();

											bundle.putString(
													keyflag,
													"获取授权失败，请检查当前手机绑定的账号是否正确!");
											message.setData(bundle);
											message.what = 2;
											handler.sendMessage(message);

										} else {
											Message message = Message
													.obtain();
											bundle.putString("mdstoken",
													mdsHttpToken);
											message.setData(bundle);
											message.what = 1;
											handler.sendMessage(message);
										}

									} catch (Exception e) {
										// Failures in decoding, token parsing or the HTTP exchange
										// end here, so the dialog is still dismissed.
										Message message = Message.obtain();

										bundle.putString(keyflag,
												"访问错误，请重新登录!");
										message.setData(bundle);
										message.what = 2;
										handler.sendMessage(message);
									}

								}
								
								
								
							}// run
						}.start();
					}
				}
			}
		});
		
	}

	/**
	 * The no-argument constructor runs on the main thread while the activity is built, so messages
	 * sent from the worker thread are handled on the UI thread, where dialogs may be shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case 0:
			new AlertDialog.Builder(LoginActivity.this).setTitle("提示").setIcon(getResources().getDrawable(R.drawable.phone_search_ad)).setMessage(msg.getData().getString(keyflag)).setPositiveButton("确定", null).create().show();
				break;
			case 1:
				// Success only asks the user to acknowledge; nothing is saved until the button
				// calls loginsuccess.
				new AlertDialog.Builder(LoginActivity.this).setIcon(getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("登录成功,该手机成功绑定了用户名 "+username.getText().toString()+",你的手机只能通过该账号登陆，请保存好你的账号").setTitle("提示").setIcon(getResources().getDrawable(R.drawable.phone_search_ad2)).setPositiveButton("知道了", new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loginsuccess();
						
					}
				}).show();

				break;
			case 2:
			new AlertDialog.Builder(LoginActivity.this).setTitle("提示").setIcon(getResources().getDrawable(R.drawable.phone_search_ad)).setMessage(msg.getData().getString(keyflag)).setPositiveButton("确定", null).create().show();
				break;

			case 3:
				new AlertDialog.Builder(LoginActivity.this).setTitle("提示").setIcon(getResources().getDrawable(R.drawable.phone_search_ad)).setMessage(msg.getData().getString(keyflag)).setPositiveButton("确定", null).create().show();
				break;
			default:break;
			}

		}
	};

	/**
	 * Builds the UserEntity from the bundle filled on the worker thread and copies the account
	 * number and phone number out of its parsed token. Any exception is only logged, so the screen
	 * stays open with no result set.
	 */
	private void loginsuccess() {
		try {
			userentity = new UserEntity(bundle.getString("username"),
					bundle.getString("password"));
			userentity.setSsotoken(bundle.getString("ssotoken"));		
			// Putting null removes the channel list key from the custom file.
			sharedpreferences.edit().putString("channellist", null).commit();

			userentity.setAccountnumber(userentity.getSsotoken().getAccountExternalId());
			userentity.setPhonenumber(userentity.getSsotoken().getPCON());
			getSharedPreferences("favoriteasset", MODE_PRIVATE).edit()
					.putBoolean("loginstatus", true).commit();

			// Saved twice: as the current user under "userentity", and under the username in the
			// file the submit thread passes to HelpUtil.getUserEntity.
			HelpUtil.encodedevicemessage(userentity, sharedpreferences, "userentity");
			HelpUtil.encodedevicemessage(userentity,
					getSharedPreferences(MyService.SHAREDNAME, MODE_PRIVATE),
					userentity.getUsername());
			ConfigCache.setUrlCache(sharedpreferences, "mdstoken",
					bundle.getString("mdstoken"));

			// Result code 1 is set only here; leaving the screen any other way sets no result.
			setResult(1);
	
			finish();
		} catch (Exception e) {
			
			Log.e(LoginActivity.class.getName(), Log.getStackTraceString(e));

		}
	}



}
