/*
 * The marker MPAndroidChart shows over a selected chart point: a bubble with the value in the
 * current degree unit and the x value formatted by the axis formatter given at construction.
 * Inside ThermometryActivity the bubble color follows the current device's temperature level;
 * elsewhere it is always blue. The eat row is hidden in both cases.
 */
package com.melraren.huihui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.melraren.huihui.R;
import com.melraren.huihui.activity.ThermometryActivity;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.util.CommonUtils;

/**
 * 自定义MarkerView类，自定义图线点选中时显示的文字
 */
public class TemperatureMarkerView extends com.github.mikephil.charting.components.MarkerView {

	private Context context;
	private TextView tempText;
	private TextView timeText;
	private LinearLayout eatLayout;
	private TextView eatText;
	private LinearLayout markerBackground;
	private com.github.mikephil.charting.formatter.IAxisValueFormatter xAxisFormatter;

	public TemperatureMarkerView(Context context, int layoutResource, com.github.mikephil.charting.formatter.IAxisValueFormatter xAxisFormatter) {
		super(context, layoutResource);
		this.context = context;
		tempText = (TextView) findViewById(R.id.tv_temp);
		timeText = (TextView) findViewById(R.id.tv_time);
		eatLayout = (LinearLayout) findViewById(R.id.lv_eat);
		eatText = (TextView) findViewById(R.id.tv_eat);
		markerBackground = (LinearLayout) findViewById(R.id.lv_marker_bg);
		this.xAxisFormatter = xAxisFormatter;
	}


	@Override
	public void refreshContent(Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
		String unit;
		// Unit 0 selects ℃; any other value selects ℉.
		if (AppSettings.getDegreeUnit() == 0)
			unit = "℃";
		else
			unit = "℉";
		if (context instanceof ThermometryActivity) {
			eatLayout.setVisibility(View.GONE);
			ThermometryActivity temperatureActivity = (ThermometryActivity) context;
			DeviceInfoBean infoBean = temperatureActivity.getDevice();
			// The level comes from the device's current reading, not from the value of the
			// selected entry.
			int level = CommonUtils.getTemperatureLevel(infoBean.getTemperature(), infoBean.getGaoOrlow(), infoBean.getMacCode());
			// Levels 0 and 1 give blue, 2 gives orange and 3 gives red; any other level keeps the
			// previous background.
			if (level == 0) {
				markerBackground.setBackgroundResource(R.drawable.shape_marker_blue);
			} else if (level == 1) {
				markerBackground.setBackgroundResource(R.drawable.shape_marker_blue);
			} else if (level == 2) {
				markerBackground.setBackgroundResource(R.drawable.shape_marker_orange);
			} else if (level == 3) {
				markerBackground.setBackgroundResource(R.drawable.shape_marker_red);
			}
			if (infoBean.isTooLongTime()) // 设备超时
				markerBackground.setBackgroundResource(R.drawable.shape_marker_blue);
		} else {

			eatLayout.setVisibility(View.GONE);
			markerBackground.setBackgroundResource(R.drawable.shape_marker_blue);
		}

		// Candle entries show their high value; plain entries show their y value.
		if (e instanceof CandleEntry) {

			CandleEntry ce = (CandleEntry) e;
			tempText.setText(CommonUtils.formatOneDecimal(ce.getHigh()) + unit);
			timeText.setText(xAxisFormatter.getFormattedValue(e.getX(), null));

		} else {

			tempText.setText(CommonUtils.formatOneDecimal(e.getY()) + unit);
			timeText.setText(xAxisFormatter.getFormattedValue(e.getX(), null));
		}
		// The superclass call comes last so the marker is measured and laid out with the new
		// texts.
		super.refreshContent(e, highlight);
	}

	@Override
	public com.github.mikephil.charting.utils.MPPointF getOffset() {
		// Centers the marker horizontally and puts its bottom edge at the point: a 120x60 marker
		// gets the offset (-60, -60).
		return new com.github.mikephil.charting.utils.MPPointF(-(getWidth() / 2), -getHeight());
	}


}
