/*
 * Feeds a ViewPager with image pages built from recommendation entries; tapping a page opens the
 * entry's link in a browser. The adapter reports a huge page count and maps each position back
 * into the list, so swiping appears endless. Each page is a HeaderFragment that receives its entry
 * through its argument Bundle. The image options live in a static field, so the most recently
 * constructed adapter sets them for every page.
 */
package cn.com.mivoria.candytime.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.ixsavo.entities.ReCommendProject;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.List;

public class MyReplayAdapter extends FragmentPagerAdapter {

	private List<ReCommendProject> list;
	private static DisplayImageOptions options;

	public MyReplayAdapter(FragmentManager fm, List<ReCommendProject> list,
			DisplayImageOptions options) {
		super(fm);
		this.list = list;
		MyReplayAdapter.options = options;
	}

	// Pages repeat endlessly over the recommendation list.
	@Override
	public Fragment getItem(int position) {
		// Example: with 3 entries, position 7 maps to 7 % 3 = 1, the second entry. The list must
		// not be empty, or the modulo divides by zero.
		return HeaderFragment.newInstance(list.get(position % list.size()));
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	public static class HeaderFragment extends Fragment {
		ReCommendProject rcp;
		private ImageLoader imageLoader;

		public static HeaderFragment newInstance(ReCommendProject rcp) {

			Bundle args = new Bundle();
			// The entry travels in the arguments Bundle, so it is still available when the system
			// recreates the fragment.
			args.putSerializable("rcp", rcp);
			HeaderFragment fragment = new HeaderFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.imageLoader = ImageLoader.getInstance();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			ImageView imageview = new ImageView(getActivity());
			imageview
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageview.setImageResource(getArguments().getInt("drawableid"));
			rcp = (ReCommendProject) getArguments()
					.getSerializable("rcp");
			if (imageLoader != null) {
				imageLoader.displayImage(rcp.getImage(), imageview, MyReplayAdapter.options);
			}
			imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					String title = rcp.getTitle();
					String url = "";
					try {
						title = URLEncoder.encode(title, "gb2312");
						url = rcp.getLinkAddress();
						Uri uri = Uri.parse("http://" + url);
						intent.setData(uri);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return imageview;
		}

	}
}
