/*
 * Runs a picker that walks from a brand list through sliding layers of car series and car models,
 * plus a layer of locally saved series and models. On load it counts saved series and models on a
 * background thread, then reads brands from the internal file "brand.config" and builds the
 * indexed brand list, adding pseudo-brand rows according to option. Brand, series, saved and model
 * taps share the fields option, brand, carSerial, carSeriesId, carSeriesName and the have-saved
 * flags, which each step sets before the next reads them. A final tap either posts a result on the
 * event bus and finishes the activity, or writes a saved or comparison entry through
 * InfoSubsDBManager. Database reads run on plain threads and return through Handlers carrying
 * message codes 189, 190 and 191.
 */
package cn.com.drabevan.android.browser.module.carlib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Brand;
import cn.com.drabevan.android.browser.bean.BrandItem;
import cn.com.drabevan.android.browser.bean.BrandList;
import cn.com.drabevan.android.browser.bean.CarModel;
import cn.com.drabevan.android.browser.bean.CarserialList;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.bean.SubscribeCarSeries;
import cn.com.drabevan.android.browser.bean.event.AddCarModelVsEvent;
import cn.com.drabevan.android.browser.bean.event.SubsCarModelUpdateEvent;
import cn.com.drabevan.android.browser.bean.event.SubsCarSeriesUpdateEvent;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.base.BasePinnedHeaderAdapter;
import cn.com.drabevan.android.browser.module.carlib.hotsalelist.HotSaleActivity;
import cn.com.drabevan.android.browser.module.carlib.mycarlib.MycarlibActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.FancyIndexer;
import cn.com.drabevan.android.browser.widget.sectionlist.SlidingLayer;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.ArrayUtils;
import cn.com.fentara.android.browser.utils.AsyncResonseHandler;
import cn.com.fentara.android.browser.utils.InternalStorageUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the shared car library fragment and answers the selector activity's back key through
 * back().
 */
public class CarModelSelectFragment extends CarLibFragment implements CarSelectorActivity.CarModelBackListener {

    private static final String TAG = CarModelSelectFragment.class.getSimpleName();
    /**
     * Default header text; onCreate replaces it with the "title" argument whenever arguments
     * exist.
     */
    private String name = "选择车型";
    /**
     * Read from arguments and checked only in addCarModelContrast, to choose the database call and
     * whether success or failure toasts appear.
     */
    private int fromType = 0;// 0:车型对比 -1：车型新增
    /**
     * Built in excuteCarSerialItemClick as series name, kind and adapter section joined by "/",
     * then stored on every saved or comparison model bean.
     */
    private String subscibeCarModelSection;
    /**
     * Cleared and refilled from the database by each background loader before use.
     */
    private List<SubscribeCarSeries> listSubSeriesData = new ArrayList<SubscribeCarSeries>();
    /**
     * Receives the saved model rows each time getAllSubModel runs.
     */
    private List<SubscribeCarModel> listSubModelData = new ArrayList<SubscribeCarModel>();
    /**
     * Set true by getAllSubModel when the database returns at least one saved model; handler 190
     * uses it to choose between the list and the no-data hint.
     */
    private boolean isHaveSubModel = false;
    /**
     * True while the model layer shows saved models, so a model tap copies that item's own series
     * name and id onto carSerial instead of keeping the series that was tapped earlier.
     */
    private boolean isClickSubList = false;
    //收藏的车型
    public final static String SUB_TYPE_ALL = "收藏的车型";
    //收藏的车系
    public final static String SUB_TYPE_SERIES = "收藏的车系";
    /**
     * Set by getSubCarSeriesListCount; an empty state is shown when this and haveSubCarmodel are
     * both false, or when this is false in options 6 and 7.
     */
    private boolean haveSubCarsersies = false;
    /**
     * Set by getSubCarmodelListCount; decides whether the saved layer gets an "all saved models"
     * header row, which shifts every later row by one.
     */
    private boolean haveSubCarmodel = false;
    /**
     * Held as a string because it is placed into the model URL and later parsed back with
     * Long.parseLong for the beans; it always comes from String.valueOf of a series id.
     */
    private String carSeriesId;
    private String carSeriesName;
    private LinearLayout modelHeaderLayout;
    private LinearLayout seriesHeaderLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt gives 0 for a missing key, so without "mode" the fragment behaves as
        // option 0 and without "fromType" as comparison mode.
        if (getArguments() != null) {
            option = getArguments().getInt("mode");
            name = getArguments().getString("title");
            fromType = getArguments().getInt("fromType");
        }
        needMark = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (title != null) {
            title.setText(name);
        }
        if (option == 5) {
        }
        // Only option 7 sends series taps to carseriesItemClickListener, which returns the series
        // directly instead of opening the model layer.
        if (option == 7 && carSerialListview != null) {
            Log.v("jinlaile:","jinlaile ");
            carSerialListview.setOnItemClickListener(carseriesItemClickListener);
        }
        // The saved list always uses this fragment's handler, so both the "all saved models"
        // header and saved series rows are handled here.
        subListView.setOnItemClickListener(subItemClickListener);
        if (carModelListview != null) {
            carModelListview.setOnItemClickListener(modelItemClickListener);
            // Keeps the dimming mark in step with the model layer: shown while it opens or is
            // open, hidden while it closes or is closed.
            carModelSlidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
                @Override
                public void onOpened() {
                    carModeMark.setVisibility(View.VISIBLE);
                }

                @Override
                public void onOpen() {
                    carModeMark.setVisibility(View.VISIBLE);
                }

                @Override
                public void onClosed() {
                    carModeMark.setVisibility(View.GONE);
                }

                @Override
                public void onClose() {
                    carModeMark.setVisibility(View.GONE);
                }
            });
        }
        if (mFancyIndexer != null) {
            mFancyIndexer.setOnTouchLetterChangedListener(new FancyIndexer.OnTouchLetterChangedListener() {
                @Override
                public void onTouchLetterChanged(String letter, int index) {
                    if (alphabetPositionMap != null) {
                        // alphabetPositionMap holds each section's first item offset among brand
                        // items; adding the header count turns it into a ListView position.
                        // Example: section "B" starting at item 4 with one header view scrolls to
                        // position 5.
                        int pos = alphabetPositionMap.get(letter) + brandListView.getHeaderViewsCount();
                        brandListView.setSelection(pos);
                    }
                }

                @Override
                public void onTouchActionUp(String letter) {
                    showLetter(letter);
                }
            });
        }
    }

    protected void showLetter(String letter) {
        tv_index_center.setVisibility(View.VISIBLE);
        tv_index_center.setText(letter);
        // Dropping every pending callback restarts the timer, so during fast letter changes the
        // centre letter stays until 2000 ms after the last release.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_index_center.setVisibility(View.GONE);
            }
        }, 2000);

    }

    private AdapterView.OnItemClickListener carseriesItemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            carseriesItemClickListenerOnly(parent, view, position, id);
        }
    };
    /**
     * Used both by the option 7 series list and by saved-list taps in options 6 and 7; an
     * out-of-range position does nothing and leaves the activity open.
     */
    private void carseriesItemClickListenerOnly(AdapterView<?> parent, View view, int position, long id) {
        if (carSerialItems != null && carSerialItems.size() > position) {
            carSerial = carSerialItems.get(position);
            // Option 6 wants the bare series item on the bus; every other option gets the brand
            // carrying that series as its current one.
            if(option==6){
                if (carSerial != null) {
                    BusProvider.getEventBusInstance().post(carSerial);
                }
            }else {
                if (carSerial != null) {
                    brand.setCurrCarserial(carSerial);
                    System.out.println("brand:" + brand);
                    BusProvider.getEventBusInstance().post(brand);
                }
            }

            mActivity.finish();
        }
    }
    /**
     * Copies the tapped model and the current series context (id, name, section label) into a
     * saved-model bean and writes it with updateSubsCarModel(bean, 0, true).
     */
    private void addSubsCarModel(CarModel.CarModelItem item) {
        SubscribeCarModel bean = new SubscribeCarModel();
        bean.setCarModelId(item.getId());
        bean.setCarModelName(item.getTitle());
        bean.setTitle(item.getTitle());
        bean.setLogo(item.getPhoto());
        bean.setPrice(item.getPrice());
        bean.setMinPrice(item.getMinPrice());
        bean.setVendorPrice(item.getVendorPrice());
        bean.setConfig(item.getConfig());
        bean.setStatus(item.getStatus());
        bean.setSection(subscibeCarModelSection);
        // Debug log of some model fields under the tag "xsd"; it has no effect on what is saved.
        Log.d("xsd", item.getPl() + "," + item.getRjBzzw() + "," + item.getConfig()+","+item.getTitle()+","+item.getIntroduce());
        // Left unset when no series has been chosen yet, so the bean keeps its default series id.
        if(!TextUtils.isEmpty(carSeriesId)){
            bean.setCarSeriesId(Long.parseLong(carSeriesId));
        }
        bean.setCarSeriesName(carSeriesName);
        int code = InfoSubsDBManager.getInstance(mActivity).updateSubsCarModel(bean, 0, true);
        // Only result code 2 closes the picker; the update event below is posted for every code so
        // listening screens can reload their saved models.
        if (code == 2) mActivity.finish();
        BusProvider.getEventBusInstance().post(new SubsCarModelUpdateEvent());
    }

    /**
     * Builds the same bean as addSubsCarModel but without the model name and with addVs set, then
     * writes it to the comparison table in a way that depends on fromType.
     */
    private void addCarModelContrast(CarModel.CarModelItem item) {
        SubscribeCarModel bean = new SubscribeCarModel();
        bean.setCarModelId(item.getId());
        bean.setTitle(item.getTitle());
        bean.setLogo(item.getPhoto());
        bean.setPrice(item.getPrice());
        bean.setMinPrice(item.getMinPrice());
        bean.setVendorPrice(item.getVendorPrice());
        bean.setConfig(item.getConfig());
        bean.setStatus(item.getStatus());
        bean.setSection(subscibeCarModelSection);
        if(!TextUtils.isEmpty(carSeriesId)){
            bean.setCarSeriesId(Long.parseLong(carSeriesId));
        }
        bean.setCarSeriesName(carSeriesName);
        bean.setAddVs(true);
        // Stays -1 when fromType is neither 0 nor -1, or when the model is already in comparison,
        // so the success branch below is skipped.
        int code = -1;
        if (fromType == 0) {
            //车型对比使用的beanType为0
            code = InfoSubsDBManager.getInstance(mActivity).updateCarModelContrast(bean, 0, true);
        } else if (fromType == -1) {
            //判断是否已加入对比
            if (InfoSubsDBManager.getInstance(mActivity).isCarModelContrastSelected(item.getId() + "")) {
                // Already-selected models only get a toast; nothing is written and the picker
                // stays open.
                Toast.makeText(mActivity, R.string.carmodel_added_txt, Toast.LENGTH_SHORT).show();
            } else {
                bean.setSelected(true);
                //车型新增使用的beanType为1，selcted为true
                code = InfoSubsDBManager.getInstance(mActivity).updateCarModelContrast(bean, 1, false);
            }
        }
        // Codes 1 and 2 both count as success: the picker closes and an AddCarModelVsEvent with
        // the model id is posted, e.g. model id 1234 gives setModelId("1234").
        if (code == 2 || code == 1) {
            //提示车型新增成功
            if (fromType == -1) {
                Toast.makeText(mActivity, R.string.carmodel_add_done_txt, Toast.LENGTH_SHORT).show();
            }
            mActivity.finish();
            AddCarModelVsEvent event = new AddCarModelVsEvent();
            event.setModelId("" + bean.getCarModelId());
            BusProvider.getEventBusInstance().post(event);
        } else if (code == 3 && fromType == -1) {
            Toast.makeText(mActivity, R.string.carmodel_add_failure_txt, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void excuteBrandItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (brands != null && position < brands.size()) {
            brand = brands.get(position);
            if (brand != null) {
                String name = brand.getName();
                if (name != null && name.equals(mActivity.getString(R.string.hot_sale))) {
                    //热销车型tab
                    Intent intent = new Intent();
                    intent.setClass(mActivity, HotSaleActivity.class);
                    startActivity(intent);
                } else if (name != null && name.equals("??????")) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, MycarlibActivity.class);
                    intent.putExtra("needMark", true);
                    startActivity(intent);
                    Mofang.onEvent(mActivity, "favorite", "车型库页");
                } else if (name != null && name.equals(mActivity.getString(R.string.all_brand))) {
                    // The all-brands pseudo row is posted as the result and carries no series.
                    if (brand != null) {
                        BusProvider.getEventBusInstance().post(brand);
                    }
                    mActivity.finish();
                } else if(name !=null && name.equals(mActivity.getString(R.string.all_subscibe))){
                    // The series layer is closed without animation first so the saved layer opens
                    // alone; getSubList then fills it from the database.
                    if (carSerialSlidingLayer.isOpened()) {
                        carSerialSlidingLayer.closeLayer(false);
                    }
                    if (!carSubSlidingLayer.isOpened()) {
                        carSubSlidingLayer.openLayer(true);
                    }
                    getSubList();
                }else {
                    // Highlights the row and swaps the saved layer for the series layer;
                    // Env.carSerialLayerOpend records that the series layer has been opened.
                    brandListAdapter.setSelectedPosition(position);
                    brandListAdapter.notifyDataSetInvalidated();
                    if (carSubSlidingLayer.isOpened()) {
                        carSubSlidingLayer.closeLayer(false);
                    }
                    if (!carSerialSlidingLayer.isOpened()) {
                        carSerialSlidingLayer.openLayer(true);
                        Env.carSerialLayerOpend = true;
                    }
                    brandId = String.valueOf(brand.getId());
                    // Example: brand id 12 gives car_serial_list followed by "brandId=12&type=1".
                    carSerialUrl = HttpURLs.car_serial_list + "brandId=" + brandId + "&type=1";
                    // Empties the previous brand's series and reattaches the adapter so old
                    // entries are not visible while the new request loads.
                    if (carSerialMaps != null && carSerialsListAdapter != null) {
                        carSerialMaps.clear();
                        carSerialsListAdapter.setCarSerialList(carSerialMaps);
                        carSerialListview.setAdapter(carSerialsListAdapter);
                    }
                    setWhiteMaskShow(carSerialExcepitonView);
                    // Each new brand starts on the in-sale tab, and the request below uses that
                    // in-sale flag.
                    inSaleButton.setChecked(true);
                    inSaleType = true;
                    currViewId = inSaleButton.getId();
                    carSerialProgress.setVisibility(View.VISIBLE);
                    Log.v("ly", "carSerialUrl :" + carSerialUrl);
                    getCarSerials(carSerialUrl, inSaleType, false);
                }
            }

        }
    }

    @Override
    protected void excuteCarSerialItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (carSerialItems != null && carSerialItems.size() > position) {
            carSerial = carSerialItems.get(position);
            if (carSerial != null) {
                brand.setCurrCarserial(carSerial);
                // The adapter section title becomes the last part of subscibeCarModelSection, e.g.
                // name "X", kind "SUV", section "S" gives "X/SUV/S".
                String section = carSerialsListAdapter.getSection(position);
                carSeriesName = carSerial.getName();
                subscibeCarModelSection = carSeriesName + "/" + carSerial.getKind() + "/" + section;
                carSeriesId = String.valueOf(carSerial.getId());
                // The model URL is the series template formatted with the series id, plus the id
                // of the currently selected city as areaId.
                carModelUrl = String.format(HttpURLs.car_model_list, carSeriesId) + "areaId="
                        + SelectedConfig.getCurCity(mActivity).getId();
                // Because && binds tighter than ||, this branch runs for any option other than 5,
                // 0, 1 and 3, or for any option when the model layer is already open.
                if (option != 5 && option != 0 && option != 1 && option != 3
                        || carModelSlidingLayer.isOpened()) {
                    if(option == 6){
                        if (carSerialItems.get(position) != null) {
                            BusProvider.getEventBusInstance().post(carSerialItems.get(position));
                        }
                        mActivity.finish();
                    } else {
                        SubscribeCarSeries bean = new SubscribeCarSeries();
                        bean.setCarSeriesId(carSerial.getId());
                        bean.setCarSeriesName(carSerial.getName());
                        bean.setLogo(carSerial.getPhoto());
                        bean.setKind(carSerial.getKind());
                        bean.setPriceRange(carSerial.getPriceRange());//车系价格range
                        // The series update event is posted before the database write, so
                        // listeners may reload before the row exists.
                        BusProvider.getEventBusInstance().post(new SubsCarSeriesUpdateEvent());
                        int code = InfoSubsDBManager.getInstance(mActivity).updateSubsCarSeries(bean);
                        if (code == 2) mActivity.finish();
                    }
                } else if (position == 0 && option == 5) {
                    carSerial.setId(-1);
                    brand.setCurrCarserial(carSerial);
                    BusProvider.getEventBusInstance().post(brand);
                    getActivity().finish();
                } else {
                    // Options 0, 1, 3 and 5 (beyond row 0) continue to the model layer, which
                    // shows progress and the white mask until getCarModel finishes.
                    carModelSlidingLayer.openLayer(true);
                    carModeMark.setVisibility(View.VISIBLE);
                    carModelProgress.setVisibility(View.VISIBLE);
                    setWhiteMaskShow(carModeExcepitonView);
                    getCarModel(carModelUrl, false);
                }
            }
        }
    }

    /**
     * The saved-list version of excuteCarSerialItemClick: the position indexes carSerialItems as
     * filled by getSubSeriesData, subscibeCarModelSection is left as it was, no update event is
     * posted and there is no option 5 first-row case.
     */
    protected void excuteCarSerialItemClickOnSub(AdapterView<?> parent, View view, int position, long id) {
        if (carSerialItems != null && carSerialItems.size() > position) {
            carSerial = carSerialItems.get(position);
            if (carSerial != null) {
                brand.setCurrCarserial(carSerial);
                carSeriesName = carSerial.getName();
                carSeriesId = String.valueOf(carSerial.getId());
                carModelUrl = String.format(HttpURLs.car_model_list, carSeriesId) + "areaId="
                        + SelectedConfig.getCurCity(mActivity).getId();
                if (option != 5 && option != 0 && option != 1 && option != 3
                        || carModelSlidingLayer.isOpened()) {
                    if(option == 6){
                        if (carSerialItems.get(position) != null) {
                            BusProvider.getEventBusInstance().post(carSerialItems.get(position));
                        }
                        mActivity.finish();
                    } else {
                        SubscribeCarSeries bean = new SubscribeCarSeries();
                        bean.setCarSeriesId(carSerial.getId());
                        bean.setCarSeriesName(carSerial.getName());
                        bean.setLogo(carSerial.getPhoto());
                        bean.setKind(carSerial.getKind());
                        bean.setPriceRange(carSerial.getPriceRange());//车系价格range
                        int code = InfoSubsDBManager.getInstance(mActivity).updateSubsCarSeries(bean);
                        if (code == 2) mActivity.finish();
                    }
                } else {
                    // The saved layer is closed so the model layer opens over the brand list
                    // instead of over the saved list.
                    if (carSubSlidingLayer != null && carSubSlidingLayer.isOpened()) {
                        carSubSlidingLayer.closeLayer(false);
                    }
                    carModelSlidingLayer.openLayer(true);
                    carModeMark.setVisibility(View.VISIBLE);
                    carModelProgress.setVisibility(View.VISIBLE);
                    setWhiteMaskShow(carModeExcepitonView);
                    getCarModel(carModelUrl, false);
                }
            }
        }
    }

    /**
     * Maps saved-list rows to actions; when option is neither 6 nor 7 and saved models exist, row
     * 0 is the "all saved models" header and every series row is shifted down by one.
     */
    AdapterView.OnItemClickListener subItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                if (option != 7 && option != 6){
                    if (haveSubCarmodel) {
                        // A blank series item gives modelItemClickListener a non-null carSerial,
                        // which it then fills from the tapped saved model.
                        carSerial = new CarserialList.CarSerialItem();
                        getAllSubModel();
                    } else {
                        excuteCarSerialItemClickOnSub(parent, view, position, id);
                    }
                }else{
                    if(carSerialListview!=null){
                        carseriesItemClickListenerOnly(parent, view, position, id);
                    }
                }
            } else {
                if (option != 7 && option != 6){
                    // Removes the header offset: with saved models present, row 3 maps to
                    // carSerialItems index 2; without them, row 3 maps to index 3.
                    excuteCarSerialItemClickOnSub(parent, view, haveSubCarmodel ? position - 1 : position, id);
                }else{
                    if(carSerialListview!=null){
                        Log.v("jinlaile:","jinlaile ");
                        carseriesItemClickListenerOnly(parent, view, position, id);
                    }
                }
            }
        }
    };
    private AdapterView.OnItemClickListener modelItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (carModelItems != null && carModelItems.size() > position) {
                CarModel.CarModelItem item = carModelItems.get(position);
                // The chosen model rides on carSerial, which in turn rides on brand when a result
                // is posted.
                carSerial.setCurrCarModel(item);
                if(isClickSubList){
                    carSerial.setName(item.getCarSeriesName());
                    carSerial.setId(item.getCarSeriesId());
                }

                // Options 0 and 5 post the brand with the current series and model and close; 1
                // saves the model; 3 adds it to comparison; any other option only records the
                // model.
                if (option == 0) {
                    if (brand != null) {
                        brand.setCurrCarserial(carSerial);
                        BusProvider.getEventBusInstance().post(brand);
                    }
                    mActivity.finish();
                } else if (1 == option) {
                    addSubsCarModel(item);
                } else if (3 == option) {
                    if (carSerial != null) {
                        // Refreshes carSeriesId from carSerial, which matters after a saved-model
                        // tap because isClickSubList has just given carSerial the item's own
                        // series id.
                        carSeriesId = carSerial.getId() + "";
                    }
                    addCarModelContrast(item);
                } else if (5 == option) {
                    if (brand != null) {
                        brand.setCurrCarserial(carSerial);
                        BusProvider.getEventBusInstance().post(brand);
                    }
                    mActivity.finish();
                }
            }
        }
    };
    /**
     * Created without a Looper argument, so it uses the looper of the thread that creates the
     * fragment and the UI changes in handleMessage run there, not on the loader thread.
     */
    private Handler subListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 189:
                    carSubProgress.setVisibility(View.INVISIBLE);
                    LinkedHashMap<String, List<SubscribeCarSeries>> tempLists = (LinkedHashMap<String, List<SubscribeCarSeries>>) msg.obj;
                    // Nothing saved at all, or no saved series in options 6 and 7 (which only pick
                    // series), shows the no-saved image and hint instead of the list.
                    if (!haveSubCarmodel && !haveSubCarsersies) {
                        subListView.setVisibility(View.GONE);
                        carSubExceptionView.setEnableVisibile(true);
                        carSubExceptionView.setExcepitonIV(R.drawable.app_excepiton_img);
                        carSubExceptionView.setCustomHit(getResources()
                                .getString(R.string.no_sub));
                    }  else  if(!haveSubCarsersies && (option == 7 || option == 6)){
                        subListView.setVisibility(View.GONE);
                        carSubExceptionView.setEnableVisibile(true);
                        carSubExceptionView.setExcepitonIV(R.drawable.app_excepiton_img);
                        carSubExceptionView.setCustomHit(getResources()
                                .getString(R.string.no_sub));
                    } else {
                        carSubsListAdapter = new CarSubsListAdapter<SubscribeCarSeries>(mActivity,
                                tempLists);
                        // The header flag must match getSubSeriesData, which adds the "all saved
                        // models" section only for options other than 6 and 7 when saved models
                        // exist.
                        if(option != 7 && option != 6){
                            if (haveSubCarmodel) {
                                carSubsListAdapter.setIsHaveAllSub(true);
                            } else {
                                carSubsListAdapter.setIsHaveAllSub(false);
                            }
                        }else{
                            carSubsListAdapter.setIsHaveAllSub(false);
                        }
                        carSubsListAdapter.setmMap(tempLists);
                        subListView.setAdapter(carSubsListAdapter);
                        carSubsListAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    /**
     * Receives code 190 from getAllSubModel and shows the saved models from the shared
     * carModelMaps field, which is the same map the message carries.
     */
    private Handler subModelListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 190:
                    carModelProgress.setVisibility(View.GONE);
                    if (isHaveSubModel) {
                        carModelProgress.setVisibility(View.GONE);
                        carModeExcepitonView.setEnableVisibile(false);
                        carModelListAdapter = new CarModelListAdapter<CarModel.CarModelItem>(mActivity,
                                carModelMaps);
                        carModelListview.setOnScrollListener(carModelListAdapter);
                        carModelListview.setAdapter(carModelListAdapter);
                        // Marks the model layer as showing saved models so a model tap takes its
                        // series from the item.
                        isClickSubList = true;
                    } else {
                        carModelProgress.setVisibility(View.GONE);
                        carModeExcepitonView.setNoDataDefaultHit();
                    }
                    break;
            }
        }
    };


    /**
     * Receives code 191 once both saved counts are known, so the brand list is built only after
     * the have-saved flags are set.
     */
    private Handler subCarCountHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 191:
                    getBrandList();
                    break;
            }
        }
    };

    @Override
    protected void getBrandLists() {
        // The base class's brand-loading hook is sent through the count step first, which ends in
        // getBrandList.
        initSubCarCount();
    }

    private void getBrandList() {
        carBrandProgress.setVisibility(View.VISIBLE);
        // Reads the brand JSON from app storage asynchronously; if parsing throws, the exception
        // is printed and the progress indicator stays visible.
        InternalStorageUtils.asynReadInternalFile(mActivity, "brand.config", new AsyncResonseHandler() {

            @Override
            protected void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    Gson gson = new Gson();
                    Brand brand = gson.fromJson(content.trim(), new TypeToken<Brand>() {
                    }.getType());
                    List<BrandList> brandList = brand.getSections();
                    // brands (flat) and brandMpas (by section) are filled in the same order, so a
                    // flat tap position and the indexed sections describe the same rows.
                    brands = new ArrayList<BrandItem>();
                    brandMpas = new LinkedHashMap<String, List<BrandItem>>();
                    // Option 5 puts a saved row and an all-brands row before the real sections;
                    // options 0, 3, 6 and 7 put only the saved row; other options get no pseudo
                    // rows.
                    if (5 == option && mActivity != null) {
                        addSubItem();
                        List<BrandItem> allBrand = new ArrayList<BrandItem>();
                        BrandItem hotSale = new BrandItem();
                        hotSale.setName(mActivity.getString(R.string.all_brand));
                        hotSale.setLogoResource(R.drawable.all_brand_icon);
                        allBrand.add(hotSale);
                        brandMpas.put(mActivity.getString(R.string.all_brand), allBrand);
                        brands.addAll(allBrand);
                    } else if ((option == 0 ||
                            3 == option
                            || 7 == option
                            || 6 == option) && mActivity != null) {
                        if (7 != option
                                && 6 != option) {
                            addSubItem();
                        } else {
                            addSubItem();
                        }

                    }
                    int brandListLength = brandList.size();
                    String[] constChar = new String[brandListLength];
                    // Each parsed section adds its brands under its index key, and constChar
                    // collects those keys in order for the side indexer.
                    for (int i = 0; i < brandListLength; i++) {
                        List<BrandItem> bandItems = brandList.get(i).getBrands();
                        brands.addAll(bandItems);
                        brandMpas.put(brandList.get(i).getIndex(), bandItems);
                        constChar[i] = brandList.get(i).getIndex();
                    }
                    carBrandProgress.setVisibility(View.GONE);
                    brandListAdapter = new CarBrandListAdapter<BrandItem>(mActivity,
                            brandMpas, brandListView, mFancyIndexer, constChar, option, 20, 20);
                    // Scrolling the brand list closes any open series or saved layer.
                    brandListAdapter.setScrollListViewListener(new BasePinnedHeaderAdapter.ScrollListViewListener() {
                        @Override
                        public void onScroll() {
                            if (carSerialSlidingLayer != null && carSerialSlidingLayer.isOpened()) {
                                carSerialSlidingLayer.closeLayer(true);
                            }
                            if (carSubSlidingLayer != null && carSubSlidingLayer.isOpened()) {
                                carSubSlidingLayer.closeLayer(true);
                            }
                        }
                    });
                    brandListView.setOnScrollListener(brandListAdapter);
                    brandListView.setAdapter(brandListAdapter);
                    // Section offsets are computed last, after every pseudo and real section is in
                    // brandMpas.
                    handlerData(brandMpas);// 为右方索引提供数据
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }
    /**
     * Adds one pseudo brand named by the all_subscibe string to both the map and the flat list;
     * excuteBrandItemClick matches that name to open the saved layer.
     */
    private void addSubItem() {
        List<BrandItem> subItem = new ArrayList<BrandItem>();
        BrandItem sub = new BrandItem();
        sub.setName(mActivity.getString(R.string.all_subscibe));
        sub.setLogoResource(R.drawable.all_brand_icon);
        subItem.add(sub);
        brandMpas.put(mActivity.getString(R.string.all_subscibe), subItem);
        brands.addAll(subItem);
    }
    /**
     * Walks the sections in insertion order and records each one's starting item offset. Example:
     * sections of sizes 1, 3 and 5 start at 0, 1 and 4.
     */
    private void handlerData(LinkedHashMap<String, List<BrandItem>> brandMpas) {
        sections = new ArrayList<String>();
        sectionPositons = new ArrayList<Integer>();
        if (brandMpas != null && brandMpas.size() > 0) {
            for (Map.Entry<String, List<BrandItem>> entry : brandMpas.entrySet()) {
                sections.add(entry.getKey());
            }
            int position = 0;
            if (sections != null && sections.size() > 0) {
                alphabetPositionMap = new HashMap<String, Integer>();
                int sectionSize = sections.size();
                for (int i = 0; i < sectionSize; i++) {
                    alphabetPositionMap.put(sections.get(i), position);
                    sectionPositons.add(position);
                    position += brandMpas
                            .get(sections.get(i)).size();
                }
            }
        }
    }

    @Override
    protected void getCarModel(String url, final boolean isClickExceptioView) {
        Log.v("ly","url :"+url);
        OkHttpUtils.getGson(url, true, new GsonHttpHandler<CarModel>(CarModel.class) {
            @Override
            public void onSuccess(CarModel carModel) {
                if (carModel != null) {
                    carModelItems = new ArrayList<CarModel.CarModelItem>();
                    List<CarModel.CarModelSection> carModelSections = carModel.getSections();
                    carModelMaps = new LinkedHashMap<String, List<CarModel.CarModelItem>>();
                    // For option 5 a synthetic "全部车型" row with id -1 is put first, so it stays
                    // first in the insertion-ordered map.
                    if (5 == option) {
                        List<CarModel.CarModelItem> models = new ArrayList<CarModel.CarModelItem>();
                        CarModel.CarModelItem modelItem = new CarModel.CarModelItem();
                        modelItem.setTitle("全部车型");
                        modelItem.setId(-1);
                        models.add(modelItem);
                        carModelMaps.put("全部车型", models);
                    }
                    if (carModelSections != null) {
                        for (CarModel.CarModelSection carModelSection : carModelSections) {
                            List<CarModel.CarModelItem> models = carModelSection.getData();
                            // Sections sharing a title are merged by appending, so the map keeps
                            // one entry per title in first-seen order.
                            if (carModelMaps.containsKey(carModelSection.getTitle())) {
                                carModelMaps.get(carModelSection.getTitle()).addAll(models);
                            } else {
                                carModelMaps.put(carModelSection.getTitle(), models);
                            }
                        }
                        // carModelItems is flattened in map order, which keeps a list position
                        // equal to the model's index for modelItemClickListener.
                        for (String str : carModelMaps.keySet()) {
                            carModelItems.addAll(carModelMaps
                                    .get(str));
                        }
                    }
                    if (carModelItems != null && carModelItems.size() > 0) {
                        carModelProgress.setVisibility(View.GONE);
                        carModeExcepitonView.setEnableVisibile(false);
                        carModelListAdapter = new CarModelListAdapter<CarModel.CarModelItem>(mActivity,
                                carModelMaps);
                        carModelListview.setOnScrollListener(carModelListAdapter);
                        carModelListview.setAdapter(carModelListAdapter);
                        // Server models belong to the series that was tapped, so taps keep
                        // carSerial's own series.
                        isClickSubList = false;
                    } else {
                        carModelProgress.setVisibility(View.GONE);
                        carModeExcepitonView.setNoDataDefaultHit();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A load-failure toast appears only for retries from the error view; every failure
                // hides progress and shows the error view.
                if (isClickExceptioView) {
                    ToastUtils.showLoadFailure(mActivity);
                }
                carModelProgress.setVisibility(View.GONE);
                setExcepitonShow(carModeExcepitonView);
            }
        });
    }

    /**
     * Shows every saved model in the model layer, grouped by series: the database rows are read on
     * a background thread, newest first, and the result is posted to handler 190.
     */
    private void getAllSubModel() {
        if (carSubSlidingLayer != null && carSubSlidingLayer.isOpened()) {
            carSubSlidingLayer.closeLayer(false);
        }
        if (carModelSlidingLayer != null) {
            carModelSlidingLayer.openLayer(true);
        }
        carModelProgress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listSubSeriesData != null) {
                    listSubSeriesData.clear();
                }
                // Both carModelMaps and carModelItems are replaced with new objects here, before
                // handler 190 reads them.
                carModelMaps = new LinkedHashMap<String, List<CarModel.CarModelItem>>();
                carModelMaps.clear();
                List<SubscribeCarModel>tempList = InfoSubsDBManager.getInstance(mActivity).getSubCarModelList(
                        null, null, null, "updateTime desc ");
                carModelItems = new ArrayList<CarModel.CarModelItem>();
                if (tempList.size() > 0) {
                    isHaveSubModel = true;
                }
                for (int k = 0; k < tempList.size(); k++) {
                    CarModel.CarModelItem item = new CarModel.CarModelItem();
                    SubscribeCarModel subscribeCarModel = tempList.get(k);
                    item.setId((int) subscribeCarModel.getCarModelId());
                    item.setPhoto(subscribeCarModel.getLogo());
                    item.setTitle(subscribeCarModel.getTitle());
                    item.setConfig(subscribeCarModel.getConfig());
                    item.setMinPrice(subscribeCarModel.getMinPrice());
                    item.setVendorPrice(subscribeCarModel.getVendorPrice());
                    item.setStatus(subscribeCarModel.getStatus());
                    item.setCarSeriesName(subscribeCarModel.getCarSeriesName());
                    item.setPrice(subscribeCarModel.getPrice());
                    item.setCarSeriesName(subscribeCarModel.getCarSeriesName());
                    item.setCarSeriesId((int) subscribeCarModel.getCarSeriesId());
                    carModelItems.add(item);
                }
                listSubModelData.addAll(tempList);
                // ArrayUtils.groupList splits the converted items into groups; each group is then
                // sorted and keyed below.
                List<List<CarModel.CarModelItem>> lists = ArrayUtils.groupList(carModelItems, 0);
                final List<List<CarModel.CarModelItem>> listsTemp = new ArrayList<List<CarModel.CarModelItem>>();
                for (int i = 0; i < lists.size(); i++) {
                    List<CarModel.CarModelItem> carModelItems = lists.get(i);
                    Collections.sort(carModelItems, new Comparator<CarModel.CarModelItem>() {
                        @Override
                        public int compare(CarModel.CarModelItem lhs, CarModel.CarModelItem rhs) {
                            int result =  rhs.getCarSeriesName().compareTo(lhs.getCarSeriesName());
                            // Swapping the operands sorts by series name in descending order: for
                            // "A" and "B" it returns 1, so "A" is placed after "B".
                            return result > 0 ? 1 : -1;
                        }
                    });
                    listsTemp.add(carModelItems);
                }

                if (listsTemp != null) {
                    for (int i = 0; i < listsTemp.size(); i++) {
                        // Each group is keyed by the series name of its first item after sorting.
                        String title = listsTemp.get(i).get(0).getCarSeriesName();
                        carModelMaps.put(title, listsTemp.get(i));
                    }

                    List<Map.Entry<String, List<CarModel.CarModelItem>>> mappingList = new ArrayList<Map.Entry<String, List<CarModel.CarModelItem>>>(carModelMaps.entrySet());
                    ComparatorUser comparatorUser = new ComparatorUser();
                    // Orders the groups by the first letter of their series name (see
                    // ComparatorUser), then rebuilds the map in that order.
                    Collections.sort(mappingList, comparatorUser);

                    // 按车系首字母重排分组
                    carModelMaps.clear();
                    for (Map.Entry<String, List<CarModel.CarModelItem>> mapping : mappingList) {
                        String key = mapping.getKey();
                        carModelMaps.put(key, mapping.getValue());
                    }
                    if (carModelItems != null) {
                        carModelItems.clear();
                    }
                    // Flattens again in the new map order so model positions match what the
                    // adapter shows.
                    for (String str : carModelMaps.keySet()) {
                        carModelItems.addAll(carModelMaps
                                .get(str));
                    }

                    subModelListHandler(carModelMaps);
                }
            }
        }).start();
    }
    private void subModelListHandler(LinkedHashMap<String, List<CarModel.CarModelItem>> carModelMaps) {
        Message msg = new Message();
        msg.what = 190;
        msg.obj = carModelMaps;
        subModelListHandler.sendMessage(msg);
    }

    @Override
    public boolean back() {
        boolean flag = false;
        if (carModelSlidingLayer != null && carModelSlidingLayer.isOpened()) {
            carModelSlidingLayer.closeLayer(true);
            carModeMark.setVisibility(View.GONE);
        } else if (carSerialSlidingLayer != null && carSerialSlidingLayer.isOpened()) {
            carSerialSlidingLayer.closeLayer(true);
        } else {
            flag = true;
        }
        return flag;
    }

    protected void getSubList() {
        if (carSubMaps != null) {
        }
        // A fresh map each time keeps sections from an earlier load out of the new list.
        carSubMaps = new LinkedHashMap<String, List<SubscribeCarSeries>>();
        getSubSeriesData();
    }


    /**
     * Loads saved series on a background thread, newest first, and sends the section map to
     * handler 189.
     */
    private void getSubSeriesData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listSubSeriesData != null) {
                    listSubSeriesData.clear();
                }
                carSerialItems = new ArrayList<CarserialList.CarSerialItem>();
                List<SubscribeCarSeries> tempList = InfoSubsDBManager.getInstance(mActivity).getSubCarSeriesList(
                        null, null, null, "updateTime desc ");
                // A null result is treated as an empty list, so the series section is still added,
                // just with no rows.
                if (tempList == null) {
                    tempList = new ArrayList<SubscribeCarSeries>();
                }
                listSubSeriesData.addAll(tempList);
                SubscribeCarSeries subAllModel = new SubscribeCarSeries();
                List<SubscribeCarSeries> listSubModel = new ArrayList<SubscribeCarSeries>();
                // The series rows are copied into carSerialItems, which
                // excuteCarSerialItemClickOnSub and carseriesItemClickListenerOnly index by tapped
                // position.
                for (int i = 0; i < tempList.size(); i++) {
                    CarserialList.CarSerialItem subCarSerialItem = new CarserialList.CarSerialItem();
                    SubscribeCarSeries subscribeCarSeries = tempList.get(i);
                    subCarSerialItem.setPhoto(subscribeCarSeries.getLogo());
                    subCarSerialItem.setPriceRange(subscribeCarSeries.getPriceRange());
                    subCarSerialItem.setKind(subscribeCarSeries.getKind());
                    subCarSerialItem.setName(subscribeCarSeries.getCarSeriesName());
                    subCarSerialItem.setId((int) subscribeCarSeries.getCarSeriesId());
                    carSerialItems.add(subCarSerialItem);
                }

                // One empty placeholder under SUB_TYPE_ALL makes the adapter draw a single "all
                // saved models" row; it is added only when saved models exist and option is
                // neither 6 nor 7.
                listSubModel.add(subAllModel);
                if (option != 7 && option != 6) {
                    if (haveSubCarmodel) {
                        carSubMaps.put(SUB_TYPE_ALL, listSubModel);
                    }
                }
                // Added after the optional header section, so the header always comes first in the
                // insertion-ordered map.
                carSubMaps.put(SUB_TYPE_SERIES, tempList);
                subListHandler(carSubMaps);
            }
        }).start();
    }

    private void subListHandler(LinkedHashMap<String, List<SubscribeCarSeries>> carSubMaps) {
        Message msg = new Message();
        msg.what = 189;
        msg.obj = carSubMaps;
        subListHandler.sendMessage(msg);
    }

    /**
     * Runs both count queries off the main thread and then posts code 191 so the brand list is
     * built.
     */
    private void initSubCarCount() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                getSubCarSeriesListCount();
                getSubCarmodelListCount();
                Message msg = subCarCountHandler.obtainMessage();
                msg.what = 191;
                subCarCountHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Counts saved series with a count(*) query and records whether there is at least one.
     */
    private int getSubCarSeriesListCount() {
        int count = InfoSubsDBManager.getInstance(mActivity)
                .getSubCarSeriesListCount(
                        new String[]{"count(*) as sCount"},
                        null, null, "updateTime desc ");
        if (count > 0) {
            haveSubCarsersies = true;
        } else {
            haveSubCarsersies = false;
        }
        return count;
    }

    /**
     * Counts saved models the same way and records whether there is at least one.
     */
    private int getSubCarmodelListCount() {
        int count = InfoSubsDBManager.getInstance(mActivity)
                .getSubCarModelListCount(
                        new String[]{"count(*) as sCount"},
                        null,
                        null,
                        "updateTime desc ");
        if (count > 0) {
            haveSubCarmodel = true;
        } else {
            haveSubCarmodel = false;
        }
        return count;
    }

    /**
     * Orders series groups by the first character of their key only: a Chinese first character
     * becomes its first letter in upper case, any other character is compared as it is. Example: a
     * key whose Chinese first character gives "B" sorts after a key starting with "A".
     */
    class ComparatorUser implements Comparator<Map.Entry<String, List<CarModel.CarModelItem>>> {

        @Override
        public int compare(Map.Entry<String, List<CarModel.CarModelItem>> mapping1,
                           Map.Entry<String, List<CarModel.CarModelItem>> mapping2) {
            String key = mapping1.getKey();
            String key1 = mapping2.getKey();
            String keyFirst = key.substring(0, 1);
            String keyFirst1 = key1.substring(0, 1);
            if (cn.com.fentara.android.browser.utils.TextUtils.isContainChinese(keyFirst)) {
                key = cn.com.fentara.android.browser.utils.TextUtils.getFirstLetter(keyFirst).toUpperCase();
            } else {
                key = keyFirst;
            }

            if (cn.com.fentara.android.browser.utils.TextUtils.isContainChinese(keyFirst1)) {
                key1 = cn.com.fentara.android.browser.utils.TextUtils.getFirstLetter(keyFirst1).toUpperCase();
            } else {
                key1 = keyFirst1;
            }

            return key.compareTo(key1);
        }
    }
}
