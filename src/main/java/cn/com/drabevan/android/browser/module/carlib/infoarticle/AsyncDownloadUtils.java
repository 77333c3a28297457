/*
 * Static helpers that send GET and POST requests through the client returned by
 * AsyncHttpClient.getHttpClientInstance() and pass the results to caller callbacks. Each request
 * method builds an optional Cookie header carrying common_session_id, then wraps the caller's
 * handler in a client response handler that forwards success and failure. The two nested callback
 * types give failures a default route to exceptionHandler, with the Context passed along. The
 * short overloads fill in a default session and content type, then call the full versions.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

import android.content.Context;

import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 媒体异步获取类
 * 
 */
public class AsyncDownloadUtils{

	/**
	 * 通过post方式获取异步响应Json数据
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param handler
	 */
	public static void postJson(final Context context, String url, RequestParams params, final JsonHttpResponseHandler handler) {
		// The empty session still produces a Cookie header, because the full postJson adds it
		// unconditionally; content type is null, so params are sent in the client's default form.
		postJson(context, url, "", params, null, handler);
	}

	/**
	 * 通过post方式获取异步响应Json数据
	 * 
	 * @param context
	 * @param url
	 * @param session
	 *            保存帧数ID的当前sessionId
	 * @param params
	 * @param contenttype  application/json
	 *            请求参数的contentType，用于请求json串参数，其他参数可为null
	 * @param handler
	 */
	public static void postJson(final Context context, String url, String session, RequestParams params, String contenttype, final JsonHttpResponseHandler handler) {
		// Unlike getJson, POST always sends the Cookie header, even when session is empty or null
		// (it then carries "common_session_id=" plus that value).
		Map<String, String> header = new HashMap<String, String>();
		header.put("Cookie", "common_session_id=" + session);

		// The timeout is reset to 20000 on every postJson call; getString and getJson never set
		// it, so they use whatever value the client holds.
		AsyncHttpClient.getHttpClientInstance().setTimeout(20000);
		// The wrapper forwards only JSONObject, JSONArray and failure callbacks to the caller;
		// each is skipped when handler is null.
		AsyncHttpClient.getHttpClientInstance().post(context, url, header, params, contenttype, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if (handler != null) {
					handler.onSuccess(statusCode, response);
				}
			}

			@Override
			public void onSuccess(int statusCode, JSONArray response) {
				if (handler != null) {
					handler.onSuccess(statusCode, response);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (handler != null) {
					handler.onFailure(error, content);
				}
			}

		});
	}
	
	/**
	 * Forwards raw string responses; on failure the captured context is added, so
	 * AsyncHttpHandler's default onFailure can reach exceptionHandler.
	 */
	public static void getString(final Context context, String url, CacheParams params, final AsyncHttpHandler handler) {
		AsyncHttpClient.getHttpClientInstance().get(context, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				if (handler != null) {
					handler.onSuccess(statusCode, content);
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				if (handler != null) {
					handler.onFailure(context, error, content);
				}
			}
		});
	}

	/**
	 * 通过get方式获取异步响应Json数据
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param handler
	 */
	public static void getJson(final Context context, String url, CacheParams params, final JsonHttpHandler handler) {
		// Passing a null session means the full getJson sends no Cookie header.
		getJson(context, url, null, params, handler);
	}

	/**
	 * 通过get方式获取异步响应Json数据
	 * 
	 * @param context
	 * @param url
	 * @param session
	 *            保存帧数ID的当前sessionId
	 * @param params
	 * @param handler
	 */
	public static void getJson(final Context context, String url, String session, CacheParams params, final JsonHttpHandler handler) {
		Map<String, String> header = new HashMap<String, String>();
		// The cookie is added only for a non-empty session; for example, "" or null leaves the
		// header map empty.
		if (session != null && session.length() > 0) {
			header.put("Cookie", "common_session_id=" + session);
		}

		// The adapter maps the client's callbacks onto JsonHttpHandler, whose three success
		// overloads match JSONObject, JSONArray and plain-string bodies.
		AsyncHttpClient.getHttpClientInstance().get(context, url, header, null, params,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				handler.onSuccess(statusCode, response);
			}
			
			@Override
			public void onSuccess(int statusCode, JSONArray response) {
				super.onSuccess(statusCode, response);
				handler.onSuccess(statusCode, response);
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				handler.onSuccess(statusCode, content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (handler != null) {
					handler.onFailure(context, error, content);
				}
			}
		});

	}

	/**
	 * 异常处理
	 * 
	 * @param context
	 * @param error
	 */
	public static void exceptionHandler(Context context, Throwable error) {
	}
	
	/**
	 * 异步回调接口
	 *
	 */
	public static abstract class AsyncHttpHandler{
		public abstract void onSuccess(int statusCode, String content);
		
		public void onFailure(Context context, Throwable e, String response) {
			AsyncDownloadUtils.exceptionHandler(context, e);
		}
	}

	/**
	 * 异步回调接口
	 * 
	 */
	public static class JsonHttpHandler {
		public void onSuccess(int statusCode, JSONObject response) {
		}

		public void onSuccess(int statusCode, JSONArray response) {
		}
		
		public void onSuccess(int statusCode, String response) {
		}

		public void onFailure(Context context, Throwable error, String content) {
			AsyncDownloadUtils.exceptionHandler(context, error);
		}
	}
 
}
