/*
 * Shows PlayableItem entries as rows of poster image and title. It inflates one layout and caches
 * that layout's views in a ViewHolder stored as the row tag. Posters load asynchronously through
 * the supplied ImageLoader, with loading, empty and error drawables and caching in memory and on
 * disk. setAssets swaps the list, and the list view only reflects the change after the caller
 * notifies it.
 */
package cn.com.mivoria.candytime.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.ixsavo.entities.PlayableItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PullAssetAdapter extends BaseAdapter {

	protected ImageLoader imageLoader;
	/**
	 * RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory at the cost of
	 * transparency.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.login_drawable)
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
	.cacheOnDisc(true).considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	private List<PlayableItem> assets;
	private Context context;

	public PullAssetAdapter(ImageLoader imageLoader, List<PlayableItem> assets, Context context) {
		this.imageLoader = imageLoader;
		this.assets = assets;
		this.context = context;
	}

	@Override
	public int getCount() {
		return assets.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// There is only one row layout, so every recycled view carries a ViewHolder tag and the
		// cast below needs no type check.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.custom_data_view, parent,false);
			viewholder.imageview = (ImageView) convertView
					.findViewById(R.id.imageview);
			viewholder.title = (TextView) convertView
					.findViewById(R.id.textView);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(assets.get(position).getPosterUri(),
				viewholder.imageview, options);
		// An alpha of 100 out of 255 leaves the title background about 39% opaque; it is reapplied
		// on every bind.
		viewholder.title.getBackground().setAlpha(100);
		assets.get(position).getTitle();
		viewholder.title.setText(assets.get(position).getTitle());

		return convertView;
	}

	public List<PlayableItem> getAssets() {
		return assets;
	}

	public void setAssets(List<PlayableItem> assets) {
		this.assets = assets;
	}

	public final class ViewHolder {
		public ImageView imageview;
		public TextView title;
	}

}
