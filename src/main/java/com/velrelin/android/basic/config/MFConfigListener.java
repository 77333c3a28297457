package com.velrelin.android.basic.config;

import android.content.Context;

import java.util.Map;

/**
 * 在线参数更新回调，在主线程执行
 */
public interface MFConfigListener {

	/** 取到在线参数 */
	void onReceived(Context context, Map<String, String> map);

	/** 获取失败 */
	void onFailed(Context context);

	/** 在线参数与上次取到的不同 */
	void onChanged(Context context, Map<String, String> map);
}
