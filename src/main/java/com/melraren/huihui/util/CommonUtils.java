/*
 * Static helpers used across the app: dp and screen sizes, a four-level temperature scale, time
 * formatting and parsing, input checks, package and network queries, and image handling. Every
 * temperature getter calls getTemperatureLevel and uses its result to index one of several
 * parallel arrays, so all those arrays must keep the same four-entry order. The image helpers load
 * a head picture through Glide, capture a view as a bitmap, and turn a picked URI into a file
 * path.
 */
package com.melraren.huihui.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melraren.huihui.R;
import com.melraren.huihui.config.AppConstants;
import com.melraren.huihui.config.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    /**
     * Time of the last Bluetooth scan result; 0 until one arrives.
     */
    public static long lastScanResultTime = 0;

    /**
     * Readings from here up to the device's alert temperature are level 2.
     */
    private static final float LOW_FEVER = 37.3f;
    /**
     * Readings below this are level 0, as too low to be a real body reading.
     */
    private static final float NORMAL_MIN = 32f;

    // Per level (see getTemperatureLevel): low or no reading, normal, low fever, high
    private static final int[] COLORS = {R.color.n_gray, R.color.n_blue, R.color.n_orange, R.color.n_red};
    private static final int[] LIGHTS = {R.drawable.round_gray_light, R.drawable.round_blue_light, R.drawable.round_orange_light, R.drawable.round_red_light};
    private static final int[] ROUNDS = {R.drawable.round_gray_w, R.drawable.round_blue, R.drawable.round_orange_w, R.drawable.round_red_w};
    private static final int[] STROKES = {R.drawable.shape_stroke_gray, R.drawable.shape_stroke_blue, R.drawable.shape_stroke_orange, R.drawable.shape_stroke_red};
    /**
     * Label strings in the same level order; getTemperatureText does not use them for an offline
     * device.
     */
    private static final int[] TEXTS = {R.string.wenduguodi, R.string.wenduzhengchang, R.string.wenduguofs, R.string.wenduguofashao};

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies dp by the display density and the cast truncates: 1.5 dp at
        // density 2 gives 3, while 1.3 dp gives 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 0 below 32 ℃ or flagged low, 1 normal, 2 low fever (from 37.3 ℃), 3 at or above the
     * device's alert temperature or flagged high.
     */
    public static int getTemperatureLevel(double temperature, int gaoOrlow, String macCode) {
        // The high case is tested first, so flag 1 or a reading at the alert threshold wins even
        // over flag 2. With an alert temperature of 38.5, a reading of 38.5 gives 3, 37.5 gives 2,
        // 36.5 gives 1 and 31.0 gives 0.
        if (gaoOrlow == 1 || temperature >= AppSettings.getRingAlertTemperature(macCode)) {
            return 3;
        } else if (gaoOrlow == 2 || temperature < NORMAL_MIN) {
            return 0;
        }
        return temperature >= LOW_FEVER ? 2 : 1;
    }

    public static int getTemperatureColor(float temperature, int gaoOrlow, String macCode) {
        // The float widens to double for getTemperatureLevel, and each getter returns a resource
        // ID rather than a colour or drawable value.
        return COLORS[getTemperatureLevel(temperature, gaoOrlow, macCode)];
    }

    public static int getTemperatureLightDrawable(float temperature, int gaoOrlow, String macCode) {
        return LIGHTS[getTemperatureLevel(temperature, gaoOrlow, macCode)];
    }

    public static int getTemperatureRoundDrawable(float temperature, int gaoOrlow, String macCode) {
        return ROUNDS[getTemperatureLevel(temperature, gaoOrlow, macCode)];
    }

    public static int getTemperatureStrokeDrawable(float temperature, int gaoOrlow, String macCode) {
        return STROKES[getTemperatureLevel(temperature, gaoOrlow, macCode)];
    }

    public static String getTemperatureText(Context context, float temperature, boolean online, int gaoOrlow, String macCode) {
        // An offline device always shows the not-connected text, whatever the reading or flag.
        if (!online) {
            return context.getString(R.string.wenduweilianjie);
        }
        return context.getString(TEXTS[getTemperatureLevel(temperature, gaoOrlow, macCode)]);
    }

    public static boolean isWithinTwoHours(long time) {
        // Two hours is 7,200,000 ms. A time in the future gives a negative difference, so it also
        // counts as within.
        return System.currentTimeMillis() - time <= 2 * 60 * 60 * 1000L;
    }

    public static String formatOneDecimal(float value) {
        // Locale.US always gives a dot as the decimal mark. For example, 36.46 gives "36.5".
        return String.format(Locale.US, "%.1f", value);
    }

    private static String format(String pattern, long time) {
        // Each call builds a new formatter, so no formatter is shared between threads. Times are
        // shown in the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    public static String formatFullTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    public static String formatDateTimeMinute(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    public static String formatShortDateTime(long time) {
        return format("MM-dd HH:mm", time);
    }

    public static String formatTimeOfDay(long time) {
        return format("HH:mm", time);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm", with or without seconds after it (they are dropped).
     */
    public static long parseDateTime(String text) throws ParseException {
        // Text that does not begin with this pattern throws ParseException. The result is read in
        // the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(text).getTime();
    }

    public static boolean isNumeric(String text) {
        // Null and the empty string both give false, because + needs at least one digit.
        return text != null && text.matches("[0-9]+");
    }

    public static boolean isAlphanumeric(String text) {
        return text != null && text.matches("[a-zA-Z0-9]+");
    }

    /**
     * A phone number as registered: 5 to 15 digits.
     */
    public static boolean isMobileNumber(String text) {
        // matches tests the whole string, so a leading + sign or any space makes it fail.
        return text != null && text.matches("[0-9]{5,15}");
    }

    public static Locale getLocale(String language) {
        // Any other value, null included, gives English.
        return "zh".equals(language) ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
    }

    public static int getVersionCode(Context context) {
        try {
            // Gives 0 when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Without an active network info is null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the activity is the newest screen still open.
     */
    public static boolean isActivityTop(Context context, Activity activity) {
        // Compares by identity with the activity that ActivityStack reports as current.
        return ActivityStack.getInstance().currentActivity() == activity;
    }

    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // alpha runs from 0, fully clear, to 1, fully opaque.
        params.alpha = alpha;
        // Changed attributes take effect only once they are set back on the window.
        activity.getWindow().setAttributes(params);
    }

    /**
     * A path given by the server is read from serverUrl.
     */
    public static void loadHeadImage(Context context, String url, ImageView imageView) {
        if (url != null && !url.startsWith("http")) {
            // serverUrl and the path are joined as they stand, with no separator added between
            // them.
            url = AppConstants.serverUrl + url;
        }
        Glide.with(context).load(url).placeholder(R.drawable.btn_head).into(imageView);
    }

    /**
     * A picture of the view as it is drawn now.
     */
    public static Bitmap getViewBitmap(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A file path for the image: a file URI's own path, else a copy of its content in the cache.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        // A file URI already names a path on disk. Any other URI is read through the content
        // resolver and copied.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Every call writes this same cache file, so a path returned earlier then holds the newer
        // picture.
        File file = new File(context.getCacheDir(), "picked.jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports that nothing is left.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even after a failed copy, so the file may be short or missing.
        return file.getPath();
    }
}
