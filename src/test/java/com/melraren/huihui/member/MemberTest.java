/*
 * Exercises the member screens under Robolectric. Tests seed members on TestServer through
 * HuihuiApi, open MemberActivity from MainActivity's drawer row or directly, drive
 * AddMemberActivity's form, and hand started-activity results back by hand. Outcomes are read from
 * three places: the list adapter, the server's list via serverMembers(), and the local
 * TemperatureDatabase. fill() is public, so MedicineTest adds members the same way. click() idles
 * the main looper after each click so the next click is accepted.
 */
package com.melraren.huihui.member;

import static com.melraren.huihui.TestServer.call;
import static com.melraren.huihui.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melraren.huihui.MApplication;
import com.melraren.huihui.R;
import com.melraren.huihui.TestServer;
import com.melraren.huihui.activity.AddMemberActivity;
import com.melraren.huihui.activity.LoginActivity;
import com.melraren.huihui.activity.MainActivity;
import com.melraren.huihui.activity.MemberActivity;
import com.melraren.huihui.activity.ThermometryActivity;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.db.TemperatureDatabase;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.entity.MemberBean;
import com.melraren.huihui.entity.MemberEntity;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.PhotoUploader;
import com.melraren.huihui.service.BluetoothIBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * Family members from the drawer's member row: list, add with a photo, edit, delete and pick,
 * against the backend stand-in; and the form's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    /**
     * The application context, used for API calls and cache files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aMemberIsAddedWithAPhotoStoredTiedToAFreeThermometerAndListed() throws Exception {
        // Starts logged out, so the drawer's member row toasts the login prompt and starts
        // LoginActivity for a result. The test answers RESULT_OK itself once it has logged in on
        // the server.
        TestServer.use();
        AppSettings.clearUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_member).performClick();
        assertEquals(main.getString(R.string.login_not_tips), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        TestServer.login();
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        ActivityController<MemberActivity> screen = start(main, MemberActivity.class);
        MemberActivity members = screen.get();
        // A thermometer that is bound on the server and in the app's device map with no member.
        // The member added here is expected to be tied to it.
        DeviceInfoBean free = new DeviceInfoBean();
        free.setMacCode("C0:FF:EE:00:00:01");
        call(r -> HuihuiApi.bindEquipment(context, free.getMacCode(), r, ServiceResult.class));
        MApplication.getInstance().getDeviceMap().put(free.getMacCode(), free);

        click(members, R.id.addMember);
        AddMemberActivity form = start(members, AddMemberActivity.class).get();
        fill(form, "Bao", 2015, 5, 7);
        click(form, R.id.iv_head);
        // The head image opens a popup whose albums entry starts the picker with request code 3.
        // The result returns the file URI of a real JPEG.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.albums).performClick();
        ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(3, album.requestCode);
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
        // uploadPath is read straight from the form. It takes the images/head/ path once the
        // upload has answered.
        idleUntil(() -> form.uploadPath.startsWith("images/head/"));
        ImageView head = (ImageView) form.findViewById(R.id.iv_head);
        idleUntil(() -> head.getDrawable() instanceof TransitionDrawable); // the uploaded picture faded in
        click(form, R.id.btn_ok);
        idleUntil(form::isFinishing);

        MemberBean stored = TemperatureDatabase.getInstance().getMembers().get(0);
        // The picker's month is zero-based, so 2015, 5, 7 is stored as 2015-06-07. Sex stays 0
        // because no option was changed.
        assertEquals("Bao 2015-06-07 0 " + form.uploadPath, stored.getMemberName() + " " + stored.getBirthday()
                + " " + stored.getSex() + " " + stored.getPicUrl());
        // The free thermometer now carries the new member's key and name.
        assertEquals(stored.getPkSerial() + " Bao", free.getMemberSerial() + " " + free.getMemberName());
        // Pausing and resuming makes the member screen reload its list, which now shows the one
        // member.
        screen.pause().resume();
        ListView list = (ListView) members.findViewById(R.id.list_new);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Bao", ((TextView) row(list).findViewById(R.id.iv_member_name)).getText().toString());

        click(members, R.id.rl_root);
        assertEquals(0, list.getAdapter().getCount());

        // A picked file that is not a picture (it decodes to nothing) gives no bytes to upload.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(context.getCacheDir(), "picked.txt");
        Files.write(text.toPath(), "not a picture".getBytes());
        assertEquals(0, new PhotoUploader().compressBitmap(text.getPath()).length);
    }

    @Test
    public void aTappedMemberIsEditedWithItsSerial() {
        TestServer.login();
        // The server holds sex "1" and birthday 2015-01-02. The edit form reads these back with
        // the woman button checked.
        String serial = addOnServer("Bao");
        MemberActivity members = fromDrawer();
        ListView list = loaded(members, 1);
        list.performItemClick(row(list), 0, 0);
        AddMemberActivity form = start(members, AddMemberActivity.class).get();
        EditText name = (EditText) form.findViewById(R.id.et_name);
        assertEquals("Bao 2015-01-02", name.getText() + " " + ((TextView) form.findViewById(R.id.tv_bir)).getText());
        assertTrue(((RadioButton) form.findViewById(R.id.rb_woman)).isChecked());

        name.setText("Bao Bao");
        ((RadioButton) form.findViewById(R.id.rb_man)).setChecked(true);
        click(form, R.id.btn_ok);
        idleUntil(form::isFinishing);
        MemberBean edited = serverMembers().get(0);
        // Saving keeps the serial while the name becomes Bao Bao and the sex becomes 0.
        assertEquals(serial + " Bao Bao 0", edited.getPkSerial() + " " + edited.getMemberName() + " " + edited.getSex());
    }

    @Test
    public void aSwipedMemberIsDeletedOnceConfirmed() {
        TestServer.login();
        addOnServer("Bao");
        MemberActivity members = fromDrawer();
        ListView list = loaded(members, 1);
        // The row's delete view asks for confirmation and negativeButton confirms. The member then
        // leaves the list, the server and the local database.
        row(list).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        idleUntil(() -> members.getString(R.string.member_delete).equals(ShadowToast.getTextOfLatestToast()));
        idleUntil(() -> list.getAdapter().getCount() == 0);
        assertTrue(serverMembers().isEmpty());
        assertTrue(TemperatureDatabase.getInstance().getMembers().isEmpty());
    }

    @Test
    public void aPickedOrNewMemberGoesBackToTheCaller() throws Exception {
        TestServer.login();
        String serial = addOnServer("Bao");
        // With MemberSelect set, tapping a member returns its key and name with RESULT_OK instead
        // of opening the form.
        MemberActivity members = Robolectric.buildActivity(MemberActivity.class,
                new Intent(context, MemberActivity.class).putExtra("MemberSelect", true)).setup().get();
        ListView list = loaded(members, 1);
        list.performItemClick(row(list), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(members).getResultCode());
        assertEquals(serial + " Bao", picked(members));

        // The form with MemberSelect returns the member it has just added in the same way.
        // serverMembers() lists that member second, after Bao.
        AddMemberActivity form = Robolectric.buildActivity(AddMemberActivity.class,
                new Intent(context, AddMemberActivity.class).putExtra("MemberSelect", true)).setup().get();
        fill(form, "Mei", 2016, 0, 1);
        click(form, R.id.btn_ok);
        idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(serverMembers().get(1).getPkSerial() + " Mei", picked(form));

        // With bIsfastAddMember set, the form returns ThermometryActivity.RESULT_ADD_MEMBER
        // instead of RESULT_OK.
        form = Robolectric.buildActivity(AddMemberActivity.class,
                new Intent(context, AddMemberActivity.class).putExtra("bIsfastAddMember", true)).setup().get();
        fill(form, "Lan", 2017, 0, 1);
        click(form, R.id.btn_ok);
        idleUntil(form::isFinishing);
        assertEquals(ThermometryActivity.RESULT_ADD_MEMBER, shadowOf(form).getResultCode());
        assertEquals(serverMembers().get(2).getPkSerial() + " Lan", picked(form));
    }

    @Test
    public void theFormWantsANameAndABirthdayAndKeepsNamesTo16Bytes() {
        TestServer.login();
        AddMemberActivity form = Robolectric.buildActivity(AddMemberActivity.class).setup().get();
        // An empty form toasts pleseupdate and saves nothing.
        click(form, R.id.btn_ok);
        assertEquals(form.getString(R.string.pleseupdate), ShadowToast.getTextOfLatestToast());
        EditText name = (EditText) form.findViewById(R.id.et_name);
        // Names are cut to 16 bytes: 16 ASCII letters, or 8 of these characters, so each of those
        // counts as two bytes.
        name.setText("abcdefghijklmnopqrst");
        assertEquals("abcdefghijklmnop", name.getText().toString());
        name.setText("一二三四五六七八九");
        assertEquals("一二三四五六七八", name.getText().toString());
        // With a name but no birthday the form toasts pxzcs, stays open and sends nothing to the
        // server.
        click(form, R.id.btn_ok);
        assertEquals(form.getString(R.string.pxzcs), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(serverMembers().isEmpty());
    }

    /** The member screen as the drawer's member row opens it for a logged-in user. */
    private static MemberActivity fromDrawer() {
        // Makes MainActivity's bind to BluetoothIBService fail, so no service is created.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), BluetoothIBService.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_member).performClick();
        return start(main, MemberActivity.class).get();
    }

    /**
     * Returns the controller rather than the activity, so callers can pause and resume the screen.
     */
    private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static ListView loaded(MemberActivity members, int count) {
        ListView list = (ListView) members.findViewById(R.id.list_new);
        // Waits until the adapter holds exactly count rows.
        idleUntil(() -> list.getAdapter().getCount() == count);
        return list;
    }

    private static View row(ListView list) {
        // Builds a detached view for row 0.
        return list.getAdapter().getView(0, null, list);
    }

    /** A name, and a birthday set through the date picker. */
    public static void fill(AddMemberActivity form, String name, int year, int month, int day) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        // The picker takes a zero-based month. The positive button sets tv_bir, and idling runs
        // anything the click posted.
        click(form, R.id.tv_bir);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click, then the main looper's queue (ButterKnife's debouncing re-enables clicks there). */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String picked(Activity screen) {
        Intent result = shadowOf(screen).getResultIntent();
        // PicUrl must be empty because no photo was chosen. The result is the key and name joined
        // by a space.
        assertEquals("", result.getStringExtra("PicUrl"));
        return result.getStringExtra("PkSerial") + " " + result.getStringExtra("MemberName");
    }

    private File jpeg() throws Exception {
        File file = new File(context.getCacheDir(), "picked.jpg");
        // A 40 by 30 bitmap filled with a single colour and written as JPEG at quality 90, so the
        // picker result points at an image that decodes.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1E88E5);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    private String addOnServer(String name) {
        // Adds a member on the server with sex "1" and birthday 2015-01-02, and returns the new
        // key from the message.
        return call(r -> HuihuiApi.addOrModifyMember(context, "", name, "", "1", "2015-01-02", r, ServiceResult.class)).getMessage();
    }

    private List<MemberBean> serverMembers() {
        // Reads the server's member list; the "0" argument is passed as it stands.
        return ((MemberEntity) call(r -> HuihuiApi.queryMemberList(context, "0", r, MemberEntity.class))).getInfoList();
    }
}
