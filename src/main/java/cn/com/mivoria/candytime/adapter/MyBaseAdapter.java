/*
 * Subclasses share one set of display options: a placeholder while loading, separate images for a
 * missing URI and for a failed load, memory and disk caching, and RGB_565 bitmaps.
 */
package cn.com.mivoria.candytime.adapter;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import cn.com.mivoria.candytime.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the poster adapters: the image loader and its display options.
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	protected ImageLoader imageLoader;
	/**
	 * RGB_565 uses two bytes per pixel instead of four and drops alpha, which halves the memory
	 * each poster takes.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.login_drawable)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public MyBaseAdapter(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}
}
