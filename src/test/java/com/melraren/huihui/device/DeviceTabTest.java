/*
 * Drives the device tab of the main screen against the test server, with Robolectric's Bluetooth
 * adapter, scanner and advertiser in place of the thermometer. setUp logs in, enables the adapter,
 * starts BluetoothIBService and registers its binder, so the activity's bindService reaches that
 * same instance. Each test binds the random serial through the server, starts MainActivity, feeds
 * packets with advertise, and moves the main looper's clock with idle so that the service's scan,
 * upload, alarm and refresh timers fire. The checks read the visible pager page, the broadcasts
 * sent so far, shown dialogs, wake locks, the local database and fresh server queries.
 */
package com.melraren.huihui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melraren.huihui.MApplication;
import com.melraren.huihui.R;
import com.melraren.huihui.TestServer;
import com.melraren.huihui.activity.AddDeviceActivity;
import com.melraren.huihui.activity.MainActivity;
import com.melraren.huihui.config.AppConstants;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.db.TemperatureDatabase;
import com.melraren.huihui.entity.BindDeviceEntity;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.entity.TemperatureEntity;
import com.melraren.huihui.entity.TemperatureRecordDetailEntity;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.service.BluetoothIBService;
import com.melraren.huihui.util.CommonUtils;
import com.melraren.huihui.widget.MyWidgetProvider;
import com.melraren.huihui.widget.YesNoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The device tab, logged in, with the host's Bluetooth standing in for the thermometer: its scan
 * hands BluetoothIBService each advertisement again whenever the service restarts the scan.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    private Application app;
    private BluetoothAdapter adapter;
    private ActivityController<MainActivity> main;
    /**
     * Eight upper-case hex digits from one random int; for example 0x1A2B3C4D gives "1A2B3C4D",
     * and a negative int formats as its 32 bits, so the length is always eight. The page shows
     * only the last four digits, and the advertised device name is TST followed by all eight.
     */
    private final String serial = String.format("%08X", new Random().nextInt());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.clearTimers();
        TestServer.login();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Without multiple-advertisement support the adapter hands out no LE advertiser, and the
        // acknowledgement check reads that advertiser.
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        BluetoothIBService service = Robolectric.setupService(BluetoothIBService.class);
        // Maps the service intent to this instance's binder, so MainActivity binds to the service
        // created here rather than getting no connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BluetoothIBService.class),
                new ComponentName(app, BluetoothIBService.class), service.onBind(null));
    }

    @Test
    public void boundDevicesArePagedWithTheirMemberAndTheServersLastReadingWhileNotHeardFrom() {
        // The reply's message is taken as the new member's serial and is used below to make that
        // member the device's current one.
        String member = TestServer.call(r -> HuihuiApi.addOrModifyMember(app, "", "Lily", null, "0", "2015-01-01", r, ServiceResult.class)).getMessage();
        bind();
        // The server now holds 38.2 and 5 as the alert settings; the test expects them copied into
        // AppSettings once the list loads.
        TestServer.call(r -> HuihuiApi.updateEquipment(app, serial, "38.2", "5", r, ServiceResult.class));
        TestServer.call(r -> HuihuiApi.setCurrentMember(app, serial, member, r, ServiceResult.class));
        TemperatureEntity record = new TemperatureEntity();
        record.setMaccode(serial);
        record.setMemberserial(member);
        // A reading five minutes old, formatted to the minute, so the server has a last reading to
        // show while no packet has arrived.
        record.setRecordtime(CommonUtils.formatDateTimeMinute(System.currentTimeMillis() - 5 * 60000L));
        record.setTemperature("36.9");
        TestServer.call(r -> HuihuiApi.uploadTemperatureRecords(app, Collections.singletonList(record), r, ServiceResult.class));

        startMain();
        DeviceInfoBean device = MApplication.getInstance().getDeviceMap().get(serial);
        // The server's reading reaches the device as its bak bean asynchronously, so the test
        // waits for it before reading the page.
        TestServer.idleUntil(() -> device.getBakDeviceInfoBean() != null);
        idle(1500);
        // The page text is "ID:", the serial's last four digits, a line break, the member name, a
        // line break, and the reading with ℃ and a trailing space.
        assertEquals("ID:" + serial.substring(4) + "\nLily\n36.9℃ ", pageText());
        assertEquals(38.2f, AppSettings.getRingAlertTemperature(serial), 0.001f);
        assertEquals(5, AppSettings.getRingAlertInterval(serial));
        assertEquals("Lily", TemperatureDatabase.getInstance().getDevices().get(0).getMemberName());
        // The members table is filled by a separate request, so it is awaited rather than read at
        // once.
        TestServer.idleUntil(() -> !TemperatureDatabase.getInstance().getMembers().isEmpty());
        assertEquals("Lily", TemperatureDatabase.getInstance().getMembers().get(0).getMemberName());

        // Alert settings the server has lost leave the saved ones, and the list still loads. The
        // login reload, here while another tab shows, refreshes the pages until the screen is gone.
        TestServer.call(r -> HuihuiApi.updateEquipment(app, serial, "", "", r, ServiceResult.class));
        // Switching to the discover tab makes the reload below run while the device tab is hidden.
        main.get().findViewById(R.id.rb_discover).performClick();
        // Broadcasts accumulate over the whole test, so the count is taken first and the wait
        // looks for one more.
        long loads = sent("FRIST_LOAD");
        app.sendBroadcast(new Intent("user_login"));
        TestServer.idleUntil(() -> sent("FRIST_LOAD") > loads);
        assertEquals(38.2f, AppSettings.getRingAlertTemperature(serial), 0.001f);
        assertEquals(5, AppSettings.getRingAlertInterval(serial));
        main.pause().stop().destroy();
        // Gives the reload's pending page refreshes three seconds to run after the activity is
        // destroyed; the test fails if any of them throws.
        idle(3000);
    }

    @Test
    public void advertisementReachesThePageTheTabsAndTheDatabaseAndIsAcknowledged() {
        bind();
        startMain();
        // After the 21 s wait in advertise, the service has received this packet from the
        // restarted scan.
        advertise(0x0105, 0x65);
        idle(1500);
        assertTrue(pageText(), pageText().endsWith("\n37.5℃ "));
        // A fresh reading turns the device tab's label orange.
        assertEquals(app.getColor(R.color.n_orange), ((RadioButton) main.get().findViewById(R.id.rb_device)).getCurrentTextColor());
        assertTrue(sent(MyWidgetProvider.ACTION_WIDGET_UPDATE) > 0);
        ShadowBluetoothLeAdvertiser advertiser = Shadow.extract(adapter.getBluetoothLeAdvertiser());
        // The acknowledgement is advertised after the reading is handled, so the test waits for
        // it.
        TestServer.idleUntil(() -> advertiser.getLastAdvertisingData() != null);
        // Takes the serial's last four digits with their two byte pairs swapped: serial "1A2B3C4D"
        // gives "4D3C". UUID.toString prints lower case, hence the toLowerCase.
        String ack = "0a112233-" + serial.substring(6) + serial.substring(4, 6) + "-0501-0010-0a0000000000";
        assertEquals(ack.toLowerCase(), advertiser.getLastAdvertisingData().getServiceUuids().get(0).toString());

        // Readings are written to the database on a one-minute timer, so a full minute passes
        // before the lookup.
        idle(60000);
        assertEquals("37.5", TemperatureDatabase.getInstance().getTemperatures(serial, "", 0, Long.MAX_VALUE).get(0).getTemperature());
    }

    @Test
    public void readingOverTheAlertTemperatureRingsAndRaisesTheAlarmOnceUntilTheIntervalEnds() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Each asset descriptor becomes "asset@" plus its offset, so a DataSource built from the
        // same asset below compares equal to the one played.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every source the player opens is recorded, with 250 ms of media and no preparation
            // delay.
            return new ShadowMediaPlayer.MediaInfo(250, 0);
        });
        // Ring type 2 selects the asset 2.wav that is checked after the alarm.
        AppSettings.setRingType(2);
        // The packet below carries the reading that shows as 37.5 in the advertisement test, which
        // is above this 37.0 limit.
        AppSettings.setRingAlertTemperature(serial, 37.0f);
        AppSettings.setRingAlertInterval(serial, 1);
        bind();
        startMain();
        advertise(300, 0x65);
        Dialog alarm = latestYesNo();
        assertTrue(alarm.isShowing());
        // The alarm cannot be dismissed with back; only its buttons close it.
        assertFalse(shadowOf(alarm).isCancelable());
        assertEquals(app.getString(R.string.alarm_release_tips), ((TextView) alarm.findViewById(R.id.message)).getText().toString());
        AssetFileDescriptor ring = app.getAssets().openFd("2.wav");
        // The ring was played exactly once, from 2.wav's offset and length.
        assertEquals(Collections.singletonList(DataSource.toDataSource(ring.getFileDescriptor(), ring.getStartOffset(), ring.getLength())), played);

        alarm.findViewById(R.id.negativeButton).performClick();
        assertFalse(alarm.isShowing());
        idle(40000);
        // Forty seconds after release no new alarm has shown, although the restarted scans keep
        // delivering the same packet.
        assertEquals(alarm, latestYesNo());
        idle(40000);
        // At eighty seconds, past the one-minute interval, a new alarm dialog is showing.
        assertTrue(latestYesNo() != alarm && latestYesNo().isShowing());

        // Each LIGHT_ON keeps the screen on for ten seconds, also when a second one comes within
        // them; one from another app wakes nothing.
        app.sendBroadcast(new Intent("LIGHT_ON"), AppConstants.lightOnPermission);
        // Delivers the broadcast so its wake lock is acquired before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        idle(5000);
        app.sendBroadcast(new Intent("LIGHT_ON"), AppConstants.lightOnPermission);
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        // The second broadcast takes a new wake lock and does not extend the first.
        assertTrue(first != second && first.isHeld() && second.isHeld());
        idle(10000);
        // Timeline: the first lock starts at 0 s and the second at 5 s; at 15 s both ten-second
        // locks have run out.
        assertFalse(first.isHeld() || second.isHeld());
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        // The broadcast is sent from the other package's context without the permission, and no
        // new wake lock appears.
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("LIGHT_ON"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void foundDeviceIsBoundFromTheAddScreenAndThenPagedOnTheDeviceTab() {
        startMain();
        main.get().findViewById(R.id.ib_addDevice).performClick();
        // Robolectric only records started activities, so the add screen is built by hand from
        // this intent.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), intent.getComponent().getClassName());
        // The add screen now covers the main screen, so the main screen is paused and stopped as
        // it would be on a device.
        main.pause().stop();
        ActivityController<AddDeviceActivity> add = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup();
        advertise(300, 0x57);
        ListView list = add.get().findViewById(R.id.list_new);
        // The row is built straight from the adapter, so it does not depend on the list being laid
        // out.
        View row = list.getAdapter().getView(0, null, list);
        // A device that is not bound shows its full serial.
        assertEquals("ID:" + serial, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        row.findViewById(R.id.ib_add).performClick();
        TestServer.idleUntil(() -> app.getString(R.string.addOK).equals(ShadowToast.getTextOfLatestToast()));
        idle(1000);
        // Once the device is bound its add button is hidden; the row is rebuilt so that it
        // reflects the new state.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.ib_add).getVisibility());
        add.pause().stop().destroy();
        // Leaving the add screen clears the adding flag.
        assertFalse(MApplication.getInstance().isAddingDevice());

        // Back on the main screen the device list reloads from the server, and the new serial
        // shows up in the device map.
        main.restart().resume();
        TestServer.idleUntil(() -> MApplication.getInstance().getDeviceMap().containsKey(serial));
        shadowOf(Looper.getMainLooper()).idle();
        // With no member set, the first line is the short ID followed by a space and a line break.
        assertTrue(pageText(), pageText().startsWith("ID:" + serial.substring(4) + " \n"));
    }

    @Test
    public void longPressAndConfirmUnbindTheDevice() {
        bind();
        startMain();
        // The long press is consumed, so its release opens no screen behind the dialog.
        assertTrue(main.get().findViewById(R.id.viewpager).findViewById(R.id.lv_clickDevice).performLongClick());
        Dialog confirm = latestYesNo();
        assertEquals(app.getString(R.string.delete_tips), ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // In this dialog the negative button is the one that confirms the unbind.
        confirm.findViewById(R.id.negativeButton).performClick();
        TestServer.idleUntil(() -> MApplication.getInstance().getDeviceMap().isEmpty());
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.lv_empty).getVisibility());
        // Exactly one broadcast with this action was sent after the unbind.
        assertEquals(1, sent("bluetooth_gb_disable"));
        // The server's own list confirms the binding is gone, not just the local map.
        BindDeviceEntity list = TestServer.call(r -> HuihuiApi.queryEquipmentList(app, r, BindDeviceEntity.class));
        assertTrue(list.getInfoList().isEmpty());
    }

    @Test
    public void pendingReadingsAreUploadedOnTheMinuteAndMarkedUploaded() {
        startMain();
        // A pending reading with no member, two minutes old.
        TemperatureDatabase.getInstance().insertTemperature(serial, "36.6", "", System.currentTimeMillis() - 120000);
        // Uploads run on the one-minute timer.
        idle(60000);
        TestServer.idleUntil(() -> TemperatureDatabase.getInstance().getPendingTemperatures().stream().noneMatch(t -> serial.equals(t.getMaccode())));
        TemperatureRecordDetailEntity newest = TestServer.call(r -> HuihuiApi.queryNewestTempRecordByList(app, Collections.singletonList(serial), r, TemperatureRecordDetailEntity.class));
        assertEquals("36.6", newest.getInfoList().get(0).getTemperature());
        // After the upload the reading is still stored exactly once and is not duplicated.
        assertEquals(1, TemperatureDatabase.getInstance().getTemperatures(serial, "", 0, Long.MAX_VALUE).size());
    }

    private void bind() {
        TestServer.call(r -> HuihuiApi.bindEquipment(app, serial, r, ServiceResult.class));
    }

    /** Starts the main screen and waits for the device tab's list. */
    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until MainActivity has broadcast FRIST_LOAD at least once, then runs whatever that
        // queued on the main looper.
        TestServer.idleUntil(() -> sent("FRIST_LOAD") > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The thermometer TST + serial sends a packet; the next scan (within 21 s) hands it on. */
    private void advertise(int counter, int temperature) {
        // The MAC is fixed; the thermometer is told apart by the TST name that carries the serial.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("TST" + serial);
        byte[] record = AdvertisementTest.packet(0, counter, temperature, 20, 12);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0));
        // Gives the service 21 s to restart its scan and receive the queued result.
        idle(21000);
    }

    private long sent(String action) {
        // Counts every broadcast with this action since the test began.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    /** The alarm and the unbind confirmation are YesNoDialogs; requests may show others. */
    private static Dialog latestYesNo() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Keeps the last YesNoDialog shown; get throws if none has been shown.
        return shown.stream().filter(d -> d instanceof YesNoDialog).reduce((a, b) -> b).get();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String pageText() {
        // findViewById returns the first match in the pager, which is the first device's page.
        return ((TextView) main.get().findViewById(R.id.viewpager).findViewById(R.id.tv_name)).getText().toString();
    }
}
