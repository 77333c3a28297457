package com.velrelin.android.develop.sns;

import android.content.Context;

/**
 * 分享结果回调，按需覆盖
 */
public abstract class MFSnsShareListener {

	/** 分享成功 */
	public void onSucceeded(Context context) {
	}

	/**
	 * 分享失败
	 *
	 * @param type "mf_share_cancel" 取消，"mf_share_failed" 失败
	 */
	public void onFailed(Context context, String type) {
	}

	/**
	 * Each platform has its own success hook besides onSucceeded. Nothing in this class calls one
	 * from another, and every body is empty, so override each hook that should react.
	 */
	public void onSinaSucceeded(Context context) {
	}

	public void onTencentWeiBoSucceeded(Context context) {
	}

	public void onTencentQzoneSucceeded(Context context) {
	}

	/**
	 * response is typed Object, so an override must check its type before using it.
	 */
	public void onTencentQQSucceeded(Context context, Object response) {
	}

	public void onRenrenSucceeded(Context context) {
	}

	/** QQ 分享出错，obj 为 QQ SDK 的错误信息 */
	public void onTencentFailed(Context context, Object obj) {
	}

	public void onWeiXinSucceeded(Context context) {
	}

	public void onWeiXinFriendsSucceeded(Context context) {
	}

	/** 未安装微信或版本不支持 */
	public void onWeiXinNoSupported(Context context, boolean isInstalledAndSupported) {
	}

	/** 点击了"复制链接" */
	public void onTextSharedCopy(Context context) {
	}

	/** 编辑分享页 onPause */
	public void onPause(Context context) {
	}

	/** 编辑分享页 onResume */
	public void onResume(Context context) {
	}

	/** 选择平台页 onPause */
	public void onSelectedPause(Context context) {
	}

	/** 选择平台页 onResume */
	public void onSelectedResume(Context context) {
	}
}
