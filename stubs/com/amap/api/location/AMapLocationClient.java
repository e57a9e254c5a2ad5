// Stand-in for AMap's location client: hands on to Android's LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location, 0, null);
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        List<String> providers = new ArrayList<String>(option.mode.providers);
        providers.retainAll(manager.getProviders(true));
        Location last = null;
        try {
            for (String provider : providers) {
                // Fixes come only from the framework's enabled GPS and network providers, polled
                // every 2 seconds, while AMap also locates through its own network positioning.
                manager.requestLocationUpdates(provider, 2000, 0, updates, Looper.getMainLooper());
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        } catch (SecurityException e) {
            providers.clear();
        }
        // The last known fix (or the failure) is answered later, on the main looper, as real fixes are.
        final Location first = last;
        final boolean failed = providers.isEmpty();
        if (failed || first != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(failed ? new Location(LocationManager.GPS_PROVIDER) : first, failed ? 12 : 0,
                            "location is off or not permitted");
                }
            });
        }
    }

    private void deliver(Location location, int errorCode, String errorInfo) {
        if (!started || listener == null) {
            return;
        }
        AMapLocation fix = new AMapLocation(location);
        fix.errorCode = errorCode;
        if (errorCode != 0) {
            fix.errorInfo = errorInfo;
        }
        listener.onLocationChanged(fix);
    }

    public void stopLocation() {
        started = false;
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
