// Stand-in for the RongCloud push SDK (io.rong.push.notification.PushMessageReceiver): a broadcast receiver that
// turns a push broadcast into an "arrived" or "clicked" callback with the notification's content.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String EXTRA_SENDER_ID = "senderId";
    public static final String EXTRA_SENDER_NAME = "senderName";
    public static final String EXTRA_SENDER_PORTRAIT = "senderPortrait";
    public static final String EXTRA_PUSH_CONTENT = "pushContent";

    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);

    @Override
    public void onReceive(Context context, Intent intent) {
        String portrait = intent.getStringExtra(EXTRA_SENDER_PORTRAIT);
        PushNotificationMessage message = new PushNotificationMessage(intent.getStringExtra(EXTRA_SENDER_ID),
                intent.getStringExtra(EXTRA_SENDER_NAME), portrait == null ? null : Uri.parse(portrait),
                intent.getStringExtra(EXTRA_PUSH_CONTENT));
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (ACTION_MESSAGE_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, message);
        }
    }
}
