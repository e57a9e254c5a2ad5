/*
 * Drives the general settings screens and a thermometer's alert settings through Robolectric, then
 * checks what the screens show, what AppSettings keeps and what the test server holds. The tests
 * walk the screens as a user would. Static helpers, also used by ThermometryTest, turn a click
 * into the activity it started or the dialog it showed, and read the text a MySeekBar paints.
 * Values saved by one step stay in AppSettings for the rest of that test, so later steps read what
 * earlier ones wrote.
 */
package com.melraren.huihui.thermo;

import static com.melraren.huihui.thermo.ThermometryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.melraren.huihui.R;
import com.melraren.huihui.TestServer;
import com.melraren.huihui.activity.AlarmSettingActivity;
import com.melraren.huihui.activity.CalibratorActivity;
import com.melraren.huihui.activity.GeneralSetting;
import com.melraren.huihui.activity.MainActivity;
import com.melraren.huihui.activity.RingModeActivity;
import com.melraren.huihui.activity.ThermometryActivity;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.DrugInfo;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.widget.MySeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The settings screen (unit, language, ring, calibration) and a thermometer's alert settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * setup() takes the activity through create, start, resume and visible. Idling the main looper
     * then runs whatever those callbacks posted, before the caller looks at any view.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Follows the start of the screen a click on the view opens. */
    static <T extends Activity> T follow(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        // Robolectric records the started intent instead of launching it. Starting the expected
        // type with that same intent carries its extras over to the new screen.
        Intent go = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), go.getComponent().getClassName());
        return start(type, go);
    }

    /**
     * Fails unless the click left a dialog showing. getLatestDialog gives the most recently shown
     * dialog, so an earlier one that is still open is not returned.
     */
    static Dialog dialog(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** The text a slider draws over its thumb. */
    static String drawn(MySeekBar bar) {
        // A one-slot array, because the anonymous canvas can only write to an effectively final
        // variable. Each drawText overwrites it, so the last string drawn wins, and null means
        // nothing was drawn.
        String[] text = {null};
        // The bitmap only gives the canvas something to draw on; its size is not checked.
        bar.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
            public void drawText(String s, float x, float y, Paint paint) {
                text[0] = s;
            }
        });
        return text[0];
    }

    @Test
    public void ringChosenInTheListIsHeardAndSavedOnOk() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Turns an asset's file descriptor into a key built from its offset. The data source the
        // player received and the one built below from the same asset then compare equal.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Records every source a player prepares. MediaInfo(250, 0) gives it a 250 ms duration and
        // no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(250, 0);
        });
        GeneralSetting settings = start(GeneralSetting.class, null);
        RingModeActivity ring = follow(settings, R.id.layout_ringtype, RingModeActivity.class);
        ListView list = (ListView) ring.findViewById(R.id.list_rings);
        // Five rings are listed. Clicking position 2 must both mark that row selected and play
        // 2.wav.
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(2), 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = (ImageView) list.getChildAt(2).findViewById(R.id.iv_select);
        assertEquals(R.drawable.btn_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        AssetFileDescriptor wav = ring.getAssets().openFd("2.wav");
        // Exactly one source was played: the click played the chosen ring, and nothing played
        // before it.
        assertEquals(Collections.singletonList(DataSource.toDataSource(wav.getFileDescriptor(), wav.getStartOffset(), wav.getLength())), played);
        ring.findViewById(R.id.ok_rl).performClick();
        assertTrue(ring.isFinishing());
        // OK finishes the screen and saves the list position as the ring type.
        assertEquals(2, AppSettings.getRingType());
    }

    @Test
    public void unitAndLanguageChoicesChangeWhatTheScreensShow() {
        GeneralSetting settings = start(GeneralSetting.class, null);
        Dialog d = dialog(settings, R.id.layout_degreeday);
        ((RadioButton) d.findViewById(R.id.rb_fahrenheit)).performClick();
        // Picking a unit closes the dialog without any further step.
        assertFalse(d.isShowing());
        AlarmSettingActivity alarm = start(AlarmSettingActivity.class, new Intent().putExtra("macCode", "ST01"));
        // With Fahrenheit chosen, the slider label is a whole number with no unit sign, while the
        // range ends carry ℉.
        assertEquals("101°", drawn((MySeekBar) alarm.findViewById(R.id.mb_wendu)));
        assertEquals("93℉", text(alarm.findViewById(R.id.tv_start)));
        assertEquals("109℉", text(alarm.findViewById(R.id.tv_end)));

        d = dialog(settings, R.id.layout_language);
        ((RadioButton) d.findViewById(R.id.rb_zh)).performClick();
        assertFalse(d.isShowing());
        // Changing the language restarts the main screen, and a new settings screen shows its
        // labels in Chinese.
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("温度单位", text(start(GeneralSetting.class, null).findViewById(R.id.layout_degreeday)));
        // the server's replies follow it
        TestServer.use();
        DrugInfo drugs = TestServer.call(r -> HuihuiApi.searchDrugs(settings, null, r, DrugInfo.class));
        assertEquals("布洛芬混悬液", drugs.getInfoList().get(0).getDrugName());
    }

    @Test
    public void calibrationStepsAreSavedAsTheOffset() {
        GeneralSetting settings = start(GeneralSetting.class, null);
        CalibratorActivity c = follow(settings, R.id.layout_calibra, CalibratorActivity.class);
        // Three plus steps and one minus step leave +0.2. So each step is 0.1, and the sign is
        // always shown.
        for (int id : new int[]{R.id.iv_jia, R.id.iv_jia, R.id.iv_jia, R.id.iv_jian}) {
            c.findViewById(id).performClick();
        }
        assertEquals("+0.2", text(c.findViewById(R.id.tv_wendu)));
        c.findViewById(R.id.save_bt).performClick();
        // The offset is stored as a float, so it is compared with a small tolerance.
        assertEquals(0.2f, AppSettings.getSaveCalibra(), 0.0001f);
        assertEquals(c.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertTrue(c.isFinishing());

        // A second visit starts from the saved offset rather than from zero.
        c = follow(settings, R.id.layout_calibra, CalibratorActivity.class);
        assertEquals("+0.2", text(c.findViewById(R.id.tv_wendu)));
    }

    /** The alert settings, opened from the device's screen. */
    static AlarmSettingActivity alertSettings(String mac) {
        // The device goes into the intent as it is, without the parcel round trip that
        // ThermometryTest.live makes. device also registers it in the application's device map.
        ThermometryActivity live = start(ThermometryActivity.class,
                new Intent().putExtra("device", ThermometryTest.device(mac, "m1", 36.5f)));
        return follow(live, R.id.rl_bjset, AlarmSettingActivity.class);
    }

    static void leave(AlarmSettingActivity a) {
        // Only a key-down is sent; the assertion shows the screen finishes on that alone.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void alertSettingsShowWhatWasSavedAndSaveOnTheServerOnLeaving() {
        TestServer.login();
        // Saved locally before the screen opens, so the first visit starts from 37.3 and 5
        // minutes.
        AppSettings.setRingAlertTemperature("AS01", 37.3f);
        AppSettings.setRingAlertInterval("AS01", 5);
        // Not bound to this account: the server refuses and nothing changes here.
        AlarmSettingActivity a = alertSettings("AS01");
        ((MySeekBar) a.findViewById(R.id.mb_fenzhong)).setProgress(9);
        // The server refuses because the thermometer is not bound to this account.
        leave(a);
        // The toast shows the refusal has been handled, so the interval is read only after it.
        // Progress 9 would be 10 minutes; a value still at 5 shows the refused change was not
        // kept.
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(5, AppSettings.getRingAlertInterval("AS01"));

        // Binding the thermometer to the logged-in account lets the next save go through.
        TestServer.call(r -> HuihuiApi.bindEquipment(RuntimeEnvironment.getApplication(), "AS01", r, ServiceResult.class));
        a = alertSettings("AS01");
        MySeekBar temperature = (MySeekBar) a.findViewById(R.id.mb_wendu), minutes = (MySeekBar) a.findViewById(R.id.mb_fenzhong);
        // Temperature progress counts tenths above 34.0: 33 gives 37.3 here, and 50 gives 39.0
        // further down.
        assertEquals(33, temperature.getProgress());
        assertEquals("37.3°", drawn(temperature));
        assertEquals("5" + a.getString(R.string.min), drawn(minutes));
        // Left unchanged, the same values are saved.
        leave(a);
        // Waits until the server holds the saved value, then checks the local copy.
        TestServer.idleUntil(() -> "37.3".equals(ThermometryTest.onServer("AS01").getAlterTemperature()));
        assertEquals(37.3f, AppSettings.getRingAlertTemperature("AS01"), 0f);

        // A changed interval clears the alert timers.
        AppSettings.alarmTimers.add(new HashMap<>(Collections.singletonMap("AS01", new CountDownTimer(60000, 1000) {
            public void onTick(long l) { }
            public void onFinish() { }
        })));
        a = alertSettings("AS01");
        ((MySeekBar) a.findViewById(R.id.mb_wendu)).setProgress(50);
        ((MySeekBar) a.findViewById(R.id.mb_fenzhong)).setProgress(14);
        leave(a);
        // The interval is progress plus one, so progress 14 is 15 minutes. That is a change from
        // 5, and the change is what clears the timers.
        TestServer.idleUntil(() -> AppSettings.getRingAlertInterval("AS01") == 15);
        assertEquals(39f, AppSettings.getRingAlertTemperature("AS01"), 0f);
        // The list itself ends empty, so the map added above was removed, not just emptied.
        assertTrue(AppSettings.alarmTimers.isEmpty());
    }
}
