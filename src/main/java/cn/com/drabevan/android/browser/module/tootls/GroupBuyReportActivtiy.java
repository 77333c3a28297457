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
 * 团购投诉：填写投诉内容和手机号后提交（从"我的团购"进入）
 */
public class GroupBuyReportActivtiy extends BaseFragmentActivity implements View.OnClickListener {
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
        actionBar.getTitleTV().setText("团购投诉");
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionRightIV().setVisibility(View.GONE);
        mContentET = (EditText) findViewById(R.id.feedback_content_et);
        mContactET = (EditText) findViewById(R.id.feedback_contact_et);
        mSubmitBtn = (Button) findViewById(R.id.feedback_submit_btn);
        mProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);
        mContentET.setHint("请描述您在团购中遇到的问题");
        mContactET.setHint("请输入手机号，方便我们联系您");
    }

    @Override
    protected void setListener() {
        actionBar.getActionLeftIV().setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    protected void init() {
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
        String content = mContentET.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, "请输入投诉内容");
            return;
        }
        String mobile = mContactET.getText().toString().trim();
        if (!mobile.matches("1\\d{10}")) {
            ToastUtils.show(this, "请输入正确的手机号");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        params.put("mobile", mobile);
        params.put("devId", Mofang.getDevId(this));
        mSubmitBtn.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        OkHttpUtils.postJson(HttpURLs.GROUPBUY_REPORT, false, params, new JsonHttpHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                mProgressBar.setVisibility(View.GONE);
                mSubmitBtn.setEnabled(true);
                if ("200".equals(response.optString("code"))) {
                    ToastUtils.show(GroupBuyReportActivtiy.this, "提交成功，我们会尽快处理");
                    finish();
                } else {
                    ToastUtils.show(GroupBuyReportActivtiy.this, "提交失败，请稍后重试");
                }
            }

            @Override
            public void onFailure(Exception e) {
                mProgressBar.setVisibility(View.GONE);
                mSubmitBtn.setEnabled(true);
                ToastUtils.show(GroupBuyReportActivtiy.this, "提交失败，请稍后重试");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Mofang.onResume(this, "团购投诉页");
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
