/*
 * Holds a static string map that setUrlConfigMap replaces wholesale; a null argument leaves the
 * current map in place.
 */
package cn.com.drabevan.android.common.config;

import java.util.HashMap;
import java.util.Map;

/**
 * app.config 中可在线更新的 key-value 配置
 */
public class Config {

    private static Map<String, String> urlConfigMap = new HashMap<String, String>();

    public static void setUrlConfigMap(Map<String, String> map) {
        if (map != null) {
            urlConfigMap = map;
        }
    }
}
