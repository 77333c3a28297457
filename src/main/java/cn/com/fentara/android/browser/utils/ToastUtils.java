/*
 * Shows toasts through one shared Toast, so each new message replaces the one on screen instead of
 * queueing behind it. The show overloads are synchronized, ignore a null context and swallow
 * exceptions. The helper methods pick a fixed message and call show. saveFlowModes remembers the
 * last mode reported per class name, so the "无图模式" toast appears only when that mode is entered.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;

import java.util.HashMap;

public class ToastUtils {
    /**
     * This is created from the first context passed in and kept; later calls with other contexts
     * reuse this object.
     */
    private static Toast toast;
    private static HashMap<String, Boolean> saveFlowModes = new HashMap<String, Boolean>();

    public static synchronized void show(Context context, String content,
                                         int length) {
        try {
            if (null != context) {
                if (toast == null) {
                    toast = Toast.makeText(context, content, length);
                } else {
                    // Reusing the toast means only its text and duration change before it is shown
                    // again.
                    toast.setText(content);
                    toast.setDuration(length);
                }
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static synchronized void show(Context context, String content) {
        try {
            if (null != context) {
                if (toast == null) {
                    toast = Toast.makeText(context, content,
                            Toast.LENGTH_SHORT);
                } else {
                    toast.setText(content);
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Here content is a string resource id, and setText(int) resolves it.
     */
    public static synchronized void show(Context context, int content) {
        try {
            if (null != context) {
                if (toast == null) {
                    toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(content);
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityPaused() {

        if (null != toast) {
            // The toast is only hidden; the object stays cached for the next show.
            toast.cancel();
        }

    }

    /**
     * The message comes from a string resource through the given context.
     */
    public static void showNetworkException(Context context) {
        if (null != context) {
            show(context,
                    context.getString(R.string.hit_network_failure),
                    Toast.LENGTH_SHORT);
        }
    }

    public static void getDataFailure(Context context) {
        if (null != context) {
            show(context, context.getString(R.string.hit_no_data),
                    Toast.LENGTH_SHORT);
        }

    }

    public static void showLoadFailure(Context context) {
        if (null != context) {
            show(context, "网络异常", Toast.LENGTH_SHORT);
        }
    }

    public static void showSaveFlow(String className, boolean currentSaveFlow,
                                    Context context) {
        if (context == null) {
            return;
        }

        // Only while NetworkUtils.getNetworkState returns something other than 1 is the mode
        // compared and recorded; otherwise the map stays untouched.
        if (NetworkUtils.getNetworkState(context) != 1
                && NetworkUtils.getNetworkState(context) != 1) {
            if (saveFlowModes.containsKey(className)) {
                boolean oldModel = saveFlowModes.get(className);
                // For one class name, false then true toasts, true then true stays silent and true
                // then false stays silent.
                if (oldModel != currentSaveFlow) {
                    if (currentSaveFlow) {
                        show(context, "无图模式", Toast.LENGTH_LONG);
                    }
                }

            } else {
                // 第一次进入
                if (currentSaveFlow) {
                    show(context, "无图模式", Toast.LENGTH_LONG);
                }
            }

            // 更新模式
            saveFlowModes.put(className, currentSaveFlow);
        }
    }

}
