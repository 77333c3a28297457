package cn.com.drabevan.android.browser.module.main;

/**
 * 启动后的主页面（找车、优惠、工具、我的四个tab，见AutoBuyMainTabActivity）
 */
public class ImageLoaderTabActionBarActivity extends AutoBuyMainTabActivity {
}
