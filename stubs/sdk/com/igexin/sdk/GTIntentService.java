// Stand-in for the GeTui push SDK (com.igexin.sdk.GTIntentService): the app's push receiver service. Each intent
// the push side sends it carries one event in its extras, which is handed to the matching callback.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Dispatches each intent by its extras: each of the five keys that is present fires its callback,
 * in the order service pid, client id, message, online state, command result, so one intent can
 * fire several callbacks; a null intent is ignored.
 */
public abstract class GTIntentService extends IntentService {
    public static final String EXTRA_SERVICE_PID = "gt_service_pid";
    public static final String EXTRA_CLIENT_ID = "gt_client_id";
    public static final String EXTRA_TRANSMIT_MESSAGE = "gt_transmit_message";
    public static final String EXTRA_ONLINE_STATE = "gt_online_state";
    public static final String EXTRA_COMMAND_RESULT = "gt_command_result";

    public GTIntentService() {
        super("GTIntentService");
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_SERVICE_PID)) {
            onReceiveServicePid(this, intent.getIntExtra(EXTRA_SERVICE_PID, 0));
        }
        if (intent.hasExtra(EXTRA_CLIENT_ID)) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
        }
        if (intent.hasExtra(EXTRA_TRANSMIT_MESSAGE)) {
            onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_TRANSMIT_MESSAGE));
        }
        if (intent.hasExtra(EXTRA_ONLINE_STATE)) {
            onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE_STATE, false));
        }
        if (intent.hasExtra(EXTRA_COMMAND_RESULT)) {
            onReceiveCommandResult(this, (GTCmdMessage) intent.getSerializableExtra(EXTRA_COMMAND_RESULT));
        }
    }
}
