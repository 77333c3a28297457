/*
 * Lists Sina Weibo and QQ as rows and, on a tap, starts an SSO login through MFSnsSSOLogin for a
 * platform that is not yet authorised. The bound state is not stored here. updateBindState asks
 * MFSnsUtil each time, on resume and after a successful login, and restyles each row's icon and
 * subtitle.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.drabevan.android.browser.R;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

/**
 * 绑定第三方平台（新浪微博、QQ）
 */
public class BindActivity extends ListActivity {
	private static final int PLATFORM_SINA = 1;
	private static final int PLATFORM_QQ = 2;

	/**
	 * Parallel arrays: index i of PLATFORMS, AUTHED_ICONS and DEFAULT_ICONS must describe the same
	 * platform.
	 */
	private static final int[] PLATFORMS = {PLATFORM_SINA, PLATFORM_QQ};
	private static final int[] AUTHED_ICONS = {R.drawable.app_setting_sina_authed, R.drawable.app_setting_tencent_authed};
	private static final int[] DEFAULT_ICONS = {R.drawable.app_setting_sina_default, R.drawable.app_setting_tencent_default};

	@Override
	protected String getActionBarTitle() {
		return "绑定第三方";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rows are added in PLATFORMS order, Sina first then QQ, because updateBindState finds
		// each row by that index.
		addItem(DEFAULT_ICONS[0], "新浪微博", "", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bind(PLATFORM_SINA);
			}
		});
		addItem(DEFAULT_ICONS[1], "QQ", "", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bind(PLATFORM_QQ);
			}
		});
		actionBar.getActionRightIV().setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateBindState();
		Mofang.onResume(this, "绑定第三方页");
	}

	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	private void bind(int platform) {
		// An already authorised platform only gets a toast and is not authorised again from here.
		if (MFSnsUtil.isAuthorized(this, platform)) {
			ToastUtils.show(this, "已绑定");
			return;
		}
		MFSnsSSOLogin.getInstance().SSOLogin(this, platform, new MFSnsAuthListener() {
			@Override
			public void onSucceeded(Context context, MFSnsUser user) {
				updateBindState();
				ToastUtils.show(BindActivity.this, "绑定成功");
			}

			@Override
			public void onFail(Context context, String error) {
				ToastUtils.show(BindActivity.this, "绑定失败");
			}
		});
	}

	private void updateBindState() {
		for (int i = 0; i < PLATFORMS.length; i++) {
			boolean authed = MFSnsUtil.isAuthorized(this, PLATFORMS[i]);
			// Assumes child i of rootLL is the row added for PLATFORMS[i]; any row placed before
			// them would shift the icons and labels onto the wrong platform.
			SettingListItem item = (SettingListItem) rootLL.getChildAt(i);
			item.getIconIV().setImageResource(authed ? AUTHED_ICONS[i] : DEFAULT_ICONS[i]);
			item.getSubTitleTV().setText(authed ? "已绑定" : "未绑定");
		}
	}
}
