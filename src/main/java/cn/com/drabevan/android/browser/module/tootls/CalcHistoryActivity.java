/*
 * Lists the saved calculator history from InfoSubsDBManager and hands the chosen entry's id back
 * to the caller. An edit toggle on the action bar switches the adapter's mode, and while it is on,
 * rows cannot be picked. Leaving without a pick goes through onBackPressed, both from the action
 * bar's back item and from the system back key.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CalcHistoryItemBean;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.fentara.android.browser.utils.NetworkUtils;

import com.velrelin.android.basic.Mofang;

import java.util.List;

/**
 * 计算器历史记录：点选一条返回给计算器（结果 extra "historyId"，-1 表示没有选择），编辑模式下可删除
 */
public class CalcHistoryActivity extends BaseFragmentActivity {
    private ListView mListView;
    private CalcHistoryAdapter mAdapter;
    private List<CalcHistoryItemBean> mHistoryList;
    /**
     * Shared by the toggle and the item listener; it starts false, so the list opens in selection
     * mode.
     */
    private boolean isEdit = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.calc_history_activity);
    }

    @Override
    protected void findViewById() {
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("历史记录");
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionRightIV().setVisibility(View.VISIBLE);
        actionBar.getActionRightIV().setText("编辑");
        mListView = (ListView) findViewById(R.id.calc_history_listview);
        mListView.setEmptyView(findViewById(R.id.calc_history_empty));
    }

    @Override
    protected void setListener() {
        actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.getActionRightIV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode, sets the button to 完成 while editing and 编辑 otherwise, and
                // redraws every row so the adapter rebinds it with the new flag.
                isEdit = !isEdit;
                actionBar.getActionRightIV().setText(isEdit ? "完成" : "编辑");
                mAdapter.setIsEdit(isEdit);
                mAdapter.notifyDataSetChanged();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps pick nothing while editing.
                if (isEdit) {
                    return;
                }
                Intent data = new Intent();
                // position indexes mHistoryList, the same list given to the adapter in init, so a
                // row and its entry line up while both hold the same contents.
                data.putExtra("historyId", mHistoryList.get(position).get_id());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void init() {
        // Loaded once per creation; history changed elsewhere while this screen is open is not
        // picked up.
        mHistoryList = InfoSubsDBManager.getInstance(this).getAllCalcHistoryList();
        mAdapter = new CalcHistoryAdapter(this, mHistoryList);
        // Network availability is read once here and passed to the adapter; later changes in
        // connectivity are not reflected.
        mAdapter.setNotNetwork(!NetworkUtils.isNetworkAvailable(this));
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        // 没有选择记录：计算器据此检查当前记录是否已被删除
        Intent data = new Intent();
        // RESULT_OK is used here too, so callers must check historyId, not the result code, to
        // tell a pick from a plain exit.
        data.putExtra("historyId", -1);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Mofang.onResume(this, "计算器历史记录页");
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
