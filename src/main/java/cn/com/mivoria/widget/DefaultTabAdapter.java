/*
 * Supplies tab views and titles from a fixed title array, inflating either the default tab layout
 * or a caller-given layout and optionally forcing each tab's width.
 */
package cn.com.mivoria.widget;

import android.view.LayoutInflater;

import cn.com.mivoria.candytime.R;

public class DefaultTabAdapter extends TabAdapter {
	private String[] titles; 
	private TabView tabView;
	private int width;
	/**
	 * -1 means no custom layout was given, so getView falls back to R.layout.default_tab; width
	 * stays 0 unless set, and 0 leaves the inflated width as is.
	 */
	private int layoutid=-1;
	public DefaultTabAdapter(String [] titles){
		this.titles=titles;
	}
	public DefaultTabAdapter(String [] titles,int width){
		this.titles=titles;
		this.width=width;
	}
	public DefaultTabAdapter(String [] titles,int width,int layoutid){
		this.titles=titles;
		this.width=width;
		this.layoutid=layoutid;
	}
	@Override
	public TabView getView(int position, LayoutInflater inflater) {
		// Each call inflates a new view with a null parent, so layout_ attributes on the layout's
		// root are not applied.
		if(layoutid==-1)
		  tabView=(TabView) inflater.inflate(R.layout.default_tab, null);
		else
			tabView=(TabView) inflater.inflate(layoutid, null);
		if(width!=0)tabView.setWidth(width);
		return tabView;
	}

	@Override
	public String getTitle(int position) {
		// Position must be within the titles array, or this throws ArrayIndexOutOfBoundsException.
		return titles[position];
	}

}
