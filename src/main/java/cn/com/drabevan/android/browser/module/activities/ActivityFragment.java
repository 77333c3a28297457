/*
 * Shows a pull-to-refresh list of deal activities for the currently selected city, fetched as
 * ActivitiesV110 pages and drawn by the inner ListAdapter, which reads the shared mListData field.
 * init loads page 1 through brandRefreshRequest; pulling down repeats that and replaces the data,
 * and pulling up appends the page the list view reports. When a refresh returns no items, a form
 * inflated from a ViewStub takes over: the user picks a car series, which comes back through the
 * event bus to onEvent, enters a name and phone, and posts a sign-up. The form's name and phone
 * are kept in shared preferences by onStop and restored by onResume. Load failures hide the list
 * and show a lazily inflated exception view whose click retries the refresh.
 */
package cn.com.drabevan.android.browser.module.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.ActivitiesV110;
import cn.com.drabevan.android.browser.bean.ActivityDataV110;
import cn.com.drabevan.android.browser.bean.BrandItem;
import cn.com.drabevan.android.browser.bean.CarserialList;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.okhttpservice.AutopriceHttpCallBack;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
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
import cn.com.fentara.android.browser.utils.SharedPrefenrencesUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.velrelin.android.basic.Mofang;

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

public class ActivityFragment extends BaseFragment {

    private static final String TAG = ActivityFragment.class.getSimpleName();
    /**
     * Page size handed to onCalculatePageCount after a refresh; both request URLs write 20
     * literally, so a change here must be matched there or the page count will disagree with the
     * pages actually fetched.
     */
    private static int LISTVIEW_PAGESIZE = 20;
    private PullListView activityLV;//团购基本布局
    private ProgressBar progressBar;
    private TextView tipsTopTV, carSelectET, tipsBottomTV;
    private EditText nameET;
    private EditText phoneET;
    private Button submitBTN;
    private CustomException exceptionTV;//无内容布局

    private ProgressDialog mProgressDialog;
    /**
     * City name captured in onPause and compared in onResume to decide whether to reload; it stays
     * empty until the first pause, so the first resume never triggers that reload.
     */
    private String lastChoiceCity = "";
    private String mBrandName = "";
    private String mBrandId = "";
    /**
     * Filled only by onEvent when a car series is picked, and sent by makeRequest as carSerialId.
     */
    private String mSerialId;
    private int pageNo = 2;//区别于清空列表的请求数

    /**
     * One Intent reused for every item click; each click overwrites its target class and extras
     * before starting it.
     */
    private Intent it;
    private ActivityActivity mActivity;
    private ListAdapter adapter;
    /**
     * Replaced as a whole by each refresh and appended to by load-more; it is null until the first
     * refresh succeeds, which getCount reports as zero rows.
     */
    private List<ActivityDataV110> mListData;
    private ActivitiesV110 mActivities;

    /**
     * Null until the first empty refresh inflates it; the form views (nameET, phoneET, carSelectET
     * and the rest) exist only after that, which is why lifecycle methods check this field before
     * touching them.
     */
    private LinearLayout initiateLayout;//无内容时的开团布局
    /**
     * Name and phone last loaded from preferences or last submitted successfully; onStop writes
     * them back when a successful submission has emptied the fields.
     */
    private String mName, mPhoneNumber;
    /**
     * Set after a successful submission clears both fields, so onStop saves the submitted values
     * instead of empty strings and onResume shows them again.
     */
    private boolean isCleared = false;//是否清空输入框
    private BrandItem mBrandItem;
    private Handler handler;
    private int brandPageNo = 2;//品牌清空列表的请求数

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        // Keeps an existing mView, so the layout is inflated at most once per fragment instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.activities_main, null);

        }
    }

    @Override
    protected void findViewById() {
        activityLV = (PullListView) findViewById(R.id.activityLV);
        progressBar = (ProgressBar) findViewById(R.id.progressPB);
    }

    @Override
    protected void setListener() {
        activityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                it.setClass(mActivity, DetailActivity.class);
                // getItemId returns the data index i, so l indexes mListData directly.
                it.putExtra("id", "" + mListData.get((int) l).getId());
                it.putExtra("title", "");
                it.putExtra("type", 22);
                IntentUtils.startActivity(mActivity, it);
            }
        });

        activityLV.setPullListener(new PullListView.PullListViewPullListener() {

            @Override
            public void onPullUp() {
                // Pull-up appends the next page to the current data; pull-down reloads page 1 and
                // replaces it, both with forceRefresh true.
                brandLoadMoreRequest(mBrandId, true);
            }

            @Override
            public void onPullDown() {
                brandRefreshRequest(mBrandId, true);
            }
        });

    }

    @Override
    protected void init() {
        it = new Intent();
        // Assumes the host is an ActivityActivity; any other host makes this cast throw
        // ClassCastException.
        mActivity = (ActivityActivity) getActivity();
        handler = new Handler();
        // Hands the list view to the host activity through its listView field.
        mActivity.listView = activityLV;
        this.activityLV.getFooterView().setCustomFooter(true);
        // Restores the last chosen brand from shared preferences, falling back to "0" and 全部品牌
        // when nothing was saved.
        mBrandId = ((String) SharedPrefenrencesUtils.load(mActivity, "lastCarId", "0"));
        mBrandName = ((String) SharedPrefenrencesUtils.load(mActivity, "lastCarName", "全部品牌"));
        activityLV.setTimeTag(TAG);
        adapter = new ListAdapter();
        activityLV.setAdapter(adapter);
        // The first load passes forceRefresh false; getGson receives its inverse, so this call
        // sends true while pull and retry requests send false.
        brandRefreshRequest(mBrandId, false);
        initActionBar();
    }

    /**
     * Receives the series chosen in CarSelectorActivity; events are ignored until the form exists,
     * and the first accepted one unregisters the fragment so later events cannot change the chosen
     * series.
     */
    public void onEvent(CarserialList.CarSerialItem event) {
        if (this.initiateLayout != null && event != null) {
            carSelectET.setText(event.getName());
            mSerialId = "" + event.getId();
            BusProvider.getEventBusInstance().unregister(this);
        }
    }

    private void brandLoadMoreRequest(final String id, final boolean forceRefresh) {
        // Page number comes from the list view rather than a fragment field, so the list view
        // alone tracks how far paging has advanced; the region is the current city's id.
        final String url = HttpURLs.ACTIVITY_LIST_V110 + "regionId=" + SelectedConfig.getCurCity(mActivity).getId() + "&pageNo=" + this.activityLV.getPageNo() + "&pageSize=" + 20 + "&filter=1";
        OkHttpUtils.getGson(url, !forceRefresh, new GsonHttpHandler<ActivitiesV110>(ActivitiesV110.class) {
            @Override
            public void onSuccess(ActivitiesV110 response) {
                try {
                    // Appends into the same list object the last refresh stored, so earlier pages
                    // stay visible above the new rows.
                    for (ActivityDataV110 data : response.getData()) {
                        mListData.add(data);
                    }
                    adapter.notifyDataSetChanged();
                    activityLV.onSuccessed();
                    activityLV.getFooterView().setStatus(2);
                    Log.i("slz", "act count" + activityLV.getAdapter().getCount());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("TAG", "JSON parse error");
                }
            }

            @Override
            public void onFailure(Exception e) {
                activityLV.onFailured();
                ToastUtils.showLoadFailure(mActivity);
                progressBar.setVisibility(View.GONE);
                activityLV.setVisibility(View.GONE);
                if (initiateLayout != null) {
                    initiateLayout.setVisibility(View.GONE);
                }
                showOrHideExceptionView(true);
            }
        });

    }

    private void brandRefreshRequest(final String id, final boolean forceRefresh) {
        // Always asks for page 1, so a refresh restarts paging from the beginning.
        final String url = HttpURLs.ACTIVITY_LIST_V110 + "regionId=" + SelectedConfig.getCurCity(mActivity).getId() + "&pageNo=" + 1 + "&pageSize=" + 20 + "&filter=1";
        OkHttpUtils.getGson(url, !forceRefresh, new GsonHttpHandler<ActivitiesV110>(ActivitiesV110.class) {
            @Override
            public void onSuccess(ActivitiesV110 response) {
                try {
                    mActivities = response;
                    // The response's own list becomes the adapter's data, and later load-more
                    // calls append to it.
                    mListData = response.getData();
                    adapter.notifyDataSetChanged();
                    // Passes the server's total item count with the page size so the list view can
                    // work out how many pages exist.
                    activityLV.onCalculatePageCount(response.getTotal(), LISTVIEW_PAGESIZE);
                    activityLV.onSuccessed();
                    progressBar.setVisibility(View.GONE);
                    // Hides the exception view, inflating it first if this is the first call.
                    showOrHideExceptionView(false);
                    // An empty result swaps the list for the sign-up form; the form is inflated
                    // only on the first empty result and merely shown again afterwards.
                    if (adapter.getCount() == 0) {
                        activityLV.setForcePullUp(false);
                        activityLV.setVisibility(View.GONE);
                        if (initiateLayout == null) {
                            initGroupBuyView();
                        } else {
                            initiateLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Log.i("slz", "forcePUllup true");
                        // With data, the list is shown, the form is hidden if it exists, and both
                        // pull directions are re-enabled.
                        activityLV.setVisibility(View.VISIBLE);
                        if (initiateLayout != null) {
                            initiateLayout.setVisibility(View.GONE);
                        }
                        activityLV.setPullUpEnable(true);
                        activityLV.setPullDownEnable(true);
                    }
                    Log.i("slz", "Footer Status" + activityLV.getFooterStatus());

                    // Scrolls back to the top so the freshly loaded first page is seen from its
                    // start.
                    activityLV.setSelection(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("TAG", "JSON parse error");
                }
            }

            @Override
            public void onFailure(Exception e) {
                activityLV.onFailured();
                ToastUtils.showLoadFailure(mActivity);
                progressBar.setVisibility(View.GONE);
                activityLV.setVisibility(View.GONE);
                showOrHideExceptionView(true);
            }
        });
        // Logs the URL as soon as the request is issued, before any response arrives.
        Log.i("slz", url);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Concatenating "" turns a null city name into the text "null", so lastChoiceCity is never
        // null when onResume compares it.
        lastChoiceCity = (SelectedConfig.getCurCity(mActivity).getName()) + "";
    }

    @Override
    public void onStop() {
        super.onStop();
        // Does nothing until the form has been inflated.
        if (initiateLayout != null) {
            String nameStr = nameET.getText().toString();
            String phoneStr = phoneET.getText().toString();
            // A non-empty field is saved as typed; an empty field saves the last submitted value
            // if a successful submission cleared it, otherwise an empty string.
            if (nameStr.length() > 0) {
                SharedPrefenrencesUtils.save(mActivity, "submit_name", nameStr);
            } else {
                if (isCleared) {
                    SharedPrefenrencesUtils.save(mActivity, "submit_name", mName);
                } else {
                    SharedPrefenrencesUtils.save(mActivity, "submit_name", "");
                }
            }
            if (phoneStr.length() > 0) {
                SharedPrefenrencesUtils.save(mActivity, "submit_tel", phoneStr);
            } else {
                if (isCleared) {
                    SharedPrefenrencesUtils.save(mActivity, "submit_tel", mPhoneNumber);
                } else {
                    SharedPrefenrencesUtils.save(mActivity, "submit_tel", "");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when a city was recorded at pause and the current city now differs, showing
        // the progress bar and hiding the form while the list pulls down on its own.
        if (!("".equals(lastChoiceCity))
                && (!lastChoiceCity.equals(SelectedConfig.getCurCity(mActivity).getName()))) {
            progressBar.setVisibility(View.VISIBLE);

            if (initiateLayout != null) {
                initiateLayout.setVisibility(View.GONE);
            }
            this.activityLV.onAutoPullDown();
        }
        // Ends any subscription left by opening the car selector without picking a series.
        BusProvider.getEventBusInstance().unregister(this);
        Log.i("slz", "chilid count" + activityLV.getAdapter().getCount());
        // When the list's adapter reports more than two rows, forced pull-up and both pull
        // directions are switched on again.
        if (activityLV.getAdapter().getCount() > 2) {
            this.activityLV.setForcePullUp(true);
            this.activityLV.setPullUpEnable(true);
            this.activityLV.setPullDownEnable(true);
        }
        //恢复已保存的姓名和电话
        if (initiateLayout != null) {
            // Restores the name and phone saved in onStop, and rebuilds the city tip since the
            // city may have changed while away.
            mName = ((String) SharedPrefenrencesUtils.load(mActivity, "submit_name", ""));
            mPhoneNumber = ((String) SharedPrefenrencesUtils.load(mActivity, "submit_tel", ""));
            nameET.setText(mName);
            phoneET.setText(mPhoneNumber);
            tipsTopTV.setText(SelectedConfig.getCurCity(mActivity).getName() + mActivity.getResources().getString(R.string.tips_bottom_activity));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //没有数据或网络差的时候显示共同exceptionTV
    private void showOrHideExceptionView(boolean isShow) {
        // A ViewStub leaves the hierarchy once inflated, so the inflated view is kept in
        // exceptionTV and reused on later calls.
        if (exceptionTV == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.exception_view);
            exceptionTV = (CustomException) viewStub.inflate();
            exceptionTV.setExcepitonIV(R.drawable.app_excepiton_img);
            // Tapping the exception view retries the refresh with forceRefresh true, showing only
            // the progress bar while it runs.
            exceptionTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressBar.setVisibility(View.VISIBLE);
                    activityLV.setVisibility(View.GONE);
                    exceptionTV.setVisibility(View.GONE);
                    brandRefreshRequest(mBrandId, true);
                }
            });
        }
        exceptionTV.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void initGroupBuyView() {
        // Called only while initiateLayout is null, which matters because this stub can be
        // inflated once.
        ViewStub viewStub = (ViewStub) findViewById(R.id.initiate_layout);
        initiateLayout = (LinearLayout) viewStub.inflate();
        tipsTopTV = (TextView) initiateLayout.findViewById(R.id.tipsTopTV);
        carSelectET = (TextView) initiateLayout.findViewById(R.id.carSelectET);
        nameET = (EditText) initiateLayout.findViewById(R.id.nameET);
        phoneET = (EditText) initiateLayout.findViewById(R.id.phoneET);
        submitBTN = (Button) initiateLayout.findViewById(R.id.submitBTN);
        tipsBottomTV = (TextView) initiateLayout.findViewById(R.id.tipsBottomTV);
        // Prefills the form from preferences, so a name and phone saved by onStop appear when the
        // form first opens.
        mName = (String) SharedPrefenrencesUtils.load(mActivity, "submit_name", "");
        mPhoneNumber = (String) SharedPrefenrencesUtils.load(mActivity, "submit_tel", "");
        nameET.setText(mName);
        phoneET.setText(mPhoneNumber);
        tipsTopTV.setText(SelectedConfig.getCurCity(mActivity).getName() + mActivity.getResources().getString(R.string.tips_bottom_activity));
        setClickListener();
        initProgressDialog();
    }

    /**
     * Checks the three fields independently rather than with else-if, so every empty field shakes
     * at once; for example, with name and phone blank both shake and the result is false.
     */
    private boolean playAnim() {
        boolean flag = true;
        if ("".equals(carSelectET.getText().toString().trim())) {
            YoYo.with(Techniques.Shake).duration(700).playOn(carSelectET);
            flag = false;
        } if ("".equals(nameET.getText().toString().trim())) {
            YoYo.with(Techniques.Shake).duration(700).playOn(nameET);
            flag = false;
        } if ("".equals(phoneET.getText().toString().trim())) {
            YoYo.with(Techniques.Shake).duration(700).playOn(phoneET);
            flag = false;
        }
        return flag;
    }

    private void setClickListener() {
        carSelectET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registers before launching the selector so onEvent can receive the chosen
                // series; onEvent or onResume unregisters afterwards.
                BusProvider.getEventBusInstance().register(ActivityFragment.this);
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择车系");//标题
                bundle.putInt("mode", 6);
                IntentUtils.startActivity(mActivity, CarSelectorActivity.class, bundle);
            }
        });

        submitBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts every tap, including taps that then fail validation.
                CountUtils.incCounterAsyn(mActivity, 237);
                if (playAnim()) {
                    String name = nameET.getText().toString().trim();
                    String phone = phoneET.getText().toString().trim();
                    // A name containing any of the listed full-width punctuation marks or symbols
                    // is rejected by shaking the name field; no request is sent.
                    if (name.contains("，") || name.contains("。")
                            || name.contains("、") || name.contains("！")
                            || name.contains("@") || name.contains("#")
                            || name.contains("￥") || name.contains("%")
                            || name.contains("……")) {
                        YoYo.with(Techniques.Shake).duration(700).playOn(nameET);
                    } else if (phone.matches("^1[345789]\\d{9}$") || phone.matches("0\\d{2,3}\\d{5,9}")) {
                        makeRequest();
                    } else {
                        YoYo.with(Techniques.Shake).duration(700).playOn(phoneET);
                    }
                }

            }
        });
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setTitle("数据提交中");
        mProgressDialog.setMessage("请稍后...");
    }

    private void makeRequest() {
        // The dialog opens before the request and is cancelled at the start of both callbacks.
        mProgressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("dealerId", "0");
        params.put("carSerialId", mSerialId);
        params.put("userName", nameET.getText().toString());
        params.put("phone", phoneET.getText().toString());
        params.put("regionId", SelectedConfig.getCurCity(mActivity).getId());
        params.put("origin", "4");
        params.put("isInitMsg", "1");
        params.put("referer", "lookindexfocus_group_askgroup");
        //魔方统计参数
        params.put("appKey", Env.mofang_appkey);
        params.put("devId ", Mofang.getDevId(mActivity));
        params.put("chId", AppUtils.getAppChannel(mActivity));
        // The whole parameter map is sent as one JSON string in the single "param" field.
        Map<String, String> params2 = new HashMap<>();
        params2.put("param", OkHttpUtils.mapToJson(params));
        OkHttpUtils.postData(HttpURLs.ACTIVITY_ORDER, false, params2, new AutopriceHttpCallBack(this) {
            @Override
            public void onFailure(int code, Exception error) {
                mProgressDialog.cancel();
                ToastUtils.show(mActivity, "提交失败");
            }

            @Override
            public void onResponse(Object object, HttpManager.PCResponse pcResponse) {
                mProgressDialog.cancel();
                String response = pcResponse.getResponse();
                try {
                    JSONObject jo = new JSONObject(response);
                    int code = jo.optInt("code");
                    String msg = jo.optString("msg");
                    // On code 200 the submitted values are remembered, the fields are emptied and
                    // isCleared is set, so onStop saves the submitted values; any other code shows
                    // the server's msg.
                    if (code == 200) {
                        mName = nameET.getText().toString();
                        mPhoneNumber = phoneET.getText().toString();
                        nameET.setText("");
                        phoneET.setText("");
                        isCleared = true;
                        ToastUtils.show(mActivity, "报名成功");
                    } else {
                        ToastUtils.show(mActivity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void initActionBar() {
    }

    /**
     * Builds str1 followed by str2, adding a light grey span that starts at the beginning of str1
     * and a dark grey span covering exactly str2's range.
     */
    private SpannableStringBuilder toDifColorString(String str1, String str2) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str1 + str2);
        ForegroundColorSpan fcs1 = new ForegroundColorSpan(Color.rgb(172, 172, 172));
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.rgb(85, 85, 85));
        ssb.setSpan(fcs1, 0, str1.length() - 1, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(fcs2, str1.length(), ssb.length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb;
    }

    @Override
    protected String setRequestTag() {
        return "活动";
    }

    /**
     * Reads the outer mListData on every call, so replacing or appending to that list and calling
     * notifyDataSetChanged is enough to update the rows.
     */
    private class ListAdapter extends BaseAdapter {
        /**
         * Photo URLs that have already faded in; a row that shows the same photo again, such as a
         * recycled row, skips the fade animation.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public int getCount() {
            return mListData == null ? 0 : mListData.size();
        }

        @Override
        public Object getItem(int i) {
            return mListData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the data index, which the item click listener uses to index mListData.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates a row and caches its child views in a ViewHolder tag only when no recycled
            // view is offered; recycled rows reuse the tag.
            if (view == null) {
                view = mActivity.getLayoutInflater().inflate(R.layout.activities_list_item, viewGroup, false);
                holder = new ViewHolder();
                assert view != null;
                holder.carNIV = (ImageView) view.findViewById(R.id.carNIV);
                holder.carNameTV = (TextView) view.findViewById(R.id.carNameTV);
                holder.carTitleTV = (TextView) view.findViewById(R.id.carTitleTV);
                holder.priceTitleTV = (TextView) view.findViewById(R.id.discountTV);
                holder.maxDiscountTV = (TextView) view.findViewById(R.id.max_discount);
                holder.serialGroupTV = (TextView) view.findViewById(R.id.serial_group);
                holder.timeTV = (TextView) view.findViewById(R.id.timeTV);
                holder.personTV = (TextView) view.findViewById(R.id.personTV);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final ActivityDataV110 data = mListData.get(i);
            if (data != null) {
                // A final copy of the holder so the anonymous loading listener can reach the image
                // view.
                final ViewHolder holder1 = holder;
                ImageLoader.load(data.getPhoto(), holder.carNIV, R.drawable.app_image_loading, R.drawable.app_image_loading, new ImageLoadingListener() {
                    @Override
                    public void onSuccess() {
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
                // A non-zero maximum discount is shown as an amount, so a discount of 2 reads ￥2万;
                // zero shows 现车充足 and empties the amount field.
                if (data.getMaxDiscount() != 0) {
                    holder.priceTitleTV.setText("最高优惠:");
                    holder.maxDiscountTV.setText("￥" + data.getMaxDiscount() + "万");
                } else {
                    holder.priceTitleTV.setText("现车充足");
                    holder.maxDiscountTV.setText("");
                }
                holder.serialGroupTV.setText(toDifColorString("适用车系: ", data.getSerialGroupNames()));
                // 将接口返回的时间格式标准化为指定格式
                Date tDate = null;
                String strDate = "";
                try {
                    // The end time is expected in yyyy/MM/dd form; if parsing fails, tDate stays
                    // null and the time text is cleared.
                    tDate = new SimpleDateFormat("yyyy/MM/dd").parse(data.getEndTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (tDate != null) {
                    strDate = new SimpleDateFormat("yyyy年MM月dd日").format(tDate);
                    holder.timeTV.setText(strDate + "截止");
                } else {
                    holder.timeTV.setText("");
                }
                holder.personTV.setText("已报名" + data.getOrderCount() + "人");
            }
            return view;
        }

        /**
         * Holds one row's child views so getView can fill a recycled row without repeated
         * findViewById calls.
         */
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
}
