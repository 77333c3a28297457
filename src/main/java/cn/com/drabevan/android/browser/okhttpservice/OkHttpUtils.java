/*
 * Sends every GET and POST helper into a single HttpManager.asyncRequest call, with the URL passed
 * as both the first and the fifth argument. The GET helpers differ only in the handler type they
 * accept, and for GET the shouldCache flag picks the request type.
 */
package cn.com.drabevan.android.browser.okhttpservice;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * HttpManager 的静态封装。shouldCache 为 true 时网络优先、网络失败用缓存，否则强制走网络。
 */
public class OkHttpUtils {

    private static HttpManager.RequestType requestType(boolean shouldCache) {
        // For example, getJson(url, true, h) requests NETWORK_FIRST and getJson(url, false, h)
        // requests FORCE_NETWORK.
        return shouldCache ? HttpManager.RequestType.NETWORK_FIRST : HttpManager.RequestType.FORCE_NETWORK;
    }

    /** GET，结果由 Gson 解析成对象 */
    public static <T> void getGson(String url, boolean shouldCache, GsonHttpHandler<T> handler) {
        getdata(url, shouldCache, handler);
    }

    /** GET，结果为 JSONObject */
    public static void getJson(String url, boolean shouldCache, JsonHttpHandler handler) {
        getdata(url, shouldCache, handler);
    }

    /** GET，原始结果 */
    public static void getdata(String url, boolean shouldCache, RequestCallBackHandler handler) {
        getdata(url, shouldCache, handler, null);
    }

    /** GET，带请求头 */
    public static void getdata(String url, boolean shouldCache, RequestCallBackHandler handler,
                               HashMap<String, String> headers) {
        // headers may be null, as the three-argument getdata passes; the body is always null for
        // GET.
        HttpManager.getInstance().asyncRequest(url, handler, requestType(shouldCache),
                HttpManager.RequestMode.GET, url, headers, null);
    }

    /** POST 表单，handler 可为 null。POST 不取缓存 */
    public static void postData(String url, boolean shouldCache, Map<String, String> body,
                                RequestCallBackHandler handler) {
        HttpManager.getInstance().asyncRequest(url, handler, HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.POST, url, null, body);
    }

    /** POST 表单，结果为 JSONObject */
    public static void postJson(String url, boolean shouldCache, Map<String, String> body, JsonHttpHandler handler) {
        postData(url, shouldCache, body, handler);
    }

    /** 把参数表转成 JSON 字符串 */
    public static String mapToJson(Map<String, String> map) {
        // Each entry becomes a JSON string field, so {content=hi} gives {"content":"hi"}; key
        // order follows the map's iteration order.
        return new Gson().toJson(map);
    }
}
