/*
 * Shows the "我的" screen with two rows, one opening MycarlibActivity and one opening
 * MyGroupBuyActivity through IntentUtils. Page statistics are reported on resume and pause.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.carlib.mycarlib.MycarlibActivity;
import cn.com.fentara.android.browser.utils.IntentUtils;

import com.velrelin.android.basic.Mofang;

public class MineActivity extends ListActivity {

    /**
     * One Intent is reused by both rows. setClass retargets it on each click, but extras persist,
     * so needMark=false stays on it after the first row has been clicked.
     */
    private Intent it;

    @Override
    protected String getActionBarTitle() {
        return "我的";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        it = new Intent();
        // Passes needMark=false and logs a "favorite" event with this page's label.
        addItem(R.drawable.mine_1, "我的车库", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                it.setClass(MineActivity.this, MycarlibActivity.class);
                it.putExtra("needMark", false);
                IntentUtils.startActivity(MineActivity.this, it);
                Mofang.onEvent(getApplicationContext(), "favorite", "我的页");
            }
        });
        addItem(R.drawable.mine_2, "我的团购", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                it.setClass(MineActivity.this, MyGroupBuyActivity.class);
                IntentUtils.startActivity(MineActivity.this, it);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        Mofang.onResume(this,"我的页"); //魔方统计页面用
    }
    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this); // 魔方统计页面用
    }
}
