/*
 * Fires the push-availability analytics event at most once per calendar day while push is enabled.
 * It tracks this with a per-day preference entry under "PUSH_STATUS", keyed by today's date in
 * yyyy-MM-dd form. pushCounter asks isCount, which reads and advances that entry and returns
 * whether the event should be sent.
 */
package cn.com.drabevan.android.browser.pushservice;

import android.content.Context;

import cn.com.fentara.android.browser.utils.SettingUtils;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.PreferencesUtils;

import com.velrelin.android.basic.Mofang;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushStatusService
{
    // 事件Key
    public final static String EVENT_KEY = "PushService_Enable";
    public final static boolean OPEN = true;
    public final static boolean OFF = false;

    public final static String OPEN_COUNTER = "open";
    public final static String CLOSE_COUNTER = "close";

    public static boolean getPushStatus(Context _context)
    {

        return SettingUtils.getPushStatus(_context);

    }

    /*
     * Push推送可用量统计：按当天日期记录推送状态，状态为open时上报事件
     */

    public static void pushCounter(Context context)
    {
        if (isCount(context))
        {
            Logs.v("PushStatusUtils", EVENT_KEY);
            Mofang.onEvent(context, EVENT_KEY);
        }
    }

    private static void setCurrentOpenPushStatus(Context context)
    {
        // The day boundary follows the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(new Date());
        String status = getPushStatusByDay(context);
        // An empty entry advances to "open"; any existing value, including "open", is replaced by
        // "close".
        if ("".equals(status))
        {
            PreferencesUtils.setPreferences(context, "PUSH_STATUS", today, OPEN_COUNTER);
        }
        else
        {
            PreferencesUtils.setPreferences(context, "PUSH_STATUS", today, CLOSE_COUNTER);
        }
    }

    private static String getPushStatusByDay(Context context)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(new Date());
        return PreferencesUtils.getPreference(context, "PUSH_STATUS", today, "");
    }

    private static boolean isCount(Context context)
    {
        boolean flag = false;
        String status = getPushStatusByDay(context);
        Logs.v("PushStatusUtils", status);
        // Trace for a new day with push on: the entry is "", so setCurrentOpenPushStatus writes
        // "open" and flag becomes true; the second write below finds "open" and stores "close".
        // The event fires once, and later calls that day see "close" and return false. With push
        // off the entry stays "", so a later call the same day can still count.
        if (!"".equals(status) && status.equals(PushStatusService.OPEN_COUNTER))
        {
            flag = true;
        }
        else if ("".equals(status))
        {
            boolean result = getPushStatus(context);
            if (result)
            {
                setCurrentOpenPushStatus(context);
                flag = true;
            }
        }
        if (flag)
        {
            setCurrentOpenPushStatus(context);
        }
        return flag;
    }

}
