/*
 * Shows a confirm dialog through one shared instance: the message, a cancel button and a confirm
 * button, with a centred animation. Cancel only dismisses. Confirm dismisses and then calls the
 * listener, so the listener runs once the dialog is already closing. The instance holds no state,
 * so every caller can reuse it.
 */
package com.melraren.huihui.widget;

import android.app.Activity;
import android.content.DialogInterface;

import com.melraren.huihui.R;

/**
 * Asks a yes/no question in a YesNoDialog and calls the listener on yes. As in the app's other
 * YesNoDialogs, the negative slot carries the confirm button.
 */
public class ConfirmDialog {

    private static final ConfirmDialog instance = new ConfirmDialog();

    public static ConfirmDialog getInstance() {
        return instance;
    }

    public void show(Activity activity, String message, final OnConfirmListener listener) {
        YesNoDialog dialog = new YesNoDialog.Builder(activity).setMessage(message)
                .setPositiveButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the dialog without calling the listener.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The listener must not be null. Confirm calls it with no null check.
                        listener.onConfirm();
                    }
                }).create();
        // Set before show, so the dialog opens with the centred animation.
        dialog.getWindow().setWindowAnimations(R.style.dialog_anim_center_style);
        dialog.show();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
