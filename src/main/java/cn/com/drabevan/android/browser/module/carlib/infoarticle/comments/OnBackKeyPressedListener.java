/*
 * Single-method callback for a back key press that returns a boolean.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle.comments;

public interface OnBackKeyPressedListener {
	public boolean backPressed();
}
