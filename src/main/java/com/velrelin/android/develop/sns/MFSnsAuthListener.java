package com.velrelin.android.develop.sns;

import android.content.Context;

/**
 * Callback for the authorization flow; subclasses must handle success, which carries the user,
 * while failures are ignored unless onFail is overridden.
 */
public abstract class MFSnsAuthListener {
    public abstract void onSucceeded(Context context, MFSnsUser user);

    public void onFail(Context context, String error) {}
}
