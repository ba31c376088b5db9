/*
 * Binds favourite PlayableItem entries to favorite_custom_dateview rows showing the title, the
 * availability start converted by HelpUtil.utctransform, and the poster. Each row's delete view
 * reports its position through the ReashUI callback given to the constructor. A poster URI of
 * "nodata" hides the image. A ParseException from the date conversion is caught, leaving that row
 * bound only up to the title.
 */
package cn.com.mivoria.candytime.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.util.HelpUtil;
import cn.com.ixsavo.entities.PlayableItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.List;

public class MyFavoriteAdapter extends BaseAdapter {
	private List<PlayableItem> data;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	protected DisplayImageOptions options;
	private int index;
	/**
	 * Callback fixed in the constructor; when it is null, no delete view gets a listener.
	 */
	private ReashUI reashui;
	public interface ReashUI {
		public void reashui(int index);
	}

	public MyFavoriteAdapter(List<PlayableItem> data, LayoutInflater inflater,
			ImageLoader imageLoader, ReashUI reashui) {
		this.data = data;
		this.inflater = inflater;
		this.imageLoader = imageLoader;
		// Shows placeholders while loading, for an empty URI and on failure, caches in memory and
		// on disk, and decodes in RGB_565, which uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.login_drawable)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		this.reashui = reashui;
	}

	@Override
	public int getCount() {
		return data.size();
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
		AssetViewHolder assetholder;
		try {
			index = position;
			// A final copy so the click listener reports this row's position.
			final int clickposition = position;
			PlayableItem playableitem = data.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.favorite_custom_dateview, parent, false);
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

			assetholder.title.setText(playableitem.getTitle());
			assetholder.timeview.setText(HelpUtil.utctransform(playableitem
					.getAvailabilityStartUtc()));
			// The listener is replaced on every bind, so a recycled row reports its current
			// position, not an earlier one.
			if(reashui != null)
			assetholder.deleteview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					reashui.reashui(clickposition);
				}
			});
			// The "nodata" URI hides the image; the other branch makes it visible again, because a
			// recycled row may have been hidden.
			if (playableitem.getPosterUri().equals("nodata")) {
				assetholder.imageview.setVisibility(View.GONE);
			} else {
				assetholder.imageview.setVisibility(View.VISIBLE);
				imageLoader.displayImage(playableitem.getPosterUri(),
						assetholder.imageview, options);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class AssetViewHolder {
		public TextView title;
		public ImageView imageview;
		public TextView timeview;
		public TextView deleteview;
	}
}
