/*
 * Shows the pages for a category in a ViewPager, with a scrollable tab strip that selects them.
 * onCreate reads "category" and "type" from the arguments and builds the pages, each given the
 * same arguments bundle. A type of "回看" yields only a SubCategoryFragment; any other type adds a
 * SubAssetFragment after it. onCreateView sets the header title, connects the pager and tab strip,
 * and hides the strip when there is one page.
 */
package cn.com.mivoria.candytime.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.util.HelpUtil;
import cn.com.mivoria.widget.DefaultTabAdapter;
import cn.com.mivoria.widget.MyViewPagerAdapter;
import cn.com.mivoria.widget.ScrollableTabView;
import cn.com.mivoria.widget.TabView;
import cn.com.ixsavo.entities.Category;

import java.util.ArrayList;

public class CategoryAssetTabsFragment extends Fragment {
	public static String TAG = "catabs";
	private Category category;
	private ScrollableTabView tabview;
	private ViewPager pager;
	private ArrayList<Fragment> fragments;
	private String type = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragments = new ArrayList<Fragment>();
		category = (Category) getArguments().getSerializable("category");
		// The arguments must hold a "type" string, since equals is called on it here and in
		// onCreateView.
		type = getArguments().getString("type");
		System.out.println("aaaajjjjjjjjjjjjjjjjjjjjj" + type);
		if (type.equals("回看")) {
			// The page order matches the tab labels: the left subtitle for SubCategoryFragment and
			// the right one for SubAssetFragment.
			fragments.add(SubCategoryFragment.getinstance(getArguments()));
		} else {
			fragments.add(SubCategoryFragment.getinstance(getArguments()));
			fragments.add(SubAssetFragment.getInstance(getArguments()));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.phone_categorytabasset_layout,
				container, false);
		TextView titleview = (TextView) view
				.findViewById(R.id.phone_title_text);
		// The header shows only the last slash-separated segment of the title, e.g. "A/B" shows
		// "B".
		String[] arraystr = category.getTitle().split("/");
		titleview.setText(HelpUtil.setheadertitle(
				arraystr[arraystr.length - 1]));
		view.findViewById(R.id.titleSearch).setVisibility(View.GONE);
		view.findViewById(R.id.phone_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().getSupportFragmentManager()
								.popBackStack();
					}
				});
		pager = (ViewPager) view.findViewById(R.id.pager);
		tabview = (ScrollableTabView) view.findViewById(R.id.scrollTabs);
		if (type.equals("回看")) {
			// With a single page the strip is hidden, though the tab adapter still gets both
			// labels.
			tabview.setVisibility(View.GONE);
		}
		// The child fragment manager nests the pages inside this fragment.
		pager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager(),
				fragments));
		tabview.setViewPager(pager);
		// Each tab is half the screen width, so the two labels span the full width.
		tabview.setTabAdapter(new DefaultTabAdapter(new String[] {
				getString(R.string.remote_replay_subtitleleft),
				getString(R.string.remote_replay_subtitleright) },
				HelpUtil.getphonewidth(getActivity().getWindowManager()) * 1 / 2,
				R.layout.custom_textview));
		// Swapping the background is the only cue for which tab is selected.
		tabview.setTabListener(new ScrollableTabView.TabListener() {
			@Override
			public void onTabUnselected(TabView tab, int position) {
				tab.setBackgroundResource(R.drawable.tab_default);
			}

			@Override
			public void onTabSelected(TabView tab, int position) {
				tab.setBackgroundResource(R.drawable.tab_selected);
			}

			@Override
			public void onTabReselected(TabView tab, int position) {
			}
		});
		return view;
	}
}
