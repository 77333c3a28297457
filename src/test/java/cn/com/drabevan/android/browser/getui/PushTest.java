/*
 * Drives GeTui push end to end in Robolectric. Starting the main screen registers the client and
 * uploads tags to the server named by the autobuy.server property. A transmission handed to
 * GeTuiIntentService becomes a notification whose content intent opens the screen named by its
 * pcautobuy link. The helpers share the app field set in setUp, and the lastText field that
 * assertTarget sets and last() reads, so last() only means something after an assertTarget.
 * Notifications build up within a test, so targets are found by their unique text rather than by
 * index.
 */
package cn.com.drabevan.android.browser.getui;

import static cn.com.drabevan.android.browser.Screens.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.module.activities.ActivityActivity;
import cn.com.drabevan.android.browser.module.activities.DetailActivity;
import cn.com.drabevan.android.browser.module.carlib.infoarticle.InfoArticleActivity;
import cn.com.drabevan.android.browser.module.discount.DiscountDealerDetailActivity;
import cn.com.drabevan.android.browser.module.discount.DiscountFragment;
import cn.com.drabevan.android.browser.module.main.FullScreenWebViewActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.common.config.Env;
import cn.com.fentara.android.browser.utils.SettingUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.velrelin.android.basic.Mofang;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** GeTui push on its stand-in: the main screen registers, a delivered payload is a notification opening its target. */
public class PushTest extends AppTestBase {

    /**
     * The application under test, set before each test and used as the context for settings,
     * intents and the notification manager.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // 夜间免打扰 off: the tests run at any hour
        SettingUtils.setDndStatus(app, false);
    }

    @Test
    public void aPushDeliveredAfterStartIsANotificationOpeningTheDiscountTab() throws Exception {
        // Building and starting the main screen registers the push services and uploads the tags
        // checked below.
        ImageLoaderTabActionBarActivity main = Robolectric.buildActivity(ImageLoaderTabActionBarActivity.class).setup().get();
        assertEquals(GeTuiPushService.class, PushManager.getInstance().getPushServiceClass());
        assertEquals(GeTuiIntentService.class, PushManager.getInstance().getPushIntentServiceClass());
        assertNotNull(Env.GT_CLIENT_ID);
        // The client id kept in Env must be the one the push manager reports.
        assertEquals(PushManager.getInstance().getClientid(app), Env.GT_CLIENT_ID);
        // the start uploads the switch states (push, 免打扰, group buys, discounts) and the city as push tags
        String device = Mofang.getDevId(app);
        // The alias is the device id, and the server files the tags under that same id.
        assertEquals(device, PushManager.getInstance().getAlias());
        // The tags arrive asynchronously, so this waits until both the switches and the city are
        // there.
        waitFor("the push tags", () -> tags(device).has("push") && tags(device).has("rId"));
        // The second digit is 0 because setUp switched 免打扰 off.
        assertEquals("1,0,1,1", tags(device).get("push").getAsString());
        assertEquals("1", tags(device).get("rId").getAsString());

        deliver("{\"type\":2,\"content\":\"本周末全城购车节\",\"url\":\"pcautobuy://information-discount_tab/\"}");
        Notification n = notifications().get(0);
        assertEquals("本周末全城购车节", n.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent is the one behind the PendingIntent, so it can be checked and replayed
        // without sending it.
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(target.getBooleanExtra(GeTuiNotification.IS_GETUI, false));
        // The task id is the one the GTTransmitMessage in deliver carries.
        assertEquals("t1", target.getStringExtra(GeTuiNotification.TASK_ID));
        // Starting the main screen again with the notification's intent stands for the tap; the
        // tab switch runs on the main looper, hence the idling below.
        ImageLoaderTabActionBarActivity opened = Robolectric.buildActivity(ImageLoaderTabActionBarActivity.class, target)
                .setup().get();
        // Five steps of 100 ms let posted work run before the current tab is read.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(DiscountFragment.class.getSimpleName(),
                ((TabHost) opened.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        main.finish();
    }

    @Test
    public void eachPushLinkOpensItsScreenWithItsIds() throws Exception {
        assertTarget("pcautobuy://information-article/?id=1001", InfoArticleActivity.class, "id", "1001");
        assertTarget("pcautobuy://information-seminar/?title=春季购车节&url=http://x/topic/1.html",
                FullScreenWebViewActivity.class, "url", "http://x/topic/1.html");
        // For a discount detail, marketId becomes the id extra and carModeId the modelId extra,
        // which last() reads back below.
        assertTarget("pcautobuy://information-discount_detail/?marketId=7&carModeId=2001",
                DiscountDealerDetailActivity.class, "id", "7");
        assertEquals("2001", last().getStringExtra("modelId"));
        // A link with no query still opens its screen; a null key skips the extra check.
        assertTarget("pcautobuy://information_group_list/", ActivityActivity.class, null, null);
        // A group detail link turns activeId into id and carSerialsId into serialId, and adds a
        // type extra of 21.
        assertTarget("pcautobuy://information_group_detail/?activeId=3&title=大众团购&carSerialsId=101&areaId=1",
                DetailActivity.class, "id", "3");
        assertEquals("101", last().getStringExtra("serialId"));
        assertEquals(21, last().getIntExtra("type", 0));
    }

    @Test
    public void noNotificationWhenPushIsOffAtNightWithDndOrTheMessageIsNotAnEvent() throws Exception {
        String event = "{\"type\":2,\"content\":\"新车到店\",\"url\":\"pcautobuy://information_group_list/\"}";
        // With push off, even a valid event is dropped.
        SettingUtils.setPushStatus(app, false);
        deliver(event);
        assertEquals(0, notifications().size());
        SettingUtils.setPushStatus(app, true);
        // A type 1 message gets no notification, and neither does the next payload, which has
        // empty content.
        deliver("{\"type\":1,\"content\":\"纯文本\",\"url\":\"pcautobuy://information_group_list/\"}");
        deliver("\"type\":2,\"content\":\"\",\"url\":\"pcautobuy://information_group_list/\"");
        assertEquals(0, notifications().size());
        // a payload without braces is taken as the inside of one
        deliver(event.substring(1, event.length() - 1));
        // The same event without its outer braces is shown, so the earlier brace-less payload was
        // dropped for its empty content.
        assertEquals(1, notifications().size());

        // 免打扰: from 22:00 to 7:00
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // 22:00 is inside the window and 07:00 is outside, so the window includes its start and
        // excludes its end.
        assertTrue(SettingUtils.isNight(f.parse("2017-05-01 22:00")));
        assertTrue(SettingUtils.isNight(f.parse("2017-05-01 06:59")));
        assertFalse(SettingUtils.isNight(f.parse("2017-05-01 07:00")));
        SettingUtils.setDndStatus(app, true);
        // With the switch on, the status read back follows isNight for the current time, so this
        // holds at any hour.
        assertEquals(SettingUtils.isNight(new java.util.Date()), SettingUtils.getDndStatus(app));
    }

    // ------------------------------------------------------------------ helpers

    /** What the device uploaded to the stand-in as push tags. */
    private static JsonObject tags(String device) throws Exception {
        // The answer is a JSON object keyed by tag name.
        return JsonParser.parseString(fetch(System.getProperty("autobuy.server") + "/push/tags.do?dId=" + device)).getAsJsonObject();
    }

    /** What the GeTui side does with a transmission: hands it to the app's registered intent service. */
    private void deliver(String payload) {
        // The task id "t1" and message id "m1" are fixed, so every delivered notification carries
        // task id t1.
        Intent intent = new Intent(app, GeTuiIntentService.class).putExtra(GTIntentService.EXTRA_TRANSMIT_MESSAGE,
                new GTTransmitMessage("t1", "m1", payload.getBytes(StandardCharsets.UTF_8)));
        // handleIntent runs the service on the calling thread, so the notification exists when
        // deliver returns.
        Robolectric.buildIntentService(GeTuiIntentService.class, intent).create().handleIntent();
    }

    /**
     * The text of the notification last sent by assertTarget, which last() uses to find that
     * notification.
     */
    private String lastText;

    private void assertTarget(String url, Class<?> screen, String key, String value) {
        int before = notifications().size();
        // The text includes the current count, so no earlier notification has the same text.
        lastText = "推送" + before;
        deliver("{\"type\":2,\"content\":\"" + lastText + "\",\"url\":\"" + url + "\"}");
        assertEquals(before + 1, notifications().size());
        Intent target = last();
        // The target is only an intent, not a started activity, so it is checked by class name.
        assertEquals(screen.getName(), target.getComponent().getClassName());
        if (key != null) assertEquals(value, target.getStringExtra(key));
    }

    /** The target of the notification of the last assertTarget. */
    private Intent last() {
        for (Notification n : notifications()) {
            if (lastText.equals(n.extras.getString(Notification.EXTRA_TEXT))) return shadowOf(n.contentIntent).getSavedIntent();
        }
        throw new AssertionError("no notification " + lastText);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
