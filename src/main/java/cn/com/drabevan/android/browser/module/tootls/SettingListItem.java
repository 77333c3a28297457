/*
 * A settings row that inflates its layout into itself and caches four child views. Its getters
 * hand these views out so that callers set the text, the icons and the click handling directly.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;

public class SettingListItem extends LinearLayout
{

    private LinearLayout clickLL;
    private ImageView iconIV;
    private TextView TextTV;
    private TextView subTitleTV;
    public SettingListItem(Context context)
    {
        super(context);
        // The cast needs an Activity context; any other Context type fails here with
        // ClassCastException.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        inflater.inflate(R.layout.setting_list_item, this);
        initialize();
    }
    /**
     * @return the iconIV
     */
    public ImageView getIconIV()
    {
        return iconIV;
    }
    /**
     * @return the textTV
     */
    public TextView getTextTV()
    {
        return TextTV;
    }
    /**
     * @return the clickLL
     */
    public LinearLayout getClickLL()
    {
        return clickLL;
    }
    private void initialize()
    {
        // These lookups fill the fields that the getters return, and a getter returns null if the
        // layout has no view with the matching id.
        clickLL = (LinearLayout)findViewById(R.id.clickLL);
        iconIV = (ImageView)findViewById(R.id.iconIV);
        TextTV = (TextView)findViewById(R.id.TextTV);
        subTitleTV = (TextView)findViewById(R.id.subTitleTV);
    }
    /**
     * @return the subTitleTV
     */
    public TextView getSubTitleTV()
    {
        return subTitleTV;
    }

}
