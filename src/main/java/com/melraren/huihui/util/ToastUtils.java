/*
 * Shows short toasts from a string, a string resource or an error code.
 */
package com.melraren.huihui.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a failed search's error code.
     */
    public static void showErrorCode(Context context, int errorCode) {
        // The text is "error " followed by the number, for example "error 3". It does not come
        // from a string resource.
        showToast(context, "error " + errorCode);
    }
}
