/*
 * Keeps each platform's authorized user as a JSON string in private preferences, under the key
 * "platform" plus the platform number, caches one share image on disk, and posts shares to Sina
 * Weibo, Tencent Weibo, QQ Zone and Renren through MFSnsHttpUtil. The OAuth classes write users
 * through saveOpenUser, and isAuthorized and getOpenUser read them back through getUserJson. Most
 * publishing methods build a parameter map, post it and fold the reply into SHARE_SUCCESS or
 * SHARE_FAILED. The two Renren lookups instead return a uid or the raw reply.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 开放平台授权用户的保存、分享图片缓存与发布接口
 */
public class MFSnsUtil {

	/** 发布成功时的返回值 */
	static final String SHARE_SUCCESS = "mf_share_success";

	/** 发布失败时的返回值 */
	static final String SHARE_FAILED = "mf_share_failed";

	/**
	 * Preference file and key names: PLATFORMS holds the users, PLATFORM_STATE the on/off choices,
	 * and UPLOAD_IMAGE with IMAGE_URL the address of the cached image.
	 */
	private static final String PLATFORMS = "platforms";
	private static final String PLATFORM_STATE = "platform_state";
	private static final String UPLOAD_IMAGE = "uploadImage";
	private static final String IMAGE_URL = "imageUrl";
	/** 人人网 REST 接口路径（服务器见 MFSnsHttpUtil） */
	private static final String RENREN_API = "/restserver.do";

	/**
	 * 是否已授权且授权未过期
	 */
	public static boolean isAuthorized(Context context, int platform) {
		// A missing, empty or unparsable entry and an empty token all count as not authorized.
		JSONObject json = getUserJson(context, platform);
		if (json == null || json.optString("access_token", "").length() == 0) {
			return false;
		}
		// expires_in is in seconds and login_time in milliseconds, hence the factor 1000. If
		// either is missing or not a number, parseLong gives 0, and the check then treats the user
		// as never expiring. For example, expires_in "7200" with login_time 1000000 stays valid
		// while the clock reads below 1000000 + 7200000 = 8200000.
		long expiresIn = parseLong(json.optString("expires_in"));
		long loginTime = parseLong(json.optString("login_time"));
		return expiresIn <= 0 || loginTime <= 0 || loginTime + expiresIn * 1000 > System.currentTimeMillis();
	}

	/**
	 * 保存的授权用户；未授权时返回各项为空的用户
	 */
	public static MFSnsUser getOpenUser(Context context, int platform) {
		// With no stored entry the user still comes back non-null, but all three getters return
		// null.
		JSONObject json = getUserJson(context, platform);
		if (json == null) {
			return new MFSnsUser(null, null, null);
		}
		return new MFSnsUser(json.optString("access_token", null), json.optString("openid", null),
				json.optString("nickname", null));
	}

	/**
	 * 保存授权用户（格式同 RenRenOauth），返回保存的 JSON
	 */
	static String saveOpenUser(Context context, int platform, String accessToken, String openId, String nickname,
			String brief, String icon50, String icon180, String expiresIn) {
		// org.json drops a key whose value is null, so a null token leaves access_token absent,
		// and isAuthorized then reads it as empty.
		JSONObject json = new JSONObject();
		try {
			json.put("access_token", accessToken);
			json.put("openid", openId);
			json.put("nickname", nickname);
			json.put("brief", brief);
			json.put("icon_50", icon50);
			json.put("icon_180", icon180);
			json.put("expires_in", expiresIn);
			// Stamps the save time, which isAuthorized adds to expires_in to find the expiry.
			json.put("login_time", String.valueOf(System.currentTimeMillis()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = json.toString();
		// A second save for the same platform replaces the first. commit writes synchronously, and
		// its result is ignored.
		context.getSharedPreferences(PLATFORMS, Context.MODE_PRIVATE).edit().putString("platform" + platform, result)
				.commit();
		return result;
	}

	/**
	 * 记录是否同步分享到该平台："on" 或 "off"
	 */
	public static void savePlatformSelected(Context context, int platform, String onOrOff) {
		// The key is "platform_state" plus the platform number, stored in the file of the same
		// name.
		context.getSharedPreferences(PLATFORM_STATE, Context.MODE_PRIVATE).edit()
				.putString(PLATFORM_STATE + platform, onOrOff).commit();
	}

	/**
	 * 下载分享图片到缓存文件（getCachUrl），成功后记下图片地址
	 */
	public static File saveImage(Context context, String imageUrl) {
		// Every download goes to the one fixed path, so each new image overwrites the last.
		File file = new File(getCachUrl(context));
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// On any status other than 200, or on an IOException, nothing is recorded. The
			// returned File may then be absent or hold an earlier image, so callers should check
			// getCach.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
				// The address is stored only after the whole body was copied, which lets getCach
				// tell a finished download from a failed one.
				context.getSharedPreferences(UPLOAD_IMAGE, Context.MODE_PRIVATE).edit().putString(IMAGE_URL, imageUrl)
						.commit();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return file;
	}

	/**
	 * 该图片是否已缓存
	 */
	public static boolean getCach(Context context, String imageUrl) {
		// Reports true only when imageUrl is non-null and equals the address saved by the last
		// successful saveImage. With nothing saved the stored value is "", which equals no real
		// address.
		String cached = context.getSharedPreferences(UPLOAD_IMAGE, Context.MODE_PRIVATE).getString(IMAGE_URL, "");
		return imageUrl != null && imageUrl.equals(cached);
	}

	/**
	 * 分享图片缓存文件的路径
	 */
	public static String getCachUrl(Context context) {
		// Points to a file named shareImg.cache inside the app-private directory "cacheImg".
		return context.getDir("cacheImg", Context.MODE_PRIVATE).getAbsolutePath() + "/shareImg.cache";
	}

	/**
	 * 按微博规则计算字数：全角字符算 1，半角字符算 0.5，向上取整
	 */
	public static int lengthOfQuanJiao(String text) {
		// ASCII characters count as one half and all others as two halves. The halves are rounded
		// up. For example, "ab中" gives 1 + 1 + 2 = 4 halves, so (4 + 1) / 2 = 2, and "abc" gives
		// (3 + 1) / 2 = 2.
		if (text == null) {
			return 0;
		}
		int half = 0;
		for (int i = 0; i < text.length(); i++) {
			half += text.charAt(i) < 128 ? 1 : 2;
		}
		return (half + 1) / 2;
	}

	/**
	 * 发布文字微博（1 新浪，2 腾讯微博）；imageUrl 不为空时附在正文后
	 */
	public static String upload(int platform, String text, String imageUrl, String token, String openId) {
		// A null or empty imageUrl leaves the text as it is. Otherwise the URL follows one space,
		// so text "hi" with imageUrl "u" posts "hi u".
		String status = imageUrl == null || imageUrl.length() == 0 ? text : text + " " + imageUrl;
		Map<String, String> params = new HashMap<String, String>();
		String response;
		if (platform == MFSnsService.PLATFORM_SINA_WEIBO) {
			params.put("access_token", token);
			params.put("status", status);
			response = MFSnsHttpUtil.post(MFSnsConfig.ADD_URL_SINA, params);
			return sinaResult(response);
		}
		// Any platform other than PLATFORM_SINA_WEIBO falls through to the Tencent Weibo endpoint.
		putQQParams(params, token, openId, MFSnsConfig.CONSUMER_KEY_TECENT);
		params.put("content", status);
		response = MFSnsHttpUtil.post(MFSnsConfig.ADD_URL_TECENT2, params);
		return qqResult(response);
	}

	/**
	 * 发布带图片的微博（1 新浪，2 腾讯微博）
	 */
	public static String uploadWithPic(int platform, String text, String token, String openId, File image) {
		// Without a readable image file, this falls back to a plain text post with no image URL.
		if (image == null || !image.isFile()) {
			return upload(platform, text, null, token, openId);
		}
		Map<String, String> params = new HashMap<String, String>();
		if (platform == MFSnsService.PLATFORM_SINA_WEIBO) {
			params.put("access_token", token);
			params.put("status", text);
			// The image is sent as the multipart field "pic" next to the other form fields.
			return sinaResult(MFSnsHttpUtil.postWithFile(MFSnsConfig.ADD_PIC_URL_SINA, params, "pic", image));
		}
		putQQParams(params, token, openId, MFSnsConfig.CONSUMER_KEY_TECENT);
		params.put("content", text);
		return qqResult(MFSnsHttpUtil.postWithFile(MFSnsConfig.ADD_PIC_URL_TECENT2, params, "pic", image));
	}

	/**
	 * 分享到 QQ 空间
	 */
	public static String addShare(String text, String token, String openId, String imageUrl, String title,
			String titleUrl, String summary) {
		Map<String, String> params = new HashMap<String, String>();
		putQQParams(params, token, openId, MFSnsConfig.CONSUMER_KEY_QZONE);
		params.put("title", title);
		params.put("url", titleUrl);
		params.put("comment", text);
		params.put("summary", summary);
		// The images parameter is sent only for a non-empty URL.
		if (imageUrl != null && imageUrl.length() > 0) {
			params.put("images", imageUrl);
		}
		return qqResult(MFSnsHttpUtil.post(MFSnsConfig.ADD_SHARE_QZONE, params));
	}

	/**
	 * 发布人人网新鲜事
	 */
	public static String shareToRenRen(String token, String text, String url) {
		Map<String, String> params = renrenParams(token, "feed.publishFeed");
		params.put("name", text);
		params.put("description", text);
		params.put("url", url);
		// The signature covers every parameter already in the map, so it must be added last. A
		// parameter put after this line would not be signed.
		params.put("sig", MFSnsConfig.getSignature(params));
		String response = MFSnsHttpUtil.post(RENREN_API, params);
		if (response == null) {
			return SHARE_FAILED;
		}
		try {
			JSONObject json = new JSONObject(response);
			// Renren reports success by returning a post_id, and any reply without one counts as
			// failure.
			return json.has("post_id") ? SHARE_SUCCESS : SHARE_FAILED;
		} catch (JSONException e) {
			return SHARE_FAILED;
		}
	}

	/**
	 * 人人网当前登录用户的 uid，失败返回 null
	 */
	public static String postUserId(String token) {
		Map<String, String> params = renrenParams(token, "users.getLoggedInUser");
		params.put("sig", MFSnsConfig.getSignature(params));
		String response = MFSnsHttpUtil.post(RENREN_API, params);
		if (response == null) {
			return null;
		}
		try {
			// Any reply without a uid field, including one that is not a JSON object, yields null.
			return new JSONObject(response).optString("uid", null);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 人人网用户资料（JSON 数组：name、birthday、tinyurl、mainurl）
	 */
	public static String getRenRenUserMessage(String token, String openId) {
		Map<String, String> params = renrenParams(token, "users.getInfo");
		params.put("uids", openId);
		params.put("fields", "name,birthday,tinyurl,mainurl");
		params.put("sig", MFSnsConfig.getSignature(params));
		String response = MFSnsHttpUtil.post(RENREN_API, params);
		// A null response becomes an empty JSON array, so callers can always parse the result as
		// an array.
		return response == null ? "[]" : response;
	}

	/**
	 * Returns a fresh mutable map with the common Renren fields. Callers add their own method
	 * fields and then the signature.
	 */
	private static Map<String, String> renrenParams(String token, String method) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("v", "1.0");
		params.put("access_token", token);
		params.put("format", "JSON");
		params.put("method", method);
		return params;
	}

	/**
	 * appId selects the app key, which is the Tencent Weibo key for posts and the QQ Zone key for
	 * addShare.
	 */
	private static void putQQParams(Map<String, String> params, String token, String openId, String appId) {
		params.put("access_token", token);
		params.put("oauth_consumer_key", appId);
		params.put("openid", openId);
		params.put("format", "json");
	}

	private static String sinaResult(String response) {
		if (response == null) {
			return SHARE_FAILED;
		}
		try {
			JSONObject json = new JSONObject(response);
			// A reply counts as success only when it has an id and no error_code.
			return json.has("id") && !json.has("error_code") ? SHARE_SUCCESS : SHARE_FAILED;
		} catch (JSONException e) {
			return SHARE_FAILED;
		}
	}

	private static String qqResult(String response) {
		if (response == null) {
			return SHARE_FAILED;
		}
		try {
			// A missing ret defaults to -1, so only an explicit ret of 0 counts as success.
			return new JSONObject(response).optInt("ret", -1) == 0 ? SHARE_SUCCESS : SHARE_FAILED;
		} catch (JSONException e) {
			return SHARE_FAILED;
		}
	}

	/**
	 * Returns null for a missing, empty or unparsable entry, and both readers treat that as no
	 * user.
	 */
	private static JSONObject getUserJson(Context context, int platform) {
		SharedPreferences prefs = context.getSharedPreferences(PLATFORMS, Context.MODE_PRIVATE);
		String value = prefs.getString("platform" + platform, null);
		if (value == null || value.length() == 0) {
			return null;
		}
		try {
			return new JSONObject(value);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Returns 0 for null or non-numeric input, which isAuthorized reads as no expiry.
	 */
	private static long parseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
