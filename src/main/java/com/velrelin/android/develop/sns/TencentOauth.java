/*
 * Builds the QQ authorize URL and, given the returned token, looks up the open id and then the
 * profile. The result is stored as the same user under both PLATFORM_QQ_WEIBO and
 * PLATFORM_QQ_QZONE. Each lookup that fails ends the chain with "failed", and nothing is saved
 * until both lookups succeed.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * QQ（腾讯微博、QQ 空间）网页授权；授权用户同时保存为平台 2 与 3
 */
public class TencentOauth implements OauthBuilder {

	private String requestUrl;

	private String redirectUrl;

	private Context context;

	public TencentOauth(Context context) {
		this.context = context;
		this.redirectUrl = MFSnsConfig.CONSUMER_REDIRECT_URL_TECENT;
		// The scope asks for profile reading, QQ Zone sharing, and text and picture weibo posting,
		// which are the calls MFSnsUtil makes with this token.
		this.requestUrl = MFSnsConfig.AUTHORIZE_URL_QZONE + "?response_type=token&client_id="
				+ MFSnsConfig.CONSUMER_KEY_TECENT + "&redirect_uri=" + redirectUrl
				+ "&scope=get_user_info,add_share,add_t,add_pic_t&display=mobile";
	}

	/**
	 * 取 openid 与用户资料并保存授权用户
	 *
	 * @return 保存的用户 JSON，失败时为 "failed"
	 */
	public String doResult(String accessToken, String expiresIn, String userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", accessToken);
		// The userId argument is ignored here, because the open id comes from this extra request
		// instead.
		String openIdResponse = MFSnsHttpUtil.get(MFSnsConfig.GET_OPENID_URL, params);
		String openId = parseOpenId(openIdResponse);
		if (openId == null) {
			return "failed";
		}
		// The same map is reused, so the profile request carries access_token as well as the app
		// key and open id.
		params.put("oauth_consumer_key", MFSnsConfig.CONSUMER_KEY_TECENT);
		params.put("openid", openId);
		String response = MFSnsHttpUtil.get(MFSnsConfig.USER_INFO_URL_QZONE, params);
		if (response == null) {
			return "failed";
		}
		try {
			JSONObject json = new JSONObject(response);
			String nickname = json.optString("nickname", "");
			// The profile must report ret 0 and a non-empty nickname. Otherwise nothing is saved.
			if (json.optInt("ret", -1) != 0 || nickname.length() == 0) {
				return "failed";
			}
			String icon50 = json.optString("figureurl_qq_1");
			String icon180 = json.optString("figureurl_qq_2");
			// Both saves store identical fields apart from possibly different login_time stamps,
			// and only the second save's JSON is returned.
			MFSnsUtil.saveOpenUser(context, MFSnsService.PLATFORM_QQ_WEIBO, accessToken, openId, nickname, "", icon50,
					icon180, expiresIn);
			return MFSnsUtil.saveOpenUser(context, MFSnsService.PLATFORM_QQ_QZONE, accessToken, openId, nickname, "",
					icon50, icon180, expiresIn);
		} catch (JSONException e) {
			return "failed";
		}
	}

	/**
	 * 响应形如 callback( {"client_id":"..","openid":".."} );
	 */
	private static String parseOpenId(String response) {
		if (response == null) {
			return null;
		}
		// The reply is wrapped in a callback, so the text from the first '{' to the last '}' is
		// cut out and parsed. For example, callback( {"openid":"X"} ); yields {"openid":"X"}.
		int start = response.indexOf('{');
		int end = response.lastIndexOf('}');
		// A reply with no braces, or with '}' before '{', gives null.
		if (start < 0 || end <= start) {
			return null;
		}
		try {
			String openId = new JSONObject(response.substring(start, end + 1)).optString("openid", "");
			return openId.length() == 0 ? null : openId;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}
}
