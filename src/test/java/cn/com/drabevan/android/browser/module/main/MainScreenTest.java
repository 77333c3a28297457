package cn.com.drabevan.android.browser.module.main;

import static cn.com.drabevan.android.browser.Screens.settle;
import static cn.com.drabevan.android.browser.Screens.str;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.module.carlib.mycarlib.CarModelContrastActivity;
import cn.com.drabevan.android.browser.module.discount.DiscountFragment;
import cn.com.drabevan.android.browser.module.findcar.FindCarMainFragment;
import cn.com.drabevan.android.browser.module.helpcar.ChooseHelpCarActivity;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.module.personal.LoginActivity;
import cn.com.drabevan.android.browser.module.personal.PersonalFragment;
import cn.com.drabevan.android.browser.module.tootls.InsuranceCalcActivity;
import cn.com.drabevan.android.browser.module.tootls.ToolsFragment;
import cn.com.drabevan.android.browser.widget.sectionlist.SlidingLayer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen (ImageLoaderTabActionBarActivity) and its four tabs 找车 / 优惠 / 工具 / 我的, driven like a user
 * against the server stand-in; the expected values come from the stand-in's data.json.
 */
public class MainScreenTest extends AppTestBase {

    /**
     * Read once per class in readData and shared by every test.
     */
    private static JsonObject data;

    /**
     * The controller is kept so pause and resume can make the screen reread the city just picked.
     */
    private ActivityController<ImageLoaderTabActionBarActivity> controller;
    private ImageLoaderTabActionBarActivity main;

    @BeforeClass
    public static void readData() throws Exception {
        data = Screens.data();
    }

    @Test
    public void mainScreenHostsFourTabsAndJumpExtraOpensDiscountTab() throws Exception {
        open(null);
        assertTrue(currentFragment() instanceof FindCarMainFragment);
        // each tab's indicator carries its title beside its image (under Robolectric the indicators sit in the TabHost)
        TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
        List<String> titles = new ArrayList<>();
        // Child 0 is skipped, and the four indicators follow it in tab order.
        for (int i = 1; i < host.getChildCount(); i++) {
            titles.add(((TextView) host.getChildAt(i).findViewById(R.id.tab_title)).getText().toString());
        }
        assertEquals(Arrays.asList("找车", "优惠", "工具", "我的"), titles);
        Class<?>[] tabs = {FindCarMainFragment.class, DiscountFragment.class, ToolsFragment.class, PersonalFragment.class};
        // The walk runs from last to first because setCurrentTab does nothing for the tab already
        // shown. Starting at 0 would test nothing there, and this order ends back on 找车.
        for (int i = tabs.length - 1; i >= 0; i--) {
            selectTab(i);
            assertEquals(tabs[i], currentFragment().getClass());
        }

        // what the launcher's ad and the car pages send: jumpType=jumpMainTab opens the main screen on 优惠
        open("jumpMainTab");
        // Each tab's tag is its fragment's simple class name.
        assertEquals(DiscountFragment.class.getSimpleName(),
                ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertTrue(currentFragment() instanceof DiscountFragment);
        assertEquals("优惠", text(R.id.action_title_tv));
    }

    @Test
    public void carLibListsBrandsAndATappedBrandOpensItsSeries() throws Exception {
        open(null);
        AdapterView<?> brandList = (AdapterView<?>) main.findViewById(R.id.brand_pinnedheaderlistview);
        waitUntil("the brand list", () -> brandList.getAdapter() != null && !rows(brandList, R.id.brand_name).isEmpty());
        List<String> hot = new ArrayList<>();
        for (JsonElement b : data.getAsJsonArray("brands")) {
            // Hot brands keep their order in data.json.
            if (b.getAsJsonObject().get("hot").getAsBoolean()) hot.add(str(b, "name"));
        }
        // the hot brands come with the banner answer
        waitUntil("the hot brands", () -> hotBrands(brandList).equals(hot));
        // A–Z: brands by initial, then id, under one header per initial
        List<JsonObject> brands = objects("brands");
        // Brands are sorted by the initial as text, then by the numeric id, so "10" comes after
        // "9".
        brands.sort(Comparator.comparing((JsonObject b) -> str(b, "index")).thenComparing(b -> b.get("id").getAsInt()));
        assertEquals(brands.stream().map(b -> str(b, "name")).collect(Collectors.toList()), rows(brandList, R.id.brand_name));
        List<String> headers = new ArrayList<>(Arrays.asList("热门品牌"));
        // distinct keeps each initial's first place, giving one header per initial in list order.
        headers.addAll(brands.stream().map(b -> str(b, "index")).distinct().collect(Collectors.toList()));
        assertEquals(headers, rows(brandList, R.id.pinnedheaderlistview_header));

        // tap 大众: the series layer opens with its series on sale, by manufacturer; 停售 switches to the others
        int position = rows(brandList, R.id.brand_name, true).indexOf("大众");
        brandList.performItemClick(null, position, 0);
        SlidingLayer layer = (SlidingLayer) main.findViewById(R.id.car_serial_sliding);
        AdapterView<?> serials = (AdapterView<?>) main.findViewById(R.id.car_serial_pinnedheaderlistview);
        waitUntil("大众's series", () -> serials.getAdapter() != null && serials.getAdapter().getCount() > 0);
        assertTrue(layer.isOpened());
        assertEquals(seriesOfBrand("大众", true), rows(serials, R.id.car_serial_list_name));
        main.findViewById(R.id.stop_sale).performClick();
        waitUntil("大众's series off sale", () -> rows(serials, R.id.car_serial_list_name).equals(seriesOfBrand("大众", false)));
    }

    @Test
    public void findCarCountFollowsTheChosenConditions() throws Exception {
        open(null);
        main.findViewById(R.id.tv_find_car_condition).performClick();
        TextView result = (TextView) main.findViewById(R.id.resultTv);
        // With no condition, every series with a model on sale counts.
        waitUntil("the first count", () -> result.getText().toString().equals(count(m -> true)));

        tapOption(R.id.bsxGridView, "手动");
        // Models store 手动 as bsx "sd".
        waitUntil("手动", () -> result.getText().toString().equals(count(m -> str(m, "bsx").equals("sd"))));
        // no manual MPV in the data: the option is greyed out
        assertFalse(option(R.id.jbGridView, "MPV").isEnabled());
        tapOption(R.id.jbGridView, "SUV");
        waitUntil("手动 SUV", () -> result.getText().toString()
                .equals(count(m -> str(m, "bsx").equals("sd") && jb(m).equals("suv"))));
        tapOption(R.id.bsxGridView, "手动"); // a second tap clears the choice
        waitUntil("SUV", () -> result.getText().toString().equals(count(m -> jb(m).equals("suv"))));
    }

    @Test
    public void discountTabListsTheCitysDiscountsInTheChosenOrder() throws Exception {
        open(null);
        selectTab(1);
        AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.listView);
        waitUntil("广州's discounts", () -> list.getAdapter() != null && !rows(list, R.id.tv_name).isEmpty());
        assertEquals("广州", text(R.id.action_right_tv));
        // The shown dealers need only be among the city's dealers, not all of them.
        assertTrue(dealersOf("1").containsAll(rows(list, R.id.tv_name)));
        List<String> byCut = seriesByBiggestCut("1");
        assertTrue(byCut.containsAll(rows(list, R.id.pinnedheaderlistview_header)));
        // At most five series headers are shown. For example, eight series with offers show five.
        assertEquals(Math.min(5, byCut.size()), rows(list, R.id.pinnedheaderlistview_header).size());

        assertEquals("全部品牌", text(R.id.tv_select_condition));
        assertEquals("综合排序", text(R.id.tv_sort_condition));

        // sort 降幅最大: the series with the biggest cut comes first
        main.findViewById(R.id.ll_popuwindow_show).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<String> options = new ArrayList<>();
        for (int id : new int[] {R.id.tv_default_sort, R.id.tv_downmax_sort, R.id.tv_pricemin_sort, R.id.tv_new_sort}) {
            options.add(((TextView) popup.getContentView().findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList("综合排序", "降幅最大", "价格最低", "最新发布"), options);
        popup.getContentView().findViewById(R.id.tv_downmax_sort).performClick();
        // After sorting, the headers are the top of byCut, cut to five.
        waitUntil("the new order", () -> rows(list, R.id.pinnedheaderlistview_header).equals(byCut.subList(0, Math.min(5, byCut.size()))));
        assertEquals("降幅最大", text(R.id.tv_sort_condition));

        // another city, picked in the city list the 广州 button opens: its discounts, same order
        main.findViewById(R.id.action_right_tv).performClick();
        pickCity(shadowOf(main).getNextStartedActivity(), "北京");
        controller.pause().resume();
        // The whole list is compared, which holds only while 北京 has at most five series with
        // offers.
        waitUntil("北京's discounts", () -> rows(list, R.id.pinnedheaderlistview_header).equals(seriesByBiggestCut("2")));
        assertEquals("北京", text(R.id.action_right_tv));
        assertTrue(dealersOf("2").containsAll(rows(list, R.id.tv_name)));
    }

    @Test
    public void toolsEntriesOpenTheirScreens() throws Exception {
        open(null);
        selectTab(2);
        // the four entries share one Intent object: check each right after its tap
        main.findViewById(R.id.insuranceCalcLL).performClick();
        assertStarted(InsuranceCalcActivity.class, "Insurance");
        main.findViewById(R.id.buyCarCalcLL).performClick();
        assertStarted(InsuranceCalcActivity.class, "BuyCar");
        main.findViewById(R.id.carContrastLL).performClick();
        assertStarted(CarModelContrastActivity.class, null);
        main.findViewById(R.id.carHelpcarLL).performClick();
        assertStarted(ChooseHelpCarActivity.class, null);
    }

    @Test
    public void personalTabOffersLoginAndShowsTheCurrentCity() throws Exception {
        open(null);
        selectTab(3);
        assertEquals("登录/注册", text(R.id.tv_username));
        // The default city is 广州, whose city id in data.json is "1"; 北京 is "2".
        assertEquals("广州", text(R.id.rl_xzcs_tv));
        main.findViewById(R.id.click_zone).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.rl_choose_city).performClick();
        pickCity(shadowOf(main).getNextStartedActivity(), "深圳");
        controller.pause().resume();
        settle();
        assertEquals("深圳", text(R.id.rl_xzcs_tv));
    }

    // ------------------------------------------------------------------ driving the app

    /**
     * Starts the app at the launcher and follows it to the main screen; with jumpType, the main screen gets the
     * extra the launcher's ad and the car pages send.
     */
    private void open(String jumpType) throws Exception {
        controller = Screens.launch(jumpType);
        main = controller.get();
    }

    /** Selects a tab through the tab host (under Robolectric its indicators take no clicks). */
    private void selectTab(int index) throws Exception {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        settle();
    }

    private Fragment currentFragment() {
        return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** The city list the app opened: taps the named city, which stores it and closes the list. */
    private void pickCity(Intent intent, String name) throws Exception {
        assertEquals(CityLocationActivity.class.getName(), intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(CityLocationActivity.class, intent).setup().get();
        AdapterView<?> cities = (AdapterView<?>) picker.findViewById(R.id.city_switch_listView);
        waitUntil("the city list", () -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
        int position = -1;
        // The loop stops at the first row that ends with the name.
        for (int i = 0; i < cities.getAdapter().getCount() && position < 0; i++) {
            // a row reads "B    北京"
            if (texts(cities.getAdapter().getView(i, null, cities)).stream().anyMatch(t -> t.endsWith(" " + name))) position = i;
        }
        assertTrue(name + " in the city list", position >= 0);
        cities.performItemClick(null, position, 0);
        settle();
        assertTrue(picker.isFinishing());
    }

    /** The screen and the "Type" extra of the last Intent the main screen started. */
    private void assertStarted(Class<?> screen, String type) {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // A null type skips the extra check, for screens that get none.
        if (type != null) assertEquals(type, started.getStringExtra("Type"));
    }

    /** The option of a condition grid with that name, as the grid draws it. */
    private View option(int gridId, String name) {
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(gridId);
        // Every cell is built from the adapter, shown or not, so its enabled state comes fresh
        // from the adapter.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) cell.findViewById(R.id.parameterNameTv)).getText().toString())) return cell;
        }
        throw new AssertionError("no option " + name);
    }

    private void tapOption(int gridId, String name) {
        // performClick is false when the cell has no click listener, for example a greyed-out
        // option.
        assertTrue(name + " selectable", option(gridId, name).performClick());
    }

    /** The visible texts of view id in each row of the list, as its adapter draws them (the header rows included). */
    private static List<String> rows(AdapterView<?> list, int id) {
        return rows(list, id, false);
    }

    /** With keepPositions, one entry per row (null where the row has no visible such text). */
    private static List<String> rows(AdapterView<?> list, int id, boolean keepPositions) {
        Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        // A list without an adapter yields an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View t = adapter.getView(i, null, (ViewGroup) list).findViewById(id);
            // A hidden or gone view, or one that is not a TextView, counts as no text.
            boolean shown = t instanceof TextView && t.getVisibility() == View.VISIBLE;
            if (shown || keepPositions) out.add(shown ? ((TextView) t).getText().toString() : null);
        }
        return out;
    }

    private static List<String> hotBrands(AdapterView<?> brandList) {
        List<String> names = new ArrayList<>();
        for (int id : new int[]{R.id.hot_name1, R.id.hot_name2, R.id.hot_name3, R.id.hot_name4, R.id.hot_name5}) {
            // The five hot slots per row may be blank, and blanks are skipped.
            for (String name : rows(brandList, id)) if (!name.isEmpty()) names.add(name);
        }
        return names;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            // Texts are collected depth-first, parent before children.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ expectations from data.json

    private static List<JsonObject> objects(String key) {
        return Screens.objects(data, key);
    }

    private static JsonObject byId(String key, String id) {
        // get() throws when no object has that id, which fails the test.
        return objects(key).stream().filter(o -> str(o, "id").equals(id)).findFirst().get();
    }

    private static String jb(JsonObject model) {
        return str(byId("series", str(model, "serialId")), "jb");
    }

    /** The series of a brand, manufacturer by manufacturer, on sale (sellStatus 3 or 4) or not. */
    private static List<String> seriesOfBrand(String brand, boolean onSale) {
        String brandId = objects("brands").stream().filter(b -> str(b, "name").equals(brand)).findFirst().map(b -> str(b, "id")).get();
        List<String> names = new ArrayList<>();
        for (JsonObject m : objects("manufacturers")) {
            if (!str(m, "brandId").equals(brandId)) continue;
            for (JsonObject s : objects("series")) {
                int status = s.get("sellStatus").getAsInt();
                // Only sellStatus 3 or 4 counts as on sale. A series is listed under its
                // manufacturer, and manufacturers keep their data.json order.
                if (str(s, "manufacturerId").equals(str(m, "id")) && (status == 3 || status == 4) == onSale) names.add(str(s, "name"));
            }
        }
        return names;
    }

    /** The count line for the series with a model on sale that meets the condition. */
    private static String count(Predicate<JsonObject> condition) {
        // Series ids are counted once each: two matching models of one series give 1.
        long n = objects("models").stream().filter(m -> str(m, "status").equals("在售") && condition.test(m))
                .map(m -> str(m, "serialId")).distinct().count();
        return "有" + n + "款车系符合要求";
    }

    private static Set<String> dealersOf(String cityId) {
        return objects("dealers").stream().filter(d -> str(d, "cityId").equals(cityId)).map(d -> str(d, "name"))
                .collect(Collectors.toSet());
    }

    /** Series with running offers in the city, the one with the biggest price cut first. */
    private static List<String> seriesByBiggestCut(String cityId) {
        Set<String> dealerIds = objects("dealers").stream().filter(d -> str(d, "cityId").equals(cityId)).map(d -> str(d, "id"))
                .collect(Collectors.toSet());
        Map<String, Double> cut = new LinkedHashMap<>();
        for (JsonObject o : objects("offers")) {
            // Deadlines are ISO dates, so text order is date order. An offer ending today still
            // counts, and one that ended yesterday does not.
            if (!dealerIds.contains(str(o, "dealerId")) || str(o, "deadline").compareTo(LocalDate.now().toString()) < 0) continue;
            JsonObject model = byId("models", str(o, "modelId"));
            // The cut is rounded to two decimals. For example, 20.58 - 19.3 gives 1.2799… in
            // doubles, which rounds to 1.28.
            double c = Math.round((model.get("price").getAsDouble() - o.get("price").getAsDouble()) * 100) / 100.0;
            // Each series keeps its biggest cut over all its offers.
            cut.merge(str(byId("series", str(model, "serialId")), "name"), c, Math::max);
        }
        List<String> names = new ArrayList<>(new LinkedHashSet<>(cut.keySet()));
        // The sort is stable, so series with equal cuts keep the order of their first offer.
        names.sort(Comparator.comparingDouble(cut::get).reversed());
        return names;
    }
}
