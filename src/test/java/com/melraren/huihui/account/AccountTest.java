package com.melraren.huihui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melraren.huihui.R;
import com.melraren.huihui.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The account jobs from the drawer and the device tab, against the backend stand-in, and the
 * checks the account screens make.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void registerScreenRefusesBadInputAndAWrongCode() throws Exception {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        Activity register = controller.get();
        click(register, R.id.verification_bt);
        assertToast(register, R.string.country_select_hint);
        pickCountry(register, "chin");
        assertEquals("China", text(register, R.id.country_tv));
        click(register, R.id.verification_bt);
        assertToast(register, R.string.login_phone_empty_tips);
        type(register, R.id.username_et, "13a");
        click(register, R.id.verification_bt);
        assertToast(register, R.string.login_phone_error_tips);

        type(register, R.id.username_et, "13800000001");
        type(register, R.id.password_et, "abc12");
        assertFalse(register.findViewById(R.id.register_bt).isEnabled());
        click(register, R.id.register_bt);
        assertToast(register, R.string.login_password_short_tips);

        type(register, R.id.password_et, "abc123");
        final String code = smsCode(register, "13800000001");
        type(register, R.id.verification_et, String.valueOf((Integer.parseInt(code) + 1) % 10000));
        click(register, R.id.register_bt);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "The verification code is wrong.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        assertFalse(register.isFinishing());
        controller.destroy();
    }

    /** Opens the country list, searches it and picks the first country found. */
    private static void pickCountry(Activity screen, String search) throws Exception {
        click(screen, R.id.country_rl);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.country_et)).setText(search);
        final ListView list = (ListView) dialog.findViewById(R.id.list_country);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(dialog.isShowing());
    }

    /** Asks for a code and reads it where the SMS stand-in writes it. */
    private static String smsCode(Activity screen, final String phone) throws Exception {
        click(screen, R.id.verification_bt);
        final TextView button = (TextView) screen.findViewById(R.id.verification_bt);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !button.isEnabled();
            }
        });
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String last = logs.get(logs.size() - 1).msg;
        assertTrue(last, last.contains(phone));
        return last.substring(last.lastIndexOf(' ') + 1);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void assertToast(Activity screen, int message) {
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
