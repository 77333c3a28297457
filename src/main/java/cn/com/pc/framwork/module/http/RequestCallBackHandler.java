/*
 * Adapts HttpManager's RequestCallBack into callbacks delivered on the constructing thread.
 * doInBackground first runs on the thread that delivers a response. Its result and the response
 * are then packed into a Message and posted to a Handler on that thread's Looper, where
 * handleMessage calls onResponse or onFailure. If an owning Activity or Fragment was given,
 * isContextEffective is checked first, and a finishing or destroyed owner drops the callback and
 * clears pending messages. If the constructing thread had no Looper, messages are handled directly
 * on the delivering thread.
 */
package cn.com.pc.framwork.module.http;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import cn.com.pc.framwork.module.http.HttpManager.PCResponse;
import cn.com.pc.framwork.module.http.HttpManager.RequestCallBack;

import java.lang.ref.WeakReference;

/**
 * @Title:RequestCallBackHandler <br>
 * @Description:通过Handler回调结果，页面已销毁时不再回调
 **/
public abstract class RequestCallBackHandler implements RequestCallBack {

    private Handler handler;

    /**
     * Owners are held weakly so a pending request does not keep a closed screen alive; the
     * constructor used sets at most one of the three.
     */
    private WeakReference<Context> context;
    private WeakReference<Fragment> fragment;
    private WeakReference<android.support.v4.app.Fragment> v4Fragment;

    public RequestCallBackHandler() {
        initHandler();
    }

    public RequestCallBackHandler(Context context) {
        this.context = new WeakReference<>(context);
        initHandler();
    }

    public RequestCallBackHandler(Fragment fragment) {
        this.fragment = new WeakReference<>(fragment);
        initHandler();
    }

    public RequestCallBackHandler(android.support.v4.app.Fragment fragment) {
        this.v4Fragment = new WeakReference<>(fragment);
        initHandler();
    }


    /**
     * Binds the Handler to the current thread's Looper; on a thread without a Looper, handler
     * stays null and sendMessage calls handleMessage inline.
     */
    public void initHandler() {
        if (Looper.myLooper() != null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    RequestCallBackHandler.this.handleMessage(msg);
                }
            };
        }
    }

    public abstract void onResponse(Object data, PCResponse response);

    public abstract void onFailure(int errorCode, Exception e);


    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;
    protected static final int FAILURE_CODE_DEFAULT = 0;

    /**
     * Messages built in this class carry a two-element array: data then response for success,
     * error code then exception for failure.
     */
    protected void handleMessage(Message msg) {
        Object response;

        switch (msg.what) {
            case SUCCESS_MESSAGE:
                response = msg.obj;
                Object[] obj = (Object[]) response;
                onResponse(obj[0], (PCResponse) obj[1]);
                break;
            case FAILURE_MESSAGE:
                response = msg.obj;
                Object[] result = (Object[]) response;
                // The cast selects the NetworkFirstException overload at compile time, so such
                // failures reach only that overload and never onFailure(int, Exception).
                if(result[1] instanceof NetworkFirstException){
                    onFailure((int)result[0], (NetworkFirstException) result[1]);
                }else {
                    onFailure((int)result[0], (Exception) result[1]);
                }
                break;
            default:
                break;

        }
    }

    protected Message obtainMessage(int responseMessage, Object response) {
        Message msg = null;
        if (handler != null) {
            msg = this.handler.obtainMessage(responseMessage, response);
        } else {
            msg = new Message();
            msg.what = responseMessage;
            msg.obj = response;
        }
        return msg;
    }

    protected void sendMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            handleMessage(msg);
        }
    }

    /**
     * 网络优先请求中网络失败时的回调，用于重写。
     * 异常为{@link NetworkFirstException}时只回调此方法，不会回调{@link #onFailure(int, Exception)}
     */
    public void onFailure(int errorCode, NetworkFirstException e){

    }

    /**
     * Unlike onReceiveFailure(Exception), this passes the given code through and does not check
     * whether the owner is still alive.
     */
    public void onReceiveFailure(int errorCode, Exception e) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{errorCode, e}));
    }

    @Override
    public void onReceiveFailure(Exception e) {
        if (!isContextEffective()) {
            // A dead owner gets no callback, and any result or failure already queued on this
            // handler is discarded as well.
            if (handler != null) handler.removeCallbacksAndMessages(null);
        }
        else sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{FAILURE_CODE_DEFAULT, e}));
    }


    /**
     * Returns false when the owner is finishing or gone; on API 17 and above a destroyed Activity
     * or FragmentManager also counts. Only the first set owner is checked, in the order fragment,
     * v4 fragment, context. With no owner, a cleared reference, or a context that is not an
     * Activity, it returns true.
     */
    @TargetApi(17)
    private boolean isContextEffective() {
        if (Build.VERSION.SDK_INT >= 17) {
            if (fragment != null && fragment.get() != null) {
                if (fragment.get().getActivity() == null || fragment.get().getActivity().isFinishing() ||
                        fragment.get().getFragmentManager() == null || fragment.get().getFragmentManager().isDestroyed()) {
                    return false;
                }
            } else if (v4Fragment != null && v4Fragment.get() != null) {
                if (v4Fragment.get().getActivity() == null || v4Fragment.get().getActivity().isFinishing() ||
                        v4Fragment.get().getFragmentManager() == null || v4Fragment.get().getFragmentManager().isDestroyed()) {
                    return false;
                }
            } else if (context != null && context.get() != null) {
                if (context.get() instanceof Activity) {
                    if (((Activity) context.get()).isFinishing() || ((Activity) context.get()).isDestroyed()) {
                        return false;
                    }
                } else if (context.get() instanceof FragmentActivity) {
                    if (((FragmentActivity) context.get()).isFinishing() || ((FragmentActivity) context.get()).isDestroyed()) {
                        return false;
                    }
                }
            }
        } else {
            if (fragment != null && fragment.get() != null) {
                if (fragment.get().getActivity() == null || fragment.get().getActivity().isFinishing()) {
                    return false;
                }
            } else if (v4Fragment != null && v4Fragment.get() != null) {
                if (v4Fragment.get().getActivity() == null || v4Fragment.get().getActivity().isFinishing()) {
                    return false;
                }
            } else if (context != null && context.get() != null) {
                if (context.get() instanceof Activity) {
                    if (((Activity) context.get()).isFinishing()) {
                        return false;
                    }
                } else if (context.get() instanceof FragmentActivity) {
                    if (((FragmentActivity) context.get()).isFinishing()) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public void onReceiveResponse(PCResponse response) {
        if (!isContextEffective()) {
            if (handler != null) handler.removeCallbacksAndMessages(null);
        }
        else {
            // doInBackground runs on the delivering thread before anything is posted, so heavy
            // parsing belongs there; its return value becomes the data passed to onResponse.
            Object code = doInBackground(response);
            sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{code, response}));
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Turns the raw response into the object later passed to onResponse; it is called only while
     * the owner is still alive.
     */
    public abstract Object doInBackground(PCResponse response);
}
