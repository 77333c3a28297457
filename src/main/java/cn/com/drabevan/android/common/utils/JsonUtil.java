/*
 * Converts an org.json JSONObject into a typed object by turning it into text and parsing that
 * with one shared Gson; null input returns null.
 */
package cn.com.drabevan.android.common.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

public class JsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(JSONObject obj, Class<T> cls) {
        if (obj == null) {
            return null;
        }
        return gson.fromJson(obj.toString(), cls);
    }
}
