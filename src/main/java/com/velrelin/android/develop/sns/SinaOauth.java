/*
 * Builds the Sina Weibo authorize URL for the token-in-redirect flow. Once a caller passes back
 * the token, expiry and uid, it fetches the user's profile and stores the user through
 * MFSnsUtil.saveOpenUser.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 新浪微博网页授权
 */
public class SinaOauth implements OauthBuilder {

	private String requestUrl;

	private String redirectUrl;

	private Context context;

	public SinaOauth(Context context) {
		this.context = context;
		this.redirectUrl = MFSnsConfig.CONSUMER_REDIRECT_URL_SINA;
		// response_type=token asks for the access token to come back in the redirect rather than a
		// code to exchange.
		this.requestUrl = MFSnsConfig.AUTHORIZE_URL_SINA + "?client_id=" + MFSnsConfig.CONSUMER_KEY_SINA
				+ "&redirect_uri=" + redirectUrl + "&response_type=token&display=mobile";
	}

	/**
	 * 取用户资料并保存授权用户
	 *
	 * @return 保存的用户 JSON，失败时为 "failed"
	 */
	public String doResult(String accessToken, String expiresIn, String userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", accessToken);
		params.put("uid", userId);
		// A null reply from the profile request ends the call with "failed".
		String response = MFSnsHttpUtil.get(MFSnsConfig.USER_INFO_URL_SINA, params);
		if (response == null) {
			return "failed";
		}
		try {
			JSONObject json = new JSONObject(response);
			String nickname = json.optString("screen_name", "");
			// An empty screen_name is treated as a failed lookup, even when the reply parsed.
			if (nickname.length() == 0) {
				return "failed";
			}
			// The uid passed in is stored as the open id, and description, profile_image_url and
			// avatar_large become the brief and the two icons.
			return MFSnsUtil.saveOpenUser(context, MFSnsService.PLATFORM_SINA_WEIBO, accessToken, userId, nickname,
					json.optString("description"), json.optString("profile_image_url"),
					json.optString("avatar_large"), expiresIn);
		} catch (JSONException e) {
			return "failed";
		}
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}
}
