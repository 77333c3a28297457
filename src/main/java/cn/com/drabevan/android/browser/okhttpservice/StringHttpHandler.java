/*
 * Base callback that passes the raw response body to the subclass's onSuccess unchecked and
 * forwards transport failures to its onFailure(Exception).
 */
package cn.com.drabevan.android.browser.okhttpservice;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;

/**
 * 得到String json数据的类
 */
public abstract class StringHttpHandler extends RequestCallBackHandler
{
    @Override
    public void onFailure(int code, Exception e)
    {
        onFailure(e);
    }

    public abstract void onFailure(Exception e);

    public abstract void onSuccess(String response);

    @Override
    public Object doInBackground(HttpManager.PCResponse pcResponse)
    {
        return null;
    }

    @Override
    public void onResponse(Object result, HttpManager.PCResponse pcResponse)
    {
        String responseStr = null;
        responseStr = pcResponse.getResponse();
        // There is no status or null check, so a null body reaches onSuccess as null.
        onSuccess(responseStr);
    }
}
