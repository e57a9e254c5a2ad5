// Stand-in for MPAndroidChart's ColorTemplate colour helpers.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /** "#rrggbb" to an opaque colour. */
    public static int rgb(String hex) {
        return 0xff000000 | Integer.parseInt(hex.replace("#", ""), 16);
    }

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
