// Stand-in for the RongCloud IM SDK (io.rong.imlib.RongIMClient): an IM client that keeps conversations,
// messages, drafts and unread counts in memory (no server) and answers every call through its callbacks on the
// main thread. Sent messages are stored and reported as sent; incoming messages enter through receiveMessage.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

public class RongIMClient {

    public enum ErrorCode {
        /** The client is not connected (no connect(), or after logout()). */
        RC_NET_UNAVAILABLE
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {
        /** @param left number of messages still waiting to be delivered after this one */
        boolean onReceived(Message message, int left);
    }

    private static RongIMClient instance;
    private static OnReceiveMessageListener receiveMessageListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** All messages in the order they were stored; message ids grow with that order. */
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, String> drafts = new HashMap<>();
    private final Map<String, Integer> unreadCounts = new HashMap<>();
    private int lastMessageId;
    private String currentUserId;
    private boolean connected;

    public static synchronized RongIMClient getInstance() {
        if (instance == null) {
            instance = new RongIMClient();
        }
        return instance;
    }

    /**
     * Connects the user the token was issued for. Without an IM server the token itself serves as that user's id,
     * which onSuccess reports.
     */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = getInstance();
        synchronized (client) {
            client.connected = !TextUtils.isEmpty(token);
            if (client.connected) {
                client.currentUserId = token;
            }
        }
        client.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(token);
                }
            }
        });
        return client;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    /** Drops the connection and keeps what is stored: until the next connect, sends fail. */
    public synchronized void disconnect() {
        connected = false;
    }

    /** Disconnects and forgets everything stored for the user. */
    public synchronized void logout() {
        connected = false;
        currentUserId = null;
        messages.clear();
        drafts.clear();
        unreadCounts.clear();
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        final Message message;
        final boolean connected;
        synchronized (this) {
            connected = this.connected;
            message = store(type, targetId, currentUserId, Message.MessageDirection.SEND, content);
            message.setSentStatus(Message.SentStatus.SENDING);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAttached(message);
                }
                if (!connected) {
                    message.setSentStatus(Message.SentStatus.FAILED);
                    if (callback != null) {
                        callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
                    }
                    return;
                }
                // Progress jumps straight to 100 here; the real SDK reports upload progress in
                // steps.
                if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                    ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(message, 100);
                }
                message.setSentStatus(Message.SentStatus.SENT);
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }
        });
    }

    /** Sends an image; the "upload" leaves the image where it is, so its remote address is its local one. */
    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                 String pushContent, String pushData, final SendImageMessageCallback callback) {
        final Message message;
        final boolean connected;
        synchronized (this) {
            connected = this.connected;
            message = store(type, targetId, currentUserId, Message.MessageDirection.SEND, content);
            message.setSentStatus(Message.SentStatus.SENDING);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAttached(message);
                }
                if (!connected) {
                    message.setSentStatus(Message.SentStatus.FAILED);
                    if (callback != null) {
                        callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
                    }
                    return;
                }
                // This stub reports 100 once; the real SDK reports upload progress in steps.
                if (callback != null) {
                    callback.onProgress(message, 100);
                }
                if (message.getContent() instanceof ImageMessage) {
                    ImageMessage image = (ImageMessage) message.getContent();
                    image.setRemoteUri(image.getLocalUri());
                }
                message.setSentStatus(Message.SentStatus.SENT);
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }
        });
    }

    /**
     * Entry point of incoming traffic: stores a message received from senderUserId in the conversation
     * (type, targetId), counts it as unread and hands it to the OnReceiveMessageListener.
     */
    public void receiveMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                               MessageContent content) {
        final Message message;
        synchronized (this) {
            message = store(type, targetId, senderUserId, Message.MessageDirection.RECEIVE, content);
            message.setSentStatus(Message.SentStatus.RECEIVED);
            String key = key(type, targetId);
            Integer count = unreadCounts.get(key);
            unreadCounts.put(key, count == null ? 1 : count + 1);
        }
        post(new Runnable() {
            @Override
            public void run() {
                OnReceiveMessageListener listener = receiveMessageListener;
                if (listener != null) {
                    // left is always 0 in this stub; the real SDK counts the messages still queued
                    // behind this one.
                    listener.onReceived(message, 0);
                }
            }
        });
    }

    /** Up to count messages stored before oldestMessageId (-1: the latest ones), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        synchronized (this) {
            for (int i = messages.size() - 1; i >= 0 && result.size() < count; i--) {
                Message m = messages.get(i);
                if (in(m, type, targetId) && (oldestMessageId < 0 || m.getMessageId() < oldestMessageId)) {
                    result.add(m);
                }
            }
        }
        succeed(callback, result);
    }

    /** Up to count messages sent before dateTime (0: the latest ones), newest first. */
    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime,
                                         int count, ResultCallback<List<Message>> callback) {
        // Reads the local store, failed sends included, unlike the real SDK, which fetches this
        // history from its server.
        List<Message> result = new ArrayList<>();
        synchronized (this) {
            for (int i = messages.size() - 1; i >= 0 && result.size() < count; i--) {
                Message m = messages.get(i);
                if (in(m, type, targetId) && (dateTime <= 0 || m.getSentTime() < dateTime)) {
                    result.add(m);
                }
            }
        }
        succeed(callback, result);
    }

    /** One conversation per target, the most recently active first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        List<Conversation> result = new ArrayList<>();
        synchronized (this) {
            Map<String, Message> latest = new LinkedHashMap<>();
            for (int i = messages.size() - 1; i >= 0; i--) {
                Message m = messages.get(i);
                String key = key(m.getConversationType(), m.getTargetId());
                if (!latest.containsKey(key)) {
                    latest.put(key, m);
                }
            }
            for (Map.Entry<String, Message> entry : latest.entrySet()) {
                Message m = entry.getValue();
                Integer unread = unreadCounts.get(entry.getKey());
                result.add(new Conversation(m.getConversationType(), m.getTargetId(), m.getSenderUserId(),
                        m.getContent(), unread == null ? 0 : unread, m.getSentTime()));
            }
        }
        succeed(callback, result);
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        int total = 0;
        synchronized (this) {
            for (Integer count : unreadCounts.values()) {
                total += count;
            }
        }
        succeed(callback, total);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        synchronized (this) {
            unreadCounts.remove(key(type, targetId));
        }
        succeed(callback, true);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        synchronized (this) {
            for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                int id = it.next().getMessageId();
                for (int messageId : messageIds) {
                    if (id == messageId) {
                        it.remove();
                        break;
                    }
                }
            }
        }
        succeed(callback, true);
    }

    public void saveTextMessageDraft(Conversation.ConversationType type, String targetId, String content,
                                     ResultCallback<Boolean> callback) {
        synchronized (this) {
            if (TextUtils.isEmpty(content)) {
                drafts.remove(key(type, targetId));
            } else {
                drafts.put(key(type, targetId), content);
            }
        }
        succeed(callback, true);
    }

    public void getTextMessageDraft(Conversation.ConversationType type, String targetId,
                                    ResultCallback<String> callback) {
        String draft;
        synchronized (this) {
            draft = drafts.get(key(type, targetId));
        }
        succeed(callback, draft);
    }

    private Message store(Conversation.ConversationType type, String targetId, String senderUserId,
                          Message.MessageDirection direction, MessageContent content) {
        Message message = new Message();
        message.setConversationType(type);
        message.setTargetId(targetId);
        message.setMessageId(++lastMessageId);
        message.setMessageDirection(direction);
        message.setSenderUserId(senderUserId);
        message.setSentTime(System.currentTimeMillis());
        message.setContent(content);
        messages.add(message);
        return message;
    }

    private static boolean in(Message m, Conversation.ConversationType type, String targetId) {
        return m.getConversationType() == type && TextUtils.equals(m.getTargetId(), targetId);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    private <T> void succeed(final ResultCallback<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
