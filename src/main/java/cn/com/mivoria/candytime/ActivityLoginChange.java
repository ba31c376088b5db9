/*
 * Shows a title-less screen whose content is a LoginFragment, added on first creation only.
 */
package cn.com.mivoria.candytime;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import cn.com.mivoria.candytime.myaccount.LoginFragment;

public class ActivityLoginChange extends FragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_change);
		
		// A recreated screen gets its login page back from the saved state.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content,new LoginFragment()).addToBackStack(null).commit();
	}
}
