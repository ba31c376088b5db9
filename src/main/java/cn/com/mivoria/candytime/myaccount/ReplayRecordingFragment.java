/*
 * Shows the user's playback bookmarks as a list, reloads them each time the fragment resumes, and
 * lets the user resume playback or delete a bookmark on the server. Network calls run on plain
 * background threads that report only through `handler` by message code. The handler then changes
 * the views and replaces or trims the shared `marks` and `assets` lists on the main thread. The
 * two lists run in parallel: one position in each describes one row, so `getView` needs `marks` to
 * be at least as long as `assets`.
 */
package cn.com.mivoria.candytime.myaccount;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.ReplayActivity;
import cn.com.mivoria.candytime.base.BaseFragment;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpPlayUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.mivoria.videoplayer.PlaybackActivity;
import cn.com.ixsavo.entities.Asset;
import cn.com.ixsavo.entities.BookMark;
import cn.com.ixsavo.entities.PlayableItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ReplayRecordingFragment extends BaseFragment {
	private List<Asset> assets;
	private List<BookMark> marks;
	/**
	 * Raw bookmark response from the most recent load; only the load thread in onResume reads it.
	 */
	private String result;
	private DisplayImageOptions options;
	private ListView listmarks;
	private Dialog deletedialog;
	private TextView remindview;
	/**
	 * Row picked by the last tap on a delete button; the confirm thread reads it and returns it as
	 * arg1 of message 0.
	 */
	private int index;
	/**
	 * Bundle key under which message 1 carries the text that the alert shows.
	 */
	private String keyflag = "prompt";
	/**
	 * Bound to the looper of the thread that builds the fragment, which is why its cases may touch
	 * views. Codes: 0 delete confirmed (arg1 is the row), 1 alert with text, 2 delete failed, 3
	 * new lists in obj, 4 open the player, 5 no records, 6 load failed.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A result that arrives after the fragment has left its activity is dropped.
			if(getActivity()==null)
				return;
			// Runs for every code, so it closes the dialog that onCreateView or a row click
			// opened.
			dialog.dismiss();
			switch(msg.what){
			case 0:
				new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("删除成功")
				.setPositiveButton("确定", null).create().show();
				// The row is removed here on the main thread, so a count of 0 means the last record
				// was just deleted.
				assets.remove(msg.arg1);
				marks.remove(msg.arg1);
				if(listmarks.getAdapter().getCount()==0){
					remindview.setVisibility(View.VISIBLE);
					remindview.setText("无播放记录");
					listmarks.setVisibility(View.GONE);
				}else{
					listmarks.setVisibility(View.VISIBLE);
				}
				((BaseAdapter) listmarks.getAdapter()).notifyDataSetChanged();
				break;
			case 1:
				dialog.dismiss();
				new AlertDialog.Builder(getActivity()).setTitle("提示") 
				.setIcon(getActivity().getResources().getDrawable(R.drawable.phone_search_ad))
				.setMessage(msg.getData().getString(keyflag))
				.setPositiveButton("确定", null).show();
				break;
			case 2:
				new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("删除失败")
				.setPositiveButton("确定", null).create().show();
				break;
			case 3:
				// A listener is set only once data has arrived, and each later load replaces it.
				listmarks.setOnItemClickListener(new MyItemOnClickListener());
				// Both lists are replaced here on the main thread, right before the notify.
				marks=(List<BookMark>)((Object[])msg.obj)[0];
				assets=(List<Asset>)((Object[])msg.obj)[1];
				remindview.setVisibility(View.GONE);
				listmarks.setVisibility(View.VISIBLE);
				((BaseAdapter)listmarks.getAdapter()).notifyDataSetChanged();
				break;
			case 4:
				// The extras are the bundle built by the click thread: position, location and
				// assetid.
				Intent intent=new Intent(getActivity(),PlaybackActivity.class);
				intent.putExtras(msg.getData());
				getActivity().startActivity(intent);
				break;
			case 5:
				remindview.setVisibility(View.VISIBLE);
				remindview.setText("无播放记录");
				listmarks.setVisibility(View.GONE);
				break;
			case 6:
				remindview.setVisibility(View.VISIBLE);
				remindview.setText("获取数据失败");
				listmarks.setVisibility(View.GONE);
				break;
			}

		}
	}; 
	/**
	 * Serves as its own Runnable: onItemClick stores the row in `position`, and run reads it on a
	 * new thread.
	 */
	class MyItemOnClickListener implements AdapterView.OnItemClickListener,Runnable{
		private int position;
		private Bundle bundle;
		@Override
		public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
			this.position=position;
			dialog.show();
			new Thread(this).start();//开启子线程获取播放地址
		}
		@Override
		public void run() {
			try {
				// A null result and the values "402" and "double" each map to alert text; any
				// other value is used as the play location.
				String result=HttpUtil.getplay_url(getActivity(), assets.get(position).getId());
				if(null==result){
					Message message=Message.obtain();
					message.what=1;
					bundle=new Bundle();
					bundle.putString(keyflag, "暂时无法播放");
					message.setData(bundle);
					handler.sendMessage(message);
				}else if(result.equals("402")){
					Message message=Message.obtain();
					bundle=new Bundle();
					bundle.putString(keyflag, "亲，本片需要付款播放");
					message.setData(bundle);
					message.what=1;
					handler.sendMessage(message);
				}else if(result.equals("double")){
					Message message=Message.obtain();
					bundle=new Bundle();
					bundle.putString(keyflag, "获取播放地址失败");
					message.setData(bundle);
					message.what=1;
					handler.sendMessage(message);
				}else if(!PlaybackActivity.active){
					Message message=Message.obtain();
					bundle=new Bundle();
					// Start offset stays 0 when the bookmark has no position string; otherwise
					// HelpUtil.getplayposition converts it.
					long playerposition=0;
					String timestr=marks.get(position).getPosition();
					if(null!=timestr){
						playerposition=HelpUtil.getplayposition(timestr);
					}
					bundle.putLong("position", playerposition);
					bundle.putString("location", result);
					bundle.putString("assetid", assets.get(position).getId());
					message.setData(bundle);
					message.what=4;
					handler.sendMessage(message);//开启播放界面
				}
			} catch (Exception e) {
				// Any exception becomes a code 1 alert whose text is "播放异常" followed by the
				// exception message.
				Message message=Message.obtain();
				bundle=new Bundle();
				message.what=1;
				bundle.putString(keyflag, "播放异常"+e.getMessage());
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting empty makes getCount return 0, so the list shows no rows before the first load.
		assets=new ArrayList<Asset>();
		marks=new ArrayList<BookMark>();
		// Built once and reused for every row. The "是" button starts a thread that deletes the
		// asset at `index`.
		deletedialog =new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("是否删除")
	       .setPositiveButton("是", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	           		new Thread(){
	           			public void run() {
	           				try {
	           					int code=HttpPlayUtil.deleteBookMark(getActivity(), assets.get(index).getId(),getString(R.string.urlstring_vod));
	           					// Only HTTP 200 counts as deleted; the local rows go only after
	           					// the server confirms, in message 0.
	           					if(code==HttpURLConnection.HTTP_OK){
	           						//刷新界面
	           						handler.obtainMessage(0, index, 0).sendToTarget();
	           					}else
	           						handler.sendEmptyMessage(2);
	           				} catch (Exception e) {
	           					// An exception is reported the same way as a status other than
	           					// 200.
	           					handler.sendEmptyMessage(2);
	           				}
	           			}
	           		}.start();
	           }
	       })
	       .setNegativeButton("否", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	           	deletedialog.dismiss();
	           }
	       }).create();
	   	// RGB_565 stores 2 bytes per pixel instead of 4, which halves poster memory; the cached
	   	// posters are kept in memory and on disk.
	   	options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.login_drawable)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.favorite_channel_layout,container,false);
		listmarks=(ListView)view.findViewById(R.id.lovechannellistview);
		remindview=(TextView)view.findViewById(R.id.remind_textview);//提示文字
		TextView titleview=(TextView) view.findViewById(R.id.phone_title_text);
		titleview.setText(getString(R.string.demand_record));//设置标题
		//隐藏搜索键
		view.findViewById(R.id.titleSearch).setVisibility(View.GONE);
		view.findViewById(R.id.phone_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();//返回按钮监听器
			}
		});//返回事件
			// The adapter reads the `assets` and `marks` fields on each call, so after case 3
			// replaces them, notifyDataSetChanged shows the new lists without a new adapter.
			listmarks.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				PlayableItem item=assets.get(position);
				ReplayActivity.AssetViewHolder assetholder;
				// Only new rows are inflated; recycled rows reuse the view holder stored in their
				// tag.
				if(view==null){
					view=inflater.inflate(R.layout.favorite_custom_dateview, parent,false);
					assetholder =new ReplayActivity.AssetViewHolder();
					assetholder.title=(TextView)view.findViewById(R.id.textView);
					assetholder.imageview=(ImageView)view.findViewById(R.id.imageview);
					assetholder.timeview=(TextView)view.findViewById(R.id.dateview);
					assetholder.deleteview=(TextView)view.findViewById(R.id.deleteview);
					view.setTag(assetholder);
				}else{
					assetholder=(ReplayActivity.AssetViewHolder)view.getTag();
				}
				assetholder.timeview.setText(getString(R.string.lasttimebook)+marks.get(position).getPosition());//设置播放位置
				assetholder.title.setText(item.getTitle());//设置影片名称
				// A new listener on each bind captures the current position, because recycled row
				// views move between positions.
				assetholder.deleteview.setOnClickListener(new MyassetholderListener(position));//设置删除监听器
				// The value "nodata" hides the poster instead of loading an image.
				if(item.getPosterUri().equals("nodata")){
					assetholder.imageview.setVisibility(View.GONE);
				}else{
					// recycled rows may have had their poster hidden
					assetholder.imageview.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(item.getPosterUri(), assetholder.imageview, options);
				}
				return view;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public Object getItem(int position) {
				// Returns the boxed position, not the asset.
				return position;
			}
			@Override
			public int getCount() {
				return assets.size();
			}
		});
		// Setting even a null listener makes the root clickable, so taps on empty space stop here
		// instead of reaching the views below.
		view.setOnClickListener(null);
		// The first handler message from the load started in onResume dismisses this dialog.
		dialog.show();
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();		
		// The load runs on each resume, such as a return from the player, so the list stays
		// current.
		new Thread(){
			public void run() {
				try {
					result = HttpPlayUtil.LoadBookMarks(getActivity(),getString(R.string.urlstring_vod));
					// "0" means there are no bookmarks and sends 5, "404" or "error" send 6, and
					// any other text is parsed as bookmark XML.
					if(result.equals("0")){
						handler.sendEmptyMessage(5);
					}else if(!result.equals("404")&&!result.equals("error")){
						List<BookMark> newmarks=XMLAnalyse.analysebookmarks(result);
						// The asset lookup also runs on this thread. Both lists travel in one
						// Object[] so the handler swaps them together.
						handler.obtainMessage(3, new Object[]{newmarks, HttpUtil.getAssetBreakPoint(newmarks,getActivity())}).sendToTarget();
					}else{
						handler.sendEmptyMessage(6);
					}			
				} catch (Exception e) {
					handler.sendEmptyMessage(6);
				}
			}
		}.start();
	}
		@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops queued results; a result sent later is dropped by the handler.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Holds the row position it was bound with, so the dialog knows which row to delete.
	 */
	class MyassetholderListener implements View.OnClickListener{
		private int position;
		public MyassetholderListener(int position){
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			// The dialog's buttons cannot be tapped before this method returns, so `index` is set
			// before any confirm thread reads it.
			deletedialog.show();
			ReplayRecordingFragment.this.index=position;
		}
	}
}
