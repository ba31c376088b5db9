/*
 * Drives the phone channel screen, which has two tabs: every playable channel, loaded page by page
 * from an HTTP listing, and the user's favourites, kept as JSON in ConfigCache. onCreate
 * initialises the DRM client, builds the tabs and binds the adapters, and onResume re-reads the
 * paired set-top device and starts any reload that is needed. Background threads do the network
 * work: MyRunable fetches pages, MyRemoteRunnabe sends remote-key requests, and a phone-play
 * thread checks playability. Each reports back through MyHandler on the main thread. The two
 * static fields channellist and channelmap are shared by the adapters, handler and scroll logic.
 */
package cn.com.mivoria.candytime.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.mivoria.videoplayer.PlaybackActivity;
import cn.com.mivoria.widget.ChannelProgramsFragment;
import cn.com.ixsavo.entities.Channel;
import cn.com.ixsavo.entities.ChannelMap;
import cn.com.ixsavo.entities.CompanionDevice;
import cn.com.ixsavo.entities.UserEntity;

import com.brivolor.drmdlc.api.DxDrmDlc;
import com.brivolor.drmdlc.api.DxLogConfig;
import com.brivolor.drmdlc.api.exceptions.DrmClientInitFailureException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道页
 */
public class ChannelActivity extends BaseActivity implements
		OnScrollListener {
	/**
	 * Static so that MyHandler, a static class, can reach it directly. setlistenerandadapter
	 * replaces it on every onCreate.
	 */
	private static MyChannelAdapter myadapter;
	private MyChannelAdapter favoriteadapter;
	/**
	 * Favourite channels. onCreate, onResume and the favourites-tab switch replace it wholesale
	 * from the CHANNELFAVORITE cache, and each add or delete writes the whole list back as JSON.
	 */
	public static List<Channel> lovelist;
	private ListView listview;
	private TextView backview;
	private boolean isLastRow;
	private Bundle bundle;
	private TextView remindview;
	private ListView favoriteview;
	private ProgressDialog pdialog;
	/**
	 * Loaded channels in ChannelNumber order. A LISTONE reply replaces the list, each LISTTWO page
	 * is appended to it, and CHANNELSIZEZERO clears it. Row positions in the all-channels list
	 * index straight into it.
	 */
	private static List<Channel> channellist;
	private MyHandler myhandler;
	private TabHost host;
	/**
	 * The most recently parsed page. Its getTotalCount bounds the load-more paging in
	 * onScrollStateChanged.
	 */
	private static ChannelMap<Channel> channelmap;
	/**
	 * Set-top box that remote-key requests go to. initdata assigns it on background threads, so it
	 * can change after onResume returns, and it is null when no device answered the probe.
	 */
	private CompanionDevice device;
	private ImageView imageview;
	/**
	 * Tab tag for the all-channels list. It is also passed to MyChannelAdapter to pick that list
	 * as the data source.
	 */
	final String CHANNELTYPE = "all";
    public static final String CHANNELFAVORITE="channelfavorite";

	// 收藏频道的标签
	public static final String FAVORITETYPE = "love";

	// 记录收藏频道的下标
	private int tempindex;
	// 分类标识
	public static final String CLASSSIGN = "cate";

	// Handler消息的分类
	private final static int LISTONE = 1;
	/**
	 * Handler message codes. LISTONE and LISTTWO double as the MyOnItemClickListener kind and as
	 * the MyRunable type, and that type becomes the reply message's what.
	 */
	private final static int LISTTWO = 2;
	private final static int LISTCHANGE = 0;
	private final static int SHOWPROGRAMS = 3;
	private final static int CANTPLAY = 4;
	private final static int NOCHANNEL = 6;
	private final static int CHANNELSIZEZERO = 10;
	private final static int CANTPHONE = 11;
	private final static int RESPONSESUCCESS = 204;
	private final static int LOVEISZERO = 7;
	private final static int FAVORITEHIDE = 8;

	// 频道项点击事件的分类
	private final static int CONST_REMOTE_TYPE = 1;
	/**
	 * Actions a MyChannelListener performs, chosen when getView creates it for a row widget.
	 */
	private final static int CONST_FAVORITE_TYPE = 2;
	private final static int CONST_DELETEFAVORITE_TYPE = 3;
	private final static int CONST_PHONEPLAY_TYPE = 4;

	// 每次请求的频道数量
	private final static int TOPONE = 100;
	/**
	 * Page sizes: the first request asks for 100 channels, and each scroll-triggered request after
	 * it asks for 40.
	 */
	private final static int TOPTWO = 40;

	/**
	 * Written onto the device before every probe and remote-key request.
	 */
	private static final String PORT = "53208";
	private static final int DX_MEMORY_LOG_SIZE_IN_KBYTES = 8;

	private SharedPreferences sharedpreferences;
	private static final String CUSTOM = "main_custom";

	private String sextend ;
	private CompanionDevice paireddevice;
	private UserEntity userentity;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lovelist = new ArrayList<Channel>();
		setContentView(R.layout.phone_channel_layout);

		// InitException Catcher
		sharedpreferences = getSharedPreferences(CUSTOM, MODE_PRIVATE);

		// The two flags start pessimistic and are flipped only after DRM initialisation returns.
		// If an unchecked exception escapes getDxDrmDlc, onCreate stops there and
		// is_personalization_crash stays true. A caught DrmClientInitFailureException still lets
		// both flags be flipped to success.
		sharedpreferences.edit()
				.putBoolean("is_personalization_crash", true)
				.commit();// default is a initialization exception occurs

		sharedpreferences.edit()
				.putBoolean("personalization_status", false)
				.commit();// default is a fail status

		try {
			// Initialises the DRM client with info-level logging and an 8 KB memory log. The
			// returned instance is not kept.
			DxDrmDlc.getDxDrmDlc(this,new DxLogConfig(  
			        DxLogConfig.LogLevel.Info,   
			        DX_MEMORY_LOG_SIZE_IN_KBYTES)) ;
		} catch (DrmClientInitFailureException e) {  
			e.printStackTrace();
		}
		
		// Reached only when DRM setup returns or throws the caught init failure.
		sharedpreferences.edit()
				.putBoolean("is_personalization_crash", false)
				.commit();

		// Personalization
		sharedpreferences.edit()
				.putBoolean("personalization_status", true)
				.commit();
		
		// 初始化成员

		channellist = new ArrayList<Channel>();

		bundle = new Bundle();
		myhandler = new MyHandler(this);
		TextView titleview=(TextView)findViewById(R.id.phone_title_setting);
		titleview.setVisibility(View.GONE);
		titleview=(TextView)findViewById(R.id.phone_title_text);
		titleview.setText(getResources().getString(
				R.string.phone_channel_header_title));
		remindview = (TextView) findViewById(R.id.remind_textview);
		pdialog = new ProgressDialog(ChannelActivity.this);
		pdialog.setCancelable(true);
		pdialog.setMessage("正在努力加载....");
		backview = (TextView) findViewById(R.id.phone_title_back);
		favoriteview = (ListView) findViewById(R.id.lovechannellistview);
		listview = (ListView) findViewById(R.id.allchannellist);
		imageview = (ImageView) findViewById(R.id.titleSearch);
        // Seeds the favourites from the cache before any adapter exists. If there is no cached
        // value, lovelist stays the empty list created above.
        String lovecachestr = ConfigCache.getAptoticUrlCache(CHANNELFAVORITE);
        if(lovecachestr != null){
            Type type = new TypeToken<List<Channel>>(){}.getType();
            Gson gson = new Gson();
            lovelist = gson.fromJson(lovecachestr, type);
        }

		host = (TabHost) findViewById(android.R.id.tabhost);
		TabWidget tabwidget = (TabWidget) findViewById(android.R.id.tabs);
		host.setup();

		// Both tabs share one indicator layout and differ only in their selector drawable. Each
		// tab shows one of the two ListViews that are already in the layout.
		host.addTab(host
				.newTabSpec(CHANNELTYPE)
				.setIndicator(
						HelpUtil.createtabView(
								this,
								R.layout.phone_replay_tabtitle_lovelayout,
								tabwidget, R.drawable.phone_channel_all_selector))
				.setContent(R.id.allchannellist));

		host.addTab(host
				.newTabSpec(FAVORITETYPE)
				.setIndicator(
						HelpUtil.createtabView(
								this,
								R.layout.phone_replay_tabtitle_lovelayout,
								tabwidget, R.drawable.phone_channel_love_selector))
				.setContent(R.id.lovechannellistview));

		host.setCurrentTabByTag(CHANNELTYPE);
		// Runs only when the user switches tabs. setCurrentTabByTag(CHANNELTYPE) comes before this
		// listener is set, so it does not fire for the initial tab.
		host.setOnTabChangedListener(new OnTabChangeListener() {
            
            @Override
            public void onTabChanged(String tabId) {
                if (remindview.getVisibility() == View.VISIBLE) {//防止在切换tab的时候都提示错误信息
                    remindview.setVisibility(View.GONE);
                }
                // Loads page one only if nothing is loaded yet, hiding the list until the LISTONE
                // or NOCHANNEL reply shows it again.
                if (tabId.equals(CHANNELTYPE) && channellist.size() == 0) {
                    listview.setVisibility(View.GONE);
                    pdialog.show();
                    new Thread(new MyRunable(0, LISTONE, TOPONE)).start();
                }
                
                // Re-reads favourites each time the tab is shown, because adds and deletes go
                // through the cache.
                if (tabId.equals(FAVORITETYPE)) {
                    String lovecachestr = ConfigCache.getAptoticUrlCache(CHANNELFAVORITE);
                    if(lovecachestr != null){
                        Type type = new TypeToken<List<Channel>>(){}.getType();
                        Gson gson = new Gson();
                        lovelist = gson.fromJson(lovecachestr, type);
                        favoriteadapter.notifyDataSetChanged();
                        if (pdialog.isShowing()) {
                            pdialog.dismiss();
                        }
                        myhandler.sendEmptyMessage(FAVORITEHIDE);
                    }
                    // With no favourites, LOVEISZERO shows the hint in place of the list. The
                    // progress dialog shown here is dismissed by the handler, which dismisses it
                    // for every message.
                    if (lovelist.size() == 0){
                        pdialog.show();
                        myhandler.sendEmptyMessage(LOVEISZERO);
                    }
                }

            }

        });
		setlistenerandadapter();

	}

	/**
	 * Finds a remote target. The device saved under MyService.SHAREDNAME comes first, then the
	 * paired device under "userpair". Either one is probed with a "hello" key request on a
	 * background thread. Any exception reading preferences is only logged.
	 */
	public void initdata() {
		try {

			userentity = HelpUtil.getUserEntity(getSharedPreferences(
					"custom", Context.MODE_PRIVATE),
					"userentity");

			device = HelpUtil.sqlitdevice(getSharedPreferences(
					MyService.SHAREDNAME, Context.MODE_PRIVATE));

			// No saved device, so try the paired one. device is set only when its probe returns
			// HTTP 200, so until the thread finishes, device stays null.
			if (device == null) {
				paireddevice = HelpUtil
						.getdevicemessage(getSharedPreferences(
								"userpair", Context.MODE_PRIVATE));
				if (paireddevice != null) {

					// The network probe runs off the main thread. Its result is written straight
					// into the device field, with no message to the handler.
					Thread thr = new Thread() {
						public void run() {
							paireddevice.setPort(PORT);
							if (SlidTabUtil.remotekeyrequest("hello",
									paireddevice) == HttpURLConnection.HTTP_OK) {

								device = paireddevice;
							} else {
								device = null;
							}
						};
					};
					thr.start();

				}
			} else {
				// The saved device is assigned right away, then dropped if its probe returns
				// anything other than HTTP 200.
				Thread thr = new Thread() {
					public void run() {
						device.setPort(PORT);
						if (SlidTabUtil.remotekeyrequest("hello", device) != HttpURLConnection.HTTP_OK) {
							device = null;
						}

					};
				};
				thr.start();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initdata();

		// Reattaches the adapters only if a list has lost its adapter, so scroll position and data
		// survive an ordinary resume.
		if (myadapter != null) {
			if (listview.getAdapter() == null) {
				listview.setAdapter(myadapter);
			}
		}

		if (favoriteadapter != null) {
			if (favoriteview.getAdapter() == null) {
				favoriteview.setAdapter(favoriteadapter);
			}
		}

		remindview.setVisibility(View.GONE);

		// Favourites tab: reload from the cache and show the hint when the list is empty.
		// All-channels tab: reload page one when the list is empty or when no first-page result
		// has been saved under "channellist" in the "custom" preferences.
		if (host.getCurrentTabTag().equals(FAVORITETYPE)) {	
		    String lovecachestr = ConfigCache.getAptoticUrlCache(CHANNELFAVORITE);
            if(lovecachestr != null){
                Type type = new TypeToken<List<Channel>>(){}.getType();
                Gson gson = new Gson();
                lovelist = gson.fromJson(lovecachestr, type);
                favoriteadapter.notifyDataSetChanged();
            }
		
			if (lovelist.size() == 0) {
				remindview
						.setText(Html
								.fromHtml("<p><font size='11' color='#C8C8C8'>没有收藏的频道,如需收藏频道，<br>请切换选项卡到全部频道</font></p>"));
				remindview.setVisibility(View.VISIBLE);
			}
		} else if (host.getCurrentTabTag().equals(CHANNELTYPE) && (channellist.size() == 0 || getSharedPreferences("custom", MODE_PRIVATE).getString("channellist", null) == null)) {
			pdialog.show();
			new Thread(new MyRunable(0, LISTONE, TOPONE)).start();
		}
	}

	// 设置adapter，设置listener
	public void setlistenerandadapter() {

		backview.setVisibility(View.GONE);
		// One adapter class serves both lists, and its type string picks whether rows come from
		// lovelist or channellist.
		myadapter = new MyChannelAdapter(CHANNELTYPE);
		favoriteadapter = new MyChannelAdapter(FAVORITETYPE);

		// 绑定全部频道列表的widget的响应
		listview.setOnItemClickListener(new MyOnItemClickListener(LISTONE));
		imageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				intent.setClass(ChannelActivity.this, SearchActivity.class);

				startActivity(intent);

			}
		});
		// 绑定收藏列表的widget的响应
		favoriteview
				.setOnItemClickListener(new MyOnItemClickListener(LISTTWO));
		// Only the all-channels list gets this activity as a scroll listener, so only it pages in
		// more data.
		favoriteview.setAdapter(favoriteadapter);

		listview.setAdapter(myadapter);
		listview.setOnScrollListener(this);
	}

	// Toast 显示收藏成功的消息
	private void showtoast() {
		// Adds the favourites icon as the first child of the toast's own view. This relies on that
		// view being a LinearLayout.
		Toast toast = Toast.makeText(ChannelActivity.this, "收藏成功", Toast.LENGTH_SHORT);
		// 设置Toast的显示位置
		toast.setGravity(Gravity.CENTER, 0, 0);
		// 得到Toast显示的View对象
		LinearLayout toastView = (LinearLayout) toast.getView();
		// 创建一个ImageView
		ImageView imageview = new ImageView(ChannelActivity.this);
		imageview.setImageResource(R.drawable.icon_favorites);
		// 把ImageView添加到Toast里面
		toastView.addView(imageview, 0);
		toast.show();
	}

	// 设置频道列表adapter
	class MyChannelAdapter extends BaseAdapter {
		/**
		 * Either CHANNELTYPE or FAVORITETYPE. It selects the data source in getCount and getView.
		 */
		private String type;

		public MyChannelAdapter(String type) {
			this.type = type;
		}

		public int getCount() {
			// For example, 3 favourites give a count of 3 on the favourites tab. The all-channels
			// count falls back to 0 while channellist is null.
			return type.equals(FAVORITETYPE) ? lovelist.size() : (getChannellist() != null ? getChannellist().size() : 0);

		}

		public Object getItem(int position) {

			// Returns the position, not a Channel. The click handlers look channels up by index in
			// their own list.
			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			ViewHolder viewholder = null;
			Channel channel = null;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.play_channellist_item, parent, false);

				viewholder.mobileplay = (TextView) convertView.findViewById(R.id.textView3);
				viewholder.title = (TextView) convertView.findViewById(R.id.textView1);
				viewholder.favorite = (CheckBox) convertView.findViewById(R.id.favorite_view);
				viewholder.tvplay = (TextView) convertView.findViewById(R.id.textView2);

				convertView.setTag(viewholder);

			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// Favourite rows always show a checked box, and clicking it asks to delete that
			// favourite at this position.
			if (type.equals(FAVORITETYPE)) {
				channel = lovelist.get(position);
				viewholder.favorite.setChecked(true);
				viewholder.favorite
						.setOnClickListener(new MyChannelListener(channel,
								position, CONST_DELETEFAVORITE_TYPE));

			} else if (type.equals(CHANNELTYPE)) {
				channel = getChannellist().get(position);
				// Marks a channel as a favourite when any favourite has the same station id. The
				// mark stays on the shared Channel object until a delete clears it.
				if (lovelist.size() > 0) {
					for (int i = 0; i < lovelist.size(); i++) {
						if (lovelist.get(i).getStationId()
								.equals(channel.getStationId())) {
							channel.setIsRecordable(true);
						}
					}
				}
				// A channel that is already a favourite gets a checked, disabled box with no
				// listener. This is needed because recycled rows may still carry another row's
				// listener.
				if (channel.isIsRecordable()) {
					viewholder.favorite.setChecked(true);
					viewholder.favorite.setEnabled(false);

					viewholder.favorite.setOnClickListener(null);
				} else {
					viewholder.favorite.setChecked(false);
					viewholder.favorite.setEnabled(true);
					viewholder.favorite
							.setOnClickListener(new MyChannelListener(channel,
									position, CONST_FAVORITE_TYPE));

				}

			}

			// Both play buttons get new listeners on every bind, so a recycled row never acts on
			// its old channel.
			viewholder.mobileplay.setOnClickListener(new MyChannelListener(
					channel, position, CONST_PHONEPLAY_TYPE));
			viewholder.tvplay
					.setOnClickListener(new MyChannelListener(channel,
							position, CONST_REMOTE_TYPE));

			// The label is the channel number, a space, and the result of HelpUtil.subtitle on the
			// name with 8.
			viewholder.title
					.setText(channel.getChannelNumber()
							+ " "
							+ HelpUtil.subtitle(channel.getName(),
									8));
			return convertView;
		}

	}

	// Lisener 处理各种事件
	class MyChannelListener implements OnClickListener {
		/**
		 * The listener takes the channel and position at bind time. index is overwritten by the
		 * phone-play thread when it finds the channel's position in channellist.
		 */
		private Channel channel;
		private int type;
		private int index;

		public MyChannelListener(Channel channel, int index, int type) {
			this.channel = channel;
			this.type = type;
			this.index = index;
		}

		public void onClick(View v) {
			try {
				switch (type) {
				case CONST_REMOTE_TYPE:
					Thread thr = new Thread(new MyRemoteRunnabe(channel
							.getChannelNumber()));
					thr.start();
					break;
				// Adds the favourite, locks its checkbox and saves the whole list to the cache at
				// once. The favourites tab and onResume read the list back from that cache.
				case CONST_FAVORITE_TYPE:
					channel.setIsRecordable(true);
					lovelist.add(channel);
					((CheckBox) v).setChecked(true);
					((CheckBox) v).setEnabled(false);

					v.setOnClickListener(null);
					showtoast();
					// 收藏状态变化，重新刷新适配器。
					favoriteadapter.notifyDataSetChanged();
					// Re-serialises the whole list each time. For example, adding a fourth
					// favourite writes all four channels as one JSON array.
					if (lovelist != null) {
					    Gson gson = new Gson();
                        ConfigCache.setUrlCache(gson.toJson(lovelist), CHANNELFAVORITE);
					}
					break;
				case CONST_DELETEFAVORITE_TYPE:
					// The position goes into a field because the dialog's button callback runs
					// later and reads it from there.
					tempindex = index;
					new AlertDialog.Builder(ChannelActivity.this)
							.setTitle("提示")
							.setMessage("是否删此除收藏")
							.setPositiveButton("是",
							        new DialogInterface.OnClickListener() {
            								public void onClick(
            										DialogInterface dialog,
            										int which) {
            									// Clears the favourite mark on each loaded channel
            									// with the same station id, so the all-channels row
            									// becomes checkable again once notified.
            									Channel temp = lovelist
            											.get(tempindex);
            									for (int i = 0; i < getChannellist()
            											.size(); i++) {
            										if (temp.getStationId()
            												.equals(getChannellist()
            														.get(i)
            														.getStationId())) {
            											getChannellist()
            													.get(i)
            													.setIsRecordable(
            															false);
            										}

            									}

            									// Removes the favourite by position, then saves the
            									// shortened list back to the cache before refreshing
            									// both adapters.
            									lovelist.remove(tempindex);
            									if (lovelist != null) {
            		                                Gson gson = new Gson();
            		                                ConfigCache.setUrlCache(gson.toJson(lovelist), CHANNELFAVORITE);
            	                                }
            									Toast.makeText(
            											ChannelActivity.this,
            											"删除成功", Toast.LENGTH_SHORT)
            											.show();
            									favoriteadapter
            											.notifyDataSetChanged();
            									// 刷新全部频道
            									myadapter
            											.notifyDataSetChanged();
            									// Any exception here is only logged. The removal has
            									// already been saved and shown.
            									try {
            									    XMLAnalyse.analyseChannelMap(sextend, lovelist);
            			                        } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
            								}
            							}).setNegativeButton("否", null).create()
							.show();

					break;

				// Runs on a background thread. The result goes to startActivity or to a CANTPHONE
				// dialog, and that dialog must be shown through the handler on the main thread.
				case CONST_PHONEPLAY_TYPE:


					(new Thread() {
						public void run() {

							// The channel can be played only if a loaded channel has the same RTP
							// service id. Its position in channellist then becomes the start index
							// for the player.
							boolean ischannelPlayable = false;

							for (Channel temp : channellist) {

								if (temp.getRtpServiceId().equals(
										channel.getRtpServiceId())) {
									ischannelPlayable = true;
									index = channellist.indexOf(temp);
									break;
								}
							}

							System.out.println("aaaaaacchannelsize"
									+ channellist.size());
							// Playback also needs a non-empty tune URL. That URL goes in as
							// "location", together with the whole loaded list as JSON, so the
							// player can move between channels.
							if (ischannelPlayable
									&& channel.getLottTuneUrl() != null
									&& !channel.getLottTuneUrl().equals("")) {

								Intent intent = new Intent(ChannelActivity.this,
										PlaybackActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("index", index);
								bundle.putString("location",
										channel.getLottTuneUrl());
								Gson gson = new Gson();
								intent.putExtra("channelstr",
										gson.toJson(channellist));
								intent.putExtra("type", "channel");
								intent.putExtra("title", channel.getCallSign());
								intent.putExtras(bundle);
								startActivity(intent);

							} else {
								myhandler.sendEmptyMessage(CANTPHONE);
							}
						};
					}).start();

					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// HTTP请求，获取频道列表信息
	class MyRunable implements Runnable {
		/**
		 * Offset, page size and reply message code for one listing request.
		 */
		private int startindex;
		private int type;
		private int top;

		public MyRunable(int startindex, int type, int top) {
			this.startindex = startindex;
			this.type = type;
			this.top = top;
		}

		public void run() {

			String urlstr = getString(R.string.urlstring_listing);
			// For example, startindex 0 and top 100 give
			// "&$skip=0&$top=100&$orderby=ChannelNumber&$filter=IsLottPlayable='true'", which is
			// appended to the listing URL resource.
			String param = "&$skip=" + startindex + "&$top=" + top
					+ "&$orderby=ChannelNumber&$filter=IsLottPlayable='true'";
			try {
				String result = HttpUtil.listingsmethod(urlstr,
						ChannelActivity.this, param, "ChannelMap");
				System.out.println("aaaaaaaaaaaachannel"+result);
				// The util returns the body, "404" or "0". Each maps to a reply code, and any
				// exception is reported as NOCHANNEL, so the progress dialog is always dismissed.
				if (!result.equals("404") && !result.equals("0")) {
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					// 首次加载的结果保存起来
					if (type == LISTONE) {
						// Only the first page is saved. onResume checks this key to decide whether
						// page one must be fetched again.
						getSharedPreferences("custom", MODE_PRIVATE).edit()
								.putString("channellist", result).commit();
					}

					Message message = Message.obtain();
					message.setData(bundle);
					message.what = type;
					myhandler.sendMessage(message);

				} else if (result.equals("404")) {
					myhandler.sendEmptyMessage(NOCHANNEL);
				} else if (result.equals("0")) {
					myhandler.sendEmptyMessage(CHANNELSIZEZERO);
				}

			} catch (Exception e) {
				e.printStackTrace();
				myhandler.sendEmptyMessage(NOCHANNEL);
			}

		}

	}

	// 遥控器编号
	class MyRemoteRunnabe implements Runnable {
		/**
		 * Digits of the channel number, sent one key at a time.
		 */
		private String channelnumber;

		public MyRemoteRunnabe(String channelnumber) {
			this.channelnumber = channelnumber;
		}

		public void run() {
			int status;
			if (device != null) {
				device.setPort(PORT);
				device.setParamname("key");

				// Sends exit first, then one key per digit, then select. For example, channel
				// "125" sends exit, 1, 2, 5, select.
				SlidTabUtil.remotekeyrequest("remotekey", device, "exit");

				for (int i = 0; i < channelnumber.length(); i++) {
					SlidTabUtil.remotekeyrequest("remotekey", device,
							String.valueOf(channelnumber.charAt(i)));

				}
				// Only the status of the final select is kept, and the status codes of earlier
				// keys are not checked.
				status = SlidTabUtil.remotekeyrequest("remotekey", device,
						"select");

				// The HTTP status itself is used as the message code, so a 204 reaches
				// RESPONSESUCCESS.
				myhandler.sendEmptyMessage(status);
			} else {
				myhandler.sendEmptyMessage(CANTPLAY);

			}
		}

	}

	// Handler 分类处理HTTP请求返回的数据
	static class MyHandler extends Handler {
		// 弱引用
		private WeakReference<ChannelActivity> mAppActivity;

		public MyHandler(ChannelActivity activity) {

			// A weak reference lets the activity be collected while messages are still queued.
			// After that, get() returns null, and the resulting exception is caught and logged in
			// handleMessage.
			mAppActivity = new WeakReference<ChannelActivity>(activity);

		}

		// 显示频道列表，隐藏提示信息
		public void hideall() {
			mAppActivity.get().remindview.setVisibility(View.GONE);
			mAppActivity.get().listview.setVisibility(View.VISIBLE);
		}

		// 显示提示信息，隐藏频道列表
		public void showall() {
			mAppActivity.get().remindview.setVisibility(View.VISIBLE);
			mAppActivity.get().listview.setVisibility(View.GONE);

		}

		// 处理收藏列表UI
		public void hidefavorite() {
			mAppActivity.get().remindview.setVisibility(View.GONE);
			mAppActivity.get().favoriteview.setVisibility(View.VISIBLE);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the progress dialog first, so each background reply ends the
			// loading state whatever its code.
			super.handleMessage(msg);
			try {

				mAppActivity.get().pdialog.dismiss();
				switch (msg.what) {
				// 渠道列表的HTTP请求
				case LISTONE:
					// Page one replaces the whole list and puts the scroll listener back, which
					// re-enables load-more.
					hideall();
					// 设置adapter，请求回来的数据分页处理
					mAppActivity.get().channelmap = XMLAnalyse
							.xmlchannel(msg.getData().getString(
									"result"));
					mAppActivity.get().channellist = mAppActivity.get().channelmap
							.getItems();
					myadapter.notifyDataSetChanged();
					mAppActivity.get().listview.setOnScrollListener(mAppActivity.get());
					
					break;
				// 加载更多频道列表，控制加载的数据量，40条一加载
				case LISTTWO:
					hideall();
					// Page two onward: the newest channelmap supplies the total count for the next
					// paging check, and its items are appended.
					mAppActivity.get().channelmap = XMLAnalyse
							.xmlchannel(msg.getData().getString(
									"result"));
					mAppActivity.get().channellist.addAll(mAppActivity.get().channelmap.getItems());
					myadapter.notifyDataSetChanged();
					mAppActivity.get().listview.setOnScrollListener(mAppActivity.get());
					break;
				// 显示频道节目单
				case SHOWPROGRAMS:
					// Shows the program schedule for the clicked channel, passing the message
					// bundle holding "channel" as the fragment's arguments.
					ChannelProgramsFragment channelsfragment = new ChannelProgramsFragment();
					channelsfragment.setArguments(msg.getData());
					FragmentTransaction ft = mAppActivity.get().getSupportFragmentManager().beginTransaction();
					ft.add(R.id.mainContainer, channelsfragment);
					// Placed on the back stack so that pressing back removes the fragment without
					// leaving the activity.
					ft.addToBackStack(null);
					ft.commit();
					break;
				case LISTCHANGE:
					hideall();
					mAppActivity.get().host.setCurrentTabByTag(mAppActivity.get().CHANNELTYPE);
					myadapter.notifyDataSetChanged();
					Gson gson = new Gson();
                    System.out.println(gson.toJson(mAppActivity.get().channellist));
					
					break;
				case CANTPHONE:
					new AlertDialog.Builder(mAppActivity.get()).setTitle("提示")
							.setPositiveButton("确定", null)
							.setMessage("该频道无法手机播放").create().show();

					break;
				case CANTPLAY:
					new AlertDialog.Builder(mAppActivity.get()).setTitle("提示")
							.setMessage("机顶盒未匹配,无法播放")
							.setPositiveButton("确定", null).create().show();
					break;
				// 数据获取失败
				case NOCHANNEL:
					showall();
					mAppActivity.get().remindview.setText("数据获取失败，请重试");

					break;
				// 收藏列表空的UI
				case LOVEISZERO:
					mAppActivity.get().remindview.setVisibility(View.VISIBLE);
					mAppActivity.get().favoriteview.setVisibility(View.GONE);
					mAppActivity.get().remindview
							.setText(Html
									.fromHtml("<p><font size='11' color='#C8C8C8'>没有收藏的频道,如需收藏频道，<br>请切换选项卡到全部频道</font></p>"));

					break;
				case FAVORITEHIDE:
					hidefavorite();
					break;
				case CHANNELSIZEZERO:

					showall();
					// An empty reply means zero channels for this login, so the list is emptied
					// and the hint is shown instead.
					channellist.clear();
					mAppActivity.get().remindview.setText("当前权限没有频道信息，请登录后查看");
					break;
				// 204 comes from MyRemoteRunnabe's final select request.
				case RESPONSESUCCESS:
					Toast.makeText(mAppActivity.get(), "电视播发", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;

				}
			} catch (Exception e) {
				Log.e("exception", Log.getStackTraceString(e));

			}
		}

	}

	/**
	 * Flags when the last row is in view. For example, first 90 plus 10 visible against a total of
	 * 100 gives 100 >= 100, which sets isLastRow. The flag is only set here, and
	 * onScrollStateChanged clears it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// 两个条件：完全显示最后一个Item 和 Item总数大于0
		if (((firstVisibleItem + visibleItemCount) >= totalItemCount)
				&& totalItemCount > 0) {

			// Not cleared when the user scrolls back up, so the next idle state can still load
			// more unless the flag was already used.
			isLastRow = true;
		}

	}

	/**
	 * Called by the all-channels list only while this activity is its scroll listener.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// 当处在滑动停止状态并且Adapter已经被填充的时候执行加载更多动作
		if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& getChannellist().size() < channelmap.getTotalCount()) {

			// Loading more needs three things: the last row was reached, scrolling has stopped,
			// and fewer rows are loaded than the total count reported by the last parsed page. For
			// example, total 150 with 140 loaded gives skip=140, top=40. isLastRow is cleared so
			// the next page waits for another scroll to the bottom, and the listener is removed
			// until LISTTWO appends the page and sets it again, so no offset is asked for twice.
			new Thread(new MyRunable(channellist.size(), LISTTWO, TOPTWO)).start();// 加载更多的方法具体实现
			view.setOnScrollListener(null);

			isLastRow = false;
		}

	}

	// 获取频道列表，根据分页逻辑，需要保持变化
	public List<Channel> getChannellist() {

		// Returns the shared static list, not a copy. Adapters and click handlers see appended
		// pages at once.
		return channellist;
	}

	/**
	 * Caches a row's checkbox and three text views so that getView can rebind recycled rows
	 * without looking them up again.
	 */
	static class ViewHolder {
		public CheckBox favorite;
		public TextView mobileplay;
		public TextView title;
		public TextView tvplay;
	}

	public void onSaveInstanceState(Bundle outState) {
		Log.e("channel onSaveInstanceState", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	/**
	 * The type says which list was clicked, LISTONE for all channels and LISTTWO for favourites,
	 * and so which list the position indexes.
	 */
	class MyOnItemClickListener implements OnItemClickListener {

		private int type;

		public MyOnItemClickListener(int type) {
			this.type = type;

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {

			// A fresh bundle goes into the activity's field and into the message. The handler
			// turns it into the schedule fragment's arguments.
			Message message = Message.obtain();
			bundle = new Bundle();

			// Row positions map straight to list indexes, because getItem returns the position and
			// the lists have no headers.
			if (type == LISTONE) {
				bundle.putSerializable("channel", getChannellist().get(index));

			} else if (type == LISTTWO) {
				bundle.putSerializable("channel", lovelist.get(index));

			}

			message.what = SHOWPROGRAMS;

			message.setData(bundle);

			myhandler.sendMessage(message);

		}

	}
}
