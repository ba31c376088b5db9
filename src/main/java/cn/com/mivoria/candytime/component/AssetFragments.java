/*
 * Shows a paged list of playable items for the Category passed under "category", and opens a
 * detail screen for a tapped item. onCreateView builds the list and starts the first MyAsyncTask
 * for 50 items. Each task asks HttpUtil.vodListItem for the next page, using the number of items
 * already held as the offset. onPostExecute parses the XML, stores the reported total in count and
 * appends the items to assets. When scrolling stops at the last row, another task starts while
 * assets holds fewer than count items. The adapter, tasks and click listener all share the assets
 * list, which onCreate creates before onCreateView uses it.
 */
package cn.com.mivoria.candytime.component;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.ReplayDetailActivity;
import cn.com.mivoria.candytime.adapter.MyListAdapter;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.mivoria.widget.ReplayDetailFragment;
import cn.com.ixsavo.entities.Category;
import cn.com.ixsavo.entities.ListingResult;
import cn.com.ixsavo.entities.PlayableItem;

import java.util.ArrayList;
import java.util.List;

public class AssetFragments extends Fragment implements AbsListView.OnScrollListener {
	public static String TAG = "asset";
	private ListView listview;
	private Category category;
	/**
	 * Items loaded so far, in page order; its size is both the adapter's row count and the skip
	 * offset for the next request.
	 */
	private List<PlayableItem> assets;
	private BaseAdapter myadapter;
	public static LinearLayout head;
	private ProgressBar progressbar, loading_remind;
	private TextView remindview;
	/**
	 * Total number of items reported by the most recent parsed page, compared with assets.size()
	 * to decide whether another page exists.
	 */
	private int count;

	/**
	 * The bundle must carry a Serializable Category under "category", since onCreate reads it from
	 * the arguments.
	 */
	public static AssetFragments getinstance(Bundle bundle) {
		AssetFragments assetfragment = new AssetFragments();
		assetfragment.setArguments(bundle);
		return assetfragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		assets = new ArrayList<PlayableItem>();
		// The title is shown in the header and the id picks which items are requested.
		category = (Category) getArguments().getSerializable("category");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.phone_replay_asset_layouts,
				container, false);
		loading_remind = (ProgressBar) view.findViewById(R.id.loading_remind);
		progressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
		remindview = (TextView) view.findViewById(R.id.remind_textview);
		TextView titleview = (TextView) view
				.findViewById(R.id.phone_title_text);
		listview = (ListView) view.findViewById(R.id.replay_asset_list);
		// Only the last segment of a slash-separated title is shown, e.g. "A/B/C" shows "C"; a
		// title without a slash is shown whole.
		String[] arraystr = category.getTitle().split("/");
		titleview.setText(HelpUtil.setheadertitle(
				arraystr[arraystr.length - 1]));
		listview.setOnItemClickListener(new MyOnItemClickListener());
		listview.setOnScrollListener(this);
		myadapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows read assets when they are drawn, so appending a page and calling
				// notifyDataSetChanged is enough to show it.
				PlayableItem item = assets.get(position);
				MyListAdapter.CategoryViewHolder categoryholder;
				// A recycled row keeps its holder in the tag, so findViewById runs only for newly
				// inflated rows.
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.play_list_items, parent, false);
					categoryholder = new MyListAdapter.CategoryViewHolder();
					categoryholder.title = (TextView) convertView
							.findViewById(R.id.textView1);
					convertView.setTag(categoryholder);
				} else {
					categoryholder = (MyListAdapter.CategoryViewHolder) convertView.getTag();
				}
				categoryholder.title.setText(item.getTitle());
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				// Returns the position, not the item; the click listener reads the item from
				// assets itself.
				return position;
			}

			@Override
			public int getCount() {
				return assets.size();
			}
		};
		listview.setAdapter(myadapter);
		myadapter.notifyDataSetChanged();
		// Setting a listener makes the root view clickable, so touches are consumed here instead
		// of reaching views under this fragment.
		view.setOnClickListener(null);
		view.findViewById(R.id.titleSearch).setVisibility(View.GONE);
		view.findViewById(R.id.phone_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().getSupportFragmentManager()
								.popBackStack();
					}
				});
		// The first request has offset 0 because assets is still empty.
		new MyAsyncTask().execute(50);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		myadapter.notifyDataSetChanged();
	}

	/**
	 * Left empty; paging is decided only when the scroll state changes.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	// 从第一次请求的地方开始页面动态加载分页。
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only when scrolling stops with the last row visible. count stays 0
		// until the first response arrives, so nothing is paged before then. loading_remind shows
		// while a page is still loading, so no second request starts.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			if (assets.size() < count && loading_remind.getVisibility() != View.VISIBLE) {
				loading_remind.setVisibility(View.VISIBLE);
				new MyAsyncTask().execute(getResources().getInteger(
						R.integer.loadinginteger));
			}
		}
	}

	/**
	 * Sends the tapped item under "asset", with type "recommed", to ReplayDetailActivity as intent
	 * extras.
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("asset", assets.get(position));
			bundle.putString("type", "recommed");
			ReplayDetailFragment replaydetail = new ReplayDetailFragment();
			replaydetail.setArguments(bundle);
			Intent intent = new Intent(getActivity(),
					ReplayDetailActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * The input is the page size; the result is the raw response string, or null if the request
	 * threw.
	 */
	class MyAsyncTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The large spinner shows only for the first page; later pages use loading_remind,
			// which onScrollStateChanged turns on.
			if (assets.size() == 0) {
				progressbar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			// The skip count is the number of items already loaded. For example, with 50 items held
			// the next request skips 50.
			try {
				/**
				 * 第一个参数是当前集合数据的索引，第二个是每次读取数据的多少
				 */
			 String result=HttpUtil.vodListItem(assets.size(), params[0], getActivity().getResources().getString(R.string.urlstring_vod),getActivity(), category.getId(), "items");
				System.out.println("AAAAA回看数据源：" + result);
				return result;
			} catch (Exception e) {
				print(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Both indicators are hidden on every outcome, so loading_remind no longer blocks the
			// next page request.
			progressbar.setVisibility(View.GONE);
			loading_remind.setVisibility(View.GONE);
			// "0" and "404" are status strings in place of XML. "0" and null show the empty-data
			// text, and "404" shows the failure text. The list stays once it holds earlier pages.
			if (result == null || result.equals("0")) {
				if (assets.size() == 0) {
					listview.setVisibility(View.GONE);
				}
				remindview.setText("空数据....");
				remindview.setVisibility(View.VISIBLE);
			} else if (result.equals("404")) {
				if (assets.size() == 0) {
					listview.setVisibility(View.GONE);
				}
				remindview.setText("加载失败...");
				remindview.setVisibility(View.VISIBLE);
			} else {
				listview.setVisibility(View.VISIBLE);
				remindview.setVisibility(View.GONE);
				try {
					ListingResult<PlayableItem> playables = XMLAnalyse
							.getlistingitems(result);
					for (int i = 0; i < playables.getCount(); i += 1) {
						System.out.println("AAAAA回看数据个数："
								+ playables.getItems().size());
					}
					// count is overwritten with each page's total. For example, with a total of
					// 120 and 50 items after the first page, 50 < 120, so scrolling to the end
					// loads more.
					count = playables.getCount();
					assets.addAll(playables.getItems());
					myadapter.notifyDataSetChanged();
				} catch (Exception e) {
					print(e);
				}
			}
		}
	}

	private void print(Exception e) {
		Log.e(TAG, Log.getStackTraceString(e));
	}
}
