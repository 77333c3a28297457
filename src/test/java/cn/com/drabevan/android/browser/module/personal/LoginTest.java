/*
 * Tests for logging in from 我的 with an account and password. Successful logins go through the base
 * class's login helper and then wait for the login screen to finish. Failed logins stay on the
 * screen and are checked by their toasts. The image captcha appears on the third attempt after two
 * refused passwords. Its answer is read from StubServer.seen("captcha"), and a prefixed wrong
 * answer proves that a new image is loaded. Whether BindPhoneActivity follows a login depends on
 * whether the account has a bound phone.
 */
package cn.com.drabevan.android.browser.module.personal;

import static cn.com.drabevan.android.browser.Screens.next;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.common.CaptchaDialog;
import cn.com.drabevan.android.browser.common.WebViewActivity;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.drabevan.android.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login from 我的: account and password, the refusals, the image captcha after wrong passwords, WeChat, the terms. */
public class LoginTest extends AccountTestBase {

    @Test
    public void loginFromMineShowsTheUser() throws Exception {
        LoginActivity login = login("13600136600", "car12345");
        waitUntil("the login", login::isFinishing);
        assertEquals("登录成功", toast());
        backToMine();
        // The user name shown on 我的 after login is the account's nickname, not the number typed.
        assertEquals("车友10006", text(mainController.get(), R.id.tv_username));
        assertEquals(View.VISIBLE, mainController.get().findViewById(R.id.tv_message).getVisibility());
        // a bound phone: no binding screen follows
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
            assertTrue(next.getComponent() == null || !BindPhoneActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        Activity main = openMine();
        main.findViewById(R.id.click_zone).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        // WeChat is not installed here: the screen hides its login
        assertEquals(View.GONE, login.findViewById(R.id.rl_third_login).getVisibility());
        // The login button is enabled only once both fields are non-empty.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_input_account, "13600136600");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_input_password, "wrong-pass");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        login.findViewById(R.id.btn_login).performClick();
        // The agreement box is checked before any request. Without it, the tap only shows this
        // toast.
        assertEquals("请先勾选我同意太平洋服务条款及使用协议", toast());
        login.findViewById(R.id.cb_agree_pcservice).performClick();
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("the refusal", () -> "用户名或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(AccountUtils.isLogin(login));

        // the terms page
        login.findViewById(R.id.tv_agree_pcservice).performClick();
        Intent terms = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(HttpURLs.PCONLINE_SERVICE, terms.getStringExtra("url"));
    }

    @Test
    public void afterTwoWrongPasswordsTheImageCaptchaIsAsked() throws Exception {
        // First refusal of a wrong password for an account with no bound phone.
        LoginActivity login = login("13700137000", "wrong-pass");
        waitUntil("the first refusal", () -> "用户名或密码错误".equals(toast()));
        login.findViewById(R.id.btn_login).performClick();
        // The second refusal shows the same text as the first, so the wait counts toasts instead
        // of comparing text.
        waitUntil("the second refusal", () -> ShadowToast.shownToastCount() > 1);
        type(login, R.id.et_input_password, "car67890");
        // The third attempt, even with the right password, gets the image captcha instead of a
        // login.
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("the captcha dialog", () -> ShadowDialog.getLatestDialog() instanceof CaptchaDialog
                && ShadowDialog.getLatestDialog().isShowing());
        CaptchaDialog dialog = (CaptchaDialog) ShadowDialog.getLatestDialog();
        ImageView image = (ImageView) dialog.findViewById(R.id.iv_dialog_captcha);
        // The captcha image loads after the dialog shows, so the test waits for a bitmap.
        waitUntil("the captcha image", () -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals("请输入验证码", toast());
        // a wrong captcha: asked again with a new image
        Drawable first = image.getDrawable();
        // A leading "x" makes the answer wrong whatever the code is.
        dialog.getEtCaptcha().setText("x" + StubServer.seen("captcha"));
        dialog.findViewById(R.id.tv_dialog_commit).performClick();
        // The reference check proves a new drawable replaced the first one while the dialog stayed
        // open.
        waitUntil("a new captcha", () -> dialog.isShowing() && image.getDrawable() != first);
        assertEquals("验证码错误", toast());
        dialog.getEtCaptcha().setText(StubServer.seen("captcha"));
        dialog.findViewById(R.id.tv_dialog_commit).performClick();
        waitUntil("the login", login::isFinishing);
        // no phone bound yet: the binding screen follows
        assertEquals(BindPhoneActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
