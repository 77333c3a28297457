/*
 * One tab of the hot-sale ranking screen. Its kindId picks a list type, and it requests the first
 * page of ranked series for the current city, filling an adapter-backed pull list. It shares state
 * with the host HotSaleActivity. On first entry the request carries no date, and the returned year
 * and month are written back into the activity's fields and header views. Other loads send the
 * activity's beforeYear and beforeMonth. Empty or failed results replace the list with an
 * exception view whose click retries the load, and tapping a row opens the series page.
 */
package cn.com.drabevan.android.browser.module.carlib.hotsalelist;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.HotSaleBean;
import cn.com.drabevan.android.browser.bean.HotSaleData;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.pulllistview.PullListView;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.NetworkUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HotSaleListFragment extends BaseFragment implements PullListView.PullListViewPullListener, AdapterView.OnItemClickListener {

    private static final String TAG = HotSaleListFragment.class.getSimpleName();

    private HotSaleListAdapter mAdapter;
    /**
     * Backing rows: handleResponse clears or extends this list and then hands it to the adapter
     * through resetData.
     */
    private List<HotSaleData> mDatas = new ArrayList<HotSaleData>();

    private PullListView listview;
    private CustomException exceptionview = null;
    private ProgressBar loadprogressbar = null;

    /**
     * Sent as pageSize on every request and used with total to compute the list's page count.
     */
    private int pageSize = 20;
    private int total = 0;
    /**
     * One-based. loadData maps values 1 to 7 to request types, and getKind reads index kindId-1 of
     * a string array.
     */
    private int kindId = 1;
    private boolean isOnPullDown;
    private String cityNunber;
    private boolean isVisibleToUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments carrying "kindId". The value should be at least 1, because getKind
        // subtracts one before indexing.
        kindId = getArguments().getInt("kindId");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
        } else {
            this.isVisibleToUser = false;
        }
    }


    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        // An already inflated mView is kept, so a recreated view reuses the existing hierarchy.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_hotsale_layout, null);
    }

    @Override
    protected void findViewById() {
        listview = (PullListView) mView.findViewById(R.id.hotsale_listview);
        exceptionview = (CustomException) mView.findViewById(R.id.hot_sale_exception);
        loadprogressbar = (ProgressBar) mView.findViewById(R.id.hotsale_progressbar);
        // The progress bar stays visible until a load succeeds or fails.
        loadprogressbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        listview.setPullListener(this);
        listview.setOnItemClickListener(this);
    }

    @Override
    protected void init() {
        mAdapter = new HotSaleListAdapter(mActivity);
        mAdapter.addAll(mDatas);
        // Pull-down refresh is on and pull-up is off, matching loadData, which always asks for
        // page 1.
        setPullFeature(true, false);
        listview.setAdapter(mAdapter);
        // The same isFristGoHotSale flag also decides in loadData whether the URL carries a year
        // and month.
        if(((HotSaleActivity)mContext).isFristGoHotSale){
            loadData(false, false);
        }else{
            loadData(true, false);
        }
    }

    public void listNotifydataChanged() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setPullFeature(boolean canPullDown, boolean canPullUp) {
        if (listview != null) {
            listview.setPullDownEnable(canPullDown);
            listview.setPullUpEnable(canPullUp);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so they are subtracted. With one header, a tap at
        // position 3 reads item 2.
        int realPosition = position - listview.getHeaderViewsCount();
        if (mDatas != null && realPosition < mDatas.size()) {
            HotSaleData hotSaleData = (HotSaleData) mAdapter.getItem(realPosition);
            Logs.d(TAG, "dada: " + hotSaleData);
            if (hotSaleData != null) {
                String carSerialId = String.valueOf(hotSaleData.getSerialGroupId());
                String carSerialName = hotSaleData.getSerialGroupName();
                // Passes the series id and name, the image URL, the kind label from getKind and
                // the price to the series screen.
                JumpUtils.jump2CarseriesActivity(mActivity, carSerialId, carSerialName, hotSaleData.getPhoto_350x260(),getKind(),hotSaleData.getPrice());
            }
        }
    }

    /**
     * Looks up the label for kindId in the hot_sale_car_series array. It returns "" when the
     * resource is not found.
     */
    public String getKind(){
        String[] cars = null;
        String car = "";
        try {
            cars = getResources().getStringArray(R.array.hot_sale_car_series);
            car = cars[kindId-1];
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return car;
    }

    public void setKind(int postion){
        // Converts a zero-based tab position into the one-based kindId, so position 0 becomes 1.
        kindId = postion+1;
    }

    protected void loadData(final boolean isRefresh, final boolean isClickExcpetionView) {
        // maps the ranking kind to the list type sent with the request
        int type = 73;
        // A kindId outside 1 to 7 keeps the default 73, the same type as kindId 3.
        switch (kindId) {
            case 1:
                type = 76;
                break;
            case 2:
                type = 110;
                break;
            case 3:
                type = 73;
                break;
            case 4:
                type = 72;
                break;
            case 5:
                type = 71;
                break;
            case 6:
                type = 1;
                break;
            case 7:
                type = 74;
                break;

        }

        // The area id comes from the currently selected city.
        cityNunber = SelectedConfig.getCurCity(mActivity).getId();
        String url = null;
        // On first entry the date is left out. Other loads add the activity's beforeYear and
        // beforeMonth. Both forms request pageNo=1.
        if(((HotSaleActivity)mContext).isFristGoHotSale){
            url = HttpURLs.HOT_SALE_LIST + "type="
                + type + "&areaId=" + cityNunber + "&pageSize=" + pageSize + "&pageNo=1";
        }else{
            url = HttpURLs.HOT_SALE_LIST + "year=" + ((HotSaleActivity)mContext).beforeYear + "&month=" + ((HotSaleActivity)mContext).beforeMonth + "&type="
                + type + "&areaId=" + cityNunber + "&pageSize=" + pageSize + "&pageNo=1";
        }
        Log.v("hjz","kindId="+kindId +"   type="+type);
        Log.v("hjz","url = " + url);

        OkHttpUtils.getGson(url, true, new GsonHttpHandler<HotSaleBean>(HotSaleBean.class) {
            @Override
            public void onSuccess(HotSaleBean response) {
                Logs.v("ygd", " isRefresh : " + isRefresh + "isClickExcpetionView :" + isClickExcpetionView);

                // An empty series list hides the progress and the list and shows a no-data image
                // and hint. Clicking that view retries the load.
                if (response.getSerials().size() < 1) {
                    loadprogressbar.setVisibility(View.GONE);
                    exceptionview.setExcepitonIV(R.drawable.app_excepiton_img_4_carlib);
                    exceptionview.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                    exceptionview.setCustomHit("抱歉，该榜单暂时无数据");
                    setExceptionViewClickListener();
                } else {
                    // Stores the returned year and month as both the fixed and the before values
                    // on the activity, so later URLs use that period. It also shows the period as
                    // year-month text on the header button and year text on the year label.
                    if(((HotSaleActivity)mContext).isFristGoHotSale){
                        ((HotSaleActivity)mContext).fixedYear = response.getYear();
                        ((HotSaleActivity)mContext).beforeYear = response.getYear();
                        ((HotSaleActivity)mContext).fixedMonth = response.getMonth();
                        ((HotSaleActivity)mContext).beforeMonth = response.getMonth();
                        ((HotSaleActivity)mContext).topRightBtn.setText( response.getYear() + "年" + response.getMonth() + "月");
                        ((HotSaleActivity)mContext).yearTv.setText( response.getYear() + "年");
                    }
                    handleResponse(response);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // When nothing is loaded yet, the list is replaced by a retry view. When rows
                // already exist, they stay visible and a failure toast appears only for a retry
                // started from the exception view.
                listview.onFailured();
                loadprogressbar.setVisibility(View.GONE);
                if (isOnPullDown) {
                    isOnPullDown = false;
                }
                if (mDatas == null || mDatas.isEmpty()) {
                    exceptionview.setExcepitonIV(R.drawable.app_excepiton_img_4_carlib);
                    exceptionview.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                    exceptionview.setCustomHit("加载失败,点击尝试重新加载.");
                    setExceptionViewClickListener();
                } else {
                    if (isClickExcpetionView) {
                        ToastUtils.showLoadFailure(mActivity);
                    }
                    loadprogressbar.setVisibility(View.GONE);
                    exceptionview.setVisibility(View.GONE);
                    setExceptionViewClickListener();
                }
            }

        });
    }

    protected void handleResponse(HotSaleBean response) {
        try {
            List<HotSaleData> templist = response.getSerials();
            if (templist != null) {
                listview.setVisibility(View.VISIBLE);
                // A first load (total 0), page 1 or a clear request takes total from the response,
                // recomputes the page count and empties the old rows. The new page then replaces
                // the old rows instead of being appended to them.
                if (total == 0 || listview.getPageNo() == 1 || listview.isClearList()) {
                    total = response.getTotal();
                    listview.onCalculatePageCount(total, pageSize);
                    mDatas.clear();
                }

                mDatas.addAll(templist);
                // The adapter receives the whole refreshed list, redraws, and the list scrolls
                // back to the top.
                mAdapter.resetData(mDatas);
                mAdapter.notifyDataSetChanged();
                listview.setSelection(0);
                listview.onSuccessed();
                listview.setFooterDividersEnabled(true);

                if (mDatas == null || mDatas.isEmpty()) {
                    exceptionview.setNoDataDefaultHit();
                    exceptionview.setVisibility(View.VISIBLE);
                }
            }

            // Reached after any successful bind, including a null series list, so the spinner and
            // exception view are hidden in every such case.
            loadprogressbar.setVisibility(View.GONE);
            exceptionview.setVisibility(View.GONE);

            Logs.i("TAG", "JSON parse right");

        } catch (Exception e) {
            e.printStackTrace();
            listview.onFailured();
            loadprogressbar.setVisibility(View.GONE);
            exceptionview.setNoDataDefaultHit();
            Logs.i("TAG", "JSON parse error");
        }
    }

    /**
     * The click passes isClickExcpetionView as true, so a failed retry with rows already loaded
     * shows a toast.
     */
    private void setExceptionViewClickListener() {
        exceptionview.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logs.i(TAG, "exceptionview is clicked");
                loadprogressbar.setVisibility(View.VISIBLE);
                loadData(false, true);
            }
        });
    }

    @Override
    public void onPullUp() {
        // Pull-up is disabled in init, so this runs only if pull-up is enabled elsewhere. It
        // reloads page 1 with isRefresh false.
        loadData(false, false);
    }

    @Override
    public void onPullDown() {
        // Without a network only a toast is shown, and the request still runs so that onFailure
        // resets the list state and clears isOnPullDown.
        isOnPullDown = true;
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(mActivity, "网络异常", Toast.LENGTH_SHORT).show();
        }
        loadData(true, false);
    }

    @Override
    protected String setRequestTag() {
        // Adds kindId to the class name so that each ranking tab gets its own request tag, for
        // example "HotSaleListFragment_2".
        return getClass().getSimpleName() + "_" + kindId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
