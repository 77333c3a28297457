/*
 * Runs a car purchase calculator with full-payment and loan tabs. When started with the Type extra
 * "Insurance", it runs a car insurance calculator instead. An input fragment and a result fragment
 * share one container, and the activity swaps which one is shown. Vehicle data reaches the shared
 * protected fields from three sources: launch or new-intent extras through getIntentData, a
 * BrandItem model choice posted on EventBus, and a saved history record loaded by id from
 * InfoSubsDBManager. After changing those fields the activity calls notifyDataSetChanged or reset
 * on the fragments. In onCreate the defaults are set before getIntentData, so extras can override
 * them, and the tab views are looked up only afterwards in initTab.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.BrandItem;
import cn.com.drabevan.android.browser.bean.CalcHistoryDateBean;
import cn.com.drabevan.android.browser.bean.CalcHistoryItemBean;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.base.CustomActionBarActivity;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.StringUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.google.gson.Gson;
import com.velrelin.android.basic.Mofang;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class InsuranceCalcActivity extends CustomActionBarActivity {

    /**
     * Values for CALC_TYPE. INSURANCE is set only when the launch Type is "Insurance"; the two tab
     * buttons switch between ALL_BUY and CREDIT_BUY.
     */
    protected static final int ALL_BUY = 0;
    protected static final int CREDIT_BUY = 1;
    protected static final int INSURANCE = 2;

    /**
     * Current mode. It also decides which JSON variant loadCalcHistoryData parses from a history
     * record, so it must be set before that call.
     */
    protected int CALC_TYPE = ALL_BUY;

    protected CalcLayoutFragment beforeFragment;
    protected InsuranceCalcResultFragment resultFragment;
    /**
     * Set to false when the history record behind the current screen turns out to have been
     * deleted.
     */
    protected boolean isSave;
    protected String carSelect;
    /**
     * 0 means no model has been chosen yet. The history-exists check in getIntentData is skipped
     * while it is 0.
     */
    protected int carID = 0;
    /**
     * Digit string of the price after scaling by 10000, e.g. the extra "12.58" becomes "125800".
     * It stays empty until a price is known.
     */
    protected String carPrice;
    protected String carFisrtPay;
    protected String carCreditYear;
    protected String carPhoto;
    protected int seatNum;
    protected String displacement;
    protected String introduce;
    protected int seriesId;
    protected boolean isCalcOnstart; // 用于计算是否为调转的计算页面
    private RadioButton tabBTN1;
    private RadioButton tabBTN2;
    private View line1;
    private View line2;
    protected int IntentType = 0;
    protected CalcHistoryDateBean calcHistoryData;
    /**
     * 0 means no record is loaded. onActivityResult compares it with the id returned by the
     * history screen.
     */
    protected int hostoryID = 0; // 历史纪录的ID
    protected boolean inHostory = false; // 用于判断是否从历史纪录跳转而来
    protected boolean isHostory = false; // 如果是从历史纪录跳转过来,结果界面返回跳转到录入页面
    protected String TAG = InsuranceCalcActivity.class.getSimpleName();
    private String type;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_car_calc);
        // Registers this activity so onEvent(BrandItem) receives model choices. onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        // A missing Type falls back to "Default", so only exactly "Insurance" switches to the
        // insurance calculator. Any other value keeps ALL_BUY.
        type = getIntent().getStringExtra("Type") == null ? "Default" : getIntent().getStringExtra("Type");
        if ("Insurance".equals(type)) {// 车险计算器
            CALC_TYPE = INSURANCE;
        }
        // These defaults are set before getIntentData so that extras and history data can override
        // them. For example, seatNum 5 and displacement "1800" remain when the extras lack those
        // values.
        isSave = true;
        carSelect = "";
        carPrice = "";
        carFisrtPay = "30%";
        carCreditYear = "3";
        seatNum = 5;
        displacement = "1800";
        introduce = "国产";
        // getIntentData runs before initTab, so the tab views are still null at this point.
        // initFragment creates the fragments that the title and tab listeners later act on.
        getIntentData();
        initFragment();
        initTitle();
        initTab();
    }

    /**
     * Copies launch extras into the fields. The whole body sits in one try block, so a malformed
     * number is logged and stops the remaining extras from loading, while values already set are
     * kept.
     */
    private void getIntentData() {
        Intent it = getIntent();
        try {
            // On return from the history screen with this marker, the method only checks whether
            // the current model still has saved history. If the history was deleted, the screen
            // goes back to a reset input page.
            if (it != null && it.getStringExtra("revalue_key") != null
                    && it.getStringExtra("revalue_key").equals("CalcHistoryActivity_Back")) {
                isCalcOnstart = false;
                if(carID != 0) {
                  boolean exist = InfoSubsDBManager.getInstance(this).isCalcHistoryExist(carID);
                  if (!exist) {
                      isSave = false;
                      beforeFragment.reset();
                      showBeforeFragment();
                  }
                }
            } else {
                // carid must be an integer string. If parseInt fails, control jumps to the catch.
                if (it.getStringExtra("carid") != null && !"".equals(it.getStringExtra("carid"))) {
                    carID = Integer.parseInt(it.getStringExtra("carid"));
                }
                if (it.getStringExtra("price") != null && !"".equals(it.getStringExtra("price"))) {
                    // The price is scaled and rounded, e.g. "12.58" × 10000 = 125800.
                    carPrice = "" + Math.round(Float.parseFloat(it.getStringExtra("price")) * 10000);
                }
                if (it.getStringExtra("name") != null && !"".equals(it.getStringExtra("name"))) {
                    carSelect = getIntent().getStringExtra("name");
                    //解决车名为空指针返回的情况
                    if (carSelect == null) {
                        carSelect = "";
                    }
                }
                if (it.getStringExtra("paiLiang") != null && !"".equals(it.getStringExtra("paiLiang"))) {
                    displacement = getIntent().getStringExtra("paiLiang");
                    //解决排量为空指针情况
                    if (displacement == null) {
                        displacement = "";
                    }
                }
                if (it.getStringExtra("introduce") != null && !"".equals(it.getStringExtra("introduce"))) {
                    introduce = getIntent().getStringExtra("introduce");
                    //解决产地为空指针情况
                    if (introduce == null) {
                        introduce = "";
                    }
                }
                if (it.getStringExtra("rjBzzw") != null && !"".equals(it.getStringExtra("rjBzzw"))) {
                    // A seat value containing "/" is not parsed and sets seatNum to 0. Otherwise
                    // the value must be a plain integer.
                    if (it.getStringExtra("rjBzzw").contains("/")) {
                        seatNum = 0;
                    } else {
                        seatNum = Integer.parseInt(getIntent().getStringExtra("rjBzzw"));
                    }
                }
                // 历史数据
                if (it.getIntExtra("historyid", 0) != 0) {
                    hostoryID = it.getIntExtra("historyid", 0);
                    CalcHistoryItemBean bean = InfoSubsDBManager.getInstance(this).getCalcHistoryByID(hostoryID);
                    CALC_TYPE = bean.getCalcType();
                    loadCalcHistoryData(bean);
                }
                // Only a parsed full-payment or loan record restores the credit year and down
                // payment and marks the screen as history-driven.
                if (calcHistoryData != null) {
                    carCreditYear = calcHistoryData.getCarCreditYear();
                    carFisrtPay = calcHistoryData.getCarFisrtPay();
                    inHostory = true;
                    isHostory = true; // 历史纪录跳转
                    // During onCreate the tab views do not exist yet, and initTab applies
                    // CALC_TYPE itself later. During onNewIntent the views already exist.
                    if (tabBTN1 != null) {
                        resetTabBTN(CALC_TYPE);
                    }
                }
                // Both a name and a price are needed to treat the screen as started straight on a
                // calculation.
                if (!carPrice.equals("") && !carSelect.equals("")) {
                    isCalcOnstart = true;
                } else {
                    isCalcOnstart = false;
                }
            }
        } catch (Exception e) {
            Logs.e(InsuranceCalcActivity.class.getSimpleName(), "数据格式化错误");
        }
    }

    /**
     * Parses the record's JSON variant for the current CALC_TYPE into calcHistoryData. For
     * INSURANCE nothing is parsed and the previous value stays. The model id, title and price are
     * taken from the record in every case.
     */
    public void loadCalcHistoryData( CalcHistoryItemBean bean ) {
        Gson gson = new Gson();
        switch (CALC_TYPE) {
            case ALL_BUY:
                calcHistoryData = gson.fromJson(bean.getAllBuyCalcData(), CalcHistoryDateBean.class);
                break;
            case CREDIT_BUY:
                calcHistoryData = gson.fromJson(bean.getCreditBuyCalcData(), CalcHistoryDateBean.class);
                break;
            default:
                break;
        }
        carID = bean.getCarId();
        carSelect = bean.getTitle();
        carPrice = bean.getPrice();
    }

    /**
     * 获取选择车型内容
     */
    public void onEvent(BrandItem event) {
        // Only models with a real price are accepted. An empty price or the placeholder "暂无报价"
        // shows a toast and clears isCalcOnstart.
        if (!event.getCurrCarserial().getCurrCarModel().getPrice().equals("")
                && !event.getCurrCarserial().getCurrCarModel().getPrice().equals("暂无报价")) {
            // Built as the series name, a space, then the model title.
            carSelect = event.getCurrCarserial().getName() + " " + event.getCurrCarserial().getCurrCarModel().getTitle();
            // This raw price is kept only until it is rescaled after the try block.
            carPrice = event.getCurrCarserial().getCurrCarModel().getPrice();
            carID = event.getCurrCarserial().getCurrCarModel().getId();
            seriesId = event.getCurrCarserial().getId();
            carPhoto = event.getCurrCarserial().getCurrCarModel().getPhoto();
            if (carPhoto == null) {
                carPhoto = "";
            }

            // Parse failures in this block are caught so the price update below still runs. If the
            // displacement text is not numeric, displacement keeps the raw text.
            try{
                //获取车型排量
                if(!StringUtils.isBlank(event.getCurrCarserial().getCurrCarModel().getPl()) && !event.getCurrCarserial().getCurrCarModel().getPl().equals("null") ){
                    displacement = event.getCurrCarserial().getCurrCarModel().getPl();
                    // Converts to whole units, e.g. "1.6" becomes 1600.
                    int pl = (int)(Float.parseFloat(displacement) * 1000);
                    displacement = String.valueOf(pl);
                }else{
                    // A blank value or the literal "null" falls back to 1800.
                    displacement = "1800";
                }
                //获取车座位
                if(!StringUtils.isBlank(event.getCurrCarserial().getCurrCarModel().getRjBzzw()) && !event.getCurrCarserial().getCurrCarModel().getRjBzzw().equals("null")){
                    if(event.getCurrCarserial().getCurrCarModel().getRjBzzw().contains("/")){
                        seatNum = 0;
                    }else{
                        seatNum = Integer.parseInt(event.getCurrCarserial().getCurrCarModel().getRjBzzw());
                    }
                }
                //获取产地
                if(!StringUtils.isBlank(event.getCurrCarserial().getCurrCarModel().getIntroduce()) && !event.getCurrCarserial().getCurrCarModel().getIntroduce().equals("null") ) {
                    introduce = event.getCurrCarserial().getCurrCarModel().getIntroduce();
                }

                Log.v("calcLog","-------购车计算页 排量="+displacement+" ------------");

            }catch(Exception e){
                Logs.e(InsuranceCalcActivity.class.getSimpleName(), "数据格式化错误");
            }
            // Uses the same ×10000 scaling as the launch extras, e.g. "12.58" becomes "125800".
            carPrice = ""
                    + Math.round(Float.parseFloat(event.getCurrCarserial().getCurrCarModel().getPrice()) * 10000);
            // Choosing a new model while results are shown detaches the screen from any loaded
            // history, so the results refresh for the new car.
            if (resultFragment.isVisible()) {
                hostoryID = 0;
                calcHistoryData = null;
                resultFragment.notifyDataSetChanged();
            }
            beforeFragment.notifyDataSetChanged();
        } else {
            isCalcOnstart = false;
            ToastUtils.show(this, "暂无报价");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logs.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Stores the new intent so getIntentData reads it. An intent without extras leaves the
        // current state unchanged.
        setIntent(intent);
        if (intent.getExtras() != null) {
            getIntentData();
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Handles the result from CalcHistoryActivity, started with request code 0. A null result
        // changes nothing.
        if (data != null) {
            isCalcOnstart = false;
            // -1 means the history screen returned no id.
            int newHistoryId = data.getIntExtra("historyId",-1);

            // If the same record was returned, the screen stays as is and only the history flags
            // are cleared.
            if(hostoryID == newHistoryId) {
                isCalcOnstart = false;
                inHostory = false;
            } else if(newHistoryId == -1){
               // With no id returned, the current record may have been deleted. If so, the screen
               // falls back to the input page.
               boolean exist = InfoSubsDBManager.getInstance(this).isCalcHistoryExistByHistory(hostoryID);
               if(!exist){
                   isSave = false;
                   isCalcOnstart = false;
                   inHostory = false;
                   showBeforeFragment();
               }
            } else {
                // A different record was chosen, so it is loaded the same way getIntentData loads
                // the historyid extra.
                hostoryID = newHistoryId;
                CalcHistoryItemBean bean = InfoSubsDBManager.getInstance(this).getCalcHistoryByID(hostoryID);
                CALC_TYPE = bean.getCalcType();
                loadCalcHistoryData(bean);
                if (calcHistoryData != null) {
                    carCreditYear = calcHistoryData.getCarCreditYear();
                    carFisrtPay = calcHistoryData.getCarFisrtPay();
                    inHostory = true;
                    isHostory = true; // 历史纪录跳转
                    resetTabBTN(CALC_TYPE);
                }
                if (!carPrice.equals("") && !carSelect.equals("")) {
                    isCalcOnstart = true;
                } else {
                    isCalcOnstart = false;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Insurance mode keeps the reset button set up in initTitle. The other modes restore the
        // history button and hide it while no history is saved.
        if(CALC_TYPE == INSURANCE) {
            Mofang.onResume(this, "车险计算器页"); //魔方统计页面用
        } else {
            Mofang.onResume(this, "购车计算器页"); //魔方统计页面用
            actionBar.getActionRightIV().setText("历史记录");
            if (InfoSubsDBManager.getInstance(this).getCalcHistorySize() <= 0)
                actionBar.getActionRightIV().setVisibility(View.GONE);
            else
                actionBar.getActionRightIV().setVisibility(View.VISIBLE);
        }
        // Counter 116 is used for ALL_BUY and 117 for CREDIT_BUY. INSURANCE increments neither.
        if (CALC_TYPE == ALL_BUY) {
            CountUtils.incCounterAsyn(this, 116);
        } else if (CALC_TYPE == CREDIT_BUY) {
            CountUtils.incCounterAsyn(this, 117);
        }
    }

    @Override
    protected void onPause() {
        Logs.d(TAG, "onPause");
        super.onPause();
        Mofang.onPause(this); // 魔方统计页面用
    }

    /**
     * 初始化Tab导航头
     */
    private void initTab() {
        tabBTN1 = (RadioButton)findViewById(R.id.allBuyBTN);
        tabBTN2 = (RadioButton)findViewById(R.id.creditBuyBTN);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        // In insurance mode line1 is hidden. CALC_TYPE is INSURANCE, so the switch below falls
        // through to default and changes nothing more.
        if("Insurance".equals(type)){
            line1.setVisibility(View.INVISIBLE);
        }
        // Reflects the starting mode by unchecking the other tab and moving the underline.
        switch (CALC_TYPE) {
            case ALL_BUY:
                tabBTN2.setChecked(false);
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.INVISIBLE);
                break;
            case CREDIT_BUY:
                tabBTN1.setChecked(false);
                line2.setVisibility(View.VISIBLE);
                line1.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        // The two buttons uncheck each other in code. Only a change to checked does anything, so
        // the unchecking triggered from the other listener is ignored.
        tabBTN1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                  tabBTN2.setChecked(false);
                    line1.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.INVISIBLE);
                    CALC_TYPE = ALL_BUY;
                    // While results are shown, the same history record is reloaded so that
                    // loadCalcHistoryData parses the variant for the new CALC_TYPE, then the
                    // results refresh.
                    if(resultFragment.isVisible()){
                        CalcHistoryItemBean bean = InfoSubsDBManager.getInstance(InsuranceCalcActivity.this).getCalcHistoryByID(hostoryID);
                        loadCalcHistoryData(bean);
                        resultFragment.notifyDataSetChanged();
                    }
                    CountUtils.incCounterAsyn(InsuranceCalcActivity.this,116);
                }
            }
        });

        tabBTN2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    tabBTN1.setChecked(false);
                    line2.setVisibility(View.VISIBLE);
                    line1.setVisibility(View.INVISIBLE);
                    CALC_TYPE = CREDIT_BUY;
                    if(resultFragment.isVisible()){
                        CalcHistoryItemBean bean = InfoSubsDBManager.getInstance(InsuranceCalcActivity.this).getCalcHistoryByID(hostoryID);
                        loadCalcHistoryData(bean);
                        resultFragment.notifyDataSetChanged();
                    }
                    CountUtils.incCounterAsyn(InsuranceCalcActivity.this,117);
                }
            }
        });

    }

    /**
     * Applies the same visuals as initTab. Unchecking the other tab fires its listener with false,
     * which does nothing.
     */
    public void resetTabBTN(int calcType) {
        switch (calcType) {
            case ALL_BUY:
                tabBTN2.setChecked(false);
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.INVISIBLE);
                break;
            case CREDIT_BUY:
                tabBTN1.setChecked(false);
                line2.setVisibility(View.VISIBLE);
                line1.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
    /**
     * 初始化标题栏
     */
    private void initTitle() {
        // In insurance mode the right button resets both fragments and shows input. In other modes
        // it opens the history screen, whose result onActivityResult handles.
        if("Insurance".equals(type)){
            actionBar.getActionRightIV().setText("重置");
            actionBar.getActionRightIV().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCalcOnstart = false;
                    // 显示录入页面
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.show(beforeFragment);
                    ft.hide(resultFragment);
                    ft.commitAllowingStateLoss();
                    beforeFragment.reset();
                    resultFragment.reset();
                }
            });
        }else{
            actionBar.getActionRightIV().setText("历史记录");
            actionBar.getActionRightIV().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent( InsuranceCalcActivity.this, CalcHistoryActivity.class );
                    startActivityForResult( intent, 0 );
                }
            });
        }
        if("Insurance".equals(type)){
            actionBar.getTitleTV().setText("车险计算器");
        }
        else{
            actionBar.getTitleTV().setText("购车计算器");
        }
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the activity only from the input page, or when the screen was
                // started directly with car data and not from history. Otherwise it returns to
                // input.
                if (beforeFragment.isVisible() || (isCalcOnstart && !isHostory)) {
                    finish();
                } else {
                    showBeforeFragment();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Applies the same rule as the title back button. Repeated key events go straight to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (beforeFragment.isVisible() || (isCalcOnstart && !isHostory)) {
                return super.onKeyDown(keyCode, event);
            } else {
                // Skipping super keeps the activity open.
                showBeforeFragment();
                return false;

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Also clears the input page. commitAllowingStateLoss means the transaction does not throw
     * when it runs after the activity state has been saved.
     */
    public void showBeforeFragment() {
        // 显示录入页面
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.show(beforeFragment);
        ft.hide(resultFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commitAllowingStateLoss();
        beforeFragment.reset();
    }

    /**
     * Both fragments go into calcFL. The result fragment starts hidden, so only the input page
     * shows.
     */
    private void initFragment() {
        beforeFragment = new CalcLayoutFragment();
        resultFragment = new InsuranceCalcResultFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (!beforeFragment.isAdded()) {
            ft.add(R.id.calcFL, beforeFragment);
        }
        if (!resultFragment.isAdded()) {
            ft.add(R.id.calcFL, resultFragment);
        }
        ft.show(beforeFragment);
        ft.hide(resultFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * 得到所有子View
     */
    public List<View> getAllChildViews() {

        // The decor view is the root of the search. It is not included in the returned list.
        View view = this.getWindow().getDecorView();
        return getAllChildViews(view);
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * 递归得到所有子View
     */
    private List<View> getAllChildViews( View view ) {

        // Depth-first pre-order: each child is followed by all of its descendants. For example, a
        // group holding A (which contains B) and then C gives [A, B, C].
        List<View> allchildren = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup viewGroupTemp = (ViewGroup) view;

            for (int i = 0; i < viewGroupTemp.getChildCount(); ++i) {
                View viewchild = viewGroupTemp.getChildAt(i);

                allchildren.add(viewchild);

                allchildren.addAll(getAllChildViews(viewchild));
            }
        }

        return allchildren;
    }

}
