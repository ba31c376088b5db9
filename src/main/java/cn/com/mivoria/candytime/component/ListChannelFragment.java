/*
 * Shows a TV channel list that is fetched in pages of 30 from a listing service and grows as the
 * user scrolls. onCreateView starts the first page and attaches the adapter. Each finished task
 * parses the XML into the static channelmap and appends its items to the static channellist that
 * the adapter reads. onScroll and onScrollStateChanged together decide when to request the next
 * page. Tapping a row's play text either prompts for login or tunes the hosting
 * ChannelTabActivity's device by sending it remote key requests.
 */
package cn.com.mivoria.candytime.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.accountactivity.LoginActivity;
import cn.com.mivoria.candytime.activity.ChannelTabActivity;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.ixsavo.entities.Channel;
import cn.com.ixsavo.entities.ChannelMap;
import cn.com.ixsavo.entities.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道fragment
 * 
 */
public class ListChannelFragment extends Fragment implements OnScrollListener {
	private ListView listview;
	/**
	 * Static, so it is shared by every instance of this fragment; onCreate replaces it with an
	 * empty list, and the adapter's count and rows come from it.
	 */
	private static List<Channel> channellist;
	private ProgressBar progress_bar;
	private boolean isLastRow;
	private TextView remind;
	/**
	 * Holds the most recently parsed page, whose total count bounds paging; it stays null until a
	 * page has loaded successfully.
	 */
	private static ChannelMap<Channel> channelmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh list on each creation means a recreated fragment starts again from skip 0 rather
		// than appending to rows left over from an earlier instance.
		channellist = new ArrayList<Channel>();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.phone_channel_programs_tabfragment, container, false);
		listview = (ListView) view.findViewById(R.id.programlist);
		progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
		remind = (TextView) view.findViewById(R.id.remind_textview);
		// The first page is requested before the adapter is set, but onPostExecute is posted to
		// the main thread and runs only after onCreateView returns, so the adapter cast there
		// finds this adapter.
		newtask().execute(new Integer[] { 0, 30, 1 });
		listview.setAdapter(adapter());
		listview.setOnScrollListener(this);
		return view;
	}

	/**
	 * Each page needs its own task. Params are {skip, top, mode}. A mode of 1 marks the first page,
	 * whose response is also cached in preferences.
	 */
	private AsyncTask<Integer, Integer, String> newtask() {
		// A new task is built on each call because an AsyncTask instance can be executed only
		// once; a second execute throws IllegalStateException.
		return new AsyncTask<Integer, Integer, String>() {

			@Override
			protected void onPreExecute() {
				progress_bar.setVisibility(View.VISIBLE);
			}

			/**
			 * 主界面上的数据加载
			 */

			@Override
			protected void onPostExecute(String result) {
				progress_bar.setVisibility(View.GONE);
				try {
					// null comes from doInBackground when the request threw, and is shown with the
					// same failure text as "404".
					if (result == null) {
						remind.setVisibility(View.VISIBLE);
						remind.setText("加载失败....");
					} else if (result.equals("404")) {
						remind.setVisibility(View.VISIBLE);
						remind.setText("加载失败....");
					} else if (result.equals("0")) {
						remind.setVisibility(View.VISIBLE);
						remind.setText("无数据...");
					} else {
						remind.setVisibility(View.GONE);
						// Each page is appended to channellist.
						channelmap = XMLAnalyse.xmlchannel(result);
						// Pages are appended in arrival order, so rows keep the server's
						// ChannelNumber ordering only as long as one page finishes before the next
						// one starts, which the progress-bar check in onScrollStateChanged
						// enforces.
						channellist.addAll(channelmap.getItems());
						((BaseAdapter) listview.getAdapter())
								.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Log.e(ListChannelFragment.class.getName(),
							Log.getStackTraceString(e));
				}
			}

			@Override
			protected String doInBackground(Integer... params) {
				String urlstr = getString(R.string.urlstring_listing);
				// For the first page the query part reads &$skip=0&$top=30, followed by the fixed
				// ordering and filter.
				String param = "&$skip=" + params[0] + "&$top=" + params[1]
						+ "&$orderby=ChannelNumber"
						+ "&$filter=IsLottPlayable='true'";
				try {
					String result = HttpUtil.listingsmethod(urlstr,
							getActivity(), param, "ChannelMap");

					if (!result.equals("404") && !result.equals("0")
							&& params[2] == 1) {
						// The raw XML of the first page is kept under "channellist" in the
						// "custom" preferences, replacing any earlier copy.
						getActivity().getSharedPreferences("custom", Context.MODE_PRIVATE).edit()
								.putString("channellist", result).commit();
					}
					return result;
				} catch (Exception e) {
					Log.e(ListChannelFragment.class.getName(),
							Log.getStackTraceString(e));
				}
				return null;
			}
		};
	}

	private BaseAdapter adapter() {
		return new BaseAdapter() {
			@Override
			public View getView(final int position, View convertView,
					final ViewGroup parent) {
				// Rows are bound straight from the static list, so position must stay below
				// channellist.size(), which getCount returns.
				final Channel channel = channellist.get(position);
				ViewHolder viewholder;
				if (convertView == null) {
					viewholder = new ViewHolder();
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.play_channellist_item, parent, false);
					viewholder.mobileplay = (TextView) convertView
							.findViewById(R.id.textView3);
					viewholder.title = (TextView) convertView
							.findViewById(R.id.textView1);
					viewholder.favorite = (CheckBox) convertView
							.findViewById(R.id.favorite_view);
					viewholder.tvplay = (TextView) convertView
							.findViewById(R.id.textView2);
					// The holder is stored on the row view so recycled rows reuse their child
					// views instead of looking them up again.
					convertView.setTag(viewholder);
				} else {
					viewholder = (ViewHolder) convertView.getTag();
				}
				viewholder.title.setText(channel.getName());
				// A new listener is attached on every bind, so a recycled row always plays the
				// channel it currently shows.
				setOnListener(viewholder, channel);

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

				return channellist.size();
			}
		};
	}

	/**
	 * Caches one row's child views; it is created once per inflated row and then read back from
	 * the view tag.
	 */
	static class ViewHolder {
		public TextView title;
		public TextView mobileplay;
		public CheckBox favorite;
		public TextView tvplay;
	}

	/**
	 * Without a stored "userentity", the user is sent to LoginActivity after a prompt. Otherwise
	 * the channel is tuned on the device by sending remote keys from a background thread.
	 */
	class MyOnClickListener implements OnClickListener {
		private Channel channel;

		public MyOnClickListener(Channel channel) {
			this.channel = channel;
		}

		@Override
		public void onClick(View v) {
			try {
				UserEntity userentity = HelpUtil.getUserEntity(
						getActivity().getSharedPreferences("custom", Context.MODE_PRIVATE),
						"userentity");
				if (userentity == null) {
					new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setMessage(getString(R.string.remind_message))
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											startActivity(new Intent(
													getActivity(),
													LoginActivity.class));
										}
									}).create().show();
				} else {
					// With no device on the activity the tap does nothing; the network requests
					// run on a new thread so they stay off the main thread.
					if (((ChannelTabActivity) getActivity()).getDevice() != null) {
						new Thread() {
							@Override
							public void run() {
								((ChannelTabActivity) getActivity())
										.getDevice().setPort("53208");
								((ChannelTabActivity) getActivity())
										.getDevice().setParamname("key");
								// Tuning works in three steps: "exit" first, then one key per
								// digit, then "select".
								SlidTabUtil.remotekeyrequest("remotekey",
										((ChannelTabActivity) getActivity())
												.getDevice(), "exit");
								// Each character becomes its own key request, so a channel number
								// of "105" sends "1", "0", "5" in that order.
								for (int i = 0; i < channel.getChannelNumber()
										.length(); i++) {
									SlidTabUtil
											.remotekeyrequest(
													"remotekey",
													((ChannelTabActivity) getActivity())
															.getDevice(),
													String.valueOf(channel
															.getChannelNumber()
															.charAt(i)));
								}
								SlidTabUtil.remotekeyrequest("remotekey",
										((ChannelTabActivity) getActivity())
												.getDevice(), "select");
							}
						}.start();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With 20 as the first visible item, 10 visible and 30 in total, 20 + 10 >= 30 marks the
		// last row as reached; the flag is cleared only after a next page is requested.
		if (firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > 0) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page starts at the number of items already held and uses mode 2, so it is not
		// cached. channelmap is null until a load has succeeded, and the progress bar shows while
		// a page is still loading.
		if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& progress_bar.getVisibility() != View.VISIBLE
				&& channelmap != null
				&& channellist.size() < channelmap.getTotalCount()) {
			// With a total count of 75, pages start at skip 0, 30 and 60; once the list holds 75
			// items, the size check stops any further request.
			newtask().execute(new Integer[] { channellist.size(), 30, 2 });
			// Clearing the flag means another page needs a fresh scroll to the bottom.
			isLastRow = false;
		}

	}

	private void setOnListener(ViewHolder viewholder, final Channel channel) {
		viewholder.tvplay.setOnClickListener(new MyOnClickListener(channel));
	}
}
