/*
 * Shows one custom template as a grid of button images, parsed from the JSON list in the "content"
 * argument. A tap toggles the fragment tagged "template", but only if that fragment was hidden
 * when this one was created; the tapped widget and its index travel through the activity's intent
 * extras. A long press turns a slot back into an empty "addbutton" slot. It then saves the list to
 * "settingdata" and a copy whose empty slots have the resource name "empty" to "customdata", both
 * under the "type" argument. changeimageview puts a chosen widget into a slot and saves to
 * "settingdata" only.
 */
package cn.com.mivoria.candytime.controller;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.ixsavo.entities.WidgetEntity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SubTemplateFragment extends Fragment {

	private GridView gridview;
	private List<WidgetEntity> entities;
	private Gson gson;
	private SharedPreferences setting;
	private SharedPreferences data;
	private BaseAdapter subadapter;
	private String packagename;
	private boolean templatehidden;

	public static SubTemplateFragment getinstance(Bundle bundle) {
		SubTemplateFragment subtemplate = new SubTemplateFragment();
		subtemplate.setArguments(bundle);
		return subtemplate;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		entities = new ArrayList<WidgetEntity>();
		gson = new Gson();
		setting = getActivity().getSharedPreferences("settingdata",
				Activity.MODE_PRIVATE);
		data = getActivity().getSharedPreferences("customdata",
				Activity.MODE_PRIVATE);
		packagename = getActivity().getPackageName();
		Fragment templateFragment = getActivity().getSupportFragmentManager()
				.findFragmentByTag("template");
		if (templateFragment != null) {
			// Checked once at creation; if the template fragment was visible or absent then, taps
			// on the grid do nothing for this fragment's lifetime.
			if (templateFragment.isHidden()) {
				templatehidden = true;
			}
		}
		// Without "content" the list stays empty and the grid shows no cells.
		String content = getArguments().getString("content");
		if (content != null) {
			Type type = new TypeToken<List<WidgetEntity>>() {
			}.getType();
			entities = gson.fromJson(content, type);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.custom_template_two, container,
				false);
		gridview = (GridView) view.findViewById(R.id.gridview);
		subadapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {
				ImageView image = new ImageView(getActivity());
				// The entity's resource name is resolved as a drawable in the app's own package;
				// getIdentifier returns 0 when no drawable has that name.
				int resouces = getResources().getIdentifier(
						entities.get(position).getResouresname(), "drawable",
						packagename);
				image.setImageResource(resouces);
				return image;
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
				return entities.size();
			}
		};
		gridview.setAdapter(subadapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (templatehidden) {
					Fragment templateFragment = getActivity()
							.getSupportFragmentManager().findFragmentByTag(
									"template");
					// Hidden template: stores "widget" and "viewindex" in the activity intent for
					// it to read, then shows it. A second tap while it is shown hides it again.
					if (templateFragment.isHidden()) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("widget", entities.get(position));
						bundle.putInt("viewindex", position);
						getActivity().getIntent().putExtras(bundle);
						getActivity().getSupportFragmentManager()
								.beginTransaction().show(templateFragment)
								.commit();
					} else {
						getActivity().getSupportFragmentManager()
								.beginTransaction().hide(templateFragment)
								.commit();
					}
				}
			}
		});
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				WidgetEntity widget = entities.get(position);
				// Slots whose key is already "empty" are left alone, so repeated long presses make
				// no further writes.
				if (!widget.getKeyvalue().equals("empty")) {
					widget.setResouresname("addbutton");
					widget.setKeyvalue("empty");
					entities.set(position, widget);
					Fragment templateFragment = getActivity()
							.getSupportFragmentManager().findFragmentByTag(
									"template");
					if (templateFragment != null) {
						if (templateFragment.isVisible()) {
							getActivity().getSupportFragmentManager()
									.beginTransaction().hide(templateFragment)
									.commit();
						}
					}
					// "settingdata" keeps "addbutton" as the resource name so this grid still
					// draws the add icon.
					String jsonstr = gson.toJson(entities);
					setting.edit().putString(
							getArguments().getString("type"), jsonstr)
							.commit();
					subadapter.notifyDataSetChanged();
					Type type = new TypeToken<List<WidgetEntity>>() {
					}.getType();
					// Parsing the JSON again yields separate objects, so renaming empty slots to
					// "empty" for "customdata" leaves the entities shown here unchanged.
					List<WidgetEntity> customdata = gson.fromJson(jsonstr,
							type);
					for (int i = 0; i < customdata.size(); i++) {
						WidgetEntity entity = customdata.get(i);
						if (entity.getKeyvalue().equals("empty")) {
							entity.setResouresname("empty");
							customdata.set(i, entity);
						}
					}
					data.edit().putString(
							getArguments().getString("type"),
							gson.toJson(customdata)).commit();
					Toast.makeText(getActivity(), "删除按钮", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});

		return view;
	}

	/**
	 * Matches on resource name. Example: [A,B,C] with index 0 and widget C; onclickwidget is A,
	 * the loop finds C at index 2 and puts A there, then index 0 becomes C, giving [C,B,A]. This
	 * keeps each image in at most one slot.
	 */
	public void changeimageview(int gridviewindex, WidgetEntity widget) {
		WidgetEntity onclickwidget = entities.get(gridviewindex);
		/** 遍历整个gridview,判断是否和被置换的图片一样 **/
		for (int i = 0; i < entities.size(); i++) {
			WidgetEntity entity = entities.get(i);
			if (entity.getResouresname().equals(widget.getResouresname())) {
				if (gridviewindex != i) {
					entities.set(i, onclickwidget);
				}

			}
		}
		entities.set(gridviewindex, widget);
		// Unlike a long press, only "settingdata" is updated here; "customdata" is not written.
		String jsonstr = gson.toJson(entities);
		setting.edit().putString(getArguments().getString("type"), jsonstr)
				.commit();
		subadapter.notifyDataSetChanged();

	}

}
