// Stand-in for the RongCloud push SDK (io.rong.push.notification.PushNotificationMessage): the content of an
// offline-push notification (sender and text).
package io.rong.push.notification;

import android.net.Uri;

public class PushNotificationMessage {
    private final String senderId;
    private final String senderName;
    private final Uri senderPortrait;
    private final String pushContent;

    public PushNotificationMessage(String senderId, String senderName, Uri senderPortrait, String pushContent) {
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderPortrait = senderPortrait;
        this.pushContent = pushContent;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public Uri getSenderPortrait() {
        return senderPortrait;
    }

    public String getPushContent() {
        return pushContent;
    }
}
