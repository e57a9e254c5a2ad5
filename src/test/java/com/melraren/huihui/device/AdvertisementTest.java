/*
 * Feeds hand-built thermometer advertisements to BluetoothIBService.parseAdvertisement with a
 * single DeviceInfoBean. It checks what the parser sets on the bean, in AppSettings and in
 * TemperatureDatabase. Each test starts from cleared timers and a fresh service and bean. Within a
 * test every packet goes to the same bean, so order matters: the kept readings and the live time
 * carry over from one packet to the next.
 */
package com.melraren.huihui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.db.TemperatureDatabase;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.entity.TemperatureEntity;
import com.melraren.huihui.entity.User;
import com.melraren.huihui.service.BluetoothIBService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The rules by which BluetoothIBService.parseAdvertisement reads a thermometer's advertisement:
 * scanRecord[9] is 10, then a packet flag (0 or 96 live, else stored), a 2-byte counter, the
 * temperature byte (0 low, 192 high, else 31 + high nibble "." low nibble), battery, room value.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {

    private BluetoothIBService service;
    private DeviceInfoBean bean;

    @Before
    public void setUp() {
        AppSettings.clearTimers();
        service = Robolectric.setupService(BluetoothIBService.class);
        bean = new DeviceInfoBean();
        bean.setMemberSerial("m1");
    }

    /** An advertisement as a thermometer sends it: 20 bytes, its data from index 9. */
    public static byte[] packet(int flag, int counter, int temperature, int battery, int room) {
        // Bytes 0 to 8 are a header, index 9 holds the 10, index 10 the flag, and 11 and 12 the
        // counter with the high byte first (300 gives 1 and 44). Indexes 13 to 15 hold
        // temperature, battery and room. The byte cast keeps the low 8 bits, so 0xD0 is stored as
        // -48 and 250 as -6.
        return new byte[]{2, 1, 6, 5, (byte) 0xFF, 0, 0, 0, 0, 10, (byte) flag, (byte) (counter >> 8), (byte) counter,
                (byte) temperature, (byte) battery, (byte) room, 0, 0, 0, 0};
    }

    @Test
    public void livePacketsAreCalibratedAndKeptForTheMinuteAverageOnlyInsideTheRange() {
        bean.setMacCode("LIVE0001");
        // The calibration is added to live readings. For example, 0x57 reads as 31 + 5 "." 7 =
        // 36.7, which becomes 37.0.
        AppSettings.setSaveCalibra(0.3f);
        service.parseAdvertisement(packet(0, 300, 0x57, 20, 12), bean);
        assertEquals(37.0f, bean.getTemperature(), 0.001f);
        // Raw battery 20 reads as 66.
        assertEquals(66, bean.getBattery());
        assertEquals(0, bean.getGaoOrlow());
        assertEquals(0f, bean.getShiwen(), 0f);
        assertEquals(300, bean.getZctimeCount());
        assertEquals(1, bean.getDataInfoList().size());
        assertEquals(37.0f, bean.getDataInfoList().get(0).getTemperature(), 0.001f);

        // 96 marks a live packet too; raw battery 21 is 69, 22 and above read as full
        service.parseAdvertisement(packet(96, 301, 0x58, 21, 12), bean);
        // 0x58 reads 36.8, and adding 0.3 gives 37.1.
        assertEquals(37.1f, bean.getTemperature(), 0.001f);
        assertEquals(69, bean.getBattery());
        assertEquals(2, bean.getDataInfoList().size());
        service.parseAdvertisement(packet(0, 302, 0x57, 22, 12), bean);
        assertEquals(100, bean.getBattery());

        // outside 32..43 the reading is shown but not kept
        service.parseAdvertisement(packet(0, 303, 0xD0, 30, 12), bean);
        // 0xD0 reads 31 + 13 = 44 "." 0, which becomes 44.3 and lies above 43, so it is not kept.
        // Raw battery 30 reads as full.
        assertEquals(44.3f, bean.getTemperature(), 0.001f);
        assertEquals(100, bean.getBattery());
        service.parseAdvertisement(packet(0, 304, 0x05, 20, 12), bean);
        // 0x05 reads 31.5, which becomes 31.8 and lies below 32. The list stays at the three
        // readings from counters 300 to 302.
        assertEquals(31.8f, bean.getTemperature(), 0.001f);
        assertEquals(3, bean.getDataInfoList().size());

        // the low and high flags read as 0 with their state; the low one brings the room value
        service.parseAdvertisement(packet(0, 305, 0, 20, 250), bean);
        // A temperature byte of 0 sets state 2, and the room byte 250 reads as 32.0.
        assertEquals(0f, bean.getTemperature(), 0f);
        assertEquals(2, bean.getGaoOrlow());
        assertEquals(32.0f, bean.getShiwen(), 0.001f);
        // A temperature byte of 192 sets state 1 and adds nothing to the list.
        service.parseAdvertisement(packet(0, 306, 192, 20, 12), bean);
        assertEquals(0f, bean.getTemperature(), 0f);
        assertEquals(1, bean.getGaoOrlow());
        assertEquals(3, bean.getDataInfoList().size());
    }

    @Test
    public void storedPacketsAreTimedByTheirCounterWrittenStraightInWithin24HoursAndNeverAlert() {
        User user = new User();
        user.setUserName("13800000001");
        AppSettings.saveUser(user);
        bean.setMacCode("STOR0001");
        AppSettings.setRingAlertTemperature("STOR0001", 36.5f);
        service.parseAdvertisement(packet(0, 20000, 0x50, 20, 12), bean);
        // The live packet's update time anchors the stored packets, each counter step back being 5
        // s earlier.
        long live = bean.getZcupdateTime();
        assertEquals(1, bean.getDataInfoList().size());

        // 12 counts before the live packet is 60 s earlier: a row of its own; over the alert
        // temperature, but a stored packet does not alert
        service.parseAdvertisement(packet(0x20, 19988, 0x58, 20, 12), bean);
        // From and to are equal, so the row must sit exactly at live - 60000, since 20000 - 19988
        // = 12 counts of 5 s.
        List<TemperatureEntity> rows = TemperatureDatabase.getInstance().getTemperatures("STOR0001", "m1", live - 60000, live - 60000);
        assertEquals(1, rows.size());
        // 0x58 is stored as the text "36.8".
        assertEquals("36.8", rows.get(0).getTemperature());
        assertTrue(AppSettings.deviceAlerts.isEmpty());

        // 18000 counts (25 h) back is dropped
        service.parseAdvertisement(packet(0x20, 2000, 0x56, 20, 12), bean);
        // The range 0 to live still holds only the row written above, and the bean keeps just the
        // live reading.
        assertEquals(1, TemperatureDatabase.getInstance().getTemperatures("STOR0001", "m1", 0, live).size());
        assertEquals(1, bean.getDataInfoList().size());
    }
}
