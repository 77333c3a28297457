/*
 * Checks that Mofang statistics recorded by the app reach StubServer, and the update check at
 * start and from 我的. Each check reads the requests StubServer recorded only from a remembered
 * index onward, so earlier traffic does not count. The statistics test backdates the last send and
 * pause times so that the next screen sends what was kept. The update test lowers the installed
 * version code to get an offer, then follows it to the apk view or the download request.
 */
package com.velrelin.android.basic;

import static cn.com.drabevan.android.browser.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.stubserver.StubServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Mofang: the statistics the app records reach the stand-in; the update check at start and from 我的 › 检查更新. */
public class MofangTest extends AppTestBase {

    @Test
    public void eventsAndPageCountersAreKeptAndSentOnTheNextVisit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Tab 3 is 我的, where 消息 is.
        ImageLoaderTabActionBarActivity main = Robolectric.buildActivity(ImageLoaderTabActionBarActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        settle();
        // 我的 › 消息 records an event; the tab change counts the page (counter 123)
        main.findViewById(R.id.tv_message).performClick();
        settle();
        // Requests up to this index came before the backdated visit and are ignored below.
        int sent = StubServer.mofangReceived().size();

        // the last sending was two hours ago and the user comes back after an hour: the next page view sends what was kept
        MFStatInfo.putLong("latest_send_time", System.currentTimeMillis() - 2 * 3600 * 1000L);
        MFStatInfo.putLong("user_pause_time", System.currentTimeMillis() - 3600 * 1000L);
        ImageLoaderTabActionBarActivity next = Robolectric.buildActivity(ImageLoaderTabActionBarActivity.class).setup().get();
        ((TabHost) next.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        String key = Mofang.getAppKey(app);
        // Both the collected events and the extra counters arrive, each on its own path under the
        // app key.
        waitFor("the statistics", () -> received(sent, "/mofang/collect/" + key) != null
                && received(sent, "/mofang/ext/" + key) != null);
        JsonObject stats = received(sent, "/mofang/collect/" + key);
        // The report names this device.
        assertEquals(Mofang.getDevId(app), stats.get("dev_id").getAsString());
        boolean eventSent = false;
        // data holds one entry per day, each with an optional event map.
        for (Map.Entry<String, JsonElement> day : stats.getAsJsonObject("data").entrySet()) {
            JsonObject events = day.getValue().getAsJsonObject().getAsJsonObject("event");
            eventSent |= events != null && events.has("view_message:查看消息_无未读消息");
        }
        // On failure the message lists everything received.
        assertTrue(StubServer.mofangReceived().toString(), eventSent);
        // The page counter 123 appears somewhere in the ext report.
        assertTrue(received(sent, "/mofang/ext/" + key).toString().contains("123"));
        // what the stand-in took is marked sent and not sent again
        waitFor("the events marked sent", () -> MFStatEvent.getEvents(MFDatabaseManager.getInstance(app), "developer", null,
                Integer.parseInt(day(stats)), false) == null);
    }

    @Test
    public void updateCheckSaysNewestUntilTheServerHasANewerVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ImageLoaderTabActionBarActivity> screen = Robolectric.buildActivity(ImageLoaderTabActionBarActivity.class).setup();
        ImageLoaderTabActionBarActivity main = screen.get();
        // Lets the start-up check finish before any dialog is looked for.
        settle();
        // the installed version is the stand-in's newest: no offer at start, 检查更新 says so
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        settle();
        main.findViewById(R.id.rl_check_update).performClick();
        // The answer arrives asynchronously, so the toast is polled.
        waitFor("the answer", () -> "已经是最新版本啦".equals(ShadowToast.getTextOfLatestToast()));

        // an older installation: 检查更新 offers the newer version and opens its apk
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        main.findViewById(R.id.rl_check_update).performClick();
        waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否更新到新版本？", shadowOf(offer).getTitle().toString());
        // Accepting the offer starts several activities; the loop below keeps the first
        // ACTION_VIEW.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent apk = shadowOf(main).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(apk.getAction())) apk = shadowOf(main).getNextStartedActivity();
        // The view intent points at the apk download path.
        assertTrue(apk.getDataString(), apk.getDataString().endsWith("/download/autobuy-1.0.apk"));

        // an answer that comes after the screen has closed shows nothing
        main.findViewById(R.id.rl_check_update).performClick();
        // Destroyed before the answer arrives; the test passes only if nothing fails here.
        screen.pause().stop().destroy();

        // and at start the app offers it too; 立即更新 downloads it
        ShadowAlertDialog.reset();
        ImageLoaderTabActionBarActivity next = Robolectric.buildActivity(ImageLoaderTabActionBarActivity.class).setup().get();
        waitFor("the offer at start", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
        // At start the title names the new version.
        assertEquals("发现新版本 1.0", shadowOf(atStart).getTitle().toString());
        atStart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        DownloadManager dm = (DownloadManager) next.getSystemService(Context.DOWNLOAD_SERVICE);
        // 立即更新 queues exactly one DownloadManager request, for the same apk.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getUri().toString().endsWith("/download/autobuy-1.0.apk"));
    }

    private static JsonObject received(int after, String path) {
        // Returns the first request on that path at or after the index, or null if none has
        // arrived yet.
        for (int i = after; i < StubServer.mofangReceived().size(); i++) {
            if (path.equals(StubServer.mofangReceived().get(i).get("path").getAsString())) return StubServer.mofangReceived().get(i);
        }
        return null;
    }

    private static String day(JsonObject stats) {
        // Takes the first day key; the test records its events on a single day.
        return stats.getAsJsonObject("data").keySet().iterator().next();
    }
}
