/*
 * Shows a two-page swipeable screen: a ViewPager holds a category list fragment and a favorites
 * fragment, and a ScrollableTabView bound to that pager draws the tabs above it. The tab adapter
 * builds each tab from the parallel background and title arrays, sized to half the screen width.
 * The tab listener swaps the background and the left icon as selection changes. A title search
 * icon opens SearchActivity.
 */
package cn.com.mivoria.candytime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.candytime.component.CategoryListFragment;
import cn.com.mivoria.candytime.component.FavoriteAssetFragment;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.widget.MyViewPagerAdapter;
import cn.com.mivoria.widget.ScrollableTabView;
import cn.com.mivoria.widget.TabAdapter;
import cn.com.mivoria.widget.TabView;

import java.util.ArrayList;

public class ReplayTabActivity extends BaseActivity {

	private ScrollableTabView tabview;
	private ViewPager pager;
	/**
	 * List order fixes page positions: 0 is the category list and 1 the favorites, matching the
	 * arrays and switch cases below.
	 */
	private ArrayList<Fragment> fragments;
	public final static String CLASSSIGN = "replay";
	/**
	 * Indexed by tab position, so tab 0 is first drawn with the selected background and tab 1 with
	 * the default one.
	 */
	private int[] tabBackgrounds;
	private int[] tabTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_tabchannel_layout);
		fragments = new ArrayList<Fragment>();
		fragments.add(new CategoryListFragment());
		fragments.add(new FavoriteAssetFragment());
		tabview = (ScrollableTabView) findViewById(R.id.scrollTabs);
		pager = (ViewPager) findViewById(R.id.pager);
		tabview.setViewPager(pager);
		findViewById(R.id.phone_title_back).setVisibility(View.GONE);
		// Adding a page needs an entry here, in tabTitles and in each switch; otherwise getView
		// and getTitle throw ArrayIndexOutOfBoundsException for the new position.
		tabBackgrounds = new int[] { R.drawable.tab_selected,
				R.drawable.tab_default };
		tabTitles = new int[] { R.string.phone_replay_all_title,
				R.string.phone_replay_love_title };
		pager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(),
				fragments));
		ImageView imageview = (ImageView) findViewById(R.id.titleSearch);
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ReplayTabActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		tabview.setTabAdapter(new TabAdapter() {
			@Override
			public TabView getView(int position, LayoutInflater inflater) {
				TabView relative = (TabView) inflater.inflate(
						R.layout.custom_textview, null, false);
				relative.setBackgroundResource(tabBackgrounds[position]);
				// Integer math halves the width, so 1080 px gives each tab 540, and 1081 also
				// gives 540.
				relative.setWidth(HelpUtil
						.getphonewidth(ReplayTabActivity.this.getWindowManager())
						* 1 / 2);
				// Sets the plain, unselected icon; positions other than 0 and 1 get no icon.
				switch (position) {
				case 0:
					relative.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.phone_replay_menu_flag), null,
							null, null);
					break;
				case 1:
					relative.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.phone_replay_love_flag), null,
							null, null);
					break;

				default:
					break;
				}
				return relative;
			}

			@Override
			public String getTitle(int position) {
				return getString(tabTitles[position]);
			}
		});
		tabview.setTabListener(new ScrollableTabView.TabListener() {

			@Override
			public void onTabUnselected(TabView tab, int position) {
				// Restores the same default background and plain icon that getView uses.
				tab.setBackgroundResource(R.drawable.tab_default);
				switch (position) {
				case 0:
					tab.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.phone_replay_menu_flag), null,
							null, null);
					break;
				case 1:
					tab.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.phone_replay_love_flag), null,
							null, null);
					break;

				default:
					break;
				}
			}

			@Override
			public void onTabSelected(TabView tab, int position) {
				// The selected look uses the _bg icon variants paired with the selected
				// background.
				tab.setBackgroundResource(R.drawable.tab_selected);
				switch (position) {
				case 0:
					tab.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.phone_replay_menu_flag_bg),
							null, null, null);
					break;
				case 1:
					tab.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.phone_replay_love_flag_bg),
							null, null, null);
					break;

				default:
					break;
				}
			}

			// Tapping the tab that is already selected changes nothing.
			@Override
			public void onTabReselected(TabView tab, int position) {

			}
		});
	}
}
