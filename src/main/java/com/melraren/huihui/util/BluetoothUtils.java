/*
 * Static helpers that check whether the device's Bluetooth adapter is on and, if it is not, ask
 * the user through the system dialog to turn it on. isEnabled and requestEnable only forward to
 * the longer-named methods.
 */
package com.melraren.huihui.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

public class BluetoothUtils {

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter, so null counts as off.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the user to turn Bluetooth on; the answer comes to onActivityResult with requestCode.
     */
    public static void requestEnableBluetooth(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }

    public static boolean isEnabled() {
        return isBluetoothEnabled();
    }

    public static void requestEnable(Activity activity, int requestCode) {
        requestEnableBluetooth(activity, requestCode);
    }
}
