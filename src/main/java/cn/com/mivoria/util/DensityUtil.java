/*
 * Converts pixels to dp, rounding to the nearest: 30 px at density 2.0 gives 15.
 */
package cn.com.mivoria.util;

import android.content.Context;

public class DensityUtil {

	public static int px2dip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
