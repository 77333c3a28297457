/*
 * Base fragment whose onCreateView calls loadViewLayout, detaches mView from any old parent, runs
 * findViewById, setListener and init, and then returns mView. mActivity and mContext are set in
 * onAttach, so they are null until the fragment is attached.
 */
package cn.com.drabevan.android.browser.module.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：onCreateView中依次调用 loadViewLayout、findViewById、setListener、init，
 * 布局只加载一次（mView），重建视图时复用
 */
public abstract class BaseFragment extends Fragment {
    protected View mView;
    protected Activity mActivity;
    protected Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadViewLayout(inflater, container);
        // If mView still sits in an earlier container, the framework would try to add a view that
        // already has a parent, which throws; removing it first avoids that.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        findViewById();
        setListener();
        init();
        return mView;
    }

    /**
     * A generic lookup inside mView so callers need no cast; the cast is unchecked, so a wrong
     * type fails with ClassCastException where the result is used, and mView must already be set.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) mView.findViewById(id);
    }

    protected String getRequestTag() {
        return setRequestTag();
    }

    /** 加载布局，赋值给mView */
    protected abstract void loadViewLayout(LayoutInflater inflater, ViewGroup container);

    /** 查找控件 */
    protected abstract void findViewById();

    /** 设置监听 */
    protected abstract void setListener();

    /** 初始化数据 */
    protected abstract void init();

    /** 网络请求的tag */
    protected abstract String setRequestTag();
}
