/*
 * Process-wide state kept on the Application object. onCreate stores the single instance in a
 * static field, and the rest of the app reaches the device maps and the adding flag through
 * getInstance. Both getters return the map fields themselves, so callers change the maps in place
 * rather than through setters.
 */
package com.melraren.huihui;

import android.app.Application;
import android.content.Context;

import com.melraren.huihui.entity.DeviceInfoBean;

import java.util.HashMap;

/**
 * Holds the bound devices (by serial), the devices found while adding, and the app context.
 */
public class MApplication extends Application {

    /**
     * Set only in onCreate. Before that runs, getInstance returns null and getAppContext throws.
     */
    private static MApplication instance;

    private final HashMap<String, DeviceInfoBean> deviceMap = new HashMap<>();
    /**
     * Keyed by serial: AddDeviceActivity looks up an entry by the serial it has just bound.
     */
    private final HashMap<String, DeviceInfoBean> newDeviceMap = new HashMap<>();
    /**
     * False until an adding screen turns it on. Whatever collects found devices reads it through
     * isAddingDevice.
     */
    private boolean addingDevice = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public HashMap<String, DeviceInfoBean> getDeviceMap() {
        return deviceMap;
    }

    /**
     * Unbound devices that BluetoothIBService finds while adding mode is on.
     */
    public HashMap<String, DeviceInfoBean> getNewDeviceMap() {
        return newDeviceMap;
    }

    public boolean isAddingDevice() {
        return addingDevice;
    }

    /**
     * Each switch starts a fresh list of found devices.
     */
    public void setAddingDevice(boolean addingDevice) {
        this.addingDevice = addingDevice;
        // Clearing on both true and false means entries never carry over from one adding session
        // to the next.
        newDeviceMap.clear();
    }
}
