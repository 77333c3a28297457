/*
 * Drives the photo galleries with Robolectric. Each test opens a gallery, either through a jump
 * from the main screen or through the 图片 link on a series or model page. It then narrows the grid
 * by type, colour and model, waits for the expected number of photos, and opens ImageShowActivity
 * to check its counter, names and actions. Expected counts come from the same data the screens
 * read: models() lists a series' model titles, and totals multiply that by 3 colours and by 12 or
 * 8 photos. photosAre polls shown(), which counts the visible image cells over every adapter row,
 * while allPages and pullUp walk the grid in pages of 60.
 */
package cn.com.drabevan.android.browser.module.carlib.carphotos;

import static cn.com.drabevan.android.browser.Screens.main;
import static cn.com.drabevan.android.browser.Screens.next;
import static cn.com.drabevan.android.browser.Screens.rows;
import static cn.com.drabevan.android.browser.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.common.UniversalImageLoader;
import cn.com.drabevan.android.browser.module.bargain.BargainActivity;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelActivity;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelActivityTest;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivityTest;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.widget.pulllistview.PullListView;
import cn.com.drabevan.android.browser.widget.sectionlist.SlidingLayer;

import cn.com.pc.framwork.module.imageloader.ImageLoader;

import com.google.gson.JsonObject;
import com.velrelin.android.develop.sns.MFSnsShareContent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo galleries: CarPhotoActivity (from an article's gallery link), CarPhotoActivity15 (from the series and
 * model pages) and the big photos in ImageShowActivity. The stand-in has, for each model, 12 外观 and 8 内饰 photos
 * in each of 3 colours, 60 a page.
 */
public class CarPhotoTest extends AppTestBase {

    /**
     * The screen opened fresh before each test; the article-link test jumps from it.
     */
    private Activity main;

    @BeforeClass
    public static void readData() throws Exception {
        // Delegates to CarSeriesActivityTest.readData, so these tests start from the same data as
        // the series tests.
        CarSeriesActivityTest.readData();
    }

    @Before
    public void openMain() throws Exception {
        // a device with its storage mounted: the image cache (a static of the image loader) is made there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reset to null so that init, run next, does not start from a cache directory left by an
        // earlier test.
        ImageLoader.cacheDir = null;
        UniversalImageLoader.init(RuntimeEnvironment.getApplication());
        // Opened only after the storage state and the image loader are set up, so the screen finds
        // both ready.
        main = main();
    }

    @Test
    public void seriesGalleryFiltersByTypeColourAndModelAndPages() throws Exception {
        // an article's pcautobrowser://serial-Photo/101?param=serialGroupId
        JumpUtils.jump2CarPhotoActivity(main, 0, "101", "", "");
        // next picks up the activity the jump started from main.
        CarPhotoActivity gallery = next(main, CarPhotoActivity.class);
        PullListView grid = (PullListView) gallery.findViewById(R.id.car_photo_gridview);
        List<String> models = models("101");
        // For example, a series with 4 models has 4 × 3 × 12 = 144 外观 photos, so allPages waits
        // for 60, 120 and then 144.
        allPages(grid, models.size() * 3 * 12); // 外观: each model in 3 colours, 12 each

        // choose returns the type list's entries; after 内饰 is picked, every model and colour has 8
        // photos, so the total becomes models × 3 × 8.
        assertEquals(Arrays.asList("外观", "内饰"), choose(gallery, R.id.carphoto_type_angle, "内饰"));
        allPages(grid, models.size() * 3 * 8);
        // 不限 heads the colour list; picking 白色 keeps one colour, so each model contributes 8 内饰
        // photos.
        assertEquals(Arrays.asList("不限", "白色", "黑色", "银色"), choose(gallery, R.id.carphoto_type_color, "白色"));
        assertEquals("白色", text(gallery, R.id.textView_color));
        photosAre(grid, models.size() * 8);
        List<String> choices = new ArrayList<>(models);
        choices.add(0, "不限");
        // The model list is 不限 followed by the series' models in data order; with type, colour and
        // model all fixed, 8 photos remain.
        assertEquals(choices, choose(gallery, R.id.carphoto_type_model, "2017款 1.4TSI DSG豪华版"));
        photosAre(grid, 8);

        // a photo opens the big photos at that photo, each naming its model and price
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.car_photos_gridview_item_image2).performClick();
        // Adapter position 2 is the second row of photos (position 1 is the first, as the 1/12
        // check below shows), so its middle image is photo 5 of 8.
        ImageShowActivity big = next(gallery, ImageShowActivity.class);
        // The counter is the photo's place over the filtered total, not over the whole series.
        assertEquals("5/8", text(big, R.id.image_show_current_nums));
        assertEquals("朗逸 2017款 1.4TSI DSG豪华版", text(big, R.id.model_name));
        assertEquals("官方价: 14.59万", text(big, R.id.model_office_price));
    }

    @Test
    public void modelGalleryShowsBigPhotosToSaveShareAndBargain() throws Exception {
        // the model page's 图片 link (pcautobuy://model-photo, CarModelSummarizeFragment)
        CarModelActivity page = CarModelActivityTest.open("101", "2017款 1.6L 自动舒适版");
        // The 图片 link is looked up in the page's overview data and tapped in the page's web view,
        // the way a user's tap reaches the app.
        CarSeriesActivityTest.tap((WebView) page.findViewById(R.id.carseries_webview), CarSeriesActivityTest.link(CarSeriesActivityTest.overview(page), "图片", 0));
        CarPhotoActivity15 gallery = next(page, CarPhotoActivity15.class);
        // Opened from a model page, the model is already fixed, so the model filter is hidden.
        assertEquals(View.GONE, gallery.findViewById(R.id.carphoto15_model_btn).getVisibility());
        // Tab 0 is 外观; its grid is found by the page's position, not by the order of the
        // fragments.
        PullListView grid = page(gallery, 0);
        // One model's 外观 photos: 3 colours × 12 = 36.
        photosAre(grid, 36); // 外观 of one model in 3 colours

        gallery.findViewById(R.id.carphoto15_color_btn).performClick();
        // The colour button opens a sliding layer, not a popup as in CarPhotoActivity.
        assertTrue(((SlidingLayer) gallery.findViewById(R.id.carphoto15_color_sliding)).isOpened());
        AdapterView<?> colours = (AdapterView<?>) gallery.findViewById(R.id.carphoto15_color_listview);
        // The row is found by name, because the colour order follows the data.
        int black = rows(colours, R.id.tv_name).indexOf("黑色");
        colours.performItemClick(null, black, 0);
        // With one colour left, 12 外观 photos remain.
        photosAre(grid, 12);
        assertEquals("黑色", text(gallery, R.id.carphoto15_color_btn));
        ((ViewPager) gallery.findViewById(R.id.carphoto15_viewpager)).setCurrentItem(1); // 内饰
        // The 内饰 tab has its own grid, which also shows only black: 8 photos.
        photosAre(page(gallery, 1), 8);

        // The tab-0 grid still holds the 12 black 外观 photos; position 1, first image, is photo 1.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.car_photos_gridview_item_image1).performClick();
        ImageShowActivity big = next(gallery, ImageShowActivity.class);
        assertEquals("1/12", text(big, R.id.image_show_current_nums));
        assertEquals("官方价: 11.39万", text(big, R.id.model_office_price));

        // save: the loaded photo goes into the pictures folder
        Screens.waitUntil("the photo loaded", () -> {
            // The save only succeeds once the big photo has loaded, so the click is repeated until
            // the toast reports the saved path.
            big.findViewById(R.id.image_show_down_btn).performClick();
            return ShadowToast.getTextOfLatestToast().startsWith("图片已保存到");
        });
        // The toast ends with the saved file's path.
        String saved = ShadowToast.getTextOfLatestToast().substring("图片已保存到".length());
        assertTrue(saved.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));
        // A non-empty file shows the image bytes were written, not just a name.
        assertTrue(new File(saved).length() > 0);

        big.findViewById(R.id.image_show_share).performClick();
        // Sharing starts an activity that carries the share content as a serializable extra.
        MFSnsShareContent share = (MFSnsShareContent) shadowOf(big).getNextStartedActivity().getSerializableExtra("content");
        assertTrue(share.getUrl().endsWith("/images/photo/1002-12-1-1.png"));

        big.findViewById(R.id.ll_reduce_btn).performClick();
        // The bargain button passes the shown photo's model and series ids, here 1002 and 101.
        Intent bargain = shadowOf(big).getNextStartedActivity();
        assertEquals(BargainActivity.class.getName(), bargain.getComponent().getClassName());
        assertEquals("1002", bargain.getStringExtra("modelId"));
        assertEquals("101", bargain.getStringExtra("seriesId"));
    }

    @Test
    public void bigPhotosLoadTheNextPageAtTheLastLoadedPhoto() throws Exception {
        // the series page's 图片 link (pcautobuy://serial-photo, CarSeriesSummarizeFragment)
        CarSeriesActivity page = CarSeriesActivityTest.open("101");
        CarSeriesActivityTest.tap((WebView) page.findViewById(R.id.carseries_webview), CarSeriesActivityTest.link(CarSeriesActivityTest.overview(page), "图片", 0));
        CarPhotoActivity15 gallery = next(page, CarPhotoActivity15.class);
        // All 外观 photos of series 101 in every colour; the big-photo counter counts against this
        // total.
        int total = models("101").size() * 3 * 12;
        PullListView grid = page(gallery, 0);
        // Only the first page of 60 is loaded at first.
        photosAre(grid, 60);
        // the model layer narrows the photos to one model, 不限 to all again
        gallery.findViewById(R.id.carphoto15_model_btn).performClick();
        // Unlike the model page's gallery, the series gallery shows the model button, and it opens
        // a sliding layer.
        assertTrue(((SlidingLayer) gallery.findViewById(R.id.carphoto15_model_sliding)).isOpened());
        AdapterView<?> models = (AdapterView<?>) gallery.findViewById(R.id.carphoto15_model_listview);
        models.performItemClick(null, rows(models, R.id.tv_name).indexOf("2017款 1.6L 手动舒适版"), 0);
        assertEquals("2017款 1.6L 手动舒适版", text(gallery, R.id.carphoto15_model_btn));
        // One model's 外观 photos: 3 × 12 = 36.
        photosAre(grid, 36);
        gallery.findViewById(R.id.carphoto15_model_btn).performClick();
        // Position 0 is 不限, which lifts the model filter, so the grid goes back to the first page
        // of 60.
        models.performItemClick(null, 0, 0);
        photosAre(grid, 60);

        // Position 1, first image, is the first photo, so the counter reads 1/total.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.car_photos_gridview_item_image1).performClick();
        ImageShowActivity big = next(gallery, ImageShowActivity.class);
        assertEquals("1/" + total, text(big, R.id.image_show_current_nums));
        ViewPager pager = (ViewPager) big.findViewById(R.id.images_page);
        // The pager holds only the photos loaded so far, while the counter still shows the full
        // total.
        assertEquals(60, pager.getAdapter().getCount());
        // the bottom names the photo shown (the last of the first model), not the next one the pager makes ready
        pager.setCurrentItem(35);
        // Lets the page change finish so that the bottom text matches the page shown.
        Screens.settle();
        // Page 35 is the 36th photo, the last of the first model's 3 × 12, so its name is the
        // first model's.
        assertEquals("朗逸 " + models("101").get(0), text(big, R.id.model_name));
        // Reaching the last loaded photo asks for the next page; the pager then holds 120 photos,
        // or the total if that is smaller.
        pager.setCurrentItem(59);
        Screens.waitUntil("the second page", () -> pager.getAdapter().getCount() == Math.min(total, 120));
        // Index 60 is the 61st photo, the first of the second page.
        pager.setCurrentItem(60);
        Screens.settle();
        assertEquals("61/" + total, text(big, R.id.image_show_current_nums));
    }

    @Test
    public void filtersWithNoPhotosEmptyTheGrid() throws Exception {
        // 凯美瑞's hybrid comes in white and silver only
        CarSeriesActivity page = CarSeriesActivityTest.open("201");
        CarSeriesActivityTest.tap((WebView) page.findViewById(R.id.carseries_webview), CarSeriesActivityTest.link(CarSeriesActivityTest.overview(page), "图片", 0));
        CarPhotoActivity15 gallery = next(page, CarPhotoActivity15.class);
        PullListView grid = page(gallery, 0);
        // The first page of 60 loads before any filter is applied.
        photosAre(grid, 60);
        gallery.findViewById(R.id.carphoto15_color_btn).performClick();
        AdapterView<?> colours = (AdapterView<?>) gallery.findViewById(R.id.carphoto15_color_listview);
        colours.performItemClick(null, rows(colours, R.id.tv_name).indexOf("黑色"), 0);
        // 24 black 外观 photos at 12 per model means two of the series' models come in black.
        photosAre(grid, 24);
        gallery.findViewById(R.id.carphoto15_model_btn).performClick();
        AdapterView<?> models = (AdapterView<?>) gallery.findViewById(R.id.carphoto15_model_listview);
        // Adding a model with no black photos leaves the grid with a row but no photos, which the
        // wait below checks.
        models.performItemClick(null, rows(models, R.id.tv_name).indexOf("2017款 双擎 2.5HQ 旗舰版"), 0);
        // the grid's only row holds no photo
        Screens.waitUntil("no photos", () -> grid.getAdapter().getItem(grid.getHeaderViewsCount()) == null);
    }

    // ------------------------------------------------------------------ driving the galleries

    /** Opens a filter's list under its tab, checks nothing and taps the named entry; gives the list's entries. */
    private static List<String> choose(Activity gallery, int tab, String name) throws Exception {
        // The tab opens a PopupWindow, which is read through the application's shadow.
        gallery.findViewById(tab).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.popupwindow_listview);
        // The entries are read from each row's title view, in list order.
        List<String> entries = rows(list, R.id.car_photo_listview_item_title);
        list.performItemClick(null, entries.indexOf(name), 0);
        // Lets the new filter's load start before the caller waits on the grid.
        Screens.settle();
        return entries;
    }

    private static PullListView page(CarPhotoActivity15 gallery, int tab) throws Exception {
        // The pager creates its fragments lazily, so the call waits until tab has one.
        Screens.waitUntil("the tabs", () -> gallery.getSupportFragmentManager().getFragments().size() > tab);
        for (Fragment f : gallery.getSupportFragmentManager().getFragments()) {
            // A ViewPager sets its pages side by side, each one parent-width wide, so tab n's view
            // starts at n × width; this avoids relying on the fragment list's order.
            if (f instanceof CarPhotoFragment && f.getView() != null
                    && f.getView().getLeft() == tab * ((View) f.getView().getParent()).getWidth()) {
                return (PullListView) f.getView().findViewById(R.id.car_photo_gridview);
            }
        }
        // Reached when no fragment sits at that offset, e.g. a page not yet laid out.
        throw new AssertionError("no page " + tab);
    }

    /** The titles of a series' models in the stand-in's data. */
    private static List<String> models(String serialId) throws Exception {
        // Data order is kept, which matches the gallery's model list after 不限.
        List<String> titles = new ArrayList<>();
        for (JsonObject m : Screens.objects(Screens.data(), "models")) {
            // Only models whose serialId matches the series are included.
            if (Screens.str(m, "serialId").equals(serialId)) titles.add(Screens.str(m, "title"));
        }
        return titles;
    }

    /** Page by page (60 each, the next one asked for at the end of the grid), all the photos. */
    private static void allPages(PullListView grid, int total) throws Exception {
        // shown steps 60, 120, …; with total 144 the loop waits for 60, pulls, waits for 120,
        // pulls, waits for 144 and returns.
        for (int shown = 60; ; shown += 60) {
            photosAre(grid, Math.min(shown, total));
            if (shown >= total) return;
            // Asks for the next page only while photos remain, so no pull happens past the end.
            pullUp(grid);
        }
    }

    /** Waits until the grid shows that many photos, three to a row. */
    private static void photosAre(PullListView grid, int n) throws Exception {
        Screens.waitUntil(n + " photos", () -> shown(grid) == n);
    }

    private static int shown(PullListView grid) {
        int n = 0;
        // Before data arrives the adapter may be null, and the count is then 0.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // Builds each row through the adapter instead of reading on-screen children, so rows
            // outside the visible area are counted too.
            View row = grid.getAdapter().getView(i, null, grid);
            for (int id : new int[]{R.id.car_photos_gridview_item_image1, R.id.car_photos_gridview_item_image2, R.id.car_photos_gridview_item_image3}) {
                View image = row.findViewById(id);
                // Hidden cells are skipped: with 8 photos the last row shows 2 of its 3 images.
                if (image != null && image.getVisibility() == View.VISIBLE) n++;
            }
        }
        return n;
    }

    /** Scrolls to the end of the grid: the next page is asked for. */
    private static void pullUp(PullListView grid) throws Exception {
        int count = grid.getAdapter().getCount();
        // Reports the whole list as visible from item 0, i.e. the end is in view.
        grid.onScroll(grid, 0, count, count);
        // A touch scroll followed by idle copies a finger drag that stops at the bottom.
        grid.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        grid.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
