/*
 * Static accessor that returns EventBus's default instance, so posters and subscribers share one
 * bus.
 */
package cn.com.drabevan.android.common.config;

import de.greenrobot.event.EventBus;

/**
 * 应用内事件总线，与 EventBus.getDefault() 是同一个实例
 */
public class BusProvider {

    public static EventBus getEventBusInstance() {
        return EventBus.getDefault();
    }
}
