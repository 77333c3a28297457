/*
 * Holds one parsed update reply; MFUpdateService fills the package-private fields directly.
 */
package com.velrelin.android.basic.update;

/**
 * 服务器返回的新版本信息
 */
public class MFUpdateAPKInfo {

	int versionCode;

	String versionName;

	String message;

	String apkPath;

	/**
	 * 新版本安装包的下载地址
	 */
	public String getApkPath() {
		return apkPath;
	}
}
