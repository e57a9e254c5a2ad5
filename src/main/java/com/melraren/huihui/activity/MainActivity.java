/*
 * Hosts the app's four main tabs (device, discover, hospital, medicine) in a swipe-locked pager
 * kept in sync with a bottom radio group, plus a left drawer that scales and slides the content as
 * it opens. It binds the Bluetooth service when the user is logged in, and rebinds it whenever a
 * broadcast reports the adapter turned on. A repeating timer and a one-time first-load broadcast
 * both feed device MAC codes into loadTemperatureRecords, which copies server temperatures into
 * each device's backup bean and hands recent ones to the service's alert check. Other broadcasts
 * recolour the tab icons by fever state and wake the screen; onDestroy undoes every registration,
 * the binding and the timer.
 */
package com.melraren.huihui.activity;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.umeng.analytics.AnalyticsConfig;
import com.melraren.huihui.MApplication;
import com.melraren.huihui.R;
import com.melraren.huihui.config.AppConstants;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.entity.TemperatureRecordDetailEntity;
import com.melraren.huihui.entity.UpdateInfo;
import com.melraren.huihui.fragment.BaseLazyFragment;
import com.melraren.huihui.fragment.DeviceFragment;
import com.melraren.huihui.fragment.DiscoverFragment;
import com.melraren.huihui.fragment.HospitalFragment;
import com.melraren.huihui.fragment.MedicineFragment;
import com.melraren.huihui.network.NetUtils;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.service.BluetoothIBService;
import com.melraren.huihui.util.BluetoothUtils;
import com.melraren.huihui.util.CommonUtils;
import com.melraren.huihui.widget.NoScrollViewPager;
import com.melraren.huihui.widget.UpdateDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private NoScrollViewPager viewPager;
    private RadioGroup tabGroup;
    RadioButton deviceTab, discoverTab, hospitalTab, medicineTab;
    private DeviceFragment deviceFragment;
    private DiscoverFragment discoverFragment;
    private HospitalFragment hospitalFragment;
    private MedicineFragment medicineFragment;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * ends the app.
     */
    private long lastBackPressTime = 0;
    /**
     * Serves both as the pager's offscreen limit and as the adapter's page count, so with 4 the
     * pages are positions 0 to 3 and all four fragments stay alive.
     */
    private int offscreenPageLimit = 4;
    //记录RadioButton状态
    int checkedTabId = R.id.rb_device;
    /**
     * Each tab has four icon variants (normal, high, low, low fever); all are loaded in initViews
     * and swapped in by imageReceiver.
     */
    Drawable deviceIcon = null, deviceIconHigh = null, deviceIconLow = null, deviceIconLowFever = null;
    Drawable discoverIcon = null, discoverIconHigh = null, discoverIconLow = null, discoverIconLowFever = null;
    Drawable hospitalIcon = null, hospitalIconHigh = null, hospitalIconLow = null, hospitalIconLowFever = null;
    Drawable medicineIcon = null, medicineIconHigh = null, medicineIconLow = null, medicineIconLowFever = null;
    private BluetoothIBService bluetoothService;
    /**
     * Holds what bindService returned, so onDestroy only unbinds after a bind that succeeded.
     */
    private boolean serviceBound;
        /**
         * Replaced on every wakeScreen call; the delayed release uses its own captured copy
         * instead of this field.
         */
        PowerManager.WakeLock screenWakeLock ;
    /**
     * 是否是第一次加载
     */
    public boolean isFirstLoad = true;
    /**
     * Created in onCreate and cancelled in onDestroy, so polling stops when the activity goes
     * away.
     */
    private CountDownTimer countdownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every creation so firstLoadReceiver performs its one-time load again for this
        // instance.
        isFirstLoad = true;//是否第一次加载主页面

        // Runs before initViews, so the service bind and the delayed update check are started
        // before the layout exists; neither touches the views.
        initBluetooth();

        initViews();
        Intent intent = getIntent();
        // A launch carrying the medicine_message extra opens the medicine page at position 3, but
        // the search itself waits in pendingSerial because the fragment may not be created yet.
        if (intent != null && intent.hasExtra("medicine_message")) {
            String types = intent.getStringExtra("medicine_message");
            if ("medicine_message".equals(types)) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(3);
                    pendingSerial = intent.getStringExtra("configSerial");
                }
            }
        }

        // Both custom Bluetooth actions share one receiver, which tells them apart by action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("bluetooth_enable");
        filter.addAction("bluetooth_gb_disable");

        IntentFilter filterImage = new IntentFilter();
        filterImage.addAction("image_action");


        IntentFilter filterLight = new IntentFilter();
        filterLight.addAction("LIGHT_ON");




        // Every receiver registered here has a matching unregister in onDestroy.
        getActivity().registerReceiver(imageReceiver, filterImage);
        getActivity().registerReceiver(bluetoothEnableReceiver, filter);
        getActivity().registerReceiver(bluetoothStateReceiver, createBluetoothStateFilter());
        // Passing a permission means only senders holding AppConstants.lightOnPermission can make
        // this receiver wake the screen.
        getActivity().registerReceiver(lightOnReceiver, filterLight, AppConstants.lightOnPermission, null);

        // FRIST_LOAD is matched by exactly this spelling in firstLoadReceiver, so both places must
        // change together.
        IntentFilter firstLoadFilter = new IntentFilter();
        firstLoadFilter.addAction("FRIST_LOAD");
        getActivity().registerReceiver(firstLoadReceiver, firstLoadFilter);



        // With Long.MAX_VALUE as the total length, onFinish in practice never arrives and onTick
        // fires once every AppConstants.reminderIntervalMs for as long as the activity lives.
        countdownTimer = new CountDownTimer(Long.MAX_VALUE, AppConstants.reminderIntervalMs) {

            public void onTick(long millisUntilFinished) {

                //查询在线设备的最新温度
                HashMap<String, DeviceInfoBean> CurrentDeviceMap = MApplication.getInstance().getDeviceMap();
                List<String> macCodeList = new ArrayList<>();
                // Empty device map means nothing to query; the request is also skipped when no
                // device qualifies, so no empty list is ever sent.
                if (CurrentDeviceMap.size() > 0) {
                    Iterator<Map.Entry<String, DeviceInfoBean>> it = CurrentDeviceMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, DeviceInfoBean> entry = it.next();
                        DeviceInfoBean deviceInfoBean = entry.getValue();
                        // Only devices reporting isTooLongTime() are refreshed from the server;
                        // the others are left as they are.
                        if (deviceInfoBean.isTooLongTime()) {
                            macCodeList.add(deviceInfoBean.getMacCode());
                        }
                    }
                    if (macCodeList.size() > 0) {
                        loadTemperatureRecords(macCodeList);
                    }
                }
            }

            public void onFinish() {
            }
        };
        countdownTimer.start();
    }

    /**
     * 加载设备列表的最新温度数据
     */
    public void loadTemperatureRecords(final List<String> macCodeList) {
        // The MAC list is sent in one request; the reply is parsed into
        // TemperatureRecordDetailEntity, the class passed as the last argument, which is why the
        // cast below holds.
        HuihuiApi.queryNewestTempRecordByList(MainActivity.this, macCodeList, new NetUtils.ResponseCallback<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult bean) {

                // Only code "0000" is handled; any other code and onFailure both leave device
                // state untouched.
                if (bean.getCode().equals("0000")) {
                    TemperatureRecordDetailEntity entity = (TemperatureRecordDetailEntity) bean;

                    if (entity.getInfoList() != null && entity.getInfoList().size() > 0) {
                        List<TemperatureRecordDetailEntity.InfoListEntity> list = entity.getInfoList();

                        for (TemperatureRecordDetailEntity.InfoListEntity infoListEntity : list) {
                            // The try wraps each record on its own, so a record time that fails to
                            // parse skips just that record and the loop goes on.
                            try {
                                Long updateTime = 0l;
                                String macCode = infoListEntity.getMacCode();
                                float temperature = Float.parseFloat(infoListEntity.getTemperature());
                                // Records with no time, or whose MAC is no longer in the app's
                                // device map, are skipped before anything is written.
                                if (!TextUtils.isEmpty(infoListEntity.getRecordTime())) {
                                    DeviceInfoBean deviceInfoBean = MApplication.getInstance().getDeviceMap().get(macCode);
                                    if (deviceInfoBean == null) continue;
                                    // The parsed time is stored on the backup bean and also
                                    // decides below whether the reading is recent enough to check.
                                    updateTime = CommonUtils.parseDateTime(infoListEntity.getRecordTime());

                                    updateBakDeviceInfo(deviceInfoBean, temperature, updateTime);
                                    // 24 * 60 * 60 * 1000 = 86,400,000 ms; a record from 3 hours
                                    // ago gives 10,800,000, so it reaches the alert check, while
                                    // one from two days ago only updates the backup bean.
                                    if (System.currentTimeMillis() - updateTime < 24 * 60 * 60 * 1000) {
                                        if (bluetoothService != null)

                                            bluetoothService.checkAlert(temperature, deviceInfoBean.getBakDeviceInfoBean());
                                    }

                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        }, TemperatureRecordDetailEntity.class);
    }

    /**
     * Reuses the device's backup bean or creates and attaches one, then overwrites it with the
     * server reading and copies the member, MAC and picture fields from the main device; the flags
     * set at the end mark the bean as filled from the server.
     */
    private void updateBakDeviceInfo(DeviceInfoBean mainDevice, float temp, Long updateTime) {
        DeviceInfoBean bakDeviceInfoBean = null;
        if (mainDevice.getBakDeviceInfoBean() != null) {
            bakDeviceInfoBean = mainDevice.getBakDeviceInfoBean();
        } else {
            bakDeviceInfoBean = new DeviceInfoBean();
            mainDevice.setBakDeviceInfoBean(bakDeviceInfoBean);
        }
        // Battery and GaoOrlow are zeroed because the server reading supplies only temperature and
        // time.
        bakDeviceInfoBean.setBattery(0);
        bakDeviceInfoBean.setGaoOrlow(0);
        bakDeviceInfoBean.setTemperature(temp);
        bakDeviceInfoBean.setUpdateTime(updateTime);
        bakDeviceInfoBean.setMemberSerial(mainDevice.getMemberSerial());
        bakDeviceInfoBean.setMemberName(mainDevice.getMemberName());
        bakDeviceInfoBean.setMacCode(mainDevice.getMacCode());
        bakDeviceInfoBean.setPicUrl(mainDevice.getPicUrl());

        // Shiwen is zeroed and Feiqi set on every update, whatever the bean held before.
        bakDeviceInfoBean.setShiwen(0.0f);
        bakDeviceInfoBean.setFeiqi(true);
    }

    private void initBluetooth() {
        // Request code 11 is the one onActivityResult checks when the enable dialog returns.
        if (!BluetoothUtils.isEnabled()) {
            Toast.makeText(this, getString(R.string.bluetooth_enable_tips), Toast.LENGTH_SHORT).show();
            BluetoothUtils.requestEnable(this, 11);
        }

        // The service is bound only for a logged-in user; otherwise it is bound later, when a
        // bluetooth_enable broadcast arrives.
        if (AppSettings.isLoggedIn()) {
            Intent serviceIntent = new Intent(getActivity(), BluetoothIBService.class);
            serviceBound = bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        }

        // Update checks are skipped for one analytics channel; for all others checkUpdateIfDue
        // runs after a 500 ms delay on the main thread.
        if (!"GooglePlay".equals(AnalyticsConfig.getChannel(this))) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkUpdateIfDue();
                }
            }, 500);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // serviceBound guards the unbind so an activity that never bound does not unbind.
        if (serviceBound)
            unbindService(serviceConnection);

        // Each unregister has its own try so an IllegalArgumentException for one receiver does not
        // skip the rest.
        try {
            getActivity().unregisterReceiver(bluetoothEnableReceiver);
        } catch (IllegalArgumentException ie) {
            //DO NOTHING
        }
        try {
            getActivity().unregisterReceiver(imageReceiver);
        } catch (IllegalArgumentException ie) {
        }
        try {
            getActivity().unregisterReceiver(lightOnReceiver);
        } catch (IllegalArgumentException ie) {
        }

        try {
            getActivity().unregisterReceiver(firstLoadReceiver);
        } catch (IllegalArgumentException ie) {
        }
        try {
            getActivity().unregisterReceiver(bluetoothStateReceiver);
        } catch (IllegalArgumentException ie) {
        }
        // Without cancel the never-ending timer would keep calling loadTemperatureRecords after
        // the activity is gone.
        if (countdownTimer != null)
            countdownTimer.cancel();
    }

    /**
     * 初始化视图元素
     */
    private void initViews() {
        setContentView(R.layout.activity_main_drawlayout);

        deviceTab = (RadioButton) findViewById(R.id.rb_device);
        discoverTab = (RadioButton) findViewById(R.id.rb_discover);
        hospitalTab = (RadioButton) findViewById(R.id.rb_hospital);
        medicineTab = (RadioButton) findViewById(R.id.rb_medicine);

        // Checking a radio button moves the pager, and PageChangeListener checks the matching
        // button when the page changes, so the two stay in step in both directions.
        tabGroup = (RadioGroup) findViewById(R.id.mainMenu);
        tabGroup.setOnCheckedChangeListener(new TabCheckedListener());

        viewPager = (NoScrollViewPager) findViewById(R.id.vp_main);
        // With the limit equal to the page count, no fragment is destroyed when the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new PageChangeListener());
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A transparent scrim means the content is not dimmed; onDrawerSlide scales and moves it
        // instead.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        // The right drawer stays locked closed; onDrawerClosed locks it again after any close.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

        //抽屉监听器
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // Child 0 of the DrawerLayout is taken as the main content; the drawer views come
                // after it.
                View mContent = drawerLayout.getChildAt(0);
                View mMenu = drawerView;
                // scale runs from 1 when closed to 0 when open, so the content shrinks from 1.0 to
                // 0.8; at slideOffset 0.5 it is 0.9.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;

                // The left drawer is recognised by its view tag "LEFT"; every other drawer takes
                // the else branch.
                if (drawerView.getTag().equals("LEFT")) {
                    // The menu grows from 0.7 to 1.0 and fades in from 0.6 to 1.0 alpha; half open
                    // gives 0.85 scale and 0.8 alpha.
                    float leftScale = 1 - 0.3f * scale;

                    com.nineoldandroids.view.ViewHelper.setScaleX(mMenu, leftScale);
                    com.nineoldandroids.view.ViewHelper.setScaleY(mMenu, leftScale);
                    com.nineoldandroids.view.ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));

                    // The content moves right by the menu width times slideOffset and shrinks
                    // about its left-middle edge, so it stays beside the menu.
                    com.nineoldandroids.view.ViewHelper.setTranslationX(mContent, mMenu.getMeasuredWidth() * (1 - scale));
                    com.nineoldandroids.view.ViewHelper.setPivotX(mContent, 0);
                    com.nineoldandroids.view.ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    com.nineoldandroids.view.ViewHelper.setScaleX(mContent, rightScale);
                    com.nineoldandroids.view.ViewHelper.setScaleY(mContent, rightScale);
                } else {
                    // For the right drawer the content moves left and shrinks about its
                    // right-middle edge instead.
                    com.nineoldandroids.view.ViewHelper.setTranslationX(mContent, -mMenu.getMeasuredWidth() * slideOffset);
                    com.nineoldandroids.view.ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
                    com.nineoldandroids.view.ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    com.nineoldandroids.view.ViewHelper.setScaleX(mContent, rightScale);
                    com.nineoldandroids.view.ViewHelper.setScaleY(mContent, rightScale);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            // Locking again on close keeps the right drawer from being opened by a swipe.
            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }
        });

        // getDrawable returns drawables that carry no bounds; setTabIcon sets them before each
        // use.
        deviceIcon = getResources().getDrawable(R.drawable.ic_device_selector);
        deviceIconHigh = getResources().getDrawable(R.drawable.ic_device_selector_high);
        deviceIconLow = getResources().getDrawable(R.drawable.ic_device_selector_low);
        deviceIconLowFever = getResources().getDrawable(R.drawable.ic_device_selector_lowfever);

        discoverIcon = getResources().getDrawable(R.drawable.ic_discover_selector);
        discoverIconHigh = getResources().getDrawable(R.drawable.ic_discover_selector_high);
        discoverIconLow = getResources().getDrawable(R.drawable.ic_discover_selector_low);
        discoverIconLowFever = getResources().getDrawable(R.drawable.ic_discover_selector_lowfever);


        hospitalIcon = getResources().getDrawable(R.drawable.ic_hospital_selector);
        hospitalIconHigh = getResources().getDrawable(R.drawable.ic_hospital_selector_high);
        hospitalIconLow = getResources().getDrawable(R.drawable.ic_hospital_selector_low);
        hospitalIconLowFever = getResources().getDrawable(R.drawable.ic_hospital_selector_lowfever);


        medicineIcon = getResources().getDrawable(R.drawable.ic_medicine_selector);
        medicineIconHigh = getResources().getDrawable(R.drawable.ic_medicine_selector_high);
        medicineIconLow = getResources().getDrawable(R.drawable.ic_medicine_selector_low);
        medicineIconLowFever = getResources().getDrawable(R.drawable.ic_medicine_selector_lowfever);
    }

    /**
     * 为selector图文结合
     */
    public void setTabIcon(Drawable icons, Button tab, int color) {
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set here or
        // the icon takes no size.
        icons.setBounds(0, 0, icons.getMinimumWidth(), icons.getMinimumHeight());
        tab.setCompoundDrawables(null, icons, null, null);
        tab.setTextColor(getResources().getColorStateList(color));
    }

    /**
     * For an activity already running, the medicine fragment exists, so the search runs at once
     * instead of through pendingSerial.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String types = intent.getStringExtra("medicine_message");
        if ("medicine_message".equals(types)) {
            if (viewPager != null && medicineFragment != null) {
                viewPager.setCurrentItem(3);
                medicineFragment.search(intent.getStringExtra("configSerial"));
            }
        }
    }

    /**
     * 处理穿过来的Addid跳转到药品详情页
     */
    private String pendingSerial = null;

    /**
     * Runs the search saved by onCreate once, then clears it so a later call does not repeat it;
     * with nothing pending it does nothing.
     */
    public void searchPendingMedicine() {

        if (!TextUtils.isEmpty(pendingSerial)) {
            medicineFragment.search(pendingSerial);
            pendingSerial = null;
        }
    }

    /**
     * Only the left drawer is opened from code; the right one stays locked.
     */
    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Starts BrowserActivity with a fixed address in the "url" extra.
     */
    public void openBrowser() {
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("url", "http://www.jd.com");
        startActivity(intent);
    }

    /**
     * Back closes an open left drawer first; otherwise it follows the two-press exit rule, and
     * either way the key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {  //监控/拦截/屏蔽返回键
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                // Example: a press at t = 10,000 ms shows the toast; one at 11,500 ms is 1,500 ms
                // later and exits, while one at 12,500 ms shows the toast again and resets the
                // time.
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    Toast.makeText(getApplicationContext(), getString(R.string.main_exit_tips), Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    // System.exit follows finish, so the whole process ends, service binding
                    // included, not just this activity.
                    finish();
                    System.exit(0);
                }
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;

    }

    /**
     * -1 from AppSettings means no check was ever recorded: the first run only stores the time, so
     * the first real check comes a day later.
     */
    private void checkUpdateIfDue() {
        long currentTime = System.currentTimeMillis();
        long lastCheck = AppSettings.getVersionCheckTime();
        if (lastCheck != -1) {
            // 1*24*60*60*1000 = 86,400,000 ms; a last check 30 hours ago (108,000,000 ms) triggers
            // a check and stores the new time.
            if (currentTime - lastCheck > 1*24*60*60*1000) {
                checkUpdate();// 检测升级
                AppSettings.setVersionCheckTime(currentTime);
            }
        } else {
            AppSettings.setVersionCheckTime(currentTime);
        }
    }

    public void checkUpdate() {
        HuihuiApi.checkAndroidVersion(MainActivity.this, new NetUtils.ResponseCallback<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult bean) {
                UpdateInfo response = (UpdateInfo) bean;
                // The reply is parsed as UpdateInfo, the class passed as the last argument; only
                // code "0000" is acted on.
                if (response.getCode().equals("0000")) {
                    // Both versions are compared as floats, so the server version must parse as a
                    // number or Float.parseFloat throws.
                    float version = Float.parseFloat(response.getVersion());
                    float current = CommonUtils.getVersionCode(getApplication());
                    if (version > current) {
                        showUpdateDialog(response);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(MainActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }, UpdateInfo.class);
    }

    /**
     * Shows UpdateDialog with the server's update info; it opens only when the server version is
     * higher.
     */
    private void showUpdateDialog(UpdateInfo updateInfo) {
        new UpdateDialog(this, updateInfo).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result from CameraCaptureActivity shows its "qr_code" extra as a toast.
        if (requestCode == CameraCaptureActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            Toast.makeText(this, data.getStringExtra("qr_code"), Toast.LENGTH_SHORT).show();
        }

        if (requestCode == 11 && BluetoothUtils.isEnabled()) {

        }

    }


    /**
     * Only onPageSelected does work: it saves the button checked before the switch in
     * checkedTabId, then checks the button for the new page.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            checkedTabId = tabGroup.getCheckedRadioButtonId();

            switch (position) {
                case 0:
                    tabGroup.check(R.id.rb_device);
                    break;
                case 1:

                    tabGroup.check(R.id.rb_discover);

                    break;
                case 2:
                    tabGroup.check(R.id.rb_hospital);

                    break;
                case 3:

                    tabGroup.check(R.id.rb_medicine);

                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /**
     * Maps each radio button id to its pager position, 0 to 3 in the same order the adapter uses.
     */
    private class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            switch (checkedId) {
                case R.id.rb_device:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.rb_discover:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.rb_hospital:
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.rb_medicine:
                    viewPager.setCurrentItem(3);
                    break;
            }
        }
    }


    /**
     * Fragments are kept in the activity's fields so the same instance is reused, and so the
     * activity can reach medicineFragment for its searches.
     */
    private class FragmentTabAdapter extends FragmentPagerAdapter {
        public FragmentTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Any position other than 0 to 2 falls through to the medicine fragment.
            BaseLazyFragment fragment = null;
            if (position == 0) {
                if (deviceFragment == null)
                    deviceFragment = new DeviceFragment();
                fragment = deviceFragment;
            } else if (position == 1) {
                if (discoverFragment == null)
                    discoverFragment = new DiscoverFragment();
                fragment = discoverFragment;
            } else if (position == 2) {
                if (hospitalFragment == null)
                    hospitalFragment = new HospitalFragment();
                fragment = hospitalFragment;
            } else {
                if (medicineFragment == null)
                    medicineFragment = new MedicineFragment();
                fragment = medicineFragment;
            }

            return fragment;


        }

        @Override
        public int getCount() {
            // Returns 4, the same value given to setOffscreenPageLimit.
            return offscreenPageLimit;
        }


    }

    /**
     * The "color" extra chooses one icon set and text colour for all four tabs at once.
     */
    private BroadcastReceiver imageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("image_action")) {
                String state = intent.getStringExtra("color") ;
                // "normal" and "notconnect" share the default set; an unrecognised value leaves
                // the tabs as they are.
                if(state.equals("normal") || state.equals("notconnect")){
                    setTabIcon(deviceIcon, deviceTab, R.color.text_tab_color);
                    setTabIcon(discoverIcon, discoverTab, R.color.text_tab_color);
                    setTabIcon(hospitalIcon, hospitalTab, R.color.text_tab_color);
                    setTabIcon(medicineIcon, medicineTab, R.color.text_tab_color);
                }else if(state.equals("high")){
                    setTabIcon(deviceIconHigh, deviceTab, R.color.text_tab_color_high);
                    setTabIcon(discoverIconHigh, discoverTab, R.color.text_tab_color_high);
                    setTabIcon(hospitalIconHigh, hospitalTab, R.color.text_tab_color_high);
                    setTabIcon(medicineIconHigh, medicineTab, R.color.text_tab_color_high);
                }else if(state.equals("lowfever")){
                    setTabIcon(deviceIconLowFever, deviceTab, R.color.text_tab_color_lowfever);
                    setTabIcon(discoverIconLowFever, discoverTab, R.color.text_tab_color_lowfever);
                    setTabIcon(hospitalIconLowFever, hospitalTab, R.color.text_tab_color_lowfever);
                    setTabIcon(medicineIconLowFever, medicineTab, R.color.text_tab_color_lowfever);
                }else if(state.equals("low")){
                    setTabIcon(deviceIconLow, deviceTab, R.color.text_tab_color_low);
                    setTabIcon(discoverIconLow, discoverTab, R.color.text_tab_color_low);
                    setTabIcon(hospitalIconLow, hospitalTab, R.color.text_tab_color_low);
                    setTabIcon(medicineIconLow, medicineTab, R.color.text_tab_color_low);
                }

            }
        }
    };

    /**
     * Handles the service rebind and the stop-advertising request, each keyed by its own action.
     */
    private BroadcastReceiver bluetoothEnableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any live connection is dropped before binding again, so the new bind calls start on
            // the service in onServiceConnected.
            if (action.equals("bluetooth_enable")) {
                if (bluetoothService != null)
                    unbindService(serviceConnection);

                Intent serviceIntent = new Intent(getActivity(), BluetoothIBService.class);
                serviceBound = bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
            } else if (action.equals("bluetooth_gb_disable")) {
                if (bluetoothService != null)
                    bluetoothService.stopAdvertising();

            }
        }
    };

    /**
     * The service reference is set only here, so code elsewhere checks it for null before use.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Once bound, start is called at once, so each new binding restarts the service's
            // work.
            bluetoothService = ((BluetoothIBService.LocalBinder) service).getService();
            bluetoothService.start();
        }

        // Calls onDestroy on the service and clears the reference, so later null checks skip it.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bluetoothService.onDestroy();
            bluetoothService = null;
        }
    };
    /**
     * 收到该广播需要首次加载设备最新状态
     */
    private BroadcastReceiver firstLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("FRIST_LOAD")) {
                // isFirstLoad makes this run once per activity instance, whatever number of
                // FRIST_LOAD broadcasts arrive.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    //获取当前已添加到app的设备列表
                    HashMap<String, DeviceInfoBean> deviceInfoBeanHashMap = MApplication.getInstance().getDeviceMap();
                    // Unlike the timer, every device's MAC is queried here, not only those that
                    // report isTooLongTime().
                    List<String> macList = new ArrayList<>();
                    if (deviceInfoBeanHashMap.size() > 0) {
                        Iterator<Map.Entry<String, DeviceInfoBean>> it = deviceInfoBeanHashMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, DeviceInfoBean> entry = it.next();
                            DeviceInfoBean deviceInfoBean = entry.getValue();
                            macList.add(deviceInfoBean.getMacCode());
                        }
                        if (macList.size() > 0) {

                            loadTemperatureRecords(macList);
                        }
                    }
                }
            }
        }
    };

    /**
     * Errors thrown by wakeScreen are caught and dropped, so a failed wake does not reach the
     * broadcast dispatcher.
     */
    private BroadcastReceiver lightOnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("LIGHT_ON")) {
                try {
                    wakeScreen();
                } catch (Exception e) {

                }


            }
        }
    };

    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing state extra reads as 0, which matches no case and falls to
                    // default.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        case BluetoothAdapter.STATE_OFF:
                            // 蓝牙断开
                            Log.e("tomlee", "onReceive---------STATE_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:

                            Log.e("tomlee", "onReceive---------STATE_TURNING_OFF");

                            break;
                        // Turning Bluetooth on sends bluetooth_enable, which
                        // bluetoothEnableReceiver handles by rebinding the service; the other
                        // states are only logged.
                        case BluetoothAdapter.STATE_ON:

                            Intent bluetoothIntent = new Intent();
                            bluetoothIntent.setAction("bluetooth_enable");
                            sendBroadcast(bluetoothIntent);
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:

                            Log.e("tomlee", "onReceive---------STATE_TURNING_ON");

                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listens for the adapter's on/off state changes, which bluetoothStateReceiver turns into the
     * app's own broadcast.
     */
    private IntentFilter createBluetoothStateFilter() {
        /**
         * 创建IntentFilter并指定actions，都在BluetoothAdepter类中可以找到
         */
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        return intentFilter;
    }
    public void wakeScreen() {

        PowerManager pm =  (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and ON_AFTER_RELEASE
        // keeps it on a little after release.
        screenWakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, "jnboi");
        // Without reference counting, one release frees the lock however many times acquire was
        // called on it.
        screenWakeLock.setReferenceCounted(false);
        screenWakeLock.acquire();


        // The keyguard is disabled only when input is restricted, that is, when the lock screen is
        // showing.
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("benwu");
        if(km.inKeyguardRestrictedInputMode()){
            kl.disableKeyguard();
        }

        // The lock is copied to a final local so the delayed release frees this call's lock, even
        // if a later call replaces screenWakeLock.
        final PowerManager.WakeLock heldLock = screenWakeLock;
        Handler handler = new Handler();

        // The lock is released 10,000 ms after it is taken; the catch ignores an error from
        // release.
        handler.postDelayed(new Runnable() {

            @Override

            public void run() {
                try {
                    heldLock.release();
                } catch (Exception e) {

                }

            }

        }, 10000);


    }


}
