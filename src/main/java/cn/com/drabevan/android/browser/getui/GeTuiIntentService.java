/*
 * Handles callbacks from the GeTui push SDK, and only incoming message data is acted on; the other
 * callbacks are empty. The payload bytes are decoded into a string, wrapped into a JSON object
 * literal when needed, and passed with the push task and message ids to
 * GeTuiNotification.onNotificationReceive.
 */
package cn.com.drabevan.android.browser.getui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GeTuiIntentService extends GTIntentService {

    private String TAG = "GeTuiSDK";

    public GeTuiIntentService() {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payLoad = msg.getPayload();
        if (payLoad == null) {
            Log.d(TAG, "receive payLoad is null");
        } else {
            // Decodes with the platform default charset.
            String data = new String(msg.getPayload());
            Log.d(TAG, "receive payLoad is " + data);
            String jsonId = data;
            if (!TextUtils.isEmpty(jsonId)) {
				// A payload with no opening brace is treated as bare members, e.g.
				// "url":"u","type":2 becomes {"url":"u","type":2} so that it parses as JSON.
				if (jsonId.indexOf("{") == -1) {
					jsonId = "{" + data + "}";
				}
				GeTuiNotification.onNotificationReceive(context, jsonId, msg.getTaskId(), msg.getMessageId());
			}
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }
}
