/*
 * Declares two argument-less callbacks, one for a successful image load and one for a failure.
 */
package cn.com.pc.framwork.module.imageloader;

/**
 * 图片加载监听器
 */
public interface ImageLoadingListener {
    void onSuccess();

    void onError();
}
