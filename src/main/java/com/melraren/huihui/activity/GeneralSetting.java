/*
 * A settings screen that sends each row to a dialog or another screen. Degree-day and language
 * rows open dialogs, while ring mode and calibration start their own activities. The back icon
 * finishes the activity. Both dialogs are created lazily on first tap and the same instance is
 * shown again later.
 */
package com.melraren.huihui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melraren.huihui.R;
import com.melraren.huihui.widget.dialog.DegreeDayDialog;
import com.melraren.huihui.widget.dialog.LanguageDialog;

public class GeneralSetting extends BaseActivity{

	private ImageView backBtn;
	
	private DegreeDayDialog degreeDayDialog;
	private LanguageDialog languageDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initData does nothing, so initViews does all the setup.
		initData();
		
		initViews();
	};


	private void initData() {

	}
	
	private void initViews() {
		// The layout must be set before any findViewById call below, or those lookups find
		// nothing.
		setContentView(R.layout.activity_general_setting);
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.layout_degreeday).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDegreeDayDialog();
			}
		});

		findViewById(R.id.layout_ringtype).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRingMode();
			}
		});

		findViewById(R.id.layout_language).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLanguageDialog();
			}
		});

		findViewById(R.id.layout_calibra).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCalibrator();
			}
		});
	}

	/**
	 * 打开标定界面
	 */
	private void openCalibrator() {

		startActivity(new Intent(this, CalibratorActivity.class));
	}

	/**
	 * 显示度日设置的对话框
	 */
	private void showDegreeDayDialog() {
		// Built once and kept, so later taps reshow the same dialog instance with whatever state
		// it holds.
		if (degreeDayDialog == null) {
			degreeDayDialog = new DegreeDayDialog(getActivity());
			degreeDayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});
			// The animation style is set only at creation, which is enough because the instance is
			// reused.
			degreeDayDialog.getWindow().setWindowAnimations(R.style.dialog_anim_center_style);
		}
		degreeDayDialog.show();
	}

	/**
	 * 打开闹铃模式界面
	 */
	private void openRingMode() {
		// Starts the screen the same way as openCalibrator, only with setClass.
		Intent intent = new Intent();
		intent.setClass(getActivity(), RingModeActivity.class);
		startActivity(intent);
	}

	/**
	 * 显示语言选择的对话框
	 */
	private void showLanguageDialog() {
		// Same lazy create-once pattern as the degree-day dialog.
		if (languageDialog == null) {
			languageDialog = new LanguageDialog(getActivity());
			languageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});
			languageDialog.getWindow().setWindowAnimations(R.style.dialog_anim_center_style);
		}
		languageDialog.show();
	}
}
