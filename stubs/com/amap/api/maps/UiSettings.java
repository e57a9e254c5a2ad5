// Stand-in for AMap's UiSettings: the map draws no controls, so the switch changes nothing.
package com.amap.api.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
