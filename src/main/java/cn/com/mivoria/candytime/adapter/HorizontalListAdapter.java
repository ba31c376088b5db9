/*
 * Binds a list of VODReCommendSub items to custom_data_view rows. Each row shows an image loaded
 * from the item's URL, using the imageLoader and options inherited from MyBaseAdapter, and a title
 * cut at its first parenthesis. Row views are reused through a tag-held ViewHolder.
 */
package cn.com.mivoria.candytime.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.ixsavo.entities.VODReCommendSub;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class HorizontalListAdapter extends MyBaseAdapter {
	/**
	 * Kept by reference, so the count and rows follow any change to the caller's list.
	 */
	private ArrayList<VODReCommendSub> customlist;
	private LayoutInflater inflater;

	public HorizontalListAdapter(ArrayList<VODReCommendSub> customlist,
			LayoutInflater inflater) {
		// The base class receives the ImageLoader singleton; the imageLoader and options used in
		// getView come from it.
		super(ImageLoader.getInstance());
		this.customlist = customlist;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {

		return customlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.custom_data_view, parent,
					false);
			viewholder.imageview = (ImageView) convertView
					.findViewById(R.id.imageview);
			viewholder.title = (TextView) convertView
					.findViewById(R.id.textView);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(customlist.get(position).getImageUrl(),
				viewholder.imageview, options);
		// Sets the title background to alpha 100 of 255, applied again on every bind.
		viewholder.title.getBackground().setAlpha(100);
		String title = customlist.get(position).getTitle();
		// For example, "News(HD)" becomes "News"; "(HD)News" has no "(" after index 0 and stays
		// whole; "News)" matches but has no "(" and is unchanged.
		if (Pattern.matches(".*[()].*", title)) {
			// cut the title before the first "(" after its first character
			int cut = title.indexOf("(", 1);
			if (cut > 0) {
				title = title.substring(0, cut);
			}
			viewholder.title.setText(title);
		} else {
			viewholder.title.setText(customlist.get(position).getTitle());
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView title;
		public ImageView imageview;
	}

}
