/*
 * Tests the series page CarSeriesActivity and its six tabs (overview, offers, specs, reviews,
 * articles, dealers) against data.json, which is read once per class into the static data.
 * Expected values such as the models on sale, their grouping by displacement and the order of
 * articles are computed from that JSON rather than fixed in the tests. The overview's HTML is
 * taken from the WebView shadow's last loadDataWithBaseURL; links are pulled out of it by a
 * regular expression and "tapped" by calling the WebViewClient's shouldOverrideUrlLoading
 * directly, then checked through the activities started, the database, toasts and dialogs. The
 * static helpers (open, overview, link, tap, selectTab, fragmentOf, texts, table) are public for
 * other tests such as the photo tests. readData must run before open, byId, modelsOnSale or
 * articleTitles are used.
 */
package cn.com.drabevan.android.browser.module.carlib.carseries;

import static cn.com.drabevan.android.browser.Screens.fetch;
import static cn.com.drabevan.android.browser.Screens.settle;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import cn.com.drabevan.android.browser.module.carlib.carparams.CarSeriesParamsFragment;
import cn.com.drabevan.android.browser.module.carlib.nearbydealert.DealertMainActivity;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.sectionlist.SlidingLayer;
import cn.com.drabevan.android.common.config.HttpURLs;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.bean.CarModel;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.activities.DetailActivity;
import cn.com.drabevan.android.browser.module.bargain.BargainActivity;
import cn.com.drabevan.android.browser.module.carlib.CarBussinessActivity;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelActivity;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelService;
import cn.com.drabevan.android.browser.module.discount.DiscountDealerDetailActivity;
import cn.com.drabevan.android.browser.module.main.FullScreenWebAdViewActivity;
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

    /**
     * The whole data.json object, shared by every test and helper of the class; it stays null
     * until readData has run.
     */
    static JsonObject data;

    @BeforeClass
    public static void readData() throws Exception {
        // The relative path resolves against the JVM's working directory, so the tests must run
        // from the directory that contains stubs/.
        try (Reader r = Files.newBufferedReader(
                Paths.get("stubs/server/cn/com/drabevan/android/stubserver/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    @Test
    public void carLibSeriesOpensTheSeriesPageWithItsOverview() throws Exception {
        // Taken through the real main screen rather than a direct intent, so the city and the
        // stored ad come from the app's own launch.
        CarSeriesActivity page = fromCarLib("大众", "朗逸").get();
        assertEquals("朗逸", text(page, R.id.titleTV));
        assertEquals("广州", text(page, R.id.actionRightIV));
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        String[] tabs = {"综述", "优惠", "参配", "点评", "文章", "经销商"};
        // The tab indexes used later by selectTab: 1 offers, 2 specs, 3 reviews, 4 articles, 5
        // dealers.
        for (int i = 0; i < tabs.length; i++) assertEquals(tabs[i], pager.getAdapter().getPageTitle(i));

        // 综述: the overview of 朗逸 in 广州, whose price list is the models on sale by displacement
        String html = overview(page);
        assertTrue(html.contains("<h1>朗逸</h1>") && html.contains(">9.99-14.59万<") && html.contains("/images/serial/101.png"));
        // Parses the JSON embedded in the overview's HTML the same way the app does, giving models
        // grouped under displacement keys.
        LinkedHashMap<String, List<CarModel.CarModelItem>> list =
                CarModelService.getCarModelList(CarModelService.getJsonStrFromHtml(html), 1, "朗逸");
        Map<String, List<String>> expected = new LinkedHashMap<>();
        // Each model on sale is filed under its pl value plus "L", for example pl "1.6" goes under
        // "1.6L".
        for (JsonObject m : modelsOnSale("101")) {
            expected.computeIfAbsent(m.get("pl").getAsString() + "L", k -> new ArrayList<>()).add(m.get("title").getAsString());
        }
        Map<String, List<String>> shown = new LinkedHashMap<>();
        list.forEach((k, v) -> v.forEach(item -> shown.computeIfAbsent(k, x -> new ArrayList<>()).add(item.getTitle())));
        // Sorting both maps by key compares the groups without regard to their order, while the
        // order of titles inside each group still has to match.
        assertEquals(new java.util.TreeMap<>(expected), new java.util.TreeMap<>(shown));
        // the lowest price is the cheapest running offer in 广州: 9.29 at 广州车之家汽车城 on the 1001
        assertEquals("9.29万", list.get("1.6L").get(0).getMinPrice());

        // the launch stored the series pages' bottom ad: it joins the page, and a tap on it opens its target
        assertTrue(html.contains("window.PCJSKit.clickAd()"));
        WebView web = (WebView) page.findViewById(R.id.carseries_webview);
        ((CarSeriesSummarizeFragment.WebViewJavaScriptInterface) shadowOf(web).getJavascriptInterface("PCJSKit")).clickAd();
        Intent ad = shadowOf(page).getNextStartedActivity();
        assertEquals(FullScreenWebAdViewActivity.class.getName(), ad.getComponent().getClassName());
        // The URL itself is the failure message, so a mismatch shows what was actually opened.
        assertTrue(ad.getStringExtra("url"), ad.getStringExtra("url").endsWith("/groupbuy/detail.html?id=1"));
    }

    @Test
    public void overviewLinksRunTheAppsActions() throws Exception {
        CarSeriesActivity page = open("101");
        WebView web = (WebView) page.findViewById(R.id.carseries_webview);
        String html = overview(page);

        // Index 0 picks the first link with that text on the page.
        tap(web, link(html, "加入对比", 0)); // the first model of the list (1.4L) goes to the comparison
        assertTrue(InfoSubsDBManager.getInstance(page).isCarModelContrastExist("1003"));
        assertEquals("1", text(page, R.id.textview_count));
        // The app answers the page by loading a javascript: URL, which is the WebView's last
        // loaded URL.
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

        // Index 1 is the second 购车计算 link, the one under the 1001; the name joins the series and
        // the model title.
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

        // Index 1 is the second 电话 link; it opens a confirmation dialog before any call is made.
        tap(web, link(html, "电话", 1)); // 广州骏达大众4S店, a 400 number
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("4008301234", ((TextView) dialog.findViewById(R.id.textview_phone_num)).getText().toString());
        assertEquals("广州骏达大众4S店", ((TextView) dialog.findViewById(R.id.textview_phone_title)).getText().toString());
        // Only the confirm button starts the ACTION_CALL intent, whose data is a tel: URI.
        dialog.findViewById(R.id.button_comfirm).performClick();
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, next.getAction());
        assertEquals("tel:4008301234", next.getDataString());
    }

    @Test
    public void specTabShowsEveryModelAndItsDifferencesOnly() throws Exception {
        CarSeriesActivity page = open("101");
        selectTab(page, 2);
        // Only the first reference to the header row; it is read again after the wait below.
        LinearLayout columns = (LinearLayout) ((ViewGroup) page.findViewById(R.id.carserise_params_content_sv_title)).getChildAt(0);
        List<JsonObject> models = modelsOnSale("101");
        // three models come with the table, the fourth is added by its own request
        waitUntil("the fourth model", () -> ((ViewGroup) ((ViewGroup) page.findViewById(R.id.carserise_params_content_sv_title)).getChildAt(0)).getChildCount() == models.size());
        // Read again after the wait so the container inspected is the one on screen now.
        columns = (LinearLayout) ((ViewGroup) page.findViewById(R.id.carserise_params_content_sv_title)).getChildAt(0);
        List<String> heads = new ArrayList<>();
        for (int i = 0; i < columns.getChildCount(); i++) heads.add(((TextView) columns.getChildAt(i).findViewById(R.id.carparams_tabletitle_carmodelname)).getText().toString());
        List<String> titles = new ArrayList<>();
        for (JsonObject m : models) titles.add(m.get("title").getAsString());
        // The columns keep the order of the models in data.json.
        assertEquals(titles, heads);
        // the spec navigation: the groups in the sliding layer, the current one on the right button
        AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.gridview);
        assertEquals("基本参数", grid.getAdapter().getItem(0));
        assertEquals("基本参数", text(page, R.id.actionRightIV));
        SlidingLayer layer = (SlidingLayer) page.findViewById(R.id.slidingLayer);
        page.findViewById(R.id.actionRightIV).performClick();
        assertTrue(layer.isOpened());
        // Picking a group in the layer closes it.
        grid.performItemClick(null, 1, 0);
        assertFalse(layer.isOpened());

        AdapterView<?> table = (AdapterView<?>) page.findViewById(R.id.pinnedheader_listview);
        Map<String, List<String>> all = table(table);
        // Each row holds one value per model.
        assertEquals(models.size(), all.get("排量(L)").size());
        page.findViewById(R.id.carparams_tabletitle_showdifferent_layout).performClick();
        Map<String, List<String>> different = table(table);
        assertTrue(different.size() > 0 && different.size() < all.size());
        for (Map.Entry<String, List<String>> row : all.entrySet()) {
            // A row differs when its values contain more than one distinct entry; for example
            // ["1.6","1.6","1.4"] becomes a set of 2 and so must appear in the differences view.
            boolean differs = new java.util.HashSet<>(row.getValue()).size() > 1;
            assertEquals(row.getKey(), differs, different.containsKey(row.getKey()));
        }
        page.findViewById(R.id.carparams_tabletitle_showall_layout).performClick();
        // Switching back to all rows brings back exactly the rows and values of the full table.
        assertEquals(all, table(table));

        // 收藏 under a model: it becomes a favourite
        columns.getChildAt(0).findViewById(R.id.carparams_tabletitle_subscribute_btn).performClick();
        // columns is assigned twice, so the lambda below needs a copy that is effectively final.
        LinearLayout heading = columns;
        waitUntil("the favourite", () -> "已收藏".equals(((TextView) heading.getChildAt(0).findViewById(R.id.carparams_tabletitle_subscribute_tv)).getText().toString()));
        // The favourite is stored under the id of the first model, the one whose column was
        // tapped.
        assertTrue(InfoSubsDBManager.getInstance(page).isSubCarModelExist(models.get(0).get("id").getAsString()));
    }

    @Test
    public void reviewTabOpensTheReviewsOfAModelPageByPage() throws Exception {
        CarSeriesActivity page = open("101");
        selectTab(page, 3);
        WebView web = webViewOf(page, CarSeriesCommentFragment.class);
        // This tab loads a URL rather than data, so its last loaded URL is the sign that it has
        // started.
        waitUntil("the review list", () -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/carlib/serial/comments.html?serialId=101"));
        // The shadow records only the URL, so the page's HTML is fetched separately in order to
        // find its links.
        String html = fetch(url);
        assertTrue(html.contains("共6条点评"));
        // the reviews come newest first: the second is of the 1001, whose link opens that model's reviews
        tap(web, link(html, "该车型全部点评", 1));
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(CarSeriesCommentDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1001", intent.getStringExtra("commentId"));

        // Built from the captured intent, so the detail screen receives exactly the extras the
        // link gave it.
        CarSeriesCommentDetailActivity detail = Robolectric.buildActivity(CarSeriesCommentDetailActivity.class, intent).setup().get();
        assertEquals("车主点评", text(detail, R.id.titleTV));
        WebView reviews = (WebView) detail.findViewById(R.id.carseries_comment_detail_webview);
        // The detail screen loads its HTML through loadDataWithBaseURL, so the content is read
        // from data.
        waitUntil("the model's reviews", () -> shadowOf(reviews).getLastLoadDataWithBaseURL() != null);
        String first = shadowOf(reviews).getLastLoadDataWithBaseURL().data;
        assertTrue(first.contains("共4条点评") && first.contains("代步首选，油耗很低") && first.contains("手动挡练手车"));
        assertFalse(first.contains("外观大气"));
        // 下一页 stays in the screen: the next page of the same model
        tap(reviews, link(first, "下一页", 0));
        // The base URL ending in pageNo=2 marks the second page as loaded, not just requested.
        waitUntil("the second page", () -> shadowOf(reviews).getLastLoadDataWithBaseURL().baseUrl.endsWith("pageNo=2"));
        String second = shadowOf(reviews).getLastLoadDataWithBaseURL().data;
        // The last page carries no 下一页 link.
        assertTrue(second.contains("外观大气") && !second.contains("代步首选，油耗很低") && !second.contains(">下一页<"));
    }

    @Test
    public void newsTabPagesItsArticlesAndFiltersThemByType() throws Exception {
        CarSeriesActivity page = open("102");
        selectTab(page, 4);
        ListView news = (ListView) page.findViewById(R.id.carseries_news_listview);
        List<String> all = articleTitles("102", null);
        // More than 20 articles guarantees that a second page exists.
        assertTrue(all.size() > 20);
        // The first page holds 20 articles.
        waitUntil("the first page", () -> titles(news).size() == 20);
        assertEquals(all.subList(0, 20), titles(news));
        // pulled up, the list brings the next page
        fragmentOf(page, CarSeriesNewsListFragment.class).onPullUp();
        waitUntil("the second page", () -> titles(news).size() == all.size());
        assertEquals(all, titles(news));

        // the right button's menu: 导购 only
        assertEquals("全部文章", text(page, R.id.actionRightIV));
        page.findViewById(R.id.actionRightIV).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.daogou_article_tv).performClick();
        // The filter counts as applied once the list equals that series' 导购 articles in
        // newest-first order.
        waitUntil("the buying guides", () -> titles(news).equals(articleTitles("102", "导购")));
        assertEquals("导购", text(page, R.id.actionRightIV));
    }

    @Test
    public void discountAndDealerTabsFollowTheCityChosenOnThePage() throws Exception {
        // The controller is kept so that the activity can later be paused and resumed.
        ActivityController<CarSeriesActivity> controller = fromCarLib("大众", "帕萨特"); // the main screen loads the city list
        CarSeriesActivity page = controller.get();
        selectTab(page, 1);
        ListView offers = (ListView) page.findViewById(R.id.listView);
        waitUntil("帕萨特's offers in 广州", () -> texts(offers, R.id.tv_item_one_content).equals(List.of("[4S店]广州骏达大众4S店")));
        selectTab(page, 5);
        ListView dealers = (ListView) page.findViewById(R.id.car_dealer_listview);
        waitUntil("广州's 大众 dealers", () -> texts(dealers, R.id.cardealer_item_title).size() == 2);
        assertEquals(new java.util.HashSet<>(List.of("[4S店]广州骏达大众4S店", "[综合店]广州车之家汽车城")),
                new java.util.HashSet<>(texts(dealers, R.id.cardealer_item_title)));
        // a tap on a dealer opens its home
        String second = texts(dealers, R.id.cardealer_item_title).get(1);
        // Adapter positions include the header rows while texts() skips them, so the second dealer
        // that texts() lists sits at headers + 1.
        dealers.performItemClick(null, dealers.getHeaderViewsCount() + 1, 0);
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(DealertMainActivity.class.getName(), home.getComponent().getClassName());
        // The dealer order is not fixed (the two names were compared as a set), so the expected id
        // is chosen by which name came second.
        assertEquals(second.endsWith("广州骏达大众4S店") ? "501" : "504", home.getStringExtra("dealerId"));

        // 北京, picked in the city list the right button opens
        page.findViewById(R.id.actionRightIV).performClick();
        // The right button starts the city list; its intent is handed to pickCity.
        pickCity(shadowOf(page).getNextStartedActivity(), "北京");
        // The page takes up the newly stored city on resume, as it would when the user returns
        // from the picker.
        controller.pause().resume();
        assertEquals("北京", text(page, R.id.actionRightIV));
        waitUntil("北京's 大众 dealers", () -> texts(dealers, R.id.cardealer_item_title).equals(List.of("[4S店]北京华驰大众")));
        waitUntil("帕萨特's offers in 北京", () -> texts(offers, R.id.tv_item_one_content).equals(List.of("[4S店]北京华驰大众")));
        // The overview is reloaded for the new area, with areaId=2 in its base URL.
        waitUntil("the overview in 北京", () -> shadowOf((WebView) page.findViewById(R.id.carseries_webview)).getLastLoadDataWithBaseURL().baseUrl.contains("areaId=2"));
        assertTrue(overview(page).contains("北京华驰大众"));
    }

    @Test
    public void aSeriesOffSaleHasNoPriceListNoSpecsAndNoReviews() throws Exception {
        CarSeriesActivity page = open("104");
        String html = overview(page);
        // A series with no models on sale yields an empty price list.
        assertTrue(CarModelService.getCarModelList(CarModelService.getJsonStrFromHtml(html), 1, "桑塔纳志俊").isEmpty());
        tap((WebView) page.findViewById(R.id.carseries_webview), link(html, "询底价", 0));
        assertEquals("暂时无法获取官方报价，请稍后重试", ShadowToast.getTextOfLatestToast());
        // The toast replaces the bargain screen: no activity is started.
        assertNull(shadowOf(page).getNextStartedActivity());

        selectTab(page, 2);
        CustomException empty = (CustomException) fragmentOf(page, CarSeriesParamsFragment.class).getView().findViewById(R.id.exception_view);
        waitUntil("the empty table", () -> empty.getVisibility() == View.VISIBLE && "暂无参配数据".equals(empty.getExcepitonHitTV().getText().toString()));
        // The review count comes from the reviews URL itself, with the series id put in place of
        // %s.
        assertTrue(fetch(HttpURLs.URL_CARSERIES_COMMENT_LIST.replace("%s", "104")).contains("共0条点评"));
    }

    // ------------------------------------------------------------------ driving the page

    /** The series page as the car library's series layer opens it, for a series of data.json. */
    public static CarSeriesActivity open(String seriesId) throws Exception {
        // byId throws an AssertionError when the series is not in the data.
        JsonObject s = byId("series", seriesId);
        // A plain activity serves only as the one the jump is made from; its shadow captures the
        // intent the jump starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        JumpUtils.jump2CarseriesActivity(from, seriesId, s.get("name").getAsString(), "", s.get("kind").getAsString(), "");
        // setup() runs the activity through create, start and resume.
        CarSeriesActivity page = Robolectric.buildActivity(CarSeriesActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Waits for the overview, so callers get a page whose 综述 has loaded.
        overview(page);
        return page;
    }

    /** The HTML the overview tab loaded, once it has come. */
    public static String overview(Activity page) throws Exception {
        WebView web = (WebView) page.findViewById(R.id.carseries_webview);
        // Waits until the tab has handed HTML to the WebView; before that, the shadow has no data
        // to return.
        waitUntil("the overview page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The n-th link of the page with that text, as the WebView hands it to its client. */
    public static String link(String html, String text, int n) {
        // Matches only anchors written exactly as <a href="...">text</a> with no other attributes;
        // the text is quoted, so regex characters in it match literally.
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(html);
        // find is called n + 1 times, leaving the n-th (counted from 0) match; the assertion fails
        // when the page has fewer such links.
        for (int i = 0; i <= n; i++) assertTrue("link " + text + " #" + n, m.find());
        // Entity escapes are undone as the browser would before passing the URL to the client, for
        // example "a?x=1&amp;y=2" becomes "a?x=1&y=2".
        return m.group(1).replace("&amp;", "&");
    }

    /** A tap on a link: the WebView asks its client, which runs the app's action. */
    public static void tap(WebView web, String url) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        // The client returning true means the app handled the URL itself instead of letting the
        // WebView load it.
        assertTrue("handled: " + url, shadow.getWebViewClient().shouldOverrideUrlLoading(web, url));
        settle();
    }

    /**
     * Renders each row fresh and returns the first position whose view with that id is a visible
     * TextView showing the text, or -1 when there is none or no adapter.
     */
    static int positionOf(AdapterView<?> list, int id, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View t = list.getAdapter().getView(i, null, (ViewGroup) list).findViewById(id);
            if (t instanceof TextView && t.getVisibility() == View.VISIBLE && text.equals(((TextView) t).getText().toString())) return i;
        }
        return -1;
    }

    /**
     * The view is assumed to be a TextView; any other view makes the cast fail.
     */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The app started, the brand tapped in the car library, then the series in its layer: the series page. */
    static ActivityController<CarSeriesActivity> fromCarLib(String brand, String series) throws Exception {
        // The app's launch screen, on which the car library lists brands and then series.
        ImageLoaderTabActionBarActivity main = Screens.launch().get();
        AdapterView<?> brands = (AdapterView<?>) main.findViewById(R.id.brand_pinnedheaderlistview);
        // The brand list fills asynchronously, so the position is only looked up once the brand
        // appears.
        waitUntil("the brand list", () -> positionOf(brands, R.id.brand_name, brand) >= 0);
        brands.performItemClick(null, positionOf(brands, R.id.brand_name, brand), 0);
        AdapterView<?> serials = (AdapterView<?>) main.findViewById(R.id.car_serial_pinnedheaderlistview);
        waitUntil(brand + "'s series", () -> positionOf(serials, R.id.car_serial_list_name, series) >= 0);
        serials.performItemClick(null, positionOf(serials, R.id.car_serial_list_name, series), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CarSeriesActivity.class.getName(), intent.getComponent().getClassName());
        // Returns the controller after setup rather than the activity, so callers can pause and
        // resume the page.
        return Robolectric.buildActivity(CarSeriesActivity.class, intent).setup();
    }

    /** A tab chosen as a swipe or a tap on the indicator does: the pager's page. */
    public static void selectTab(Activity page, int index) throws Exception {
        ((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(index);
        // The page change is settled before the caller looks at the new tab.
        settle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragmentOf(FragmentActivity page, Class<T> type) {
        // Returns the first fragment of that type, in the order the manager lists them; an
        // AssertionError when there is none.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static WebView webViewOf(FragmentActivity page, Class<? extends Fragment> type) {
        // The search starts from that fragment's own view, since several tabs may use the same
        // WebView id.
        return (WebView) fragmentOf(page, type).getView().findViewById(R.id.carseries_webview);
    }

    /** The visible texts of view id in the rows of a list (its header and footer rows left out). */
    public static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Skips the headers at the start and the footers at the end; for example, 1 header, 22
        // entries and 1 footer give positions 1 to 20.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row the adapter gives as null is skipped.
            View t = row == null ? null : row.findViewById(id);
            if (t instanceof TextView && t.getVisibility() == View.VISIBLE) out.add(((TextView) t).getText().toString());
        }
        return out;
    }

    static List<String> titles(ListView news) {
        return texts(news, R.id.carseies_news_item_title);
    }

    /** The city list the page opened: taps the named city, which stores it and closes the list. */
    static void pickCity(Intent intent, String name) throws Exception {
        assertEquals(CityLocationActivity.class.getName(), intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(CityLocationActivity.class, intent).setup().get();
        AdapterView<?> cities = (AdapterView<?>) picker.findViewById(R.id.city_switch_listView);
        waitUntil("the city list", () -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            View row = cities.getAdapter().getView(i, null, cities);
            if (row instanceof ViewGroup && allTexts(row).stream().anyMatch(t -> t.endsWith(" " + name))) {
                cities.performItemClick(null, i, 0);
                settle();
                assertTrue(picker.isFinishing());
                return;
            }
        }
        // No row in the list showed that city.
        throw new AssertionError(name + " in the city list");
    }

    /**
     * Collects texts depth first, a view's own text before those of its children.
     */
    static List<String> allTexts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(allTexts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The spec table as drawn: each row's name and its values, model by model. */
    public static Map<String, List<String>> table(AdapterView<?> list) {
        // Each row's values are the TextView children of the first child of its scrolling content;
        // any other children are skipped, and a row name that repeats replaces the earlier row.
        Map<String, List<String>> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            ViewGroup cells = (ViewGroup) ((ViewGroup) row.findViewById(R.id.carserise_params_content_sv)).getChildAt(0);
            List<String> values = new ArrayList<>();
            for (int c = 0; c < cells.getChildCount(); c++) {
                if (cells.getChildAt(c) instanceof TextView) values.add(((TextView) cells.getChildAt(c)).getText().toString());
            }
            rows.put(((TextView) row.findViewById(R.id.carseries_params_discribe)).getText().toString(), values);
        }
        return rows;
    }

    /** The titles of a series' articles (of a channel, or all), newest first. */
    static List<String> articleTitles(String seriesId, String channel) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            // A null channel keeps all of the series' articles.
            if (a.get("serialId").getAsString().equals(seriesId) && (channel == null || channel.equals(a.get("channel").getAsString()))) list.add(a);
        }
        // Descending string order on pubDate, which gives newest first only as long as the dates
        // are written in a form whose text order matches time order.
        list.sort((x, y) -> y.get("pubDate").getAsString().compareTo(x.get("pubDate").getAsString()));
        List<String> titles = new ArrayList<>();
        for (JsonObject a : list) titles.add(a.get("title").getAsString());
        return titles;
    }

    // ------------------------------------------------------------------ expectations from data.json

    static JsonObject byId(String key, String id) {
        // A linear search that returns the first entry whose id matches, or fails with an
        // AssertionError.
        for (JsonElement e : data.getAsJsonArray(key)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new AssertionError("no " + key + " " + id);
    }

    static List<JsonObject> modelsOnSale(String seriesId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("models")) {
            JsonObject m = e.getAsJsonObject();
            // Only the models marked 在售, in data.json order, which is the order the spec table's
            // columns are expected to follow.
            if (m.get("serialId").getAsString().equals(seriesId) && m.get("status").getAsString().equals("在售")) list.add(m);
        }
        return list;
    }
}
