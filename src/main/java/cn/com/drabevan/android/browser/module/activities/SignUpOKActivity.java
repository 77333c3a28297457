/*
 * Shows a fixed sign-up success screen whose white action bar carries a title and a back button
 * that closes it.
 */
package cn.com.drabevan.android.browser.module.activities;

import android.os.Bundle;
import android.view.View;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.CustomActionBarActivity;
import cn.com.drabevan.android.browser.widget.CustomActionBar;

public class SignUpOKActivity extends CustomActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_ok_activity);
        initActionBar();
    }

    /**
     * Styles the action bar inherited from CustomActionBarActivity, so it must run after
     * setContentView in onCreate.
     */
    private void initActionBar() {
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("报名成功");
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
