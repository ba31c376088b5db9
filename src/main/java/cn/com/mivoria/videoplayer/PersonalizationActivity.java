/*
 * Builds its view in code, a single TextView holding the failure string, with no layout resource
 * and no other action.
 */
package cn.com.mivoria.videoplayer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;

/**
 * Shown when the DRM compatibility check fails: tells the user the device did not pass.
 */
public class PersonalizationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.personalization_failed);
		setContentView(text);
	}
}
