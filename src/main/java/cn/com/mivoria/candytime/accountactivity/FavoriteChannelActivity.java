/*
 * Shows the channels saved as favorites in a local cache and lets the user play one on the phone,
 * tune a companion device to it, or remove it from favorites. onCreate loads the cached JSON list
 * once. When the list is not empty, a background thread looks for a companion device and keeps it
 * only if the device answers a hello request with HTTP 200. Each row binds three listeners that
 * index lovelist by position. Removing a favorite rewrites the cache and hands the same list
 * object to ChannelActivity.
 */
package cn.com.mivoria.candytime.accountactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.ChannelActivity;
import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.mivoria.videoplayer.PlaybackActivity;
import cn.com.ixsavo.entities.Channel;
import cn.com.ixsavo.entities.CompanionDevice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class FavoriteChannelActivity extends BaseActivity {
	private ListView favoriteview;
	public List<Channel> lovelist;
	private MyChannelAdapter favoriteadapter;
	/**
	 * Written by the startup thread and read by MyRemoteRunnabe on another thread. It stays null
	 * when no device answered, and remote tuning then sends nothing.
	 */
	private CompanionDevice device;
	private TextView remindview;
	private CompanionDevice paireddevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_channel_layout);
		// 标题
		TextView titleview = (TextView) findViewById(R.id.phone_title_text);
		View viewsearch = findViewById(R.id.titleSearch);
		viewsearch.setVisibility(View.GONE);
		View viewback = findViewById(R.id.phone_title_back);
		viewback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleview.setText("收藏频道");
		favoriteview = (ListView) findViewById(R.id.lovechannellistview);
		remindview = (TextView) findViewById(R.id.remind_textview);
		lovelist = new ArrayList<Channel>();
		// 解析数据
		String lovecachestr = ConfigCache.getAptoticUrlCache("channelfavorite");

		if (lovecachestr != null) {
			Type type = new TypeToken<List<Channel>>() {
			}.getType();
			Gson gson = new Gson();
			lovelist = gson.fromJson(lovecachestr, type);
		}
		// With no favorites, no device lookup runs and no adapter is attached.
		if (lovelist.size() == 0) {
			favoriteview.setVisibility(View.GONE);
			remindview.setVisibility(View.VISIBLE);
			remindview
					.setText("没有收藏的频道,如需收藏频道，请切换选项卡到全部频道");
		} else {

			new Thread() {
				public void run() {
					try {
						// The device from the MyService preferences is tried first; the userpair
						// preferences are read only when that lookup returns null.
						device = HelpUtil
								.sqlitdevice(getSharedPreferences(
										MyService.SHAREDNAME, MODE_PRIVATE));
						if (device == null) {

							paireddevice = HelpUtil
									.getdevicemessage(getSharedPreferences(
											"userpair", MODE_PRIVATE));
							if (paireddevice != null) {
								// Either candidate is probed on port 53208 with a hello request,
								// and device is set to it only on HTTP 200.
								paireddevice.setPort("53208");
								int status = SlidTabUtil.remotekeyrequest(
										"hello", paireddevice);
								if (status == HttpURLConnection.HTTP_OK) {
									device = paireddevice;
								} else {
									device = null;
								}
							}
						} else {
							device.setPort("53208");
							int status = SlidTabUtil.remotekeyrequest("hello",
									device);
							if (status != HttpURLConnection.HTTP_OK) {
								device = null;
							}
						}

					} catch (Exception e) {
						// Any failure during the lookup leaves device as it was, which is null
						// unless an earlier assignment succeeded.
						e.printStackTrace();
					}
				}

			}.start();
			favoriteadapter = new MyChannelAdapter();
			favoriteview.setAdapter(favoriteadapter);
			favoriteadapter.notifyDataSetChanged();
		}

	}

	// 配置器
	class MyChannelAdapter extends BaseAdapter {
		public MyChannelAdapter() {

		}

		@Override
		public int getCount() {
			return lovelist.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// convertView为空的时候初始化convertView。
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.play_channellist_item, parent, false);

				holder.title = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.favorite = (CheckBox) convertView
						.findViewById(R.id.favorite_view);
				holder.mobileplay = (TextView) convertView
						.findViewById(R.id.textView3);
				holder.tvplay = (TextView) convertView
						.findViewById(R.id.textView2);
				convertView.setTag(holder);// 绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag();// 获取ViewHolder对象
			}
			final Channel channel = lovelist.get(position);
			// Every row here is a favorite, so the box starts checked on each bind, including for
			// recycled rows.
			holder.favorite.setChecked(true);
			// Type 3 removes the favorite, type 4 tunes the companion device, and type 1 plays on
			// the phone.
			holder.favorite.setOnClickListener(new MyChannelListener(
					position, 3));
			holder.tvplay.setOnClickListener(new MyChannelListener(position, 4));
			// The title is the channel number, a space, then the name passed through
			// HelpUtil.subtitle with 8.
			holder.title.setText(channel.getChannelNumber() + " "
					+ HelpUtil.subtitle(channel.getName(), 8));
			holder.mobileplay.setOnClickListener(new MyChannelListener(
					position, 1));
			return convertView;
		}

	}

	class MyChannelListener implements OnClickListener {
		private int index;
		private int type;
		private Channel channel;

		/**
		 * The channel is captured when the row is bound. Listeners are rebuilt on every getView,
		 * so after a removal and notifyDataSetChanged the indexes match the shortened list.
		 */
		public MyChannelListener(int position, int type) {
			this.index = position;
			this.type = type;
			channel = lovelist.get(index);
		}

		@Override
		public void onClick(final View v) {
			switch (type) {
			case 1:
				String url = channel.getLottTuneUrl();
				// Phone playback needs a non-empty tune URL; otherwise the user is told the
				// channel cannot play on the phone.
				if (url != null && !url.equals("")) {
					SharedPreferences shared = getSharedPreferences("custom",
							MODE_PRIVATE);
					// A missing channellist entry in the custom preferences blocks playback with a
					// no-authorization alert.
					String token = shared.getString("channellist", null);
					if (token == null) {
						new AlertDialog.Builder(FavoriteChannelActivity.this)
								.setTitle("提示").setPositiveButton("确定", null)
								.setMessage("你没有该频道播放授权").create().show();
					} else {

						Intent intent = new Intent(FavoriteChannelActivity.this,
								PlaybackActivity.class);
						Bundle bundle = new Bundle();
						// Playback starts at position 0 from the tune URL, with the call sign as
						// the title.
						bundle.putLong("position", 0);
						bundle.putString("location", channel.getLottTuneUrl());
						intent.putExtra("type", "channel");
						intent.putExtra("title", channel.getCallSign());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} else {
					new AlertDialog.Builder(FavoriteChannelActivity.this)
							.setTitle("提示").setPositiveButton("确定", null)
							.setMessage("该频道不支持手机播放").create().show();
				}
				break;
			case 3:
				new AlertDialog.Builder(FavoriteChannelActivity.this)
						.setTitle("提示")
						.setMessage("是否删此除收藏")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Every entry sharing the removed channel's station ID,
										// including the removed entry itself, is marked not
										// recordable before the entry is removed.
										Channel removed = lovelist
												.get(index);
										for (int i = 0; i < lovelist
												.size(); i++) {
											if (removed.getStationId()
													.equals(lovelist
															.get(i)
															.getStationId())) {
												lovelist.get(i)
														.setIsRecordable(
																false);
											}
										}
										lovelist.remove(index);
										// The cache is rewritten after the removal so it holds the
										// shortened list. A CheckBox toggles itself before its
										// click listener runs, so the box is set back to checked
										// below.
										ConfigCache.setUrlCache(new Gson().toJson(lovelist), "channelfavorite");
										// the live tab writes its list back on exit
										ChannelActivity.lovelist = lovelist;
										((CheckBox) v)
												.setChecked(true);
										Toast.makeText(
												FavoriteChannelActivity.this,
												"删除成功", Toast.LENGTH_SHORT).show();
										// Redrawing rebinds each row with listeners for its new
										// position.
										favoriteadapter
												.notifyDataSetChanged();
									}
								}).setNegativeButton("否", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
				break;
			case 4:
				// The channel number is read at click time, and the keypresses are sent from a new
				// thread.
				new Thread(new MyRemoteRunnabe(lovelist.get(index)
						.getChannelNumber())).start();
				break;

			}
		}

	}

	static class ViewHolder {
		public TextView title;
		public CheckBox favorite;
		public TextView mobileplay;
		public TextView tvplay;
	}

	class MyRemoteRunnabe implements Runnable {

		private String channelnumber;

		public MyRemoteRunnabe(String channelnumber) {
			this.channelnumber = channelnumber;
		}

		@Override
		public void run() {
			// Nothing is sent if the startup lookup has not found a responding device.
			if (device != null) {
				device.setPort("53208");
				// Each key is sent on port 53208 under the parameter name key.
				device.setParamname("key");
				if (device != null) {
					// 退出当前
					SlidTabUtil.remotekeyrequest("remotekey", device, "exit");
					// 把值分开
					for (int i = 0; i < channelnumber.length(); i++) {
						// Each character of the channel number is sent as its own key, after exit
						// and before select; for example, 105 sends exit, 1, 0, 5, select. The
						// status of each request is not checked.
						SlidTabUtil.remotekeyrequest("remotekey", device,
								String.valueOf(channelnumber.charAt(i)));
					}
					SlidTabUtil.remotekeyrequest("remotekey", device, "select");

				} else {
					return;
				}
			}

		}

	}

}
