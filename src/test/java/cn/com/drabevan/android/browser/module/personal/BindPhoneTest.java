/*
 * Tests for binding a phone number after login. The login helpers of the base class lead in, using
 * accounts that have no bound phone. The SMS code is never typed by hand: it is read from
 * StubServer.seen("sms:" + phone), both before and after a request, to prove a new code was sent.
 * A phone number held by another account brings up an AlertDialog. Its negative button goes on
 * with the binding, and its positive button closes binding and opens the login screen for that
 * phone. Every code request follows the same order: enterPhone, then the get_captcha tap, then the
 * point captcha.
 */
package cn.com.drabevan.android.browser.module.personal;

import static cn.com.drabevan.android.browser.Screens.next;
import static cn.com.drabevan.android.browser.Screens.settle;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.tootls.SettingActivityNew;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Phone binding: after a login without a phone, and changing the phone to one another account holds. */
public class BindPhoneTest extends AccountTestBase {

    @Test
    public void aLoginWithoutPhoneLeadsToBindingAndAPhoneOfAnotherAccountIsTakenOver() throws Exception {
        // This account has no bound phone, so finishing the login starts BindPhoneActivity.
        LoginActivity login = login("13500135000", "car13579");
        waitUntil("the login", login::isFinishing);
        BindPhoneActivity bind = next(login, BindPhoneActivity.class);
        assertEquals("绑定手机号", text(bind, R.id.titleTV));
        // On a first binding no current phone exists, so the current-phone line stays hidden.
        assertEquals(View.GONE, bind.findViewById(R.id.phone_num_tv).getVisibility());

        // a wrong SMS code is refused, the right one binds
        askCode(bind, "13600136000");
        // Picks a code sure to differ from the one sent. If the sent code is "000000" the test
        // types "111111", otherwise "000000".
        type(bind, R.id.captcha_et, "000000".equals(StubServer.seen("sms:13600136000")) ? "111111" : "000000");
        bind.findViewById(R.id.regist_btn).performClick();
        waitUntil("the refusal", () -> "验证码错误或失效".equals(toast()));
        type(bind, R.id.captcha_et, StubServer.seen("sms:13600136000"));
        bind.findViewById(R.id.regist_btn).performClick();
        waitUntil("the binding", bind::isFinishing);
        assertEquals("绑定成功", toast());
        // The stored mobile is masked, keeping the first three and last four digits: 13600136000
        // becomes 136****6000.
        assertEquals("136****6000", AccountUtils.getLoginAccount(bind).getMobile());

        // changing it to a phone another account holds: the app warns, 重新绑定 takes it over
        backToMine();
        mainController.get().findViewById(R.id.rl_setting).performClick();
        SettingActivityNew settings = next(mainController.get(), SettingActivityNew.class);
        assertEquals("136****6000", text(settings, R.id.phone_num));
        settings.findViewById(R.id.rl_bind_phone).performClick();
        ConfirmPhoneActivity confirm = next(settings, ConfirmPhoneActivity.class);
        assertEquals("您的手机号：136****6000", text(confirm, R.id.phone_num));
        confirm.findViewById(R.id.change_phone).performClick();
        bind = next(confirm, BindPhoneActivity.class);
        assertEquals("更换手机号", text(bind, R.id.titleTV));
        // bind is reassigned, so it is not effectively final and can't be used in a lambda. The
        // copy change is what the wait conditions capture.
        BindPhoneActivity change = bind;
        // In change mode the current phone is filled in after the screen opens, so the test waits
        // for it to become visible.
        waitUntil("the bound phone", () -> change.findViewById(R.id.phone_num_tv).getVisibility() == View.VISIBLE);
        assertEquals("当前绑定手机136****6000", text(bind, R.id.phone_num_tv));
        assertEquals("更换手机号", text(bind, R.id.regist_btn));
        enterPhone(bind, "13300133000");
        bind.findViewById(R.id.get_captcha).performClick();
        // Requesting a code for a number held by another account shows the warning dialog before
        // any captcha.
        waitUntil("the warning", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The private overload is called here because get_captcha was already tapped above, so
        // askCode would tap it a second time.
        passPointCaptcha(bind, "13300133000");
        type(bind, R.id.captcha_et, StubServer.seen("sms:13300133000"));
        bind.findViewById(R.id.regist_btn).performClick();
        waitUntil("the new binding", change::isFinishing);
        // The new number replaces the old one in the saved account, again masked.
        assertEquals("133****3000", AccountUtils.getLoginAccount(bind).getMobile());
    }

    @Test
    public void aPhoneOfAnotherAccountOffersItsLoginWithTheNumberFilledIn() throws Exception {
        LoginActivity login = login("13700137000", "car67890");
        waitUntil("the login", login::isFinishing);
        BindPhoneActivity bind = next(login, BindPhoneActivity.class);
        enterPhone(bind, "13600136600");
        bind.findViewById(R.id.get_captcha).performClick();
        waitUntil("the warning", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(bind.isFinishing());
        LoginActivity phoneLogin = next(bind, LoginActivity.class);
        // The account field shows the number grouped 3-4-4 with dashes. The raw username checked
        // at the end has no dashes.
        assertEquals("136-0013-6600", text(phoneLogin, R.id.et_input_account));
        type(phoneLogin, R.id.et_input_password, "car12345");
        phoneLogin.findViewById(R.id.cb_agree_pcservice).performClick();
        phoneLogin.findViewById(R.id.btn_login).performClick();
        waitUntil("the phone's login", phoneLogin::isFinishing);
        assertEquals("13600136600", AccountUtils.getUserName(phoneLogin));
    }

    /** Types the phone as the field formats it ("136 0013 6000"), asks for a code, passes the point captcha. */
    private void askCode(BindPhoneActivity bind, String phone) throws Exception {
        enterPhone(bind, phone);
        bind.findViewById(R.id.get_captcha).performClick();
        passPointCaptcha(bind, phone);
    }

    /**
     * Clears the field, then appends one character at a time. Any TextWatcher on the field
     * therefore runs once per character, as with typing, rather than once for the whole number.
     */
    private static void enterPhone(BindPhoneActivity bind, String phone) {
        EditText field = (EditText) bind.findViewById(R.id.id_et);
        field.setText("");
        for (char c : phone.toCharArray()) field.append(String.valueOf(c));
        // Each caller relies on get_captcha being enabled once a full number is in, before it taps
        // it.
        assertTrue(bind.findViewById(R.id.get_captcha).isEnabled());
    }

    /** Passes the point captcha; the SMS code is sent. */
    private void passPointCaptcha(BindPhoneActivity bind, String phone) throws Exception {
        // The code seen before the captcha is kept so the check after it can prove a different
        // code arrived. A null before is fine, because equals is called on the new value.
        String sent = StubServer.seen("sms:" + phone);
        // The base-class helper waits for the captcha view and taps the places the server recorded
        // under "points".
        passPointCaptcha(bind.findViewById(R.id.captcha_view));
        waitUntil("the SMS", () -> "验证码已发送，请留意短信".equals(toast()));
        assertTrue(StubServer.seen("sms:" + phone) != null && !StubServer.seen("sms:" + phone).equals(sent));
        // After a send, the code button is disabled, so it can't be tapped again at once.
        assertFalse(bind.findViewById(R.id.get_captcha).isEnabled());
    }
}
