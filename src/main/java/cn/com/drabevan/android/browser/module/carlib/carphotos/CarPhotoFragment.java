/*
 * Shows a paged grid of car photos fetched over HTTP, filtered by the angle, color and model
 * currently chosen in the hosting CarPhotoActivity15. init builds the adapter from that activity's
 * static fields and starts the first load. Pull-down, pull-up and taps on the error view all go
 * through loadData. loadData skips a refresh whose filter ids match the last loaded ones, adds
 * paging parameters to the activity's sort URL, and on success replaces or extends mDatas before
 * passing it to the adapter. The last*Param fields are the shared state that decides whether a
 * refresh really reloads.
 */
package cn.com.drabevan.android.browser.module.carlib.carphotos;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarPhotos;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.pulllistview.PullListView;
import cn.com.fentara.android.browser.utils.Logs;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型图片列表页Fragment
 */
public class CarPhotoFragment extends BaseFragment {
    private static final String TAG = "CarPhotoFragment";

    /**
     * An id and name pair for one filter option, built either by Gson or by the two-argument
     * constructor.
     */
    public static class PhotoParams {
        private String name;

        private int id;

        public PhotoParams() {

        }

        public PhotoParams(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "PhotoParams [name=" + name + ", id=" + id + "]";
        }
    }

    /**
     * Gson fills these three lists from the JSON keys types, colors and models; a key missing from
     * the JSON leaves its list null.
     */
    public static class AllParams {
        @SerializedName("types")
        private ArrayList<PhotoParams> typeList = null;

        @SerializedName("colors")
        private ArrayList<PhotoParams> colorList = null;

        @SerializedName("models")
        private ArrayList<PhotoParams> modelList = null;

        public ArrayList<PhotoParams> getTypeList() {
            return typeList;
        }

        public ArrayList<PhotoParams> getColorList() {
            return colorList;
        }

        public ArrayList<PhotoParams> getModelList() {
            return modelList;
        }
    }

    /**
     * Sent as pageSize on every request and passed to the grid to compute the page count from the
     * response total.
     */
    public static final int PAGE_SIZE = 60;

    private PullListView mGridView;
    private CarPhotosGridViewAdapter mAdapter = null;

    private ProgressBar mProgressBar = null;
    private CustomException mExceptionView = null;

    /**
     * Collects photos across pages; it is cleared only when a refresh response succeeds, so
     * pull-up pages append to it.
     */
    private List<CarPhotos.CarPhoto> mDatas = new ArrayList<CarPhotos.CarPhoto>();

    /**
     * The filter selections used by the last refresh; loadData compares them with the activity's
     * current ones by id only.
     */
    public CarPhotoActivity15.PhotoParams lastAngleParam;

    public CarPhotoActivity15.PhotoParams lastColorParam;

    public CarPhotoActivity15.PhotoParams lastModelParam;

    /**
     * Kept from onAttach; init and the pull listener cast it to CarPhotoActivity15 to read the
     * sort URL.
     */
    private Activity fMyActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fMyActivity = activity;
    }


    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        // Inflates only when no view exists yet, so an existing mView is reused.
        if (mView == null) {
            mView = inflater.inflate(R.layout.carphoto_fragment, null);
        }
    }

    @Override
    protected void findViewById() {
        mGridView = (PullListView) mView.findViewById(R.id.car_photo_gridview);

        mProgressBar = (ProgressBar) mView.findViewById(R.id.app_progressbar);
        mExceptionView = (CustomException) mView.findViewById(R.id.exception_view);
        mExceptionView.setVisibility(View.GONE);

    }

    @Override
    protected void setListener() {

        // Shows the progress bar, closes any open color or model sliding layer, then refreshes the
        // activity's current fragment, which may not be this one. The retry is not skipped as
        // unchanged because onFailure has already cleared lastAngleParam.
        mExceptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                if (((CarPhotoActivity15) mActivity).color_sliding != null && ((CarPhotoActivity15) mActivity).color_sliding.isOpened()) {
                    ((CarPhotoActivity15) mActivity).color_sliding.closeLayer(true);
                }

                if (((CarPhotoActivity15) mActivity).model_sliding != null && ((CarPhotoActivity15) mActivity).model_sliding.isOpened()) {
                    ((CarPhotoActivity15) mActivity).model_sliding.closeLayer(true);
                }
                if (mActivity != null && ((CarPhotoActivity15) mActivity).curFragent != null) {
                    ((CarPhotoActivity15) mActivity).curFragent.loadData(((CarPhotoActivity15) mActivity).getSortUrl(), true);
                }
            }
        });

    }

    @Override
    protected void init() {
        // Series id, model id, title and reduce settings come from static fields of
        // CarPhotoActivity15, so they must be set before this fragment initialises.
        mAdapter = new CarPhotosGridViewAdapter(mActivity, CarPhotoActivity15.mCarSeriesId, CarPhotoActivity15.mCarModelId, CarPhotoActivity15.mCurTitle);
        mAdapter.setReduceFrom(CarPhotoActivity15.reduceFrom);
        mAdapter.setReduceJson(CarPhotoActivity15.reduceJson);
        mAdapter.setReduceMap(CarPhotoActivity15.reduceMap);
        mAdapter.setCarSerialTitle(CarPhotoActivity15.mCurTitle);

        // The grid stays hidden until the first response arrives.
        mGridView.setVisibility(View.GONE);

        mGridView.setPullUpEnable(true);
        mGridView.setPullDownEnable(true);
        mGridView.setPullListener(pullAndRefreshListener);
        mGridView.setAdapter(mAdapter);

        // Initial refresh; while the last*Param fields are still null, every change check is true
        // and a request is made.
        loadData(((CarPhotoActivity15) fMyActivity).getSortUrl(), true);

    }

    @Override
    protected String setRequestTag() {
        return null;
    }

    /**
     * 下拉刷新和分页
     */
    PullListView.PullListViewPullListener pullAndRefreshListener = new PullListView.PullListViewPullListener() {

        @Override
        public void onPullUp() {//分页
            // Pull-up requests the grid's current page number and bypasses the filter check.
            loadData(((CarPhotoActivity15) fMyActivity).getSortUrl(), false);
        }

        @Override
        public void onPullDown() {//下拉刷新
            // Clearing lastAngleParam makes isAngleChanged true, so pull-down always reloads even
            // when no filter changed.
            lastAngleParam = null;
            loadData(((CarPhotoActivity15) fMyActivity).getSortUrl(), true);
        }
    };


    protected void loadData(String params, final boolean isRefresh) {


        // Example: the last ids are angle 1, color 2, model 3 and the current ids are the same, so
        // the method returns without a request; if color becomes 5, it loads. The last*Param
        // fields are updated before the request finishes.
        if (isRefresh) {//状态改变才会加载
            CarPhotoActivity15 carPhotoActivity = (CarPhotoActivity15) mActivity;
            boolean isAngleChanged = lastAngleParam == null ||
                    lastAngleParam.getId() != carPhotoActivity.curAngleParam.getId();
            boolean isColorChanged = lastColorParam == null ||
                    lastColorParam.getId() != carPhotoActivity.curColorParam.getId();
            boolean isModelChanged = lastModelParam == null ||
                    lastModelParam.getId() != carPhotoActivity.curModelParam.getId();
            lastAngleParam = carPhotoActivity.curAngleParam;
            lastColorParam = carPhotoActivity.curColorParam;
            lastModelParam = carPhotoActivity.curModelParam;

            if (isAngleChanged || isColorChanged || isModelChanged) {
            } else {
                return;
            }
        }


        // A refresh always asks for page 1, giving "&pageNo=1&pageSize=60"; pull-up uses the page
        // number the grid tracks.
        if (isRefresh) {
            params += "&pageNo=1&pageSize=" + PAGE_SIZE;
        } else {
            params += "&pageNo=" + mGridView.getPageNo() + "&pageSize=" + PAGE_SIZE;
        }
        Logs.i("dev_user", "loadData url: " + params);

        if (!TextUtils.isEmpty(params)) {
            OkHttpUtils.getGson(params, true, new GsonHttpHandler<CarPhotos>(
                    CarPhotos.class) {
                @Override
                public void onSuccess(CarPhotos response) {
                    // The progress bar and error view are hidden and the grid is shown before the
                    // null check, so an empty response still shows the grid with its old data.
                    Logs.d(TAG, "loadData total " + (response == null ? 0 : response.getTotal()));

                    mProgressBar.setVisibility(View.GONE);
                    mExceptionView.setVisibility(View.GONE);
                    mGridView.setVisibility(View.VISIBLE);
                    if (response == null || response.getPhotos() == null) {
                        return;
                    }
                    if (isRefresh) {
                        // The page number is reset to 1 on refresh before the page count is
                        // recalculated.
                        mGridView.setPageNo(1);
                    }
                    int total = response.getTotal();
                    // A total of 0 skips recalculating the page count, which leaves the previous
                    // count in place.
                    if (total != 0) {
                        mGridView.onCalculatePageCount(response.getTotal(), PAGE_SIZE);

                    }
                    mGridView.onSuccessed();
                    Logs.d(TAG, "loadData PageCount " + mGridView.getPageCount());
                    if (isRefresh) {
                        mDatas.clear();
                    }
                    mDatas.addAll(response.getPhotos());
                    Logs.d(TAG, "mDatas: " + mDatas.size());
                    // A refresh with total 0 still resets the adapter, so photos from the earlier
                    // filter disappear; a later page with total 0 leaves the adapter untouched.
                    if (total != 0 || isRefresh) {
                        mAdapter.resetData(mDatas, response.getTotal(), ((CarPhotoActivity15) fMyActivity).getSortUrl());
                        mAdapter.notifyDataSetChanged();
                    }


                    // When no photos have been collected, the error view switches to its no-data
                    // state; otherwise a refresh scrolls back to the top.
                    if (mDatas.isEmpty()) {
                        mExceptionView.setNoDataDefaultHit();
                    } else if (isRefresh) {
                        mGridView.setSelection(0);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // Clearing lastAngleParam lets the next refresh through even though the
                    // filters match the failed attempt. The error view appears only when nothing
                    // has been loaded yet, so photos already shown stay visible.
                    lastAngleParam = null;
                    mGridView.onFailured();
                    mProgressBar.setVisibility(View.GONE);
                    mGridView.setVisibility(View.VISIBLE);
                    if (mDatas != null && !mDatas.isEmpty()) {
                        mExceptionView.setVisibility(View.GONE);

                    } else {
                        mExceptionView.setNetworkException();

                    }
                }
            });
        } else {
            mGridView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
