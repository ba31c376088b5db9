/*
 * Builds a settings screen with a pager of three template pages (operate, replay, digit), each
 * given its widget list as JSON from the "settingdata" preferences, or parsed from an XML resource
 * and stored there when no entry exists yet. A button panel fragment, added hidden under the tag
 * "template", lists the widgets parsed from widgetmap. Tapping one passes it, with the "viewindex"
 * int from the launching intent, to the current page's SubTemplateFragment and then hides the
 * panel. Selecting another page also hides the panel when it is showing. The nested panel reaches
 * the pager only through the static viewpager and fragments fields, which onCreate sets. When the
 * activity is destroyed, each template list is read back, entries keyed "empty" get the resource
 * name "empty", and the result is written to "customdata".
 */
package cn.com.mivoria.candytime.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.candytime.controller.SubTemplateFragment;
import cn.com.mivoria.util.XMLAnalyse;
import cn.com.mivoria.widget.HorizontalListView;
import cn.com.ixsavo.entities.WidgetEntity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义控件设置界面主Activity
 */
public class SettingButtonActivity extends BaseActivity {
	/**
	 * The "settingdata" store, keyed by template name, holds each template's widget list as JSON;
	 * onCreate seeds it and onDestroy reads it.
	 */
	private SharedPreferences setting;
	/**
	 * The "customdata" store is written only in onDestroy, with the processed copy of each
	 * template list.
	 */
	private SharedPreferences data;
	private List<WidgetEntity> entities;
	private Gson gson;
	/**
	 * Static so the static nested ButtonPanelFragment can read the current page; each onCreate
	 * reassigns it.
	 */
	static ViewPager viewpager;
	/**
	 * Each name serves both as the preference key and as the "type" argument of its page.
	 */
	private String[] sharedname;
	public static final String FLAG = "template";
	public static final String TEMPLATE1 = "operate";
	public static final String TEMPLATE2 = "replay";
	public static final String TEMPLATE3 = "digit";
	/**
	 * One shared instance: getView sets margins of 10, 4, 10, 4 on it and assigns it to every
	 * image view it builds.
	 */
	static final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT);
	/**
	 * Pages in index order matching sharedname: 0 operate, 1 replay, 2 digit.
	 */
	static List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_settingbutton_layout);
		fragments = new ArrayList<Fragment>();
		gson = new Gson();
		viewpager = (ViewPager) findViewById(R.id.buttonpanel);
		TextView titleview = (TextView) findViewById(R.id.phone_title_text);
		findViewById(R.id.titleSearch).setVisibility(View.GONE);
		setting = getSharedPreferences("settingdata",
				Context.MODE_PRIVATE);
		data = getSharedPreferences("customdata",
				Context.MODE_PRIVATE);
		titleview.setText("自定义控件");
		sharedname = new String[] { TEMPLATE1, TEMPLATE2, TEMPLATE3 };
		// XML resources in the same index order as sharedname, parsed only for templates that have
		// no stored list.
		int[] map = { R.xml.operatemap, R.xml.replaymap, R.xml.digitalmap };
		// A single editor gathers the seeds for all templates, and one commit after the loop
		// writes them.
		SharedPreferences.Editor editor = setting.edit();
		for (int i = 0; i < sharedname.length; i++) {
			Bundle arguments = new Bundle();
			// A stored list takes priority over the XML, so whatever was saved before is what the
			// page receives.
			String content = setting.getString(sharedname[i], null);
			if (content == null) {
				try {
					entities = XMLAnalyse.analyseentity(getResources().getXml(
							map[i]));
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				content = gson.toJson(entities);
				editor.putString(sharedname[i], content);
			}
			// Each page receives its list JSON under "content" and its template name under "type".
			arguments.putString("content", content);
			arguments.putString("type", sharedname[i]);
			fragments.add(SubTemplateFragment.getinstance(arguments));
		}
		editor.commit();

		// The adapter serves pages from the static list; getItem is called only for positions the
		// fragment manager has not already restored.
		viewpager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return fragments.get(arg0);
			}

			// A recreated activity's pager shows the pages restored with it, not getItem's; the
			// list takes the page shown, so the panel changes that one.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				fragments.set(position, fragment);
				return fragment;
			}

		});
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The panel is hidden only when it is found and not already hidden; otherwise a
				// page change does nothing.
				boolean showfragment = false;
				Fragment fragment = getSupportFragmentManager()
						.findFragmentByTag(FLAG);
				if (fragment != null) {
					if (!fragment.isHidden()) {
						showfragment = true;
					}
				}
				if (showfragment) {
					getSupportFragmentManager().beginTransaction()
							.hide(fragment).commit();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The panel is attached once, already hidden, to the R.id.fragment container under FLAG so
		// that lookups by tag find it.
		ButtonPanelFragment fragment = new ButtonPanelFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment, fragment, FLAG);
		transaction.hide(fragment);
		transaction.commit();
		findViewById(R.id.phone_title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}

	@Override
	protected void onDestroy() {

		// All three templates are gathered in one editor and committed together before
		// super.onDestroy runs.
		SharedPreferences.Editor customeditor = data.edit();
		for (int index = 0; index < sharedname.length; index++) {
			String jsonstr = setting.getString(sharedname[index], null);
			// The TypeToken keeps the generic element type, so Gson builds WidgetEntity objects
			// rather than generic maps.
			Type type = new TypeToken<List<WidgetEntity>>() {
			}.getType();
			List<WidgetEntity> customdata = gson.fromJson(jsonstr, type);
			for (int i = 0; i < customdata.size(); i++) {
				WidgetEntity entity = customdata.get(i);
				// For example, an entry with keyvalue "empty" and any drawable name is saved to
				// customdata with resource name "empty"; the copy in settingdata is left as it
				// was.
				if (entity.getKeyvalue().equals("empty")) {

					entity.setResouresname("empty");
					customdata.set(i, entity);
				}

			}
			customeditor.putString(sharedname[index], gson.toJson(customdata));
		}
		customeditor.commit();
		super.onDestroy();
	}

	public static class ButtonPanelFragment extends Fragment {
		List<WidgetEntity> lists;
		private HorizontalListView templetview;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Starts out empty, so if parsing throws, getCount returns 0 and the panel shows no
			// items.
			lists = new ArrayList<WidgetEntity>();
			try {
				lists = XMLAnalyse.analyseentity(getResources().getXml(
						R.xml.widgetmap));
			} catch (Exception e) {
				Log.e("settingbutton", Log.getStackTraceString(e));
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.custom_setting_sub_layout,
					container, false);
			templetview = (HorizontalListView) view
					.findViewById(R.id.templetview);
			templetview.setAdapter(new BaseAdapter() {
				@Override
				public View getView(int position, View arg1, ViewGroup arg2) {
					// A new ImageView is built on every call, and the drawable is looked up at
					// runtime from the entity's resource name.
					ImageView imageview = new ImageView(getActivity());
					llp.setMargins(10, 4, 10, 4);
					imageview.setLayoutParams(llp);
					imageview.setImageResource(getResources().getIdentifier(
							lists.get(position).getResouresname(), "drawable",
							getActivity().getPackageName()));
					return imageview;
				}

				@Override
				public long getItemId(int arg0) {
					return arg0;
				}

				@Override
				public Object getItem(int arg0) {
					return arg0;
				}

				@Override
				public int getCount() {
					return lists.size();
				}
			});
			templetview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {

					// The target is the page now in view, taken from the static list that
					// instantiateItem keeps in step with the pager.
					Fragment fragment = fragments.get(viewpager
							.getCurrentItem());
					if (fragment instanceof SubTemplateFragment) {
						SubTemplateFragment subfragment = (SubTemplateFragment) fragment;
						// The index comes from the intent that started the activity, so every pick
						// in one session targets the same index.
						subfragment.changeimageview(getActivity().getIntent()
								.getExtras().getInt("viewindex"),
								lists.get(position));
					}
					// The panel hides itself after each pick, whether or not the current page was
					// a SubTemplateFragment.
					getActivity().getSupportFragmentManager()
							.beginTransaction().hide(ButtonPanelFragment.this)
							.commit();

				}
			});
			return view;
		}
	}

}
