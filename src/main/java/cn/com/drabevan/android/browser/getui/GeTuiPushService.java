package cn.com.drabevan.android.browser.getui;

import com.igexin.sdk.PushService;

/**
 * 个推的推送服务，由 PushManager.initialize 指定，运行个推SDK的推送核心
 */
public class GeTuiPushService extends PushService {
}
