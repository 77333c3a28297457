/*
 * Shows a paged list of group-buy activities for the currently selected city. It loads JSON pages
 * of 20 items and renders them with an inner BaseAdapter that reads the shared mListData list. A
 * refresh replaces the list with page one. When the city has no activities, the list is swapped
 * for a sign-up form that is inflated on first need, while a pull-up appends the next page. The
 * form checks a car series, a name and a phone number, posts them with tracking fields and, on
 * success, saves the name and phone to preferences. EventBus events reload the list when the city
 * changes and fill in the chosen car series; init() relies on the views that findViewById() has
 * already looked up.
 */
package cn.com.drabevan.android.browser.module.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.ActivitiesV110;
import cn.com.drabevan.android.browser.bean.ActivityDataV110;
import cn.com.drabevan.android.browser.bean.CarserialList;
import cn.com.drabevan.android.browser.bean.event.CityChangedEvent;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.okhttpservice.AutopriceHttpCallBack;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.pulllistview.PullListView;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.module.imageloader.ImageLoadingListener;
import cn.com.fentara.android.browser.utils.AppUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.NetworkUtils;
import cn.com.fentara.android.browser.utils.SharedPrefenrencesUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.velrelin.android.basic.Mofang;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView mTitleTV = null;
    private Button mTopLeftBtn = null;
    private Button mTopRightBtn = null;
    private ListAdapter adapter;
    private PullListView activityLV;
    /**
     * Shared by the adapter and both request callbacks. It stays null until the first successful
     * refresh, and getCount() reports 0 in that case.
     */
    private List<ActivityDataV110> mListData;
    private ProgressDialog mProgressDialog;
    private ActivitiesV110 mActivities;
    public AbsListView listView;
    public static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
    public static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
    public boolean pauseOnScroll = false;
    public boolean pauseOnFling = true;
    private ProgressBar progressBar;
    /**
     * Passed to both request methods, but neither puts it into the URL; the request always uses
     * only the current city id and the page number.
     */
    private String mBrandId = "";
    private CustomException exceptionTV;
    /**
     * Set after the first successful submission; from then on saveUser() falls back to mName and
     * mPhoneNumber instead of an empty string when a field is blank.
     */
    private boolean isCleared = false;
    private String mName;
    private String mPhoneNumber;

    /**
     * Root of the sign-up form. It stays null until the first empty refresh inflates its ViewStub,
     * so every use of the form widgets first checks it against null.
     */
    private LinearLayout initiateLayout;
    private TextView tipsTopTV;
    private TextView carSelectET;
    private EditText nameET;
    private EditText phoneET;
    private Button submitBTN;
    private TextView tipsBottomTV;
    private String mSerialId;


    public final static String HOME_IN = "homeIn";
    /**
     * Read from the HOME_IN intent extra. 0 and 1 choose the referer value in makeRequest(); any
     * other value sends no referer. It is also passed on to the detail screen.
     */
    private int homeIn = 0;
    private int currentPosition = 0;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_main_layout);
    }

    @Override
    protected void findViewById(){
        // Fixes the action bar's colour mode and the text of its left button before the title and
        // buttons are looked up below.
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getActionLeftIV().setText("返回");
        mTitleTV = (TextView) findViewById(R.id.titleTV);
        mTopLeftBtn = (Button) findViewById(R.id.actionLeftIV);
        mTopRightBtn = (Button) findViewById(R.id.actionRightIV);
        activityLV = (PullListView) findViewById(R.id.activityLV);
        progressBar = (ProgressBar) findViewById(R.id.progressPB);
    }

    @Override
    protected void init() {
        // Must come first, because it configures the footer of activityLV, which findViewById()
        // has already assigned.
        getIntentData();
        EventBus.getDefault().register(this);
        mTitleTV.setText("团购");
        mTopLeftBtn.setVisibility(View.VISIBLE);
        mTopRightBtn.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Drawable dra = getResources().getDrawable(R.drawable.location_button_black);
        // setCompoundDrawables draws using the drawable's existing bounds, so the bounds are set
        // to its minimum size first; without this the location icon would have empty bounds.
        dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());

        mTopRightBtn.setCompoundDrawables(dra, null, null, null);
        mTopRightBtn.setCompoundDrawablePadding(10);

        adapter = new ListAdapter();
        activityLV.getFooterView().setCustomFooter(true);

        activityLV.setAdapter(adapter);
        // The first load passes cache=false, so getGson receives true; a pull-down passes the
        // opposite.
        brandRefreshRequest(mBrandId, false);
    }

    private void getIntentData(){
        homeIn = getIntent().getIntExtra(HOME_IN, 0);
        // Hands the entry source to the list footer as well.
        activityLV.getFooterView().setHomeIn(homeIn);
    }

    @Override
    protected void setListener(){
        mTopLeftBtn.setOnClickListener(this);
        mTopRightBtn.setOnClickListener(this);
        activityLV.setPullListener(new PullListView.PullListViewPullListener() {
            @Override
            public void onPullUp() {
                brandLoadMoreRequest(mBrandId, true);
            }

            @Override
            public void onPullDown() {
                // The toast only warns the user; the refresh request is still sent, and a failure
                // is then shown by the exception view.
                if (!NetworkUtils.isNetworkAvailable(ActivityActivity.this)) {
                    Toast.makeText(ActivityActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
                brandRefreshRequest(mBrandId, true);
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionLeftIV:
                finish();
                break;
            case R.id.actionRightIV:
                IntentUtils.startActivity(this, CityLocationActivity.class, null);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so the button shows the new city name after the user returns
        // from CityLocationActivity.
        mTopRightBtn.setText(SelectedConfig.getCurCity(getApplicationContext()).getName());
        Mofang.onResume(this,"团购列表");
    }

    /**
     * Receives the car series picked in CarSelectorActivity. It is ignored until the form exists,
     * and the id is kept as a string for the carSerialId request parameter.
     */
    public void onEvent(CarserialList.CarSerialItem event){
        if (initiateLayout != null && event != null){
            carSelectET.setText(event.getName());
            mSerialId = "" + event.getId();
        }
    }

    /**
     * A city change hides the list behind the spinner and reloads page one for the new region id.
     */
    public void onEvent(CityChangedEvent event){
        progressBar.setVisibility(View.VISIBLE);
        activityLV.setVisibility(View.GONE);
        brandRefreshRequest(mBrandId, false);
    }

    private void brandLoadMoreRequest(String brandId, boolean cache) {
        // The page number comes from the list view, which derives its page count from the total
        // passed to onCalculatePageCount() during a refresh.
        String url = HttpURLs.ACTIVITY_LIST_V110 + "regionId=" + SelectedConfig.getCurCity(this).getId()
                + "&pageNo="
                + activityLV.getPageNo()
                + "&pageSize=20"
                + "&filter=1";
        OkHttpUtils.getGson(url, !cache, new GsonHttpHandler<ActivitiesV110>(ActivitiesV110.class) {
            @Override
            public void onSuccess(final ActivitiesV110 response) {
                try {
                    // Appends to the list the last refresh installed, so this path expects a
                    // refresh to have succeeded first.
                    for (ActivityDataV110 mData : response.getData()) {
                        mListData.add(mData);
                    }
                    adapter.notifyDataSetChanged();
                    showOrHideExceptionView(false);
                    activityLV.onSuccessed();
                    // Passes status 2 to the footer after each appended page.
                    activityLV.getFooterView().setStatus(2);
                    Log.i("slz", "act count" + activityLV.getAdapter().getCount());

                } catch (final Exception e) {
                    showOrHideExceptionView(true);
                    e.printStackTrace();
                    Log.i("TAG", "JSON parse error");
                }
            }

            @Override
            public void onFailure(final Exception error) {
                activityLV.onFailured();
                ToastUtils.showLoadFailure(ActivityActivity.this);
                progressBar.setVisibility(View.GONE);
                // Unlike a refresh failure, this hides the list and the form even when items are
                // already loaded, leaving only the exception view.
                activityLV.setVisibility(View.GONE);
                if (initiateLayout != null) {
                    initiateLayout.setVisibility(View.GONE);
                }
                showOrHideExceptionView(true);
            }
        });
    }

    private void brandRefreshRequest(final String brandId, final boolean cache) {
        String url = HttpURLs.ACTIVITY_LIST_V110 + "regionId=" + SelectedConfig.getCurCity(this).getId()
                + "&pageNo=1&pageSize=20"
                + "&filter=1";
        OkHttpUtils.getGson(url, !cache, new GsonHttpHandler<ActivitiesV110>(ActivitiesV110.class) {
            @Override
            public void onSuccess(final ActivitiesV110 response) {
                try {
                    progressBar.setVisibility(View.GONE);
                    activityLV.setVisibility(View.VISIBLE);
                    mActivities = response;
                    // Replaces the whole list with page one instead of appending; the response
                    // object itself is kept in mActivities.
                    mListData = response.getData();
                    adapter.notifyDataSetChanged();
                    // With a total of 45 and a page size of 20, the list view can work out 3 pages
                    // (20 + 20 + 5), which drives later pull-up page numbers.
                    activityLV.onCalculatePageCount(response.getTotal(), 20);
                    activityLV.onSuccessed();
                    progressBar.setVisibility(View.GONE);
                    showOrHideExceptionView(false);
                    // No activities for this city: the list is hidden and forced pull-up is turned
                    // off, and the sign-up form is shown instead. The form's ViewStub is inflated
                    // only the first time, because a ViewStub can be inflated just once.
                    if (adapter.getCount() == 0) {
                        activityLV.setForcePullUp(false);
                        activityLV.setVisibility(View.GONE);
                        if (initiateLayout == null) {
                            initGroupBuyView();
                        }else{
                            initiateLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Log.i("slz", "forcePUllup true");
                        activityLV.setVisibility(View.VISIBLE);
                        if (initiateLayout != null){
                            initiateLayout.setVisibility(View.GONE);
                        }
                        activityLV.setPullUpEnable(true);
                        activityLV.setPullDownEnable(true);
                    }
                    Log.i("slz", "Footer Status" + activityLV.getFooterStatus());
                    // Scrolls back to the top, since the data now starts again at page one.
                    activityLV.setSelection(0);
                } catch (final Exception e) {
                    e.printStackTrace();
                    Log.i("TAG", "JSON parse error");
                }
            }

            @Override
            public void onFailure(final Exception error) {
                activityLV.onFailured();
                progressBar.setVisibility(View.GONE);
                // The list is hidden only if nothing was ever loaded; otherwise items from an
                // earlier load stay visible under the exception view.
                if (mListData == null) {
                    activityLV.setVisibility(View.GONE);
                }
                showOrHideExceptionView(true);
            }
        });
        Log.i("slz", url);
    }


    /**
     * Called at most once, guarded by the initiateLayout null check. It fills in the name and
     * phone saved after an earlier successful sign-up and puts the current city name into the top
     * tip.
     */
    private void initGroupBuyView(){
        initiateLayout = (LinearLayout)((ViewStub)findViewById(R.id.initiate_layout)).inflate();
        tipsTopTV = (TextView)initiateLayout.findViewById(R.id.tipsTopTV);
        carSelectET = (TextView)initiateLayout.findViewById(R.id.carSelectET);
        nameET = (EditText)initiateLayout.findViewById(R.id.nameET);
        phoneET = (EditText)initiateLayout.findViewById(R.id.phoneET);
        submitBTN = (Button)initiateLayout.findViewById(R.id.submitBTN);
        tipsBottomTV = (TextView)initiateLayout.findViewById(R.id.tipsBottomTV);
        mName = SharedPrefenrencesUtils.load(this, "submit_name", "");
        mPhoneNumber = SharedPrefenrencesUtils.load(this, "submit_tel", "");
        nameET.setText(mName);
        phoneET.setText(mPhoneNumber);

        // The tip is built from the current city name plus a string resource and is not refreshed
        // here when the city changes later.
        tipsTopTV.setText(SelectedConfig.getCurCity(this).getName() + getResources().getString(R.string.tips_bottom_activity));
        listener();
        initProgressDialog();

    }

    private void listener(){
        carSelectET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                extras.putString("title", "选择车系");
                // Opens the car selector with mode 6; the chosen series comes back through
                // onEvent(CarserialList.CarSerialItem).
                extras.putInt("mode", 6);
                IntentUtils.startActivity(ActivityActivity.this, CarSelectorActivity.class, extras);
            }
        });

        submitBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter is incremented on every tap, before any validation.
                CountUtils.incCounterAsyn(ActivityActivity.this, 237);
                // playAnim() rejects blank fields first; only then are the name's punctuation and
                // the phone's format checked, and only the first failing check shakes its field.
                if (playAnim()){
                    String name = nameET.getText().toString().trim();
                    String phone = phoneET.getText().toString().trim();
                    // The name is refused if it contains any of these full-width or ASCII
                    // punctuation marks, including the two-character ellipsis.
                    if (name.contains("，") || name.contains("。") || name.contains("、") ||
                            name.contains("！") || name.contains("@") || name.contains("#") ||
                            name.contains("￥") || name.contains("%") || name.contains("……")){

                        YoYo.with(Techniques.Shake).duration(700).playOn(nameET);

                    } else if ( !phone.matches("^1[345789]\\d{9}$") && !phone.matches("0\\d{2,3}\\d{5,9}")){
                        YoYo.with(Techniques.Shake).duration(700).playOn(phoneET);
                    }else{
                        makeRequest();
                    }
                }
            }
        });
    }


    /**
     * Checks all three fields without stopping at the first blank one, so every empty field shakes
     * together. It returns false if any field is blank after trimming.
     */
    private boolean playAnim(){
        boolean bo = true;
        if ("".equals(carSelectET.getText().toString().trim())){
            YoYo.with(Techniques.Shake).duration(700).playOn(carSelectET);
            bo = false;
        }
        if ("".equals(nameET.getText().toString().trim())){
            YoYo.with(Techniques.Shake).duration(700).playOn(nameET);
            bo = false;
        }
        if ("".equals(phoneET.getText().toString().trim()) ){
            YoYo.with(Techniques.Shake).duration(700).playOn(phoneET);
            bo = false;
        }

        return bo;
    }

    private void makeRequest(){
        // The dialog is created in initProgressDialog(), which runs with the form, so it exists
        // whenever this can be reached from the submit button.
        mProgressDialog.show();
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("dealerId", "0");
        // Null if no car series event has arrived, but playAnim() has already required the car
        // field's text to be non-blank.
        mParams.put("carSerialId", mSerialId);
        mParams.put("userName", nameET.getText().toString());
        mParams.put("phone", phoneET.getText().toString());
        mParams.put("regionId", SelectedConfig.getCurCity(this).getId());
        mParams.put("origin", "4");//意向单来源默认为4
        mParams.put("isInitMsg", "1");

        switch (homeIn){
            case 0:
                mParams.put("referer", "lookindex_group_askgroup");
                break;
            case 1:
                mParams.put("referer", "lookindexfocus_group_askgroup");
                break;

        }
        mParams.put("appKey", Env.mofang_appkey);
        mParams.put("devId ", Mofang.getDevId(this));
        mParams.put("chId", AppUtils.getAppChannel(this));

        Map<String, String> mParamMap = new HashMap<String, String>();
        // The server receives one form field, "param", holding the whole parameter map as a JSON
        // string.
        mParamMap.put("param", OkHttpUtils.mapToJson(mParams));

        OkHttpUtils.postData(HttpURLs.ACTIVITY_ORDER, false, mParamMap, new AutopriceHttpCallBack(this) {
            @Override
            public void onFailure(int i, Exception error) {
                // Both callbacks cancel the dialog before doing anything else, so it never stays
                // on screen after a reply.
                mProgressDialog.cancel();
                ToastUtils.show(ActivityActivity.this, "提交失败");
            }

            @Override
            public void onResponse(Object t, HttpManager.PCResponse response) {
                mProgressDialog.cancel();
                String s = response.getResponse();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // Only code 200 counts as success; any other code shows the server's msg text
                    // as the toast. A reply that is not valid JSON is only printed, with no toast.
                    if (code == 200) {
                        mName = nameET.getText().toString();
                        mPhoneNumber = phoneET.getText().toString();
                        //saveMsg
                        saveUser();
                        // Set after saveUser() has run, so it only affects later calls.
                        isCleared = true;
                        ToastUtils.show(ActivityActivity.this, "报名成功");
                    } else {
                        ToastUtils.show(ActivityActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void initProgressDialog(){
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("数据提交中");
        mProgressDialog.setMessage("请稍后...");
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getEventBusInstance().unregister(this);
    }

    /**
     * Does nothing until the form exists. For each field, non-empty text is saved as is. Empty
     * text saves the last submitted value once a submission has succeeded, and an empty string
     * before that.
     */
    public void saveUser(){
        if (initiateLayout != null){
            String name = nameET.getText().toString();
            String tel = phoneET.getText().toString();
            if (name.length() > 0) {
                SharedPrefenrencesUtils.save(this, "submit_name", name);
            } else {
                if (isCleared) {
                    SharedPrefenrencesUtils.save(this, "submit_name", mName);
                } else {
                    SharedPrefenrencesUtils.save(this, "submit_name", "");
                }
            }
            if (tel.length() > 0) {
                SharedPrefenrencesUtils.save(this, "submit_tel", tel);
            } else {
                if (isCleared) {
                    SharedPrefenrencesUtils.save(this, "submit_tel", mPhoneNumber);
                } else {
                    SharedPrefenrencesUtils.save(this, "submit_tel", "");
                }

            }
        }
    }

    // ListAdapter
    private class ListAdapter extends BaseAdapter {

        /**
         * Photo URLs whose image has already faded in. Rows are recycled, so without this the fade
         * would replay every time a row scrolls back into view. The list is synchronized because
         * it is touched from the image loader's callback.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public int getCount() {
            return mListData == null ? 0 : mListData.size();
        }

        @Override
        public Object getItem(int position) {
            // Assumes getCount() was non-zero, which means mListData is non-null.
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // Rows are inflated only when there is no recycled view; the ViewHolder stored as the
            // tag saves repeating these lookups on reuse.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.activities_list_item, parent, false);
                holder = new ViewHolder();
                assert view != null;
                holder.carNIV = (ImageView) view.findViewById(R.id.carNIV);
                holder.carNameTV = (TextView) view.findViewById(R.id.carNameTV);
                holder.carTitleTV = (TextView) view.findViewById(R.id.carTitleTV);
                holder.priceTitleTV = (TextView) view.findViewById(R.id.discountTV);
                holder.maxDiscountTV = (TextView) view.findViewById(R.id.max_discount);
                holder.serialGroupTV = (TextView)view.findViewById(R.id.serial_group);
                holder.timeTV = (TextView) view.findViewById(R.id.timeTV);
                holder.personTV = (TextView) view.findViewById(R.id.personTV);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final ActivityDataV110 data = mListData.get(position);
            if (data != null) {
                final ViewHolder holder1 = holder;

                ImageLoader.load(data.getPhoto(), holder.carNIV, R.drawable.app_image_loading, R.drawable.app_image_loading, new ImageLoadingListener() {
                    @Override
                    public void onSuccess() {
                        // The first successful load of a URL plays a 500 ms fade and records the
                        // URL; later loads of the same URL show the image without animation.
                        boolean firstDisplay = !displayedImages.contains(data.getPhoto());
                        if (firstDisplay) {
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(holder1.carNIV);
                            displayedImages.add(data.getPhoto());
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
                holder.carNameTV.setText(data.getBrandName());
                holder.carTitleTV.setText(data.getTitle());
                // A discount of 0 switches both labels to the in-stock wording and clears the
                // amount; otherwise the amount is shown in units of ten thousand, with a currency
                // prefix.
                if (data.getMaxDiscount() != 0){
                    holder.priceTitleTV.setText("最高优惠:");
                    holder.maxDiscountTV.setText("￥" + data.getMaxDiscount() + "万");
                }else {
                    holder.priceTitleTV.setText("现车充足");
                    holder.maxDiscountTV.setText("");
                }

                holder.serialGroupTV.setText(toDifColorString("适用车系: ", data.getSerialGroupNames()));

                // The end time is expected in year/month/day form with slashes; a string that
                // fails to parse leaves tDate null and blanks the time label.
                final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
                Date tDate = null;
                try {
                    tDate = sdf1.parse(data.getEndTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (tDate != null) {
                    final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
                    holder.timeTV.setText(sdf2.format(tDate) + "截止");
                } else {
                    holder.timeTV.setText("");
                }
                holder.personTV.setText("已报名" + data.getOrderCount() + "人");
            }
            // A new listener is attached on every bind. It reads mListData at click time, so it
            // opens the detail screen for whatever item sits at that position when tapped, with
            // type 22 and the entry source.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.setClass(ActivityActivity.this, DetailActivity.class);
                    it.putExtra("id", "" + mListData.get(position).getId());
                    it.putExtra("title", "");
                    it.putExtra(HOME_IN, homeIn);
                    it.putExtra("type", 22);
                    IntentUtils.startActivity(ActivityActivity.this, it);
                }
            });
            return view;
        }
        class ViewHolder {
            ImageView carNIV;
            TextView carNameTV;
            TextView carTitleTV;
            TextView priceTitleTV;
            TextView maxDiscountTV;
            TextView serialGroupTV;
            TextView timeTV;
            TextView personTV;
        }
    }

    /**
     * Inflates the exception ViewStub on first use, because a stub can only be inflated once;
     * later calls just toggle its visibility.
     */
    private void showOrHideExceptionView(boolean isShow){
        if (exceptionTV == null){
            exceptionTV = (CustomException) ((ViewStub)findViewById(R.id.exception_view)).inflate();
            exceptionTV.setExcepitonIV(R.drawable.app_excepiton_img);
            exceptionTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtils.isNetworkAvailable(ActivityActivity.this)){
                        ToastUtils.showLoadFailure(ActivityActivity.this);
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    activityLV.setVisibility(View.GONE);
                    // Retrying hides the list behind the spinner and repeats a page-one refresh.
                    brandRefreshRequest(mBrandId, true);
                }
            });

        }

        exceptionTV.setVisibility(isShow ? View.VISIBLE : View.GONE);

    }


    /**
     * Colours the label part light grey (172) and the value part dark grey (85), so "适用车系: "
     * stands apart from the series names that follow it.
     */
    private SpannableStringBuilder toDifColorString(String str1, String str2){
        SpannableStringBuilder spannableStringBuilder= new SpannableStringBuilder(str1 + str2);
        ForegroundColorSpan fcs1 = new ForegroundColorSpan(Color.rgb(172, 172, 172));
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.rgb(85, 85, 85));
        spannableStringBuilder.setSpan(fcs1,0, str1.length()-1,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(fcs2, str1.length() , spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableStringBuilder;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the two pause flags so they survive a configuration change.
        outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
        outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
            // Restores with the same defaults as the field initialisers: false for scroll and true
            // for fling.
            pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
        }
    }
}
