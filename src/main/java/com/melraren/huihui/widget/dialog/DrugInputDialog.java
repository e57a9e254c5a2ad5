/*
 * A one-field dialog for a drug name. setName seeds the text before the dialog shows, and either
 * button closes it and reports the trimmed text along with a result code.
 */
package com.melraren.huihui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melraren.huihui.R;

/**
 * Asks for a drug name. OK hands the name on with result 1, cancel with result 0.
 */
public class DrugInputDialog extends Dialog {
    private EditText nameEdit;
    /**
     * The seed text is kept apart from the field because the field exists only after onCreate.
     */
    private String name;
    /**
     * May be null, and the dialog then closes without a report.
     */
    private OnDrugInputListener listener;

    public DrugInputDialog(Context context) {
        super(context, R.style.select_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_drug_input);
        nameEdit = (EditText) findViewById(R.id.name_et);
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(1);
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(0);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each show starts from the name last given to setName.
        nameEdit.setText(name);
    }

    private void close(int result) {
        // The dialog is closed before the callback runs. The field still holds its text, so it can
        // be read after dismiss.
        dismiss();
        if (listener != null) {
            // Cancel also reports the trimmed text, and only result tells the two buttons apart.
            listener.onDrugInputResult(result, nameEdit.getText().toString().trim());
        }
    }

    public void setName(String name) {
        // Can be called before the first show, since only onStart reads it. A null name leaves the
        // field empty.
        this.name = name;
    }

    public void setOnDrugInputListener(OnDrugInputListener listener) {
        this.listener = listener;
    }

    public interface OnDrugInputListener {
        void onDrugInputResult(int result, String name);
    }
}
