/*
 * Runs HTTP requests through HttpURLConnection on a cached thread pool and delivers results on the
 * main thread. post and get only build the body, content type and URL, then hand off to execute.
 * execute sets timeouts, headers and cache headers, writes any body, and reads the response or
 * error stream as UTF-8 text. It then posts handleResponse or onFailure to the main looper. One
 * shared instance from getHttpClientInstance holds the pool, the handler and the timeout for all
 * requests.
 */
package cn.com.fentara.android.framework.http.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步 HTTP 客户端：请求在线程池中执行，结果回调到主线程
 */
public class AsyncHttpClient {

	private static AsyncHttpClient instance;

	/**
	 * The cached pool creates threads as needed and reuses idle ones, so concurrent requests do
	 * not wait behind each other.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Shared by all requests. A change applies to any request whose worker has not yet read it.
	 */
	private int timeout = 10000;

	private AsyncHttpClient() {
	}

	public static synchronized AsyncHttpClient getHttpClientInstance() {
		if (instance == null) {
			instance = new AsyncHttpClient();
		}
		return instance;
	}

	/**
	 * 连接与读取超时（毫秒）
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * POST；contentType 为 null 时以表单提交参数，否则以该类型提交参数组成的 JSON
	 */
	public void post(Context context, String url, Map<String, String> headers, RequestParams params,
			String contentType, AsyncHttpResponseHandler handler) {
		String body;
		String type;
		if (contentType == null || contentType.length() == 0) {
			// Form bodies rely on RequestParams.toString for encoding. Null params send an empty
			// body, which is still non-null and is written as output.
			body = params == null ? "" : params.toString();
			type = "application/x-www-form-urlencoded; charset=utf-8";
		} else {
			// JSON mode builds a JSONObject from the params map; null params send "{}".
			body = params == null ? "{}" : new JSONObject(params.getParams()).toString();
			type = contentType;
		}
		execute("POST", url, headers, body, type, null, handler);
	}

	public void post(String url, Map<String, String> headers, RequestParams params, String contentType,
			AsyncHttpResponseHandler handler) {
		post(null, url, headers, params, contentType, handler);
	}

	public void get(Context context, String url, CacheParams cacheParams, AsyncHttpResponseHandler handler) {
		get(context, url, null, null, cacheParams, handler);
	}

	/**
	 * GET；params 拼接到地址的查询串中
	 */
	public void get(Context context, String url, Map<String, String> headers, RequestParams params,
			CacheParams cacheParams, AsyncHttpResponseHandler handler) {
		String fullUrl = url;
		if (params != null && params.getParams().size() > 0) {
			// Appends with "&" when the URL already has a query. Example: "/p?a=1" plus b=2 gives
			// "/p?a=1&b=2".
			fullUrl = url + (url.contains("?") ? "&" : "?") + params.toString();
		}
		execute("GET", fullUrl, headers, null, null, cacheParams, handler);
	}

	private void execute(final String method, final String url, final Map<String, String> headers,
			final String body, final String contentType, final CacheParams cacheParams,
			final AsyncHttpResponseHandler handler) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// A malformed URL throws MalformedURLException, which is an IOException, so it
					// reaches onFailure.
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setRequestMethod(method);
					if (headers != null) {
						for (Map.Entry<String, String> header : headers.entrySet()) {
							// Headers with a null key or a null value are skipped.
							if (header.getKey() != null && header.getValue() != null) {
								conn.setRequestProperty(header.getKey(), header.getValue());
							}
						}
					}
					// When caching is on, max-stale lets an HTTP cache serve a stale copy up to
					// getExpire seconds old. Otherwise no-cache asks for a fresh response.
					if (cacheParams != null && cacheParams.useCache()) {
						conn.setUseCaches(true);
						conn.setRequestProperty("Cache-Control", "max-stale=" + cacheParams.getExpire());
					} else {
						conn.setUseCaches(false);
						conn.setRequestProperty("Cache-Control", "no-cache");
					}
					// GET passes a null body, so only POST writes output.
					if (body != null) {
						byte[] data = body.getBytes("UTF-8");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", contentType);
						// Content-Length is the UTF-8 byte count, not the character count; a
						// common Chinese character takes 3 bytes.
						conn.setFixedLengthStreamingMode(data.length);
						OutputStream out = conn.getOutputStream();
						try {
							out.write(data);
						} finally {
							out.close();
						}
					}
					final int code = conn.getResponseCode();
					// Codes of 400 and above are read from the error stream, which may be null;
					// the handler then gets the code with null content.
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					final String content = in == null ? null : read(in);
					if (handler != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								handler.handleResponse(code, content);
							}
						});
					}
				} catch (final IOException e) {
					if (handler != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								handler.onFailure(e, null);
							}
						});
					}
				} finally {
					// disconnect runs on both paths, after the body has been fully read.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Response text is always decoded as UTF-8, whatever charset the response declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
