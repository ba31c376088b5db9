/*
 * Lists the user's on-demand viewing bookmarks and lets them resume or delete entries. init starts
 * an AsyncTask that loads bookmarks with HttpPlayUtil, keeps at most the last ten, and resolves
 * them to assets through HttpUtil.getAssetBreakPoint. The adapter counts rows by assets but reads
 * each row's time from marks at the same position, so the two lists are expected to line up.
 * Delete and play requests run on plain threads and report back through numbered handler messages.
 * This keeps list changes, dialogs and activity starts on the UI thread.
 */
package cn.com.mivoria.candytime.accountactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.ReplayActivity;
import cn.com.mivoria.candytime.base.BaseActivity;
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

/**
 * 点播观看记录
 */
public class ReplayRecordActivity extends BaseActivity{
	private ListView listmarks;
	private List<Asset> assets;
	private TextView remindview;
	private Dialog deletedialog;
	/**
	 * Set by MyassetholderListener and read by the delete thread once the user confirms.
	 */
	private int index;//记录删除按钮对应的索引号
	private List<BookMark> marks;
	/**
	 * Bundle key under which worker threads pass the prompt text for handler message 1.
	 */
	private String keyflag = "prompt";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_channel_layout);
		listmarks = (ListView) findViewById(R.id.lovechannellistview);
		remindview = (TextView) findViewById(R.id.remind_textview);
		init();
	}

	private void showmessagedialog(String message) {
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage(message)
		.setIcon(getResources().getDrawable(R.drawable.phone_search_ad))
		.setPositiveButton("确定", null).show();
	}

	private void init() {
		assets = new ArrayList<Asset>();
		marks = new ArrayList<BookMark>();
		new AsyncTask<Void, Void, String>() {  

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				try{
					//加载书签列表
					String result = HttpPlayUtil.LoadBookMarks(ReplayRecordActivity.this,getString(R.string.urlstring_vod));
					// On null, "0", "404" or "erro", nothing is parsed, and assets and marks stay
					// the empty lists made at the top of init.
					if(result!=null&&!result.equals("0")&&!result.equals("404")&&!result.equals("erro")){
						//解析书签列表
						marks = XMLAnalyse.analysebookmarks(result);
						int size = marks.size();
						// subList's end index is exclusive, so this passes the last ten marks. With
						// size 15, it passes indices 5 through 14. The rows read marks by position,
						// so marks keeps the same part.
						if(size>=10){
							marks = marks.subList(size - 10, size);
							assets = HttpUtil.getAssetBreakPoint(marks, ReplayRecordActivity.this);
						}else{
							assets = HttpUtil.getAssetBreakPoint(marks, ReplayRecordActivity.this);
						}
					}
					// The raw reply, not the parsed list, goes to onPostExecute, which picks the
					// screen state from it.
					return result;
				}catch(Exception e){
					Log.e(ReplayRecordActivity.class.getName(), Log.getStackTraceString(e));
					return "error";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				// "0" means no bookmarks and "error" or "404" a failed load. Anything else
				// installs the adapter and click listener over the lists filled in the background.
				if(result.equals("0")){
					remindview.setVisibility(View.VISIBLE);
					remindview.setText("无播放记录");
					listmarks.setVisibility(View.GONE);
				}else if(result.equals("error")||result.equals("404")){
					remindview.setVisibility(View.VISIBLE);
					remindview.setText("获取数据失败");
					listmarks.setVisibility(View.GONE);
				}else{
					listmarks.setAdapter(new ReplayRecordAdapter());
					listmarks.setOnItemClickListener(new MyItemOnClickListener());
				}
			}
		}.execute();
		//设置图片加载参数
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.login_drawable) 
		.showImageForEmptyUri(R.drawable.ic_empty) 
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		TextView titleview = (TextView) findViewById(R.id.phone_title_text);
		titleview.setText(getString(R.string.demand_record));
		findViewById(R.id.titleSearch).setVisibility(View.GONE);
		// Built once and reused for every row. Its "yes" button deletes the bookmark of the asset
		// at index on a new thread, keeping the network call off the UI thread.
		deletedialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("是否删除")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(){

							@Override
							public void run() {
								try {
									int code = HttpPlayUtil.deleteBookMark(ReplayRecordActivity.this,assets.get(index).getId(),getString(R.string.urlstring_vod));
									if(code == HttpURLConnection.HTTP_OK){
										// The row is removed only after an HTTP 200, by message 0 on
										// the UI thread, which also refreshes the list. Message 2
										// reports the failure.
										handler.sendMessage(handler.obtainMessage(0, index, 0));
									}else{
										handler.sendEmptyMessage(2);
									}
								}catch(Exception e){
									handler.sendEmptyMessage(2);
								}
							}
						}.start();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deletedialog.dismiss();
					}
				}).create();

		// 返回键点击监听
		findViewById(R.id.phone_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ReplayRecordActivity.this.finish();
					}
				});
	}

	class ReplayRecordAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return assets.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not an item; rows read straight from assets and marks.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReplayActivity.AssetViewHolder assetholder = null;
			PlayableItem item = assets.get(position);
			// Rows are recycled. The holder is created once per inflated view and cached in its
			// tag, so later binds only reset text, listener and poster.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.favorite_custom_dateview, parent, false);
				assetholder = new ReplayActivity.AssetViewHolder();
				assetholder.title = (TextView) convertView.findViewById(R.id.textView);
				assetholder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
				assetholder.timeview = (TextView) convertView.findViewById(R.id.dateview);
				assetholder.deleteview = (TextView) convertView.findViewById(R.id.deleteview);
				convertView.setTag(assetholder);
			}else{
				assetholder = (ReplayActivity.AssetViewHolder) convertView.getTag();
			}
			assetholder.timeview.setText(getString(R.string.lasttimebook)+marks.get(position).getPosition());
			assetholder.title.setText(item.getTitle());
			// A new listener per bind captures the current position, so a recycled row deletes the
			// item it now shows.
			assetholder.deleteview.setOnClickListener(new MyassetholderListener(position));
			// A poster URI of "nodata" hides the image. Otherwise it is made visible again,
			// because a recycled row may have been hidden.
			if(item.getPosterUri().equals("nodata"))
			{
				assetholder.imageview.setVisibility(View.GONE);
			}
			else
			{
				assetholder.imageview.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(item.getPosterUri(), assetholder.imageview,options); //显示海报
			}
			return convertView;
		}

	}

	class MyassetholderListener implements View.OnClickListener {
		private int position;

		public MyassetholderListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The delete thread reads index only after the user taps yes, so setting it as the
			// dialog opens is enough.
			deletedialog.show();
			index = position;
		}
	}

	@Override
	protected void onDestroy() {
		// Dropping pending messages keeps worker-thread replies from touching this activity's
		// views and dialogs after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private Handler handler = new Handler(){

		// Every message dismisses the progress dialog first, whichever request it ends.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dialog.dismiss();
			switch(msg.what){
			case 0:
				// arg1 carries the deleted index. Removing it from both lists keeps each row
				// paired with its bookmark. The empty check that follows reads the adapter count,
				// which is assets.size() after the removal.
				assets.remove(msg.arg1);
				marks.remove(msg.arg1);
				showmessagedialog("成功删除");
				if(listmarks.getAdapter().getCount()==0){
					remindview.setVisibility(View.VISIBLE);
					remindview.setText("无播放记录");
					listmarks.setVisibility(View.GONE);
				}else{
					listmarks.setVisibility(View.VISIBLE);
				}
				((BaseAdapter)listmarks.getAdapter()).notifyDataSetChanged();
				break;
			case 1:
				showmessagedialog(msg.getData().getString(keyflag));
				break;
			case 2:
				showmessagedialog("删除失败");
				break;
			case 3:
				listmarks.setOnItemClickListener(new MyItemOnClickListener());
				//刷新界面 
				((BaseAdapter)listmarks.getAdapter()).notifyDataSetChanged();
				break;
			case 4:
				// The bundle from MyItemOnClickListener.run carries type, position, location,
				// assetid and title to PlaybackActivity.
				Intent intent = new Intent(ReplayRecordActivity.this,PlaybackActivity.class);
				intent.putExtras(msg.getData());
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Acts as both the row click listener and the Runnable of the thread it starts, handing the
	 * clicked position over through a field.
	 */
	class MyItemOnClickListener implements AdapterView.OnItemClickListener, Runnable {
		private Bundle bundle;
		private int position;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is stored before the thread starts so run sees it. The progress dialog
			// stays up until the handler gets a reply.
			this.position = position;
			dialog.show();
			new Thread(this).start();
		}

		@Override
		public void run() {
			try {
				String result = HttpUtil.getplay_url(ReplayRecordActivity.this,assets.get(position).getId());
				// null, "402" and "double" each become a message 1 prompt; any other string is
				// used as the play location.
				if(result==null){
					Message message = Message.obtain();
					bundle = new Bundle();
					message.what = 1;
					bundle.putString(keyflag, "暂时无法播放");
					message.setData(bundle);
					handler.sendMessage(message);
				}else if(result.equals("402")){
					Message message = Message.obtain();
					bundle = new Bundle();
					bundle.putString(keyflag, "该影片租期已过或已下架");
					message.setData(bundle);
					message.what=1;
					handler.sendMessage(message);
				}else if(result.equals("double")){
					Message message = Message.obtain();
					bundle = new Bundle();
					bundle.putString(keyflag, "获取播放地址失败");
					message.setData(bundle);
					message.what=1;
					handler.sendMessage(message);
				}else{
					// While PlaybackActivity.active is true, no message is sent for this click.
					if(!PlaybackActivity.active){
						Message message = Message.obtain();
						bundle = new Bundle();
						long playerposition = 0;
						// HelpUtil.getplayposition turns the bookmark's stored position text into
						// the start offset; without text, playback starts at 0.
						String timestr = marks.get(position).getPosition();
						if(timestr != null){
							playerposition = HelpUtil.getplayposition(timestr);
						}
						bundle.putString("type", "vod");
						bundle.putLong("position",playerposition);
						bundle.putString("location", result);
						bundle.putString("assetid", assets.get(position).getId());
						bundle.putString("title", assets.get(position).getTitle());
						message.setData(bundle);
						message.what = 4;
						handler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				// Exceptions also reach the user as a message 1 prompt, with the exception message
				// appended.
				e.printStackTrace();
				Message message = Message.obtain();
				bundle = new Bundle();
				message.what = 1;
				bundle.putString(keyflag, "播放异常" + e.getMessage());
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}
	}
}
