/*
 * Robolectric tests for the article screen, run against the app's test server. `tapBanners`
 * launches the main screen and clicks banners until one yields the article intent. The test then
 * builds the activity by hand. `loadPage` finds the n-th `FentaraRealWebView` in the view tree,
 * waits for its HTML, fires the page callbacks itself and idles the main looper. The test must
 * call it before reading page state. The tests then drive pull-up paging, the page popup, links
 * caught by the `WebViewClient`, sharing and the comment count, all on one activity, so each step
 * relies on the state the previous one left.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

import static cn.com.drabevan.android.browser.Screens.text;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesCommentDetailActivity;
import cn.com.drabevan.android.browser.module.carlib.infoarticle.comments.CommentsActivity;

import cn.com.fentara.android.browser.utils.URIUtils;

import com.velrelin.android.develop.sns.MFSnsShareContent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The article page InfoArticleActivity + InfoArticleFragment, opened from the car library's banner. */
public class InfoArticleTest extends AppTestBase {

    /**
     * The steps share one article activity and its two web views, so their order matters: later
     * link and share checks run after the page has moved to 3/3.
     */
    @Test
    public void bannerOpensThePagedArticleWithItsCommentCountPagesLinksAndShare() throws Exception {
        // The banner's intent is only recorded, not started, so the article activity is built from
        // it by hand.
        Intent intent = tapBanners(InfoArticleActivity.class);
        assertEquals("1001", intent.getStringExtra("id"));
        InfoArticleActivity article = Robolectric.buildActivity(InfoArticleActivity.class, intent).setup().get();
        FentaraRealWebView web = loadPage(article, 0, "<h2>外观</h2>");
        // The base URL pins the request for the first page: article id, size, picRule and
        // `pageNo=1`.
        assertTrue(shadowOf((WebView) web).getLastLoadDataWithBaseURL().baseUrl.matches(".*/article/detail.html\\?id=1001&size=18&picRule=2&pageNo=1"));
        assertEquals("1/3", text(article, R.id.terminal_page_text));
        // The comment count arrives after the page, so it is polled rather than asserted right
        // after loading.
        waitUntil("the comment count", () -> text(article, R.id.terminal_comment_text).equals("22"));

        // pulled up at the page's end: the next page comes in the second web view
        View pull = (View) web.getParent().getParent().getParent(); // the PullWebView
        // Each event's time is taken 20 ms after the previous one, because `t += 20` runs inside
        // the argument list.
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y position at x 200. The finger goes from y 1000 down to
        // 100, an upward drag of 900 pixels.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 1000}, {MotionEvent.ACTION_MOVE, 950}, {MotionEvent.ACTION_MOVE, 700},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}};
        // Events go to the pull container three parents above the web view, not to the web view
        // itself.
        for (int[] m : moves) pull.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, m[0], 200, m[1], 0));
        // The next page does not replace the first one; it loads into the second web view, index
        // 1.
        FentaraRealWebView second = loadPage(article, 1, "<h2>内饰</h2>");
        assertEquals("2/3", text(article, R.id.terminal_page_text));
        // The interior page's HTML is kept so its review link can be pulled out later.
        String interior = shadowOf((WebView) second).getLastLoadDataWithBaseURL().data;

        // 翻页: the page list names the pages; picking 空间 loads page 3
        article.findViewById(R.id.terminal_page_layout).performClick();
        // The page list is the latest popup the application created.
        PopupWindow pages = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pages.isShowing());
        // The list is the popup content's first child; its three entries are the article's pages.
        ListView list = (ListView) ((ViewGroup) pages.getContentView()).getChildAt(0);
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 is the third page.
        list.performItemClick(null, 2, 2);
        assertTrue(!pages.isShowing());
        // A page picked from the list also loads into the second web view.
        loadPage(article, 1, "<h2>空间</h2>");
        assertEquals("3/3", text(article, R.id.terminal_page_text));

        // the page's links: the related article, the photos, the series and its reviews
        String[][] links = {
                {"pcautobuy://information-article/1002", InfoArticleActivity.class.getName(), "id", "1002"},
                {"pcaction://big-photo?data=%7B%22currentIndex%22%3A1%2C%22photos%22%3A%5B%22http://x/1.png%22%2C%22http://x/2.png%22%5D%7D",
                        "cn.com.drabevan.android.browser.module.carlib.carphotos.ImageShowActivity", "pos", "1"},
                {"pcautobrowser://serial-Photo/101?param=serialGroupId", "cn.com.drabevan.android.browser.module.carlib.carphotos.CarPhotoActivity", "carSeriesId", "101"},
                {"pcautobrowser://serial/101", "cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivity", "carSerialId", "101"}};
        // Each row holds a URI, the activity it must start, an extra's key and that extra's
        // expected value. The client must return true, which consumes the URL.
        for (String[] link : links) {
            assertTrue(shadowOf((WebView) web).getWebViewClient().shouldOverrideUrlLoading(web, link[0]));
            Intent next = shadowOf(article).getNextStartedActivity();
            // The URI is the assertion message, so a failure names the link that broke.
            assertEquals(link[0], link[1], next.getComponent().getClassName());
            // `String.valueOf` lets one check cover extras stored as numbers or as strings.
            assertEquals(link[0], link[3], String.valueOf(next.getExtras().get(link[2])));
        }
        // 内饰's 车主点评 link opens the reviews of the model it names
        assertTrue(shadowOf((WebView) second).getWebViewClient().shouldOverrideUrlLoading(second,
                interior.replaceAll("(?s).*href=\"(pcautobrowser://chezhudianping/[^\"]*)\".*", "$1")));
        CarSeriesCommentDetailActivity reviews = Screens.next(article, CarSeriesCommentDetailActivity.class);
        WebView reviewsWeb = (WebView) reviews.findViewById(R.id.carseries_comment_detail_webview);
        // The wait ends on either the reviews' HTML or the exception view, so a failed load stops
        // the wait instead of running into its timeout.
        waitUntil("the reviews", () -> shadowOf(reviewsWeb).getLastLoadDataWithBaseURL() != null || reviews.findViewById(R.id.exception_view).isShown());
        // The exception view's retry text is the message, so a failed load reports itself here.
        assertFalse("加载失败，点击重试", reviews.findViewById(R.id.exception_view).isShown());
        assertTrue(shadowOf(reviewsWeb).getLastLoadDataWithBaseURL().data.contains("<h1>朗逸 2017款 1.6L 手动舒适版</h1><p class=\"count\">共4条点评"));

        // share: the article's title, address and first picture go to the share sheet
        article.actionBar.getActionRightIV().performClick();
        // The share sheet receives the `MFSnsShareContent` as the serializable extra "content".
        MFSnsShareContent shared = (MFSnsShareContent) shadowOf(article).getNextStartedActivity().getSerializableExtra("content");
        assertEquals("全新朗逸静态体验", shared.getTitle());
        assertEquals("《全新朗逸静态体验》", shared.getContent());
        assertTrue(shared.getUrl().endsWith("/article/1001.html"));
        assertTrue(shared.getImage().endsWith("/images/article/1001-1.png"));

        // the comment count opens the article's comments
        article.findViewById(R.id.terminal_comment_layout).performClick();
        Intent comments = shadowOf(article).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("1001", comments.getStringExtra("key_article_id"));
        // The comments screen gets the same article address that was shared.
        assertEquals(shared.getUrl(), comments.getStringExtra("key_url"));
    }

    @Test
    public void seriesArticleTabListsItsArticlesAndOpensOne() throws Exception {
        // the series page as the article's series link opens it
        Activity first = Robolectric.buildActivity(InfoArticleActivity.class,
                URIUtils.getIntentsForAll("pcautobuy://information-article/?id=1002", RuntimeEnvironment.getApplication())).setup().get();
        // "<h1>" matches any article's heading, so this only waits for the first page to arrive.
        FentaraRealWebView web = loadPage(first, 0, "<h1>");
        // The return value is ignored; only the intent the link starts is used.
        shadowOf((WebView) web).getWebViewClient().shouldOverrideUrlLoading(web, "pcautobrowser://serial/101");
        Activity series = Robolectric.buildActivity(CarSeriesActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        ((ViewPager) series.findViewById(R.id.viewpager)).setCurrentItem(4);
        ListView news = (ListView) series.findViewById(R.id.carseries_news_listview);
        // Adapter positions include header and footer views, so the article rows start at index
        // `header`.
        int header = news.getHeaderViewsCount();
        // The wait needs more rows than headers plus footers, which means at least one article
        // row.
        waitUntil("the articles", () -> news.getAdapter() != null && news.getAdapter().getCount() > header + news.getFooterViewsCount());
        assertEquals(1, news.getAdapter().getCount() - header - news.getFooterViewsCount());
        // `getView` with a null convertView inflates a fresh row for the first article.
        View row = news.getAdapter().getView(header, null, news);
        assertEquals("全新朗逸静态体验", ((TextView) row.findViewById(R.id.carseies_news_item_title)).getText().toString());
        assertEquals("2017-03-20", ((TextView) row.findViewById(R.id.carseies_news_item_time)).getText().toString());

        news.performItemClick(row, header, 0);
        Activity article = Robolectric.buildActivity(InfoArticleActivity.class, shadowOf(series).getNextStartedActivity()).setup().get();
        // The article opened from the list loads as page 1 of 3.
        loadPage(article, 0, "<h1>全新朗逸静态体验</h1>");
        assertEquals("1/3", text(article, R.id.terminal_page_text));
    }

    /**
     * Each `getNextStartedActivity` call removes the intent it returns. An intent for another
     * screen is therefore dropped, and each click's result is read once. Only the first ten pager
     * positions are tried.
     */
    public static Intent tapBanners(Class<?> screen) throws Exception {
        Activity main = Screens.launch().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.banner_pager);
        waitUntil("the banner", () -> pager.getAdapter() != null);
        for (int i = 0; i < 10; i++) {
            ((View) pager.getAdapter().instantiateItem(pager, i)).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            // A banner may start nothing, leaving `next` null.
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) return next;
        }
        throw new AssertionError("no banner opens " + screen.getSimpleName());
    }

    /** Waits for the n-th web view of the page to get its HTML, then lets it finish loading as a WebView does. */
    public static FentaraRealWebView loadPage(Activity a, int n, String content) throws Exception {
        List<FentaraRealWebView> webs = new ArrayList<>();
        collect(a.getWindow().getDecorView(), webs);
        // `collect` walks the tree depth-first, so n counts web views in layout order. An n past
        // the last one throws `IndexOutOfBoundsException`.
        FentaraRealWebView web = webs.get(n);
        ShadowWebView shadow = shadowOf((WebView) web);
        // Matching on `content` matters because a web view can still hold earlier HTML, such as
        // the second view before a page switch.
        waitUntil("the page", () -> shadow.getLastLoadDataWithBaseURL() != null && shadow.getLastLoadDataWithBaseURL().data.contains(content));
        String url = shadow.getLastLoadDataWithBaseURL().baseUrl;
        // The shadow does not run the client's callbacks, so the test calls them with the loaded
        // base URL and no favicon.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        shadow.getWebViewClient().onPageFinished(web, url);
        // One simulated second on the main looper lets work posted after the page finished run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return web;
    }

    /**
     * `WebView` is itself a `ViewGroup`, so the children of a found web view are searched too.
     */
    private static void collect(View v, List<FentaraRealWebView> out) {
        if (v instanceof FentaraRealWebView) out.add((FentaraRealWebView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
