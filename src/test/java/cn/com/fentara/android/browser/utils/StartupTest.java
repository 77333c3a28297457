package cn.com.fentara.android.browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.bean.ActivityDataV110;
import cn.com.drabevan.android.browser.module.carlib.infoarticle.InfoArticleActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.common.config.Env;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start-up work: the Application's set-up and the preload the main screen runs. */
public class StartupTest extends AppTestBase {

    @Test
    public void mainScreenPreloadsConfigsAndOpenGroupBuysOfTheCity() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // Env.activityData is static and may still hold another test's list; clearing it first
        // means the wait below passes only once this activity's preload has filled it.
        Env.activityData = null;
        Robolectric.buildActivity(ImageLoaderTabActionBarActivity.class).setup();
        final String[] configs = {"brand.config", "city.config", "cartypelist.config", "keywords.config"};
        // The condition turns true only when all four files exist and the group buys are set, so
        // the reads below never see a half-done preload.
        waitFor("preloaded configs and group buys", () -> {
            for (String name : configs) {
                if (!new File(context.getFilesDir(), name).exists()) {
                    return false;
                }
            }
            return Env.activityData != null;
        });
        String brands = new String(Files.readAllBytes(new File(context.getFilesDir(), "brand.config").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(brands, brands.contains("大众") && brands.contains("宝马"));
        List<String> titles = new ArrayList<String>();
        for (ActivityDataV110 groupBuy : Env.activityData) {
            titles.add(groupBuy.getTitle());
        }
        // 广州 (id 1) has group buys 1 to 3; 宝马春季团购 is for other cities
        assertEquals(3, titles.size());
        assertFalse(titles.contains("宝马春季团购"));
    }

    @Test
    public void preloadRunsAtMostEveryTenMinutes() {
        Context context = RuntimeEnvironment.getApplication();
        // The first call answers true and the second, made at once, false, so a true answer
        // evidently stores the time under time/time_key.
        assertTrue(InitUtils.isPreLoad(context));
        assertFalse(InitUtils.isPreLoad(context));
        // 11 × 60 × 1000 = 660000 ms back, past the 600000 ms of ten minutes, so the stored time
        // is stale and the preload is due again.
        PreferencesUtils.setPreferences(context, "time", "time_key", System.currentTimeMillis() - 11 * 60 * 1000L);
        assertTrue(InitUtils.isPreLoad(context));
    }

    @Test
    public void internalLinksOpenTheirScreensOnceTheSchemaIsSet() {
        Context context = RuntimeEnvironment.getApplication();
        Intent article = URIUtils.getIntentsForAll("pcautobuy://information-article/?id=5", context);
        assertEquals(InfoArticleActivity.class.getName(), article.getComponent().getClassName());
        // hasURI knows this schema, yet getIntentsForAll maps it to no activity and returns null.
        assertTrue(URIUtils.hasURI("pcautobuy://information-discount_tab/"));
        // the discount tab is no screen of its own: the caller opens the main screen on it
        assertNull(URIUtils.getIntentsForAll("pcautobuy://information-discount_tab/", context));
    }
}
