/*
 * Adds a callback that receives the loaded resource, its model, the Glide Target and flags for
 * memory-cache and first-resource delivery.
 */
package cn.com.pc.framwork.module.imageloader;

import com.bumptech.glide.request.target.Target;

/**
 * 图片加载监听器
 */
public interface ImageLoadingV2Listener extends ImageLoadingListener {
    void onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource);
}
