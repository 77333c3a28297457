package cn.com.fentara.android.browser.utils;

import android.content.Context;

/**
 * SharedPreferences操作类
 *
 */
public class SharedPrefenrencesUtils {

    /**
     * Default file for overloads without a filename. Renaming it hides every value already saved
     * under the old name.
     */
    public static final String DEFUALT_FILE = "BuyAutoSharedPreferences";

    /**
     * 保存信息
     *
     * @param context  上下文
     * @param key      存储的key值
     * @param value    存储的value值
     * @param filename 文件名
     * @param mode     文件模式
     * @return 是否存储成功
     */
    public static boolean save(Context context, String key, int value, String filename, int mode) {
        // commit() writes synchronously and returns whether the write reached disk, so it blocks
        // the calling thread. The boolean result depends on this.
        return
                context.getSharedPreferences(filename, mode).
                        edit().putInt(key, value).commit();
    }

    /**
     * 保存信息
     *
     * @param context  上下文
     * @param key      存储的key值
     * @param value    存储的value值
     * @param filename 文件名
     * @param mode     文件模式
     * @return
     */
    public static boolean save(Context context, String key, String value, String filename, int mode) {
        // A null value removes the key, because the editor treats a null string as a removal.
        return
                context.getSharedPreferences(filename, mode).
                        edit().putString(key, value).commit();
    }

    /**
     * 保存信息
     *
     * @param context  上下文
     * @param key      存储的key值
     * @param value    存储的value值
     * @param filename 文件名
     * @param mode     文件模式
     * @return
     */
    public static boolean save(Context context, String key, boolean value, String filename, int mode) {
        return
                context.getSharedPreferences(filename, mode).
                        edit().putBoolean(key, value).commit();
    }

    /**
     * 保存信息
     *
     * @param context  上下文
     * @param key      存储的key值
     * @param value    存储的value值
     * @param filename 文件名
     * @return
     */
    public static boolean save(Context context, String key, boolean value, String filename) {
        // Same as the five-argument form with MODE_PRIVATE.
        return save(context, key, value, filename, Context.MODE_PRIVATE);
    }

    /**
     * 保存信息
     *
     * @param context 上下文
     * @param key     存储的key值
     * @param value   存储的value值
     * @return
     */
    public static boolean save(Context context, String key, boolean value) {
        // Uses DEFUALT_FILE in MODE_PRIVATE. A value saved here can only be loaded by an overload
        // that reads the same file.
        return save(context, key, value, DEFUALT_FILE, Context.MODE_PRIVATE);
    }

    /**
     * 保存信息
     *
     * @param context  上下文
     * @param key      存储的key值
     * @param value    存储的value值
     * @param filename 文件名
     * @return
     */
    public static boolean save(Context context, String key, String value, String filename) {
        // Same as the five-argument form with MODE_PRIVATE.
        return save(context, key, value, filename, Context.MODE_PRIVATE);
    }

    /**
     * 保存信息
     *
     * @param context 上下文
     * @param key     存储的key值
     * @param value   存储的value值
     * @return
     */
    public static boolean save(Context context, String key, String value) {
        // Uses DEFUALT_FILE in MODE_PRIVATE.
        return save(context, key, value, DEFUALT_FILE, Context.MODE_PRIVATE);
    }

    /**
     * 保存信息
     *
     * @param context  上下文
     * @param key      存储的key值
     * @param value    存储的value值
     * @param filename 文件名
     * @return
     */
    public static boolean save(Context context, String key, int value, String filename) {
        // Same as the five-argument form with MODE_PRIVATE.
        return save(context, key, value, filename, Context.MODE_PRIVATE);
    }

    /**
     * 保存信息
     *
     * @param context 上下文
     * @param key     存储的key值
     * @param value   存储的value值
     * @return
     */
    public static boolean save(Context context, String key, int value) {
        // Uses DEFUALT_FILE in MODE_PRIVATE.
        return save(context, key, value, DEFUALT_FILE, Context.MODE_PRIVATE);
    }

    /**
     * 加载信息
     *
     * @param context      上下文
     * @param key          存储的key值
     * @param defaultValue 默认的value值
     * @param filename     文件名
     * @param mode         文件模式
     * @return 存在或默认的value值
     */
    public static int load(Context context, String key, int defaultValue, String filename, int mode) {
        // Returns defaultValue when the key is absent. If the key holds a non-int value,
        // SharedPreferences throws ClassCastException.
        return context.getSharedPreferences(filename, mode).
                getInt(key, defaultValue);
    }

    /**
     * 加载信息
     *
     * @param context      上下文
     * @param key          存储的key值
     * @param defaultValue 默认的value值
     * @param filename     文件名
     * @param mode         文件模式
     * @return 存在或默认的value值
     */
    public static String load(Context context, String key, String defaultValue, String filename, int mode) {
        // Returns defaultValue when the key is absent, and that default may be null. If the key
        // holds a non-string value, this throws ClassCastException.
        return context.getSharedPreferences(filename, mode).
                getString(key, defaultValue);
    }

    /**
     * 加载信息
     *
     * @param context      上下文
     * @param key          存储的key值
     * @param defaultValue 默认的value值
     * @param filename     文件名
     * @param mode         文件模式
     * @return 存在或默认的value值
     */
    public static boolean load(Context context, String key, boolean defaultValue, String filename, int mode) {
        // Returns defaultValue when the key is absent. If the key holds a non-boolean value, this
        // throws ClassCastException.
        return context.getSharedPreferences(filename, mode).
                getBoolean(key, defaultValue);
    }

    /**
     * 加载信息
     *
     * @param context      上下文
     * @param key          存储的key值
     * @param defaultValue 默认的value值
     * @param filename     文件名
     * @return 存在或默认的value值
     */
    public static boolean load(Context context, String key, boolean defaultValue, String filename) {
        return load(context, key, defaultValue, filename, Context.MODE_PRIVATE);
    }

    /**
     * 加载信息
     *
     * @param context      上下文
     * @param key          存储的key值
     * @param defaultValue 默认的value值
     * @return 存在或默认的value值
     */
    public static boolean load(Context context, String key, boolean defaultValue) {
        return load(context, key, defaultValue, DEFUALT_FILE, Context.MODE_PRIVATE);
    }

    /**
     * 加载信息
     *
     * @param context      上下文
     * @param key          存储的key值
     * @param defaultValue 默认的value值
     * @param filename     文件名
     * @return 存在或默认的value值
     */
    public static String load(Context context, String key, String defaultValue, String filename) {
        return load(context, key, defaultValue, filename, Context.MODE_PRIVATE);
    }

    /**
     * 加载信息
     *
     * @param context      上下文
     * @param key          存储的key值
     * @param defaultValue 默认的value值
     * @return 存在或默认的value值
     */
    public static String load(Context context, String key, String defaultValue) {
        return load(context, key, defaultValue, DEFUALT_FILE, Context.MODE_PRIVATE);
    }

    /**
     * 加载信息
     *
     * @param context      上下文
     * @param key          存储的key值
     * @param defaultValue 默认的value值
     * @param filename     文件名
     * @return 存在或默认的value值
     */
    public static int load(Context context, String key, int defaultValue, String filename) {
        return load(context, key, defaultValue, filename, Context.MODE_PRIVATE);
    }

    /**
     * 加载信息
     *
     * @param context      上下文
     * @param key          存储的key值
     * @param defaultValue 默认的value值
     * @return 存在或默认的value值
     */
    public static int load(Context context, String key, int defaultValue) {
        return load(context, key, defaultValue, DEFUALT_FILE, Context.MODE_PRIVATE);
    }
}
