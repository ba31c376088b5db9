/*
 * Shows the account screen and switches it between logged-in and logged-out states. onCreate reads
 * the stored user from the "custom" preferences, adds a ManagementFragment to R.id.framelayout
 * and, when no user is stored, adds a LoginFragment over it. updateloginsuccessUI stores the new
 * user and tokens, clears the cached channel and replay lists, empties the back stack and adds a
 * fresh ManagementFragment. updatelogoutUI clears the same lists and pushes a LoginFragment again.
 * The title back button is hidden while this screen is resumed and shown again on pause.
 */
package cn.com.mivoria.candytime.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.candytime.myaccount.LoginFragment;
import cn.com.mivoria.candytime.myaccount.ManagementFragment;
import cn.com.mivoria.candytime.service.MyService;
import cn.com.mivoria.util.ConfigCache;
import cn.com.mivoria.util.HelpUtil;
import cn.com.ixsavo.entities.UserEntity;

import java.io.IOException;

public class MyManagerActivity extends BaseActivity
{
	private ImageView searchview;
	private GridView menulist;
	private SharedPreferences sharedpreferences;
	private UserEntity userentity;
	private LinearLayout layoutfirst;
	private LinearLayout layoutsecond;
	private int[] images = {
    		R.drawable.phone_myaccount_flag,
    		R.drawable.phone_replayer_flag,
    		R.drawable.phone_tvpayer_flag,
    		R.drawable.phone_collect_flag
            };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_myaccount_layout);
		
		//获取用户信息，用于判断用户是否登录
		sharedpreferences = getSharedPreferences("custom", Context.MODE_PRIVATE);
		try
		{
			// If reading fails, userentity stays null and the login page is shown.
			userentity = HelpUtil.getUserEntity(sharedpreferences, CUSTOM_USER);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// A recreated screen gets its pages back from the saved state; only a new one adds them.
		if (savedInstanceState != null)
			return;
		addmanagement();
		// With no stored user the login page lies over the account page until a login pops it.
		if (userentity == null)
			getSupportFragmentManager().beginTransaction().add(R.id.framelayout, new LoginFragment()).addToBackStack(null).commit();
	}

	private void addmanagement()
	{
			ManagementFragment management = new ManagementFragment();
			Bundle bundle = new Bundle();
			// The user may be null here; the account page receives it under the same key used in
			// the preferences.
			bundle.putSerializable(CUSTOM_USER, userentity);
			management.setArguments(bundle);
			// Added to the back stack so the inclusive pop on login removes it with the login
			// page.
			getSupportFragmentManager().beginTransaction().add(R.id.framelayout, management).addToBackStack(null).commit();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		findViewById(R.id.phone_title_back).setVisibility(View.GONE);
	}

	public void updateloginsuccessUI(Bundle bundle) throws IOException
	{
		// The bundle must carry username, password, ssotoken and mdstoken; the account and phone
		// numbers below are taken from the token.
		userentity = new UserEntity(bundle.getString("username"),bundle.getString("password"));
		userentity.setSsotoken(bundle.getString("ssotoken"));
		final String mdstokenname = "mdstoken";
		// sharedpreferences is the same "custom" file opened on the next line, so both keys are
		// cleared in one file.
		sharedpreferences.edit().putString("channellist", null).commit();//清空直播列表
		getSharedPreferences("custom", Context.MODE_PRIVATE).edit().putString("replay", null).commit();//清空回看列表
		userentity.setAccountnumber(userentity.getSsotoken().getAccountExternalId());//accountnumber
		userentity.setPhonenumber(userentity.getSsotoken().getPCON());//phonenumber
		getSharedPreferences("favoriteasset",Context.MODE_PRIVATE).edit().putBoolean("loginstatus", true).commit();
		HelpUtil.encodedevicemessage(userentity, sharedpreferences, CUSTOM_USER);//保存用户信息
		// The user is also saved to the MyService.SHAREDNAME preferences, keyed by username rather
		// than CUSTOM_USER.
		HelpUtil.encodedevicemessage(userentity, getSharedPreferences(MyService.SHAREDNAME, Context.MODE_PRIVATE), userentity.getUsername());
		ConfigCache.setUrlCache(sharedpreferences, mdstokenname,bundle.getString("mdstoken"));
		if(layoutsecond != null)
			layoutsecond.setVisibility(View.GONE);
		if(layoutfirst != null)
			layoutfirst.setVisibility(View.VISIBLE);
		// The login page and the account page it lay over go; a new account page shows the user.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		addmanagement();
	}
	
	public void updatelogoutUI()
	{
		sharedpreferences.edit().putString("channellist", null).commit();//清空直播列表
		getSharedPreferences("custom", Context.MODE_PRIVATE).edit().putString("replay", null).commit();//清空回看列表
		// The login page is stacked over the current account page without removing it.
		getSupportFragmentManager().beginTransaction().add(R.id.framelayout, new LoginFragment()).addToBackStack(null).commit();
	}
	
	public final static String CLASSSIGN = "my";
	/**
	 * Key used both for the stored user in preferences and for the account page's argument.
	 */
	public final static String CUSTOM_USER = "userentity";

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Log.e("MyManagerActivity onSaveInstanceState", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		findViewById(R.id.phone_title_back).setVisibility(View.VISIBLE);
	}

}
