/*
 * Sends collected statistics on a background worker and passes on whether an app exit triggered
 * the send.
 */
package com.velrelin.android.basic;

import android.app.IntentService;
import android.content.Intent;

/**
 * 在后台发送统计数据；extra "isExit" 表示是否因退出应用而发送
 */
public class MFBasicService extends IntentService {

	public MFBasicService() {
		super("MFBasicService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent counts as a non-exit send.
		boolean isExit = intent != null && intent.getBooleanExtra("isExit", false);
		Mofang.sendDataByService(getApplicationContext(), isExit);
	}
}
