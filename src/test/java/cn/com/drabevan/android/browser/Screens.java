package cn.com.drabevan.android.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.bean.Account;
import cn.com.drabevan.android.browser.module.launcher.LauncherActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.common.config.Env;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives screens of the app in tests: opens them as the app does, waits for the stand-in's answers, reads lists. */
public final class Screens {

    private Screens() {
    }

    /** The main screen as the launcher opens it (its start preloads the brand, option and keyword files). */
    public static ImageLoaderTabActionBarActivity main() throws Exception {
        // setup() runs create, start and resume.
        ImageLoaderTabActionBarActivity main = Robolectric.buildActivity(ImageLoaderTabActionBarActivity.class).setup().get();
        // settle() gives the preload requests time to answer.
        settle();
        return main;
    }

    /** Starts the app at the launcher and follows its countdown to the main screen, built from the Intent it starts. */
    public static ActivityController<ImageLoaderTabActionBarActivity> launch() throws Exception {
        return launch(null);
    }

    /** With jumpType, the main screen gets the extra the launcher's ad and the car pages send. */
    public static ActivityController<ImageLoaderTabActionBarActivity> launch(String jumpType) throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AppTestBase.waitFor("the launcher to move on", () -> {
            // Each round moves the looper clock by one second, which drives the countdown until
            // the launcher finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return launcher.isFinishing();
        });
        // The main screen is built from the Intent the launcher actually started, and its target
        // class is checked first.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ImageLoaderTabActionBarActivity.class.getName(), intent.getComponent().getClassName());
        // The extra is added to that Intent before the main screen is built.
        if (jumpType != null) intent.putExtra("jumpType", jumpType);
        ActivityController<ImageLoaderTabActionBarActivity> main = Robolectric.buildActivity(ImageLoaderTabActionBarActivity.class, intent).setup();
        settle();
        return main;
    }

    /** A second start with a launch ad image cached (a 1x1 PNG): the launcher as it shows the ad. */
    public static LauncherActivity launcherWithAd() throws Exception {
        // With isFirstIn false, the launcher takes the path of a second start.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_first_in", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        Env.AdvertCachePath.mkdirs();
        // The image is written where the launcher looks for a cached ad, before the launcher is
        // built.
        Files.write(new File(Env.AdvertCachePath, "advert.png").toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABAQMAAAAl21bKAAAAA1BMVEUAAACnej3aAAAAAXRSTlMAQObYZgAAAApJREFUCNdjYAAAAAIAAeIhvDMAAAAASUVORK5CYII="));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The ad counts as shown once the jump button is visible.
        waitUntil("the ad", () -> launcher.findViewById(R.id.tv_lanucher_jump_btn).getVisibility() == View.VISIBLE);
        return launcher;
    }

    /**
     * Builds and shows the screen of the last Intent the activity started, checking its class. The Intent goes
     * through a Parcel, as on a device: the new screen gets copies of the extras, not the caller's objects.
     */
    public static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        // The Parcel must be rewound before reading, or createFromParcel starts at the end of the
        // data.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // The Parcel is recycled only after the Intent has been read out of it.
        parcel.recycle();
        T shown = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return shown;
    }

    /** Runs the main looper with its clock moving while the HTTP answers come in, until the condition holds. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        AppTestBase.waitFor(what, () -> {
            // idleFor moves the clock 100 ms per round, so delayed tasks and timers fire too.
            // Plain idle() would not advance time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /**
     * This always waits: ten rounds give 1 s of looper time and at least 200 ms of real time,
     * whatever the screen is doing.
     */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Waits until the list holds rows, then gives the visible texts of view id in each row (null where none). */
    public static List<String> rows(AdapterView<?> list, int id) throws Exception {
        waitUntil("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build each row fresh. Only the first view with
            // this id in the row is read.
            View t = adapter.getView(i, null, (ViewGroup) list).findViewById(id);
            out.add(t instanceof TextView && t.getVisibility() == View.VISIBLE ? ((TextView) t).getText().toString() : null);
        }
        return out;
    }

    /** Waits until a row's view id reads text, then taps that row. */
    public static void tapRow(AdapterView<?> list, int id, String text) throws Exception {
        // The condition calls rows(), so each check may wait again for rows; it returns quickly
        // once the list is filled.
        waitUntil(text + " in the list", () -> list.getAdapter() != null && rows(list, id).contains(text));
        // With duplicate texts, the first matching row is tapped. A null view is passed, so the
        // listener must not rely on it.
        list.performItemClick(null, rows(list, id).indexOf(text), 0);
        settle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The visible texts under a view, depth first. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // An INVISIBLE or GONE view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Empty TextViews are skipped, so the list holds only non-empty texts.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The page or answer the stand-in serves at url, as the app's HTTP client asks for it: other characters percent-encoded. */
    public static String fetch(String url) throws Exception {
        StringBuilder ascii = new StringBuilder();
        // Only non-ASCII characters are encoded, each as UTF-8, for example 中 becomes %E4%B8%AD.
        // ASCII characters, spaces included, pass through as they are.
        for (char ch : url.toCharArray()) ascii.append(ch < 128 ? String.valueOf(ch) : URLEncoder.encode(String.valueOf(ch), "UTF-8"));
        try (InputStream in = new URL(ascii.toString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The stand-in's data set. */
    public static JsonObject data() throws Exception {
        try (Reader r = Files.newBufferedReader(
                Paths.get("stubs/server/cn/com/drabevan/android/stubserver/data.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    public static List<JsonObject> objects(JsonObject data, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    public static String str(JsonElement o, String key) {
        // Throws when the key is missing or its value is not a primitive.
        return o.getAsJsonObject().get(key).getAsString();
    }

    /** Logs in through the app's own AccountUtils with the data set's password, as the login screen does. */
    public static void login(String username) throws Exception {
        AccountUtils.login(RuntimeEnvironment.getApplication(), username, "123456", new AccountUtils.LoginResult() {
            @Override
            public void onSuccess(Account account) {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Any login failure ends the test, with the server's message.
                throw new AssertionError(errorMessage);
            }
        });
        // The wait checks the user name the app stored, not the callback, so it passes only once
        // the login has been saved.
        waitUntil("login as " + username, () -> username.equals(AccountUtils.getUserName(RuntimeEnvironment.getApplication())));
    }
}
