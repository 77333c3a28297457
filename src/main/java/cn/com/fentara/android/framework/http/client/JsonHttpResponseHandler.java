/*
 * Extends the text handler by parsing 2xx bodies with JSONTokener and calling the callback that
 * matches the parsed type. Non-2xx responses still take the parent's failure path unchanged.
 */
package cn.com.fentara.android.framework.http.client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON 响应回调：按响应体是对象、数组或其他文本分别回调，在主线程执行
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	public void onSuccess(int statusCode, JSONObject response) {
	}

	public void onSuccess(int statusCode, JSONArray response) {
	}

	@Override
	void handleResponse(int statusCode, String content) {
		if (statusCode < 200 || statusCode >= 300) {
			super.handleResponse(statusCode, content);
			return;
		}
		Object json;
		try {
			// A blank or null body yields null and so reaches the string callback. A scalar body
			// such as "42" parses to a number rather than an object or array, so it also reaches
			// onSuccess(statusCode, content) below.
			json = content == null || content.trim().length() == 0 ? null : new JSONTokener(content).nextValue();
		} catch (JSONException e) {
			// Malformed JSON in a 2xx response is reported as a failure, together with the raw
			// text.
			onFailure(e, content);
			return;
		}
		if (json instanceof JSONObject) {
			onSuccess(statusCode, (JSONObject) json);
		} else if (json instanceof JSONArray) {
			onSuccess(statusCode, (JSONArray) json);
		} else {
			onSuccess(statusCode, content);
		}
	}
}
