/*
 * Opens the calculator from the 工具 tab and drives it like a user: a model is picked through the
 * car selector, inputs are set through choice dialogs, and the results are checked. One
 * InsuranceCalcActivity holds both the input screen (beforeFragment) and the result screen
 * (resultFragment); the entry used to open it decides whether it acts as the buy-car calculator or
 * the insurance calculator. Expected amounts come from CalcHelper with the same inputs and are
 * formatted with US grouping, so the tests check the wiring and the display rather than the
 * formulas. Buy-car results are kept and read back through CalcHistoryActivity, which is started
 * for a result that the test delivers by hand.
 */
package cn.com.drabevan.android.browser.module.tootls;

import static cn.com.drabevan.android.browser.Screens.settle;
import static cn.com.drabevan.android.browser.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.common.CalcHelper;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.QueryLowPriceAvtivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 工具 › 购车计算器 / 车险计算器: a model through the car picker, the results, the kept history. */
public class CalculatorTest extends AppTestBase {

    /**
     * Integer format with comma grouping and no decimals, matching prices on screen such as
     * ￥113,900.
     */
    private static final NumberFormat US = NumberFormat.getIntegerInstance(Locale.US);

    @Test
    public void buyCarCalculatorComputesThePickedModelAndKeepsItInHistory() throws Exception {
        ActivityController<InsuranceCalcActivity> controller = openFromTools(R.id.buyCarCalcLL);
        InsuranceCalcActivity calc = controller.get();
        pickModel(calc, R.id.carSelectLL, "大众", "朗逸", "2017款 1.6L 自动舒适版");
        assertEquals("朗逸 2017款 1.6L 自动舒适版", text(calc, R.id.carselectET));
        // The price field is filled from the picked model's price.
        assertEquals("113900", text(calc, R.id.carPriceET));

        calc.findViewById(R.id.begincalculator).performClick();
        settle();
        assertTrue(calc.resultFragment.isVisible());
        assertEquals("朗逸 2017款 1.6L 自动舒适版", text(calc, R.id.tvresultspecname));
        // 1.6L, made here: the purchase tax, fees and the total of the full payment
        int tax = CalcHelper.getPurchasetax(113900, "1600", "朗逸 2017款 1.6L 自动舒适版");
        assertEquals("￥" + US.format(tax), text(calc, R.id.tvpurchasetax));
        // Five seats is the default when no seat count is chosen.
        assertEquals("￥" + CalcHelper.getCompulsory(5), text(calc, R.id.tvcompulsory));
        // The must-pay costs add up the purchase tax, the card fee, the travel tax for 1600 and
        // the five-seat compulsory insurance.
        int must = tax + CalcHelper.getCardFee() + CalcHelper.getTravelTaxByDisplacement("1600") + CalcHelper.getCompulsory(5);
        assertEquals("￥" + US.format(must), text(calc, R.id.tvmustcostprice));
        // The commercial insurance is read back from the screen rather than recomputed, so the
        // total is the price plus the must-pay costs plus that amount.
        assertEquals("￥" + US.format(113900 + must + amount(calc, R.id.tvbusinessinsuranceprice)), text(calc, R.id.tvtotalprice));
        // the lowest offer in 广州 (10.19 at 广州骏达大众4S店) and its cut
        waitFor("the local lowest price", () -> calc.findViewById(R.id.ll_calc_discount).getVisibility() == View.VISIBLE);
        assertEquals("￥10.19万", text(calc, R.id.tv_localMinPrice));
        // The price 113900 is 11.39万; with a lowest offer of 10.19万, the cut is 11.39 − 10.19 =
        // 1.2万.
        assertEquals("↓1.2万", text(calc, R.id.tv_markDown));
        // 我要优惠: the lead form for this model at that dealer, with the local price
        calc.findViewById(R.id.calcResult_discount_bt).performClick();
        Intent lead = shadowOf(calc).getNextStartedActivity();
        assertEquals(QueryLowPriceAvtivity.class.getName(), lead.getComponent().getClassName());
        // The lead form gets the picked model's id, the dealer's id and the local price, all as
        // string extras.
        assertEquals("1002", lead.getStringExtra("modelId"));
        assertEquals("501", lead.getStringExtra("dealerId"));
        assertEquals("10.19", lead.getStringExtra("currentPrice"));

        // the result was kept: 历史记录 lists it, a tap brings it back into the calculator
        controller.pause().resume();
        assertEquals(View.VISIBLE, calc.actionBar.getActionRightIV().getVisibility());
        calc.actionBar.getActionRightIV().performClick();
        // History is started for a result, so it is read with getNextStartedActivityForResult; the
        // request is needed to build the list.
        Intent history = shadowOf(calc).getNextStartedActivityForResult().intent;
        CalcHistoryActivity list = Robolectric.buildActivity(CalcHistoryActivity.class, history).setup().get();
        AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.calc_history_listview);
        assertEquals(1, rows.getAdapter().getCount());
        // With a null convertView the adapter builds the row directly, so it can be read without
        // any layout pass.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("朗逸 2017款 1.6L 自动舒适版", text(row, R.id.calcHistory_title_tv));
        assertEquals("￥113,900", text(row, R.id.calcHistory_price_tv));
        // The kept full-payment total must match the total shown on the result screen.
        assertEquals(text(calc, R.id.tvtotalprice), text(row, R.id.calcHistory_paidFull_tv));
    }

    @Test
    public void insuranceCalculatorRefusesAnEmptyInputAndKeepsNoHistory() throws Exception {
        InsuranceCalcActivity calc = openFromTools(R.id.insuranceCalcLL).get();
        assertEquals("车险计算器", calc.actionBar.getTitleTV().getText().toString());
        // The tab row that switches between full payment and loan is hidden in insurance mode.
        assertEquals(View.GONE, calc.findViewById(R.id.tabLL).getVisibility());
        calc.findViewById(R.id.begincalculator).performClick();
        settle();
        // With neither a price nor a model the calculation is refused with a toast, and the input
        // screen stays.
        assertEquals("请输入价格或者选择车型", ShadowToast.getTextOfLatestToast());
        assertTrue(calc.beforeFragment.isVisible());

        ((EditText) calc.findViewById(R.id.carPriceET)).setText("200000");
        calc.findViewById(R.id.begincalculator).performClick();
        settle();
        assertTrue(calc.resultFragment.isVisible());
        assertEquals(View.VISIBLE, calc.findViewById(R.id.qiangzhibaoxianRL).getVisibility());
        // In insurance mode the compulsory row shows and the must-pay block is hidden.
        assertEquals(View.GONE, calc.findViewById(R.id.mustcostlayout).getVisibility());
        // the default seat count (5): compulsory insurance, then the total with the commercial items
        assertEquals("￥" + CalcHelper.getCompulsory(5), text(calc, R.id.qiangzhibaoxianTV));
        assertEquals("￥" + US.format(amount(calc, R.id.tvbusinessinsuranceprice) + CalcHelper.getCompulsory(5)),
                text(calc, R.id.tvtotalpriceIN));
        assertEquals("￥" + US.format(CalcHelper.getLostPay(200000)), text(calc, R.id.tvlost));
        // seven seats: the compulsory insurance of six seats and more, in the total too
        int commercial = amount(calc, R.id.tvbusinessinsuranceprice);
        calc.findViewById(R.id.compulsorylayout).performClick();
        chooseInDialog("家用6座及以上");
        // The six-seat-and-more price is asserted as a literal, not through CalcHelper.
        assertEquals("￥1,100", text(calc, R.id.qiangzhibaoxianTV));
        assertEquals("￥" + US.format(commercial + 1100), text(calc, R.id.tvtotalpriceIN));
        // 第三者责任险 switched off, then an amount picked: it is on again with that amount, not the default
        ((CompoundButton) calc.findViewById(R.id.offbthirdpart)).setChecked(false);
        // Switching the item off drops its amount to ￥0 at once.
        assertEquals("￥0", text(calc, R.id.tvthirdpart));
        calc.findViewById(R.id.thirdpartlayout).performClick();
        chooseInDialog("50万");
        assertEquals("￥" + US.format(CalcHelper.getThridPay("50万")), text(calc, R.id.tvthirdpart));
        // an insurance result is not kept
        assertEquals(0, InfoSubsDBManager.getInstance(calc).getCalcHistorySize());

        // 重置 brings back the empty input
        calc.actionBar.getActionRightIV().performClick();
        settle();
        assertTrue(calc.beforeFragment.isVisible());
        assertEquals("", text(calc, R.id.carPriceET));
    }

    @Test
    public void aLoanResultOpensAgainFromHistoryAndIsDeletedThere() throws Exception {
        ActivityController<InsuranceCalcActivity> controller = openFromTools(R.id.buyCarCalcLL);
        InsuranceCalcActivity calc = controller.get();
        // The loan button switches to loan mode, which shows the extra loan inputs.
        calc.findViewById(R.id.creditBuyBTN).performClick();
        assertEquals(View.VISIBLE, calc.findViewById(R.id.belowLL).getVisibility());
        ((EditText) calc.findViewById(R.id.carPriceET)).setText("150000");
        calc.findViewById(R.id.firstPayLL).performClick();
        chooseInDialog("40%");
        calc.findViewById(R.id.creditbackLL).performClick();
        chooseInDialog("5");
        calc.findViewById(R.id.begincalculator).performClick();
        settle();
        assertEquals("首付款(40%)", text(calc, R.id.lbfirstpay));
        // A 40% down payment on 150,000 is 60,000.
        assertEquals("￥60,000", text(calc, R.id.tvfirstpaymoney));
        // A term of 5 years gives 5 × 12 = 60 monthly payments.
        assertEquals("月供(60个月)", text(calc, R.id.tvmonth));
        // getMonthPay takes the years as text, then the down payment and the price.
        String monthly = "￥" + US.format(CalcHelper.getMonthPay("5", 60000, 150000));
        assertEquals(monthly, text(calc, R.id.tvmonthprice));

        // back to the input, then the kept loan result from 历史记录
        calc.findViewById(R.id.actionLeftIV).performClick();
        settle();
        assertTrue(calc.beforeFragment.isVisible());
        controller.pause().resume();
        calc.actionBar.getActionRightIV().performClick();
        ShadowActivity.IntentForResult history = shadowOf(calc).getNextStartedActivityForResult();
        CalcHistoryActivity list = Robolectric.buildActivity(CalcHistoryActivity.class, history.intent).setup().get();
        AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.calc_history_listview);
        View row = rows.getAdapter().getView(0, null, rows);
        // A loan entered by price alone has no model, so the row shows the placeholder title.
        assertEquals("选择意向车型，有优惠不放过", text(row, R.id.calcHistory_title_tv));
        assertEquals("￥150,000", text(row, R.id.calcHistory_price_tv));
        rows.performItemClick(row, 0, 0);
        // Tapping the row sets the list's result; the test hands it to the calculator with the
        // same request Intent.
        shadowOf(calc).receiveResult(history.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Pausing and resuming before settling let the calculator show the result it received.
        controller.pause().resume();
        settle();
        assertTrue(calc.resultFragment.isVisible());
        assertEquals("月供(60个月)", text(calc, R.id.tvmonth));
        assertEquals(monthly, text(calc, R.id.tvmonthprice));

        // edit mode: the row's 删除 removes it from the list and the table
        list = Robolectric.buildActivity(CalcHistoryActivity.class, history.intent).setup().get();
        rows = (AdapterView<?>) list.findViewById(R.id.calc_history_listview);
        // The list's right icon switches to edit mode, where each row shows a close button.
        list.findViewById(R.id.actionRightIV).performClick();
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.calcHistory_item_close).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        // The deletion reaches both the adapter and the database table.
        assertEquals(0, InfoSubsDBManager.getInstance(calc).getCalcHistorySize());
    }

    /** Taps an option of the choice dialog that is showing: it takes the option and closes. */
    static void chooseInDialog(String option) throws Exception {
        // The dialog's grid is read after a settle. Every child whose text equals the option is
        // clicked, and contentEquals compares against the CharSequence. If no option matches, the
        // dialog stays open and the assertion below fails.
        settle();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.contentGV);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (option.contentEquals(((TextView) grid.getChildAt(i)).getText())) grid.getChildAt(i).performClick();
        }
        assertTrue(option + " chosen", !ShadowDialog.getLatestDialog().isShowing());
        settle();
    }

    // ------------------------------------------------------------------ driving the app

    /** From the start: launcher, main screen, 工具, then the tool's entry; returns the calculator it opens. */
    static ActivityController<InsuranceCalcActivity> openFromTools(int entry) throws Exception {
        Activity main = Screens.launch().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        settle();
        main.findViewById(entry).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        ActivityController<InsuranceCalcActivity> c = Robolectric.buildActivity(InsuranceCalcActivity.class, it).setup();
        settle();
        return c;
    }

    /** Taps the view that opens the car picker, then the brand, series and model by name. */
    static void pickModel(Activity from, int opener, String brand, String series, String model) throws Exception {
        from.findViewById(opener).performClick();
        // The picker is built from the Intent the opener recorded; choosing a model must finish
        // it.
        Activity picker = Robolectric.buildActivity(CarSelectorActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        tap(picker, R.id.brand_pinnedheaderlistview, R.id.brand_name, brand);
        tap(picker, R.id.car_serial_pinnedheaderlistview, R.id.car_serial_list_name, series);
        tap(picker, R.id.car_model_pinnedheaderlistview, R.id.carmode_title, model);
        assertTrue(picker.isFinishing());
    }

    /** Waits for a row whose view id shows the text, and taps it. */
    public static void tap(Activity a, int listId, int textId, String name) throws Exception {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
        // A one-element array lets the lambda store the found position.
        int[] position = {-1};
        waitUntil(name + " in the list", () -> {
            Adapter adapter = list.getAdapter();
            // The adapter may be null until the rows load, so each poll checks it. If several rows
            // match, the last one wins.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Each row is built afresh from the adapter, so rows that are not laid out on
                // screen are searched too.
                View t = adapter.getView(i, null, (ViewGroup) list).findViewById(textId);
                if (t instanceof TextView && name.equals(((TextView) t).getText().toString())) position[0] = i;
            }
            return position[0] >= 0;
        });
        // Only the position matters to the click listener here, so no row view is passed.
        list.performItemClick(null, position[0], 0);
        settle();
    }

    static int amount(Activity a, int id) {
        // Strips the currency sign and the grouping commas, so "￥1,100" becomes 1100. Any other
        // character throws NumberFormatException.
        return Integer.parseInt(text(a, id).replace("￥", "").replace(",", ""));
    }

    public static String text(Activity a, int id) {
        // Searches the whole window, starting from the decor view.
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
