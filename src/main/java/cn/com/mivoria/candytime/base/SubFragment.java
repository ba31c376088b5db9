/*
 * Shows one tab of a channel's program schedule: the tab index from the arguments picks a start
 * date, and the listings come either from a JSON copy cached in the activity's intent or from a
 * background thread that makes two requests. The thread reports to SubHandler with message codes
 * (1 data, 2 empty or error, 3 cache loaded, 4 not found). On code 1 the handler merges both
 * halves into programs, refreshes the adapter, scrolls to the program on air and writes the JSON
 * cache.
 */
package cn.com.mivoria.candytime.base;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.HttpUtil;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.mivoria.widget.ChannelDetailFragment;
import cn.com.mivoria.widget.ChannelProgramsFragment;
import cn.com.mivoria.widget.MyHandler;
import cn.com.ixsavo.entities.Channel;
import cn.com.ixsavo.entities.Listings;
import cn.com.ixsavo.entities.ListingsSchedule;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class SubFragment extends Fragment {
	private int index;
	private Channel channel;
	private Listings listings;
	private List<ListingsSchedule> programs;
	private MyAdapter myadapter;
	private String param;
	private String startweekdate;
	private String endweekdate;
	private int currentlyindex;
	private SubHandler subhandler;
	private ListView programlist;
	private TextView remind;
	private ProgressBar progress_bar;

	/**
	 * The bundle must hold an int "index" and a Serializable "channel", both read in onCreate; the
	 * same bundle later receives "program" when a row is clicked.
	 */
	public static SubFragment getInstance(Bundle bundle) {
		SubFragment subfragment = new SubFragment();
		subfragment.setArguments(bundle);
		return subfragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		programs = new ArrayList();
		myadapter = new MyAdapter();
		this.index = getArguments().getInt("index");
		this.channel = (Channel) getArguments().getSerializable("channel");
		// Created before onCreateView, which may post message 3 or start the fetch thread straight
		// away.
		subhandler = new SubHandler(this);
		// If either date call throws, the exception is only logged and the date fields it did not
		// reach stay null.
		try {
			this.startweekdate = HelpUtil.getWeekDate(index);
			Log.e("startweekdate and index", "starttime:" + startweekdate
					+ "  index:" + index);
			this.endweekdate = HelpUtil.endMonthDate(startweekdate);
		} catch (Exception e) {
			Log.e("SubFragment exception",
					Log.getStackTraceString(e));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.phone_channel_programs_tabfragment, container, false);
		programlist = (ListView) view.findViewById(R.id.programlist);
		progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
		remind = (TextView) view.findViewById(R.id.remind_textview);
		// Cache key is station id + startweekdate + "json"; for station 12 and start date S it is
		// "12" + S + "json", the same key the handler writes after a network load.
		String jsonstr = getActivity()
				.getIntent()
				.getStringExtra(
						String.valueOf(channel.getStationId()) + startweekdate
								+ "json");
		if (jsonstr != null) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<ListingsSchedule>>() {
			}.getType();
			// Replaces the list object; the adapter reads the programs field on each call, so it
			// sees the parsed list.
			this.programs = gson.fromJson(jsonstr, type);
			subhandler.sendEmptyMessage(3);
		} else {
			progress_bar.setVisibility(View.VISIBLE);
			// Nothing is returned to this method; results arrive only as messages on subhandler.
			new Thread(new MyRunnable()).start();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Adapter and click listener are attached on every resume because onPause removes the
		// listener.
		programlist.setAdapter(myadapter);
		programlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getArguments returns this fragment's own bundle, so the detail fragment receives
				// the index and channel together with the clicked program.
				Bundle bundle = getArguments();
				bundle.putSerializable("program", programs.get(position));
				ChannelProgramsFragment.switchContent(SubFragment.this,
						ChannelDetailFragment.getInstance(bundle),
						getActivity().getSupportFragmentManager()
								.beginTransaction());
			}
		});
		getActivity().getSupportFragmentManager().beginTransaction().show(this)
				.commit();
		Log.e("ChannelProgramFragment onResume", "onResume");
	}

	@Override
	public void onPause() {
		// Without this a click could start a fragment switch while the fragment is paused.
		programlist.setOnItemClickListener(null);
		Log.e("onPause", "onPause");
		super.onPause();
	}

	public int getCurrentlyindex() {
		return currentlyindex;
	}

	public void setCurrentlyindex(int currentlyindex) {
		this.currentlyindex = currentlyindex;
	}

	/** A program is on air when start < now <= end. */
	static boolean onair(ListingsSchedule program, long now) throws ParseException {
		// Example: start 1000 and end 2000 give false at now 1000 and true at now 2000, so at a
		// shared boundary the earlier program counts as on air; a parse failure throws to the
		// caller.
		return HelpUtil.utctolong(program.getStartUtc()) < now
				&& now <= HelpUtil.utctolong(program.getEndUtc());
	}

	/**
	 * Runs off the UI thread. Each request maps "0" to message 2 and "404" to message 4; only when
	 * the first succeeds is the second made, and any exception, including a failed parse, also
	 * sends 2.
	 */
	class MyRunnable implements Runnable {

		@Override
		public void run() {
			try {
				String urlstr = getString(R.string.urlstring_listing);
				// First window runs from startweekdate at 16:00:00Z to endweekdate at 03:59:59Z;
				// the second request below continues from 04:00:00Z to 16:00:00Z on endweekdate.
				param = "&sid=" + channel.getStationId() + "&startUtc="
						+ startweekdate + "T16:00:00Z&endUtc=" + endweekdate
						+ "T03:59:59Z";
				String result = HttpUtil.listingsmethod(urlstr, getActivity(),
						param, "Schedules");
				if (result.equals("0")) {
					subhandler.sendEmptyMessage(2);
				} else if (result.equals("404")) {
					subhandler.sendEmptyMessage(4);
				} else {
					listings = XMLAnalyse.xmllistings(result);
					// The first half stays in listings. The second half goes to the handler as raw
					// XML, which appends both on the UI thread.
					param = "&sid=" + channel.getStationId() + "&startUtc="
							+ endweekdate + "T04:00:00Z&endUtc=" + endweekdate
							+ "T16:00:00Z";
					result = HttpUtil.listingsmethod(urlstr, getActivity(),
							param, "Schedules");
					if (result.equals("0")) {
						subhandler.sendEmptyMessage(2);
					} else if (result.equals("404")) {
						subhandler.sendEmptyMessage(4);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						Message message = new Message();
						message.setData(bundle);
						message.what = 1;
						subhandler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				subhandler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * getItem returns the position rather than the program, so callers must index programs
	 * themselves.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return programs.size();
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
			ListingsSchedule program = programs.get(position);
			// A new row is inflated on every call; convertView is not reused.
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.phone_channellist_layout, parent, false);
			TextView textview = (TextView) view.findViewById(R.id.textView1);
			try {
				long itemmillis = System.currentTimeMillis();
				// Drawing the on-air row records its position as a side effect, which only happens
				// once that row is rendered.
				if (onair(program, itemmillis)) {
					setCurrentlyindex(position);
					textview.setText(Html
							.fromHtml("<font color=\"#aabb00\">"
									+ HelpUtil.gettime(program.getStartUtc())
									+ "&nbsp;&nbsp;正在播放:&nbsp;&nbsp;"
									+ HelpUtil.subtitle(program.getTitle(), 8)));
				} else {
					textview.setText(HelpUtil.gettime(program.getStartUtc())
							+ "    " + program.getTitle());
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	static class SubHandler extends MyHandler<SubFragment> {
		/**
		 * Field initializers run after super(fragment) returns, so this reads what the base
		 * constructor stored, once per handler.
		 */
		SubFragment subfragment = (SubFragment) getMfragment().get();
		String result;

		public SubHandler(Fragment fragment) {
			super(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 1:
					subfragment.progress_bar.setVisibility(View.GONE);
					result = msg.getData().getString("result");
					// Order matters: the first half must be copied out of listings before listings
					// is overwritten with the parsed second half.
					subfragment.programs.addAll(subfragment.listings
							.getStation().getSchedules());
					subfragment.listings = XMLAnalyse
							.xmllistings(result);
					subfragment.programs.addAll(subfragment.listings
							.getStation().getSchedules());
					subfragment.myadapter.notifyDataSetChanged();
					// The rows not yet drawn have not marked the one on air, so it is looked up here.
					long now = System.currentTimeMillis();
					// Every match overwrites the index, so if several programs pass onair the last
					// one is selected.
					for (int i = 0; i < subfragment.programs.size(); i++) {
						if (onair(subfragment.programs.get(i), now)) {
							subfragment.setCurrentlyindex(i);
						}
					}
					subfragment.programlist.setSelection(subfragment
							.getCurrentlyindex());
					// Storing the merged list in the activity intent lets a recreated view for the
					// same station and start date skip the network in onCreateView.
					Gson gson = new Gson();
					String json = gson.toJson(subfragment.programs);
					subfragment
							.getActivity()
							.getIntent()
							.putExtra(
									String.valueOf(subfragment.channel
											.getStationId())
											+ subfragment.startweekdate + "json",
									json);
					break;
				case 2:
					subfragment.progress_bar.setVisibility(View.GONE);
					subfragment.remind
							.setText(subfragment
									.getString(R.string.schedule_null_remind));
					subfragment.remind.setVisibility(View.VISIBLE);
					subfragment.programlist.setVisibility(View.GONE);
					break;
				case 3:
					subfragment.progress_bar.setVisibility(View.GONE);
					subfragment.myadapter.notifyDataSetChanged();
					break;
				// Unlike case 2 no text is set, so remind shows whatever text it already holds.
				case 4:
					subfragment.progress_bar.setVisibility(View.GONE);
					subfragment.remind.setVisibility(View.VISIBLE);
					subfragment.programlist.setVisibility(View.GONE);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
