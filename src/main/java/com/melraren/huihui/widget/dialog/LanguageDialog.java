/*
 * A language picker dialog. It opens with the stored language checked. A change saves the new
 * language and starts MainActivity on a cleared task.
 */
package com.melraren.huihui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.melraren.huihui.R;
import com.melraren.huihui.activity.MainActivity;
import com.melraren.huihui.config.AppSettings;

/**
 * Chooses the app's language ("zh" or "en"). A new choice is saved and the screens are opened
 * again from the main screen, so each one applies it.
 */
public class LanguageDialog extends Dialog {

    public LanguageDialog(Context context) {
        super(context, R.style.select_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_language);
        RadioGroup group = (RadioGroup) findViewById(R.id.lang_rg);
        // Any stored value other than "zh", null included, shows English as checked.
        group.check("zh".equals(AppSettings.getLanguage()) ? R.id.rb_zh : R.id.rb_en);
        // The listener is added after check(), so setting the initial selection does not restart
        // the app.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                AppSettings.setLanguage(checkedId == R.id.rb_zh ? "zh" : "en");
                dismiss();
                Intent intent = new Intent(getContext(), MainActivity.class);
                // NEW_TASK lets a non-activity context start the activity. CLEAR_TASK finishes
                // every existing screen, so none of them keeps the old language.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getContext().startActivity(intent);
            }
        });
    }
}
