/*
 * Tests for an article's comment list, opened as a user would. `openComments` loads the article by
 * its URI, waits for the comment count, taps it and builds `CommentsActivity`. `rows` and `row`
 * read the list through its adapter, by section name and floor label. `scrollToEnd` feeds the list
 * the scroll events that load the next page. `refresh` reloads from the server, which lets each
 * test check what the server kept. Logins and writing go through `WriteCommentsActivity`, built by
 * hand from the started intent.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle.comments;

import static cn.com.drabevan.android.browser.Screens.login;
import static cn.com.drabevan.android.browser.Screens.text;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static cn.com.drabevan.android.browser.module.carlib.infoarticle.InfoArticleTest.loadPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Account;
import cn.com.drabevan.android.browser.module.carlib.infoarticle.InfoArticleActivity;
import cn.com.drabevan.android.browser.module.personal.BindPhoneActivity;
import cn.com.drabevan.android.browser.module.personal.LoginActivity;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.pulltorefreshpinnedheaderlistview.CommentsPullToRefreshPinnedHeaderListView;
import cn.com.fentara.android.browser.utils.URIUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The comments of an article (CommentsActivity + CommentsFragment), opened from the article's comment count. */
public class CommentsTest extends AppTestBase {

    @Test
    public void commentCountOpensHotAndNewestCommentsPagedWithRepliesAndOrder() throws Exception {
        // The count must read "22" before the comments screen is opened.
        CommentsActivity comments = openComments("1001", "22");
        CommentsPullToRefreshPinnedHeaderListView list = list(comments);
        // Waits until more than the section headers have arrived.
        waitUntil("the comments", () -> rows(list).size() > 3);
        // 最热: the three most supported; 最新: the newest page of 20, floor 6 quoting floor 3
        List<String> expected = new ArrayList<>(Arrays.asList("最热评论", "7楼", "3楼", "14楼", "最新评论"));
        // Expected rows: the hot header, three hot floors, the newest header, then floors 22 down
        // to 3. That is 20 floors for the first page, 25 rows in all.
        for (int f = 22; f >= 3; f--) expected.add(f + "楼");
        assertEquals(expected, rows(list));
        // `row` searches from the end, so this finds floor 6 in the newest section.
        View floor6 = row(list, "6楼");
        // A visible floor view means the quoted comment is drawn inside the row.
        assertEquals(View.VISIBLE, floor6.findViewById(R.id.comments_item_floor_view).getVisibility());
        assertEquals("油耗能到6个多吗", ((TextView) floor6.findViewById(R.id.comments_item_sub_tv_content)).getText().toString());

        // scrolled to the end: the second page; then there is no more
        scrollToEnd(list);
        // Page 2 adds floors 2 and 1, so the last row becomes "1楼".
        waitUntil("page 2", () -> rows(list).get(rows(list).size() - 1).equals("1楼"));
        // 25 rows on the first page plus 2 on the second give 27.
        assertEquals(27, rows(list).size());
        scrollToEnd(list);
        // A simulated second gives any further request time to land; the unchanged count shows
        // there is no third page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(27, rows(list).size());

        // pulled down: the first page again
        list.refresh();
        // A refresh keeps only the first page: back to 25 rows.
        waitUntil("refreshed", () -> rows(list).size() == 25);

        // the switch in the action bar: oldest first
        comments.actionBar.getActionRightSwitch().setChecked(true);
        // Oldest first, index 5 is the first comment after the five header and hot rows. Index 24
        // is 5 + 19, the 20th comment, floor 20.
        waitUntil("oldest first", () -> rows(list).get(5).equals("1楼"));
        assertEquals("20楼", rows(list).get(24));
    }

    @Test
    public void articleWithoutCommentsShowsTheEmptyView() throws Exception {
        CommentsActivity comments = openComments("1003", "0");
        // The progress bar going away marks the server's answer.
        waitUntil("the answer", () -> comments.findViewById(R.id.app_progressbar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, comments.findViewById(R.id.exception_view).getVisibility());
        assertEquals("暂无数据", ((CustomException) comments.findViewById(R.id.exception_view)).getExcepitonHitTV().getText().toString());
        // The list has no section or floor rows when there are no comments.
        assertEquals(new ArrayList<String>(), rows(list(comments)));
    }

    @Test
    public void supportCountsOncePerComment() throws Exception {
        CommentsActivity comments = openComments("1001", "22");
        CommentsPullToRefreshPinnedHeaderListView list = list(comments);
        waitUntil("the comments", () -> rows(list).contains("22楼"));
        // The count before any support is 5.
        assertEquals("5", ding(list, "22楼"));

        row(list, "22楼").findViewById(R.id.comments_item_btn_ding).performClick();
        waitUntil("顶+1", () -> "顶+1".equals(ShadowToast.getTextOfLatestToast()));
        // The row is inflated again from the adapter, so "6" shows the adapter's data changed, not
        // just the clicked view.
        assertEquals("6", ding(list, "22楼"));
        // a second 顶, through the item's window this time, is refused and the count stays
        row(list, "22楼").performClick();
        // Clicking the row opens the item window as the application's latest popup.
        CommentsItemDialogWindow window = (CommentsItemDialogWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.comments_item_dialog_btn_ding).performClick();
        waitUntil("refused", () -> "您已经顶过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6", ding(list, "22楼"));
        // the server keeps it
        list.refresh();
        // After a reload the count is still 6, so the first support reached the server.
        waitUntil("refreshed", () -> "6".equals(ding(list, "22楼")));
    }

    @Test
    public void writtenCommentNeedsLoginAndTextAndShowsInTheList() throws Exception {
        // Article 1002 starts with two comments.
        CommentsActivity comments = openComments("1002", "2");
        CommentsPullToRefreshPinnedHeaderListView list = list(comments);
        waitUntil("the comments", () -> rows(list).contains("1楼"));
        View write = comments.findViewById(R.id.comments_fragment_bottom_layout);
        write.performClick();
        // The login screen is only checked, not built; the test logs in through `login` instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

        login("13800138000");
        write.performClick();
        WriteCommentsActivity writer = Robolectric.buildActivity(WriteCommentsActivity.class,
                shadowOf(comments).getNextStartedActivity()).setup().get();
        assertEquals("13800138000", text(writer, R.id.article_write_comment_fragment_tv_user_name));
        // A new comment, not a reply, hides the reply block.
        assertEquals(View.GONE, writer.findViewById(R.id.article_write_comment_fragment_reply_layout).getVisibility());
        writer.actionBar.getActionRightIV().performClick();
        // Sending empty text is refused with a toast, before any request.
        assertEquals("说点什么吧～", ShadowToast.getTextOfLatestToast());
        post(writer, "试驾感受不错");

        list.refresh();
        // The posted comment becomes floor 3 after a reload.
        waitUntil("the new comment", () -> rows(list).contains("3楼"));
        assertEquals("试驾感受不错", textIn(row(list, "3楼"), R.id.comments_item_tv_content));
        assertEquals("匿名用户", textIn(row(list, "3楼"), R.id.comments_item_tv_username));

        // a reply through the item's window quotes the floor it answers
        row(list, "1楼").performClick();
        CommentsItemDialogWindow window = (CommentsItemDialogWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The write button in floor 1's window opens the writer in reply mode, with that floor's
        // user and text.
        window.getContentView().findViewById(R.id.comments_item_dialog_btn_write).performClick();
        writer = Robolectric.buildActivity(WriteCommentsActivity.class, shadowOf(comments).getNextStartedActivity()).setup().get();
        assertEquals("雅阁车主", text(writer, R.id.article_write_comment_fragment_tv_reply_user));
        assertEquals("混动很省油", text(writer, R.id.article_write_comment_fragment_tv_reply_content));
        post(writer, "我也觉得");
        list.refresh();
        waitUntil("the reply", () -> rows(list).contains("4楼"));
        // The reply, floor 4, quotes floor 1's content.
        assertEquals("混动很省油", textIn(row(list, "4楼"), R.id.comments_item_sub_tv_content));
    }

    @Test
    public void writingNeedsABoundPhoneAndALiveSession() throws Exception {
        // A null count only waits for the count to show, whatever its value.
        CommentsActivity comments = openComments("1002", null);
        login("13800138002");
        comments.findViewById(R.id.comments_fragment_bottom_layout).performClick();
        Intent intent = shadowOf(comments).getNextStartedActivity();
        WriteCommentsActivity writer = Robolectric.buildActivity(WriteCommentsActivity.class, intent).setup().get();
        ((EditText) writer.findViewById(R.id.article_write_comment_fragment_et_content)).setText("好车");
        writer.actionBar.getActionRightIV().performClick();
        // Each poll removes one started intent, so intents before the bind screen are dropped.
        waitUntil("the bind screen", () -> {
            Intent next = shadowOf(writer).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(BindPhoneActivity.class.getName());
        });

        // a session the server no longer knows: the post is refused with the server's reason
        Account account = AccountUtils.getLoginAccount(writer);
        account.setMobile("13800138002");
        account.setSessionId("expired");
        AccountUtils.saveAccount(writer, account);
        writer.actionBar.getActionRightIV().performClick();
        waitUntil("refused", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // A refused post leaves the writer open.
        assertTrue(!writer.isFinishing());
    }


    /**
     * Success is the writer finishing itself and then showing "发表成功".
     */
    private static void post(WriteCommentsActivity writer, String content) throws Exception {
        ((EditText) writer.findViewById(R.id.article_write_comment_fragment_et_content)).setText(content);
        writer.actionBar.getActionRightIV().performClick();
        waitUntil("posted", writer::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
    }

    private static String textIn(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the article as its URI does (banners, push, launch ad) and taps its comment count. */
    static CommentsActivity openComments(String articleId, String count) throws Exception {
        Intent intent = URIUtils.getIntentsForAll("pcautobuy://information-article/?id=" + articleId, RuntimeEnvironment.getApplication());
        Activity article = Robolectric.buildActivity(InfoArticleActivity.class, intent).setup().get();
        loadPage(article, 0, "<h1>");
        waitUntil("the comment count", () -> count == null ? !text(article, R.id.terminal_comment_text).isEmpty()
                : text(article, R.id.terminal_comment_text).equals(count));
        article.findViewById(R.id.terminal_comment_layout).performClick();
        return Robolectric.buildActivity(CommentsActivity.class, shadowOf(article).getNextStartedActivity()).setup().get();
    }

    static CommentsPullToRefreshPinnedHeaderListView list(Activity comments) {
        return (CommentsPullToRefreshPinnedHeaderListView) comments.findViewById(R.id.comments_fragment_list);
    }

    /** Each row as the list draws it: a section's name, or a comment's floor. */
    static List<String> rows(CommentsPullToRefreshPinnedHeaderListView list) {
        // Rows are inflated fresh from the adapter, so rows off screen are read too. Section rows
        // carry a type label and comment rows a floor label; rows with neither are skipped.
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            TextView t = (TextView) (v.findViewById(R.id.comments_item_tv_type) != null ? v.findViewById(R.id.comments_item_tv_type)
                    : v.findViewById(R.id.comments_item_tv_floor));
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    static View row(CommentsPullToRefreshPinnedHeaderListView list, String floor) {
        ListAdapter adapter = list.getAdapter();
        // The search runs from the last row back. A floor shown both in the hot section and the
        // newest section therefore yields its newest row.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            View v = adapter.getView(i, null, list);
            View t = v.findViewById(R.id.comments_item_tv_floor);
            if (t != null && ((TextView) t).getText().toString().equals(floor)) {
                ((ViewGroup) v).measure(0, 0);
                return v;
            }
        }
        // A missing floor fails the test right away instead of returning null.
        throw new AssertionError("no row " + floor);
    }

    private static String ding(CommentsPullToRefreshPinnedHeaderListView list, String floor) {
        // Looks the row up again, so each call reads the adapter's current count.
        return ((TextView) row(list, floor).findViewById(R.id.comments_item_tv_ding_count)).getText().toString();
    }

    /** What a fling to the end of the list reports to its scroll listener. */
    private static void scrollToEnd(CommentsPullToRefreshPinnedHeaderListView list) {
        // For a list of 25, the first visible item is 20 and five are visible, so the last visible
        // index is 24, the list's end.
        int total = list.getAdapter().getCount();
        // Fling, then scroll, then idle is the order a real fling reports to the listener.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        list.onScroll(list, total - 5, 5, total);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
