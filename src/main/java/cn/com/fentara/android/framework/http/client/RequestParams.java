/*
 * Collects non-null string pairs in insertion order and serializes them as a UTF-8 form-encoded
 * query. For example, put("q","a b") then put("n","1") gives "q=a+b&n=1".
 */
package cn.com.fentara.android.framework.http.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，toString() 为 URL 编码的 "k=v&k=v"
 */
public class RequestParams {

	/**
	 * LinkedHashMap keeps first-insertion order; putting an existing key replaces its value but
	 * keeps its position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// Pairs with a null key or value are dropped silently.
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	/**
	 * Returns the live map, so changes made by callers show up in toString.
	 */
	Map<String, String> getParams() {
		return params;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
