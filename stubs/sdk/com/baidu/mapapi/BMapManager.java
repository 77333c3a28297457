// Stand-in for the Baidu map SDK v2 (com.baidu.mapapi.BMapManager): the map engine's lifecycle. There is no map
// engine or key server behind it: it records the key and whether the engine is running.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    private String key;
    private boolean running;

    public BMapManager(Context context) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        this.key = key;
        return true;
    }

    public boolean start() {
        running = key != null;
        return running;
    }

    public boolean stop() {
        running = false;
        return true;
    }

    public void destroy() {
        running = false;
        key = null;
    }
}
