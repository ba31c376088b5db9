/*
 * Lists the TvUserInfo entries of a VectorTvUserInfo, one phone_cutoverdevice_layout row each,
 * with a mode title and the entry's guid underneath. The title prefix depends on whether smCode
 * contains "e", and "(当前模式)" is appended when the user stored in the "custom" preferences has the
 * same account external id as the entry. setSelectItem picks the one row drawn with the highlight
 * background.
 */
package cn.com.mivoria.candytime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.mivoria.WebServices.SSOService.TvUserInfo;
import cn.com.mivoria.WebServices.SSOService.VectorTvUserInfo;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.util.HelpUtil;
import cn.com.ixsavo.entities.UserEntity;

public class MyCutoverDeviceAdapter extends BaseAdapter {

	private VectorTvUserInfo vectortvuserinfo;
	private Context context;
	/**
	 * -1 means no row is highlighted, because positions start at 0.
	 */
	private int selectItem = -1;
	public static final String CUSTOM_USER = "userentity";
	/**
	 * A single holder field that each getView call overwrites with the current row's holder.
	 */
	private CategoryViewHolder categoryholder;

	public MyCutoverDeviceAdapter(Context context,
			VectorTvUserInfo vectortvuserinfo) {

		this.context = context;
		this.vectortvuserinfo = vectortvuserinfo;
	}

	/**
	 * 重写getView函数-> 绘制listView每一个条目 返回View对象
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Entries come out of the vector as generic properties and are cast to TvUserInfo by
		// index.
		TvUserInfo tvuserinfo = (TvUserInfo) vectortvuserinfo
				.getProperty(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.phone_cutoverdevice_layout, parent, false);
			categoryholder = new CategoryViewHolder();
			// 大标题
			categoryholder.title = (TextView) convertView
					.findViewById(R.id.textView1);
			// 小标题
			categoryholder.guid = (TextView) convertView
					.findViewById(R.id.text_guid);
			convertView.setTag(categoryholder);
		} else {
			categoryholder = (CategoryViewHolder) convertView.getTag();
		}
		UserEntity userentity = null;
		// The user is reread from the "custom" store for every row; an exception is printed and
		// execution continues.
		try {
			userentity = HelpUtil.getUserEntity(parent.getContext()
					.getSharedPreferences("custom",
							Context.MODE_PRIVATE), CUSTOM_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For example, smCode "ae7" gives "三屏模式e7", while "a7" has no "e" and gives "机顶盒模式a7".
		if (tvuserinfo.smCodek__BackingField.contains("e")) {
			if (userentity.getSsotoken().getAccountExternalId()
					.equals(tvuserinfo.accountIdk__BackingField)) {
				categoryholder.title.setText("三屏模式"
						+ tvuserinfo.smCodek__BackingField.replace("a", "")
						+ "(当前模式)");
			} else {
				categoryholder.title.setText("三屏模式"
						+ tvuserinfo.smCodek__BackingField.replace("a", ""));
			}
		} else {
			if (userentity.getSsotoken().getAccountExternalId()
					.equals(tvuserinfo.accountIdk__BackingField)) {
				categoryholder.title.setText("机顶盒模式"
						+ tvuserinfo.smCodek__BackingField.replace("e", "")
						+ "(当前模式)");
			} else {
				categoryholder.title.setText("机顶盒模式"
						+ tvuserinfo.smCodek__BackingField.replace("e", ""));
			}
		}
		// Both branches set the background, because a recycled row may still carry the highlight
		// from an earlier position.
		if (position == selectItem) {
			convertView
					.setBackgroundResource(R.drawable.phone_item_selected);
		} else {
			convertView
					.setBackgroundResource(android.R.color.transparent);
		}

		categoryholder.guid.setText(tvuserinfo.guidk__BackingField);
		return convertView;
	}

	public static class CategoryViewHolder {
		public TextView title;
		public TextView guid;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// A null vector yields zero rows.
		if (vectortvuserinfo != null) {
			return vectortvuserinfo.getPropertyCount();
		} else {
			return 0;
		}
	}

	/**
	 * Only stores the index; the highlight moves once the list redraws.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
}
