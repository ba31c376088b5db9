/*
 * Centres a ProgressBar inside its current parent on request. setLoaction picks the centring
 * setting that fits the parent's layout-params type, then hands the params back.
 */
package cn.com.mivoria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * A ProgressBar that can place itself in the middle of its parent.
 */
public class MyProgressBar extends ProgressBar {

	public MyProgressBar(Context context) {
		super(context);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Centres the bar in its parent, whatever kind of layout that is.
	 */
	public void setLoaction() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// RelativeLayout takes a rule, and Frame and Linear layouts take gravity. In a
		// LinearLayout that gravity centres the bar only across the layout's orientation.
		if (lp instanceof RelativeLayout.LayoutParams) {
			((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT);
		} else if (lp instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
		} else if (lp instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER;
		} else {
			// Also reached when no params are set yet, because null fails every instanceof. Any
			// other parent type is left alone.
			return;
		}
		// Setting the same object again makes the parent lay the bar out anew.
		setLayoutParams(lp);
	}
}
