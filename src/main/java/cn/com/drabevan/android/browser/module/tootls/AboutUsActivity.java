/*
 * Shows the installed app version and opens the user-experience page, or closes on the action
 * bar's back item. init writes to mVersionTV, so it needs findViewById to have run already.
 * onResume and onPause report the page to Mofang.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.fentara.android.browser.utils.IntentUtils;

import com.velrelin.android.basic.Mofang;

/**
 * 关于我们：应用名、版本号，入口"用户体验计划"
 */
public class AboutUsActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView mVersionTV;
    private TextView mUserExperenceTV;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.about_us_activity);
    }

    @Override
    protected void findViewById() {
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("关于我们");
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionRightIV().setVisibility(View.GONE);
        mVersionTV = (TextView) findViewById(R.id.about_us_version);
        mUserExperenceTV = (TextView) findViewById(R.id.about_us_user_experence);
    }

    @Override
    protected void setListener() {
        actionBar.getActionLeftIV().setOnClickListener(this);
        mUserExperenceTV.setOnClickListener(this);
    }

    @Override
    protected void init() {
        try {
            // Looks up this app's own package, so the text is the installed version; for example
            // versionName "2.0" gives 版本 2.0.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            mVersionTV.setText("版本 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the version line is left blank rather than showing a
            // bare label.
            mVersionTV.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Both clickable views share this listener and are told apart by id; any other id is
        // ignored.
        if (v.getId() == R.id.actionLeftIV) {
            finish();
        } else if (v.getId() == R.id.about_us_user_experence) {
            IntentUtils.startActivity(this, UserExperenceActivity.class, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Mofang.onResume(this, "关于我们页");
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
