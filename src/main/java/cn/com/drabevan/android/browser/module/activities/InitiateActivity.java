/*
 * Collects a car series, city, name and phone number and posts them as one group-buy request,
 * closing the screen when the server accepts it. The base activity's hooks inflate the layout,
 * bind the views, attach listeners and prefill the form from intent extras, the current city and
 * saved preferences. Car series and city can change later through EventBus events, which update
 * the shared fields mSerialId, carSerialItem and mCityId that makeRequest reads. A submit tap runs
 * consent, empty-field, name and phone checks before posting, and name and phone are saved again
 * on every stop.
 */
package cn.com.drabevan.android.browser.module.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarserialList;
import cn.com.drabevan.android.browser.bean.event.CityChangedEvent;
import cn.com.drabevan.android.browser.common.WebViewActivity;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.okhttpservice.AutopriceHttpCallBack;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.fentara.android.browser.utils.AppUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.SharedPrefenrencesUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.velrelin.android.basic.Mofang;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitiateActivity extends BaseFragmentActivity {
    private String          TAG                = "我要发起";

    private TextView        tipsTopTV;
    // 车系
    private TextView        carSelectET;
    // 城市
    private TextView        locationSelectET;
    // 姓名
    private EditText        nameET;
    // 电话
    private EditText        phoneET;
    // 主要内容
    private LinearLayout    contentLL;
    // 提交按钮
    private Button          submitBTN;
    //个人信息保护协议
    private TextView tipsBottomTV;
    private CheckBox protocol;

    // 线
    private View            locationSelectETLine;
    /**
     * Prefill values loaded from preferences in init; the request itself reads the edit texts, not
     * these.
     */
    private String          mName;
    private String          mPhoneNumber;
    /**
     * mSerialId decides which series id is sent: when non-empty it wins over carSerialItem.
     * mCityId is the region sent and is refreshed on each city change event.
     */
    private String          mCityId, mSerialId = "", mSerialName = "";
    private ProgressDialog  mProgressDialog;
    private InitiateActivity mActivity;
    private Intent            it;
    /**
     * Set only by a posted CarSerialItem event; makeRequest falls back to it when mSerialId is
     * empty.
     */
    private CarserialList.CarSerialItem carSerialItem;
    /**
     * Caller-supplied source code that picks the referer parameter; init defaults it to 18 when
     * the extra is absent.
     */
    private int type = 0;
    private int homeIn = 0;  // 0 看首页 1 看关注页

    @Override
    protected void loadViewLayout() {
        // Registering before any event can arrive lets the onEvent handlers update the form;
        // onDestroy unregisters so the finished activity is not kept alive by the bus.
        EventBus.getDefault().register(this);
        setContentView(R.layout.initiate_fragment);
    }

    @Override
    protected void findViewById() {
        tipsTopTV=(TextView)findViewById(R.id.tipsTopTV);
        carSelectET = (TextView) findViewById(R.id.carSelectET);
        locationSelectET = (TextView) findViewById(R.id.locationSelectET);
        locationSelectETLine = findViewById(R.id.locationSelectET_line);
        nameET = (EditText) findViewById(R.id.nameET);
        phoneET = (EditText) findViewById(R.id.phoneET);
        contentLL = (LinearLayout) findViewById(R.id.contentLL);
        submitBTN = (Button) findViewById(R.id.submitBTN);
        tipsBottomTV=(TextView)findViewById(R.id.tipsBottomTV);
        protocol = (CheckBox) findViewById(R.id.protocol);
        // The underlined declaration text is what the touch listener below treats as a link.
        protocol.setText(Html.fromHtml("&nbsp;我同意<u>《个人信息保护声明》</u>"));
    }

    @Override
    protected void setListener() {
        locationSelectET.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(mActivity, CityLocationActivity.class);
                IntentUtils.startActivity(mActivity, it);
            }
        });
        submitBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counted before any validation, so every tap is recorded, including rejected
                // ones.
                CountUtils.incCounterAsyn(mActivity, 237);
                if(!protocol.isChecked()){
                    ToastUtils.show(InitiateActivity.this,"请您阅读并同意《个人信息保护声明》");
                }else if(playAnim()){
                    String name=nameET.getText().toString().trim();
                    String phoneNumber=phoneET.getText().toString().trim();
                    // Names holding any of these full-width or symbol characters are rejected by
                    // shaking the name field, and no request is sent.
                    if(name.contains("，") || name.contains("。") ||
                            name.contains("、") || name.contains("！") || name.contains("@") || name.contains("#") ||
                            name.contains("￥") || name.contains("%") || name.contains("……")){
                        YoYo.with(Techniques.Shake).duration(700).playOn(nameET);
                    }else{
                        // Accepts an 11-digit mobile number starting with 1 and a second digit of
                        // 3, 4, 5, 7, 8 or 9, such as 13800000000, or a landline starting with 0
                        // followed by 2–3 and then 5–9 digits, 8 to 13 digits in total. Anything
                        // else shakes the phone field.
                        if(phoneNumber.matches("^1[345789]\\d{9}$") || phoneNumber.matches("0\\d{2,3}\\d{5,9}")){
                            makeRequest();
                        }else{
                            YoYo.with(Techniques.Shake).duration(700).playOn(phoneET);
                        }
                    }
                }
            }
        });
        carSelectET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择车系");
                // Mode 6 and the title are read by CarSelectorActivity; the chosen series comes
                // back as a CarSerialItem event, not as an activity result.
                bundle.putInt("mode", 6);
                IntentUtils.startActivity(mActivity, CarSelectorActivity.class, bundle);
            }
        });

        // Splits the checkbox by touch position: a release in the right 60% of its width, where
        // the declaration text sits, opens the declaration and consumes the event so the box does
        // not toggle. For a 500-pixel wide box, any release past x = 200 opens it; to the left the
        // box toggles as usual.
        protocol.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret=false;
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(event.getX() > v.getWidth() * 0.4f){
                        onProtocolClick();
                        ret=true;
                    }
                }

                return ret;
            }
        });

    }

    public void onProtocolClick(){
        Bundle bundle=new Bundle();
        bundle.putString("title", "个人信息保护声明");
        bundle.putString("url", "http://www1.carsite.example/zt/gz20171127/declare/app.html");
        IntentUtils.startActivity(this,WebViewActivity.class,bundle);
    }

    @Override
    protected void init() {
        mActivity=this;
        // Reads the request source: type defaults to 18 and homeIn to 0 when the extras are
        // missing.
        if(getIntent()!=null) {
            type=getIntent().getIntExtra("type",18);
            homeIn = getIntent().getIntExtra("homeIn",0);
        }

        mCityId = SelectedConfig.getCurCity(mActivity).getId();
        mName = SharedPrefenrencesUtils.load(mActivity, "submit_name", "");
        mPhoneNumber = SharedPrefenrencesUtils.load(mActivity, "submit_tel", "");
        initProgressDialog();
        it = getIntent();
        if (it.getExtras() != null) {
            // Prefixing with "" turns an absent extra into the text "null", which is why the
            // series name is compared to "null" below before it is shown.
            mSerialId = "" + it.getStringExtra("serialId");
            mSerialName = "" + it.getStringExtra("serialName");
        }
        initActionBar();
        nameET.setText(mName);
        // Puts the cursor after the restored name so typing continues it.
        nameET.setSelection(mName.length());
        phoneET.setText(mPhoneNumber);
        if (it.getExtras() != null) {
            if (!TextUtils.isEmpty(mSerialName) && !mSerialName.equals("null"))
                carSelectET.setText(mSerialName);
        } else {
            carSelectET.setText("");
        }
        locationSelectETLine.setVisibility(View.VISIBLE);
        locationSelectET.setVisibility(View.VISIBLE);
        locationSelectET.setText(SelectedConfig.getCurCity(mActivity).getName());
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("数据提交中");
        mProgressDialog.setMessage("请稍后...");
    }

    /**
     * Builds a flat parameter map, serialises it with OkHttpUtils.mapToJson and sends it as the
     * single form field "param". The progress dialog stays up until one of the two callbacks
     * cancels it.
     */
    private void makeRequest() {

        mProgressDialog.show();
        Map<String, String> params = new HashMap<>();
        if (mSerialId != null && !"".equals(mSerialId)) {
            params.put("carSerialId", mSerialId);
        } else {
            params.put("carSerialId", "" + carSerialItem.getId());
        }
        // Type 26 maps to a referer only when homeIn is 0 or 1, and an unlisted type sends no
        // referer at all.
        if (type == 17) {
            params.put("referer", "m_askgroup"); // 17
        } else if (type == 18) {
            params.put("referer", "sg_askgroup"); // 18
        } else if (type == 26) {
            switch (homeIn){
                case 0:
                    params.put("referer","lookindex_group_askgroup");
                    break;
                case 1:
                    params.put("referer","lookindexfocus_group_askgroup");
                    break;
            }
        } else if (type == 28) {
            params.put("referer","mygroup_askgroup");
        }
        params.put("dealerId", "0");
        params.put("userName", nameET.getText().toString()); // 姓名
        params.put("phone", phoneET.getText().toString()); // 电话
        params.put("regionId", mCityId); // 地区
        params.put("origin", "4");
        params.put("isInitMsg", "1"); // 固定 1
        // for stat
        params.put("appKey", Env.mofang_appkey);
        params.put("devId ", Mofang.getDevId(mActivity));
        params.put("chId", AppUtils.getAppChannel(mActivity));

        Map<String, String> map = new HashMap<>();
        map.put("param", OkHttpUtils.mapToJson(params));
        OkHttpUtils.postData(HttpURLs.ACTIVITY_ORDER, false, map, new AutopriceHttpCallBack() {
            @Override
            public void onFailure(int what, Exception error) {
                mProgressDialog.cancel();
                ToastUtils.show(InitiateActivity.this, "提交失败");
            }

            @Override
            public void onResponse(Object response, HttpManager.PCResponse pcResponse) {
                mProgressDialog.cancel();
                String json = pcResponse.getResponse();
                JSONObject jo = null;
                int code;
                String msg;
                try {
                    // A body with code 200 counts as success: it shows a toast and finishes. Any
                    // other code shows the server's msg, and a body that is not JSON is only
                    // logged, leaving the form open with no message.
                    jo = new JSONObject(json);
                    code = jo.optInt("code");
                    msg = jo.optString("msg");
                    if (code == 200) {
                        ToastUtils.show(mActivity, "报名成功");
                        finish();
                    } else {
                        ToastUtils.show(mActivity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * EventBus 返回的结果
     */
    public void onEvent(CarserialList.CarSerialItem event) {
        // Stores the whole item as well as its id so both the field text and the fallback id in
        // makeRequest stay in step with the latest choice.
        if (event != null) {
            carSerialItem = event;
            carSelectET.setText(event.getName());
            mSerialId = "" + event.getId();
        }
    }

    /**
     * EventBus 城市切换
     */
    public void onEvent(CityChangedEvent event) {
        if (event != null) {
            // The event carries no data; the new city is read back from SelectedConfig, which is
            // assumed to be updated already.
            mCityId = SelectedConfig.getCurCity(this).getId();
            locationSelectET.setText(SelectedConfig.getCurCity(this).getName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on every resume instead of once in init, so the right action icon stays hidden
        // after returning from other screens.
        actionBar.getActionRightIV().setVisibility(View.GONE);
        Mofang.onResume(this, "求组团页");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving on each stop keeps whatever was typed, valid or not, and init loads it as the
        // prefill next time.
        SharedPrefenrencesUtils.save(mActivity, "submit_name", nameET.getText().toString());
        SharedPrefenrencesUtils.save(mActivity, "submit_tel", phoneET.getText().toString());
    }

    private void initActionBar() {
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("求组团");
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returns true only when the car, city, name and phone fields are all non-blank after
     * trimming, shaking each blank one.
     */
    private boolean playAnim() {
        boolean bo = true;
        if ("".equals(carSelectET.getText().toString().trim())) {
            YoYo.with(Techniques.Shake).duration(700).playOn(carSelectET);
            bo = false;
        }
        if ("".equals(locationSelectET.getText().toString().trim())) {
            YoYo.with(Techniques.Shake).duration(700).playOn(locationSelectET);
            bo = false;
        }
        if ("".equals(nameET.getText().toString().trim())) {
            YoYo.with(Techniques.Shake).duration(700).playOn(nameET);
            bo = false;
        }
        if ("".equals(phoneET.getText().toString().trim())) {
            YoYo.with(Techniques.Shake).duration(700).playOn(phoneET);
            bo = false;
        }
        return bo;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
