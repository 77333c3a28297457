package cn.com.drabevan.android.browser.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.discount.DiscountFragment;
import cn.com.drabevan.android.browser.module.personal.PersonalFragment;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.rongim.RongImManager;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.InitUtils;

/**
 * 底部tab主页面：每个tab是一个Fragment，tab的id为Fragment的类名
 */
public abstract class MainTabActivity extends FragmentActivity {

    protected FragmentTabHost tabHost;

    /** 意见反馈有新回复 */
    public boolean hasFeedBackNew;
    /** 有未读消息 */
    private boolean hasMoreUnread;
    /** "我的"tab的指示器 */
    private View personalIndicator;

    /** 收藏车型车系的优惠行情更新后的回调 */
    public static DiscountDateUpdateListener updateListener;

    /**
     * Bound to the main looper, so update() runs on the UI thread whatever thread sent the
     * message.
     */
    public static Handler updateHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (updateListener != null) {
                updateListener.update();
            }
        }
    };

    public interface DiscountDateUpdateListener {
        void update();
    }

    protected abstract Class<?>[] initTabClasses();

    protected abstract int[] initTabImgs();

    protected abstract int[] initTabTitles();

    protected abstract int[] initTabCounterId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_activity);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        Class<?>[] tabClasses = initTabClasses();
        int[] tabImgs = initTabImgs();
        int[] tabTitles = initTabTitles();
        // tabImgs and tabTitles are indexed in parallel with tabClasses, so they need at least as
        // many entries.
        for (int i = 0; i < tabClasses.length; i++) {
            View indicator = getLayoutInflater().inflate(R.layout.main_tab_item, null);
            ((ImageView) indicator.findViewById(R.id.tab_img)).setImageResource(tabImgs[i]);
            ((TextView) indicator.findViewById(R.id.tab_title)).setText(tabTitles[i]);
            // The red point can only be shown when PersonalFragment is one of the tabs. Otherwise
            // refreshRedPoint does nothing.
            if (tabClasses[i] == PersonalFragment.class) {
                personalIndicator = indicator;
            }
            // The tag is the fragment's simple class name. setPostion and counterForTab look tabs
            // up by this tag.
            tabHost.addTab(tabHost.newTabSpec(tabClasses[i].getSimpleName()).setIndicator(indicator),
                    tabClasses[i], null);
        }
        InitUtils.preload(this);
        InitUtils.initService(this);
        jumpTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent() returns the latest launch.
        setIntent(intent);
        jumpTab(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume. A logged-out user never sees the unread point.
        setHasMoreUnread(AccountUtils.isLogin(this) && RongImManager.unreadCount > 0);
    }

    /**
     * 启动参数 jumpType=jumpMainTab 时切换到优惠tab
     */
    private void jumpTab(Intent intent) {
        if (intent != null && "jumpMainTab".equals(intent.getStringExtra("jumpType"))) {
            setPostion();
        }
    }

    /**
     * 切换到优惠tab
     */
    public void setPostion() {
        // This relies on DiscountFragment being one of the tab classes.
        tabHost.setCurrentTabByTag(DiscountFragment.class.getSimpleName());
    }

    /**
     * tab的计数器
     */
    public void counterForTab(String tabId) {
        Class<?>[] tabClasses = initTabClasses();
        int[] counterIds = initTabCounterId();
        // counterIds is indexed in parallel with tabClasses. An unknown tabId counts nothing.
        for (int i = 0; i < tabClasses.length; i++) {
            if (tabClasses[i].getSimpleName().equals(tabId)) {
                CountUtils.incCounterAsyn(this, counterIds[i]);
                return;
            }
        }
    }

    public void setHasMoreUnread(boolean hasMoreUnread) {
        this.hasMoreUnread = hasMoreUnread;
        refreshRedPoint();
    }

    /**
     * 显示或隐藏意见反馈的新回复红点
     */
    public void showOrHideRedPoint(boolean show) {
        hasFeedBackNew = show;
        refreshRedPoint();
    }

    private void refreshRedPoint() {
        // The point shows while either flag is true, and hides only when both are false.
        if (personalIndicator != null) {
            personalIndicator.findViewById(R.id.tab_red_point)
                    .setVisibility(hasFeedBackNew || hasMoreUnread ? View.VISIBLE : View.GONE);
        }
    }
}
