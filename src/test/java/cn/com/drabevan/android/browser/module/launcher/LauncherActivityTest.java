/*
 * Robolectric tests that start LauncherActivity and check what its launch leaves behind: saved
 * slot ads, a cached advert.png, a copied city.db and the chosen city, the countdown and skip
 * button, and a logout for a session the server rejects. Expected values come from data.json, and
 * the launch ad's bytes are fetched through HttpURLs.LAUNCHER_ADVERT_URL. Tests that set the
 * location city property put the old value back in a finally block. Tests that do not wait for the
 * launcher to finish call letLaunchEnd.
 */
package cn.com.drabevan.android.browser.module.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Account;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launch job: ad config, launch ad, ad image cache, countdown, session check, first-run city location. */
public class LauncherActivityTest extends AppTestBase {

    /**
     * Relative path, resolved against the working directory, so data() only finds it when tests
     * run from the project root.
     */
    private static final String DATA = "stubs/server/cn/com/drabevan/android/stubserver/data.json";

    @Test
    public void firstRunSavesSlotAdsCachesImageLocatesCityAndOpensMainAfterCountdown() throws Exception {
        JSONObject data = data();
        int age = data.getInt("launcherAge");
        // setProperty returns the previous value, or null, which restore uses later; the property
        // is set before the activity is built so the launch sees this city.
        String oldCity = System.setProperty("baidu.location.city", "深圳市");
        Activity a;
        try {
            // setup() drives create, start and resume, so the launcher's work starts here.
            a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // The wait stays inside the try so the property is not restored before the launch has
            // stored its ads.
            waitFor("launch ad", () -> pref("launcherPreference", "cx_dbtl") != null);
        } finally {
            restore("baidu.location.city", oldCity);
        }
        // the ids AD_CONFIG gives for the slots pick the ads saved from the launch ad
        for (String slot : new String[] {"cx_dbtl", "cxing_dbtl"}) {
            JSONObject saved = new JSONObject(pref("launcherPreference", slot));
            // adSlots maps each slot key to an ad id, which adById looks up in the ads array.
            JSONObject ad = adById(data, data.getJSONObject("adSlots").getString(slot));
            assertEquals(ad.getString("id"), saved.getString("id"));
            assertEquals(ad.getString("title"), saved.getString("title"));
            // Compared by suffix, so the saved image may carry a prefix in front of data.json's
            // image value.
            assertTrue(saved.getString("image").endsWith(ad.getString("image")));
        }
        File advert = new File(Env.AdvertCachePath, "advert.png");
        byte[] png = launchAdImage();
        // Waits on the length first, because the file may exist while still partly written; the
        // bytes are compared only once it is full length.
        waitFor("advert.png cached", () -> advert.length() == png.length);
        assertArrayEquals(png, Files.readAllBytes(advert.toPath()));

        // first run: city.db copied from the assets, the located city looked up in it (city.db: 深圳市 -> 4, the id the server knows it by)
        try (InputStream in = context().getAssets().open("city.db")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(context().getDatabasePath("city.db").toPath()));
        }
        assertEquals("深圳", SelectedConfig.getCurCity(context()).getName());
        assertEquals("4", SelectedConfig.getCurCity(context()).getId());

        // counts down rule.age seconds (no skip button on the first run), then opens the main screen
        idleSeconds(age - 1);
        assertFalse(a.isFinishing());
        // Not VISIBLE accepts both GONE and INVISIBLE.
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.tv_lanucher_jump_btn).getVisibility());
        idleSeconds(1);
        assertOpenedMain(a);
    }

    @Test
    public void cachedAdShowsCountdownOnSkipButtonAndSkipOpensMainAtOnce() throws Exception {
        int age = data().getInt("launcherAge");
        // commit() writes synchronously, so the not-first-run flag is stored before the activity
        // reads it.
        context().getSharedPreferences("app_first_in", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        Env.AdvertCachePath.mkdirs();
        // The image is written beforehand so the launcher finds a cached ad.
        Files.write(new File(Env.AdvertCachePath, "advert.png").toPath(), launchAdImage());

        Activity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TextView skip = a.findViewById(R.id.tv_lanucher_jump_btn);
        waitFor("skip button", () -> skip.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(age), skip.getText().toString());
        idleSeconds(1);
        // The text drops by one for each idled second: age, then age - 1.
        assertEquals(String.valueOf(age - 1), skip.getText().toString());
        assertFalse(a.isFinishing());

        // Clicking before the countdown ends must finish the launcher at once.
        skip.performClick();
        assertOpenedMain(a);
    }

    @Test
    public void sessionUnknownToServerIsLoggedOut() throws Exception {
        Account account = new Account();
        account.setUserId("10001");
        account.setUsername("13800138000");
        account.setSessionId("no-such-session");
        AccountUtils.saveAccount(context(), account);
        // The login is checked beforehand, so the later logout can only come from the launch.
        assertTrue(AccountUtils.isLogin(context()));

        Activity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor("logout after 401", () -> !AccountUtils.isLogin(context()));
        letLaunchEnd(a);
    }

    @Test
    public void locatedCityMissingFromCityDbGetsDefaultId() throws Exception {
        String oldCity = System.setProperty("baidu.location.city", "喀什市");
        Activity a;
        try {
            a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // Waits for the stored city name, which is the located name without its trailing 市.
            waitFor("located city", () -> "喀什".equals(pref(SelectedConfig.CONFIG_FILE_NAME, "cityname")));
        } finally {
            restore("baidu.location.city", oldCity);
        }
        // The city is not in city.db, so the stored id must be "1".
        assertEquals("1", pref(SelectedConfig.CONFIG_FILE_NAME, "cityId"));
        letLaunchEnd(a);
    }

    private static JSONObject data() throws Exception {
        // Decodes the whole file as UTF-8, because the expected names are Chinese text.
        return new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static String pref(String file, String key) {
        // A null default lets callers tell an absent key from a stored value.
        return context().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    private static void idleSeconds(int seconds) {
        // Advances the main looper's clock and runs the tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Lets a launcher finish its ad download: a download still running when the next test starts would write into
     * that test's advert.png (saveBitmap falls back to the static Env.AdvertCachePath).
     */
    private static void letLaunchEnd(Activity a) throws Exception {
        File advert = new File(Env.AdvertCachePath, "advert.png");
        int length = launchAdImage().length;
        waitFor("launcher done", () -> {
            // Each poll idles one second, so the countdown moves on while waiting; the wait ends
            // only when the activity is finishing and advert.png is full length.
            idleSeconds(1);
            return a.isFinishing() && advert.length() == length;
        });
    }

    /** The launch ad's image as the stand-in serves it. */
    private static byte[] launchAdImage() throws Exception {
        // Reads the "ad" object from the advert answer and downloads the bytes at its "image" URL.
        JSONObject ad = new JSONObject(Screens.fetch(HttpURLs.LAUNCHER_ADVERT_URL)).getJSONObject("ad");
        try (InputStream in = new URL(ad.getString("image")).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void restore(String key, String old) {
        // A null old value means the property was unset before, so it is cleared rather than set.
        if (old == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, old);
        }
    }

    private static JSONObject adById(JSONObject data, String id) throws Exception {
        JSONArray ads = data.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            if (id.equals(ads.getJSONObject(i).getString("id"))) {
                return ads.getJSONObject(i);
            }
        }
        // Fails the test when data.json has no ad with the id a slot names.
        throw new AssertionError("no ad " + id + " in data.json");
    }

    private static void assertOpenedMain(Activity a) {
        assertTrue(a.isFinishing());
        // getNextStartedActivity takes the intent the launcher started, which must name the main
        // screen class.
        assertEquals(ImageLoaderTabActionBarActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
