/*
 * Screen for one device's alarm temperature and repeat interval, picked on two sliders and keyed
 * by the "macCode" extra. Slider positions start from the values in AppSettings. Leaving through
 * the title button or the back key calls saveSettings. That method sends both values with
 * HuihuiApi.updateEquipment, stores them locally only when the response code is "0000", and closes
 * the screen without waiting for the response.
 */
package com.melraren.huihui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melraren.huihui.R;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils;
import com.melraren.huihui.widget.MySeekBar;

public class AlarmSettingActivity extends BaseActivity {
	private ImageView ivLeft;
	private TextView titleView;

	/**
	 * Device key read from the "macCode" extra; it picks both the stored settings and the device
	 * updated on save.
	 */
	private String macCode = "";
	/**
	 * Interval in minutes when the screen opened, compared on save to decide whether timers are
	 * cleared.
	 */
	private int oldTime = 0;
	/**
	 * min is the lowest alarm temperature and stepsPerDegree is the number of slider steps per degree.
	 * progress = (temp - 34) * 10, so 37.5 gives 35, and 42.9 at the top gives 89.
	 */
	private int min = 34;
	private int stepsPerDegree = 10;

	@BindView(R.id.mb_wendu)
	MySeekBar mbWendu;
	@BindView(R.id.mb_fenzhong)
	MySeekBar mbFenzhong;
	@BindView(R.id.tv_start)
	TextView tvStart;
	@BindView(R.id.tv_end)
	TextView tvEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		macCode = getIntent().getStringExtra("macCode");
		setContentView(R.layout.activity_alarm_setting);
		ButterKnife.bind(this);
		initTitleBar();
		initData();
	}

	private void initData() {
		oldTime = AppSettings.getRingAlertInterval(macCode);
		// Labels for the two ends of the temperature slider, 34 and 42.9.
		tvStart.setText(AppSettings.formatTemperatureRounded(min));
		tvEnd.setText(AppSettings.formatTemperatureRounded(42.9f));
		mbWendu.setIswendu(true);
		// Rounded to the nearest step, so float error does not read one step low.
		mbWendu.setProgress(Math.round((AppSettings.getRingAlertTemperature(macCode) - min) * stepsPerDegree));
		// Interval progress is minutes minus one, so 1 minute is progress 0 and 5 minutes is 4;
		// saving adds the one back.
		mbFenzhong.setProgress(AppSettings.getRingAlertInterval(macCode) - 1);

		// Both slider listeners do nothing; the values are read only when saving.
		mbWendu.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		mbFenzhong.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
	}

	private void initTitleBar() {
		ivLeft = (ImageView) findViewById(R.id.iv_left);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettings();
			}
		});
		titleView = (TextView) findViewById(R.id.tv_center);
		titleView.setText(getString(R.string.bjset));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the default handling does not close the screen; saveSettings closes
		// it after sending.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			saveSettings();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The float cast keeps the tenths: progress 35 sends "37.5", where integer division would send
	 * 37.0. The interval is sent as progress plus one.
	 */
	private void saveSettings() {
		HuihuiApi.updateEquipment(
				getApplicationContext(),
				macCode,
				String.valueOf(min + ((float) mbWendu.getProgress() / stepsPerDegree)),
				String.valueOf(mbFenzhong.getProgress() + 1),
				new NetUtils.ResponseCallback<ServiceResult>() {

					@Override
					public void onSuccess(ServiceResult data) {
						if (data.getCode().equals("0000")) {
							AppSettings.setRingAlertTemperature(macCode,
									((float) mbWendu.getProgress() / stepsPerDegree) + min);
							AppSettings.setRingAlertInterval(macCode,
									mbFenzhong.getProgress() + 1);

							// Timers are cleared only when the saved interval differs from the one
							// loaded at open.
							if (oldTime != mbFenzhong.getProgress() + 1) {
								AppSettings.clearTimers();
							}
						} else {
							Toast.makeText(getActivity(), data.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(String failure) {
						Toast.makeText(getActivity(), failure,
								Toast.LENGTH_SHORT).show();
					}
				}, ServiceResult.class);
		// Runs right after the request is issued. The callback still runs later and reads the
		// sliders then.
		finish();
	}

}
