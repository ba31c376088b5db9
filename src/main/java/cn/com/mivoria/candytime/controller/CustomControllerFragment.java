/*
 * Hosts a four-page swipeable remote-control template with a row of dot indicators. onCreateView
 * inflates the layout, collects four dot views, builds the page list through fragmentinit, makes
 * one dot visible per page, and attaches a FragmentPagerAdapter that reads that list through the
 * child fragment manager. Every page receives this fragment's own arguments bundle, so values
 * passed to getInstance reach each template page. The current page index is saved under
 * "currentindex", and onPageSelected moves the focused dot using oldPosition.
 */
package cn.com.mivoria.candytime.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.mivoria.candytime.R;

import java.util.ArrayList;
import java.util.List;

public class CustomControllerFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private ViewPager viewpager;
    private List<View> dots;
    /**
     * Index of the dot currently drawn as focused; it starts at 0, so the first page change clears
     * dot 0.
     */
    private int oldPosition = 0;
    private List<Fragment> fragments;
    private FragmentPagerAdapter tpadapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments = new ArrayList<Fragment>();
    }


    public CustomControllerFragment() {
    }


    /**
     * Attaches the bundle before the fragment is added, so fragmentinit can later hand the same
     * bundle to every page.
     */
    public static CustomControllerFragment getInstance(Bundle bundle) {
        CustomControllerFragment customControllerFragment = new CustomControllerFragment();
        customControllerFragment.setArguments(bundle);
        return customControllerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.phone_controller_template_layout, container, false);
        dots = new ArrayList<View>();
        dots.add(rootview.findViewById(R.id.v_dot0));
        dots.add(rootview.findViewById(R.id.v_dot1));
        dots.add(rootview.findViewById(R.id.v_dot2));
        dots.add(rootview.findViewById(R.id.v_dot3));
        viewpager = (ViewPager) rootview.findViewById(R.id.phone_controller_viewpager);
        int currentitem = 0;
        // getInt returns 0 when the key is absent; the value is written by onSaveInstanceState.
        if (savedInstanceState != null) {
            currentitem = savedInstanceState.getInt("currentindex");
            viewpager.setCurrentItem(currentitem);
        }
        // Must run before the dot loop and the adapter, because both read the fragments list that
        // this call replaces.
        fragmentinit();

        //      指定显示的Indicator数量
        for (int i = 0; i < fragments.size(); i++) {
            dots.get(i).setVisibility(View.VISIBLE);
        }
        // The anonymous adapter reads the fragments field on each call, so getItem(i) returns the
        // page at index i of the list built by fragmentinit.
        tpadapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewpager.setAdapter(tpadapter);
        viewpager.setOnPageChangeListener(this);
        return rootview;
    }

    //  把所用到的Fragment加入到list中,在显示dot的时候注意数量
    public void fragmentinit(){
        // Replaces the list from onCreate, so each call creates fresh page instances; their order
        // (operate, replay, digit, direction key) fixes which dot belongs to which page.
        fragments = new ArrayList<Fragment>();
        fragments.add(new OperateTemplateFragment());
        fragments.add(new ReplayTemplateFragment());
        fragments.add(new DigitTemplateFragment());
        fragments.add(new DirectionKeyTemplateFragment());

        // The same bundle object is set on all four pages; it is null if this fragment was given
        // no arguments.
        Bundle bundle = getArguments();
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setArguments(bundle);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView so the pager can return to this page after recreation.
        outState.putInt("currentindex",viewpager.getCurrentItem());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    //  当选择某个Fragment时，底部的dot随着发生变化
    @Override
    public void onPageSelected(int position) {
        Log.e("position",String.valueOf(position));
        // Example: moving from page 0 to page 2 resets dot 0 to dot_normal, focuses dot 2 and
        // stores 2; position must stay below the four dot views.
        dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
        dots.get(position).setBackgroundResource(R.drawable.dot_focused);

        oldPosition = position;
    }
}
