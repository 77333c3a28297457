/*
 * Wraps the RongCloud client for the logged-in account. connect registers a receive listener and
 * then connects with the account's user id. After that, each incoming message is posted as a
 * RongMessage, triggers an unread refresh posted as RongUnRead, and raises a system notification.
 * Notifications are skipped for the sender held in currentTargetId, set through
 * setCurrentTargetId. The static unreadCount mirrors the last fetched total, and logout zeroes it.
 * Most other methods pass straight through to RongIMClient.getInstance().
 */
package cn.com.drabevan.android.browser.rongim;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.com.drabevan.android.browser.BuyautoApplication;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Account;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.rongim.model.IMUser;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
import cn.com.pc.framwork.utils.app.PreferencesUtils;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.List;

/**
 * 融云IM的封装：随登录账号连接/断开，收到的消息和未读数通过EventBus发出（RongMessage、RongUnRead），
 * 当前IM用户id存在偏好文件"RongImManager"的"userId"中
 */
public class RongImManager {
    private static final String PREF_FILE = "RongImManager";
    private static final String KEY_USER_ID = "userId";

    /** 所有会话的未读消息总数 */
    public static int unreadCount;

    private static RongImManager instance;
    /** 正在聊天的对象，为空表示不在聊天页 */
    private String currentTargetId = "";
    /**
     * Incremented for each notification, so every message gets its own id and earlier
     * notifications stay instead of being replaced.
     */
    private int notificationId = 0;

    /** 收到新消息 */
    public static class RongMessage {
        public Message message;

        public RongMessage(Message message) {
            this.message = message;
        }
    }

    /** 未读消息总数变化 */
    public static class RongUnRead {
        public int i;

        public RongUnRead(int i) {
            this.i = i;
        }
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances; currentTargetId and
     * notificationId live on this one instance.
     */
    public static synchronized RongImManager getInstants() {
        if (instance == null) {
            instance = new RongImManager();
        }
        return instance;
    }

    private Context getContext() {
        // Always the application context, so the manager holds no activity.
        return BuyautoApplication.getInstance();
    }

    /**
     * 用登录账号连接IM（账号的用户id即IM的连接凭证）
     */
    public void connect() {
        final Context context = getContext();
        Account account = AccountUtils.getLoginAccount(context);
        // Without a login or a user id there is nothing to connect with, and no listener is
        // registered either.
        if (account == null || TextUtils.isEmpty(account.getUserId())) {
            return;
        }
        // The listener is set before connect, so a message that arrives right after the connection
        // is not missed.
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                EventBus.getDefault().post(new RongMessage(message));
                // The total is refreshed for each message, so badges follow incoming traffic.
                refreshUnreadCount();
                UserInfo sender = message.getContent() == null ? null : message.getContent().getUserInfo();
                // Any content that is not a TextMessage is summarised as [图片].
                String text = message.getContent() instanceof TextMessage
                        ? ((TextMessage) message.getContent()).getContent() : "[图片]";
                // A message without attached user info goes through a network lookup of the
                // sender's name and avatar before notifying.
                if (sender == null) {
                    notifyWithImUser(message.getSenderUserId(), text);
                    return true;
                }
                sendNotification(message.getSenderUserId(), sender.getName(), text, sender.getPortraitUri());
                return true;
            }
        });
        RongIMClient.connect(account.getUserId(), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                // The id returned on connect is what getUserid later reports.
                PreferencesUtils.setPreferences(context, PREF_FILE, KEY_USER_ID, userId);
                refreshUnreadCount();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }

            @Override
            public void onTokenIncorrect() {
            }
        });
    }

    /**
     * 退出登录：断开IM并清除当前IM用户
     */
    public void logout() {
        RongIMClient.getInstance().logout();
        // The stored id is set to "" rather than removed, matching getUserid's "" default.
        PreferencesUtils.setPreferences(getContext(), PREF_FILE, KEY_USER_ID, "");
        currentTargetId = "";
        // Resets the static counter and posts zero, so badges clear without waiting for the
        // server.
        unreadCount = 0;
        EventBus.getDefault().post(new RongUnRead(0));
    }

    public String getUserid() {
        return PreferencesUtils.getPreference(getContext(), PREF_FILE, KEY_USER_ID, "");
    }

    public void setCurrentTargetId(String targetId) {
        // null is normalised to "", so passing null or "" means no chat is open and notifications
        // resume for every sender.
        currentTargetId = targetId == null ? "" : targetId;
    }

    private void refreshUnreadCount() {
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                // A null count is stored as 0; on error the previous value stays and no event is
                // posted.
                unreadCount = count == null ? 0 : count;
                EventBus.getDefault().post(new RongUnRead(unreadCount));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback) {
        RongIMClient.getInstance().getConversationList(callback);
    }

    public void deleteMessage(int[] messageIds) {
        // The callback is null, so the outcome of the deletion is not reported.
        RongIMClient.getInstance().deleteMessages(messageIds, null);
    }

    public void saveTextMessageDraft(Conversation.ConversationType type, String targetId, String content,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().saveTextMessageDraft(type, targetId, content, callback);
    }

    public void getTextMessageDraft(Conversation.ConversationType type, String targetId,
                                    RongIMClient.ResultCallback<String> callback) {
        RongIMClient.getInstance().getTextMessageDraft(type, targetId, callback);
    }

    /**
     * 清除会话未读数，并刷新未读总数
     */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          final RongIMClient.ResultCallback<Boolean> callback) {
        // The caller's callback is wrapped so the total unread count is refreshed on success;
        // callback may be null.
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                refreshUnreadCount();
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getHistoryMessages(type, targetId, oldestMessageId, count, callback);
    }

    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long sentTime,
                                         int count, RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getRemoteHistoryMessages(type, targetId, sentTime, count, callback);
    }

    /**
     * 给 targetId 发一条文本消息
     */
    public void sendPrivateMessage(String targetId, String text, IRongCallback.ISendMediaMessageCallback callback) {
        TextMessage message = TextMessage.obtain(text);
        // The text also serves as the push content; the push data is null.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, message,
                text, null, callback);
    }

    /**
     * 消息不带发送者信息时，和消息列表一样按 id 拉取对方的用户信息，再发通知
     */
    private void notifyWithImUser(final String senderId, final String pushContent) {
        Account account = AccountUtils.getLoginAccount(getContext());
        HashMap<String, String> headers = new HashMap<String, String>();
        // An empty session value is sent when nobody is logged in.
        headers.put("Cookie", "common_session_id=" + (account == null ? "" : account.getSessionId()));
        // Requests one id through the ids query with shouldCache true, so the request type is
        // NETWORK_FIRST.
        OkHttpUtils.getdata(HttpURLs.GET_IM_USERS_INFO + "?ids=" + senderId, true, new RequestCallBackHandler() {
            @Override
            public void onFailure(int i, Exception e) {
                // On failure the notification still goes out with no name or portrait, so its
                // title falls back to the app name.
                sendNotification(senderId, null, pushContent, null);
            }

            @Override
            public void onResponse(Object o, HttpManager.PCResponse pcResponse) {
                IMUser imUser = pcResponse == null || pcResponse.getResponse() == null ? null
                        : new Gson().fromJson(pcResponse.getResponse(), IMUser.class);
                // A missing or empty list yields a fresh ListBean so the code below always has an
                // object; only the first entry is used.
                IMUser.ListBean user = imUser == null || imUser.getList() == null || imUser.getList().isEmpty()
                        ? new IMUser.ListBean() : imUser.getList().get(0);
                sendNotification(senderId, user.getNick(), pushContent,
                        TextUtils.isEmpty(user.getHeadUrl()) ? null : Uri.parse(user.getHeadUrl()));
            }

            @Override
            public Object doInBackground(HttpManager.PCResponse pcResponse) {
                return null;
            }
        }, headers);
    }

    /**
     * 新消息通知，点击进入和发送者的聊天页；正在和发送者聊天时不通知
     */
    public void sendNotification(String senderId, String senderName, String pushContent, Uri senderPortrait) {
        // An empty sender id cannot address a chat, and the sender currently being chatted with is
        // skipped, so neither gets a notification.
        if (TextUtils.isEmpty(senderId) || senderId.equals(currentTargetId)) {
            return;
        }
        Context context = getContext();
        Intent intent = new Intent(context, ConversationActivity.class);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("targetId", senderId);
        intent.putExtra("targetName", senderName);
        intent.putExtra("targetHeader", senderPortrait == null ? "" : senderPortrait.toString());
        // The request code is the sender's hash, so notifications from one sender share a
        // PendingIntent whose extras FLAG_UPDATE_CURRENT replaces, while different senders get
        // separate intents unless their hashes collide.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, senderId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // With no sender name, the title is the app name from resources.
        String title = TextUtils.isEmpty(senderName) ? context.getString(R.string.app_name) : senderName;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(pushContent)
                .setSmallIcon(R.drawable.app_icon)
                .setContentIntent(pendingIntent).setAutoCancel(true)
                .setTicker(pushContent).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId++, builder.build());
    }
}
