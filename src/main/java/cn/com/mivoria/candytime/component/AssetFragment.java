/*
 * Shows a paged grid of playable items for the category passed in the arguments, titled with the
 * last "/"-separated part of the category title. MyAsyncTask fetches a page starting at offset
 * assets.size(), parses it, records the total in count and appends the items; the first page of 21
 * is requested when the view is created. When scrolling stops at the last item and fewer than
 * count items are loaded, another page is requested, with loading_remind keeping a second request
 * from starting. Clicking an item opens ReplayDetailActivity with that item.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.ReplayDetailActivity;
import cn.com.mivoria.candytime.adapter.PullAssetAdapter;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.SystemHelper;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.mivoria.widget.ReplayDetailFragment;
import cn.com.ixsavo.entities.Category;
import cn.com.ixsavo.entities.ListingResult;
import cn.com.ixsavo.entities.PlayableItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AssetFragment extends Fragment implements AbsListView.OnScrollListener {
	private TextView remindview;
	private GridView gridview;
	private ProgressBar progressbar;
	private Category category;
	private PullAssetAdapter myadapter;
	private List<PlayableItem> assets;
	public static LinearLayout head;
	/**
	 * Total reported by the latest parsed page; it stays 0 until a page succeeds, so scrolling
	 * starts no further loads before then.
	 */
	private int count;
	private ProgressBar loading_remind;
	public static String TAG="asset";
	public static AssetFragment getinstance(Bundle bundle) {
		AssetFragment assetfragment = new AssetFragment();
		assetfragment.setArguments(bundle);
		return assetfragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		assets = new ArrayList<PlayableItem>();
		category = (Category) getArguments().getSerializable("category");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.phone_replay_asset_layout,
				container, false);
		loading_remind = (ProgressBar) view.findViewById(R.id.loading_remind);
		progressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
		remindview = (TextView) view.findViewById(R.id.remind_textview);
		TextView titleview=(TextView)view.findViewById(R.id.phone_title_text);
		gridview = (GridView) view.findViewById(R.id.replay_asset_list);
		//设置头部标题
		String[] arraystr=category.getTitle().split("/");
		titleview.setText(HelpUtil.setheadertitle(arraystr[arraystr.length-1]));
		myadapter = new PullAssetAdapter(
				ImageLoader.getInstance(), assets,
				getActivity());
		gridview.setOnItemClickListener(new MyOnItemClickListener());
		gridview.setOnScrollListener(this);
		gridview.setAdapter(myadapter);
		// Even a null listener makes the root view clickable, so touches stop here instead of
		// reaching views underneath.
		view.setOnClickListener(null);
		//不能搜索
		view.findViewById(R.id.titleSearch).setVisibility(View.GONE);
		view.findViewById(R.id.phone_title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().getSupportFragmentManager()
								.popBackStack();
					}
				});
		// First page: offset 0, 21 items.
		new MyAsyncTask().execute(21);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		myadapter.notifyDataSetChanged();
	}

	class MyAsyncTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-size progress bar is only for the first page; later pages use
			// loading_remind, which the scroll handler shows.
			if (assets.size() == 0) {
				progressbar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			String result = null;
			try {
				// The offset is the number already loaded, so after a first page of 21 the next
				// request starts at 21 with the page size from R.integer.loadinginteger.
				result = HttpUtil.vodListItem(assets.size(), params[0], getActivity()
						.getResources().getString(R.string.urlstring_vod),
						getActivity(), category.getId(), "items");
				System.out.println("AAAAA回看数据源：" + result);
			} catch (Exception e) {
				print(e);
				// A null result falls through to the empty-data branch in onPostExecute.
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressbar.setVisibility(View.GONE);
			loading_remind.setVisibility(View.GONE);
			// null (from an exception) or "0" shows the empty-data text, and "404" shows the
			// load-failure text. Both hide the grid unless earlier pages are already in it.
			if (null != result && !result.equals("0")) {
				if (result.equals("404")){
					if (assets.size() == 0) {
						gridview.setVisibility(View.GONE);
					}
					remindview.setText("加载失败...");
					remindview.setVisibility(View.VISIBLE);
				}else
				{
					gridview.setVisibility(View.VISIBLE);
					remindview.setVisibility(View.GONE);
					try {
						ListingResult<PlayableItem> playables = XMLAnalyse
								.getlistingitems(result);
						for (int i = 0; i < playables.getCount(); i++) {
							System.out.println("AAAAA回看数据个数："
									+ playables.getItems().size());
						}
						// Overwritten with each page's reported total, which the scroll handler
						// compares against assets.size().
						count = playables.getCount();
						assets
								.addAll(playables.getItems());
						myadapter.setAssets(assets);
						myadapter.notifyDataSetChanged();
					} catch (Exception ex) {
						print(ex);
					}
				}
		
			} else {
				if (assets.size() == 0) {
					gridview.setVisibility(View.GONE);
				}
				remindview.setText("空数据....");
				remindview.setVisibility(View.VISIBLE);
			}
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle bundle = new Bundle();
			// Adapter positions match assets indexes because the adapter was handed this same
			// list.
			bundle.putSerializable("asset",
					assets.get(position));
			bundle.putString("type", "recommed");
			ReplayDetailFragment replaydetail = new ReplayDetailFragment();
			replaydetail.setArguments(bundle);
			Intent intent = new Intent(getActivity(),
					ReplayDetailActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This runs only after scrolling has stopped with the last item
		// visible. loading_remind shows while a page is still loading, so no second request starts.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// Example: count 50 with 21 loaded starts a load; a second idle scroll before it
			// finishes sees loading_remind visible and starts nothing.
			if (assets.size() < count && loading_remind.getVisibility() != View.VISIBLE) {
				loading_remind.setVisibility(View.VISIBLE);
				gridview.setPadding(
						SystemHelper.dptopx(getActivity(), 5), 0,
						SystemHelper.dptopx(getActivity(), 5), 0);
				new MyAsyncTask().execute(getResources().getInteger(R.integer.loadinginteger));
			}
			// Once everything is loaded (for example 50 of 50) a 25dp bottom padding is added
			// below the last row.
			if (assets.size() == count) {
				gridview.setPadding(
						SystemHelper.dptopx(getActivity(), 5), 0,
						SystemHelper.dptopx(getActivity(), 5),
						SystemHelper.dptopx(getActivity(), 25));
			}
		}
	}
	/**
	 * Logs the full stack trace under the "asset" tag.
	 */
	private void print(Exception e) {
		Log.e(TAG, Log.getStackTraceString(e));
	}
}
