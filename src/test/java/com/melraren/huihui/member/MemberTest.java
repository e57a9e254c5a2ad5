package com.melraren.huihui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.melraren.huihui.R;
import com.melraren.huihui.activity.AddMemberActivity;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Family members: list, add with a photo, edit, delete and pick, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    @Test
    public void theFormWantsANameAndABirthdayAndKeepsNamesTo16Bytes() {
        User user = new User();
        user.setUserName("13800000000");
        AppSettings.saveUser(user);
        AddMemberActivity form = Robolectric.buildActivity(AddMemberActivity.class).setup().get();
        click(form, R.id.btn_ok);
        assertEquals(form.getString(R.string.pleseupdate), ShadowToast.getTextOfLatestToast());
        EditText name = (EditText) form.findViewById(R.id.et_name);
        name.setText("abcdefghijklmnopqrst");
        assertEquals("abcdefghijklmnop", name.getText().toString());
        name.setText("一二三四五六七八九");
        assertEquals("一二三四五六七八", name.getText().toString());
        click(form, R.id.btn_ok);
        assertEquals(form.getString(R.string.pxzcs), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /** A click, then the main looper's queue (ButterKnife's debouncing re-enables clicks there). */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
