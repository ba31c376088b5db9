/*
 * Shows the continued-play settings screen: it inflates the layout, sets the title from a string
 * resource, hides the search button and makes the back button pop the fragment back stack.
 */
package cn.com.mivoria.candytime.myaccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;

/**
 * 继续播放
 */
public class ReplayContinueFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.phone_continueplay_layout, parent, false);
		TextView titleview = (TextView) view.findViewById(R.id.phone_title_text);
		titleview.setText(getString(R.string.continued_play_setting));
		view.findViewById(R.id.titleSearch).setVisibility(View.GONE);
		view.findViewById(R.id.phone_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		// A null listener still marks the root clickable, so taps on blank areas stay on this
		// screen.
		view.setOnClickListener(null);
		return view;
	}
}
