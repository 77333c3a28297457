/*
 * Tests for the other entries on 我的. The profile is checked after a login through the base helper.
 * Feedback is checked for the empty-text toast, then fetched back from the server by device id.
 * The bindings screen lists two platforms and opens an authorisation screen for one that is not
 * bound. The update check may answer with a dialog or with one of two toasts, so the wait accepts
 * either. Share starts the platform-selection screen.
 */
package cn.com.drabevan.android.browser.module.personal;

import static cn.com.drabevan.android.browser.Screens.fetch;
import static cn.com.drabevan.android.browser.Screens.next;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.tootls.BindActivity;
import cn.com.drabevan.android.browser.module.tootls.FeedBackActivity;
import cn.com.drabevan.android.browser.module.tootls.SettingListItem;
import cn.com.drabevan.android.common.config.HttpURLs;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.activity.MFSnsOAuthActivity;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The entries of 我的 besides login and the city: profile, feedback, bindings, about, update check, sharing. */
public class MineTest extends AccountTestBase {

    @Test
    public void profileShowsTheLoggedInAccountAndItsPhone() throws Exception {
        LoginActivity login = login("13600136600", "car12345");
        waitUntil("the login", login::isFinishing);
        backToMine();
        Activity main = mainController.get();
        // Once logged in, the same click_zone that opened the login screen opens the profile
        // instead.
        main.findViewById(R.id.click_zone).performClick();
        PersonalDataActivity profile = next(main, PersonalDataActivity.class);
        assertEquals("车友10006", text(profile, R.id.personal_data_nickname));
        assertEquals("13600136600", text(profile, R.id.personal_data_username));
        assertEquals("136****6600", text(profile, R.id.personal_data_phone));
        profile.findViewById(R.id.personal_data_phone_layout).performClick();
        // Tapping the profile's phone row leads to the phone-confirmation screen.
        assertEquals(ConfirmPhoneActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndTheStandInKeepsIt() throws Exception {
        Activity main = openMine();
        main.findViewById(R.id.rl_feedback).performClick();
        FeedBackActivity feedback = next(main, FeedBackActivity.class);
        // Empty feedback is refused on the device, with a toast, and the screen stays open.
        feedback.findViewById(R.id.feedback_submit_btn).performClick();
        assertEquals("请输入内容", toast());
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("城市列表希望加上县级市");
        ((EditText) feedback.findViewById(R.id.feedback_contact_et)).setText("13600136600");
        feedback.findViewById(R.id.feedback_submit_btn).performClick();
        waitUntil("the submission", feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", toast());
        String devId = Mofang.getDevId(feedback);
        // The device id is added as a query only when it exists. The check also passes the fetched
        // body as the failure message.
        String kept = fetch(HttpURLs.FEEDBACK + (devId == null ? "" : "?devId=" + devId));
        assertTrue(kept, kept.contains("城市列表希望加上县级市") && kept.contains("13600136600"));
    }

    @Test
    public void bindingsAboutUpdateAndShareEntriesRunTheirCode() throws Exception {
        Activity main = openMine();
        main.findViewById(R.id.rl_binding_platform).performClick();
        BindActivity bind = next(main, BindActivity.class);
        ViewGroup items = (ViewGroup) bind.findViewById(R.id.rootLL);
        // The bindings screen has two platform rows, both 未绑定 on a fresh install.
        assertEquals(2, items.getChildCount());
        SettingListItem sina = (SettingListItem) items.getChildAt(0);
        assertEquals("新浪微博", sina.getTextTV().getText().toString());
        assertEquals("未绑定", sina.getSubTitleTV().getText().toString());
        assertEquals("未绑定", ((SettingListItem) items.getChildAt(1)).getSubTitleTV().getText().toString());
        // not bound: the platform's web authorisation opens
        sina.getClickLL().performClick();
        Intent auth = shadowOf(bind).getNextStartedActivity();
        assertEquals(MFSnsOAuthActivity.class.getName(), auth.getComponent().getClassName());
        // Platform 1 is the value that the Sina row passes to the authorisation screen.
        assertEquals(1, auth.getIntExtra("platform", 0));

        // 检查更新: the update check answers with a toast or the update dialog
        String before = toast();
        main.findViewById(R.id.rl_check_update).performClick();
        // && binds tighter than ||. The wait ends on any alert dialog, or on one of the two
        // toasts, but only if it differs from the one before. String.valueOf stops a null toast
        // from failing the check.
        waitUntil("the update check", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                || ("网络异常".equals(toast()) || "已经是最新版本啦".equals(toast())) && !String.valueOf(toast()).equals(before));
        // 分享给好友: the share sheet opens with the app's share content
        main.findViewById(R.id.rl_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertTrue(share.getComponent().getClassName().contains("MFSnsSelectPlatform"));
    }
}
