package cn.com.drabevan.android.browser.module.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.launcher.LauncherActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.stubserver.StubServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Drives the account screens from 我的 the way a user does, against the server stand-in. */
public abstract class AccountTestBase extends AppTestBase {

    protected ActivityController<ImageLoaderTabActionBarActivity> mainController;

    /** The app from its launcher to the main screen, on its 我的 tab. */
    protected ImageLoaderTabActionBarActivity openMine() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor("the launcher to move on", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return launcher.isFinishing();
        });
        mainController = Robolectric.buildActivity(ImageLoaderTabActionBarActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        ((TabHost) mainController.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        settle();
        return mainController.get();
    }

    /** Brings 我的 back to the front, as when the screen on top of it closes. */
    protected void backToMine() throws Exception {
        mainController.pause().resume();
        settle();
    }

    /** Starts the screen the last one started, with its intent, and checks which it is. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Logs in from 我的 through the login screen; returns the login screen. */
    protected LoginActivity login(String account, String password) throws Exception {
        Activity main = openMine();
        main.findViewById(R.id.click_zone).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.et_input_account, account);
        type(login, R.id.et_input_password, password);
        login.findViewById(R.id.cb_agree_pcservice).performClick();
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void type(View v, int id, String text) {
        ((TextView) v.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    protected static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static final int[] PLACES = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6};

    /** Taps the places the thumbnail names, in order. */
    protected static void passPointCaptcha(View captcha) throws Exception {
        waitUntil("the point captcha", () -> captcha.getVisibility() == View.VISIBLE
                && captcha.findViewById(R.id.btn1).getVisibility() == View.VISIBLE);
        for (String place : StubServer.seen("points").split(",")) {
            captcha.findViewById(PLACES[Integer.parseInt(place)]).performClick();
        }
    }
}
