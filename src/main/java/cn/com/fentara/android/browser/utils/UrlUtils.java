/*
 * Parses query-style parameters from URLs into a map or a Bundle, without decoding them. Both
 * getParams overloads cut the string down to the parameter part and pass it to parseQuery.
 * parseQuery drops any fragment and splits on '&' and on the first '='.
 */
package cn.com.fentara.android.browser.utils;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析自定义协议（pcautobuy://、pcaction:// 等）地址中的参数
 */
public class UrlUtils {

	/**
	 * 取地址 "?" 之后的参数
	 */
	public static Map<String, String> getParams(String url) {
		Map<String, String> params = new HashMap<String, String>();
		if (url == null) {
			return params;
		}
		// Only the first "?" matters; any later ones stay inside values.
		int index = url.indexOf("?");
		if (index >= 0) {
			parseQuery(url.substring(index + 1), params);
		}
		return params;
	}

	/**
	 * 取地址中 prefix 之后部分的参数，如 getParams("pcautobuy://pcauto-owner-review", url)
	 */
	public static Map<String, String> getParams(String prefix, String url) {
		Map<String, String> params = new HashMap<String, String>();
		if (url == null) {
			return params;
		}
		String rest = url;
		int index = prefix == null ? -1 : url.indexOf(prefix);
		if (index >= 0) {
			rest = url.substring(index + prefix.length());
		}
		int query = rest.indexOf("?");
		if (query >= 0) {
			rest = rest.substring(query + 1);
		} else if (rest.startsWith("/")) {
			rest = rest.substring(1);
		}
		parseQuery(rest, params);
		return params;
	}

	/**
	 * 地址参数转为 Bundle
	 */
	public static Bundle decodeUrl(String url) {
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : getParams(url).entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}
		return bundle;
	}

	private static void parseQuery(String query, Map<String, String> params) {
		// Everything from '#' onward is a fragment and is ignored.
		int hash = query.indexOf("#");
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf("=");
			// Values keep any further '=' and are not URL-decoded, so "k=a=b" gives k → "a=b". A
			// pair that starts with '=' has no key and is skipped. A later duplicate key
			// overwrites the earlier one.
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			} else if (eq < 0) {
				params.put(pair, "");
			}
		}
	}
}
