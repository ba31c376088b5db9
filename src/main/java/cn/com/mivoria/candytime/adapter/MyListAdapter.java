/*
 * Binds a mixed list into rows: Category elements get a two-text row, and PlayableItem elements
 * get a title-and-poster row. getView checks each element's runtime type. It reuses a recycled row
 * only when the row's tag holder matches that type, and otherwise inflates the matching layout.
 * Posters load through the image loader and display options inherited from the superclass. setData
 * swaps the backing list without notifying the list view, so the caller must do that.
 */
package cn.com.mivoria.candytime.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.ixsavo.entities.Category;
import cn.com.ixsavo.entities.PlayableItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyListAdapter extends MyBaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Wildcard list because it can hold both element types; getView decides how to draw each one
	 * by checking its class at runtime.
	 */
	private List<?> data;

	public MyListAdapter(LayoutInflater inflater, List<?> data, ImageLoader imageLoader) {
		super(imageLoader);
		this.inflater = inflater;
		this.data = data;

	}

	public List<?> getData() {
		return data;
	}

	public void setData(List<?> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as a boxed Integer, not the element; callers who need the element
		// must read it through getData().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder categoryholder;
		if (data.size() > 0
				&& data.get(position) instanceof Category) {
			final Category category = (Category) data.get(position);

			// Both row kinds share the same recycler, so a recycled row holding an AssetViewHolder
			// is re-inflated here rather than cast to the wrong holder type.
			if (convertView == null || !(convertView.getTag() instanceof CategoryViewHolder)) {
				convertView = inflater.inflate(R.layout.play_list_item,
						parent, false);
				categoryholder = new CategoryViewHolder();
				categoryholder.title = (TextView) convertView
						.findViewById(R.id.textView1);
				categoryholder.socal = (TextView) convertView
						.findViewById(R.id.textView2);
				convertView.setTag(categoryholder);
			} else {
				categoryholder = (CategoryViewHolder) convertView.getTag();
			}

			categoryholder.title.setText(category.getTitle());
			categoryholder.socal
					.setText(category.getSubscriptionResourceId());

		} else if (data.size() > 0
				&& data.get(position) instanceof PlayableItem) {
			final PlayableItem item = (PlayableItem) data.get(position);
			final AssetViewHolder assetholder;
			if (convertView == null || !(convertView.getTag() instanceof AssetViewHolder)) {
				convertView = inflater.inflate(R.layout.custom_data_view,
						parent, false);
				assetholder = new AssetViewHolder();
				assetholder.title = (TextView) convertView
						.findViewById(R.id.textView);
				assetholder.imageview = (ImageView) convertView
						.findViewById(R.id.imageview);
				convertView.setTag(assetholder);
			} else {
				assetholder = (AssetViewHolder) convertView.getTag();
			}

			assetholder.title.setText(item.getTitle());
			// "nodata" marks an item without a poster. Visibility is set in both branches because
			// a recycled row may still carry the other state.
			if (item.getPosterUri().equals("nodata")) {
				assetholder.imageview.setVisibility(View.GONE);
			} else {
				assetholder.imageview.setVisibility(View.VISIBLE);
				imageLoader.displayImage(item.getPosterUri(),
						assetholder.imageview, options);
			}
		}

		// Elements of neither type get no binding, so convertView is returned exactly as it was
		// passed in.
		return convertView;
	}

	public static class CategoryViewHolder {
		public TextView title;
		public TextView socal;
	}

	static class AssetViewHolder {
		public TextView title;
		public ImageView imageview;
	}

}
