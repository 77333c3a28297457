package cn.com.drabevan.android.browser.module.carlib.carseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarModel;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.activities.DetailActivity;
import cn.com.drabevan.android.browser.module.bargain.BargainActivity;
import cn.com.drabevan.android.browser.module.carlib.CarBussinessActivity;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelActivity;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelService;
import cn.com.drabevan.android.browser.module.discount.DiscountDealerDetailActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.browser.module.tootls.InsuranceCalcActivity;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The series page CarSeriesActivity as the car library opens it (JumpUtils.jump2CarseriesActivity), against the
 * server stand-in: its header, city, tabs and the overview page whose links run the app's actions.
 */
public class CarSeriesActivityTest extends AppTestBase {

    static JsonObject data;

    @BeforeClass
    public static void readData() throws Exception {
        try (Reader r = Files.newBufferedReader(
                Paths.get("stubs/server/cn/com/drabevan/android/stubserver/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    @Test
    public void carLibSeriesOpensTheSeriesPageWithItsOverview() throws Exception {
        ImageLoaderTabActionBarActivity main = Robolectric.buildActivity(ImageLoaderTabActionBarActivity.class).setup().get();
        AdapterView<?> brands = (AdapterView<?>) main.findViewById(R.id.brand_pinnedheaderlistview);
        waitUntil("the brand list", () -> positionOf(brands, R.id.brand_name, "大众") >= 0);
        brands.performItemClick(null, positionOf(brands, R.id.brand_name, "大众"), 0);
        AdapterView<?> serials = (AdapterView<?>) main.findViewById(R.id.car_serial_pinnedheaderlistview);
        waitUntil("大众's series", () -> positionOf(serials, R.id.car_serial_list_name, "朗逸") >= 0);
        serials.performItemClick(null, positionOf(serials, R.id.car_serial_list_name, "朗逸"), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CarSeriesActivity.class.getName(), intent.getComponent().getClassName());

        CarSeriesActivity page = Robolectric.buildActivity(CarSeriesActivity.class, intent).setup().get();
        assertEquals("朗逸", text(page, R.id.titleTV));
        assertEquals("广州", text(page, R.id.actionRightIV));
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        String[] tabs = {"综述", "优惠", "参配", "点评", "文章", "经销商"};
        for (int i = 0; i < tabs.length; i++) assertEquals(tabs[i], pager.getAdapter().getPageTitle(i));

        // 综述: the overview of 朗逸 in 广州, whose price list is the models on sale by displacement
        String html = overview(page);
        assertTrue(html.contains("<h1>朗逸</h1>") && html.contains(">9.99-14.59万<") && html.contains("/images/serial/101.png"));
        LinkedHashMap<String, List<CarModel.CarModelItem>> list =
                CarModelService.getCarModelList(CarModelService.getJsonStrFromHtml(html), 1, "朗逸");
        Map<String, List<String>> expected = new LinkedHashMap<>();
        for (JsonObject m : modelsOnSale("101")) {
            expected.computeIfAbsent(m.get("pl").getAsString() + "L", k -> new ArrayList<>()).add(m.get("title").getAsString());
        }
        Map<String, List<String>> shown = new LinkedHashMap<>();
        list.forEach((k, v) -> v.forEach(item -> shown.computeIfAbsent(k, x -> new ArrayList<>()).add(item.getTitle())));
        assertEquals(new java.util.TreeMap<>(expected), new java.util.TreeMap<>(shown));
        // the lowest price is the cheapest running offer in 广州: 9.29 at 广州车之家汽车城 on the 1001
        assertEquals("9.29万", list.get("1.6L").get(0).getMinPrice());
    }

    @Test
    public void overviewLinksRunTheAppsActions() throws Exception {
        CarSeriesActivity page = open("101");
        WebView web = (WebView) page.findViewById(R.id.carseries_webview);
        String html = overview(page);

        tap(web, link(html, "加入对比", 0)); // the first model of the list (1.4L) goes to the comparison
        assertTrue(InfoSubsDBManager.getInstance(page).isCarModelContrastExist("1003"));
        assertEquals("1", text(page, R.id.textview_count));
        assertEquals("javascript:setCompared(1003,1)", shadowOf(web).getLastLoadedUrl());

        tap(web, link(html, "收藏", 0));
        assertTrue(InfoSubsDBManager.getInstance(page).isSubCarSeriesExist("101"));
        assertEquals("javascript:setSubscribed(1)", shadowOf(web).getLastLoadedUrl());

        tap(web, link(html, "2017款 1.6L 手动舒适版", 0));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CarModelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra(CarModelActivity.CARMODEL_ID));
        assertEquals("101", next.getStringExtra(CarModelActivity.CARSERIES_ID));
        assertEquals("2017款 1.6L 手动舒适版", next.getStringExtra(CarModelActivity.CARMODEL_TITLE));

        tap(web, link(html, "询底价", 0)); // 全系询价
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(BargainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("seriesId"));
        assertEquals("1", next.getStringExtra("isMain"));

        tap(web, link(html, "购车计算", 1));
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(InsuranceCalcActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("carid"));
        assertEquals("9.99", next.getStringExtra("price"));
        assertEquals("朗逸 2017款 1.6L 手动舒适版", next.getStringExtra("name"));

        tap(web, link(html, "团购：大众夏季团购会", 0));
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));

        tap(web, link(html, "2017款 1.6L 自动舒适版 直降1.20万", 0));
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(DiscountDealerDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9001", next.getStringExtra("id"));

        tap(web, link(html, "贷款购车", 0));
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(CarBussinessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra(CarBussinessActivity.SERIES_ID));
        assertEquals("1", next.getStringExtra(CarBussinessActivity.AREA_ID));

        tap(web, link(html, "电话", 1)); // 广州骏达大众4S店, a 400 number
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("4008301234", ((TextView) dialog.findViewById(R.id.textview_phone_num)).getText().toString());
        assertEquals("广州骏达大众4S店", ((TextView) dialog.findViewById(R.id.textview_phone_title)).getText().toString());
        dialog.findViewById(R.id.button_comfirm).performClick();
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, next.getAction());
        assertEquals("tel:4008301234", next.getDataString());
    }

    // ------------------------------------------------------------------ driving the page

    /** The series page as the car library's series layer opens it, for a series of data.json. */
    static CarSeriesActivity open(String seriesId) throws Exception {
        JsonObject s = byId("series", seriesId);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        JumpUtils.jump2CarseriesActivity(from, seriesId, s.get("name").getAsString(), "", s.get("kind").getAsString(), "");
        CarSeriesActivity page = Robolectric.buildActivity(CarSeriesActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        overview(page);
        return page;
    }

    /** The HTML the overview tab loaded, once it has come. */
    static String overview(Activity page) throws Exception {
        WebView web = (WebView) page.findViewById(R.id.carseries_webview);
        waitUntil("the overview page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The n-th link of the page with that text, as the WebView hands it to its client. */
    static String link(String html, String text, int n) {
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(html);
        for (int i = 0; i <= n; i++) assertTrue("link " + text + " #" + n, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    /** A tap on a link: the WebView asks its client, which runs the app's action. */
    static void tap(WebView web, String url) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        assertTrue("handled: " + url, shadow.getWebViewClient().shouldOverrideUrlLoading(web, url));
        settle();
    }

    static int positionOf(AdapterView<?> list, int id, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View t = list.getAdapter().getView(i, null, (ViewGroup) list).findViewById(id);
            if (t instanceof TextView && t.getVisibility() == View.VISIBLE && text.equals(((TextView) t).getText().toString())) return i;
        }
        return -1;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper with its clock moving while the HTTP answers come in, until the condition holds. */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    // ------------------------------------------------------------------ expectations from data.json

    static JsonObject byId(String key, String id) {
        for (JsonElement e : data.getAsJsonArray(key)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new AssertionError("no " + key + " " + id);
    }

    static List<JsonObject> modelsOnSale(String seriesId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("models")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("serialId").getAsString().equals(seriesId) && m.get("status").getAsString().equals("在售")) list.add(m);
        }
        return list;
    }
}
