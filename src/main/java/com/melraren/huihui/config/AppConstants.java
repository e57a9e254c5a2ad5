/*
 * Static values shared across the app: the server address, the alert and reminder timings, the
 * wake-screen permission name, and the paths under external storage where the app keeps its
 * downloaded apk.
 */
package com.melraren.huihui.config;

import android.os.Environment;

/**
 * App-wide constants. serverUrl is a setting: it points at the backend on this machine and tests
 * set it to the server they start.
 */
public class AppConstants {

    public static String serverUrl = "http://127.0.0.1:8080/";

    /**
     * The same server as serverUrl (article covers are read from it).
     */
    public static String BASE_URL = serverUrl;

    /**
     * A device with no reading for this long counts as not connected.
     */
    public static final long alertIntervalMs = 10 * 60 * 1000L;

    /**
     * How often MainActivity asks the server for readings of devices not heard from.
     */
    public static final long reminderIntervalMs = 60 * 1000L;

    /**
     * Held by this app alone (signature level): the LIGHT_ON broadcast that wakes the screen
     * needs it.
     */
    public static final String lightOnPermission = "com.melraren.huihui.permission.LIGHT_ON";

    /**
     * Built once when the class loads, from the external storage root. apkFilePath therefore
     * resolves to that root plus /huihui/apk/huihui.apk.
     */
    public static final String storageRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/huihui";
    public static final String apkDir = storageRootDir + "/apk";
    public static final String apkFilePath = apkDir + "/huihui.apk";
}
