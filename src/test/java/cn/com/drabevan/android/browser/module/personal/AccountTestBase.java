package cn.com.drabevan.android.browser.module.personal;

import static cn.com.drabevan.android.browser.Screens.next;
import static cn.com.drabevan.android.browser.Screens.settle;
import static cn.com.drabevan.android.browser.Screens.waitUntil;

import android.app.Activity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.stubserver.StubServer;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Drives the account screens from 我的 the way a user does, against the server stand-in. */
public abstract class AccountTestBase extends AppTestBase {

    /**
     * The main screen's controller is kept so that backToMine can pause and resume that same
     * screen.
     */
    protected ActivityController<ImageLoaderTabActionBarActivity> mainController;

    /** The app from its launcher to the main screen, on its 我的 tab. */
    protected ImageLoaderTabActionBarActivity openMine() throws Exception {
        // Tab 3 is 我的.
        mainController = Screens.launch();
        ((TabHost) mainController.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Pending work is let run first, so the tab's views are filled before anyone reads them.
        settle();
        return mainController.get();
    }

    /** Brings 我的 back to the front, as when the screen on top of it closes. */
    protected void backToMine() throws Exception {
        // A pause then resume replays what returning to the screen runs, so anything redrawn in
        // onResume is current.
        mainController.pause().resume();
        settle();
    }

    /** Logs in from 我的 through the login screen; returns the login screen. */
    protected LoginActivity login(String account, String password) throws Exception {
        Activity main = openMine();
        main.findViewById(R.id.click_zone).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.et_input_account, account);
        type(login, R.id.et_input_password, password);
        // A click toggles the agreement box. It starts unticked here, so one click ticks it and a
        // second would untick it.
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

    /**
     * Entry i is place i in the comma-separated "points" that StubServer records. Any index above
     * 5 throws.
     */
    private static final int[] PLACES = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6};

    /** Taps the places the thumbnail names, in order. */
    protected static void passPointCaptcha(View captcha) throws Exception {
        // Both the captcha and its first button must be visible before tapping, so the places are
        // tapped only once the captcha is drawn.
        waitUntil("the point captcha", () -> captcha.getVisibility() == View.VISIBLE
                && captcha.findViewById(R.id.btn1).getVisibility() == View.VISIBLE);
        // A null or empty "points" value fails here, before any tap is made.
        for (String place : StubServer.seen("points").split(",")) {
            captcha.findViewById(PLACES[Integer.parseInt(place)]).performClick();
        }
    }
}
