/*
 * Logs in an existing account, opens 设置 from 我的, and checks each row against what the app stores
 * and shows. Each change is made through the UI and then read back from somewhere else: the
 * picture size from SettingUtils, the push switches from the upload the stub server holds and from
 * a new PushSettingActivity, and the login state from AccountUtils. All steps share one
 * SettingActivityNew kept through its controller, so pausing and resuming it makes it read the
 * push choice again. Logout comes last because it clears the session that the masked phone and the
 * account rows depend on.
 */
package cn.com.drabevan.android.browser.module.personal;

import static cn.com.drabevan.android.browser.Screens.fetch;
import static cn.com.drabevan.android.browser.Screens.next;
import static cn.com.drabevan.android.browser.Screens.settle;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.tootls.AboutUsActivity;
import cn.com.drabevan.android.browser.module.tootls.BindActivity;
import cn.com.drabevan.android.browser.module.tootls.PushSettingActivity;
import cn.com.drabevan.android.browser.module.tootls.SettingActivityNew;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.widget.switchbutton.Switch;
import cn.com.drabevan.android.common.config.HttpURLs;

import cn.com.fentara.android.browser.utils.SettingUtils;
import com.velrelin.android.basic.Mofang;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 更多设置: picture size, cache, about, bindings, push switches and logout; the account rows only when logged in. */
public class SettingsTest extends AccountTestBase {

    @Test
    public void settingsAreKeptAndLogoutShowsLoginAgain() throws Exception {
        LoginActivity login = login("13600136600", "car12345");
        // login() returns the login screen, and on success that screen finishes.
        waitUntil("the login", login::isFinishing);
        backToMine();
        Activity main = mainController.get();
        main.findViewById(R.id.rl_setting).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The controller is kept so the same settings screen can later be paused and resumed.
        ActivityController<SettingActivityNew> controller = Robolectric.buildActivity(SettingActivityNew.class, open).setup();
        SettingActivityNew settings = controller.get();
        settle();
        assertEquals("设置", text(settings, R.id.titleTV));
        // The phone shows its first three and last four digits, with the middle masked.
        assertEquals("136****6600", text(settings, R.id.phone_num));
        assertEquals(" 团购 优惠", text(settings, R.id.rl_xzts_tv));
        assertEquals("大图", text(settings, R.id.image_state_tv));

        // picture size on mobile data: 无图
        settings.findViewById(R.id.rl_not_under_wifi).performClick();
        Dialog sizes = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) sizes.findViewById(R.id.contentGV);
        settle();
        // In this grid the first option is 无图; the next checks confirm that the row and the stored
        // rule both changed.
        grid.getChildAt(0).performClick();
        settle();
        assertEquals("无图", text(settings, R.id.image_state_tv));
        assertEquals(SettingUtils.PICRULE_NO, SettingUtils.getPictureSize(settings));

        // clear the cache
        settings.findViewById(R.id.rl_clear_cache).performClick();
        // sureBTN belongs to the latest dialog, which is the confirmation the cache row just
        // opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBTN).performClick();
        waitUntil("the cache cleared", () -> "清除缓存成功".equals(toast()));
        assertEquals("0M", text(settings, R.id.cache_size_tv));

        settings.findViewById(R.id.rl_about_me).performClick();
        AboutUsActivity about = next(settings, AboutUsActivity.class);
        assertTrue(text(about, R.id.about_us_version).startsWith("版本 "));
        settings.findViewById(R.id.rl_binding_platform).performClick();
        // Only the recorded start request is checked; BindActivity itself is not built.
        assertEquals(BindActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // push: 团购 off is kept, uploaded when the screen closes, and shown back in settings
        settings.findViewById(R.id.rl_being_pushed).performClick();
        ActivityController<PushSettingActivity> push = Robolectric.buildActivity(PushSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        assertTrue(((Switch) push.get().findViewById(R.id.groupBuySwitch)).isChecked());
        push.get().findViewById(R.id.groupBuyLL).performClick();
        assertFalse(((Switch) push.get().findViewById(R.id.groupBuySwitch)).isChecked());
        // The upload happens when the push screen is left, so it must be paused and stopped before
        // the server is asked.
        push.pause().stop();
        String devId = Mofang.getDevId(settings);
        // fetch reads what the stub server keeps for this device id; the push value is matched as
        // exact text inside the JSON, with one switch now at 0.
        waitUntil("the push upload", () -> fetch(HttpURLs.UPLOAD_TAG_URL + "?dId=" + devId).contains("\"push\":\"1,1,0,1\""));
        // Pausing and resuming makes settings read the push choice again, so 团购 drops out of the
        // summary.
        controller.pause().resume();
        assertEquals(" 优惠", text(settings, R.id.rl_xzts_tv));
        push.destroy();
        // A new push screen built without an Intent must show 团购 off, which proves the choice was
        // stored and not only held by the old screen.
        push = Robolectric.buildActivity(PushSettingActivity.class).setup();
        assertFalse(((Switch) push.get().findViewById(R.id.groupBuySwitch)).isChecked());

        // logout: asked first; then the session is gone and 我的 offers login again
        settings.findViewById(R.id.btn_logout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The class is fully qualified because TextView is not imported in this file.
        assertEquals("确定要退出登录吗?", ((android.widget.TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.positiveBtn).performClick();
        // Confirming closes settings and ends the session at once, with no wait.
        assertTrue(settings.isFinishing());
        assertFalse(AccountUtils.isLogin(settings));
        backToMine();
        assertEquals("登录/注册", text(main, R.id.tv_username));
        assertEquals(View.GONE, main.findViewById(R.id.tv_message).getVisibility());
        // logged out, settings has no account rows
        SettingActivityNew again = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.rl_bind_phone).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btn_logout).getVisibility());
    }
}
