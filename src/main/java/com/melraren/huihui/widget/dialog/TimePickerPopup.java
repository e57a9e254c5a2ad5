/*
 * Shows a bottom popup with year, month, day, hour and minute wheels, and hands the chosen values
 * to OnTimeSelectedListener when OK is tapped. The constructor captures the current date and time
 * into fields and builds one text adapter per wheel. It then positions the wheels on those values
 * and hides wheels according to mode. Each wheel's scroll-finished listener writes its value back
 * into the matching field. The year and month listeners rebuild the day list when the month length
 * changes, clamping the day if it no longer fits.
 */
package com.melraren.huihui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.melraren.huihui.R;
import com.melraren.huihui.util.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerPopup extends PopupWindow {

	private Activity activity;
	private View contentView;
	private TextView cancelTv;
	private TextView okTv;
	private TextView titleTv;

	/**
	 * Chooses which wheels are visible; initWheels handles the values 0, 1 and 2.
	 */
	private int mode = 0;
	
	private AbstractWheel hourWheel = null;
	private AbstractWheel minuteWheel = null;
	private HourAdapter hourAdapter = null;
	private MinuteAdapter minuteAdapter = null;

	private AbstractWheel yearWheel = null;
	private AbstractWheel monthWheel = null;
	private AbstractWheel dayWheel = null;
	private YearAdapter yearAdapter = null;
	private MonthAdapter monthAdapter = null;
	private DayAdapter dayAdapter = null;
	private CalendarUtil dateUtil;
	
	/**
	 * The year wheel has rangeBefore + rangeAfter + 1 = 21 entries, and index rangeBefore is the
	 * current year.
	 */
	private final int rangeBefore = 10;
	private final int rangeAfter = 10;
	
	/**
	 * Values the OK button reports: month and day are 1-based, hour is 0–23 and minute is 0–59.
	 * They change only when a wheel finishes scrolling.
	 */
	private int year;
	private int month;
	private int day;
	private int hour = 0;
	private int minute = 0;
	
	private OnTimeSelectedListener listener;

	public TimePickerPopup(Activity activity,
			int mode) {
		super(activity);
		this.activity = activity;
		this.mode = mode;

		contentView = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_pick_time, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// An alpha of 0xB0 on black gives a translucent dark background.
		setBackgroundDrawable(new ColorDrawable(0xB0000000));

		// initDate must run first: it creates dateUtil, which the DayAdapter constructor uses, and
		// sets the fields that initWheels positions the wheels on.
		initDate();
		initViews();
	}

	private void initDate() {
		dateUtil = new CalendarUtil();
		
		Calendar calendar = Calendar.getInstance();
		this.year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added; wheel indices stay 0-based and are converted
		// with -1 or +1.
		this.month = calendar.get(Calendar.MONTH) + 1;
		this.day = calendar.get(Calendar.DAY_OF_MONTH);
		this.hour = calendar.get(Calendar.HOUR_OF_DAY);
		this.minute = calendar.get(Calendar.MINUTE);
	}
	
	private void initViews() {
		cancelTv = (TextView) contentView.findViewById(R.id.cancel_tv);
		okTv = (TextView) contentView.findViewById(R.id.ok_tv);
		titleTv = (TextView) contentView.findViewById(R.id.title_tv);

		cancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		okTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The fields are passed as they stand, so in mode 2 the reported date is the
					// one captured in initDate.
					listener.onTimeSelected(year, month, day, hour, minute);
				}
				dismiss();
			}
		});

		dayAdapter = new DayAdapter(activity);
		dayWheel = (AbstractWheel) contentView.findViewById(R.id.day_wv);
		dayWheel.setVisibleItems(6);
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
			}
			
			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				// Day wheel index 0 is day 1.
				day = wheel.getCurrentItem() + 1;
			}
		});
		
		yearAdapter = new YearAdapter(activity);
		yearWheel = (AbstractWheel) contentView.findViewById(R.id.year_wv);
		yearWheel.setVisibleItems(6);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
			}
			
			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				// The base is read from the clock again, as YearAdapter did when building its
				// list: index 0 is rangeBefore years back and index 20 is rangeAfter years ahead.
				final int beginYear = Calendar.getInstance().get(Calendar.YEAR) - rangeBefore;
				year = beginYear + yearWheel.getCurrentItem();

				int newDays = dateUtil.getDaysInMonth(dateUtil.isLeapYear(year), month);
				// getItemsCount() is the current day count. The list is rebuilt only when the month length
				// differs, e.g. February between a leap year (29) and a common year (28).
				if (newDays != dayAdapter.getItemsCount()) {
					// Kept 0-based because Calendar.set takes a 0-based month; updateDays adds 1
					// back.
					int newMonth = monthWheel.getCurrentItem();
					Calendar calendar = Calendar.getInstance();
					calendar.set(year, newMonth, 1);
					dayAdapter.updateDays(calendar);
					// If the selected day no longer exists it is clamped to the month's last day.
					// For example, day 29 of February becomes 28 when a common year is picked, and
					// the wheel moves to index 27.
					int currDay = dayWheel.getCurrentItem() + 1;
					if (newDays < currDay) {
						day = newDays;
						dayWheel.setCurrentItem(newDays - 1);
					}
				}
			}
		});
		
		monthAdapter = new MonthAdapter(activity);
		monthWheel = (AbstractWheel) contentView.findViewById(R.id.month_wv);
		monthWheel.setVisibleItems(6);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
			}
			
			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				// Month wheel index 0 is month 1.
				month = monthWheel.getCurrentItem() + 1;
				
				Calendar calendar = Calendar.getInstance();	
				// The year is derived from the year wheel's position, using the same
				// current-year-minus-rangeBefore base as YearAdapter.
				int newYear = calendar.get(Calendar.YEAR) - rangeBefore + yearWheel.getCurrentItem();
				int newDays = dateUtil.getDaysInMonth(dateUtil.isLeapYear(newYear), month);
				if (newDays != dayAdapter.getItemsCount()) {
					calendar.set(newYear, monthWheel.getCurrentItem(), 1);
					dayAdapter.updateDays(calendar);
					int currDay = dayWheel.getCurrentItem() + 1;
					// Clamping works as in the year listener: with day 31 selected, switching to
					// April (30 days) sets day to 30 and moves the wheel to index 29.
					if (newDays < currDay) {
						day = newDays;
						dayWheel.setCurrentItem(newDays - 1);
					}
				}
			}
		});

		hourAdapter = new HourAdapter(activity);
		hourWheel = (AbstractWheel) contentView.findViewById(R.id.hour_wv);
		hourWheel.setVisibleItems(6);
		hourWheel.setViewAdapter(hourAdapter);
		hourWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				// The hour and minute lists start at 0, so the wheel index is the value itself.
				hour = wheel.getCurrentItem();
			}

			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
			}
			
		});

		minuteAdapter = new MinuteAdapter(activity);
		minuteWheel = (AbstractWheel) contentView.findViewById(R.id.min_wv);
		minuteWheel.setVisibleItems(6);
		minuteWheel.setViewAdapter(minuteAdapter);
		minuteWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				minute = wheel.getCurrentItem();
			}

			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
			}
		});

		initWheels();
	}
	
	private void initWheels() {
		// Each wheel index is its value minus its list's first value. The year wheel starts on
		// index rangeBefore, the current year; month and day subtract 1.
		hourWheel.setCurrentItem(hour);
		minuteWheel.setCurrentItem(minute);
		
		yearWheel.setCurrentItem(rangeBefore);
		monthWheel.setCurrentItem(month - 1);
		dayWheel.setCurrentItem(day - 1);
		
		// mode 0: date and time, 1: date only, 2: time only
		if (mode == 0) {
			yearWheel.setVisibility(View.VISIBLE);
			monthWheel.setVisibility(View.VISIBLE);
			dayWheel.setVisibility(View.VISIBLE);
			hourWheel.setVisibility(View.VISIBLE);
			minuteWheel.setVisibility(View.VISIBLE);
		} else if (mode == 1) {
			yearWheel.setVisibility(View.VISIBLE);
			monthWheel.setVisibility(View.VISIBLE);
			dayWheel.setVisibility(View.VISIBLE);
			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
		} else if (mode == 2) {
			yearWheel.setVisibility(View.GONE);
			monthWheel.setVisibility(View.GONE);
			dayWheel.setVisibility(View.GONE);
			hourWheel.setVisibility(View.VISIBLE);
			minuteWheel.setVisibility(View.VISIBLE);
		}
	}

	public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Lists the years from rangeBefore before to rangeAfter after the current year, each followed
	 * by the time_year string; the year listener maps a position back to a year.
	 */
	private class YearAdapter extends AbstractWheelTextAdapter {
		
		private List<String> items;

		public YearAdapter(Context context) {
			super(context, R.layout.layout_year_wv, 0);
			items = new ArrayList<String>();
			setItemTextResource(R.id.year_tv);
		
			int currYear = Calendar.getInstance().get(Calendar.YEAR);
			int min = currYear - rangeBefore;
			int max = currYear + rangeAfter;
			for (int i = min; i <= max; i++) {
				items.add(i + activity.getString(R.string.time_year));
			}
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items.get(index);
		}
	}
	
	/**
	 * Twelve entries for months 1 to 12, so index + 1 is the month.
	 */
	private class MonthAdapter extends AbstractWheelTextAdapter {

		private List<String> items;

		public MonthAdapter(Context context) {
			super(context, R.layout.layout_month_wv, 0);
			items = new ArrayList<String>();
			setItemTextResource(R.id.month_tv);

			for (int i = 1; i <= 12; i++) {
				items.add(i + activity.getString(R.string.time_month));
			}
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items.get(index);
		}
	}
	
	/**
	 * getItemsCount returns the current month's length, which the year and month listeners compare
	 * against to decide whether to rebuild.
	 */
	private class DayAdapter extends AbstractWheelTextAdapter {

		private List<String> items;

		public DayAdapter(Context context) {
			super(context, R.layout.layout_day_wv, 0);
			items = new ArrayList<String>();
			setItemTextResource(R.id.day_tv);

			Calendar calendar = Calendar.getInstance();
			updateDays(calendar);
		}
		
		/**
		 * Only the year and 0-based month of the given Calendar matter. The list is refilled with
		 * days 1 to daysInMonth before the wheel is notified.
		 */
		public void updateDays(Calendar calendar) {
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int daysInMonth = dateUtil.getDaysInMonth(dateUtil.isLeapYear(year), month);
			
			items.clear();
			for (int i = 1; i <= daysInMonth; i++) {
				items.add(i + activity.getString(R.string.time_day));
			}
			
			// notify the wheel that the day list has changed
			notifyDataChangedEvent();
			notifyDataInvalidatedEvent();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items.get(index);
		}
	}
	
	/**
	 * Entries 00 to 23: %2d turns 7 into " 7" and the space is replaced by 0, giving "07" before
	 * the time_hour string.
	 */
	private class HourAdapter extends AbstractWheelTextAdapter {

		private List<String> items;

		public HourAdapter(Context context) {
			super(context, R.layout.layout_hour_wv, 0);
			items = new ArrayList<String>();
			setItemTextResource(R.id.hour_tv);

			for (int i = 0; i < 24; i++) {
				items.add(String.format("%2d", i).replace(" ", "0") + activity.getString(R.string.time_hour));
			}
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items.get(index);
		}
	}
	
	/**
	 * Entries 00 to 59, zero-padded the same way as the hours.
	 */
	private class MinuteAdapter extends AbstractWheelTextAdapter {

		private List<String> items;

		public MinuteAdapter(Context context) {
			super(context, R.layout.layout_min_wv, 0);
			items = new ArrayList<String>();
			setItemTextResource(R.id.min_tv);

			for (int i = 0; i < 60; i++) {
				items.add(String.format("%2d", i).replace(" ", "0") + activity.getString(R.string.time_min));
			}
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items.get(index);
		}
	}

	/**
	 * Called on OK with month and day 1-based, hour 0–23 and minute 0–59.
	 */
	public interface OnTimeSelectedListener {
		void onTimeSelected(int year, int month, int day, int hour, int minute);
	}
}
