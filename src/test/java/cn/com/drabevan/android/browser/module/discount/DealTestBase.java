package cn.com.drabevan.android.browser.module.discount;

import static cn.com.drabevan.android.browser.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;

/** Drives the discount, lead, bargain and dealer screens the way the app opens them; expectations from data.json. */
public abstract class DealTestBase extends AppTestBase {

    /**
     * Read once per test class and shared by every test in it. Tests must not change it.
     */
    protected static JsonObject data;

    @BeforeClass
    public static void readData() throws Exception {
        // The path is relative, so the tests must run with the project root as the working
        // directory.
        try (Reader r = Files.newBufferedReader(
                Paths.get("stubs/server/cn/com/drabevan/android/stubserver/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** Starts the app at the launcher, follows it to the main screen and selects the tab. */
    protected static ImageLoaderTabActionBarActivity openMainTab(int tab) throws Exception {
        ImageLoaderTabActionBarActivity main = Screens.launch().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        settle();
        return main;
    }

    /** The screen the activity started last, built from the Intent it sent. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as a real start would.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** The visible texts of view id in each row of the list, as its adapter draws them (null where hidden). */
    protected static List<String> rows(AdapterView<?> list, int id) {
        Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        // A list with no adapter yet gives an empty list rather than failing, so waitUntil can
        // poll it.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is drawn fresh (null convertView), so its views are unattached copies of
            // what the adapter produces.
            View row = adapter.getView(i, null, (ViewGroup) list);
            View t = row == null ? null : row.findViewById(id);
            // Hidden or missing views give null rather than being skipped. This keeps the index in
            // the result equal to the adapter position.
            out.add(t instanceof TextView && shown(t) ? ((TextView) t).getText().toString() : null);
        }
        return out;
    }

    /** Is the view shown, it and each parent up to the row or screen? */
    protected static boolean shown(View v) {
        // Stops at the first parent that is not a View, so a row drawn on its own is judged only
        // by itself and its own children.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The link of the page that starts with prefix, as the WebView hands it to its client. */
    protected static String link(String html, String prefix) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            // &amp; is decoded last, so "&amp;quot;" becomes "&quot;" and not a quote mark, as a
            // browser would read it.
            String href = m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            if (href.startsWith(prefix)) return href;
        }
        throw new AssertionError("no link " + prefix + " in " + html);
    }

    /** A tap on a link of the page: the WebView asks its client. */
    protected static void follow(WebView webView, String url) throws Exception {
        // True means the app's client handled the link itself. A false here means the app let the
        // WebView load the link as a page.
        assertTrue(url, shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        settle();
    }

    protected static List<JsonObject> objects(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    protected static JsonObject byId(String key, Object id) {
        // Ids are compared as strings, so an int 1003 matches "1003" in the data. get() throws
        // when there is no such id.
        return objects(key).stream().filter(o -> str(o, "id").equals(String.valueOf(id))).findFirst().get();
    }

    protected static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }
}
