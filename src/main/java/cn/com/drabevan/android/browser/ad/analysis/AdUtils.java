/*
 * Fires a GET request to an ad counter address through the shared HttpManager, always forcing the
 * network, and ignores the response.
 */
package cn.com.drabevan.android.browser.ad.analysis;

import cn.com.pc.framwork.module.http.HttpManager;

/**
 * 广告曝光、点击计数：异步请求广告给出的计数地址，不关心结果
 */
public class AdUtils {

    public static void incCounterAsyn(String url) {
        HttpManager.getInstance().asyncRequest(url, null, HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.GET, url, null, null);
    }
}
