/*
 * A TextView subclass that adds nothing; its constructors let it be made in code or inflated from
 * layout XML, as the TabAdapter does.
 */
package cn.com.mivoria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One tab of a ScrollableTabView, the root of the tab layouts; the strip sets its title.
 */
public class TabView extends TextView {

	public TabView(Context context) {
		super(context);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
