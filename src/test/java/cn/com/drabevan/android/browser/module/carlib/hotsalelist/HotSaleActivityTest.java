/*
 * Tests the sales ranking screen opened from the main screen's sales entry. What each ViewPager
 * page lists is compared with a ranking computed from Screens.data(). ranked keeps the series
 * whose level appears under the class key in hotSaleTypes and that have a figure for the month,
 * best seller first. names reads the car-name column and drops null rows. list finds a tab's page
 * by its left offset and waits until the list is either filled or hidden.
 */
package cn.com.drabevan.android.browser.module.carlib.hotsalelist;

import static cn.com.drabevan.android.browser.Screens.main;
import static cn.com.drabevan.android.browser.Screens.next;
import static cn.com.drabevan.android.browser.Screens.objects;
import static cn.com.drabevan.android.browser.Screens.rows;
import static cn.com.drabevan.android.browser.Screens.str;
import static cn.com.drabevan.android.browser.Screens.text;
import static cn.com.drabevan.android.browser.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivity;
import cn.com.drabevan.android.browser.widget.sectionlist.SlidingLayer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

/** 销量排行榜 (HotSaleActivity): a tab per car class, the month picker, each series opening its page. */
public class HotSaleActivityTest extends AppTestBase {

    private HotSaleActivity ranking;

    @Before
    public void openFromTheCarLibrary() throws Exception {
        android.app.Activity main = main();
        main.findViewById(R.id.sales_list_ll).performClick();
        ranking = next(main, HotSaleActivity.class);
    }

    @Test
    public void eachClassListsItsSeriesByTheLatestMonthsSales() throws Exception {
        assertEquals(ranking.getString(R.string.hot_sale_list_text), text(ranking, R.id.titleTV));
        // The month label is filled after a load; the lists are read only once it shows the latest
        // month.
        Screens.waitUntil("the latest month", () -> text(ranking, R.id.actionRightIV).equals("2017年5月"));
        AdapterView<?> sedans = list(0);
        // Tab 0 holds the class keyed "76" in hotSaleTypes.
        assertEquals(ranked("76", "2017-05"), names(sedans));
        assertTrue(rows(sedans, R.id.salesTV).contains("月销量：36852辆"));
        assertTrue(rows(sedans, R.id.discountPriceTV).contains("9.99万起"));

        sedans.performItemClick(null, 1, 0); // under the pull header: the best seller
        // The tap starts CarSeriesActivity with the series name and id as string extras.
        Intent series = shadowOf(ranking).getNextStartedActivity();
        assertEquals(CarSeriesActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("朗逸", series.getStringExtra("carSerialName"));
        assertEquals("101", series.getStringExtra("carSerialId"));

        ((ViewPager) ranking.findViewById(R.id.hotsale_viewpager)).setCurrentItem(1);
        Screens.settle();
        // Tab 1 holds the class keyed "110".
        assertEquals(ranked("110", "2017-05"), names(list(1)));
    }

    @Test
    public void theMonthPickerShowsAnEarlierMonthAndSaysWhenAMonthHasNoRanking() throws Exception {
        Screens.waitUntil("the latest month", () -> text(ranking, R.id.actionRightIV).equals("2017年5月"));
        // Tapping the month label opens the sliding layer. For 2017 it lists only January to May.
        ranking.findViewById(R.id.actionRightIV).performClick();
        Screens.settle();
        assertTrue(((SlidingLayer) ranking.findViewById(R.id.year_month_sliding)).isOpened());
        ViewGroup months = (ViewGroup) ranking.findViewById(R.id.month_layout);
        assertEquals(Arrays.asList("1月", "2月", "3月", "4月", "5月"), texts(months));
        // Child 3 is 4月, so the label becomes 2017年4月 and tab 0 reloads with April's ranking.
        months.getChildAt(3).performClick();
        Screens.settle();
        assertEquals("2017年4月", text(ranking, R.id.actionRightIV));
        Screens.waitUntil("April", () -> names(list(0)).equals(ranked("76", "2017-04")));

        // the year before: twelve months, none ranked in the data
        ranking.findViewById(R.id.actionRightIV).performClick();
        Screens.settle();
        // The left arrow moves the picker to the previous year, which shows all twelve months.
        ranking.findViewById(R.id.rl_left_iv).performClick();
        assertEquals("2016年", text(ranking, R.id.rl_year_tv));
        assertEquals(12, months.getChildCount());
        months.getChildAt(0).performClick();
        // The empty-state view is looked up in the list's parent and becomes visible when the
        // month has no ranking.
        View empty = ((View) list(0).getParent()).findViewById(R.id.hot_sale_exception);
        Screens.waitUntil("no ranking", () -> empty.getVisibility() == View.VISIBLE);
        assertTrue(texts(empty).contains("抱歉，该榜单暂时无数据"));
    }

    private AdapterView<?> list(int tab) throws Exception {
        ViewPager pager = (ViewPager) ranking.findViewById(R.id.hotsale_viewpager);
        // Pager children need not be in tab order. A page's left edge equals its tab index times
        // the pager width, so tab 1 sits at one width.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == tab * pager.getWidth()) {
                AdapterView<?> list = (AdapterView<?>) page.findViewById(R.id.hotsale_listview);
                // A hidden list means the empty state is showing; otherwise the wait lasts until
                // at least one name is listed.
                Screens.waitUntil("the ranking", () -> list.getVisibility() != View.VISIBLE || !names(list).isEmpty());
                return list;
            }
        }
        throw new AssertionError("no page " + tab);
    }

    private static List<String> names(AdapterView<?> list) throws Exception {
        // A copy is made so that null entries, rows without a car name, can be removed without
        // touching the helper's result.
        List<String> names = new ArrayList<>(rows(list, R.id.carNameTV));
        names.removeIf(Objects::isNull);
        return names;
    }

    /** The series of the levels of the list type that sold in the month, best seller first. */
    private static List<String> ranked(String type, String month) throws Exception {
        JsonObject data = Screens.data();
        JsonArray levels = data.getAsJsonObject("hotSaleTypes").getAsJsonArray(type);
        return objects(data, "series").stream()
                .filter(s -> levels.toString().contains("\"" + str(s, "jb") + "\"") && s.getAsJsonObject("sales").has(month))
                .sorted(Comparator.comparingInt((JsonObject s) -> s.getAsJsonObject("sales").get(month).getAsInt()).reversed())
                .map(s -> str(s, "name")).collect(Collectors.toList());
    }
}
