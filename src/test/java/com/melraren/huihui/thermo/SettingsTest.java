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
import android.graphics.Paint;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melraren.huihui.R;
import com.melraren.huihui.activity.AlarmSettingActivity;
import com.melraren.huihui.activity.CalibratorActivity;
import com.melraren.huihui.activity.GeneralSetting;
import com.melraren.huihui.activity.MainActivity;
import com.melraren.huihui.activity.RingModeActivity;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.widget.MySeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen the drawer opens (unit, language, ring, calibration) and the alert
 * sliders' values in both units.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Follows the start of the screen a click on the view opens. */
    static <T extends Activity> T follow(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        Intent go = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), go.getComponent().getClassName());
        return start(type, go);
    }

    static Dialog dialog(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** The text a slider draws over its thumb. */
    static String drawn(MySeekBar bar) {
        final String[] text = {null};
        bar.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                text[0] = s;
            }
        });
        return text[0];
    }

    @Test
    public void ringChosenInTheListIsSavedOnOk() {
        GeneralSetting settings = start(GeneralSetting.class, null);
        RingModeActivity ring = follow(settings, R.id.layout_ringtype, RingModeActivity.class);
        ListView list = (ListView) ring.findViewById(R.id.list_rings);
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(2), 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = (ImageView) list.getChildAt(2).findViewById(R.id.iv_select);
        assertEquals(R.drawable.btn_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        ring.findViewById(R.id.ok_rl).performClick();
        assertTrue(ring.isFinishing());
        assertEquals(2, AppSettings.getRingType());
    }

    @Test
    public void languageChoiceShowsTheScreensInChinese() {
        GeneralSetting settings = start(GeneralSetting.class, null);
        Dialog d = dialog(settings, R.id.layout_language);
        ((RadioButton) d.findViewById(R.id.rb_zh)).performClick();
        assertFalse(d.isShowing());
        assertEquals("zh", AppSettings.getLanguage2());
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        GeneralSetting again = start(GeneralSetting.class, null);
        assertEquals("温度单位", ((TextView) again.findViewById(R.id.layout_degreeday)).getText().toString());
    }

    @Test
    public void unitChoiceChangesWhatTheAlertSlidersShow() {
        AlarmSettingActivity alarm = start(AlarmSettingActivity.class, new Intent().putExtra("macCode", "ST01"));
        assertEquals("38.5°", drawn((MySeekBar) alarm.findViewById(R.id.mb_wendu)));
        assertEquals("10" + alarm.getString(R.string.min), drawn((MySeekBar) alarm.findViewById(R.id.mb_fenzhong)));
        assertEquals("34℃", ((TextView) alarm.findViewById(R.id.tv_start)).getText().toString());

        GeneralSetting settings = start(GeneralSetting.class, null);
        Dialog d = dialog(settings, R.id.layout_degreeday);
        ((RadioButton) d.findViewById(R.id.rb_fahrenheit)).performClick();
        assertFalse(d.isShowing());
        alarm = start(AlarmSettingActivity.class, new Intent().putExtra("macCode", "ST01"));
        assertEquals("101°", drawn((MySeekBar) alarm.findViewById(R.id.mb_wendu)));
        assertEquals("93℉", ((TextView) alarm.findViewById(R.id.tv_start)).getText().toString());
        assertEquals("109℉", ((TextView) alarm.findViewById(R.id.tv_end)).getText().toString());
    }

    @Test
    public void calibrationStepsAreSavedAsTheOffset() {
        GeneralSetting settings = start(GeneralSetting.class, null);
        CalibratorActivity c = follow(settings, R.id.layout_calibra, CalibratorActivity.class);
        for (int id : new int[]{R.id.iv_jia, R.id.iv_jia, R.id.iv_jia, R.id.iv_jian}) {
            c.findViewById(id).performClick();
        }
        assertEquals("+0.2", ((TextView) c.findViewById(R.id.tv_wendu)).getText().toString());
        c.findViewById(R.id.save_bt).performClick();
        assertEquals(0.2f, AppSettings.getSaveCalibra(), 0.0001f);
        assertEquals(c.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertTrue(c.isFinishing());

        c = follow(settings, R.id.layout_calibra, CalibratorActivity.class);
        assertEquals("+0.2", ((TextView) c.findViewById(R.id.tv_wendu)).getText().toString());
        c.findViewById(R.id.save_clear).performClick();
        c.findViewById(R.id.save_bt).performClick();
        assertEquals(0f, AppSettings.getSaveCalibra(), 0f);
    }
}
