/*
 * Test for recovering a password from the login screen. It builds each screen from the intent the
 * previous one started: login, then PasswordFindBackActivity, then PasswordResetActivity.
 * Robolectric does not deliver activity results itself. So receiveResult passes the reset screen's
 * result to the find screen, and then the find screen's result to the login screen, as Android
 * would on the way back. After logging out, the old password must be refused.
 */
package cn.com.drabevan.android.browser.module.personal;

import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.password.PasswordFindBackActivity;
import cn.com.drabevan.android.browser.module.password.PasswordResetActivity;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Forgotten password from the login screen: the SMS code, the new password; it logs in, the old one no longer. */
public class PasswordTest extends AccountTestBase {

    @Test
    public void theNewPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        // The forgotten-password link is used from a login screen that already holds the account
        // number.
        LoginActivity login = login("13200132000", "wrong-pass");
        waitUntil("the refusal", () -> "用户名或密码错误".equals(toast()));
        login.findViewById(R.id.tv_forget_password).performClick();
        Intent findRequest = shadowOf(login).getNextStartedActivity();
        assertEquals(PasswordFindBackActivity.class.getName(), findRequest.getComponent().getClassName());
        PasswordFindBackActivity find = Robolectric.buildActivity(PasswordFindBackActivity.class, findRequest).setup().get();
        // The account arrives in the find screen's field with dashes, which are removed before
        // comparing.
        assertEquals("13200132000", text(find, R.id.et_input_account).replace("-", ""));
        assertFalse(find.findViewById(R.id.btn_commit).isEnabled());
        // The commit button stays disabled until the point captcha is passed.
        passPointCaptcha(find.findViewById(R.id.image_captcha));
        waitUntil("the commit button", () -> find.findViewById(R.id.btn_commit).isEnabled());
        find.findViewById(R.id.btn_commit).performClick();
        // peekNextStartedActivity waits without taking the intent off the queue. The next line
        // takes it.
        waitUntil("the reset screen", () -> shadowOf(find).peekNextStartedActivity() != null);
        Intent resetRequest = shadowOf(find).getNextStartedActivity();
        assertEquals(PasswordResetActivity.class.getName(), resetRequest.getComponent().getClassName());
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class, resetRequest).setup().get();
        assertEquals("132****2000", text(reset, R.id.tv_phone_number));
        // The SMS code sent by the find screen's commit is read here, before the reset screen uses
        // it.
        String code = StubServer.seen("sms:13200132000");

        type(reset, R.id.et_input_password, "new67890");
        // Chooses a code sure to differ from the real one: "111111" if the sent code is "000000",
        // otherwise "000000".
        type(reset, R.id.et_input_captcha, code.equals("000000") ? "111111" : "000000");
        reset.findViewById(R.id.btn_finish).performClick();
        // The reset screen shows a wrong code in its tip text, not in a toast.
        waitUntil("the wrong code", () -> "验证码错误，请输入正确的验证码".equals(text(reset, R.id.tv_result_tip)));
        type(reset, R.id.et_input_captcha, code);
        reset.findViewById(R.id.btn_finish).performClick();
        waitUntil("the reset", reset::isFinishing);
        assertEquals("您已成功重置密码并自动登录", toast());

        // back through the screens: the login screen logs in with the new password
        shadowOf(find).receiveResult(resetRequest, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertTrue(find.isFinishing());
        shadowOf(login).receiveResult(findRequest, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        waitUntil("the login", login::isFinishing);
        assertEquals("13200132000", AccountUtils.getUserName(login));

        AccountUtils.loginOut(login);
        // The login helper opens the main screen again and replaces mainController before trying
        // the old password.
        LoginActivity again = login("13200132000", "old12345");
        waitUntil("the old password refused", () -> "用户名或密码错误".equals(toast()));
        assertFalse(AccountUtils.isLogin(again));
    }
}
