/*
 * Drives the account screens with Robolectric against the test server. Each test builds
 * MainActivity with Bluetooth off, then taps through the login, register, forgotten-password and
 * change-password screens. It checks the toasts, the user AppSettings keeps, the broadcasts and
 * the log lines. Each screen is built from the intent the previous one started (next, screen),
 * results are handed back by hand (returnResult), and every asynchronous step waits through
 * idleUntil. SMS codes are read from the SMSSDK log tag, and new accounts use fresh phone numbers
 * so tests do not clash on the shared server.
 */
package com.melraren.huihui.account;

import static com.melraren.huihui.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melraren.huihui.R;
import com.melraren.huihui.TestServer;
import com.melraren.huihui.activity.ChangePasswordActivity;
import com.melraren.huihui.activity.ForgetPasswordActivity;
import com.melraren.huihui.activity.LoginActivity;
import com.melraren.huihui.activity.MainActivity;
import com.melraren.huihui.activity.RegisterActivity;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.LoginInfo;
import com.melraren.huihui.entity.RegisterInfo;
import com.melraren.huihui.network.HuihuiApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The account jobs from the program's start (the drawer's rows, the device tab's add button)
 * against the backend stand-in, and the checks the account screens make.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Screens to destroy at the end, so their SMS handlers go as they do in the app. */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Kept so the main screen can be paused and resumed to reread the login state. It is never
     * added to screens.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    @Before
    public void start() {
        TestServer.use();
        // With Bluetooth off, a successful login shows bluetooth_enable_tips and asks to enable
        // Bluetooth, and the tests rely on both.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
    }

    @After
    public void destroyScreens() {
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
    }

    @Test
    public void registerFromTheDeviceTabThenLogInWithTheNewAccount() {
        // No user is logged in at the start, so the add button shows a toast and opens the login
        // screen.
        click(main, R.id.ib_addDevice);
        assertToast(R.string.login_not_tips);
        Activity login = next(main, LoginActivity.class);
        click(login, R.id.register_tv);
        Activity register = next(login, RegisterActivity.class);
        // The search still matches exactly one country, China, despite the leading space and the
        // upper case.
        pickCountry(register, " CHIN");
        assertEquals("China", text(register, R.id.country_tv));
        String phone = TestServer.newPhone();
        type(register, R.id.username_et, phone);
        type(register, R.id.verification_et, smsCode(register, phone));
        type(register, R.id.password_et, "abc123");
        // The phone edited while the code is checked is not the one registered.
        register.findViewById(R.id.register_bt).performClick();
        // register_bt was tapped with performClick rather than click(), so the looper was not
        // idled. This edit therefore lands before the register reply is handled.
        type(register, R.id.username_et, TestServer.newPhone());
        // The login screen receives the register result and fills in the phone and password from
        // it.
        returnResult(register, login);

        assertEquals(phone, text(login, R.id.username_et));
        assertEquals("abc123", text(login, R.id.password_et));
        // Passing null logs in with the fields as the register result filled them.
        assertEquals(login.getString(R.string.bluetooth_enable_tips), logIn(login, null, null));
        assertEquals(phone, AppSettings.getUser().getUserName());
        assertEquals("abc123", AppSettings.getUser().getPassword());
        assertTrue(broadcast("user_login"));
        // The alias is logged in quotes, so this matches the exact phone and not a longer number
        // containing it.
        assertTrue(logged("JPushInterface", "\"" + phone + "\""));
        // Bluetooth is off: login asks to turn it on, then goes back with RESULT_OK.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void logInFromTheDrawerThenLogOut() {
        // The account exists on the server but the app holds no user, so the drawer row offers
        // login.
        String phone = account("secret1");
        assertEquals(main.getString(R.string.setting_login), text(main, R.id.tv_logout));
        Activity login = fromDrawer(R.id.layout_logout, LoginActivity.class);
        // A wrong password leaves AppSettings without a user.
        assertEquals("Wrong user name or password", logIn(login, phone, "secret9"));
        assertFalse(AppSettings.isLoggedIn());
        logIn(login, phone, "secret1");
        assertTrue(AppSettings.isLoggedIn());
        // The drawer row's text is only refreshed on resume, so pausing and resuming the main
        // screen makes it show the login.
        mainScreen.pause().resume();
        assertEquals(main.getString(R.string.setting_logout), text(main, R.id.tv_logout));

        click(main, R.id.layout_logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.is_setting_logout), ((TextView) dialog.findViewById(R.id.message)).getText());
        // On this dialog the negative button is the one that logs out.
        dialog.findViewById(R.id.negativeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppSettings.isLoggedIn());
        // On logout the alias is set to an empty string.
        assertTrue(logged("JPushInterface", "\"\""));
        assertToast(R.string.setting_logout_success);
        assertTrue(broadcast("user_logout"));
        assertEquals(main.getString(R.string.setting_login), text(main, R.id.tv_logout));
        // Logging out also opens the login screen.
        next(main, LoginActivity.class);
    }

    @Test
    public void changeThePasswordFromTheDrawerThenLogInWithIt() {
        String phone = account("secret1");
        logIn(fromDrawer(R.id.layout_logout, LoginActivity.class), phone, "secret1");
        Activity change = fromDrawer(R.id.layout_passwordchange, ChangePasswordActivity.class);
        // On this screen verification_et holds the old password. "secret2" is wrong, so the
        // old-password error comes first.
        type(change, R.id.verification_et, "secret2");
        type(change, R.id.password_et, "newpass1");
        type(change, R.id.password_again_et, "newpass1");
        click(change, R.id.change_bt);
        assertToast(R.string.password_change_old_pwd_error);
        type(change, R.id.verification_et, "secret1");
        // With the old password right, "new" is refused with password_change_error.
        type(change, R.id.password_et, "new");
        click(change, R.id.change_bt);
        assertToast(R.string.password_change_error);
        // The confirmation "newpass1" no longer matches.
        type(change, R.id.password_et, "newpass2");
        click(change, R.id.change_bt);
        assertToast(R.string.register_pwd_different_tips);
        type(change, R.id.password_et, "newpass1");
        click(change, R.id.change_bt);
        // The change goes to the server, and the screen finishes only after the reply.
        idleUntil(change::isFinishing);
        assertToast(R.string.password_change_ok);
        assertEquals("newpass1", AppSettings.getUser().getPassword());

        // A fresh login screen built directly, since the change screen starts none.
        Activity login = screen(LoginActivity.class, new Intent(main, LoginActivity.class));
        assertEquals("Wrong user name or password", logIn(login, phone, "secret1"));
        assertEquals(main.getString(R.string.bluetooth_enable_tips), logIn(login, phone, "newpass1"));
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithIt() {
        String phone = account("secret1");
        Activity login = fromDrawer(R.id.layout_logout, LoginActivity.class);
        click(login, R.id.forget_password_tv);
        Activity forget = next(login, ForgetPasswordActivity.class);
        pickCountry(forget, "united k");
        assertEquals("United Kingdom", text(forget, R.id.country_tv));
        type(forget, R.id.username_et, phone);
        type(forget, R.id.verification_et, smsCode(forget, phone));
        type(forget, R.id.password_et, "reset12");
        // Only the phone whose code was checked gets the new password.
        String other = account("other12");
        // performClick without idling means the phone field is switched to the other account
        // before the request is handled. The reset must still go only to phone.
        forget.findViewById(R.id.change_bt).performClick();
        type(forget, R.id.username_et, other);
        returnResult(forget, login);
        assertToast(R.string.password_change_ok);
        // Logs in with the fields the result filled in, which must belong to phone.
        assertEquals(main.getString(R.string.bluetooth_enable_tips), logIn(login, null, null));
        assertEquals(phone, AppSettings.getUser().getUserName());
        // The other account still accepts its original password, and the server answers with code
        // "0000".
        assertEquals("0000", TestServer.<LoginInfo>call(r -> HuihuiApi.login(main, false, other, "other12", r, LoginInfo.class)).getCode());
    }

    @Test
    public void registerRefusesABadPhoneAShortPasswordAndAWrongCode() {
        Activity register = screen(RegisterActivity.class, new Intent(main, RegisterActivity.class));
        // The checks run in this order: country first, then an empty phone, then a phone
        // containing a letter.
        click(register, R.id.verification_bt);
        assertToast(R.string.country_select_hint);
        pickCountry(register, "japan");
        click(register, R.id.verification_bt);
        assertToast(R.string.login_phone_empty_tips);
        type(register, R.id.username_et, "13a");
        click(register, R.id.verification_bt);
        assertToast(R.string.login_phone_error_tips);

        String phone = TestServer.newPhone();
        type(register, R.id.username_et, phone);
        String code = smsCode(register, phone);
        type(register, R.id.password_et, "abc12");
        // "abc12" has five characters, which leaves the button disabled. performClick still runs
        // its listener, so the short-password toast appears.
        assertFalse(register.findViewById(R.id.register_bt).isEnabled());
        click(register, R.id.register_bt);
        assertToast(R.string.login_password_short_tips);

        type(register, R.id.password_et, "abc123");
        // Shifts the code by one and wraps at 10000, so "1234" becomes "1235" and "9999" becomes
        // "0". The result never equals the real code.
        type(register, R.id.verification_et, String.valueOf((Integer.parseInt(code) + 1) % 10000));
        click(register, R.id.register_bt);
        // This toast text comes from the server, so the wait compares it literally. String.valueOf
        // turns a missing toast into "null" rather than throwing.
        idleUntil(() -> "The verification code is wrong.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(register.isFinishing());
        LoginInfo info = TestServer.call(r -> HuihuiApi.login(main, false, phone, "abc123", r, LoginInfo.class));
        // The phone was never registered, and the login reply carries code "1001".
        assertEquals("1001", info.getCode());
    }

    /** A new account on the server, as the register screen makes it. */
    private String account(String password) {
        String phone = TestServer.newPhone();
        // Calls HuihuiApi directly, so the app itself stays logged out.
        TestServer.call(r -> HuihuiApi.register(main, false, phone, password, null, null, null, r, RegisterInfo.class));
        return phone;
    }

    /** Taps a drawer row and returns the screen it opens. */
    private Activity fromDrawer(int row, Class<? extends Activity> expected) {
        click(main, row);
        return next(main, expected);
    }

    /** Types the phone and password (null: as filled in) and logs in; returns the toast shown. */
    private static String logIn(Activity login, String phone, String password) {
        if (phone != null) {
            type(login, R.id.username_et, phone);
            type(login, R.id.password_et, password);
        }
        // Login replies arrive asynchronously. Waiting until the toast count passes its value from
        // before the tap makes sure the returned toast is the new one.
        int toasts = ShadowToast.shownToastCount();
        click(login, R.id.login_bt);
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the country list, searches it and picks the one country found. */
    private static void pickCountry(Activity screen, String search) {
        click(screen, R.id.country_rl);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.country_et)).setText(search);
        ListView list = (ListView) dialog.findViewById(R.id.list_country);
        // The list filters after the text changes, so this waits until exactly one row is left. A
        // search that matches several countries would time out here.
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // performItemClick with the row's view at position 0 selects it as a tap would, and the
        // dialog must then close.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(dialog.isShowing());
    }

    /** Asks for a code and reads it where the SMS stand-in writes it. */
    private static String smsCode(Activity screen, String phone) {
        click(screen, R.id.verification_bt);
        // The button disables once a code has been sent, which means the SMS log line has been
        // written.
        idleUntil(() -> !screen.findViewById(R.id.verification_bt).isEnabled());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String last = logs.get(logs.size() - 1).msg;
        assertTrue(last, last.contains(phone));
        // The code is the text after the last space of the newest SMSSDK log line.
        return last.substring(last.lastIndexOf(' ') + 1);
    }

    /** Waits for a screen started for a result to finish and hands its result to the caller. */
    private static void returnResult(Activity from, Activity to) {
        idleUntil(from::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(from).getResultCode());
        // The finished screen's own intent is passed as the request. RESULT_OK, checked just
        // above, goes with the data the screen set.
        shadowOf(to).receiveResult(from.getIntent(), Activity.RESULT_OK, shadowOf(from).getResultIntent());
    }

    /** The screen the last tap started, built from the intent the program sent. */
    private Activity next(Activity from, Class<? extends Activity> expected) {
        // Takes the next started intent out of the queue. If the tap started nothing, intent is
        // null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return screen(expected, intent);
    }

    private <T extends Activity> T screen(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Kept so destroyScreens() destroys this screen after the test.
        screens.add(controller);
        return controller.get();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Runs what the click posted on the main looper. Network replies that have not yet arrived
        // are not covered, and those need idleUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void assertToast(int message) {
        // Only the latest toast is compared, so an earlier toast with the same text does not
        // count.
        assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static boolean logged(String tag, String text) {
        // True if any log line under the tag contains the text anywhere in its message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean broadcast(String action) {
        // Searches every broadcast sent during the test, not only the latest one.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
