/*
 * Shows the subcategories of the category passed in its arguments and opens a
 * ReplayProgramFragment for the one the user picks. The category XML is taken from the hosting
 * activity's intent extra "categoryxml" plus the category id if present. Otherwise it is fetched
 * in an AsyncTask and stored there, so later fragments for the same id skip the request. Either
 * way the XML is parsed into categorys, which the adapter built in onCreateView reads. The
 * arguments must carry a serializable "category" and a "type" string, as getinstance provides.
 */
package cn.com.mivoria.candytime.component;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.ixsavo.entities.Category;
import cn.com.ixsavo.entities.ListingResult;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 回看fragment
 * 
 * 
 */
public class ReplayListFragment extends Fragment {
	/**
	 * Starts as an empty result, so a cached XML that fails to parse still leaves an item list to
	 * read rather than a null field.
	 */
	private ListingResult<Category> resultlist;
	private ListView listview;
	private ProgressBar progressbar;
	private BaseAdapter adapter;
	/**
	 * Replaced wholesale by each parsed result; the adapter reads this field on every call, so it
	 * follows the replacement without being recreated.
	 */
	private List<Category> categorys;
	private Category category;
	private TextView remindview;
	private Fragment fragment;
	public String REPLAY = "replay";
	public String TODAYNEW = "todaynews";
	private String type = "";

	/**
	 * Wraps the given bundle as arguments, which onCreate reads; a bundle without "category" makes
	 * onCreateView fail when it reads the title.
	 */
	public static ReplayListFragment getinstance(Bundle bundle) {
		ReplayListFragment listfragment = new ReplayListFragment();
		listfragment.setArguments(bundle);
		return listfragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resultlist = new ListingResult<Category>();
		categorys = new ArrayList<Category>();
		category = (Category) getArguments().getSerializable("category");
		type = getArguments().getString("type");
		Log.e("step", "oncreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("step", "oncreateview");
		View view = inflater.inflate(R.layout.phone_channel_categories_layout,
				container, false);
		remindview = (TextView) view.findViewById(R.id.remind_textview);
		progressbar = (ProgressBar) view.findViewById(R.id.progress_bar);

		// Shown from the start; the fetch branch hides it when the task ends, and the cached
		// branch relies on onResume to hide it once the adapter has rows.
		progressbar.setVisibility(View.VISIBLE);

		ImageView searchview = (ImageView) view.findViewById(R.id.titleSearch);
		listview = (ListView) view.findViewById(android.R.id.list);
		TextView headview = (TextView) view.findViewById(R.id.phone_title_text);
		headview.setText(HelpUtil.gettitle(category.getTitle()));
		TextView backview = (TextView) view.findViewById(R.id.phone_title_back);
		searchview.setVisibility(View.GONE);
		// The adapter must exist before loaddata runs, because loaddata attaches it to the list in
		// both branches.
		adapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Category category = categorys.get(position);
				CategoryViewHolder categoryholder;
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.play_list_item, parent, false);
					categoryholder = new CategoryViewHolder();
					categoryholder.title = (TextView) convertView
							.findViewById(R.id.textView1);
					categoryholder.socal = (TextView) convertView
							.findViewById(R.id.textView2);
					convertView.setTag(categoryholder);
				} else {
					categoryholder = (CategoryViewHolder) convertView.getTag();
				}

				// Only the title is set, passed through HelpUtil.settextviewcotent with 17; the
				// socal view in the holder is left as inflated.
				categoryholder.title.setText(HelpUtil.settextviewcotent(
						category.getTitle(), 17));
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return categorys.size();
			}
		};
		// Runs while onCreateView is still active, so listview, remindview and the adapter are
		// already assigned when either branch uses them.
		loaddata();

		backview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		// Setting a listener makes the root view clickable, so taps on empty space stop here
		// instead of reaching fragments added beneath it in the same container.
		view.setOnClickListener(null);
		return view;
	}

	/**
	 * 初始化数据
	 */
	public void loaddata() {
		// The intent extra acts as a per-activity cache keyed by category id, so it lasts only as
		// long as that intent.
		String content = getActivity().getIntent().getStringExtra(
				"categoryxml" + category.getId());
		if (content != null) {
			listview.setVisibility(View.VISIBLE);
			remindview.setVisibility(View.GONE);
			try {
				resultlist = XMLAnalyse
						.analysemethod(new ByteArrayInputStream(content
								.getBytes()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If parsing threw, this keeps the items of the previous result, which on a first load
			// is the empty result from onCreate.
			categorys = resultlist.getItems();
			listview.setOnItemClickListener(new SubOnItemClickListener());
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					// A request that throws counts as a failed load.
					String result = "404";
					try {
						String[] arrays = {
								ReplayListFragment.this.getResources()
										.getString(R.string.urlstring_vod),
								category.getId(), "categories" };
						result = HttpUtil.vodcategories(arrays[0],
								getActivity(), arrays[1], arrays[2]);
					} catch (Exception e) {

					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					progressbar.setVisibility(View.GONE);
					// A "0" result only hides the progress bar and leaves the list and remind
					// views as they were; only "404" shows the remind view.
					if (result.equals("0") || result.equals("404")) {
						if (result.equals("404")) {
							listview.setVisibility(View.GONE);
							remindview.setVisibility(View.VISIBLE);
						}
					} else {
						try {
							// The raw XML is cached before parsing, so the next loaddata for this
							// id takes the cached branch. Content that does not parse is dropped
							// from the cache again below.
							getActivity()
									.getIntent()
									.putExtra("categoryxml" + category.getId(),
											result);
							listview.setVisibility(View.VISIBLE);
							remindview.setVisibility(View.GONE);
							resultlist = XMLAnalyse
									.analysemethod(new ByteArrayInputStream(
											result.getBytes()));
							categorys = resultlist.getItems();
							listview.setOnItemClickListener(new SubOnItemClickListener());
							listview.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
							if (getActivity() != null) {
								getActivity().getIntent().removeExtra("categoryxml" + category.getId());
							}
							listview.setVisibility(View.GONE);
							remindview.setVisibility(View.VISIBLE);
						}

					}

				}
			}.execute();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is attached only after data arrives, so this refresh happens only once a
		// load has finished.
		if (listview.getAdapter() != null) {
			adapter.notifyDataSetChanged();
		}
		// isEmpty is true while categorys has no rows, so the progress bar stays visible until
		// some rows exist.
		if (!adapter.isEmpty()) {
			progressbar.setVisibility(View.GONE);
		}

	}

	static class CategoryViewHolder {
		public TextView title;
		public TextView socal;

	}

	class SubOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked category replaces the field, so it is the one passed on in the bundle.
			category = categorys.get(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("category", category);
			bundle.putString("type", type);
			fragment = new ReplayProgramFragment();
			fragment.setArguments(bundle);
			// The next fragment is added on top of this one, tagged with the category id and not
			// put on the back stack; commitAllowingStateLoss lets the commit go through even after
			// state was saved.
			getActivity().getSupportFragmentManager().beginTransaction()
					.add(R.id.framelayout, fragment, category.getId())
					.commitAllowingStateLoss();
		}

	}

}
