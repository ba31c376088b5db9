/*
 * Builds the account screen: it fills in the user row, the menu items, an update check, a
 * remote-control toggle, logout and app sharing. onCreateView inflates the layout, and every menu
 * row goes through setonclicklistener, which dispatches on the clicked view id. Logout is posted
 * through the handler as message 0 and confirmed in a dialog. Each onResume runs initdata, which
 * probes a saved or paired device off the main thread and then relabels binding_device. The
 * "custom" preferences are cleared on logout, and the "customdata" preferences hold the checkbox
 * state.
 */
package cn.com.mivoria.candytime.myaccount;

import java.net.HttpURLConnection;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.accountactivity.CutoverDeviceActivity;
import cn.com.mivoria.candytime.accountactivity.FavoriteAssetActivity;
import cn.com.mivoria.candytime.accountactivity.FavoriteChannelActivity;
import cn.com.mivoria.candytime.accountactivity.FindPasswordActivity;
import cn.com.mivoria.candytime.accountactivity.ModifyPasswordActivity;
import cn.com.mivoria.candytime.accountactivity.PurchaseActivity;
import cn.com.mivoria.candytime.accountactivity.ReplayRecordActivity;
import cn.com.mivoria.candytime.activity.MyManagerActivity;
import cn.com.mivoria.candytime.activity.SettingButtonActivity;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.ixsavo.entities.CompanionDevice;
import cn.com.ixsavo.entities.UserEntity;

import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * The fragment needs an arguments bundle, because onCreate reads it. The bundle is also passed on
 * to several activities that this screen starts.
 */
public  class ManagementFragment extends Fragment{
	private CheckBox checkbox;
	private UserEntity userentity;
	private TextView logoutview, about_device,titletext,binding_device;
	/**
	 * A single progress dialog shared by the update check: it is shown on click and dismissed when
	 * the update listener answers.
	 */
	public  Dialog dialog;
	private SharedPreferences shared,controllershared;
	private TextView usernameview;
	private LinearLayout accountUserLL;
	/**
	 * device is the result of the latest probe, or null. paireddevice is the fallback candidate
	 * read from the "userpair" preferences. Both are written in doInBackground and read in
	 * onPostExecute.
	 */
	private CompanionDevice device,paireddevice;
	/**
	 * The share service is looked up by a descriptor string, so the content and handlers set up in
	 * onCreateView go onto that service rather than onto a fragment-local object.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not return null here, or this throws. A missing "userentity" entry
		// only leaves userentity null, and onCreateView then hides the username rows.
		userentity = (UserEntity) getArguments().getSerializable("userentity");
		shared = getActivity().getSharedPreferences("custom",Context.MODE_PRIVATE);
		controllershared=getActivity().getSharedPreferences("customdata",Context.MODE_PRIVATE);
		dialog = HelpUtil.getDialogInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.phone_user_perfence, container, false);	
		usernameview = (TextView) view.findViewById(R.id.account_username);
		about_device = (TextView) view.findViewById(R.id.about_device);
		accountUserLL=(LinearLayout) view.findViewById(R.id.account_username_ll);
		view.findViewById(R.id.phone_title_back).setVisibility(View.GONE);
		about_device.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
				System.out.println("输出检测更新");
				// forceUpdate is called before the auto popup is turned off and before this
				// click's listener is registered. The listener replaces any earlier one, so each
				// click answers through the newest callback.
				UmengUpdateAgent.forceUpdate(getActivity());
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					public void onUpdateReturned(int updateStatus,
							final UpdateResponse updateInfo) {
						dialog.dismiss();
						// Only statuses 0 to 3 get a reaction. Any other status just dismisses the
						// dialog, and status 2 shows both the update dialog and a toast.
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(getActivity(),
									updateInfo);
							break;
						case 1: // has no update
							Toast.makeText(getActivity(), "您当前已经是最新版本",
									Toast.LENGTH_SHORT).show();
							break;
						case 2: // none wifi
							UmengUpdateAgent.showUpdateDialog(getActivity(),
									updateInfo);
							Toast.makeText(getActivity(), "当前无wifi", Toast.LENGTH_SHORT).show();
							break;
						case 3: // time out
							Toast.makeText(getActivity(), "超时", Toast.LENGTH_SHORT)
									.show();
							break;
						}
					}
				});
			}
		});
		ScrollView sView=(ScrollView) view.findViewById(R.id.sView);
		view.findViewById(R.id.titleSearch).setVisibility(View.GONE);
		logoutview = (TextView) view.findViewById(R.id.logout);
		sView.setVerticalScrollBarEnabled(false);
		sView.setHorizontalScrollBarEnabled(false);
		titletext = (TextView) view.findViewById(R.id.phone_title_text);
		checkbox=(CheckBox) view.findViewById(R.id.change_controller);
		titletext.setText("我的账户");
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The new state is written under "mSendAccessibilityEventViewClickedType". When
				// onPostExecute calls setChecked on restore, this listener fires again and writes
				// the same value back.
				checkbox.setChecked(isChecked);
				controllershared.edit().putBoolean("mSendAccessibilityEventViewClickedType", checkbox.isChecked()).commit();
			}
		});
		logoutview.setOnClickListener(new OnClickListener() {// 注销
					@Override
					public void onClick(View v) {
						// The confirmation dialog is built in the handler rather than here, so it
						// is always created from a message posted to the handler's looper.
						handler.sendEmptyMessage(0);
					}

				});
		
		binding_device=(TextView) view.findViewById(R.id.binding_device);
		// With no user entity the account row is hidden. Otherwise it shows the username with a
		// prefix.
		if (userentity == null) {
			usernameview.setVisibility(View.GONE);
			accountUserLL.setVisibility(View.GONE);
		} else {
			usernameview.setVisibility(View.VISIBLE);
			accountUserLL.setVisibility(View.VISIBLE);
			usernameview.setText("账号:" + userentity.getUsername());
		}
		// Every row is wired through the same dispatcher. A row whose id has no case in the switch
		// gets a listener that does nothing.
		setonclicklistener(view, R.id.change_device);
		setonclicklistener(view,R.id.phone_title_back);
		setonclicklistener(view,R.id.custom_controller);
		setonclicklistener(view,R.id.breakpoint);
		setonclicklistener(view,R.id.find_password);
		setonclicklistener(view, R.id.channel_love);
		setonclicklistener(view,R.id.modify_password);
		setonclicklistener(view, R.id.favorite_collect);
		setonclicklistener(view,R.id.replaycontinue);
		setonclicklistener(view,R.id.rentrecord);
		setonclicklistener(view,R.id.feedback);
		setonclicklistener(view, R.id.downloadRootableAppsTV);
		// 设置分享内容
		mController
				.setShareContent("甜果电视APP，高清直播，时移，回看，点播，很好玩的电视APP，你也来试试吧，http://www.tvportal.example/webservice/downloadapplication.aspx");
		// 设置分享图片, 参数2为图片的url地址
		mController
				.setShareMedia(new UMImage(getActivity(),
						"http://www.tvportal.example/webservice/ewm.jpg"));
		// 添加qq空间分享
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(),
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		// Each handler registers itself with the share SDK through addToSocialSDK. Without that
		// call its platform is not offered when openShare runs.
		qZoneSsoHandler.addToSocialSDK();

		// 添加微信平台
		String appID = "YOUR_WEIXIN_APP_ID";
		// 添加微信好友
		UMWXHandler wxHandler = new UMWXHandler(getActivity(), appID);
		wxHandler.addToSocialSDK();
		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appID);
		// The second handler is the same kind as the first but is set to circle mode, so the two
		// register as separate share targets under one app id.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 添加QQ平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		// 设置分享类容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent("甜果电视APP，高清直播，时移，回看，点播，很好玩的电视APP，你也来试试吧");
		weixinContent.setTitle("甜果电视APP");
		weixinContent.setTargetUrl("http://www.tvportal.example/webservice/downloadapplication.aspx");
		weixinContent
				.setShareImage(new UMImage(
						getActivity(),
						BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_launcher)));
		// Platform-specific content objects are attached to the same controller as the plain text
		// and image set above.
		mController.setShareMedia(weixinContent);

		// 设置分享到朋友圈内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent("甜果电视APP，高清直播，时移，回看，点播，很好玩的电视APP，你也来试试吧");
		circleMedia.setTitle("甜果电视,看高清电视直播");
		circleMedia.setShareImage(new UMImage(getActivity(), BitmapFactory
				.decodeResource(getResources(), R.drawable.ic_launcher)));
		circleMedia
				.setTargetUrl("http://www.tvportal.example/webservice/downloadapplication.aspx");
		mController.setShareMedia(circleMedia);

		// 添加腾讯微博SSO
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());

		// The share row is wired only after the share configuration is in place.
		setonclicklistener(view, R.id.share_to_friend);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SSO handler is looked up by requestCode. If no handler matches, the result is
		// ignored after the superclass call.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Created as a field, this handler binds to the looper of the thread that constructs the
	 * fragment. onDestroy clears its queue, so a pending logout message cannot open a dialog
	 * afterwards.
	 */
	private Handler handler = new Handler() {
		// 定义接受消息的方法
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				new AlertDialog.Builder(getActivity())
						.setTitle(
								"提示")
						.setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad))
						.setMessage("是否注销账户")
						// 设置内容
						.
						// 设置确定按钮,并给按钮设置一个点击侦听
						setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// 调用主页面的方法，进行界面的更新，更新为用户已经注销的状态
										((MyManagerActivity) getActivity())
												.updatelogoutUI();
										// clear() removes every key in the "custom" preferences,
										// not only the login keys, and commit writes them
										// synchronously.
										shared.edit().clear().commit();
										usernameview.setVisibility(View.GONE);
										accountUserLL.setVisibility(View.GONE);
									}
								})
						// 设置取消按钮
						.setNegativeButton("否", null)
						// 创建
						.create()
						// 显示
						.show();
				break;
			}
		}
	};

	/**
	 * view may be a container or the target view itself. findViewById also matches the view's own
	 * id, so initdata can pass binding_device directly with R.id.binding_device.
	 */
	public void setonclicklistener(View view, int id) {
		view.findViewById(id).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The switch keys on v.getId(), so one listener class serves every row. Adding a
				// row means adding both a setonclicklistener call and a case here.
				switch (v.getId()) {
				case R.id.phone_title_back:
					getActivity().getSupportFragmentManager().popBackStack();
					break;
				case R.id.change_device:
					Intent intent = new Intent(getActivity(),
							CutoverDeviceActivity.class);
					// Only some targets receive the fragment's arguments (change device, modify
					// and find password, breakpoint). The rest start without the user entity.
					intent.putExtras(getArguments());
					startActivity(intent);
					break;
				case R.id.modify_password:
					// 跳转到修改密码的主页面
					intent = new Intent(getActivity(),
							ModifyPasswordActivity.class);
					intent.putExtras(getArguments());
					getActivity().startActivity(intent);
					break;
				case R.id.find_password:
					intent = new Intent(getActivity(),
							FindPasswordActivity.class);
					intent.putExtras(getArguments());
					getActivity().startActivity(intent);
					break;
				case R.id.favorite_collect:
					intent = new Intent(getActivity(),
							FavoriteAssetActivity.class);
					getActivity().startActivity(intent);
					break;
				case R.id.breakpoint:
					intent = new Intent(getActivity(),
							ReplayRecordActivity.class);
					intent.putExtras(getArguments());
					getActivity().startActivity(intent);
					break;
				case R.id.rentrecord:
					intent = new Intent(getActivity(),
							PurchaseActivity.class);
					getActivity().startActivity(intent);
					break;
				case R.id.replaycontinue:
					getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.add(android.R.id.content, new ReplayContinueFragment())
					.addToBackStack(null).setTransition(
							FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					break;
				case R.id.channel_love:
					intent = new Intent(getActivity(),
							FavoriteChannelActivity.class);
					getActivity().startActivity(intent);
					break;
				case R.id.custom_controller:
					startActivity(new Intent(getActivity(),SettingButtonActivity.class));
					break;
				case R.id.binding_device:
					getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.add(android.R.id.content, new PairingFragment())
					.addToBackStack(null).setTransition(
							FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					break;
				case R.id.downloadRootableAppsTV:
					intent = new Intent();
					// An implicit VIEW intent with an http Uri hands the page to whatever browser
					// the system resolves.
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri
							.parse("http://www.tvportal.example/webservice/downloadapplication2.aspx");
					intent.setData(content_url);
					startActivity(intent);
					break;
				case R.id.feedback:
			        FeedbackAgent agent = new FeedbackAgent(getActivity());
			        agent.startFeedbackActivity();
					break;
				case R.id.share_to_friend:
					mController.openShare(getActivity(), false);

					break;
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// initdata runs on every resume, so the binding label and checkbox are refreshed after
		// returning from any of the started activities.
		initdata();
	}

	public void initdata(){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// 检测已保存或已配对的设备是否可以连接
				try{
				// The device saved under MyService.SHAREDNAME takes priority, and the "userpair"
				// entry is probed only when none is saved.
				device=HelpUtil.sqlitdevice(getActivity()
						.getSharedPreferences(MyService.SHAREDNAME, Context.MODE_PRIVATE));
				if(device==null){		
					paireddevice = HelpUtil
							.getdevicemessage(getActivity()
							.getSharedPreferences("userpair",
									Context.MODE_PRIVATE));
					if(paireddevice!=null){
						// Either candidate is forced onto port 53208 before the "hello" request.
						// Only HTTP 200 keeps it. For example, a saved device that answers 404
						// leaves device null, and the label reads as unbound.
						paireddevice.setPort("53208");
						int status = SlidTabUtil.remotekeyrequest("hello", paireddevice);
						if(status==HttpURLConnection.HTTP_OK){
							device=paireddevice;
						}else{
							device=null;
						}
					}
				}else{
					device.setPort("53208");
					int status = SlidTabUtil.remotekeyrequest("hello", device);
					if(status!=HttpURLConnection.HTTP_OK){
						device=null;
					}
				}
				}catch(Exception e){
					device=null;
				}
				return null;
			}	
			@Override
			protected void onPostExecute(Void result) {
				// The checkbox is restored here on the main thread, after the probe, because
				// onCreateView does not read the stored value.
				boolean checked=controllershared.getBoolean("mSendAccessibilityEventViewClickedType", false);
				checkbox.setChecked(checked);
				if (device == null) {
					binding_device.setText("未绑定");
					// When no device answers, the label becomes clickable and opens
					// PairingFragment through the shared dispatcher. When a device does answer,
					// the listener below replaces that one.
					setonclicklistener(binding_device,R.id.binding_device);
				} else {
					binding_device.setText("已绑定");
					binding_device.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
				}
			}

		}.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		// The update agent keeps its listener process-wide; a later answer must not reach this one.
		UmengUpdateAgent.setUpdateListener(null);
	}

}
