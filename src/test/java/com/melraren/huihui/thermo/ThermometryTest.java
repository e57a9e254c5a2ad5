package com.melraren.huihui.thermo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.melraren.huihui.MApplication;
import com.melraren.huihui.R;
import com.melraren.huihui.activity.CalibratorActivity;
import com.melraren.huihui.activity.ScreenActivity;
import com.melraren.huihui.activity.ThermometryActivity;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.db.TemperatureDatabase;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.util.CommonUtils;
import com.melraren.huihui.widget.SwipeBackLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * One thermometer's live screen: the reading, its state, the history chart, the banner, the tips,
 * and screen mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ThermometryTest {

    /** A device in the application's device map, as the Bluetooth service keeps it. */
    static DeviceInfoBean device(String mac, String member, float temperature) {
        DeviceInfoBean d = new DeviceInfoBean();
        d.setMacCode(mac);
        d.setMemberSerial(member);
        d.setMemberName("Ann");
        d.setTemperature(temperature);
        d.setBattery(50);
        d.setUpdateTime(System.currentTimeMillis());
        MApplication.getInstance().getDeviceMap().put(mac, d);
        return d;
    }

    /**
     * Opens the device's screen as the device page does and lets the 1.5 s refresh run past the
     * banner's first 2 s (wall-clock time).
     */
    static ThermometryActivity open(DeviceInfoBean d, boolean first) throws InterruptedException {
        ThermometryActivity a = Robolectric.buildActivity(ThermometryActivity.class,
                new Intent().putExtra("device", d).putExtra("first", first)).setup().get();
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void liveViewShowsReadingStateBatteryBannerAndHistory() throws Exception {
        long now = System.currentTimeMillis();
        DeviceInfoBean d = device("LV01", "m1", 37.5f);
        TemperatureDatabase db = TemperatureDatabase.getInstance();
        db.insertTemperature("LV01", "37.1", "m1", now - 10 * 60000L);
        db.insertTemperature("LV01", "37.4", "m1", now - 30 * 60000L);
        db.insertTemperature("LV01", "36.9", "m1", now - 3 * 3600000L);
        db.insertTemperature("LV01", "36.0", "m2", now - 20 * 60000L);
        ThermometryActivity a = open(d, false);

        assertEquals("37.5", text(a, R.id.cv_wendu));
        assertEquals("℃", text(a, R.id.tv_fuhao));
        TextView state = (TextView) a.findViewById(R.id.tv_xs);
        assertEquals(a.getString(R.string.wenduguofs), state.getText().toString());
        assertEquals(a.getResources().getColor(R.color.n_orange), state.getCurrentTextColor());
        assertEquals(CommonUtils.dpToPx(a, 10), a.findViewById(R.id.v_dianchi).getLayoutParams().width);
        assertEquals(a.getString(R.string.scgxsj) + CommonUtils.formatTimeOfDay(now), text(a, R.id.tv_updateTimer));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lv_isshow).getVisibility());
        assertEquals(a.getString(R.string.tiwen), text(a, R.id.mMarqueeView));

        LineChart chart = (LineChart) a.findViewById(R.id.chart);
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(38.5f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 0.001f);
        a.findViewById(R.id.rb_six_hour).performClick();
        assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());

        // A new reading in the device map shows at the next tick, in the alert colour.
        d.setTemperature(39.2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("39.2", text(a, R.id.cv_wendu));
        assertEquals(a.getString(R.string.wenduguofashao), text(a, R.id.tv_xs));
    }

    @Test
    public void lowReadingBannerOpensTheCalibrator() throws Exception {
        ThermometryActivity a = open(device("LV02", "m1", 35.0f), false);
        assertEquals(a.getString(R.string.buchang), text(a, R.id.mMarqueeView));
        a.findViewById(R.id.mMarqueeView).performClick();
        assertEquals(CalibratorActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Closing the banner keeps it closed.
        a.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, a.findViewById(R.id.lv_isshow).getVisibility());
    }

    @Test
    public void tipsHaveThreePagesAndPowerSavingShowsOnFirstOpen() throws Exception {
        ThermometryActivity a = open(device("LV03", "m1", 36.5f), true);
        Dialog power = ShadowDialog.getLatestDialog();
        assertTrue(power.isShowing());
        assertEquals(1, ((ViewPager) power.findViewById(R.id.viewpager)).getAdapter().getCount());
        power.findViewById(R.id.close_bt).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(power.isShowing());

        a.findViewById(R.id.iv_showTishi).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        ViewPager pages = (ViewPager) tips.findViewById(R.id.viewpager);
        ViewGroup dots = (ViewGroup) tips.findViewById(R.id.viewGroup);
        assertEquals(3, pages.getAdapter().getCount());
        assertFalse(dots.getChildAt(0).isEnabled());
        pages.setCurrentItem(2);
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(2).isEnabled());
    }

    @Test
    public void screenModeSwallowsKeysAndASwipeRightClosesIt() throws Exception {
        ThermometryActivity a = open(device("LV04", "m1", 36.5f), false);
        a.findViewById(R.id.iv_alert).performClick();
        Intent go = shadowOf(a).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), go.getComponent().getClassName());
        assertTrue(AppSettings.isScreenModeEnabled());
        // While the setting holds, the device screen reopens it.
        Activity again = open(device("LV04", "m1", 36.5f), false);
        assertEquals(ScreenActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        ScreenActivity s = Robolectric.buildActivity(ScreenActivity.class, go).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(s.isFinishing());

        View decor = s.getWindow().getDecorView();
        SwipeBackLayout swipe = (SwipeBackLayout) ((ViewGroup) decor).getChildAt(((ViewGroup) decor).getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        float[] xs = {10, 100, 300, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], xs[i], 100, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(s.isFinishing());
        assertFalse(AppSettings.isScreenModeEnabled());
    }
}
