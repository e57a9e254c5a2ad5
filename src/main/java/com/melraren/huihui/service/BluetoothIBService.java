/*
 * Runs a bound Android service that repeatedly scans for BLE advertisements from devices whose
 * names start with "TST" and decodes temperature, battery and timing from their manufacturer
 * bytes. Readings are checked against alert thresholds and broadcast to a widget. They are then
 * either buffered on the shared DeviceInfoBean for a per-minute average, or written directly to
 * TemperatureDatabase when they are late. start() must follow initialize(), or it calls initialize
 * itself when no adapter is held. Its timers cycle the scan and flush the averages every 60 s.
 * Alerts use the shared lists in AppSettings as a per-device lock: an entry blocks repeat alerts
 * until a chain of timers removes it. For each bound device seen, the service also advertises a
 * service UUID built from its serial and packet counter.
 */
package com.melraren.huihui.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import com.melraren.huihui.MApplication;
import com.melraren.huihui.R;
import com.melraren.huihui.config.AppConstants;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.db.TemperatureDatabase;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.entity.DeviceTemperatureAlert;
import com.melraren.huihui.util.AudioPlayer;
import com.melraren.huihui.util.CommonUtils;
import com.melraren.huihui.util.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 扫描蓝牙温度设备广播的服务
 */
public class BluetoothIBService extends Service {
	private static final String TAG = "BluetoothIBService";

	/**
	 * Set lazily by initialize and cleared by release; a null adapter makes every scan call a
	 * no-op.
	 */
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;

	/**
	 * Used only on API 21 and above; older releases scan through leScanCallback instead.
	 */
	BluetoothLeScanner scanner;
	ScanCallback scanCallback;

	private CountDownTimer keepAliveTimer;
	private CountDownTimer scanTimer;

	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BluetoothIBService getService() {
			return BluetoothIBService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Clears the references only when both are set, so later scan calls do nothing until
	 * initialize runs again.
	 */
	public void release() {
		if (bluetoothManager != null && bluetoothAdapter != null) {
			bluetoothManager = null;
			bluetoothAdapter = null;
		}
	}

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 *
	 * @return Return true if the initialization is successful.
	 */
	@SuppressLint("NewApi")
	public boolean initialize() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		// The adapter is fetched again on every call, even when the manager was already cached.
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 21 & above
			scanner = bluetoothAdapter.getBluetoothLeScanner();
			scanCallback = new ScanCallback() {
				@Override
				public void onScanResult(int callbackType, ScanResult result) {
					super.onScanResult(callbackType, result);

					// The raw scan record bytes go to the same onDeviceFound path that the pre-21
					// callback uses.
					onDeviceFound(result.getDevice(), result.getScanRecord().getBytes());
				}
			};
		}

		boolean advertisingSupported = checkAdvertisingSupport();

		// Advertising setup needs the advertiser that checkAdvertisingSupport stores as a side
		// effect.
		if (advertisingSupported) {
			advertiseCallback = new AdvertiseCallback() {
				@Override
				public void onStartSuccess(AdvertiseSettings settingsInEffect) {
					super.onStartSuccess(settingsInEffect);
				}

				@Override
				public void onStartFailure(int errorCode) {
					super.onStartFailure(errorCode);
				}
			};

			advertiseSettingsBuilder = new AdvertiseSettings.Builder();

			// 设置广播模式
			advertiseSettingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);

			// 设置可连接
			advertiseSettingsBuilder.setConnectable(true);

			// 广播超时时间 单位:毫秒
			advertiseSettingsBuilder.setTimeout(0);

			// 设置发射功率
			advertiseSettingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
		} else {
			// The scan callback is already built at this point, so scanning still works even
			// though the result is false; start ignores the result.
			return false;
		}

		return true;
	}

	@SuppressLint("NewApi")
	public void start() {
		// initialise bluetooth
		if (bluetoothAdapter == null)
			initialize();

		this.startScan();


		// Runs every 60 s. onDeviceFound refreshes lastScanResultTime, so "bluetooth_enable" goes out only
		// after 120 s with no scan result at all, then at most once per 120 s. A value of 0
		// (nothing ever seen) sends nothing.
		keepAliveTimer = new CountDownTimer(Long.MAX_VALUE, 60000L) {
			public void onTick(long millisUntilFinished) {

				BluetoothIBService.this.uploadTemperatures();
				if (System.currentTimeMillis() - CommonUtils.lastScanResultTime >= 120000 && CommonUtils.lastScanResultTime != 0) {
					CommonUtils.lastScanResultTime = System.currentTimeMillis();

					Intent intent_server = new Intent();
					intent_server.setAction("bluetooth_enable");
					BluetoothIBService.this.sendBroadcast(intent_server);
				}
			}

			public void onFinish() {
			}
		}.start();

		// stop scanning, restart after 3000msec
		scanTimer = new CountDownTimer(Long.MAX_VALUE, 18000L) {
			public void onTick(long millisUntilFinished) {

				BluetoothIBService.this.stopScan();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// scanTimer is null once the service is destroyed: no scan starts then.
						if (BluetoothIBService.this.scanTimer != null)
							BluetoothIBService.this.startScan();
					}
				}, 3000);

			}

			public void onFinish() {
			}
		}.start();

	}

	@SuppressLint("NewApi")
	public void startScan() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			if (bluetoothAdapter != null && scanner != null && bluetoothAdapter.isEnabled()) {
				// A null filter list reports every nearby BLE device; all filtering happens in
				// onDeviceFound.
				scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build(), scanCallback);
			}
		} else {

			if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.startLeScan(leScanCallback);
			}

		}

	}

	public void stopScan() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			if (bluetoothAdapter != null && scanner != null && bluetoothAdapter.isEnabled()) {
				scanner.stopScan(scanCallback);
			}
		} else {

			if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.stopLeScan(leScanCallback);
			}
		}

	}

	@Override
	@SuppressLint("NewApi")
	public void onDestroy() {
		super.onDestroy();

		// Stops scanning and advertising first, then cancels both timers, so no further tick can
		// restart anything.
		this.stopScan();
		this.stopAdvertising();

		if (keepAliveTimer != null) {
			keepAliveTimer.cancel();
			keepAliveTimer = null;
		}

		if (scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}
	}

	private void uploadTemperatures() {

		// Flushes the samples that parseAdvertisement buffered since the last tick, one database
		// row per bound device.
		for (Map.Entry<String, DeviceInfoBean> entry : MApplication.getInstance().getDeviceMap().entrySet()) {
			DeviceInfoBean deviceObj = entry.getValue();
			List<DeviceInfoBean.DataInfo> dataInfoList = deviceObj.getDataInfoList();

			if (deviceObj.isBind() && dataInfoList.size() > 0) {
				float temperatureAll = 0;
				long updateTime = 0;
				for (DeviceInfoBean.DataInfo dataInfo : dataInfoList) {
					// BigDecimal addition avoids float rounding drift in the running sum. For
					// example, 36.5 + 36.7 gives 73.2 before the division.
					BigDecimal totalDecimal = BigDecimal.valueOf(temperatureAll);
					BigDecimal sampleDecimal = BigDecimal.valueOf(dataInfo.getTemperature());
					temperatureAll = totalDecimal.add(sampleDecimal).floatValue();
					if (updateTime == 0) {
						updateTime = dataInfo.getUpdateTime();
					} else {
						// This is a running pairwise average, not a mean: times 100, 200 and 300
						// give 150, then 225.
						updateTime = (updateTime + dataInfo.getUpdateTime()) / 2;
					}
				}

				float aveTemperature = temperatureAll / dataInfoList.size();
				String temperature = CommonUtils.formatOneDecimal(aveTemperature);
				TemperatureDatabase.getInstance().insertTemperature(deviceObj.getMacCode(), temperature, deviceObj.getMemberSerial(), updateTime);
				// Replacing the list empties the buffer, so each sample is stored only once.
				deviceObj.setDataInfoList(new ArrayList<DeviceInfoBean.DataInfo>());
			}
		}
	}

	/**
	 * Returns null for null or empty input; otherwise gives two lowercase hex digits per byte,
	 * e.g. {0x0A, 0xFF} becomes "0aff".
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		String retHexstr = null;
		int iSize = 2;

		if (bytes != null && bytes.length > 0) {
			for (int i = 0; i < bytes.length; i++) {

				String hex = Integer.toHexString(bytes[i] & 0xff);

				if (hex.length() < iSize) {
					sb.append(0);
				}
				sb.append(hex);
			}

			retHexstr = sb.toString();
		}

		return retHexstr;
	}

	public void parseAdvertisement(byte[] scanRecord, DeviceInfoBean deviceBean) {
		// The record needs at least 16 bytes, because details covers scanRecord[9..15].
		if (scanRecord == null || scanRecord.length < DETAIL_START + DETAIL_LENGTH_DISCARD) {
			return;
		}
		byte[] details = new byte[DETAIL_LENGTH_DISCARD];
		System.arraycopy(scanRecord, DETAIL_START, details, 0,
				DETAIL_LENGTH_DISCARD);

		// details[0] must equal 10; details[1] selects the packet kind, details[2..3] hold a
		// big-endian counter, details[4] the temperature, details[5] the battery and details[6] a
		// value stored with setShiwen.
		if ((details[AD_RECORD_ID] & 0xff) == AD_RECORD_ID_MANU) {
			// time of this packet
			long packetTime = 0;

			// Marker 0 or 96 is a current packet: its counter and the local time become the
			// reference for dating the other packets.
			if (((details[AD_MANUFACTURER_DATA_COMPANY_START] & 0xff) == 0) || ((details[AD_MANUFACTURER_DATA_COMPANY_START] & 0xff) == 96)) {
				// new sequence
				deviceBean.setZctimeCount(((details[AD_MANUFACTURER_DATA_COMPANY_START + 1] & 0xff) * 256) + (details[AD_MANUFACTURER_DATA_COMPANY_START + 2] & 0xff));

				packetTime = System.currentTimeMillis();

				deviceBean.setZcupdateTime(packetTime);

				float shiwen = 0;
				if ((details[AD_MANUFACTURER_DATA_COMPANY_START + 5] & 0xff) == 12) {
					shiwen = 0.0f;
					deviceBean.setShiwen(shiwen);
				} else {
					// For example, a byte of 180 gives (180 + 70) / 10 = 25.0.
					shiwen = ((details[AD_MANUFACTURER_DATA_COMPANY_START + 5] & 0xff) + 70) / 10.0f;
					deviceBean.setShiwen(shiwen);
				}
			} else {
				// earlier packet: derive its time from the packet counter (5 s per count)
				int packetCounter = ((details[AD_MANUFACTURER_DATA_COMPANY_START + 1] & 0xff) * 256) + (details[AD_MANUFACTURER_DATA_COMPANY_START + 2] & 0xff);
				// Each counter step is 5 s. With a stored count of 300 and a packet counter of
				// 288, the packet is dated 60 s before the stored reference time.
				packetTime = deviceBean.getZcupdateTime() - (((deviceBean.getZctimeCount() - packetCounter) * 5L) * 1000L);
			}

			float temp = 0;
			int gaoOrlow = 0; // 0是正常温度,1表示是高温,2表示是低温
			if (((details[AD_MANUFACTURER_DATA_COMPANY_START + 3] & 0xff) == 0)) {
				gaoOrlow = 2;
				temp = 0;
			} else if (((details[AD_MANUFACTURER_DATA_COMPANY_START + 3] & 0xff) == 192)) {
				gaoOrlow = 1;
			} else {
				try {
					// The high nibble is added to 31 and the low nibble becomes the tenths digit.
					// The stored calibration offset is then added exactly through BigDecimal.
					int wholeOffset = ((details[AD_MANUFACTURER_DATA_COMPANY_START + 3] & 0xff) / 16);
					int tenthsDigit = (details[AD_MANUFACTURER_DATA_COMPANY_START + 3] & 0xff) % 16;

					// 31 + wholeOffset is added as ints before the concatenation, e.g. 0x57 gives "36.7".
					String readingText = 31 + wholeOffset + "." + tenthsDigit;
					float reading = Float.parseFloat(readingText);
					BigDecimal readingDecimal = new BigDecimal(Float.toString(reading));
					BigDecimal calibrationDecimal = new BigDecimal(Float.toString(AppSettings.getSaveCalibra()));
					temp = readingDecimal.add(calibrationDecimal).floatValue();
				} catch (Exception e) {
					// A reading that cannot be parsed is flagged as high, like byte 192.
					gaoOrlow = 1;
				}

			}

			int battery = (details[AD_MANUFACTURER_DATA_COMPANY_START + 4] & 0xff);
			deviceBean.setUpdateTime(System.currentTimeMillis());
			deviceBean.setGaoOrlow(gaoOrlow);
			int realBattery;
			// For example, a byte of 20 gives 66; a byte of 22 gives 72, which is raised to 100,
			// as is any byte of 30 or more.
			if (battery >= 30) {
				realBattery = 100;
			} else {
				realBattery = (int) (battery * 3.3);
				if (realBattery > 70) {
					realBattery = 100;
				}
			}
			deviceBean.setBattery(realBattery);

			// Only current packets can raise alerts. A high flag is compared as 100 so it is
			// checked against the threshold despite having no decoded value.
			if ((details[AD_MANUFACTURER_DATA_COMPANY_START] & 0xff) == 0 || (details[AD_MANUFACTURER_DATA_COMPANY_START] & 0xff) == 96) {
				if (gaoOrlow == 1) {
					temp = 100;
				}
				checkAlert(temp, deviceBean);
			}

			if (gaoOrlow == 1 || gaoOrlow == 2) {

				// A flagged reading is shown as 0 and is never stored.
				deviceBean.setTemperature(0f);
				this.sendWidgetUpdate(deviceBean);

			} else {
				deviceBean.setTemperature(temp);
				// Readings of 43 and above or below 32 only update the widget; only the range in
				// between is recorded.
				if (temp >= 43 || temp < 32) {
					this.sendWidgetUpdate(deviceBean);
				} else {
					this.sendWidgetUpdate(deviceBean);
					// Current packets, and late packets from the same wall-clock minute, are
					// buffered for the next 60 s average.
					if (((details[AD_MANUFACTURER_DATA_COMPANY_START] & 0xff) == 0) || ((details[AD_MANUFACTURER_DATA_COMPANY_START] & 0xff) == 96)
							|| TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()) == TimeUnit.MILLISECONDS.toMinutes(packetTime)) {

						List<DeviceInfoBean.DataInfo> dataInfoList = deviceBean.getDataInfoList();
						DeviceInfoBean.DataInfo dataInfo = new DeviceInfoBean.DataInfo();
						dataInfo.setTemperature(temp);
						dataInfo.setUpdateTime(packetTime);
						dataInfo.setBattery(realBattery);
						dataInfoList.add(dataInfo);
						deviceBean.setDataInfoList(dataInfoList);
					} else {
						// 只补充24小时以内的数据
						if (System.currentTimeMillis() - packetTime <= 24 * 60 * 60 * 1000) {
							// Older packets skip the average and are written one by one with their
							// derived time.
							TemperatureDatabase.getInstance().insertTemperatureWithLog(deviceBean.getMacCode(), temp + "", deviceBean.getMemberSerial(), packetTime);
						}
					}
				}
			}
		}
	}

	private void sendWidgetUpdate(DeviceInfoBean deviceBean) {
		Intent intent_widget = new Intent();
		intent_widget.setAction("com.melraren.huihui.appWidgetUpdate");
		Bundle extras = new Bundle();
		// The whole bean goes into the broadcast as a Serializable extra.
		extras.putSerializable("DeviceBean", deviceBean);
		intent_widget.putExtras(extras);
		this.getApplicationContext().sendBroadcast(intent_widget);
	}

	public void checkAlert(float temperature, DeviceInfoBean deviceObj) {
		// Locks on the class, so two scan callbacks cannot both find no entry and add duplicate
		// alerts for one device.
		synchronized (BluetoothIBService.class) {
			// The threshold comes from the settings for each device; bound devices alert only
			// while a user is logged in.
			if (temperature >= AppSettings.getRingAlertTemperature(deviceObj.getMacCode())) {

				// 每次只触发一个声音警报提示。
				if (deviceObj.isBind() && AppSettings.isLoggedIn()) {
					boolean hasEx = false;

					for (HashMap<String, DeviceTemperatureAlert> alertRow : AppSettings.deviceAlerts) {

						if (alertRow.containsKey(deviceObj.getMacCode())) {
							// Any existing entry for this serial, even one whose sound has already
							// finished, blocks a new alert until scheduleAlertExpiry removes it.
							hasEx = true;
						}
					}

					if (!hasEx) {
						HashMap<String, DeviceTemperatureAlert> newItem = new HashMap<String, DeviceTemperatureAlert>();

						DeviceTemperatureAlert deviceTemperatureAlert = new DeviceTemperatureAlert();
						deviceTemperatureAlert.setMacno(deviceObj.getMacCode());
						deviceTemperatureAlert.setStartAlertTime(System.currentTimeMillis());
						// A finish time of 0 marks the sound as still playing; the 5-minute timer
						// checks for it.
						deviceTemperatureAlert.setFinishAlertTime(0);

						newItem.put(deviceObj.getMacCode(), deviceTemperatureAlert);
						AppSettings.deviceAlerts.add(newItem);

						// 自动关闭警报的定时器
						this.triggerAlert(deviceObj.getMacCode(), deviceObj.getMemberName());

					}
				}
			}
		}
	}

	/**
	 * The Handler belongs to the thread that created the service, so the CountDownTimer below is
	 * built on that looper thread rather than on the posting thread.
	 */
	private Handler alertHandler = new Handler() {
		public void handleMessage(Message msg) {
			final String macCode = (String) msg.obj;

			// Runs for 300000 ms (5 minutes). On finish it stops the sound, records the end time
			// and starts the expiry timer, once for each entry still marked 0.
			CountDownTimer alarmTimer = new CountDownTimer(300000, 1) {

				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {

					for (HashMap<String, DeviceTemperatureAlert> alertRow : AppSettings.deviceAlerts) {
						if (alertRow.containsKey(macCode) && alertRow.get(macCode).getFinishAlertTime() == 0) {
							alertRow.get(macCode).setFinishAlertTime(System.currentTimeMillis());
							AudioPlayer.stop();

							scheduleAlertExpiry(macCode);
						}
					}

				}

			};
			alarmTimer.start();

			HashMap<String, CountDownTimer> timerRow = new HashMap<String, CountDownTimer>();
			timerRow.put(macCode, alarmTimer);

			// The timer is kept in the shared list so it can be found by serial and removed later.
			AppSettings.alarmTimers.add(timerRow);
		}
	};

	private void triggerAlert(String macCode, String memberName) {

		// 播放音频
		AudioPlayer.playAsset(this.getApplicationContext(), AppSettings.getRingType() + ".wav", 461);

		long reminderMillis = 60L * 1000L * AppSettings.getRingAlertInterval(macCode);
		final String tempMacCode = macCode;
		// The message is posted from a new thread, but alertHandler runs it on its own looper
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = alertHandler.obtainMessage(0, tempMacCode);
				alertHandler.sendMessage(msg);
			}
		}).start();

		Intent it = new Intent();
		it.setAction("temperature_alert");
		it.putExtra("macno", macCode);
		this.sendBroadcast(it);

		Intent intent = new Intent();
		intent.setAction("LIGHT_ON");
		// This broadcast reaches only receivers that hold AppConstants.lightOnPermission.
		this.sendBroadcast(intent, AppConstants.lightOnPermission);
	}

	private void scheduleAlertExpiry(final String macCode) {

		// For example, an interval setting of 10 gives 600000 ms before the alert entry is
		// cleared.
		long reminderMillis = 60L * 1000L * AppSettings.getRingAlertInterval(macCode);

		CountDownTimer reminderTimer = new CountDownTimer(reminderMillis, 1) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {

				// Removing this serial's rows from all three shared lists re-arms checkAlert for
				// the device.
				for (Iterator<HashMap<String, DeviceTemperatureAlert>> iterator = AppSettings.deviceAlerts.iterator(); iterator.hasNext();) {
					HashMap<String, DeviceTemperatureAlert> alertRow = iterator.next();
					if (alertRow.containsKey(macCode)) {
						iterator.remove();
					}
				}

				for (Iterator<HashMap<String, CountDownTimer>> iterator = AppSettings.alarmTimers.iterator(); iterator.hasNext();) {
					HashMap<String, CountDownTimer> alertRow = iterator.next();
					if (alertRow.containsKey(macCode)) {
						iterator.remove();
					}
				}
				for (Iterator<HashMap<String, CountDownTimer>> iterator = AppSettings.reminderTimers.iterator(); iterator.hasNext();) {
					HashMap<String, CountDownTimer> alertRow = iterator.next();
					if (alertRow.containsKey(macCode)) {
						iterator.remove();
					}
				}

			}

		};
		reminderTimer.start();

		HashMap<String, CountDownTimer> timerRow = new HashMap<String, CountDownTimer>();
		timerRow.put(macCode, reminderTimer);

		AppSettings.reminderTimers.add(timerRow);

	}

	private static final int AD_RECORD_ID = 0;

	/**
	 * Offsets in details are relative to scanRecord index 9, so details[k] is scanRecord[9 + k].
	 */
	private static final int DETAIL_START = 9;

	private static final int DETAIL_LENGTH_DISCARD = 7;

	private static final int AD_RECORD_ID_MANU = 10;

	private static final int AD_MANUFACTURER_DATA_COMPANY_START = 1;

	private void onDeviceFound(BluetoothDevice device, byte[] scanRecord) {
		// Refreshed before any filtering, so any BLE result, even from an unrelated device, counts
		// as activity for the keep-alive check.
		CommonUtils.lastScanResultTime = System.currentTimeMillis();
		String serialNo;

		if (scanRecord == null || scanRecord.length < DETAIL_START + DETAIL_LENGTH_DISCARD) {
			return;
		}

		final String deviceName = device.getName();
		if (!TextUtils.isEmpty(deviceName) && deviceName.startsWith("TST")) {// 只处理TST开头的设备
			if ((scanRecord[DETAIL_START] & 0xff) == AD_RECORD_ID_MANU) {
				try {
					// The serial is the name's last 8 characters; names shorter than 8 throw here
					// and are ignored.
					serialNo = deviceName.substring(deviceName.length() - 8, deviceName.length());
				} catch (Exception err) {
					return;
				}
				DeviceInfoBean deviceBean = null;
				if (MApplication.getInstance().getDeviceMap().size() > 0)
					deviceBean = MApplication.getInstance().getDeviceMap().get(serialNo);

				// While a device is being added, unknown serials are only collected, unbound, in
				// newDeviceMap. Known ones are processed as usual.
				if (MApplication.getInstance().isAddingDevice()) {
					// 已经绑定的设备不需要自动添加
					if (deviceBean == null) {
						if (!MApplication.getInstance().getNewDeviceMap().containsKey(serialNo)) {
							DeviceInfoBean deviceInfo = new DeviceInfoBean();
							deviceInfo.setMacCode(serialNo);
							deviceInfo.setBind(false);
							MApplication.getInstance().getNewDeviceMap().put(serialNo, deviceInfo);
						} else {
							DeviceInfoBean deviceInfoTemp = MApplication.getInstance().getNewDeviceMap().get(serialNo);

						}
						return;
					} else {
						if (advertiser != null) {

							// The two counter bytes, scanRecord[11] and scanRecord[12], are passed
							// on to build the advertised UUID.
							advertiseAsync(serialNo, scanRecord[DETAIL_START + 2], scanRecord[DETAIL_START + 3]);
						}
					}
				} else {
					// 未绑定的设备直接返回
					if (deviceBean != null) {
						if (advertiser != null) {

							advertiseAsync(serialNo, scanRecord[DETAIL_START + 2], scanRecord[DETAIL_START + 3]);
						}
					} else {
						return;
					}
				}

				// Both branches above return when deviceBean is null, so it is never null here.
				parseAdvertisement(scanRecord, deviceBean);
			}
		}
	}

	/**
	 * Gives uppercase hex, two characters per byte, e.g. {0x0A, 0xFF} becomes "0AFF".
	 */
	private static String toHexChars(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int indx = 0; indx < bytes.length; indx++) {
			// Convert bytes to ints to they are unsigned.
			int b = bytes[indx] & 0xFF;
			chars[indx * 2] = HEX_CHARS[b >>> 4];
			chars[indx * 2 + 1] = HEX_CHARS[b & 0x0F];
		}
		return new String(chars);
	}

	static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

	/**
	 * @param txPower
	 *            发射功率
	 * @param rssi
	 *            信号强度
	 * @return 距离
	 */
	protected static double estimateDistance(int txPower, double rssi) {
		double result;
		// An RSSI of 0 yields -1.
		if (rssi == 0) {
			return -1;
		}

		// With a txPower of -59 and an RSSI of -59, the ratio is 1.0, giving 0.89976 + 0.111 =
		// 1.01076; ratios below 1 use ratio^10 instead.
		double ratio = rssi / txPower;
		if (ratio < 1.0) {
			result = Math.pow(ratio, 10);
		} else {
			result = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
		}

		return result;
	}

	// Method to check whether advertising is supported on the device
	@SuppressLint("NewApi")
	private boolean checkAdvertisingSupport() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ToastUtils.showToast(this, getString(R.string.bluetooth_tips));
			return false;
		} else {
			BluetoothManager manager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter adapter = manager.getAdapter();
			// Stores the advertiser as a side effect; initialize depends on it to build the
			// advertising settings.
			advertiser = adapter.getBluetoothLeAdvertiser();
			if (advertiser == null) {
				ToastUtils.showToast(this, getString(R.string.bluetooth_tips));
				return false;
			}
		}
		return true;
	}

	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			onDeviceFound(device, scanRecord);
		}
	};

	/**
	 * Stays null on devices without BLE advertising support, which turns off every advertise call
	 * in onDeviceFound.
	 */
	public BluetoothLeAdvertiser advertiser = null;
	private AdvertiseSettings.Builder advertiseSettingsBuilder;

	@SuppressLint("NewApi")
	AdvertiseCallback advertiseCallback = null;

	private class AdvertiseTask extends AsyncTask {

		private String macCode;
		private byte firstByte;
		private byte secondByte;

		public AdvertiseTask(String macCode, byte firstByte, byte secondByte) {
			this.macCode = macCode;
			this.firstByte = firstByte;
			this.secondByte = secondByte;
		}

		@Override
		protected Object doInBackground(Object... params) {

			advertise(macCode, firstByte, secondByte);
			return null;
		}
	}

	public void advertiseAsync(String macCode, byte firstByte, byte secondByte) {
		// Each call starts a new AsyncTask, so advertise runs off the thread that delivered the
		// scan result.
		new AdvertiseTask(macCode, firstByte, secondByte).execute();
	}

	public String byteToHex(byte value) {
		int unsignedValue;
		StringBuilder sb = new StringBuilder();
		String hex = "";
		// Masking makes the byte unsigned, e.g. -1 becomes 255 and then "ff".
		unsignedValue = value & 0xff;
		hex = Integer.toHexString(unsignedValue);

		if (hex.length() < 2) {
			sb.append(0);
		}
		sb.append(hex);
		return sb.toString();
	}

	@SuppressLint("NewApi")
	public void stopAdvertising() {
		try {
			if (advertiser != null) {
				// Exceptions from stopping are swallowed, so onDestroy still goes on to cancel the
				// timers.
				advertiser.stopAdvertising(advertiseCallback);
			}
		} catch (Exception e) {
			// EMPTY
		}
	}

	@SuppressLint("NewApi")
	public void advertise(String macCode, byte firstByte, byte secondByte) {
		// Throws if macCode is shorter than 4 characters; onDeviceFound always passes an
		// 8-character serial.
		String subMac = macCode.substring(macCode.length() - 4, macCode.length());

		if (advertiser != null) {
			try {
				// Only one advertisement runs at a time: the previous one is stopped before the
				// new UUID starts.
				advertiser.stopAdvertising(advertiseCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The last four serial characters are swapped in pairs and the two bytes are
			// hex-encoded in reverse order. For example, a serial ending "1A2B" with bytes 0x01
			// and 0x2C gives the groups "2B1A" and "2c01".
			String uuid = "0A112233" + "-" + subMac.substring(2, 4) + subMac.substring(0, 2) + "-" + byteToHex(secondByte) + byteToHex(firstByte) + "-"
					+ "0010" + "-" + "0A0000000000";

			AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();

			// Adding uuid
			dataBuilder.addServiceUuid(ParcelUuid.fromString(uuid));
			try {
				// Uses the builder from initialize; it is non-null whenever advertiser is set
				// there.
				advertiser.startAdvertising(advertiseSettingsBuilder.build(), dataBuilder.build(), advertiseCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
