/*
 * Static helpers that hand image loading and cache access straight to the framework ImageLoader,
 * with a default placeholder configuration for callers that pass none.
 */
package cn.com.drabevan.android.browser.common;

import android.content.Context;
import android.widget.ImageView;

import cn.com.drabevan.android.browser.R;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.pc.framwork.module.imageloader.ImageLoadingListener;

import java.io.File;

public class UniversalImageLoader {
	
	public static void init(final Context context) {
		ImageLoader.init(context);
	}
	
	/**
	 * 获取默认ImageLoaderConfig对象，默认图片为80*60
	 */
	public static ImageLoaderConfig getDefaultImageConfig() {
		// A fresh config is built on every call, and the same 80x60 thumbnail drawable is used
		// both while loading and when loading fails.
		ImageLoaderConfig config = new ImageLoaderConfig.Builder()
		.setImageDefault(R.drawable.app_thumb_default_80_60)
		.setImageOnFail(R.drawable.app_thumb_default_80_60)
		.build();
		return config;
	}
	
	/**
	 * Overloads funnel into the four-argument form: no config means getDefaultImageConfig(), and
	 * no listener means null is passed on.
	 */
	public static void load(String url, ImageView view) {
		load(url, view, getDefaultImageConfig());
	}
	
	public static void load(String url, ImageView view, ImageLoaderConfig config) {
		load(url, view, config, null);
	}
	
	public static void load(String url, ImageView view,
			ImageLoaderConfig config, ImageLoadingListener listener) {
		ImageLoader.load(url, view, config, listener);
	}
	
	public static void clearCache(Context context) {
		ImageLoader.clearCache(context);
	}
	
	public static File getCache(Context context, String imgUrl) {
		return ImageLoader.getCache(context, imgUrl);
	}
	
	public static long getCacheSize() {
		return ImageLoader.getCacheSize();
	}

}
