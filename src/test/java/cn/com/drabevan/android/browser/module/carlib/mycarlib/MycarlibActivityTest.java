/*
 * Tests 我的收藏 through activity controllers. Favourites are added with the picker reached from a
 * button, read back as list rows, removed by long press after a confirmation, and stored in the
 * database, so a reopened screen shows them again. Destroying the screen uploads the device's push
 * tags (model ids as mIds, series ids as sgIds), which tags() reads back from the server. The
 * discount test restarts the main screen several times to check that news marks appear and stay
 * gone once clicked. The limit test fills the database directly with 20 of each instead of picking
 * them.
 */
package cn.com.drabevan.android.browser.module.carlib.mycarlib;

import static cn.com.drabevan.android.browser.Screens.fetch;
import static cn.com.drabevan.android.browser.Screens.settle;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.AdapterView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.bean.SubscribeCarSeries;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivity;
import cn.com.drabevan.android.browser.module.discount.DiscountDealerDetailActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.common.config.Env;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrelin.android.basic.Mofang;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的收藏 (MycarlibActivity): favourite models and series, kept in autoclub.db, from 我的 › 我的收藏. */
public class MycarlibActivityTest extends CarLibTestBase {

    private static final String LAVIDA = "朗逸";
    /**
     * Picking this model stores id 1002, as the tag and intent checks show.
     */
    private static final String AUTO = "2017款 1.6L 自动舒适版";

    @Test
    public void favouritesAddedThroughThePickerStayAndUploadThePushTagsOnLeaving() throws Exception {
        // Tab 3 is 我的, where 我的收藏 lives.
        ActivityController<ImageLoaderTabActionBarActivity> main = openMain(3);
        ActivityController<MycarlibActivity> mycarlib = tapOpen(main.get(), R.id.rl_my_collect, MycarlibActivity.class);
        // A fresh database holds no favourites.
        assertEquals("共收藏0款车型", text(mycarlib.get(), R.id.textview_subscibe_tag));

        // pick gets a level with the titles: 1 and a model title store a model, 2 and null store a
        // series.
        pick(mycarlib, R.id.actionRightIV, 1, "大众", LAVIDA, AUTO);
        assertEquals("车型收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(AUTO), rows(models(mycarlib), R.id.friends_item, false));
        // The section header reads series, class and maker, separated by slashes.
        assertEquals(Collections.singletonList("朗逸/紧凑型车/上汽大众"), rows(models(mycarlib), R.id.pinnedheaderlistview_header, false));
        assertEquals("共收藏1款车型", text(mycarlib.get(), R.id.textview_subscibe_tag));

        ((ViewPager) mycarlib.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        // On the series page the action button switches to 车系 and picks series.
        assertEquals("车系", text(mycarlib.get(), R.id.actionRightIV));
        pick(mycarlib, R.id.actionRightIV, 2, "丰田", "凯美瑞", null);
        assertEquals("车系收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("凯美瑞"), rows(series(mycarlib), R.id.textview_carseries_name, false));
        assertEquals("共收藏1个车系", text(mycarlib.get(), R.id.textview_subscibe));

        // leaving uploads the new tags; coming back shows what was stored
        mycarlib.pause().stop().destroy();
        // The upload is asynchronous, so the test polls until both ids arrive.
        waitUntil("the tags", () -> "1002".equals(tags(mycarlib.get()).get("mIds").getAsString())
                && "201".equals(tags(mycarlib.get()).get("sgIds").getAsString()));
        // rId is checked only after the wait above, once the upload has arrived.
        assertEquals("1", tags(mycarlib.get()).get("rId").getAsString());
        // A new screen reads from the database, so both favourites show again.
        ActivityController<MycarlibActivity> again = tapOpen(main.get(), R.id.rl_my_collect, MycarlibActivity.class);
        assertEquals(Collections.singletonList(AUTO), rows(models(again), R.id.friends_item, false));
        assertEquals(Collections.singletonList("凯美瑞"), rows(series(again), R.id.textview_carseries_name, false));
    }

    @Test
    public void theSameCarTwiceKeepsOneAndADeletedOneGoesFromTheTags() throws Exception {
        ActivityController<ImageLoaderTabActionBarActivity> main = openMain(3);
        ActivityController<MycarlibActivity> mycarlib = tapOpen(main.get(), R.id.rl_my_collect, MycarlibActivity.class);
        pick(mycarlib, R.id.actionRightIV, 1, "大众", LAVIDA, AUTO);
        // A second model of the same series is stored as a separate favourite.
        pick(mycarlib, R.id.actionRightIV, 1, "大众", LAVIDA, "2017款 1.6L 手动舒适版");
        // the second time the picker stays open and says so
        assertFalse(pick(mycarlib, R.id.actionRightIV, 1, "大众", LAVIDA, AUTO).isFinishing());
        assertEquals("该车型已收藏", ShadowToast.getTextOfLatestToast());
        // the last stored first
        assertEquals(Arrays.asList(AUTO, "2017款 1.6L 手动舒适版"), rows(models(mycarlib), R.id.friends_item, false));

        ((ViewPager) mycarlib.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        // with no series yet, the empty page's own button opens the picker
        pick(mycarlib, R.id.not_data_series_tv_btn, 2, "大众", LAVIDA, null);
        // A duplicate series also keeps the picker open, with its own message.
        assertFalse(pick(mycarlib, R.id.actionRightIV, 2, "大众", LAVIDA, null).isFinishing());
        assertEquals("该车系已收藏", ShadowToast.getTextOfLatestToast());
        // Only one 朗逸 series row exists despite the second pick.
        assertEquals(Collections.singletonList(LAVIDA), rows(series(mycarlib), R.id.textview_carseries_name, false));

        // a long press deletes, after the question, also while the list is being read again
        longPress(models(mycarlib), 1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定删除此条数据？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Resuming right after the confirmation reads the list again while the delete may still be
        // running.
        mycarlib.pause().resume();
        // The sleep lets the background delete finish, and the second resume reads the final
        // state.
        Thread.sleep(500);
        settle();
        mycarlib.pause().resume();
        settle();
        assertEquals(Collections.singletonList(AUTO), rows(models(mycarlib), R.id.friends_item, false));
        // The count under the tab follows the deletion.
        assertEquals("共收藏1款车型", text(mycarlib.get(), R.id.textview_subscibe_tag));
        longPress(series(mycarlib), 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The only series is gone, so the list is empty.
        assertEquals(0, series(mycarlib).getAdapter().getCount());
        mycarlib.pause().stop().destroy();
        // The upload after the deletions keeps model 1002 and leaves sgIds empty.
        waitUntil("the tags after the deletions", () -> "1002".equals(tags(mycarlib.get()).get("mIds").getAsString())
                && "".equals(tags(mycarlib.get()).get("sgIds").getAsString()));
    }

    @Test
    public void aFavouriteOpensItsPageAndItsDiscountMarkGoesAfterAClick() throws Exception {
        ActivityController<ImageLoaderTabActionBarActivity> main = openMain(3);
        ActivityController<MycarlibActivity> mycarlib = tapOpen(main.get(), R.id.rl_my_collect, MycarlibActivity.class);
        pick(mycarlib, R.id.actionRightIV, 1, "大众", LAVIDA, AUTO);
        ((ViewPager) mycarlib.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        pick(mycarlib, R.id.actionRightIV, 2, "大众", LAVIDA, null);

        // Row 0 opens the model page with its model and series ids.
        models(mycarlib).performItemClick(null, 0, 0);
        Intent model = shadowOf(mycarlib.get()).getNextStartedActivity();
        assertEquals(CarModelActivity.class.getName(), model.getComponent().getClassName());
        assertEquals("1002", model.getStringExtra("carModelId"));
        assertEquals("101", model.getStringExtra("carSeriesId"));
        // A series row opens the series page with only the series id.
        series(mycarlib).performItemClick(null, 0, 0);
        Intent series = shadowOf(mycarlib.get()).getNextStartedActivity();
        assertEquals(CarSeriesActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("101", series.getStringExtra("carSerialId"));
        // no discount news yet: the app fetches them for the favourites when it starts
        assertEquals(View.GONE, row(models(mycarlib), 0).findViewById(R.id.textview_discount).getVisibility());
        // The screen is closed so that the next main screen starts from scratch.
        mycarlib.pause().stop().destroy();

        // this time from the car library's 我的收藏
        main = openMain(3);
        // Env.modelNews is filled by the fetch made when the app starts.
        waitUntil("the discount news", () -> !Env.modelNews.isEmpty());
        // 我的 marks 我的收藏 while there are unread news
        main.pause().resume();
        // The red dot on 我的收藏 is checked after a pause and resume.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.collection_red_dot).getVisibility());
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(0);
        // Lets the switch to the car library tab finish before its 我的收藏 entry is tapped.
        settle();
        // The same screen opens from the car library's entry too.
        mycarlib = tapOpen(main.get(), R.id.my_favorite_ll, MycarlibActivity.class);
        View mark = row(models(mycarlib), 0).findViewById(R.id.textview_discount);
        assertEquals(View.VISIBLE, mark.getVisibility());
        mark.performClick();
        Intent detail = shadowOf(mycarlib.get()).getNextStartedActivity();
        assertEquals(DiscountDealerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("modelId"));
        // Either of the model's two news ids is accepted.
        assertTrue(Arrays.asList("9001", "9004").contains(detail.getStringExtra("id")));
        // One click marks the news read and hides the mark.
        assertEquals(View.GONE, row(models(mycarlib), 0).findViewById(R.id.textview_discount).getVisibility());
        // 朗逸 is in a running group buy of the city
        assertEquals(View.VISIBLE, row(series(mycarlib), 0).findViewById(R.id.tag_group_buying).getVisibility());
        View seriesMark = row(series(mycarlib), 0).findViewById(R.id.textview_groupbuy);
        assertEquals(View.VISIBLE, seriesMark.getVisibility());
        seriesMark.performClick();
        assertEquals(DiscountDealerDetailActivity.class.getName(),
                shadowOf(mycarlib.get()).getNextStartedActivity().getComponent().getClassName());
        // The series' group-buy mark also goes after a click.
        assertEquals(View.GONE, row(series(mycarlib), 0).findViewById(R.id.textview_groupbuy).getVisibility());
        mycarlib.pause().stop().destroy();

        // the clicked news stay read when the app starts again
        main = openMain(3);
        // Lets the restarted app read the news state before the dot is checked.
        settle();
        // With every news item read, the dot stays hidden after a restart.
        assertEquals(View.GONE, main.get().findViewById(R.id.collection_red_dot).getVisibility());
        mycarlib = tapOpen(main.get(), R.id.rl_my_collect, MycarlibActivity.class);
        assertEquals(View.GONE, row(models(mycarlib), 0).findViewById(R.id.textview_discount).getVisibility());
        assertEquals(View.GONE, row(series(mycarlib), 0).findViewById(R.id.textview_groupbuy).getVisibility());
    }

    @Test
    public void atTwentyFavouritesThePickerDoesNotOpen() throws Exception {
        InfoSubsDBManager db = InfoSubsDBManager.getInstance(RuntimeEnvironment.getApplication());
        // Seeds 20 models and 20 series straight into the database, the level at which adding is
        // refused.
        for (int i = 1; i <= 20; i++) {
            SubscribeCarModel model = new SubscribeCarModel();
            model.setCarModelId(i);
            model.setSection("车系" + i);
            db.updateSubsCarModel(model, 0, false);
            SubscribeCarSeries series = new SubscribeCarSeries();
            series.setCarSeriesId(i);
            db.updateSubsCarSeries(series);
        }
        ActivityController<MycarlibActivity> mycarlib = tapOpen(openMain(3).get(), R.id.rl_my_collect, MycarlibActivity.class);
        // At the limit the button shows a failure toast instead of opening the picker.
        mycarlib.get().findViewById(R.id.actionRightIV).performClick();
        assertEquals("车型收藏失败", ShadowToast.getTextOfLatestToast());
        ((ViewPager) mycarlib.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        mycarlib.get().findViewById(R.id.actionRightIV).performClick();
        assertEquals("车系收藏失败", ShadowToast.getTextOfLatestToast());
        // No picker was started from either tab.
        assertNull(shadowOf(mycarlib.get()).getNextStartedActivity());
    }

    /** What a long press on the row runs. */
    private static void longPress(AdapterView<?> list, int position) {
        // Calls the listener directly with the row's view, passing the position as the id too.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
    }

    private static AdapterView<?> models(ActivityController<MycarlibActivity> c) {
        return (AdapterView<?>) c.get().findViewById(R.id.carmodel_pinnedheaderlistview);
    }

    private static AdapterView<?> series(ActivityController<MycarlibActivity> c) {
        return (AdapterView<?>) c.get().findViewById(R.id.listView);
    }

    /** What the server stand-in kept of this device's push tags. */
    private static JsonObject tags(MycarlibActivity activity) throws Exception {
        // The server is found through the autobuy.server system property and queried by this
        // device's id.
        JsonObject kept = JsonParser.parseString(fetch(System.getProperty("autobuy.server") + "/push/tags.do?dId=" + Mofang.getDevId(activity))).getAsJsonObject();
        // Before any upload the server has no record; empty mIds and sgIds let callers call
        // getAsString and keep polling instead of failing on null.
        return kept.has("mIds") ? kept : JsonParser.parseString("{\"mIds\":\"\",\"sgIds\":\"\"}").getAsJsonObject();
    }
}
