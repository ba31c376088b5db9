/*
 * Lists the favorite programs fetched over HTTP and lets the user open or delete each one.
 * onResume fetches the list on a worker thread. Both that worker and the delete thread report back
 * only through handler messages numbered 1 to 6, so every view change runs in handleMessage. The
 * shared assets list is replaced when a fetch is parsed, shortened when a delete succeeds, and
 * read by position by the adapter and the click listener. After a successful delete, the remaining
 * list is saved as JSON in the private favoriteasset preferences.
 */
package cn.com.mivoria.candytime.accountactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.ReplayActivity.AssetViewHolder;
import cn.com.mivoria.candytime.activity.ReplayDetailActivity;
import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.candytime.component.AssetFragment;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.ixsavo.entities.ListingResult;
import cn.com.ixsavo.entities.PlayableItem;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class FavoriteAssetActivity extends BaseActivity {
	private ListView listview;
	private MyFavoriteAdapter myadapter;
	/**
	 * Holds the listing parsed from the latest fetch; its items become assets in handler case 1.
	 */
	private ListingResult<PlayableItem> result;
	/**
	 * Backs the adapter and the item click listener, which both index it by list position, so
	 * list-view positions and this list must stay aligned.
	 */
	private List<PlayableItem> assets;
	private SharedPreferences shared;
	private TextView remindview;
	public static String TAG = "asset";
	public static LinearLayout head;

	/**
	 * Builds an AssetFragment, not this activity, and attaches the given bundle as its arguments.
	 */
	public static AssetFragment getinstance(Bundle data) {
		AssetFragment assetfragment = new AssetFragment();
		assetfragment.setArguments(data);
		return assetfragment;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		assets = new ArrayList<PlayableItem>();
		shared=getSharedPreferences("favoriteasset", MODE_PRIVATE);
		setContentView(R.layout.phone_customset_favorits);
		result = new ListingResult<PlayableItem>();
		remindview = (TextView) findViewById(R.id.remind_textview);
		TextView titleview=(TextView) findViewById(R.id.phone_title_text);
		View viewsearch=findViewById(R.id.titleSearch);
		viewsearch.setVisibility(View.GONE);
		View viewback=findViewById(R.id.phone_title_back);
		viewback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (ListView) findViewById(R.id.replay_asset_list);
		titleview.setText("节目收藏");
		myadapter = new MyFavoriteAdapter(getLayoutInflater(),
				ImageLoader.getInstance());
		// The dialog stays up until the handler's first message, because handleMessage dismisses
		// it for every message type.
		dialog.show();

	}

	/**
	 * Refetches on every resume, so returning from the detail screen reloads the list; each call
	 * starts a new thread.
	 */
	public void onResume() {
		super.onResume();
		new Thread(new MyRunnable()).start();
	}
	// 线程
	class MyRunnable implements Runnable {
		@Override
		public void run() {
			// Builds the message off the UI thread and hands it to the handler; this thread never
			// touches views.
			try {
				Message message = Message.obtain();
				Bundle bundle = new Bundle();

				// http请求
				String result=HttpUtil.vodusermethod(getString(R.string.urlstring_vod), FavoriteAssetActivity.this,"?$select=Id,Title,PosterUri,AvailabilityStartUtc","favorites");
				// "404" maps to message 2 and "0" to message 3; any other body is forwarded as
				// message 1 under key result. A null result throws on equals and is caught, so it
				// also ends as message 2.
				if (!result.equals("0") && !result.equals("404")) {
					bundle.putString("result", result);
					message.setData(bundle);
					message.what = 1;
					handler.sendMessage(message);
				} else if (result.equals("404")) {
					handler.sendEmptyMessage(2);
				} else if (result.equals("0")) {
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
			}
		}

	}

	// handler
	private Handler handler = new Handler() {

		// The handler is created while the activity is constructed, so this method runs on that
		// thread's looper and may update views.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String xml;
			Gson gson=new Gson();
			dialog.dismiss();
			switch (msg.what) {

			case 1:
				xml = msg.getData().getString("result");
				// The adapter is attached only once data arrives, so getView is never called
				// before the first successful fetch.
				listview.setAdapter(myadapter);
				try {
					result = XMLAnalyse.getlistingitems(xml);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				listview.setVisibility(View.VISIBLE);
				// Replacing assets before notifyDataSetChanged lets getCount and getView read the
				// new list.
				assets = result.getItems();
				myadapter.notifyDataSetChanged();
				listview.setOnItemClickListener(new MyOnItemClickListener());
				break;
			case 2:
				remindview.setText("当前授权没有节目信息...");
				remindview.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				break;
			case 3:
				listview.setVisibility(View.GONE);
				remindview.setText("没有收藏喜爱的节目....");
				remindview.setVisibility(View.VISIBLE);
				break;
			case 4:
				// Opens the detail screen with the bundle built in MyOnItemClickListener, holding
				// the chosen asset and the type string.
				Intent intent = new Intent(FavoriteAssetActivity.this,
						ReplayDetailActivity.class);
				intent.putExtras(msg.getData());
				startActivity(intent);
				break;
			// arg1 is the row index captured when the delete was confirmed. remove(int) deletes by
			// position, so with items A, B, C and arg1 of 1, B is removed and A, C remain.
			case 5:
				AlertDialog alertdialog=	new AlertDialog.Builder(FavoriteAssetActivity.this)
				.setTitle("提示").setMessage("删除成功").setPositiveButton("确定", null).create();
				alertdialog.show();
				// The deleted item is removed here first, so this count excludes it.
				assets.remove(msg.arg1);
				if(myadapter.getCount()==0){
					remindview.setVisibility(View.VISIBLE);
					remindview.setText("没有收藏喜爱的节目....");
					listview.setVisibility(View.GONE);
				}
				else if(myadapter.getCount()>0){
					listview.setVisibility(View.VISIBLE);
				}
				// Persists the shortened list as JSON under fasset and clears the status flag;
				// commit writes synchronously before the list is redrawn.
				shared.edit().putString("fasset", gson.toJson(assets)).putBoolean("status", false).commit();
				myadapter.notifyDataSetChanged();
				break;
			// This case has no break and falls into default, which only breaks.
			case 6:
				remindview.setVisibility(View.GONE);
				alertdialog=	new AlertDialog.Builder(FavoriteAssetActivity.this)
				.setTitle("提示").setMessage("删除失败").setPositiveButton("确定", null).create();
				alertdialog.show();
			default:
				break;
			}
		}
	};

	// 监听
	class MyOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle bundle = new Bundle();
			// The position from the list view indexes assets directly, so it relies on the adapter
			// showing assets in list order.
			bundle.putSerializable("asset", assets.get(position));
			bundle.putString("type", "recommed");
			Message message = new Message();
			message.what = 4;
			message.setData(bundle);
			handler.sendMessage(message);
		}

	}

	// 适配器
	class MyFavoriteAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ImageLoader imageLoader;
		/**
		 * Position of the row whose delete button was tapped last; the delete thread reads it when
		 * the user confirms.
		 */
		private int index;
		protected DisplayImageOptions options;
		private Dialog deletedialog;

		public MyFavoriteAdapter(LayoutInflater inflater, ImageLoader imageLoader) {
			this.inflater = inflater;
			this.imageLoader = imageLoader;
			// Shows placeholders while loading and for an empty or failed URI. Images are cached
			// in memory and on disk and decoded as RGB_565.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.login_drawable)
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// One confirmation dialog is built once and reused for every row; the item it deletes
			// depends only on index at the moment 是 is pressed.
			deletedialog=new AlertDialog.Builder(FavoriteAssetActivity.this)
			.setTitle("提示").setMessage("是否删除")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Thread(){
						public void run(){
							try{
								// Sends a delete to favorites/<id>. Only HTTP 200 counts as
								// success and sends message 5 with the index; any other code or an
								// exception sends message 6.
								int statuscode=HttpUtil.vodfavoritemethod(getString(R.string.urlstring_vod),
										FavoriteAssetActivity.this, "", "favorites/"+assets.get(index).getId(), "delete");
								if(statuscode==HttpURLConnection.HTTP_OK){
									// Message 5 removes the item on the UI thread, so the handler
									// sees the shortened list.
									handler.sendMessage(handler.obtainMessage(5, index, 0));
								}
								else{
									handler.sendEmptyMessage(6);
								}
							
							}catch(Exception e){
								handler.sendEmptyMessage(6);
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
		}

		@Override
		public int getCount() {
			return assets.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the item; callers use assets directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			View view = convertView;
			AssetViewHolder holder;
			PlayableItem item = assets.get(position);
			// Rows are inflated once and reused through the holder stored in the view tag.
			if (convertView == null) {
				view = inflater.inflate(R.layout.favorite_custom_dateview, parent,false);
				holder = new AssetViewHolder();
				holder.title = (TextView) view.findViewById(R.id.textView);
				holder.imageview = (ImageView) view.findViewById(R.id.imageview);
				holder.timeview=(TextView) view.findViewById(R.id.dateview);
				holder.deleteview=(TextView) view.findViewById(R.id.deleteview);
				view.setTag(holder);
			} else {
				holder = (AssetViewHolder) view.getTag();
			}
			holder.title.setText(item.getTitle());
			// A new listener is set on each bind so that a recycled row reports its current
			// position, not the one it was first built for.
			holder.deleteview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deletedialog.show();
					// show does not block, so index is updated before the user can answer the
					// dialog.
					index=position;
				}
			});
			// A poster URI of nodata hides the image. Visibility is set in both branches because a
			// recycled row may carry the previous item's state.
			if(item.getPosterUri().equals("nodata")){
				holder.imageview.setVisibility(View.GONE);
			}else{
			 holder.imageview.setVisibility(View.VISIBLE);
			 imageLoader
					.displayImage(item.getPosterUri(), holder.imageview, options);
			}
		
			return view;
		}

	}

}
