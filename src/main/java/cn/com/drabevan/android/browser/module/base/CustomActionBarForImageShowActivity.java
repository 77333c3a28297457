/*
 * Provides the same frame, city tracking and notification exit handling as
 * CustomActionBarActivity, but built on the actionbar_act_for_imageshow layout. Content passed to
 * setContentView goes into root inside that layout, so subclasses must not call it before this
 * class's onCreate has run. Its OnCityChoiceBackListenner is a separate nested type, so a listener
 * written for the other base class does not fit this one.
 */
package cn.com.drabevan.android.browser.module.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.common.config.Env;
import cn.com.fentara.android.browser.utils.AppUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;

public class CustomActionBarForImageShowActivity extends FragmentActivity{
	 public CustomActionBar actionBar;
		public ViewGroup root;
		private FragmentManager manager;
		private FragmentTransaction transaction;
		/**
		 * Last city name seen; must be non-null because onResume calls equals on it.
		 */
		private String lastChoiceCity;
		private Intent intent;
		private OnCityChoiceBackListenner onCityChoiceBackListenner;
		/**
		 * Set to this class's simple name when the intent extra notifaction is true, and reset to
		 * null after the tab activity has been started.
		 */
		private String isPushActivity;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Calls the superclass version directly because the override below needs root from
			// this layout.
			super.setContentView(R.layout.actionbar_act_for_imageshow);
			actionBar = (CustomActionBar) findViewById(R.id.customActionBar);
			root = (ViewGroup) findViewById(R.id.root);
			lastChoiceCity = SelectedConfig.getCurCity(this).getName();
			manager = getSupportFragmentManager();
			transaction = manager.beginTransaction();

		}

		@Override
		public void setContentView(int layoutResID) {
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Inflated with a null parent, so MATCH_PARENT params are supplied when adding the
			// view.
			root.addView(getLayoutInflater().inflate(layoutResID, null), lp);
		}

		@Override
		public void setContentView(View view) {
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(lp);
			root.addView(view);
		}

		@Override
		protected void onPause() {
			super.onPause();
		}

		@Override
		protected void onResume() {
			super.onResume();

			String currentCity = SelectedConfig.getCurCity(this).getName();
			// The city name is read again after notifying, so lastChoiceCity holds whatever is
			// current once the listener has run.
			if (!lastChoiceCity.equals(currentCity)) {
				actionBar.getActionRightIV().setText(currentCity);
				if (onCityChoiceBackListenner != null) {
					onCityChoiceBackListenner.doRefresh();
				}
				lastChoiceCity = SelectedConfig.getCurCity(this).getName();
			}
			// 如果是通知栏中启动的activity 重写onBackPressed()
			intent = getIntent();
			if (intent != null) {
				boolean isPush = intent.getBooleanExtra("notifaction", false);
				if (isPush) {
					isPushActivity = getClass().getSimpleName();
				}
			}
		}

		@Override
		public void onBackPressed() {
			// Back press finishes through super.finish(), bypassing the finish() override below.
			// It starts the tab activity only if the app is not running,
			// AppUtils.getCurrentActivity returns 1, and this activity was recorded as opened from
			// a notification.
			if (!Env.appRunning) {
				// 如果属于主入口activiy，直接从堆栈中弹出，回到桌面
				if (AppUtils.getCurrentActivity(getApplicationContext()) != 1) {
					super.finish();

				} else {
					if (isPushActivity != null
							&& isPushActivity.equals(getClass().getSimpleName())) {
						isPushActivity = null;
						Intent intent = new Intent(this,
								ImageLoaderTabActionBarActivity.class);
						IntentUtils.startActivity(this, intent);
					} else {
						super.finish();
					}
				}
			}
			super.finish();
		}

		public void finish() {
			// Explicit finish() runs the same notification check, then always finishes.
			if (!Env.appRunning) {
				if (AppUtils.getCurrentActivity(getApplicationContext()) == 1) {
					if (isPushActivity != null
							&& isPushActivity.equals(getClass().getSimpleName())) {
						isPushActivity = null;
						Intent intent = new Intent(this,
								ImageLoaderTabActionBarActivity.class);
						IntentUtils.startActivity(this, intent);
					}
				}
			}
			super.finish();
		}

		public interface OnCityChoiceBackListenner {
			public void doRefresh();
		}

		/**
		 * Holds a single listener; setting another replaces it, and passing null turns the refresh
		 * off.
		 */
		public void setOnCityChoiceBackListenner(
				OnCityChoiceBackListenner onCityChoiceBackListenner) {
			this.onCityChoiceBackListenner = onCityChoiceBackListenner;
		}
}
