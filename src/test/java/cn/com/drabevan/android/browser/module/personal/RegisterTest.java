/*
 * Drives registration end to end: from 我的 into the login screen, from there into RegisterActivity,
 * and back to login with the register screen's result. Under Robolectric a click only records the
 * Intent it would start, so each next screen is built from that recorded Intent. The stub server
 * supplies one phone that already has an account, one that is free, and the SMS code it keeps for
 * each phone. The steps run in a fixed order: the refusal, then a wrong code, then the real one.
 * Each step reads the same result tip, so each check waits for that step's own text.
 */
package cn.com.drabevan.android.browser.module.personal;

import static cn.com.drabevan.android.browser.Screens.next;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.register.RegisterActivity;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Registering from the login screen: SMS code and password; a taken phone and a wrong code are refused. */
public class RegisterTest extends AccountTestBase {

    @Test
    public void aNewAccountIsRegisteredAndLoggedIn() throws Exception {
        Activity main = openMine();
        main.findViewById(R.id.click_zone).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        // The request is kept for two uses: it builds the register screen, and it is handed back
        // to login with the result.
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), request.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();

        // a phone that has an account is refused before any code is sent
        type(register, R.id.et_input_account, "13800138000");
        register.findViewById(R.id.btn_captcha).performClick();
        waitUntil("the refusal", () -> "该手机号已被注册".equals(text(register, R.id.tv_result_tip)));
        // The point captcha never appears for the taken phone, so the refusal comes before any
        // captcha step.
        assertEquals(View.GONE, register.findViewById(R.id.image_captcha).getVisibility());

        type(register, R.id.et_input_account, "13900139000");
        register.findViewById(R.id.btn_captcha).performClick();
        // For a free phone the image captcha appears first; passPointCaptcha from AccountTestBase
        // answers it before the SMS goes out.
        passPointCaptcha(register.findViewById(R.id.image_captcha));
        waitUntil("the SMS", () -> "验证码已发送，请留意短信".equals(text(register, R.id.tv_result_tip)));
        // StubServer.seen gives the code kept under "sms:" plus the phone, so the test can type
        // the real code later.
        String code = StubServer.seen("sms:13900139000");

        type(register, R.id.et_input_password, "new12345");
        // Any code other than the real one must fail: 000000 is typed unless it is the real code,
        // and then 111111, so the two can never match.
        type(register, R.id.et_input_captcha, code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.cb_agree_pcservice).performClick();
        // With phone, password, code and the agreement box set, the button must be enabled, or the
        // click below would prove nothing.
        assertTrue(register.findViewById(R.id.btn_register).isEnabled());
        register.findViewById(R.id.btn_register).performClick();
        waitUntil("the wrong code", () -> "手机验证码错误".equals(text(register, R.id.tv_result_tip)));

        type(register, R.id.et_input_captcha, code);
        register.findViewById(R.id.btn_register).performClick();
        // The register screen finishing is the sign of success; the toast then confirms the
        // automatic login.
        waitUntil("the registration", register::isFinishing);
        assertEquals("注册成功并自动登录", toast());

        // the login screen logs the new account in
        shadowOf(login).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        waitUntil("the login", login::isFinishing);
        assertEquals("13900139000", AccountUtils.getUserName(login));
        backToMine();
        // Only the prefix is checked, because the rest of the shown name is not fixed by this
        // test.
        assertTrue(text(mainController.get(), R.id.tv_username).startsWith("车友"));
    }
}
