/*
 * Lists the TV accounts tied to the signed-in user and switches to the one the user picks.
 * onCreateView loads the list with SSOService on an AsyncTask and keeps it in vectortui; a row
 * click stores the row in position and shows the confirmation dialog built in onCreate. The
 * dialog's positive button starts a worker thread that validates the switch, fetches a new token
 * over HTTP and saves the updated user to SharedPreferences. The worker never touches views: it
 * posts codes 0 to 3 to handler, which shows or dismisses the inherited progress dialog and
 * reports the result on the main thread.
 */
package cn.com.mivoria.candytime.myaccount;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mivoria.WebServices.SSOService.SSOService;
import cn.com.mivoria.WebServices.SSOService.TvUserInfo;
import cn.com.mivoria.WebServices.SSOService.VectorTvUserInfo;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.adapter.MyCutoverDeviceAdapter;
import cn.com.mivoria.candytime.base.BaseFragment;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.ixsavo.entities.UserEntity;

/**
 * 切换设备
 */
public class CutoverDeviceFragment extends BaseFragment {
	
	private ListView listview;
	private MyCutoverDeviceAdapter myadapter;
	private SSOService ssoservice;
	private UserEntity userentity;
	private Dialog alertdialog;
	private int position;
	private VectorTvUserInfo vectortui;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ssoservice = new SSOService();
		// The fragment must be created with arguments that hold a serializable UserEntity under
		// the key userentity.
		userentity = (UserEntity) this.getArguments().getSerializable("userentity");
		alertdialog = new AlertDialog.Builder(getActivity()).setTitle("\u63d0\u793a").setIcon(getActivity().getResources()
				.getDrawable(R.drawable.phone_search_ad)).setCancelable(false).setMessage("\u662f\u5426\u5207\u6362\u6a21\u5f0f").setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no user entity the button does nothing beyond closing the dialog.
						if(userentity!=null) {
							// Code 0 makes the handler show the progress dialog before the network
							// calls start.
							handler.sendEmptyMessage(0);
							new Thread() {
								public void run() {
									try {
										// vectortui and position are already set here, because
										// this dialog is only shown from the row click listener,
										// which is attached after the list has loaded.
										TvUserInfo tvuserinfo = vectortui.get(position);
										String result = ssoservice.CutoverValidate(userentity.getUsername(),userentity.getPassword(),tvuserinfo.accountNumk__BackingField);
										// An empty result from CutoverValidate counts as a failed
										// switch and is reported as code 1.
										if(!result.equals("")) {
											userentity.setSsotoken(result);
											// The chosen account number is stored on the new token
											// so that the saved user records which account is
											// active.
											userentity.getSsotoken().setPCON(tvuserinfo.accountNumk__BackingField);
											// The token request URL is the token's base URL
											// followed by the operation path from resources.
											String urlstring = userentity.getSsotoken().getSsotokenurl() + CutoverDeviceFragment.this.getString(R.string.operationcutovervalidate);
											String mdstoken = HttpUtil.httpgettoken(getActivity(), urlstring);
											// Only a non-null token leads to anything being saved;
											// if it is null, nothing is persisted and code 1 is
											// sent.
											if(mdstoken!=null) {
												ConfigCache.setUrlCache(getActivity().getSharedPreferences("custom", Context.MODE_PRIVATE), "mdstoken", mdstoken);
												//用户信息编码保存
												HelpUtil.encodedevicemessage(userentity, getActivity().getSharedPreferences("custom", Context.MODE_PRIVATE), "userentity");
												
												// The same encoded user is written a second time, to
												// the MyService preferences file and keyed by
												// username rather than by userentity.
												HelpUtil.encodedevicemessage(userentity, 
														getActivity().getSharedPreferences(MyService.SHAREDNAME, Context.MODE_PRIVATE), userentity.getUsername());
												handler.sendEmptyMessage(2);
											}else {
												handler.sendEmptyMessage(1);
											}
										}else {
											handler.sendEmptyMessage(1);
										}
									} catch (Exception e) {
										// Any exception, including one from the list lookup or a
										// network call, is sent as code 3 with its message in the
										// bundle so the handler can append it to the toast.
										Message message = Message.obtain();
										Bundle bundle = new Bundle();
										bundle.putString("exception", e.getMessage());
										message.what = 3;
										message.setData(bundle);
										handler.sendMessage(message);
									}
								};
							}.start();
						}
					}
				}).setNegativeButton("\u53d6\u6d88", null).create();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.phone_customset_favorits,container,false);
		listview = (ListView) view.findViewById(R.id.replay_asset_list);
		TextView titleview = (TextView) view.findViewById(R.id.phone_title_text);
		titleview.setText(this.getString(R.string.change_device));
		view.findViewById(R.id.titleSearch).setVisibility(View.GONE);
		view.findViewById(R.id.phone_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		// The account list is loaded off the main thread; the progress dialog stays up until
		// onPostExecute.
		new AsyncTask<Void, Void, VectorTvUserInfo>() {

			@Override
			protected void onPreExecute() {
				dialog.show();
			}
			@Override
			protected VectorTvUserInfo doInBackground(Void... params) {
				return ssoservice.GetAccountList(userentity.getUsername(), "");
			}
			
			@Override
			protected void onPostExecute(VectorTvUserInfo result) {
				// The result is kept so that the confirm button can look up the account for the
				// clicked row.
				vectortui = result;
				dialog.dismiss();
				myadapter = new MyCutoverDeviceAdapter(getActivity(), result);
				listview.setAdapter(myadapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Highlights the clicked row before the confirmation dialog appears.
						myadapter.setSelectItem(position);
						myadapter.notifyDataSetChanged();
						alertdialog.show();
						// Setting this after show() still comes before any button press, because
						// show() returns straight away.
						CutoverDeviceFragment.this.position = position;
						
					}
				});
			}
		}.execute();
		
		// Setting a click listener, even a null one, makes the root clickable, so taps on its
		// empty areas stop here and do not reach views beneath it.
		view.setOnClickListener(null);
		return view;
	}
	
	/**
	 * Created when the fragment is constructed and bound to that thread's looper, so messages
	 * posted by the worker thread run on the main thread, where views and dialogs may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog.show();
				break;
			case 1:// 切换失败
				dialog.dismiss();
				Toast.makeText(getActivity(), "\u8fdb\u884c\u6a21\u5f0f\u5207\u6362\u65f6\u51fa\u9519", Toast.LENGTH_LONG).show();
				break;
			case 2://切换成功
				dialog.dismiss();
				new AlertDialog.Builder(getActivity()).setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad))
				.setTitle("\u63d0\u793a").setMessage("\u6a21\u5f0f\u5207\u6362\u6210\u529f").setPositiveButton("\u786e\u5b9a", null).create().show();
				break;
			case 3:// 异常
				dialog.dismiss();
				Toast.makeText(getActivity(), "\u8fdb\u884c\u6a21\u5f0f\u5207\u6362\u65f6\u51fa\u73b0\u5f02\u5e38"+msg.getData().getString("exception"), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
}
