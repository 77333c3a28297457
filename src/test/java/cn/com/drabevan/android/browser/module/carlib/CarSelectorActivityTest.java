/*
 * Opens the picker CarSelectorActivity directly, with the title, mode and optional fromType extras
 * its callers put, and checks how each mode returns the choice. The picker works in layers: the
 * brand list, then the series layer a brand opens, then a model layer; pick() drives the first two
 * layers and the tests tap the model. Modes 4 to 7 and mode 3 report the choice as an EventBus
 * event. Modes 1 and 2 store the choice through InfoSubsDBManager, which mode 3 later reads under
 * 我的收藏. The Events subscriber is registered on the default bus before each test and unregistered
 * after it.
 */
package cn.com.drabevan.android.browser.module.carlib;

import static cn.com.drabevan.android.browser.Screens.main;
import static cn.com.drabevan.android.browser.Screens.next;
import static cn.com.drabevan.android.browser.Screens.rows;
import static cn.com.drabevan.android.browser.Screens.tapRow;
import static cn.com.drabevan.android.browser.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.TabHost;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.bean.BrandItem;
import cn.com.drabevan.android.browser.bean.CarserialList;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.bean.SubscribeCarSeries;
import cn.com.drabevan.android.browser.bean.event.AddCarModelVsEvent;
import cn.com.drabevan.android.browser.bean.event.SubsCarModelUpdateEvent;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.browser.module.tootls.InsuranceCalcActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The car picker CarSelectorActivity in the modes of CarSelctet its callers open it in (the extras each caller puts),
 * and the way it hands the choice back: an event on the bus or a row in the local database.
 */
public class CarSelectorActivityTest extends AppTestBase {

    /** Catches every event the picker posts. */
    public static class Events {
        /**
         * Events are kept in the order they arrive, so one test's several picks build up here.
         */
        public final List<Object> got = new ArrayList<>();

        /**
         * The Object parameter lets the EventBus subscriber method receive events of every class
         * posted while it is registered.
         */
        public void onEvent(Object event) {
            got.add(event);
        }

        <T> T last(Class<T> type) {
            // Scans from the end so the newest event of the type wins. A missing event throws with
            // the whole list in the message, so last() never returns null.
            for (int i = got.size() - 1; i >= 0; i--) if (type.isInstance(got.get(i))) return type.cast(got.get(i));
            throw new AssertionError("no " + type.getSimpleName() + " in " + got);
        }
    }

    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list.
     */
    private final Events events = new Events();
    private ImageLoaderTabActionBarActivity main;

    @Before
    public void openMain() throws Exception {
        main = main();
        // Registered only after the main screen is open, so events posted while it opens are not
        // collected.
        EventBus.getDefault().register(events);
    }

    @After
    public void stopListening() {
        // The default bus is process-wide; without this, the subscriber would keep collecting
        // during later tests.
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void calculatorPicksAModelByBrandSeriesAndModel() throws Exception {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Lets the work queued by the tab switch run before the calculator button is looked up.
        Screens.settle();
        main.findViewById(R.id.buyCarCalcLL).performClick();
        InsuranceCalcActivity calc = next(main, InsuranceCalcActivity.class);
        calc.findViewById(R.id.carSelectLL).performClick();
        CarSelectorActivity picker = next(calc, CarSelectorActivity.class);
        assertEquals("选择车型", text(picker, R.id.titleTV));

        pick(picker, "比亚迪", "宋");
        assertEquals(Arrays.asList("2017款 1.5T 手动精英型", "2017款 DM 2.0T 四驱旗舰型"),
                rows(list(picker, R.id.car_model_pinnedheaderlistview), R.id.carmode_title));
        tapRow(list(picker, R.id.car_model_pinnedheaderlistview), R.id.carmode_title, "2017款 DM 2.0T 四驱旗舰型");
        // In this flow, tapping a model closes the picker and fills the calculator's fields
        // directly, with the price in yuan: 289800.
        assertTrue(picker.isFinishing());
        assertEquals("宋 2017款 DM 2.0T 四驱旗舰型", text(calc, R.id.carselectET));
        assertEquals("289800", text(calc, R.id.carPriceET));
    }

    @Test
    public void brandAndDiscountModesHandBackABrandOrAll() throws Exception {
        // NearbyDealertActivity: a brand
        CarSelectorActivity picker = open("选择品牌", 4, null);
        // In mode 4 the brand list starts with 全部品牌, followed by the brands in the list's own
        // order.
        AdapterView<?> brands = list(picker, R.id.brand_pinnedheaderlistview);
        assertEquals(Arrays.asList("全部品牌", "本田", "比亚迪", "宝马", "大众", "丰田"), rows(brands, R.id.brand_name));
        tapRow(brands, R.id.brand_name, "丰田");
        assertEquals("丰田", events.last(BrandItem.class).getName());
        // The returned BrandItem carries the brand's id as well as its name; 丰田 has id 2 in this
        // data.
        assertEquals(2, events.last(BrandItem.class).getId());
        assertTrue(picker.isFinishing());

        // DiscountFragment: 全部品牌, a brand's 全部车系, a series' 全部车型, or a model
        picker = open("选择车型", 5, null);
        // In mode 5, tapping 全部品牌 closes the picker at once with a brand of that name.
        tapRow(list(picker, R.id.brand_pinnedheaderlistview), R.id.brand_name, "全部品牌");
        assertEquals("全部品牌", events.last(BrandItem.class).getName());
        assertTrue(picker.isFinishing());

        picker = open("选择车型", 5, null);
        pick(picker, "大众", "全部车系");
        assertEquals("大众", events.last(BrandItem.class).getName());
        // A series id of -1 on the brand's current series stands for all of its series.
        assertEquals(-1, events.last(BrandItem.class).getCurrCarserial().getId());
        assertTrue(picker.isFinishing());

        picker = open("选择车型", 5, null);
        pick(picker, "大众", "朗逸");
        AdapterView<?> models = list(picker, R.id.car_model_pinnedheaderlistview);
        // In mode 5 the model layer opens with an all-models row at position 0.
        assertEquals("全部车型", rows(models, R.id.carmode_title).get(0));
        tapRow(models, R.id.carmode_title, "全部车型");
        // A model id of -1 stands for all models of the series, which still carries its name.
        assertEquals(-1, events.last(BrandItem.class).getCurrCarserial().getCurrCarModel().getId());
        assertEquals("朗逸", events.last(BrandItem.class).getCurrCarserial().getName());
    }

    @Test
    public void seriesModesHandBackTheSeries() throws Exception {
        // group buys (ActivityActivity, InitiateActivity): the series itself
        CarSelectorActivity picker = open("选择车系", 6, null);
        // Mode 6 posts the series item itself, not a brand.
        pick(picker, "丰田", "凯美瑞");
        assertEquals("凯美瑞", events.last(CarserialList.CarSerialItem.class).getName());
        assertTrue(picker.isFinishing());

        // a vote (HelpCarSendActivity): the brand with the series
        picker = open("选择车系", 7, null);
        // Mode 7 posts a BrandItem whose current series is the one picked.
        pick(picker, "丰田", "汉兰达");
        assertEquals("丰田", events.last(BrandItem.class).getName());
        assertEquals("汉兰达", events.last(BrandItem.class).getCurrCarserial().getName());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void favouriteAndCompareModesStoreTheChoiceAndListItUnderMyFavourites() throws Exception {
        // The same database is read after each pick to see what the picker stored.
        InfoSubsDBManager db = InfoSubsDBManager.getInstance(main);
        // MycarlibActivity, 车型 tab: a model is kept
        CarSelectorActivity picker = open("添加车型", 1, null);
        pick(picker, "本田", "雅阁");
        // The second model row is taken; its title is reused by the comparison steps below.
        String accord = rows(list(picker, R.id.car_model_pinnedheaderlistview), R.id.carmode_title).get(1);
        tapRow(list(picker, R.id.car_model_pinnedheaderlistview), R.id.carmode_title, accord);
        assertTrue(picker.isFinishing());
        assertTrue(events.last(SubsCarModelUpdateEvent.class) != null);
        // Ordered by updateTime descending, so index 0 is the model just kept.
        List<SubscribeCarModel> kept = db.getSubCarModelList(null, null, null, "updateTime desc ");
        assertEquals(accord, kept.get(0).getTitle());
        assertEquals("雅阁", kept.get(0).getCarSeriesName());

        // 车系 tab: a series is kept
        picker = open("添加车系", 2, null);
        // In mode 2, picking a series is enough: the picker closes without a model layer.
        pick(picker, "宝马", "宝马3系");
        assertTrue(picker.isFinishing());
        List<SubscribeCarSeries> series = db.getSubCarSeriesList(null, null, null, "updateTime desc ");
        assertEquals("宝马3系", series.get(0).getCarSeriesName());

        // the comparison (CarModelContrastActivity): the favourite model, picked under 我的收藏
        picker = open("选择车型", 3, null);
        // 我的收藏 opens a layer of stored favourites instead of a brand's series.
        tapRow(list(picker, R.id.brand_pinnedheaderlistview), R.id.brand_name, "我的收藏");
        AdapterView<?> favourites = list(picker, R.id.car_sub_pinnedheaderlistview);
        // Position 0 has no series name and leads to the kept models; position 1 is the series
        // kept in mode 2.
        assertEquals(Arrays.asList(null, "宝马3系"), rows(favourites, R.id.car_serial_list_name));
        favourites.performItemClick(null, 0, 0); // 收藏的车型
        Screens.settle();
        tapRow(list(picker, R.id.car_model_pinnedheaderlistview), R.id.carmode_title, accord);
        assertTrue(picker.isFinishing());
        // The model id comes from the event, and the same id must then be in the comparison table.
        String id = events.last(AddCarModelVsEvent.class).getModelId();
        assertTrue(db.isCarModelContrastExist(id));

        // the comparison result (fromType -1): the model is added as selected; a second time it is refused
        for (String toast : new String[]{main.getString(R.string.carmodel_add_done_txt), main.getString(R.string.carmodel_added_txt)}) {
            picker = open("选择车型", 3, -1);
            pick(picker, "本田", "雅阁");
            tapRow(list(picker, R.id.car_model_pinnedheaderlistview), R.id.carmode_title, accord);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        assertTrue(db.isCarModelContrastSelected(id));
        // Only the second picker is checked: after the refusal it stays open.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void backClosesTheOpenLayerBeforeThePicker() throws Exception {
        // Mode 0 with a brand and series picked leaves three layers open: the first two backs
        // close the model and series layers, and only the third closes the picker.
        CarSelectorActivity picker = open("选择车型", 0, null);
        pick(picker, "大众", "帕萨特");
        picker.onBackPressed();
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    // ------------------------------------------------------------------ driving the picker

    /** The picker as its callers open it: title, mode and, from the comparison result, fromType. */
    private CarSelectorActivity open(String title, int mode, Integer fromType) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("mode", mode);
        // fromType is put only when given, so its absence stays distinct from any value.
        if (fromType != null) bundle.putInt("fromType", fromType);
        Intent intent = new Intent(main, CarSelectorActivity.class).putExtras(bundle);
        CarSelectorActivity picker = Robolectric.buildActivity(CarSelectorActivity.class, intent).setup().get();
        Screens.settle();
        // The title shown echoes the extra, which proves the extras reached the picker.
        assertEquals(title, text(picker, R.id.titleTV));
        return picker;
    }

    /** Taps a brand, then a series in the layer that opens. */
    private static void pick(Activity picker, String brand, String series) throws Exception {
        tapRow(list(picker, R.id.brand_pinnedheaderlistview), R.id.brand_name, brand);
        AdapterView<?> serials = list(picker, R.id.car_serial_pinnedheaderlistview);
        // A series may be listed either as a normal row or as an all-series row, so either id
        // counts.
        Screens.waitUntil("the series of " + brand, () -> rows(serials, R.id.car_serial_list_name).contains(series)
                || rows(serials, R.id.all_series).contains(series));
        // The rows() indexes match adapter positions because rows without the view give null, as
        // the favourites list above shows. If the name is not a normal row, the all-series row's
        // position is used.
        int position = rows(serials, R.id.car_serial_list_name).indexOf(series);
        serials.performItemClick(null, position < 0 ? rows(serials, R.id.all_series).indexOf(series) : position, 0);
        // Lets the layer the series opens finish loading before callers read it.
        Screens.settle();
    }

    private static AdapterView<?> list(Activity a, int id) {
        return (AdapterView<?>) a.findViewById(id);
    }
}
