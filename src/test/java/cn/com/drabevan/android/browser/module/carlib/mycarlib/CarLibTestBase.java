package cn.com.drabevan.android.browser.module.carlib.mycarlib;

import static cn.com.drabevan.android.browser.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the app to its main screen and through the car picker, as a user does, against the server stand-in. */
abstract class CarLibTestBase extends AppTestBase {

    /** Starts the app at the launcher, follows it to the main screen and selects the tab (0 找车 … 3 我的). */
    static ActivityController<ImageLoaderTabActionBarActivity> openMain(int tab) throws Exception {
        // Launching goes through the launcher to the main screen, so startup work has run before
        // the tab is switched.
        ActivityController<ImageLoaderTabActionBarActivity> main = Screens.launch();
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        // Lets the new tab's content load before callers look up its views.
        settle();
        return main;
    }

    /** Opens the screen the tap on view id of the activity started. */
    static <T extends Activity> ActivityController<T> tapOpen(Activity from, int id, Class<T> screen) throws Exception {
        // performClick returns false when the view has no click listener, so a button that opens
        // nothing fails here instead of at the null intent below.
        assertTrue(from.findViewById(id).performClick());
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent the tap started, so its extras reach the new
        // screen as in the app.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return c;
    }

    /**
     * The picker the screen opened with a tap on the button (the screen is paused meanwhile): taps the brand, the series
     * and, when model is not null, the model. Returns the picker, which has closed itself when it took the car.
     */
    static Activity pick(ActivityController<?> screen, int id, int mode, String brand, String series, String model) throws Exception {
        return pick(screen, screen.get().findViewById(id), mode, brand, series, model);
    }

    static Activity pick(ActivityController<?> screen, View button, int mode, String brand, String series, String model) throws Exception {
        assertTrue(button.performClick());
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(CarSelectorActivity.class.getName(), intent.getComponent().getClassName());
        // The picker's behaviour comes from the "mode" extra; -1 means the extra was absent.
        assertEquals(mode, intent.getIntExtra("mode", -1));
        // The caller is paused and stopped before the picker is created, in the order Android
        // uses, so its restart below reloads whatever the picker stored.
        screen.pause().stop();
        ActivityController<CarSelectorActivity> picker = Robolectric.buildActivity(CarSelectorActivity.class, intent).setup();
        tapRow(picker.get(), R.id.brand_pinnedheaderlistview, R.id.brand_name, brand);
        tapRow(picker.get(), R.id.car_serial_pinnedheaderlistview, R.id.car_serial_list_name, series);
        if (model != null) tapRow(picker.get(), R.id.car_model_pinnedheaderlistview, R.id.carmode_title, model);
        settle();
        // Only a finishing picker is torn down. One that stayed open, for example after refusing a
        // duplicate, is left alive so callers can check isFinishing on it.
        if (picker.get().isFinishing()) picker.pause().stop().destroy();
        screen.restart().resume();
        settle();
        return picker.get();
    }

    /** Waits for the row of the list whose text view id reads name, and taps it. */
    static void tapRow(Activity activity, int listId, int textId, String name) throws Exception {
        Screens.tapRow((AdapterView<?>) activity.findViewById(listId), textId, name);
    }

    /** One entry per row of the list: the visible text of view id in it, or null. */
    static List<String> rows(AdapterView<?> list, int id, boolean keepPositions) {
        Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        // A list with no adapter yet yields an empty result instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View t = row(list, i).findViewById(id);
            boolean shown = t instanceof TextView && t.getVisibility() == View.VISIBLE;
            // With keepPositions, hidden or non-text cells stay as null so indexes match adapter
            // positions: rows A, hidden, B give [A, null, B], otherwise [A, B].
            if (shown || keepPositions) out.add(shown ? ((TextView) t).getText().toString() : null);
        }
        return out;
    }

    /** The row as the list's adapter draws it, inside the list. */
    static View row(AdapterView<?> list, int position) {
        // With no convertView a fresh row is built on each call from the adapter's current data,
        // so earlier results go stale once the data changes.
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
