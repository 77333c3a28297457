/*
 * Starts the app at LauncherActivity under Robolectric, waits through its countdown and builds the
 * main screen from the Intent the launcher started. It then switches through the four tabs and
 * prints the visible texts of each screen to standard output. The test fails only if the countdown
 * does not end within waitFor's limit.
 */
package cn.com.drabevan.android.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.drabevan.android.browser.module.launcher.LauncherActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): starts the app from LauncherActivity against the server stand-in, follows it to the
 * main screen, opens each tab and prints each screen with its visible texts. Not one of the tests (its name is
 * outside Surefire's patterns): run it with {@code mvn -B test -Dtest=StartApp}.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        print("启动页 LauncherActivity", launcher);
        // Each poll moves the main looper's clock by one second, so the countdown runs in emulated
        // time rather than real time.
        waitFor("the countdown", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return launcher.isFinishing();
        });
        // The launcher's own Intent is reused, so the main screen receives whatever extras the
        // launcher put on it.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        ImageLoaderTabActionBarActivity main = Robolectric.buildActivity(ImageLoaderTabActionBarActivity.class, next)
                .setup().get();
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        // The names only label the printed output, and their order must match the tab indices.
        String[] names = {"找车", "优惠", "工具", "我的"};
        for (int i = 0; i < names.length; i++) {
            tabHost.setCurrentTab(i);
            // Each tab gets three real seconds of idling so that replies arriving on background
            // threads are run on the main looper. idle does not move the clock, so delayed posts
            // stay pending.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            print("主界面 " + next.getComponent().getShortClassName() + " / " + names[i], main);
        }
    }

    private static void print(String screen, Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("=== " + screen + "\n" + texts);
    }

    /**
     * The walk is depth first. An invisible view hides its whole subtree, and empty texts are
     * skipped.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
