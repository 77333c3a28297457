// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): a location client without a location
// service behind it. While started, it reports the position given by system properties (defaults: 广州) to its
// listeners on the main thread, once on start() and once per requestLocation().
//   baidu.location.lat / baidu.location.lng     coordinates (default 23.129163 / 113.264435)
//   baidu.location.province / city / citycode / district / street / streetnumber
//                                              address (default 广东省 / 广州市 / 257 / 越秀区 / none / none)
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            deliver();
        }
    }

    public void stop() {
        started = false;
    }

    /**
     * Asks for a fix: 0 when one will be delivered, 1 while the client is not started (start() delivers one
     * anyway).
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        // Once started, this stub returns 0 for every request. The Baidu client also returns 2
        // when no listener is registered and 6 when requests come too close together.
        deliver();
        return 0;
    }

    private void deliver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = currentLocation();
                List<BDLocationListener> targets;
                synchronized (listeners) {
                    targets = new ArrayList<>(listeners);
                }
                for (BDLocationListener listener : targets) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation currentLocation() {
        BDLocation location = new BDLocation(
                Double.parseDouble(System.getProperty("baidu.location.lat", "23.129163")),
                Double.parseDouble(System.getProperty("baidu.location.lng", "113.264435")),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        if ("all".equals(option.getAddrType())) {
            location.setAddress(System.getProperty("baidu.location.province", "广东省"),
                    System.getProperty("baidu.location.city", "广州市"),
                    System.getProperty("baidu.location.citycode", "257"),
                    System.getProperty("baidu.location.district", "越秀区"),
                    System.getProperty("baidu.location.street"),
                    System.getProperty("baidu.location.streetnumber"));
        }
        return location;
    }
}
