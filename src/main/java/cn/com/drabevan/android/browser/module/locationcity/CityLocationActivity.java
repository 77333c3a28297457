/*
 * Shows a sortable, letter-indexed list of cities and lets the user pick one, either from the list
 * or from the device's located city. City data comes from the internally stored "city.config"
 * JSON. It is parsed on a background thread into static caches: the city list sorted by pinyin
 * initial, and the distinct initials. showHandler then binds those caches to the list and the side
 * indexer on the main thread, and only after that starts location. Picking a city saves it through
 * SelectedConfig, posts a CityChangedEvent, and messages handler, which refreshes the stored
 * minimum prices of subscribed car models for the new area.
 */
package cn.com.drabevan.android.browser.module.locationcity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.BuyautoApplication;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarModel;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.bean.buyAuto.gps.City;
import cn.com.drabevan.android.browser.bean.buyAuto.gps.Cityservice;
import cn.com.drabevan.android.browser.bean.event.CityChangedEvent;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.base.CustomActionBarActivity;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.pushservice.PushService;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.FancyIndexer;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.AsyncResonseHandler;
import cn.com.fentara.android.browser.utils.InternalStorageUtils;

import com.velrelin.android.basic.Mofang;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityLocationActivity extends CustomActionBarActivity {
    private RelativeLayout locationLayout;
    private TextView locationText;
    // 城市列表
    private static List<City> cityList;
    /**
     * Distinct pinyin initials in list order; this feeds the side indexer. It is filled together
     * with cityList.
     */
    private static List<String> indexs;
    private ImageView locationImage;
    private ListView listView;
    private FancyIndexer mFancyIndexer;
    private TextView city_index_center;
    /**
     * Array copy of indexs, built in showHandler because the indexer takes an array.
     */
    private String[] constChar;
    private CityAdapter adapter;

    private String locationCityString;
    /**
     * The city shown as selected. It comes from the nearby-dealer city when that has a non-blank
     * id, otherwise from the current city; see initDatas.
     */
    private City selectCity; // 当前选中的城市
    /**
     * Built only when a location result arrives, and used by the location row's click handler.
     */
    private City gpsCity;

    public static final int FROM_NORMAL = 0;
    public static final int FROM_ACTIVITY = 1;
    private int fromType = 0;

    /**
     * Maps column 4 of each "area" entry to column 0 (the id column, per preseCityInfo). It is
     * rebuilt whenever the config is parsed.
     */
    private static Map<String, String> areaKeyMap;
    private GB2Alpha gb2Alpha;
    /**
     * Used only by showLetter, so clearing all of its callbacks affects nothing else.
     */
    private Handler mHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gb2Alpha = new GB2Alpha();
        setContentView(R.layout.city_location_layout);
        // Views must exist before loadCityData, because the cached path messages showHandler, and
        // that handler touches listView and mFancyIndexer.
        initViews();
        // Runs before loading so that selectCity is set before the adapter and updateLocationView
        // read its name.
        initDatas();
        loadCityData();
    }

    public void onResume() {
        super.onResume();
        // Reports the page as resumed under this page label; onPause closes the same tracking
        // pair.
        Mofang.onResume(this, "选择城市页");
    }

    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }


    private void initViews() {
        actionBar.getTitleTV().setText("选择城市");
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        locationLayout = (RelativeLayout) findViewById(R.id.product_location_layout);
        locationText = (TextView) findViewById(R.id.gps_select_result);
        locationImage = (ImageView) findViewById(R.id.location_selected_tag);
        mFancyIndexer = (FancyIndexer) findViewById(R.id.city_fancy_indexer);
        listView = (ListView) findViewById(R.id.city_switch_listView);
        city_index_center = (TextView) findViewById(R.id.city_index_center);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter builds rows straight from cityList, so the clicked position indexes
                // it directly.
                City city = cityList.get(position);
                // The current city must be saved before handler runs, because handler reads the
                // area id back from SelectedConfig.getCurCity.
                SelectedConfig.setCurCity(CityLocationActivity.this, filterCityName(city.getName()), city.getId());
                BusProvider.getEventBusInstance().post(new CityChangedEvent());
                Message msg = new Message();
                msg.obj = city;
                msg.what = 0;
                handler.obtainMessage();
                // The message is queued before finish(), and handler still processes it after the
                // activity starts finishing.
                handler.sendMessage(msg);
                finish();
            }
        });

        mFancyIndexer.setOnTouchLetterChangedListener(new FancyIndexer.OnTouchLetterChangedListener() {
            @Override
            public void onTouchLetterChanged(String s, int selectIndex) {
                // cityList is sorted by initial, so the first match found is the start of that
                // letter's section. If no city has the letter, the list does not scroll.
                int size = cityList.size();
                for (int i = 0; i < size; i++) {
                    City city = cityList.get(i);
                    if (city.getCharacter().equals(s)) {
                        listView.setSelection(i);
                        break;
                    }
                }
            }

            @Override
            public void onTouchActionUp(String s) {
                showLetter(s);
            }
        });
    }

    /**
     * Shows the touched letter in the centre overlay for 2 seconds. Removing pending callbacks
     * first means rapid touches restart the timer instead of letting an older hide cut a newer
     * letter short.
     */
    protected void showLetter(String s) {
        city_index_center.setVisibility(View.VISIBLE);
        city_index_center.setText(s);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                city_index_center.setVisibility(View.GONE);
            }
        }, 2000);
    }


    /**
     * Renders the located-city row. When the located name contains the selected city's name, the
     * row is highlighted and a click only closes the page. Otherwise a click selects gpsCity
     * through the same save, event and message steps as a list pick.
     */
    private void updateLocationView() {
        if (null == locationText) {
            return;
        }

        // The literal text "null" is treated as no location, the same as null or empty.
        if (null == locationCityString || "".equals(locationCityString) || "null".equals(locationCityString)) {
            locationText.setText("暂时无法定位");
        } else {
            // Only the first character of gb2Alpha's conversion is kept, as the letter prefix
            // shown before the name.
            String c = gb2Alpha.String2Alpha(locationCityString).substring(0, 1);
            locationText.setText(c + "    " + locationCityString);
            // This is a substring test, unlike the exact name equality the adapter uses. A located
            // name that merely contains the selected name still counts as selected.
            if (locationCityString.contains( selectCity.getName())) {
                locationLayout.setBackgroundResource(R.drawable.select_city_item_bg_focues);
                locationImage.setVisibility(View.VISIBLE);
                locationText.setTextColor(Color.parseColor("#1F89E3"));

                locationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                locationLayout.setBackgroundResource(R.drawable.select_city_item_bg_default);
                locationImage.setVisibility(View.GONE);
                locationText.setTextColor(Color.parseColor("#3F3F3F"));

                locationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // gpsCity's name was already passed through filterCityName once; filtering
                        // it again here leaves such a name unchanged.
                        SelectedConfig.setCurCity(CityLocationActivity.this, filterCityName(gpsCity.getName()), gpsCity.getId());
                        BusProvider.getEventBusInstance().post(new CityChangedEvent());

                        Message msg = new Message();
                        msg.obj = gpsCity;
                        msg.what = 0;
                        handler.obtainMessage();
                        handler.sendMessage(msg);
                        finish();
                    }
                });

            }
        }
    }

    /**
     * Runs on the thread that created the activity. For each subscribed car model (newest
     * updateTime first), it requests the model list for that model's series in the new current
     * area. It then writes the matching item's minimum price back to the database. Each request is
     * independent, and a failure only prints its stack trace.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            City obj = (City) msg.obj;

            final List<SubscribeCarModel> tempList = InfoSubsDBManager.getInstance(CityLocationActivity.this).getSubCarModelList(null, null, null, "updateTime desc ");
            for (int i = 0; i < tempList.size(); i++) {
                final SubscribeCarModel bean = tempList.get(i);
                // The area id is read fresh from SelectedConfig, so it reflects the city saved
                // just before the message was sent.
                String mUrl = String.format(HttpURLs.car_model_list, bean.getCarSeriesId()) + "areaId=" + SelectedConfig.getCurCity(CityLocationActivity.this).getId();
                OkHttpUtils.getGson(mUrl, true, new GsonHttpHandler<CarModel>(CarModel.class) {
                    @Override
                    public void onSuccess(CarModel carModel) {
                        List<CarModel.CarModelSection> carModelSections = carModel.getSections();
                        for (CarModel.CarModelSection carModelSection : carModelSections) {
                            List<CarModel.CarModelItem> models = carModelSection.getData();
                            for (CarModel.CarModelItem carModelItem : models) {
                                // Ids are compared with ==, and every matching item across all
                                // sections triggers an update.
                                if (carModelItem.getId() == bean.getCarModelId()) {
                                    updateSubsCarModel(bean, carModelItem);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    };


    /**
     * Copies the fetched minimum price onto the subscription bean and persists it. The 0 argument
     * is passed through as given.
     */
    private void updateSubsCarModel(SubscribeCarModel bean, CarModel.CarModelItem carModelItem) {
        bean.setMinPrice(carModelItem.getMinPrice());
        InfoSubsDBManager.getInstance(this).updateMinPriceSubsCarModel(bean, 0);
    }

    /**
     * Drops everything from the first "市" onward, so "苏州市" splits to ["苏州"] and returns "苏州".
     * Names without it, and null, come back unchanged.
     */
    private String filterCityName(String cityName) {

        if (null == cityName) {
            return null;
        }
        if (cityName.contains("市")) {
            cityName = cityName.split("市")[0];
        }
        return cityName;
    }

    private void initDatas() {

        // A blank or whitespace-only id means no nearby-dealer city has been chosen.
        if (!"".equals(SelectedConfig.getNearbyDealerCity(this).getId().trim())) { //当前用户选择的附近经销商城市
            selectCity = SelectedConfig.getNearbyDealerCity(this);
        } else {
            selectCity = SelectedConfig.getCurCity(this);
        }
    }

    private void startAutoLocation() {
        // Started from showHandler, so the location row is filled only after the list has been
        // bound.
        FentaRaLocationService.startLocation(getApplicationContext(), new FentaRaLocationService.LocationSuccessListener() {
            @Override
            public void onLocationResult(FentaRaLocationService.LocationResult result) {
                if (null != result) {
                    gpsCity = new City();
                    // The display name is filtered, but the code lookup below uses the raw located
                    // name.
                    gpsCity.setName(filterCityName(result.getCity()));

                    String cityCode = Cityservice.getSerevice(CityLocationActivity.this).findCityCodeByCityName(result.getCity());

                    gpsCity.setId(cityCode);
                    gpsCity.setProvince(result.getProvince());

                    if (locationText != null) {
                        locationCityString = gpsCity.getName();
                        locationText.setText(locationCityString);
                        // Publishes the raw location result globally through Env.
                        Env.curCity = result;
                    } else {
                        locationText.setText("定位失败");
                    }
                    // Called whether or not the text was set above. updateLocationView itself
                    // returns early when the view is absent.
                    updateLocationView();
                }
            }
        });
    }

    /**
     * Builds areaKeyMap from the bundled asset copy of "city.config" rather than the internal
     * file. A parse error leaves the map partly filled.
     */
    private static void getAreaKeyMap() {
        areaKeyMap = new HashMap<String, String>();
        JSONObject json;
        try {
            json = new JSONObject(getFromAssets("city.config"));
            JSONArray jsonArray = json.optJSONArray("area");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray tmpJsonArray = jsonArray.optJSONArray(i);
                areaKeyMap.put(tmpJsonArray.optString(4), tmpJsonArray.optString(0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads an asset file through the application context and joins its lines with no separators,
     * which is fine for JSON. If opening or reading fails, it returns what was read so far, which
     * may be "".
     */
    public static String getFromAssets(String fileName) {
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    BuyautoApplication.context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";

            while ((line = bufReader.readLine()) != null)
                Result += line;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    private void loadCityData() {
        // Both caches are filled together, so when both are present, parsing is skipped and the
        // list is bound straight away.
        if (cityList != null && indexs != null) {
            showHandler.sendEmptyMessage(0);
        } else {
            // The file read is asynchronous. Parsing then moves to a new thread so that JSON
            // parsing and pinyin sorting stay off the callback thread.
            InternalStorageUtils.asynReadInternalFile(this, "city.config", new AsyncResonseHandler() {
                @Override
                protected void onSuccess(final String content) {
                    super.onSuccess(content);
                    final String fContent = content;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            if (content == null || content.equals("")) {
                            } else {
                                areaKeyMap = new HashMap<String, String>();
                                JSONObject json;
                                try {
                                    json = new JSONObject(content);
                                    JSONArray jsonArray = json.optJSONArray("area");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONArray tmpJsonArray = jsonArray.optJSONArray(i);
                                        areaKeyMap.put(tmpJsonArray.optString(4), tmpJsonArray.optString(0));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (areaKeyMap != null && areaKeyMap.size() == 0) {
                            }

                            // This parse runs even when content was empty. preseCityInfo then
                            // catches the JSON error and returns an empty list.
                            cityList = preseCityInfo(fContent);
                            indexs = filterLetter(cityList);

                            // showHandler was created on the main thread, so this hands binding
                            // back to the UI thread.
                            showHandler.sendEmptyMessage(0);

                        }
                    }).start();

                }
            });
        }
    }

    /**
     * Pre-fills the static caches and areaKeyMap with the same parsing as loadCityData but without
     * touching any UI. A later opening of this activity then takes the cached path.
     */
    public static void initCityInfo(Context context) {

        InternalStorageUtils.asynReadInternalFile(context, "city.config", new AsyncResonseHandler() {
            @Override
            protected void onSuccess(final String content) {
                super.onSuccess(content);
                final String fContent = content;
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (content == null || content.equals("")) {
                        } else {
                            areaKeyMap = new HashMap<String, String>();
                            JSONObject json;
                            try {
                                json = new JSONObject(content);
                                JSONArray jsonArray = json.optJSONArray("area");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONArray tmpJsonArray = jsonArray.optJSONArray(i);
                                    areaKeyMap.put(tmpJsonArray.optString(4), tmpJsonArray.optString(0));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (areaKeyMap != null && areaKeyMap.size() == 0) {
                        }

                        cityList = preseCityInfo(fContent);
                        indexs = filterLetter(cityList);

                    }
                }).start();

            }
        });
    }


    /**
     * 根据首字母排序
     */
    private static List<City> sortCity(List<City> cityList) {
        // Compares only the first pinyin letter. Collections.sort is stable, so cities sharing a
        // letter keep their order from the file.
        Comparator<City> comparator = new Comparator<City>() {
            @Override
            public int compare(City lhs, City rhs) {
                char lhsChar = getPinyin(lhs.getName()).toCharArray()[0];
                char rhsChar = getPinyin(rhs.getName()).toCharArray()[0];
                if (lhsChar != rhsChar) {
                    return lhsChar > rhsChar ? 1 : -1;
                }
                return 0;
            }
        };
        Collections.sort(cityList, comparator);
        return cityList;
    }

    /**
     * 得到城市的首字母
     */
    private static List<String> filterLetter(List<City> cityList) {
        List<String> letterList = new ArrayList<String>();
        for (int i = 0; i < cityList.size(); i++) {
            // cityList is already sorted by this same initial, so letters are added in ascending
            // order, e.g. cities starting A, A, B give ["A", "B"]. The initial is also stored on
            // each city for the indexer lookup and row labels.
            String c = getPinyin(cityList.get(i).getName()).substring(0, 1);
            cityList.get(i).setCharacter(c);
            if (!letterList.contains(c)) {
                letterList.add(c);
            }
        }
        return letterList;
    }

    /**
     * Converts each character above 128 to its first listed pinyin reading, in upper case with no
     * tone. Other characters, and characters with no reading, are copied as is. Some city names
     * have a first character whose first reading is wrong for the city, so whole results are
     * corrected afterwards: "ZHANGSHA" becomes "CHANGSHA", for example. That matters because the
     * first letter drives sorting and indexing.
     */
    public static String getPinyin(String chinese) {
        StringBuffer pybf = new StringBuffer();

        char[] arr = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        try {
        for (int i = 0; i < arr.length; i++) {
            // The lookup is done twice, once for the null check and once for the value.
            if (arr[i] > 128 && PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat) != null) {
                pybf.append(PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat)[0]);
            } else {
                pybf.append(arr[i]);
            }
        }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // Only exact whole-string matches are rewritten, so a name with extra characters after
        // these is not corrected.
        return "ZHANGCHUN".equals(pybf.toString()) ?
                "CHANGCHUN" : "ZHANGSHA".equals(pybf.toString()) ?
                "CHANGSHA" : "ZHONGQING".equals(pybf.toString()) ?
                "CHONGQING" : "ZHANGZHI".equals(pybf.toString()) ?
                "CHANGZHI" : "SHAMEN".equals(pybf.toString()) ?
                "XIAMEN" : pybf.toString();
    }

    /**
     * 解析城市数据
     */
    private static List<City> preseCityInfo(String json) {
        List<City> cityList = new ArrayList<City>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Each "area" entry is an array read by position: id, name, number, province, then
            // sName.
            JSONArray jsonArray = jsonObject.getJSONArray("area");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray jsonArray1 = (JSONArray) jsonArray.get(i);
                City city = new City();
                // Each of the first five entries must be a JSON string for the cast. A missing
                // index throws JSONException, which stops the loop but keeps the cities already
                // added.
                city.setId((String) jsonArray1.get(0));
                city.setName((String) jsonArray1.get(1));
                city.setNumber((String) jsonArray1.get(2));
                city.setProvince((String) jsonArray1.get(3));
                city.setsName((String) jsonArray1.get(4));
                cityList.add(city);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sorted even after a partial parse, so the list order always follows the pinyin initials.
        cityList = CityLocationActivity.sortCity(cityList);
        return cityList;
    }

    private Handler showHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A new adapter is created on each bind, reading the static cityList.
            adapter = new CityAdapter(CityLocationActivity.this);
            listView.setAdapter(adapter);
            int indexLength = indexs.size();
            constChar = new String[indexs.size()];
            for (int i = 0; i < indexLength; i++) {
                constChar[i] = indexs.get(i);
            }
            // Passes the initials to the indexer with 10 and 10 as its two size arguments.
            mFancyIndexer.setConstChar(constChar, 10, 10);
            // Location starts only after the list and indexer are ready, so updateLocationView
            // runs against a bound page.
            startAutoLocation();
        }
    };

    /**
     * Reads cityList and selectCity directly instead of holding its own copy, so rebinding after
     * the caches change shows the new data.
     */
    class CityAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        public CityAdapter(Activity context) {
            inflater = context.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return cityList == null ? 0 : cityList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the City; the click listener reads cityList itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.city_switch_sort_list_item, null);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.product_sort_layout);
                holder.sortName = (TextView) convertView.findViewById(R.id.sort_name);
                holder.sortImg = (ImageView) convertView.findViewById(R.id.sort_tag);
                // Applied only when a row is first inflated; recycled rows keep the padding.
                holder.sortImg.setPadding(0,0,100,0);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Skips filling a row whose position lies past the current list size.
            if (position <= cityList.size() - 1) {
                City city = cityList.get(position);
                String name = city.getName();
                holder.sortName.setText(city.getCharacter() + "    " + name);
                // Exact name equality decides the selected mark. Both branches set visibility and
                // colour, so a recycled row never keeps a previous row's highlight.
                if (selectCity.getName().equals(name)) {
                    holder.sortImg.setVisibility(View.VISIBLE);
                    holder.sortName.setTextColor(Color.parseColor("#1F89E3"));
                } else {
                    holder.sortImg.setVisibility(View.INVISIBLE);
                    holder.sortName.setTextColor(Color.parseColor("#333333"));
                }
                // The background is reset on every bind for the same recycling reason.
                holder.layout.setBackgroundResource(R.drawable.car_listview_item_bg_default);
            }

            return convertView;
        }

        class ViewHolder {
            RelativeLayout layout;
            TextView sortName;
            ImageView sortImg;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs each time the page stops, so subscription and push-switch state is uploaded after
        // any city change made here.
        PushService.uploadSubscibeServer(getApplicationContext());
        PushService.uploadPushSwitchStatus(getApplicationContext());
    }

}
