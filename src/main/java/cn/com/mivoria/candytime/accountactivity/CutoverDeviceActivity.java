/*
 * Lets a signed-in user pick one of the accounts the SSO service returns and switch the session to
 * it. onCreate builds the screen and calls getList, which fetches the accounts on a background
 * task and fills the list. Tapping a row stores its index and shows the confirmation dialog built
 * in init. Confirming runs the switch on a worker thread: it validates with the service, rewrites
 * the user entity, fetches a new token and saves both. Each outcome goes to the handler as a
 * message code, and vectortui and position are shared between the list callbacks and that thread.
 */
package cn.com.mivoria.candytime.accountactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mivoria.WebServices.SSOService.SSOService;
import cn.com.mivoria.WebServices.SSOService.TvUserInfo;
import cn.com.mivoria.WebServices.SSOService.VectorTvUserInfo;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.adapter.MyCutoverDeviceAdapter;
import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.util.CryptoTools;
import cn.com.mivoria.util.DensityUtil;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.ixsavo.entities.UserEntity;

public class CutoverDeviceActivity extends BaseActivity {
	/**
	 * Two stores: sharedpreferences opens the "custom" file and shared opens the file named by
	 * MyService.SHAREDNAME.
	 */
	private SharedPreferences sharedpreferences, shared;
	private ListView listview;
	private SSOService ssoservice;
	private UserEntity userentity;
	private MyCutoverDeviceAdapter myadapter;
	private VectorTvUserInfo vectortui;
	private Dialog alertdialog;
	/**
	 * Index into vectortui of the last tapped row; the worker thread reads it after the user
	 * confirms.
	 */
	private int position;
	/**
	 * Second argument to GetAccountList; it starts empty and is replaced by whatever the user
	 * types in the add-authorization dialog.
	 */
	private String accountNumber = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_customset_favorits);
		// Must run before getList, which reads userentity and ssoservice, and before any row tap,
		// which shows alertdialog.
		init();
		sharedpreferences = getSharedPreferences("custom", MODE_PRIVATE);
		shared = getSharedPreferences(MyService.SHAREDNAME, MODE_PRIVATE);

		listview = (ListView) findViewById(R.id.replay_asset_list);
		TextView titleview=(TextView) findViewById(R.id.phone_title_text);
		titleview.setText(getString(R.string.change_device));
		findViewById(R.id.titleSearch).setVisibility(View.GONE);
		findViewById(R.id.tv_change).setVisibility(View.GONE);
		// The view is hidden on the line above, so this listener runs only if the view becomes
		// visible again.
		findViewById(R.id.tv_change).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final EditText editText = new EditText(CutoverDeviceActivity.this);
				editText.setHint("输入其他用户证号");
				int padding = DensityUtil.px2dip(CutoverDeviceActivity.this, 80);
				editText.setBackgroundResource(R.drawable.edittext_background);
				editText.setPadding(padding, padding, padding, padding);
				AlertDialog.Builder builder = new AlertDialog.Builder(CutoverDeviceActivity.this);
				builder.setTitle("添加其他授权").setIcon(android.R.drawable.ic_dialog_info).setView(editText).setNegativeButton("取消", null);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						accountNumber = editText.getText().toString();
						// Reloads the list with the typed number; an empty entry sets
						// accountNumber back to "".
						getList();
					}
				});
				builder.show();
			}
		});
		findViewById(R.id.phone_title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CutoverDeviceActivity.this.finish();
					}
				});
		getList();
	}

	public void getList() {
		new AsyncTask<Void, Void, VectorTvUserInfo>() {

			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected VectorTvUserInfo doInBackground(Void... params) {
				// With no user entity this returns null without calling the service, and
				// onPostExecute then shows the failure toast.
				return userentity == null ? null : ssoservice.GetAccountList(userentity.getUsername(),accountNumber);
			}

			@Override
			protected void onPostExecute(VectorTvUserInfo result) {
				// vectortui is replaced even when the result is null or empty, so the worker
				// always indexes the latest result.
				vectortui = result;
				dialog.dismiss();
				if (result != null && !result.isEmpty()) {

					myadapter = new MyCutoverDeviceAdapter(CutoverDeviceActivity.this, result);
					listview.setAdapter(myadapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							myadapter.setSelectItem(position);
							myadapter.notifyDataSetChanged();
							alertdialog.show();
							// The index is saved after show(), but the worker reads it only once
							// the user presses confirm, so the value is already set by then.
							CutoverDeviceActivity.this.position = position;
						}
					});
				} else {
					Toast.makeText(CutoverDeviceActivity.this, "加载权限列表失败，请返回重试", Toast.LENGTH_LONG).show();
				}
			}

		}.execute();
	}

	private void init() {
		ssoservice = new SSOService();
		// The user arrives as the serializable extra "userentity"; when it is null, loading
		// returns nothing and confirming does nothing.
		userentity = (UserEntity) getIntent().getExtras().getSerializable("userentity");

		alertdialog = new AlertDialog.Builder(this).setTitle("提示").setIcon(getResources().getDrawable(R.drawable.phone_search_ad)).setCancelable(false).setMessage("是否切换模式")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (userentity != null) {
							// Message 0 shows dialog on the UI thread before the network work
							// starts.
							handler.sendEmptyMessage(0);
							new Thread() {
								public void run() {
									try {
										// Any exception in this block goes to the catch below and
										// ends as message 3; for example, a position outside
										// vectortui's range.
										TvUserInfo tvuserinfo = vectortui.get(position);
										System.out.println("AAA===="+userentity.getSsotoken().getPCON());
										System.out.println("BBB===="+tvuserinfo.accountNumk__BackingField);
										// If the chosen account equals the token's PCON, it is
										// already active, so message 4 is sent and the service is
										// not called.
										if (userentity.getSsotoken().getPCON().equals(tvuserinfo.accountNumk__BackingField)) {
											handler.sendEmptyMessage(4);
										} else {
											String pwdString="";
											// If encoding throws, the failure is logged and
											// validation still runs with pwdString unchanged.
											try{
												CryptoTools cTools = new CryptoTools();
												pwdString = cTools.encode(userentity.getPassword());}
											catch(Exception e){
												e.printStackTrace();
												System.out.println("AAAAAAA pwd encode error:");
											}
											String result = ssoservice.CutoverValidate(userentity.getUsername(), pwdString, tvuserinfo.accountNumk__BackingField);
											// An empty reply means the switch was refused and
											// sends message 1.
											if (!result.equals("")) {
												userentity.setSsotoken(result);
												// PCON is overwritten with the chosen account, so
												// picking the same row again later takes the message
												// 4 branch.
												userentity.getSsotoken().setPCON(tvuserinfo.accountNumk__BackingField);
												// the next login rebuilds the identity from these two
												userentity.setAccountnumber(userentity.getSsotoken().getAccountExternalId());
												userentity.setPhonenumber(tvuserinfo.accountNumk__BackingField);
												// The token URL comes from the new token's base URL
												// with the cutover-validate resource string
												// appended.
												String urlstring = userentity.getSsotoken().getSsotokenurl() + getString(R.string.operationcutovervalidate);
												String mdsHttpToken = HttpUtil.httpgettoken(CutoverDeviceActivity.this, urlstring);
												if (mdsHttpToken != null) {
													// A reply of exactly "16384" is routed to message 3
													// instead of being stored.
													if (!mdsHttpToken.equals("16384")) {
														ConfigCache.setUrlCache(getSharedPreferences("custom", MODE_PRIVATE), "mdstoken", mdsHttpToken);
														// The updated entity is saved twice: under the key
														// "userentity" in "custom", and under the username
														// in the MyService.SHAREDNAME file.
														HelpUtil.encodedevicemessage(userentity, getSharedPreferences("custom", MODE_PRIVATE), "userentity");
														HelpUtil.encodedevicemessage(userentity, getSharedPreferences(MyService.SHAREDNAME, MODE_PRIVATE), userentity.getUsername());
														handler.sendEmptyMessage(2);
													} else {
														handler.sendEmptyMessage(3);
													}
												} else {
													// A null token reply is shown as an expired session
													// (message 5).
													handler.sendEmptyMessage(5);
												}
											} else {
												handler.sendEmptyMessage(1);
											}
										}
									} catch (Exception e) {
										Message message = Message.obtain();
										Bundle bundle = new Bundle();
										// A null exception message is stored as "" so the bundle
										// always has an "exception" entry.
										if (e.getMessage() == null) {
											bundle.putString("exception", "");
										} else {
											bundle.putString("exception",
													e.getMessage());
										}
										// This uses the same code 3 as the "16384" reply, so the
										// user sees one toast for both cases.
										message.what = 3;
										message.setData(bundle);
										handler.sendMessage(message);
										Log.e(CutoverDeviceActivity.class
												.getName(), Log
												.getStackTraceString(e));
									}
								}
							}.start();
						}
					}
				}).setNegativeButton("取消", null).create();
	}

	/**
	 * Pops the fragment back stack and writes null over the "channellist" and "replay" entries;
	 * both edits go to the "custom" file.
	 */
	public void updatelogoutUI() {

		getSupportFragmentManager().popBackStack();
		sharedpreferences.edit().putString("channellist", null).commit();
		getSharedPreferences("custom", MODE_PRIVATE).edit().putString("replay", null).commit();
	}

	/**
	 * Messages are handled on the thread whose looper this Handler binds to when the activity is
	 * built. Codes: 0 shows dialog; 1 is a refused switch; 2 is success; 3 is a service error or
	 * exception; 4 is the current account; 5 is an expired session.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog.show();
				break;
			case 1:
				dialog.dismiss();
				Toast.makeText(CutoverDeviceActivity.this,
						"进行模式切换时出错,请重试", Toast.LENGTH_LONG).show();
				break;
			case 2:
				// Every code except 0 dismisses dialog first, so the indicator shown by code 0
				// closes whatever the result.
				dialog.dismiss();
				new AlertDialog.Builder(CutoverDeviceActivity.this)
						.setIcon(
								getResources().getDrawable(
										R.drawable.phone_search_ad2))
						.setTitle("提示").setMessage("模式切换成功")
						.setPositiveButton("确定", null).create().show();
				break;
			case 3:
				dialog.dismiss();
				Toast.makeText(CutoverDeviceActivity.this,
						"服务返回异常，可能已经切换成功，请重新登陆后查看权限！",
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				dialog.dismiss();
				new AlertDialog.Builder(CutoverDeviceActivity.this)
						.setIcon(
								getResources().getDrawable(
										R.drawable.phone_search_ad))
						.setTitle("提示").setMessage("不能切换当前的授权模式，请选择其他模式")
						.setPositiveButton("确定", null).create().show();
				break;
			case 5:
				dialog.dismiss();
				new AlertDialog.Builder(CutoverDeviceActivity.this)
						.setIcon(
								getResources().getDrawable(
										R.drawable.phone_search_ad))
						.setTitle("提示").setMessage("会话已过期，请注销后重新登录")
						.setPositiveButton("确定", null).create().show();
				break;
			default:
				break;
			}
		}
	};
}
