/*
 * Hosts a two-page pager of all-channel and favorite-channel fragments under a scrollable tab
 * strip, where each tab gets half the screen width, a background and a left icon that change with
 * selection. On each resume it picks a companion device from shared preferences and checks it with
 * a "hello" request on port 53208 in a background thread, exposing the outcome through getDevice.
 */
package cn.com.mivoria.candytime.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.component.FavoriteChannelFragment;
import cn.com.mivoria.candytime.component.ListChannelFragment;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.mivoria.widget.MyViewPagerAdapter;
import cn.com.mivoria.widget.ScrollableTabView;
import cn.com.mivoria.widget.TabAdapter;
import cn.com.mivoria.widget.TabView;
import cn.com.ixsavo.entities.CompanionDevice;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class ChannelTabActivity extends FragmentActivity {
	public static final String CLASSSIGN = "channel";
	private ScrollableTabView tabview;
	private ViewPager pager;
	private ArrayList<Fragment> fragments;
	private int[] tabBackgrounds;
	private int[] tabTitles;
	private CompanionDevice device;
	private CompanionDevice paireddevice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_tabchannel_layout);
		fragments = new ArrayList<Fragment>();
		
		fragments.add(new ListChannelFragment());
		fragments.add(new FavoriteChannelFragment());
		
		tabview =(ScrollableTabView) findViewById(R.id.scrollTabs);
		pager = (ViewPager) findViewById(R.id.pager);
		tabview.setViewPager(pager);
		// Both arrays are indexed by tab position and hold two entries to match the two fragments;
		// the first tab starts with the selected background.
		tabBackgrounds = new int[]{R.drawable.tab_selected,R.drawable.tab_default};
		tabTitles = new int[]{R.string.phone_channel_all_title,R.string.phone_channel_love_title};
		
		pager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), fragments));
		
		tabview.setTabAdapter(new TabAdapter() {
			
			@Override
			public TabView getView(int position, LayoutInflater inflater) {
				TabView relative = (TabView) inflater.inflate(R.layout.custom_textview, null, false);
				relative.setBackgroundResource(tabBackgrounds[position]);
				// Integer arithmetic gives each tab half the screen width, rounding down: a
				// 1081-pixel screen yields 540-pixel tabs.
				relative.setWidth(HelpUtil.getphonewidth(getWindowManager()) * 1 / 2);
				switch (position) {
				case 0:
					relative.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tv_player_flag), null, null, null);
					break;
				case 1:
					relative.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_replay_love_flag_bg), null, null, null);
					break;
				default:
					break;
				}
				return relative;
			}
			
			@Override
			public String getTitle(int position) {
				return getResources().getString(tabTitles[position]);
			}
		});
		
		tabview.setTabListener(new ScrollableTabView.TabListener() {
			
			@Override
			public void onTabUnselected(TabView tab, int position) {
				// Deselecting restores the flag icon and default background that getView set, so a
				// tab's look depends only on whether it is selected.
				switch (position) {
				case 0:
					tab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tv_player_flag), null, null, null);
					break;
				case 1:
					tab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_replay_love_flag_bg), null, null, null);
					break;
				default:
					break;
				}
				tab.setBackgroundResource(R.drawable.tab_default);
			}
			
			@Override
			public void onTabSelected(TabView tab, int position) {
				switch (position) {
				case 0:
					tab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tv_player_default), null, null, null);
					break;
				case 1:
					tab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_replay_love_flag), null, null, null);
					break;
				default:
					break;
				}
				tab.setBackgroundResource(R.drawable.tab_selected);
			}
			
			@Override
			public void onTabReselected(TabView tab, int position) {
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Running on every resume re-probes the device whenever the user returns to this screen.
		initdata();
	}
	
	// Probes the stored device with a "hello" request and keeps it only if it answers with 200
	public void initdata() {
		try {
			device = HelpUtil.sqlitdevice(this.getSharedPreferences(MyService.SHAREDNAME, Context.MODE_PRIVATE));
			// When the service's preferences hold nothing, the device saved in the "userpair"
			// preferences becomes the candidate instead.
			if (device == null) {
				paireddevice = HelpUtil.getdevicemessage(this.getSharedPreferences("userpair", Context.MODE_PRIVATE));
				if (paireddevice != null) {
					// The probe is network I/O, which Android forbids on the main thread, so
					// device is written from a worker thread and stays null until the candidate
					// answers.
					new Thread() {
						public void run() {
							// The port is overwritten on the candidate object itself before
							// probing, whatever port it was saved with.
							paireddevice.setPort("53208");
							if (SlidTabUtil.remotekeyrequest("hello", paireddevice) ==HttpURLConnection.HTTP_OK) {
								device = paireddevice;
							}else {
								device = null;
							}
						};
					}.start();
				}
			}else {
				// The probe keeps its own reference, since another resume's probe may clear the field.
				final CompanionDevice stored = device;
				new Thread() {
					public void run() {
						stored.setPort("53208");
						// Here device already holds the stored value, so getDevice returns it
						// unverified until a failed probe clears it.
						if (SlidTabUtil.remotekeyrequest("hello", stored) !=HttpURLConnection.HTTP_OK) {
							device = null;
						}
					};
				}.start();
			}
		} catch (Exception e) {
			// A failure reading preferences is only printed, leaving device as it was before this
			// call.
			e.printStackTrace();
		}
	}

	/**
	 * Returns whatever the latest probe has left: null when no device was found or it did not
	 * answer 200, and possibly an unprobed value while a probe is still running.
	 */
	public CompanionDevice getDevice() {
		return device;
	}
}
