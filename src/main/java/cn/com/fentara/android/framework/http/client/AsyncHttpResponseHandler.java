/*
 * Routes a response to empty, overridable callbacks: handleResponse sends codes 200 to 299 to
 * onSuccess(statusCode, content), which by default forwards to onSuccess(content), and any other
 * code, such as 304, to onFailure with an IOException.
 */
package cn.com.fentara.android.framework.http.client;

import java.io.IOException;

/**
 * 文本响应回调，在主线程执行
 */
public class AsyncHttpResponseHandler {

	public void onSuccess(String content) {
	}

	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	public void onFailure(Throwable error, String content) {
	}

	/**
	 * 收到响应：2xx 为成功，其他为失败
	 */
	void handleResponse(int statusCode, String content) {
		if (statusCode >= 200 && statusCode < 300) {
			onSuccess(statusCode, content);
		} else {
			onFailure(new IOException("HTTP " + statusCode), content);
		}
	}
}
