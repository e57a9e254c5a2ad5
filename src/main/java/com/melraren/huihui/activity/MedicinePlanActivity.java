/*
 * Lets the user create or edit one member's medication reminder plan for a drug, then sends it to
 * the server. The launching intent picks the mode: a "pkSerial" extra loads an existing plan
 * through loadConfig, otherwise a Drug carried in the extras seeds defaults in initNewConfig. Both
 * paths fill the same plain fields. The popups, time pickers and member-picker result each write
 * one field and then call refreshViews, which redraws the screen from those fields. submitConfig
 * validates the fields and expands them with buildSchedule into a dated list of dose times; on
 * success it broadcasts MEDICINE_CONFIG_REFRESH_ACTION and closes, and parseSchedule reverses that
 * expansion when a plan is edited.
 */
package com.melraren.huihui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melraren.huihui.R;
import com.melraren.huihui.db.TemperatureDatabase;
import com.melraren.huihui.entity.Drug;
import com.melraren.huihui.entity.Medicine;
import com.melraren.huihui.entity.MedicineInfo;
import com.melraren.huihui.entity.MemberBean;
import com.melraren.huihui.entity.MemberEntity;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils.ResponseCallback;
import com.melraren.huihui.util.CommonUtils;
import com.melraren.huihui.util.TimeComparator;
import com.melraren.huihui.widget.dialog.ChoicePopupWindow;
import com.melraren.huihui.widget.dialog.TimePickerPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 用药计划
 */
public class MedicinePlanActivity extends BaseActivity {

	/**
	 * Shows drugName as the screen title; okText's label depends on whether a plan is being edited
	 * or added.
	 */
	private TextView titleText;
	private TextView okText;

	/**
	 * Shows btn_on or btn_off to match alertEnabled.
	 */
	private ImageView alertSwitchImage;
	private ImageView portraitImage;
	private TextView portraitNameText;
	private TextView timesPerDayText;

	/**
	 * refreshViews shows rows 1..N for a count of N and hides the rest.
	 */
	private RelativeLayout firstTimeRow;
	private RelativeLayout secondTimeRow;
	private RelativeLayout thirdTimeRow;
	private RelativeLayout fourthTimeRow;
	private RelativeLayout fifthTimeRow;

	/**
	 * Each shows the matching HH:mm time field for a visible row.
	 */
	private TextView firstTimeText;
	private TextView secondTimeText;
	private TextView thirdTimeText;
	private TextView fourthTimeText;
	private TextView fifthTimeText;
	/**
	 * Filled from perPill, perUnit and useDay on every refreshViews.
	 */
	private TextView perPillText;
	private TextView unitText;
	private TextView useDayText;

	/**
	 * Set only when a new plan is created from the intent; stays null in edit mode.
	 */
	private Drug drug = null;
	/**
	 * Server key of the plan being edited, null for a new plan. Its presence decides whether the
	 * alert switch calls the server at once, and it is passed unchanged to configMemberDrug.
	 */
	private String configSerial = null;
	private String drugName;
	/**
	 * Defaults to on; a loaded plan counts as enabled only when its recStat is "0".
	 */
	private boolean alertEnabled = true;
	private String drugSerial;
	private String memberSerial;
	/**
	 * Kept as a string and compared with the literals "1" to "5" in refreshViews, submitConfig,
	 * buildSchedule and parseSchedule. Any other value matches no branch: rows keep their previous
	 * visibility and submitConfig rejects the plan.
	 */
	private String timesPerDay;// 每天次数[1,2,3,4,5]
	/**
	 * Dose times in zero-padded "HH:mm". Only the first timesPerDay of them are shown, checked and
	 * sent; the others keep their values, so raising the count again shows them unchanged.
	 */
	private String firstTime;
	private String secondTime;
	private String thirdTime;
	private String fourthTime;
	private String fifthTime;
	/**
	 * Chosen from 1–6 in showPerPillPopup, or taken from the Drug or the loaded plan.
	 */
	private String perPill; // 一次粒数
	private String perUnit;// 一次量单位[粒,颗]
	/**
	 * Decimal text, 1–7 from showUseDayPopup and "3" for a new plan; buildSchedule and
	 * parseSchedule read it with Integer.parseInt.
	 */
	private String useDay;// 有效服药期天数
	private String memberName;
	private String memberUrl;

	/**
	 * One ChoicePopupWindow shared by the count, dose and day pickers. Each show replaces its
	 * title, items and selection listener, so the listener installed last decides which field a
	 * choice writes.
	 */
	private ChoicePopupWindow optionPopup;
	/**
	 * Shared by all five time rows; each show method installs a listener that writes only its own
	 * time field.
	 */
	private TimePickerPopup timePickerPopup;

	/**
	 * Request code for the member picker; onActivityResult accepts a result only when it matches.
	 */
	private static int memberRequestCode = 20;
	/**
	 * Orders each day's times in buildSchedule; created in parseIntent on every path.
	 */
	private TimeComparator timeComparator;

	/**
	 * parseIntent must run before initViews, because initViews reads configSerial and drug to
	 * choose between loading a plan and seeding a new one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parseIntent();
		initViews();
	}

	/**
	 * Edit mode is chosen only by the presence of the "pkSerial" extra. Otherwise the
	 * "drugInfoExtra" bundle must hold a serializable Drug under "drugInfo". With no intent,
	 * neither field is set and the screen is never filled.
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// 编辑已有配置
			if (intent.hasExtra("pkSerial")) {
				configSerial = getIntent().getStringExtra("pkSerial");
			}
			// 新建配置
			else {
				Bundle bundle = getIntent().getBundleExtra("drugInfoExtra");
				drug = (Drug) bundle.getSerializable("drugInfo");
			}
		}
		// Created outside the intent check, so it exists in edit mode, new mode and with no
		// intent.
		timeComparator = new TimeComparator();
	}

	private void initViews() {
		setContentView(R.layout.activity_medicine_plan);

		titleText = (TextView) findViewById(R.id.tv_center);
		okText = (TextView) findViewById(R.id.ok_tv);

		alertSwitchImage = (ImageView) findViewById(R.id.alert_switch_iv);
		portraitImage = (ImageView) findViewById(R.id.portrait_iv);
		portraitNameText = (TextView) findViewById(R.id.portrait_tv);
		timesPerDayText = (TextView) findViewById(R.id.time_per_day_tv);

		firstTimeRow = (RelativeLayout) findViewById(R.id.time1_rl);
		secondTimeRow = (RelativeLayout) findViewById(R.id.time2_rl);
		thirdTimeRow = (RelativeLayout) findViewById(R.id.time3_rl);
		fourthTimeRow = (RelativeLayout) findViewById(R.id.time4_rl);
		fifthTimeRow = (RelativeLayout) findViewById(R.id.time5_rl);

		firstTimeText = (TextView) findViewById(R.id.time1_tv);
		secondTimeText = (TextView) findViewById(R.id.time2_tv);
		thirdTimeText = (TextView) findViewById(R.id.time3_tv);
		fourthTimeText = (TextView) findViewById(R.id.time4_tv);
		fifthTimeText = (TextView) findViewById(R.id.time5_tv);
		perPillText = (TextView) findViewById(R.id.metering_tv);
		unitText = (TextView) findViewById(R.id.unit_tv);
		useDayText = (TextView) findViewById(R.id.day_count_tv);

		// Flips the switch locally first. An existing plan then sends the new state at once
		// through toggleAlert; a new plan only carries it into submitConfig.
		findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (alertEnabled) {
					alertSwitchImage.setImageResource(R.drawable.btn_off);
					alertEnabled = false;
				} else {
					alertSwitchImage.setImageResource(R.drawable.btn_on);
					alertEnabled = true;
				}
				if (configSerial != null) {
					toggleAlert();
				}
			}
		});

		// The member choice comes back through onActivityResult, not through a return value here.
		findViewById(R.id.rl2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openMemberSelect();
			}
		});

		// A chosen count changes which time rows are visible.
		findViewById(R.id.rl3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimesPerDayPopup();
			}
		});

		// Each of the five rows opens the shared time picker bound to its own time field.
		findViewById(R.id.time1_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFirstTimePicker();
			}
		});
		findViewById(R.id.time2_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSecondTimePicker();
			}
		});
		findViewById(R.id.time3_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showThirdTimePicker();
			}
		});
		findViewById(R.id.time4_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFourthTimePicker();
			}
		});
		findViewById(R.id.time5_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFifthTimePicker();
			}
		});

		// Lets the user pick the number of pills per dose.
		findViewById(R.id.rl4).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPerPillPopup();
			}
		});

		findViewById(R.id.rl5).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Lets the user pick the number of days the plan runs.
		findViewById(R.id.rl6).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showUseDayPopup();
			}
		});

		findViewById(R.id.ok_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitConfig();
			}
		});

		// Edit mode wins when both could apply. If neither configSerial nor drug is set, nothing
		// loads and refreshViews never runs, so the controls keep their layout defaults.
		if (!TextUtils.isEmpty(configSerial)) {
			okText.setText(getString(R.string.drug_config_modify_ok));
			loadConfig();
		} else if (drug != null) {
			okText.setText(getString(R.string.drug_config_add_ok));
			initNewConfig();
		}
	}

	/**
	 * Fetches the stored plan and copies it into the fields before redrawing. The response is
	 * parsed as MedicineInfo, which is why the cast in onSuccess holds.
	 */
	private void loadConfig() {
		HuihuiApi.queryMedicineConfigByPk(getActivity(), configSerial, new ResponseCallback<ServiceResult>() {

			@Override
			public void onSuccess(ServiceResult entity) {
				MedicineInfo info = (MedicineInfo) entity;
				// Only code "0000" is success. Any other code or a network failure just shows the
				// message and leaves the screen unfilled.
				if (info.getCode().equals("0000")) {
					Medicine medicine = info.getMemberDrugConfig();
					drugName = medicine.getDrugName();
					// recStat "0" maps to enabled; any other value turns the reminder off.
					alertEnabled = medicine.getRecStat().equals("0");
					drugSerial = medicine.getDrugSerial();
					memberSerial = medicine.getMemberSerial();
					memberName = medicine.getMemberName();
					memberUrl = medicine.getMemberUrl();
					// parseSchedule works out timesPerDay and the dose times from the stored
					// date-time list, using the plan's own day count to split it per day.
					parseSchedule(medicine.getTakedrugTimes(), medicine.getUseDay());

					perPill = medicine.getPerPill();
					perUnit = medicine.getPerUnit();
					useDay = medicine.getUseDay();
					refreshViews();
				} else {
					// The plan stays unloaded, so a later submit would send whatever the fields
					// still hold.
					Toast.makeText(MedicinePlanActivity.this, info.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String error) {
				Toast.makeText(MedicinePlanActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		}, MedicineInfo.class);
	}

	/**
	 * Seeds a new plan from the Drug: its name, serial, daily count, dose and unit, fixed times
	 * 06:00, 09:00, 12:00, 15:00 and 18:00, and a 3-day period.
	 */
	private void initNewConfig() {
		drugName = drug.getDrugName();
		alertEnabled = true;
		drugSerial = drug.getPkSerial();
		// Uses the first cached member when there is one. With none, the member fields are null;
		// refreshViews then shows the select prompt and submitConfig rejects the plan.
		if (TemperatureDatabase.getInstance().getMembers().size() > 0) {
			memberSerial = TemperatureDatabase.getInstance().getMembers().get(0).getPkSerial();
			memberName = TemperatureDatabase.getInstance().getMembers().get(0).getMemberName();
			memberUrl = TemperatureDatabase.getInstance().getMembers().get(0).getPicUrl();
		}
		else {
			memberSerial = null;
			memberName = null;
			memberUrl = null;
		}
		
		timesPerDay = drug.getPerDay();
		firstTime = "06:00";
		secondTime = "09:00";
		thirdTime = "12:00";
		fourthTime = "15:00";
		fifthTime = "18:00";
		perPill = drug.getPerPill();
		perUnit = drug.getPerUnit();
		useDay = "3";
		refreshViews();
	}

	/**
	 * Redraws the controls from the fields after each change. For a count of N it shows rows 1..N
	 * and hides the rest, filling any empty visible time with a default: 06:00, 09:00 and 12:00,
	 * then 13:00 and 16:00 for the fourth and fifth rows. The defaults are written back to the
	 * fields, so they are also what submitConfig sends. Example: count "4" with fourthTime empty
	 * shows rows 1–4 and stores "13:00".
	 */
	private void refreshViews() {
		titleText.setText(drugName);
		if (alertEnabled) {
			alertSwitchImage.setImageResource(R.drawable.btn_on);
		} else {
			alertSwitchImage.setImageResource(R.drawable.btn_off);
		}

		// With no member yet, the portrait is hidden and the select prompt takes the name's place.
		if (TextUtils.isEmpty(memberSerial)) {
			portraitImage.setVisibility(View.GONE);
			portraitNameText.setText(getString(R.string.drug_config_member_select));
		} else {
			portraitImage.setVisibility(View.VISIBLE);
			CommonUtils.loadHeadImage(getActivity(), memberUrl, portraitImage);
			portraitNameText.setText(memberName);
		}

		// Builds a label such as the one-day string, then " 3 ", then the times string.
		timesPerDayText.setText(getString(R.string.drug_config_one_day) + " " + timesPerDay + " " + getString(R.string.drug_config_one_day_time));
		if (timesPerDay.equals("1")) {
			firstTimeRow.setVisibility(View.VISIBLE);
			secondTimeRow.setVisibility(View.GONE);
			thirdTimeRow.setVisibility(View.GONE);
			fourthTimeRow.setVisibility(View.GONE);
			fifthTimeRow.setVisibility(View.GONE);
			if (TextUtils.isEmpty(firstTime)) {
				firstTime = "06:00";
			}
			firstTimeText.setText(firstTime);
		} else if (timesPerDay.equals("2")) {
			firstTimeRow.setVisibility(View.VISIBLE);
			secondTimeRow.setVisibility(View.VISIBLE);
			thirdTimeRow.setVisibility(View.GONE);
			fourthTimeRow.setVisibility(View.GONE);
			fifthTimeRow.setVisibility(View.GONE);
			if (TextUtils.isEmpty(firstTime)) {
				firstTime = "06:00";
			}
			if (TextUtils.isEmpty(secondTime)) {
				secondTime = "09:00";
			}
			firstTimeText.setText(firstTime);
			secondTimeText.setText(secondTime);
		} else if (timesPerDay.equals("3")) {
			firstTimeRow.setVisibility(View.VISIBLE);
			secondTimeRow.setVisibility(View.VISIBLE);
			thirdTimeRow.setVisibility(View.VISIBLE);
			fourthTimeRow.setVisibility(View.GONE);
			fifthTimeRow.setVisibility(View.GONE);
			if (TextUtils.isEmpty(firstTime)) {
				firstTime = "06:00";
			}
			if (TextUtils.isEmpty(secondTime)) {
				secondTime = "09:00";
			}
			if (TextUtils.isEmpty(thirdTime)) {
				thirdTime = "12:00";
			}
			firstTimeText.setText(firstTime);
			secondTimeText.setText(secondTime);
			thirdTimeText.setText(thirdTime);
		} else if (timesPerDay.equals("4")) {
			firstTimeRow.setVisibility(View.VISIBLE);
			secondTimeRow.setVisibility(View.VISIBLE);
			thirdTimeRow.setVisibility(View.VISIBLE);
			fourthTimeRow.setVisibility(View.VISIBLE);
			fifthTimeRow.setVisibility(View.GONE);
			if (TextUtils.isEmpty(firstTime)) {
				firstTime = "06:00";
			}
			if (TextUtils.isEmpty(secondTime)) {
				secondTime = "09:00";
			}
			if (TextUtils.isEmpty(thirdTime)) {
				thirdTime = "12:00";
			}
			if (TextUtils.isEmpty(fourthTime)) {
				fourthTime = "13:00";
			}
			firstTimeText.setText(firstTime);
			secondTimeText.setText(secondTime);
			thirdTimeText.setText(thirdTime);
			fourthTimeText.setText(fourthTime);
		} else if (timesPerDay.equals("5")) {
			firstTimeRow.setVisibility(View.VISIBLE);
			secondTimeRow.setVisibility(View.VISIBLE);
			thirdTimeRow.setVisibility(View.VISIBLE);
			fourthTimeRow.setVisibility(View.VISIBLE);
			fifthTimeRow.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(firstTime)) {
				firstTime = "06:00";
			}
			if (TextUtils.isEmpty(secondTime)) {
				secondTime = "09:00";
			}
			if (TextUtils.isEmpty(thirdTime)) {
				thirdTime = "12:00";
			}
			if (TextUtils.isEmpty(fourthTime)) {
				fourthTime = "13:00";
			}
			if (TextUtils.isEmpty(fifthTime)) {
				fifthTime = "16:00";
			}
			firstTimeText.setText(firstTime);
			secondTimeText.setText(secondTime);
			thirdTimeText.setText(thirdTime);
			fourthTimeText.setText(fourthTime);
			fifthTimeText.setText(fifthTime);
		}

		perPillText.setText(perPill);
		unitText.setText(perUnit);
		useDayText.setText(useDay);
	}

	/**
	 * Sends only the on/off state of an existing plan. On code "0000" it broadcasts
	 * MEDICINE_CONFIG_REFRESH_ACTION to receivers elsewhere in the app. On any other code or a
	 * failure it shows a message, and the switch and alertEnabled keep the state already set
	 * locally.
	 */
	private void toggleAlert() {
		HuihuiApi.updateDrugRecStat(getActivity(), configSerial, alertEnabled, new ResponseCallback<ServiceResult>() {

			@Override
			public void onSuccess(ServiceResult result) {
				if (result.getCode().equals("0000")) {
					Intent intent = new Intent();
					intent.setAction("MEDICINE_CONFIG_REFRESH_ACTION");
					sendBroadcast(intent);
				} else {
					Toast.makeText(MedicinePlanActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String error) {
				Toast.makeText(MedicinePlanActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		}, ServiceResult.class);
	}

	/**
	 * Validation runs in this order: a member must be chosen, then each of the first timesPerDay
	 * time fields must be non-empty. A count outside "1"–"5" is rejected with the same
	 * missing-times tip, so buildSchedule is never reached with such a count.
	 */
	private void submitConfig() {
		if (TextUtils.isEmpty(memberSerial)) {
			Toast.makeText(MedicinePlanActivity.this, getString(R.string.drug_config_member_empty_tips), Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (timesPerDay.equals("1")) {
				if (TextUtils.isEmpty(firstTime)) {
					Toast.makeText(MedicinePlanActivity.this, getString(R.string.drug_config_taketimes_empty_tips), Toast.LENGTH_SHORT).show();
					return;
				}
			} else if (timesPerDay.equals("2")) {
				if (TextUtils.isEmpty(firstTime) || TextUtils.isEmpty(secondTime)) {
					Toast.makeText(MedicinePlanActivity.this, getString(R.string.drug_config_taketimes_empty_tips), Toast.LENGTH_SHORT).show();
					return;
				}
			} else if (timesPerDay.equals("3")) {
				if (TextUtils.isEmpty(firstTime) || TextUtils.isEmpty(secondTime) || TextUtils.isEmpty(thirdTime)) {
					Toast.makeText(MedicinePlanActivity.this, getString(R.string.drug_config_taketimes_empty_tips), Toast.LENGTH_SHORT).show();
					return;
				}
			} else if (timesPerDay.equals("4")) {
				if (TextUtils.isEmpty(firstTime) || TextUtils.isEmpty(secondTime) || TextUtils.isEmpty(thirdTime) || TextUtils.isEmpty(fourthTime)) {
					Toast.makeText(MedicinePlanActivity.this, getString(R.string.drug_config_taketimes_empty_tips), Toast.LENGTH_SHORT).show();
					return;
				}
			} else if (timesPerDay.equals("5")) {
				if (TextUtils.isEmpty(firstTime) || TextUtils.isEmpty(secondTime) || TextUtils.isEmpty(thirdTime) || TextUtils.isEmpty(fourthTime) || TextUtils.isEmpty(fifthTime)) {
					Toast.makeText(MedicinePlanActivity.this, getString(R.string.drug_config_taketimes_empty_tips), Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				Toast.makeText(MedicinePlanActivity.this, getString(R.string.drug_config_taketimes_empty_tips), Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// The schedule is built only after validation, so it never sees an empty visible time.
		// configSerial is null for a new plan.
		HuihuiApi.configMemberDrug(getActivity(), configSerial, memberSerial, drugSerial, alertEnabled, timesPerDay, perPill, useDay, buildSchedule(),
				new ResponseCallback<ServiceResult>() {

					@Override
					public void onSuccess(ServiceResult result) {
						// On success the refresh broadcast goes out before finish. On a server
						// error the screen stays open with the server's message, so the user can
						// retry.
						if (result.getCode().equals("0000")) {
							Intent intent = new Intent();
							intent.setAction("MEDICINE_CONFIG_REFRESH_ACTION");
							sendBroadcast(intent);
							Toast.makeText(MedicinePlanActivity.this, getString(R.string.drug_config_submit_ok), Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(MedicinePlanActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(String error) {
						Toast.makeText(MedicinePlanActivity.this, error, Toast.LENGTH_SHORT).show();
					}
				}, ServiceResult.class);
	}

	/**
	 * Expands the plan into one comma-separated string of "yyyy-MM-dd HH:mm" entries: useDay days
	 * starting today, with timesPerDay entries per day. Each day's times are sorted with
	 * timeComparator and written from the last sorted index down to 0, so within a day they appear
	 * in the reverse of the comparator's order. Example: useDay "2", times 08:00 and 20:00, and a
	 * comparator that puts earlier times first give "D 20:00,D 08:00,D+1 20:00,D+1 08:00", where D
	 * is today's date.
	 */
	private String buildSchedule() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String result = "";
		// A useDay of "0" yields an empty string; a non-numeric useDay throws
		// NumberFormatException.
		int days = Integer.parseInt(useDay);
		for (int day = 0; day < days; day++) {
			// A fresh Calendar is made for each day and offset from today by day. Calendar is
			// lenient by default, so a day of month past the month's end rolls over: the 30th of a
			// 31-day month plus 3 becomes the 2nd of the next month.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + day);
			String pre = dateFormat.format(new Date(calendar.getTimeInMillis()));
			List<String> takeTimes = new ArrayList<String>();

			// Every branch adds the same first N fields, so the sort, not the field order, fixes
			// the output order.
			if (timesPerDay.equals("1")) {
				takeTimes.add(firstTime);
				Collections.sort(takeTimes, timeComparator);
				result += (pre + " " + takeTimes.get(0));
			} else if (timesPerDay.equals("2")) {
				takeTimes.add(firstTime);
				takeTimes.add(secondTime);
				Collections.sort(takeTimes, timeComparator);
				result += (pre + " " + takeTimes.get(1) + "," + pre + " " + takeTimes.get(0));
			} else if (timesPerDay.equals("3")) {
				takeTimes.add(firstTime);
				takeTimes.add(secondTime);
				takeTimes.add(thirdTime);
				Collections.sort(takeTimes, timeComparator);
				result += (pre + " " + takeTimes.get(2) + "," + pre + " " + takeTimes.get(1) + "," + pre + " " + takeTimes.get(0));
			} else if (timesPerDay.equals("4")) {
				takeTimes.add(firstTime);
				takeTimes.add(secondTime);
				takeTimes.add(thirdTime);
				takeTimes.add(fourthTime);
				Collections.sort(takeTimes, timeComparator);
				result += (pre + " " + takeTimes.get(3) + "," + pre + " " + takeTimes.get(2) + "," + pre + " " + takeTimes.get(1) + "," + pre + " " + takeTimes
						.get(0));
			} else if (timesPerDay.equals("5")) {
				takeTimes.add(firstTime);
				takeTimes.add(secondTime);
				takeTimes.add(thirdTime);
				takeTimes.add(fourthTime);
				takeTimes.add(fifthTime);
				Collections.sort(takeTimes, timeComparator);
				result += (pre + " " + takeTimes.get(4) + "," + pre + " " + takeTimes.get(3) + "," + pre + " " + takeTimes.get(2) + "," + pre + " "
						+ takeTimes.get(1) + "," + pre + " " + takeTimes.get(0));
			}

			// Commas go between days but not after the last, so for a count of 1–5 the string has
			// exactly useDay × timesPerDay entries.
			if (day + 1 < days) {
				result += ",";
			}
		}
		return result;
	}

	/**
	 * Reverses buildSchedule. The number of entries divided by the day count gives timesPerDay;
	 * for example, 6 entries over 3 days gives "2". The first timesPerDay entries, which are the
	 * first day's entries when the string came from buildSchedule, are cut to their HH:mm part and
	 * stored as the times in order; later days are not read.
	 */
	private void parseSchedule(String schedule, String daycount) {
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		int days = Integer.parseInt(daycount);
		String[] array = schedule.split(",");
		// Integer division truncates an uneven split, such as 7 entries over 3 days giving "2". A
		// result outside 1–5 leaves every time field unchanged.
		timesPerDay = String.valueOf(array.length / days);

		// A parse failure is only printed. Times assigned before it keep their new values, and the
		// rest keep their old ones.
		try {
			if (timesPerDay.equals("1")) {
				firstTime = timeFormat.format(dateTimeFormat.parse(array[0]));
			} else if (timesPerDay.equals("2")) {
				firstTime = timeFormat.format(dateTimeFormat.parse(array[0]));
				secondTime = timeFormat.format(dateTimeFormat.parse(array[1]));
			} else if (timesPerDay.equals("3")) {
				firstTime = timeFormat.format(dateTimeFormat.parse(array[0]));
				secondTime = timeFormat.format(dateTimeFormat.parse(array[1]));
				thirdTime = timeFormat.format(dateTimeFormat.parse(array[2]));
			} else if (timesPerDay.equals("4")) {
				firstTime = timeFormat.format(dateTimeFormat.parse(array[0]));
				secondTime = timeFormat.format(dateTimeFormat.parse(array[1]));
				thirdTime = timeFormat.format(dateTimeFormat.parse(array[2]));
				fourthTime = timeFormat.format(dateTimeFormat.parse(array[3]));
			} else if (timesPerDay.equals("5")) {
				firstTime = timeFormat.format(dateTimeFormat.parse(array[0]));
				secondTime = timeFormat.format(dateTimeFormat.parse(array[1]));
				thirdTime = timeFormat.format(dateTimeFormat.parse(array[2]));
				fourthTime = timeFormat.format(dateTimeFormat.parse(array[3]));
				fifthTime = timeFormat.format(dateTimeFormat.parse(array[4]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Which screen opens depends only on whether the local member cache is empty. Both pass
	 * "MemberSelect" as true with the same request code, so onActivityResult treats either result
	 * the same way.
	 */
	private void openMemberSelect() {
		if (TemperatureDatabase.getInstance().getMembers().size() > 0) {
			Intent intent = new Intent(getActivity(), MemberActivity.class);
			intent.putExtra("MemberSelect", true);
			startActivityForResult(intent, memberRequestCode);
		} else {
			Intent intent = new Intent(getActivity(), AddMemberActivity.class);
			intent.putExtra("MemberSelect", true);
			startActivityForResult(intent, memberRequestCode);
		}
	}

	/**
	 * Item index i maps to a count of i+1, so the item list must stay in order from 1 to 5.
	 */
	private void showTimesPerDayPopup() {
		String title = getString(R.string.drug_config_timeperday_tips);
		List<String> items = new ArrayList<String>();
		items.add("1 " + getString(R.string.drug_config_one_day_time));
		items.add("2 " + getString(R.string.drug_config_one_day_time));
		items.add("3 " + getString(R.string.drug_config_one_day_time));
		items.add("4 " + getString(R.string.drug_config_one_day_time));
		items.add("5 " + getString(R.string.drug_config_one_day_time));

		// The shared popup is reused, so its title and items are replaced here before it is shown.
		if (optionPopup == null) {
			optionPopup = new ChoicePopupWindow(getActivity(), title, items);
		} else {
			optionPopup.setTitle(title);
			optionPopup.setItems(items);
		}

		optionPopup.showAtLocation((View) getActivity().findViewById(R.id.rootview), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
		optionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);

			}
		});

		optionPopup.setOnItemSelectedListener(new ChoicePopupWindow.OnChoiceSelectedListener() {

			@Override
			public void onItemSelected(int index) {
				// Changing the count only redraws; times in rows that become hidden are kept.
				timesPerDay = String.valueOf(index + 1);
				refreshViews();
			}
		});

		// Dims the window to 0.6 alpha while the popup is open; the dismiss listener restores it
		// to 1.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.6f;
		getActivity().getWindow().setAttributes(lp);

	}

	/**
	 * The picker is created once and shared. Installing a new listener here means the next
	 * selection writes firstTime, whichever row opened the picker before.
	 */
	private void showFirstTimePicker() {
		if (timePickerPopup == null) {
			timePickerPopup = new TimePickerPopup(getActivity(), 2);
		}
		timePickerPopup.showAtLocation((View) getActivity().findViewById(R.id.rootview), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
		timePickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);

			}
		});

		timePickerPopup.setOnTimeSelectedListener(new TimePickerPopup.OnTimeSelectedListener() {

			@Override
			public void onTimeSelected(int year, int month, int day, int hour, int minite) {
				// %2d pads to width 2 with a space, which is then replaced by 0. Hour 7, minute 5
				// gives "07:05", the same HH:mm form that parseSchedule produces.
				firstTime = String.format("%2d", hour).replace(" ", "0") + ":" + String.format("%2d", minite).replace(" ", "0");
				refreshViews();
			}
		});

		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.6f;
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * Same flow as showFirstTimePicker, but the listener writes secondTime.
	 */
	private void showSecondTimePicker() {
		if (timePickerPopup == null) {
			timePickerPopup = new TimePickerPopup(getActivity(), 2);
		}
		timePickerPopup.showAtLocation((View) getActivity().findViewById(R.id.rootview), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
		timePickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);

			}
		});

		timePickerPopup.setOnTimeSelectedListener(new TimePickerPopup.OnTimeSelectedListener() {

			@Override
			public void onTimeSelected(int year, int month, int day, int hour, int minite) {
				secondTime = String.format("%2d", hour).replace(" ", "0") + ":" + String.format("%2d", minite).replace(" ", "0");
				refreshViews();
			}
		});

		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.6f;
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * Same flow as showFirstTimePicker, but the listener writes thirdTime.
	 */
	private void showThirdTimePicker() {
		if (timePickerPopup == null) {
			timePickerPopup = new TimePickerPopup(getActivity(), 2);
		}
		timePickerPopup.showAtLocation((View) getActivity().findViewById(R.id.rootview), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
		timePickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);

			}
		});

		timePickerPopup.setOnTimeSelectedListener(new TimePickerPopup.OnTimeSelectedListener() {

			@Override
			public void onTimeSelected(int year, int month, int day, int hour, int minite) {
				thirdTime = String.format("%2d", hour).replace(" ", "0") + ":" + String.format("%2d", minite).replace(" ", "0");
				refreshViews();
			}
		});

		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.6f;
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * Same flow as showFirstTimePicker, but the listener writes fourthTime.
	 */
	private void showFourthTimePicker() {
		if (timePickerPopup == null) {
			timePickerPopup = new TimePickerPopup(getActivity(), 2);
		}
		timePickerPopup.showAtLocation((View) getActivity().findViewById(R.id.rootview), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
		timePickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);

			}
		});

		timePickerPopup.setOnTimeSelectedListener(new TimePickerPopup.OnTimeSelectedListener() {

			@Override
			public void onTimeSelected(int year, int month, int day, int hour, int minite) {
				fourthTime = String.format("%2d", hour).replace(" ", "0") + ":" + String.format("%2d", minite).replace(" ", "0");
				refreshViews();
			}
		});

		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.6f;
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * Same flow as showFirstTimePicker, but the listener writes fifthTime.
	 */
	private void showFifthTimePicker() {
		if (timePickerPopup == null) {
			timePickerPopup = new TimePickerPopup(getActivity(), 2);
		}
		timePickerPopup.showAtLocation((View) getActivity().findViewById(R.id.rootview), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
		timePickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);

			}
		});

		timePickerPopup.setOnTimeSelectedListener(new TimePickerPopup.OnTimeSelectedListener() {

			@Override
			public void onTimeSelected(int year, int month, int day, int hour, int minite) {
				fifthTime = String.format("%2d", hour).replace(" ", "0") + ":" + String.format("%2d", minite).replace(" ", "0");
				refreshViews();
			}
		});

		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.6f;
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * Offers 1 to 6 pills per dose; only the amount changes here.
	 */
	private void showPerPillPopup() {
		String title = getString(R.string.drug_config_metering_tips);
		List<String> items = new ArrayList<String>();
		items.add("1");
		items.add("2");
		items.add("3");
		items.add("4");
		items.add("5");
		items.add("6");

		if (optionPopup == null) {
			optionPopup = new ChoicePopupWindow(getActivity(), title, items);
		} else {
			optionPopup.setTitle(title);
			optionPopup.setItems(items);
		}

		optionPopup.showAtLocation((View) getActivity().findViewById(R.id.rootview), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
		optionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);

			}
		});

		optionPopup.setOnItemSelectedListener(new ChoicePopupWindow.OnChoiceSelectedListener() {

			@Override
			public void onItemSelected(int index) {
				// Index i gives i+1, so the third item sets perPill to "3".
				perPill = String.valueOf(index + 1);
				refreshViews();
			}
		});

		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.6f;
		getActivity().getWindow().setAttributes(lp);
	}

	@SuppressWarnings("unused")
	private void showUnitPopup() {
		String title = getString(R.string.drug_config_unit_tips);
		List<String> items = new ArrayList<String>();
		items.add("颗");
		items.add("粒");

		if (optionPopup == null) {
			optionPopup = new ChoicePopupWindow(getActivity(), title, items);
		} else {
			optionPopup.setTitle(title);
			optionPopup.setItems(items);
		}

		optionPopup.showAtLocation((View) getActivity().findViewById(R.id.rootview), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
		optionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);

			}
		});

		optionPopup.setOnItemSelectedListener(new ChoicePopupWindow.OnChoiceSelectedListener() {

			@Override
			public void onItemSelected(int index) {

				if (index == 0) {
					perUnit = "颗";
				} else if (index == 1) {
					perUnit = "粒";
				}
				refreshViews();
			}
		});

		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.6f;
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * Offers 1 to 7 days. Index i sets useDay to i+1, which buildSchedule later turns into that
	 * many dated days starting today.
	 */
	private void showUseDayPopup() {
		String title = getString(R.string.drug_config_daycount_tips);
		List<String> items = new ArrayList<String>();
		items.add("1 " + getString(R.string.drug_config_day));
		items.add("2 " + getString(R.string.drug_config_day));
		items.add("3 " + getString(R.string.drug_config_day));
		items.add("4 " + getString(R.string.drug_config_day));
		items.add("5 " + getString(R.string.drug_config_day));
		items.add("6 " + getString(R.string.drug_config_day));
		items.add("7 " + getString(R.string.drug_config_day));

		if (optionPopup == null) {
			optionPopup = new ChoicePopupWindow(getActivity(), title, items);
		} else {
			optionPopup.setTitle(title);
			optionPopup.setItems(items);
		}

		optionPopup.showAtLocation((View) getActivity().findViewById(R.id.rootview), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
		optionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);

			}
		});

		optionPopup.setOnItemSelectedListener(new ChoicePopupWindow.OnChoiceSelectedListener() {

			@Override
			public void onItemSelected(int index) {
				useDay = String.valueOf(index + 1);
				refreshViews();
			}
		});

		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.6f;
		getActivity().getWindow().setAttributes(lp);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results are ignored, so the current member stays.
		if (requestCode == memberRequestCode && resultCode == RESULT_OK) {
			// Reads the chosen member from the "PkSerial", "MemberName" and "PicUrl" extras.
			// refreshMemberCache runs asynchronously, so the screen is redrawn at once from these
			// extras rather than from the cache.
			memberSerial = data.getStringExtra("PkSerial");
			memberName = data.getStringExtra("MemberName");
			memberUrl = data.getStringExtra("PicUrl");
			refreshMemberCache();
			refreshViews();
		}
	}

	// 重新拉取成员列表并更新本地缓存
	public void refreshMemberCache() {
		// Replaces the cache as a whole: on code "0000" every stored member is deleted, then each
		// returned member is inserted. On any other code or a failure the cache is left as it was
		// and the message is shown. initNewConfig and openMemberSelect read this cache.
		HuihuiApi.queryMemberList(getActivity(), "0", new ResponseCallback<ServiceResult>() {

			@Override
			public void onSuccess(ServiceResult entity) {
				if (entity.getCode().equals("0000")) {
					MemberEntity memberEntity = (MemberEntity) entity;
					TemperatureDatabase.getInstance().deleteMembers();
					for (MemberBean member : memberEntity.getInfoList()) {
						TemperatureDatabase.getInstance().insertMember(member);
					}
				} else {
					Toast.makeText(getActivity(), entity.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String error) {
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
		}, MemberEntity.class);
	}
}
