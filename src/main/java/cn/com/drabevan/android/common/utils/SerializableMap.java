/*
 * Serializable wrapper for a string map so it can travel in an Intent; the map object itself must
 * also be serializable, as HashMap is.
 */
package cn.com.drabevan.android.common.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * 可通过 Intent 传递的 Map
 */
public class SerializableMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
