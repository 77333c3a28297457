/*
 * Turns HttpManager's request callback into overridable hooks. A response with a 2xx code first
 * goes to doInBackground on the thread that delivered it, then its result and the response reach
 * onResponse. Any other code, or an exception, reaches onFailure. Delivery goes through a Handler
 * bound to the looper of the constructing thread, or runs at once on the delivering thread when
 * that thread had no looper.
 */
package cn.com.drabevan.android.browser.module.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.pc.framwork.module.http.HttpManager;

public class HttpCallBack implements HttpManager.RequestCallBack {

	public static final String CONTENT_TYPE = "text/plain; charset=UTF-8";

	private static final int HTTP_OK = 0;

	private static final int HTTP_FAIL = 1;

	private Handler handler;

	private int code;

	public HttpCallBack() {
		if (Looper.myLooper() != null) {
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					HttpCallBack.this.handleMessage(msg);
				}
			};
		}
	}

	@Override
	public void onReceiveFailure(final Exception e) {
		Message msg = obtainMessage(HTTP_FAIL, e);
		sendMessage(msg);
	}

	@Override
	public void onReceiveResponse(HttpManager.PCResponse pcResponse) {
		// code is kept in a field so onFailure can read it. For example, 404 fails isSuccessful
		// and arrives as onFailure(404, RuntimeException "code:404"). A failure reported straight
		// to onReceiveFailure passes whatever code was last stored, or 0 if none was.
		code = pcResponse.getCode();
		if (isSuccessful()) {
			Object result = doInBackground(pcResponse);
			// The result sits at index 0 and the response at index 1, which matches the casts in
			// handleMessage.
			Object[] obj = { result, pcResponse };
			Message msg = obtainMessage(HTTP_OK, obj);
			sendMessage(msg);
		} else {
			onReceiveFailure(new RuntimeException("code:" + code));
		}
	}

	private Message obtainMessage(int what, Object object) {
		Message message;
		if (handler != null) {
			message = handler.obtainMessage(what, object);
		} else {
			message = new Message();
			message.what = what;
			message.obj = object;
		}
		return message;
	}

	private void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			this.handleMessage(msg);
		}
	}

	private void handleMessage(Message msg) {
		switch (msg.what) {
		case HTTP_OK:
			Object[] objects = (Object[]) msg.obj;
			onResponse(objects[0], (HttpManager.PCResponse) objects[1]);
			break;
		case HTTP_FAIL:
			Exception e = (Exception) msg.obj;
			onFailure(code, e);
			break;
		}
	}

	private boolean isSuccessful() {
		return code >= 200 && code < 300;
	}

	public Object doInBackground(HttpManager.PCResponse pcResponse) {
		return null;
	}


	public void onResponse(Object result, HttpManager.PCResponse pcResponse) {
	}

	public void onFailure(final int code, final Exception e) {
	}
}
