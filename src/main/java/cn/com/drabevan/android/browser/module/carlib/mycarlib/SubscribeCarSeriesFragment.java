/*
 * Shows the user's subscribed car series in a plain list with a count label and an empty-data
 * layout. loadData reads the series from InfoSubsDBManager on a background thread, newest update
 * first. The handler copies the result into list and notifies the adapter that findViewById built
 * from it. Long-press deletion removes an entry from list and from the database in one step, then
 * recomputes the label from the size of list. The bus event handler only records an event, and
 * data is reloaded on each onResume.
 */
package cn.com.drabevan.android.browser.module.carlib.mycarlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.SubscribeCarSeries;
import cn.com.drabevan.android.browser.bean.event.SubsCarSeriesUpdateEvent;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.fentara.android.browser.utils.IntentUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

public class SubscribeCarSeriesFragment extends BaseFragment {
    /**
     * 已订阅提示标签
     */
    private TextView textviewSubscibe = null;
    private ListView listView = null;
    private View inflatedSeriesView;
    private CarSeriesSubsListAdapter adapter = null;
    /**
     * 空数据
     */
    private ViewStub viewStubNodataSeries;
    /**
     * Button inside the inflated empty-data layout that opens the car selector.
     */
    private TextView notDataSeriestvBtn = null;

    public static SubscribeCarSeriesFragment newInstance(String type) {
        SubscribeCarSeriesFragment newFragment = new SubscribeCarSeriesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getEventBusInstance().register(this);
    }

    @Override
    protected String setRequestTag() {
        return null;
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        if (mView == null) {
            mView = inflater.inflate(
                    R.layout.mycarlib_carseries_list_layout, null);
        }
    }

    @Override
    protected void findViewById() {
        textviewSubscibe = (TextView) mView
                .findViewById(R.id.textview_subscibe);
        // The stub can be inflated only once, so the inflated view is cached; later setVisibility
        // calls on the stub act on that inflated layout.
        if (inflatedSeriesView == null) {
            viewStubNodataSeries = (ViewStub) mView
                    .findViewById(R.id.viewstub_nodata_series);
            inflatedSeriesView = viewStubNodataSeries.inflate();
        }
        notDataSeriestvBtn = (TextView) inflatedSeriesView
                .findViewById(R.id.not_data_series_tv_btn);
        listView = (ListView) mView.findViewById(R.id.listView);
        // The adapter is built once from list. Later loads change list in place with clear and
        // addAll instead of assigning a new list, then notify the adapter.
        adapter = new CarSeriesSubsListAdapter(mActivity, list);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        textviewSubscibe.setOnClickListener(onClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        listView.setOnItemClickListener(onItemClickListener);
        notDataSeriestvBtn.setOnClickListener(onClickListener);
    }

    @Override
    protected void init() {

    }

    
    /**
     * Records an event only; unlike the model fragment it does not reload, so new series appear on
     * the next onResume.
     */
    public void onEvent(SubsCarSeriesUpdateEvent event) {
        if (event != null) {
            Mofang.onEvent(mActivity, "collection", "我的收藏");
        }
    }

    /**
     * Rows shown by the adapter; it is written by the handler and by the delete dialog.
     */
    private List<SubscribeCarSeries> list = new ArrayList();

    /**
     * A null num is ignored; otherwise every xx in the resource string becomes num, for example 4
     * when four series remain.
     */
    private void refrshUI(String num) {
        if (num != null) {
            String subscribeNum = getResources().getString(
                    R.string.subscribe_carseries_num_txt);
            textviewSubscibe.setText(subscribeNum.replace("xx",
                    num));
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_subscibe:
                    textviewSubscibe.setVisibility(View.GONE);
                    break;
                // Uses the same cap as models: the selector opens in mode 2 only with a selected
                // title and fewer than 20 subscribed series, otherwise a short toast appears; an
                // empty title does nothing.
                case R.id.not_data_series_tv_btn:
                    if (!TextUtils.isEmpty(MycarlibActivity.selectedTitle)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", MycarlibActivity.selectedTitle);
                        bundle.putInt("mode", 2);
                        if (InfoSubsDBManager.getInstance(getActivity())
                                .getSubsCarSeriesSize() < 20) {
                            IntentUtils.startActivity(getActivity(),
                                    CarSelectorActivity.class, bundle);
                        } else {
                            Toast.makeText(getActivity(),
                                    R.string.carseries_subs_failure_txt, 0).show();
                        }

                    }
                    break;

            }
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                       final int position, long id) {
            new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage("确定删除此条数据？")
                    .setPositiveButton("是",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // position is captured when the dialog opens; the entry at
                                    // that index is removed from list and then from the database.
                                    SubscribeCarSeries bean = list.get(position);
                                    if (bean != null) {
                                        list.remove(position);
                                        InfoSubsDBManager.getInstance(
                                                mActivity).deleteSubCarSeries(bean);
                                        adapter.notifyDataSetChanged();
                                        // Only the stub's visibility changes here; the ListView
                                        // stays visible even when empty.
                                        if (list.size() > 0) {
                                            viewStubNodataSeries.setVisibility(View.GONE);
                                        } else {
                                            viewStubNodataSeries
                                                    .setVisibility(View.VISIBLE);
                                        }
                                        // The count comes from the in-memory list after removal,
                                        // not from the database.
                                        refrshUI(list.size() + "");

                                    }
                                }
                            }).setNegativeButton("否", null).show();
            return true;
        }
    };
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long id) {
            try {
                if (list != null) {
                    // Positions past the end of list are ignored; the price passed on is
                    // priceRange when it is non-empty, otherwise price.
                    if (position < list.size()) {
                        SubscribeCarSeries bean = (SubscribeCarSeries) list.get(position);
                        JumpUtils.jump2CarseriesActivity(mActivity, bean.getCarSeriesId() + "", bean.getCarSeriesName(), bean.getLogo(), bean.getKind(), TextUtils.isEmpty(bean.getPriceRange()) ? bean.getPrice() : bean.getPriceRange());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Bound to the Looper of the thread that constructs the fragment, so list and the views change
     * on that thread, not on loadData's worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        List<SubscribeCarSeries> tempList = (List<SubscribeCarSeries>) msg.obj;
                        // 获取已订阅车系提示数量和数据
                        if (tempList != null && tempList.size() > 0) {
                            list.clear();
                            list.addAll(tempList);
                            adapter.notifyDataSetChanged();
                            viewStubNodataSeries.setVisibility(View.GONE);
                        } else {
                            // A null or empty result clears list, so the adapter shows no rows,
                            // the empty layout appears and the label reads 0.
                            list.clear();
                            adapter.notifyDataSetChanged();
                            viewStubNodataSeries.setVisibility(View.VISIBLE);
                        }
                        // 已订阅车系提示UI刷新
                        refrshUI(list.size() + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                default:
                    break;
            }
        }

    };

    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No filters, sorted by updateTime descending so the newest series come first.
                List<SubscribeCarSeries> tempList = InfoSubsDBManager.getInstance(mActivity).getSubCarSeriesList(null, null, null, "updateTime desc ");
                Message msg = new Message();
                msg.what = 0;
                msg.obj = tempList;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Releases the bus registration made in onCreate.
     */
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getEventBusInstance().unregister(this);
    }

    /**
     * Reloads on every resume; this is the only caller of loadData, so it is the only path that
     * refreshes the list after subscriptions change elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
