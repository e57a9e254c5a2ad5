/*
 * Static helpers over one private SharedPreferences file named settings. Each getter supplies a
 * default when its key is absent, and each setter writes with apply, so the write to disk is
 * asynchronous. Per-device alert settings add the device serial as a key suffix. The class also
 * holds in-memory alert state: the list of current device alerts and two lists of timers, which
 * clearTimers empties and then stops the ring.
 */
package com.melraren.huihui.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melraren.huihui.MApplication;
import com.melraren.huihui.entity.DeviceTemperatureAlert;
import com.melraren.huihui.entity.User;
import com.melraren.huihui.util.AudioPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The user's settings, kept in SharedPreferences, and the alerts and timers running now.
 */
public class AppSettings {

    /**
     * Default for any device with no saved alert temperature.
     */
    private static final float DEFAULT_ALERT_TEMPERATURE = 38.5f;
    private static final int DEFAULT_ALERT_INTERVAL = 10;

    /**
     * One entry per device with an alert; it stays until that device's quiet interval ends.
     */
    public static List<HashMap<String, DeviceTemperatureAlert>> deviceAlerts = new ArrayList<>();
    /**
     * Each map holds timers by device serial. cancelAll stops every one of them before clearing
     * the list.
     */
    public static List<HashMap<String, CountDownTimer>> alarmTimers = new ArrayList<>();
    public static List<HashMap<String, CountDownTimer>> reminderTimers = new ArrayList<>();

    /**
     * Zero until initScreenSize runs.
     */
    private static int screenWidth;

    /**
     * Looked up on every call. MApplication.onCreate must have run first, since getAppContext
     * reads its instance.
     */
    private static SharedPreferences prefs() {
        return MApplication.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void saveUser(User user) {
        // Stored as Gson JSON under one key, which getUser parses back.
        prefs().edit().putString("user", new Gson().toJson(user)).apply();
    }

    /**
     * A copy of the saved user; never null: with nobody logged in the user has no name.
     */
    public static User getUser() {
        String json = prefs().getString("user", null);
        // Each call parses a new object, so changes made to it are kept only after saveUser.
        return json == null ? new User() : new Gson().fromJson(json, User.class);
    }

    public static void clearUser() {
        prefs().edit().remove("user").apply();
    }

    public static boolean isLoggedIn() {
        // TextUtils.isEmpty treats a null name and an empty one alike, so a user who was never
        // saved counts as logged out.
        return !TextUtils.isEmpty(getUser().getUserName());
    }

    public static boolean isFirstStart() {
        // True until setFirstStart(false) has been stored.
        return prefs().getBoolean("first_start", true);
    }

    public static void setFirstStart(boolean firstStart) {
        prefs().edit().putBoolean("first_start", firstStart).apply();
    }

    /**
     * Screen mode: set when ScreenActivity opens, cleared when it is swiped away, so an open
     * thermometer screen reopens it.
     */
    public static void setScreenModeEnabled(boolean enabled) {
        prefs().edit().putBoolean("screen_mode", enabled).apply();
    }

    public static boolean isScreenModeEnabled() {
        return prefs().getBoolean("screen_mode", false);
    }

    public static float getRingAlertTemperature(String macCode) {
        // The key is per device; for example, serial AB12 reads the key alert_temperature_AB12.
        return prefs().getFloat("alert_temperature_" + macCode, DEFAULT_ALERT_TEMPERATURE);
    }

    public static void setRingAlertTemperature(String macCode, float temperature) {
        prefs().edit().putFloat("alert_temperature_" + macCode, temperature).apply();
    }

    /**
     * Minutes before the same device may alert again.
     */
    public static int getRingAlertInterval(String macCode) {
        return prefs().getInt("alert_interval_" + macCode, DEFAULT_ALERT_INTERVAL);
    }

    public static void setRingAlertInterval(String macCode, int minutes) {
        prefs().edit().putInt("alert_interval_" + macCode, minutes).apply();
    }

    /**
     * 0 to 4: the alert plays assets "0.wav" to "4.wav".
     */
    public static int getRingType() {
        return prefs().getInt("ring_type", 0);
    }

    public static void setRingType(int ringType) {
        prefs().edit().putInt("ring_type", ringType).apply();
    }

    /**
     * Calibration offset in ℃ added to every reading.
     */
    public static float getSaveCalibra() {
        return prefs().getFloat("calibra", 0f);
    }

    public static void setSaveCalibra(float offset) {
        prefs().edit().putFloat("calibra", offset).apply();
    }

    /**
     * "zh" or "en"; until chosen, the system's language.
     */
    public static String getLanguage() {
        // Any system language other than zh maps to en; for example, fr gives en.
        String system = "zh".equals(Locale.getDefault().getLanguage()) ? "zh" : "en";
        return prefs().getString("language", system);
    }

    public static void setLanguage(String language) {
        prefs().edit().putString("language", language).apply();
    }

    /**
     * 0 is ℃, 1 is ℉.
     */
    public static int getDegreeUnit() {
        return prefs().getInt("degree_unit", 0);
    }

    public static void setDegreeUnit(int unit) {
        prefs().edit().putInt("degree_unit", unit).apply();
    }

    /**
     * A ℃ value in the chosen unit, to one decimal.
     */
    public static float convertTemperature(float celsius) {
        // Example: 37.0 ℃ in ℉ is 37 × 9 / 5 + 32 = 98.6. Multiplying by 10, rounding and dividing
        // by 10 keeps one decimal.
        float value = getDegreeUnit() == 0 ? celsius : celsius * 9 / 5 + 32;
        return Math.round(value * 10) / 10f;
    }

    public static String formatTemperature(float celsius) {
        return convertTemperature(celsius) + unitSymbol();
    }

    public static String formatTemperatureRounded(float celsius) {
        // Rounds the converted value again to a whole number; for example, 98.6 gives 99℉.
        return Math.round(convertTemperature(celsius)) + unitSymbol();
    }

    private static String unitSymbol() {
        return getDegreeUnit() == 0 ? "℃" : "℉";
    }

    /**
     * -1 until the first check.
     */
    public static long getVersionCheckTime() {
        return prefs().getLong("version_check_time", -1);
    }

    public static void setVersionCheckTime(long time) {
        prefs().edit().putLong("version_check_time", time).apply();
    }

    public static void initScreenSize(Activity activity) {
        // Must run before getScreenWidth returns anything but 0. It records pixels, not dp.
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Cancels every alarm and quiet-interval timer, stops the ring and forgets the alerts, so any
     * device may alert again.
     */
    public static void clearTimers() {
        // Timers are cancelled before the lists are cleared, because dropping a running
        // CountDownTimer from a list would not stop it.
        cancelAll(alarmTimers);
        cancelAll(reminderTimers);
        deviceAlerts.clear();
        AudioPlayer.stop();
    }

    private static void cancelAll(List<HashMap<String, CountDownTimer>> timers) {
        for (HashMap<String, CountDownTimer> row : timers) {
            for (CountDownTimer timer : row.values()) {
                timer.cancel();
            }
        }
        // Cleared only after every timer in every row has been cancelled.
        timers.clear();
    }
}
