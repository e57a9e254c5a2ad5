/*
 * Tints an activity's status bar with a colour resource, and does nothing on platforms older than
 * Lollipop.
 */
package com.melraren.huihui.util;

import android.app.Activity;
import android.os.Build;

public class StatusBarUtil {

    /**
     * Colours the status bar (Android 5.0 and later).
     */
    public static void applyStatusBar(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor first appeared in API 21, which is why the version check is
            // needed.
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorResId));
        }
    }
}
