/*
 * Lists the root categories fetched from the VOD service and opens a SecondMenuFragment for a
 * tapped one. onCreateView builds the list, whose adapter reads the categorys field each time it
 * is called, and shows a progress dialog. Each onResume fetches the "ROOT" categories in a
 * background task. When the response holds data, the task parses the XML, drops titles containing
 * "应用", replaces categorys with the rest and refreshes the list. Otherwise it shows a failure
 * text.
 */
package cn.com.mivoria.candytime.component;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.adapter.MyListAdapter;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.ixsavo.entities.Category;
import cn.com.ixsavo.entities.ListingResult;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class CategoryListFragment extends Fragment {
	/**
	 * 根目录列表
	 */
	private ListView listview;
	/**
	 * Shown in onCreateView and again in each onResume, and dismissed when each response arrives.
	 */
	private ProgressDialog pdialog;
	private ListingResult<Category> resultlist;
	/**
	 * Replaced by a new list on each successful load; because the adapter reads this field on
	 * every call, notifyDataSetChanged is enough to show it.
	 */
	private List<Category> categorys;
	private ProgressBar progress_bar;
	private TextView remind;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.phone_channel_programs_tabfragment, container, false);
		listview = (ListView) view.findViewById(R.id.programlist);
		progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
		remind = (TextView) view.findViewById(R.id.remind_textview);
		pdialog = new ProgressDialog(getActivity());
		pdialog.setCancelable(true);
		pdialog.setMessage("正在加载....");
		pdialog.show();
		categorys = new ArrayList<Category>();
		listview.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Category category = categorys.get(position);
				MyListAdapter.CategoryViewHolder categoryholder;
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.play_list_item, parent, false);
					categoryholder = new MyListAdapter.CategoryViewHolder();
					categoryholder.title = (TextView) convertView
							.findViewById(R.id.textView1);
					categoryholder.socal = (TextView) convertView
							.findViewById(R.id.textView2);
					convertView.setTag(categoryholder);
				} else {
					categoryholder = (MyListAdapter.CategoryViewHolder) convertView
							.getTag();
				}
				categoryholder.title.setText(category.getTitle());
				// The second text line shows the category's subscription resource id.
				categoryholder.socal.setText(category
						.getSubscriptionResourceId());
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				// Returns the position; the click listener reads the category from categorys
				// directly.
				return position;
			}

			@Override
			public int getCount() {
				return categorys.size();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The bundle carries the category, "root" set to true and its title as "type".
				Category category = categorys.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("category", category);
				bundle.putBoolean("root", true);
				/*
				 * 判断列表点击跳转的依据是回看还是云淘
				 */
				bundle.putString("type", category.getTitle());
				// The menu is added on top of the activity content with the tag "root" and put on
				// the back stack, so Back returns to this list. commitAllowingStateLoss lets the
				// commit go through even after the activity state is saved.
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.add(android.R.id.content,
								SecondMenuFragment.getinstance(bundle), "root")
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.addToBackStack(null).commitAllowingStateLoss();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		pdialog.show();
		// This runs on every resume, so returning to the list fetches the categories again.
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String root=null;
				try {
					root = HttpUtil.vodroot(getResources().getString(R.string.urlstring_vod),getActivity(), "ROOT", "categories");
				} catch (Exception e) {
					Log.e(CategoryListFragment.class.getName(),
							Log.getStackTraceString(e));
				}
				return root;
			}

			@Override
			protected void onPostExecute(String result) {
				pdialog.dismiss();
				try {
					remind.setVisibility(View.GONE);
					// A null result or the status strings "0" and "404" count as failure and show
					// the remind text.
					if (result != null && !result.equals("0") && !result.equals("404")) {
						resultlist = XMLAnalyse
								.analysemethod(new ByteArrayInputStream(result
										.getBytes()));
						// Only id and title are copied into new Category objects, so the
						// subscription resource id shown in each row comes from these copies.
						categorys = new ArrayList<Category>();
						for (int i = 0; i < resultlist.getItems().size(); i += 1) {
							// For example, a category titled "应用商店" is skipped, while one titled
							// "回看" is kept.
							if (!resultlist.getItems().get(i).getTitle()
									.contains("应用")) {
								Category category = new Category();
								category.setId(resultlist.getItems().get(i)
										.getId());
								category.setTitle(resultlist.getItems().get(i)
										.getTitle());
								categorys.add(category);
							}
						}
						((BaseAdapter) listview.getAdapter())
								.notifyDataSetChanged();
					} else {
						remind.setVisibility(View.VISIBLE);
						remind.setText("数据获取失败");
					}
					this.cancel(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			};
		}.execute();
	}

	static class AssetViewHolder {
		public TextView title;
		public ImageView imageview;
	}
}
