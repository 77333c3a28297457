/*
 * Starts third-party login and turns a WeChat authorization reply into a saved user. SSOLogin
 * hands other platforms to MFSnsService.auth; for WeChat it sends an auth request and parks the
 * listener and context in static fields. onWeiXinResp, called later with WeChat's reply, takes and
 * clears that pending pair, exchanges the code for a token and profile on a background thread
 * through MFSnsHttpUtil, and reports on the main thread. Only one WeChat login can be pending: a
 * second SSOLogin replaces the first one's listener.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录授权：微信（5）通过微信客户端授权，新浪微博（1）、腾讯微博（2）、QQ 空间（3）通过网页授权
 */
public class MFSnsSSOLogin {

	/**
	 * Sent as the state of each WeChat auth request.
	 */
	private static final String WEIXIN_STATE = "velrelin_sns_login";

	private static MFSnsSSOLogin instance;

	/** 等待微信授权结果的回调（微信结果由 wxapi 回调页转给 onWeiXinResp） */
	private static MFSnsAuthListener weixinListener;

	/**
	 * Set and cleared together with weixinListener.
	 */
	private static Context weixinContext;

	/**
	 * Carries results from the token thread back to the main thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Lazy singleton; synchronized so concurrent first calls create a single instance.
	 */
	public static synchronized MFSnsSSOLogin getInstance() {
		if (instance == null) {
			instance = new MFSnsSSOLogin();
		}
		return instance;
	}

	public void SSOLogin(Context context, int platform, MFSnsAuthListener authListener) {
		if (platform != MFSnsService.PLATFORM_WEIXIN) {
			MFSnsService.auth(context, platform, authListener);
			return;
		}
		// The app id is registered before the install check and the send; a missing WeChat client
		// fails at once through onFail.
		IWXAPI api = WXAPIFactory.createWXAPI(context, MFSnsConfig.CONSUMER_WEIXIN_APPID, true);
		api.registerApp(MFSnsConfig.CONSUMER_WEIXIN_APPID);
		if (!api.isWXAppInstalled()) {
			if (authListener != null) {
				authListener.onFail(context, "您尚未安装微信或微信版本过低");
			}
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = WEIXIN_STATE;
		// The pending pair is stored before sendReq so the reply can find it; if sendReq refuses
		// the request, the pair is cleared and onFail is called.
		weixinListener = authListener;
		weixinContext = context;
		if (!api.sendReq(req)) {
			weixinListener = null;
			weixinContext = null;
			if (authListener != null) {
				authListener.onFail(context, "微信授权请求失败");
			}
		}
	}

	/**
	 * 网页授权的结果已经由授权页直接回调，这里不需要再处理页面返回结果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 微信授权结果：用 code 换取 access_token 与用户资料，保存为平台 5 的授权用户后回调
	 */
	public void onWeiXinResp(BaseResp resp) {
		// Taking and clearing the pair first means each stored listener is answered at most once,
		// and a reply with nothing pending is ignored.
		final MFSnsAuthListener listener = weixinListener;
		final Context context = weixinContext;
		weixinListener = null;
		weixinContext = null;
		if (listener == null || context == null) {
			return;
		}
		// A non-auth reply, a null reply or any error code ends in onFail; the message carries
		// errCode when resp is present.
		if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
			listener.onFail(context, resp == null ? "微信授权失败" : "微信授权失败：" + resp.errCode);
			return;
		}
		final String code = ((SendAuth.Resp) resp).code;
		// The token and profile requests block, so they run off the main thread and deliver
		// through mainHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final MFSnsUser user = fetchWeiXinUser(context, code);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (user != null) {
							listener.onSucceeded(context, user);
						} else {
							listener.onFail(context, "获取微信用户信息失败");
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Exchanges code for access_token and openid at AUTHORIZE_WEIXIN_Token, then fetches the
	 * profile at USER_INFO_URL_WEIXIN; a failed token request, malformed JSON, or an empty token
	 * or openid gives null.
	 */
	private static MFSnsUser fetchWeiXinUser(Context context, String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", MFSnsConfig.CONSUMER_WEIXIN_APPID);
		params.put("secret", MFSnsConfig.CONSUMER_WEIXIN_SECRET);
		params.put("code", code);
		params.put("grant_type", "authorization_code");
		String tokenResponse = MFSnsHttpUtil.get(MFSnsConfig.AUTHORIZE_WEIXIN_Token, params);
		if (tokenResponse == null) {
			return null;
		}
		try {
			JSONObject token = new JSONObject(tokenResponse);
			String accessToken = token.optString("access_token", "");
			String openId = token.optString("openid", "");
			if (accessToken.length() == 0 || openId.length() == 0) {
				return null;
			}
			Map<String, String> userParams = new HashMap<String, String>();
			userParams.put("access_token", accessToken);
			userParams.put("openid", openId);
			String userResponse = MFSnsHttpUtil.get(MFSnsConfig.USER_INFO_URL_WEIXIN, userParams);
			// A failed profile request still succeeds, using an empty JSON object, so nickname and
			// icon end up empty.
			JSONObject user = userResponse == null ? new JSONObject() : new JSONObject(userResponse);
			String nickname = user.optString("nickname", "");
			String icon = user.optString("headimgurl", "");
			// Saved under platform 5 with the icon in both image fields and expires_in as text,
			// then read back so the caller gets the stored form.
			MFSnsUtil.saveOpenUser(context, MFSnsService.PLATFORM_WEIXIN, accessToken, openId, nickname, "", icon,
					icon, token.optString("expires_in"));
			return MFSnsUtil.getOpenUser(context, MFSnsService.PLATFORM_WEIXIN);
		} catch (JSONException e) {
			return null;
		}
	}
}
