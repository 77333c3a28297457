/*
 * A fragment for the tools screen, built on BaseFragment's hooks. loadViewLayout inflates the
 * layout once, and findViewById binds four bordered tiles. init creates one reusable Intent and
 * stores the host activity, and setListener makes each tile bump a counter and then start its
 * screen with that Intent. Two of the tiles open the same calculator activity and differ only in
 * the Type extra. Pause and resume are reported to Mofang with a page label.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.carlib.mycarlib.CarModelContrastActivity;
import cn.com.drabevan.android.browser.module.helpcar.ChooseHelpCarActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.browser.widget.ColoredBorderedLayout;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.SettingUtils;

import com.velrelin.android.basic.Mofang;

public class ToolsFragment extends BaseFragment {

    private ColoredBorderedLayout insuranceCalcLL;
    private ColoredBorderedLayout carContrastLL;
    private ColoredBorderedLayout buyCarCalcLL;
    private ColoredBorderedLayout helpcarLL;

    /**
     * One Intent is created in init and reused by every click handler, and each handler sets its
     * target class again before it launches.
     */
    private Intent it;
    /**
     * This field is set by a cast in init, so the fragment must be hosted by an
     * ImageLoaderTabActionBarActivity or init throws ClassCastException.
     */
    private ImageLoaderTabActionBarActivity mActivity;

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container)
    {
        // Inflating only when mView is null keeps the same view tree if this hook runs again on
        // the same fragment instance. The null parent means that no layout params come from the
        // container.
        if(mView == null){
            mView = inflater.inflate(R.layout.tools_main, null);
        }
    }

    @Override
    protected void findViewById()
    {
        insuranceCalcLL = (ColoredBorderedLayout) findViewById(R.id.insuranceCalcLL);
        carContrastLL = (ColoredBorderedLayout) findViewById(R.id.carContrastLL);
        buyCarCalcLL = (ColoredBorderedLayout) findViewById(R.id.buyCarCalcLL);
        helpcarLL = (ColoredBorderedLayout) findViewById(R.id.carHelpcarLL);
    }

    @Override
    protected void setListener()
    {
        // The handlers read it and mActivity, so they rely on init having run before any tile can
        // be clicked.
        helpcarLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tile passes its own counter id to CountUtils (1167, 119, 115 or 121) before
                // it starts its activity.
                CountUtils.incCounterAsyn(mActivity, 1167);
                it.setClass(mActivity, ChooseHelpCarActivity.class);
                IntentUtils.startActivity(mActivity, it);
            }
        });
        insuranceCalcLL.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                CountUtils.incCounterAsyn(mActivity, 119);
                it.setClass(mActivity,InsuranceCalcActivity.class);
                // The Type extra, Insurance here and BuyCar in the next handler, is the only
                // difference between the two tiles that open InsuranceCalcActivity.
                it.putExtra("Type","Insurance");
                IntentUtils.startActivity(mActivity, it);
            }
        });
        buyCarCalcLL.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                CountUtils.incCounterAsyn(mActivity, 115);
                it.setClass(mActivity,InsuranceCalcActivity.class);
                it.putExtra("Type","BuyCar");
                IntentUtils.startActivity(mActivity, it);                
            }
        });
        carContrastLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CountUtils.incCounterAsyn(mActivity, 121);
                it.setClass(mActivity,
                        CarModelContrastActivity.class);
                IntentUtils.startActivity(mActivity, it);
            }
        });
    }

    @Override
    protected void init()
    {
        it = new Intent();
        mActivity = (ImageLoaderTabActionBarActivity)getActivity();
        Log.i("slz", "Dnd BtnStatus:" + SettingUtils.getDndBtnStatus(mActivity));
        intActionBar();
    }

    private void intActionBar() {
        Drawable drawable = getResources().getDrawable(R.drawable.carlib_search_button);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    }

    @Override
    protected String setRequestTag()
    {
        return "工具";
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume with this page's label, and onPause reports the matching pause for
        // the same activity.
        Mofang.onResume(mActivity, "工具页");
    }

}
