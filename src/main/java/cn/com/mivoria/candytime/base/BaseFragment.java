/*
 * Subclasses use the loading dialog, the options and the loader. Everything that needs the
 * activity is built in onCreate, so none of it is ready before then.
 */
package cn.com.mivoria.candytime.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.util.HelpUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fragment twin of BaseActivity: the loading dialog, the image loader and its options.
 */
public class BaseFragment extends Fragment {
	public Dialog dialog;
	public DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading placeholder is the error drawable, so a poster that is still loading looks
		// the same as one that failed.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_error)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		dialog = HelpUtil.getDialogInstance(getActivity());
	}

	public Vibrator getVibrator() {
		// Needs an attached activity; after detach, getActivity is null and this throws
		// NullPointerException.
		return (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void print(String tag, Exception e) {
		// Logs the full stack trace at error level under the given tag.
		Log.e(tag, Log.getStackTraceString(e));
	}
}
