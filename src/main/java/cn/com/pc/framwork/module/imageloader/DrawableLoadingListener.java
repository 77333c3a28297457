/*
 * Callback interface that hands over a GlideDrawable on success, or signals failure with no
 * arguments.
 */
package cn.com.pc.framwork.module.imageloader;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

public interface DrawableLoadingListener {
    void onSuccess(GlideDrawable drawable);

    void onError();
}
