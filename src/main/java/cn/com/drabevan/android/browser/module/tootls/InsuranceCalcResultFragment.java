/*
 * Calculates and shows what buying a particular car costs, drawing on InsuranceCalcActivity's
 * state. The costs are purchase tax, plate fee, travel tax, compulsory insurance and ten optional
 * commercial insurance items, most of them priced through CalcHelper. From these it derives
 * full-payment, loan and "extra cost" totals. Every amount lives only as view text, "￥" plus a
 * comma-grouped integer. Totals are rebuilt by parsing those texts back through
 * getIntFromEditText, so calcTotalItem must run after any item text changes. notifyDataSetChanged
 * refreshes everything for a newly chosen car. Each later user change through a radio, switch,
 * dialog or edit box recomputes totals and then calls saveCalcHistory, which stores a JSON
 * snapshot in the local history database.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CalcHistoryDateBean;
import cn.com.drabevan.android.browser.bean.CalcHistoryItemBean;
import cn.com.drabevan.android.browser.bean.MinModelPriceBean;
import cn.com.drabevan.android.browser.common.CalcHelper;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomDialog;
import cn.com.drabevan.android.browser.widget.switchbutton.Switch;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.Logs;

import com.google.gson.Gson;
import com.velrelin.android.basic.Mofang;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the click and checked-change listener for most widgets, so onClick and
 * onCheckedChanged both dispatch on the view id of the widget that fired.
 */
public class InsuranceCalcResultFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the calculator state shared with the activity: price string, selected car, loan years,
     * down-payment ratio, CALC_TYPE, history id and saved history data. It is assigned in
     * onActivityCreated, and every other method dereferences it, so nothing here may run before
     * that callback.
     */
    private InsuranceCalcActivity mActivity;

    /**
     * Built once in initDialogData. Later code keeps moving their default positions to mirror the
     * amounts currently shown. Each result callback writes an amount, recomputes totals and tries
     * to save.
     */
    private CustomDialog traveltaxlayoutDialog, compulsorylayoutDialog,
            thirdpartlayoutDialog, glasslayoutDialog, bodyscratcheslayoutDialog,
            firstPayDialog;

    /**
     * Integer formatter with US grouping, so 117000 prints as "117,000" and a double such as 799.6
     * is rounded to a whole number. getIntFromEditText strips the commas again when the text is
     * read back.
     */
    private static NumberFormat usFormat = NumberFormat.getIntegerInstance(Locale.US);

    /**
     * These texts are both output and input: sums are computed by reading them back. Anything
     * written into them must therefore stay parseable by getIntFromEditText, meaning an optional
     * "￥", comma grouping and integer digits only.
     */
    private TextView
            // 强制保险
            qiangzhibaoxianTV, lbfirstpay, tvfirstpaymoney,
            tvdownpamentprice, tvmonth,
            tvpurchasetax, tvtraveltax, tvcompulsory, tvbusinessinsuranceprice, tvlost, tvtotalpriceIN, tvwading,
            tvmonthprice, tvtotalpricediscount, tvmustcostprice, tvthirdpart, tvtotalprice, tvnondeductible,
            tvnaturalloss, tvrob, tvnonehadliability, tvpassengerliability, tvbodyscratches, tvtotalpriceright,
            tvmoreprice, tvresultspecname, tvglass;

    /**
     * The only user-typed amounts. Each has a TextWatcher attached in initView, so programmatic
     * setText calls on them also trigger recalculation and a save attempt.
     */
    private EditText etcardfee, etresultspecprice;

    private RadioButton radio2year1, radio2year2, radio2year3, radio2year5,
            tvhighvalue, tvuseful, tvallprotect, tvcustom;

    /**
     * One switch per commercial item. Turning a switch off writes "￥0" into its amount. Turning it
     * on recomputes the amount in onCheckedChanged.
     */
    private Switch offbthirdpart, offblost, offbrob, offbglass, offbnaturalloss,
            offbnondeductible, offbnonehadliability, offbpassengerliability, offbbodyscratches,
            offbwading;

    /**
     * The checked id of businessinsurancel_radiogroup is saved as the commercial insurance tab.
     * Later it is compared with the ids of the four tab buttons to restore the same tab.
     */
    private RadioGroup businessinsurancel_radiogroup, radiogroupon_year2;

    private RelativeLayout 
            resultspecnamelayout, firstpaylayoutCredit,
            purchasetaxlayout, traveltaxlayout, compulsorylayout, thirdpartlayout,
            glasslayout, bodyscratcheslayout, mustcostlayout, totalpricelayoutRL,
            totalpricelayoutallBuyLL, cardfeelayout, yearlayoutCredit, qiangzhibaoxianRL
            ;

    private ImageView tvglassrightgo;

    private LinearLayout LLCalcDiscount, LLCalcBargain, creditLL;
    private View LLCalcDiscountLine;
    /**
     * Filled only by a successful lowest-price lookup that reports a markdown. It stays empty
     * otherwise and is passed unchanged to the discount jump in onClick.
     */
    private String dealerId = "";
    private TextView tvLocalMinPrice, tvMarkDown, tvCalcResultDiscountBT, tvCalcResultBarginBT;
    private RelativeLayout RLCalcResultLocalMinPrice;
    /**
     * Mirrors onHiddenChanged. It starts false, so onResume leaves the right action icon alone
     * until the fragment has been shown through onHiddenChanged(false).
     */
    private boolean isVisible;

    /**
     * The BaseFragment hooks are left empty; views are found through the activity in initView
     * instead.
     */
    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root is not given layout params from the
        // container.
        return inflater.inflate(R.layout.insurance_calc_result_fragment, null);
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void init() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logs.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Requires the host to be an InsuranceCalcActivity. The steps below depend on their order.
        // readCalcHistory copies saved values into the activity before anything reads them.
        // initDialogData must precede initView, because checking tvcustom inside initView runs
        // onBusinessinsurancelCheckedChanged, which sets default positions on those dialogs.
        mActivity = (InsuranceCalcActivity) getActivity();
        // 读取历史数据
        readCalcHistory();
        // 初始化Dialog数据
        initDialogData();
        // 初始化View
        initView();
        initTitle();
    }

    @Override
    public void onResume() {
        Logs.d(TAG, "onResume");
        super.onResume();
        // Re-shows the right action icon only while this fragment is the visible one.
        if (isVisible) {
            mActivity.actionBar.getActionRightIV().setVisibility(View.VISIBLE);
        }

        // Calculation type 2 never shows the local lowest-price row, whatever loadLocalMinPrice
        // last set.
        if (mActivity.CALC_TYPE == 2) {
            RLCalcResultLocalMinPrice.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        Logs.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logs.d(TAG, "onHiddenChanged");
        super.onHiddenChanged(hidden);
        // Becoming visible also sets isShow, which opens the isShow condition in saveCalcHistory
        // so that ordinary edits are saved.
        if (hidden) {
            isVisible = false;
        } else {
            isShow = true;
            isVisible = true;
        }
        if (isVisible) {
            mActivity.actionBar.getActionRightIV().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Car price as an int, parsed from mActivity.carPrice. It is 0 when no price is set, and every
     * premium that depends on the car price is computed from it.
     */
    private int price = 0;
    /**
     * Saving condition: false while notifyDataSetChanged rebuilds every field, so the many
     * intermediate saveCalcHistory(false) calls do nothing. notifyDataSetChanged does one forced
     * save and then sets this back to true.
     */
    private boolean isShow = false;

    /**
     * 加载本地最低价格
     */
    private void loadLocalMinPrice() {
        // The lowest-price row appears only for a real car (carID > 0) and only when CALC_TYPE is
        // not 2. Other cases hide it.
        if (mActivity.carID > 0) {
            if (mActivity.CALC_TYPE != 2) {
                RLCalcResultLocalMinPrice.setVisibility(View.VISIBLE);
            } else {
                RLCalcResultLocalMinPrice.setVisibility(View.GONE);
            }
        } else {
            RLCalcResultLocalMinPrice.setVisibility(View.GONE);
        }
        // The divider above the discount panel is shown only for full-payment calculations
        // (CALC_TYPE 0).
        if (mActivity.CALC_TYPE == 0) {
            LLCalcDiscountLine.setVisibility(View.VISIBLE);
        } else {
            LLCalcDiscountLine.setVisibility(View.GONE);
        }

        // Both panels stay hidden until the request answers, so a stale panel from the previous
        // car is not shown meanwhile.
        LLCalcDiscount.setVisibility(View.GONE);
        LLCalcBargain.setVisibility(View.GONE);
        // The query carries the car id and the current city's id, e.g. carID 123 and city 5 give
        // "modelIds=123&areaId=5" appended to the base URL.
        String url = HttpURLs.URL_CALCHISTORY_MINPPRICE + "modelIds="
                + mActivity.carID + "&areaId="
                + SelectedConfig.getCurCity(mActivity).getId();
        OkHttpUtils.getGson(url, false, new GsonHttpHandler<MinModelPriceBean>(
                MinModelPriceBean.class) {

            @Override
            public void onSuccess(MinModelPriceBean response) {
                // Only the first returned model is used. A positive markdown shows the discount
                // panel with prices in 万, e.g. minPrice 12.5 and markDown 1.2 become "￥12.5万" and
                // "↓1.2万". A zero markdown or an empty list shows the bargain panel instead.
                if (null != response && response.getModels().size() > 0) {
                    if (response.getModels().get(0).getMarkDown() > 0) {
                        tvLocalMinPrice.setText("￥"
                                + response.getModels().get(0).getMinPrice()
                                + "万");
                        tvMarkDown.setText("↓"
                                + response.getModels().get(0).getMarkDown()
                                + "万");
                        LLCalcDiscount.setVisibility(View.VISIBLE);
                        LLCalcBargain.setVisibility(View.GONE);
                        // Kept for the discount button, which forwards it to the low-price page.
                        dealerId = String.valueOf(response.getModels().get(0).getDealerId());
                    } else {
                        LLCalcDiscount.setVisibility(View.GONE);
                        LLCalcBargain.setVisibility(View.VISIBLE);
                    }
                } else {
                    LLCalcDiscount.setVisibility(View.GONE);
                    LLCalcBargain.setVisibility(View.VISIBLE);
                }
            }

            // A reply without usable data falls back to the bargain panel, just as an empty list
            // does.
            @Override
            public void onFailure(String response) {
                super.onFailure(response);
                LLCalcDiscount.setVisibility(View.GONE);
                LLCalcBargain.setVisibility(View.VISIBLE);
                Log.d(TAG, "loadLocalMinPrice 没有返回数据");
            }

            // A request exception hides the whole lowest-price row rather than offering
            // bargaining.
            @Override
            public void onFailure(java.lang.Exception exception) {
                RLCalcResultLocalMinPrice.setVisibility(View.GONE);
                Log.d(TAG, exception.toString());
            }
        });

    }

    /**
     * 保存历史数据
     */
    public void saveCalcHistory(boolean noShow) {
        // isSave works as a skip-once flag. When it is false the call saves nothing and only turns
        // it back on, so exactly the next call is swallowed.
        if (mActivity.isSave) {
            // Calculation type 2 is never stored. Otherwise a save happens once the page is shown,
            // or when the caller forces it with noShow, as notifyDataSetChanged does.
            if (mActivity.CALC_TYPE != 2 && (isShow || noShow)) {
                CalcHistoryItemBean bean;
                // A non-zero hostoryID means this session already has a record, so that record is
                // loaded and updated instead of adding a new one.
                if (mActivity.hostoryID != 0) {
                    bean = InfoSubsDBManager.getInstance(getActivity()).getCalcHistoryByID(
                            mActivity.hostoryID);
                } else {
                    bean = new CalcHistoryItemBean();
                }
                bean.setCarId(mActivity.carID);
                bean.setTitle(mActivity.carSelect);
                bean.setPrice(mActivity.carPrice);
                // The full-payment figure is necessary costs plus commercial insurance plus car
                // price. For example 12000 + 5000 + 100000 is stored as "￥117,000".
                bean.setPaidFull("￥" + usFormat.format(getIntFromEditText(tvmustcostprice)
                        + getIntFromEditText(tvbusinessinsuranceprice) + price));
                bean.setTime(new Date(System.currentTimeMillis()));
                bean.setSeriesId(Integer.toString(mActivity.seriesId));
                bean.setCarPhoto(mActivity.carPhoto);

                bean.setCalcType(mActivity.CALC_TYPE);

                // Snapshot of every input needed to rebuild the page, serialised with Gson below.
                // calcBasicItem and the dialogs read it back through mActivity.calcHistoryData.
                CalcHistoryDateBean jsonBean = new CalcHistoryDateBean();
                jsonBean.setCarID(mActivity.carID);
                jsonBean.setCalcType(mActivity.CALC_TYPE);
                jsonBean.setCarName(mActivity.carSelect);
                jsonBean.setCarPrice(mActivity.carPrice);
                jsonBean.setCardFee(getIntFromEditText(etcardfee));
                jsonBean.setTravelTax(getIntFromEditText(tvtraveltax));
                jsonBean.setCompulsory(getIntFromEditText(tvcompulsory));
                jsonBean.setCommercialInsuranceTab(businessinsurancel_radiogroup
                        .getCheckedRadioButtonId());
                jsonBean.setThirdPare(getIntFromEditText(tvthirdpart));
                jsonBean.setGlass(getIntFromEditText(tvglass));
                jsonBean.setBodyScratches(getIntFromEditText(tvbodyscratches));

                jsonBean.setCarFisrtPay(mActivity.carFisrtPay);
                jsonBean.setCarCreditYear(mActivity.carCreditYear);

                // Switch states are stored only for the custom tab; the other tabs force every
                // switch on, so there is nothing to keep.
                if (businessinsurancel_radiogroup.getCheckedRadioButtonId() == tvcustom.getId()) {
                    jsonBean.setOffbbodyscratches(offbbodyscratches.isChecked());
                    jsonBean.setOffbglass(offbglass.isChecked());
                    jsonBean.setOffblost(offblost.isChecked());
                    jsonBean.setOffbnaturalloss(offbnaturalloss.isChecked());
                    jsonBean.setOffbnondeductible(offbnondeductible.isChecked());
                    jsonBean.setOffbnonehadliability(offbnonehadliability.isChecked());
                    jsonBean.setOffbpassengerliability(offbpassengerliability.isChecked());
                    jsonBean.setOffbrob(offbrob.isChecked());
                    jsonBean.setOffbthirdpart(offbthirdpart.isChecked());
                    jsonBean.setOffbwading(offbwading.isChecked());
                }
                Gson gson = new Gson();
                String jsonStr = gson.toJson(jsonBean);

                // Full-payment and loan snapshots go into separate fields of the same record, so
                // one car can keep both. Any other type stores no JSON.
                switch (mActivity.CALC_TYPE) {
                    case 0:
                        bean.setAllBuyCalcData(jsonStr);
                        break;
                    case 1:
                        bean.setCreditBuyCalcData(jsonStr);
                        break;

                    default:
                        break;
                }
                // Storing the returned id makes every later save in this session update the same
                // history row.
                mActivity.hostoryID = InfoSubsDBManager.getInstance(getActivity())
                        .updateCalcHistoryModel(bean);
            }
        } else {
            // Turning the flag back on lets the following call save normally.
            mActivity.isSave = true;
        }
    }

    /**
     * 读取历史数据并初始化DataModel
     */
    public void readCalcHistory() {
        // Copies the saved price, name, loan years and down-payment ratio into the activity. This
        // happens before notifyDataSetChanged reads them to fill the views.
        if (mActivity.calcHistoryData != null) {
            mActivity.carPrice = mActivity.calcHistoryData.getCarPrice();
            mActivity.carSelect = mActivity.calcHistoryData.getCarName();
            mActivity.carCreditYear = mActivity.calcHistoryData.getCarCreditYear();
            mActivity.carFisrtPay = mActivity.calcHistoryData.getCarFisrtPay();

        }
    }

    /**
     * 初始化头部菜单
     */
    private void initTitle() {
        // Both action bar icons are shown as soon as the page is built.
        mActivity.actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        mActivity.actionBar.getActionRightIV().setVisibility(View.VISIBLE);
    }

    /**
     * 计算结果列表是否需要显示
     */
    private void setItemVisibility() {

        // Picks the rows for each calculation type. Type 0 (full payment) shows the full-payment
        // total and the necessary-cost rows. Type 1 (loan) adds the loan block, down payment and
        // loan years. Type 2 hides every necessary-cost row and the loan block and shows only the
        // plain total and the compulsory insurance row.
        switch (mActivity.CALC_TYPE) {
            case 0:
                totalpricelayoutallBuyLL.setVisibility(View.VISIBLE);
                creditLL.setVisibility(View.GONE);
                totalpricelayoutRL.setVisibility(View.GONE);
                firstpaylayoutCredit.setVisibility(View.GONE);
                yearlayoutCredit.setVisibility(View.GONE);
                qiangzhibaoxianRL.setVisibility(View.GONE);
                mustcostlayout.setVisibility(View.VISIBLE);
                purchasetaxlayout.setVisibility(View.VISIBLE);
                cardfeelayout.setVisibility(View.VISIBLE);
                traveltaxlayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                totalpricelayoutallBuyLL.setVisibility(View.GONE);
                creditLL.setVisibility(View.VISIBLE);
                totalpricelayoutRL.setVisibility(View.GONE);
                firstpaylayoutCredit.setVisibility(View.VISIBLE);
                yearlayoutCredit.setVisibility(View.VISIBLE);
                qiangzhibaoxianRL.setVisibility(View.GONE);
                mustcostlayout.setVisibility(View.VISIBLE);
                purchasetaxlayout.setVisibility(View.VISIBLE);
                cardfeelayout.setVisibility(View.VISIBLE);
                traveltaxlayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                totalpricelayoutallBuyLL.setVisibility(View.GONE);
                creditLL.setVisibility(View.GONE);
                totalpricelayoutRL.setVisibility(View.VISIBLE);
                firstpaylayoutCredit.setVisibility(View.GONE);
                yearlayoutCredit.setVisibility(View.GONE);
                mustcostlayout.setVisibility(View.GONE);
                purchasetaxlayout.setVisibility(View.GONE);
                cardfeelayout.setVisibility(View.GONE);
                traveltaxlayout.setVisibility(View.GONE);
                qiangzhibaoxianRL.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    private void calcCreditPay() {
        // Selects the loan-years radio that matches carCreditYear, with an empty value meaning 3
        // years. Checking a radio fires onCheckedChanged, which updates the month label,
        // recomputes totals and tries a save. A null or unmatched value checks nothing.
        if ("".equals(mActivity.carCreditYear)) {
            radio2year3.setChecked(true);
        } else if ("1".equals(mActivity.carCreditYear)) {
            radio2year1.setChecked(true);
        } else if ("2".equals(mActivity.carCreditYear)) {
            radio2year2.setChecked(true);
        } else if ("3".equals(mActivity.carCreditYear)) {
            radio2year3.setChecked(true);
        } else if ("5".equals(mActivity.carCreditYear)) {
            radio2year5.setChecked(true);
        }
    }

    /**
     * 计算总值
     */
    private void calcTotalItem() {
        // Each total reads fields written just before it: tvtotalprice reads tvmustcostprice and
        // tvbusinessinsuranceprice, and calcCreditHeader then reads tvtotalprice. Reordering these
        // lines would use stale amounts.
        qiangzhibaoxianTV.setText("￥"
                + usFormat.format(getIntFromEditText(tvcompulsory)));
        // Total insurance is the ten commercial items plus compulsory insurance, which was copied
        // into qiangzhibaoxianTV on the line above.
        tvtotalpriceIN.setText("￥"
                + usFormat.format(
                getInsuranceSum() + getIntFromEditText(qiangzhibaoxianTV)));
        // 全款购车优惠的钱
        tvtotalpricediscount.setText("￥"
                + usFormat.format(CalcHelper.getPriceDiscount(getIntFromEditText(tvtotalpriceIN))));
        // Written before tvtotalprice below reads it back.
        tvmustcostprice.setText("￥" + usFormat.format(getMustCostSum()));
        tvbusinessinsuranceprice.setText("￥"
                + usFormat.format(getInsuranceSum()));
        tvtotalprice.setText("￥"
                + usFormat.format(getIntFromEditText(tvmustcostprice)
                + getIntFromEditText(tvbusinessinsuranceprice) + price));
        // Loan figures are refreshed on every total recalculation, even when the loan block is
        // hidden.
        calcCreditHeader();
    }

    /**
     * 购车必备费用
     */
    private int getMustCostSum() {
        // Purchase tax + plate fee + travel tax + compulsory insurance, e.g. 8547 + 500 + 420 +
        // 950 = 10417. An empty field counts as 0.
        return getIntFromEditText(tvpurchasetax) + getIntFromEditText(etcardfee)
                + getIntFromEditText(tvtraveltax) + getIntFromEditText(tvcompulsory);
    }

    /**
     * 计算基本保险
     */
    private void calcBasicItem() {
        // Resets the fixed costs and the premiums that depend on the car price. Writing etcardfee
        // fires its TextWatcher, which recomputes totals and tries a save. Such saves do nothing
        // while notifyDataSetChanged has isShow false.
        etcardfee.setText("￥" + CalcHelper.getCardFee());
        tvtraveltax.setText("￥"
                + CalcHelper.getTravelTaxByDisplacement(mActivity.displacement));
        tvcompulsory.setText("￥" + CalcHelper.getCompulsory(mActivity.seatNum));
        // 购置税
        tvpurchasetax.setText("￥"
                + usFormat.format(CalcHelper.getPurchasetax(price,
                mActivity.displacement, mActivity.carSelect)));
        // 车损险
        tvlost.setText("￥" + usFormat.format(CalcHelper.getLostPay(price)));
        // 盗抢
        tvrob.setText("￥" + usFormat.format(CalcHelper.getRobPay(price)));
        // 自燃
        tvnaturalloss.setText("￥" + usFormat.format(CalcHelper.getNaturalPay(price)));

        // Re-applies the current commercial tab. Amounts derived from tvlost and tvthirdpart, such
        // as the non-deductible item, are then recomputed from the values just written for the new
        // price.
        onBusinessinsurancelCheckedChanged(businessinsurancel_radiogroup.getCheckedRadioButtonId());

        // 判断历史记录
        if (mActivity.calcHistoryData != null) {
            // Saved history amounts override the computed defaults above. For a saved custom tab,
            // every item whose switch was saved as off is switched off and zeroed.
            etcardfee.setText("￥" + mActivity.calcHistoryData.getCardFee());
            tvtraveltax.setText("￥" + mActivity.calcHistoryData.getTravelTax());
            tvcompulsory.setText("￥"
                    + mActivity.calcHistoryData.getCompulsory());
            tvthirdpart.setText("￥" + usFormat.format(mActivity.calcHistoryData.getThirdPare()));
            tvglass.setText("￥" + usFormat.format(mActivity.calcHistoryData.getGlass()));
            tvbodyscratches.setText("￥"
                    + usFormat.format(mActivity.calcHistoryData.getBodyScratches()));

            if (mActivity.calcHistoryData.getCommercialInsuranceTab() == tvcustom.getId()) {
                if (!mActivity.calcHistoryData.isOffbthirdpart()) {
                    offbthirdpart.setChecked(false);
                    tvthirdpart.setText("￥0");
                }
                if (!mActivity.calcHistoryData.isOffblost()) {
                    offblost.setChecked(false);
                    tvlost.setText("￥0");
                }
                if (!mActivity.calcHistoryData.isOffbrob()) {
                    offbrob.setChecked(false);
                    tvrob.setText("￥0");
                }
                if (!mActivity.calcHistoryData.isOffbglass()) {
                    offbglass.setChecked(false);
                    tvglass.setText("￥0");
                }
                if (!mActivity.calcHistoryData.isOffbnaturalloss()) {
                    offbnaturalloss.setChecked(false);
                    tvnaturalloss.setText("￥0");
                }
                if (!mActivity.calcHistoryData.isOffbnonehadliability()) {
                    offbnonehadliability.setChecked(false);
                    tvnonehadliability.setText("￥0");
                }
                if (!mActivity.calcHistoryData.isOffbpassengerliability()) {
                    offbpassengerliability.setChecked(false);
                    tvpassengerliability.setText("￥0");
                }
                if (!mActivity.calcHistoryData.isOffbbodyscratches()) {
                    offbbodyscratches.setChecked(false);
                    tvbodyscratches.setText("￥0");
                }
                if (!mActivity.calcHistoryData.isOffbwading()) {
                    offbwading.setChecked(false);
                    tvwading.setText("￥0");
                }
                if (!mActivity.calcHistoryData.isOffbnondeductible()) {
                    offbnondeductible.setChecked(false);
                    tvnondeductible.setText("￥0");
                }
            }
        }
    }

    /**
     * 设置RadioCheck
     */
    private void setCreditRadioCheck() {
        // Restores the loan-years radio from carCreditYear and refreshes the month label, totals
        // and history. An empty or null value does nothing, and a non-numeric one makes parseInt
        // throw.
        if (mActivity.carCreditYear != null && !"".equals(mActivity.carCreditYear)) {
            switch (Integer.parseInt(mActivity.carCreditYear)) {
                case 1:
                    radiogroupon_year2.check(R.id.radio2_year1);
                    mActivity.carCreditYear = "1";
                    tvmonth.setText("月供(12个月)");
                    calcTotalItem();
                    saveCalcHistory(false);
                    break;
                case 2:
                    radiogroupon_year2.check(R.id.radio2_year2);
                    mActivity.carCreditYear = "2";
                    tvmonth.setText("月供(24个月)");
                    calcTotalItem();
                    saveCalcHistory(false);
                    break;
                case 3:
                    radiogroupon_year2.check(R.id.radio2_year3);
                    mActivity.carCreditYear = "3";
                    tvmonth.setText("月供(36个月)");
                    calcTotalItem();
                    saveCalcHistory(false);
                    break;
                case 5:
                    radiogroupon_year2.check(R.id.radio2_year5);
                    mActivity.carCreditYear = "5";
                    tvmonth.setText("月供(60个月)");
                    calcTotalItem();
                    saveCalcHistory(false);
                    break;
            }
        }
    }

    /**
     * 按期供头部显示计算
     */
    private void calcCreditHeader() {
        // Down payment = necessary costs + commercial insurance + first-pay amount +
        // CalcHelper.getExtraLoan of the first pay and price. It is written first because the loan
        // total below reads it back.
        tvdownpamentprice
                .setText("￥"
                        + usFormat.format(getMustCostSum()
                        + getInsuranceSum()
                        + getIntFromEditText(tvfirstpaymoney)
                        + CalcHelper.getExtraLoan(
                        getIntFromEditText(tvfirstpaymoney), price)));
        // The monthly payment is computed with whatever carCreditYear holds at this point, before
        // the default below is applied.
        tvmonthprice.setText("￥"
                + usFormat.format(CalcHelper.getMonthPay(mActivity.carCreditYear,
                getIntFromEditText(tvfirstpaymoney), price)));

        // An unset loan term counts as 3 years from here on, both for the total below and for
        // later calls.
        if (mActivity.carCreditYear == null || "".equals(mActivity.carCreditYear)) {
            mActivity.carCreditYear = "3";
        }
        // Loan total = monthly payment × months + down payment. For example 3000 × (3 × 12) +
        // 50000 = 158000.
        tvtotalpriceright.setText("￥"
                + usFormat.format(getIntFromEditText(tvmonthprice)
                * (Integer.parseInt(mActivity.carCreditYear) * 12)
                + getIntFromEditText(tvdownpamentprice)));
        // Extra cost of the loan compared with paying in full, e.g. 158000 − 117000 = 41000. It is
        // negative if the loan total is lower.
        tvmoreprice.setText("￥"
                + usFormat.format(getIntFromEditText(tvtotalpriceright)
                - getIntFromEditText(tvtotalprice)));
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Looked up through the activity, which finds these ids once the inflated fragment view is
        // attached to the window by onActivityCreated.
        qiangzhibaoxianTV = (TextView) mActivity.findViewById(R.id.qiangzhibaoxianTV);
        radiogroupon_year2 = (RadioGroup) mActivity.findViewById(R.id.radiogroupon_year2);
        qiangzhibaoxianRL = (RelativeLayout) mActivity.findViewById(R.id.qiangzhibaoxianRL);
        totalpricelayoutRL = (RelativeLayout) mActivity.findViewById(R.id.totalpricelayoutRL);
        tvtotalpriceIN = (TextView) mActivity.findViewById(R.id.tvtotalpriceIN);
        tvtotalpricediscount = (TextView) mActivity.findViewById(R.id.tvtotalpricediscount);
        // 首付款、全款、分期都用
        tvdownpamentprice = (TextView) mActivity.findViewById(R.id.tvdownpamentprice);
        // 按期供--月供年供
        tvmonth = (TextView) mActivity.findViewById(R.id.tvmonth);
        tvmonthprice = (TextView) mActivity.findViewById(R.id.tvmonthprice);
        // 按期供--月供
        tvmonthprice = (TextView) mActivity.findViewById(R.id.tvmonthprice);
        tvtotalpriceIN = (TextView) mActivity.findViewById(R.id.tvtotalpriceIN);
        tvtotalpricediscount = (TextView) mActivity.findViewById(R.id.tvtotalpricediscount);
        tvtotalpriceright = (TextView) mActivity.findViewById(R.id.tvtotalpriceright);
        tvtotalprice = (TextView) mActivity.findViewById(R.id.tvtotalprice);
        // 分期年供
        tvtotalpriceright = (TextView) mActivity.findViewById(R.id.tvtotalpriceright);
        tvmoreprice = (TextView) mActivity.findViewById(R.id.tvmoreprice);
        tvmoreprice = (TextView) mActivity.findViewById(R.id.tvmoreprice);

        creditLL = (LinearLayout) mActivity.findViewById(R.id.creditLL);
        tvtotalpriceIN = (TextView) mActivity.findViewById(R.id.tvtotalpriceIN);
        tvtotalpricediscount = (TextView) mActivity.findViewById(R.id.tvtotalpricediscount);
        tvtotalpriceright = (TextView) mActivity.findViewById(R.id.tvtotalpriceright);
        tvtotalprice = (TextView) mActivity.findViewById(R.id.tvtotalprice);

        totalpricelayoutallBuyLL = (RelativeLayout) mActivity.findViewById(R.id.totalpricelayoutallBuyLL);

        // 选择车型名称
        tvresultspecname = (TextView) mActivity.findViewById(R.id.tvresultspecname);
        resultspecnamelayout = (RelativeLayout) mActivity.findViewById(R.id.resultspecnamelayout);
        // 车型价格
        etresultspecprice = (EditText) mActivity.findViewById(R.id.etresultspecprice);
        // 首付款
        lbfirstpay = (TextView) mActivity.findViewById(R.id.lbfirstpay);
        tvfirstpaymoney = (TextView) mActivity.findViewById(R.id.tvfirstpaymoney);
        firstpaylayoutCredit = (RelativeLayout) mActivity.findViewById(R.id.firstpaylayoutCredit);

        radio2year1 = (RadioButton) mActivity.findViewById(R.id.radio2_year1);
        radio2year2 = (RadioButton) mActivity.findViewById(R.id.radio2_year2);
        radio2year3 = (RadioButton) mActivity.findViewById(R.id.radio2_year3);
        radio2year5 = (RadioButton) mActivity.findViewById(R.id.radio2_year5);
        // 年供layout
        yearlayoutCredit = (RelativeLayout) mActivity.findViewById(R.id.yearlayoutCredit);
        // 计算购车必备
        tvmustcostprice = (TextView) mActivity.findViewById(R.id.tvmustcostprice);
        // 购车必备Layout
        mustcostlayout = (RelativeLayout) mActivity.findViewById(R.id.mustcostlayout);
        // 购置税
        tvpurchasetax = (TextView) mActivity.findViewById(R.id.tvpurchasetax);
        // 购置税layout
        purchasetaxlayout = (RelativeLayout) mActivity.findViewById(R.id.purchasetaxlayout);
        // 上牌费
        etcardfee = (EditText) mActivity.findViewById(R.id.etcardfee);
        // 上牌费layout
        cardfeelayout = (RelativeLayout) mActivity.findViewById(R.id.cardfeelayout);

        tvtraveltax = (TextView) mActivity.findViewById(R.id.tvtraveltax);
        traveltaxlayout = (RelativeLayout) mActivity.findViewById(R.id.traveltaxlayout);
        // 强制险
        tvcompulsory = (TextView) mActivity.findViewById(R.id.tvcompulsory);
        compulsorylayout = (RelativeLayout) mActivity.findViewById(R.id.compulsorylayout);
        // 商业险
        // 商业险RadioGroup
        tvbusinessinsuranceprice = (TextView) mActivity
                .findViewById(R.id.tvbusinessinsuranceprice);
        tvhighvalue = (RadioButton) mActivity.findViewById(R.id.tvhighvalue);
        tvuseful = (RadioButton) mActivity.findViewById(R.id.tvuseful);
        tvallprotect = (RadioButton) mActivity.findViewById(R.id.tvallprotect);
        tvcustom = (RadioButton) mActivity.findViewById(R.id.tvcustom);
        // 第三者责任险
        tvthirdpart = (TextView) mActivity.findViewById(R.id.tvthirdpart);
        offbthirdpart = (Switch) mActivity.findViewById(R.id.offbthirdpart);
        thirdpartlayout = (RelativeLayout) mActivity.findViewById(R.id.thirdpartlayout);
        // 车损
        tvlost = (TextView) mActivity.findViewById(R.id.tvlost);
        offblost = (Switch) mActivity.findViewById(R.id.offblost);
        // 盗抢
        tvrob = (TextView) mActivity.findViewById(R.id.tvrob);
        offbrob = (Switch) mActivity.findViewById(R.id.offbrob);
        // 玻璃
        tvglassrightgo = (ImageView) mActivity.findViewById(R.id.tvglassrightgo);
        tvglass = (TextView) mActivity.findViewById(R.id.tvglass);
        offbglass = (Switch) mActivity.findViewById(R.id.offbglass);
        glasslayout = (RelativeLayout) mActivity.findViewById(R.id.glasslayout);
        // 自燃
        tvnaturalloss = (TextView) mActivity.findViewById(R.id.tvnaturalloss);
        offbnaturalloss = (Switch) mActivity.findViewById(R.id.offbnaturalloss);
        // 不计免赔
        tvnondeductible = (TextView) mActivity.findViewById(R.id.tvnondeductible);
        offbnondeductible = (Switch) mActivity.findViewById(R.id.offbnondeductible);
        // 无责险
        tvnonehadliability = (TextView) mActivity.findViewById(R.id.tvnonehadliability);
        offbnonehadliability = (Switch) mActivity.findViewById(R.id.offbnonehadliability);
        // 车上人员责任险
        tvpassengerliability = (TextView) mActivity
                .findViewById(R.id.tvpassengerliability);
        offbpassengerliability = (Switch) mActivity
                .findViewById(R.id.offbpassengerliability);
        // 划痕
        tvbodyscratches = (TextView) mActivity.findViewById(R.id.tvbodyscratches);
        offbbodyscratches = (Switch) mActivity.findViewById(R.id.offbbodyscratches);
        bodyscratcheslayout = (RelativeLayout) mActivity.findViewById(R.id.bodyscratcheslayout);
        // 涉水险
        tvwading = (TextView) mActivity.findViewById(R.id.tvwading);
        offbwading = (Switch) mActivity.findViewById(R.id.offbwading);

        businessinsurancel_radiogroup = (RadioGroup) mActivity
                .findViewById(R.id.businessinsurancel_radiogroup);

        LLCalcDiscount = (LinearLayout) mActivity.findViewById(R.id.ll_calc_discount);
        tvLocalMinPrice = (TextView) mActivity.findViewById(R.id.tv_localMinPrice);
        tvMarkDown = (TextView) mActivity.findViewById(R.id.tv_markDown);
        LLCalcBargain = (LinearLayout) mActivity.findViewById(R.id.ll_calc_bargain);
        LLCalcDiscountLine = mActivity.findViewById(R.id.ll_calc_discount_line);
        tvCalcResultBarginBT = (TextView) mActivity.findViewById(R.id.calcResult_bargain_bt);
        tvCalcResultDiscountBT = (TextView) mActivity.findViewById(R.id.calcResult_discount_bt);
        RLCalcResultLocalMinPrice = (RelativeLayout) mActivity.findViewById(R.id.rl_calcresult_localminprice);

        // Builds the list used by reset(), which would fail on a null list if called before this
        // point.
        initSwitchList();

        // Each of these rows opens its choice dialog from onClick.
        traveltaxlayout.setOnClickListener(this);
        compulsorylayout.setOnClickListener(this);
        thirdpartlayout.setOnClickListener(this);
        glasslayout.setOnClickListener(this);
        bodyscratcheslayout.setOnClickListener(this);
        tvhighvalue.setOnCheckedChangeListener(this);
        tvuseful.setOnCheckedChangeListener(this);
        tvallprotect.setOnCheckedChangeListener(this);
        // Registered just before tvcustom is checked as the default, so that check runs
        // onBusinessinsurancelCheckedChanged and fills every commercial amount. The tab group's
        // own listener is attached later, so that initial check does not save.
        tvcustom.setOnCheckedChangeListener(this);
        // 默认选中
        tvcustom.setChecked(true);

        // Loan-years radios act only on the button that becomes checked. A RadioGroup also reports
        // the previously checked button with isChecked false.
        radio2year1.setOnCheckedChangeListener(this);
        radio2year2.setOnCheckedChangeListener(this);
        radio2year3.setOnCheckedChangeListener(this);
        radio2year5.setOnCheckedChangeListener(this);
        // Opens the down-payment ratio dialog.
        firstpaylayoutCredit.setOnClickListener(this);

        // 商业险切换
        offbthirdpart.setOnCheckedChangeListener(this);
        offblost.setOnCheckedChangeListener(this);
        offbrob.setOnCheckedChangeListener(this);
        offbglass.setOnCheckedChangeListener(this);
        offbnaturalloss.setOnCheckedChangeListener(this);
        offbnondeductible.setOnCheckedChangeListener(this);
        offbnonehadliability.setOnCheckedChangeListener(this);
        offbpassengerliability.setOnCheckedChangeListener(this);
        offbbodyscratches.setOnCheckedChangeListener(this);
        offbwading.setOnCheckedChangeListener(this);

        // Opens the car selector so a different model can be chosen.
        resultspecnamelayout.setOnClickListener(this);

        // Discount and bargain buttons of the lowest-price panel.
        tvCalcResultDiscountBT.setOnClickListener(this);
        tvCalcResultBarginBT.setOnClickListener(this);

        // Runs before the tab group's listener is attached, so restoring the loan term saves only
        // through its own calls.
        setCreditRadioCheck();
        // Tab changes are already priced by each radio's own listener; this one only saves
        // afterwards.
        businessinsurancel_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                Log.d(TAG, String.valueOf(businessinsurancel_radiogroup.getCheckedRadioButtonId()));
                saveCalcHistory(false);
            }
        });

        // Recalculates on every keystroke in the plate fee and saves once the edit settles.
        etcardfee.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                s.toString().trim();
                // The edited fee reaches the sums because getMustCostSum reads etcardfee directly.
                calcTotalItem();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Goes through the isShow and isSave checks, so a programmatic change during
                // notifyDataSetChanged does not save.
                saveCalcHistory(false);
            }
        });

        // Typing a price reprices the whole page. Programmatic setText in notifyDataSetChanged
        // runs the same path.
        etresultspecprice.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String result = s.toString().trim();
                // Clearing the field is ignored, so price keeps its previous value and the amounts
                // stay as they were.
                if (!"".equals(result)) {
                    mActivity.carPrice = s.toString();
                    // Non-digit text makes parseInt throw. Values beyond the int range throw as
                    // well.
                    price = Integer.parseInt(mActivity.carPrice);
                    calcBasicItem();
                    calcTotalItem();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves the new price only once the page is shown, per saveCalcHistory's checks.
                saveCalcHistory(false);
            }
        });
    }

    /**
     * 重置所有情况
     */
    public void reset() {
        // Turns every commercial switch back on. Requires initSwitchList to have run.
        for (Switch s : mSwitchList) {
            s.setChecked(true);
        }
    }

    /**
     * The ten commercial switches, filled once in initSwitchList and used only by reset.
     */
    private List<Switch> mSwitchList;

    private void initSwitchList() {
        mSwitchList = new ArrayList<Switch>();
        mSwitchList.add(offbbodyscratches);
        mSwitchList.add(offbglass);
        mSwitchList.add(offblost);
        mSwitchList.add(offbnaturalloss);
        mSwitchList.add(offbnondeductible);
        mSwitchList.add(offbnonehadliability);
        mSwitchList.add(offbpassengerliability);
        mSwitchList.add(offbrob);
        mSwitchList.add(offbthirdpart);
        mSwitchList.add(offbwading);
    }

    /**
     * 设置首付款
     */
    private void setFirstPay() {
        // Sets the down-payment label, amount and dialog position from carFisrtPay, defaulting to
        // 30% when it is null or empty.
        int tempSwtich = 0;

        if (mActivity.carFisrtPay != null && !"".equals(mActivity.carFisrtPay)) {
            String str = "首付款(" + mActivity.carFisrtPay + ")";
            // The number CalcHelper.getNumFromString takes from the label decides the dialog
            // position in the switch below.
            tempSwtich = CalcHelper.getNumFromString(str);
            lbfirstpay.setText(str);
            tvfirstpaymoney.setText("￥"
                    + usFormat.format(CalcHelper.getFirstPay(str, price)));
        } else {
            // Without a saved ratio the label, amount and dialog all fall back to 30%. tempSwtich
            // stays 0, so the switch below changes nothing.
            lbfirstpay.setText("首付款(30%)");
            tvfirstpaymoney.setText("￥"
                    + usFormat.format(CalcHelper.getFirstPay("30%", price)));
            firstPayDialog.setDefaultPosition(0);
        }

        // Maps ratios in steps of ten to dialog positions: 30→0, 40→1 and so on up to 90→6. Any
        // other number keeps the current position.
        switch (tempSwtich) {
            case 30:
                firstPayDialog.setDefaultPosition(0);
                break;
            case 40:
                firstPayDialog.setDefaultPosition(1);
                break;
            case 50:
                firstPayDialog.setDefaultPosition(2);
                break;
            case 60:
                firstPayDialog.setDefaultPosition(3);
                break;
            case 70:
                firstPayDialog.setDefaultPosition(4);
                break;
            case 80:
                firstPayDialog.setDefaultPosition(5);
                break;
            case 90:
                firstPayDialog.setDefaultPosition(6);
                break;
        }

    }

    /**
     * Rebuilds every field for the car and price now held by the activity.
     */
    public void notifyDataSetChanged() {
        // Saving is off until the forced save at the end, so the many recalculations below do not
        // write partial records.
        isShow = false;
        // An empty price becomes 0 and is normalised to "", so later steps can read both fields
        // without a null check.
        if (!TextUtils.isEmpty(mActivity.carPrice)) {
            price = Integer.parseInt(mActivity.carPrice);
        } else {
            mActivity.carPrice = "";
            price = 0;
        }
        if (TextUtils.isEmpty(mActivity.carSelect)) {
            mActivity.carSelect = "";
        }
        // Fires the price TextWatcher when the text is non-empty, which already runs calcBasicItem
        // and calcTotalItem once.
        etresultspecprice.setText(mActivity.carPrice);
        tvresultspecname.setText(mActivity.carSelect);

        // The first-pay amount and basic items must be written before calcTotalItem, because the
        // loan header reads tvfirstpaymoney and every sum reads the item texts.
        setFirstPay();
        calcBasicItem();
        calcTotalItem();
        // 设置按期供按钮选中状态
        calcCreditPay();
        // 设置哪些显示哪些不显示
        setItemVisibility();
        // 恢复默认商业险勾选的选项
        resetBusinessinsuranceTab();

        // Dialog defaults follow the car's displacement and seat count. loadCalcHistoryDialog
        // right after overrides them when history exists.
        traveltaxlayoutDialog.setDefaultPosition(CalcHelper.getTraveltaxPosition(mActivity.displacement));
        compulsorylayoutDialog.setDefaultPosition(CalcHelper.getCompulsoryPosition(mActivity.seatNum));

        // Runs after the defaults above so that saved choices win.
        loadCalcHistoryDialog();
        // 加载本地最低价格
        loadLocalMinPrice();
        // The history-entry flag is consumed here, once the page has been rebuilt.
        if (mActivity.inHostory) {
            mActivity.inHostory = false;
        }
        // 保存历史查询的结果
        saveCalcHistory(true);
        // Opened only after the forced save above; from now on user edits save through
        // saveCalcHistory(false).
        isShow = true;
    }

    /**
     * Points each choice dialog at the option matching the saved amount, so reopening a dialog
     * highlights the earlier choice. Without history it does nothing.
     */
    public void loadCalcHistoryDialog() {
        if (mActivity.calcHistoryData != null) {
            // 默认选中

            traveltaxlayoutDialog.setDefaultPosition(CalcHelper.getTraveltaxPosition(mActivity.calcHistoryData.getTravelTax()));
            compulsorylayoutDialog.setDefaultPosition(CalcHelper.getCompulsoryPositionByPrice(mActivity.calcHistoryData.getCompulsory()));
            thirdpartlayoutDialog.setDefaultPosition(CalcHelper.getThridPayPosition(mActivity.calcHistoryData.getThirdPare()));
            // The glass position also takes the current price, the same input used to compute the
            // glass amount.
            glasslayoutDialog.setDefaultPosition(CalcHelper.getGlassPayPosition(mActivity.calcHistoryData.getGlass(), price));
            bodyscratcheslayoutDialog.setDefaultPosition(CalcHelper.getBodyscratchesPayPostion(mActivity.calcHistoryData.getBodyScratches()));
        }
    }

    /**
     * 恢复默认商业险勾选的选项
     */
    public void resetBusinessinsuranceTab() {
        // Re-checks the tab saved in history. A tab that is not already checked fires its
        // listener, which reprices the commercial items. A saved id that matches no tab changes
        // nothing.
        if (mActivity.calcHistoryData != null) {
            // 加载用户上次使用的历史信息
            if (mActivity.calcHistoryData.getCommercialInsuranceTab() == tvhighvalue.getId()) {
                tvhighvalue.setChecked(true);
            } else if (mActivity.calcHistoryData.getCommercialInsuranceTab() == tvuseful.getId()) {
                tvuseful.setChecked(true);
            } else if (mActivity.calcHistoryData.getCommercialInsuranceTab() == tvallprotect.getId()) {
                tvallprotect.setChecked(true);
            } else if (mActivity.calcHistoryData.getCommercialInsuranceTab() == tvcustom.getId()) {
                tvcustom.setChecked(true);
            }
        } else {
            // Without history the custom tab is the default.
            tvcustom.setChecked(true);
        }
    }

    /**
     * 初始化弹层数据
     */
    private void initDialogData() {
        // Four ratio choices in three columns, starting at 30%. setFirstPay may later move the
        // default position.
        firstPayDialog = new CustomDialog(mActivity, new String[]{"30%", "40%",
                "50%", "60%"}, CustomDialog.ChoiceMode.Single);
        firstPayDialog.setNumCol(3);
        firstPayDialog.setDefaultPosition(0);
        firstPayDialog.setTitleText("请选择首付比例");
        firstPayDialog.setResultCallBack(new CustomDialog.ChoiceResult() {

            @Override
            public void getResult(List<String> choiceText) {
                // An empty result (nothing chosen) leaves every field unchanged.
                if (choiceText.size() != 0) {
                    int num = CalcHelper.getNumFromString(choiceText.get(0));
                    // First pay = price × ratio, truncated to an int. For example 150000 × 40/100
                    // gives 60000, shown as "￥60,000".
                    tvfirstpaymoney.setText("￥" + usFormat.format((int) (price * (num / 100f))));
                    setFirstPayItemTitleText(choiceText);
                    // Kept on the activity so setFirstPay and saves see the chosen ratio.
                    mActivity.carFisrtPay = choiceText.get(0);
                    calcTotalItem();
                    saveCalcHistory(false);
                }

            }
        });

        // Seven displacement bands. The chosen band sets the travel tax, and the default position
        // is later moved to the car's own band.
        traveltaxlayoutDialog = new CustomDialog(mActivity, new String[]{"1.0L(含)以下",
                "1.0-1.6L(含)", "1.6-2.0L(含)", "2.0-2.5L(含)", "2.5-3.0L(含)",
                "3.0-4.0L(含)", "4.0L以上"}, CustomDialog.ChoiceMode.Single);
        traveltaxlayoutDialog.setNumCol(2);
        traveltaxlayoutDialog.setDefaultPosition(1);
        traveltaxlayoutDialog.setTitleText("请选择排量（单选）");
        traveltaxlayoutDialog.setResultCallBack(new CustomDialog.ChoiceResult() {

            @Override
            public void getResult(List<String> choiceText) {
                // The band text itself is passed to CalcHelper.getTravelTax.
                if (choiceText.size() != 0) {
                    tvtraveltax.setText("￥"
                            + usFormat.format(CalcHelper.getTravelTax(choiceText.get(0))));
                    calcTotalItem();
                    saveCalcHistory(false);
                }
            }
        });

        // Two seat-count classes that set the compulsory insurance amount.
        compulsorylayoutDialog = new CustomDialog(mActivity, new String[]
                {"家用6座以下", "家用6座及以上"}, CustomDialog.ChoiceMode.Single);
        compulsorylayoutDialog.setNumCol(2);
        compulsorylayoutDialog.setDefaultPosition(0);
        compulsorylayoutDialog.setTitleText("请选择座位数（单选）");
        compulsorylayoutDialog.setResultCallBack(new CustomDialog.ChoiceResult() {

            @Override
            public void getResult(List<String> choiceText) {
                if (choiceText.size() != 0) {
                    tvcompulsory.setText("￥"
                            + usFormat.format(CalcHelper.getCompulsory(choiceText.get(0))));
                    calcTotalItem();
                    saveCalcHistory(false);
                }
            }
        });

        // Seven cover amounts. Position 2 (15万) is the default used by the high-value and custom
        // tabs.
        thirdpartlayoutDialog = new CustomDialog(mActivity, new String[]{"5万",
                "10万", "15万", "20万", "30万", "50万", "100万"}, CustomDialog.ChoiceMode.Single);
        thirdpartlayoutDialog.setNumCol(2);
        thirdpartlayoutDialog.setDefaultPosition(2);
        thirdpartlayoutDialog.setTitleText("请选择第三者责任险投保数额（单选）");
        thirdpartlayoutDialog.setResultCallBack(new CustomDialog.ChoiceResult() {

            @Override
            public void getResult(List<String> choiceText) {
                if (choiceText.size() != 0) {
                    // The switch is turned on before the amount is written. The chosen amount is
                    // therefore what stays in tvthirdpart, even if the switch's own handler writes
                    // its default.
                    offbthirdpart.setChecked(true);
                    tvthirdpart.setText("￥"
                            + usFormat.format(CalcHelper.getThridPay(choiceText.get(0))));
                    calcTotalItem();
                    saveCalcHistory(false);
                }
            }
        });

        // Glass origin choice. Its default follows mActivity.introduce in
        // onBusinessinsurancelCheckedChanged.
        glasslayoutDialog = new CustomDialog(mActivity, new String[]{"进口",
                "国产"}, CustomDialog.ChoiceMode.Single);
        glasslayoutDialog.setNumCol(2);
        glasslayoutDialog.setDefaultPosition(1);
        glasslayoutDialog.setTitleText("请选择玻璃产地（单选）");
        glasslayoutDialog.setResultCallBack(new CustomDialog.ChoiceResult() {

            @Override
            public void getResult(List<String> choiceText) {
                if (choiceText.size() != 0) {
                    offbglass.setChecked(true);
                    tvglass.setText("￥"
                            + usFormat.format(CalcHelper.getGlassPay(choiceText.get(0), price)));
                    calcTotalItem();
                    saveCalcHistory(false);
                }
            }
        });

        // Four scratch-cover amounts, priced together with the car price.
        bodyscratcheslayoutDialog = new CustomDialog(mActivity, new String[]
                {"2千", "5千", "1万", "2万"}, CustomDialog.ChoiceMode.Single);
        bodyscratcheslayoutDialog.setNumCol(2);
        bodyscratcheslayoutDialog.setDefaultPosition(1);
        bodyscratcheslayoutDialog.setTitleText("请选择车身划痕险投保数额（单选）");
        bodyscratcheslayoutDialog.setResultCallBack(new CustomDialog.ChoiceResult() {

            @Override
            public void getResult(List<String> choiceText) {
                if (choiceText.size() != 0) {
                    // The same order as the third-party dialog: switch on first, then the chosen
                    // amount.
                    offbbodyscratches.setChecked(true);
                    tvbodyscratches.setText("￥"
                            + usFormat.format(CalcHelper.getBodyscratchesPay(choiceText.get(0), price)));
                    calcTotalItem();
                    saveCalcHistory(false);
                }
            }
        });

    }

    /**
     * Rewrites the down-payment label for ratios 30% to 90%. Any other text leaves the label
     * unchanged.
     */
    private void setFirstPayItemTitleText(List<String> choiceText) {
        if ("30%".equals(choiceText.get(0))) {
            lbfirstpay.setText("首付款(30%)");
        } else if ("40%".equals(choiceText.get(0))) {
            lbfirstpay.setText("首付款(40%)");
        } else if ("50%".equals(choiceText.get(0))) {
            lbfirstpay.setText("首付款(50%)");
        } else if ("60%".equals(choiceText.get(0))) {
            lbfirstpay.setText("首付款(60%)");
        } else if ("70%".equals(choiceText.get(0))) {
            lbfirstpay.setText("首付款(70%)");
        } else if ("80%".equals(choiceText.get(0))) {
            lbfirstpay.setText("首付款(80%)");
        } else if ("90%".equals(choiceText.get(0))) {
            lbfirstpay.setText("首付款(90%)");
        }
    }

    /**
     * Turns a displayed amount back into an int by removing "￥" and commas. For example "￥12,345"
     * gives 12345, and "0" or "" give 0.
     */
    private int getIntFromEditText(TextView textView) {
        String str = textView.getText().toString().replace("￥", "")
                .replace(",", "");
        // Any other character left in the text, such as a decimal point, makes parseInt throw.
        return str.length() == 0 ? 0 : Integer.parseInt(str);
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id. Most rows just open their dialog.
        switch (v.getId()) {
            case R.id.calcResult_discount_bt:
                CountUtils.incCounterAsyn(mActivity, 132);
                Mofang.onEvent(mActivity, "discount_button_click", "购车计算器_计算页面");
                // Strips the display decoration for the jump. "￥12.5万" becomes "12.5", and "↓1.2万"
                // becomes "购车直降1.2万".
                String currentPrice = tvLocalMinPrice.getText().toString().replace("￥", "").replace("万", "");
                String disString = tvMarkDown.getText().toString().replace("↓", "购车直降");
                JumpUtils.jump2QueryLowPriceActivity(mActivity, dealerId, Integer.toString(mActivity.seriesId), Integer.toString(mActivity.carID), mActivity.carSelect, mActivity.carPhoto, 11, "",
                        currentPrice, disString, "");
                break;
            case R.id.calcResult_bargain_bt:
                CountUtils.incCounterAsyn(mActivity, 1166);
                JumpUtils.jump2BargainActivity(mActivity, Integer.toString(mActivity.carID), 13);
                break;
            case R.id.resultspecnamelayout:
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择车型");
                bundle.putInt("mode", 0);
                IntentUtils.startActivity(mActivity, CarSelectorActivity.class,
                        bundle);
                // Set after starting the selector so the activity can tell why it was left.
                mActivity.IntentType = 1;
                break;

            case R.id.firstpaylayoutCredit:
                firstPayDialog.show();
                break;
            case R.id.traveltaxlayout:
                traveltaxlayoutDialog.show();
                break;
            case R.id.compulsorylayout:
                compulsorylayoutDialog.show();
                break;
            case R.id.thirdpartlayout:
                thirdpartlayoutDialog.show();
                break;
            case R.id.glasslayout:
                // The glass dialog stays closed while the tvuseful tab is checked, since that tab
                // fixes the glass amount.
                if (businessinsurancel_radiogroup.getCheckedRadioButtonId() != R.id.tvuseful) {
                    glasslayoutDialog.show();
                }
                break;
            case R.id.bodyscratcheslayout:
                bodyscratcheslayoutDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Tag this fragment hands to BaseFragment for its requests.
     */
    @Override
    protected String setRequestTag() {
        return "计算结果";
    }

    /**
     * 选中状态切换事件
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches both radio and switch changes by id. Radios act only on becoming checked,
        // while every switch change reprices its item, recomputes totals and tries a save.
        switch (buttonView.getId()) {
            case R.id.radio2_year1:
                if (isChecked) {
                    mActivity.carCreditYear = "1";
                    tvmonth.setText("月供(12个月)");
                    calcTotalItem();
                    saveCalcHistory(false);
                }
                break;
            case R.id.radio2_year2:
                if (isChecked) {
                    mActivity.carCreditYear = "2";
                    tvmonth.setText("月供(24个月)");
                    calcTotalItem();
                    saveCalcHistory(false);
                }
                break;
            case R.id.radio2_year3:
                if (isChecked) {
                    mActivity.carCreditYear = "3";
                    tvmonth.setText("月供(36个月)");
                    calcTotalItem();
                    saveCalcHistory(false);
                }
                break;
            case R.id.radio2_year5:
                if (isChecked) {
                    mActivity.carCreditYear = "5";
                    tvmonth.setText("月供(60个月)");
                    calcTotalItem();
                    saveCalcHistory(false);
                }
                break;
            // Each commercial tab, once checked, reprices the items through
            // onBusinessinsurancelCheckedChanged.
            case R.id.tvhighvalue:
                if (isChecked) {
                    onBusinessinsurancelCheckedChanged(R.id.tvhighvalue);
                }
                break;
            case R.id.tvuseful:
                if (isChecked) {
                    onBusinessinsurancelCheckedChanged(R.id.tvuseful);

                }

                break;
            case R.id.tvallprotect:
                if (isChecked) {
                    onBusinessinsurancelCheckedChanged(R.id.tvallprotect);
                }
                break;
            case R.id.tvcustom:
                if (isChecked) {
                    onBusinessinsurancelCheckedChanged(R.id.tvcustom);
                }
                break;
            case R.id.offbthirdpart:
                if (!isChecked) {
                    tvthirdpart.setText("￥0");
                } else {
                    // Turning third-party cover back on always restores the 10万 amount, not the
                    // one last chosen in the dialog.
                    tvthirdpart.setText("￥"
                            + usFormat.format(CalcHelper.getThridPay("10万")));
                }
                calcTotalItem();
                saveCalcHistory(false);
                break;
            case R.id.offblost:
                if (!isChecked) {
                    tvlost.setText("￥0");
                } else {
                    tvlost.setText("￥"
                            + usFormat.format(CalcHelper.getLostPay(price)));
                }
                calcTotalItem();
                saveCalcHistory(false);

                break;

            case R.id.offbrob:
                if (!isChecked) {
                    tvrob.setText("￥0");
                } else {
                    tvrob.setText("￥" + usFormat.format(CalcHelper.getRobPay(price)));
                }
                calcTotalItem();
                saveCalcHistory(false);
                break;

            case R.id.offbglass:
                if (!isChecked) {
                    tvglass.setText("￥0");
                } else {
                    // Glass is priced as imported when introduce is "1" and as domestic otherwise.
                    // The glass dialog's default is moved to match.
                    if (mActivity.introduce.equals("1")) {
                        tvglass.setText("￥"
                                + usFormat.format(CalcHelper.getGlassPay("进口", price)));
                        glasslayoutDialog.setDefaultPosition(0);
                    } else {
                        tvglass.setText("￥"
                                + usFormat.format(CalcHelper.getGlassPay("国产", price)));
                        glasslayoutDialog.setDefaultPosition(1);
                    }
                }
                calcTotalItem();
                saveCalcHistory(false);
                break;

            case R.id.offbnaturalloss:
                if (!isChecked) {
                    tvnaturalloss.setText("￥0");
                } else {
                    tvnaturalloss.setText("￥"
                            + usFormat.format(CalcHelper.getNaturalPay(price)));
                }
                calcTotalItem();
                saveCalcHistory(false);
                break;

            case R.id.offbnondeductible:

                if (!isChecked) {
                    tvnondeductible.setText("￥0");
                } else {
                    // Non-deductible = 20% of (vehicle loss + third party), rounded by usFormat.
                    // For example (3000 + 1000) × 0.2 = 800. It uses whatever those two texts hold
                    // at this moment.
                    tvnondeductible.setText("￥"
                            + usFormat.format((getIntFromEditText(tvlost) + getIntFromEditText(tvthirdpart)) * 0.2));
                }
                calcTotalItem();
                saveCalcHistory(false);
                break;

            case R.id.offbnonehadliability:
                if (!isChecked) {
                    tvnonehadliability.setText("￥0");
                } else {
                    tvnonehadliability
                            .setText("￥"
                                    + usFormat.format(CalcHelper.getNonehadliability(getIntFromEditText(tvthirdpart))));
                }
                calcTotalItem();
                saveCalcHistory(false);
                break;

            case R.id.offbpassengerliability:
                if (!isChecked) {
                    tvpassengerliability.setText("￥0");
                } else {
                    // The passenger amount is written without usFormat, so it is shown exactly as
                    // CalcHelper.getPassenger returns it.
                    tvpassengerliability.setText("￥"
                            + CalcHelper.getPassenger());
                }
                calcTotalItem();
                saveCalcHistory(false);
                break;

            case R.id.offbbodyscratches:
                if (!isChecked) {
                    tvbodyscratches.setText("￥0");
                } else {
                    // Re-enabling scratches uses the 2千 amount and skips usFormat.
                    tvbodyscratches
                            .setText("￥"
                                    + CalcHelper.getBodyscratchesPay("2千", price));
                }
                calcTotalItem();
                saveCalcHistory(false);
                break;

            case R.id.offbwading:
                if (!isChecked) {
                    tvwading.setText("￥0");
                } else {
                    tvwading.setText("￥" + usFormat.format(CalcHelper.getWaterPay(price)));
                }
                calcTotalItem();
                saveCalcHistory(false);
                break;
        }

    }

    /**
     * 商业险设置选择时改变
     */
    private void onBusinessinsurancelCheckedChanged(int checkId) {

        // 玻璃
        if (mActivity.introduce.equals("1")) {
            // Glass is repriced first on every tab change, so the tvuseful case below can override
            // it.
            tvglass.setText("￥"
                    + usFormat.format(CalcHelper.getGlassPay("进口", price)));
            glasslayoutDialog.setDefaultPosition(0);
        } else {
            tvglass.setText("￥"
                    + usFormat.format(CalcHelper.getGlassPay("国产", price)));
            glasslayoutDialog.setDefaultPosition(1);
        }

        // Each tab sets its own third-party and scratch amounts and dialog defaults. Then
        // setSwitchChecked(true) turns everything on and calcTotalItem sums the result.
        switch (checkId) {
            case R.id.tvhighvalue:
                // High value: switches hidden, 15万 third party, 2千 scratches, plus non-deductible,
                // wading, no-fault and passenger cover.
                setSwitchVisibility(View.GONE);
                bodyscratcheslayoutDialog.setDefaultPosition(0);
                thirdpartlayoutDialog.setDefaultPosition(2);
                tvthirdpart.setText("￥" + usFormat.format(CalcHelper.getThridPay("15万")));
                tvbodyscratches.setText("￥"
                        + usFormat.format(CalcHelper.getBodyscratchesPay("2千", price)));
                // Computed after tvthirdpart is rewritten, so it uses this tab's third-party
                // amount and the current vehicle-loss amount.
                tvnondeductible.setText("￥"
                        + usFormat.format(CalcHelper.getNondeductible(getIntFromEditText(tvlost),
                        getIntFromEditText(tvthirdpart))));
                tvwading.setText("￥" + usFormat.format(CalcHelper.getWaterPay(price)));
                tvnonehadliability.setText("￥"
                        + usFormat.format(CalcHelper.getNonehadliability(getIntFromEditText(tvthirdpart))));
                tvpassengerliability
                        .setText("￥" + CalcHelper.getPassenger());

                setSwitchChecked(true);
                calcTotalItem();
                tvglassrightgo.setVisibility(View.VISIBLE);

                break;
            // Useful tab: 5万 third party and 2千 scratches. Non-deductible, no-fault, passenger and
            // wading are zero, and the glass arrow is hidden because the glass dialog is blocked
            // in onClick.
            case R.id.tvuseful:
                setSwitchVisibility(View.GONE);
                bodyscratcheslayoutDialog.setDefaultPosition(0);
                thirdpartlayoutDialog.setDefaultPosition(0);
                tvthirdpart.setText("￥" + usFormat.format(CalcHelper.getThridPay("5万")));
                // Written without "￥"; getIntFromEditText reads both forms.
                tvglass.setText(usFormat.format(CalcHelper.getGlassPay("0", price)));
                tvbodyscratches.setText("￥"
                        + usFormat.format(CalcHelper.getBodyscratchesPay("2千", price)));
                // Plain "0" texts still sum as zero in getInsuranceSum.
                tvnondeductible.setText("0");
                tvnonehadliability.setText("0");
                tvpassengerliability.setText("0");
                tvwading.setText("0");
                setSwitchChecked(true);
                calcTotalItem();
                tvglassrightgo.setVisibility(View.INVISIBLE);
                break;

            // All-round tab: 20万 third party and 5千 scratches, with every optional item priced.
            case R.id.tvallprotect:
                setSwitchVisibility(View.GONE);
                bodyscratcheslayoutDialog.setDefaultPosition(1);
                // 默认选中 第三者责任险中的 20万
                thirdpartlayoutDialog.setDefaultPosition(3);
                tvthirdpart.setText("￥" + usFormat.format(CalcHelper.getThridPay("20万")));
                tvbodyscratches.setText("￥"
                        + usFormat.format(CalcHelper.getBodyscratchesPay("5千", price)));
                tvnondeductible.setText("￥"
                        + usFormat.format(CalcHelper.getNondeductible(getIntFromEditText(tvlost),
                        getIntFromEditText(tvthirdpart))));
                tvwading.setText("￥" + usFormat.format(CalcHelper.getWaterPay(price)));
                tvnonehadliability.setText("￥"
                        + usFormat.format(CalcHelper.getNonehadliability(getIntFromEditText(tvthirdpart))));
                tvpassengerliability
                        .setText("￥" + CalcHelper.getPassenger());

                setSwitchChecked(true);
                calcTotalItem();
                tvglassrightgo.setVisibility(View.VISIBLE);
                break;

            // Custom tab: the only one that shows the switches, so each item can be turned off
            // individually.
            case R.id.tvcustom:
                setSwitchVisibility(View.VISIBLE);
                bodyscratcheslayoutDialog.setDefaultPosition(1);
                thirdpartlayoutDialog.setDefaultPosition(2);
                tvthirdpart.setText("￥" + usFormat.format(CalcHelper.getThridPay("15万")));
                tvbodyscratches.setText("￥"
                        + usFormat.format(CalcHelper.getBodyscratchesPay("5千", price)));
                tvnondeductible.setText("￥"
                        + usFormat.format(CalcHelper.getNondeductible(getIntFromEditText(tvlost),
                        getIntFromEditText(tvthirdpart))));
                tvnonehadliability.setText("￥"
                        + usFormat.format(CalcHelper.getNonehadliability(getIntFromEditText(tvthirdpart))));
                tvpassengerliability
                        .setText("￥" + CalcHelper.getPassenger());
                tvwading.setText("￥" + usFormat.format(CalcHelper.getWaterPay(price)));
                // Checks every switch first, then re-applies saved off states, before the totals
                // are summed.
                setSwitchChecked(true);
                calcTotalItem();
                tvglassrightgo.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * 设置Switch选中状态
     */
    private void setSwitchChecked(boolean value) {

        // Sets all ten switches. If the saved history tab is custom, each item saved as off is
        // then switched off and zeroed again. This happens whichever tab is being applied.
        offbthirdpart.setChecked(value);
        offblost.setChecked(value);
        offbrob.setChecked(value);
        offbglass.setChecked(value);
        offbnaturalloss.setChecked(value);
        offbnondeductible.setChecked(value);
        offbnonehadliability.setChecked(value);
        offbpassengerliability.setChecked(value);
        offbbodyscratches.setChecked(value);
        offbwading.setChecked(value);

        // Only a custom-tab record stores switch states; otherwise the value above stands for
        // every switch.
        if (mActivity.calcHistoryData != null && mActivity.calcHistoryData.getCommercialInsuranceTab() == tvcustom.getId()) {
            if (!mActivity.calcHistoryData.isOffbthirdpart()) {
                offbthirdpart.setChecked(false);
                tvthirdpart.setText("￥0");
            }
            if (!mActivity.calcHistoryData.isOffblost()) {
                offblost.setChecked(false);
                tvlost.setText("￥0");
            }
            if (!mActivity.calcHistoryData.isOffbrob()) {
                offbrob.setChecked(false);
                tvrob.setText("￥0");
            }
            if (!mActivity.calcHistoryData.isOffbglass()) {
                offbglass.setChecked(false);
                tvglass.setText("￥0");
            }
            if (!mActivity.calcHistoryData.isOffbnaturalloss()) {
                offbnaturalloss.setChecked(false);
                tvnaturalloss.setText("￥0");
            }
            if (!mActivity.calcHistoryData.isOffbnonehadliability()) {
                offbnonehadliability.setChecked(false);
                tvnonehadliability.setText("￥0");
            }
            if (!mActivity.calcHistoryData.isOffbpassengerliability()) {
                offbpassengerliability.setChecked(false);
                tvpassengerliability.setText("￥0");
            }
            if (!mActivity.calcHistoryData.isOffbbodyscratches()) {
                offbbodyscratches.setChecked(false);
                tvbodyscratches.setText("￥0");
            }
            if (!mActivity.calcHistoryData.isOffbwading()) {
                offbwading.setChecked(false);
                tvwading.setText("￥0");
            }
            if (!mActivity.calcHistoryData.isOffbnondeductible()) {
                offbnondeductible.setChecked(false);
                tvnondeductible.setText("￥0");
            }
        }
    }

    /**
     * 设置Switch可见性
     */
    private void setSwitchVisibility(int visibly) {
        // Shows or hides all ten switches together. Only the custom tab makes them visible.
        offbthirdpart.setVisibility(visibly);
        offblost.setVisibility(visibly);
        offbrob.setVisibility(visibly);
        offbglass.setVisibility(visibly);
        offbnaturalloss.setVisibility(visibly);
        offbnondeductible.setVisibility(visibly);
        offbnonehadliability.setVisibility(visibly);
        offbpassengerliability.setVisibility(visibly);
        offbbodyscratches.setVisibility(visibly);
        offbwading.setVisibility(visibly);
    }

    /**
     * Sum of the ten commercial items as currently displayed; compulsory insurance is not
     * included. For example 1000 + 3000 + 500 + 400 + 300 + 800 = 6000 when the other items are
     * zero.
     */
    public int getInsuranceSum() {
        return getIntFromEditText(tvthirdpart) + getIntFromEditText(tvlost) + getIntFromEditText(tvrob) + getIntFromEditText(tvglass) + getIntFromEditText(tvnaturalloss) + getIntFromEditText(tvnondeductible) + getIntFromEditText(tvnonehadliability)
                + getIntFromEditText(tvpassengerliability) + getIntFromEditText(tvbodyscratches) + getIntFromEditText(tvwading);
    }

    /**
     * Log tag used by the lifecycle and request callbacks.
     */
    private String TAG = InsuranceCalcResultFragment.class.getSimpleName();
}
