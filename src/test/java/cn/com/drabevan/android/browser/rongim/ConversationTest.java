/*
 * Tests the dealer chat on the io.rong client. Messages are injected with
 * RongIMClient.receiveMessage, and the app's response is read back from notifications,
 * RongImManager.unreadCount, the list and chat screens, and the stored history. Before each test,
 * logIn logs out, logs in through AccountUtils and connects RongImManager, so every test starts
 * from the same session. Each screen is built from the Intent the previous one recorded, and
 * activity results are delivered by hand. The helpers at the end inject and read messages: item
 * binds one RecyclerView row through its adapter so it can be read without layout, and history
 * collects the stored messages after a settle.
 */
package cn.com.drabevan.android.browser.rongim;

import static cn.com.drabevan.android.browser.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Account;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.browser.module.personal.BindPhoneActivity;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.common.config.Env;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.push.notification.PushMessageReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Dealer chat on the RongCloud stand-in, after a login through AccountUtils: 我的 › 消息 › a dealer's conversation,
 * text, photos, a failed photo sent again, the image viewer; the unread count and the notifications.
 */
public class ConversationTest extends AppTestBase {

    /**
     * Set in logIn and shared by every test as the Context for accounts, notifications and files.
     */
    private Application app;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // each test starts logged out, with an empty IM store
        AccountUtils.loginOut(app);
        // The callback writes into a one-element array that waitFor polls. onFailure does nothing,
        // so a failed login shows only as the wait never succeeding.
        final Account[] account = new Account[1];
        AccountUtils.login(app, "13800138000", "123456", new AccountUtils.LoginResult() {
            @Override
            public void onSuccess(Account a) {
                account[0] = a;
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }
        });
        waitFor("the login", () -> account[0] != null);
        // what the login page does after a login
        RongImManager.getInstants().connect();
        settle();
    }

    @Test
    public void aDealersReplyIsCountedListedAndAnsweredInTheChat() throws Exception {
        receive("im501", "您好，这款车本店优惠2万");
        // unreadCount is a static field on RongImManager, read directly.
        assertEquals(1, RongImManager.unreadCount);
        // the incoming message is a notification that opens the chat with the dealer
        Notification n = notifications().get(0);
        // getSavedIntent returns the Intent held inside the notification's PendingIntent.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("im501", open.getStringExtra("targetId"));
        // the message names no sender: the dealer's name and photo come from the server, as in 消息
        assertEquals("李明", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("李明", open.getStringExtra("targetName"));
        // Only the end of the photo address is checked: the path built from the dealer id.
        assertTrue(open.getStringExtra("targetHeader").endsWith("/images/im/im501.png"));

        // 我的 shows the unread count; 消息 lists the dealer with the name and title the server gives
        ImageLoaderTabActionBarActivity main = Robolectric.buildActivity(ImageLoaderTabActionBarActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        settle();
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_message_red_dot)).getText().toString());
        main.findViewById(R.id.tv_message).performClick();
        Activity list = Robolectric.buildActivity(ConversationListActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        AdapterView<?> listView = (AdapterView<?>) list.findViewById(R.id.listView);
        waitFor("the conversations", () -> {
            // Each poll moves the main looper clock 100 ms, so delayed loading can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // More than one row is needed, because row 0 is the header.
            return listView.getAdapter() != null && listView.getAdapter().getCount() > 1;
        });
        // row 0 is the list's pull header
        View row = listView.getAdapter().getView(1, null, (ViewGroup) listView);
        assertEquals("李明", text(row, R.id.name));
        assertEquals("金牌顾问", text(row, R.id.title));
        assertEquals("您好，这款车本店优惠2万", text(row, R.id.info));
        assertEquals("1", text(row, R.id.tv_message_red_dot));

        // the chat: the dealer's message, then a reply the stand-in delivers; reading clears the count
        row.performClick();
        Activity chat = Robolectric.buildActivity(ConversationActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
        settle();
        assertEquals("李明", ((TextView) chat.findViewById(R.id.titleTV)).getText().toString());
        assertEquals(List.of("您好，这款车本店优惠2万"), contents(chat));
        // Opening the chat marks the dealer's message as read.
        assertEquals(0, RongImManager.unreadCount);
        // a face from the panel, then text
        chat.findViewById(R.id.switch_btn).performClick();
        settle();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.panel_root).getVisibility());
        // The first page of the expression pager is a grid of faces; its item 0 inserts [微笑] as an
        // ImageSpan.
        GridView faces = (GridView) ((ViewPager) chat.findViewById(R.id.post_expression_viewpager)).getChildAt(0);
        faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
        EditText input = (EditText) chat.findViewById(R.id.input_et);
        assertEquals("[微笑]", input.getText().toString());
        // Exactly one ImageSpan covers the inserted face text.
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        input.append("最低多少钱？");
        chat.findViewById(R.id.send_btn).performClick();
        settle();
        assertEquals(List.of("您好，这款车本店优惠2万", "[微笑]最低多少钱？"), contents(chat));
        assertEquals("", ((EditText) chat.findViewById(R.id.input_et)).getText().toString());
        // while the chat is open, the dealer's next message shows in it, unannounced and read
        receive("im501", "可以到店详谈");
        assertEquals(List.of("您好，这款车本店优惠2万", "[微笑]最低多少钱？", "可以到店详谈"), contents(chat));
        // Still one notification: the message that arrived while the chat was open is not
        // announced.
        assertEquals(1, notifications().size());
        assertEquals(0, RongImManager.unreadCount);
        // the notification's chat is titled with the dealer too
        Activity fromNotification = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        assertEquals("李明", ((TextView) fromNotification.findViewById(R.id.titleTV)).getText().toString());
    }

    @Test
    public void aPhotoIsSentAFailedOneSentAgainAndViewedAndSaved() throws Exception {
        receive("im502", "请发下行驶证照片");
        Activity chat = openChat("im502");
        chat.findViewById(R.id.img_btn).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.tv_select_photo).performClick();
        // The photo choice starts a picker for a result, with ACTION_PICK.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // the connection drops: the photo fails and offers to be sent again
        RongIMClient.getInstance().disconnect();
        File photo = photo("license.png");
        // Delivers the picked file as the picker would, with the file Uri as the data.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.m_list);
        // The two items are the dealer's text and the failed photo.
        assertEquals(2, messages.getAdapter().getItemCount());
        View failed = item(messages, 1);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.error_img).getVisibility());

        // Reconnecting before the retry lets the second send succeed.
        RongIMClient.getInstance().connect("10001", null);
        failed.findViewById(R.id.error_img).performClick();
        // The retry asks for confirmation in a dialog before it sends.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        settle();
        // Still two items: the retry replaces the failed one rather than adding another.
        assertEquals(2, messages.getAdapter().getItemCount());
        View sent = item(messages, 1);
        assertEquals(View.GONE, sent.findViewById(R.id.error_img).getVisibility());
        List<Message> stored = history("im502");
        assertEquals(2, stored.size());
        // The photo was sent last and sits at index 0, so the stored history comes newest first.
        assertEquals(Message.SentStatus.SENT, stored.get(0).getSentStatus());
        // Only the paths are compared, not the whole Uri.
        assertEquals(Uri.fromFile(photo).getPath(), ((ImageMessage) stored.get(0).getContent()).getRemoteUri().getPath());

        // tapping it opens the viewer, which saves it to the app's picture folder
        sent.findViewById(R.id.image).performClick();
        Activity viewer = Robolectric.buildActivity(ConversationImageActivity.class, shadowOf(chat).getNextStartedActivity())
                .setup().get();
        viewer.findViewById(R.id.iv_big_img_download).performClick();
        settle();
        // The saved copy keeps the photo's file name inside Env.imageDir.
        assertTrue(new File(Env.imageDir, "license.png").exists());
    }

    @Test
    public void withoutABoundPhoneTheChatSendsTheUserToBindOne() throws Exception {
        Account account = AccountUtils.getLoginAccount(app);
        // An empty mobile number counts as no bound phone.
        account.setMobile("");
        AccountUtils.saveAccount(app, account);
        receive("im501", "您好");
        Activity chat = openChat("im501");
        ((EditText) chat.findViewById(R.id.input_et)).setText("在吗");
        chat.findViewById(R.id.send_btn).performClick();
        settle();
        assertEquals(BindPhoneActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // The typed text is not stored; history still holds only the dealer's message.
        assertEquals(1, history("im501").size());
        chat.findViewById(R.id.img_btn).performClick();
        // The photo button sends the user to bind a phone as well.
        assertEquals(BindPhoneActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOfflinePushBecomesANotificationThatOpensTheChat() throws Exception {
        Intent push = new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED)
                .putExtra(PushMessageReceiver.EXTRA_SENDER_ID, "im502")
                .putExtra(PushMessageReceiver.EXTRA_SENDER_NAME, "陈静")
                .putExtra(PushMessageReceiver.EXTRA_PUSH_CONTENT, "新到一批现车");
        // onReceive is called directly rather than through a broadcast.
        new RongNotificationReceiver().onReceive(app, push);
        Notification n = notifications().get(0);
        assertEquals("陈静", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新到一批现车", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("im502", open.getStringExtra("targetId"));
        assertEquals("陈静", open.getStringExtra("targetName"));
        // after a logout the IM user is gone with the messages
        AccountUtils.loginOut(app);
        settle();
        // After logout the IM user id is empty and the unread count is back to zero.
        assertEquals("", RongImManager.getInstants().getUserid());
        assertEquals(0, RongImManager.unreadCount);
    }

    // ------------------------------------------------------------------ helpers

    private void receive(String dealer, String text) throws Exception {
        // The dealer id is used both as the conversation target and as the sender.
        RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, dealer, dealer,
                TextMessage.obtain(text));
        settle();
    }

    /** The chat as the messages list opens it. */
    private Activity openChat(String dealer) throws Exception {
        // Sets the same extras the messages list puts on the Intent.
        Intent intent = new Intent(app, ConversationActivity.class).putExtra("targetId", dealer).putExtra("from", 1);
        Activity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        settle();
        return chat;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static List<Message> history(String dealer) throws Exception {
        final List<Message> out = new ArrayList<>();
        // An oldest id of -1 starts from the newest message; at most 20 are returned.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, dealer, -1, 20,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        out.addAll(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        // The callback fills out during the settle; if onError runs instead, the list comes back
        // empty.
        settle();
        return out;
    }

    /** The texts of the chat's message list, oldest first. */
    private static List<String> contents(Activity chat) {
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.m_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < messages.getAdapter().getItemCount(); i++) {
            out.add(text(item(messages, i), R.id.content));
        }
        return out;
    }

    /** The message at position as the list's adapter draws it. */
    private static View item(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a holder the way the list would, so the row can be read without
        // layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private File photo(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small 8 × 8 PNG is enough to give a real image file to send and save.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
