/*
 * Records page-counter events through Mofang's external-event call, with an optional page URL.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;

import com.velrelin.android.basic.Mofang;

/**
 * 页面计数器：以魔方渠道外部事件（页面访问）异步记录计数器 id 及页面地址
 */
public class CountUtils {

	private static final String EVENT_TYPE_PAGE = "page";

	public static void incCounterAsyn(Context context, int counterId) {
		incCounterAsyn(context, counterId, null);
	}

	public static void incCounterAsyn(Context context, int counterId, String url) {
		// The event type is always "page"; the remaining arguments are passed as 0 or null.
		Mofang.onExtEvent(context, counterId, EVENT_TYPE_PAGE, url, 0, null, null, null);
	}
}
