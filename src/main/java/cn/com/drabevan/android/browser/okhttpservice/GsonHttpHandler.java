/*
 * Base callback that deserializes the response body with Gson into the class given at construction
 * and passes the object to the subclass's onSuccess. onResponse sends HTTP 500 and empty bodies to
 * onFailure(Exception), which picks a toast by exception type. Errors from Gson or from onSuccess
 * go to onFailure(String), which does nothing unless a subclass overrides it. Network toasts are
 * throttled by a static timestamp shared by all GsonHttpHandler instances and separate from the
 * other callback's.
 */
package cn.com.drabevan.android.browser.okhttpservice;

import android.content.Context;

import cn.com.drabevan.android.browser.BuyautoApplication;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONException;

/**
 * 得到objec数据的类,如果返回的数据是JSONArray(JSONStr)或者JSONObject(JSONStr)使用
 */
public abstract class GsonHttpHandler<T> extends RequestCallBackHandler
{
    private Class<T> cls;

    private Gson     gson;

    public GsonHttpHandler(Class<T> cls){
        this.cls = cls;
        this.gson = new Gson();
    }

    /**
     * Leaves cls and gson null, so a non-empty body makes the gson.fromJson call throw
     * NullPointerException, which lands in onFailure(String) with that exception's message.
     */
    public GsonHttpHandler(){
    }

    @Override
    public void onFailure(int code, Exception e){
        onFailure(e);
    }

    private static long showTime = 0;

    public void onFailure(Exception e){
        try
        {
            Context context = BuyautoApplication.getInstance();
            if (context != null)
            {
                if (e instanceof JSONException)
                {
                    ToastUtils.showLoadFailure(context);
                }
                else if (e instanceof NullPointerException)
                {
                    ToastUtils.getDataFailure(context);
                }
                else if (e instanceof UnknownHostException || e instanceof SocketException || e instanceof IOException)
                {
                    // Same 2000 ms throttle as the other callback: a network failure inside the
                    // window is dropped and restarts the window.
                    if (System.currentTimeMillis() - showTime < 2000)
                    {
                        showTime = System.currentTimeMillis();
                        return;
                    }
                    else
                    {
                        showTime = System.currentTimeMillis();
                        ToastUtils.showNetworkException(context);
                    }
                }
                else
                {
                    ToastUtils.showLoadFailure(context);
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    public void onFailure(String response){
    }

    public abstract void onSuccess(T response);

    @Override
    public Object doInBackground(HttpManager.PCResponse pcResponse){
        return null;
    }

    @Override
    public void onResponse(Object result, HttpManager.PCResponse pcResponse){
        String responseStr = null;
        // A 500 status becomes an Exception whose message is "500"; it matches none of the typed
        // branches, so the generic load-failure toast shows. Any other status code goes on to
        // parsing.
        if (pcResponse.getCode() == 500)
        {
            onFailure(new Exception(pcResponse.getCode() + ""));
            return;
        }
        responseStr = pcResponse.getResponse();
        if (responseStr != null && responseStr.length() > 0) // 成功
        {
            // 得到json串
            String responStr = responseStr.trim();
            // Exceptions from both parsing and onSuccess are caught here and end up in
            // onFailure(String), not in the toast logic.
            try
            {
                T t = gson.fromJson(responStr, cls);
                onSuccess(t);
            }
            catch (Exception e)
            {
                onFailure(e.getMessage());
            }
        }
        else
        // 数据无效
        {
            // InvalidObjectException is an IOException subclass, so a null or empty body takes the
            // throttled network-exception toast branch.
            onFailure(new InvalidObjectException("No data!"));
        }
    }
}
