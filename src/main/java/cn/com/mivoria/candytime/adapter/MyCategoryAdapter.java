/*
 * Shows each Category's title in a play_list_item row, recycling rows through a CategoryViewHolder
 * held in the view tag. The list can be read or replaced through its getter and setter.
 */
package cn.com.mivoria.candytime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.ixsavo.entities.Category;

import java.util.List;

public class MyCategoryAdapter extends BaseAdapter {
	/**
	 * setCategorys only swaps the reference; the list view updates after notifyDataSetChanged,
	 * which this class never calls.
	 */
	private List<Category> categorys;
	private Context context;

	public MyCategoryAdapter(Context context, List<Category> categorys) {
		this.context = context;
		this.categorys = categorys;
	}

	/**
	 * 重写getView函数-> 绘制listView每一个条目 返回View对象
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The category is looked up before the recycle check, so an index outside the list throws
		// before any view work.
		Category category = categorys.get(position);
		CategoryViewHolder categoryholder;
		if (convertView == null) {
			// The inflater is obtained through the stored context's system service.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.play_list_item, parent,
					false);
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
		return convertView;
	}

	public static class CategoryViewHolder {
		public TextView title;
		public TextView socal;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the position itself.
		return position;
	}

	@Override
	public int getCount() {
		return categorys.size();
	}

	public List<Category> getCategorys() {
		return categorys;
	}

	public void setCategorys(List<Category> categorys) {
		this.categorys = categorys;
	}
}
