package com.amap.api.maps;

// Stand-in for AMap's UiSettings: the map draws no controls, so the switch changes nothing.
public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
