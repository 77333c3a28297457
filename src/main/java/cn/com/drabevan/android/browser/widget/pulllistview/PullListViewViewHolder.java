/*
 * Abstract holder whose subclasses return their row view from getView.
 */
package cn.com.drabevan.android.browser.widget.pulllistview;

import android.view.View;

public abstract class PullListViewViewHolder {

    protected View view;

    public abstract  View getView();

}
