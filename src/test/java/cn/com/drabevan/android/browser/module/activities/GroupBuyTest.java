/*
 * Exercises the group-buy screens through their real views in Robolectric, against the HTTP server
 * the app talks to, and checks them against the data read once into data. Each test reaches its
 * screens the way a user would: openMain launches the app and keeps the main screen in main,
 * openList and openMine tap through its tabs, and the intent each tap starts is built into the
 * next activity. The detail page is a WebView, so signUp fetches its HTML, posts the form itself
 * and passes the answer link back to the page's WebViewClient, returning the code at the end of
 * that link. Lists are read by having their adapters draw each row afresh and collecting the
 * visible texts.
 */
package cn.com.drabevan.android.browser.module.activities;

import static cn.com.drabevan.android.browser.Screens.fetch;
import static cn.com.drabevan.android.browser.Screens.settle;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.common.WebViewActivity;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.browser.module.tootls.GroupBuyReportActivtiy;
import cn.com.drabevan.android.browser.module.tootls.MyGroupBuyActivity;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.URIUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Group buys, driven like a user from the screens that open them against the server stand-in: the list of the
 * city, the detail page and its sign-up, 求组团, 我的团购 and its complaint page. Expectations come from data.json.
 */
public class GroupBuyTest extends AppTestBase {

    /**
     * Parsed once for the class; running() derives the expected list titles from its groupBuys
     * array.
     */
    private static JsonObject data;
    /**
     * The current test's main screen, set by openMain; openList and openMine open it only while it
     * is still null, and the pushed-link step uses it as the context.
     */
    private ImageLoaderTabActionBarActivity main;

    @BeforeClass
    public static void readData() throws Exception {
        data = Screens.data();
    }

    @Test
    public void listShowsTheCitysRunningGroupBuysAndAsksForOneWhereNoneRuns() throws Exception {
        // the group buys preloaded at start (广州's running ones) mark their series in the car library
        openMain();
        // Both series rows exist; only the visibility of the group-buy tag tells them apart.
        assertEquals(View.VISIBLE, seriesRow("大众", "朗逸").findViewById(R.id.tag_group_buying).getVisibility());
        assertEquals(View.GONE, seriesRow("宝马", "宝马3系").findViewById(R.id.tag_group_buying).getVisibility());

        ActivityActivity list = openList();
        assertEquals("广州", ((TextView) list.findViewById(R.id.actionRightIV)).getText().toString());
        // The list must show exactly the titles running("1") yields, in the same order.
        assertEquals(running("1"), rows(list, R.id.carTitleTV));
        assertEquals("大众", rows(list, R.id.carNameTV).get(0));
        assertEquals("适用车系: 朗逸、帕萨特、速腾", rows(list, R.id.serial_group).get(0));
        assertEquals("2030年12月31日截止", rows(list, R.id.timeTV).get(0));

        // 上海 has no running group buy: the list gives way to the 求组团 form, its series from the car picker
        pickCity(list, R.id.actionRightIV, "上海");
        // The tips view is only found once the empty-city layout is in place, so its appearance is
        // the signal to go on.
        waitUntil("上海's empty list", () -> list.findViewById(R.id.tipsTopTV) != null);
        assertEquals(View.GONE, list.findViewById(R.id.activityLV).getVisibility());
        assertTrue(text(list, R.id.tipsTopTV).startsWith("上海"));
        pickSeries(list, R.id.carSelectET, "大众", "朗逸");
        assertEquals("朗逸", text(list, R.id.carSelectET));
        ((EditText) list.findViewById(R.id.nameET)).setText("李四");
        ((EditText) list.findViewById(R.id.phoneET)).setText("13800000001");
        list.findViewById(R.id.submitBTN).performClick();
        // The request goes out asynchronously, and the success toast marks its answer.
        waitUntil("the answer", () -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));

        pickCity(list, R.id.actionRightIV, "北京");
        waitUntil("北京's group buys", () -> rows(list, R.id.carTitleTV).equals(running("2")));
        // Back in a city with group buys, the tips' container is hidden again.
        assertEquals(View.GONE, ((View) list.findViewById(R.id.tipsTopTV).getParent()).getVisibility());
    }

    @Test
    public void signUpOnTheDetailPageCountsInTheListAndShowsInMine() throws Exception {
        ActivityActivity list = openList();
        // The row index is kept so the same group buy can be read in the fresh list below, which
        // assumes the order stays the same.
        int row = rows(list, R.id.carTitleTV).indexOf("丰田中大型车专场");
        // count keeps only the digits, so a text such as 已报名12人 gives 12.
        int before = count(rows(list, R.id.personTV).get(row));
        DetailActivity detail = openDetail(list, "丰田中大型车专场");
        assertEquals("团购详情", text(detail, R.id.titleTV));
        String url = loadedUrl(detail);
        // The detail URL starts with the detail address for this group buy's id and carries
        // areaId=1, the list's city.
        assertTrue(url, url.startsWith(String.format(HttpURLs.ACTIVITY_DETAIL, "2")));
        assertTrue(url, url.contains("&areaId=1&"));

        // 200 is the code at the end of the answer link when a sign-up is accepted; success also
        // closes the page.
        assertEquals("200", signUp(detail, "张三", "13912345678"));
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());

        // the list counts the sign-up; 我的团购 shows it first, and opens its page with the name and phone
        ActivityActivity again = openList();
        // Reads the same row position in a newly opened list.
        assertEquals(before + 1, count(rows(again, R.id.personTV).get(row)));
        MyGroupBuyActivity mine = openMine();
        assertEquals("丰田中大型车专场", rows(mine, R.id.carTitleTV).get(0));
        assertEquals("凯美瑞", rows(mine, R.id.carNameTV).get(0));
        assertEquals("￥17.48万", rows(mine, R.id.discountPriceTV).get(0)); // 凯美瑞's lowest guide price 19.98万 less 2.5万
        assertEquals("优惠2.5万", rows(mine, R.id.discountTV).get(0));
        assertEquals("已报名" + (before + 1) + "人", rows(mine, R.id.personTV).get(0));
        AdapterView<?> lv = (AdapterView<?>) mine.findViewById(R.id.myGroupBuyLV);
        // Clicks the root view of a freshly drawn row; the activity it starts is then built from
        // the recorded intent.
        rowView(lv, position(lv, "丰田中大型车专场"::equals)).findViewById(R.id.re_root_mrgroup_item).performClick();
        Intent intent = shadowOf(mine).getNextStartedActivity();
        DetailActivity mineDetail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("我的团购详情", text(mineDetail, R.id.titleTV));
        assertTrue(loadedUrl(mineDetail).contains("&areaId=1&"));
        // Opened from 我的团购, the detail URL ends with the signed-up name and phone and myFlag=1.
        assertTrue(loadedUrl(mineDetail).endsWith("&name=张三&tel=13912345678&myFlag=1"));
    }

    @Test
    public void detailPageRefusesAnEmptyNameAMalformedPhoneAndASecondSignUpAndRunsItsLinks() throws Exception {
        ActivityActivity list = openList();
        DetailActivity detail = openDetail(list, "比亚迪新能源团购");
        // 204 covers both an empty name and a phone that is too short, and the page stays open.
        assertEquals("204", signUp(detail, "", "13912345670"));
        assertEquals("表单必填参数不完整", ShadowToast.getTextOfLatestToast());
        assertEquals("204", signUp(detail, "王五", "1391234"));
        assertFalse(detail.isFinishing());
        assertEquals("200", signUp(detail, "王五", "13912345670"));
        // A second sign-up with the same phone on a fresh detail page gets 208.
        assertEquals("208", signUp(openDetail(list, "比亚迪新能源团购"), "王五", "13912345670"));
        assertEquals("用户信息重复提交", ShadowToast.getTextOfLatestToast());

        // the hotline link asks before it calls; the statement link opens its page
        DetailActivity page = openDetail(list, "大众夏季团购会");
        // The links are taken from the page's HTML and passed through the page's own
        // WebViewClient, as a tap in the WebView would.
        String html = fetch(loadedUrl(page));
        follow(page, find(html, "href=\"(pcaction://webview_tel/[^\"]+)\""));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("4008001001", ((TextView) dialog.findViewById(R.id.textview_phone_num)).getText().toString());
        assertEquals("大众夏季团购会", ((TextView) dialog.findViewById(R.id.textview_phone_title)).getText().toString());
        // Confirming the dialog starts a dial intent for the number shown.
        dialog.findViewById(R.id.button_comfirm).performClick();
        assertEquals("tel:4008001001", shadowOf(page).getNextStartedActivity().getDataString());
        follow(page, find(html, "href=\"(pcaction://information-statement)\""));
        assertEquals(WebViewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // a pushed link opens the page of its group buy in its city; one that has ended takes no sign-up
        Intent pushed = URIUtils.getIntents(Env.schema + "://information_group_detail/?activeId=4&areaId=3", main);
        DetailActivity ended = Robolectric.buildActivity(DetailActivity.class, pushed).setup().get();
        String url = loadedUrl(ended);
        assertTrue(url, url.startsWith(String.format(HttpURLs.ACTIVITY_DETAIL, "4")) && url.contains("&areaId=3&"));
        // 205 is the code for a group buy that has ended.
        assertEquals("205", signUp(ended, "王五", "13912345670"));
        assertEquals("活动结束，不能报名", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initiateFromMineChecksTheFormAndSendsTheChosenSeries() throws Exception {
        MyGroupBuyActivity mine = openMine();
        int before = rows(mine, R.id.carNameTV).size();
        // The invitation block shows only while 我的团购 is empty.
        assertEquals(before == 0 ? View.VISIBLE : View.GONE, mine.findViewById(R.id.initiateLL).getVisibility());
        mine.findViewById(R.id.initiateBTN).performClick();
        Intent intent = shadowOf(mine).getNextStartedActivity();
        InitiateActivity form = Robolectric.buildActivity(InitiateActivity.class, intent).setup().get();
        assertEquals("求组团", text(form, R.id.titleTV));
        // The form starts with the current city filled in.
        assertEquals("广州", text(form, R.id.locationSelectET));
        EditText name = (EditText) form.findViewById(R.id.nameET);
        EditText phone = (EditText) form.findViewById(R.id.phoneET);
        name.setText("赵六");
        phone.setText("13700000002");
        form.findViewById(R.id.submitBTN).performClick();
        // Without the protocol box checked, submitting only asks for consent.
        assertEquals("请您阅读并同意《个人信息保护声明》", ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) form.findViewById(R.id.protocol)).setChecked(true);
        // no series, an empty name, a malformed phone: nothing is sent
        ShadowToast.reset();
        // With toasts reset, any toast from the next three submits (no series, empty name, a phone
        // starting 12) would show below.
        form.findViewById(R.id.submitBTN).performClick();
        pickSeries(form, R.id.carSelectET, "比亚迪", "宋");
        assertEquals("宋", text(form, R.id.carSelectET));
        name.setText("");
        form.findViewById(R.id.submitBTN).performClick();
        name.setText("赵六");
        phone.setText("12700000002");
        form.findViewById(R.id.submitBTN).performClick();
        settle();
        // None of the three invalid submits produced a toast.
        assertEquals(0, ShadowToast.shownToastCount());
        // a short number is refused before anything is sent
        phone.setText("1370000");
        form.findViewById(R.id.submitBTN).performClick();
        settle();
        // A seven-digit number is refused the same way, and the form stays open.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(form.isFinishing());
        phone.setText("13700000002");
        pickCity(form, R.id.locationSelectET, "深圳");
        assertEquals("深圳", text(form, R.id.locationSelectET));
        // With series, name, phone, consent and city all valid, the request is sent and the form
        // closes on success.
        form.findViewById(R.id.submitBTN).performClick();
        waitUntil("the answer", () -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isFinishing());

        MyGroupBuyActivity again = openMine();
        // The new request shows first in 我的团购, under the group buy of its series.
        assertEquals("宋", rows(again, R.id.carNameTV).get(0));
        assertEquals("比亚迪新能源团购", rows(again, R.id.carTitleTV).get(0));
        assertEquals(before + 1, rows(again, R.id.carNameTV).size());
        // asked for in 深圳: its page is that of 深圳
        AdapterView<?> lv = (AdapterView<?>) again.findViewById(R.id.myGroupBuyLV);
        rowView(lv, position(lv, "比亚迪新能源团购"::equals)).findViewById(R.id.re_root_mrgroup_item).performClick();
        Intent page = shadowOf(again).getNextStartedActivity();
        // areaId=4 is the city picked on the form, not the starting city.
        assertTrue(loadedUrl(Robolectric.buildActivity(DetailActivity.class, page).setup().get()).contains("&areaId=4&"));
    }

    @Test
    public void complaintFromMineRefusesAnEmptyText() throws Exception {
        MyGroupBuyActivity mine = openMine();
        assertEquals("团购投诉", text(mine, R.id.actionRightIV));
        // The 团购投诉 action opens the complaint screen, checked by the class of the started intent.
        mine.findViewById(R.id.actionRightIV).performClick();
        Intent intent = shadowOf(mine).getNextStartedActivity();
        assertEquals(GroupBuyReportActivtiy.class.getName(), intent.getComponent().getClassName());
        Activity report = Robolectric.buildActivity(GroupBuyReportActivtiy.class, intent).setup().get();
        assertEquals("团购投诉", text(report, R.id.titleTV));
        ((EditText) report.findViewById(R.id.feedback_contact_et)).setText("13600000003");
        report.findViewById(R.id.feedback_submit_btn).performClick();
        settle();
        // A contact alone is not enough: empty content is refused and the screen stays open.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        ((EditText) report.findViewById(R.id.feedback_content_et)).setText("经销商没有按团购价成交");
        report.findViewById(R.id.feedback_submit_btn).performClick();
        // Success closes the screen, and the toast is read after that.
        waitUntil("the answer", report::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ driving the app

    /** Starts the app at the launcher and follows it to the main screen. */
    private ImageLoaderTabActionBarActivity openMain() throws Exception {
        // Screens.launch starts from the launcher and returns the main screen's controller; the
        // field is kept for the other helpers.
        main = Screens.launch().get();
        return main;
    }

    /** The row of a series in the car library's series layer of its brand. */
    private View seriesRow(String brand, String serial) throws Exception {
        AdapterView<?> brands = (AdapterView<?>) main.findViewById(R.id.brand_pinnedheaderlistview);
        // Waits until the brand list holds more than one row before looking for the brand.
        waitUntil("the brands", () -> brands.getAdapter() != null && brands.getAdapter().getCount() > 1);
        for (int i = 0; i < brands.getAdapter().getCount(); i++) {
            TextView name = (TextView) rowView(brands, i).findViewById(R.id.brand_name);
            // Every row whose brand name matches is clicked; rows without a brand_name view are
            // skipped.
            if (name != null && name.getText().toString().equals(brand)) brands.performItemClick(null, i, 0);
        }
        AdapterView<?> serials = (AdapterView<?>) main.findViewById(R.id.car_serial_pinnedheaderlistview);
        // Waits until the first drawn series row contains the series name, taken as the sign that
        // the brand's series have loaded.
        waitUntil(brand + "'s series", () -> serials.getAdapter() != null && texts(rowView(serials, 0)).contains(serial));
        // Returns a freshly drawn row, so its tag visibility reflects the adapter's current data.
        return rowView(serials, position(serials, serial::equals));
    }

    /** 团购 in the car library's header. */
    private ActivityActivity openList() throws Exception {
        if (main == null) openMain();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        // Tab 0 must be current and settled before its group_ll view is clicked.
        settle();
        main.findViewById(R.id.group_ll).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityActivity list = Robolectric.buildActivity(ActivityActivity.class, intent).setup().get();
        // Waits for at least one title, so this only returns for a city that has running group
        // buys.
        waitUntil("the group buys", () -> !rows(list, R.id.carTitleTV).isEmpty());
        return list;
    }

    /** 我的 › 我的团购. */
    private MyGroupBuyActivity openMine() throws Exception {
        if (main == null) openMain();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        settle();
        // rl_my_group lives on tab 3, hence the switch above.
        main.findViewById(R.id.rl_my_group).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MyGroupBuyActivity mine = Robolectric.buildActivity(MyGroupBuyActivity.class, intent).setup().get();
        // The progress bar going away marks the end of loading, even when the list is empty.
        waitUntil("my group buys", () -> mine.findViewById(R.id.progressPB).getVisibility() == View.GONE);
        return mine;
    }

    private DetailActivity openDetail(ActivityActivity list, String title) throws Exception {
        AdapterView<?> lv = (AdapterView<?>) list.findViewById(R.id.activityLV);
        // The click is on the freshly drawn row itself; the intent it starts is then built into
        // the detail activity.
        rowView(lv, position(lv, title::equals)).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        settle();
        return detail;
    }

    /** Does what the page does in a browser: posts its form with the name and phone and follows the answer to the app. */
    private String signUp(DetailActivity detail, String name, String tel) throws Exception {
        String html = fetch(loadedUrl(detail));
        // Each input's name and value are captured; the name and tel fields take the given values,
        // and every other field keeps the page's value.
        Matcher input = Pattern.compile("<input type=\"\\w+\" name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(html);
        StringBuilder form = new StringBuilder();
        while (input.find()) {
            String value = input.group(1).equals("name") ? name : input.group(1).equals("tel") ? tel : input.group(2);
            // Values are URL-encoded and every pair ends with &, so the body carries a trailing &.
            form.append(input.group(1)).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
        }
        // The form's action is resolved against the page URL, so a relative action also works.
        URL action = new URL(new URL(loadedUrl(detail)), find(html, "<form method=\"post\" action=\"([^\"]+)\">"));
        HttpURLConnection c = (HttpURLConnection) action.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The answer holds a url=... link up to a closing quote; &amp; is turned back into & so
        // the query parameters split correctly.
        String next = find(read(c.getInputStream()), "url=([^\"]+)\"").replace("&amp;", "&");
        // Toasts are cleared so that the one read after follow belongs to this answer.
        ShadowToast.reset();
        follow(detail, next);
        // The code is whatever follows the last =, so a link ending in =208 returns 208.
        return next.substring(next.lastIndexOf('=') + 1);
    }

    /** The page sends the app a link. */
    private static void follow(DetailActivity detail, String link) throws Exception {
        WebView web = (WebView) detail.findViewById(R.id.contentWV);
        // The app must claim the link by returning true rather than let the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        settle();
    }

    private static String loadedUrl(DetailActivity detail) {
        // The URL last loaded into the page's WebView, as Robolectric records it.
        return shadowOf((WebView) detail.findViewById(R.id.contentWV)).getLastLoadedUrl();
    }

    /** The city button opens the city list: taps the named city there. */
    private static void pickCity(Activity screen, int button, String name) throws Exception {
        screen.findViewById(button).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CityLocationActivity.class.getName(), intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(CityLocationActivity.class, intent).setup().get();
        AdapterView<?> cities = (AdapterView<?>) picker.findViewById(R.id.city_switch_listView);
        waitUntil("the city list", () -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
        // City rows are matched on text that ends with a space and the city name.
        cities.performItemClick(null, position(cities, t -> t.endsWith(" " + name)), 0);
        settle();
        assertTrue(picker.isFinishing());
    }

    /** The series field opens the car picker in its group-buy mode: taps the brand, then the series. */
    private static void pickSeries(Activity screen, int field, String brand, String serial) throws Exception {
        screen.findViewById(field).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CarSelectorActivity.class.getName(), intent.getComponent().getClassName());
        // The picker must be opened with mode 6; the brand and then the series are tapped by exact
        // text.
        assertEquals(6, intent.getIntExtra("mode", -1));
        Activity picker = Robolectric.buildActivity(CarSelectorActivity.class, intent).setup().get();
        AdapterView<?> brands = (AdapterView<?>) picker.findViewById(R.id.brand_pinnedheaderlistview);
        waitUntil("the brands", () -> brands.getAdapter() != null && brands.getAdapter().getCount() > 1);
        brands.performItemClick(null, position(brands, t -> t.equals(brand)), 0);
        AdapterView<?> serials = (AdapterView<?>) picker.findViewById(R.id.car_serial_pinnedheaderlistview);
        waitUntil("the series", () -> serials.getAdapter() != null && serials.getAdapter().getCount() > 0);
        serials.performItemClick(null, position(serials, t -> t.equals(serial)), 0);
        settle();
        assertTrue(picker.isFinishing());
    }

    /**
     * Returns the index of the first row whose visible texts include a match, and fails the test
     * when none does.
     */
    private static int position(AdapterView<?> list, java.util.function.Predicate<String> text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(rowView(list, i)).stream().anyMatch(text)) return i;
        }
        throw new AssertionError("no such row");
    }

    private static View rowView(AdapterView<?> list, int i) {
        // Draws the row anew with no view to reuse, so it shows the adapter's current data and has
        // whatever listeners the adapter sets.
        return list.getAdapter().getView(i, null, (ViewGroup) list);
    }

    /** The texts of view id in the rows of a screen's list, as its adapter draws them. */
    private static List<String> rows(Activity screen, int id) {
        // The list id depends on the screen: 我的团购 uses myGroupBuyLV, every other screen
        // activityLV.
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(screen instanceof MyGroupBuyActivity ? R.id.myGroupBuyLV : R.id.activityLV);
        List<String> out = new ArrayList<>();
        // A missing adapter yields an empty list rather than failing, which lets waitUntil poll
        // before the data arrives.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View t = rowView(list, i).findViewById(id);
            // Hidden or non-text views are skipped, so the result can be shorter than the row
            // count.
            if (t instanceof TextView && t.getVisibility() == View.VISIBLE) out.add(((TextView) t).getText().toString());
        }
        return out;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only a TextView's own visibility is checked, and the walk is depth first; the children
        // of a hidden group are still collected.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int count(String signedUp) {
        return Integer.parseInt(signedUp.replaceAll("\\D", ""));
    }

    private static String read(InputStream in) throws Exception {
        // Reads the whole stream as UTF-8 and closes it.
        try (InputStream i = in) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // Fails with the pattern as the message when nothing matches; only the first group of the
        // first match is returned.
        assertTrue(regex, m.find());
        return m.group(1);
    }

    /** Titles of the group buys running now in the city, in the data's order. */
    private static List<String> running(String cityId) {
        // Times are compared as strings, which sorts correctly because both sides use the same
        // zero-padded pattern: 2030/12/31 23:59:59 sorts after any earlier time.
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
        List<String> titles = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("groupBuys")) {
            JsonObject g = e.getAsJsonObject();
            // An empty cityIds array means every city; otherwise the id is searched with its
            // quotes, so "1" does not match "11".
            boolean inCity = g.getAsJsonArray("cityIds").size() == 0 || g.getAsJsonArray("cityIds").toString().contains("\"" + cityId + "\"");
            // Both ends are inclusive, so a group buy that begins or ends this very second counts
            // as running.
            if (inCity && g.get("beginTime").getAsString().compareTo(now) <= 0 && g.get("endTime").getAsString().compareTo(now) >= 0) {
                titles.add(g.get("title").getAsString());
            }
        }
        return titles;
    }
}
