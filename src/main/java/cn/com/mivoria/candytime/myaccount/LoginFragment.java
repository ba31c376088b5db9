/*
 * Runs the account login screen: it checks the typed user name and password, then on a worker
 * thread encodes the password, calls the SSO login and account-list services, builds an SSO token
 * string and exchanges it over HTTP for a second token. The worker never touches dialogs; it posts
 * a Message whose what code (0 or 2 for a prompt, 1 for success) and Bundle drive the handler on
 * the looper thread. On success the handler passes the Bundle with name, password and both tokens
 * to MyManagerActivity.updateloginsuccessUI. The register and forgot-password buttons open their
 * own screens.
 */
package cn.com.mivoria.candytime.myaccount;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mivoria.WebServices.SSOService.SSOService;
import cn.com.mivoria.WebServices.SSOService.VectorTvUserInfo;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.accountactivity.FindPasswordActivity;
import cn.com.mivoria.candytime.activity.MyManagerActivity;
import cn.com.mivoria.candytime.base.BaseFragment;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.CryptoTools;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.ixsavo.entities.SSOToken;
import cn.com.ixsavo.entities.UserEntity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;

public class LoginFragment extends BaseFragment {

	private EditText username, password;
	private TextView submit;
	private SSOService ssoservice;
	private Bundle bundle;
	/**
	 * Holds the raw login reply, which is replaced by its URL-decoded form before it is parsed
	 * into an SSOToken.
	 */
	private String loginresult;
	private SharedPreferences shared;
	/**
	 * Non-null when shared preferences already hold an entity for this name, which picks how the
	 * SSO token string is built.
	 */
	private UserEntity alreadylogin;
	/**
	 * Bundle key under which every prompt text travels to the handler.
	 */
	private String keyflag="prompt";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ssoservice=new SSOService();
		bundle = new Bundle();
		shared=getActivity().getSharedPreferences(
				MyService.SHAREDNAME,
				android.content.Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.phone_my_login_layout, container,
				false);
		username = (EditText) view.findViewById(R.id.username);
		password = (EditText) view.findViewById(R.id.passwrod);
		submit = (TextView) view.findViewById(R.id.submit);
		view.findViewById(R.id.btn_zhuce).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// RegisterFragment is added over the activity's content and put on the
						// back stack, so Back returns to this form.
						getActivity()
								.getSupportFragmentManager()
								.beginTransaction()
								.add(android.R.id.content,
										new RegisterFragment())
								.addToBackStack(null).commit();
					}
				});

		view.findViewById(R.id.btn_wangji).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),FindPasswordActivity.class));
					}
				});
		
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed values are used only for the empty checks; the worker rereads the
				// untrimmed EditText text.
				String namestr=username.getText().toString().trim();
				String passstr=password.getText().toString().trim();
				// Each validation branch below sends a what-2 message, and the handler dismisses
				// this dialog on any message it handles.
				dialog.show();
				// The both-empty case is tested first so it gets its own prompt instead of the
				// name-only one.
				if(namestr.equals("")&&passstr.equals(""))
				{
					bundle = new Bundle();
					bundle.putString(keyflag, "用户名、密码不能为空");
					Message message = Message.obtain();
					message.setData(bundle);
					message.what = 2;
					handler.sendMessage(message);
				}else if(namestr.equals(""))
				{
					bundle = new Bundle();
					Message message = Message.obtain();
					bundle.putString(keyflag, "用户名不能为空！");
					message.setData(bundle);
					message.what = 2;
					handler.sendMessage(message);
				}else if(passstr.equals("")){
					Message message = Message.obtain();
					bundle = new Bundle();
					bundle.putString(keyflag, "密码不能为空！");
					message.setData(bundle);
					message.what = 2;
					handler.sendMessage(message);
				}else{
					new Thread(){
						public void run() {
							// If encoding throws, pwdString stays empty and the login call still
							// runs with it.
							String pwdString = "";
							try {
								CryptoTools cTools = new CryptoTools();
								pwdString = cTools.encode(password.getText()
										.toString());
								System.out.println("AAAAAAA pwd encode:");
							} catch (Exception e1) {
								e1.printStackTrace();
								System.out.println("AAAAAAA pwd encode error:");
							}
							loginresult = ssoservice.LoginUser(username.getText()
									.toString(), pwdString, null);
							// The account list is fetched before the login reply is checked; only
							// the first-login branch uses it.
							VectorTvUserInfo vectorresult=ssoservice.GetAccountList(username.getText().toString(),"");
							// An empty reply is reported as a network failure with what 0.
							if (loginresult.equals("")) {
								bundle = new Bundle();
								bundle.putString(keyflag, "网络访问失败，请重新登录！");
								Message message = Message.obtain();
								message.setData(bundle);
								message.what = 0;
								handler.sendMessage(message);

							} else if (loginresult.contains("error")) {
								String errorText = "";
								// The prompt is the text after the first '='; for "error=bad" it
								// is "bad", for "a=b=c" it is "b", and with no '=' the prompt is
								// empty.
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
								String usernamestr=username.getText()
										.toString();
								String passwordstr=password.getText()
										.toString();
								try {
									alreadylogin = HelpUtil.getUserEntity(
											shared, usernamestr);
									loginresult = URLDecoder.decode(loginresult,
											"UTF-8");
									// These entries go into the shared bundle that the success
									// message carries to the activity.
									bundle.putString("username", usernamestr);
									bundle.putString("password", passwordstr);
									SSOToken ssotoken=new SSOToken(loginresult);
									StringBuffer ssotokenstr=new StringBuffer();
									if (alreadylogin != null){
										// A known user gets a fresh token from the stored entity
										// with the operationparamurl resource string appended.
										ssotokenstr.append(ssotoken.getNewSsotoken(alreadylogin)+getResources().getString(R.string.operationparamurl));
										System.out.println("AAA非第一次登陆：：");
									} //如果该账号不是第一次登录
									else{  //如果是首次登陆获取
										// A first login builds the token string from the account
										// list and the parsed token.
										ssotokenstr.append(HttpUtil.getcurrentssotken(vectorresult,ssotoken,getActivity()));
										System.out.println("AAA第一次登陆：：");
									}

									String mdsHttpToken = HttpUtil.httpgettoken(getActivity(),ssotokenstr.toString());
									// Null means no token, "16384" after trimming gets its own
									// prompt, and anything else is the token sent with what 1.
									if (mdsHttpToken == null) {
										Message message = Message
												.obtain();
										bundle.putString(keyflag, "获取授权失败，请重新登录!");
										message.setData(bundle);
										message.what = 2;
										handler.sendMessage(message);
									}
									else if(mdsHttpToken.trim().equals("16384")){
										Message message = Message
												.obtain();
										bundle.putString(keyflag, "获取授权失败，请检查当前手机绑定的账号是否正确!");
										message.setData(bundle);
										message.what = 2;
										handler.sendMessage(message);
									}
									else {
										Message message = Message
												.obtain();
										bundle.putString("mdstoken", mdsHttpToken);
										bundle.putString("ssotoken", ssotokenstr.toString());
										message.setData(bundle);
										message.what = 1;
										handler.sendMessage(message);
									}
								} catch (Exception e) {
									String errorText = "登录访问错误，请重新登录!";
									if (e instanceof SocketTimeoutException)
										errorText = "登录访问超时，请稍后再试！";
									e.printStackTrace();
									Message message = Message.obtain();
									bundle.putString(keyflag, errorText);
									message.setData(bundle);
									message.what = 2;
									handler.sendMessage(message);

								}

							}

					}
					}.start();
				}
				

			}

	

		});
		// Setting even a null listener makes the root clickable, so touches on it are not passed
		// to views beneath this added fragment.
		view.setOnClickListener(null);

		return view;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment,
	 * where the dialogs are shown.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A result that arrives after the fragment has left its activity is dropped.
			if (getActivity() == null)
				return;
			dialog.dismiss();
			switch (msg.what) {
			// Cases 0 and 2 show the same one-button dialog; 0 comes from login replies, 2 from
			// validation and token failures.
			case 0:
				new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setIcon(
						getActivity().getResources().getDrawable(
								R.drawable.phone_search_ad))
								.setMessage(msg.getData().getString(keyflag))
								.setPositiveButton("确定", null)
								.create().show();				
				break;
			case 1:
				// The message's Bundle, with both tokens, replaces the field so the button
				// listener passes that one to the activity.
				bundle=msg.getData();
				new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setIcon(
								getActivity().getResources().getDrawable(
										R.drawable.phone_search_ad2))
						.setMessage(
								"登录成功,该手机成功绑定了用户名 "+username.getText().toString()+",你的手机只能通过该账号登陆，请保存好你的账号！")
						.setCancelable(false)
						.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									((MyManagerActivity) getActivity())
									.updateloginsuccessUI(bundle);
								} catch (IOException e) {
									// A parse IOException from the activity is shown as a short
									// toast with the exception message.
									Toast.makeText(
											getActivity(),
											"数据解析出错"
													+ e
															.getMessage(),
											Toast.LENGTH_SHORT)
											.show();
								}
							}
						})
						.create().show();
				break;
			case 2:
				new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setIcon(
						getActivity().getResources().getDrawable(
								R.drawable.phone_search_ad))
								.setMessage(msg.getData().getString(keyflag))
								.setPositiveButton("确定", null)
								.create().show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drop queued results; a result sent later is dropped by the handler.
		handler.removeCallbacksAndMessages(null);
	}
}
