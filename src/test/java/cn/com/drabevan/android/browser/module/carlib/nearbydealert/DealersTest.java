package cn.com.drabevan.android.browser.module.carlib.nearbydealert;

import static cn.com.drabevan.android.browser.Screens.fetch;
import static cn.com.drabevan.android.browser.Screens.settle;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.module.bargain.BargainActivity;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.QueryLowPriceAvtivity;
import cn.com.drabevan.android.browser.module.discount.DealTestBase;
import cn.com.drabevan.android.browser.module.discount.DiscountDealerDetailActivity;
import cn.com.drabevan.android.browser.module.discount.PriceDealerDetailActivity;
import cn.com.drabevan.android.browser.module.locationcity.CarModelDealerMapActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.browser.module.tootls.InsuranceCalcActivity;
import cn.com.drabevan.android.common.config.HttpURLs;

import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.junit.Test;

/** Dealers: nearby (by distance, by brand), a dealer's home and its links, profile, promotions, series on sale, map. */
public class DealersTest extends DealTestBase {

    /** 附近车商 in the car library: the located city's dealers nearest first; 选择品牌 narrows them to the brand. */
    @Test
    public void nearbyDealersComeNearestFirstAndTheBrandPickerNarrowsThem() throws Exception {
        NearbyDealertActivity nearby = openNearby();
        ListView list = (ListView) nearby.findViewById(R.id.rl_nd_lv);
        // the stand-in's location is 广州市越秀区 (23.129163, 113.264435)
        assertEquals(Arrays.asList("[4S店]广州本田东风路店", "[综合店]广州车之家汽车城", "[4S店]广州骏达大众4S店", "[4S店]广州广丰天河店"),
                present(rows(list, R.id.dealer_car_name)));
        // Each distance text such as "0.8km" has "km" removed and is parsed as a double, here 0.8.
        List<Double> km = present(rows(list, R.id.dealert_distance)).stream().map(t -> Double.valueOf(t.replace("km", ""))).collect(Collectors.toList());
        List<Double> sorted = new ArrayList<>(km);
        sorted.sort(null);
        // A copy sorted in natural order must equal the original list, so the distances ascend;
        // the nearest dealer is under 1 km.
        assertEquals(sorted, km);
        assertTrue(km.get(0) < 1);
        assertTrue(text(nearby, R.id.current_location_tv).startsWith("当前位置：广州市越秀区"));

        // The action button opens CarSelectorActivity, and choosing 大众 there reloads the list with
        // only the two dealers that sell that brand.
        nearby.findViewById(R.id.actionRightIV).performClick();
        CarSelectorActivity picker = next(nearby, CarSelectorActivity.class);
        AdapterView<?> brands = (AdapterView<?>) picker.findViewById(R.id.brand_pinnedheaderlistview);
        Screens.tapRow(brands, R.id.brand_name, "大众");
        waitUntil("大众's dealers", () -> present(rows(list, R.id.dealer_car_name))
                .equals(Arrays.asList("[综合店]广州车之家汽车城", "[4S店]广州骏达大众4S店")));
        // Row 1's dealer_car_type lists every brand the dealer sells, separated by spaces, not
        // just the brand used as the filter.
        assertEquals("大众 比亚迪", rows(list, R.id.dealer_car_type).get(1));
    }

    /** A dealer's home page: profile, map with its popup, call, promotions (to the lead form), an offer's detail. */
    @Test
    public void dealerHomeLinksOpenProfileMapPromotionsAndOffers() throws Exception {
        DealertMainActivity home = openDealer("广州骏达大众4S店");
        assertEquals("经销商主页", text(home, R.id.titleTV));
        WebView web = (WebView) home.findViewById(R.id.webView);
        // The home URL is HttpURLs.NEARBY_DEALERT_MAIN followed by the areaId and dealerId query,
        // dealerId being 501 for this dealer.
        assertEquals(HttpURLs.NEARBY_DEALERT_MAIN + "areaId=1&dealerId=501", shadowOf(web).getLastLoadedUrl());
        String page = fetch(shadowOf(web).getLastLoadedUrl());

        // Following the getDealerDetail link opens DealerInformationActivity, whose own page is
        // fetched to check the address and the line describing the dealer's business.
        follow(web, link(page, "pcautobuy://getDealerDetail/"));
        DealerInformationActivity info = next(home, DealerInformationActivity.class);
        String profile = fetch(shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(profile.contains("广州市天河区黄埔大道西100号") && profile.contains("4S店 主营大众"));

        follow(web, link(page, "pcautobuy://dealer-map/"));
        CarModelDealerMapActivity map = next(home, CarModelDealerMapActivity.class);
        MapView mapView = (MapView) map.findViewById(R.id.car_model_dealer_map_mapview);
        // MapView reports the centre in microdegrees, so 23125000 is latitude 23.125 and 113330000
        // is longitude 113.33.
        assertEquals(23125000, mapView.getController().getCenter().getLatitudeE6());
        assertEquals(113330000, mapView.getController().getCenter().getLongitudeE6());
        // a tap on the marker at the map's centre shows the dealer's name and address above it
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f - 5);
        assertEquals("广州骏达大众4S店", text(map, R.id.car_model_map_info_content_title));
        assertEquals("广州市天河区黄埔大道西100号", text(map, R.id.car_model_map_info_content_snippet));

        // an offer of the dealer opens its detail
        follow(web, link(page, "pcautobuy://get-promotionDetail/9001"));
        // This link starts DiscountDealerDetailActivity without being finished through next, so
        // the intent itself is inspected: id 9001, modelId 1002.
        Intent offer = shadowOf(home).getNextStartedActivity();
        assertEquals(DiscountDealerDetailActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("9001", offer.getStringExtra("id"));
        assertEquals("1002", offer.getStringExtra("modelId"));

        // 促销优惠: the dealer's offers, newest first; one opens 促销详情, whose 我要优惠 opens the lead form
        follow(web, link(page, "pcautobuy://dealerPromotionList/"));
        PromotionDiscountActivity promotions = next(home, PromotionDiscountActivity.class);
        ListView promos = (ListView) promotions.findViewById(R.id.promotion_discount_listview);
        // Promotions load asynchronously; the wait is for exactly four rows before the first one
        // is read.
        waitUntil("the promotions", () -> promos.getAdapter() != null && promos.getAdapter().getCount() == 4);
        assertEquals("速腾 2017款 1.6L 自动舒适型 送5000元礼包", rows(promos, android.R.id.text1).get(0));
        // Item 0 opens DealertMainActivity again, titled 促销详情 and loading
        // HttpURLs.PROMOTIONAL_DETAILS with marketId 9006.
        promos.performItemClick(null, 0, 0);
        DealertMainActivity promotion = next(promotions, DealertMainActivity.class);
        assertEquals("促销详情", text(promotion, R.id.titleTV));
        WebView promoWeb = (WebView) promotion.findViewById(R.id.webView);
        assertEquals(HttpURLs.PROMOTIONAL_DETAILS + "marketId=9006", shadowOf(promoWeb).getLastLoadedUrl());
        follow(promoWeb, link(fetch(shadowOf(promoWeb).getLastLoadedUrl()), "pcautobuy://auto-get-promotion/"));
        // The auto-get-promotion link on the promotion page starts QueryLowPriceAvtivity with type
        // 30 and modelId 1031.
        Intent lead = shadowOf(promotion).getNextStartedActivity();
        assertEquals(QueryLowPriceAvtivity.class.getName(), lead.getComponent().getClassName());
        assertEquals(30, lead.getIntExtra("type", 0));
        assertEquals("1031", lead.getStringExtra("modelId"));
    }

    /** 在售车型 of a series at the dealer: offers open their detail, others the dealer's quote, with its bargain link. */
    @Test
    public void seriesOnSaleListsTheModelsAndAModelWithoutOfferOpensTheDealersQuote() throws Exception {
        DealertMainActivity home = openDealer("广州骏达大众4S店");
        WebView web = (WebView) home.findViewById(R.id.webView);
        // The saleSerial link carries dealerId 501 and serialId 102 and opens
        // AtSaleCarSerialsActivity for that series.
        follow(web, link(fetch(shadowOf(web).getLastLoadedUrl()), "pcautobuy://saleSerial/?dealerId=501&serialId=102"));
        AtSaleCarSerialsActivity onSale = next(home, AtSaleCarSerialsActivity.class);
        ListView list = (ListView) onSale.findViewById(R.id.pinnered_head_listview);
        waitUntil("帕萨特's models", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("帕萨特", text(onSale, R.id.car_serials_name));
        assertEquals(Arrays.asList("2017款 1.8TSI DSG尊荣版", "2017款 2.0TSI DSG至尊版"), present(rows(list, R.id.car_name_type)));
        assertEquals(Arrays.asList("16.99万", "22.99万"), present(rows(list, R.id.present_price_tv)));
        assertEquals("↓2.00万", rows(list, R.id.discount_tv).get(0));

        // Row 0 has an offer, so its item starts DiscountDealerDetailActivity with id 9005 rather
        // than the quote screen.
        tapRow(list, 0, R.id.atsale_carmodel_item);
        Intent offer = shadowOf(onSale).getNextStartedActivity();
        assertEquals(DiscountDealerDetailActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("9005", offer.getStringExtra("id"));

        // Row 1 (model 1022) has no offer, so it opens PriceDealerDetailActivity instead.
        tapRow(list, 1, R.id.atsale_carmodel_item);
        PriceDealerDetailActivity quote = next(onSale, PriceDealerDetailActivity.class);
        WebView quoteWeb = (WebView) quote.findViewById(R.id.webView);
        assertEquals(HttpURLs.URL_PRICE_DETAIL + "dealerId=501&modelId=1022&serialId=102&areaId=1&v=", 
                shadowOf(quoteWeb).getLastLoadedUrl().replaceAll("&v=.*", "&v="));
        String page = fetch(shadowOf(quoteWeb).getLastLoadedUrl());
        assertTrue(page.contains("帕萨特 2017款 2.0TSI DSG至尊版") && page.contains("报价22.99万"));
        // Each link on the quote page starts a different screen, and each is checked through the
        // last started intent and its extras.
        follow(quoteWeb, link(page, "pcautobuy://auto-ask-price/"));
        Intent bargain = shadowOf(quote).getNextStartedActivity();
        assertEquals(BargainActivity.class.getName(), bargain.getComponent().getClassName());
        assertEquals(16, bargain.getIntExtra("type", 0));
        assertEquals("1022", bargain.getStringExtra("modelId"));
        follow(quoteWeb, link(page, "pcautobuy://auto-get-promotion/"));
        Intent lead = shadowOf(quote).getNextStartedActivity();
        assertEquals(QueryLowPriceAvtivity.class.getName(), lead.getComponent().getClassName());
        assertEquals(24, lead.getIntExtra("type", 0));
        follow(quoteWeb, link(page, "pcautobuy://auto-calculator/"));
        Intent calc = shadowOf(quote).getNextStartedActivity();
        assertEquals(InsuranceCalcActivity.class.getName(), calc.getComponent().getClassName());
        assertEquals("帕萨特 2017款 2.0TSI DSG至尊版", calc.getStringExtra("name"));
        assertEquals("22.99", calc.getStringExtra("price"));
        follow(quoteWeb, link(page, "pcautobuy://dealer-map/"));
        Intent map = shadowOf(quote).getNextStartedActivity();
        assertEquals(CarModelDealerMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("广州市天河区黄埔大道西100号", map.getStringExtra("address"));

        // 询底价 on a model: the bargain screen for the model at this dealer
        tapRow(list, 1, R.id.ask_low_price);
        Intent ask = shadowOf(onSale).getNextStartedActivity();
        assertEquals(BargainActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(29, ask.getIntExtra("type", 0));
        assertEquals("501", ask.getStringExtra("dealerId"));
    }

    public static NearbyDealertActivity openNearby() throws Exception {
        // Tab 0 of the main screen holds the nearby-dealers entry.
        ImageLoaderTabActionBarActivity main = openMainTab(0);
        main.findViewById(R.id.nearby_dealert_ll).performClick();
        NearbyDealertActivity nearby = next(main, NearbyDealertActivity.class);
        ListView list = (ListView) nearby.findViewById(R.id.rl_nd_lv);
        // Waits until at least one non-null dealer name is shown, so callers get a list that has
        // already loaded.
        waitUntil("the nearby dealers", () -> !present(rows(list, R.id.dealer_car_name)).isEmpty());
        return nearby;
    }

    public static DealertMainActivity openDealer(String name) throws Exception {
        NearbyDealertActivity nearby = openNearby();
        ListView list = (ListView) nearby.findViewById(R.id.rl_nd_lv);
        // Only dealers listed with the "[4S店]" prefix can be found by name; the index is taken
        // from the unfiltered rows list so that it matches the adapter position.
        list.performItemClick(null, rows(list, R.id.dealer_car_name).indexOf("[4S店]" + name), 0);
        return next(nearby, DealertMainActivity.class);
    }

    static List<String> present(List<String> texts) {
        // Drops null entries that rows may return and keeps the order of the rest.
        return texts.stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    private static void tapRow(ListView list, int row, int id) throws Exception {
        // A fresh row view is built through the adapter with no convertView, rather than using the
        // on-screen child.
        View v = list.getAdapter().getView(row, null, list);
        // performClick returns true only if a click listener ran, so a row without a listener on
        // that view fails here.
        assertTrue(v.findViewById(id).performClick());
        settle();
    }

    private static void tap(View v, float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The down and up events share downTime t, with the up 50 ms later at the same point; they
        // go straight to the view's dispatchTouchEvent and then the screen settles.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }
}
