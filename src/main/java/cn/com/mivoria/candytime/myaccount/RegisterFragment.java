/*
 * Registers a new account: a submit tap shows a progress dialog and starts a worker thread that
 * validates the form in a fixed order, encodes the password with CryptoTools and calls
 * SSOService.RegisterUser. The thread reports each outcome as an integer code to the handler,
 * which dismisses the dialog and shows the matching alert. Codes 1 to 9 are validation or network
 * failures, and code 0 carries the server reply. A reply reporting no customer record reveals the
 * name and address fields and clears hasCustomerRecord, which changes validation on the next
 * submit.
 */
package cn.com.mivoria.candytime.myaccount;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.mivoria.WebServices.SSOService.SSOService;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.util.CryptoTools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 用户注册
 */
public class RegisterFragment extends Fragment {
	private EditText phonenumber,username,password,Icard,currentpasswrod,ed_resultname,ed_adress;
	private TextView submit;
	private SSOService ssoservice;
	private String ssotoken;
	private ProgressDialog pdialog;
	/**
	 * Starts true, so name and address are optional until the handler sees a reply containing
	 * 无客户资料; nothing in this class sets it back to true.
	 */
	private boolean hasCustomerRecord = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ssoservice = new SSOService();
		// Created once here and reused on every submit; each handler case from 0 to 9 dismisses
		// it.
		pdialog = new ProgressDialog(getActivity());  
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.phone_user_register, container, false);

		phonenumber = (EditText) view.findViewById(R.id.phonenumber);
		username = (EditText) view.findViewById(R.id.username);
		password = (EditText) view.findViewById(R.id.passwrod);
		Icard = (EditText) view.findViewById(R.id.Icard);
		currentpasswrod = (EditText) view.findViewById(R.id.currentpasswrod);
		ed_resultname=(EditText) view.findViewById(R.id.ed_resultname);
		ed_adress=(EditText) view.findViewById(R.id.ed_address);

		submit = (TextView) view.findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				pdialog.setCancelable(true);
				pdialog.setMessage("正在提交....");
				pdialog.show();
				// Validation and the network call run off the UI thread, and results come back
				// only as handler messages, so this thread never builds a dialog itself.
				new Thread(){
					public void run() {
						// Checks run in this order and only the first failure is reported: empty
						// fields (4), username length (5), password length (6), phone (7), ID card
						// (8), name and address once hasCustomerRecord is false (4), special
						// characters (3), then Chinese (2).
						if (!password.getText().toString().trim().equals("") && !phonenumber.getText().toString().trim().equals("") && !Icard.getText().toString().trim().equals("")
								&& !currentpasswrod.getText().toString().trim().equals("") && !username.getText().toString().trim().equals("")) {
							if (username.getText().toString().trim().length() >= 6 && username.getText().toString().trim().length() <= 16) {
								if (password.getText().toString().trim().length() >= 6 && password.getText().toString().trim().length() <= 16) {
									if (phonenumber.getText().toString().trim().length() != 11) {
										handler.sendEmptyMessage(7);
									} else if (Icard.getText().toString().trim().length() != 15 && Icard.getText().toString().trim().length() != 18) {
										handler.sendEmptyMessage(8);
									} else if (!hasCustomerRecord && (ed_resultname.getText().toString().trim().equals("")||ed_adress.getText().toString().trim().equals(""))){
										// name and address are required once the server reports no customer record
										handler.sendEmptyMessage(4);
									}else if (!isConSpeCharacters(username.getText().toString())) {
										handler.sendEmptyMessage(3);
									} else if (isChinese(username.getText().toString())) {
										handler.sendEmptyMessage(2);
									} else {

										String pass = password.getText().toString();
										String currentpass = currentpasswrod.getText().toString();
										// The confirmation match is checked last, after all format
										// checks, and compares the raw untrimmed text, so "abc123
										// " and "abc123" differ and give code 1.
										if (pass.equals(currentpass)) {
											String pwdString="";
											try{
												CryptoTools cTools = new CryptoTools();
												pwdString = cTools.encode(password.getText().toString());
												System.out.println("AAAAAAA pwd encode");
											}
											catch(Exception ex){
												ex.printStackTrace();
												System.out.println("AAAAAAA pwd encode error:");
											}

											// Only the encoded pwdString is sent. Name and address
											// are sent on every call, even before the fields are
											// revealed.
											ssotoken = ssoservice
													.RegisterUser(
															username.getText().toString(),
															pwdString,
															phonenumber.getText().toString(),
															Icard.getText().toString(),
															ed_resultname.getText().toString(),
															ed_adress.getText().toString());

											// A null or empty token maps to code 9. Any other
											// text, including an error reply, goes to code 0 for
											// the handler to interpret.
											if (ssotoken != null && !"".equals(ssotoken)) {
												Message message = new Message();
												Bundle bundle = new Bundle();
												bundle.putString("result", ssotoken);
												message.setData(bundle);
												message.what = 0;
												System.out.println("AAAA Register Result received");
												handler.sendMessage(message);
											} else {
												handler.sendEmptyMessage(9);
											}

										} else {
											handler.sendEmptyMessage(1);

										}
									}

								} else {

									handler.sendEmptyMessage(6);
								}
							} else {

								handler.sendEmptyMessage(5);
							}
						} else {

							handler.sendEmptyMessage(4);

						}
					};
				}.start();

			}
		});

		// Setting a listener, even a null one, marks the root view clickable, so touches on blank
		// areas stop here instead of reaching views behind the fragment.
		view.setOnClickListener(null);
		return view;
	}
	/**
	 * Returns true as soon as one character falls in a listed block, so a single fullwidth
	 * character such as '１' in "abcdef１" is enough to reject the name.
	 */
	public boolean isChinese(String strName) {
		char[] ch = strName.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			char c = ch[i];
			if (isChinese(c)) {
				return true;
			}
		}
		return false;
	}

	private boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		// Besides ideographs, the accepted blocks include general punctuation, CJK punctuation and
		// halfwidth/fullwidth forms, so '、' or a fullwidth letter also counts.
		if ((ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)) {
			return true;
		}
		return false;
	}

	// true when the string holds only CJK ideographs, letters, digits, '-', '_' and whitespace
	private boolean isConSpeCharacters(String string) {

		// Each match strips one run per class in the fixed order ideographs, lowercase, uppercase,
		// digits, '-', '_', whitespace, and replaceAll resumes where the last match ended, so
		// every allowed character is removed whatever its position. For "ab-C_1" the matches are
		// "ab-", "C_" and "1", leaving "" and true; "ab!c" leaves "!" and gives false.
		string = string.replaceAll("[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*", "");

		if (string.length() == 0) {
			return true;
		}
		return false;

	}
	/**
	 * Built with the no-argument constructor, so it handles messages on the Looper of the thread
	 * that creates the fragment. Each case dismisses the progress dialog and shows one alert.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:

					try {
						pdialog.dismiss();
						String result = msg.getData().getString("result");
						if (result != null ) {
							// Decodes the reply as URL-encoded UTF-8, so '%XX' escapes become
							// characters and '+' becomes a space before the "error" test.
							result=URLDecoder.decode(msg.getData().getString("result"), "utf-8");
							System.out.println("DDDDD用户注册后Token：received");
							// Any decoded reply containing "error" is treated as a failure;
							// anything else counts as success.
							if (!result.contains("error") && result != ""){
								new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("注册成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										// Closes this screen by popping the back stack once the
										// user confirms the success alert.
										getActivity().getSupportFragmentManager().popBackStack();

									}
								}).create().show();
							}else {
								String errorText="";
								// The message is the segment after the first '='. For example,
								// "error=无客户资料" gives "无客户资料". With no '=', errorText stays ""
								// and the dialog is empty.
								String[] parts=result.split("=");
								if(parts.length>1){
									errorText=parts[1];
								}
								// Only this error text changes state; any other error just shows
								// its message.
								if (errorText.contains("无客户资料")){
									// Reveals the extra fields and clears hasCustomerRecord, so the next
									// submit requires them.
									ed_adress.setVisibility(View.VISIBLE);
									ed_resultname.setVisibility(View.VISIBLE);
									hasCustomerRecord=false;
								}
								new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(errorText).setPositiveButton("确定", null).create().show();

							}

						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					break;

				// Cases 1 to 9 differ only in the alert message, and each code matches one failure
				// branch in the worker thread.
				case 1:
					pdialog.dismiss();
					new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("密码和确认密码不一致")
							.setPositiveButton("确定", null).create().show();

					break;
				case 2:
					pdialog.dismiss();
					new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("用户名不能包含中文")
							.setPositiveButton("确定", null).create().show();

					break;
				case 3:
					pdialog.dismiss();
					new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("用户名不能包含特殊字符")
							.setPositiveButton("确定", null).create().show();
					break;
				case 4:
					pdialog.dismiss();
					new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("请检查输入内容是否为空")
							.setPositiveButton("确定", null).create().show();
					break;
				case 5:
					pdialog.dismiss();
					new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("用户名长度应该介于6~16字符之间")
							.setPositiveButton("确定", null).create().show();
					break;
				case 6:
					pdialog.dismiss();
					new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("密码长度应该介于6~16字符之间")
							.setPositiveButton("确定", null).create().show();
					break;
				case 7:
					pdialog.dismiss();
					new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("请输入11位的手机号码")
							.setPositiveButton("确定", null).create().show();
					break;
				case 8:
					pdialog.dismiss();
					new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("请输入15或18位的身份证号码")
							.setPositiveButton("确定", null).create().show();
					break;
				case 9:
					pdialog.dismiss();
					new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("网络访问失败，请重试")
							.setPositiveButton("确定", null).create().show();
					break;
				// The worker thread sends only codes 0 to 9, so this class never reaches this
				// branch.
				default:
					break;
			}

		};
	};
}
