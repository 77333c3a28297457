/*
 * Activity base that keeps two flags for pausing image loading while its list scrolls or flings,
 * and carries them across instance-state save and restore. The base lifecycle hooks are left empty
 * here.
 */
package cn.com.drabevan.android.browser.module.base;

import android.os.Bundle;
import android.widget.AbsListView;

/**
 * 
 * 需要图片加载时候的actionbaractivity  控制滑动状态pause load
 * 
 *
 */
public class ImageLoaderActionBarActivity extends BaseFragmentActivity {
	public AbsListView listView;

	// Bundle 键值对
	public static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	public static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	public boolean pauseOnScroll = false;
	public boolean pauseOnFling = true;

	@Override
	protected void loadViewLayout() {

	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void init() {

	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Missing keys fall back to the same defaults as the field initializers: false for
			// scroll and true for fling.
			pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL,
					false);
			pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING,
					true);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}
}
