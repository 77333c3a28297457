/*
 * Follows a friend-help vote from creation to deletion across the tools tab, the vote list, the
 * send, share and result screens. Each screen is built with Robolectric from the Intent its
 * predecessor started; the vote list's controller is kept so it can be paused and resumed to
 * reload after the vote is sent. Friends' tickets are posted straight to the server's ticket
 * endpoint and the JSON code of each answer is checked, so the order of steps matters: tickets
 * count while the vote runs and are refused once it is closed.
 */
package cn.com.drabevan.android.browser.module.helpcar;

import static cn.com.drabevan.android.browser.Screens.settle;
import static cn.com.drabevan.android.browser.module.tootls.CalculatorTest.tap;
import static cn.com.drabevan.android.browser.module.tootls.CalculatorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 工具 › 好友帮选车: send a vote on two series, share it, read the friends' tickets, close and delete it. */
public class HelpCarVoteTest extends AppTestBase {

    @Test
    public void aVoteIsSentSharedCountedClosedAndDeleted() throws Exception {
        Activity main = Screens.launch().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // settle lets the tools tab, index 2, build its views before its entry is clicked.
        settle();
        main.findViewById(R.id.carHelpcarLL).performClick();
        // The controller is kept so the list can later be paused and resumed to reload.
        ActivityController<ChooseHelpCarActivity> controller =
                Robolectric.buildActivity(ChooseHelpCarActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Activity votes = controller.get();
        // The empty view stands for a list with no votes yet.
        waitFor("no votes yet", () -> votes.findViewById(R.id.exception_view).getVisibility() == View.VISIBLE);

        votes.findViewById(R.id.ll_send).performClick();
        HelpCarSendActivity send = Robolectric.buildActivity(HelpCarSendActivity.class, shadowOf(votes).getNextStartedActivity()).setup().get();
        pickSeries(send, "大众", "朗逸");
        // one series: 发起投票 stays off; the same series twice is refused; a short text is refused
        assertFalse(send.findViewById(R.id.tv_submit).isEnabled());
        pickSeries(send, "大众", "朗逸");
        // Picking the same series again only shows a toast; the list keeps one entry.
        assertEquals("已添加过该车系", ShadowToast.getTextOfLatestToast());
        pickSeries(send, "丰田", "凯美瑞");
        assertTrue(send.findViewById(R.id.tv_submit).isEnabled());
        ((EditText) send.findViewById(R.id.custom_edit)).setText("买哪个");
        send.findViewById(R.id.tv_submit).performClick();
        // "买哪个" is 3 characters, below the minimum of 5 the toast names.
        assertEquals("还不到5个字，怎能让小伙伴帮你投出神圣的一票呢？！", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.custom_edit)).setText("朗逸还是凯美瑞");
        ((EditText) send.findViewById(R.id.custom_edit)).append("？");
        // "朗逸还是凯美瑞" is 7 characters and the appended "？" makes 8, out of 140.
        assertEquals("8/140", text(send, R.id.tv_count)); // the whole text, not the last edit
        send.findViewById(R.id.tv_submit).performClick();
        waitFor("the vote sent", () -> "发起投票成功！".equals(ShadowToast.getTextOfLatestToast()));

        // the share page it opens: WeChat is not installed here, and the app says so; then back to the list
        Intent shareIntent = shadowOf(send).getNextStartedActivity();
        assertEquals(HelpShareWxActivity.class.getName(), shareIntent.getComponent().getClassName());
        Activity share = Robolectric.buildActivity(HelpShareWxActivity.class, shareIntent).setup().get();
        // The click sits inside the condition, so it is repeated on every poll until the toast
        // appears.
        waitFor("WeChat's answer", () -> {
            share.findViewById(R.id.re_friend).performClick();
            return "您尚未安装微信或微信版本过低".equals(ShadowToast.getTextOfLatestToast());
        });
        // After the share page the app returns to the vote list.
        assertEquals(ChooseHelpCarActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());

        // my votes: the new one, running, with both series; friends vote through the shared page
        ListView list = (ListView) votes.findViewById(R.id.main_listview);
        // Pausing and resuming the kept list is what makes it fetch the new vote.
        controller.pause().resume();
        // Any row beyond headers and footers is a vote.
        waitFor("the vote in the list", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The two names are joined by " - " and followed by a trailing space.
        assertEquals("朗逸 - 凯美瑞 ", text(row(list), R.id.car_name_pk));
        assertEquals("关闭投票", text(row(list), R.id.btn_vote));
        assertEquals(200, ticket("201", "小王"));
        assertEquals(200, ticket("201", "小李"));
        assertEquals(400, ticket("301", "小张")); // not a series of the vote

        // the result: tickets per series
        touch(row(list).findViewById(R.id.ll_main_ll));
        // The row reacts to a touch rather than a click, so touch sends a DOWN and UP pair before
        // the started Intent is read.
        HelpCarLookActivity look = Robolectric.buildActivity(HelpCarLookActivity.class, shadowOf(votes).getNextStartedActivity()).setup().get();
        AdapterView<?> cars = (AdapterView<?>) look.findViewById(R.id.look_listview);
        waitFor("the result", () -> cars.getAdapter().getCount() == 2);
        assertEquals("投票进行中", look.actionBar.getTitleTV().getText().toString());
        assertEquals("朗逸还是凯美瑞？", text(look, R.id.look_tv_copywrite));
        assertEquals("2", text(look, R.id.look_count));
        // Both accepted tickets were for series 201, the second row: 2 of 2 gives 2票100.0%, the
        // first row 0 of 2 gives 0票0.0%.
        assertEquals("0票0.0%", text(cars.getAdapter().getView(0, null, cars), R.id.cardetail));
        assertEquals("2票100.0%", text(cars.getAdapter().getView(1, null, cars), R.id.cardetail));

        // 关闭投票 from the list: closed, a friend can vote no more; then 删除投票 removes it
        row(list).findViewById(R.id.btn_vote).performClick();
        // Closing asks for confirmation; positiveBtn confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        waitFor("the vote closed", () -> "删除投票".equals(text(row(list), R.id.btn_vote)));
        // Once the vote is closed the server refuses even a series of the vote.
        assertEquals(400, ticket("101", "小赵"));
        row(list).findViewById(R.id.btn_vote).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        // After deletion the list is empty again and shows its empty view.
        waitFor("the vote deleted", () -> votes.findViewById(R.id.exception_view).getVisibility() == View.VISIBLE);
    }

    private static View row(ListView list) {
        // The first data row follows the list's header views.
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    /** The car picker in its series mode (7), as 添加车系 opens it. */
    private static void pickSeries(HelpCarSendActivity send, String brand, String series) throws Exception {
        send.findViewById(R.id.add_re).performClick();
        Intent intent = shadowOf(send).getNextStartedActivity();
        // The send screen must open the picker in mode 7.
        assertEquals(7, intent.getIntExtra("mode", -1));
        Activity picker = Robolectric.buildActivity(CarSelectorActivity.class, intent).setup().get();
        tap(picker, R.id.brand_pinnedheaderlistview, R.id.brand_name, brand);
        tap(picker, R.id.car_serial_pinnedheaderlistview, R.id.car_serial_list_name, series);
        // A finishing picker means it has returned the series to the send screen.
        assertTrue(picker.isFinishing());
    }

    private static void touch(View v) {
        // Both events use time 0 and point 0,0, enough for a tap on the view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** A friend's ticket for the first vote, as the shared vote page sends it; returns the answer's code. */
    private static int ticket(String serialId, String voter) throws Exception {
        // The server's base address comes from the system property autobuy.server.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("autobuy.server") + "/helpcar/ticket.do").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The vote id is 1 on every ticket, the first vote the server knows.
            out.write(("voteId=1&serialId=" + serialId + "&voter=" + voter + "&reason=ok").getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a code read here came in the JSON body
        // of a successful response.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("code");
    }
}
