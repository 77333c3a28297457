/*
 * Drives the discount tab of the main screen and the discount tab of a series page. Expected
 * counts and series names are computed from data.json by offersOfSeries and seriesWithOffers,
 * which keep an offer only when its dealer is in the city, its model belongs to the series and its
 * deadline is not before today, so the assertions follow the data and the clock rather than fixed
 * numbers. rows yields null for rows whose view is hidden or missing, and present drops those
 * nulls while keeping row order. tap and present are public and static because
 * DiscountDealerDetailTest reuses them.
 */
package cn.com.drabevan.android.browser.module.discount;

import static cn.com.drabevan.android.browser.Screens.settle;
import static cn.com.drabevan.android.browser.Screens.tapRow;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.QueryLowPriceAvtivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

/** The 优惠 tab (DiscountFragment): the "more" row, a series' offers by model, paging, the brand filter. */
public class DiscountFragmentTest extends DealTestBase {

    @Test
    public void moreRowShowsOnlyUnderASeriesWithMoreOffersAndOpensThemByModel() throws Exception {
        ImageLoaderTabActionBarActivity main = openMainTab(1);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Any shown dealer name means the first page of offers has been drawn.
        waitUntil("广州's discounts", () -> list.getAdapter() != null && !present(rows(list, R.id.tv_name)).isEmpty());
        // 朗逸 has four offers in 广州: its third row says so; no other row shows the "more" line
        List<String> more = rows(list, R.id.tv_count);
        // Exactly one row may show the count line, and its number must equal the running offers of
        // series 101 in city 1.
        assertEquals(Arrays.asList("查看该车系更多优惠 （共" + offersOfSeries("1", 101).size() + "个）"), present(more));
        // indexOf of the single shown count finds its row, and the series header sits two
        // positions above it: a count at row 5 means the header at row 3.
        assertEquals("朗逸", rows(list, R.id.pinnedheaderlistview_header).get(more.indexOf(present(more).get(0)) - 2));

        // The tap goes to re_count inside that row, where the adapter attaches the listener.
        tap(list, more.indexOf(present(more).get(0)), R.id.re_count);
        assertEquals("朗逸", text(main, R.id.tv_select_condition));
        // by model now: one header per model of 朗逸 with an offer (biggest cut first), each dealer's offer under it
        waitUntil("朗逸's offers by model", () -> present(rows(list, R.id.pinnedheaderlistview_header))
                .equals(Arrays.asList(title(1003), title(1002), title(1001))));
        assertEquals(Arrays.asList("[4S店]广州骏达大众4S店", "[4S店]广州骏达大众4S店", "[综合店]广州车之家汽车城", "[综合店]广州车之家汽车城"),
                present(rows(list, R.id.tv_item_one_content)));
        // In the model view no row may offer the "more" line.
        assertTrue(present(rows(list, R.id.tv_count)).isEmpty());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextSeriesAndTheBrandFilterNarrowsToTheBrand() throws Exception {
        ImageLoaderTabActionBarActivity main = openMainTab(1);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The first page is complete when five series headers are shown.
        waitUntil("广州's discounts", () -> present(rows(list, R.id.pinnedheaderlistview_header)).size() == 5);
        // Selecting the last row and then feeding the list, cast to its own scroll listener, a
        // touch-scroll followed by idle is how the test makes it load the next page.
        list.setSelection(list.getCount() - 1);
        settle();
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A TreeSet of names is compared with a LinkedHashSet of headers; Set.equals ignores
        // order, and the set also absorbs a header repeated across pages.
        Set<String> all = seriesWithOffers("1", null);
        waitUntil("the second page", () -> new LinkedHashSet<>(present(rows(list, R.id.pinnedheaderlistview_header))).equals(all));

        // 全部品牌 opens the car picker; there 大众, then its first row (all its series)
        main.findViewById(R.id.re_all_brand).performClick();
        CarSelectorActivity picker = next(main, CarSelectorActivity.class);
        AdapterView<?> brands = (AdapterView<?>) picker.findViewById(R.id.brand_pinnedheaderlistview);
        tapRow(brands, R.id.brand_name, "大众");
        AdapterView<?> serials = (AdapterView<?>) picker.findViewById(R.id.car_serial_pinnedheaderlistview);
        waitUntil("大众's series", () -> serials.getAdapter() != null && serials.getAdapter().getCount() > 1);
        // The position adds the list's header views, so it lands on the first data row.
        serials.performItemClick(null, ((ListView) serials).getHeaderViewsCount(), 0);
        // A finishing picker means it has handed its choice back to the main screen.
        assertTrue(picker.isFinishing());
        waitUntil("大众's discounts", () -> new LinkedHashSet<>(present(rows(list, R.id.pinnedheaderlistview_header)))
                .equals(seriesWithOffers("1", 1)));
        assertEquals("大众", text(main, R.id.tv_select_condition));
    }

    @Test
    public void aModelPickedInTheCarPickerListsItsOffersAtEachDealer() throws Exception {
        ImageLoaderTabActionBarActivity main = openMainTab(1);
        ListView list = (ListView) main.findViewById(R.id.listView);
        waitUntil("广州's discounts", () -> !present(rows(list, R.id.tv_name)).isEmpty());
        main.findViewById(R.id.re_all_brand).performClick();
        CarSelectorActivity picker = next(main, CarSelectorActivity.class);
        AdapterView<?> brands = (AdapterView<?>) picker.findViewById(R.id.brand_pinnedheaderlistview);
        tapRow(brands, R.id.brand_name, "大众");
        AdapterView<?> serials = (AdapterView<?>) picker.findViewById(R.id.car_serial_pinnedheaderlistview);
        tapRow(serials, R.id.car_serial_list_name, "朗逸");
        AdapterView<?> models = (AdapterView<?>) picker.findViewById(R.id.car_model_pinnedheaderlistview);
        waitUntil("朗逸's models", () -> rows(models, R.id.carmode_title).contains(title(1002)));
        // rows walks adapter positions, so its index is the position performItemClick takes here.
        models.performItemClick(null, rows(models, R.id.carmode_title).indexOf(title(1002)), 0);
        assertTrue(picker.isFinishing());
        // the model's offers, one row a dealer, under no heading
        waitUntil("1.6L 自动's offers", () -> present(rows(list, R.id.tv_item_one_content))
                .equals(Arrays.asList("[4S店]广州骏达大众4S店", "[综合店]广州车之家汽车城")));
        // The condition line reads the series name, a space and the model's title.
        assertEquals("朗逸 " + title(1002), text(main, R.id.tv_select_condition));
        assertTrue(present(rows(list, R.id.pinnedheaderlistview_header)).isEmpty());
        // One price per dealer, in the same row order as the dealer names above.
        assertEquals(Arrays.asList("10.19万", "10.59万"), present(rows(list, R.id.tv_price)));
    }

    /** The series page's 优惠 tab: the series' offers in the city by model, each 我要优惠 a lead of the series' list. */
    @Test
    public void seriesPageDiscountTabListsTheSeriesOffersByModel() throws Exception {
        ImageLoaderTabActionBarActivity main = openMainTab(0);
        AdapterView<?> brands = (AdapterView<?>) main.findViewById(R.id.brand_pinnedheaderlistview);
        tapRow(brands, R.id.brand_name, "大众");
        AdapterView<?> serials = (AdapterView<?>) main.findViewById(R.id.car_serial_pinnedheaderlistview);
        tapRow(serials, R.id.car_serial_list_name, "朗逸");
        CarSeriesActivity page = next(main, CarSeriesActivity.class);
        ((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(1);
        // settle lets the newly selected page create its list and start loading.
        settle();
        ListView list = (ListView) page.findViewById(R.id.listView);
        waitUntil("朗逸's offers by model", () -> present(rows(list, R.id.pinnedheaderlistview_header))
                .equals(Arrays.asList(title(1003), title(1002), title(1001))));
        assertTrue(present(rows(list, R.id.tv_count)).isEmpty());
        // The series page hides the condition bar that the main tab shows.
        assertEquals(View.GONE, page.findViewById(R.id.ll_top_condition).getVisibility());

        // The tap goes to re_discount in the row of that dealer, not to the row itself.
        tap(list, rows(list, R.id.tv_item_one_content).indexOf("[综合店]广州车之家汽车城"), R.id.re_discount);
        android.content.Intent lead = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(QueryLowPriceAvtivity.class.getName(), lead.getComponent().getClassName());
        assertEquals(2, lead.getIntExtra("type", 0));
        assertEquals("101", lead.getStringExtra("seriesId"));
        assertEquals("504", lead.getStringExtra("dealerId"));
    }

    /** Taps the view id in the row the adapter draws at that position. */
    public static void tap(AdapterView<?> list, int position, int id) throws Exception {
        // getView with no recycled view builds a fresh row bound to the position with its
        // listeners; performClick returns false when no listener is set, which fails the
        // assertion.
        View row = list.getAdapter().getView(position, null, list);
        assertTrue(row.findViewById(id).performClick());
        settle();
    }

    public static List<String> present(List<String> texts) {
        return texts.stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    private static String title(int modelId) {
        // byId throws when no model has this id, because Optional.get is called on an empty
        // result.
        return str(byId("models", modelId), "title");
    }

    /** Running offers of the city's dealers on a series. */
    static List<JsonObject> offersOfSeries(String cityId, int serialId) {
        // Offers are scanned in data order, so the result keeps the file's order.
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : objects("offers")) {
            JsonObject d = byId("dealers", str(o, "dealerId"));
            JsonObject m = byId("models", str(o, "modelId"));
            // Deadlines are compared as strings with LocalDate's ISO text, which orders like dates
            // for yyyy-MM-dd values; an offer whose deadline is today still counts.
            if (str(d, "cityId").equals(cityId) && m.get("serialId").getAsInt() == serialId
                    && str(o, "deadline").compareTo(LocalDate.now().toString()) >= 0) list.add(o);
        }
        return list;
    }

    /** Names of the series (of the brand, if given) with running offers in the city. */
    private static Set<String> seriesWithOffers(String cityId, Integer brandId) {
        // A TreeSet both sorts the names and drops duplicates.
        Set<String> names = new java.util.TreeSet<>();
        for (JsonObject s : objects("series")) {
            // A series reaches its brand only through its manufacturer.
            int brand = byId("manufacturers", str(s, "manufacturerId")).get("brandId").getAsInt();
            // A null brandId keeps every brand; otherwise the Integer is unboxed for the
            // comparison.
            if ((brandId == null || brand == brandId) && !offersOfSeries(cityId, s.get("id").getAsInt()).isEmpty()) {
                names.add(str(s, "name"));
            }
        }
        return names;
    }
}
