/*
 * Base for the app's screens. On create it pushes itself onto ActivityStack, applies the saved
 * language, listens for "temperature_alert" broadcasts, holds a screen-dim wake lock until
 * destroy, and sets a white status bar. A broadcast records the device's mac in alarmMacCode and
 * shows a dialog if this screen is on top. onResume shows the dialog again while an alert for that
 * mac has finishAlertTime 0. Confirming the dialog stamps the finish time, stops the audio and
 * starts a countdown of the device's ring interval. When the countdown ends, every entry for that
 * mac is removed from the shared AppSettings lists.
 */
package com.melraren.huihui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.melraren.huihui.R;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.DeviceTemperatureAlert;
import com.melraren.huihui.util.ActivityStack;
import com.melraren.huihui.util.AudioPlayer;
import com.melraren.huihui.util.CommonUtils;
import com.melraren.huihui.util.StatusBarUtil;
import com.melraren.huihui.widget.YesNoDialog;

import java.util.HashMap;
import java.util.Iterator;

public class BaseActivity extends FragmentActivity {

	protected ImageView backButton;
	protected ActivityStack activityStack;
	private PowerManager powerManager = null;
	private WakeLock wakeLock = null;
	private YesNoDialog alarmDialog;
	/**
	 * Mac of the last alerted device. It stays set after the alert is confirmed; onResume checks
	 * finishAlertTime to decide whether to show the dialog again.
	 */
	private String alarmMacCode = "";
	private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("temperature_alert")){
				alarmMacCode = intent.getStringExtra("macno");
				// Each live screen registers its own receiver, so only the one on top shows the
				// dialog.
				boolean isTop = CommonUtils.isActivityTop(getApplicationContext(), getActivity());
				if(isTop && !TextUtils.isEmpty(alarmMacCode)){
					showAlarmDialog();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityStack = ActivityStack.getInstance();
		activityStack.pushActivity(this);
		applyLocale();

		IntentFilter alarmFilter = new IntentFilter();
		alarmFilter.addAction("temperature_alert");
		// Unregistered in onDestroy.
		getActivity().registerReceiver(alarmReceiver, alarmFilter);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				getActivity().getClass().getSimpleName());
		if (wakeLock != null) {
			// Not reference counted, so the single release in onDestroy frees the lock.
			wakeLock.setReferenceCounted(false);
			// Acquired without a timeout, so it is held for the whole life of the activity.
			wakeLock.acquire();
		}

		setStatusBarColor(R.color.white);
	}

	protected void setStatusBarColor(int colorResId) {
		StatusBarUtil.applyStatusBar(this, colorResId);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Any layout with an iv_back view gets a back button that finishes the screen.
		backButton = (ImageView) findViewById(R.id.iv_back);
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.initScreenSize(this);
		MobclickAgent.onResume(this);

		// 如果有正在报警的
		boolean isTop = CommonUtils.isActivityTop(getApplicationContext(), getActivity());
		if(isTop && !TextUtils.isEmpty(alarmMacCode)){
			// Several matching entries may call showAlarmDialog; its isShowing check keeps it to
			// one dialog.
			for(HashMap<String, DeviceTemperatureAlert> alert : AppSettings.deviceAlerts){
				if(alert.containsKey(alarmMacCode) && alert.get(alarmMacCode).getFinishAlertTime() == 0){
					showAlarmDialog();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The unregister is wrapped in a try because unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		activityStack.removeActivity(this);
		super.onDestroy();
		try {
			getActivity().unregisterReceiver(alarmReceiver);
		} catch (IllegalArgumentException e) {

		}
		if (wakeLock != null) {
			wakeLock.release();
		}
	}
	
	private void showAlarmDialog(){
		// A new dialog is built only when none is showing.
		if(alarmDialog == null || !alarmDialog.isShowing()){
			alarmDialog = new YesNoDialog.Builder(getActivity()).setMessage(getString(R.string.alarm_release_tips))
					.setNegativeButton(getString(R.string.alarm_release_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Each unfinished alert for this mac gets a finish time, which
									// stops onResume from showing the dialog again, and its own
									// countdown.
									for(HashMap<String, DeviceTemperatureAlert> alert : AppSettings.deviceAlerts){
										if(alert.containsKey(alarmMacCode) && alert.get(alarmMacCode).getFinishAlertTime() == 0){
											alert.get(alarmMacCode).setFinishAlertTime(System.currentTimeMillis());
											AudioPlayer.stop();
											startAlarmCountdown(alarmMacCode);
										}
									}
								}
							}).create();
			// Not cancelable, so the alert can only be cleared with the button.
			alarmDialog.setCancelable(false);
			alarmDialog.getWindow().setWindowAnimations(R.style.dialog_anim_center_style);
			alarmDialog.show();
		}
	}

	private void startAlarmCountdown(final String macCode){
		long interval = AppSettings.getRingAlertInterval(macCode);
		// The interval is a long, so the milliseconds are computed without int overflow: 5 minutes
		// gives 300000 ms. The 1 ms tick does nothing.
		CountDownTimer newTimer = new CountDownTimer(interval * 60 * 1000, 1) {
			@Override
			public void onTick(long millisUntilFinished) {
				
			}

			@Override
			public void onFinish() {
				// Iterator.remove drops entries while iterating without a
				// ConcurrentModificationException. Every map that has the mac is removed from all
				// three lists, including this timer's own reminderTimers entry.
				for(Iterator<HashMap<String, DeviceTemperatureAlert>> iter = AppSettings.deviceAlerts.iterator(); iter.hasNext();){
					if(iter.next().containsKey(macCode)){
						iter.remove();
					}
				}
				for(Iterator<HashMap<String, CountDownTimer>> iter = AppSettings.alarmTimers.iterator(); iter.hasNext();){
					if(iter.next().containsKey(macCode)){
						iter.remove();
					}
				}
				for(Iterator<HashMap<String, CountDownTimer>> iter = AppSettings.reminderTimers.iterator(); iter.hasNext();){
					if(iter.next().containsKey(macCode)){
						iter.remove();
					}
				}
			}
		};
		newTimer.start();
		HashMap<String, CountDownTimer> timerMap = new HashMap<String, CountDownTimer>();
		timerMap.put(macCode, newTimer);
		// Recorded in reminderTimers under the mac, which onFinish later removes.
		AppSettings.reminderTimers.add(timerMap);
	}

	/**
	 * Lets anonymous classes and subclasses reach the activity as an Activity.
	 */
	public Activity getActivity() {
		return this;
	}

	/**
	 * Runs in onCreate, before subclasses call setContentView, so their layouts inflate with the
	 * stored language.
	 */
	protected void applyLocale() {
		String locale = AppSettings.getLanguage();
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		config.locale = CommonUtils.getLocale(locale);
		resources.updateConfiguration(config, dm);
	}
}
