/*
 * Runs the same four hooks as BaseActivity, but on top of the action-bar base class; mContext is
 * set before the hooks, so every hook can use it.
 */
package cn.com.drabevan.android.browser.module.base;

import android.content.Context;
import android.os.Bundle;

/**
 * 带actionbar的FragmentActivity基类（actionbar、页面内容和返回处理见CustomActionBarActivity），
 * onCreate中依次调用 loadViewLayout、findViewById、setListener、init
 */
public abstract class BaseFragmentActivity extends CustomActionBarActivity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        loadViewLayout();
        findViewById();
        setListener();
        init();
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
