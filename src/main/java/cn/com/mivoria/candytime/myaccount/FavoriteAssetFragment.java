/*
 * Shows the user's favourite VOD items and lets the user open or delete each one. Every onResume
 * starts MyRunnable on a new thread; it fetches the favourites and maps the reply to handler
 * codes: 1 carries the XML, 2 means load failure and 3 means an empty list. The handler parses the
 * XML into assets, which MyFavoriteAdapter renders. A row's delete button records the row in index
 * and shows a confirmation dialog; its worker sends a DELETE request and posts 5 or 6. On code 5
 * the item is removed from assets and the remaining list is saved as JSON. A row click is routed
 * through handler code 4 to open ReplayDetailActivity. assets is read by worker threads, but it is
 * only replaced or shrunk inside the handler on the main thread.
 */
package cn.com.mivoria.candytime.myaccount;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.ReplayActivity;
import cn.com.mivoria.candytime.activity.ReplayDetailActivity;
import cn.com.mivoria.candytime.base.BaseFragment;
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

/**
 * 收藏节目
 */
public class FavoriteAssetFragment extends BaseFragment{
	
	public static String TAG="asset";
	private ListView listview;
	private List<PlayableItem> assets;
	private ListingResult<PlayableItem> result;
	private TextView remindview;
	private MyFavoriteAdapter myadapter;
	private SharedPreferences shared;
	
	public static LinearLayout head;
	
	/**
	 * 加载页面
	 */
	public static AssetFragment getinstance(Bundle bundle) {
		AssetFragment assetfragment=new AssetFragment();
		assetfragment.setArguments(bundle);
		return assetfragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting with an empty list lets the adapter report zero rows before the first load
		// arrives.
		assets = new ArrayList<PlayableItem>();
		// The list left after a successful delete is written to this preferences file in case 5.
		shared = this.getActivity().getSharedPreferences("favoriteasset", Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.phone_customset_favorits,container,false);
		result = new ListingResult<PlayableItem>();
		remindview = (TextView) view.findViewById(R.id.remind_textview);
		TextView titleview = (TextView) view.findViewById(R.id.phone_title_text);
		view.findViewById(R.id.titleSearch).setVisibility(View.GONE);
		view.findViewById(R.id.phone_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		listview = (ListView) view.findViewById(R.id.replay_asset_list);
		titleview.setText("\u8282\u76ee\u6536\u85cf");
		// The adapter is created here but only attached to the list once data arrives in case 1.
		myadapter=new MyFavoriteAdapter(getActivity().getLayoutInflater(),ImageLoader.getInstance());
		view.setOnClickListener(null);
		// The progress dialog shown here is dismissed by whichever message the handler receives
		// first.
		dialog.show();
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The favourites are fetched again each time the fragment resumes, for example after
		// returning from the detail screen.
		new Thread(new MyRunnable()).start();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A result that arrives after the fragment has left its activity is dropped.
			if(getActivity()==null)
				return;
			Gson gson = new Gson();
			dialog.dismiss();
			switch (msg.what) {
			case 1:
				String xml = msg.getData().getString("result");
				listview.setAdapter(myadapter);
				try {
					// If parsing fails, the stack trace is printed and result keeps its earlier
					// value, which is the empty ListingResult set in onCreateView or the result of
					// a previous load.
					result = XMLAnalyse.getlistingitems(xml);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				listview.setVisibility(View.VISIBLE);
				assets=result.getItems();
				myadapter.notifyDataSetChanged();
				// Row clicks are only enabled after a successful load.
				listview.setOnItemClickListener(new MyOnItemClickListener());
				break;
			case 2:
				remindview.setText("\u52a0\u8f7d\u5931\u8d25...");
				remindview.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				break;
			case 3:
				listview.setVisibility(View.GONE);
				remindview.setText("\u6ca1\u6709\u6536\u85cf\u559c\u7231\u7684\u8282\u76ee....");
				remindview.setVisibility(View.VISIBLE);
				break;
			case 4:
				Intent intent=new Intent(FavoriteAssetFragment.this.getActivity(),ReplayDetailActivity.class);
				// The bundle from MyOnItemClickListener, holding the asset and its type, is passed
				// on to the detail activity.
				intent.putExtras(msg.getData());
				startActivity(intent);
				break;
			case 5:
				new AlertDialog.Builder(getActivity()).setTitle("\u63d0\u793a").setMessage("\u5220\u9664\u6210\u529f")
				.setPositiveButton("\u786e\u5b9a", null).create().show();
				// The item is removed here on the main thread; the count after removal decides
				// between the empty notice and the list.
				assets.remove(msg.arg1);
				// getCount reads assets.size(), so it already reflects the removal; deleting the
				// last of one item gives 0 and shows the empty notice.
				if(myadapter.getCount()==0) {
					remindview.setVisibility(View.VISIBLE);
					remindview.setText("\u6ca1\u6709\u6536\u85cf\u559c\u7231\u7684\u8282\u76ee....");
					listview.setVisibility(View.GONE);
				}else if (myadapter.getCount()>0) {
					listview.setVisibility(View.VISIBLE);
				}
				// The remaining list is stored as JSON under fasset, with status set to false.
				shared.edit().putString("fasset", gson.toJson(assets)).putBoolean("status", false).commit();
				myadapter.notifyDataSetChanged();
				break;
			case 6:
				// After a failed delete the list is left unchanged; only the failure dialog is
				// shown.
				remindview.setVisibility(View.GONE);
				new AlertDialog.Builder(getActivity()).setTitle("\u63d0\u793a").setMessage("\u5220\u9664\u5931\u8d25")
				.setPositiveButton("\u786e\u5b9a", null).create().show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 加载数据
	 */
	class MyRunnable implements Runnable {
		
		@Override
		public void run() {
			try {
				Message message = Message.obtain();
				Bundle bundle = new Bundle();
				// Requests the favorites resource of the VOD service, selecting only the Id,
				// Title, PosterUri and AvailabilityStartUtc fields.
				String result = HttpUtil.vodusermethod(FavoriteAssetFragment.this.getString(R.string.urlstring_vod),FavoriteAssetFragment.this.getActivity(),"?$select=Id,Title,PosterUri,AvailabilityStartUtc","favorites");
				// The strings "0" and "404" are reply codes from HttpUtil; any other string is
				// taken to be the XML body. A null reply would throw here and be reported as code
				// 2.
				if (!result.equals("0")&&!result.equals("404")) {
					bundle.putString("result", result);
					message.setData(bundle);
					message.what=1;
					handler.sendMessage(message);
				}else if(result.equals("404")) {
					handler.sendEmptyMessage(2);
				}else if(result.equals("0")) {
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
			}
		}

	}
	/**
	 * 收藏节目的适配器
	 */
	class MyFavoriteAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private ImageLoader imageLoader;
		protected DisplayImageOptions options;
		private Dialog deletedialog;
		/**
		 * Position of the row whose delete button was pressed last; the single shared delete
		 * dialog acts on this row.
		 */
		private int index;

		public MyFavoriteAdapter(LayoutInflater inflater,ImageLoader imageLoader) {
			this.inflater=inflater;
			this.imageLoader = imageLoader;
			// Rows show placeholder images while a poster loads, when the URI is empty and on
			// failure; posters are cached in memory and on disk and decoded as RGB_565.
			options=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.login_drawable).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			// A single dialog serves every row; the row is taken from index when the worker runs,
			// not when the dialog is built.
			deletedialog = new AlertDialog.Builder(getActivity()).setTitle("\u63d0\u793a").setMessage("\u662f\u5426\u5220\u9664").setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Thread(){
						@Override
						public void run() {
							try {
								// Only HTTP 200 counts as deleted, and only then is the item
								// removed locally, by message 5.
								if(HttpUtil.vodfavoritemethod(getString(R.string.urlstring_vod), getActivity(), "", "favorites/"+assets.get(index).getId(), "delete")==HttpURLConnection.HTTP_OK) {
									// index goes along as arg1 so that the handler removes the
									// same position.
									handler.obtainMessage(5, index, 0).sendToTarget();
								}else {
									handler.sendEmptyMessage(6);
								}
							} catch (Exception e) {
								handler.sendEmptyMessage(6);
							}
						}
					}.start();
				};
			}).setNegativeButton("\u5426", new DialogInterface.OnClickListener() {
				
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
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final PlayableItem item=assets.get(position);
			ReplayActivity.AssetViewHolder assetholder;
			// Rows are inflated only when there is no recycled view; otherwise the holder stored
			// in the view's tag is reused.
			if(convertView==null) {
				convertView = inflater.inflate(R.layout.favorite_custom_dateview, parent, false);
				assetholder = new ReplayActivity.AssetViewHolder();
				assetholder.title=(TextView) convertView.findViewById(R.id.textView);
				assetholder.imageview=(ImageView) convertView.findViewById(R.id.imageview);
				assetholder.timeview=(TextView) convertView.findViewById(R.id.dateview);
				assetholder.deleteview=(TextView) convertView.findViewById(R.id.deleteview);
				convertView.setTag(assetholder);
			}else {
				assetholder = (ReplayActivity.AssetViewHolder) convertView.getTag();
			}
			assetholder.title.setText(item.getTitle());
			// The listener is replaced on every bind so that it captures this row's current
			// position rather than the position of the row the view was last used for.
			assetholder.deleteview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deletedialog.show();
					index = position;
				}
			});
			// The poster URI nodata marks an item without a poster, and its image view is hidden.
			if (item.getPosterUri().equals("nodata")){
				assetholder.imageview.setVisibility(View.GONE);
			}else {
				// recycled rows may have had their poster hidden
				assetholder.imageview.setVisibility(View.VISIBLE);
				imageLoader.displayImage(item.getPosterUri(), assetholder.imageview,options);
			}
			return convertView;
		}
	}
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("asset", assets.get(position));
			bundle.putString("type", "recommed");
			Message message = new Message();
			message.what = 4;
			message.setData(bundle);
			handler.sendMessage(message);

		}
	}
}
