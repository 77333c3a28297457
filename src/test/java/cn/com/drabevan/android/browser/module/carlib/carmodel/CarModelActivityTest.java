/*
 * Exercises the model page CarModelActivity as the series page's price list opens it. open()
 * builds the series page, taps a model title in its overview HTML, builds the model page from the
 * intent that started, and waits for the model page's overview. Helpers and data come from
 * CarSeriesActivityTest. The tests cover the five tabs, the title popup that switches the model
 * and reloads the tabs, and the overview links that store a favourite or a comparison or start the
 * bargain, dealer and loan pages. One test checks the model price list handing a model back to a
 * lead form as a javascript: URL.
 */
package cn.com.drabevan.android.browser.module.carlib.carmodel;

import static cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivityTest.fragmentOf;
import static cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivityTest.link;
import static cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivityTest.overview;
import static cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivityTest.selectTab;
import static cn.com.drabevan.android.browser.Screens.settle;
import static cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivityTest.table;
import static cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivityTest.tap;
import static cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivityTest.text;
import static cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivityTest.texts;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivityTest.webViewOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.bargain.BargainActivity;
import cn.com.drabevan.android.browser.module.carlib.CarBussinessActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivityTest;
import cn.com.drabevan.android.browser.module.carlib.carseries.QueryLowPriceAvtivity;
import cn.com.drabevan.android.browser.module.discount.DiscountFragment;
import cn.com.drabevan.android.browser.module.discount.PriceDealerDetailActivity;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.widget.CustomException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The model page CarModelActivity as the series page's price list opens it (JumpUtils.jump2CarModelActivity), the
 * model picker CarModelPriceListActivity and the loan page CarBussinessActivity, against the server stand-in.
 */
public class CarModelActivityTest extends AppTestBase {

    /**
     * The data is read once per class through the series test's loader, which the borrowed helpers
     * rely on.
     */
    @BeforeClass
    public static void readData() throws Exception {
        CarSeriesActivityTest.readData();
    }

    @Test
    public void seriesPriceListOpensTheModelPageWhoseTitleSwitchesTheModel() throws Exception {
        CarModelActivity page = open("101", "2017款 1.6L 手动舒适版");
        // The title is set once the model has loaded, so it is polled for.
        waitUntil("the model's name", () -> "朗逸 2017款 1.6L 手动舒适版".equals(text(page, R.id.titleTV)));
        assertEquals("广州", text(page, R.id.actionRightIV));
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        String[] tabs = {"综述", "优惠", "参配", "点评", "经销商"};
        // The tab order fixes the selectTab indexes used below: 1 is offers, 2 specs, 3 reviews
        // and 4 dealers.
        for (int i = 0; i < tabs.length; i++) assertEquals(tabs[i], pager.getAdapter().getPageTitle(i));
        // 综述: the overview of the 1001 in 广州, sent with the place
        WebView web = (WebView) page.findViewById(R.id.carseries_webview);
        String html = overview(page);
        assertTrue(html.contains("<h1>朗逸 2017款 1.6L 手动舒适版</h1>") && html.contains("厂商指导价 9.99万"));
        String url = shadowOf(web).getLastLoadDataWithBaseURL().baseUrl;
        // The base URL carries the model id, area 1 for 广州, and the device's coordinates.
        assertTrue(url, url.contains("modelId=1001&areaId=1&") && url.contains("&lat=") && url.contains("&lng="));

        // the title lists the series' models; another one reloads the page
        page.findViewById(R.id.titleTV).performClick();
        // The popup is not a child of the page, so it is found through the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView models = (ListView) popup.getContentView().findViewById(R.id.popupwindow_listview);
        List<String> all = Arrays.asList("2017款 1.4TSI DSG豪华版", "2017款 1.6L 手动舒适版", "2017款 1.6L 自动舒适版", "2017款 1.6L 自动风尚版");
        waitUntil("the series' models", () -> texts(models, R.id.car_photo_listview_item_title).equals(all));
        TextView current = (TextView) models.getAdapter().getView(1, null, models).findViewById(R.id.car_photo_listview_item_title);
        // Row 1 is the model being shown, marked in the blue colour resource.
        assertEquals(page.getResources().getColor(R.color.blue), current.getCurrentTextColor());
        models.performItemClick(null, 0, 0);
        assertTrue(text(page, R.id.titleTV).endsWith("2017款 1.4TSI DSG豪华版"));
        // Position 0 is the 1.4TSI, model 1003; its overview reloads asynchronously, so the new
        // base URL is polled for.
        waitUntil("its overview", () -> shadowOf(web).getLastLoadDataWithBaseURL().baseUrl.contains("modelId=1003&"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("厂商指导价 14.59万"));
        // the tabs not opened yet show the chosen model too
        selectTab(page, 2);
        ListView specs = (ListView) page.findViewById(R.id.pinnedheader_listview);
        // table maps each spec name to its values, one per model shown, so a single model gives a
        // one-element list.
        waitUntil("its specs", () -> specs.getAdapter() != null && List.of("1.4").equals(table(specs).get("排量(L)")));
        selectTab(page, 3);
        WebView reviews = webViewOf(page, CarModelCommentFragment.class);
        waitUntil("its reviews", () -> shadowOf(reviews).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(reviews).getLastLoadDataWithBaseURL().data.contains("1.4T动力充沛"));
        selectTab(page, 0);

        // the city button opens the city list
        page.findViewById(R.id.actionRightIV).performClick();
        assertEquals(CityLocationActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void modelTabsShowItsOffersSpecsReviewsAndDealers() throws Exception {
        CarModelActivity page = open("101", "2017款 1.6L 手动舒适版");
        selectTab(page, 1);
        ListView offers = (ListView) page.findViewById(R.id.listView);
        // Tab 1 lists the dealers offering model 1001 in 广州: one row here.
        waitUntil("the 1001's offers in 广州", () -> texts(offers, R.id.tv_item_one_content).equals(List.of("[综合店]广州车之家汽车城")));

        selectTab(page, 2);
        ListView specs = (ListView) page.findViewById(R.id.pinnedheader_listview);
        waitUntil("the specs", () -> specs.getAdapter() != null && specs.getAdapter().getCount() > 0);
        Map<String, List<String>> rows = table(specs);
        assertEquals(List.of("1.6"), rows.get("排量(L)"));
        assertEquals(List.of("手动"), rows.get("变速箱类型"));
        // With a single model shown, the params title bar is hidden and the right action button
        // reads 基本参数.
        assertEquals(View.GONE, page.findViewById(R.id.carserise_params_title_layout).getVisibility());
        assertEquals("基本参数", text(page, R.id.actionRightIV));

        // 点评: the model's reviews, whose pages stay in the tab
        selectTab(page, 3);
        WebView reviews = webViewOf(page, CarModelCommentFragment.class);
        waitUntil("the reviews", () -> shadowOf(reviews).getLastLoadDataWithBaseURL() != null);
        String first = shadowOf(reviews).getLastLoadDataWithBaseURL().data;
        // The first page holds the count and an early review but not 外观大气, which only the next
        // page has.
        assertTrue(first.contains("共4条点评") && first.contains("代步首选，油耗很低") && !first.contains("外观大气"));
        // The 下一页 link loads page two into the same WebView instead of leaving the tab.
        tap(reviews, link(first, "下一页", 0));
        waitUntil("the second page", () -> shadowOf(reviews).getLastLoadDataWithBaseURL().data.contains("外观大气"));

        selectTab(page, 4);
        ListView dealers = (ListView) page.findViewById(R.id.car_dealer_listview);
        // Two 大众 dealers in 广州 are listed for the model.
        waitUntil("广州's 大众 dealers", () -> texts(dealers, R.id.cardealer_item_title).size() == 2);
    }

    @Test
    public void switchReachesTabsOpenedBeforeAndEmptiesOffersOfAModelWithout() throws Exception {
        CarModelActivity page = open("301", "2016款 2.0L 舒适版");
        selectTab(page, 1);
        ListView offers = (ListView) page.findViewById(R.id.listView);
        // Series 301's model 2016款 2.0L has one offer row.
        waitUntil("the 3011's offer", () -> texts(offers, R.id.tv_item_one_content).size() == 1);
        selectTab(page, 2);
        ListView specs = (ListView) page.findViewById(R.id.pinnedheader_listview);
        waitUntil("its specs", () -> specs.getAdapter() != null && List.of("2.0").equals(table(specs).get("排量(L)")));
        // 参配 left: the pager keeps it aside; a switch still reloads it
        selectTab(page, 0);
        page.findViewById(R.id.titleTV).performClick();
        // The title popup lists the series' models again, now for series 301.
        ListView models = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow_listview);
        waitUntil("the series' models", () -> texts(models, R.id.car_photo_listview_item_title).contains("2016款 2.4L 豪华版"));
        models.performItemClick(null, texts(models, R.id.car_photo_listview_item_title).indexOf("2016款 2.4L 豪华版"), 0);
        selectTab(page, 2);
        // The same specs ListView is read after switching back, and its table now holds the 2.4
        // model's values.
        waitUntil("the 3012's specs", () -> List.of("2.4").equals(table(specs).get("排量(L)")));
        assertEquals(List.of("22.98万"), table(specs).get("厂商指导价"));
        // 优惠: the 3012 has no offer, so no row of the 3011 stays beside the hint
        selectTab(page, 1);
        // The hint is the exception view inside DiscountFragment, found through that fragment's
        // view.
        CustomException hint = (CustomException) fragmentOf(page, DiscountFragment.class).getView().findViewById(R.id.exception_view);
        waitUntil("the hint", () -> hint.getExcepitonHitTV().getText().toString().startsWith("您所选的城市,暂无该车型的"));
        // The offers list must be empty, not left holding the earlier model's row.
        assertEquals(List.of(), texts(offers, R.id.tv_item_one_content));
    }

    @Test
    public void modelOverviewLinksRunTheAppsActionsAndTheLoanPageOpens() throws Exception {
        CarModelActivity page = open("101", "2017款 1.6L 手动舒适版");
        WebView web = (WebView) page.findViewById(R.id.carseries_webview);
        String html = overview(page);

        tap(web, link(html, "收藏", 0));
        // Storing the favourite is asynchronous, so the database is polled; then the page is told
        // through the javascript:setSubscribed(1) URL.
        waitUntil("the favourite", () -> InfoSubsDBManager.getInstance(page).isSubCarModelExist("1001"));
        waitUntil("the page told", () -> "javascript:setSubscribed(1)".equals(shadowOf(web).getLastLoadedUrl()));
        tap(web, link(html, "加入对比", 0));
        // The comparison is stored at once, so both checks run without waiting.
        assertTrue(InfoSubsDBManager.getInstance(page).isCarModelContrastExist("1001"));
        assertEquals("javascript:setCompared(1)", shadowOf(web).getLastLoadedUrl());

        // The 询底价 link is tapped only after the title shows that the model's data has loaded.
        waitUntil("the model's price", () -> "朗逸 2017款 1.6L 手动舒适版".equals(text(page, R.id.titleTV)));
        tap(web, link(html, "询底价", 0));
        Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(BargainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("modelId"));
        // The bargain page is started for result with type 3 and the model id.
        assertEquals(3, next.getIntExtra("type", 0));

        tap(web, link(html, "广州车之家汽车城", 0));
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(PriceDealerDetailActivity.class.getName(), next.getComponent().getClassName());
        // The dealer link starts the dealer detail page with dealer 504 and the same model id.
        assertEquals("504", next.getStringExtra("id"));
        assertEquals("1001", next.getStringExtra("modelId"));

        // 贷款购车: the loan partner's page for the model in the city
        tap(web, link(html, "贷款购车", 0));
        next = shadowOf(page).getNextStartedActivity();
        // The loan page is built from the started intent; its WebView loads the partner URL with
        // the series and model ids in it.
        CarBussinessActivity loan = Robolectric.buildActivity(CarBussinessActivity.class, next).setup().get();
        assertEquals("贷款购车", text(loan, R.id.titleTV));
        assertEquals("http://m.carloan.example/choose/r1/sg101-m1001/f3/", shadowOf((WebView) loan.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void priceListPicksAModelForTheLeadForm() throws Exception {
        CarSeriesActivity series = CarSeriesActivityTest.open("101");
        tap((WebView) series.findViewById(R.id.carseries_webview), link(overview(series), "我要优惠", 0));
        Intent intent = shadowOf(series).getNextStartedActivity();
        QueryLowPriceAvtivity form = Robolectric.buildActivity(QueryLowPriceAvtivity.class, intent).setup().get();
        WebView web = (WebView) form.findViewById(R.id.carseries_query_lowprice_webview);
        // The form may load either HTML or a URL, so either counts as loaded; settle then lets its
        // setup finish.
        waitUntil("the form", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null || shadowOf(web).getLastLoadedUrl() != null);
        settle();
        // The choose-car action URL starts the model price list for the series.
        tap(web, "pcaction://choose-car/");
        CarModelPriceListActivity cars = Robolectric.buildActivity(CarModelPriceListActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        ListView list = (ListView) cars.findViewById(R.id.car_model_price_list_activity_listview);
        // by displacement, each with the lowest price in the city
        assertEquals(List.of("1.4L", "1.6L"), texts(list, R.id.pinnedheaderlistview_header));
        List<String> titles = texts(list, R.id.car_model_title);
        assertEquals(List.of("2017款 1.4TSI DSG豪华版", "2017款 1.6L 手动舒适版", "2017款 1.6L 自动舒适版", "2017款 1.6L 自动风尚版"), titles);
        // Each model's lowest price in the city, in the same order as the titles.
        assertEquals(List.of("¥12.89万", "¥9.29万", "¥10.19万", "¥12.09万"), texts(list, R.id.car_model_minprice));
        list.performItemClick(null, titles.indexOf("2017款 1.6L 自动舒适版"), 0);
        settle();
        assertTrue(cars.isFinishing());
        String js = shadowOf(web).getLastLoadedUrl();
        // Choosing a model finishes the list and hands the model to the form's WebView as a setCar
        // call whose first argument is model id 1002.
        assertTrue(js, js.startsWith("javascript:setCar(1002,"));
    }

    // ------------------------------------------------------------------ driving the page

    /** The model page as a model of the series page's price list opens it. */
    public static CarModelActivity open(String seriesId, String modelTitle) throws Exception {
        CarSeriesActivity series = CarSeriesActivityTest.open(seriesId);
        // The model title is a link in the series overview HTML.
        tap((WebView) series.findViewById(R.id.carseries_webview), link(overview(series), modelTitle, 0));
        Intent intent = shadowOf(series).getNextStartedActivity();
        assertEquals(CarModelActivity.class.getName(), intent.getComponent().getClassName());
        CarModelActivity page = Robolectric.buildActivity(CarModelActivity.class, intent).setup().get();
        // Waits for the model page's overview, so callers can read its tabs and links.
        overview(page);
        return page;
    }
}
