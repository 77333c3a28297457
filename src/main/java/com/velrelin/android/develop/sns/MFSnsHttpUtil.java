/*
 * Sends the SNS module's HTTP calls with HttpURLConnection. Each request first passes its URL
 * through toServer, which keeps only path and query and puts them on MFNetServer.SERVER. get, post
 * and postWithFile then build the body, open a connection through open and turn the reply into
 * text through read. All three catch IOException and return null, so null stands for any transport
 * error or a non-200 status, and the connection is disconnected whatever happens.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrelin.android.basic.MFNetServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 开放平台接口请求。接口地址取 MFSnsConfig 中的路径，服务器用应用的服务器地址（MFNetServer.SERVER）
 */
public class MFSnsHttpUtil {

	/**
	 * Used for both the connect and the read timeout, in milliseconds (20 s).
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * True only when an active network exists and is connected; a missing connectivity service
	 * counts as offline.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 把开放平台地址换到应用服务器上：保留路径与查询串
	 */
	static String toServer(String url) {
		// URI.create throws IllegalArgumentException for a malformed url, which passes out of get,
		// post and postWithFile since they catch only IOException.
		URI uri = URI.create(url);
		String path = uri.getRawPath() == null ? "" : uri.getRawPath();
		String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
		return MFNetServer.SERVER + path + query;
	}

	/**
	 * GET，params 拼到查询串；返回响应文本，失败返回 null
	 */
	static String get(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			String query = encode(params);
			String full = toServer(url);
			if (query.length() > 0) {
				// Joins with & when toServer already kept a query, otherwise starts one with ?.
				full += (full.contains("?") ? "&" : "?") + query;
			}
			conn = open(full);
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 表单 POST；返回响应文本，失败返回 null
	 */
	static String post(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			// The body is encoded before the connection opens, so its byte length can fix the
			// Content-Length through fixed-length streaming.
			byte[] body = encode(params).getBytes("UTF-8");
			conn = open(toServer(url));
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * multipart POST，file 以字段 fileField 上传；返回响应文本，失败返回 null
	 */
	static String postWithFile(String url, Map<String, String> params, String fileField, File file) {
		// The boundary text is derived from the current time, so each call uses a fresh one.
		String boundary = "----MFSnsBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = open(toServer(url));
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Chunked mode streams the file without needing the total length in advance.
			conn.setChunkedStreamingMode(8192);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			try {
				// params must not be null here, unlike in encode; null values are skipped and each
				// remaining entry becomes one text part, written without URL-encoding.
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (entry.getValue() == null) {
						continue;
					}
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
				// The file part comes after all text parts and is followed by the closing boundary
				// ending in --.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// Any code other than 200, including other 2xx codes, returns null without reading the
		// body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The body is decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Builds k=v pairs joined by &, both sides URL-encoded as UTF-8, in the map's iteration order;
	 * a null map gives an empty string and null values are dropped.
	 */
	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
