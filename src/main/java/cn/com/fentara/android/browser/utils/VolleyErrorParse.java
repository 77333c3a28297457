/*
 * Turns a Volley failure into a user-facing reaction: either a toast chosen by ErrorToast or a
 * callback chosen by errorHander. Both test the error's class with instanceof, and the first
 * matching branch wins.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyErrorParse {

    /**
     * 判断Volley异常并给出Toast提示
     *
     * @param volleyError
     * @param context
     */
    public static void ErrorToast(Context context , VolleyError volleyError) {

        //网络异常
        if (volleyError instanceof NetworkError) {
            // Network, no-connection and timeout errors share the network-exception toast; every
            // other class gets the load-failure toast.
            ToastUtils.showNetworkException(context);
        }
        //服务器端异常
        else if (volleyError instanceof ServerError) {
            ToastUtils.showLoadFailure(context);
        }
        //认证失败异常
        else if (volleyError instanceof AuthFailureError) {
            ToastUtils.showLoadFailure(context);
        }
        //解析错误
        else if (volleyError instanceof ParseError) {
            ToastUtils.showLoadFailure(context);
        }
        //连接异常
        else if (volleyError instanceof NoConnectionError) {
            ToastUtils.showNetworkException(context);
        }
        //连接超时
        else if (volleyError instanceof TimeoutError) {
            ToastUtils.showNetworkException(context);
        }

        //其他未知异常，提示全部设为系统加载异常
        else {
            // A null volleyError fails every instanceof test and lands here, so it also shows the
            // load-failure toast.
            ToastUtils.showLoadFailure(context);
        }

    }


    /**
     * Subclasses must implement networkError and otherError; the five other hooks default to empty
     * bodies, so overriding them is optional.
     */
    public abstract static class ErrorListnener{
        public abstract  void networkError();
        public abstract  void otherError();
        public  void serverError(){};
        public  void authFailureError(){};
        public  void parseError(){};
        public  void noConnectionError(){};
        public  void timeoutError(){};
    }

    public static void errorHander(VolleyError volleyError, ErrorListnener errorListnener) {
        // A null error or listener returns without any callback.
        if(volleyError==null||errorListnener==null){
            return;
        }

        // Any error that is not a NetworkError, such as a TimeoutError or ServerError, goes to
        // otherError.
        if(volleyError instanceof NetworkError){
            errorListnener.networkError();
        }else{
            errorListnener.otherError();
        }
    }
}
