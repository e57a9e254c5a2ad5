/*
 * Walks one thermometer's screens, with data fed in three ways: through the application's device
 * map, the local temperature database and the test server. Each test then checks views, charts and
 * what reaches the server. Live readings come from the DeviceInfoBean kept in the map, so a test
 * changes that object and advances the main looper to see the next tick. History and sessions are
 * seeded by writing to the database or uploading records to the server. Helpers here build
 * devices, members, records and doses, while SettingsTest's start and follow open the screens.
 * Tests that touch the server log in first and wait for its replies before asserting.
 */
package com.melraren.huihui.thermo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.github.mikephil.charting.charts.LineChart;
import com.melraren.huihui.MApplication;
import com.melraren.huihui.R;
import com.melraren.huihui.TestServer;
import com.melraren.huihui.activity.AddMemberActivity;
import com.melraren.huihui.activity.CalibratorActivity;
import com.melraren.huihui.activity.ScreenActivity;
import com.melraren.huihui.activity.TemperatureRecordActivity;
import com.melraren.huihui.activity.TermografiaActivity;
import com.melraren.huihui.activity.ThermometryActivity;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.db.TemperatureDatabase;
import com.melraren.huihui.device.AdvertisementTest;
import com.melraren.huihui.entity.BindDeviceEntity;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.entity.DrugInfo;
import com.melraren.huihui.entity.Medicine;
import com.melraren.huihui.entity.MedicineListInfo;
import com.melraren.huihui.entity.MemberBean;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.entity.TemperatureEntity;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.service.BluetoothIBService;
import com.melraren.huihui.util.CommonUtils;
import com.melraren.huihui.widget.SwipeBackLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One thermometer's screens: live view, member switch, tips, screen mode, sessions and their chart. */
@RunWith(RobolectricTestRunner.class)
public class ThermometryTest {

    /**
     * The application context, which the server calls take.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A device in the application's device map, as the Bluetooth service keeps it. */
    static DeviceInfoBean device(String mac, String member, float temperature) {
        // The member name Ann and battery 50 are fixed. The update time is now, and the live view
        // prints it as the last-update time.
        DeviceInfoBean d = new DeviceInfoBean();
        d.setMacCode(mac);
        d.setMemberSerial(member);
        d.setMemberName("Ann");
        d.setTemperature(temperature);
        d.setBattery(50);
        d.setUpdateTime(System.currentTimeMillis());
        // Keeping the same object in the map lets a test change its temperature later and have the
        // open screen pick it up. A second call with the same MAC replaces the entry.
        MApplication.getInstance().getDeviceMap().put(mac, d);
        return d;
    }

    /** The device's screen, opened as the device page does: Android hands it a parcelled copy of the device. */
    static ThermometryActivity live(DeviceInfoBean d, boolean first) {
        // Writing the intent to a parcel and reading it back gives the screen its own
        // DeviceInfoBean. Changes made by the screen therefore do not reach d. setDataPosition(0)
        // rewinds the parcel so createFromParcel reads from the start.
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("device", d).putExtra("first", first).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return SettingsTest.start(ThermometryActivity.class, Intent.CREATOR.createFromParcel(parcel));
    }

    static String text(View v) {
        // Throws ClassCastException for a view that is not a TextView.
        return ((TextView) v).getText().toString();
    }

    @Test
    public void liveViewShowsReadingStateBatteryBannerAndHistory() throws Exception {
        long now = System.currentTimeMillis();
        DeviceInfoBean d = device("LV01", "m1", 37.5f);
        TemperatureDatabase db = TemperatureDatabase.getInstance();
        // Readings at 10 min, 30 min and 3 h ago. The default chart span holds the first two, and
        // the six-hour span holds all three.
        db.insertTemperature("LV01", "37.1", "m1", now - 10 * 60000L);
        db.insertTemperature("LV01", "37.4", "m1", now - 30 * 60000L);
        db.insertTemperature("LV01", "36.9", "m1", now - 3 * 3600000L);
        ThermometryActivity a = live(d, false);
        // The banner waits for 2 s of wall-clock time.
        Thread.sleep(2100);
        // After the real sleep, 2 s of looper time lets the delayed banner and the first tick run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("37.5", text(a.findViewById(R.id.cv_wendu)));
        assertEquals("℃", text(a.findViewById(R.id.tv_fuhao)));
        assertEquals(a.getString(R.string.wenduguofs), text(a.findViewById(R.id.tv_xs)));
        assertEquals(a.getResources().getColor(R.color.n_orange), ((TextView) a.findViewById(R.id.tv_xs)).getCurrentTextColor());
        // Battery 50 from device gives a level bar 10 dp wide.
        assertEquals(CommonUtils.dpToPx(a, 10), a.findViewById(R.id.v_dianchi).getLayoutParams().width);
        assertEquals(a.getString(R.string.scgxsj) + CommonUtils.formatTimeOfDay(now), text(a.findViewById(R.id.tv_updateTimer)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lv_isshow).getVisibility());
        assertEquals(a.getString(R.string.tiwen), text(a.findViewById(R.id.mMarqueeView)));

        LineChart chart = (LineChart) a.findViewById(R.id.chart);
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());
        // The first limit line on the left axis sits at 38.5.
        assertEquals(38.5f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 0.001f);
        a.findViewById(R.id.rb_six_hour).performClick();
        assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());

        // A new reading in the device map shows at the next tick, in the alert colour.
        d.setTemperature(39.2f);
        // Advancing the looper 2 s covers one tick, which rereads the device from the map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("39.2", text(a.findViewById(R.id.cv_wendu)));
        assertEquals(a.getString(R.string.wenduguofashao), text(a.findViewById(R.id.tv_xs)));
        assertEquals(a.getString(R.string.toohigh), text(a.findViewById(R.id.mMarqueeView)));
        // A low reading offers calibration; closing the banner keeps it closed.
        d.setTemperature(35.0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.findViewById(R.id.mMarqueeView).performClick();
        // Tapping the banner at a low reading starts the calibration screen.
        assertEquals(CalibratorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.iv_close).performClick();
        d.setTemperature(39.2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The reading is high again, which would otherwise bring the banner back; the close keeps
        // it gone.
        assertEquals(View.GONE, a.findViewById(R.id.lv_isshow).getVisibility());
        // Once the screen is gone its history is no longer reloaded each minute.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        // A reading one minute old falls in the default span, so a reload would raise the count.
        // The count staying at 3 shows the per-minute reload has stopped.
        db.insertTemperature("LV01", "37.0", "m1", System.currentTimeMillis() - 60000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());
    }

    @Test
    public void tipsHaveThreePagesAndPowerSavingShowsOnFirstOpen() {
        // first=true makes the screen show the power-saving dialog as it opens.
        ThermometryActivity a = live(device("LV03", "m1", 36.5f), true);
        Dialog power = ShadowDialog.getLatestDialog();
        assertEquals(1, ((ViewPager) power.findViewById(R.id.viewpager)).getAdapter().getCount());
        power.findViewById(R.id.close_bt).performClick();
        // 200 ms of looper time runs any delayed dismissal before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(power.isShowing());

        a.findViewById(R.id.iv_showTishi).performClick();
        // ButterKnife's click debounce is static: idle so it is on again for later tests.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog tips = ShadowDialog.getLatestDialog();
        ViewPager pages = (ViewPager) tips.findViewById(R.id.viewpager);
        ViewGroup dots = (ViewGroup) tips.findViewById(R.id.viewGroup);
        assertEquals(3, pages.getAdapter().getCount());
        // The current page's dot is disabled and the others are enabled. Moving to page 2 changes
        // which dot is off.
        assertFalse(dots.getChildAt(0).isEnabled());
        pages.setCurrentItem(2);
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(2).isEnabled());
    }

    @Test
    public void screenModeSwallowsKeysAndASwipeRightClosesIt() {
        ThermometryActivity a = live(device("LV04", "m1", 36.5f), false);
        a.findViewById(R.id.iv_alert).performClick();
        Intent go = shadowOf(a).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), go.getComponent().getClassName());
        // The setting outlives this activity, which is why the next device screen reacts to it.
        assertTrue(AppSettings.isScreenModeEnabled());
        // While the setting holds, the device screen reopens it.
        ThermometryActivity again = live(device("LV04", "m1", 36.5f), false);
        // Only the target component is compared.
        assertEquals(go.getComponent(), shadowOf(again).getNextStartedActivity().getComponent());

        ScreenActivity s = SettingsTest.start(ScreenActivity.class, go);
        // Neither half of a back press finishes the screen-mode activity.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(s.isFinishing());

        View decor = s.getWindow().getDecorView();
        // The swipe layout is taken as the decor view's last child.
        SwipeBackLayout swipe = (SwipeBackLayout) ((ViewGroup) decor).getChildAt(((ViewGroup) decor).getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        // The finger goes down near the left edge at x 10 and moves right to 300, keeping y at
        // 100, with events 50 ms apart. The UP at 300 ends the drag.
        float[] xs = {10, 100, 300, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], xs[i], 100, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // View.draw calls computeScroll on the views it draws, so a settling scroll gets its steps
        // here. The finish is checked only after this pass.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(s.isFinishing());
        // Closing by swipe also turns the setting off, so device screens stop reopening screen
        // mode.
        assertFalse(AppSettings.isScreenModeEnabled());
    }

    /** A member added on the server and kept locally, as the member screens do. */
    static String member(String name) {
        // The other fields are fixed. The reply's message is taken as the new member's serial,
        // stored locally as PkSerial and returned.
        ServiceResult added = TestServer.call(r -> HuihuiApi.addOrModifyMember(RuntimeEnvironment.getApplication(),
                "", name, "", "0", "2015-01-02", r, ServiceResult.class));
        MemberBean m = new MemberBean();
        m.setPkSerial(added.getMessage());
        m.setMemberName(name);
        // The local row is tied to the logged-in user, so callers must log in first.
        m.setUserName(AppSettings.getUser().getUserName());
        TemperatureDatabase.getInstance().insertMember(m);
        return added.getMessage();
    }

    /** The thermometer as the server keeps it for this account. */
    static DeviceInfoBean onServer(String mac) {
        // Scans the account's whole equipment list and gives null when the MAC is not bound.
        for (DeviceInfoBean d : ((BindDeviceEntity) TestServer.call(r -> HuihuiApi.queryEquipmentList(
                RuntimeEnvironment.getApplication(), r, BindDeviceEntity.class))).getInfoList()) {
            if (d.getMacCode().equals(mac)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void switchingMemberTellsTheServerAndChartsThatMember() {
        TestServer.login();
        TestServer.call(r -> HuihuiApi.bindEquipment(context, "SW01", r, ServiceResult.class));
        // Ann is the device's current member, and the one reading five minutes old belongs to Bo.
        String ann = member("Ann"), bo = member("Bo");
        long now = System.currentTimeMillis();
        TemperatureDatabase.getInstance().insertTemperature("SW01", "36.6", bo, now - 5 * 60000L);
        ThermometryActivity a = live(device("SW01", ann, 36.5f), false);
        LineChart chart = (LineChart) a.findViewById(R.id.chart);

        a.findViewById(R.id.llshowpop).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_window_select);
        // Three rows: the two members, with Bo at index 1, and at index 2 the row that adds a
        // member.
        assertEquals(3, list.getAdapter().getCount());
        // getView builds a fresh row and clicks it, so the row's own click handler runs rather
        // than the list's item click.
        list.getAdapter().getView(1, null, list).performClick();
        assertFalse(popup.isShowing());
        assertEquals("Bo", text(a.findViewById(R.id.tv_center)));
        // The chart loads Bo's history after the switch, so the test waits for data before
        // counting Bo's single reading.
        TestServer.idleUntil(() -> chart.getData() != null);
        assertEquals(1, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(bo, onServer("SW01").getMemberSerial());
        // A reading after the switch is logged for Bo, under the device the Bluetooth service keeps.
        BluetoothIBService service = Robolectric.setupService(BluetoothIBService.class);
        // Taken from the map rather than from the screen's parcelled copy. The records land under
        // Bo only if the switch also updated this object.
        DeviceInfoBean kept = MApplication.getInstance().getDeviceMap().get("SW01");
        service.parseAdvertisement(AdvertisementTest.packet(0, 20000, 0x50, 20, 12), kept);
        service.parseAdvertisement(AdvertisementTest.packet(0x20, 19988, 0x58, 20, 12), kept);
        // Two packets give two records for Bo, counted over all time.
        assertEquals(2, TemperatureDatabase.getInstance().getTemperatures("SW01", bo, 0, Long.MAX_VALUE).size());

        // The add row adds a member in fast-add mode; the new member becomes the current one.
        list.getAdapter().getView(2, null, list).performClick();
        // The add row starts AddMemberActivity for a result rather than with a plain start.
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AddMemberActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("bIsfastAddMember", false));
        String cy = member("Cy");
        // Feeds back the result AddMemberActivity would return, using the serial of a member just
        // created on the server.
        shadowOf(a).receiveResult(add, ThermometryActivity.RESULT_ADD_MEMBER,
                new Intent().putExtra("PkSerial", cy).putExtra("MemberName", "Cy").putExtra("PicUrl", ""));
        TestServer.idleUntil(() -> "Cy".equals(text(a.findViewById(R.id.tv_center))));
        TestServer.idleUntil(() -> cy.equals(onServer("SW01").getMemberSerial()));
        // The new member joins the popup list too: three members plus the add row.
        assertEquals(4, list.getAdapter().getCount());
    }

    private void upload(String member, List<String> timeAndTemperature) {
        List<TemperatureEntity> records = new ArrayList<>();
        // Entries come in pairs, time then temperature. An odd count throws
        // IndexOutOfBoundsException at get(i + 1).
        for (int i = 0; i < timeAndTemperature.size(); i += 2) {
            TemperatureEntity record = new TemperatureEntity();
            // Every record belongs to device SE01, the one the sessions test opens.
            record.setMaccode("SE01");
            record.setMemberserial(member);
            record.setRecordtime(timeAndTemperature.get(i));
            record.setTemperature(timeAndTemperature.get(i + 1));
            records.add(record);
        }
        TestServer.call(r -> HuihuiApi.uploadTemperatureRecords(context, records, r, ServiceResult.class));
    }

    /** A dose of the member's plan, taken at the time given. */
    private void dose(String member, String time) {
        // Plans the first drug the search returns for the member; the remaining arguments are
        // fixed values.
        String drug = ((DrugInfo) TestServer.call(r -> HuihuiApi.searchDrugs(context, null, r, DrugInfo.class)))
                .getInfoList().get(0).getPkSerial();
        TestServer.call(r -> HuihuiApi.configMemberDrug(context, null, member, drug, true, "1", "1", "1",
                "2024-01-03 08:00", r, ServiceResult.class));
        // Relies on the new plan being first in the account's plan list.
        Medicine plan = ((MedicineListInfo) TestServer.call(r -> HuihuiApi.queryMedicineConfig(context, r,
                MedicineListInfo.class))).getInfoList().get(0);
        // Records the dose at the given time against that plan.
        TestServer.call(r -> HuihuiApi.addMemberDrugRecord(context, drug, member, plan.getUserDrugTaskPKSerial(),
                time, r, ServiceResult.class));
    }

    @Test
    public void sessionsPageOnScrollRefreshOnPullAndOpenTheirChart() throws Exception {
        TestServer.login();
        String member = member("Ann");
        // 21 one-reading sessions an hour apart, then a longer one with a dose inside it
        List<String> readings = new ArrayList<>();
        for (int hour = 0; hour < 21; hour++) {
            readings.add(String.format("2024-01-02 %02d:00", hour));
            readings.add("36.5");
        }
        // The longer session runs from 08:00 to 08:20 with readings 37.0, 38.6 and 37.5, and the
        // dose at 08:15 falls inside it.
        readings.addAll(Arrays.asList("2024-01-03 08:00", "37.0", "2024-01-03 08:10", "38.6", "2024-01-03 08:20", "37.5"));
        upload(member, readings);
        dose(member, "2024-01-03 08:15");

        TermografiaActivity sessions = SettingsTest.follow(SettingsTest.start(ThermometryActivity.class, new Intent()
                .putExtra("device", device("SE01", member, 36.8f))), R.id.tv_wendujilu, TermografiaActivity.class);
        ListView list = (ListView) sessions.findViewById(R.id.list_record);
        // There are 22 sessions in all, but the first page stops at 20.
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 20);
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        // Newest first: the longer session leads with a maximum of 38.6, and only that session
        // shows the dose icon.
        assertEquals("2024-01-03 08:00", text(first.findViewById(R.id.tv_updatetime)));
        assertEquals("38.6℃", text(first.findViewById(R.id.tv_maxhigh_temp)));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_eat).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.iv_eat).getVisibility());

        // Scrolled to its end, the list loads the next page below the first.
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        // The scroll listener is called by hand with the idle state while the last row is
        // selected, which is what requests the next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 22);
        // The second page adds the two oldest sessions below the first page, the oldest one last.
        assertEquals("2024-01-02 00:00", text(list.getAdapter().getView(21, null, list).findViewById(R.id.tv_updatetime)));

        // Pulled down, it starts again from the first page, with the newest session first.
        upload(member, Arrays.asList("2024-01-04 09:00", "36.9"));
        SwipeRefreshLayout pull = (SwipeRefreshLayout) sessions.findViewById(R.id.refresh_layout);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // A refresh replaces the list with the first page again, now led by the session just
        // uploaded.
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 20
                && "2024-01-04 09:00".equals(text(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_updatetime))));

        // Row 1 is now the longer session, pushed down by the new one.
        list.getAdapter().getView(1, null, list).performClick();
        TemperatureRecordActivity record = SettingsTest.start(TemperatureRecordActivity.class,
                shadowOf(sessions).getNextStartedActivity());
        LineChart chart = (LineChart) record.findViewById(R.id.chart);
        TestServer.idleUntil(() -> chart.getData() != null);
        // The chart holds that session's three readings. The average is (37.0 + 38.6 + 37.5) / 3 =
        // 37.7, and 08:00 to 08:20 gives 20 minutes.
        assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(38.5f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 0.001f);
        assertEquals("38.6℃", text(record.findViewById(R.id.tv_maxtemperature)));
        assertEquals("37.7℃", text(record.findViewById(R.id.tv_avgtemperature)));
        assertEquals("20" + record.getString(R.string.min), text(record.findViewById(R.id.tv_totaltime)));
        // The current temperature is the device's live 36.8, not a reading of the session.
        assertEquals("36.8℃", text(record.findViewById(R.id.tv_currenttemperature)));

        // Share hands the screen's picture to the apps that send images.
        record.findViewById(R.id.iv_right).performClick();
        // The started activity is a chooser, and the send intent sits inside it under
        // EXTRA_INTENT.
        Intent send = shadowOf(record).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The stream URI's path names a file that was written, so its length is above zero.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }
}
