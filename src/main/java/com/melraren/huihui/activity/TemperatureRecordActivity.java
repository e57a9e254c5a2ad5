/*
 * Shows one temperature session: summary figures from the record passed in the intent, a live
 * current reading, and a line chart of the session's samples fetched from the server. onCreate
 * finds the views, fills the summary and starts the chart request; onResume and onPause start and
 * stop a timer that polls the shared device map for the current temperature. The chart's x values
 * are shifted minutes, and one formatter both labels the axis and feeds the marker view. The title
 * bar's right icon shares a bitmap snapshot of the summary and chart area.
 */
package com.melraren.huihui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.melraren.huihui.MApplication;
import com.melraren.huihui.R;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.entity.DrugRecordInfo;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.entity.TemperatureRecordDetailEntity;
import com.melraren.huihui.entity.TemperatureRecordEntity;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils.ResponseCallback;
import com.melraren.huihui.util.CommonUtils;
import com.melraren.huihui.util.ShareHelper;
import com.melraren.huihui.widget.TemperatureMarkerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 单次测温记录的体温图表
 */
public class TemperatureRecordActivity extends BaseActivity {
    /**
     * Intent key for the serializable TemperatureBean this screen displays; both loadData and
     * showChart read it.
     */
    public static final String EXTRA_DATA                  = "data";
    private   TextView      tvMaxTemperature;
    private   TextView      tvMinTemperature;
    private   TextView      tvCurrentTemperature;
    private   TextView      tvAvgTemperature;
    private   TextView      tvTotalTime;
    private   ImageView     ivLeft;
    private   TextView      tvCenter;
    private   ImageView     ivRight;
    private   LineChart     chart;
    private   LinearLayout  llShareView;
    /**
     * Created in loadData and run only between onResume and onPause.
     */
    private   CountDownTimer     timer;
    /**
     * Set only from showChart's second argument; loadData passes null.
     */
    private   DrugRecordInfo     drugRecordInfo;

    public DrugRecordInfo getDrugRecordInfo() {
        return drugRecordInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature_record);
        // Views must be looked up first because loadData writes to them and builds the timer that
        // onResume starts.
        initViews();

        loadData();
    }

    private void initViews() {
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvCenter = (TextView) findViewById(R.id.tv_center);
        tvCenter.setText(getString(R.string.record));
        llShareView = (LinearLayout) findViewById(R.id.ll_shareView);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the summary and chart container as it looks now, so the shared image
                // matches the screen.
                Bitmap bitmap = CommonUtils.getViewBitmap(llShareView);
                ShareHelper.share(getActivity(), bitmap);
            }
        });
        tvMaxTemperature = (TextView) findViewById(R.id.tv_maxtemperature);
        tvMinTemperature = (TextView) findViewById(R.id.tv_mintemperature);
        tvCurrentTemperature = (TextView) findViewById(R.id.tv_currenttemperature);
        tvAvgTemperature = (TextView) findViewById(R.id.tv_avgtemperature);
        tvTotalTime = (TextView) findViewById(R.id.tv_totaltime);
        chart = (LineChart) findViewById(R.id.chart);
        chart.setNoDataText(getString(R.string.no_chart_data));
    }

    private void loadData() {
        final TemperatureRecordEntity.TemperatureBean tb = (TemperatureRecordEntity.TemperatureBean) getIntent().getSerializableExtra(EXTRA_DATA);
        // With Long.MAX_VALUE as the length the timer never finishes in practice; it ticks every
        // 1500 ms until cancelled.
        timer = new CountDownTimer(Long.MAX_VALUE, 1500) {
            @Override
            public void onTick(long millisUntilFinished) {
                Map<String, DeviceInfoBean> deviceMap = MApplication.getInstance().getDeviceMap();
                // The device map is keyed by MAC code; if this session's device is not present,
                // the last shown value stays.
                DeviceInfoBean deviceInfo = deviceMap.get(tb.getMacCode());
                if (deviceInfo != null) {
                    tvCurrentTemperature.setText(AppSettings.formatTemperature(deviceInfo.getTemperature()));
                }
            }

            @Override
            public void onFinish() {
            }
        };

        // The summary values arrive as strings; a non-numeric string here throws
        // NumberFormatException during onCreate.
        tvMaxTemperature.setText(AppSettings.formatTemperature(Float.parseFloat(tb.getMaxTemperature())));
        tvMinTemperature.setText(AppSettings.formatTemperature(Float.parseFloat(tb.getMinTemperature())));
        tvAvgTemperature.setText(AppSettings.formatTemperature(Float.parseFloat(tb.getAvgTemperature())));
        // The total is shown as the raw minute count followed by the localized minute suffix.
        tvTotalTime.setText(tb.getTotalMiniutes() + getString(R.string.min));

        // Requests the samples for the same device, member and time span as the summary record.
        HuihuiApi.queryTemperatureRecords(this, tb.getMacCode(), tb.getMemberSerial(), tb.getStartTime(), tb.getEndTime(), new ResponseCallback<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult result) {
                // Only a "0000" code draws the chart; any other code leaves the no-data text
                // without a message.
                if (result.getCode().equals("0000")) {
                    // The cast holds because the response class passed as the last argument is
                    // TemperatureRecordDetailEntity.
                    TemperatureRecordDetailEntity trde = (TemperatureRecordDetailEntity) result;
                    showChart(trde.getInfoList(), null);
                }
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(TemperatureRecordActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }, TemperatureRecordDetailEntity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume always follows onCreate, so the timer exists when it is started here.
        timer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        timer.cancel();
    }


    private void showChart(List<TemperatureRecordDetailEntity.InfoListEntity> ies, DrugRecordInfo recordInfo) {
        this.drugRecordInfo = recordInfo;
        // Dragging, zoom and double-tap zoom are off, so the whole session is always drawn in one
        // view.
        chart.setDragEnabled(false);
        chart.setHorizontalFadingEdgeEnabled(true);
        chart.setVerticalFadingEdgeEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(false);

        com.github.mikephil.charting.formatter.IAxisValueFormatter formatter = new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
            private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            @Override
            public String getFormattedValue(float time, AxisBase axis) {
                // Reverses the offset subtracted in showChart: an x of 8,000,000 becomes
                // 28,000,000 minutes since the epoch, then milliseconds, shown as local HH:mm.
                long millis = TimeUnit.MINUTES.toMillis((long) time + 20000000L);
                return timeFormat.format(new Date(millis));
            }
        };

        // The marker gets the same formatter, so a highlighted point shows its time in the same
        // form as the axis labels.
        TemperatureMarkerView markerView = new TemperatureMarkerView(this, R.layout.custom_marker_view, formatter);
        markerView.setChartView(chart);
        chart.setMarker(markerView);

        chart.setBackgroundColor(com.github.mikephil.charting.utils.ColorTemplate.rgb("#f2f2f2")); // 背景灰色
        Legend legend = chart.getLegend();
        legend.setEnabled(false); // 隐藏图例

        ArrayList<Entry> values = new ArrayList<Entry>();

        for (TemperatureRecordDetailEntity.InfoListEntity ie : ies) {
            try {
                // A sample whose time fails to parse is logged and left out; the others are still
                // drawn.
                long recordTime = CommonUtils.parseDateTime(ie.getRecordTime());
                long minutes = TimeUnit.MILLISECONDS.toMinutes(recordTime);
                // Minutes since the epoch minus 20,000,000 keeps x small enough for a float to
                // hold each minute exactly; the temperature is converted to the user's unit.
                values.add(new Entry(minutes - 20000000L, AppSettings.convertTemperature(Float.parseFloat(ie.getTemperature()))));
            } catch (ParseException e) {
                e.printStackTrace();
            }


        }

        // create a dataset and give it a type
        LineDataSet dataSet = new LineDataSet(values, null);
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setColor(Color.BLUE);
        dataSet.setDrawCircles(false);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setDrawValues(false);
        dataSet.setHighlightEnabled(true);

        dataSet.setHighLightColor(com.github.mikephil.charting.utils.ColorTemplate.rgb("#c5c4c2"));

        // create a data object with the datasets
        LineData data = new LineData();

        // With no usable samples the chart gets no data and shows the no-data text instead of an
        // empty line.
        if (values.size() > 0) {
            data.addDataSet(dataSet);
            // set data
            chart.setData(data);
        } else {
            chart.setNoDataText(getString(R.string.no_chart_data));
        }
        chart.invalidate();
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.DKGRAY);
        // Granularity 1 keeps axis labels at least one minute apart.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);


        // The dashed limit line marks the ring alert temperature for this device, converted to the
        // display unit so it lines up with the samples.
        float alertTemperature = AppSettings.convertTemperature(AppSettings.getRingAlertTemperature(((TemperatureRecordEntity.TemperatureBean) getIntent().getSerializableExtra(EXTRA_DATA)).getMacCode()));
        LimitLine limitLine = new LimitLine(alertTemperature, "");
        limitLine.setLineWidth(2f);

        // Dash and gap are each 10 units long with no phase shift.
        limitLine.enableDashedLine(10, 10, 0);
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        limitLine.setTextSize(10f);


        YAxis leftAxis = chart.getAxisLeft();

        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(1f);
        leftAxis.setTextSize(12f);
        leftAxis.setGridColor(Color.WHITE);
        leftAxis.setGranularityEnabled(true);
        leftAxis.addLimitLine(limitLine);
        // Unit 0 uses a fixed 30 to 44 range; any other unit uses 86 to 111, matching the ℉ label
        // set below.
        if (AppSettings.getDegreeUnit() == 0) {
            leftAxis.setAxisMinimum(30f);
            leftAxis.setAxisMaximum(44f);
        } else {
            leftAxis.setAxisMinimum(86f);
            leftAxis.setAxisMaximum(111f);
        }

        leftAxis.setYOffset(-5f);
        leftAxis.setTextColor(Color.DKGRAY);

        YAxis rightAxis = chart.getAxisRight();
        // Only the left axis is shown.
        rightAxis.setEnabled(false);

        Description description = new Description();
        if (AppSettings.getDegreeUnit() == 0) {
            description.setText(getString(R.string.temp) + "/℃");
        } else {
            description.setText(getString(R.string.temp) + "/℉");
        }
        description.setTextColor(Color.DKGRAY);
        description.setTextSize(12f);
        description.setXOffset(0f);
        description.setYOffset(2.5f);
        chart.setDescription(description);
    }
}
