/*
 * Binds PlayableItem entries to custom_data_view rows, showing each item's poster through the
 * inherited imageLoader and options, and its title trimmed before the first "(" that is not its
 * opening character. Rows are recycled with a ViewHolder stored in the view tag.
 */
package cn.com.mivoria.candytime.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.ixsavo.entities.PlayableItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class HorizontalTodayListAdapter extends MyBaseAdapter {
	private ArrayList<PlayableItem> customlist;
	private LayoutInflater inflater;

	public HorizontalTodayListAdapter(ArrayList<PlayableItem> customlist,
			LayoutInflater inflater) {
		// The shared ImageLoader singleton goes to the base class, which supplies the imageLoader
		// and options fields.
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
		// Returns the row index in place of the PlayableItem.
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

		imageLoader.displayImage(customlist.get(position).getPosterUri(),
				viewholder.imageview, options);
		// The translucent title background (alpha 100 of 255) is reset on each bind.
		viewholder.title.getBackground().setAlpha(100);
		String title = customlist.get(position).getTitle();
		// For example, "Show(2)" gives "Show"; a title whose only "(" is at index 0, such as
		// "(2)Show", keeps its full text.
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
