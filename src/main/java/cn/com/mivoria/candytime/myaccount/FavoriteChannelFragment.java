/*
 * Shows the user's favourite channels, stored as JSON in a cache under "channelfavorite", and lets
 * the user delete an entry or tune a paired remote device to a channel. onCreateView finds the
 * views, onCreate builds the delete dialog and the adapter, and onResume reloads the list,
 * switches between the list and an empty-state message, and starts a background check of the
 * device. The adapter and the dialog both read the shared lovelist field. Worker threads and the
 * dialog report back to the UI through myhandler, using message codes 0, 1 and 2.
 */
package cn.com.mivoria.candytime.myaccount;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.ChannelActivity;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.ixsavo.entities.Channel;
import cn.com.ixsavo.entities.CompanionDevice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.List;

public class FavoriteChannelFragment extends Fragment {
	/**
	 * Created as a field initializer on the main thread, so messages sent from worker threads are
	 * handled on the UI thread: 0 after a deletion, 1 when no device is available to play on, 2 to
	 * refresh the rows after a reload.
	 */
	private Handler myhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				favoriteadapter.notifyDataSetChanged();
				break;
			case 1:
				new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("机顶盒未匹配,无法播放").setPositiveButton("确定", null).create().show();
				break;
			case 2:
				favoriteadapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Public and null until a cached value is parsed; after a deletion the same list is handed to
	 * ChannelActivity.
	 */
	public List<Channel> lovelist;
	private MyChannelAdapter favoriteadapter;
	private ListView favoriteview;
	private TextView remindview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once; its positive button acts on whatever row index tempindex holds when the
		// dialog is shown.
		dialog=new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("是否删此除收藏").setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Channel removed=lovelist.get(tempindex);
				// Clears the recordable flag on every entry that shares the removed entry's
				// station id, including the removed entry itself.
				for (int i = 0; i <lovelist.size(); i++) {
					if(removed.getStationId().equals(lovelist.get(i).getStationId())){
						lovelist.get(i).setIsRecordable(false);
					}
				}
				lovelist.remove(tempindex);
				// Persists the shortened list so the next onResume reload sees the deletion.
				ConfigCache.setUrlCache(new Gson().toJson(lovelist), "channelfavorite");
				// the live tab writes its list back on exit
				ChannelActivity.lovelist = lovelist;
				myhandler.sendEmptyMessage(0);
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		favoriteadapter=new MyChannelAdapter();
	}
	private Dialog dialog;
	private int tempindex;
	
	private CompanionDevice device,paireddevice;
	/**
	 * Takes the device from MyService.SHAREDNAME preferences, or else the one in "userpair"
	 * preferences, then probes it with a "hello" request on a background thread. The device field
	 * stays set only if the reply is HTTP 200. Because the probe is asynchronous, a play tap
	 * before it finishes sees either the unverified stored device or null when only a paired one
	 * exists.
	 */
	public void initdata() {
		try {
			device=HelpUtil.sqlitdevice(getActivity().getSharedPreferences(MyService.SHAREDNAME, FragmentActivity.MODE_PRIVATE));
			if(device==null){
				paireddevice=HelpUtil.getdevicemessage(getActivity().getSharedPreferences("userpair", FragmentActivity.MODE_PRIVATE));
				if(paireddevice!=null){
					new Thread(){
						@Override
						public void run() {
							//校验paireddevice
							paireddevice.setPort("53208");
							int code=SlidTabUtil.remotekeyrequest("hello", paireddevice);
							if(code==HttpURLConnection.HTTP_OK){
								device=paireddevice;
							}else{
								device=null;
							}
						};
					}.start();
				}
			}else{
				//校验device
				new Thread(){
					@Override
					public void run() {
						device.setPort("53208");
						int code=SlidTabUtil.remotekeyrequest("hello", device);
						if(code!=HttpURLConnection.HTTP_OK){
							device=null;
						}
					};
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// A null cache value leaves lovelist as it was, so the previous in-memory list is shown
		// again.
		String lovecachestr = ConfigCache.getAptoticUrlCache("channelfavorite");
		if(lovecachestr!=null){
			Type type=new TypeToken<List<Channel>>(){}.getType();
			Gson gson=new Gson();
			lovelist = gson.fromJson(lovecachestr, type);
		}
		// favoriteview and remindview are already set because onCreateView runs before onResume.
		if(lovelist==null||lovelist.size()==0){
			favoriteview.setVisibility(View.GONE);
			remindview.setVisibility(View.VISIBLE);
			remindview.setText("没有收藏的频道,如需收藏频道，请切换选项卡到全部频道");
		}else if(lovelist.size()>0){
			myhandler.sendEmptyMessage(2);
		}
		initdata();
		// Setting the adapter on every resume binds the list view to the freshly loaded lovelist.
		if(favoriteadapter!=null){
			favoriteview.setAdapter(favoriteadapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.favorite_channel_layout, container,false);
		TextView titleview=(TextView) view.findViewById(R.id.phone_title_text);
		view.findViewById(R.id.titleSearch).setVisibility(View.GONE);
		view.findViewById(R.id.phone_title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		titleview.setText("收藏频道");
		favoriteview=(ListView) view.findViewById(R.id.lovechannellistview);
		remindview=(TextView) view.findViewById(R.id.remind_textview);
		view.setOnClickListener(null);
		return view;
	}
	
	class MyChannelAdapter extends BaseAdapter {
		

			@Override
			public int getCount() {
				// Gives zero rows while nothing has been loaded.
				return lovelist==null?0:lovelist.size();
			}

			@Override
			public Object getItem(int position) {
				// Returns the position itself, not the Channel.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				ViewHolder viewholder;
				// Recycled rows reuse their ViewHolder from the tag, so findViewById runs only
				// when a row is first inflated.
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.play_channellist_item,parent,false);
					viewholder = new ViewHolder();
					viewholder.title = (TextView) convertView
							.findViewById(R.id.textView1);
					viewholder.favorite = (TextView) convertView
							.findViewById(R.id.textView3);
					viewholder.tvplay = (TextView) convertView
							.findViewById(R.id.textView2);
					convertView.setTag(viewholder);
				} else {
					viewholder = (ViewHolder) convertView.getTag();
				}
				Channel channel=lovelist.get(position);
				viewholder.favorite.setText("删除");
					viewholder.favorite
							.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(R.drawable.phone_channel_delete_off),
									null, null, null);
				// Listeners are recreated on each bind so a recycled row targets its current
				// position; type 3 asks to delete, type 4 plays.
				viewholder.favorite.setOnClickListener(new MyChannelListener(position, 3));
				viewholder.tvplay.setOnClickListener(new MyChannelListener(position, 4));
				// Example: channel number "12" gives "12 " followed by the name as cut by
				// HelpUtil.subtitle with a limit of 8.
				viewholder.title.setText(channel.getChannelNumber()+" "+HelpUtil.subtitle(channel.getName(), 8));
				return convertView;
			}
		
	}
	
	class MyChannelListener implements OnClickListener {

		private int index;
		private int type;

		public MyChannelListener(int index, int type) {
			this.index = index;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			switch (type) {
			case 3:
				// Stores the index for the shared dialog's positive button to use.
				tempindex=index;
				dialog.show();
				break;
			case 4:
				// The network calls run off the UI thread, and the channel number is read at tap
				// time, so later list changes do not affect this request.
				new Thread(new MyRemoteRunnabe(lovelist.get(index).getChannelNumber())).start();
				break;
			default:
				break;
			}
		}
	}
	
	class MyRemoteRunnabe implements Runnable{

		private String channelnumber;

		public MyRemoteRunnabe(String channelnumber) {
			this.channelnumber=channelnumber;
		}
		@Override
		public void run() {
			// With no verified device, message 1 shows the not-paired alert on the UI thread.
			if (device==null) {
				myhandler.sendEmptyMessage(1);
			}else{
				device.setPort("53208");
				device.setParamname("key");
				if (device!=null) {
					// Sends "exit", then each digit as a separate key, then "select"; for channel
					// "105" that is exit, 1, 0, 5, select.
					SlidTabUtil.remotekeyrequest("remotekey", device, "exit");
					for (int i = 0; i < channelnumber.length(); i++) {
						SlidTabUtil.remotekeyrequest("remotekey", device,
								String.valueOf(channelnumber.charAt(i)));
					}
					SlidTabUtil.remotekeyrequest("remotekey", device,
							"select");
				}
			}
		}
		
	}
	
	/**
	 * Holds a row's three views so a recycled row can be rebound without looking them up again.
	 */
	static class ViewHolder {
		public TextView title;
		public TextView favorite;
		public TextView tvplay;
	}

}
