// Stand-in for the Baidu location demo's LocationService: a device that hands each registered
// listener one fix per start(), read from the system property location.fix ("lat,lng,city").
package com.baidu.location.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.ArrayList;
import java.util.List;

public class LocationService {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationService(Context context) {
    }

    public void registerListener(BDLocationListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        handler.post(() -> {
            String[] fix = System.getProperty("location.fix", "22.5431,114.0579,深圳市").split(",", 3);
            BDLocation location = new BDLocation(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), fix[2]);
            // A copy, since listeners unregister themselves inside the callback.
            for (BDLocationListener l : new ArrayList<>(listeners))
                l.onReceiveLocation(location);
        });
    }

    /** Drops a fix not yet delivered. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
