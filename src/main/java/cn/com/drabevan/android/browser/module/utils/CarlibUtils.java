/*
 * Reports true when Env.modelNews or Env.sgNews holds at least one entry; a null one counts as
 * empty.
 */
package cn.com.drabevan.android.browser.module.utils;

import cn.com.drabevan.android.common.config.Env;

public class CarlibUtils {

    /**
     * 收藏的车型、车系是否有未查看的优惠行情（需要显示红点）
     */
    public static boolean isNeedRedPoint() {
        return (Env.modelNews != null && !Env.modelNews.isEmpty())
                || (Env.sgNews != null && !Env.sgNews.isEmpty());
    }
}
