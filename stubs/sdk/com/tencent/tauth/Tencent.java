// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent): QQ / Qzone sharing without the SDK's channel to the
// QQ app. Each share is recorded (its parameters, with "share_to" qq or qzone). It reports onError ("QQ not
// installed") when the QQ app is absent and onComplete when it is present. Outcomes arrive on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Tencent {
    public static final int ERROR_QQ_NOT_INSTALLED = -6;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    private static final List<Bundle> shares = new ArrayList<Bundle>();

    /** The shares made so far, oldest first. */
    public static List<Bundle> getShares() {
        return shares;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        record("qq", params);
        share(activity, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        record("qzone", params);
        share(activity, listener);
    }

    private static void record(String to, Bundle params) {
        Bundle copy = new Bundle(params);
        copy.putString("share_to", to);
        shares.add(copy);
    }

    private void share(Activity activity, final IUiListener listener) {
        final boolean installed = isQQInstalled(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (installed) {
                    // Reports success at once; the real SDK opens QQ and delivers the outcome only
                    // through onActivityResult.
                    listener.onComplete(new JSONObject());
                } else {
                    listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", QQ_PACKAGE));
                }
            }
        });
    }

    private static boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
