/*
 * Shows or hides the soft keyboard through InputMethodManager, using the activity's currently
 * focused view.
 */
package cn.com.pc.framwork.utils.app;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘显示、隐藏
 */
public class SoftInputUtils {

	/**
	 * 隐藏当前焦点的软键盘
	 */
	public static void closedSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (imm != null && view != null) {
			// With no focused view there is no window token, so nothing is hidden. HIDE_NOT_ALWAYS
			// leaves a keyboard that was shown with SHOW_FORCED in place.
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 为当前焦点弹出软键盘
	 */
	public static void openSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (imm != null) {
			if (view != null) {
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			} else {
				// With no focused view, toggleSoftInput flips the current state, so it can also
				// hide a keyboard that is already open.
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			}
		}
	}
}
