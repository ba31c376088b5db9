/*
 * Shows the playable items of one category in a grid, fetched a page at a time, and opens
 * ReplayDetailActivity for a tapped item. MyAsyncTask fetches a page in the background, using
 * assets.size() as the offset and R.integer.loadinginteger as the page size. On the main thread it
 * appends the parsed items to assets, which the PullAssetAdapter shows. The scroll listener asks
 * for the next page once the grid rests on its last cell and fewer items are held than the total
 * the server reported.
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
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.ixsavo.entities.Category;
import cn.com.ixsavo.entities.ListingResult;
import cn.com.ixsavo.entities.PlayableItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SubAssetFragment extends Fragment implements AbsListView.OnScrollListener{
	private List<PlayableItem> assets;
	private Category category;
	/**
	 * Total item count reported by the last parsed page; compared with assets.size() to tell
	 * whether more pages remain.
	 */
	private int count;
	private PullAssetAdapter myadapter;
	public static String TAG = "asset";
	public static LinearLayout head;

	private TextView remindview;
	private GridView gridview;
	private ProgressBar loading_remind;
	
	public static SubAssetFragment getInstance(Bundle bundle)
	{
		SubAssetFragment assetfragment = new SubAssetFragment();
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
		View view = inflater.inflate(R.layout.sub_asset_tablayout, container, false);
		remindview = (TextView)view.findViewById(R.id.remind_textview);
		loading_remind = (ProgressBar) view.findViewById(R.id.loading_remind);
		gridview = (GridView) view.findViewById(android.R.id.list);
		category = (Category) getArguments().getSerializable("category");
		myadapter = new PullAssetAdapter(ImageLoader.getInstance(), assets, getActivity());
		new MyAsyncTask().execute(getResources().getInteger(R.integer.loadinginteger));
		
		// Setting a click listener, even a null one, makes the root view clickable, so taps on
		// empty areas stop here instead of reaching views underneath.
		view.setOnClickListener(null);
		gridview.setAdapter(myadapter);
		gridview.setOnScrollListener(this);
		gridview.setOnItemClickListener(new MyOnItemClickListener());
		return view;
	}
	
	/**
	 * 异步获取数据
	 */
	class MyAsyncTask extends AsyncTask<Integer, Void, String>{
		@Override
		protected String doInBackground(Integer... params) {
			String result = null;
			if(category!=null){
				// If the activity's intent carries XML under the category id plus "assetxml", that
				// string is used in place of a network call.
				String key = category.getId()+"assetxml";
				result = getActivity().getIntent().getStringExtra(key);
			}
			if(result==null){
				try {
					// The offset is the number of items already held, so with a page size of 20
					// and 20 items loaded the next call starts at 20. An exception leaves result
					// null, which onPostExecute shows as a load failure.
					result = HttpUtil.vodListItem(assets.size(), params[0], getActivity().getResources().getString(R.string.urlstring_vod), getActivity(), category.getId(), "items");
				} catch (Exception e) {
					print(e);
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			loading_remind.setVisibility(View.GONE);
			if(result!=null){
				// "0" means no data and "404" means failure. Anything else is parsed as XML. The
				// grid stays once it holds earlier pages.
				if(result.equals("0")){
					if(assets.size()==0){
						gridview.setVisibility(View.GONE);
					}
					remindview.setText("空数据....");
					remindview.setVisibility(View.VISIBLE);
				}else if(result.equals("404")){
					if(assets.size()==0){
						gridview.setVisibility(View.GONE);
					}
					remindview.setText("加载失败...");
					remindview.setVisibility(View.VISIBLE);
				}else{
					gridview.setVisibility(View.VISIBLE);
					remindview.setVisibility(View.GONE);
					try {
						ListingResult<PlayableItem> playables = XMLAnalyse.getlistingitems(result);
						// Example with a page size of 20 and a count of 45: after the first page
						// 20 < 45, so scrolling to the end loads more; after the third page 45
						// items are held and requests stop.
						count = playables.getCount();
						assets.addAll(playables.getItems());
						myadapter.setAssets(assets);
						myadapter.notifyDataSetChanged();
					} catch (Exception e) {
						print(e);
					}
				}
			}else{
				if(assets.size()==0){
					gridview.setVisibility(View.GONE);
				}
				remindview.setText("加载失败...");
				remindview.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,	int totalItemCount) {}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			// Acts only when the last cell of the grid is visible.
			if(view.getLastVisiblePosition()==view.getCount()-1){
				// count is 0 until a page has parsed, so no extra page is requested before that.
				// loading_remind shows while a page is still loading, so no second request starts.
				if(assets.size()<count && loading_remind.getVisibility()!=View.VISIBLE){
					loading_remind.setVisibility(View.VISIBLE);
					new MyAsyncTask().execute(getResources().getInteger(R.integer.loadinginteger));
				}
			}
		}
	}
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Bundle bundle = new Bundle();
			// The grid position indexes assets directly.
			bundle.putSerializable("asset", assets.get(position));
			bundle.putString("type", "recommed");
			Intent intent = new Intent(getActivity(),ReplayDetailActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	private void print(Exception e){
		Log.e(TAG, Log.getStackTraceString(e));
	}
	
}
