/*
 * Settings screen for the set-top box controller, with a back link, three radio options and a
 * switch. The pairing dialog reports back through a listener that posts messages 0, 1 or 2 to a
 * handler. The handler shows the result dialogs, and on success it swaps the parent
 * ActivityGroup's container to ControllerActivity. The switch writes its state to the "customdata"
 * preferences and puts either the custom or the default controller fragment into R.id.fragment.
 * onResume reads that same key back to restore the switch. Clearing pairing data sends an "unpair"
 * request on a worker thread and wipes local state only when the reply is HTTP 204.
 */
package cn.com.mivoria.candytime.controller;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.mivoria.candytime.PairingGuideActivity;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.ControllerActivity;
import cn.com.mivoria.candytime.activity.SettingButtonActivity;
import cn.com.mivoria.candytime.application.FrontEndApplication;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.mivoria.widget.HandPairingDialog;
import cn.com.mivoria.widget.SwitchButton;
import cn.com.ixsavo.entities.CompanionDevice;

import java.net.HttpURLConnection;

public class SettingTelecontrollerFragment extends Fragment {

	private SharedPreferences data;
	private SwitchButton switchbutton;
	private TextView statusview;
	private Dialog loading;
	private HandPairingDialog mydialog;
	private CompanionDevice device;
	public static final String FRAGMENTTAG = "setting";
	
	/**
	 * Created without an explicit Looper, so messages run on the thread that built the fragment,
	 * which lets the listener callbacks below reach the UI through sendEmptyMessage.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad))
						.setMessage("匹配成功").setPositiveButton("确定", null)
						.create();
				dialog.show();
				// The hosting activity's parent must be an ActivityGroup whose window holds
				// containerBody; the old content is removed so that only ControllerActivity's
				// decor view is shown, started under the id "controller".
				FrameLayout frameLayout = (FrameLayout) ((ActivityGroup) getActivity().getParent())
						.getWindow().findViewById(R.id.containerBody);
				frameLayout.removeAllViews();
				Intent intent = new Intent();
				intent.setClass(getActivity(),ControllerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				frameLayout.addView(((ActivityGroup) getActivity().getParent())
						.getLocalActivityManager().startActivity("controller",
								intent).getDecorView());
				break;
			case 1:
				AlertDialog dialogfailure = new AlertDialog.Builder(getActivity())
				.setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad))
				.setMessage("匹配失败").setPositiveButton("确定", null)
				.create();
						dialogfailure.show();
				break;
			case 2:
				AlertDialog dialogexception = new AlertDialog.Builder(getActivity())
				.setTitle("提示").setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad))
				.setMessage("出现网络异常").setPositiveButton("确定", null)
				.create();
						dialogexception.show();
				break;

			default:
				break;
			}

		};
	};

	public static SettingTelecontrollerFragment getinstance(String type) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		SettingTelecontrollerFragment fragment=new SettingTelecontrollerFragment();
		fragment.setArguments(bundle);
		return fragment;

	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments built by getinstance alone carry only "type", so device stays null unless the
		// caller also adds "companiondevice"; with a null device the clear-data action does
		// nothing.
		device = (CompanionDevice) getArguments().getSerializable("companiondevice");
		data = getActivity().getSharedPreferences("customdata",
				Activity.MODE_PRIVATE);
		// Shared with the pairing listener: loadingDialog(1) shows it and any other value
		// dismisses it.
		loading = HelpUtil.getDialogInstance(getActivity());
		mydialog = new HandPairingDialog(getActivity(),
				R.style.Transparent, new HandPairingDialog.PriorityListener() {

					@Override
					public void refreshPriorityUI() {
						// Success path: message 0 shows the confirmation and switches to the
						// controller screen.
						handler.sendEmptyMessage(0);

					}

					@Override
					public void inforProiotyUI(int type) {
						// Maps dialog outcomes to handler messages: 0 becomes message 1 (pairing
						// failed) and 1 becomes message 2 (network error); any other value is
						// ignored.
						if (type == 0) {
							handler.sendEmptyMessage(1);
						} else if (type == 1) {
							handler.sendEmptyMessage(2);
						}

					}

					@Override
					public void loadingDialog(int type) {
						if (type == 1) {
							loading.show();
						} else {
							loading.dismiss();
						}

					}
				});
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.multi_check_layout, container,
				false);
		TextView textview = (TextView) view.findViewById(R.id.phone_title_back);
		TextView titleview = (TextView) view
				.findViewById(R.id.phone_title_text);
		switchbutton = (SwitchButton) view.findViewById(R.id.checkbox);
		statusview = (TextView) view.findViewById(R.id.statusview);
		titleview.setText("机顶盒设置");
		// The back link works only when the "status" argument is true and pops this fragment off
		// the back stack; otherwise it is hidden.
		if (getArguments().getBoolean("status")) {
			textview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().getSupportFragmentManager().popBackStack();

				}
			});
		} else {
			textview.setVisibility(View.GONE);
		}
		RadioButton clearbutton = (RadioButton) view
				.findViewById(R.id.defaultsetting);
		RadioButton customersetting = (RadioButton) view
				.findViewById(R.id.customersetting);
		customersetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),SettingButtonActivity.class));

			}
		});
		clearbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage("是否清空匹配数据")
						.setIcon(
								getActivity().getResources().getDrawable(
										R.drawable.phone_search_ad))
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The HTTP call runs off the UI thread; the port is
										// written into the shared device object before the request
										// is made.
										new Thread() {
											public void run() {
												if (device != null) {
													device.setPort("53208");
													int code=SlidTabUtil.remotekeyrequest("unpair", device);
													// Only a 204 reply clears state: it sends message 7
													// to the host activity's handler, which requires the
													// activity to be a ControllerActivity, then deletes
													// the SQLite data and empties the "userpair"
													// preferences. Any other code leaves everything as
													// it was.
													if (code == HttpURLConnection.HTTP_NO_CONTENT) {
														((ControllerActivity)getActivity()).handler.sendEmptyMessage(7);
														FrontEndApplication.mSQLiteHelper.deletable();
														getActivity().getSharedPreferences("userpair", Activity.MODE_PRIVATE).edit().clear().commit();
													} 
												
												}
											}
										}.start();

									}
								}).setNegativeButton("否",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								}).show();

			}
		});
		RadioButton radiobutton = (RadioButton) view
				.findViewById(R.id.usersetting);
		radiobutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guide opens only while "status" in "shared_data" is false, but the pairing
				// dialog is shown in either case.
				if (!getActivity().getSharedPreferences("shared_data",Activity.MODE_PRIVATE).getBoolean("status", false)){
					startActivity(new Intent(getActivity(),PairingGuideActivity.class));
				}
				mydialog.show();

			}
		});
		switchbutton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The stored value comes from ismTurningOn(), under the key that onResume
						// reads back.
						data.edit()
								.putBoolean(
										"mSendAccessibilityEventViewClickedType",
										switchbutton.ismTurningOn()).commit();
						if (isChecked) {
							statusview.setText("使用自定义按钮(开)");
							getActivity()
									.getSupportFragmentManager()
									.beginTransaction()
									.replace(
											R.id.fragment,
											CustomControllerFragment
													.getInstance(getArguments())).commit();
						} else {
							statusview.setText("使用自定义按钮(关)");
							getActivity()
									.getSupportFragmentManager()
									.beginTransaction()
									.replace(
											R.id.fragment,
											DefaultControllerFragment
													.getInstance(getArguments())).commit();
						}

					}
				});
		// Setting even a null click listener makes the root view clickable, so taps are consumed
		// here and do not fall through to views beneath this fragment.
		view.setOnClickListener(null);

		return view;
	};

	@Override
	public void onResume() {
		super.onResume();
		boolean check = data.getBoolean(
				"mSendAccessibilityEventViewClickedType", false);
		// The status text here mirrors the listener's text, so the label matches the saved flag
		// even before any toggle.
		switchbutton.setChecked(check);
		if (check) {
			statusview.setText("使用自定义按钮(开)");
		} else {
			statusview.setText("使用自定义按钮(关)");
		}

	}

}
