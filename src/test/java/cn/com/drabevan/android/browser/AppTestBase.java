package cn.com.drabevan.android.browser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.drabevan.android.stubserver.StubServer;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Runs the app under Robolectric against the stand-in of its server, started before the Application. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Runs the main looper until the condition holds: the HTTP clients answer on their own threads. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds of real time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // In PAUSED mode, tasks posted to the main looper run only when the test idles it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The short sleep gives the background HTTP threads time to deliver their answers.
            Thread.sleep(20);
        }
        // One last check after the deadline. If the condition still fails, the message names what
        // was awaited.
        assertTrue("timed out waiting for " + what, condition.call());
    }
}
