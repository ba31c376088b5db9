/*
 * Contract for supplying each tab's view and title by position.
 */
package cn.com.mivoria.widget;

import android.view.LayoutInflater;

public  abstract class TabAdapter {

	public abstract  TabView getView(int position, LayoutInflater inflater);
	public abstract  String getTitle(int position);
	

}
