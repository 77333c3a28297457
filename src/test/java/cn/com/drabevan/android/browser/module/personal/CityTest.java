/*
 * Tests for choosing a city from 我的, and for what that choice changes elsewhere. The first test
 * sets 北京 with a favourite car model and opens the group-buy screen, which it keeps alive. It then
 * opens the city picker, checks the sorted list, the letter index and the located city, and
 * chooses 广州. After that it waits for four results: the saved current city, the favourite's price
 * in InfoSubsDBManager, the uploaded push tags and the group-buy list. The second test sets the
 * "baidu.location.city" system property before opening the picker. The @After method clears that
 * property, since system properties outlive a single test in the same JVM.
 */
package cn.com.drabevan.android.browser.module.personal;

import static cn.com.drabevan.android.browser.Screens.fetch;
import static cn.com.drabevan.android.browser.Screens.next;
import static cn.com.drabevan.android.browser.Screens.settle;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.activities.ActivityActivity;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.widget.FancyIndexer;
import cn.com.drabevan.android.common.config.HttpURLs;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 我的 › 选择城市: the located city, the A–Z list and its index; a chosen city reaches prices, push tags and listening screens. */
public class CityTest extends AccountTestBase {

    @After
    public void defaultLocation() {
        System.clearProperty("baidu.location.city");
    }

    @Test
    public void theListIsSortedAndIndexedAndAChosenCityReachesTheApp() throws Exception {
        Activity main = openMine();
        // a favourite model, its price from 北京 (no offers there)
        SelectedConfig.setCurCity(main, "北京", "2");
        SubscribeCarModel favourite = new SubscribeCarModel();
        favourite.setCarModelId(1001);
        favourite.setCarSeriesId(101);
        // An empty lowest price makes the later wait for "9.29" a proof that the city change wrote
        // the new price.
        favourite.setMinPrice("");
        InfoSubsDBManager.getInstance(main).updateSubsCarModel(favourite, 0, false);
        // a screen that listens for the city: the group buys of 找车
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        settle();
        main.findViewById(R.id.group_ll).performClick();
        ActivityActivity groupBuys = next(main, ActivityActivity.class);
        // With 北京 current, the list has 大众夏季团购会 and not 丰田中大型车专场. The second title is the sign
        // later that the list reloaded.
        waitUntil("北京's group buys", () -> rows(groupBuys, R.id.activityLV, R.id.carTitleTV).contains("大众夏季团购会"));
        assertFalse(rows(groupBuys, R.id.activityLV, R.id.carTitleTV).contains("丰田中大型车专场"));
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        settle();

        main.findViewById(R.id.rl_choose_city).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The controller is kept so the picker's lifecycle can be driven to pause and stop after
        // the choice.
        ActivityController<CityLocationActivity> controller = Robolectric.buildActivity(CityLocationActivity.class, open).setup();
        CityLocationActivity picker = controller.get();
        ListView list = (ListView) picker.findViewById(R.id.city_switch_listView);
        // The list's adapter is set or filled after the screen opens, so the test waits for at
        // least one row.
        waitUntil("the city list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // A–Z by pinyin, the current city marked; the Baidu stand-in locates 广州
        assertEquals(java.util.Arrays.asList("B    北京", "G    广州", "S    上海", "S    深圳"), rows(picker, R.id.city_switch_listView, R.id.sort_name));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.sort_tag).getVisibility());
        waitUntil("the located city", () -> "G    广州".equals(text(picker, R.id.gps_select_result)));
        assertEquals(View.GONE, picker.findViewById(R.id.location_selected_tag).getVisibility());

        // the letter index: touching S selects the first S city
        FancyIndexer indexer = (FancyIndexer) picker.findViewById(R.id.city_fancy_indexer);
        // A touch two pixels above the index's bottom falls on its last letter, S. The list jumps
        // to position 2, the first S row (上海), and the centre label shows S.
        touch(indexer, indexer.getHeight() - 2);
        assertEquals(2, list.getSelectedItemPosition());
        assertEquals("S", text(picker, R.id.city_index_center));

        // choosing 广州
        list.performItemClick(null, 1, 1);
        settle();
        assertTrue(picker.isFinishing());
        assertEquals("广州", SelectedConfig.getCurCity(main).getName());
        assertEquals("1", SelectedConfig.getCurCity(main).getId());
        // the favourite's price is now 广州's lowest offer
        waitUntil("the new price", () -> "9.29".equals(minPriceOf(main, 1001)));
        // the push tags name the new city
        controller.pause().stop();
        String devId = Mofang.getDevId(main);
        // The uploaded tags for this device are fetched again on each poll until they hold
        // "rId":"1", the id of 广州.
        waitUntil("the push tags", () -> fetch(HttpURLs.UPLOAD_TAG_URL + "?dId=" + devId).contains("\"rId\":\"1\""));
        // the listening screen shows the new city's group buys
        waitUntil("广州's group buys", () -> rows(groupBuys, R.id.activityLV, R.id.carTitleTV).contains("丰田中大型车专场"));
        // Resuming 我的 is needed before its city label shows the new name.
        backToMine();
        assertEquals("广州", text(main, R.id.rl_xzcs_tv));
    }

    @Test
    public void tappingTheLocatedCityChoosesIt() throws Exception {
        // The located name carries a trailing 市, and the picker shows it without it, as "S    深圳".
        System.setProperty("baidu.location.city", "深圳市");
        Activity main = openMine();
        main.findViewById(R.id.rl_choose_city).performClick();
        CityLocationActivity picker = next(main, CityLocationActivity.class);
        waitUntil("the located city", () -> "S    深圳".equals(text(picker, R.id.gps_select_result)));
        // Tapping the located-city row chooses that city, with the same effect as tapping its list
        // row.
        picker.findViewById(R.id.product_location_layout).performClick();
        settle();
        assertTrue(picker.isFinishing());
        assertEquals("深圳", SelectedConfig.getCurCity(main).getName());
        assertEquals("4", SelectedConfig.getCurCity(main).getId());
    }

    /**
     * Scans every subscribed model (all filters null) for the id. It returns null when the model
     * is absent, so a wait built on it keeps polling.
     */
    private static String minPriceOf(Activity a, long modelId) {
        for (SubscribeCarModel m : InfoSubsDBManager.getInstance(a).getSubCarModelList(null, null, null, null)) {
            if (m.getCarModelId() == modelId) return m.getMinPrice();
        }
        return null;
    }

    /**
     * Sends a down and an up at the same instant at x = 5 and the given y. The index sees one tap
     * at that height.
     */
    private static void touch(View v, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
    }

    /**
     * Builds each row through getView with a null convertView, so rows off screen are read too. A
     * null adapter gives an empty list, and rows without a TextView at textId are skipped.
     */
    private static List<String> rows(Activity a, int listId, int textId) {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View t = list.getAdapter().getView(i, null, (ViewGroup) list).findViewById(textId);
            if (t instanceof TextView) out.add(((TextView) t).getText().toString());
        }
        return out;
    }
}
