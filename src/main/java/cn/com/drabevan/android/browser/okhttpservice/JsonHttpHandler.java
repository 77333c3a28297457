/*
 * Base callback that parses the response body into a JSONObject for the subclass's onSuccess;
 * parse errors and transport failures both reach the subclass's onFailure(Exception).
 */
package cn.com.drabevan.android.browser.okhttpservice;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 得到JSONObject数据的类,如果返回的数据是JSONObject(JSONStr)使用
 */
public abstract class JsonHttpHandler extends RequestCallBackHandler
{
    @Override
    public void onFailure(int code, Exception e)
    {
        onFailure(e);
    }

    public abstract void onFailure(Exception e);

    public abstract void onSuccess(JSONObject response);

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
        // A null body calls neither callback. An empty or non-object body makes the JSONObject
        // constructor throw, so it goes to onFailure. Exceptions other than JSONException thrown
        // by onSuccess are not caught here.
        if (responseStr != null) // 成功
        {
            JSONObject jsonObject;
            try
            {
                jsonObject = new JSONObject(responseStr);
                onSuccess(jsonObject);
            }
            catch (JSONException e)
            {
                onFailure(e);
            }
        }
    }
}
