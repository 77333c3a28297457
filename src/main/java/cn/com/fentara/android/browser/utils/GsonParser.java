/*
 * Holds one Gson instance, made at class load, and returns it to every caller.
 */
package cn.com.fentara.android.browser.utils;

import com.google.gson.Gson;

public class GsonParser {
    private static final Gson gson = new Gson();

    private GsonParser() {
    }

    public static Gson getParser() {
        return gson;
    }

}
