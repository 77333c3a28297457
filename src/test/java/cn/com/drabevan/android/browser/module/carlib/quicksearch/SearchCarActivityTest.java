/*
 * Covers the series search screen: hot words loaded into a layout, typing a word to fill the
 * results list, tapping a result to start CarSeriesActivity, and a history of opened series that
 * can be cleared. The expected hot words come from the keywords array in Screens.data(), so the
 * first test follows whatever that data holds. The history is filled through open, which types a
 * word, taps the row named after it and checks the started intent's carSerialName.
 */
package cn.com.drabevan.android.browser.module.carlib.quicksearch;

import static cn.com.drabevan.android.browser.Screens.main;
import static cn.com.drabevan.android.browser.Screens.next;
import static cn.com.drabevan.android.browser.Screens.rows;
import static cn.com.drabevan.android.browser.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Series search: hot words, results from the stand-in for the typed word, the history kept in the local database. */
public class SearchCarActivityTest extends AppTestBase {

    @Test
    public void carLibrarySearchBoxFindsASeriesAndOpensIt() throws Exception {
        ImageLoaderTabActionBarActivity main = main();
        main.findViewById(R.id.actionLeftIV).performClick();
        SearchCarActivity search = next(main, SearchCarActivity.class);
        List<String> keywords = new ArrayList<>();
        for (JsonElement k : Screens.data().getAsJsonArray("keywords")) keywords.add(k.getAsString());
        // The hot words must appear in the same order as the keywords array.
        Screens.waitUntil("the hot words", () -> texts(search.findViewById(R.id.hot_words_layout)).equals(keywords));

        // Hot word views are found by an id equal to their index in the keywords list; tapping one
        // fills the search box and runs the search.
        search.findViewById(R.id.hot_words_layout).findViewById(keywords.indexOf("凯美瑞")).performClick();
        assertEquals("凯美瑞", ((EditText) search.findViewById(R.id.edittext_search)).getText().toString());
        AdapterView<?> results = (AdapterView<?>) search.findViewById(R.id.listView);
        Screens.waitUntil("凯美瑞 found", () -> rows(results, R.id.textview_name).equals(Arrays.asList("凯美瑞")));
        // Once results are shown, the hot-words block is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.llayout_hotwords).getVisibility());
        results.performItemClick(null, 0, 0);
        Intent series = shadowOf(search).getNextStartedActivity();
        assertEquals(CarSeriesActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("201", series.getStringExtra("carSerialId"));
        assertEquals("凯美瑞", series.getStringExtra("carSerialName"));
    }

    @Test
    public void historyKeepsTheOpenedSeriesNewestFirstWithoutRepeatsUntilCleared() throws Exception {
        ImageLoaderTabActionBarActivity main = main();
        // the condition search's search button opens the same screen
        main.findViewById(R.id.tv_find_car_condition).performClick();
        Screens.settle();
        main.findViewById(R.id.searchBtn).performClick();
        SearchCarActivity search = next(main, SearchCarActivity.class);
        // 朗逸 is opened twice. The history goes [朗逸], then [宝马3系, 朗逸], then [朗逸, 宝马3系]: a repeated
        // series moves to the front and is not listed twice.
        for (String word : new String[]{"朗逸", "宝马3系", "朗逸"}) {
            open(search, word);
        }
        // Clearing the search box brings back the panel that shows the history.
        search.findViewById(R.id.imageview_clear).performClick();
        Screens.settle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.llayout_history).getVisibility());
        assertEquals(Arrays.asList("朗逸", "宝马3系"), texts(search.findViewById(R.id.history_words_layout)));
        // a history word opens its series again
        ((ViewGroup) search.findViewById(R.id.history_words_layout)).getChildAt(1).performClick();
        assertEquals("501", shadowOf(search).getNextStartedActivity().getStringExtra("carSerialId"));

        search.findViewById(R.id.clear_history).performClick();
        Screens.settle();
        assertEquals(View.GONE, search.findViewById(R.id.llayout_history).getVisibility());
    }

    @Test
    public void anEmptyQueryIsRefusedAndAWordWithNoMatchSaysSo() throws Exception {
        ImageLoaderTabActionBarActivity main = main();
        main.findViewById(R.id.actionLeftIV).performClick();
        SearchCarActivity search = next(main, SearchCarActivity.class);
        // Searching with an empty box shows the no_search_key_txt toast.
        search.findViewById(R.id.button_search).performClick();
        assertEquals(search.getString(R.string.no_search_key_txt), ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.edittext_search)).setText("飞船");
        AdapterView<?> results = (AdapterView<?>) search.findViewById(R.id.listView);
        Screens.waitUntil("no match", () -> rows(results, R.id.textview_name).equals(Collections.singletonList("暂无 飞船 相关车系")));
        // The "no match" row starts no activity when tapped.
        results.performItemClick(null, 0, 0);
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    /** Types the word, waits for its series and taps it: the series page opens and the series goes into the history. */
    private static void open(SearchCarActivity search, String word) throws Exception {
        ((EditText) search.findViewById(R.id.edittext_search)).setText(word);
        AdapterView<?> results = (AdapterView<?>) search.findViewById(R.id.listView);
        // Setting the text starts the search, and tapRow finds the result row whose name equals
        // the word and taps it.
        Screens.tapRow(results, R.id.textview_name, word);
        assertEquals(word, shadowOf(search).getNextStartedActivity().getStringExtra("carSerialName"));
    }
}
