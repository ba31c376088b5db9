/*
 * Lists favorite PlayableItem entries. Each row shows the item's title and, unless the item has no
 * poster, its poster image. Rows come from one layout whose title, image, date and delete views
 * are cached in an AssetViewHolder on first inflation and then reused through the tag. The display
 * options are built once in the constructor with loading, empty-URI and failure drawables, plus
 * memory and disk caching.
 */
package cn.com.mivoria.candytime.adapter;

import android.app.Dialog;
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

public class ReplayMyFavoriteAdapter extends BaseAdapter {

	private List<PlayableItem> data;
	private LayoutInflater inflater;
	private int index;
	private ImageLoader imageLoader;
	protected DisplayImageOptions options;
	private Dialog deletedialog;

	public ReplayMyFavoriteAdapter(List<PlayableItem> playables,
			LayoutInflater inflater, ImageLoader imageLoader) {
		this.data = playables;
		this.inflater = inflater;
		this.imageLoader = imageLoader;
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.login_drawable)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the PlayableItem stored at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The element is read before the row is prepared, so an out-of-range position throws
		// before any inflation happens.
		final PlayableItem item = data.get(position);
		AssetViewHolder assetholder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.favorite_custom_dateview,
					parent, false);
			assetholder = new AssetViewHolder();
			assetholder.title = (TextView) convertView
					.findViewById(R.id.textView);
			assetholder.imageview = (ImageView) convertView
					.findViewById(R.id.imageview);
			assetholder.timeview = (TextView) convertView
					.findViewById(R.id.dateview);
			assetholder.deleteview = (TextView) convertView
					.findViewById(R.id.deleteview);
			convertView.setTag(assetholder);
		} else {
			assetholder = (AssetViewHolder) convertView.getTag();
		}

		assetholder.title.setText(item.getTitle());
		// "nodata" means the item has no poster. GONE removes the image from the layout entirely,
		// and VISIBLE is set again otherwise because recycled rows keep the previous item's
		// visibility.
		if (item.getPosterUri().equals("nodata")) {
			assetholder.imageview.setVisibility(View.GONE);
		} else {
			assetholder.imageview.setVisibility(View.VISIBLE);
			imageLoader.displayImage(item.getPosterUri(),
					assetholder.imageview, options);
		}
		return convertView;
	}

	static class AssetViewHolder {
		public TextView title;
		public TextView deleteview;
		public ImageView imageview;
		public TextView timeview;
	}

}
