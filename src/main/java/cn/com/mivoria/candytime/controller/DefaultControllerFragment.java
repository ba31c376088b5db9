/*
 * Shows the default three-page remote control for one companion device, with dot indicators.
 * onCreate reads the device from the "companiondevice" argument; onCreateView creates a
 * FragmentPagerAdapter over the fragments field and then calls showdefault, which fills that list
 * with operate, replay and digital controller pages and notifies the adapter. Each page gets a new
 * bundle holding the device after its port has been set to "53208". The current page is saved
 * under "currentindex", and onPageSelected moves the focused dot.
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
import cn.com.ixsavo.entities.CompanionDevice;

import java.util.ArrayList;
import java.util.List;

public class DefaultControllerFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private ViewPager viewpager;
    private List<View> dots;
    private int oldPosition = 0;
    private CompanionDevice device;
    private List<Fragment> fragments;
    private FragmentPagerAdapter tpadapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setAdapter runs while this list is still empty; showdefault swaps in the real pages
        // afterwards.
        fragments = new ArrayList<Fragment>();
        // Requires arguments set through getInstance that hold a CompanionDevice; with no
        // arguments getArguments() returns null and this line throws.
        device = (CompanionDevice) getArguments().getSerializable("companiondevice");
    }

    public DefaultControllerFragment() {
    }
    public static DefaultControllerFragment getInstance(Bundle bundle) {
        DefaultControllerFragment defaultControllerFragment = new DefaultControllerFragment();
        defaultControllerFragment.setArguments(bundle);
        return defaultControllerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.phone_controller_template_layout, container, false);
        dots = new ArrayList<View>();
        dots.add(rootview.findViewById(R.id.v_dot0));
        dots.add(rootview.findViewById(R.id.v_dot1));
        dots.add(rootview.findViewById(R.id.v_dot2));
        viewpager = (ViewPager) rootview.findViewById(R.id.phone_controller_viewpager);

        int currentitem = 0;
        if (savedInstanceState != null) {
            currentitem = savedInstanceState.getInt("currentindex");
            viewpager.setCurrentItem(currentitem);
        }
        // getItem and getCount read the fragments field at call time, so the list assigned later
        // by showdefault is the one that gets paged.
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

        // Must follow setAdapter, because showdefault calls notifyDataSetChanged on tpadapter,
        // which would still be null before it.
        showdefault();
        viewpager.setOnPageChangeListener(this);
        return rootview;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentindex",viewpager.getCurrentItem());
    }

    public void showdefault() {
        fragments = new ArrayList<Fragment>();
        fragments.add(new OperateControllerFragment());
        fragments.add(new ReplayControllerFragment());
        fragments.add(new DigitalControllerFragment());
        Bundle args = new Bundle();
        // Changes the device object itself before it is put in the bundle, so the device field
        // also carries this port afterwards.
        device.setPort("53208");
        args.putSerializable("companiondevice",device);
        for (int i = 0; i <fragments.size() ; i++) {
            fragments.get(i).setArguments(args);
        }
        // Makes the ViewPager query getCount again and show the three new pages.
        tpadapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }
    @Override
    public void onPageSelected(int position) {
        Log.e("position",String.valueOf(position));
        // Example: selecting page 1 from page 0 resets dot 0, focuses dot 1 and stores 1; the
        // three dot views match the three pages.
        dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
        dots.get(position).setBackgroundResource(R.drawable.dot_focused);
        oldPosition = position;
    }
}
