/*
 * Main tab screen. It gives the base tab activity four tabs (find car, discount, tools, personal)
 * as matching arrays of fragment classes, icons, titles and counter ids, counts tab views, and
 * sets up the GeTui push SDK. onCreate counts the first tab and hooks tab changes so that each
 * switch is counted and forwarded to an optional external listener. It then starts push setup.
 * Push is initialised at once when storage-write and phone-state permissions are already granted.
 * Otherwise setup waits for onRequestPermissionsResult, which initialises push whether or not the
 * user granted them.
 */
package cn.com.drabevan.android.browser.module.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.TabHost;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.getui.GeTuiIntentService;
import cn.com.drabevan.android.browser.getui.GeTuiPushService;
import cn.com.drabevan.android.browser.module.discount.DiscountFragment;
import cn.com.drabevan.android.browser.module.findcar.FindCarMainFragment;
import cn.com.drabevan.android.browser.module.personal.PersonalFragment;
import cn.com.drabevan.android.browser.module.tootls.ToolsFragment;
import cn.com.drabevan.android.common.config.Env;
import cn.com.fentara.android.browser.utils.Logs;

import com.igexin.sdk.PushManager;
import com.velrelin.android.basic.Mofang;

public class AutoBuyMainTabActivity extends MainTabActivity {

	private final static String TAG = "BuyautoMainTabActivity";
	/**
	 * The icon, title and class arrays and TabCounterId share one order and length; keep all four
	 * matched when adding, removing or reordering a tab.
	 */
	private static final int[] TAB_IMGS = {
			R.drawable.app_findcar_tab, R.drawable.app_discount_tab,
			R.drawable.app_tools_tab,
			R.drawable.app_me_tab
			};
	private static final int[] TAB_TITLES = { R.string.find_car,
			R.string.discount, R.string.tools, R.string.my_person

	};
	private static final Class<?>[] TAB_CLASSES = {
			FindCarMainFragment.class, //找车
			DiscountFragment.class, //优惠
			ToolsFragment.class, //工具
			PersonalFragment.class, //个人
	};


	/**
	 * Null until setOnTabChangedListener is called, and then notified only of tab switches, not of
	 * the initial tab.
	 */
	private OnTabChangedListener onTabChangedListener;
	public interface OnTabChangedListener {
		void onTabChanged(String tabId);
	}




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The first tab is counted here because the change listener below is attached only
		// afterwards.
		counterForTab(FindCarMainFragment.class.getSimpleName());
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
					public void onTabChanged(String tabId) {
						counterForTab(tabId);
						if (onTabChangedListener != null) {
							onTabChangedListener.onTabChanged(tabId);
						}
					}
				});
		initGeTuiService();
	}

	@Override
	protected Class<?>[] initTabClasses() {
		return TAB_CLASSES;
	}

	@Override
	protected int[] initTabImgs() {
		return TAB_IMGS;
	}

	@Override
	protected int[] initTabTitles() {
		return TAB_TITLES;
	}

	@Override
	protected int[] initTabCounterId() {
		return TabCounterId;
	}

	/**
	 * Counter ids in tab order: find car, discount, tools, personal.
	 */
	private final static int[] TabCounterId = { 125,
			126,
			128,
			123,
	};

	public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener) {
		this.onTabChangedListener = onTabChangedListener;
	}

	@Override
	public void onResume() {
		super.onResume();
	}




	/**
	 * 初始化个推推送服务
	 */
	private void initGeTuiService() {
		PackageManager pm = getPackageManager();
		boolean isWriteExternalStorage = false;
		boolean isPhoneStorage = false;
		// If a check throws, both flags stay false and the permission request path is taken.
		try {
			isWriteExternalStorage = (pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED);
			isPhoneStorage = (pm.checkPermission("android.permission.READ_PHONE_STATE", getPackageName()) == PackageManager.PERMISSION_GRANTED);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Evaluates as (API 23+ and no storage write) or no phone state, so a missing phone-state
		// grant triggers the request on every API level.
		if (Build.VERSION.SDK_INT >= 23 && !isWriteExternalStorage || !isPhoneStorage) {
			requestPermission();
		} else {
			// Initialises first, then binds the device id as alias and stores the push client id
			// in Env.
			PushManager.getInstance().initialize(getApplicationContext(), GeTuiPushService.class);
			PushManager.getInstance().bindAlias(getApplicationContext(), Mofang.getDevId(getApplicationContext()));
			Env.GT_CLIENT_ID=PushManager.getInstance().getClientid(this);
		}
		// 注册接收推送数据的 IntentService
		PushManager.getInstance().registerPushIntentService(getApplicationContext(), GeTuiIntentService.class);
	}


	/**
	 * Request code matched in onRequestPermissionsResult; results with any other code are passed
	 * to the superclass.
	 */
	private int REQUEST_PERMISSION = 0;
	private void requestPermission() {
		ActivityCompat.requestPermissions(this, new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_PERMISSION) {
			// Both results must be present and granted, in the order requested: storage write,
			// then phone state.
			if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				PushManager.getInstance().initialize(getApplicationContext(), GeTuiPushService.class);
				PushManager.getInstance().bindAlias(getApplicationContext(), Mofang.getDevId(getApplicationContext()));
				Env.GT_CLIENT_ID=PushManager.getInstance().getClientid(this);
			} else {
				// Denied or partial grants still initialise push, with only this warning logged,
				// so push setup never waits on a second request.
				Logs.e(TAG, "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some "
						+ "functions will not work");
				PushManager.getInstance().initialize(getApplicationContext(), GeTuiPushService.class);
				PushManager.getInstance().bindAlias(getApplicationContext(), Mofang.getDevId(getApplicationContext()));
				Env.GT_CLIENT_ID=PushManager.getInstance().getClientid(this);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
