/*
 * Checks the checks the medicine screens run before saving. The custom drug form is filled step by
 * step, and each save must show the toast for the first field that is still wrong. The medication
 * confirmation screen opens with the time set to now; its picker popup is moved on the year wheel
 * by raw touch drags. A take time in the future is refused with a toast and the shown time is
 * kept; a time in the past replaces it. pickTime and drag stay package-visible so that other tests
 * can reuse them.
 */
package com.melraren.huihui.medicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.melraren.huihui.R;
import com.melraren.huihui.activity.ConfirmationMedicationActivity;
import com.melraren.huihui.activity.DefineCustomDrugActivity;
import com.melraren.huihui.entity.Medicine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The rules the medicine screens check before they send anything. */
@RunWith(RobolectricTestRunner.class)
public class MedicineRulesTest {

    @Test
    public void customDrugFormChecksEachFieldInTurn() {
        Activity form = Robolectric.buildActivity(DefineCustomDrugActivity.class).setup().get();
        // Each row holds name, metering, times per day, remarks and unit, then the expected toast.
        // Six times per day is refused while five passes, and the empty remarks never cause an
        // error.
        String[][] steps = {
                {"", "", "", "", "", form.getString(R.string.drug_custom_drug_name_error_tips)},
                {"Aspirin", "", "", "", "", form.getString(R.string.drug_custom_drug_metering_error_tips)},
                {"Aspirin", "1", "", "", "", form.getString(R.string.drug_custom_drug_days_error_tips)},
                {"Aspirin", "1", "6", "", "", form.getString(R.string.drug_custom_drug_days_error1_tips)},
                {"Aspirin", "1", "5", "", "", form.getString(R.string.drug_custom_drug_unit_error_tips)},
        };
        int[] fields = {R.id.name_et, R.id.metering_et, R.id.time_per_day_et, R.id.remarks_et, R.id.unit_et};
        for (String[] step : steps) {
            for (int i = 0; i < fields.length; i++) {
                ((EditText) form.findViewById(fields[i])).setText(step[i]);
            }
            // The save toast names the first failing field, so each row fixes one more field than
            // the row before.
            form.findViewById(R.id.save_rl).performClick();
            assertEquals(step[5], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aTakeTimeInTheFutureIsRefusedAndOneInThePastKept() throws Exception {
        Medicine medicine = new Medicine();
        medicine.setDrugName("Aspirin");
        medicine.setPerPill("2");
        medicine.setPerUnit("pills");
        Bundle extras = new Bundle();
        extras.putSerializable("drugConfirmationInfo", medicine);
        Intent intent = new Intent().putExtra("drugConfirmationInfoExtra", extras);
        Activity screen = Robolectric.buildActivity(ConfirmationMedicationActivity.class, intent).setup().get();
        TextView time = (TextView) screen.findViewById(R.id.confirmation_time_tv);
        String now = time.getText().toString();
        // The confirmation time starts as the current minute.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime()), now);
        // The name is followed by the dose and the unit inside full-width parentheses.
        assertEquals("Aspirin（2pills）", ((TextView) screen.findViewById(R.id.drug_name_tv)).getText().toString());

        // One row up on the year wheel moves to next year, which is in the future.
        View picker = pickTime(screen, 1);
        picker.findViewById(R.id.ok_tv).performClick();
        assertEquals(screen.getString(R.string.drug_confirmation_error_tips), ShadowToast.getTextOfLatestToast());
        // The refused time leaves the shown text unchanged.
        assertEquals(now, time.getText().toString());

        // After the reset, a null latest toast means the second confirmation showed no toast at
        // all.
        ShadowToast.reset();
        picker = pickTime(screen, -2); // the wheel still stands on next year
        picker.findViewById(R.id.ok_tv).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        Calendar lastYear = Calendar.getInstance();
        lastYear.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(now));
        lastYear.add(Calendar.YEAR, -1);
        // The accepted time is the starting minute moved back one year.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(lastYear.getTime()), time.getText().toString());
    }

    /** Opens the time picker and moves its year wheel by the given number of rows. */
    static View pickTime(Activity screen, int years) {
        screen.findViewById(R.id.rl2).performClick();
        // The picker opens as a popup window, found as the latest one the application shadow
        // recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        drag((AbstractWheel) content.findViewById(R.id.year_wv), years);
        return content;
    }

    /**
     * Drags a wheel up by the given number of rows (down for a negative number). No rows is no
     * drag: a touch that does not move is a tap, and a tap moves the wheel to the row tapped.
     */
    static void drag(AbstractWheel wheel, int rows) {
        // Lays out the popup first, so the wheel's height and child count are known.
        shadowOf(Looper.getMainLooper()).idle();
        if (rows == 0) {
            return;
        }
        // The row height is the wheel's height split over its children, at least 1 px; for example
        // 400 px over 5 children gives 80 px.
        int row = Math.max(1, wheel.getHeight() / wheel.getChildCount());
        long t = SystemClock.uptimeMillis();
        // The drag starts ten rows down, so an upward drag of a few rows still ends inside the
        // wheel.
        float y = row * 10;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // The finger lifts rows × row pixels higher: rows 1 with 80 px rows goes from y 800 to
        // 720, and a negative count moves it down instead.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y - rows * row, 0));
    }
}
