/*
 * Declares a method taking view attributes whose empty body has no effect.
 */
package cn.com.drabevan.android.browser.widget.helpcar;

import android.util.AttributeSet;

public class dsfdsf {

	public void generateLayoutParams(AttributeSet attrs) {
	}
	

}
