/*
 * Receives push notifications and hands the sender id, sender name, push text and portrait of each
 * non-null message to RongImManager.sendNotification; both callbacks report true.
 */
package cn.com.drabevan.android.browser.rongim;

import android.content.Context;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class RongNotificationReceiver extends PushMessageReceiver {
    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
        // A null message is skipped, but the method still returns true.
        if(message!=null)
            RongImManager.getInstants().sendNotification(message.getSenderId(),message.getSenderName(),message.getPushContent(),message.getSenderPortrait());

        return true;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
        return true;
    }
}
