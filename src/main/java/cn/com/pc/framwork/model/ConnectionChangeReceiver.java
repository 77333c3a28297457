/*
 * Asks the HTTP-DNS manager singleton to refresh for the current network on every broadcast it
 * receives, whatever the intent's action.
 */
package cn.com.pc.framwork.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.pc.framwork.module.http.HttpCDNManager_wangsu;

/**
 * 网络切换时让 HTTP-DNS 重新取当前网络的 IP 列表
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		HttpCDNManager_wangsu.getInstants().onConnectionStateChange();
	}
}
