package cn.com.drabevan.android.browser.module.carlib.carseries;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.drabevan.android.browser.module.carlib.CarLibBaseWebViewFragment;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.UrlUtils;

import com.velrelin.android.basic.Mofang;

import java.util.Map;

public class CarSeriesCommentFragment extends CarLibBaseWebViewFragment {
    private static final String TAG = CarSeriesCommentFragment.class.getSimpleName();
    
    private String mCarseriesId = "";
    /**
     * Stores the id under "carseriesId", the key onCreate reads; without arguments mCarseriesId
     * stays empty.
     */
    public static CarSeriesCommentFragment newInstance(String carseriesId) {
        CarSeriesCommentFragment newFragment = new CarSeriesCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("carseriesId", carseriesId);
        newFragment.setArguments(bundle);
        return newFragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCarseriesId = bundle.getString("carseriesId");
        }
    }
    
    @Override
    protected String setRequestTag() {
        return null;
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView.setTouchable(false);
    }
    
    /**
     * Set when the tab becomes visible and reset at the end of every onResume. If the hint turns
     * true before onResume, the hint reports, isAdd is true, and onResume skips its report. If the
     * activity later resumes while the tab is visible, isAdd is false, so onResume reports.
     */
    private boolean isAdd;
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isAdd = true;
            Mofang.onResume(getActivity(), "车主点评列表");
            Logs.d("LCN", "CarSeriesCommentFragment onResume");
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if(getUserVisibleHint() && !isAdd) {
            Mofang.onResume(getActivity(), "车主点评列表");
            Logs.d("LCN", "CarSeriesCommentFragment onResume");
        }
        isAdd = false;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(getActivity());
    }

    @Override
    public String pieceUrl() {
        String url = String.format(HttpURLs.URL_CARSERIES_COMMENT_LIST, mCarseriesId);
        // In night mode "&night" is appended to the formatted URL.
        if (Env.isNightMode) {
            url += "&night";
        }
        // Drops one trailing "&"; if the format string ends in "&" and night mode is off, "…&"
        // becomes "…". In night mode the URL ends in "&night" and is left unchanged.
        if (url.endsWith("&")) {
            url = url.substring(0, url.length() - 1);
        }
        Logs.d(TAG, "url: " + url);
        return url;
    }

    @Override
    protected boolean handleUrl(String url) {
        Logs.d(TAG, "url: " + url);
        // Parameters are parsed before the scheme check; only links containing the scheme use
        // them.
        Map<String, String> map = UrlUtils.getParams("pcautobuy://pcauto-owner-review", url);
        boolean isIntercept = false;
        if (url.contains("pcautobuy://pcauto-owner-review")) {
            String modelId = "";
            // A link without modelId opens the detail screen with an empty id.
            if (map.containsKey("modelId")) {
                modelId = map.get("modelId");
            }
            JumpUtils.jump2CommentDetailActivity(mActivity, modelId);
            // True marks the link as handled here; every other URL returns false.
            isIntercept = true;
        } 
        return isIntercept;
    }


}
