/*
 * Serves pager pages straight from a fragment list: page i is element i, and the page count is the
 * list size.
 */
package cn.com.mivoria.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages from a fragment list. It keeps no fragments under position tags, so a pager built again
 * on the same FragmentManager (a second channel's schedule) shows its own list, not old pages.
 */
public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Fragment> fragments;

	public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// Kept by reference, so later list changes reach the pager only after
		// notifyDataSetChanged.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Any position outside 0 to size - 1 throws from the list.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
