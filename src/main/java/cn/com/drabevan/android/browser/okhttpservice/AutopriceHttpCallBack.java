/*
 * Failure-only request callback: successful responses are dropped, since doInBackground returns
 * null and onResponse does nothing, while onFailure maps the exception type to one of three toast
 * messages shown against the application context. Network-type toasts are rate-limited through a
 * static timestamp shared by every instance of this class.
 */
package cn.com.drabevan.android.browser.okhttpservice;

import android.content.Context;
import android.support.v4.app.Fragment;

import cn.com.drabevan.android.browser.BuyautoApplication;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
import cn.com.fentara.android.browser.utils.ToastUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class AutopriceHttpCallBack extends RequestCallBackHandler
{
    public AutopriceHttpCallBack()
    {
        super();
    }

    public AutopriceHttpCallBack(Context c)
    {
        super(c);
    }

    public AutopriceHttpCallBack(Fragment c)
    {
        super(c);
    }

    /**
     * Time in milliseconds of the last network failure, whether its toast was shown or suppressed;
     * the initial 0 lets the first network failure pass the 2000 ms check.
     */
    private static long showTime = 0;

    @Override
    public void onFailure(int code, Exception error)
    {
        try
        {
            // With no application instance nothing is shown; the surrounding catch also keeps any
            // exception raised while showing a toast from escaping onFailure.
            Context context = BuyautoApplication.getInstance();
            if (context != null)
            {
                if (error instanceof JSONException)
                {
                    ToastUtils.showLoadFailure(context);
                }
                else if (error instanceof NullPointerException)
                {
                    ToastUtils.getDataFailure(context);
                }
                else if (error instanceof UnknownHostException || error instanceof SocketException || error instanceof IOException)
                {
                    // UnknownHostException and SocketException are both IOException subclasses, so
                    // this branch takes any IOException. A failure within 2000 ms of the previous
                    // one is suppressed and also moves the window forward: failures at t, t+1500
                    // and t+3000 ms show only the first toast, because 3000 - 1500 is still under
                    // 2000.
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
        catch (Exception e)
        {
        }
    }


    @Override
    public Object doInBackground(HttpManager.PCResponse pcResponse)
    {
        return null;
    }

    @Override
    public void onResponse(Object result, HttpManager.PCResponse pcResponse)
    {
    }

}
