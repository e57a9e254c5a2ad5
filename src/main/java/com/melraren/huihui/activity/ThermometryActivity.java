/*
 * Shows one device's current temperature and colors the screen by temperature level. It also
 * raises in-page alert banners, charts the last one or six hours of readings from the local
 * database, and lets the user move the device to another member. onCreate takes the device from
 * saved state or the launching intent, binds the views and runs one animated refresh. It then
 * starts two endless timers: one re-reads the app's device map every 1.5 s and calls refresh, the
 * other reloads history every 60 s for the range held in timeRangeHours. View tags on the alert
 * text and the close icon carry the banner state between refresh calls.
 */
package com.melraren.huihui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.melraren.huihui.MApplication;
import com.melraren.huihui.R;
import com.melraren.huihui.adapter.MemberPopAdapter;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.db.TemperatureDatabase;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.entity.MemberBean;
import com.melraren.huihui.entity.MemberEntity;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.entity.TemperatureEntity;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils;
import com.melraren.huihui.util.CommonUtils;
import com.melraren.huihui.util.StringUtils;
import com.melraren.huihui.widget.CountView;
import com.melraren.huihui.widget.DismissablePopupWindow;
import com.melraren.huihui.widget.FocusLabelTextView;
import com.melraren.huihui.widget.LoadingDialog;
import com.melraren.huihui.widget.TemperatureMarkerView;
import com.melraren.huihui.widget.dialog.PowerSavingDialog;
import com.melraren.huihui.widget.dialog.TipsDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ThermometryActivity extends BaseActivity {
    @BindView(R.id.cv_wendu)
    CountView cvWendu;

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_fuhao)
    TextView tvFuhao;
    /**
     * Looked up by id in initViews rather than bound; refresh shows or hides it and sets its
     * background to the temperature color, or to n_blue when the device has been out of contact
     * too long.
     */
    private LinearLayout alertLayout;

    @BindView(R.id.title_bar)
    LinearLayout titleBar;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_center)
    TextView tvCenter;
    private ImageView alertIcon;
    /**
     * Its tag is "no" while the banner may be shown and "yes" once the user has closed it;
     * initViews resets it to "no" whenever the activity is created.
     */
    private ImageView closeIcon;

    @BindView(R.id.tv_xs)
    TextView tvXs;
    @BindView(R.id.rl_round)
    RelativeLayout rlRound;
    @BindView(R.id.rl_w_round)
    RelativeLayout rlWRound;

    @BindView(R.id.btn_down_id)
    ImageView btnDownId;
    @BindView(R.id.iv_dianchi)
    ImageView ivDianchi;
    @BindView(R.id.v_dianchi)
    View vDianchi;
    @BindView(R.id.lv_bg_c)
    LinearLayout lvBgC;
    @BindView(R.id.rl_bjset)
    TextView rlBjset;
    @BindView(R.id.tv_zxcw)
    TextView tvZxcw;
    @BindView(R.id.tv_updateTimer)
    TextView tvUpdateTimer;
    @BindView(R.id.rl_roundtop)
    RelativeLayout rlRoundtop;
    @BindView(R.id.tv_wendujilu)
    TextView tvWendujilu;
    @BindView(R.id.iv_showTishi)
    ImageView ivShowTishi;

    /**
     * The tag records which message is showing ("start", "no", "click", "toohigh" or "null"), so
     * refresh sets the text only when the message changes, not on every tick; only the "click" tag
     * makes a tap open CalibratorActivity.
     */
    private FocusLabelTextView alertTextView;

    @BindView(R.id.chart)
    LineChart chart;

    private DismissablePopupWindow popupWindow;
    private ListView memberListView;
    @BindView(R.id.llshowpop)
    LinearLayout llshowpop;
    private MemberPopAdapter memberAdapter;
    private View popupView;
    /**
     * History window in hours, 1 or 6, set by the radio group or reset to 1 by a member switch;
     * the 60 s history timer reads it, so a periodic reload keeps the chosen range.
     */
    private int timeRangeHours = 1;

    @BindView(R.id.gp_type)
    RadioGroup gpType;
    @BindView(R.id.rb_one_hour)
    RadioButton rbOneHour;
    @BindView(R.id.rb_six_hour)
    RadioButton rbSixHour;
    /**
     * Created in onCreate before the views; shown by the range buttons and the member switch, and
     * closed 400 ms after loadHistory draws.
     */
    private LoadingDialog progressDialog = null;

    /**
     * Bean the screen was opened with; switchMember edits its member fields and
     * onSaveInstanceState saves it, so the chosen member survives recreation. Its mac code keys
     * the lookup in the app's device map.
     */
    public DeviceInfoBean device;
    /**
     * Bean taken from the app's device map by the 1.5 s timer; null until the first tick.
     */
    DeviceInfoBean latestDevice = null;
    /**
     * Creation time in ms; refresh leaves the alert banner alone during the first 2000 ms after
     * this.
     */
    private long createdTime = 0;
    private TipsDialog tipDialog=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createdTime = System.currentTimeMillis();
        setStatusBarColor(R.color.transparent);

        // A saved bean wins over the intent extra, so a member chosen through switchMember before
        // recreation is kept instead of the one in the original intent.
        if (savedInstanceState != null) {
            device = (DeviceInfoBean) savedInstanceState.getSerializable("device");
        } else {
            device = (DeviceInfoBean) getIntent().getSerializableExtra("device");
        }

        // Without a device nothing is built and the activity finishes, so none of the views or
        // timers exist in that case.
        if (device != null) {
            if(getIntent().getBooleanExtra("first",false)){
                showPowerSavingDialog();
            }
            progressDialog = new LoadingDialog(this, R.style.NetProcessDialog);
            progressDialog.setMessage(getActivity().getString(R.string.network_chart));
            progressDialog.setCancelable(true);
            // The layout must be set and ButterKnife bound before initViews and initData, because
            // both touch the bound views and initData's first refresh uses alertIcon, which
            // initViews looks up.
            setContentView(R.layout.activity_thermometry);
            ButterKnife.bind(this);
            initViews();
            initData();
            chart.setNoDataText(getString(R.string.no_chart_data));
            // A duration of Long.MAX_VALUE makes this effectively endless; it ticks every 1500 ms
            // and onFinish is empty.
            refreshTimer = new CountDownTimer(Long.MAX_VALUE, 1500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // An empty device map sends the user back to the app's launch activity with
                    // CLEAR_TOP instead of refreshing; otherwise the bean for this mac code is
                    // re-read on each tick and passed to refresh without animation.
                    if (MApplication.getInstance().getDeviceMap().size() == 0) {
                        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        latestDevice = MApplication.getInstance().getDeviceMap().get(device.getMacCode());
                        refresh(latestDevice,false);
                    }

                }

                @Override
                public void onFinish() {
                }
            };
            // With screen mode already on, ScreenActivity is opened on top right away; the refresh
            // timer below still starts.
            if (AppSettings.isScreenModeEnabled()) {
                Intent intent = new Intent(this, ScreenActivity.class);
                startActivity(intent);
            }
            refreshTimer.start();
        } else {
            ThermometryActivity.this.finish();
        }
    }

    /**
     * Built once and reused on later calls; its dismiss listener does nothing. onCreate calls this
     * only when the intent carries the "first" flag.
     */
    public void showPowerSavingDialog() {
        if (powerSavingDialog == null) {
            powerSavingDialog = new PowerSavingDialog(getActivity());
            powerSavingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            powerSavingDialog.getWindow().setWindowAnimations(R.style.dialog_anim_center_style);
        }
        powerSavingDialog.show();
    }


    /**
     * Prefers the bean from the latest timer tick and falls back to the one the screen opened with
     * until the first tick.
     */
    public DeviceInfoBean getDevice() {
        return latestDevice == null ? device : latestDevice;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 电池电量
     *
     * @param batery
     */
    public void setBatteryLevel(int batery) {
        // A level above 10 paints vDianchi green; 10 or below paints it red.
        if (batery > 10) {
            vDianchi.setBackgroundColor(getResources().getColor(R.color.green));
        } else {
            vDianchi.setBackgroundColor(getResources().getColor(R.color.red));
        }
        // Width is level/100 of 20 dp, truncated to an int, and any level of 70 or more is drawn
        // full. So 70 gives 20 dp, 55 gives 11 dp, 33 gives 6 dp (6.6 truncated) and 5 gives 1 dp
        // in red. Height is fixed at 8 dp with 2 dp margins, vertically centered.
        int shownLevel = batery >= 70 ? 100 : batery;
        int width = (int) (((float) shownLevel / (float) 100) * 20);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(CommonUtils
                .dpToPx(this.getActivity(), (float) width), CommonUtils.dpToPx(this.getActivity(), 8));
        lp.setMargins(CommonUtils.dpToPx(this.getActivity(), 2), CommonUtils
                .dpToPx(this.getActivity(), 2), CommonUtils.dpToPx(this.getActivity(), 2), CommonUtils.dpToPx(this.getActivity(), 2));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        vDianchi.setLayoutParams(lp);
    }

    /**
     * Draws the screen once with the animated count, then starts the endless 60 s history timer.
     */
    private void initData() {

        // init=true makes cvWendu animate to the value instead of setting its text; only this
        // first call does that.
        refresh(device,true);

        // Its first tick fires immediately, which is what draws the initial one-hour chart.
        historyTimer = new CountDownTimer(Long.MAX_VALUE, 60000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                loadHistory(timeRangeHours);
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    private void loadHistory(int hours) {
        // The window ends now and starts hours × 3,600,000 ms earlier, so 6 hours spans 21,600,000
        // ms. Records are filtered by both mac code and the device's current member serial, so
        // after a member switch only that member's readings show.
        long toTime = Calendar.getInstance().getTimeInMillis();
        List<TemperatureEntity> temperatures = TemperatureDatabase.getInstance().
                getTemperatures(device.getMacCode(), device.getMemberSerial(), toTime - hours * 60 * 60 * 1000L, toTime);
        drawChart(temperatures);
        // The progress dialog shown by the range buttons or the member switch is closed 400 ms
        // after drawing rather than at once; a dialog that is not showing is left alone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, 400);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("device", device);
        super.onSaveInstanceState(outState);
    }

    CountDownTimer refreshTimer;
    CountDownTimer historyTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 1.5 s ticks and the 60 s history reloads once the views are gone.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (historyTimer != null) {
            historyTimer.cancel();
        }
    }

    private void drawChart(List<TemperatureEntity> temperatures) {
        // Every call reapplies all chart settings, so each 60 s reload or range change rebuilds
        // the whole chart from the list passed in.
        chart.setDragEnabled(false);
        chart.setHorizontalFadingEdgeEnabled(true);
        chart.setVerticalFadingEdgeEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(false);

        IAxisValueFormatter xaxisFormatter = new IAxisValueFormatter() {

            private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Reverses the shift applied to entry x values. x is minutes minus 20,000,000, so
                // adding that back gives minutes since the epoch, which are converted to ms and
                // formatted as HH:mm. For x = 8,000,000 the label is the clock time of minute
                // 28,000,000.
                long millis = TimeUnit.MINUTES.toMillis((long) value
                        + 20000000L);
                return dateFormat.format(new Date(millis));
            }
        };
        // The marker gets the same formatter as the x axis, so both render x values through the
        // same HH:mm conversion.
        TemperatureMarkerView mv = new TemperatureMarkerView(this, R.layout.custom_marker_view, xaxisFormatter);
        mv
                .setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart

        chart.setBackgroundColor(ColorTemplate.rgb("#f2f2f2"));

        chart.getLegend().setEnabled(false);
        ArrayList<Entry> values = new ArrayList<Entry>();
        // Each record's time string is parsed to ms, cut down to whole minutes and shifted by the
        // same 20,000,000 that the formatter adds back. The y value is the recorded temperature
        // passed through AppSettings.convertTemperature. A record whose time fails to parse is
        // skipped after its stack trace is printed.
        for (TemperatureEntity temperature : temperatures) {
            try {
                // X 轴以分钟计，并减去固定偏移量
                long minutes = TimeUnit.MILLISECONDS.toMinutes(CommonUtils.parseDateTime(temperature.getRecordtime()));
                values.add(new Entry(minutes - 20000000L, AppSettings.convertTemperature(Float.parseFloat(temperature.getTemperature()))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // create a dataset and give it a type
        LineDataSet dataSet = new LineDataSet(values, null);
        // Draws one smoothed blue line with no circles or value labels; a highlighted point gets
        // only the vertical indicator, because the horizontal one is turned off.
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setColor(Color.BLUE);
        dataSet.setDrawCircles(false);
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setDrawValues(false);
        dataSet.setHighlightEnabled(true);
        dataSet.setHighLightColor(ColorTemplate.rgb("#c5c4c2"));

        LineData data = new LineData();

        // With no parsed records the chart is cleared and the no-data text is shown, so an empty
        // window never keeps the previous curve.
        if (values.size() > 0) {
            data.addDataSet(dataSet);
            // set data
            chart.setData(data);
        } else {
            chart.clear();
            chart.setNoDataText(getString(R.string.no_chart_data));
        }

        chart.invalidate();
        // Granularity 1 keeps x labels at least one unit, one minute, apart.
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.DKGRAY);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(xaxisFormatter);

        // The dashed limit line sits at this mac code's ring alert temperature in the current
        // unit; removeAllLimitLines below keeps repeated redraws from stacking one line per call.
        LimitLine limitLine = new LimitLine(AppSettings.convertTemperature(AppSettings.getRingAlertTemperature(device.getMacCode())), "");
        limitLine.setLineWidth(2f);
        limitLine.enableDashedLine(10f, 10f, 0f);
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        limitLine.setTextSize(10f);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(1f);
        leftAxis.setTextSize(12f);
        leftAxis.setGridColor(Color.WHITE);

        leftAxis.setGranularityEnabled(true);

        leftAxis.addLimitLine(limitLine);

        // Degree unit 0 fixes the y range at 30–44 and any other unit at 86–111, matching the ℃ or
        // ℉ label put in the description below.
        if (AppSettings.getDegreeUnit() == 0) {
            leftAxis.setAxisMinimum(30f);
            leftAxis.setAxisMaximum(44f);
        } else {
            leftAxis.setAxisMinimum(86f);
            leftAxis.setAxisMaximum(111f);
        }
        leftAxis.setYOffset(-5f);
        leftAxis.setTextColor(Color.DKGRAY);

        // configure right y-axis
        YAxis rightAxis = chart.getAxisRight();
        // Only the left y axis is shown.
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

    /**
     * Renders one bean to the screen: number visibility and value, alert banner, battery, theme
     * colors, status text and update time. It is called once from initData with init=true and
     * every 1.5 s with init=false. The parameter shadows the latestDevice field, so swapping to
     * the backup bean here does not change the field.
     */
    private void refresh(DeviceInfoBean latestDevice, boolean init) {
        // A bean out of contact too long is replaced by its backup bean when it has one; the later
        // isTooLongTime check then applies to the backup.
        if(latestDevice.isTooLongTime() && latestDevice.getBakDeviceInfoBean() != null){
            latestDevice=latestDevice.getBakDeviceInfoBean();
        }
         // online tells the text helper whether the last update is within two hours.
         boolean online= CommonUtils.isWithinTwoHours(latestDevice.getUpdateTime());
        // The number is shown for 30 < temperature < 43. It is hidden at 43 or above, or when
        // gaoOrlow is 1. At 30 or below with gaoOrlow not 1, it is shown only when shiwen is
        // non-zero. E.g. 36.5 shows, 43.2 hides, and 29.0 with shiwen 0 hides.
        if(!(latestDevice.getTemperature() <= 30.0f) && !(latestDevice.getTemperature() >= 43.0f)){
            cvWendu.setVisibility(View.VISIBLE);
            tvFuhao.setVisibility(View .VISIBLE);
        }else if(latestDevice.getTemperature() >= 43.0f || latestDevice.getGaoOrlow()==1){
            cvWendu.setVisibility(View .GONE);
            tvFuhao.setVisibility(View .GONE);
        }else{
            if(latestDevice.getShiwen() == 0.0f){
                cvWendu.setVisibility(View .GONE);
                tvFuhao.setVisibility(View .GONE);
            }else{
                cvWendu.setVisibility(View.VISIBLE);
                tvFuhao.setVisibility(View .VISIBLE);
            }
        }
        // With gaoOrlow 2 and a non-zero shiwen the count shows shiwen and tvXs is hidden;
        // otherwise it shows temperature with tvXs visible. Both values go through
        // convertTemperature for the chosen unit.
        if(latestDevice.getGaoOrlow()==2&&latestDevice.getShiwen()!=0.0f){
            if(init)
                cvWendu.animateTo(AppSettings.convertTemperature(latestDevice.getShiwen()));
            else
                cvWendu.setText(""+AppSettings.convertTemperature(latestDevice.getShiwen()));
            tvXs.setVisibility(View . GONE);
        }else{
            if(init)
                cvWendu.animateTo(AppSettings.convertTemperature(latestDevice.getTemperature()));
            else
                cvWendu.setText(""+AppSettings.convertTemperature(latestDevice.getTemperature()));
            tvXs.setVisibility(View . VISIBLE);
        }
       // The banner logic waits 2 s after creation and acts only while closeIcon's tag is "no".
       // The branches are checked in order: gaoOrlow 2; then 32.0–35.9; then any other value up to
       // 35.9 with gaoOrlow not 1; then everything else. Each branch compares alertTextView's tag
       // before setting text, so repeated ticks change nothing. E.g. below the ring alert
       // temperature, 34.0 gives the buchang text with tag "click", 31.0 gives diwentishi2 and
       // 37.0 gives tiwen.
       if(System.currentTimeMillis()-createdTime>2000){
           if(latestDevice.getGaoOrlow()==2){
               if (closeIcon.getTag().equals("no")) {
                   alertLayout.setVisibility(View.VISIBLE);
                   if (!alertTextView.getTag().equals("no")) {
                       alertTextView.setText(getString(R.string.diwentishi2));
                       alertTextView.setTag("no");
                   }
               }
           }else if (latestDevice.getTemperature() >= 32.0f && latestDevice.getTemperature() <= 35.9f) {
                if (closeIcon.getTag().equals("no")) {
                    alertLayout.setVisibility(View.VISIBLE);
                    // Within 32.0–35.9, a reading at or above this mac code's ring alert
                    // temperature still shows toohigh; only below it does the banner link to
                    // calibration through the "click" tag.
                    if (latestDevice.getTemperature() >= AppSettings.getRingAlertTemperature(latestDevice.getMacCode())) {
                        if (!alertTextView.getTag().equals("toohigh")) {
                            alertLayout.setVisibility(View.VISIBLE);
                            alertTextView.setTag("toohigh");
                            alertTextView.setText(R.string.toohigh);
                        }
                    } else {
                        if (!alertTextView.getTag().equals("click")) {
                            alertTextView.setText(getString(R.string.buchang));
                            alertTextView.setTag("click");
                        }
                    }
                }
            } else if (!(latestDevice.getTemperature() > 35.9f) && latestDevice.getGaoOrlow()!=1) {
                if (closeIcon.getTag().equals("no")) {
                    alertLayout.setVisibility(View.VISIBLE);
                    if (latestDevice.getTemperature() >= AppSettings.getRingAlertTemperature(latestDevice.getMacCode())) {
                        if (!alertTextView.getTag().equals("toohigh")) {
                            alertLayout.setVisibility(View.VISIBLE);
                            alertTextView.setTag("toohigh");
                            alertTextView.setText(R.string.toohigh);
                        }
                    } else {
                        if (!alertTextView.getTag().equals("no")) {
                            alertTextView.setText(getString(R.string.diwentishi2));
                            alertTextView.setTag("no");
                        }
                    }
                }
            } else {
                if (closeIcon.getTag().equals("no")) {
                    // Above 35.9, or with gaoOrlow 1, the toohigh text shows when the reading
                    // reaches the ring alert temperature or gaoOrlow is 1; otherwise the tiwen
                    // text shows with tag "null". Unlike the other branches, this one makes the
                    // banner visible only when the text changes.
                    if (latestDevice.getTemperature() >= AppSettings.getRingAlertTemperature(latestDevice.getMacCode()) || latestDevice.getGaoOrlow()==1) {
                        if (!alertTextView.getTag().equals("toohigh")) {
                            alertLayout.setVisibility(View.VISIBLE);
                            alertTextView.setTag("toohigh");
                            alertTextView.setText(R.string.toohigh);
                        }
                    } else {
                        if (!alertTextView.getTag().equals("null")) {
                            alertLayout.setVisibility(View.VISIBLE);
                            alertTextView.setTag("null");
                            alertTextView.setText(R.string.tiwen);
                        }
                    }
                }
            }

        }
        // Battery, both round backgrounds and the theme come from the possibly swapped bean, and
        // the blue block below may override them.
        setBatteryLevel(latestDevice.getBattery());
        setRoundBackground(latestDevice.getTemperature(),latestDevice.getGaoOrlow(),latestDevice.getMacCode());
        setWRoundBackground(latestDevice.getTemperature(),latestDevice.getGaoOrlow(),latestDevice.getMacCode());
        applyTheme(latestDevice.getTemperature(),latestDevice.getGaoOrlow(),latestDevice.getMacCode());
        // gaoOrlow 1 and 2 get fixed status strings; otherwise CommonUtils builds the text from
        // the temperature and whether the last update is within two hours. The text color and the
        // banner background share one color from getTemperatureColor.
        if(latestDevice.getGaoOrlow()==1)//过高
            tvXs.setText(getResources().getString(R.string.wenduguoguogao));
        else if(latestDevice.getGaoOrlow()==2)//过低
            tvXs.setText(getResources().getString(R.string.wenduguodi));
        else
            tvXs.setText(CommonUtils.getTemperatureText(getActivity(), latestDevice.getTemperature(), online,latestDevice.getGaoOrlow(),latestDevice.getMacCode()));
        tvXs.setTextColor(getResources().getColor(CommonUtils.getTemperatureColor(latestDevice.getTemperature(),latestDevice.getGaoOrlow(),latestDevice.getMacCode())));
        alertLayout.setBackgroundColor(getResources().getColor(CommonUtils.getTemperatureColor(latestDevice.getTemperature(),latestDevice.getGaoOrlow(),latestDevice.getMacCode())));
        // Overrides every themed view with the blue resources also used for levels 0 and 1, hides
        // the number and its sign, and turns the banner n_blue. It runs after applyTheme, so these
        // settings win.
        if(latestDevice.isTooLongTime()){//长时间未连接，显示蓝色样式
            tvXs.setText(getResources().getString(R.string.wenduweilianjie));
            tvXs.setTextColor(getResources().getColor(R.color.n_blue));
            rlRound.setBackgroundResource(R.drawable.round_blue_light);
            rlWRound.setBackgroundResource(R.drawable.round_blue);
            ivLeft.setImageResource(R.drawable.btn_back_normal);
            alertIcon.setImageResource(R.drawable.btn_moon_normal);
            btnDownId.setImageResource(R.drawable.btn_drop_normal);
            lvBgC.setBackgroundResource(R.drawable.background_normal);
            rlBjset.setTextColor(getResources().getColor(R.color.button_blue));
            tvZxcw.setTextColor(getResources().getColor(R.color.button_blue));
            ivShowTishi.setImageResource(R.drawable.btn_prompt_normal);
            rbOneHour.setBackgroundResource(R.drawable.btn_blue_left);
            rbSixHour.setBackgroundResource(R.drawable.btn_blue_right);
            rbOneHour.setTextColor(getResources().getColorStateList(R.color.radiobutton_text_color));
            rbSixHour.setTextColor(getResources().getColorStateList(R.color.radiobutton_text_color));
            Drawable bjDrawable = getResources().getDrawable(R.drawable.btn_warning_normal);
            bjDrawable.setBounds(0, 0, bjDrawable.getMinimumWidth(), bjDrawable.getMinimumHeight());
            rlBjset.setCompoundDrawables(bjDrawable, null, null, null);
            Drawable whDrawable = getResources().getDrawable(R.drawable.btn_record_normal);
            whDrawable.setBounds(0, 0, whDrawable.getMinimumWidth(), whDrawable.getMinimumHeight());
            tvWendujilu.setCompoundDrawables(whDrawable, null, null, null);
            tvWendujilu.setBackgroundResource(R.drawable.shape_btn_blue);
            tvWendujilu.setTextColor(getResources().getColorStateList(R.color.radiobutton_text_color));
            cvWendu.setVisibility(View.GONE);
            tvFuhao.setVisibility(View.GONE);
            alertLayout.setBackgroundColor(getResources().getColor(R.color.n_blue));
        }
        // The sign and count colors are set after the blue block, so they follow the temperature
        // color even when the number is hidden.
        tvFuhao.setTextColor(getResources().getColor(CommonUtils.getTemperatureColor(latestDevice.getTemperature(),latestDevice.getGaoOrlow(),latestDevice.getMacCode())));
        cvWendu.setTextColor(getResources().getColor(CommonUtils.getTemperatureColor(latestDevice.getTemperature(),latestDevice.getGaoOrlow(),latestDevice.getMacCode())));
        // An update time of 0 leaves only the label; otherwise isFeiqi selects a full short
        // date-time instead of the time of day.
        if (latestDevice.getUpdateTime() != 0){
            if(latestDevice.isFeiqi()){
                tvUpdateTimer.setText(getResources().getString(R.string.scgxsj) + CommonUtils.formatShortDateTime(latestDevice.getUpdateTime()));
            }else {
                tvUpdateTimer.setText(getResources().getString(R.string.scgxsj) + CommonUtils.formatTimeOfDay(latestDevice.getUpdateTime()));
            }
        }else{
            tvUpdateTimer.setText(getResources().getString(R.string.scgxsj) );
        }
        // Runs last, so for an isFeiqi bean the scjl string replaces every status text set above.
        if(latestDevice.isFeiqi()){
            tvXs.setText(getResources().getString(R.string.scjl));
        }

    }

    /**
     * Maps CommonUtils.getTemperatureLevel to a resource set for the back, alert and drop icons,
     * the page background, the button text colors and the two compound drawables. Levels 0 and 1
     * use identical blue resources; 2 and 3 use the lowfever and high sets.
     */
    private void applyTheme(float temperature, int gaoOrlow, String mac){
        int level = CommonUtils.getTemperatureLevel(temperature, gaoOrlow, mac);
        Drawable whDrawable = null,bjDrawable = null;
        if (level == 0) {// 蓝色
            ivLeft.setImageResource(R.drawable.btn_back_normal);
            alertIcon.setImageResource(R.drawable.btn_moon_normal);
            btnDownId.setImageResource(R.drawable.btn_drop_normal);
            lvBgC.setBackgroundResource(R.drawable.background_normal);
            rlBjset.setTextColor(getResources().getColor(R.color.button_blue));
            tvZxcw.setTextColor(getResources().getColor(R.color.button_blue));
            bjDrawable = getResources().getDrawable(R.drawable.btn_warning_normal);
            ivShowTishi.setImageResource(R.drawable.btn_prompt_normal);
            rbOneHour.setBackgroundResource(R.drawable.btn_blue_left);
            rbSixHour.setBackgroundResource(R.drawable.btn_blue_right);
            rbOneHour.setTextColor(getResources().getColorStateList(R.color.radiobutton_text_color));
            rbSixHour.setTextColor(getResources().getColorStateList(R.color.radiobutton_text_color));
            tvWendujilu.setTextColor(getResources().getColorStateList(R.color.radiobutton_text_color));
            tvWendujilu.setBackgroundResource(R.drawable.shape_btn_blue);
            whDrawable = getResources().getDrawable(R.drawable.btn_record_normal);
        } else if (level == 1) {// 蓝色
            ivLeft.setImageResource(R.drawable.btn_back_normal);
            alertIcon.setImageResource(R.drawable.btn_moon_normal);
            btnDownId.setImageResource(R.drawable.btn_drop_normal);
            lvBgC.setBackgroundResource(R.drawable.background_normal);
            rlBjset.setTextColor(getResources().getColor(R.color.button_blue));
            tvZxcw.setTextColor(getResources().getColor(R.color.button_blue));
            bjDrawable = getResources().getDrawable(R.drawable.btn_warning_normal);
            ivShowTishi.setImageResource(R.drawable.btn_prompt_normal);
            rbOneHour.setBackgroundResource(R.drawable.btn_blue_left);
            rbSixHour.setBackgroundResource(R.drawable.btn_blue_right);
            rbOneHour.setTextColor(getResources().getColorStateList(R.color.radiobutton_text_color));
            rbSixHour.setTextColor(getResources().getColorStateList(R.color.radiobutton_text_color));
            tvWendujilu.setTextColor(getResources().getColorStateList(R.color.radiobutton_text_color));
            tvWendujilu.setBackgroundResource(R.drawable.shape_btn_blue);
            whDrawable = getResources().getDrawable(R.drawable.btn_record_normal);
        } else if (level == 2) {// 低烧  橙色
            alertIcon.setImageResource(R.drawable.btn_moon_lowfever);
            ivLeft.setImageResource(R.drawable.btn_back_lowfever);
            btnDownId.setImageResource(R.drawable.btn_drop_lowfever);
            lvBgC.setBackgroundResource(R.drawable.background_lowfever);
            rlBjset.setTextColor(getResources().getColor(R.color.button_orange));
            tvZxcw.setTextColor(getResources().getColor(R.color.button_orange));
            bjDrawable = getResources().getDrawable(R.drawable.btn_warning_lowfever);
            ivShowTishi.setImageResource(R.drawable.btn_prompt_lowfever);
            rbOneHour.setBackgroundResource(R.drawable.btn_orange_left);
            rbSixHour.setBackgroundResource(R.drawable.btn_blue_right_orange);
            rbOneHour.setTextColor(getResources().getColorStateList(R.color.radiobutton_text_color_orange));
            rbSixHour.setTextColor(getResources().getColorStateList(R.color.radiobutton_text_color_orange));
            tvWendujilu.setTextColor(getResources().getColorStateList(R.color.radiobutton_text_color_orange));
            tvWendujilu.setBackgroundResource(R.drawable.shape_btn_blue_orange);
            whDrawable = getResources().getDrawable(R.drawable.btn_record_lowhigh);
        } else if (level == 3) {// 高烧 红色
            alertIcon.setImageResource(R.drawable.btn_moont_high);
            ivLeft.setImageResource(R.drawable.btn_back_high);
            btnDownId.setImageResource(R.drawable.btn_drop_high);
            lvBgC.setBackgroundResource(R.drawable.background_high);
            rlBjset.setTextColor(getResources().getColor(R.color.button_red));
            tvZxcw.setTextColor(getResources().getColor(R.color.button_red));
            bjDrawable = getResources().getDrawable(R.drawable.btn_warning_high);
            ivShowTishi.setImageResource(R.drawable.btn_prompt_high);
            rbOneHour.setBackgroundResource(R.drawable.btn_red_left);
            rbSixHour.setBackgroundResource(R.drawable.btn_blue_right_red);
            rbOneHour.setTextColor(getResources().getColorStateList(R.color.radiobutton_text_color_high));
            rbSixHour.setTextColor(getResources().getColorStateList(R.color.radiobutton_text_color_high));
            tvWendujilu.setTextColor(getResources().getColorStateList(R.color.radiobutton_text_color_high));
            tvWendujilu.setBackgroundResource(R.drawable.shape_btn_blue_red);
            whDrawable = getResources().getDrawable(R.drawable.btn_record_high);
        }
        // setCompoundDrawables uses each drawable's existing bounds, so the bounds are set to the
        // minimum size first; otherwise the icons would draw at zero size.
        bjDrawable.setBounds(0, 0, bjDrawable.getMinimumWidth(), bjDrawable.getMinimumHeight());
        rlBjset.setCompoundDrawables(bjDrawable, null, null, null);
        whDrawable.setBounds(0, 0, whDrawable.getMinimumWidth(), whDrawable.getMinimumHeight());
        tvWendujilu.setCompoundDrawables(whDrawable, null, null, null);
    }

    /**
     * The outer ring drawable is chosen by CommonUtils from temperature, gaoOrlow and mac code;
     * refresh's blue block can replace it afterwards.
     */
    private void setWRoundBackground(float temperature, int gaoOrlow, String mac){
        rlWRound.setBackgroundResource(CommonUtils.getTemperatureRoundDrawable(temperature,gaoOrlow,mac));
    }
    /**
     * The inner light drawable is chosen the same way and is also replaced in the blue block.
     */
    private void setRoundBackground(float temperature, int gaoOrlow, String mac){
        rlRound.setBackgroundResource(CommonUtils.getTemperatureLightDrawable(temperature,gaoOrlow,mac));
    }

    /**
     * Builds the popup first, then looks up the unbound views and wires the click listeners; the
     * tags set here are the starting state that refresh reads. It must run before the first
     * refresh, because applyTheme uses alertIcon.
     */
    private void initViews() {
        initMemberPopup();
        alertLayout = (LinearLayout) findViewById(R.id.lv_isshow);
        alertTextView = (FocusLabelTextView) findViewById(R.id.mMarqueeView);
        // "start" matches none of the tags refresh checks, so the first banner update always sets
        // text.
        alertTextView.setTag("start");
        alertTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag().equals("click")) {
                    Intent intent=new Intent(ThermometryActivity.this, CalibratorActivity.class);
                    startActivity(intent);
                }
            }
        });

        closeIcon = (ImageView) findViewById(R.id.iv_close);
        closeIcon.setTag("no");
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides both the text and the banner and flips the tag to "yes", which
                // refresh checks before showing anything again.
                alertTextView.setVisibility(View.GONE);
                closeIcon.setTag("yes");
                alertLayout.setVisibility(View.GONE);
            }
        });
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThermometryActivity.this.finish();
            }
        });
        llshowpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the back icon, not to the tapped layout; showPOP
                // applies the offset.
                showPOP(ivLeft);
            }
        });

        showMemberInfo();

        alertIcon = (ImageView) findViewById(R.id.iv_alert);
        alertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThermometryActivity.this, ScreenActivity.class);
                startActivity(intent);
                // The alert icon and tvZxcw both open ScreenActivity and turn on screen mode.
                AppSettings.setScreenModeEnabled(true);
            }
        });

        tvZxcw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThermometryActivity.this, ScreenActivity.class);
                startActivity(intent);
                AppSettings.setScreenModeEnabled(true);
            }
        });

        // Shows the loading dialog if needed, stores the new range so the 60 s timer keeps it, and
        // reloads at once for one hour or six.
        gpType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_one_hour:
                        if(progressDialog!=null){
                            if (!progressDialog.isShowing())
                                progressDialog.show();
                        }
                        timeRangeHours = 1;
                        loadHistory(timeRangeHours);
                        break;
                    case R.id.rb_six_hour:
                        if(progressDialog!=null){
                            if (!progressDialog.isShowing())
                                progressDialog.show();
                        }
                        timeRangeHours = 6;
                        loadHistory(timeRangeHours);
                        break;
                }
            }
        });

        // Degree unit 0 shows ℃ and any other value shows ℉, the same split drawChart uses for its
        // axis range.
        if (AppSettings.getDegreeUnit() == 0)
            tvFuhao.setText("℃");
        else
            tvFuhao.setText("℉");
    }

    private void showMemberInfo() {
        // Reads the header from device, so switchMember must update device before calling this.
        CommonUtils.loadHeadImage(getActivity(), device.getPicUrl(), ivHead);
        tvCenter.setText(StringUtils.truncateToWidth(device.getMemberName()));
    }


    public void showPOP(View v) {
        // Being focusable and outside-touchable, with a background drawable set, lets a touch
        // outside the popup dismiss it. The window is dimmed to 0.6 alpha here and restored to 1.0
        // by the dismiss listener in initMemberPopup. The popup drops 103 dp right of and 45 dp
        // above the anchor's lower-left corner.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        CommonUtils.setWindowAlpha(getActivity(), 0.6f);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        popupWindow.showAsDropDown(v, CommonUtils.dpToPx(this.getActivity(), 103), 0 - CommonUtils.dpToPx(this.getActivity(), 45));
    }

    private void initMemberPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.custom_popup_window, null);
        memberListView = (ListView) popupView.findViewById(R.id.lv_window_select);
        // Width comes from the pupup_window_height dimension and height wraps the content; the
        // dismiss listener undoes the dimming from showPOP.
        popupWindow = new DismissablePopupWindow(popupView, getResources().getDimensionPixelSize(R.dimen.pupup_window_height), ViewGroup.LayoutParams.WRAP_CONTENT, new DismissablePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                CommonUtils.setWindowAlpha(getActivity(), 1.0f);

            }
        });

        // Members come from the local database, with a synthetic add-member entry appended last;
        // the adapter marks the device's current member serial as selected.
        List<MemberBean> members = TemperatureDatabase.getInstance().getMembers();

        MemberBean addMemberBean = new MemberBean();
        addMemberBean.setAddMember(true);
        members.add(addMemberBean);

        memberAdapter = new MemberPopAdapter(this, members, device.getMemberSerial());
        memberListView.setAdapter(memberAdapter);

        memberAdapter.setOnItemClickListener(new MemberPopAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                final MemberBean memberBean = memberAdapter.getMember(position);
                // The add entry opens AddMemberActivity for a result handled in onActivityResult;
                // any other row switches the device to that member.
                if (memberBean.isAddMember()) {
                    Intent go = new Intent(getActivity(), AddMemberActivity.class);
                    go.putExtra("bIsfastAddMember", true);
                    startActivityForResult(go, REQUEST_ADD_MEMBER);
                } else {
                    switchMember(memberBean);
                }

            }
        });
    }

    /**
     * The screen's device, the app's device that readings are logged under, and the header change
     * before the server replies. On failure only a toast is shown and the local change stays.
     */
    private void switchMember(final MemberBean memberBean) {
        // Both beans are updated so the next 1.5 s tick, which re-reads the map, does not bring
        // back the old member.
        device.setMemberSerial(memberBean.getPkSerial());
        device.setPicUrl(memberBean.getPicUrl());
        device.setMemberName(memberBean.getMemberName());
        DeviceInfoBean appDevice = MApplication.getInstance().getDeviceMap().get(device.getMacCode());
        appDevice.setMemberSerial(memberBean.getPkSerial());
        appDevice.setPicUrl(memberBean.getPicUrl());
        appDevice.setMemberName(memberBean.getMemberName());
        showMemberInfo();
        memberAdapter.setSelectedPkSerial(memberBean.getPkSerial());

        // On success the range resets to one hour and the chart reloads for the new member serial,
        // because loadHistory filters by device.getMemberSerial(). The popup is dismissed right
        // after the request is sent, before any reply.
        HuihuiApi.setCurrentMember(getActivity(), device.getMacCode(), memberBean.getPkSerial(),
                new NetUtils.ResponseCallback<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        rbOneHour.setChecked(true);
                        rbSixHour.setChecked(false);
                        if(progressDialog!=null){
                            if (!progressDialog.isShowing())
                                progressDialog.show();
                        }
                        timeRangeHours = 1;
                        loadHistory(1);
                    }

                    @Override
                    public void onFailure(String message) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }, MemberEntity.class);

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @OnClick(R.id.tv_wendujilu)
    public void wendujilu() {
        // The history screen gets the mac code and the current member serial as extras, so it
        // follows any member switch.
        Intent go = new Intent(getActivity(), TermografiaActivity.class);
        go.putExtra("maccode", device.getMacCode());
        go.putExtra("memberserial", device.getMemberSerial());
        startActivity(go);
    }

    /**
     * onActivityResult accepts a new member only when the result code is 9992, not RESULT_OK, for
     * request 9990.
     */
    public static int REQUEST_ADD_MEMBER = 9990, RESULT_ADD_MEMBER = 9992;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; the new member's serial, name and picture come back as extras and
        // are wrapped in a bean for syncMembers.
        if (requestCode == REQUEST_ADD_MEMBER && resultCode == RESULT_ADD_MEMBER) {
            final String pkSerial = data.getStringExtra("PkSerial");
            String memberName = data.getStringExtra("MemberName");
            String PicUrl = data.getStringExtra("PicUrl");
            final MemberBean memberBean = new MemberBean();
            memberBean.setPkSerial(pkSerial);
            memberBean.setMemberName(memberName);
            memberBean.setPicUrl(PicUrl);
            syncMembers(memberBean);
        }
    }

    /**
     * Re-downloads the member list. Only on code "0000" does it replace the local members table
     * wholesale, rebuild the popup list with the add entry and switch to the new member. Other
     * codes and network failures only show a toast and leave the device on its old member.
     */
    public void syncMembers(final MemberBean memberBean) {
        HuihuiApi.queryMemberList(getActivity(), "0", new NetUtils.ResponseCallback<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult serviceResult) {
                if (serviceResult.getCode().equals("0000")) {
                    TemperatureDatabase.getInstance().deleteMembers();
                    // The loop variable shadows the parameter only inside the loop; the
                    // switchMember call after it uses the member passed in.
                    for (MemberBean memberBean : ((MemberEntity) serviceResult).getInfoList()) {
                        TemperatureDatabase.getInstance().insertMember(memberBean);
                    }
                    List<MemberBean> members = TemperatureDatabase.getInstance().getMembers();

                    MemberBean addMemberBean = new MemberBean();
                    addMemberBean.setAddMember(true);
                    members.add(addMemberBean);

                    memberAdapter.setMembers(members);

                    switchMember(memberBean);
                } else {
                    Toast.makeText(getActivity(), serviceResult.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }, MemberEntity.class);
    }

    private PowerSavingDialog powerSavingDialog;

    @OnClick(R.id.iv_showTishi)
    public void setIvShowTishi() {
        // Built on the first tap and reused afterwards; its dismiss listener does nothing.
        if (tipDialog == null) {
            tipDialog = new TipsDialog(getActivity());
            tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            tipDialog.getWindow().setWindowAnimations(R.style.dialog_anim_center_style);
        }
        tipDialog.show();
    }

    @OnClick(R.id.rl_bjset)
    public void setRlBjset() {
        // Alarm settings are keyed by mac code; refresh and drawChart read the ring alert
        // temperature for that mac code on every call.
        Intent intent=new Intent(getActivity(), AlarmSettingActivity.class);
        intent.putExtra("macCode", device.getMacCode());
        startActivity(intent);
    }
}
