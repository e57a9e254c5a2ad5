/*
 * Edits the calibration offset in a local integer and writes it to AppSettings only when save is
 * pressed. Plus and minus step by one tenth, clear resets to zero, and leaving without saving
 * discards the change. The offset is shown in the chosen unit but is always stored in ℃.
 */
package com.melraren.huihui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melraren.huihui.R;
import com.melraren.huihui.config.AppSettings;

/**
 * 标定: sets the offset that BluetoothIBService adds to every reading, in steps of 0.1 ℃.
 */
public class CalibratorActivity extends BaseActivity implements View.OnClickListener {
    private TextView valueView;
    /**
     * The offset in tenths of a degree Celsius, so repeated steps stay exact.
     */
    private int tenths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibrator);
        ((TextView) findViewById(R.id.tv_center)).setText(getString(R.string.setting_calibrator));
        ((TextView) findViewById(R.id.tv_fuhao)).setText(AppSettings.getDegreeUnit() == 0 ? "℃" : "℉");
        valueView = (TextView) findViewById(R.id.tv_wendu);
        // Example: a saved 0.3f becomes 3. Rounding keeps a float such as 0.29999 from truncating
        // to 2.
        tenths = Math.round(AppSettings.getSaveCalibra() * 10);
        findViewById(R.id.iv_jia).setOnClickListener(this);
        findViewById(R.id.iv_jian).setOnClickListener(this);
        findViewById(R.id.save_clear).setOnClickListener(this);
        findViewById(R.id.save_bt).setOnClickListener(this);
        showOffset();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_jia:
                tenths++;
                break;
            case R.id.iv_jian:
                tenths--;
                break;
            case R.id.save_clear:
                tenths = 0;
                break;
            case R.id.save_bt:
                // Converts back to degrees, so 3 tenths is stored as 0.3f.
                AppSettings.setSaveCalibra(tenths / 10f);
                Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                finish();
                // Returns early to skip showOffset, since the screen is closing.
                return;
        }
        showOffset();
    }

    /**
     * Example in ℉ mode: 5 tenths shows +0.9 (5 × 0.18), while the stored value stays in ℃.
     */
    private void showOffset() {
        // A difference of 1 ℃ is 1.8 ℉.
        valueView.setText(String.format("%+.1f", AppSettings.getDegreeUnit() == 0 ? tenths / 10f : tenths * 0.18f));
    }
}
