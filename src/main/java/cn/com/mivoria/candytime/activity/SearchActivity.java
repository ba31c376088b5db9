/*
 * Runs a search screen: on creation it fetches popular keywords over SOAP on a worker thread and
 * shows them in one list, and a search typed or picked from that list runs as an AsyncTask whose
 * XML reply fills a second list. Worker threads never touch views; they post numbered messages to
 * the handler, which swaps lists, shows toasts, appends further pages or opens a detail screen or
 * fragment. The result list, the last parsed result page, the keyword list and the probed device
 * are fields shared by the threads, the handler and the adapters. Paging starts only after a first
 * page has parsed, because only then is the scroll listener installed and searchresult set.
 */
package cn.com.mivoria.candytime.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.adapter.MyBaseAdapter;
import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.candytime.component.AssetFragment;
import cn.com.mivoria.candytime.exception.SearchException;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.SOAPAnalyse;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.mivoria.util.SystemHelper;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.mivoria.widget.ChannelProgramsFragment;
import cn.com.ixsavo.entities.Asset;
import cn.com.ixsavo.entities.Category;
import cn.com.ixsavo.entities.Channel;
import cn.com.ixsavo.entities.CompanionDevice;
import cn.com.ixsavo.entities.KeyWordEntity;
import cn.com.ixsavo.entities.SearchResult;
import cn.com.ixsavo.entities.SearchResultList;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Show search box and display search result in {@linkplain SearchActivity}
 * 
 */
public class SearchActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private EditText searchedittext;
	private ImageView searchbutton;
	private ListView searchlistview;
	private ListView hotlistview;
	private ProgressBar progress_bar;
	/**
	 * Rows backing the result list; cleared when a new search starts and appended to by each
	 * parsed page.
	 */
	private List<SearchResult> searchs;
	private List<KeyWordEntity> keywords;
	/**
	 * Most recently parsed page; its total count decides whether paging continues, and its
	 * timestamp is shown on every row.
	 */
	private SearchResultList searchresult;
	private ListBaseAdapter searchAdapter;
	private CompanionDevice paireddevice;
	/**
	 * Device passed to the replay screen; a background probe in ifexistsdevice may set it to null
	 * or to the paired device at any time.
	 */
	private CompanionDevice device;
	private ImageView deleteview;
	// indicate the bottom of search result
	private boolean isLastRow;
	/**
	 * Only checked against null, as a sign that some search has been started since the screen was
	 * created.
	 */
	private WeakReference<SearchTask> searchTaskReference;
	private static final String TAG = "SearchDemo";
	public static final String CLASSSIGN = "search";
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Created during construction on the main thread, so every message posted from a worker thread
	 * is handled there and may change views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Opens the replay detail screen with the asset and device bundle built by the result
			// click listener.
			case 1: {
				Intent intent = new Intent(SearchActivity.this,
						ReplayDetailActivity.class);
				intent.putExtras(msg.getData());
				SearchActivity.this.startActivity(intent);
			}
				break;

			case 2:
				Toast.makeText(SearchActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				break;

			case 3:
				// Once a search has started, its spinner or results stay; the hot list is only
				// filled, for when the box is emptied.
				if (getSearchTaskReference() == null) {
					progress_bar.setVisibility(View.GONE);
					searchlistview.setVisibility(View.GONE);
				}
				hotlistview.setAdapter(new HotAdapter());
				if (getSearchTaskReference() == null)
					hotlistview.setVisibility(View.VISIBLE);
				break;

			// Setting the text also triggers MyTextWatcher, which only reacts when the text is
			// empty.
			case 4:
				searchedittext.setText(msg.getData().getString("query"));
				break;
			// Fills the whole content area with the category fragment and puts it on the back
			// stack, so Back pops it before onKeyDown clears the box.
			case 5:
				getSupportFragmentManager()
						.beginTransaction()
						.add(android.R.id.content,
								AssetFragment.getinstance(msg.getData()))
						.addToBackStack(null).commit();
				break;
			case 6:
				// The schedule goes where it puts its programme detail, so the detail shows on top.
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.mainContainer,
								ChannelProgramsFragment
										.getinstance(msg.getData()))
						.addToBackStack(null).commit();
				break;
			// 获取热门数据失败
			case 7:
				progress_bar.setVisibility(View.GONE);
				Toast.makeText(SearchActivity.this, "热门加载失败...",
						Toast.LENGTH_SHORT).show();
				break;
			// Appends a further page fetched by MyRunnable; a parse failure only prints the trace
			// and leaves the list as it was.
			case 8:
				try {
					searchresult = XMLAnalyse.xmlsearchresult(msg.getData()
							.getString("result"));
					searchs.addAll(searchresult.getResults());
					searchAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			// Case 8 runs on into this default, which only breaks, so the visibility check below
			// still runs.
			default:
				break;
			}
			// Runs after every message: once results exist and their list is on screen, the hot
			// list stays hidden.
			if (searchs.size() > 0 && searchlistview.isShown()) {
				hotlistview.setVisibility(View.GONE);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchs = new ArrayList<SearchResult>();
		// Runs before the layout is set; the device probes it starts go on in the background while
		// the screen is built.
		ifexistsdevice();// # 判断是否有配对成功的电视
		// # View
		setContentView(R.layout.phone_custom_search_layout);
		deleteview = (ImageView) findViewById(R.id.deleteview);
		findViewById(R.id.titleSearch).setVisibility(View.GONE);
		searchlistview = (ListView) findViewById(R.id.search_list_view);
		hotlistview = (ListView) findViewById(R.id.hot_list_view);
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		searchbutton = (ImageView) findViewById(R.id.search_button_cancel);
		searchedittext = (EditText) findViewById(R.id.search_edit_text);
		TextView textview = (TextView) findViewById(R.id.phone_title_text);
		TextView backview = (TextView) findViewById(R.id.phone_title_back);
		textview.setText("影片搜索");
		searchedittext.addTextChangedListener(new MyTextWatcher());
		searchedittext.setOnTouchListener(new MyTouchListener());
		searchedittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					deleteview.setVisibility(View.VISIBLE);
					deleteview.setOnClickListener(new DeleteOnclickListener());
				}
			}
		});
		// 点击搜索按钮执行查询
		searchbutton.setOnClickListener(new MyOnClickListener());
		// 获取热门搜索
		new Thread() {
			public void run() {
				try {
					// Blocking SOAP call, hence the worker thread; keywords is assigned before
					// message 3 so HotAdapter never sees it unset.
					SoapObject object = HttpUtil.SOAPRequest(
							getString(R.string.wsdl),
							"GetHotSearchVOD",
							getString(R.string.hotrecommend));
					if (object != null) {
						keywords = SOAPAnalyse.analysehotkeyword(object);
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					// exception here means program can't send request or
					// connect SOAP normally
					handler.sendEmptyMessage(7);
				}
			}
		}.start();
		backview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The spinner stays up until the hot list arrives (message 3 or 7) or a search finishes.
		progress_bar.setVisibility(View.VISIBLE);
		// Created here but attached to the list only in SearchTask.onPostExecute, after a
		// successful first page.
		searchAdapter = new ListBaseAdapter(imageLoader);
	}

	// Look up a paired device and check in the background that it answers
	public void ifexistsdevice() {
		try {
			// 读取设备的SharedPreferences
			device = HelpUtil.sqlitdevice(getSharedPreferences(
					MyService.SHAREDNAME, MODE_PRIVATE));
			// A device stored under MyService.SHAREDNAME wins; the pairing stored under "userpair"
			// is used only when none is found.
			if (device == null) {
				paireddevice = HelpUtil
						.getdevicemessage(getSharedPreferences("userpair", MODE_PRIVATE));
				if (paireddevice != null) {
					new Thread() {
						public void run() {
							// The device is adopted only if a "hello" request on this port returns
							// HTTP 200; until then the field stays null.
							paireddevice.setPort("53208");
							int status = SlidTabUtil.remotekeyrequest("hello",
									paireddevice);
							if (status == HttpURLConnection.HTTP_OK) {
								device = paireddevice;
							} else {
								device = null;
							}
						};
					}.start();
				}
			} else {
				// Here the stored device is kept while probing and dropped only if the probe
				// fails, so clicks made during the probe use it unchecked.
				new Thread() {
					public void run() {
						device.setPort("53208");
						int status = SlidTabUtil.remotekeyrequest("hello", device);
						if (status != HttpURLConnection.HTTP_OK) {
							device = null;
						}
					};
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initdata();// # 初始化基本的数据
	}

	// Set the item click listeners of the hot keyword list and the result list
	public void initdata() {
		try {
			// 给搜索热词加上点击事件
			hotlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Message 4 only puts the keyword into the box; the search itself starts right
					// away on the next line.
					Message message = new Message();
					Bundle bundle = new Bundle();
					message.what = 4;
					bundle.putString("query", keywords.get(position).getName());
					message.setData(bundle);
					handler.sendMessage(message);
					runsearchtask(keywords.get(position).getName());
				}
			});
			// @ 对点击结果进行分析并进行操作
			searchlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes searchs directly, as ListBaseAdapter does, so the list
					// must not change between display and click.
					SearchResult result = searchs.get(position);
					String type = result.getResultType();
					Bundle bundle = new Bundle();
					Message message = Message.obtain();
					// The result type picks the message: Category gives 5, Station gives 6,
					// VideoOnDemand gives 1; any other type leaves what at 0, which the handler
					// ignores.
					if (type.equals("Category")) {
						Category category = new Category();
						category.setId(result.getId());
						category.setTitle(result.getName());
						bundle.putSerializable("category", category);
						message.what = 5;
					}
					if (type.equals("Station")) {
						Channel channel = new Channel();
						channel.setStationId(result.getId());
						channel.setName(result.getName());
						bundle.putSerializable("channel", channel);
						message.what = 6;
					}
					if (type.equals("VideoOnDemand")) {
						Asset asset = new Asset();
						asset.setId(result.getId());
						asset.setTitle(result.getName());
						asset.setPosterUri(searchs.get(position).getPosterUri());
						bundle.putSerializable("asset", asset);
						bundle.putSerializable("device", device);
						message.what = 1;
					}
					message.setData(bundle);
					handler.sendMessage(message);
				}
			});
		} catch (Exception e) {
			// only SearchException is logged
			if (e instanceof SearchException) {
				Log.e(TAG, "Init search widget failed", e);
			}
		}
	}

	public WeakReference<SearchTask> getSearchTaskReference() {
		return searchTaskReference;
	}

	public void setSearchTaskReference(
			WeakReference<SearchTask> searchTaskReference) {
		this.searchTaskReference = searchTaskReference;
	}

	/**
	 * @param query
	 *            查询的关键字
	 */
	public void runsearchtask(final String query) {
		// execute() runs onPreExecute at once on this thread, so the old results are cleared
		// before this method returns.
		SearchTask searchTask = new SearchTask(query);
		searchTask.execute();
		setSearchTaskReference(new WeakReference<SearchActivity.SearchTask>(
				searchTask));
		// 更新热门搜索数据
		new Thread() {
			public void run() {
				try {
					// Reports the query to the popularity counter; failures are only printed and
					// do not affect the search.
					HttpUtil.SOAPRequest(getString(R.string.wsdl),
							"AddSearchCount",
							getString(R.string.addhotrecommend), query);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * # Mark when the end of the list is reached
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView,
	 *      int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Marks that the last row is visible; for example first 3, visible 7, total 10 gives 10 >=
		// 10.
		if (firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > 0) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// With 10 of 25 results loaded, a thread fetches with skip 10 and top 10; when all are
			// loaded, isLastRow stays set and nothing is fetched.
			if (searchs.size() < searchresult.getTotalCount()) {
				new Thread(new MyRunnable(searchs.size())).start();
				isLastRow = false;
			}
		}

	}

	// # For not exit activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Editable query = searchedittext.getText();
			// With a fragment on the back stack, Back is passed on so the fragment is popped
			// instead.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				if (query.length() != 0) {
					// Clearing the box makes MyTextWatcher bring the hot list back, and the
					// activity stays open.
					searchedittext.setText("");
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private class SearchTask extends AsyncTask<Void, Void, String> {

		private final String query;

		public SearchTask(String query) {
			this.query = query;
		}

		@Override
		protected void onPostExecute(String result) {
			// doInBackground returns "fail" for an empty query and "timeout" for any exception;
			// both give the load failure toast.
			if (!result.equals("fail") && !result.equals("timeout")) {
				// "404" and "0" from the search request are treated as no results; any other
				// string is parsed as the XML result page.
				if (!result.equals("404") && !result.equals("0")) {
					try {
						progress_bar.setVisibility(View.GONE);
						searchlistview.setAdapter(searchAdapter);
						searchlistview.setVisibility(View.VISIBLE);
						hotlistview.setVisibility(View.GONE);
						searchresult = XMLAnalyse.xmlsearchresult(result);
						searchs.addAll(searchresult.getResults());
						searchAdapter.notifyDataSetChanged();
						// Installed only now, so scrolling cannot ask for more pages before
						// searchresult holds a total count.
						searchlistview.setOnScrollListener(SearchActivity.this);
					} catch (Exception e) {
						Log.e("SearchActivity", Log.getStackTraceString(e));
					}
				} else {
					progress_bar.setVisibility(View.GONE);
					Toast.makeText(SearchActivity.this, "搜索结果为空",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				progress_bar.setVisibility(View.GONE);
				Toast.makeText(SearchActivity.this, "加载数据失败",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Old results are dropped before the request, so an appended page never mixes with
			// another query's rows.
			searchs.clear();
			hotlistview.setVisibility(View.GONE);
			progress_bar.setVisibility(View.VISIBLE);
			searchAdapter.notifyDataSetChanged();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "fail";
			try {
				if (!query.equals("")) {
					result = HttpUtil.httpsearch(
							getString(R.string.urlstring_search),
							SearchActivity.this, query, "Search");
				}
			} catch (Exception e) {
				// Any exception, a network timeout or not, is reported as "timeout".
				result = "timeout";
				Log.e("SearchActivity", Log.getStackTraceString(e));
			}
			return result;
		}
	}

	// Remove the last character of the search box
	class DeleteOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String temp = searchedittext.getText().toString();
			// Removes one character; for example "abc" becomes "ab", and removing the last one
			// makes MyTextWatcher show the hot list.
			if (temp != null && !temp.equals("")) {
				searchedittext.setText(temp.substring(0, temp.length() - 1));
			}
		}
	}

	// <--------------------------Inner class-------------------------------->

	// 输入框内容改变监听器
	class MyTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			String query = s.toString();
			int amount = query.length();
			// Only the empty case is handled: the hot list returns, while non-empty text changes
			// wait for an explicit search.
			if (amount == 0) {
				progress_bar.setVisibility(View.GONE);
				searchlistview.setVisibility(View.GONE);
				hotlistview.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	// 搜索
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only an empty box is refused; the text is searched as typed.
			if (searchedittext.getText().toString().length() > 0) {
				SystemHelper.hideKeyboard(getBaseContext(), searchedittext);
				runsearchtask(searchedittext.getText().toString());
			} else {
				Toast.makeText(SearchActivity.this, "请输入查询关键字",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 获取下一页的搜索结果
	class MyRunnable implements Runnable {
		private int skip;

		public MyRunnable(int skip) {
			this.skip = skip;
		}

		public void run() {
			String query = searchedittext.getText().toString();
			// The paging options are appended to the query text; for example query "abc" with skip
			// 20 gives "abc&$skip=20&$top=10".
			String param = query + "&$skip=" + skip + "&$top=10";
			if (query.length() > 0) {
				try {
					String result = HttpUtil.httpsearch(
							getString(R.string.urlstring_search),
							SearchActivity.this, param, "Search");
					// Replies the first page treats as empty give the generic failure toast here,
					// as does any exception.
					if (!result.equals("404") && !result.equals("0")) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						message.setData(bundle);
						message.what = 8;
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}
			}
		}
	}

	// 点击搜索框触发事件
	class MyTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false below lets the EditText still handle the touch itself, placing the
			// cursor and showing the keyboard.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				searchedittext.setFocusable(true);
				searchedittext.requestFocusFromTouch();
				searchbutton.setVisibility(View.VISIBLE);
			}
			return false;
		}
	}

	// Adapter of the hot keyword list
	class HotAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Set only after keywords is assigned, through message 3.
			return keywords.size();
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
			// A new row is inflated on every call; convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.play_list_item,
					parent, false);
			TextView textview = (TextView) view.findViewById(R.id.textView1);
			textview.setText(keywords.get(position).getName());
			TextView indexview = (TextView) view.findViewById(R.id.textView2);
			indexview.setText(keywords.get(position).getCount());
			return view;
		}
	}

	// Adapter of the search result list
	class ListBaseAdapter extends MyBaseAdapter {
		public ListBaseAdapter(ImageLoader imageLoader) {
			super(imageLoader);
		}

		@Override
		public int getCount() {
			return searchs.size();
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
			SearchResult itemresult = searchs.get(position);
			View view = getLayoutInflater().inflate(
					R.layout.searchlist_item_layout, null);
			ImageView imageview = (ImageView) view
					.findViewById(R.id.imageview);
			TextView name = (TextView) view.findViewById(R.id.textview1);
			TextView time = (TextView) view.findViewById(R.id.textview2);
			name.setText(itemresult.getName());
			// The type decides the second line: hidden for VideoOnDemand, "更多" for Category, "频道"
			// for Station.
			if (itemresult.getResultType().equals("VideoOnDemand")) {
				time.setVisibility(View.GONE);
			} else if (itemresult.getResultType().equals("Category")) {
				time.setText("更多");
			} else if (itemresult.getResultType().equals("Station")) {
				time.setText("频道");
			}
			imageLoader.displayImage(itemresult.getPosterUri(), imageview,
					options);
			// When the timestamp parses, the formatted time replaces the type label; it comes from
			// the latest parsed page, so every row shows the same time.
			try {
				Date timestart = HelpUtil.isotimetransform(
						searchresult.getTimestamp(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
				String strtime = HelpUtil.isotimetransform(
						searchresult.getTimestamp(), timestart, "yyyy年MM月dd日 HH:mm");
				time.setText(strtime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return view;
		}
	}
}
