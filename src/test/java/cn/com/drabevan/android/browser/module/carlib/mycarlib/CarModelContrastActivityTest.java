/*
 * Exercises the comparison basket screen and its result table end to end. Models are picked into
 * the basket, rows are ticked, and the VS button opens the result screen, whose intent carries the
 * ticked model ids. Assertions read the UI (basket rows, heading columns, spec rows) and also the
 * rows of the app's content provider through ids, so each screen action is checked against what is
 * stored. The helpers walk the view tree by resource id; columns and specs expect the heading and
 * each spec row to hold their cells inside one child ViewGroup. The tests also check that the
 * basket and its ticked rows are still there after the screen is destroyed and opened again.
 */
package cn.com.drabevan.android.browser.module.carlib.mycarlib;

import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.databases.InfoAutoDB;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 车型对比 (CarModelContrastActivity): the comparison basket in autoclub.db and the side-by-side specs. */
public class CarModelContrastActivityTest extends CarLibTestBase {

    /**
     * Model titles offered by the picker under 丰田 / 凯美瑞. Basket rows and result columns show them
     * prefixed with "凯美瑞 ", and the first test adds them in this order, so index 0..2 matches
     * basket rows 0..2.
     */
    private static final String[] CAMRY = {"2017款 2.0G 豪华版", "2017款 2.5HQ 旗舰版", "2017款 双擎 2.5HQ 旗舰版"};

    @Test
    public void fromToolsTheChosenModelsOfTheBasketCompareSideBySide() throws Exception {
        ActivityController<ImageLoaderTabActionBarActivity> main = openMain(2);
        ActivityController<CarModelContrastActivity> basket = tapOpen(main.get(), R.id.carContrastLL, CarModelContrastActivity.class);
        for (String model : CAMRY) {
            // Each successful pick is expected to leave the picker finishing and to toast 已加入对比,
            // so after the loop the basket holds three rows.
            assertTrue(pick(basket, R.id.rlayout_add_carmodel, 3, "丰田", "凯美瑞", model).isFinishing());
            assertEquals("已加入对比", ShadowToast.getTextOfLatestToast());
        }
        // the same model again stays once
        pick(basket, R.id.rlayout_add_carmodel, 3, "丰田", "凯美瑞", CAMRY[0]);
        // A repeat pick only toasts 该车型已在对比中; the next assertion shows the basket still has
        // exactly three rows, in the order they were added.
        assertEquals("该车型已在对比中", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("凯美瑞 " + CAMRY[0], "凯美瑞 " + CAMRY[1], "凯美瑞 " + CAMRY[2]),
                rows(list(basket), R.id.textview_carmodel_name, false));
        // Ticking rows 0 and 2 (CAMRY[0] and CAMRY[2]) moves the count shown in
        // textview_change_count to "2".
        tapModel(basket, 0);
        tapModel(basket, 2);
        assertEquals("2", text(basket.get(), R.id.textview_change_count));

        ActivityController<CarModelContrastResultActivity> result = tapOpen(basket.get(), R.id.textview_vs, CarModelContrastResultActivity.class);
        // The ids extra joins the ticked models' ids with commas in basket order: rows 0 and 2
        // give "2011,2013", so 2011 is CAMRY[0] and 2013 is CAMRY[2].
        assertEquals("2011,2013", result.getIntent().getStringExtra("ids"));
        // The spec table fills asynchronously, and specs returns an empty map while the adapter is
        // null, so the test waits for a known row before asserting on any values.
        waitUntil("the specs", () -> specs(result).containsKey("厂商指导价"));
        assertEquals("对比结果", text(result.get(), R.id.titleTV));
        assertEquals(Arrays.asList("凯美瑞 " + CAMRY[0], "凯美瑞 " + CAMRY[2]), columns(result));
        // Each spec row lists its values in column order: 19.98万 for CAMRY[0], then 32.98万 for
        // CAMRY[2].
        assertEquals(Arrays.asList("19.98万", "32.98万"), specs(result).get("厂商指导价"));
        assertEquals(Arrays.asList("汽油", "油电混合"), specs(result).get("燃料类型"));
        assertEquals(Arrays.asList("广汽丰田", "广汽丰田"), specs(result).get("厂商"));
        // differences only
        result.get().findViewById(R.id.carparams_tabletitle_showdifferent_layout).performClick();
        // After "differences only", rows whose columns hold equal values disappear: 厂商 goes
        // because both columns read 广汽丰田, while 导航 stays because "-" and "●" differ. "Show all"
        // then brings 厂商 back.
        assertFalse(specs(result).containsKey("厂商"));
        assertEquals(Arrays.asList("-", "●"), specs(result).get("导航"));
        result.get().findViewById(R.id.carparams_tabletitle_showall_layout).performClick();
        assertTrue(specs(result).containsKey("厂商"));

        // 收藏 on a column stores the model among the favourites
        View column = ((ViewGroup) ((ViewGroup) result.get().findViewById(R.id.carserise_params_content_sv_title)).getChildAt(0)).getChildAt(0);
        // Child 0 of the title strip's inner group is the heading cell of the first column
        // (CAMRY[0], id 2011), which starts out unsaved and labelled 收藏.
        assertEquals("收藏", ((TextView) column.findViewById(R.id.carparams_tabletitle_subscribe_tv)).getText().toString());
        column.findViewById(R.id.carparams_tabletitle_subscribe_btn).performClick();
        // Saving completes asynchronously, so the test waits for the label to change; after that
        // SubsCarModelTB holds exactly the one id 2011.
        waitUntil("已收藏", () -> "已收藏".equals(((TextView) column.findViewById(R.id.carparams_tabletitle_subscribe_tv)).getText().toString()));
        assertEquals(Arrays.asList("2011"), ids(InfoAutoDB.SubsCarModelTB.CONTENT_URI, null));
        // A second click unsaves the model synchronously: the label and the empty favourites table
        // are asserted right away, without waiting. A third click saves it again.
        column.findViewById(R.id.carparams_tabletitle_subscribe_btn).performClick();
        assertEquals("收藏", ((TextView) column.findViewById(R.id.carparams_tabletitle_subscribe_tv)).getText().toString());
        assertTrue(ids(InfoAutoDB.SubsCarModelTB.CONTENT_URI, null).isEmpty());
        column.findViewById(R.id.carparams_tabletitle_subscribe_btn).performClick();
        waitUntil("已收藏 again", () -> "已收藏".equals(((TextView) column.findViewById(R.id.carparams_tabletitle_subscribe_tv)).getText().toString()));

        // the basket and its choice are still there when the screen opens again
        basket.pause().stop().destroy();
        // The basket is destroyed and then reopened from the main screen. Three rows, a count of 2
        // and the isSelected=1 ids 2011 and 2013 show that the ticked state is kept in the
        // provider and not only in the destroyed activity.
        ActivityController<CarModelContrastActivity> again = tapOpen(main.get(), R.id.carContrastLL, CarModelContrastActivity.class);
        assertEquals(3, list(again).getAdapter().getCount());
        assertEquals("2", text(again.get(), R.id.textview_change_count));
        assertEquals(Arrays.asList("2011", "2013"), ids(InfoAutoDB.CarModelContrastTB.CONTENT_URI, "isSelected=1"));
    }

    @Test
    public void theResultAddsAModelThroughThePickerAndDropsAColumn() throws Exception {
        ActivityController<ImageLoaderTabActionBarActivity> main = openMain(2);
        ActivityController<CarModelContrastActivity> basket = tapOpen(main.get(), R.id.carContrastLL, CarModelContrastActivity.class);
        pick(basket, R.id.rlayout_add_carmodel, 3, "丰田", "凯美瑞", CAMRY[0]);
        pick(basket, R.id.rlayout_add_carmodel, 3, "丰田", "凯美瑞", CAMRY[1]);
        tapModel(basket, 0);
        tapModel(basket, 1);
        ActivityController<CarModelContrastResultActivity> result = tapOpen(basket.get(), R.id.textview_vs, CarModelContrastResultActivity.class);
        // The result screen builds its columns asynchronously; nothing in the heading is touched
        // until both model columns exist.
        waitUntil("two columns", () -> columns(result).size() == 2);

        // the last cell of the heading adds a model: it comes in chosen
        ViewGroup heading = (ViewGroup) ((ViewGroup) result.get().findViewById(R.id.carserise_params_content_sv_title)).getChildAt(0);
        // The last heading cell is the add-a-model cell and not a model column (columns skips it
        // because it has no model-name view); its subscribe_btn opens the picker.
        View add = heading.getChildAt(heading.getChildCount() - 1).findViewById(R.id.carparams_tabletitle_subscribe_btn);
        // This pick is given the add button view from the result screen rather than a resource id
        // on the basket screen.
        pick(result, add, 3, "丰田", "凯美瑞", CAMRY[2]);
        assertEquals("已加入对比", ShadowToast.getTextOfLatestToast());
        waitUntil("the third column", () -> columns(result).size() == 3);
        // The new model is added as the third column and comes in already ticked: its price,
        // 32.98万, is at index 2, and 2012 joins the isSelected=1 ids.
        assertEquals(Arrays.asList("32.98万"), specs(result).get("厂商指导价").subList(2, 3));
        assertEquals(Arrays.asList("2011", "2012", "2013"), ids(InfoAutoDB.CarModelContrastTB.CONTENT_URI, "isSelected=1"));

        // the cross of a column drops it from the table and from the chosen ones
        heading = (ViewGroup) ((ViewGroup) result.get().findViewById(R.id.carserise_params_content_sv_title)).getChildAt(0);
        // Deleting column 0 (CAMRY[0], id 2011) removes it from the heading and from the spec
        // values, and clears its isSelected flag, leaving the ids 2012 and 2013.
        heading.getChildAt(0).findViewById(R.id.carParams_deleteCarModel_btn).performClick();
        assertEquals(Arrays.asList("凯美瑞 " + CAMRY[1], "凯美瑞 " + CAMRY[2]), columns(result));
        assertEquals(Arrays.asList("27.98万", "32.98万"), specs(result).get("厂商指导价"));
        assertEquals(Arrays.asList("2012", "2013"), ids(InfoAutoDB.CarModelContrastTB.CONTENT_URI, "isSelected=1"));
    }

    @Test
    public void tooFewOrTooManyAreRefusedAndEditRemovesFromTheBasket() throws Exception {
        // eleven models in the basket, through the app's content provider
        List<String> eleven = Arrays.asList("1001", "1002", "1003", "1021", "1022", "1031", "1032", "2011", "2012", "2013", "2021");
        // Rows are inserted directly with isSelected "0" before the screen opens, so the basket
        // lists all eleven unticked, in _id order.
        for (String id : eleven) {
            ContentValues row = new ContentValues();
            row.put("carModelId", id);
            row.put("title", "车型" + id);
            row.put("isSelected", "0");
            RuntimeEnvironment.getApplication().getContentResolver().insert(InfoAutoDB.CarModelContrastTB.CONTENT_URI, row);
        }
        ActivityController<ImageLoaderTabActionBarActivity> main = openMain(2);
        ActivityController<CarModelContrastActivity> basket = tapOpen(main.get(), R.id.carContrastLL, CarModelContrastActivity.class);
        tapModel(basket, 0);
        // With only one model ticked, VS refuses with 请添加车型 and starts no activity, so at least
        // two ticked models are needed.
        basket.get().findViewById(R.id.textview_vs).performClick();
        assertEquals("请添加车型", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(basket.get()).getNextStartedActivity());
        // Rows 1..10 are tapped, which would tick all eleven, but the count stops at "10" and row
        // 10 stays unchecked: only rows 0..9 end up ticked.
        for (int i = 1; i < 11; i++) tapModel(basket, i);
        assertEquals("10", text(basket.get(), R.id.textview_change_count));
        assertFalse(((CheckBox) row(list(basket), 10).findViewById(R.id.checkbox_select)).isChecked());

        // 编辑: each row gets 删除; 保存 stores what is left
        basket.get().findViewById(R.id.actionRightIV).performClick();
        // In edit mode the action view's text switches to 保存 and every row shows its delete view.
        assertEquals("保存", text(basket.get(), R.id.actionRightIV));
        View first = row(list(basket), 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.textview_delete).getVisibility());
        first.findViewById(R.id.textview_delete).performClick();
        // After row 0 (1001) is deleted, row 9 is the former row 10 (2021); the saved table
        // eleven[1..9] confirms that exactly 1001 and 2021 were removed.
        row(list(basket), 9).findViewById(R.id.textview_delete).performClick();
        basket.get().findViewById(R.id.actionRightIV).performClick();
        // Saving switches the label back to 编辑 and writes the remaining rows, in _id order, to the
        // provider table.
        assertEquals("编辑", text(basket.get(), R.id.actionRightIV));
        List<String> left = new ArrayList<>(eleven.subList(1, 10));
        assertEquals(left, ids(InfoAutoDB.CarModelContrastTB.CONTENT_URI, null));
        // a removed model put back stays when the basket is edited and saved again
        ContentValues back = new ContentValues();
        back.put("carModelId", "1001");
        back.put("title", "车型1001");
        back.put("isSelected", "0");
        // 1001 is inserted behind the open screen's back. An edit then a save with no deletes
        // keeps it, so saving does not drop rows that the screen's list does not show.
        RuntimeEnvironment.getApplication().getContentResolver().insert(InfoAutoDB.CarModelContrastTB.CONTENT_URI, back);
        basket.get().findViewById(R.id.actionRightIV).performClick();
        basket.get().findViewById(R.id.actionRightIV).performClick();
        assertTrue(ids(InfoAutoDB.CarModelContrastTB.CONTENT_URI, null).contains("1001"));
        // 1001 is deleted again so that the reopened basket shows the nine saved rows.
        RuntimeEnvironment.getApplication().getContentResolver().delete(InfoAutoDB.CarModelContrastTB.CONTENT_URI, "carModelId=1001", null);
        basket.pause().stop().destroy();
        assertEquals(9, list(tapOpen(main.get(), R.id.carContrastLL, CarModelContrastActivity.class)).getAdapter().getCount());
    }

    @Test
    public void aFavouriteModelJoinsAndLeavesTheBasketFromTheFavourites() throws Exception {
        ActivityController<ImageLoaderTabActionBarActivity> main = openMain(3);
        ActivityController<MycarlibActivity> mycarlib = tapOpen(main.get(), R.id.rl_my_collect, MycarlibActivity.class);
        // The favourites screen's action button opens the picker, and CAMRY[1] (id 2012) becomes
        // the favourites list's first row.
        pick(mycarlib, R.id.actionRightIV, 1, "丰田", "凯美瑞", CAMRY[1]);
        AdapterView<?> models = (AdapterView<?>) mycarlib.get().findViewById(R.id.carmodel_pinnedheaderlistview);
        // textview_add on a favourite row puts that model into the comparison table, moves
        // textview_count to "1", and turns the row's control into textview_remove.
        row(models, 0).findViewById(R.id.textview_add).performClick();
        assertEquals("1", text(mycarlib.get(), R.id.textview_count));
        assertEquals(Arrays.asList("2012"), ids(InfoAutoDB.CarModelContrastTB.CONTENT_URI, null));
        assertEquals(View.VISIBLE, row(models, 0).findViewById(R.id.textview_remove).getVisibility());

        // The basket opened from rlayout_vs lists only the model added from the favourites.
        ActivityController<CarModelContrastActivity> basket = tapOpen(mycarlib.get(), R.id.rlayout_vs, CarModelContrastActivity.class);
        assertEquals(Arrays.asList("凯美瑞 " + CAMRY[1]), rows(list(basket), R.id.textview_carmodel_name, false));
        basket.pause().stop().destroy();
        // textview_remove empties the comparison table, puts the count back to "0", and shows
        // textview_add on the row again.
        row(models, 0).findViewById(R.id.textview_remove).performClick();
        assertEquals("0", text(mycarlib.get(), R.id.textview_count));
        assertTrue(ids(InfoAutoDB.CarModelContrastTB.CONTENT_URI, null).isEmpty());
        assertEquals(View.VISIBLE, row(models, 0).findViewById(R.id.textview_add).getVisibility());
    }

    private static AdapterView<?> list(ActivityController<CarModelContrastActivity> c) {
        // The basket's model list; tapModel, tests and assertions all reach rows through it.
        return (AdapterView<?>) c.get().findViewById(R.id.listView);
    }

    /** Taps a model of the basket (its row, which ticks its box). */
    private static void tapModel(ActivityController<CarModelContrastActivity> c, int position) {
        // The click goes to the row's llayout_root view rather than through performItemClick on
        // the list.
        row(list(c), position).findViewById(R.id.llayout_root).performClick();
    }

    /** The model ids of a table's rows, through the app's content provider. */
    private static List<String> ids(android.net.Uri table, String selection) {
        // Rows are sorted by _id, so ids come back in insertion order; a null selection returns
        // every row.
        List<String> ids = new ArrayList<>();
        // try-with-resources closes the cursor even when an assertion in the caller is not
        // reached.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, selection, null, "_id")) {
            while (cursor.moveToNext()) ids.add(cursor.getString(cursor.getColumnIndex("carModelId")));
        }
        return ids;
    }

    /** The model names heading the columns of the comparison. */
    private static List<String> columns(ActivityController<CarModelContrastResultActivity> c) {
        // The title strip's first child holds one cell per model column, plus extra cells such as
        // the add cell at the end.
        ViewGroup title = (ViewGroup) ((ViewGroup) c.get().findViewById(R.id.carserise_params_content_sv_title)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < title.getChildCount(); i++) {
            View name = title.getChildAt(i).findViewById(R.id.carparams_tabletitle_carmodelname);
            // Cells without a model-name view are skipped, so the list holds only model columns,
            // in heading order.
            if (name != null) names.add(((TextView) name).getText().toString());
        }
        return names;
    }

    /** Each row of the comparison: its name and the values of the models, as the table draws them. */
    private static Map<String, List<String>> specs(ActivityController<CarModelContrastResultActivity> c) {
        AdapterView<?> table = (AdapterView<?>) c.get().findViewById(R.id.pinnedheader_listview);
        Map<String, List<String>> specs = new LinkedHashMap<>();
        // While the adapter is null the loop does not run and an empty map is returned, which lets
        // waitUntil conditions keep failing instead of throwing.
        for (int i = 0; table.getAdapter() != null && i < table.getAdapter().getCount(); i++) {
            View row = row(table, i);
            ViewGroup cells = (ViewGroup) ((ViewGroup) row.findViewById(R.id.carserise_params_content_sv)).getChildAt(0);
            List<String> values = new ArrayList<>();
            for (int j = 0; j < cells.getChildCount(); j++) {
                // Cells that are not TextViews, or that have empty text, are left out, so each
                // list holds only the values drawn for the model columns.
                if (cells.getChildAt(j) instanceof TextView && ((TextView) cells.getChildAt(j)).getText().length() > 0) {
                    values.add(((TextView) cells.getChildAt(j)).getText().toString());
                }
            }
            // Keys are the row labels kept in table order by the LinkedHashMap; a repeated label
            // would overwrite the earlier row's values.
            specs.put(((TextView) row.findViewById(R.id.carseries_params_discribe)).getText().toString(), values);
        }
        return specs;
    }
}
