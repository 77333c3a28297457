/*
 * Drives the lead form end to end through Robolectric. Each test reaches the form from a different
 * screen, reads the HTML the WebView got through its last loadDataWithBaseURL, and replays the
 * page's submit path by hand. send does the submitting: it asks the app's JavaScript bridge
 * whether the same lead was already sent today, builds a urlencoded body from the name, phone,
 * hidden inputs and checked dealers, POSTs it to the form's action, records success in the app's
 * history, then follows the result link so the app reacts. The "已有N人提交" counter, read before and
 * after, shows whether a POST was kept.
 */
package cn.com.drabevan.android.browser.module.carlib.carseries;

import static cn.com.drabevan.android.browser.Screens.fetch;
import static cn.com.drabevan.android.browser.Screens.settle;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelPriceListActivity;
import cn.com.drabevan.android.browser.module.carlib.nearbydealert.BookingDriverActivity;
import cn.com.drabevan.android.browser.module.carlib.nearbydealert.DealersTest;
import cn.com.drabevan.android.browser.module.carlib.nearbydealert.DealertMainActivity;
import cn.com.drabevan.android.browser.module.discount.DealTestBase;
import cn.com.drabevan.android.browser.module.discount.DiscountFragmentTest;
import cn.com.drabevan.android.browser.module.launcher.LauncherActivity;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.module.main.FullScreenWebAdViewActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.SharedPrefenrencesUtils;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The lead form QueryLowPriceAvtivity (我要优惠 from the 优惠 list): the page the stand-in builds for the car and dealer,
 * a lead sent as the page sends it (the same day's check through the app, the POST, the result link), the refusals.
 */
public class QueryLowPriceTest extends DealTestBase {

    @Test
    public void discountButtonOpensTheFormWhoseLeadIsKeptOnceADay() throws Exception {
        QueryLowPriceAvtivity form = openFromDiscountList();
        assertEquals("我要优惠", text(form, R.id.titleTV));
        WebView web = (WebView) form.findViewById(R.id.carseries_query_lowprice_webview);
        String url = shadowOf(web).getLastLoadDataWithBaseURL().baseUrl;
        // The base URL must carry the area, news, dealer, serial and model ids of the tapped
        // discount row. The encoded model name between prefix and suffix is left unchecked.
        assertTrue(url, url.startsWith(HttpURLs.URL_GET_PROMOTION + "areaId=1&newsId=9002&dealerId=501&serialId=101&modelId=1003&modelName="));
        assertTrue(url.endsWith("&referer=youhui_discount_submit"));
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("朗逸 2017款 1.4TSI DSG豪华版") && page.contains("广州骏达大众4S店"));
        // The count is taken from the page as loaded now. Fetching the same base URL again later
        // renders a fresh counter to compare against.
        int leads = leads(page);

        // ret 0 means the POST was accepted. send then adds the lead to the same-day history and
        // follows the result link, which is what saves the preferences and shows the dialog
        // checked below.
        assertEquals(0, send(form, web, page, "张三", "13912345678"));
        // the page's result link: the app keeps name and phone for the next form and offers to follow the car
        assertEquals("张三", SharedPrefenrencesUtils.load(form, "submit_name", ""));
        assertEquals("13912345678", SharedPrefenrencesUtils.load(form, "submit_tel", ""));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("收藏该车型\n我们将及时给你发送最新的优惠信息", ((TextView) done.findViewById(R.id.bargain_dialog_message)).getText().toString());
        // leads + 1 proves the lead was stored exactly once.
        assertEquals(leads + 1, leads(fetch(url)));

        // a second lead for the car the same day: the app's history refuses it before it is sent
        QueryLowPriceAvtivity again = openFromDiscountList();
        WebView web2 = (WebView) again.findViewById(R.id.carseries_query_lowprice_webview);
        String page2 = shadowOf(web2).getLastLoadDataWithBaseURL().data;
        // The name and phone saved by the first result link come back as input values in the new
        // page.
        assertTrue("the form is filled in from the last lead", page2.contains("value=\"13912345678\""));
        // -1 comes from send's same-day check, before any POST, so the counter on the next line
        // must still read leads + 1.
        assertEquals(-1, send(again, web2, page2, "张三", "13912345678"));
        assertEquals(leads + 1, leads(fetch(url)));
    }

    @Test
    public void anEmptyNameOrAMalformedPhoneIsRefused() throws Exception {
        QueryLowPriceAvtivity form = openFromDiscountList();
        WebView web = (WebView) form.findViewById(R.id.carseries_query_lowprice_webview);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        int leads = leads(page);
        // An empty name is answered with ret 1, and the result link then shows the failure dialog
        // read on the next lines.
        assertEquals(1, send(form, web, page, "", "13800000000"));
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("非常抱歉！信息提交失败。\n请您重新提交", ((TextView) error.findViewById(R.id.bargain_dialog_message)).getText().toString());
        // Ten digits, and then eleven digits not starting with 1, are refused the same way.
        assertEquals(1, send(form, web, page, "张三", "1391234567"));
        assertEquals(1, send(form, web, page, "张三", "23912345678"));
        // The counter is fetched from the page's current base URL and must not have moved.
        assertEquals(leads, leads(fetch(shadowOf(web).getLastLoadDataWithBaseURL().baseUrl)));
        // nothing refused was written to the same-day history
        assertFalse(sameDay(web, page, "13800000000"));
    }

    @Test
    public void choosingAnotherCarAndCityGoThroughTheirPickers() throws Exception {
        QueryLowPriceAvtivity form = openFromDiscountList();
        WebView web = (WebView) form.findViewById(R.id.carseries_query_lowprice_webview);
        // The page's choose-car link opens the model price list for the form's series.
        follow(web, "pcaction://choose-car/");
        CarModelPriceListActivity cars = next(form, CarModelPriceListActivity.class);
        ListView list = (ListView) cars.findViewById(R.id.car_model_price_list_activity_listview);
        List<String> titles = rows(list, R.id.car_model_title);
        // 朗逸's models on sale from the page, by displacement
        assertTrue(titles.toString(), titles.contains("2017款 1.6L 手动舒适版") && titles.contains("2017款 1.4TSI DSG豪华版"));
        // Picking a row finishes the picker. The form gets the choice back as a javascript: URL
        // calling setCar with the model id and title, e.g. 1001 for the 1.6L model.
        list.performItemClick(null, titles.indexOf("2017款 1.6L 手动舒适版"), 0);
        settle();
        assertTrue(cars.isFinishing());
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:setCar(1001,\"2017款 1.6L 手动舒适版\""));

        follow(web, "pcaction://pcauto-model-choosecity");
        // Only the started activity's class is checked; the city picker is not driven further.
        assertEquals(CityLocationActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /** The launch ad's page (a second start shows the cached ad): its 询底价 link opens the form for its car, whose lead is kept. */
    @Test
    public void launchAdsAskPriceLinkOpensTheFormWhoseLeadIsKept() throws Exception {
        LauncherActivity launcher = Screens.launcherWithAd();
        launcher.findViewById(R.id.iv_lanucher_advent).performClick();
        FullScreenWebAdViewActivity ad = next(launcher, FullScreenWebAdViewActivity.class);
        WebView adWeb = (WebView) ad.findViewById(R.id.information_ad_webview);
        // The ad's HTML is fetched from the URL its WebView loaded, and the link starting with the
        // ask-price scheme is followed.
        follow(adWeb, link(fetch(shadowOf(adWeb).getLastLoadedUrl()), "pcautobuy://auto-ask-price/"));
        QueryLowPriceAvtivity form = next(ad, QueryLowPriceAvtivity.class);
        assertEquals("询底价", text(form, R.id.titleTV));
        WebView web = (WebView) form.findViewById(R.id.carseries_query_lowprice_webview);
        // The form page is loaded after the activity starts, so the test waits until
        // loadDataWithBaseURL has been called before reading it.
        waitUntil("the form page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The heading names the ad's 1.6L model, not the 1.4TSI model the discount list opens
        // with.
        assertTrue(page.contains("<h1 id=\"car\">朗逸 2017款 1.6L 手动舒适版</h1>") && page.contains("广州骏达大众4S店"));
        int leads = leads(page);
        assertEquals(0, send(form, web, page, "王五", "13711112222"));
        assertEquals(leads + 1, leads(fetch(shadowOf(web).getLastLoadDataWithBaseURL().baseUrl)));
    }

    /** 预约试驾 on a dealer's home: the dealer's form for the series, with the lead form's checks. */
    @Test
    public void testDriveFromTheDealersHomeIsAFormWithTheSameChecks() throws Exception {
        DealertMainActivity home = DealersTest.openDealer("广州骏达大众4S店");
        WebView homeWeb = (WebView) home.findViewById(R.id.webView);
        // The test-drive link is taken from the HTML of the dealer home page and must carry the
        // area and dealer ids.
        follow(homeWeb, link(fetch(shadowOf(homeWeb).getLastLoadedUrl()), "pcautobuy://testdriverv/?areaId=1&dealerId=501&dealerName="));
        BookingDriverActivity drive = next(home, BookingDriverActivity.class);
        assertEquals("预约试驾", text(drive, R.id.titleTV));
        WebView web = (WebView) drive.findViewById(R.id.webView);
        waitUntil("the form page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The booking URL carries the channel, serial and dealer ids.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().baseUrl.startsWith(HttpURLs.BOOKING_DRIVER + "chId=app_store&serialId=101&dealerId=501&"));
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("朗逸 ") && page.contains("value=\"drive\"") && page.contains("广州骏达大众4S店"));
        // Only dealer 501 is checked, so send posts dealerId=501.
        assertEquals(Arrays.asList("501"), dealers(page));

        // A seven-digit phone is answered with ret 1.
        assertEquals(1, send(drive, web, page, "李四", "1390000"));
        assertEquals("非常抱歉！信息提交失败。\n请您重新提交", message());
        assertEquals(0, send(drive, web, page, "李四", "13900001111"));
        assertEquals("收藏该车型\n我们将及时给你发送最新的优惠信息", message());
        // The same-day history now holds this lead, so send returns -1 without posting.
        assertEquals(-1, send(drive, web, page, "李四", "13900001111"));
    }

    /**
     * The success and failure dialogs both use bargain_dialog_message, so this reads whichever
     * dialog is newest.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bargain_dialog_message)).getText().toString();
    }

    /**
     * Goes through the main screen's tab 1 on every call, so a second call yields a new form
     * activity with a freshly built page.
     */
    private static QueryLowPriceAvtivity openFromDiscountList() throws Exception {
        ImageLoaderTabActionBarActivity main = openMainTab(1);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The discount list fills after a load, so the rows are polled until the Guangzhou dealer
        // appears.
        waitUntil("广州's discounts", () -> list.getAdapter() != null && rows(list, R.id.tv_name).contains("广州骏达大众4S店"));
        DiscountFragmentTest.tap(list, rows(list, R.id.tv_name).indexOf("广州骏达大众4S店"), R.id.re_discount);
        QueryLowPriceAvtivity form = next(main, QueryLowPriceAvtivity.class);
        WebView web = (WebView) form.findViewById(R.id.carseries_query_lowprice_webview);
        waitUntil("the form page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return form;
    }

    /**
     * Sends the page's form as its script does: the same day's check through the app, the POST to the form's action,
     * the app's history on success, then the result link. Returns the stand-in's ret, or -1 when the app refused.
     */
    private static int send(Activity form, WebView web, String page, String name, String tel) throws Exception {
        // The same-day check comes first, as in the page's script, so a duplicate never reaches
        // the POST.
        if (sameDay(web, page, tel)) return -1;
        // The name is URL-encoded because it is Chinese. The phone is put in as given.
        StringBuilder body = new StringBuilder("name=" + URLEncoder.encode(name, "UTF-8") + "&tel=" + tel);
        // Hidden inputs are copied as they stand, without encoding. The pattern only matches
        // attributes in the order type, name, value.
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        while (hidden.find()) body.append('&').append(hidden.group(1)).append('=').append(hidden.group(2));
        // All checked dealer ids go into one comma-joined field. With none checked, the field is
        // empty.
        body.append("&dealerId=").append(String.join(",", dealers(page)));
        // The form's action is relative and is resolved against HttpURLs.BASE.
        HttpURLConnection c = (HttpURLConnection) new URL(HttpURLs.BASE + action(page)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // The reply must be JSON with an integer ret. getInputStream throws on an HTTP error
        // status, failing the test.
        int ret = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("ret");
        // History is written only on ret 0, which is why a refused lead leaves sameDay false in
        // the refusal test.
        if (ret == 0) js(web, "AddQLPHistory", query(page, tel));
        // The result link is followed whatever ret is. The app picks the success or failure dialog
        // from ret and keeps name and tel.
        follow(web, "pcaction://pcauto-ask4price-result?ret=" + ret + "&name=" + URLEncoder.encode(name, "UTF-8") + "&tel=" + tel);
        return ret;
    }

    /** The page's count of the leads the stand-in keeps for the car. */
    private static int leads(String page) {
        // The counter must be on the page; assertTrue fails the test if it is not.
        Matcher m = Pattern.compile("已有(\\d+)人提交").matcher(page);
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    private static boolean sameDay(WebView web, String page, String tel) throws Exception {
        // The bridge method answers with a Boolean, so the reflective result is cast.
        return (Boolean) js(web, "isQLPHistoryExistInToday", query(page, tel));
    }

    /**
     * Builds the bridge argument from the script's type, the hidden modelId, the phone and the
     * checked dealers. For the discount form that is modelId 1003, tel as given and dealerId
     * "501".
     */
    private static String query(String page, String tel) throws Exception {
        Matcher model = Pattern.compile("name=\"modelId\" value=\"(\\d+)\"").matcher(page);
        assertTrue(model.find());
        Matcher type = Pattern.compile("JSON.stringify\\(\\{type:(\\d+)").matcher(page);
        assertTrue(type.find());
        return new JSONObject().put("type", Integer.parseInt(type.group(1))).put("modelId", Integer.parseInt(model.group(1))).put("tel", tel)
                .put("dealerId", String.join(",", dealers(page))).toString();
    }

    private static List<String> dealers(String page) {
        List<String> ids = new ArrayList<>();
        // Only inputs marked checked, with attributes in the order name, value, checked, are
        // collected, in page order.
        Matcher m = Pattern.compile("name=\"dealerId\" value=\"(\\d+)\" checked").matcher(page);
        while (m.find()) ids.add(m.group(1));
        return ids;
    }

    private static String action(String page) {
        // Takes the action of the first post form with id "lead" and fails if there is none.
        Matcher m = Pattern.compile("<form id=\"lead\" method=\"post\" action=\"([^\"]+)\"").matcher(page);
        assertTrue(m.find());
        return m.group(1);
    }

    /** A call of the page's script on the app's "pcaction" object. */
    private static Object js(WebView web, String method, String json) throws Exception {
        // The object the page's script reaches as "pcaction". getDeclaredMethod only finds a
        // method declared on that class itself taking one String, and setAccessible lets
        // non-public ones be called.
        Object bridge = shadowOf(web).getJavascriptInterface("pcaction");
        Method m = bridge.getClass().getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        return m.invoke(bridge, json);
    }
}
