/*
 * Requests password recovery for a username and phone number through SSOService. onCreate creates
 * the service, and onCreateView wires the back button and the submit button. Submit checks the two
 * fields for emptiness in turn and, only when both are filled, runs SSOService.FindPassword in an
 * AsyncTask. The returned status code decides between a success dialog that closes the screen and
 * an error dialog that shows the server's message.
 */
package cn.com.mivoria.candytime.myaccount;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.mivoria.WebServices.SSOService.RequestResult;
import cn.com.mivoria.WebServices.SSOService.SSOService;
import cn.com.mivoria.candytime.R;

public class FindPassword extends Fragment{
	private SSOService ssoservice;
	private EditText username,phone_number;
	private TextView titletext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment and used from the AsyncTask's background thread.
		ssoservice=new SSOService();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.phone_user_findpassword, container,false);
		view.findViewById(R.id.titleSearch).setVisibility(View.GONE);
		titletext=(TextView) view.findViewById(R.id.phone_title_text);
		titletext.setText(getString(R.string.find_password));
		// Back pops this fragment off the activity's back stack.
		view.findViewById(R.id.phone_title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		// Setting even a null listener makes the root clickable, so taps on empty space are
		// consumed here instead of reaching views beneath it.
		view.setOnClickListener(null);
		username=(EditText) view.findViewById(R.id.username);
		phone_number=(EditText) view.findViewById(R.id.phone_number);
		view.findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String userstr=username.getText().toString();
				String phonestr=phone_number.getText().toString();
				// The username is checked first, so when both fields are empty only the username
				// message appears.
				if (userstr.equals("")) {
					new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("用户名不能为空").setPositiveButton("确定", null).create().show();
				}else if(phonestr.equals("")){
					new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("电话号码不能为空").setPositiveButton("确定", null).create().show();
				}else if(userstr.equals("")||phonestr.equals("")){
					new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage("用户名和电话号码不能为空！").setPositiveButton("确定", null).create().show();
				}else{
					new AsyncTask<Void, Void, RequestResult>(){

						@Override
						protected RequestResult doInBackground(Void... params) {
							// Reads the fields again on the background thread rather than reusing
							// the values checked above.
							return ssoservice.FindPassword(username.getText().toString(), phone_number.getText().toString());
						}

						@Override
						protected void onPostExecute(RequestResult result) {
							// The screen was left while the request ran.
							if(getActivity()==null)
								return;
							// A status of "00000" counts as success; any other code shows the
							// server message in an error dialog and keeps the screen open.
							if(result.statusCodek__BackingField.equals("00000")){
								new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad2)).setMessage(result.messagek__BackingField).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The screen closes only after the user acknowledges the
										// success message.
										getActivity().getSupportFragmentManager().popBackStack();
									}
								}).create().show();
							}else{
								new AlertDialog.Builder(getActivity()).setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad)).setMessage(result.messagek__BackingField).setPositiveButton("确定", null).create().show();
							}
							
						}
						
					}.execute();
				} 
			}
		});

		view.setOnClickListener(null);
		return view;
	}


}
