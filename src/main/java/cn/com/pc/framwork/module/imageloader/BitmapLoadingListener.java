/*
 * Callback interface that hands over a decoded Bitmap on success, or signals failure with no
 * details.
 */
package cn.com.pc.framwork.module.imageloader;

import android.graphics.Bitmap;

public interface BitmapLoadingListener {
    void onSuccess(Bitmap bitmap);

    void onError();
}
