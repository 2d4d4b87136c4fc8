/* Stand-in written for this app, replacing Baidu location's LocationClient (the device's position). It reports
   one fix when started and one per requestLocation(), to every registered listener on the main thread. The
   position comes from the system properties seemore.latitude / seemore.longitude (and seemore.city /
   seemore.district for the address); unset, it is central Beijing (39.9042, 116.4074, 北京市, 东城区). */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) { listeners.add(listener); }

    public void setLocOption(LocationClientOption option) { this.option = option; }

    public void start() {
        started = true;
        report();
    }

    /** 0 when a fix is on its way; 1 when the client was not started. */
    public int requestLocation() {
        if (!started) return 1;
        report();
        return 0;
    }

    private void report() {
        final BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(System.getProperty("seemore.latitude", "39.9042")));
        location.setLongitude(Double.parseDouble(System.getProperty("seemore.longitude", "116.4074")));
        if (option.isNeedAddress()) {
            location.setCity(System.getProperty("seemore.city", "北京市"));
            location.setDistrict(System.getProperty("seemore.district", "东城区"));
        }
        final List<BDAbstractLocationListener> targets = new ArrayList<>(listeners);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BDAbstractLocationListener l : targets) l.onReceiveLocation(location);
        });
    }
}
