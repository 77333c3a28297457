/*
 * Drives the bargain screen BargainActivity with Robolectric, starting either from a dealer's list
 * of models on sale or from the car library's series list. Each step builds the next activity by
 * hand from the intent the previous one recorded, so no screen starts another on its own. The
 * bargain screen holds its forms in a ViewSwitcher: child 0 is the chat form, and a phone form
 * becomes the current view after switching. Both forms use the same commit button id. Login state
 * changes partway through a test through login(), and the screen is then resumed so it picks up
 * the new session.
 */
package cn.com.drabevan.android.browser.module.bargain;

import static cn.com.drabevan.android.browser.Screens.fetch;
import static cn.com.drabevan.android.browser.Screens.login;
import static cn.com.drabevan.android.browser.Screens.settle;
import static cn.com.drabevan.android.browser.Screens.tapRow;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarserialList;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelPriceListActivity;
import cn.com.drabevan.android.browser.module.carlib.nearbydealert.AtSaleCarSerialsActivity;
import cn.com.drabevan.android.browser.module.carlib.nearbydealert.DealersTest;
import cn.com.drabevan.android.browser.module.carlib.nearbydealert.DealertMainActivity;
import cn.com.drabevan.android.browser.module.discount.DealTestBase;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.browser.module.personal.LoginActivity;
import cn.com.fentara.android.browser.utils.SharedPrefenrencesUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One-tap bargain (BargainActivity) for a model at a dealer, from 询底价 on the dealer's models on sale. */
public class BargainTest extends DealTestBase {

    @Test
    public void bargainThroughChatNeedsLoginAndABoundPhoneThenReportsBackToTheDealersPage() throws Exception {
        // Row 1 of the on-sale list is the 帕萨特 2.0TSI model whose 22.99万 is the starting price;
        // the phone test uses row 0.
        AtSaleCarSerialsActivity onSale = openOnSale();
        BargainActivity bargain = askFor(onSale, 1);
        BargainBaseView chat = view(bargain, 0);
        assertEquals("帕萨特 2017款 2.0TSI DSG至尊版", textIn(chat, R.id.tv_car_title));
        assertEquals("22.99万", textIn(chat, R.id.tv_low_price));
        // Read through the activity rather than through the chat form, unlike the two lines above.
        assertEquals("广州", text(bargain, R.id.tv_location));

        // not logged in and no WeChat: 登录并砍价 asks for the statement to be accepted, then opens the login
        assertEquals("登录并砍价", textIn(chat, R.id.tv_commit));
        // Without the protocol box checked, the first commit only shows a toast, so no login
        // screen may be started before the next check.
        commit(chat);
        assertEquals("请您阅读并同意《个人信息保护声明》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) chat.findViewById(R.id.protocol)).setChecked(true);
        commit(chat);
        // getNextStartedActivity removes the intent from Robolectric's queue, so later checks see
        // only activities started after this one.
        assertEquals(LoginActivity.class.getName(), shadowOf(bargain).getNextStartedActivity().getComponent().getClassName());

        // logged in without a bound phone: the server refuses and the screen says why
        login("13800138002");
        // onResume is called directly so the screen reads the session that login() just stored;
        // the button label changes from the login prompt to the amount cut.
        bargain.onResume();
        ((EditText) chat.findViewById(R.id.et_hope_price)).setText("21");
        // The cut is the starting price minus the hoped price: 22.99万 − 21万 = 1.99万, which is
        // 19900 yuan.
        assertEquals("砍掉19900元", textIn(chat, R.id.tv_commit));
        commit(chat);
        // The refusal comes from a reply, not from the click itself, so the toast is polled for.
        waitUntil("refused", () -> "请先绑定手机号".equals(ShadowToast.getTextOfLatestToast()));
        // The refused screen stays open, so the same form can be committed again after the next
        // login.
        assertFalse(bargain.isFinishing());

        // with a bound phone it is sent: the screen closes with result 20, which the dealer's page reports
        login("13800138000");
        // The same form is committed again without onResume, and this time it is sent with the
        // account that has a bound phone.
        commit(chat);
        waitUntil("sent", bargain::isFinishing);
        // Result code 20 is what the on-sale screen must be handed to show its report.
        assertEquals(20, shadowOf(bargain).getResultCode());
        // The result is handed back manually, matched to the request by the intent the on-sale
        // screen started for result. That intent is still queued because askFor only peeked at it.
        shadowOf(onSale).receiveResult(shadowOf(onSale).getNextStartedActivityForResult().intent, 20, null);
        // The dialog the on-sale screen shows for result 20 is the latest one ShadowDialog
        // recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void callBackByPhoneChecksTheNumberAndSendsTheOrder() throws Exception {
        // Row 0 of the on-sale list is the 帕萨特 1.8TSI.
        BargainActivity bargain = askFor(openOnSale(), 0);
        // 联系销售砍价 switches to the phone form
        view(bargain, 0).findViewById(R.id.ll_jump).performClick();
        // After the ll_jump click, the switcher's current view is the phone form, not child 0.
        ViewSwitcher switcher = (ViewSwitcher) bargain.findViewById(R.id.view_switcher);
        BargainBaseView phone = (BargainBaseView) switcher.getCurrentView();
        assertTrue(phone instanceof PhoneBargainView);
        assertEquals("联系销售砍价", textIn(phone, R.id.tv_bottom_button));
        // 帕萨特 1.8TSI has an offer of 16.99 at this dealer: that is the price to bargain from
        assertEquals("16.99万", textIn(phone, R.id.tv_low_price));
        ((EditText) phone.findViewById(R.id.et_hope_price)).setText("17.5");
        // 17.5万 is above the 16.99万 starting price, so the commit button is disabled and the tip
        // explains why; commit() would fail its enabled check here.
        assertFalse("no bargain above the price", phone.findViewById(R.id.rl_commit).isEnabled());
        assertEquals("土豪朋友，砍价不能往贵了砍哦！", textIn(phone, R.id.tv_input_tip));
        ((EditText) phone.findViewById(R.id.et_hope_price)).setText("16");
        ((EditText) phone.findViewById(R.id.et_username)).setText("王五");
        ((EditText) phone.findViewById(R.id.et_phone_number)).setText("1380013");
        ((CheckBox) phone.findViewById(R.id.protocol)).setChecked(true);
        // A 7-digit number leaves the button enabled, but the commit is stopped by the check that
        // asks for 11 digits, and the screen stays open.
        commit(phone);
        // Only the toast is checked here; the corrected number is then committed again.
        assertEquals("手机号码格式错误：请填写11位数的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) phone.findViewById(R.id.et_phone_number)).setText("13800138111");
        commit(phone);
        // Sending finishes the screen asynchronously, so isFinishing is polled before the success
        // toast is read.
        waitUntil("sent", bargain::isFinishing);
        assertEquals("砍价发送成功，请耐心等待回电", ShadowToast.getTextOfLatestToast());
        // the name and number fill the next form
        assertEquals("13800138111", SharedPrefenrencesUtils.load(bargain, "submit_tel", ""));
        // A fresh on-sale screen and bargain screen are built, so the prefilled name can only come
        // from what the previous send stored.
        BargainActivity next = askFor(openOnSale(), 0);
        ViewSwitcher nextSwitcher = (ViewSwitcher) next.findViewById(R.id.view_switcher);
        assertEquals("王五", textIn((View) nextSwitcher.getCurrentView(), R.id.et_username));
    }

    /** 一键砍价 on a series of the car library: its first model with an offer, another one chosen from the series' models. */
    @Test
    public void seriesBargainStartsFromAModelWithAnOfferAndTakesAnotherFromThePicker() throws Exception {
        // Tab 0 of the main screen shows the brand list, and tapping a brand fills the series list
        // beside it.
        ImageLoaderTabActionBarActivity main = openMainTab(0);
        AdapterView<?> brands = (AdapterView<?>) main.findViewById(R.id.brand_pinnedheaderlistview);
        tapRow(brands, R.id.brand_name, "大众");
        ListView serials = (ListView) main.findViewById(R.id.car_serial_pinnedheaderlistview);
        // The series load after the brand tap, so the row index is looked up only once 朗逸 is
        // listed.
        waitUntil("大众's series", () -> rows(serials, R.id.car_serial_list_name).contains("朗逸"));
        int row = rows(serials, R.id.car_serial_list_name).indexOf("朗逸");
        // The adapter item behind the row supplies the model name and id that the bargain screen
        // must show.
        CarserialList.CarSerialItem item = (CarserialList.CarSerialItem) serials.getAdapter().getItem(row);
        // The bargain button comes from a freshly built row view; performClick returns true only
        // when a click listener ran, so the assertion also proves the button is wired.
        assertTrue(serials.getAdapter().getView(row, null, serials).findViewById(R.id.ll_car_serial_btn).performClick());
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // type 9 marks a bargain started from a series row; the dealer's on-sale list uses 29 and
        // the model page uses 3.
        assertEquals(9, intent.getIntExtra("type", 0));
        BargainActivity bargain = org.robolectric.Robolectric.buildActivity(BargainActivity.class, intent).setup().get();
        BargainBaseView chat = view(bargain, 0);
        // the model the row names (朗逸's first on sale, with an offer in 广州: 1.6L 手动), from the guide price (no dealer chosen)
        waitUntil("the car", () -> textIn(chat, R.id.tv_car_title).equals(item.getmName()));
        assertEquals("朗逸 2017款 1.6L 手动舒适版", item.getmName());
        // modelId is a field of BargainActivity read directly, and it must match the item's id in
        // string form.
        assertEquals(String.valueOf(item.getmId()), bargain.modelId);
        assertEquals("9.99万", textIn(chat, R.id.tv_low_price));

        // The choose-car row starts CarModelPriceListActivity, which next() builds from the
        // started intent.
        chat.findViewById(R.id.ll_choose_car).performClick();
        CarModelPriceListActivity cars = next(bargain, CarModelPriceListActivity.class);
        ListView models = (ListView) cars.findViewById(R.id.car_model_price_list_activity_listview);
        List<String> titles = rows(models, R.id.car_model_title);
        assertTrue(titles.toString(), titles.contains("2017款 1.4TSI DSG豪华版"));
        // The click gives only a position, with a null view, to the list's item listener; the
        // bargain screen then takes the new model.
        models.performItemClick(null, titles.indexOf("2017款 1.4TSI DSG豪华版"), 0);
        // After the switch, the title and the starting price both follow the chosen 1.4TSI model.
        waitUntil("the chosen car", () -> textIn(chat, R.id.tv_car_title).equals("朗逸 2017款 1.4TSI DSG豪华版"));
        assertEquals("14.59万", textIn(chat, R.id.tv_low_price));
    }

    /**
     * Opens the 广州 dealer page, fetches the HTML its WebView last loaded, and follows its
     * saleSerial link for dealer 501 and series 102.
     */
    private static AtSaleCarSerialsActivity openOnSale() throws Exception {
        DealertMainActivity home = DealersTest.openDealer("广州骏达大众4S店");
        WebView web = (WebView) home.findViewById(R.id.webView);
        follow(web, link(fetch(shadowOf(web).getLastLoadedUrl()), "pcautobuy://saleSerial/?dealerId=501&serialId=102"));
        AtSaleCarSerialsActivity onSale = next(home, AtSaleCarSerialsActivity.class);
        ListView list = (ListView) onSale.findViewById(R.id.pinnered_head_listview);
        // The wait is for more than one row because the tests use both row 0 and row 1.
        waitUntil("帕萨特's models", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return onSale;
    }

    /** 询底价 on the row: the bargain screen, once it shows the car. */
    private static BargainActivity askFor(AtSaleCarSerialsActivity onSale, int row) throws Exception {
        ListView list = (ListView) onSale.findViewById(R.id.pinnered_head_listview);
        assertTrue(list.getAdapter().getView(row, null, list).findViewById(R.id.ask_low_price).performClick());
        // peek leaves the intent queued, so the first test can still take it with
        // getNextStartedActivityForResult when it hands back the result.
        Intent intent = shadowOf(onSale).peekNextStartedActivityForResult().intent;
        // type 29 marks a bargain started from a dealer's on-sale list.
        assertEquals(29, intent.getIntExtra("type", 0));
        BargainActivity bargain = org.robolectric.Robolectric.buildActivity(BargainActivity.class, intent).setup().get();
        // Returns only once the chat form shows a title, so callers can read the prices right
        // away.
        waitUntil("the car", () -> textIn(view(bargain, 0), R.id.tv_car_title).length() > 0);
        return bargain;
    }

    private static BargainBaseView view(BargainActivity bargain, int i) {
        // getChildAt keeps the same index whichever child is shown, unlike getCurrentView; index 0
        // is the chat form.
        return (BargainBaseView) ((ViewSwitcher) bargain.findViewById(R.id.view_switcher)).getChildAt(i);
    }

    private static void commit(View form) throws Exception {
        View button = form.findViewById(R.id.rl_commit);
        // Checking isEnabled first makes a disabled button fail the test instead of being clicked
        // without effect.
        assertTrue("砍价 enabled", button.isEnabled());
        button.performClick();
        // settle runs the work the click queued before callers check toasts or results.
        settle();
    }

    private static String textIn(View v, int id) {
        // The id must name a TextView; EditText qualifies, so typed values can be read this way
        // too.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

}
