/*
 * Base for simple list screens. onCreate inflates list_activity and sets a white action bar whose
 * left button finishes the screen. The title comes from the subclass's getActionBarTitle, and
 * rootLL is bound after that. Subclasses call addItem after super.onCreate, and rows appear top to
 * bottom in call order.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.ImageLoaderActionBarActivity;
import cn.com.drabevan.android.browser.widget.CustomActionBar;

public abstract class ListActivity extends ImageLoaderActionBarActivity {

    protected LinearLayout rootLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        initTitle();
        initView();
    }

    /**
     * Called from this class's onCreate before the subclass's onCreate body continues, so it must
     * not rely on fields the subclass sets afterward.
     */
    protected abstract String getActionBarTitle();

    protected void addItem(int imgeResId, String titleText, String subTitleText,
                           View.OnClickListener onClickListener) {
        SettingListItem item = new SettingListItem(this);
        item.getIconIV().setImageResource(imgeResId);
        item.getTextTV().setText(titleText);
        item.getSubTitleTV().setText(subTitleText);
        item.getClickLL().setOnClickListener(onClickListener);
        rootLL.addView(item);
    }

    /**
     * Row showing QQ and Sina icons, each using the authed or default drawable according to its
     * flag. The listener is set on the whole item, unlike the first overload, which uses the click
     * area.
     */
    protected void addItem(int imgeResId, String titleText,
                           boolean isQQAuthed, boolean isSinaAuthed,
                           View.OnClickListener onClickListener) {
        SettingListBingItem item = new SettingListBingItem(this);
        item.setItemIcon(imgeResId);
        item.setItemTitle(titleText);
        item.setQQIcon(isQQAuthed ? R.drawable.app_setting_tencent_authed
                : R.drawable.app_setting_tencent_default);
        item.setSinaIcon(isSinaAuthed ? R.drawable.app_setting_sina_authed
                : R.drawable.app_setting_sina_default);
        item.setOnClickListener(onClickListener);
        rootLL.addView(item);
    }

    /**
     * Delegates with an empty subtitle.
     */
    protected void addItem(int imgeResId, String titleText, View.OnClickListener onClickListener) {
        addItem(imgeResId, titleText, "", onClickListener);
    }

    protected void addItem(View view) {
        rootLL.addView(view);
    }

    private void initTitle() {
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        actionBar.getTitleTV().setText(getActionBarTitle());
    }

    private void initView() {
        // rootLL stays null until this runs, so no addItem call may come before it.
        rootLL = (LinearLayout) findViewById(R.id.rootLL);
    }

}
