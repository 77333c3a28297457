/*
 * A settings row view that inflates its own layout into itself and has setters for its icon, its
 * title and two account icons. updateIconAuthStatus uses two flags to choose the authed or default
 * drawable for the QQ icon and for the Sina icon.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;

public class SettingListBingItem extends LinearLayout
{
    
    private ImageView mItemIcon;
    
    private ImageView mSinaIcon;
    
    private ImageView mQQIcon;
    
    private TextView mItemTitle;
    
    public SettingListBingItem(Context context)
    {
        super(context);
        // The context must be an Activity, because the inflater is taken from it by a cast; any
        // other Context throws ClassCastException here.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        inflater.inflate(R.layout.setting_list_bing_item, this);
        // This must follow the inflate, because initView looks up child views that exist only once
        // the layout has been inflated into this LinearLayout.
        initView();
    }
    
    private void initView()
    {
        mItemIcon = (ImageView)findViewById(R.id.icon);
        mItemTitle = (TextView)findViewById(R.id.title);
        mQQIcon = (ImageView)findViewById(R.id.icon_qq);
        mSinaIcon = (ImageView)findViewById(R.id.icon_sina);
    }
    
    public void setItemIcon(int resource)
    {
        mItemIcon.setImageResource(resource);
    }

    public void setItemTitle(String title)
    {
        mItemTitle.setText(title);
    }
    
    public void setQQIcon(int resource)
    {
        mQQIcon.setImageResource(resource);
    }
    
    public void setSinaIcon(int resource)
    {
        mSinaIcon.setImageResource(resource);
    }
    
    public void updateIconAuthStatus(boolean isQQAuthed, boolean isSinaAuthed)
    {
        setQQIcon(isQQAuthed? R.drawable.app_setting_tencent_authed:R.drawable.app_setting_tencent_default);
        setSinaIcon(isSinaAuthed? R.drawable.app_setting_sina_authed: R.drawable.app_setting_sina_default);
    }

}
