/*
 * Provides the shared price-input page for the two bargain pages; subclasses supply changeView and
 * commit. Construction runs loadViewLayout, findViewById, setListener and initView in that order,
 * all from the constructor, so subclass overrides run before the subclass's own field
 * initialisers. BargainActivity then calls setParent, setCarSeries and setDealer, and later
 * setCurrentCar, which fills the price label. Each edit of the expected price passes through
 * mTextWatcher, which caps the input, then refreshes the tip and the submit button from the
 * label's text.
 */
package cn.com.drabevan.android.browser.module.bargain;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarModel;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.pc.framwork.utils.app.SoftInputUtils;

import java.math.BigDecimal;

public abstract class BargainBaseView extends RelativeLayout implements View.OnClickListener {

    TextView tvCommit;
    //声明控件，方便阅读和操作
    private TextView tvCarTitle;
    /**
     * Holds the displayed price as text with a trailing 万; setTip and setCommitBtnState parse it
     * back, so it is the value the input is compared with.
     */
    TextView tvLowPrice;//限时特惠价
    RelativeLayout rlCommit;
    EditText etHopePrice;
    private TextView tvInputTip;
    private LinearLayout rlChooseCar;
    private ImageView ivRightArrow;
    LinearLayout llJump; //底部跳转页面
    protected boolean isLoginBegin;     //登陆状态
    //保存变量
    protected float minPrice;
    float gfPrice;
    private boolean isDealer;
    /**
     * In 万, like the label; 0 when the field is empty.
     */
    float hopePrice;

    protected BargainActivity activity;
    protected Context context;

    public BargainBaseView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    public BargainBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        isLoginBegin = AccountUtils.isLogin(context);
        init();
    }

    private void init(){
        loadViewLayout();
        findViewById();
        setListener();
        initView();
    }

    protected void initView() {
        // The button starts disabled and is enabled only by setCommitBtnState once a car price and
        // a valid input exist.
        rlCommit.setEnabled(false);
    }

    /** 设置监听 */
    protected void setListener(){
        llJump.setOnClickListener(this);
        rlCommit.setOnClickListener(this);
        rlChooseCar.setOnClickListener(this);
        etHopePrice.addTextChangedListener(mTextWatcher);
    }

    protected void loadViewLayout(){
        LayoutInflater.from(context).inflate(R.layout.fragment_weixin_bargain, this);
    }

    protected void findViewById() {
        tvCarTitle = (TextView) findViewById(R.id.tv_car_title);
        tvLowPrice = (TextView) findViewById(R.id.tv_low_price);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        rlCommit = (RelativeLayout) findViewById(R.id.rl_commit);
        etHopePrice = (EditText) findViewById(R.id.et_hope_price);
        tvInputTip = (TextView) findViewById(R.id.tv_input_tip);
        rlChooseCar = (LinearLayout) findViewById(R.id.ll_choose_car);
        ivRightArrow = (ImageView) findViewById(R.id.iv_right_arrow);
        llJump = (LinearLayout)findViewById(R.id.ll_jump);
    }

    public void setParent(BargainActivity activity) {
        this.activity = activity;
    }
    public void setDealer(boolean isDealer) {
        this.isDealer = isDealer;
    }


    //设置点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_jump:
                changeView(); //切换到电话拨号页
                break;
            case R.id.ll_choose_car:
                // activity is null until setParent, so this tap relies on the activity having
                // called it first.
                activity.chooseCar();
                break;
            case R.id.rl_commit:
                commit();  //立即砍价
                break;
        }
    }

    protected abstract void changeView();
    protected abstract void commit();

    //设置当前车型
    public void setCurrentCar(CarModel.CarModelItem carModelItem) {
        // A null car is ignored and leaves the previous car on screen.
        if (carModelItem != null) {
            tvCarTitle.setText(carModelItem.getTitle());
            try {
                // Prices come in 万 with the unit attached; e.g. "12.5万" parses to 12.5. An empty
                // price leaves gfPrice at its previous value.
                String gf_price = carModelItem.getPrice().replace("万", "");
                if(!TextUtils.isEmpty(gf_price)){
                    gfPrice = Float.parseFloat(gf_price);
                }

                String min_price = carModelItem.getMinPrice().replace("万", "");
                if(TextUtils.isEmpty(min_price)){
                    // With no minimum price the guide price doubles as the minimum.
                    minPrice = gfPrice;
                }else{
                    minPrice = Float.parseFloat(min_price);
                }

                // Dealer entries show the minimum price, others the guide price; a parse failure
                // skips this, leaving the old label.
                tvLowPrice.setText("" + (isDealer ? minPrice : gfPrice) + "万");
            } catch (Exception e) {
                e.printStackTrace();
            }
            setCommitBtnState();
            setTip();
        }
    }

    protected void setCommitBtnState() {
        try{
            // A non-number in the field throws into the catch, leaving the button as it was.
            hopePrice = TextUtils.isEmpty(etHopePrice.getText()) ? 0 : Float.parseFloat(etHopePrice.getText().toString());
            float price = TextUtils.isEmpty(tvLowPrice.getText()) ? 0 : Float.parseFloat(tvLowPrice.getText().toString().replace("万", ""));
            // Converts the gap from 万 to 元 after rounding to two decimals: price 20 and hope 18.5
            // give 1.5, then 1.50, then 15000.
            int difference = (int)(new BigDecimal(price - hopePrice).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() *10000);
            Log.e("BargainBaseView","difference=" + difference );
            // Enabled only with a car price, a non-zero input and an input not above the price; an
            // input equal to the price is allowed and shows 砍掉0元.
            rlCommit.setEnabled(price != 0 && etHopePrice.getText().length() != 0 && hopePrice != 0 && !(hopePrice > price));
            tvCommit.setText(rlCommit.isEnabled()?"砍掉" + difference + "元" : "一键砍价");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setCarSeries(boolean carSeries) {
        // Overrides the clickability that setOnClickListener turned on in setListener; the arrow
        // shows only when the row can be tapped.
        rlChooseCar.setClickable(carSeries);
        ivRightArrow.setVisibility(rlChooseCar.isClickable() ? View.VISIBLE : View.INVISIBLE);
    }

    /***
     * 期望价格高于最低价时显示提示
     */
    private void setTip() {
        try {
            if(TextUtils.isEmpty(etHopePrice.getText())){
                tvInputTip.setVisibility(INVISIBLE);
            }else{
                // Compares with the displayed price, so for a dealer the limit is the minimum
                // price, otherwise the guide price.
                float expectedPrice = Float.parseFloat(etHopePrice.getText().toString());
                float price = TextUtils.isEmpty(tvLowPrice.getText()) ? 0 : Float.parseFloat(tvLowPrice.getText().toString().replace("万", ""));
                if (expectedPrice > price) {
                    tvInputTip.setVisibility(VISIBLE);
                    tvInputTip.setText("土豪朋友，砍价不能往贵了砍哦！");
                } else {
                    tvInputTip.setVisibility(INVISIBLE);
                }
            }
        }catch (Exception e){
            tvInputTip.setVisibility(INVISIBLE);
            e.printStackTrace();
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Values like "." fail to parse and land in the catch, which hides the tip and
                // skips the button update.
                float price = TextUtils.isEmpty(s.toString()) ? 0 : Float.parseFloat(s.toString());
                int sel = etHopePrice.getSelectionEnd();
                Log.e("lcn", "afterTextChanged price > " + price);
                // Drops the character just typed before the cursor, so 10000 falls back to 1000;
                // editing s here calls this watcher again with the shortened text.
                if (price > 9999.99f) {
                    s.delete(sel - 1, sel);
                }

                if (s.toString().contains(".")) {
                    int index = s.toString().indexOf(".");
                    // Limits input to two decimals: "12.345" has length 6 and the dot at 2, so 4 >
                    // 3 and the last typed digit is removed.
                    if (s.length() - index > 3) {
                        s.delete(sel - 1, sel);
                    }
                }
                setTip();
                setCommitBtnState();
            }catch (Exception e){
                tvInputTip.setVisibility(INVISIBLE);
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            // Hides the keyboard on any touch that reaches this layout; activity must already be
            // set through setParent.
            SoftInputUtils.closedSoftInput(activity);
        }
        return super.onTouchEvent(event);
    }
}
