/*
 * Handler holding a weak reference to either an activity or a fragment, so pending messages do not
 * keep that screen from being garbage collected.
 */
package cn.com.mivoria.widget;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public class MyHandler<E> extends Handler{
	private WeakReference<Activity> mactivity;
	private WeakReference<Fragment> mfragment;
	
	/**
	 * Each constructor sets only one reference, and the other field stays null.
	 */
	public MyHandler(Activity context){
		this.setMactivity(new WeakReference<Activity>(context));
	}
	public MyHandler(Fragment fragment){
		this.setMfragment(new WeakReference<Fragment>(fragment));
	}
	public WeakReference<Activity> getMactivity() {
		return mactivity;
	}

	public void setMactivity(WeakReference<Activity> mactivity) {
		this.mactivity = mactivity;
	}
	public WeakReference<Fragment> getMfragment() {
		return mfragment;
	}
	public void setMfragment(WeakReference<Fragment> mfragment) {
		this.mfragment = mfragment;
	}

}
