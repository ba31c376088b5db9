/*
 * Builds one ImageFragment per drawable in resoures_id, passing each id under the "resoures_id"
 * key, and shows them as swipeable pages in a ViewPager. The dots layout from the shared guide
 * layout is hidden on this screen.
 */
package cn.com.mivoria.candytime;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.widget.ImageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 配对指引界面
 * 
 * 通过四幅图片展示TV与手机的配对过程
 */
public class PairingGuideActivity extends BaseActivity {

	/**
	 * Array order is page order; adding an id here adds a page with no other change.
	 */
	private int[] resoures_id = { R.drawable.remotepairing1,
			R.drawable.remotepairing2, R.drawable.remotepairing3,
			R.drawable.remotepairing4 };
	private List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < resoures_id.length; i++) {
			Bundle bundle = new Bundle();
			bundle.putInt("resoures_id", resoures_id[i]);
			fragments.add(ImageFragment.getInstance(bundle));
		}
		// The dots indicator in guide_layout is hidden here.
		findViewById(R.id.dots_layout).setVisibility(View.GONE);
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter serves the prebuilt list, so getCount and getItem stay in step with the
		// array length.
		viewpager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int index) {
				return fragments.get(index);
			}
		});
	}
}
