/*
 * Hosts the app's five bottom-tab screens as child activities inside one ActivityGroup, swapping
 * their decor views in a shared FrameLayout. onCreate wires the tab icons, starts MyService, shows
 * the recommend tab first and builds an exit dialog that the back key raises. A compatibility
 * check initialises the DRM client on a background task. SharedPreferences flags record whether
 * the check passed, was tried before, or died mid-way, and those flags pick which buttons the next
 * launch's dialog offers. onDestroy clears cached list entries and image caches and stops the
 * service.
 */
package cn.com.mivoria.candytime.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.videoplayer.PersonalizationActivity;

import com.brivolor.drmdlc.api.DxDrmDlc;
import com.brivolor.drmdlc.api.DxLogConfig;
import com.brivolor.drmdlc.api.IDxDrmDlc;
import com.brivolor.drmdlc.api.exceptions.DrmClientInitFailureException;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivityGroup extends ActivityGroup {

	/**
	 * Holds the view id of the selected tab's icon, not an index; it is static, so it outlives
	 * this instance, and it starts at naviRecom's id once the first screen is shown.
	 */
	public static int currenttab = 0;
	private ImageView cate, controller, my, naviRecom, replay;
	private View mLaunchedView;
	public FrameLayout container;
	private Animation left_in, left_out, right_in, right_out;
	/**
	 * Points at the most recently created instance; assigned in initcomponent.
	 */
	public static MainActivityGroup MAIN;
	private View view;
	private AlertDialog.Builder alertdialog;
	private ProgressDialog pdialog;
	private SharedPreferences sharedpreferences;
	private String mInitiatorUrl;
	private IDxDrmDlc mDrmProvider = null;
	private static final String SERVER_URL = "203.0.113.10:8000/Personalization";
	private static final String SESSION_ID = "session";
	/**
	 * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
	 */
	public static final long CHANNEL_CACHE_EXIST = 1000 * 60 * 60 * 24;
	/**
	 * Names the preferences file holding the personalization flags that onCreate reads and
	 * personalization() writes.
	 */
	private static final String CUSTOM = "main_custom";
	/**
	 * Return values of personalization(); onPostExecute treats "0" as failure and anything else as
	 * success.
	 */
	private static final String PERSONALIZATION_STATUS_TRUE = "1";
	private static final String PERSONALIZATION_STATUS_FALSE = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and setContentView, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//umeng 自动检测
		UmengUpdateAgent.update(this);
		//umeng push设置
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();

		// Loaded before the personalization dialog below reads it; personalization() also writes
		// through this field.
		sharedpreferences = getSharedPreferences(CUSTOM, Activity.MODE_PRIVATE);
		// Assigns the container and icon views; the icon highlight and setview below need them
		// already set.
		initcomponent();
		startService(new Intent(this, MyService.class));
		prepareAnim();
		naviRecom.setImageResource(R.drawable.phone_navi_recom_selected);
		currenttab = naviRecom.getId();
		view = findViewById(R.id.main_layout);
		view.setBackgroundResource(R.drawable.main_bg);
		Intent intent = getIntent();
		// The group's own launch intent is retargeted rather than copied, so its extras reach the
		// child; the tab listener retargets this same object on every switch.
		intent.setClass(this, GuidAssetsActivtiy.class);
		// The id "recommend" matches the one the recommend tab's listener passes, so both name the
		// same child in the local activity manager.
		mLaunchedView = getLocalActivityManager().startActivity("recommend",
				intent).getDecorView();
		mLaunchedView.setAnimation(left_in);
		setview(mLaunchedView);
		mLaunchedView.setAnimation(right_out);
		// Built once here and shown again on each back press that reaches the exit case.
		alertdialog = new AlertDialog.Builder(this);
		alertdialog.setMessage("确定是否退出");
		alertdialog.setTitle("提示");
		alertdialog.setIcon(getResources().getDrawable(R.drawable.phone_search_ad2));
		alertdialog.setPositiveButton("确定离开",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Empties MyService's preferences file before the favourites are saved and
						// the group finishes.
						SharedPreferences tempshared = getSharedPreferences(
								MyService.SHAREDNAME, Activity.MODE_PRIVATE);
						tempshared.edit().clear().commit();
						// Favourites are written only when ChannelActivity holds a list; it goes
						// to ConfigCache as JSON under the key "channelfavorite".
						if (ChannelActivity.lovelist != null) {
							Gson gson = new Gson();
							ConfigCache
									.setUrlCache(gson
											.toJson(ChannelActivity.lovelist),
											"channelfavorite");
							
						}
						finish();
					}
				});
		alertdialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		

		// The dialog keeps appearing on launch until personalization_status is true, which a
		// passed check or the don't-remind button sets.
		if (sharedpreferences.getBoolean("personalization_status", false) == false) {
			AlertDialog.Builder personalizationDialog = new AlertDialog.Builder(
					this);
			personalizationDialog.setMessage("首次使用需要检测系统兼容性,如果多次闪退，请在 我的甜果 下载兼容版。");
			personalizationDialog.setTitle("系统兼容性检测");
			personalizationDialog.setIcon(getResources().getDrawable(R.drawable.phone_search_ad2));
			personalizationDialog.setPositiveButton("马上检测",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							pdialog = new ProgressDialog(MainActivityGroup.this);
							pdialog.setCancelable(true);
							pdialog.setMessage("正在检测·····");
							pdialog.show();
							
								new MyPersonalizationAsyncTask().execute();
						}
					});
			// On the very first launch this flag defaults to true, so only the check button is
			// offered; personalization() clears it on its first run, and later launches then add a
			// remind-later button.
			if (sharedpreferences.getBoolean("is_personalization_fist_time",
					true) == false) {
				personalizationDialog.setNegativeButton("下次提醒",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 仅关闭对话框
							}
						});

				// With the crash flag clear, the dialog offers don't-remind and a retry. With it
				// set, the last run never reached the end of personalization(), so the message
				// changes and a download link replaces don't-remind.
				if (sharedpreferences.getBoolean("is_personalization_crash",
						false) == false) {
					personalizationDialog.setNeutralButton("不再提醒",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									sharedpreferences
											.edit()
											.putBoolean(
													"personalization_status",
													true).commit();
								}
							});
					
					// Replaces the check button set earlier, because a builder keeps only one
					// positive button.
					personalizationDialog.setPositiveButton("再试一次",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									pdialog = new ProgressDialog(
											MainActivityGroup.this);
									pdialog.setCancelable(true);
									pdialog.setMessage("正在检测······");
									pdialog.show();

									new MyPersonalizationAsyncTask()
											.execute();
								}
							});
				} else {
					// Overrides the first-run message set above.
					personalizationDialog
							.setMessage("你上次系统兼容检测失败，可能是系统不兼容。");

					personalizationDialog.setNeutralButton("下载兼容版",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									// Hands the download page to whichever app handles ACTION_VIEW
									// for that URL.
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri
											.parse("http://www.app-vendor.example/webservice/downloadapplication2.aspx");
									intent.setData(content_url);
									startActivity(intent);
								}
							});
					personalizationDialog.setPositiveButton("再试一次",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									pdialog = new ProgressDialog(
											MainActivityGroup.this);
									pdialog.setCancelable(true);
									pdialog.setMessage("正在检测····");
									pdialog.show();

									new MyPersonalizationAsyncTask()
											.execute();
								}
							});
				}

			}
			

			personalizationDialog.show();
		}
		

	}

	/**
	 * Runs on the AsyncTask's worker thread. It returns "1" after the DRM client initialises and
	 * "0" when initialisation throws DrmClientInitFailureException.
	 */
	public String personalization() {
		// 崩溃标记在 DRM 初始化前置为 true，初始化完成后才清除
		sharedpreferences.edit().putBoolean("is_personalization_fist_time",false).commit();
		// Uses commit rather than apply, so the crash flag is on disk before the DRM init can take
		// the process down.
		sharedpreferences.edit().putBoolean("is_personalization_crash",true).commit();
		try {
			// If the process dies inside this call, the crash flag stays true, so the next launch
			// shows the download-compatible-version dialog instead. An init failure fails the check
			// the same way: the crash flag stays, the status stays unpassed and "0" is returned.
			DxLogConfig conf = new DxLogConfig(DxLogConfig.LogLevel.Info, 8);
			DxDrmDlc.getDxDrmDlc(this, conf);
		} catch (DrmClientInitFailureException e1) {
			e1.printStackTrace();
			return PERSONALIZATION_STATUS_FALSE;
		}

		// Status is marked passed before the crash flag is cleared, so a process death between the
		// two writes still skips the dialog on the next launch.
		sharedpreferences.edit().putBoolean("personalization_status", true).commit();
		String personalizationStatus = PERSONALIZATION_STATUS_TRUE;
		sharedpreferences.edit().putBoolean("is_personalization_crash",false).commit();

		return personalizationStatus;
	}

	private void initcomponent() {
		container = (FrameLayout) findViewById(R.id.containerBody);
		naviRecom = (ImageView) findViewById(R.id.naviRecom);
		cate = (ImageView) findViewById(R.id.navicate);
		replay = (ImageView) findViewById(R.id.navireplay);
		controller = (ImageView) findViewById(R.id.navicontroller);
		my = (ImageView) findViewById(R.id.navimy);

		// Each listener carries the child activity class and the id under which the local activity
		// manager keeps it.
		cate.setOnClickListener(new MyOnClickListener(ChannelActivity.class,
				"cate"));
		replay.setOnClickListener(new MyOnClickListener(ReplayTabActivity.class,
				"replay"));
		controller.setOnClickListener(new MyOnClickListener(
				ControllerActivity.class, "controller"));
		naviRecom.setOnClickListener(new MyOnClickListener(
				GuidAssetsActivtiy.class, "recommend"));
		my.setOnClickListener(new MyOnClickListener(MyManagerActivity.class,
				"my"));
		MAIN = this;

	}

	/**
	 * The four slide animations are loaded once and reused for every tab switch.
	 */
	private void prepareAnim() {
		left_in = AnimationUtils.loadAnimation(MainActivityGroup.this,
				R.anim.left_in);
		left_out = AnimationUtils.loadAnimation(MainActivityGroup.this,
				R.anim.left_out);
		right_in = AnimationUtils.loadAnimation(MainActivityGroup.this,
				R.anim.right_in);
		right_out = AnimationUtils.loadAnimation(MainActivityGroup.this,
				R.anim.right_out);
	}

	/**
	 * Tab click handler: it starts the child activity named by flag, shows its decor view in the
	 * container, and highlights the tapped icon with its matching background.
	 */
	class MyOnClickListener implements View.OnClickListener {
		private Class<?> cls;
		private String flag;

		public MyOnClickListener(Class<?> cls, String flag) {
			this.cls = cls;
			this.flag = flag;
		}

		@Override
		public void onClick(View v) {
			boolean fromleft;
			// Tapping the tab that is already selected does nothing.
			if (v.getId() != currenttab) {
				currenttab = v.getId();
				if (currenttab < v.getId()) {
					fromleft = true;
				} else {
					fromleft = false;
				}
				// Every icon is reset to its unselected image; the switch below then marks only
				// the tapped one.
				cate.setImageResource(R.drawable.phone_navi_cate);
				replay.setImageResource(R.drawable.phone_navi_replay);
				controller.setImageResource(R.drawable.phone_navi_controller);
				naviRecom.setImageResource(R.drawable.phone_navi_recom);
				my.setImageResource(R.drawable.phone_navi_my);
				Window window = getLocalActivityManager().startActivity(flag,
						getIntent().setClass(MainActivityGroup.this, cls));
				// The window may be null, so the decor view is read only when one is returned.
				View decorview = null;
				if (window != null) {
					decorview = window.getDecorView();
				}

				mLaunchedView = decorview;
				// FOCUS_AFTER_DESCENDANTS lets the child's own views take focus first; the decor
				// view takes it only when none of them does.
				if (mLaunchedView != null) {
					mLaunchedView.setVisibility(View.VISIBLE);
					mLaunchedView.setFocusable(true);
					mLaunchedView.setFocusableInTouchMode(true);
					((ViewGroup) mLaunchedView)
							.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

				}
				if (fromleft) {
					mLaunchedView.startAnimation(left_in);
				} else {
					mLaunchedView.startAnimation(right_in);
				}
				setview(mLaunchedView);
				// The cases are the icon view ids, so each one highlights a single icon and sets
				// the main layout's background for that tab.
				switch (v.getId()) {
				case R.id.navicontroller:
					controller
							.setImageResource(R.drawable.phone_navi_controller_selected);
					view.findViewById(R.id.main_layout).setBackgroundResource(
							R.drawable.phone_controller_bg);
					break;
				case R.id.navireplay:
					replay.setImageResource(R.drawable.phone_navi_replay_selected);
					view.findViewById(R.id.main_layout).setBackgroundResource(
							R.color.phone_bg);
					break;
				case R.id.navicate:
					cate.setImageResource(R.drawable.phone_navi_cate_selected);
					view.findViewById(R.id.main_layout).setBackgroundResource(
							R.color.phone_bg);
					break;
				case R.id.navimy:
					my.setImageResource(R.drawable.phone_navi_my_selected);
					view.findViewById(R.id.main_layout).setBackgroundResource(
							R.drawable.login_fragment_bg);
					break;
				case R.id.naviRecom:
					naviRecom
							.setImageResource(R.drawable.phone_navi_recom_selected);
					view.findViewById(R.id.main_layout).setBackgroundResource(
							R.drawable.main_bg);
					break;
				}
				if (fromleft) {
					mLaunchedView.startAnimation(right_out);
				} else {
					mLaunchedView.startAnimation(left_out);
				}
				currenttab = v.getId();
			}

		}
	}

	/**
	 * Shows the given view and hides every other child of the container. For example, with
	 * children A and B, setview(C) hides A and B and adds C; a later setview(A) hides B and C and
	 * shows A without adding anything.
	 */
	public void setview(View view) {
		int i, childcount;
		boolean flag = false;
		childcount = container.getChildCount();
		for (i = 0; i < childcount; i++) {
			if (container.getChildAt(i) != null
					&& !container.getChildAt(i).equals(view)) {
				container.getChildAt(i).setVisibility(View.GONE);
			} else {
				if (container.getChildAt(i) != null
						&& container.getChildAt(i).equals(view)) {
					container.getChildAt(i).setVisibility(View.VISIBLE);
					flag = true;
				}

			}
		}
		// The view is added at full size only when it is not yet a child; later calls for it just
		// toggle visibility.
		if (!flag) {
			container.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

		}
	}

	/**
	 * 当用户按下手机的回退键的时候
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key press is handled here without calling super. If the current child has no
		// fragments on its back stack, or is MyManagerActivity, the exit dialog shows; otherwise
		// one fragment is popped. Back key releases and all other keys go to super.
		boolean flag;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Requires the current child to be a FragmentActivity, since the cast throws
			// ClassCastException otherwise.
			if (((FragmentActivity) getCurrentActivity())
					.getSupportFragmentManager().getBackStackEntryCount() == 0) {

				alertdialog.show();
				flag = false;

			} else {
				if (getCurrentActivity().getClass().equals(
						MyManagerActivity.class)) {
					alertdialog.show();
					flag = false;
				} else {
					((FragmentActivity) getCurrentActivity())
							.getSupportFragmentManager().popBackStack();
					flag = false;
				}
			}

		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to Umeng analytics for session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {

		// Removes two cached string entries (putString with null removes the key), stops the
		// service started in onCreate, and empties the image loader's memory and disk caches.
		super.onDestroy();
		getSharedPreferences("custom", Activity.MODE_PRIVATE).edit().putString("channellist", null)
				.commit();
		getSharedPreferences("custom", Activity.MODE_PRIVATE).edit().putString("replay", null)
		.commit();
		stopService(new Intent(MainActivityGroup.this, MyService.class));
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();

	}

	/**
	 * Runs personalization() off the UI thread. onPostExecute runs back on the UI thread and
	 * dismisses the progress dialog set by whichever button launched the task. If init throws, the
	 * result is "0" and PersonalizationActivity opens; if it succeeds, the result is "1" and a
	 * toast reports that the check passed.
	 */
	class MyPersonalizationAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return personalization();
		}

		@Override
		protected void onPostExecute(String result) {
			pdialog.dismiss();
			if (result.equals("0"))
				startActivity(new Intent(MainActivityGroup.this,
						PersonalizationActivity.class));
			else
				Toast.makeText(MainActivityGroup.this, "系统兼容性检测通过", Toast.LENGTH_SHORT).show();
		}

	}
	

}
