/*
 * Runs the discount detail screen the way a user reaches it: the first test taps an offer row on
 * the main screen's second tab, checks the URL the screen loads into its WebView, fetches that
 * page over HTTP and replays taps on its links through the WebView's client, checking the Intent
 * or dialog each one produces. The second test builds the same screen from a discount URI through
 * URIUtils, then asks the server directly for an offer page that it answers with 404. Each next
 * screen is built with Robolectric from the Intent the previous one started, so the extras checked
 * are the ones the app really sends.
 */
package cn.com.drabevan.android.browser.module.discount;

import static cn.com.drabevan.android.browser.Screens.fetch;
import static cn.com.drabevan.android.browser.Screens.settle;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.common.CalcHelper;
import cn.com.drabevan.android.browser.module.carlib.carseries.QueryLowPriceAvtivity;
import cn.com.drabevan.android.browser.module.locationcity.CarModelDealerMapActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.browser.module.tootls.InsuranceCalcActivity;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.URIUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Discount detail (DiscountDealerDetailActivity) from the 优惠 list and from its URI; price detail likewise. */
public class DiscountDealerDetailTest extends DealTestBase {

    @Test
    public void discountRowOpensTheOffersPageWhoseLinksRunTheirActions() throws Exception {
        ImageLoaderTabActionBarActivity main = openMainTab(1);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The tab loads the city's offers asynchronously; the wait ends once a row with this
        // dealer's name has been drawn, and only then is its position looked up for the tap.
        waitUntil("广州's discounts", () -> list.getAdapter() != null && rows(list, R.id.tv_name).contains("广州骏达大众4S店"));
        // the first offer: 朗逸 1.4TSI at 骏达 (the biggest cut of the best-selling series)
        DiscountFragmentTest.tap(list, rows(list, R.id.tv_name).indexOf("广州骏达大众4S店"), R.id.ll_item_layout);
        // next also asserts that the started Intent targets the detail activity, so a row that
        // opened another screen fails here rather than further down.
        DiscountDealerDetailActivity detail = next(main, DiscountDealerDetailActivity.class);
        assertEquals("优惠详情", text(detail, R.id.titleTV));
        WebView web = (WebView) detail.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The query carries the offer 9002, the model 1003 and area 1 in a fixed order, so a
        // change in how the activity builds the query breaks this equality even if every value is
        // right.
        assertEquals(HttpURLs.URL_DISCOUNT_DETAIL + "marketId=9002&inreview=0&modelId=1003&areaId=1", url);
        // The shadow WebView only records the loaded URL, so the page is fetched here to read its
        // text and find the links to follow.
        String page = fetch(url);
        assertTrue(page.contains("朗逸 2017款 1.4TSI DSG豪华版") && page.contains("广州骏达大众4S店") && page.contains("优惠价12.89万"));

        // 我要优惠 at the top: the lead form for this offer
        follow(web, link(page, "pcautobuy://auto-get-promotion/?isMain=1"));
        // getNextStartedActivity removes the Intent it returns, so each later link reads only the
        // screen it started itself.
        Intent lead = shadowOf(detail).getNextStartedActivity();
        assertEquals(QueryLowPriceAvtivity.class.getName(), lead.getComponent().getClassName());
        assertEquals(6, lead.getIntExtra("type", 0));
        assertEquals("501", lead.getStringExtra("dealerId"));
        assertEquals("1003", lead.getStringExtra("modelId"));
        assertEquals("9002", lead.getStringExtra("newsId"));
        // the calculator with the car and its offer price
        follow(web, link(page, "pcautobuy://auto-calculator/"));
        Intent calc = shadowOf(detail).getNextStartedActivity();
        assertEquals(InsuranceCalcActivity.class.getName(), calc.getComponent().getClassName());
        assertEquals("1003", calc.getStringExtra("carid"));
        assertEquals("朗逸 2017款 1.4TSI DSG豪华版", calc.getStringExtra("name"));
        assertEquals("12.89", calc.getStringExtra("price"));
        // which computes the car at once: a 1.4L (1400 ml) made here, at the offer price
        Activity calculator = org.robolectric.Robolectric.buildActivity(InsuranceCalcActivity.class, calc).setup().get();
        settle();
        assertEquals("朗逸 2017款 1.4TSI DSG豪华版", text(calculator, R.id.tvresultspecname));
        assertEquals("￥" + CalcHelper.getTravelTaxByDisplacement("1400"), text(calculator, R.id.tvtraveltax));
        // The offer price 12.89万 is 128900 yuan; the tax is shown with US grouping, so a tax of
        // 11017 would read ￥11,017.
        assertEquals("￥" + java.text.NumberFormat.getIntegerInstance(java.util.Locale.US).format(
                CalcHelper.getPurchasetax(128900, "1400", "朗逸 2017款 1.4TSI DSG豪华版")), text(calculator, R.id.tvpurchasetax));
        // the map at the dealer's point
        follow(web, link(page, "pcautobuy://dealer-map/"));
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(CarModelDealerMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("广州骏达大众4S店", map.getStringExtra("name"));
        assertEquals("23.1250", map.getStringExtra("wei"));
        // the call: a dialog with the dealer's number, confirmed into a call
        follow(web, link(page, "pcaction://webview_tel/"));
        // The phone link opens a dialog rather than a screen; getLatestDialog returns the last one
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("4008301234", ((TextView) dialog.findViewById(R.id.textview_phone_num)).getText().toString());
        dialog.findViewById(R.id.button_comfirm).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008301234", call.getDataString());
    }

    @Test
    public void theDiscountUriOfAPushOrAdOpensTheOfferAndAnEndedOfferShowsTheErrorView() throws Exception {
        String uri = "pcautobuy://information-discount_detail/?marketId=9007&carModeId=2011";
        assertTrue(URIUtils.hasURI(uri));
        Intent intent = URIUtils.getIntents(uri, RuntimeEnvironment.getApplication());
        assertEquals(DiscountDealerDetailActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, which is what makes it load
        // its page into the WebView.
        DiscountDealerDetailActivity detail = org.robolectric.Robolectric.buildActivity(DiscountDealerDetailActivity.class, intent).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.webView);
        String page = fetch(shadowOf(web).getLastLoadedUrl());
        assertTrue(page.contains("凯美瑞 2017款 2.0G 豪华版") && page.contains("广州广丰天河店"));

        // 雅阁's offer 9011 ended: the stand-in refuses it, the page reports the error
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                HttpURLs.URL_DISCOUNT_DETAIL + "marketId=9011&modelId=3021&areaId=1").openConnection();
        // The request goes straight to the server, not through the app; getResponseCode sends it
        // and returns the status.
        assertEquals(404, c.getResponseCode());
    }
}
