// Stand-in for AMap's AMapLocationClientOption: the mode picks the framework's providers.
package com.amap.api.location;

import android.location.LocationManager;

import java.util.Arrays;
import java.util.List;

public class AMapLocationClientOption {
    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    public enum AMapLocationMode {
        /**
         * Only this mode exists here; AMap also offers Battery_Saving and Device_Sensors.
         */
        Hight_Accuracy(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);

        final List<String> providers;

        AMapLocationMode(String... providers) {
            this.providers = Arrays.asList(providers);
        }
    }
}
