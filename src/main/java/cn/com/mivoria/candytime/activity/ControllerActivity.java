/*
 * Runs the remote-control screen, which switches between an unpaired view and a controller
 * fragment for a stored companion device. On each resume, initdata reads a device from shared
 * preferences and probes it on a background thread, then posts a numbered code to the handler. The
 * handler turns each code into the UI state: the unpaired panel and alerts, or the controller
 * fragment. The pairing dialogs report back through the same handler codes, and MyTask retries the
 * lookup after a delay. The device, message and controllerfragment fields are shared between those
 * threads and the handler.
 */
package cn.com.mivoria.candytime.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.mivoria.candytime.PairingGuideActivity;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.candytime.controller.CustomControllerFragment;
import cn.com.mivoria.candytime.controller.DefaultControllerFragment;
import cn.com.mivoria.candytime.controller.SettingTelecontrollerFragment;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.mivoria.widget.AutoCustomPairingDialog;
import cn.com.mivoria.widget.HandPairingDialog;
import cn.com.mivoria.widget.LoadingDialog;
import cn.com.ixsavo.entities.CompanionDevice;
import cn.com.ixsavo.entities.UserEntity;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class ControllerActivity extends BaseActivity {
	/**
	 * Set by initdata or MyTask. A non-null value means a device was found. The touch and settings
	 * buttons use it and post code 3 when it is null.
	 */
	private CompanionDevice device;
	private TextView backview, touchview;
	private FrameLayout mainContainer, frame;
	private LoadingDialog dialog;
	public static final String CLASSSIGN = "controller";
	private LinearLayout linearlayout;
	private HandPairingDialog handcustomdialog;
	private AutoCustomPairingDialog autodialog;
	private ListView listview;
	private Dialog loading;
	private RadioButton radiobutton;
	public static final String DEFAULTFALG = "default";
	private UserEntity userentity;
	public static final String CUSTOMFLAG = "custom";
	private AlertDialog reminddialog;
	// define handler message
	private Message message;
	/**
	 * Created once in initview and cancelled in onDestroy. It runs the delayed MyTask retries for
	 * this screen.
	 */
	private Timer mTimer;
	/**
	 * Stays null until handler code 2 installs a fragment. initdata reads it to decide whether the
	 * searching dialog may be shown.
	 */
	private Fragment controllerfragment;
	private TextView remind_textview;
	/**
	 * Candidate read from the "userpair" preferences. It becomes device only after its probe
	 * returns HTTP 200.
	 */
	private CompanionDevice tempdevice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_telecontroller_layout);
		// Must run before the listeners below, because they use touchview and backview and the
		// handler uses the dialogs it builds.
		initview();
		remind_textview = (TextView) findViewById(R.id.remind_textview);
		try {
			// The pairing dialogs talk to this screen only through handler codes: 4 for success, 5
			// for failure, and 6 for a network error, which only the hand-pairing dialog reports.
			autodialog = new AutoCustomPairingDialog(ControllerActivity.this,
					R.style.Transparent,
					new AutoCustomPairingDialog.PriorityListener() {

						@Override
						public void refreshPriorityUI() {
							handler.sendEmptyMessage(4);
						}

						@Override
						public void inforProiotyUI() {
							handler.sendEmptyMessage(5);
						}

					});
			handcustomdialog = new HandPairingDialog(ControllerActivity.this,
					R.style.Transparent, new HandPairingDialog.PriorityListener() {

						@Override
						public void refreshPriorityUI() {
							handler.sendEmptyMessage(4);
						}

						@Override
						public void inforProiotyUI(int reason) {
							// Only reasons 0 and 1 are mapped; any other reason posts nothing.
							if (reason == 0) {
								handler.sendEmptyMessage(5);
							} else if (reason == 1) {
								handler.sendEmptyMessage(6);
							}

						}

						@Override
						public void loadingDialog(int tag) {
							// Tag 1 shows the shared loading dialog; every other tag dismisses it.
							if (tag == 1) {
								loading.show();
							} else {
								loading.dismiss();
							}

						}
					});

		} catch (Exception e) {
			// failures while creating the pairing dialogs are ignored
		}

		touchview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The device travels to the touch screen as a serializable extra under
				// "companiondevice". With no device, code 3 shows an alert instead.
				if (device != null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("companiondevice",
							device);
					intent.putExtras(bundle);
					startActivity(intent.setClass(ControllerActivity.this,
							MouseControllerActivity.class));
				} else {
					handler.sendEmptyMessage(3);
				}

			}
		});

		backview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (device != null) {
					SettingTelecontrollerFragment settingsfragment = new SettingTelecontrollerFragment();
					Bundle bundle = new Bundle();
					bundle.putString("type", CLASSSIGN);
					bundle.putBoolean("status", true);
					bundle.putSerializable("companiondevice", device);
					settingsfragment.setArguments(bundle);
					// The settings fragment is added over the whole content view and pushed onto
					// the back stack, so Back removes it. Its arguments carry type CLASSSIGN,
					// status true and the device.
					getSupportFragmentManager().beginTransaction()
							.add(android.R.id.content, settingsfragment).addToBackStack(null)
							.commit();
				} else {
					handler.sendEmptyMessage(3);
				}

			}
		});
	}

	public void initview() {
		// Builds the timer and dialogs and binds the title views. It hides the search icon, the
		// default-setting entries and the pairing panel; the panel starts with the left_out
		// animation.
		mTimer = new Timer();
		dialog = (LoadingDialog) HelpUtil.getDialogInstance(
				ControllerActivity.this,
				getString(R.string.searchdevice_waring_message));
		dialog.setCancelable(true);
		loading = HelpUtil.getDialogInstance(ControllerActivity.this);
		loading.setCancelable(true);
		reminddialog = new AlertDialog.Builder(ControllerActivity.this)
				.setTitle("提示").setMessage("未找到机顶盒 可手动匹配")
				.setPositiveButton("确定", null).create();
		mainContainer = (FrameLayout) findViewById(R.id.mainContainer);
		TextView title = (TextView) findViewById(R.id.phone_title_text);
		title.setText("遥控器");
		ImageView search = (ImageView) findViewById(R.id.titleSearch);
		search.setVisibility(View.GONE);
		backview = (TextView) findViewById(R.id.phone_title_back);
		backview.setText("设置");
		backview.setVisibility(View.GONE);
		touchview = (TextView) findViewById(R.id.phone_title_setting);
		touchview.setText("触控");
		linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
		linearlayout.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.left_out));
		linearlayout.setVisibility(View.GONE);
		radiobutton = (RadioButton) findViewById(R.id.usersetting);
		findViewById(R.id.defaultsetting).setVisibility(View.GONE);
		findViewById(R.id.view).setVisibility(View.GONE);
		listview = (ListView) findViewById(R.id.checklist);
		frame = (FrameLayout) findViewById(R.id.fragment);
	}

	private void showunpaired() {
		// Hides the controller buttons and fragment frame. Each call sets a new listener on the
		// radio button. That listener opens the pairing guide when "status" in "shared_data" is
		// false, then shows the hand-pairing dialog in either case.
		backview.setVisibility(View.GONE);
		touchview.setVisibility(View.GONE);
		frame.setVisibility(View.GONE);
		mainContainer
				.setBackgroundResource(R.drawable.phone_controller_bg);
		radiobutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!getSharedPreferences("shared_data", MODE_PRIVATE)
						.getBoolean("status", false)) {
					startActivity(new Intent(ControllerActivity.this,
							PairingGuideActivity.class));
				}
				handcustomdialog.show();
			}
		});
	}

	public void PairMethod() {
		// Slides the pairing panel in. The list is filled only when isexist returns non-zero for
		// "tempdevice"; otherwise the panel shows with whatever adapter it already had.
		linearlayout.setVisibility(View.VISIBLE);
		linearlayout.setAnimation(AnimationUtils.loadAnimation(ControllerActivity.this,
				R.anim.left_in));

		if (HelpUtil.isexist(
				getSharedPreferences(MyService.SHAREDNAME, MODE_PRIVATE),
				"tempdevice") != 0) {
			listview.setAdapter(new BaseAdapter() {

				@Override
				public View getView(int position, View arg1, ViewGroup arg2) {

					View pairview = getLayoutInflater().inflate(
							R.layout.multi_check_item_layout, null);
					TextView radio = (TextView) pairview
							.findViewById(R.id.radiobutton);
					radio.setText("设备1(未匹配)");
					radio.setGravity(Gravity.CENTER);
					return pairview;
				}

				@Override
				public long getItemId(int arg0) {
					return arg0;
				}

				@Override
				public Object getItem(int arg0) {
					return arg0;
				}

				@Override
				public int getCount() {
					// Fixed at 1, so the list has exactly one row with a constant label, however
					// many devices are stored.
					return 1;
				}
			});

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Same rule as the radio button: open the guide first if the "shared_data"
					// flag is unset, then show the auto-pairing dialog.
					if (!getSharedPreferences("shared_data", MODE_PRIVATE)
							.getBoolean("status", false)) {
						startActivity(new Intent(ControllerActivity.this,
								PairingGuideActivity.class));
					}
					autodialog.show();
				}
			});
		}
	}

	public void initdata() {
		// Three branches. First, a device from sqlitdevice is probed, giving code 2 on HTTP 200
		// and code 1 otherwise. Second, with no device but a "tempdevice" entry, code 1 is posted.
		// Third, with neither, the searching dialog may be shown and the "userpair" device is
		// tried.
		try {
			device = HelpUtil.sqlitdevice(getSharedPreferences(
					MyService.SHAREDNAME, MODE_PRIVATE));
			if (device != null) {
				new Thread() {
					public void run() {
						device.setPort("53208");
						// Any response other than HTTP_OK, such as 404 or a failed request, posts
						// code 1, so the unpaired view appears.
						if (SlidTabUtil.remotekeyrequest("hello", device) == HttpURLConnection.HTTP_OK) {
							message = Message.obtain();
							message.what = 2;
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(1);
						}
					};
				}.start();

			} else if (HelpUtil.getdevicemessage(
					getSharedPreferences(MyService.SHAREDNAME, MODE_PRIVATE),
					"tempdevice") != null) {
				handler.sendEmptyMessage(1);
			} else {
				// The searching dialog is shown only when no fragment is installed yet and neither
				// the hand-pairing dialog nor the reminder alert is up, so it never covers them.
				if (controllerfragment == null && !handcustomdialog.isShowing()
						&& !reminddialog.isShowing()) {
					dialog.show();
				}
				tempdevice = HelpUtil.getdevicemessage(getSharedPreferences("userpair", MODE_PRIVATE));
				if (tempdevice!=null) {
					new Thread() {
						public void run() {
							Looper.prepare();
							tempdevice.setPort("53208");
							if (SlidTabUtil.remotekeyrequest("hello", tempdevice) == HttpURLConnection.HTTP_OK) {
								device = tempdevice;
								message = Message.obtain();
								message.what = 2;
								handler.sendMessage(message);
							} else {
								// While a pairing dialog is open, a failed probe posts code 9,
								// which shows the reminder text and drops the searching dialog; no
								// retry is scheduled in this case.
								if (autodialog.isShowing()
										|| handcustomdialog.isShowing()) {
									handler.sendEmptyMessage(9);
								} else {
									// Code 8 redisplays the searching dialog only if it is not
									// already up and no controller fragment exists.
									if (!dialog.isShowing()
											&& controllerfragment == null) {
										handler.sendEmptyMessage(8);
									}
									// With no pairing dialog open, a failed probe retries once
									// through MyTask after R.integer.lazytime milliseconds, unless
									// the screen was destroyed and its timer cancelled meanwhile.
									try {
										mTimer.schedule(
												new MyTask(),
												getResources()
														.getInteger(
																R.integer.lazytime));
									} catch (IllegalStateException e) {
									}
								}
							}
							// nothing is posted to this thread's looper, so it ends here
							Looper.myLooper().quit();
							Looper.loop();
						};
					}.start();

				} else if (!autodialog.isShowing()
						&& !handcustomdialog.isShowing()) {
					// With no "userpair" device and no pairing dialog open, MyTask re-reads
					// storage after R.integer.lazytime milliseconds.
					mTimer.schedule(
							new MyTask(),
							getResources().getInteger(R.integer.lazytime));
				} else {
					// A pairing dialog is open, so the searching dialog is dismissed.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		} catch (Exception e) {
			// Logs the full stack trace under the class's simple name and leaves the UI as it was.
			Log.e(ControllerActivity.class.getSimpleName(),
					Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		remind_textview.setVisibility(View.GONE);
		// Re-running the lookup on every resume means a device stored while this screen was away
		// is picked up when it returns.
		initdata();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so none of them reaches dialogs or views after the activity is
		// destroyed, and stops the timer so no retry task runs for it later.
		handler.removeCallbacksAndMessages(null);
		mTimer.cancel();
	}

	/**
	 * Runs on the main thread for every code. Before switching, it dismisses the searching dialog
	 * unless the hand-pairing dialog or the reminder alert is showing. Codes 0, 1 and 7 show
	 * unpaired states, 2 shows the controller, 3 to 6 show alerts, and 8 and 9 toggle the
	 * searching dialog and reminder text.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!handcustomdialog.isShowing() && dialog.isShowing()
					&& !reminddialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 0:

				showunpaired();
				// Code 0 shows the reminder alert and the panel but does not call PairMethod, so
				// the device list is not refilled here.
				reminddialog.show();
				linearlayout.setVisibility(View.VISIBLE);
				break;

			case 1:
				showunpaired();
				// The unpaired alert appears only when no other dialog is up, so alerts never
				// stack; PairMethod runs in every case.
				if (!handcustomdialog.isShowing()
						&& !dialog.isShowing()
						&& !reminddialog.isShowing()
						&& !autodialog.isShowing()) {
					new AlertDialog.Builder(ControllerActivity.this)
							.setTitle("提示")
							.setMessage("发现未匹配机顶盒,请配置")
							.setPositiveButton("确定", null).create().show();
				}
				PairMethod();
				break;
			case 2:

				mainContainer.setBackgroundResource(R.drawable.phone_controller_layout_bg);
				touchview
						.setVisibility(View.VISIBLE);
				backview.setVisibility(View.VISIBLE);
				linearlayout.setVisibility(View.GONE);
				Bundle bundle = new Bundle();

				frame.setVisibility(View.VISIBLE);
				bundle.putSerializable("companiondevice", device);
				SharedPreferences preference = getSharedPreferences(
						"customdata", MODE_PRIVATE);
				// The "mSendAccessibilityEventViewClickedType" flag in "customdata" chooses the
				// custom fragment over the default one. A fragment is created only when none with
				// that tag exists, so a repeated code 2 from each resume keeps the current one.
				// commitAllowingStateLoss lets the commit go through even if the message arrives
				// after the state was saved.
				if (preference.getBoolean(
						"mSendAccessibilityEventViewClickedType", false)) {

					if (getSupportFragmentManager()
							.findFragmentByTag(CUSTOMFLAG) == null) {
						controllerfragment = CustomControllerFragment
								.getInstance(bundle);
						getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.fragment, controllerfragment,
										CUSTOMFLAG).commitAllowingStateLoss();
					}
				} else {
					if (getSupportFragmentManager().findFragmentByTag(
							DEFAULTFALG) == null) {
						controllerfragment = DefaultControllerFragment
								.getInstance(bundle);
						getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.fragment, controllerfragment,
										DEFAULTFALG).commitAllowingStateLoss();
					}
				}

				break;
			case 3:
				new AlertDialog.Builder(ControllerActivity.this).setTitle("提示")
						.setMessage("未匹配机顶盒").setPositiveButton("确定", null)
						.create().show();
				break;

			case 4:
				new AlertDialog.Builder(ControllerActivity.this).setTitle("提示")
						.setMessage("匹配成功").setPositiveButton("确定", null).create()
						.show();
				// Needs an ActivityGroup parent whose window has containerBody. The container is
				// emptied, and "status" true is written to the "pairing" preferences before the
				// restart.
				FrameLayout layout = (FrameLayout) ((ActivityGroup) getParent())
						.getWindow().findViewById(R.id.containerBody);
				layout.removeAllViews();
				getSharedPreferences("pairing", MODE_PRIVATE).edit()
						.putBoolean("status", true).commit();
				// On pairing success the activity is restarted under the CLASSSIGN id with
				// CLEAR_TOP, and its new decor view replaces the old one, so onCreate and initdata
				// run again with the paired state.
				Intent intent = new Intent();
				intent.setClass(ControllerActivity.this, ControllerActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				View view = ((ActivityGroup) getParent())
						.getLocalActivityManager()
						.startActivity(CLASSSIGN, intent).getDecorView();
				layout.addView(view);
				break;

			case 5:
				new AlertDialog.Builder(ControllerActivity.this).setTitle("提示")
						.setMessage("匹配失败").setPositiveButton("确定", null).create()
						.show();

				break;
			case 6:
				new AlertDialog.Builder(ControllerActivity.this).setTitle("提示")
						.setMessage("网络异常").setPositiveButton("确定", null).create()
						.show();

				break;
			case 7:
				// Like code 1, but the title buttons are set INVISIBLE so they keep their space,
				// and no alert is shown.
				showunpaired();
				touchview.setVisibility(View.INVISIBLE);
				backview.setVisibility(View.INVISIBLE);
				PairMethod();
				break;
			case 8:

				// The searching dialog is not shown over the hand-pairing dialog or the reminder
				// alert.
				if (!handcustomdialog.isShowing() && !reminddialog.isShowing()) {
					dialog.show();
				}
				remind_textview.setVisibility(View.GONE);
				break;
			case 9:

				remind_textview.setVisibility(View.VISIBLE);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Delayed recheck that runs on the timer thread. If a "tempdevice" entry exists and
	 * sqlitdevice yields a device, it posts code 2 and cancels itself; with a null device it posts
	 * code 1. With no entry and no pairing dialog open, it posts code 0. Exceptions are printed
	 * and nothing is posted.
	 */
	private class MyTask extends TimerTask {

		@Override
		public void run() {
			try {
				if (HelpUtil.getdevicemessage(
						getSharedPreferences(MyService.SHAREDNAME,
								MODE_PRIVATE), "tempdevice") != null) {
					device = HelpUtil.sqlitdevice(getSharedPreferences(
							MyService.SHAREDNAME, MODE_PRIVATE));
					if (device != null) {
						Bundle bundle = new Bundle();
						message = Message.obtain();
						message.setData(bundle);
						message.what = 2;
						handler.sendMessage(message);
						cancel();
					} else {
						handler.sendEmptyMessage(1);
					}
				} else if (!autodialog.isShowing()
						&& !handcustomdialog.isShowing()) {
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
