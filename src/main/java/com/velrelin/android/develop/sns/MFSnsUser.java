/*
 * Holds one authorized account's access token, open id and nickname, read-only after construction
 * and built only by code in this package, such as MFSnsUtil.getOpenUser.
 */
package com.velrelin.android.develop.sns;

/**
 * 已授权的第三方平台用户
 */
public class MFSnsUser {

	private String accessToken;

	private String openId;

	private String nickname;

	MFSnsUser(String accessToken, String openId, String nickname) {
		this.accessToken = accessToken;
		this.openId = openId;
		this.nickname = nickname;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public String getNickname() {
		return nickname;
	}
}
