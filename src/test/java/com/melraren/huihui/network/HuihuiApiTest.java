/*
 * Exercises each group of backend requests by passing a callback to a HuihuiApi method through
 * TestServer.call and checking the parsed reply it returns. The private helpers wrap the common
 * requests, and ok asserts the success code "0000", using the reply's message as the failure text.
 * The saved user and the server address are static settings, so the order of calls inside a test
 * matters: each request acts as whoever was logged in last. Fresh numbers from TestServer.newPhone
 * keep each test's accounts and MAC codes apart from those of other tests.
 */
package com.melraren.huihui.network;

import static com.melraren.huihui.TestServer.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.duowan.mobile.netroid.Listener;
import com.melraren.huihui.TestServer;
import com.melraren.huihui.config.AppConstants;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.download.RequestManager;
import com.melraren.huihui.entity.BindDeviceEntity;
import com.melraren.huihui.entity.BuyInfo;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.entity.Drug;
import com.melraren.huihui.entity.DrugInfo;
import com.melraren.huihui.entity.DrugRecord;
import com.melraren.huihui.entity.DrugRecordInfo;
import com.melraren.huihui.entity.LoginInfo;
import com.melraren.huihui.entity.Medicine;
import com.melraren.huihui.entity.MedicineInfo;
import com.melraren.huihui.entity.MedicineListInfo;
import com.melraren.huihui.entity.MemberBean;
import com.melraren.huihui.entity.MemberEntity;
import com.melraren.huihui.entity.PasswordForgetInfo;
import com.melraren.huihui.entity.RegisterInfo;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.entity.TemperatureEntity;
import com.melraren.huihui.entity.TemperatureRecordDetailEntity;
import com.melraren.huihui.entity.TemperatureRecordEntity;
import com.melraren.huihui.entity.UpdateInfo;
import com.melraren.huihui.entity.User;
import com.melraren.huihui.util.CommonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Each group of backend paths, through HuihuiApi against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HuihuiApiTest {
    /**
     * The Robolectric application context, shared by every request.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void usersRegisterLogInAndChangeTheirPassword() {
        // Only selects the server; this test creates its own accounts.
        TestServer.use();
        String phone = TestServer.newPhone();
        // false is the phone-and-password mode; true, used further down, takes an openid with an
        // empty password.
        ok(call(r -> HuihuiApi.register(context, false, phone, "secret1", null, null, null, r, RegisterInfo.class)));
        // Registering the same phone a second time must be refused with a non-empty message.
        ServiceResult taken = call(r -> HuihuiApi.register(context, false, phone, "other1", null, null, null, r, RegisterInfo.class));
        assertNotEquals("0000", taken.getCode());
        assertTrue(taken.getMessage().length() > 0);
        assertNotEquals("0000", login(false, phone, "wrong1").getCode());
        // A successful login echoes the phone back as the user name.
        assertEquals(phone, login(false, phone, "secret1").getUserInfo().getUserName());

        // Only the phone and the new password are sent. Afterwards the old password is refused and
        // the new one accepted.
        ok(call(r -> HuihuiApi.changePassword2(context, phone, "secret2", r, PasswordForgetInfo.class)));
        assertNotEquals("0000", login(false, phone, "secret1").getCode());
        ok(login(false, phone, "secret2"));

        // Social sign-in: the visitor is unknown until registered, which logs it in.
        String openid = "openid" + phone;
        assertNotEquals("0000", login(true, openid, "").getCode());
        LoginInfo visitor = call(r -> HuihuiApi.register(context, true, openid, null, "Nick", "", "1", r, LoginInfo.class));
        assertEquals(openid, visitor.getUserInfo().getUserName());
        ok(login(true, openid, ""));
    }

    @Test
    public void membersAreAddedChangedGivenAPictureAndDeleted() throws Exception {
        // The server address is kept to fetch the uploaded picture directly.
        String url = TestServer.use();
        TestServer.login();
        // addMember returns the new member's serial, which the later modify and delete calls need.
        String serial = addMember("Bao");

        File photo = new File(context.getCacheDir(), "head.jpg");
        // A small 40x30 red image is enough to produce a real JPEG file for the upload.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // A one-element array lets the anonymous handler hand the result out, since captured
        // locals must be effectively final.
        final String[] result = new String[1];
        PhotoUploader uploader = new PhotoUploader();
        // The handler sits on the main looper, so the message arrives while idleUntil pumps that
        // looper.
        uploader.upload(photo.getPath(), "app/user/uploadMemberHeadImg.html", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result[0] = msg.getData().getString("result");
            }
        });
        TestServer.idleUntil(() -> result[0] != null);
        // The reply's message is the picture's path relative to the server address.
        String picUrl = new JSONObject(result[0]).getString("message");
        // The bytes served back equal compressBitmap's output for the same file, so the uploader
        // sends the compressed form, not the raw file.
        assertArrayEquals(uploader.compressBitmap(photo.getPath()), read(url + picUrl));

        // Passing an existing serial modifies that member instead of adding one.
        ok(call(r -> HuihuiApi.addOrModifyMember(context, serial, "Bao Bao", picUrl, "1", "2015-01-03", r, ServiceResult.class)));
        MemberBean member = members("0").get(0);
        assertEquals(serial, member.getPkSerial());
        assertEquals("Bao Bao", member.getMemberName());
        assertEquals(picUrl, member.getPicUrl());
        assertEquals("2015-01-03", member.getBirthday());

        ok(call(r -> HuihuiApi.deleteMember(context, serial, r, ServiceResult.class)));
        // Deleting moves the member from the "0" list to the "1" list instead of removing it.
        assertTrue(members("0").isEmpty());
        assertEquals(serial, members("1").get(0).getPkSerial());
    }

    @Test
    public void thermometersBelongToOneUserWithTheirMemberAndAlerts() {
        TestServer.login();
        // Kept so this user can be restored after the second login below.
        User owner = AppSettings.getUser();
        String mac = "AA" + TestServer.newPhone();
        // The alert settings are stored locally before binding. The device list later shows 38.5
        // and 15 although bindEquipment receives only the MAC, so binding picks them up from
        // AppSettings.
        AppSettings.setRingAlertTemperature(mac, 38.5f);
        AppSettings.setRingAlertInterval(mac, 15);
        ok(call(r -> HuihuiApi.bindEquipment(context, mac, r, ServiceResult.class)));
        String member = addMember("Bao");
        ok(call(r -> HuihuiApi.setCurrentMember(context, mac, member, r, MemberEntity.class)));
        DeviceInfoBean device = devices().get(0);
        assertEquals(mac, device.getMacCode());
        // Compared as numbers, so the decimal formatting of the reply does not matter.
        assertEquals(38.5f, Float.parseFloat(device.getAlterTemperature()), 0f);
        assertEquals("15", device.getAlterSpace());
        assertEquals("Bao", device.getMemberName());

        // The values are sent as strings and come back exactly as sent.
        ok(call(r -> HuihuiApi.updateEquipment(context, mac, "39.0", "30", r, ServiceResult.class)));
        assertEquals("39.0", devices().get(0).getAlterTemperature());
        assertEquals("30", devices().get(0).getAlterSpace());

        // A second login switches to another account: it cannot bind the same MAC and sees no
        // devices.
        TestServer.login();
        assertNotEquals("0000", call(r -> HuihuiApi.bindEquipment(context, mac, r, ServiceResult.class)).getCode());
        assertTrue(devices().isEmpty());
        // Restores the owner, because only the account that bound the thermometer deletes it here.
        AppSettings.saveUser(owner);
        ok(call(r -> HuihuiApi.deleteEquipment(context, mac, r, ServiceResult.class)));
        assertTrue(devices().isEmpty());
    }

    @Test
    public void temperaturesFormSessionsNewestFirstTwentyAPage() {
        TestServer.use();
        String mac = "BB" + TestServer.newPhone();
        // Three readings on the first day, 10 and 15 minutes apart, plus 20 readings one hour
        // apart on the second day.
        List<TemperatureEntity> records = new ArrayList<>();
        records.add(record(mac, "2024-01-01 08:00", "36.5"));
        records.add(record(mac, "2024-01-01 08:10", "37.5"));
        records.add(record(mac, "2024-01-01 08:25", "37.0"));
        for (int hour = 0; hour < 20; hour++) {
            records.add(record(mac, String.format("2024-01-02 %02d:00", hour), "38.0"));
        }
        ok(call(r -> HuihuiApi.uploadTemperatureRecords(context, records, r, ServiceResult.class)));

        // 21 sessions in all, the joined first-day readings plus one per hour, give ceil(21 / 20)
        // = 2 pages.
        TemperatureRecordEntity page = call(r -> HuihuiApi.queryTemperatureRecordLink(context, 1, mac, "7", r, TemperatureRecordEntity.class));
        assertEquals(2, page.getPager().getTotalPage());
        assertEquals(20, page.getInfoList2().size());
        // Newest first: the second day's 19:00 session opens page one.
        assertEquals("2024-01-02 19:00", page.getInfoList2().get(0).getStartTime());
        page = call(r -> HuihuiApi.queryTemperatureRecordLink(context, 2, mac, "7", r, TemperatureRecordEntity.class));
        TemperatureRecordEntity.TemperatureBean session = page.getInfoList2().get(0);
        assertEquals(1, page.getInfoList2().size());
        assertEquals("2024-01-01 08:00", session.getStartTime());
        assertEquals("2024-01-01 08:25", session.getEndTime());
        // From 08:00 to 08:25 is 25 minutes.
        assertEquals("25", session.getTotalMiniutes());
        assertEquals(37.5f, Float.parseFloat(session.getMaxTemperature()), 0f);
        assertEquals(36.5f, Float.parseFloat(session.getMinTemperature()), 0f);
        // (36.5 + 37.5 + 37.0) / 3 = 37.0, compared with a small tolerance for float rounding.
        assertEquals(37.0f, Float.parseFloat(session.getAvgTemperature()), 0.001f);

        // The 08:00–08:10 range returns both readings, so both bounds are inclusive.
        TemperatureRecordDetailEntity detail = call(r -> HuihuiApi.queryTemperatureRecords(context, mac, "7",
                "2024-01-01 08:00", "2024-01-01 08:10", r, TemperatureRecordDetailEntity.class));
        assertEquals(2, detail.getInfoList().size());
        detail = call(r -> HuihuiApi.queryNewestTempRecordByList(context, Collections.singletonList(mac), r, TemperatureRecordDetailEntity.class));
        // The newest reading per MAC is the second day's 19:00.
        assertEquals("2024-01-02 19:00", detail.getInfoList().get(0).getRecordTime());
    }

    @Test
    public void plansRemindEachDoseUntilItIsTaken() {
        TestServer.login();
        String member = addMember("Bao");
        // A null serial adds a drug; passing its serial below updates the same drug.
        ok(call(r -> HuihuiApi.addOrUpdateUserDrug(context, null, "Syrup", "5", "2", "", "ml", r, ServiceResult.class)));
        Drug own = ownDrugs().get(0);
        ok(call(r -> HuihuiApi.addOrUpdateUserDrug(context, own.getPkSerial(), "Cough syrup", "10", "2", "", "ml", r, ServiceResult.class)));
        assertEquals("Cough syrup", ownDrugs().get(0).getDrugName());
        DrugInfo all = call(r -> HuihuiApi.searchDrugs(context, null, r, DrugInfo.class));
        // A null search returns the shared catalogue along with the user's own drug, so there is
        // more than one entry.
        assertTrue(all.getInfoList().size() > 1);

        // The two times are passed in reverse order, yet the plan reports 08:00 as its first
        // pending time.
        ok(call(r -> HuihuiApi.configMemberDrug(context, null, member, own.getPkSerial(), true, "2", "10", "1",
                "2024-03-01 20:00,2024-03-01 08:00", r, ServiceResult.class)));
        Medicine plan = plans().get(0);
        assertEquals("Cough syrup", plan.getDrugName());
        assertEquals("2024-03-01 08:00", plan.getNoteTime());
        // Taking the 08:05 dose moves noteTime on to 20:00; after the 20:01 dose none is left and
        // noteTime is empty.
        take(plan, "2024-03-01 08:05");
        plan = plans().get(0);
        assertEquals("2024-03-01 20:00", plan.getNoteTime());
        take(plan, "2024-03-01 20:01");
        assertTrue(TextUtils.isEmpty(plans().get(0).getNoteTime()));
        // The 00:00–12:00 window holds only the morning dose, so one record with take time 08:05.
        DrugRecordInfo records = call(r -> HuihuiApi.queryMemberDrugRecords(context, member, "2024-03-01 00:00",
                "2024-03-01 12:00", r, DrugRecordInfo.class));
        List<DrugRecord> taken = records.getMemberDrugRecordList();
        assertEquals(1, taken.size());
        assertEquals("Cough syrup", taken.get(0).getDrugName());
        assertEquals("2024-03-01 08:05", taken.get(0).getTakeTime());

        String pk = plan.getPkSerial();
        // Passing false leaves the plan with recStat "1".
        ok(call(r -> HuihuiApi.updateDrugRecStat(context, pk, false, r, ServiceResult.class)));
        assertEquals("1", ((MedicineInfo) call(r -> HuihuiApi.queryMedicineConfigByPk(context, pk, r, MedicineInfo.class))).getMemberDrugConfig().getRecStat());
        ok(call(r -> HuihuiApi.deleteMedicineConfigByPk(context, pk, r, ServiceResult.class)));
        assertTrue(plans().isEmpty());
        ok(call(r -> HuihuiApi.deleteUserDrug(context, own.getPkSerial(), r, ServiceResult.class)));
        assertTrue(ownDrugs().isEmpty());
    }

    @Test
    public void theAppFindsItsUpdateShopAndArticles() throws Exception {
        String url = TestServer.use();
        UpdateInfo update = call(r -> HuihuiApi.checkAndroidVersion(context, r, UpdateInfo.class));
        // The offered version, read as a number, must be above the app's own version code.
        assertTrue(Float.parseFloat(update.getVersion()) > CommonUtils.getVersionCode(context));
        // Marked as mounted because the download is written to apkFilePath, whose size is checked
        // after the listener fires.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final boolean[] downloaded = new boolean[1];
        RequestManager.getInstance();
        RequestManager.startDownload(RequestManager.TYPE_DOWNLOAD, update.getUrl(), new Listener<Void>() {
            @Override
            public void onSuccess(Void response) {
                downloaded[0] = true;
            }
        });
        TestServer.idleUntil(() -> downloaded[0]);
        assertTrue(Files.size(new File(AppConstants.apkFilePath).toPath()) > 0);

        BuyInfo shop = call(r -> HuihuiApi.getShoppingConfig(context, r, BuyInfo.class));
        // Both the key and the address are set here, unlike the empty-key reply in the menu tests.
        assertTrue(!TextUtils.isEmpty(shop.getAndroidKey()) && !TextUtils.isEmpty(shop.getAndroidHttp()));
        assertTrue(new String(read(url + "app/user/toTips.html?num=10&language=en"), "UTF-8").contains("Fever in children"));
        // Bytes 1 to 3 of a PNG file spell "PNG", so this confirms an image is served from
        // BASE_URL.
        assertEquals("PNG", new String(read(AppConstants.BASE_URL + "images/tipspic/cover/10.png"), 1, 3, "US-ASCII"));
    }

    /**
     * In visitor mode name is the openid and the password is empty.
     */
    private LoginInfo login(boolean visitor, String name, String password) {
        return call(r -> HuihuiApi.login(context, visitor, name, password, r, LoginInfo.class));
    }

    /**
     * An empty serial means add; on success the reply's message carries the new member's serial.
     */
    private String addMember(String name) {
        ServiceResult added = call(r -> HuihuiApi.addOrModifyMember(context, "", name, "", "0", "2015-01-02", r, ServiceResult.class));
        ok(added);
        return added.getMessage();
    }

    private List<MemberBean> members(String recstat) {
        return ((MemberEntity) call(r -> HuihuiApi.queryMemberList(context, recstat, r, MemberEntity.class))).getInfoList();
    }

    private List<DeviceInfoBean> devices() {
        return ((BindDeviceEntity) call(r -> HuihuiApi.queryEquipmentList(context, r, BindDeviceEntity.class))).getInfoList();
    }

    /**
     * Only drugs with a usercode belong to the user; catalogue entries without one are skipped.
     */
    private List<Drug> ownDrugs() {
        List<Drug> own = new ArrayList<>();
        for (Drug drug : ((DrugInfo) call(r -> HuihuiApi.searchDrugs(context, null, r, DrugInfo.class))).getInfoList()) {
            if (!TextUtils.isEmpty(drug.getUsercode())) {
                own.add(drug);
            }
        }
        return own;
    }

    private List<Medicine> plans() {
        return ((MedicineListInfo) call(r -> HuihuiApi.queryMedicineConfig(context, r, MedicineListInfo.class))).getInfoList();
    }

    /**
     * Records one dose for the plan's drug, member and task at the given time.
     */
    private void take(Medicine plan, String time) {
        ok(call(r -> HuihuiApi.addMemberDrugRecord(context, plan.getDrugSerial(), plan.getMemberSerial(),
                plan.getUserDrugTaskPKSerial(), time, r, ServiceResult.class)));
    }

    /**
     * Every record uses member serial "7", the one the queries above ask for.
     */
    private static TemperatureEntity record(String mac, String time, String temperature) {
        TemperatureEntity record = new TemperatureEntity();
        record.setMaccode(mac);
        record.setMemberserial("7");
        record.setRecordtime(time);
        record.setTemperature(temperature);
        return record;
    }

    private static void ok(ServiceResult result) {
        // The message comes first, so a failure shows the server's own text.
        assertEquals(result.getMessage(), "0000", result.getCode());
    }

    /**
     * Reads the whole body in 8 KB chunks into memory.
     */
    private static byte[] read(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new URL(url).openStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
