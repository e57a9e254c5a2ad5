/*
 * Lets the user confirm that a dose of a medicine was taken, and when, then records it on the
 * server. The Medicine comes in through the intent, and its name and per-dose amount are shown.
 * selectedTime starts at the current minute. A popup picker can replace selectedTime with any
 * moment not in the future. The confirm button sends the medicine's serials with selectedTime and,
 * on a success code, returns RESULT_OK and closes.
 */
package com.melraren.huihui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melraren.huihui.R;
import com.melraren.huihui.entity.Medicine;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils;
import com.melraren.huihui.widget.dialog.TimePickerPopup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ConfirmationMedicationActivity extends BaseActivity {
    /**
     * Created on the first picker request and reused afterwards, so its listeners are replaced
     * each time it is shown.
     */
    private TimePickerPopup timePicker;
    private Medicine medicine;
    private TextView drugNameView;
    private TextView timeView;
    /**
     * Kept in the "yyyy-MM-dd HH:mm" pattern; this exact text is what confirmMedication sends.
     */
    private String selectedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs first so that medicine and selectedTime exist when initViews fills the
        // text views.
        initData();
        initViews();
    }

    private void initData() {
        if (getIntent() != null) {
            // The Medicine is nested: a bundle under "drugConfirmationInfoExtra" holds it under
            // "drugConfirmationInfo".
            medicine = (Medicine) getIntent().getBundleExtra("drugConfirmationInfoExtra")
                    .getSerializable("drugConfirmationInfo");//获取到实例
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        selectedTime = formatter.format(curDate);
    }

    private void initViews() {
        setContentView(R.layout.activity_confirmation_medication);
        drugNameView = (TextView) findViewById(R.id.drug_name_tv);
        timeView = (TextView) findViewById(R.id.confirmation_time_tv);

        findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        findViewById(R.id.rl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });


        findViewById(R.id.ok_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmMedication();
            }
        });

        //药品名称(每次服药数量 每次服药单位)
        //确认用药时间=当前时间
        if (medicine != null) {
            // Shows the name followed by the per-dose quantity and unit in full-width parentheses,
            // with no space between them; a quantity of 2 gives name（2unit）.
            drugNameView.setText(medicine.getDrugName() + "（" + medicine.getPerPill() + medicine.getPerUnit() + "）");
            timeView.setText(selectedTime);
        }
    }


    private void showTimePicker() {
        // This if guards only the construction; showing the popup and setting its listeners happen
        // on every call.
        if (timePicker == null)

            timePicker = new TimePickerPopup(getActivity(), 0);
        timePicker.showAtLocation((View) getActivity().findViewById(R.id.rootview),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        timePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复透明度，使变暗的背景复原
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        timePicker.setOnTimeSelectedListener(new TimePickerPopup.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int year, int month, int day, int hour, int minute) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // Seconds and milliseconds keep their values from this moment, so picking the
                // current minute gives a time no later than now, and it is accepted.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                // The picker month is treated as 1-based: month 3 becomes Calendar value 2, which
                // is March.
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DATE, day);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                //如果所选时间大于当前时间
                if (System.currentTimeMillis() < calendar.getTimeInMillis()) {
                    Toast.makeText(ConfirmationMedicationActivity.this, getString(R.string.drug_confirmation_error_tips), Toast.LENGTH_SHORT).show();
                } else {
                    selectedTime = format.format(calendar.getTimeInMillis());
                }
                timeView.setText(selectedTime);
            }


        });


        //改变透明度，使背景变暗
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.6f; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    private void confirmMedication() {
        // Sends the drug, member and task serials from the passed-in Medicine together with
        // selectedTime, and parses the reply as ServiceResult.
        HuihuiApi.addMemberDrugRecord(getActivity(), medicine.getDrugSerial(), medicine.getMemberSerial(), medicine.getUserDrugTaskPKSerial(), selectedTime, new NetUtils.ResponseCallback<ServiceResult>() {

            @Override
            public void onSuccess(ServiceResult result) {
                // Only code "0000" counts as success: the caller gets RESULT_OK and this screen
                // closes. Any other code shows the server message and leaves the screen open.
                if (result.getCode().equals("0000")) {
                    Toast.makeText(ConfirmationMedicationActivity.this, getString(R.string.drug_confirmation_ok_tips), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(ConfirmationMedicationActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(ConfirmationMedicationActivity.this, error, Toast.LENGTH_SHORT).show();
            }

        }, ServiceResult.class);
    }
}
