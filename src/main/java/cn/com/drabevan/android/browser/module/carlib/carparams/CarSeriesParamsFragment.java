/*
 * Shows the parameter comparison table for one car series and builds its header of model columns.
 * initUrl builds a request from the series id and the subscribed ids, and getData parses the first
 * reply into full data. When more than three model ids exist, the remaining models are fetched one
 * request at a time and appended; after the last one arrives, the data is reparsed and the header
 * and adapter are refreshed, keeping either the full view or the differences view. Each header
 * column carries a subscribe toggle, and state changes update both the data and the view by column
 * position. The fragment listens on the event bus to scroll to a chosen group and reports page
 * visits through Mofang.
 */
package cn.com.drabevan.android.browser.module.carlib.carparams;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarParams;
import cn.com.drabevan.android.browser.bean.event.CarModelParamGuideEvent;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomHorizontalScrollView;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.DisplayUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

/**
 * 车系参数列表界面
 * setUserVisibleHint和onResume都会统计页面访问，用isAdd标识避免重复统计
 */
public class CarSeriesParamsFragment extends CarParamsBaseFragment {
    /**
     * The tag is also returned as the request tag by setRequestTag.
     */
    protected static final String TAG = CarSeriesParamsFragment.class.getSimpleName(); // 标记
    private LinearLayout layout;
    /**
     * Set true when setUserVisibleHint has already reported a visit, and cleared at the end of
     * every onResume.
     */
    private boolean isAdd;// 生命周期改变标识符

    /**
     * The series ids are stored in the arguments bundle under the key "ids".
     */
    public static CarSeriesParamsFragment newInstance(String ids) {
        CarSeriesParamsFragment carSeriesParamsFragment = new CarSeriesParamsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ids", ids);
        carSeriesParamsFragment.setArguments(bundle);
        return carSeriesParamsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here is paired with the unregister in onDestroy; while registered, onEvent
        // receives guide events.
        BusProvider.getEventBusInstance().register(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * 将当前车系的id，以及已经收藏的车型的id添加到URL末端用以获取车系下车型参数数据
     */
    @Override
    void initUrl() {
        // The url ends with an empty modelIds parameter, so getNextData can append a single model
        // id to it.
        url = HttpURLs.URL_CARSERIES_PARAM + "serialId=" + ids + "&subscributedIds=" + getsubsIds() + "&modelIds=";
        Log.i(TAG, "Url = " + url);
    }

    /**
     * 获取参数，mCarParams存的原始全部数据，实际显示用params
     * 车型超过3个时，先记录前3个车型id，再逐个获取之后的车型数据
     */
    @Override
    void getData() {
        OkHttpUtils.getGson(url, true, new GsonHttpHandler<CarParams>(CarParams.class) {
            @Override
            public void onSuccess(CarParams response) {
                if(response != null && !response.equals("")){
                    mCarParams = response;
                    allParams = CarParamsHelper.parseParams(response, false); // 全部数据
                    // length is the number of model columns held in this first reply.
                    length = response.getDetailArray().size();
                    // With more than three ids, the first three are recorded as already shown and
                    // the rest are fetched one by one. onGetParamsSuccess still runs right after
                    // the chain starts, using the data already on hand.
                    if (mCarParams.getModelIdsList().size() > 3) {
                        curModelIdsList = new ArrayList<>();
                        curModelIdsList.add(mCarParams.getModelIdsList().get(0));
                        curModelIdsList.add(mCarParams.getModelIdsList().get(1));
                        curModelIdsList.add(mCarParams.getModelIdsList().get(2));
                        getNextData();
                    }
                    onGetParamsSuccess();
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                // On failure the progress bar is hidden and the error text is shown.
                mProgressBar.setVisibility(View.GONE);
                exceptionTV.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * 当车型个数大于3个的时候，需要分别请求url去获取之后的车型，每次只能加1个车型
     */
    private void getNextData() {
        // The size of curModelIdsList equals the index of the next id to fetch. Example: with five
        // ids and three shown, this fetches index 3, then index 4, then stops.
        final String curModelId = mCarParams.getModelIdsList().get(curModelIdsList.size());
        String nextUrl = url + curModelId;
        OkHttpUtils.getGson(nextUrl, true, new GsonHttpHandler<CarParams>(CarParams.class) {
            @Override
            public void onSuccess(CarParams response) {
                if(response != null && !response.equals("")){
                    // Only the first model in each reply is used, and it is appended after the
                    // models already held, so column order follows fetch order.
                    mCarParams.getDetailArray().add(response.getDetailArray().get(0));  // 新增车型参数信息添加到mCarParams数据中
                    curModelIdsList.add(curModelId);    // 将新加入的车型Id添加到展示列表里
                    // Requests are chained: the next one starts only from this success callback,
                    // so models arrive in id-list order, and a failure ends the chain.
                    if (curModelIdsList.size() < mCarParams.getModelIdsList().size()) {
                        getNextData();
                    } else {
                        // Whether params equals allParams tells which view is on screen, and the
                        // rebuilt data keeps that view. Because Row equality compares names only,
                        // this check compares group and row names, not values.
                        if (params.equals(allParams)) {
                            allParams = CarParamsHelper.parseParams(mCarParams, false); // 全部数据
                            params = allParams;
                        } else {
                            // Differences are recomputed over all models, since parseParams marks
                            // rows only once the last model's values are in.
                            allParams = CarParamsHelper.parseParams(mCarParams, false); // 全部数据
                            differentParams = CarParamsHelper.parseDifferentParams(allParams); // 差异数据
                            params = differentParams;
                        }
                        // length and the header are rebuilt before the adapter refresh, so the
                        // columns match the new model count.
                        length = mCarParams.getDetailArray().size();
                        initTableTitle();
                        adapter.notifyDataChanged(params, length);
                    }
                }

            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                mProgressBar.setVisibility(View.GONE);
                exceptionTV.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * 点击左上角蒙板列表，滚动参数列表到指定位置
     */
    public void onEvent(CarModelParamGuideEvent event) {
        // The event carries a group index, which the adapter maps to the list position of that
        // section.
        listView.setSelection(adapter.getPositionForSection(event.getIndex()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getEventBusInstance().unregister(this);
    }


    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void init() {

    }


    /**
     * 根据车型参数数据，动态的添加车型表头
     */
    @Override
    void initTableTitle() {
        tableTitleLayout.setVisibility(View.VISIBLE);
        // Header scroll offsets are passed on to the adapter through notifyOnscrollChanged.
        tableTitleScrollView.setOnScrollChangedListener(new CustomHorizontalScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                adapter.notifyOnscrollChanged(l, t, oldl, oldt);
            }
        });
        // Inside this method, params names these layout params, not the field that holds the table
        // data.
        LinearLayout.LayoutParams params;
        // A fresh row of columns is built on each call. The field keeps it so that
        // notifyTableTitleDataChanged and deleteTableTitleCarModel can reach columns by index.
        layout = new LinearLayout(mActivity);
        for (int i = 0; i < length; i++) {
            RelativeLayout items = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.carparams_tabletitle_item, null);
            TextView carmodelName = (TextView) items.findViewById(R.id.carparams_tabletitle_carmodelname);
            final TextView isSubscributed = (TextView) items.findViewById(R.id.carparams_tabletitle_subscribute_tv);
            LinearLayout subscributedLayout = (LinearLayout) items.findViewById(R.id.carparams_tabletitle_subscribute_btn);
            ImageView carParams_delete = (ImageView) items.findViewById(R.id.carParams_deleteCarModel_btn);
            // The delete button is hidden on this page.
            carParams_delete.setVisibility(View.GONE);
            carmodelName.setText(mCarParams.getDetailArray().get(i).getModelName());
            // 第一次获取到并更新view视图状态
            boolean hasSubscributed = mCarParams.getDetailArray().get(i).isSubscributed();
            final String carModelIdString= mCarParams.getDetailArray().get(i).getModelId();
            // The subscribed flag chooses the text and icon. Icons get 15dp square bounds because
            // setCompoundDrawables draws with the drawable's own bounds; when mContext is null,
            // only the text is set.
            if (hasSubscributed) {
                isSubscributed.setText("已收藏");
                if (mContext != null) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.carparams_subscribe_delete);
                    drawable.setBounds(0, 0, DisplayUtils.convertDIP2PX(mActivity, 15f), DisplayUtils.convertDIP2PX(mActivity, 15f));
                    isSubscributed.setCompoundDrawables(drawable, null, null, null);
                }
            } else {
                isSubscributed.setText("收藏");
                if (mContext != null) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.carparams_subscribe_add);
                    drawable.setBounds(0, 0, DisplayUtils.convertDIP2PX(mActivity, 15f), DisplayUtils.convertDIP2PX(mActivity, 15f));
                    isSubscributed.setCompoundDrawables(drawable, null, null, null);
                }
            }

            subscributedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up by model id at click time rather than taken from
                    // i, because removed columns shift the ones after them. A negative result
                    // means the model is gone, so the click is ignored.
                    int position = getPositionByCarModelId(carModelIdString);
                    if(position < 0){
                        return;
                    }
                    // The current flag is read from the data, so the click calls deleteSubscribe
                    // or addSubscribe according to the latest state.
                    boolean hasSubscributed = mCarParams.getDetailArray().get(position).isSubscributed();
                        if(hasSubscributed) {
                            deleteSubscribe(carModelIdString);
                        } else {
                            addSubscribe(carModelIdString,position);
                        }
                }
            });
            // Each column is a third of the screen width, so three models fill the view; for
            // example, a width of 1080 px gives 360 px columns.
            params = new LinearLayout.LayoutParams(Env.screenWidth / 3, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.addView(items, params);
        }
        // The old header is removed before the new one is added, so columns are never doubled.
        tableTitleScrollView.removeAllViews();
        tableTitleScrollView.addView(layout);
    }

    /**
     * 根据新的收藏状态，更新数据及view的收藏状态
     */
    @Override
    void notifyTableTitleDataChanged(boolean isSubscribe, String carModelId) {
        // 更新view视图状态
        int position =  getPositionByCarModelId(carModelId);
        // Header columns were added in detail-array order, so one position indexes both the data
        // and the view. Nothing happens before the header exists or when the id is unknown.
        if (layout != null && position >= 0) {
            TextView subscribed = (TextView) layout.getChildAt(position).findViewById(R.id.carparams_tabletitle_subscribute_tv);
            if(isSubscribe){   // 已收藏
                // The flag is updated in the data as well, so the next click on this column sees
                // the new state.
                mCarParams.getDetailArray().get(position).setSubscributed(true);
                subscribed.setText("已收藏");
                if (mContext != null){
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.carparams_subscribe_delete);
                    drawable.setBounds(0,0,DisplayUtils.convertDIP2PX(mActivity,15f),DisplayUtils.convertDIP2PX(mActivity,15f));
                    subscribed.setCompoundDrawables(drawable,null,null,null);
                }
            }else{    // 未收藏
                mCarParams.getDetailArray().get(position).setSubscributed(false);
                subscribed.setText("收藏");
                if (mContext != null){
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.carparams_subscribe_add);
                    drawable.setBounds(0,0,DisplayUtils.convertDIP2PX(mActivity,15f),DisplayUtils.convertDIP2PX(mActivity,15f));
                    subscribed.setCompoundDrawables(drawable,null,null,null);
                }
            }
        }
    }

    /**
     * 删除表头中指定位置的车型，并滚动回起点
     */
    @Override
    void deleteTableTitleCarModel(int oldPosition, String carModelId) {
        // A negative position skips the removal, but the header still scrolls back to its start.
        if(oldPosition >= 0){
            layout.removeViewAt(oldPosition);
        }
        tableTitleScrollView.scrollTo(0,0);
    }

    @Override
    protected String setRequestTag() {
        return TAG;
    }

    /**
     * 页面可见时统计访问，并标记isAdd，避免onResume中重复统计
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports a visit when the page becomes visible and sets isAdd, so the onResume that
        // follows does not report it again.
        if (getUserVisibleHint()) {
            isAdd = true;
            Log.d("LCN", "CarSeriesParamsFragment onResume");
            Mofang.onResume(mActivity, "车系参配页");
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // Reports only when the page is visible and the visit was not already reported by
        // setUserVisibleHint. Clearing isAdd afterwards lets the next resume report again.
        if (getUserVisibleHint() && !isAdd) {
            Log.d("LCN", "CarSeriesParamsFragment onResume");
            Mofang.onResume(mActivity, "车系参配页");
        }
        isAdd = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause ends the page visit for the statistics, whether or not the matching resume
        // was reported.
        Mofang.onPause(mActivity);
    }

}
