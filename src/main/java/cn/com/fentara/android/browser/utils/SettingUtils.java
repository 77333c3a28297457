/*
 * Reads and writes user settings through SharedPrefenrencesUtils: push, group buy, coupon and
 * do-not-disturb switches, which all default to true, plus a picture-quality rule. Whether
 * do-not-disturb actually applies combines the stored switch with a clock check against night
 * hours.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingUtils {

    /**
     * Picture-quality rules stored under "pictureSize" and returned by getPictureSize.
     */
    public static final int PICRULE_SMAIL = 0;
    public static final int PICRULE_NO = 1;
    public static final int PICRULE_LARGE = 2;

    /**
     * 获得推送设置状态
     */
    public static boolean getPushStatus(Context ctx) {
        return SharedPrefenrencesUtils.load(ctx, "recevieUpdate", true);
    }

    /**
     * 设置推送状态
     */
    public static void setPushStatus(Context ctx, boolean open) {
        SharedPrefenrencesUtils.save(ctx, "recevieUpdate", open);
    }

    /**
     * 设置团购
     */
    public static void setGroupBuyStatus(Context ctx, boolean open) {
        SharedPrefenrencesUtils.save(ctx, "groupBuy", open);
    }

    /**
     * 设置优惠信息
     */
    public static void setDiscountStatus(Context ctx, boolean open) {
        SharedPrefenrencesUtils.save(ctx, "coupon", open);
    }

    /**
     * Returns only the stored switch; getDndStatus also requires the current time to be at night.
     */
    public static boolean getDndBtnStatus(Context ctx) {
        return SharedPrefenrencesUtils.load(ctx, "dnd", true);
    }

    /**
     * 设置夜间免打扰
     */
    public static void setDndStatus(Context ctx, boolean open) {
        SharedPrefenrencesUtils.save(ctx, "dnd", open);
    }

    /**
     * 夜间免打扰是否生效
     */
    public static boolean getDndStatus(Context ctx) {
        // True only when the switch is on and the current hour is at night, for example on at
        // 23:00 gives true and on at 12:00 gives false.
        return getDndBtnStatus(ctx) && isNight(new Date());
    }

    /**
     * 获取团购
     */
    public static boolean getGroupBuyStatus(Context ctx) {
        return SharedPrefenrencesUtils.load(ctx, "groupBuy", true);
    }

    /**
     * 获取优惠信息
     */
    public static boolean getDiscountStatus(Context ctx) {
        return SharedPrefenrencesUtils.load(ctx, "coupon", true);
    }

    /**
     * 图片质量
     *
     * @return "0" 标清;"1"不加载；"2"高清
     */
    public static int getPictureSize(Context ctx) {
        // Defaults to PICRULE_LARGE when no rule has been saved.
        return SharedPrefenrencesUtils.load(ctx, "pictureSize", PICRULE_LARGE);
    }

    /**
     * 设置图片清晰度
     */
    public static void setPictureSize(Context ctx, int rule) {
        SharedPrefenrencesUtils.save(ctx, "pictureSize", rule);
    }

    /**
     * 判断是否夜间
     */
    public static boolean isNight(Date now) {
        // Reads the hour (00–23) in the default time zone from the given date.
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        String timeHH = sdf.format(now);
        int timeHHInt = Integer.parseInt(timeHH);
        boolean result = false;
        // Hours 0–6 and 22–23 count as night: 06:59 gives 6 and true, 07:00 gives 7 and false,
        // 22:00 gives 22 and true.
        if (timeHHInt < 7 || timeHHInt >= 22) {
            result = true;
        }
        return result;
    }
}
