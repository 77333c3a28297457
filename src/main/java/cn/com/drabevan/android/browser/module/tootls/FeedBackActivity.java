/*
 * Collects feedback text and an optional contact, posts them as a form together with the device id
 * from Mofang, and closes on a successful reply. pageName and postUrl are the two hooks a subclass
 * overrides to reuse the whole form with another title and endpoint. pageName also names the page
 * for Mofang. While a request is in flight, the submit button is disabled and the progress bar
 * shown, and both result callbacks restore them.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.okhttpservice.JsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈：填写意见和联系方式后提交
 */
public class FeedBackActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText mContentET;
    private EditText mContactET;
    private Button mSubmitBtn;
    private ProgressBar mProgressBar;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.feedback_form_activity);
    }

    @Override
    protected void findViewById() {
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText(pageName());
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionRightIV().setVisibility(View.GONE);
        mContentET = (EditText) findViewById(R.id.feedback_content_et);
        mContactET = (EditText) findViewById(R.id.feedback_contact_et);
        mSubmitBtn = (Button) findViewById(R.id.feedback_submit_btn);
        mProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);
        // Hints are set in code, so they replace any hint given in the layout.
        mContentET.setHint("请输入内容");
        mContactET.setHint("手机号或邮箱");
    }

    @Override
    protected void setListener() {
        actionBar.getActionLeftIV().setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    protected void init() {
    }

    /** 页面标题 */
    protected String pageName() {
        return "意见反馈";
    }

    /** 提交地址 */
    protected String postUrl() {
        return HttpURLs.FEEDBACK;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionLeftIV) {
            finish();
        } else if (v.getId() == R.id.feedback_submit_btn) {
            submit();
        }
    }

    private void submit() {
        // Trimmed first, so input made only of spaces counts as empty and is refused with a toast.
        String content = mContentET.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, "请输入内容");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        // The contact is optional and is sent even when empty, as "".
        params.put("contact", mContactET.getText().toString().trim());
        params.put("devId", Mofang.getDevId(this));
        // Disabling the button before posting stops a second tap from sending the same feedback
        // again while the first request is pending.
        mSubmitBtn.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        OkHttpUtils.postJson(postUrl(), false, params, new JsonHttpHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                mProgressBar.setVisibility(View.GONE);
                mSubmitBtn.setEnabled(true);
                // Success needs code to read "200"; optString turns a numeric 200 into "200" as
                // well, while a missing code gives "" and falls into the failure toast.
                if ("200".equals(response.optString("code"))) {
                    ToastUtils.show(FeedBackActivity.this, "提交成功，感谢您的反馈");
                    // The screen closes only on success, so after a failure the typed text stays
                    // for another try.
                    finish();
                } else {
                    ToastUtils.show(FeedBackActivity.this, "提交失败，请稍后重试");
                }
            }

            @Override
            public void onFailure(Exception e) {
                mProgressBar.setVisibility(View.GONE);
                mSubmitBtn.setEnabled(true);
                ToastUtils.show(FeedBackActivity.this, "提交失败，请稍后重试");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Mofang.onResume(this, pageName() + "页");
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
