/*
 * Hosts one selection fragment under a white action bar. The mode extra picks the brand fragment
 * for BRAND_SECLECT and the model fragment for anything else, using CAR_MODEL when mode is absent.
 * All the extras are copied into the fragment's arguments. Both the system back key and the left
 * button go through onBackPressed, which lets a fragment that implements CarModelBackListener keep
 * the page open.
 */
package cn.com.drabevan.android.browser.module.carlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.widget.CustomActionBar;

/**
 * 通用选车页：按 mode（见 CarSelctet）选品牌、车系或车型，结果通过 BusProvider 发出。
 * extras: "title"、"mode"，可选 "fromType"
 */
public class CarSelectorActivity extends BaseFragmentActivity {

    /**
     * 返回键先交给车型选择页处理（关闭打开的滑层），返回 true 表示可以关闭页面
     */
    public interface CarModelBackListener {
        boolean back();
    }

    private Fragment fragment;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.car_selector_activity);
        // Copied into a new Bundle so the fragment's arguments are separate from the intent's
        // extras; with no extras the fragment gets an empty bundle.
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        if (args.getInt(CarSelctet.MODE, CarSelctet.CAR_MODEL) == CarSelctet.BRAND_SECLECT) {
            fragment = new CarBrandSelectFragment();
        } else {
            fragment = new CarModelSelectFragment();
        }
        fragment.setArguments(args);
        // commitAllowingStateLoss does not throw if state was already saved, as a plain commit
        // would, but then this transaction may be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.car_selector_content, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void findViewById() {
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionRightIV().setVisibility(View.GONE);
        actionBar.getTitleTV().setText(getIntent().getStringExtra(CarSelctet.Title));
    }

    @Override
    protected void setListener() {
        actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void init() {
    }

    @Override
    public void onBackPressed() {
        // Only a false from back() stops the close; a fragment that does not implement the
        // interface always lets the page close.
        if (fragment instanceof CarModelBackListener && !((CarModelBackListener) fragment).back()) {
            return;
        }
        super.onBackPressed();
    }
}
