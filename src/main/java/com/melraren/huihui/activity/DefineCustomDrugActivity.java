/*
 * Creates or edits a user-defined drug. When the intent carries a Drug, its fields prefill the
 * form and its pkSerial is kept; otherwise the form starts empty. The save button first runs
 * validateInput. Only if every required field passes does submitDrug send the name, dose, times
 * per day, remarks and unit together with pkSerial. A success code returns RESULT_OK and closes
 * the screen; a failure shows a toast and leaves the form open for correction.
 */
package com.melraren.huihui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melraren.huihui.R;
import com.melraren.huihui.entity.Drug;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils;

public class DefineCustomDrugActivity extends BaseActivity {
    private Drug drug = null;
    /**
     * Stays null when no Drug was passed in; otherwise it holds the edited drug's key, which is
     * sent with every save.
     */
    private String pkSerial = null;

    /**
     * These fields are filled by ButterKnife.bind in initViews, so they are null until
     * setContentView and that bind call have both run.
     */
    @BindView(R.id.name_et)
    EditText name_et;
    @BindView(R.id.metering_et)
    EditText metering_et;
    @BindView(R.id.time_per_day_et)
    EditText time_per_day_et;
    @BindView(R.id.remarks_et)
    EditText remarks_et;
    @BindView(R.id.unit_et)
    EditText unit_et;
    @BindView(R.id.save_tv)
    TextView save_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    private void initData() {
        Intent i = getIntent();
        // hasExtra guards the nested bundle lookup, so opening this screen without "drugInfoExtra"
        // simply means creating a new drug.
        if (i != null && i.hasExtra("drugInfoExtra")) {
            drug = (Drug) getIntent().getBundleExtra("drugInfoExtra").getSerializable("drugInfo");//获取到实例
        }
    }

    private void initViews() {

        setContentView(R.layout.activity_definecustomdrug);
        ButterKnife.bind(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.save_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    submitDrug();
                }
            }
        });

        if (drug != null) {
            pkSerial = drug.getPkSerial();
            // Empty or null values are skipped, so those fields keep whatever the layout gives
            // them.
            if (!TextUtils.isEmpty(drug.getDrugName())) {
                name_et.setText(drug.getDrugName());
            }
            if (!TextUtils.isEmpty(drug.getPerPill())) {
                metering_et.setText(drug.getPerPill());
            }
            if (!TextUtils.isEmpty(drug.getPerDay())) {
                time_per_day_et.setText(drug.getPerDay());
            }
            if (!TextUtils.isEmpty(drug.getRemark())) {
                remarks_et.setText(drug.getRemark());
            }
            if (!TextUtils.isEmpty(drug.getPerUnit())) {
                unit_et.setText(drug.getPerUnit());
            }

            // The button label shows modify when a drug was passed in and save otherwise.
            save_tv.setText(getResources().getString(R.string.drug_custom_drug_modify));
        } else {
            save_tv.setText(getResources().getString(R.string.drug_custom_drug_save));
        }
    }


    /**
     * 药品信息验证
     */
    private boolean validateInput() {
        // Checks run in a fixed order and only the first failing field's message is shown;
        // isValidate becomes true only when the last check, the unit, passes.
        boolean isValidate = false;
        // Name, dose and times per day must be non-empty. Times per day is then parsed as an int
        // and any value above 5 fails, so 6 is rejected and 5 passes.
        if (TextUtils.isEmpty(name_et.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.drug_custom_drug_name_error_tips), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(metering_et.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.drug_custom_drug_metering_error_tips), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(time_per_day_et.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.drug_custom_drug_days_error_tips), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(time_per_day_et.getText().toString()) > 5) {
            //最多5次
            Toast.makeText(this, getResources().getString(R.string.drug_custom_drug_days_error1_tips), Toast.LENGTH_SHORT).show();
        } else {
            // Remarks may be empty, so this check changes nothing; the unit is still required.
            if (TextUtils.isEmpty(remarks_et.getText().toString())) {
                // 备注可以为空
            }
            if (TextUtils.isEmpty(unit_et.getText().toString())) {
                Toast.makeText(this, getResources().getString(R.string.drug_custom_drug_unit_error_tips), Toast.LENGTH_SHORT).show();
            } else {
                isValidate = true;
            }
        }
        return isValidate;
    }


    private void submitDrug() {
        // pkSerial is null for a new drug and the existing key when editing. All fields are sent
        // as typed text, so times per day goes as the string that passed validation.
        HuihuiApi.addOrUpdateUserDrug(getActivity(), pkSerial, name_et.getText().toString(), metering_et.getText().toString(),
                time_per_day_et.getText().toString(), remarks_et.getText().toString(), unit_et.getText().toString(), new NetUtils.ResponseCallback<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        // On code "0000" the caller gets RESULT_OK and this screen closes;
                        // otherwise the server message is shown and the form stays open.
                        if (result.getCode().equals("0000")) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }

                }, ServiceResult.class);
    }
}
