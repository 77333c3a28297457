/*
 * Binds the car models queued for comparison to list rows, each showing a name, a logo and either
 * a checkbox or a delete button depending on type. The data and selectedList it holds belong to
 * the caller, and row clicks change them in place. A delete click removes the row from data and
 * then calls RemoveListener, while a row tap in type 0 flips the model's selected flag and reports
 * it through SelectListener. selectedList is only read here, to cap ticked models at 10.
 */
package cn.com.drabevan.android.browser.module.carlib.mycarlib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.pc.framwork.module.imageloader.ImageLoader;

import java.util.List;

public class CarModelContrastAdapter extends BaseAdapter {
    private static final String TAG = CarModelContrastAdapter.class.getSimpleName();
    // 0:选择;1:编辑
    private int type = 0;
    private Context context;
    /**
     * Not copied; delete clicks remove entries from the caller's list directly.
     */
    private List<SubscribeCarModel> data;
    private List<SubscribeCarModel> selectedList;
    private RemoveListener removeListener;
    private SelectListener selectListener;
    private Drawable defultDrawable = null;

    public CarModelContrastAdapter(Context context, List<SubscribeCarModel> data, List<SubscribeCarModel> selectedList) {
        this.context = context;
        this.data = data;
        this.selectedList = selectedList;
        // The placeholder is loaded once and reused for rows that have no logo URL.
        defultDrawable = context.getResources().getDrawable(R.drawable.app_image_loading);
    }

    public int getCount() {
        // A null list shows as empty.
        return data != null ? data.size() : 0;
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Rows are recycled through the ViewHolder tag, so every view property and listener is set
     * again on each call.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mycarlib_carmodel_contrast_list_item, null);
            holder.llayoutRoot = (LinearLayout) convertView.findViewById(R.id.llayout_root);
            holder.checkboxSelect = (CheckBox) convertView.findViewById(R.id.checkbox_select);
            holder.textviewDelete = (TextView) convertView.findViewById(R.id.textview_delete);
            holder.imageviewLogo = (ImageView) convertView.findViewById(R.id.imageview_logo);
            holder.textviewCarmodelName = (TextView) convertView.findViewById(R.id.textview_carmodel_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (data != null && position < data.size()) {
            final SubscribeCarModel bean = data.get(position);
            // The series name is put in front unless it is empty or already part of the title.
            // Example: series "S1" with title "T 2.0" shows "S1 T 2.0"; title "S1 T 2.0" shows as
            // it is.
            if (bean.getCarSeriesName() != null && !bean.getCarSeriesName().equals("") && !bean.getTitle().contains(bean.getCarSeriesName())) {
                holder.textviewCarmodelName.setText(bean.getCarSeriesName() + " " + bean.getTitle());
            } else {
                holder.textviewCarmodelName.setText(bean.getTitle());
            }
            if (!TextUtils.isEmpty(bean.getLogo())) {
                ImageLoader.load(bean.getLogo(), holder.imageviewLogo, R.drawable.app_image_loading, R.drawable.app_image_loading, null);
            } else if (defultDrawable != null) {
                holder.imageviewLogo.setImageDrawable(defultDrawable);
            }
            // type is read at bind time, so a setType change shows only after
            // notifyDataSetChanged.
            if (type == 0) {
                holder.checkboxSelect.setVisibility(View.VISIBLE);
                holder.textviewDelete.setVisibility(View.GONE);
            } else {
                holder.checkboxSelect.setVisibility(View.GONE);
                holder.textviewDelete.setVisibility(View.VISIBLE);
            }
            final ViewHolder viewHolder = holder;
            holder.textviewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured when this row was bound; removal, refresh and
                    // the callback all use it, and the callback receives a bean that is already
                    // gone from data.
                    data.remove(position);
                    notifyDataSetChanged();
                    if (removeListener != null) {
                        removeListener.remove(position, bean);
                    }
                }
            });
            // Set from the model on each bind because a recycled row still carries the previous
            // model's check state.
            holder.checkboxSelect.setChecked(bean.isSelected());
            holder.llayoutRoot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // type is read at click time, so rows ignore taps while in edit mode (type 1).
                    if (type == 0) {
                        //对比车型
                        boolean isChecked = bean.isSelected();
                        // Unticking is always allowed; ticking only while fewer than 10 are
                        // selected. Example: with 10 ticked, tapping an unticked row does nothing.
                        if (isChecked || selectedList.size() < 10) {
                            viewHolder.checkboxSelect.setChecked(!isChecked);
                            // Without a listener the checkbox toggles but the model's flag does
                            // not.
                            if (selectListener != null) {
                                bean.setSelected(!isChecked);
                                selectListener.checked(!isChecked, bean);
                            }
                        }
                    }
                }
            });
        }
        return convertView;
    }

    public SelectListener getSelectListener() {
        return selectListener;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public RemoveListener getRemoveListener() {
        return removeListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Caches the row views on the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        LinearLayout llayoutRoot;
        CheckBox checkboxSelect;
        TextView textviewDelete;
        ImageView imageviewLogo;
        TextView textviewCarmodelName;
    }

    public interface SelectListener {
        public void checked(boolean checked, SubscribeCarModel subscribeCarModel);
    }

    public interface RemoveListener {
        public void remove(int position, SubscribeCarModel subscribeCarModel);
    }
}
