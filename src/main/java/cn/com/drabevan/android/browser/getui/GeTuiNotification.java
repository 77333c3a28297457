/*
 * Shows a tappable system notification for a pushed JSON message, but only while push is enabled
 * and do-not-disturb is off in SettingUtils. The JSON must carry a non-empty url and content and a
 * type equal to MESSAGE_EVENT, or nothing is shown. The url picks the intent through
 * URIUtils.getIntents and also becomes its data, while extras mark it as a GeTui push with its
 * task and message ids. Parse or build failures are printed and swallowed.
 */
package cn.com.drabevan.android.browser.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.com.drabevan.android.browser.R;
import cn.com.fentara.android.browser.utils.SettingUtils;
import cn.com.fentara.android.browser.utils.URIUtils;

import org.json.JSONObject;

public class GeTuiNotification {
	
	public static final int ACTION_ID = 90001;
	public static final int MESSAGE_EVENT = 2;
	// 个推的TaskId
	public static final String TASK_ID = "task_id";
	// 个推的messageId
	public static final String MESSAGE_ID = "message_id";
	public static final String IS_GETUI = "is_getui";
	/**
	 * Incremented once per posted notification, so each one gets its own id and does not replace
	 * an earlier one; it starts again at 100 when the process restarts.
	 */
	private static int notificationId = 100;
	
	public static void onNotificationReceive(Context context, String jsonStr, String taskId,
			String messageId) {

		boolean pushState = SettingUtils.getPushStatus(context);
		if (!TextUtils.isEmpty(jsonStr)
				&& pushState && !SettingUtils.getDndStatus(context)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				String url = jsonObject.optString("url");
				String title = jsonObject.optString("content");
				// optInt gives 0 when type is absent or cannot be read as a number, so such
				// messages fail the MESSAGE_EVENT check.
				int type = jsonObject.optInt("type");
				if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title) && type == MESSAGE_EVENT) {

					Intent intent = URIUtils.getIntents(url, context);
					intent.setData(Uri.parse(url));
					intent.putExtra(IS_GETUI, true);
					intent.putExtra(TASK_ID, taskId);
					intent.putExtra(MESSAGE_ID, messageId);
					PendingIntent pendingIntent = PendingIntent.getActivity(context,
					    		title.hashCode(), intent, Intent.FLAG_ACTIVITY_NEW_TASK);

					String appName = context.getString(R.string.app_name);
			    	NotificationCompat.BigTextStyle bitTextStyle = new NotificationCompat.BigTextStyle();
			    	bitTextStyle.bigText(title);
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
							.setContentTitle(appName)
							.setContentText(title)
							.setSmallIcon(R.drawable.app_icon)
							.setContentIntent(pendingIntent).setAutoCancel(true)
							.setTicker(title).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// Post-increment: the first notification uses id 100 and the next uses 101.
					notificationManager.notify(notificationId++, builder.build());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
