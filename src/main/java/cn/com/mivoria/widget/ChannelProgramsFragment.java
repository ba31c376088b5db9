/*
 * Shows one channel's programme listings for a week as seven ViewPager pages, each a SubFragment
 * given its day index, the channel and a tab label. A scrollable tab strip is bound to the pager
 * and shows the day names. Tab width comes from the screen width, and the first and last tabs are
 * widened when selected. switchContent is a static helper that swaps fragments in the main
 * container.
 */
package cn.com.mivoria.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.base.SubFragment;
import cn.com.mivoria.util.HelpUtil;
import cn.com.ixsavo.entities.Channel;

import java.util.ArrayList;

/**
 * 节目单主界面
 */
public class ChannelProgramsFragment extends Fragment {
    private ViewPager pager;
    private String[] arrtabs;
    /**
     * Read from the "channel" argument; its name becomes the title, so it must be present.
     */
    private Channel channel;
    private ScrollableTabView tabs;

    public static ChannelProgramsFragment getinstance(Bundle bundle) {
        ChannelProgramsFragment cpf = new ChannelProgramsFragment();
        cpf.setArguments(bundle);
        return cpf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = (Channel) getArguments().getSerializable("channel");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_channel_programs_layout, container, false);
        TextView textsetting = (TextView) view.findViewById(R.id.phone_title_setting);
        textsetting.setVisibility(View.GONE);
        TextView back = (TextView) view.findViewById(R.id.phone_title_back);
        view.findViewById(R.id.titleSearch).setVisibility(View.GONE);
        pager = (ViewPager) view.findViewById(R.id.pager);
        ArrayList<Fragment> subfragments = new ArrayList<Fragment>();
        // The week name array goes through arrayweekdays; the loop below reads entries 0 to 6, so
        // it needs at least seven.
        arrtabs = getActivity().getResources().getStringArray(R.array.week);
        arrtabs=HelpUtil.arrayweekdays(arrtabs);
        // Day indexes run from 1 to 7, while the tab names use zero-based entries, so index 1 gets
        // arrtabs[0].
        for (int i = 1; i <= 7; i++) {

            Bundle bundle = new Bundle();
            bundle.putInt("index", i);
            bundle.putSerializable("channel", channel);
            bundle.putString("tabname", arrtabs[i - 1]);
            subfragments.add(SubFragment.getInstance(bundle));

        }
        pager.setAdapter(new MyViewPagerAdapter(getActivity().getSupportFragmentManager(), subfragments));
        // Opens on the second page, index 1, not the first.
        pager.setCurrentItem(1);
        tabs = (ScrollableTabView) view.findViewById(R.id.scrollTabs);
        tabs.setViewPager(pager);

        // Each tab gets three sevenths of the screen width: a 1080-pixel screen gives 1080*3/7 =
        // 462 pixels after integer division.
        tabs.setTabAdapter(new

                DefaultTabAdapter(arrtabs,HelpUtil.getphonewidth(getActivity().getWindowManager())*3/7));
        /*实现节目单名字展示*/
        TextView titleview = (TextView) view.findViewById(R.id.phone_title_text);
        titleview.setText(channel.getName());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The first and last pages widen the selected tab to five eighths of the screen:
                // 675 pixels on a 1080-pixel screen.
                if (arrtabs.length-1 == position||position==0) {
                    tabs.getSelectedTabView().setWidth(HelpUtil.getphonewidth(getActivity().getWindowManager()) * 5 / 8);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabs.setTabListener(new ScrollableTabView.TabListener() {
            @Override
            public void onTabUnselected(TabView tab, int position) {
                tab.setBackgroundResource(R.drawable.tab_default);


            }

            @Override
            public void onTabSelected(TabView tab, int position) {
                Log.e("tabposition", String.valueOf(position));
                tab.setBackgroundResource(R.drawable.tab_selected);
                // Same widening as on page change, so a tab picked by touch and one reached by
                // swiping end up the same width.
                if (arrtabs.length-1 == position||position==0) {
                    tab.setWidth(HelpUtil.getphonewidth(getActivity().getWindowManager()) * 5 / 8);
                }


            }

            @Override
            public void onTabReselected(TabView tab, int position) {

            }
        });

        return view;
    }

    /**
     * Does nothing when both fragments are the same. A new fragment is added to mainContainer and
     * put on the back stack. One already added is shown without any back-stack entry; in both
     * cases the current one is hidden.
     */
    public static void switchContent(Fragment from, Fragment to, FragmentTransaction ft) {
        if (from != to) {
            if (!to.isAdded()) {
                ft.hide(from).add(R.id.mainContainer, to).addToBackStack(null).commit();
            } else {
                ft.hide(from).show(to).commit();
            }
        }
    }
}
