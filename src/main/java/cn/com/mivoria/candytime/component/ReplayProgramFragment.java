/*
 * Acts as a loading step that decides which screen a category opens into. onCreate shows the
 * BaseFragment dialog and, on a worker thread, asks the VOD service whether the category has items
 * and whether it has subcategories. The combined answer is posted as a code to MyHandler, which
 * dismisses the dialog and either adds the next fragment to framelayout with the same arguments or
 * shows an alert. Codes 0 to 3 follow from the two answers, and 4 carries a DRM client start-up
 * failure.
 */
package cn.com.mivoria.candytime.component;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.base.BaseFragment;
import cn.com.mivoria.util.HttpUtil;
import cn.com.ixsavo.entities.Category;

import com.brivolor.drmdlc.api.exceptions.DrmClientInitFailureException;

import java.lang.ref.WeakReference;

public class ReplayProgramFragment extends BaseFragment {
	/**
	 * Static, so all instances share it, and the handler reads whatever the most recently created
	 * instance stored.
	 */
	private static Category category;
	private String type = "";
	private MyHandler handler;
	private String assetresult;
	private String categoryresult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays up until MyHandler dismisses it, which happens for every code once the fragment
		// still has an activity.
		dialog.show();
		category = (Category) getArguments().getSerializable("category");
		type = getArguments().getString("type");
		System.out.println("aaaajjjjjjjjjjjjjjjjjjjjj3" + type);
		// The handler is built on the main thread in onCreate, so handleMessage runs on the main
		// thread and may touch views and fragments.
		handler = new MyHandler(this);
		new Thread() {
			public void run() {
				try {
					// The two requests run one after the other; the items result is fetched even
					// when the categories result alone decides the outcome.
					assetresult = HttpUtil.isvodhas(
							getString(R.string.urlstring_vod), getActivity(),
							category.getId(), "items");
					System.out.println("AAAAAAAAAAAAAAAAAAresult"
							+ assetresult);
					categoryresult = HttpUtil.isvodhas(
							getString(R.string.urlstring_vod), getActivity(),
							category.getId(), "categories");
					System.out.println("AAAAAAAAAAAAAAAAAAresult2"
							+ categoryresult);
					// Subcategories present with items gives 0, subcategories alone gives 1, a
					// categories "404" gives 2, and a categories "0" gives 3 whatever the items
					// answer was.
					if (!categoryresult.equals("0")
							&& !categoryresult.equals("404")) {

						if (!assetresult.equals("0")
								&& !assetresult.equals("404")) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);

						}
					} else {
						if (categoryresult.equals("404")) {
							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(3);
						}

					}
				} catch (DrmClientInitFailureException drm) {
					Message message = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putSerializable("drm", drm);
					message.what = 4;
					message.setData(bundle);
					handler.sendMessage(message);
				} catch (Exception e) {
					// Any other exception, including a null result from either request, is
					// reported as the load-failure alert of code 2.
					handler.sendEmptyMessage(2);
				}

			};

		}.start();
	}

	/**
	 * Static with a weak reference, so queued messages do not keep a finished fragment alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<ReplayProgramFragment> replayfragment;

		public MyHandler(ReplayProgramFragment fragment) {
			replayfragment = new WeakReference<ReplayProgramFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The user may have left the screen before the requests finished.
			if (replayfragment.get() == null || replayfragment.get().getActivity() == null) {
				return;
			}
			// Every code that reaches this line dismisses the dialog first, including the two
			// alert cases.
			replayfragment.get().dialog.dismiss();
			Log.e("switch case", String.valueOf(msg.what));
			switch (msg.what) {
			case 0:
				Fragment fragment = new CategoryAssetTabsFragment();
				fragment.setArguments(replayfragment.get().getArguments());
				System.out.println("aaaajjjjjjjjjjjjjjjjjjjjj4"
						+ replayfragment.get().getArguments().getString("type"));
				// commitAllowingStateLoss lets the commit go through after the app went to the
				// background; the other cases commit the same way.
				FragmentTransaction transaction = replayfragment.get()
						.getActivity().getSupportFragmentManager()
						.beginTransaction();
				// Tagged with the category id and put on the back stack, so Back removes the tab
				// screen.
				transaction.add(R.id.framelayout, fragment,
						category.getId()).addToBackStack(null)
						.commitAllowingStateLoss();
				break;
			case 1:
				Fragment listfragment = new ReplayListFragment();
				listfragment.setArguments(replayfragment.get().getArguments());
				replayfragment.get().getActivity().getSupportFragmentManager()
						.beginTransaction().add(R.id.framelayout, listfragment)
						.addToBackStack(null).commitAllowingStateLoss();
				System.out.println("aaaajjjjjjjjjjjjjjjjjjjjj5"
						+ replayfragment.get().getArguments().getString("type"));
				break;
			case 2:
				new AlertDialog.Builder(replayfragment.get().getActivity())
						.setIcon(replayfragment.get().getResources().getDrawable(R.drawable.phone_search_ad))
						.setMessage("数据加载失败...").setTitle("提示").setPositiveButton("确定", null).show();
				break;
			case 3:
				System.out.println("aaaajjjjjjjjjjjjjjjjjjjjj6"
						+ replayfragment.get().getArguments().getString("type"));
				// isTime picks the list-style AssetFragments over the grid-style AssetFragment;
				// both branches break, so control never falls into case 4.
				if (category.isTime()) {
					Fragment assetlistfragment = new AssetFragments();
					assetlistfragment.setArguments(replayfragment.get().getArguments());
					replayfragment.get().getActivity()
							.getSupportFragmentManager().beginTransaction()
							.add(R.id.framelayout, assetlistfragment)
							.addToBackStack(null).commitAllowingStateLoss();
					break;
				} else {
					Fragment assetgridfragment = new AssetFragment();
					assetgridfragment.setArguments(replayfragment.get().getArguments());
					replayfragment.get().getActivity()
							.getSupportFragmentManager().beginTransaction()
							.add(R.id.framelayout, assetgridfragment)
							.addToBackStack(null).commitAllowingStateLoss();
					break;
				}
				
			case 4:
				// The exception travels in the message bundle as a Serializable, and its message
				// becomes the alert text.
				DrmClientInitFailureException drm=(DrmClientInitFailureException) msg.getData().getSerializable("drm");
				new AlertDialog.Builder(replayfragment.get().getActivity()).setMessage(drm.getMessage())
				.setIcon(replayfragment.get().getResources().getDrawable(R.drawable.phone_search_ad))
				.setTitle("异常").setPositiveButton("确定", null).show();
				break;
			}

		}
	}
}
