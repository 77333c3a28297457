package cn.com.drabevan.android.browser.module.main;

/**
 * 全屏展示网页（活动、专题）：即启动广告的网页，只是不带 laucherback，返回时回到上一页
 */
public class FullScreenWebViewActivity extends FullScreenWebAdViewActivity {
}
