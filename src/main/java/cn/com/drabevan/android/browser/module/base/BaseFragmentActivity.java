package cn.com.drabevan.android.browser.module.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.widget.CustomActionBar;

/**
 * 带actionbar的FragmentActivity基类：页面内容放在actionbar下面，
 * onCreate中依次调用 loadViewLayout、findViewById、setListener、init
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    public CustomActionBar actionBar;
    public ViewGroup root;
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.actionbar_act);
        actionBar = (CustomActionBar) findViewById(R.id.customActionBar);
        root = (ViewGroup) findViewById(R.id.root);
        mContext = this;
        loadViewLayout();
        findViewById();
        setListener();
        init();
    }

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(getLayoutInflater().inflate(layoutResID, null), lp);
    }

    @Override
    public void setContentView(View view) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        root.addView(view);
    }

    /** 加载布局（setContentView） */
    protected abstract void loadViewLayout();

    /** 查找控件 */
    protected abstract void findViewById();

    /** 设置监听 */
    protected abstract void setListener();

    /** 初始化数据 */
    protected abstract void init();
}
