/*
 * Lets the user switch four push categories on and off, and saves each choice in preferences.
 * initialize loads each stored flag into its switch and then wires the listeners. Tapping a row
 * flips its switch, and onCheckedChanged saves the switch's state under the matching key. onStop
 * hands the application context to PushService.uploadPushSwitchStatus each time the screen stops.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.CustomActionBarActivity;
import cn.com.drabevan.android.browser.pushservice.PushService;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.switchbutton.Switch;
import cn.com.fentara.android.browser.utils.SharedPrefenrencesUtils;

import com.velrelin.android.basic.Mofang;

public class PushSettingActivity extends CustomActionBarActivity implements android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private PushSettingActivity mActivity;
    private LinearLayout updatePushLL;
    private Switch recevieUpdateSwitch;
    private LinearLayout couponLL;
    private Switch couponSwitch;
    private LinearLayout dndLL;
    private Switch dndSwitch;
    private LinearLayout groupBuyLL;
    private Switch groupBuySwitch;
    /**
     * These hold the values loaded once in initialize and are not updated afterwards. The
     * preferences, not these fields, hold the current state.
     */
    private boolean isDnd, isUpdatePush, isCoupon, isGroupBuy;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_setting_activity);
        mActivity = this;
        initTitle();
        initialize();
    }

    private void initTitle() {
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("消息推送");
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                mActivity.finish();
            }
        });

    }

    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "消息推送页");
    }

    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    private void initialize() {
        recevieUpdateSwitch = (Switch) findViewById(R.id.recevieUpdateSwitch);
        updatePushLL = (LinearLayout) findViewById(R.id.updatePushLL);
        groupBuySwitch = (Switch) findViewById(R.id.groupBuySwitch);
        groupBuyLL = (LinearLayout) findViewById(R.id.groupBuyLL);
        couponSwitch = (Switch) findViewById(R.id.couponSwitch);
        couponLL = (LinearLayout) findViewById(R.id.couponLL);
        dndSwitch = (Switch) findViewById(R.id.dndSwitch);
        dndLL = (LinearLayout) findViewById(R.id.dndLL);
        // The keys "recevieUpdate", "groupBuy", "coupon" and "dnd" must match those written in
        // onCheckedChanged. true is passed as the default for each load.
        isUpdatePush = SharedPrefenrencesUtils.load(mActivity, "recevieUpdate", true);
        isGroupBuy = SharedPrefenrencesUtils.load(mActivity, "groupBuy", true);
        isCoupon = SharedPrefenrencesUtils.load(mActivity, "coupon", true);
        isDnd = SharedPrefenrencesUtils.load(mActivity, "dnd", true);
        // The initial states are set before any checked-change listener is attached, so loading
        // them does not call onCheckedChanged or re-save them.
        recevieUpdateSwitch.setChecked(isUpdatePush);
        groupBuySwitch.setChecked(isGroupBuy);
        couponSwitch.setChecked(isCoupon);
        dndSwitch.setChecked(isDnd);
        updatePushLL.setOnClickListener(this);
        recevieUpdateSwitch.setOnCheckedChangeListener(this);
        groupBuyLL.setOnClickListener(this);
        groupBuySwitch.setOnCheckedChangeListener(this);
        couponLL.setOnClickListener(this);
        couponSwitch.setOnCheckedChangeListener(this);
        dndLL.setOnClickListener(this);
        dndSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Tapping the whole row flips its switch. Saving the new state is left to the switch's
     * checked-change listener, not done here.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.updatePushLL:
                recevieUpdateSwitch.setChecked(recevieUpdateSwitch.isChecked() ? false : true);
                break;
            case R.id.groupBuyLL:
                groupBuySwitch.setChecked(groupBuySwitch.isChecked() ? false : true);
                break;
            case R.id.couponLL:
                couponSwitch.setChecked(couponSwitch.isChecked() ? false : true);
                break;
            case R.id.dndLL:
                dndSwitch.setChecked(dndSwitch.isChecked() ? false : true);
                break;
            default:
                break;
        }
    }

    /**
     * The state is read back from the button and saved under the key for its id. Ids not listed
     * here are ignored.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.recevieUpdateSwitch:
                SharedPrefenrencesUtils.save(mActivity, "recevieUpdate", compoundButton.isChecked());
                break;
            case R.id.groupBuySwitch:
                SharedPrefenrencesUtils.save(mActivity, "groupBuy", compoundButton.isChecked());
                break;
            case R.id.couponSwitch:
                SharedPrefenrencesUtils.save(mActivity, "coupon", compoundButton.isChecked());
                break;
            case R.id.dndSwitch:
                SharedPrefenrencesUtils.save(mActivity, "dnd", compoundButton.isChecked());
                break;
            default:
                break;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onStop() {
        super.onStop();
        // This runs on every stop, not only after a change, so the status is sent each time the
        // screen leaves the foreground.
        PushService.uploadPushSwitchStatus(getApplicationContext());
    }

}
