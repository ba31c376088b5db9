/*
 * Builds a recommendation screen: a ViewPager of remote recommended projects with up to eight
 * indicator dots, plus up to three horizontal rows for each of two lists passed in the launching
 * Intent. A background thread fetches the projects over SOAP and reports to the main-thread
 * handler by message code. Code 1 installs the pager adapter, code 2 opens ReplayDetailActivity
 * with an asset bundle, and the other codes show an alert or a toast. The Intent's "todaynew" XML
 * and "result" JSON are split into rows synchronously in onCreate. A Timer started in onResume and
 * cancelled in onPause posts a scroll message every five seconds, so the pager moves ahead one
 * page at a time.
 */
package cn.com.mivoria.candytime.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.adapter.HorizontalListAdapter;
import cn.com.mivoria.candytime.adapter.HorizontalTodayListAdapter;
import cn.com.mivoria.candytime.adapter.MyReplayAdapter;
import cn.com.mivoria.candytime.application.FrontEndApplication;
import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.SOAPAnalyse;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.mivoria.widget.HorizontalListView;
import cn.com.ixsavo.entities.Asset;
import cn.com.ixsavo.entities.ListingResult;
import cn.com.ixsavo.entities.PlayableItem;
import cn.com.ixsavo.entities.ReCommendProject;
import cn.com.ixsavo.entities.VODReCommendSub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class RecommendedActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * 用于常规推荐，今日上新以及用户自定义位置
	 */

	protected HashMap<String, Object> params;
	private ViewPager viewpager;
	private int oldPosition = 0;// 记录上一次点的位置
	/**
	 * Raw pager index of the selected page, not folded; the scroll handler asks the pager for
	 * currentItem + 1.
	 */
	private int currentItem = 0;
	/**
	 * Message code sent by MyTask on each tick; it shares the handler's switch with codes 1, 2, 3,
	 * 5 and 6.
	 */
	static final int SCROLL_ACTION = 0;
	private List<View> dots;// 图片标题正文的那些点
	/**
	 * Remote projects, written by the SOAP thread before it sends code 1, then read on the main
	 * thread by the handler and by onPageSelected.
	 */
	private List<ReCommendProject> list;
	private MyReplayAdapter myadapter;
	private HorizontalListView mHlvCustomList;
	/**
	 * Reassigned for each row in onCreate; each row's listener receives its own list through its
	 * constructor, so later rows leave earlier listeners unchanged.
	 */
	private ArrayList<VODReCommendSub> temp;
	/**
	 * Sent as the "type" extra with every asset bundle opened from this screen.
	 */
	public static final String CLASSSIGN = "recommend";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_guide);

		dots = new ArrayList<View>();
		params = new HashMap<String, Object>();
		viewpager = (ViewPager) findViewById(R.id.phone_mainpage_header_viewpager);
		ImageView searchview = (ImageView) findViewById(R.id.titleSearch);
		TextView backview = (TextView) findViewById(R.id.phone_title_back);
		backview.setVisibility(View.GONE);
		searchview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(RecommendedActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		int[] dotids = { R.id.v_dot0, R.id.v_dot1, R.id.v_dot2, R.id.v_dot3,
				R.id.v_dot4, R.id.v_dot5, R.id.v_dot6, R.id.v_dot7 };
		int viewlistid[] = { R.id.synchrotheatre, R.id.qiyiproduct,
				R.id.holdmoive };
		int linearlayoutid[] = { R.id.linearlayout1, R.id.linearlayout2,
				R.id.linearlayout3 };
		// Dots are collected in index order, so onPageSelected can address dot i by a project
		// index taken modulo eight.
		for (int i = 0; i < dotids.length; i++)
			dots.add(findViewById(dotids[i]));
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setVisibility(View.GONE);
		}
		// The network call runs off the main thread, and its results reach the UI only through
		// handler messages. A null result sends no message, so the pager stays empty and no toast
		// appears; any exception sends code 6.
		new Thread() {
			public void run() {
				try {
					SoapObject result = HttpUtil.SOAPRequest(
							getString(R.string.wsdl),
							"GetAllActivityPerformanceRecommendProject",
							getString(R.string.customrecommend));
					if (result != null) {
						list = SOAPAnalyse.analyserecommedproject(result);
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(6);
				}
			}
		}.start();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String result = bundle.getString("result");
			// Both extras share one try, so a parse error in todaynew also skips the result rows
			// and is only logged.
			try {
				if (bundle.getString("todaynew") != null) {
					todaynewsetting(bundle.getString("todaynew"));
				}
				if (result != null) {
					Gson gson = new Gson();
					Type listype = new TypeToken<List<VODReCommendSub>>() {
					}.getType();
					List<VODReCommendSub> list = gson.fromJson(result, listype);
					int count = linearlayoutid.length;// 这是我定义的横向列表的布局id的个数
					int tempcount = 0;
					// tempcount is the number of items per row: the ceiling of size over three,
					// raised to R.integer.linecount if smaller. For 10 items it is 4, and
					// indexline, the ceiling of 10 over 4, gives 3 rows of 4, 4 and 2. Since
					// tempcount is at least size/3, indexline never exceeds three, which keeps
					// linearlayoutid and viewlistid indices in range.
					if (list.size() % count == 0) {
						tempcount = list.size() / count;
					} else {
						tempcount = list.size() / count + 1;
					}
					if (tempcount < getResources().getInteger(
							R.integer.linecount))
						tempcount = getResources().getInteger(
								R.integer.linecount);
					int indexline = 0;
					if (list.size() % tempcount == 0) {
						indexline = list.size() / tempcount;
					} else {
						indexline = list.size() / tempcount + 1;
					}
					for (int i = 0; i < indexline; i++) {
						findViewById(linearlayoutid[i]).setVisibility(
								View.VISIBLE);
						temp = new ArrayList<VODReCommendSub>();
						// The bound stops at the smaller of the row end and the list size, so the
						// last row takes only the remainder.
						for (int j = i * tempcount; j < i * tempcount
								+ tempcount
								&& j < (i * tempcount + tempcount <= list
										.size() ? i * tempcount + tempcount
										: list.size()); j++)
							temp.add(list.get(j));
						// Each row gets its own adapter and listener over the same temp list, so a
						// tapped position indexes that row's items.
						mHlvCustomList = (HorizontalListView) findViewById(viewlistid[i]);
						mHlvCustomList
								.setAdapter(setupSimpleList(temp));
						mHlvCustomList
								.setOnItemClickListener(new MyOnItemListener(
										temp));
					}
				}
			} catch (Exception e) {
				Log.e("RecommendedActivity", Log.getStackTraceString(e));
			}
		}
	}

	/*
	 * 今日上新列表的设置
	 */
	public void todaynewsetting(String todaynew) throws XmlPullParserException,
			IOException {
		// Lays out the today items with the same sizing as onCreate: items per row is the ceiling
		// of the count over three, at least linecount, and the row count is the ceiling of the
		// count over that, so there are at most three rows. Parser exceptions propagate to the
		// catch in onCreate.
		ListingResult<PlayableItem> resultlist = XMLAnalyse
				.getlistingitems(todaynew);
		List<PlayableItem> listasset = resultlist.getItems();
		int datacount = listasset.size();
		int[] newlinearlayout = { R.id.linearlayout4, R.id.linearlayout5,
				R.id.linearlayout6 };
		int todaynewviewid[] = { R.id.todaynew1, R.id.todaynew2,
				R.id.todaynew3 };
		int viewcount = todaynewviewid.length;// 每行显示
		int tempcount = datacount % viewcount == 0 ? (datacount / viewcount)
				: (datacount / viewcount + 1);
		if (tempcount < getResources().getInteger(R.integer.linecount))
			tempcount = getResources().getInteger(R.integer.linecount);
		int indexline = listasset.size() % tempcount == 0 ? listasset.size()
				/ tempcount : listasset.size() / tempcount + 1;// 行数目
		for (int i = 0; i < indexline; i++) {
			findViewById(newlinearlayout[i]).setVisibility(View.VISIBLE);
			ArrayList<PlayableItem> temp = new ArrayList<PlayableItem>();// 每行的数据

			for (int j = i * tempcount; j < i * tempcount + tempcount
					&& j < (i * tempcount + tempcount <= datacount ? i
							* tempcount + tempcount : datacount); j++)
				temp.add(listasset.get(j));
			mHlvCustomList = (HorizontalListView) findViewById(todaynewviewid[i]);
			mHlvCustomList.setAdapter(setupTodaySimpleList(temp));
			mHlvCustomList
					.setOnItemClickListener(new ToadynewItemListener(temp));
		}
	}

	/**
	 * Opens the detail screen for a today item by sending code 2 to the handler; the cast needs
	 * each item in the row to be an Asset.
	 */
	class ToadynewItemListener implements AdapterView.OnItemClickListener {
		private int index;
		private ArrayList<PlayableItem> data;

		public ToadynewItemListener(ArrayList<PlayableItem> temp) {
			data = temp;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			index = position;
			Bundle bundle = new Bundle();
			Asset asset = (Asset) data.get(index);
			bundle.putSerializable("asset", asset);
			bundle.putString("type", CLASSSIGN);
			Message message = Message.obtain();
			message.setData(bundle);
			message.what = 2;
			handler.sendMessage(message);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// A new Timer is made on every resume because onPause cancels the previous one, and a
		// cancelled Timer cannot schedule again. The first tick fires at once, then every 5000 ms.
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new MyTask(), 0, 5 * 1000);
	}

	public HashMap<String, Object> getParams_2() {
		return params;
	}

	private HorizontalTodayListAdapter setupTodaySimpleList(
			ArrayList<PlayableItem> listasset) {
		HorizontalTodayListAdapter adapter = new HorizontalTodayListAdapter(
				listasset, getLayoutInflater());
		return adapter;
	}

	private HorizontalListAdapter setupSimpleList(
			ArrayList<VODReCommendSub> listasset) {
		HorizontalListAdapter adapter = new HorizontalListAdapter(listasset,
				getLayoutInflater());
		return adapter;
	}

	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * 定时器的内部类，定时发消息，实现viewpager的自动滚动，主要处理的地方其实在handler
	 */
	private class MyTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's own thread, so it only posts SCROLL_ACTION; the handler moves
			// the pager on the main thread.
			handler.sendEmptyMessage(SCROLL_ACTION);

		}
	}

	private Timer mTimer;
	/**
	 * Created on the main thread during field initialisation, so every message, including those
	 * from the SOAP thread and the timer, is handled on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCROLL_ACTION:

				// Moves to the page after currentItem; onPageSelected updates currentItem once the
				// page changes.
				viewpager.setCurrentItem(currentItem + 1);
				break;
			case 1:
				// 远端推荐
				for (int i = 0; i < list.size() && i < dots.size(); i++) {

					// Only as many dots as projects are shown, at most the eight dot views; the rest
					// stay hidden from onCreate.
					dots.get(i).setVisibility(View.VISIBLE);

				}
				// The adapter and page listener are installed only for a non-empty list, so
				// onPageSelected never runs with zero projects.
				if (list.size() > 0) {
					myadapter = new MyReplayAdapter(
							getSupportFragmentManager(), list,
							((FrontEndApplication) getApplicationContext())
									.getOptions());

					viewpager.setAdapter(myadapter);
					viewpager.setOnPageChangeListener(RecommendedActivity.this);
				}
				break;
			case 2:
				Intent intent = new Intent(RecommendedActivity.this,
						ReplayDetailActivity.class);
				// Passes on the asset and type extras built by either item listener.
				intent.putExtras(msg.getData());
				startActivity(intent);
				break;
			// 未发现机顶盒
			case 3:
				new AlertDialog.Builder(RecommendedActivity.this)
						.setTitle("提示").setMessage("未发现机顶盒")
						.setPositiveButton("确定", null).show();
				break;
			/**
			 * 无法访问机顶盒
			 */
			case 5:
				new AlertDialog.Builder(RecommendedActivity.this)
						.setTitle("提示").setMessage("无法访问机顶盒")
						.setPositiveButton("确定", null).show();
				break;
			// 用户自定义推荐加载失败
			case 6:
				// No break here; control falls into default, which only breaks.
				Toast.makeText(RecommendedActivity.this, "用户自定义推荐加载失败", Toast.LENGTH_SHORT)
						.show();
			default:
				break;
			}
		}

	};

	/**
	 * 选中页面改变时，更新对应的点
	 */

	@Override
	public void onPageSelected(int position) {
		// Keeping the raw index lets the next scroll tick continue from whatever page the user
		// swiped to.
		this.currentItem = position;// 这个很重要用来
		// 监听选中的page
		Log.e("position", position + "");
		if (list.size() > 0) {
			// The modulo folds the page index into 0..list.size()-1, and again into the eight dots
			// to address a dot. oldPosition keeps the folded value, so the next call resets the
			// right dot.
			position = position % (list.size());
			// With five projects, page 7 folds to 2 and dot 2 gains focus; with ten projects, page
			// 9 stays 9 and, modulo eight, lights dot 1.
			dots.get(oldPosition % dots.size()).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position % dots.size()).setBackgroundResource(R.drawable.dot_focused);
		}
		oldPosition = position;
	}

	class MyOnItemListener implements AdapterView.OnItemClickListener {
		private int index;
		private ArrayList<VODReCommendSub> data;

		public MyOnItemListener(ArrayList<VODReCommendSub> temp) {
			data = temp;
		}

		/**
		 * Builds a fresh Asset from the tapped recommendation's VOD id, image URL and title, then
		 * sends code 2 just as the today listener does.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			index = position;
			Bundle bundle = new Bundle();
			Asset asset = new Asset();
			VODReCommendSub vodrecommend = data.get(index);
			asset.setId(vodrecommend.getVodId());
			asset.setPosterUri(vodrecommend.getImageUrl());
			asset.setTitle(vodrecommend.getTitle());
			bundle.putSerializable("asset", asset);
			bundle.putString("type", CLASSSIGN);
			Message message = Message.obtain();
			message.setData(bundle);
			message.what = 2;
			handler.sendMessage(message);
		}

	}

	@Override
	public void onPause() {
		// Cancelling stops the five-second ticks while the screen is hidden; onResume schedules a
		// new Timer.
		mTimer.cancel();
		super.onPause();
	}

}
