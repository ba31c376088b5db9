package cn.com.mivoria.candytime.inf;

/**
 * Callback that hands back the position of the chosen item.
 */
public interface DialogPositiveInterface {
	
	/**
	 * @param position item值
	 */
	public void onitemui(int position);

}
