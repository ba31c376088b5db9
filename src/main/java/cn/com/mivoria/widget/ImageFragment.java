/*
 * Fragment that shows one drawable, named by the "resoures_id" argument, as a full page. The
 * drawable R.drawable.remotepairing4 gets a guide layout with a checkbox. Checking the box saves
 * the choice and closes the activity, and tapping the image also closes it. Any other drawable is
 * shown in a bare ImageView.
 */
package cn.com.mivoria.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.util.HelpUtil;

public class ImageFragment extends Fragment{
	private ImageView imageView;
	private CheckBox guide_checkbox;
	/**
	 * The args bundle must hold an int under "resoures_id", because onCreateView reads it without
	 * a default.
	 */
	public static ImageFragment getInstance(Bundle args){
		ImageFragment imagefragment=new ImageFragment();
		imagefragment.setArguments(args);
		return imagefragment;
	}
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View  view;
		int  id=getArguments().getInt("resoures_id");
		if(id==R.drawable.remotepairing4){
			view=inflater.inflate(R.layout.guide_pair_layout, container, false);
			imageView=(ImageView) view.findViewById(R.id.guide_image);
			guide_checkbox=(CheckBox) view.findViewById(R.id.guide_checkbox);
			guide_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// commit() writes the checkbox state under "status" in "shared_data"
				// synchronously, before the activity is finished.
				getActivity().getSharedPreferences("shared_data", Activity.MODE_PRIVATE).edit().putBoolean("status", guide_checkbox.isChecked()).commit();
				getActivity().finish();
			}
		});
		imageView.setImageBitmap(HelpUtil.initialize(getResources(),getArguments().getInt("resoures_id")));
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
			});
			
		}else{
			// The image view is itself the fragment's root view, with no inflated layout around
			// it.
			imageView=new ImageView(inflater.getContext());
			imageView.setImageBitmap(HelpUtil.initialize(getResources(),getArguments().getInt("resoures_id")));
			view=imageView;
		}
		
		return view;
	}



}
