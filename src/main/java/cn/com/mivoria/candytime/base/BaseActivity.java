/*
 * Base activity that drops the window title, builds shared image-display options (error and
 * empty-URI drawables, memory and disc caching, EXIF orientation) and a loading dialog for
 * subclasses, and reports each resume to the analytics agent.
 */
package cn.com.mivoria.candytime.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.util.HelpUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	public Dialog dialog;
	public DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this stays ahead of
		// super.onCreate and of any setContentView in a subclass.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	    // UNIL
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_error)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		// 显示加载中的进度条
		dialog = HelpUtil.getDialogInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
