/*
 * Shows the platform picker. It hands the extra "content" and the static listener to the shared
 * MFSnsShare, then turns each button tap into that share object's action. The layout and view ids
 * are looked up by name at runtime, and the night layout is chosen by MFSnsConfig.NIGHTMODE. SSO
 * results that come back to this activity are forwarded to MFSnsShareService's SSO login.
 */
package com.velrelin.android.develop.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsShare;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.velrelin.android.develop.sns.MFSnsShareService;
import com.velrelin.android.develop.sns.MFSnsShareUtil;

/**
 * 选择分享平台（extra "content"），各平台的分享动作交给 MFSnsShareService 中的 MFSnsShare
 */
public class MFSnsSelectPlatformNewActivity extends Activity {

	/**
	 * The listener is static, so it is shared by every instance and must be set before the
	 * activity starts. It stays set after the activity finishes.
	 */
	private static MFSnsShareListener shareListener = null;

	private MFSnsShare mfSnsShare;

	public static void setShareListener(MFSnsShareListener listener) {
		shareListener = listener;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Ids are resolved by name on each click, so the buttons work with any layout that
			// declares these names. Tapping the top area outside the panel closes it like cancel.
			if (id == idOf("velrelin_top_layout") || id == idOf("velrelin_share_cancle")) {
				back();
			} else if (id == idOf("velrelin_share_sina")) {
				mfSnsShare.shareToWeibo(1);
			} else if (id == idOf("velrelin_share_qq_weibo")) {
				mfSnsShare.shareToWeibo(2);
			} else if (id == idOf("velrelin_share_weixin")) {
				// The WeChat type is set before the click, and both calls get the same value, 0 or
				// 1, for the two WeChat buttons.
				mfSnsShare.setWechatType(0);
				mfSnsShare.WeiXinClick(0);
			} else if (id == idOf("velrelin_share_webchat")) {
				mfSnsShare.setWechatType(1);
				mfSnsShare.WeiXinClick(1);
			} else if (id == idOf("velrelin_share_qzone")) {
				mfSnsShare.shareToQzone();
			} else if (id == idOf("velrelin_share_qqfriends")) {
				mfSnsShare.qqFriendsClick();
			} else if (id == idOf("velrelin_share_copy")) {
				// Copy has no built-in action, so without a listener the tap does nothing.
				if (shareListener != null) {
					shareListener.onTextSharedCopy(MFSnsSelectPlatformNewActivity.this);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MFSnsConfig.getIdByReflection(this, "layout",
				MFSnsConfig.NIGHTMODE ? "velrelin_weibo_select_platform_activity_night"
						: "velrelin_weibo_select_platform_activity"));
		MFSnsShareContent content = (MFSnsShareContent) getIntent().getSerializableExtra("content");
		// MFSnsShareService.getMfSnsShare is initialized with this activity before any listener is
		// attached, so every click sees a ready share object.
		mfSnsShare = MFSnsShareService.getMfSnsShare();
		mfSnsShare.init(this, content, shareListener);
		// The image is handed to MFSnsShareUtil only when the content has a non-empty image
		// address.
		if (content != null && content.getImage() != null && content.getImage().length() > 0) {
			MFSnsShareUtil.setImage(this, content.getImage());
		}
		String[] ids = { "velrelin_top_layout", "velrelin_share_cancle", "velrelin_share_sina",
				"velrelin_share_qq_weibo", "velrelin_share_weixin", "velrelin_share_webchat", "velrelin_share_qzone",
				"velrelin_share_qqfriends", "velrelin_share_copy" };
		for (String name : ids) {
			View view = findViewById(idOf(name));
			// Ids that the chosen layout lacks are skipped, so a layout may leave out buttons.
			if (view != null) {
				view.setOnClickListener(clickListener);
			}
		}
	}

	private int idOf(String name) {
		return MFSnsConfig.getIdByReflection(this, "id", name);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shareListener != null) {
			shareListener.onSelectedResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (shareListener != null) {
			shareListener.onSelectedPause(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO logins started from this screen deliver their result here, and without this
		// forwarding they would never complete.
		MFSnsShareService.getSSOLogin().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		finish();
		// The exit animation is applied after finish so the panel fades out downward instead of
		// using the default transition.
		overridePendingTransition(0, MFSnsConfig.getIdByReflection(this, "anim", "bottom_fade_out"));
	}
}
