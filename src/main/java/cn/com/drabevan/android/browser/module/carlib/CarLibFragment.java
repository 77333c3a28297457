/*
 * Builds a car library screen: a brand list with pinned section headers and a side index, loaded
 * from the internal file "brand.config", and a sliding layer that lists the car series of a tapped
 * brand, fetched over HTTP. Tapping a brand row either opens another activity, posts the brand on
 * a bus and finishes, or highlights the row, opens the series layer and requests that brand's
 * series. The series response is filtered on the client by sell status into an in-sale or a
 * stopped-sale list, and two radio buttons switch between them. Views are looked up in
 * findViewById, and setListener and the loaders use them afterwards. The fragment registers with
 * EventBus for its whole lifetime, and any non-null event closes the series layer.
 */
package cn.com.drabevan.android.browser.module.carlib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Brand;
import cn.com.drabevan.android.browser.bean.BrandItem;
import cn.com.drabevan.android.browser.bean.BrandList;
import cn.com.drabevan.android.browser.bean.CarModel;
import cn.com.drabevan.android.browser.bean.CarserialList;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.bean.SubscribeCarSeries;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.base.BasePinnedHeaderAdapter;
import cn.com.drabevan.android.browser.module.carlib.hotsalelist.HotSaleActivity;
import cn.com.drabevan.android.browser.module.carlib.mycarlib.MycarlibActivity;
import cn.com.drabevan.android.browser.module.carlib.quicksearch.SearchCarActivity;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.module.main.MainTabActivity;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.FancyIndexer;
import cn.com.drabevan.android.browser.widget.sectionlist.PinnedHeaderListView;
import cn.com.drabevan.android.browser.widget.sectionlist.SlidingLayer;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.AsyncResonseHandler;
import cn.com.fentara.android.browser.utils.DisplayUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.InternalStorageUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrelin.android.basic.Mofang;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CarLibFragment extends BaseFragment {

    /**
     * Labels for placeholder "all" sections. Only TYPE_SERIES_ALL is used here: it is the map key
     * of the empty placeholder series row added when option is 5.
     */
    public static final String TYPE_MODEL_ALL = "全部车型";
    public static final String TYPE_SERIES_ALL = "全部车系";

    protected ImageView carModeMark;
    /**
     * Flattened brand rows in the same order as brandMpas (hot sale, my car library, then each
     * file section). excuteBrandItemClick indexes this list directly with the clicked list
     * position.
     */
    protected ArrayList<BrandItem> brands;
    protected ArrayList<CarModel.CarModelItem> carModelItems;
    /**
     * Flattened series rows of the current response, in the same order as carSerialMaps.
     * excuteCarSerialItemClick indexes it with the clicked position.
     */
    protected ArrayList<CarserialList.CarSerialItem> carSerialItems;
    protected CustomException carModeExcepitonView;
    protected CustomException carSerialExcepitonView;
    protected CustomException carSubExceptionView;
    /**
     * Brand from the most recent brand click. The series click handler writes the chosen series
     * back into it.
     */
    protected BrandItem brand;
    protected CarserialList.CarSerialItem carSerial;
    protected SlidingLayer carSerialSlidingLayer;
    protected SlidingLayer carModelSlidingLayer;
    protected SlidingLayer carSubSlidingLayer;
    protected PinnedHeaderListView subModelListView;
    protected PinnedHeaderListView subListView;
    protected PinnedHeaderListView brandListView;
    protected PinnedHeaderListView carSerialListview;
    protected PinnedHeaderListView carModelListview;
    /**
     * Maps a section key to its rows. LinkedHashMap keeps insertion order, so sections appear in
     * the order they were put.
     */
    protected LinkedHashMap<String, List<BrandItem>> brandMpas;
    protected LinkedHashMap<String, List<CarserialList.CarSerialItem>> carSerialMaps;
    protected LinkedHashMap<String, List<CarModel.CarModelItem>> carModelMaps;

    protected LinkedHashMap<String, List<SubscribeCarSeries>> carSubMaps;
    protected LinkedHashMap<String, List<SubscribeCarModel>> carSubModelMaps;
    protected CarBrandListAdapter<BrandItem> brandListAdapter;
    protected CarSerialsAdapter<CarserialList.CarSerialItem> carSerialsListAdapter;
    protected CarModelListAdapter<CarModel.CarModelItem> carModelListAdapter;
    protected CarSubsListAdapter<SubscribeCarSeries> carSubsListAdapter;
    protected View carBrandProgress;
    protected View carSerialProgress;
    protected View carModelProgress;
    protected View carSubProgress;

    protected FancyIndexer mFancyIndexer;
    protected TextView tv_index_center;

    /**
     * Id of the last tapped brand. The radio buttons reuse it to rebuild the series URL.
     */
    protected String brandId;

    protected String carModelUrl;
    /**
     * Last series URL requested from a brand click. The series error view retries with it.
     */
    protected String carSerialUrl;

    protected HashMap<String, Integer> alphabetPositionMap;

    /**
     * Id of the radio button whose list is currently shown. A tap on the same button does not
     * trigger another request.
     */
    protected int currViewId;
    /**
     * True while the in-sale list is selected. It decides which sell statuses getCarSerials keeps.
     */
    protected boolean inSaleType;
    protected TextView title;
    protected List<String> sections;
    protected List<Integer> sectionPositons;

    protected RadioButton inSaleButton;
    protected RadioButton stopSaleButton;
    /**
     * Stays at -1 in this class. When it is 5, the series list gets a leading placeholder row and
     * the adapter is put in discount mode.
     */
    protected int option = -1;
    /**
     * Gates the Mofang page pause and resume calls in onPause and onResume.
     */
    protected boolean needMark = true;
    protected Handler mHandler = new Handler();

    /**
     * Passed to every new series adapter. init overwrites it from the arguments, so a
     * setIsCarlibTab call made before init is lost.
     */
    private boolean isCarlibTab;

    public boolean isCarlibTab() {
        return isCarlibTab;
    }

    public void setIsCarlibTab(boolean isCarlibTab) {
        this.isCarlibTab = isCarlibTab;
    }

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this registration onEvent is never delivered. It is paired with the unregister
        // call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        // Inflates only once. A later call keeps the existing mView instead of building a new
        // tree.
        if (mView == null) {
            mView = inflater.inflate(R.layout.car_lib_main_new, null);
        }
    }

    @Override
    protected void findViewById() {
        brandListView = (PinnedHeaderListView) mView.findViewById(R.id.brand_pinnedheaderlistview);
        carSerialListview = (PinnedHeaderListView) mView.findViewById(R.id.car_serial_pinnedheaderlistview);
        carModelListview = (PinnedHeaderListView) mView.findViewById(R.id.car_model_pinnedheaderlistview);
        subListView = (PinnedHeaderListView) mView.findViewById(R.id.car_sub_pinnedheaderlistview);
        carModeMark = (ImageView) mView.findViewById(R.id.car_mode_mark);
        carBrandProgress = mView.findViewById(R.id.car_brand_progress);
        carSerialProgress = mView.findViewById(R.id.car_serial_progress);
        carModelProgress = mView.findViewById(R.id.car_model_progress);
        carSubProgress = mView.findViewById(R.id.car_sub_progress);
        carModeExcepitonView = (CustomException) mView.findViewById(R.id.carmodel_exception);
        carSerialExcepitonView = (CustomException) mView.findViewById(R.id.carserial_exception);
        carSubExceptionView = (CustomException) mView.findViewById(R.id.carsub_exception);
        mFancyIndexer = (FancyIndexer) mView.findViewById(R.id.fancy_indexer);
        tv_index_center = (TextView) mView.findViewById(R.id.tv_index_center);
        inSaleButton = (RadioButton) mView.findViewById(R.id.in_sale);
        stopSaleButton = (RadioButton) mView.findViewById(R.id.stop_sale);
        // The title view belongs to the host activity, not to this fragment's layout.
        title = (TextView) mActivity.findViewById(R.id.titleTV);

        carSerialSlidingLayer = (SlidingLayer) mView.findViewById(R.id.car_serial_sliding);
        carModelSlidingLayer = (SlidingLayer) mView.findViewById(R.id.car_model_sliding);
        carSubSlidingLayer = (SlidingLayer) mView.findViewById(R.id.car_sub_sliding);

        // A 60dp left margin plus right alignment lets each sliding layer cover the screen except
        // a 60dp strip on the left, where the brand list stays visible.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) carSerialSlidingLayer.getLayoutParams();
        rlp.setMargins(DisplayUtils.convertDIP2PX(mActivity, 60), 0, 0, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout.LayoutParams rlpSub = (RelativeLayout.LayoutParams) carSubSlidingLayer.getLayoutParams();
        rlpSub.setMargins(DisplayUtils.convertDIP2PX(mActivity, 60), 0, 0, 0);
        rlpSub.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        carSerialSlidingLayer.setLayoutParams(rlp);
        // The serial and model layers share the same LayoutParams instance, so they get identical
        // margin and alignment rules.
        carModelSlidingLayer.setLayoutParams(rlp);
        carSubSlidingLayer.setLayoutParams(rlpSub);

        // Each pinned header is inflated with attachToRoot false, so the list only uses it as a
        // template and does not add it as a child.
        brandListView.setPinnedHeaderView(
                mActivity.getLayoutInflater().inflate(R.layout.pinnedheaderlistview_header_layout, brandListView, false));
        carSerialListview.setPinnedHeaderView(
                mActivity.getLayoutInflater().inflate(R.layout.pinnedheaderlistview_header_layout, carSerialListview, false));
        carModelListview.setPinnedHeaderView(
                mActivity.getLayoutInflater().inflate(R.layout.pinnedheaderlistview_header_layout, carSerialListview, false));
    }

    @Override
    protected void setListener() {
        // Brand rows and series rows each get their own click listener. The mark, error views and
        // radio buttons all share buttonClickListener, which dispatches on the view id.
        brandListView.setOnItemClickListener(brandItemClickListener);
        carSerialListview.setOnItemClickListener(carSerialItemClickListener);
        carModeMark.setOnClickListener(buttonClickListener);
        carModeExcepitonView.setOnClickListener(buttonClickListener);
        carSerialExcepitonView.setOnClickListener(buttonClickListener);
        inSaleButton.setOnClickListener(buttonClickListener);
        stopSaleButton.setOnClickListener(buttonClickListener);
        //carserial sliding close
        carSerialSlidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {

            @Override
            public void onOpened() {
            }

            @Override
            public void onOpen() {
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onClose() {
                // Closing the series layer clears the global open flag and the brand highlight.
                // Position -1 selects no row, and invalidating the data forces every row to
                // redraw.
                Env.carSerialLayerOpend = false;
                if (brandListAdapter != null) {
                    brandListAdapter.setSelectedPosition(-1);//Set back to white
                    brandListAdapter.notifyDataSetInvalidated();
                }

            }
        });
        //carsub sliding open and close
        carSubSlidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
            @Override
            public void onOpen() {
                // Opening or closing the subscription layer sets its global flag and drops any
                // brand highlight.
                Env.all_sub_SlidingLayer = true;
                if (brandListAdapter != null) {
                    brandListAdapter.setSelectedPosition(-1);//Set back to white
                    brandListAdapter.notifyDataSetInvalidated();
                }

            }

            @Override
            public void onClose() {
                Env.all_sub_SlidingLayer = false;
                if (brandListAdapter != null) {
                    brandListAdapter.setSelectedPosition(-1);//Set back to white
                    brandListAdapter.notifyDataSetInvalidated();
                }
            }


            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

            }
        });
    }

    @Override
    protected void init() {
        // The brand file is read asynchronously. The adapter is created only in the callback, so
        // brandListAdapter can still be null here and in the update hook.
        getBrandLists();
        Bundle bundle = getArguments();
        // Missing arguments mean the fragment is not treated as the car library tab.
        if (bundle != null)
            isCarlibTab = bundle.getBoolean("isCarlibTab");
        else
            isCarlibTab = false;
        // The hook is a static field, so the most recently initialized instance replaces any
        // earlier one and is the one refreshed.
        MainTabActivity.updateListener = new MainTabActivity.DiscountDateUpdateListener() {

            @Override
            public void update() {
                if (brandListAdapter != null)
                    brandListAdapter.notifyDataSetChanged();
            }
        };
    }

    protected void getBrandLists() {
        // The spinner is hidden only after parsing and adapter setup succeed.
        carBrandProgress.setVisibility(View.VISIBLE);
        InternalStorageUtils.asynReadInternalFile(mActivity, "brand.config", new AsyncResonseHandler() {
            @Override
            protected void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    Gson gson = new Gson();
                    // Parses the whole file as one Brand object whose sections each hold an index
                    // key and a list of brands.
                    Brand brand = gson.fromJson(content, new TypeToken<Brand>() {
                    }.getType());
                    List<BrandList> brandList = brand.getSections();
                    brands = new ArrayList<>();
                    brandMpas = new LinkedHashMap<>();
                    //To Tell the hot sale label
                    List<BrandItem> hotSales = new ArrayList<>();
                    // Hot sale and my car library are synthetic rows with only a name and a logo.
                    // Clicks recognize them by name, not by id.
                    BrandItem hotSale = new BrandItem();
                    hotSale.setName(mActivity.getString(R.string.hot_sale));
                    hotSale.setLogoResource(R.drawable.hot_sale);
                    hotSales.add(hotSale);
                    brandMpas.put(mActivity.getString(R.string.hot_sale), hotSales);
                    brands.addAll(hotSales);

                    //To Tell myself subscripted
                    List<BrandItem> myCarLibs = new ArrayList<>();
                    BrandItem myCarLib = new BrandItem();
                    myCarLib.setName(mActivity.getString(R.string.my_carlib));
                    myCarLib.setLogoResource(R.drawable.my_carlib);
                    myCarLibs.add(myCarLib);
                    brandMpas.put(mActivity.getString(R.string.my_carlib), myCarLibs);
                    brands.addAll(myCarLibs);

                    //All Brands
                    int brandListLength = brandList.size();
                    // Holds only the file section keys, in file order. The two synthetic rows get
                    // no entry.
                    String[] ConstChar = new String[brandListLength];
                    for (int i = 0; i < brandListLength; i++) {
                        List<BrandItem> bandItems = brandList.get(i).getBrands();
                        brands.addAll(bandItems);
                        brandMpas.put(brandList.get(i).getIndex(), bandItems);
                        ConstChar[i] = brandList.get(i).getIndex();
                    }

                    carBrandProgress.setVisibility(View.GONE);
                    // The adapter also receives the indexer and the list view, so it can drive the
                    // side index from the same map.
                    brandListAdapter = new CarBrandListAdapter<>(mActivity, brandMpas, brandListView, mFancyIndexer, ConstChar, 20, 20);
                    brandListAdapter.setScrollListViewListener(new BasePinnedHeaderAdapter.ScrollListViewListener() {
                        @Override
                        public void onScroll() {
                            //To close carSerial Sliding
                            if (carSerialSlidingLayer != null && carSerialSlidingLayer.isOpened()) {
                                carSerialSlidingLayer.closeLayer(true);
                            }
                        }
                    });
                    // The adapter is the scroll listener, which lets it keep the pinned header in
                    // step with the visible section.
                    brandListView.setOnScrollListener(brandListAdapter);
                    brandListView.setAdapter(brandListAdapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    AdapterView.OnItemClickListener carSerialItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            excuteCarSerialItemClick(parent, view, position, id);
        }
    };

    protected void excuteCarSerialItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores clicks past the end of the current series rows, for example a click delivered
        // after the list was replaced.
        if (carSerialItems != null && carSerialItems.size() > position) {
            carSerial = carSerialItems.get(position);
            if (carSerial != null) {
                // Stores the chosen series on the brand that opened this list before jumping to
                // the series page.
                brand.setCurrCarserial(carSerial);
                //Jump
                String carSerialId = String.valueOf(carSerial.getId());
                String carSerialName = carSerial.getName();
                JumpUtils.jump2CarseriesActivity(mActivity, carSerialId, carSerialName, carSerial.getPhoto(), carSerial.getKind(), carSerial.getPriceRange());
            }
        }
    }

    //Brand item click listener
    AdapterView.OnItemClickListener brandItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            excuteBrandItemClick(parent, view, position, id);
        }
    };

    protected void excuteBrandItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position must fall inside the flattened brand list built in getBrandLists.
        if (brands != null && position < brands.size()) {
            brand = brands.get(position);
            if (brand != null) {
                String name = brand.getName();
                // Special rows are recognized by comparing the row name with the same string
                // resources used to create them.
                if (name != null && name.equals(mActivity.getString(R.string.hot_sale))) {
                    //打开热销列表
                    Intent intent = new Intent();
                    intent.setClass(mActivity, HotSaleActivity.class);
                    startActivity(intent);
                } else if (name != null && name.equals(mActivity.getString(R.string.my_carlib))) {//打开车型库
                    Intent intent = new Intent();
                    intent.setClass(mActivity, MycarlibActivity.class);
                    intent.putExtra("needMark", true);
                    startActivity(intent);
                    Mofang.onEvent(mActivity, "favorite", "车型库页");
                } else if (name != null && name.equals(mActivity.getString(R.string.all_brand))) {//返回全部品牌
                    // The "all brands" row hands the brand object to the bus and closes the
                    // activity, so the caller receives the choice.
                    if (brand != null) {
                        BusProvider.getEventBusInstance().post(brand);
                    }
                    mActivity.finish();
                } else {//获取品牌下的车系
                    //SliedLayer open Processing logic
                    brandListAdapter.setSelectedPosition(position);
                    brandListAdapter.notifyDataSetInvalidated();
                    if (!carSerialSlidingLayer.isOpened()) {
                        carSerialSlidingLayer.openLayer(true);
                        Env.carSerialLayerOpend = true;
                    }
                    brandId = String.valueOf(brand.getId());
                    // The same type=1 query serves both sale tabs. The in-sale and stopped-sale
                    // split is made on the client in getCarSerials.
                    carSerialUrl = HttpURLs.car_serial_list + "brandId=" + brandId + "&type=1";
                    if (carSerialMaps != null && carSerialsListAdapter != null) {
                        //settings to invisible
                        carSerialMaps.clear();
                        carSerialsListAdapter.setCarSerialList(carSerialMaps);
                        carSerialListview.setAdapter(carSerialsListAdapter);
                    }
                    // Covers the series area with a blank error view until data arrives.
                    setWhiteMaskShow(carSerialExcepitonView);
                    // Every new brand starts on the in-sale tab. currViewId is set to match, so
                    // the radio handler does not send a second request.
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

    /**
     * Fetches series for one brand, rebuilds carSerialItems and carSerialMaps, and installs a new
     * adapter. isClickExcetionView only decides whether a failure also shows a toast.
     */
    protected void getCarSerials(String url, final boolean isInsale, final boolean isClickExcetionView) {
        OkHttpUtils.getGson(url, true, new GsonHttpHandler<CarserialList>(CarserialList.class) {
            @Override
            public void onSuccess(CarserialList carserial) {
                // A null result leaves the spinner and the current list as they are.
                if (carserial != null) {
                    carSerialProgress.setVisibility(View.INVISIBLE);
                    carSerialItems = new ArrayList<>();
                    List<CarserialList.CarserialSection> manufacturers = carserial.getManufacturers();
                    List<CarserialList.CarSerialItem> saleSerials = null;
                    if (manufacturers != null) {
                        carSerialMaps = new LinkedHashMap<>();
                        Log.d("xsd", option + "");
                        if (option == 5) {
                            // The placeholder row is added before any filtering, so with option 5
                            // the list is never empty and the error view is hidden.
                            List<CarserialList.CarSerialItem> listSeriesAll = new ArrayList<>();
                            CarserialList.CarSerialItem carSerialItemTemp = new CarserialList.CarSerialItem();
                            listSeriesAll.add(carSerialItemTemp);
                            carSerialMaps.put(TYPE_SERIES_ALL, listSeriesAll);
                            carSerialItems.add(carSerialItemTemp);
                        }
                        int len = manufacturers.size();
                        if (len > 0) {
                            Log.v("ly", "Name： " + manufacturers.get(0).getName());
                        }
                        for (int i = 0; i < len; i++) {
                            // Reset for each manufacturer, so a manufacturer without serials adds
                            // nothing.
                            saleSerials = null;
                            List<CarserialList.CarSerialItem> serials = manufacturers.get(i).getSerials();
                            if (serials != null && serials.size() > 0) {
                                saleSerials = new ArrayList<>();
                                int size = serials.size();
                                for (int j = 0; j < size; j++) {
                                    CarserialList.CarSerialItem carSerialItem = serials.get(j);
                                    int status = carSerialItem.getSellStatus();
                                    // Statuses 3 and 4 count as in sale. Example: serials with
                                    // statuses 3, 1 and 4 give two rows on the in-sale tab and one
                                    // row (status 1) on the stopped-sale tab.
                                    if (isInsale && (status == 3 || status == 4)) {
                                        saleSerials.add(carSerialItem);
                                    } else if (!isInsale && status != 3 && status != 4) {
                                        saleSerials.add(carSerialItem);
                                    }
                                }
                            }
                            if (saleSerials != null) {
                                carSerialItems.addAll(saleSerials);
                            }
                            // A manufacturer whose serials were all filtered out gets no section
                            // header.
                            if (saleSerials != null && !saleSerials.isEmpty()) {
                                carSerialMaps.put(manufacturers.get(i).getName(), saleSerials);
                            }
                        }
                    }
                    //settings carSerialLisview
                    if (carSerialItems == null || carSerialItems.isEmpty()) {
                        if (isInsale) {
                            carSerialExcepitonView.setExcepitonIV(R.drawable.app_excepiton_img_4_carlib);
                            carSerialExcepitonView.setCustomHit(getResources().getString(R.string.hit_brought_up_by_tuhao));
                        } else {
                            carSerialExcepitonView.setExcepitonIV(R.drawable.app_excepiton_img);
                            carSerialExcepitonView.setNoDataDefaultHit();
                        }
                    } else {
                        // A fresh adapter is built for every response rather than updating the
                        // existing one.
                        carSerialExcepitonView.setEnableVisibile(false);
                        carSerialsListAdapter = new CarSerialsAdapter<>(mActivity, carSerialMaps);
                        carSerialsListAdapter.setIsCarlibTab(isCarlibTab());
                        if (option == 5) {
                            carSerialsListAdapter.setIsDiscount(true);
                        }
                        // The adapter receives the fragment's current tab flag, not the isInsale
                        // argument.
                        carSerialsListAdapter.setIsInSale(inSaleType);
                        carSerialListview.setOnScrollListener(carSerialsListAdapter);
                        carSerialListview.setAdapter(carSerialsListAdapter);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A toast appears only for retries started from the error view. Automatic loads
                // show just the error view.
                if (isClickExcetionView) {
                    ToastUtils.showLoadFailure(mActivity);
                }
                carSerialProgress.setVisibility(View.GONE);
                setExcepitonShow(carSerialExcepitonView);
            }
        });
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.in_sale) {
                inSaleType = true;
                // Tapping the tab that is already shown sends no request. Switching tabs refetches
                // with the same URL and filters by the other status set.
                if (currViewId != R.id.in_sale) {
                    String url = HttpURLs.car_serial_list + "brandId=" + brandId + "&type=1";
                    carSerialProgress.setVisibility(View.VISIBLE);
                    getCarSerials(url, inSaleType, false);
                }
                currViewId = viewId;
            } else if (viewId == R.id.stop_sale) {
                inSaleType = false;
                if (currViewId != R.id.stop_sale) {
                    String url = HttpURLs.car_serial_list + "brandId=" + brandId + "&type=1";
                    carSerialProgress.setVisibility(View.VISIBLE);
                    getCarSerials(url, inSaleType, false);
                }
                currViewId = viewId;
            } else if (viewId == R.id.actionLeftIV) {
                Mofang.onEvent(mActivity, "search", "车型库页");
                IntentUtils.startActivity(mActivity, SearchCarActivity.class, null);
            } else if (viewId == R.id.actionRightIV) {
                IntentUtils.startActivity(mActivity, CityLocationActivity.class, null);
            } else if (viewId == R.id.carmodel_exception) {
                carModelProgress.setVisibility(View.VISIBLE);
                getCarModel(carModelUrl, true);
            } else if (viewId == R.id.carserial_exception) {
                carSerialProgress.setVisibility(View.VISIBLE);
                getCarSerials(carSerialUrl, inSaleType, true);
            } else if (viewId == R.id.car_mode_mark) {
                if (carModelSlidingLayer != null && carModelSlidingLayer.isOpened()) {
                    carModelSlidingLayer.closeLayer(true);
                }
                carModeMark.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Turns an error view into a reload prompt showing an image and a hint.
     */
    protected void setExcepitonShow(CustomException customException) {
        if (customException != null) {
            customException.setEnableVisibile(true);
            customException.setExcepitonIV(R.drawable.app_excepiton_img);
            // getResources needs the fragment attached, so a detached fragment falls back to a
            // literal prompt text.
            if (isAdded()) {
                customException.setExcepitonHitTV(getResources().getString(
                        R.string.hit_reload));
            } else {
                customException.setExcepitonHitTV("加载失败,点击尝试重新加载.");
            }
            customException.getExcepitonHitTV().setVisibility(View.VISIBLE);
            customException.getExceptionIV().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the error view with its image and hint hidden, so it only blanks the area behind it.
     */
    protected void setWhiteMaskShow(CustomException customException) {
        if (customException != null) {
            customException.setEnableVisibile(true);
            customException.getExcepitonHitTV().setVisibility(View.GONE);
            customException.getExceptionIV().setVisibility(View.GONE);
        }
    }

    protected void getCarModel(String url, final boolean isClickExceptionView) {
    }


    @Override
    public void onPause() {
        super.onPause();
        // needMark turns off the page pause and resume reporting for this fragment.
        if (needMark) {
            Mofang.onPause(mActivity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needMark) {
            Mofang.onResume(mActivity, "车型库页");
        }
        // Redraws brand rows on return, picking up changes made while another screen was in front.
        if (brandListAdapter != null) {
            brandListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String setRequestTag() {
        // Uses the runtime class's simple name as the request tag, so each subclass gets its own
        // tag.
        return this.getClass().getSimpleName();
    }

    /**
     * greenrobot EventBus delivers posted events to methods named onEvent. With an Object
     * parameter, any posted event type reaches it and closes the series layer.
     */
    public void onEvent(Object obg) {
        if (obg != null) {
            if (carSerialSlidingLayer.isOpened()) {
                carSerialSlidingLayer.closeLayer(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, so the bus stops calling into this fragment once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
