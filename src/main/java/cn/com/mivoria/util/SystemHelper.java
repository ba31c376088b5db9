/*
 * Two view helpers: hide the soft keyboard of an edit field's window, and convert dp to pixels.
 */
package cn.com.mivoria.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SystemHelper {

	public static void hideKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Rounds to the nearest: 10 dp at density 1.5 is 15 px, and 3 dp gives 4.5 + 0.5, cut to 5.
	 */
	public static int dptopx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
