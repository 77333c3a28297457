package cn.com.pc.framwork.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 
 * <p>
 * Title: BaseViewPager.java
 * </p>
 * 
 * <p>
 * Description: 继承viewpager，提供是否可以滑动的方法
 * </p>
 * 
 */
public class BaseViewPager extends ViewPager {

	/**
	 * When false, both touch hooks return false without calling ViewPager, so swipes never change
	 * page and touches fall through to child views.
	 */
	private boolean enabled = true;

	public BaseViewPager(Context context) {
		super(context);
	}

	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.enabled) {
			// An IllegalArgumentException from ViewPager is printed and the event is reported as
			// unhandled instead of propagating.
			try {
				return super.onTouchEvent(event);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.enabled) {
			try {
				return super.onInterceptTouchEvent(event);
			} catch (java.lang.Exception ex) {
				ex.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Sets enabled to true or false.
	 * 
	 * @param enabled
	 *            Pass true to enable sliding again, false to disable.
	 */
	public void setViewPagerSlidEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
