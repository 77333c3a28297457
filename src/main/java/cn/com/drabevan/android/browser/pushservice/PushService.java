/*
 * Turns incoming push payloads into system notifications and reports the user's push switches and
 * subscription tags to the server. pushToClientMessage filters on the push and do-not-disturb
 * settings, then calls parseMessage, which writes the message type, title, URL and subscription id
 * into static fields. pushToClientMessage then reads those fields back to choose the tap target
 * and build the notification. Message state, the notification id and the last PendingIntent are
 * static and overwritten per message, so a call can see values left by the previous one.
 */
package cn.com.drabevan.android.browser.pushservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.launcher.LauncherActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.AppUtils;
import cn.com.fentara.android.browser.utils.SettingUtils;
import cn.com.fentara.android.browser.utils.URIUtils;

import com.velrelin.android.basic.Mofang;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService
{

    /**
     * Written by parseMessage; the initial 0 matches none of the three type constants below.
     */
    private static int              MESSAGE_TYPE         = 0;

    public static final int         MESSAGE_NO_JSON      = -1;

    public static final int         MESSAGE_TXT          = 1;

    public static final int         MESSAGE_EVENT        = 2;

    /**
     * Incremented before each notify, so the first notification gets id 101 and later ones are
     * added beside earlier ones instead of replacing them.
     */
    private static int              NOTIFICATION_ID      = 100;

    private static int              REQUEST_CODE         = 1;

    private static String           messageTitle         = null;

    private static String           messageUrl           = null;

    private static String            subscibeId           = null;

    private static Intent           messageIntent        = null;

    private static PendingIntent    messagePendingIntent = null;

    private static NotificationManager      messageNotificationManager = null;

    private static NotificationCompat.BigTextStyle    bitTextStyle = null;

    private static NotificationCompat.Builder       messageNotification = null;

    public static void onNotificationReceive(Context context, String msgContent)
    {
        pushToClientMessage(context, msgContent);
    }

    /**
     * 上传推送开关状态到服务端
     */
    public static void uploadPushSwitchStatus(Context context)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("m", "triggerSync");
        params.put("dId", Mofang.getDevId(context));
        String pushSwitch = String.valueOf((SettingUtils.getPushStatus(context)) ? 1 : 0);
        String nightPushSwitch = String.valueOf((SettingUtils.getDndBtnStatus(context)) ? 1 : 0);
        String groupBuySwitch = String.valueOf((SettingUtils.getGroupBuyStatus(context)) ? 1 : 0);
        String discountSwitch = String.valueOf((SettingUtils.getDiscountStatus(context)) ? 1 : 0);
        // The push value packs four 0/1 flags in the same order as the type list: push, night
        // push, group buy, discount. With push on, night push off, group buy on and discount off
        // it is "1,0,1,0".
        params.put("push", pushSwitch + "," + nightPushSwitch + "," + groupBuySwitch + "," + discountSwitch);
        params.put("type", "1,2,3,4");
        OkHttpUtils.postData(HttpURLs.UPLOAD_TAG_URL, false, params, null);
    }

    /**
     * 上传push tags到服务端
     */
    public static void uploadSubscibeServer(Context context)
    {
        String carModels = InfoSubsDBManager.getInstance(context).getSubsCarModelIds();
        String carSerials = InfoSubsDBManager.getInstance(context).getSubsCarSeriesIds(false);

        String carSerialsTag = InfoSubsDBManager.getInstance(context).getSubsCarSeriesIds(true);
        
        Set<String> carSerialSet = new HashSet<String>();
        if (carSerialsTag != null)
        {
            String[] carSerialArray = ("r"+SelectedConfig.getCurCity(context).getId() + "," +carSerialsTag).split(",");
            String[] mergeArray = new String[carSerialArray.length];
            System.arraycopy(carSerialArray, 0, mergeArray, 0, carSerialArray.length);
            Collections.addAll(carSerialSet,mergeArray);
        }
      
        // mIds and sgIds are sent only when the subscription lookups return non-empty strings,
        // while the current city id and name are always sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("m", "launchSync");
        params.put("dId", Mofang.getDevId(context));
        params.put("app", "autobuy");
        params.put("os", "2");
        // 设置车款id tag
        if(carModels!=null&&carModels.length()>0)
        {
              params.put("mIds", carModels);
        }
        // 设置车系id tag
        if(carSerials!=null&&carSerials.length()>0)
        {
              params.put("sgIds", carSerials);
        }
        // 设置当前用户所在城市TAG
        params.put("rId", SelectedConfig.getCurCity(context).getId());
        params.put("rName", SelectedConfig.getCurCity(context).getName());
        OkHttpUtils.postData(HttpURLs.UPLOAD_TAG_URL, false, params, null);
    }

    /**
     * 收到push信息
     */
    public static void pushToClientMessage(Context context, String msgContent)
    {
        boolean pushState = SettingUtils.getPushStatus(context);
        Log.d("MESSAGE_TYPE", "推送成功!" + msgContent);

        // Only non-empty content with push on and do-not-disturb off is parsed; any other message
        // is dropped silently.
        if (msgContent != null && !"".equals(msgContent) && pushState && !SettingUtils.getDndStatus(context))
        {
            Log.d("MESSAGE_TYPE", "推送成功111!" + msgContent);

            // Fills the static type, title and URL fields that every step below reads.
            parseMessage(msgContent);

            // 折扣或团购推送开关关闭时不展示对应消息
            if (messageUrl != null && messageUrl.contains("discount_detail_vc")
                    && !SettingUtils.getDiscountStatus(context))
            {
                return;
            }
            // Together with the discount check above, this filters by URL marker: a discount URL
            // is dropped when the discount switch is off, and an activity URL when the group-buy
            // switch is off.
            if (messageUrl != null && messageUrl.contains("activity_detail_vc"))
            {
                if (!SettingUtils.getGroupBuyStatus(context))
                {
                    return;
                }
            }

            messageNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            messageNotification = new NotificationCompat.Builder(context);
            boolean result = AppUtils.isRunning(context);
            String topActivityName = AppUtils.getTopActivity(context);
            // The running state is also published to Env.appRunning. The request code is then set
            // to the content's hash code, so a repeated identical message reuses the same
            // PendingIntent slot, while different contents normally get separate ones.
            Env.appRunning = result;
            // 按消息内容设置PendingIntent的requestCode
            REQUEST_CODE = msgContent.hashCode();
            // 纯文本消息
            if (MESSAGE_TYPE == MESSAGE_TXT)
            {

                Log.d("MESSAGE_TYPE", "MESSAGE_TXT--------title:" + messageTitle + "messageUrl:" + messageUrl);
                // When the app is not running a tap opens the launcher; otherwise it brings the
                // activity reported as top back to the front.
                if (!result)
                {
                    messageIntent = new Intent(context, LauncherActivity.class);
                    messagePendingIntent = PendingIntent.getActivity(context, REQUEST_CODE,
                        messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                else
                {
                    messageIntent = new Intent();
                    messageIntent.setClassName(context, topActivityName);
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                    messagePendingIntent = PendingIntent.getActivity(context, REQUEST_CODE,
                        messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }
            // JSON消息类型
            else if (MESSAGE_TYPE == MESSAGE_EVENT)
            {

                Log.d("MESSAGE_TYPE", "MESSAGE_EVENT--------title:" + messageTitle + "messageUrl:" + messageUrl);
                // An event with both title and URL empty produces no notification; because
                // optString returns "" for missing keys, a missing url is "" here rather than
                // null.
                if (!isString(messageTitle) && !isString(messageUrl))
                {
                    return;
                }
                // Only a URL that URIUtils recognises sets a new tap intent; otherwise, and for
                // type values other than 1, 2 and -1, the notification uses whatever
                // messagePendingIntent still holds from an earlier message, or null if none.
                if (messageUrl != null && URIUtils.hasURI(messageUrl))
                {

                    Log.d("MESSAGE_TYPE", "MESSAGE_EVENT HAS--------title:" + messageTitle + "messageUrl:" + messageUrl);
                    messageIntent = URIUtils.getIntents(messageUrl, context);
                    messageIntent.setData(Uri.parse(messageUrl));

                    Log.d("messageIntent","messageIntent:"+messageIntent);
                    // FLAG_CANCEL_CURRENT discards any existing PendingIntent with this request
                    // code before creating the new one, unlike the update used for text messages.
                    messagePendingIntent = PendingIntent.getActivity(context, REQUEST_CODE,
                        messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                }
            }

            else if (MESSAGE_TYPE == MESSAGE_NO_JSON)
            {

                Log.d("MESSAGE_TYPE", "MESSAGE_NO_JSON--------title:" + messageTitle + "messageUrl:" + messageUrl);
                // A payload type of -1 suppresses the notification entirely.
                return;
            }
            // 展现我们的通知栏步骤
            String header = context.getString(R.string.app_name);

            // 展现Notification的具体展现信息
            bitTextStyle = new NotificationCompat.BigTextStyle();
            // The title serves as the collapsed text, the ticker and the expanded text; the header
            // is always the app name.
            bitTextStyle.bigText(messageTitle);

            messageNotification.setContentTitle(header).setContentText(messageTitle).setSmallIcon(R.drawable.app_icon)
                    .setContentIntent(messagePendingIntent).setAutoCancel(true).setTicker(messageTitle)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setStyle(bitTextStyle)
                    .build();
            NOTIFICATION_ID++;// 每条通知使用不同的ID
            messageNotificationManager.notify(NOTIFICATION_ID, messageNotification.build());
        }
    }

    /**
     * 解析接收到的消息
     */
    private static void parseMessage(String message)
    {
        if (message == null || "".equals(message))
        {
            return;
        }
        // Without both the "type" and "content" substrings, the whole message becomes the title of
        // a text message; subscibeId keeps its previous value on this path.
        if (!isJsonData(message))
        {
            MESSAGE_TYPE = MESSAGE_TXT;
            messageTitle = message;
            messageUrl = null;
            return;
        }
        // 以“{”开头结尾“}”的数据
        String jsonStr = "";
        // Missing braces are added so the parser gets a candidate object. For
        // "type":"2","content":"Hi" no "{" is found, so one is prepended with start 0; no "}" is
        // found either (lastIndexOf gives -1, plus 1 is 0), so one is appended and end becomes the
        // new length.
        int start = message.indexOf("{");
        if (start < 0)
        {
            message = "{" + message;
            start = 0;
        }
        int end = message.lastIndexOf("}") + 1;
        if (end <= 0)
        {
            message = message + "}";
            end = message.length();
        }
        // 如果JSON数据无效,那么截取{***}中间部分
        try
        {
            jsonStr = message.substring(start, end);
            JSONObject json = new JSONObject(jsonStr); // 解析JSON
            // 获取type
            String type = json.optString("type");
            if (type == null || "".equals(type))
            {
                MESSAGE_TYPE = MESSAGE_TXT;
            }
            else
            {
                // Integer.valueOf throws NumberFormatException for a non-numeric type, and the
                // JSONException handler below does not catch it. The optString calls that follow
                // store "" for a missing content, url or subscibe_id key.
                MESSAGE_TYPE = Integer.valueOf(type);
            }
            // 获取content
            messageTitle = json.optString("content");
            // 获取url
            messageUrl = json.optString("url");

            // 离线订阅
            subscibeId = json.optString("subscibe_id");
        }
        // JSON数据不完整或解析出错
        catch (JSONException e)
        {
            MESSAGE_TYPE = MESSAGE_TXT;
            // On a parse error the text between the outer braces becomes the title, and messageUrl
            // keeps its previous value. Example: "Check the type of content" contains both
            // keywords, gains braces at both ends, fails to parse, and substring(1, end - 1) gives
            // back the original sentence.
            messageTitle = message.substring(start + 1, end - 1);
            e.printStackTrace();
        }
    }

    /**
     * 检查是否为json数据
     */
    private static boolean isJsonData(String message)
    {
        // Checks only that both keywords occur somewhere in the text, in any order; JSON syntax is
        // not validated here.
        boolean flag = false;
        if (message == null || "".equals(message))
        {
            flag = false;
        }
        else
        {
            int type = message.indexOf("type");
            int content = message.indexOf("content");

            if (type <= -1 || content <= -1)
            {
                flag = false;
            }
            else
            {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 检查是否为非空String
     */
    private static boolean isString(String message)
    {
        boolean flag = false;
        if (message == null || "".equals(message))
        {
            flag = false;
        }
        else
        {
            flag = true;
        }
        return flag;
    }

    public static void resetTag(Context context, String deviceID)
    {
        String token = Mofang.getDevId(context);
        Set<String> tags = new HashSet<String>();
        tags.add(token);
        tags.add(deviceID);
    }

}
