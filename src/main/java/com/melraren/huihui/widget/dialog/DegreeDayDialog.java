/*
 * A unit picker dialog. It opens with the stored unit checked, and a change saves the new unit
 * through AppSettings and closes the dialog.
 */
package com.melraren.huihui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.melraren.huihui.R;
import com.melraren.huihui.config.AppSettings;

/**
 * Chooses the temperature unit: ℃ (0) or ℉ (1), saved at once.
 */
public class DegreeDayDialog extends Dialog {

    public DegreeDayDialog(Context context) {
        super(context, R.style.select_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_degreeday);
        RadioGroup group = (RadioGroup) findViewById(R.id.degreeday_rg);
        // Any stored value other than 0 shows ℉ as checked.
        group.check(AppSettings.getDegreeUnit() == 0 ? R.id.rb_celsius : R.id.rb_fahrenheit);
        // The listener is added after check(), so setting the initial selection neither saves nor
        // closes anything.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                AppSettings.setDegreeUnit(checkedId == R.id.rb_celsius ? 0 : 1);
                // Tapping the button that is already checked is not a change, so the dialog stays
                // open.
                dismiss();
            }
        });
    }
}
