/*
 * Shows two tabs, one with the server's video-on-demand categories and one with the user's
 * favourites, where each favourite can be deleted. Background threads call HttpUtil, treat the
 * strings "0" and "404" as special results, and parse any other reply through XMLAnalyse into the
 * fields categorys or assetlist. They then post numbered messages to the handler, which updates
 * the views and adapters on the UI thread. Categories are fetched on every onResume, and again on
 * a switch to the first tab while none are held. Favourites are fetched whenever their tab becomes
 * current, and each load or delete rewrites a JSON copy of them in preferences.
 */
package cn.com.mivoria.candytime.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.adapter.MyListAdapter;
import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.candytime.component.SecondMenuFragment;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.ixsavo.entities.Asset;
import cn.com.ixsavo.entities.Category;
import cn.com.ixsavo.entities.ListingResult;
import cn.com.ixsavo.entities.PlayableItem;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ReplayActivity extends BaseActivity {

	private TabHost tabhost;
	private ListView allview, lovelist;
	private SharedPreferences shared;
	private ListingResult<Category> resultlist;
	private List<Category> categorys;
	private List<PlayableItem> assetlist;
	private MyListAdapter alladapter;
	private MyFavoriteAdapter myfavoriteadapter;
	private TextView remindview;
	private ListingResult<PlayableItem> favoritesresult;
	public static final String CLASSSIGN = "replay";
	/**
	 * Static, and assigned in onCreate. The handler and tab listener show or hide it around each
	 * fetch.
	 */
	private static ProgressBar progressbar;
	public static final String FILENAME = "root";

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Runs on the UI thread, so the views are touched only here. Message codes are 1 categories
	 * loaded, 2 favourites loaded, 3 and 6 load failure, 4 and 5 delete success and failure, 7 "0"
	 * result on the onResume or favourites fetch, and 8 "0" result on the tab fetch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Gson gson = new Gson();
			// Every message, including the delete results, ends the loading state first.
			progressbar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				remindview.setVisibility(View.GONE);
				if (tabhost.getCurrentTabTag().equals("allcollect")) {
					lovelist.setVisibility(View.GONE);
				}
				// Hands the adapter the list the worker thread just put in categorys, since the
				// thread replaces that field rather than filling the adapter's list.
				alladapter.setData(categorys);
				alladapter.notifyDataSetChanged();

				break;
			case 2:
				remindview.setVisibility(View.GONE);
				lovelist.setVisibility(View.VISIBLE);
				myfavoriteadapter.setData(assetlist);
				myfavoriteadapter.notifyDataSetChanged();
				// The favourites are stored as JSON under "fasset" in the "favoriteasset"
				// preferences, with "status" set to false.
				shared.edit().putString("fasset", gson.toJson(assetlist)).putBoolean("status", false).commit();
				break;
			case 3:
				if (tabhost.getCurrentTabTag().equals("allcollect")) {
					allview.setVisibility(View.GONE);
				}
				if (tabhost.getCurrentTabTag().equals("lovecollect")) {
					lovelist.setVisibility(View.GONE);
				}
				if (!remindview.isShown()) {
					remindview.setVisibility(View.VISIBLE);
				}
				remindview.setText("加载失败.....");
				break;
			case 4:
				new AlertDialog.Builder(ReplayActivity.this).setTitle("提示").setMessage("删除成功")
						.setPositiveButton("确定", null).create().show();
				// The item at the row sent by the delete thread is removed here on the UI thread
				// from assetlist, which is the list given to the adapter in case 2. So a notify is
				// enough to refresh the rows, and the cache is rewritten without the item.
				assetlist.remove(msg.arg1);
				shared.edit().putString("fasset", gson.toJson(assetlist)).putBoolean("status", false).commit();
				myfavoriteadapter.notifyDataSetChanged();
				break;
			case 5:
				remindview.setVisibility(View.GONE);
				new AlertDialog.Builder(ReplayActivity.this).setTitle("提示").setMessage("删除失败")
						.setPositiveButton("确定", null).create().show();
				break;
			case 6:
				if (tabhost.getCurrentTabTag().equals("allcollect")) {
					allview.setVisibility(View.GONE);
				}
				if (tabhost.getCurrentTabTag().equals("lovecollect")) {
					lovelist.setVisibility(View.GONE);
				}
				if (!remindview.isShown()) {
					remindview.setVisibility(View.VISIBLE);
				}
				remindview.setText("加载失败.....");

				break;
			case 7:
				if (!remindview.isShown()) {
					remindview.setVisibility(View.VISIBLE);
				}
				remindview.setText("亲，没有收藏节目。。。");
				break;
			case 8:
				if (!remindview.isShown()) {
					remindview.setVisibility(View.VISIBLE);
				}
				// This case has no break and falls into default, which only breaks.
				remindview.setText("获取目录为空");
			default:
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_replay_layout);
		categorys = new ArrayList<Category>();
		myfavoriteadapter = new MyFavoriteAdapter(getLayoutInflater(), ImageLoader.getInstance());
		// The adapter starts with an empty list. Loaded categories reach it only through setData
		// in message 1.
		alladapter = new MyListAdapter(getLayoutInflater(), categorys, ImageLoader.getInstance());

		progressbar = (ProgressBar) findViewById(R.id.progress_bar);
		progressbar.setVisibility(View.VISIBLE);
		// View.setAlpha exists only from API 11, so older devices skip it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			progressbar.setAlpha(30.0f);
		}
		shared = getSharedPreferences("favoriteasset", Context.MODE_PRIVATE);
		TextView textview = (TextView) findViewById(R.id.phone_title_back);
		ImageView imageview = (ImageView) findViewById(R.id.titleSearch);
		imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ReplayActivity.this, SearchActivity.class);
				startActivity(intent);

			}
		});
		remindview = (TextView) findViewById(R.id.remind_textview);
		textview.setVisibility(View.GONE);
		TextView settingview = (TextView) findViewById(R.id.phone_title_setting);
		settingview.setVisibility(View.GONE);
		TextView titleview = (TextView) findViewById(R.id.phone_title_text);
		titleview.setText("节目点播");
		tabhost = (TabHost) findViewById(android.R.id.tabhost);
		TabWidget tabwidget = (TabWidget) findViewById(android.R.id.tabs);
		allview = (ListView) findViewById(R.id.alllistview);
		lovelist = (ListView) findViewById(R.id.lovelistview);
		// The lists are created again here, so the activity's fields no longer refer to the list
		// passed to alladapter above. That is why message 1 calls setData.
		categorys = new ArrayList<Category>();
		assetlist = new ArrayList<PlayableItem>();
		HelpUtil.setTabWidgetTitle(tabwidget, 20, Color.WHITE);
		tabhost.setup();
		tabhost.addTab(tabhost.newTabSpec("allcollect")
				.setIndicator(
						HelpUtil.createtabView(this, R.layout.phone_replay_tabtitle_all_layout, tabwidget,
								R.drawable.phone_replay_all_selector)).setContent(R.id.alllistview));
		tabhost.addTab(tabhost.newTabSpec("lovecollect")
				.setIndicator(
						HelpUtil.createtabView(this, R.layout.phone_replay_tabtitle_lovelayout, tabwidget,
								R.drawable.phone_replay_love_selector)).setContent(R.id.lovelistview));

		tabhost.setCurrentTabByTag("allcollect");

		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				if (remindview.getVisibility() == View.VISIBLE) {
					remindview.setVisibility(View.GONE);
				}
				if (tabId.equals("allcollect")) {
					allview.setVisibility(View.VISIBLE);
					lovelist.setVisibility(View.GONE);
					if (remindview.getVisibility() == View.VISIBLE) {
						remindview.setVisibility(View.GONE);

					}

					// Categories are fetched only while none are held, so returning to this tab
					// after a load costs no request.
					if (categorys.size() == 0) {
						progressbar.setVisibility(View.VISIBLE);
						new Thread() {
							@Override
							public void run() {
								String[] request = { "root",
										getResources().getString(R.string.urlstring_vod), "ROOT", "categories" };
								try {
									String xmlstring = HttpUtil.vodroot(request[1], ReplayActivity.this,
											request[2], request[3]);
									// Each HttpUtil call can return "0" or "404" instead of XML.
									// This tab maps "0" to message 8 and "404" or any exception to
									// message 6.
									if (!xmlstring.equals("0") && !xmlstring.equals("404")) {
										resultlist = XMLAnalyse.analysemethod(new ByteArrayInputStream(xmlstring
												.getBytes()));
										categorys = resultlist.getItems();
										handler.sendEmptyMessage(1);
									} else if (xmlstring.equals("404")) {
										handler.sendEmptyMessage(6);
									} else if (xmlstring.equals("0")) {
										handler.sendEmptyMessage(8);

									}
								} catch (Exception e) {
									handler.sendEmptyMessage(6);
								}
							}
						}.start();
					} else {
						progressbar.setVisibility(View.GONE);
						remindview.setVisibility(View.GONE);
					}
				}
				// Unlike the categories, favourites are fetched on every switch to this tab. The
				// list stays hidden until message 2 shows it.
				if (tabId.equals("lovecollect")) {
					lovelist.setVisibility(View.GONE);
					progressbar.setVisibility(View.VISIBLE);
					loadfavorites();

				}

			}
		});

		textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops the SecondMenuFragment pushed by a category click, because those
				// transactions are added to the back stack.
				getSupportFragmentManager().popBackStack();

			}
		});

		allview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Here position indexes categorys, which matches the rows once message 1 has given
				// that same list to the adapter.
				Category category = categorys.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("category", category);
				bundle.putBoolean("root", true);
				bundle.putString("type", category.getTitle());

				// The fragment is added over R.id.fragment, not replaced, and goes on the back
				// stack so that back removes it. commitAllowingStateLoss lets the commit run even
				// after the activity state has been saved.
				getSupportFragmentManager().beginTransaction()
						.add(R.id.fragment, SecondMenuFragment.getinstance(bundle), "root")
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null)
						.commitAllowingStateLoss();
			}
		});
		lovelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The cast requires each favourite parsed by XMLAnalyse.getlistingitems to be an
				// Asset, or it throws ClassCastException.
				Asset asset = (Asset) assetlist.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("asset", asset);
				bundle.putString("type", "replay");
				Intent intent = new Intent(ReplayActivity.this, ReplayDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();
		// This fetch runs on each resume, whichever tab is current. Here "0" gives message 7, the
		// no-favourites text, and "404" or an exception gives message 3.
		new Thread() {
			public void run() {
				try {

					String[] request = { "root", getResources().getString(R.string.urlstring_vod), "ROOT",
							"categories" };
					String xmlstring = HttpUtil.vodroot(request[1], ReplayActivity.this,
							request[2], request[3]);
					if (xmlstring.equals("0")) {
						handler.sendEmptyMessage(7);
					} else if (xmlstring.equals("404")) {
						handler.sendEmptyMessage(3);
					} else {
						resultlist = XMLAnalyse.analysemethod(new ByteArrayInputStream(xmlstring.getBytes()));
						categorys = resultlist.getItems();
						handler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
		if (alladapter != null) {
			allview.setAdapter(alladapter);
		}
		if (myfavoriteadapter != null) {
			lovelist.setAdapter(myfavoriteadapter);
		}
		// Resuming on the favourites tab also reloads them, because onTabChanged does not fire
		// when the tab stays the same.
		if (tabhost.getCurrentTabTag().equals("lovecollect")) {
			progressbar.setVisibility(View.VISIBLE);
			loadfavorites();
		}
	}

	/**
	 * Asks the favourites endpoint for only Id, Title, PosterUri and AvailabilityStartUtc. "0"
	 * gives message 7, "404" or any exception gives message 3, and any other reply is parsed into
	 * assetlist and given to the adapter by message 2.
	 */
	public void loadfavorites() {

		new Thread() {
			public void run() {
				try {
					String assetcolletstring = HttpUtil.vodusermethod(getString(R.string.urlstring_vod),
							ReplayActivity.this, "?$select=Id,Title,PosterUri,AvailabilityStartUtc", "favorites");
					if (assetcolletstring.equals("0") || assetcolletstring.equals("404")) {

						if (assetcolletstring.equals("0")) {
							handler.sendEmptyMessage(7);
						} else if (assetcolletstring.equals("404")) {
							handler.sendEmptyMessage(3);
						}
					} else {
						favoritesresult = XMLAnalyse.getlistingitems(assetcolletstring);
						assetlist = favoritesresult.getItems();
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops messages still queued for this handler. A thread still running can post again
		// afterwards.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Favourite rows, each with a delete button. One confirmation dialog is built once and shared
	 * by all rows, and it learns which row to delete through index.
	 */
	class MyFavoriteAdapter extends BaseAdapter {

		private List<PlayableItem> data;
		private LayoutInflater inflater;
		private AssetViewHolder assetholder;
		private ImageLoader imageLoader;
		protected DisplayImageOptions options;
		/**
		 * Written by a row's delete click and read by the dialog's worker thread when the user
		 * confirms.
		 */
		private int index;
		private Dialog deletedialog;

		public MyFavoriteAdapter(LayoutInflater inflater, ImageLoader imageloader) {
			this.inflater = inflater;
			this.imageLoader = imageloader;
			data = new ArrayList<PlayableItem>();
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.login_drawable)
					.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			// The dialog is not shown here, only created. Confirming sends a delete request for
			// favorites/ plus the item's id. HTTP 200 posts message 4 with the row in arg1, and
			// any other code or exception posts message 5.
			deletedialog = new AlertDialog.Builder(ReplayActivity.this).setTitle("提示").setMessage("是否删除")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							new Thread() {
								public void run() {
									try {
										int code = HttpUtil.vodfavoritemethod(getString(R.string.urlstring_vod),
												ReplayActivity.this, "", "favorites/"
														+ assetlist.get(index).getId(), "delete");
										if (code == HttpURLConnection.HTTP_OK) {
											// The row is removed and the rows refreshed when
											// message 4 arrives on the UI thread.
											handler.obtainMessage(4, index, 0).sendToTarget();

										} else {
											handler.sendEmptyMessage(5);
										}
									} catch (Exception e) {
										handler.sendEmptyMessage(5);
									}
								};
							}.start();
						}
					}).setNegativeButton("否", null).create();
		}

		@Override
		public int getCount() {

			return data.size();
		}

		/**
		 * Returns the position, not the item. The click listeners look rows up in the activity's
		 * lists instead.
		 */
		@Override
		public Object getItem(int arg0) {

			return arg0;
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final PlayableItem asset = data.get(position);

			// A recycled row keeps its holder as the view tag, so each subview is looked up only
			// once per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.favorite_custom_dateview, parent, false);
				assetholder = new AssetViewHolder();
				assetholder.title = (TextView) convertView.findViewById(R.id.textView);
				assetholder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
				assetholder.timeview = (TextView) convertView.findViewById(R.id.dateview);
				assetholder.deleteview = (TextView) convertView.findViewById(R.id.deleteview);
				convertView.setTag(assetholder);
			} else {
				assetholder = (AssetViewHolder) convertView.getTag();
			}
			assetholder.title.setText(asset.getTitle());
			// A new listener is set on each bind, because a recycled row must capture its current
			// position.
			assetholder.deleteview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// show() does not block, so index is set well before the user can press "是".
					deletedialog.show();
					index = position;

				}
			});
			// The value "nodata" hides the poster. Any other value is loaded through the universal
			// image loader with the options built in the constructor.
			if (asset.getPosterUri().equals("nodata")) {
				assetholder.imageview.setVisibility(View.GONE);
			} else {
				// a recycled row may have had its poster hidden
				assetholder.imageview.setVisibility(View.VISIBLE);
				imageLoader.displayImage(asset.getPosterUri(), assetholder.imageview, options);
			}

			return convertView;
		}

		public List<PlayableItem> getData() {
			return data;
		}

		public void setData(List<PlayableItem> data) {
			this.data = data;
		}

	}

	/**
	 * Holds one row's subviews. It is static so it keeps no reference to the activity.
	 */
	public static class AssetViewHolder {
		public TextView title;
		public ImageView imageview;
		public TextView timeview;
		public TextView deleteview;

	}

}
