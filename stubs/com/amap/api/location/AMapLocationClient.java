// Stand-in for AMap's location client: hands on to Android's LocationManager (and Geocoder for the city).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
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
        this.context = context.getApplicationContext();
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
        } else {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
                    fix.city = found.get(0).getLocality();
                }
            } catch (IOException e) {
                // No geocoder answer: the fix keeps an empty city.
            }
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
