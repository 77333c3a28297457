/*
 * Shows the user's subscribed car models, grouped by section in a pinned-header list, with an
 * empty-state view and a counter of models in the comparison table. loadData reads the
 * subscriptions from InfoSubsDBManager on a worker thread and posts them to the main-thread
 * handler. The handler groups them with getMap into the shared field map, then either builds the
 * adapter (first load) or hands it the refreshed map. removeSubscribe and the compare callbacks
 * edit the database and the same map in place. Event-bus events, registered in onCreate and
 * unregistered in onDestroy, and every onResume trigger a reload.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.bean.event.AddToCompareEvent;
import cn.com.drabevan.android.browser.bean.event.SubsCarModelUpdateEvent;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.widget.sectionlist.PinnedHeaderListView;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.Logs;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SubscribeCarModelFragment extends BaseFragment {
    private static final String TAG = SubscribeCarModel.class.getSimpleName();
    /**
     * 已订阅提示标签
     */
    private TextView textviewSubscibeTag = null;
    /**
     * 车型对比数量
     */
    private TextView textviewCount = null;
    /**
     * PinnedHeaderListView
     */
    private PinnedHeaderListView carBrandListView;
    /**
     * 车型订阅数据适配器
     */
    private CarModelSubsListAdapter adapter;

    /**
     * 空数据
     */
    private ViewStub viewStubNodataModel = null;

    /**
     * 车型对比入口
     */
    private RelativeLayout rlayoutVs = null;
    /*
     * 空数据布局
     */
    private View inflatedModelView;
    private TextView notDataModeltvBtn = null;

    /**
     * Stores the given type under the "type" argument key, so it is kept when the framework
     * recreates the fragment.
     */
    public static SubscribeCarModelFragment newInstance(String type) {
        SubscribeCarModelFragment newFragment = new SubscribeCarModelFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the two onEvent methods receive bus events; it must stay balanced by
        // the unregister in onDestroy.
        BusProvider.getEventBusInstance().register(this);
    }

    @Override
    protected String setRequestTag() {
        return null;
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        // Keeps an already inflated layout, so a recreated fragment view reuses the same tree and
        // its bound widgets.
        if (mView == null) {
            mView = inflater.inflate(R.layout.mycarlib_carmodel_list_layout,
                    null);
        }
    }

    @Override
    protected void findViewById() {
        rlayoutVs = (RelativeLayout) mView.findViewById(R.id.rlayout_vs);
        textviewSubscibeTag = (TextView) mView
                .findViewById(R.id.textview_subscibe_tag);
        textviewCount = (TextView) mView.findViewById(R.id.textview_count);
        carBrandListView = (PinnedHeaderListView) mView
                .findViewById(R.id.carmodel_pinnedheaderlistview);
        // The header is inflated with the list as parent only for layout params; passing false
        // keeps it detached so the list can draw it itself.
        carBrandListView.setPinnedHeaderView(mActivity.getLayoutInflater()
                .inflate(R.layout.pinnedheaderlistview_header_layout,
                        carBrandListView, false));
        // The list stays hidden until getMap finds at least one subscription.
        carBrandListView.setVisibility(View.GONE);
        // A ViewStub can be inflated only once, so the stub and its inflated empty view are kept
        // in fields and reused on later calls.
        if (inflatedModelView == null) {
            viewStubNodataModel = (ViewStub) mView
                    .findViewById(R.id.viewstub_nodata_model);
            inflatedModelView = viewStubNodataModel.inflate();
        }
        notDataModeltvBtn = (TextView) inflatedModelView
                .findViewById(R.id.not_data_model_tv_btn);
        // The first load starts only after every view is bound, because the handler and getMap use
        // carBrandListView and the stub.
        loadData();
    }

    @Override
    protected void setListener() {
        textviewSubscibeTag.setOnClickListener(onClickListener);
        rlayoutVs.setOnClickListener(onClickListener);
        carBrandListView.setOnItemLongClickListener(onItemLongClickListener);
        carBrandListView.setOnItemClickListener(onItemClickListener);
        notDataModeltvBtn.setOnClickListener(onClickListener);
    }

    @Override
    protected void init() {

    }

    /**
     * 订阅车型提示标签操作
     *
     * @param subsNum 订阅数量
     */
    private void refreshSubs(int subsNum) {
        // The resource text carries an "xx" placeholder; with subsNum 3, every "xx" becomes "3".
        String subscribeNum = getResources().getString(
                R.string.subscribe_carmodel_num_txt);
        textviewSubscibeTag.setText(subscribeNum.replace("xx",
                subsNum + ""));
    }

    /**
     * 车型对比左下角区域数据刷新
     */
    private int refreshVs() {
        // Runs a database count on the calling thread, which is the main thread when called from
        // the handler or a callback.
        int vsNum = InfoSubsDBManager.getInstance(mActivity)
                .getCarModelContrastSize();
        textviewCount.setText(vsNum + "");
        return vsNum;
    }

    /**
     * Section key to its models, in order of each section's first appearance in the newest-first
     * query result; the adapter receives this same object, and getMap clears and refills it.
     */
    private LinkedHashMap<String, List<SubscribeCarModel>> map = new LinkedHashMap<String, List<SubscribeCarModel>>();
    /**
     * Models ticked for comparison through the adapter callback.
     */
    private ArrayList<SubscribeCarModel> selectedList = new ArrayList<SubscribeCarModel>();
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Counts the tap with counter id 121 before opening the comparison screen.
                case R.id.rlayout_vs:
                    // 开启车型对比activity
                    CountUtils.incCounterAsyn(mActivity,
                            121);
                    IntentUtils.startActivity(mActivity,
                            CarModelContrastActivity.class, null);
                    break;
                case R.id.textview_subscibe_tag:
                    // Tapping the subscription tag only hides it.
                    textviewSubscibeTag.setVisibility(View.GONE);
                    break;
                case R.id.not_data_model_tv_btn:
                    // The empty-state button does nothing unless MycarlibActivity.selectedTitle is
                    // set; it opens the selector in mode 1 only while fewer than 20 models are
                    // subscribed, so 19 opens it and 20 shows the failure toast (duration 0 is the
                    // short length).
                    if (!TextUtils.isEmpty(MycarlibActivity.selectedTitle)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", MycarlibActivity.selectedTitle);
                        bundle.putInt("mode", 1);
                        if (InfoSubsDBManager.getInstance(getActivity())
                                .getSubsCarModelSize() < 20) {
                            IntentUtils.startActivity(getActivity(),
                                    CarSelectorActivity.class, bundle);
                        } else {
                            Toast.makeText(getActivity(),
                                    R.string.carmodel_subs_failure_txt, 0)
                                    .show();
                        }
                    }
                    break;

            }
        }
    };

    /**
     * 长按删除监听
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                       final int position, long id) {
            // The position is captured as final so the dialog's positive button deletes the row
            // that was long-pressed; "否" just closes the dialog.
            new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage("确定删除此条数据？")
                    .setPositiveButton("是",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    removeSubscribe(position);
                                }
                            }).setNegativeButton("否", null).show();
            // Returning true consumes the long press, so the item click does not also fire.
            return true;
        }
    };

    /**
     * 点击跳转监听
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long id) {
            try {
                // Series and model ids are passed as strings; any exception from the lookup, the
                // cast or the jump is caught and printed, so the tap then does nothing.
                SubscribeCarModel bean = (SubscribeCarModel) adapter.getItem(position);
                JumpUtils.jump2CarModelActivity(mActivity, bean.getCarSeriesId() + "", bean.getCarSeriesName(), bean.getCarModelId() + "", bean.getCarModelName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 车型对比点击回调
     */
    private CarModelSubsListAdapter.AddOrRemoveListener addOrRemoveListener = new CarModelSubsListAdapter.AddOrRemoveListener() {

        @Override
        public void addChange(SubscribeCarModel currentData) {
            // A null model is ignored; otherwise the model is remembered, an analytics event is
            // sent and the counter is re-read from the database.
            if (currentData != null) {
                selectedList.add(currentData);
                Mofang.onEvent(mActivity, "add_comparation", "我的车库页");
                refreshVs();
            }
        }

        @Override
        public void RemoveChange(SubscribeCarModel currentData) {
            // The subscription record is updated and the comparison row deleted before refreshVs,
            // so the counter shows the lower count.
            if (currentData != null) {
                selectedList.remove(currentData);
                InfoSubsDBManager.getInstance(mActivity).updateSubsCarModel(currentData, 1, false);
                InfoSubsDBManager.getInstance(mActivity).deleteCarModelContrast(currentData);
                refreshVs();
            }

        }
    };

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment, so
     * messages from the loader thread are handled there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // First load: the adapter wraps the shared map, also serves as scroll listener for
                // the pinned header, and gets the compare callback.
                case 0:
                    getMap((List<SubscribeCarModel>) msg.obj);
                    adapter = new CarModelSubsListAdapter<SubscribeCarModel>(
                            mActivity, map);
                    carBrandListView.setAdapter(adapter);
                    carBrandListView.setOnScrollListener(adapter);
                    adapter.setAddOrRemoveListener(addOrRemoveListener);
                    break;
                case 1:
                    // Later loads regroup into the same map object and push it to the existing
                    // adapter.
                    getMap((List<SubscribeCarModel>) msg.obj);
                    adapter.handlerData(map);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 读取数据
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads all subscribed models, newest updateTime first; whether the adapter exists
                // is checked here on the worker thread, which chooses message 0 or 1.
                List<SubscribeCarModel> tempList = InfoSubsDBManager.getInstance(mActivity)
                        .getSubCarModelList(null, null, null, "updateTime desc ");
                if (adapter != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = tempList;
                    handler.obtainMessage();
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = tempList;
                    handler.obtainMessage();
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 按分组整理数据并刷新显示状态
     */
    private void getMap(List<SubscribeCarModel> list) {
        // Clearing first drops sections whose models were removed since the last load. For a list
        // m1("X"), m2("Y"), m3("X"), the first pass yields keys X then Y, and the second yields
        // {X: [m1, m3], Y: [m2]}.
        map.clear();
        try {
            if (list != null) {
                if (list.size() > 0) {
                    LinkedHashMap<String, SubscribeCarModel> linkedHashMap = new LinkedHashMap<String, SubscribeCarModel>();
                    for (SubscribeCarModel subscibeCarModel : list) {
                        // Only the keys of this temporary map are used; a repeated section keeps
                        // its first position because LinkedHashMap keeps insertion order on
                        // re-put.
                        linkedHashMap.put(subscibeCarModel.getSection(), subscibeCarModel);
                    }
                    for (String section : linkedHashMap.keySet()) {
                        ArrayList<SubscribeCarModel> sectionList = new ArrayList<SubscribeCarModel>();
                        // Rescans the whole list for each section, keeping the query's
                        // newest-first order inside each group.
                        for (int i = 0; i < list.size(); i++) {
                            SubscribeCarModel bean = list.get(i);
                            if (section.equals(bean.getSection())) {
                                sectionList.add(bean);
                            }
                        }
                        map.put(section, sectionList);
                        carBrandListView.setVisibility(View.VISIBLE);
                        // After inflation, setVisibility on the ViewStub is applied to the
                        // inflated empty-state view.
                        viewStubNodataModel.setVisibility(View.GONE);
                    }

                } else {
                    carBrandListView.setVisibility(View.GONE);
                    viewStubNodataModel.setVisibility(View.VISIBLE);
                }
                // The tag and counter refresh only for a non-null list; for an empty list the tag
                // shows 0.
                refreshSubs(list.size());
                refreshVs();
            } else {
                carBrandListView.setVisibility(View.GONE);
                viewStubNodataModel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // On an exception the map may be left partly filled and is still what the adapter
            // shows.
            e.printStackTrace();
        }
    }

    /**
     * 删除当前订阅车型数据
     */
    private void removeSubscribe(int position) {
        try {
            // Removes the model from its section list in map, deletes its database row, and bases
            // visibility and the tag on the database count rather than on the map. A section that
            // becomes empty stays in map as an empty list until the next getMap. A model with no
            // section is left untouched.
            SubscribeCarModel subscibeCarModel = (SubscribeCarModel) adapter.getItem(position);
            if (subscibeCarModel != null) {
                String section = subscibeCarModel.getSection();
                if (!TextUtils.isEmpty(section)) {
                    List<SubscribeCarModel> list = map.get(section);
                    if (list != null) {
                        list.remove(subscibeCarModel);
                        InfoSubsDBManager.getInstance(mActivity).deleteSubCarModel(subscibeCarModel);
                        int dbSize = InfoSubsDBManager.getInstance(mActivity).getSubsCarModelSize();
                        if (dbSize > 0) {
                            carBrandListView.setVisibility(View.VISIBLE);
                            viewStubNodataModel.setVisibility(View.GONE);
                        } else {
                            viewStubNodataModel.setVisibility(View.VISIBLE);
                            carBrandListView.setVisibility(View.GONE);
                        }
                        refreshSubs(dbSize);

                        // The adapter gets the edited map again and redraws without a database
                        // reload.
                        adapter.handlerData(map);
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEvent(SubsCarModelUpdateEvent event) {
        // Logs, sends the "collection" analytics event and reloads the list from the database.
        if (event != null) {
            Logs.i(TAG, "SubsCarModelUpdateEvent");
            Mofang.onEvent(mActivity, "collection", "我的收藏");
            loadData();
        }
    }

    public void onEvent(AddToCompareEvent event) {
        // Any non-zero op code passes true for the model id, and 0 passes false; the reload then
        // shows the new state.
        int code = event.getOpCode();
        String id = event.getModelId();
        InfoSubsDBManager.getInstance(mActivity).updateSubsCarModel(id, code != 0);

        loadData();
    }

    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, so the bus stops delivering events to a destroyed
        // fragment.
        BusProvider.getEventBusInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on other screens appear when the user returns.
        loadData();
    }


    @Override
    public void onPause() {
        super.onPause();
    }
}
