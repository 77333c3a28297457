/*
 * Shows a full-screen web page in a popup that drops down under a given view. The constructor
 * builds the WebView and popup once, and showAsDropDown and dismiss then reuse that same popup, so
 * dismiss only hides it.
 */
package cn.com.drabevan.android.browser.module.carlib.carmodel;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import cn.com.drabevan.android.browser.R;

public class ParamPopwindow {
    private static final String TAG = ParamPopwindow.class.getSimpleName();
    private Activity context;
    private PopupWindow popupWindow;

    public ParamPopwindow(Activity context) {
        this.context = context;
        WebView webView = new WebView(context);
        webView.loadUrl("http://www.zol.com.cn/");
        // The WebView is the popup's whole content and fills the screen in both directions.
        popupWindow = new PopupWindow(webView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.PopRightFadeAnimation);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initView(View layoutView) {

    }


    public void showAsDropDown(View titleBar) {
        popupWindow.showAsDropDown(titleBar, 0, 0);
        // Focus and outside touch are set after the popup is already shown, which is why update()
        // follows to apply them to the visible window.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
