/*
 * Shows a one-time guide overlay for each page key. A preference stored in "guide_page" tracks
 * whether a key was already shown, and a tap hides the overlay.
 */
package cn.com.fentara.android.browser.utils;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.drabevan.android.browser.BuyautoApplication;
import cn.com.drabevan.android.browser.R;

public class ViewStubControl {
	/**
	 * @function 引导页的key
	 */
	public final static String CAR_LIB_MAIN = "car_lib_main";
	public final static String CAR_LIB_MYCAR_SERIES = "car_lib_mycar_series";
	public final static String CAR_LIB_MYCAR_MODEL = "car_lib_mycar_model";
	public final static String CAR_SERIES_SUMMARIZE = "car_series_sumarize";
	public final static String FINDCAR_RESUALT = "findcar_resualt";
	public final static String CAR_SERIES_DISCOUNT = "car_series_discount";
	
	/**
	 * @function 用于显示或隐藏新功能遮罩，每个pageKey只显示一次
	 * @param viewstub
	 * @param resID 遮罩图片资源
	 * @param pageKey 引导页的key
	 */
	public static void setGuidePageshowOrHiden(ViewStub viewstub,final int resID,final String pageKey){
		// A key that was never saved defaults to true, so the overlay shows on its first call.
		boolean isFirst =PreferencesUtils.getPreference(BuyautoApplication.getInstance().getApplicationContext(), "guide_page", pageKey, true);
		Logs.d("jelly", "isfirst= "+isFirst);
		if (isFirst && viewstub != null) {
			// The flag is cleared before inflating, so later calls with the same key skip the
			// stub.
			PreferencesUtils.setPreferences(BuyautoApplication.getInstance().getApplicationContext(), "guide_page", pageKey, false);			
			final LinearLayout lLayout = (LinearLayout) viewstub.inflate();
			if (lLayout != null) {
				lLayout.setVisibility(View.VISIBLE);
				ImageView imageview = (ImageView)lLayout.findViewById(R.id.guide_pic);
				if (imageview != null) {
					imageview.setBackgroundResource(resID);
					imageview.setVisibility(View.VISIBLE);
				}
				// A tap hides the overlay but leaves it in the layout.
				lLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lLayout.setVisibility(View.GONE);
					}
				});
			}
		}
	}

}
