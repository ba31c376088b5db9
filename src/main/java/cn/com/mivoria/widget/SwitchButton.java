/*
 * A Switch that stores each requested checked state in mTurningOn, then applies it.
 */
package cn.com.mivoria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch; ismTurningOn() gives the state being set, also while the checked-change
 * listener runs.
 */
public class SwitchButton extends Switch {
	private boolean mTurningOn;

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		// Stored before the super call, because that call runs the checked-change listener; taps
		// also arrive here through toggle.
		mTurningOn = checked;
		super.setChecked(checked);
	}

	public boolean ismTurningOn() {
		return mTurningOn;
	}
}
