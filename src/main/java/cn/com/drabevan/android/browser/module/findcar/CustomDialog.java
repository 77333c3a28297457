/*
 * Single-choice dialog for one buy-car option. Row 0 is a fixed "不限" entry, and each later row is
 * the option's partition at index position - 1. Rows whose partition value is not in enabledValues
 * are greyed and disabled. Tapping a row passes the chosen partition, or null for row 0, to the
 * callback set through setResultCallBack, then closes the dialog.
 */
package cn.com.drabevan.android.browser.module.findcar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.buyAuto.Options;
import cn.com.drabevan.android.browser.bean.buyAuto.Partitions;

import java.util.List;

/**
 * 选车条件的子项单选框：第一项"不限"，其余为选项的子分类；不在可选值列表中的子分类置灰不可选
 */
public class CustomDialog extends Dialog {

    /**
     * 选择结果，选"不限"时为null
     */
    public interface SingleChoiceResult {
        void getResult(Partitions partitions);
    }

    private Options option;
    private String title;
    /**
     * When null, no row is filtered and every partition is selectable.
     */
    private List<String> enabledValues;
    private SingleChoiceResult resultCallBack;

    public CustomDialog(Context context, Options option, String title, List<String> enabledValues) {
        super(context);
        this.option = option;
        this.title = title;
        this.enabledValues = enabledValues;
    }

    public void setResultCallBack(SingleChoiceResult resultCallBack) {
        this.resultCallBack = resultCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, because window features cannot
        // be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.find_car_choice_dialog);
        ((TextView) findViewById(R.id.find_car_choice_title)).setText(title);
        ListView listView = (ListView) findViewById(R.id.find_car_choice_list);
        final List<Partitions> partitions = option.getPartitions();
        listView.setAdapter(new ChoiceAdapter(partitions));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (resultCallBack != null) {
                    // Row 0 maps to null; any other row is shifted by one, e.g. row 3 returns
                    // partitions.get(2).
                    resultCallBack.getResult(position == 0 ? null : partitions.get(position - 1));
                }
                // The dialog closes after a tap even when no callback was set.
                dismiss();
            }
        });
    }

    private class ChoiceAdapter extends BaseAdapter {
        private final List<Partitions> partitions;

        ChoiceAdapter(List<Partitions> partitions) {
            this.partitions = partitions;
        }

        @Override
        public int getCount() {
            // One extra row for "不限" ahead of the partitions.
            return partitions.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : partitions.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView ask isEnabled for each row; a row reported as
            // disabled gets no item click.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Row 0 is always enabled; other rows are enabled when enabledValues contains their
            // partition's value.
            return position == 0 || enabledValues == null
                    || enabledValues.contains(partitions.get(position - 1).getValue());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(position == 0 ? "不限" : partitions.get(position - 1).getName());
            // The colour is set on every bind, because a recycled row may carry the grey of a
            // disabled row.
            textView.setTextColor(isEnabled(position) ? Color.parseColor("#333333") : Color.parseColor("#cccccc"));
            return convertView;
        }
    }
}
