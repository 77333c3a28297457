/*
 * Drives the condition search of the find-car screen and the screen of its results. Before each
 * test, openConditionSearch opens the main screen, shows the condition page and waits for the full
 * count of 11; the fields main and count are set there and used by every helper. The price bar is
 * tapped with synthetic touch events at a share of its width and options by clicking the cell
 * around a named label, and after each change countIs polls the result line until the server's
 * count appears. The result screen holds one FindCarResultFragment per sort type, found by the
 * suffix of its URL.
 */
package cn.com.drabevan.android.browser.module.findcar;

import static cn.com.drabevan.android.browser.Screens.main;
import static cn.com.drabevan.android.browser.Screens.next;
import static cn.com.drabevan.android.browser.Screens.rows;
import static cn.com.drabevan.android.browser.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * 找车 › 条件选车 (FindCarFragment): the price bar, the option rows and the option picker change the count the
 * stand-in computes; the result screen lists the matching series in three orders and expands a series to its models.
 */
public class FindCarTest extends AppTestBase {

    private ImageLoaderTabActionBarActivity main;
    private TextView count;

    @Before
    public void openConditionSearch() throws Exception {
        main = main();
        main.findViewById(R.id.tv_find_car_condition).performClick();
        count = (TextView) main.findViewById(R.id.resultTv);
        countIs(11); // every series with a model on sale
    }

    @Test
    public void matchingSeriesComeInThreeOrdersAndExpandToTheirModels() throws Exception {
        // A tap at 35% of the bar's width falls in the band the next line checks, 15-20万.
        tapPrice(0.35f);
        assertEquals("15-20万", text(main, R.id.rangeTxt));
        countIs(4);
        tapOption(R.id.bsxGridView, "自动");
        countIs(4);
        main.findViewById(R.id.resultBtn).performClick();
        // peek leaves the Intent in place, so next can still consume it below.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        // The chosen range 15 to 20 appears as ps and pe, and the gearbox option as bsx.
        assertTrue(intent.getStringExtra("searchUrl").endsWith("filter.do?list=true&rid=1&ps=15&pe=20&bsx=zd"));
        FindCarResultActivity results = next(main, FindCarResultActivity.class);
        assertEquals("共4款车系", text(results, R.id.titleTV));

        // 热门: best-selling first; 价格最高: dearest matching model first; 价格最低: cheapest first
        assertEquals(Arrays.asList("速腾", "帕萨特", "雅阁", "凯美瑞"), names(list(results, 1)));
        assertEquals(Arrays.asList("凯美瑞", "帕萨特", "雅阁", "速腾"), names(list(results, 2)));
        assertEquals(Arrays.asList("速腾", "雅阁", "帕萨特", "凯美瑞"), names(list(results, 3)));

        // a series' models that meet the conditions, each opening the model page; the series opens its page
        AdapterView<?> hot = list(results, 1);
        // The pull header is row 0, so in the hot order position 2 is 帕萨特, as the page title
        // checked below confirms.
        View row = hot.getAdapter().getView(2, null, hot);
        assertEquals("1款车型符合条件", ((TextView) row.findViewById(R.id.carNumTv)).getText().toString());
        // carModeLayout opens a second-level page in the same window instead of starting a screen.
        row.findViewById(R.id.carModeLayout).performClick();
        // That page is outside the list, so it is looked up from the root view.
        View page = hot.getRootView().findViewById(R.id.secondlevelPage);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("帕萨特", ((TextView) page.findViewById(R.id.carNameTv)).getText().toString());
        AdapterView<?> models = (AdapterView<?>) page.findViewById(R.id.secondlevelListView);
        assertEquals(Arrays.asList("2017款 1.8TSI DSG尊荣版"), rows(models, R.id.titleTv));
        models.getAdapter().getView(0, null, models).performClick();
        Intent model = shadowOf(results).getNextStartedActivity();
        assertEquals(CarModelActivity.class.getName(), model.getComponent().getClassName());
        assertEquals("1021", model.getStringExtra("carModelId"));
        // The series part of the same row starts the series page.
        row.findViewById(R.id.carSeriesLayout).performClick();
        assertEquals(CarSeriesActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionPickerChoosesOnePartitionAndResetClearsAll() throws Exception {
        // Tapping the MPV cell opens a single-choice dialog rather than selecting the cell.
        tapOption(R.id.jbGridView, "MPV");
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("请选择级别(单选)", ((TextView) picker.findViewById(R.id.find_car_choice_title)).getText().toString());
        AdapterView<?> choices = (AdapterView<?>) picker.findViewById(R.id.find_car_choice_list);
        assertEquals(Arrays.asList("不限", "紧凑型MPV", "中大型MPV"), Screens.rows(choices, android.R.id.text1));
        // The adapter disables a choice for which the data has no series.
        assertFalse(((android.widget.ListAdapter) choices.getAdapter()).isEnabled(1)); // no compact MPV in the data
        // Position 2 picks 中大型MPV, and the choice closes the dialog.
        choices.performItemClick(null, 2, 0);
        assertFalse(picker.isShowing());
        countIs(1);
        // The grid cell now reads the chosen level, which is why it is looked up by that name.
        assertEquals("中大型MPV", option(R.id.jbGridView, "中大型MPV").getText().toString());

        tapOption(R.id.jbGridView, "中大型MPV");
        ((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.find_car_choice_list)).performItemClick(null, 0, 0);
        countIs(11); // 不限

        tapOption(R.id.bsxGridView, "手动");
        countIs(3);
        // A tap at 5% of the width, on top of 手动, leaves no matching series.
        tapPrice(0.05f);
        countIs(0);
        main.findViewById(R.id.resultBtn).performClick();
        FindCarResultActivity results = next(main, FindCarResultActivity.class);
        // The empty view lives in the result screen's window, outside the list.
        View empty = list(results, 1).getRootView().findViewById(R.id.exception_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(Screens.texts(empty).contains("暂无符合条件的车系"));

        // The condition page is still open, so reset can be checked there after the results.
        main.findViewById(R.id.resetBtn).performClick();
        countIs(11);
    }

    // ------------------------------------------------------------------ driving the screen

    private void countIs(int n) throws Exception {
        // The text must match exactly, including the full sentence around the number.
        Screens.waitUntil(n + " series", () -> count.getText().toString().equals("有" + n + "款车系符合要求"));
    }

    /** Taps the price bar at that share of its width: the price band there becomes the range. */
    private void tapPrice(float share) throws Exception {
        View bar = main.findViewById(R.id.rangeSeekBar);
        // Nothing is rendered under Robolectric, so the bar is drawn once into a bitmap of its own
        // size before the touch; a bar with zero width or height would make createBitmap throw.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same time and point make a tap; with a width of 1000 and share
        // 0.35 it lands at x 350, halfway down.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.getWidth() * share, bar.getHeight() / 2f, 0));
        }
        Screens.settle();
    }

    /** The shown cell of a condition grid that reads name. */
    private TextView option(int gridId, String name) {
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(gridId);
        // Only cells laid out as children are searched, so an option outside the visible grid
        // throws.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = (TextView) grid.getChildAt(i).findViewById(R.id.parameterNameTv);
            if (name.equals(t.getText().toString())) return t;
        }
        throw new AssertionError("no option " + name);
    }

    private void tapOption(int gridId, String name) throws Exception {
        // The click listener belongs to the cell around the label, and performClick returns false
        // when it has none.
        View cell = (View) option(gridId, name).getParent();
        assertTrue(name + " selectable", cell.performClick());
        Screens.settle();
    }

    /** The result list of the tab at that sort type (1 hot, 2 dearest, 3 cheapest). */
    private static AdapterView<?> list(Activity results, int sortType) throws Exception {
        for (Fragment f : ((FindCarResultActivity) results).getSupportFragmentManager().getFragments()) {
            // Each tab's fragment is told apart only by the sortType at the end of its URL.
            if (f instanceof FindCarResultFragment && ((FindCarResultFragment) f).getUrl().endsWith("&sortType=" + sortType)) {
                AdapterView<?> list = (AdapterView<?>) f.getView().findViewById(R.id.listView);
                // Waiting ends when the list has names, or when it is hidden because the empty
                // view is shown instead.
                Screens.waitUntil("results", () -> list.getVisibility() != View.VISIBLE || names(list).size() > 0);
                return list;
            }
        }
        throw new AssertionError("no tab of sort type " + sortType);
    }

    private static List<String> names(AdapterView<?> list) throws Exception {
        // The rows are copied so the nulls can be removed from the copy.
        List<String> names = new ArrayList<>(rows(list, R.id.carNameTV));
        names.removeIf(Objects::isNull); // the pull header and footer
        return names;
    }
}
