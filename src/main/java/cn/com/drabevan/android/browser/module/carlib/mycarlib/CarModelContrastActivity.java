/*
 * Shows the car models queued for comparison, lets the user tick the ones to compare or delete
 * them, and opens the comparison result screen. loadData reads the rows from InfoSubsDBManager on
 * a worker thread and hands them to handler. handler refills list in place and rebuilds
 * selectedList and selectedCount from each model's isSelected flag. list and selectedList are the
 * same objects that CarModelContrastAdapter holds, and the adapter calls back through
 * selectListener and removeListener after it has already changed a model or removed a row. The
 * edit button switches mode between ticking and deleting; deletions wait in deleteList and reach
 * the database only when edit mode is left. An AddCarModelVsEvent from the event bus also triggers
 * a reload.
 */
package cn.com.drabevan.android.browser.module.carlib.mycarlib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.bean.event.AddCarModelVsEvent;
import cn.com.drabevan.android.browser.bean.event.AddToCompareEvent;
import cn.com.drabevan.android.browser.bean.event.SubsCarModelUpdateEvent;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.Logs;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

public class CarModelContrastActivity extends BaseFragmentActivity {
    private static final String TAG = CarModelContrastActivity.class.getSimpleName();
    private Button buttonBack = null;
    private Button buttonEdit = null;
    private TextView textviewChangeCount = null;
    private RelativeLayout rlayoutAddCarmodel = null;
    private TextView textviewVs = null;
    private ListView listView = null;
    private CarModelContrastAdapter adapter = null;
    /**
     * The same object is handed to the adapter as its data, so it is only changed in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<SubscribeCarModel> list = new ArrayList<SubscribeCarModel>();
    /**
     * Also shared with the adapter, which refuses new ticks once this holds 10 models;
     * refreshSelectedView rebuilds it from the isSelected flags, while selectListener adds and
     * removes single models.
     */
    private List<SubscribeCarModel> selectedList = new ArrayList<SubscribeCarModel>();
    /**
     * Models deleted in edit mode; they stay in the database until editOrSave leaves edit mode and
     * writes them.
     */
    private List<SubscribeCarModel> deleteList = new ArrayList<SubscribeCarModel>();
    /**
     * Mirrors the size of selectedList and is shown in textviewChangeCount; startVs needs it above
     * 1.
     */
    private int selectedCount = 0;
    // 0:选择;1:编辑
    private int mode;
    /**************** 消息处理handler ****************/
    private Handler handler = new Handler() {

        // handler is created with the activity on the main thread, so this runs there and may
        // touch views; what 0 is the only message handled, and loadData sends it with the query
        // result.
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    List<SubscribeCarModel> tempList = (List<SubscribeCarModel>) msg.obj;
                    // A null result leaves the rows already on screen unchanged.
                    if (tempList != null) {
                        for (SubscribeCarModel carModel : tempList) {
                            Log.i("lgy", "isSelected==" + carModel.isSelected());
                        }
                        // Refill rather than reassign, because the adapter holds this exact list;
                        // the notify then redraws the rows from the new contents.
                        list.clear();
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();
                        // A selection written earlier by selectListener comes back through the
                        // isSelected flags, so the count survives a reload.
                        refreshSelectedView(list);
                    }
                    break;
                default:
                    ;
            }
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlayout_add_carmodel:
                    addVs();
                    break;
                case R.id.textview_vs:
                    startVs();
                    Mofang.onEvent(CarModelContrastActivity.this, "compare", "车型对比器页");
                    CountUtils.incCounterAsyn(CarModelContrastActivity.this, 122);
                    break;
                case R.id.actionLeftIV:
                    // Back closes the screen and then posts SubsCarModelUpdateEvent to bus
                    // subscribers.
                    CarModelContrastActivity.this.onBackPressed();
                    BusProvider.getEventBusInstance().post(new SubsCarModelUpdateEvent());
                    break;
                case R.id.actionRightIV:
                    editOrSave();
                    break;
            }
        }
    };
    /**
     * Called by the adapter after it has already flipped the model's selected flag, so checked is
     * the new state. Example: with 2 ticked, ticking a third makes selectedCount 3 and appends the
     * model; the new state is written at once with updateCarModelContrast.
     */
    private CarModelContrastAdapter.SelectListener selectListener = new CarModelContrastAdapter.SelectListener() {
        @Override
        public void checked(boolean checked, SubscribeCarModel subscribeCarModel) {
            if (selectedList != null) {
                Log.i("lgy", "isSelected==" + subscribeCarModel.isSelected());
                if (checked) {
                    selectedCount++;
                    selectedList.add(subscribeCarModel);
                } else {
                    selectedCount--;
                    selectedList.remove(subscribeCarModel);
                }
                // Appending "" turns the count into text; setText with a bare int would treat it
                // as a string resource id.
                textviewChangeCount.setText(selectedCount + "");
                //车型选择状态更新
                InfoSubsDBManager.getInstance(CarModelContrastActivity.this.getApplicationContext()).updateCarModelContrast(subscribeCarModel, 1, false);
            }
        }
    };
    /**
     * The adapter has already removed the row from list, which is its data, before calling, so the
     * recount leaves it out. The model is only queued in deleteList and the database is left alone
     * until save. Example: with 3 ticked, deleting a ticked row makes the count 2.
     */
    private CarModelContrastAdapter.RemoveListener removeListener = new CarModelContrastAdapter.RemoveListener() {
        @Override
        public void remove(int position, SubscribeCarModel subscribeCarModel) {
            if (subscribeCarModel != null) {
                refreshSelectedView(list);
                deleteList.add(subscribeCarModel);
            }
        }
    };

    /**
     * Runs on every return to the screen, for example after the car selector closes, so newly
     * added models appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
        Mofang.onResume(this, "车型对比器页");
    }

    @Override
    public void onPause() {
        // updateData has an empty body, so pausing only ends the analytics page.
        updateData();
        super.onPause();
        Mofang.onPause(this);
    }

    /**
     * buttonBack and buttonEdit are assigned here and setListener dereferences them, so this must
     * run first. Registering with the bus here is paired with the unregister in onDestroy.
     */
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_carmodel_contrast);
        BusProvider.getEventBusInstance().register(this);
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText(R.string.car_contrast);
        buttonBack = actionBar.getActionLeftIV();
        buttonEdit = actionBar.getActionRightIV();
        buttonBack.setText(R.string.return_text);
        buttonEdit.setText("编辑");
        buttonBack.setVisibility(View.VISIBLE);
        buttonEdit.setVisibility(View.VISIBLE);
    }

    @Override
    protected void findViewById() {
        textviewChangeCount = (TextView) findViewById(R.id.textview_change_count);
        textviewVs = (TextView) findViewById(R.id.textview_vs);
        listView = (ListView) findViewById(R.id.listView);
        rlayoutAddCarmodel = (RelativeLayout) findViewById(R.id.rlayout_add_carmodel);
    }

    @Override
    protected void setListener() {
        buttonBack.setOnClickListener(onClickListener);
        buttonEdit.setOnClickListener(onClickListener);
        textviewVs.setOnClickListener(onClickListener);
        rlayoutAddCarmodel.setOnClickListener(onClickListener);
    }

    /**
     * The adapter receives list and selectedList themselves, not copies, and starts in type 0
     * (ticking); mode is set to match.
     */
    @Override
    protected void init() {
        adapter = new CarModelContrastAdapter(getApplicationContext(), list, selectedList);
        adapter.setType(0);
        listView.setAdapter(adapter);
        adapter.setSelectListener(selectListener);
        adapter.setRemoveListener(removeListener);
        loadData();
        mode = 0;
    }

    /**
     * Each call starts its own thread, so the database query does not block the UI thread; the
     * result is applied only inside handler.
     */
    private void loadData() {
        //加载的业务数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SubscribeCarModel> tempList = InfoSubsDBManager.getInstance(getApplicationContext()).getCarModelContrastList(null, null, null, null);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = tempList;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void updateData() {
    }

    /**
     * 计算和刷新选择框状态
     *
     * @param list
     */
    private void refreshSelectedView(List<SubscribeCarModel> list) {
        // Example: flags true, false, true, false give a selectedList of two models and a count of
        // 2. Clearing first prevents duplicates when selectListener has already added models.
        int selectedNum = 0;
        selectedList.clear();
        for (SubscribeCarModel bean : list) {
            if (bean.isSelected()) {
                selectedNum++;
                selectedList.add(bean);
            }
        }
        selectedCount = selectedNum;
        textviewChangeCount.setText(selectedCount + "");
    }

    /**
     * 添加对比
     */
    private void addVs() {
        // The selector is started without waiting for a result; additions show up through onResume
        // and the AddCarModelVsEvent handler.
        Mofang.onEvent(this, "add_comparation", "车型对比器页");

        Bundle bundle = new Bundle();
        bundle.putString("title", "选择车型");
        bundle.putInt("mode", 3);
        IntentUtils.startActivity(this, CarSelectorActivity.class, bundle);
    }

    /**
     * 编辑状态切换
     */
    private void editOrSave() {
        // Entering edit mode disables add and compare, and type 1 makes every row show its delete
        // button instead of the checkbox.
        if (mode == 0) {
            buttonEdit.setText("保存");
            setOnclickEnable(false);
            adapter.setType(1);
            mode = 1;
            adapter.notifyDataSetChanged();

        } else {
            // Leaving edit mode is the save step.
            buttonEdit.setText("编辑");
            setOnclickEnable(true);
            mode = 0;
            adapter.setType(0);
            adapter.notifyDataSetChanged();
            /**** 保存到数据库中 ****/
            for (SubscribeCarModel bean : deleteList) {
                // Each queued model has its addVs flag cleared and saved on its subscription row
                // before its contrast row is deleted; the queue is then emptied so a later save
                // does not repeat these writes.
                bean.setAddVs(false);
                InfoSubsDBManager.getInstance(getApplicationContext()).updateSubsCarModel(bean, 1);
                InfoSubsDBManager.getInstance(getApplicationContext()).deleteCarModelContrast(bean);
            }
            deleteList.clear();
            // Posted once per save, even when nothing was deleted.
            BusProvider.getEventBusInstance().post(new AddToCompareEvent(0));
        }
    }

    private void setOnclickEnable(boolean flag) {
        // Only clickability changes; the listeners stay attached, so re-enabling needs no
        // rebinding.
        if (flag) {
            rlayoutAddCarmodel.setClickable(true);
            textviewVs.setClickable(true);
        } else {
            rlayoutAddCarmodel.setClickable(false);
            textviewVs.setClickable(false);
        }
    }

    /**
     * VS对比结果
     */
    private void startVs() {
        try {
            // At least two ticked models are required; with 0 or 1 a toast is shown instead.
            // Exceptions from starting the activity are caught and only printed.
            if (selectedCount > 1) {
                Intent intent = new Intent(getApplicationContext(), CarModelContrastResultActivity.class);
                intent.putExtra("ids", getCarModelIds(selectedList));
                IntentUtils.startActivity(this, intent);
            } else {
                Toast.makeText(getApplicationContext(), R.string.add_selection_txt, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the model ids with commas and no trailing separator. Example: ids 11, 22 and 33 give
     * "11,22,33"; a null or empty list gives an empty string.
     */
    private String getCarModelIds(List<SubscribeCarModel> selectedList) {
        String ids = "";
        if (selectedList != null && selectedList.size() > 0) {
            for (int i = 0; i < selectedList.size(); i++) {
                SubscribeCarModel bean = selectedList.get(i);
                if (bean != null) {
                    if (i == selectedList.size() - 1) {
                        ids += bean.getCarModelId();
                    } else {
                        ids += bean.getCarModelId() + ",";
                    }
                }
            }
        }
        Logs.i(TAG, ids);
        return ids;
    }

    /**
     * Called through the event bus registration made in loadViewLayout; reloads the list and
     * reposts AddToCompareEvent(1) with the same model id.
     */
    public void onEvent(AddCarModelVsEvent event) {
        if (event != null) {
            //更新列表数据
            loadData();
            BusProvider.getEventBusInstance().post(new AddToCompareEvent(1, event.getModelId()));
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with loadViewLayout so the bus stops calling onEvent on a destroyed
        // activity.
        super.onDestroy();
        BusProvider.getEventBusInstance().unregister(this);
    }
}
