/*
 * Shows each thermometer device bound to the account as one page of a ViewPager, with a row of
 * indicators and a header whose colours follow the selected device's temperature level.
 * loadDevices gets the device list from the server or the local database, syncDeviceMap merges it
 * into the application-wide device map keyed by MAC code, and showDevices builds one page per
 * device from that map. While the fragment is shown, a 1.5 second timer repaints pages from the
 * live map and restyles the header, and a second timer uploads pending temperature records every
 * minute. Login and logout broadcasts, page swipes and device deletion rerun parts of this path.
 * devices, pageViews and indicators share currentPosition as a common index, so they are rebuilt
 * together.
 */
package com.melraren.huihui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melraren.huihui.MApplication;
import com.melraren.huihui.R;
import com.melraren.huihui.activity.AddDeviceActivity;
import com.melraren.huihui.activity.LoginActivity;
import com.melraren.huihui.activity.MainActivity;
import com.melraren.huihui.activity.MemberActivity;
import com.melraren.huihui.activity.ThermometryActivity;
import com.melraren.huihui.adapter.ActivityPagerAdapter;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.db.TemperatureDatabase;
import com.melraren.huihui.entity.BindDeviceEntity;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.entity.MemberBean;
import com.melraren.huihui.entity.MemberEntity;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.entity.TemperatureEntity;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils;
import com.melraren.huihui.util.CommonUtils;
import com.melraren.huihui.util.StringUtils;
import com.melraren.huihui.widget.MyTextView;
import com.melraren.huihui.widget.YesNoDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Hosts the device pager and listens to its page changes so the indicator row and header follow
 * the selected page.
 */
public class DeviceFragment extends BaseLazyFragment implements ViewPager.OnPageChangeListener {

    /**
     * Request code for the login screen started by addDevice; onActivityResult matches it to go on
     * to adding a device after a successful login.
     */
    private static int loginRequestCode = 0x14;
    private ImageView menuButton;
    private ImageView alertButton;
    /**
     * Created once in initViews; showDevices notifies it after refilling pageViews.
     */
    private ActivityPagerAdapter pagerAdapter;
    /**
     * One indicator per device, rebuilt by createIndicators; the disabled one marks the selected
     * page and the others are enabled.
     */
    private ImageView[] indicators;
    /**
     * Index of the selected page in devices, pageViews and indicators. It survives reloads and is
     * reset to 0 by createIndicators or updateHeaderStyle when it falls outside the device list.
     */
    private int currentPosition;
    @BindView(R.id.ib_addDevice)
    ImageButton ibAddDevice;
    /**
     * Repaints pages every 1.5 seconds; runs only between the show and hide hooks and is restarted
     * on login or logout.
     */
    private CountDownTimer refreshTimer;
    /**
     * Uploads pending temperature records every minute; started once in initViews.
     */
    private CountDownTimer reportTimer;
    @BindView(R.id.ll)
    LinearLayout indicatorContainer;
    @BindView(R.id.lv_empty)
    LinearLayout lvEmpty;
    /**
     * Receives clicks on the alert icon; while null those clicks do nothing.
     */
    private AlertListener alertListener;
    @BindView(R.id.rl_bg)
    RelativeLayout rlBg;
    @BindView(R.id.tv_title_m)
    TextView tvTitleM;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    /**
     * Devices in page order. loadDevices replaces this list object, so no other code should keep a
     * reference to an old one.
     */
    List<DeviceInfoBean> devices = new ArrayList<>();
    /**
     * Never reassigned, only cleared and refilled, so it stays the list object handed to the pager
     * adapter in initViews.
     */
    private List<View> pageViews = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    protected void initViews(View view) {
        // Binds the ButterKnife fields before the pager and the other bound views are used below.
        ButterKnife.bind(this, view);

        // The menu icon expects the host activity to be MainActivity and opens its drawer.
        menuButton = (ImageView) view.findViewById(R.id.iv_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).openDrawer();
            }
        });
        alertButton = (ImageView) view.findViewById(R.id.iv_alert);
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertListener != null) alertListener.onAlertClicked();
            }
        });

        // viewpager
        viewpager.setOnPageChangeListener(this);
        pagerAdapter = new ActivityPagerAdapter(pageViews, getActivity());
        viewpager.setAdapter(pagerAdapter);
        // 每1.5秒刷新设备页面显示
        refreshTimer = new CountDownTimer(Long.MAX_VALUE, 1500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With Long.MAX_VALUE as the total time the timer in practice never finishes, so
                // onTick repeats until cancel. Each device in the global map is matched to the
                // page whose tag holds its MAC code, as set by bindDeviceItem; devices without a
                // page are skipped.
                Map<String, DeviceInfoBean> deviceMap = MApplication.getInstance().getDeviceMap();
                for (Map.Entry<String, DeviceInfoBean> entry : deviceMap.entrySet()) {
                    DeviceInfoBean device = entry.getValue();
                    for (int i = 0; i < pageViews.size(); i++) {
                        if (device.getMacCode().equals(pageViews.get(i).getTag().toString())) {
                            bindDeviceItem(device, pageViews.get(i));
                            // The header is restyled only when the repainted device is the
                            // selected one, so a change on another page leaves the header alone.
                            if (devices.get(currentPosition).getMacCode().equals(device.getMacCode()))
                                updateHeaderStyle();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        };

        // 每分钟上传本地未上传的体温记录
        reportTimer = new CountDownTimer(Long.MAX_VALUE, 60000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Reads records still waiting for upload from the local database; an empty result
                // sends no request.
                final List<TemperatureEntity> temperatureEntityList = TemperatureDatabase.getInstance().getPendingTemperatures();
                if (temperatureEntityList.size() != 0) {
                    HuihuiApi.uploadTemperatureRecords(getActivity(), temperatureEntityList, new NetUtils.ResponseCallback<ServiceResult>() {
                        @Override
                        public void onSuccess(ServiceResult result) {
                            // Rows are flagged by temp_id only on code 0000, so a rejected or
                            // failed upload leaves them unflagged for a later tick.
                            if (result.getCode().equals("0000")) {
                                for (TemperatureEntity temperatureEntity : temperatureEntityList) {
                                    TemperatureDatabase.getInstance().markTemperatureUploaded(temperatureEntity.getTemp_id());
                                }
                            } else if (isAdded()) {
                                Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            if (!isAdded()) return;
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }, ServiceResult.class);
                    // Runs right after the request is issued, not inside onSuccess, so it removes
                    // rows flagged by earlier successful uploads; rows of this batch are flagged
                    // only once onSuccess runs.
                    TemperatureDatabase.getInstance().deleteUploadedTemperatures();
                }
            }

            @Override
            public void onFinish() {
            }
        };
        // Only the upload timer starts at view creation; refreshTimer waits for onFirstShow.
        reportTimer.start();

        // Registered on the activity; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("user_logout");
        intentFilter.addAction("user_login");
        getActivity().registerReceiver(loginReceiver, intentFilter);

    }

    /**
     * On both login and logout the device and member lists are reloaded, because loadDevices and
     * loadMembers branch on AppSettings.isLoggedIn.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("user_logout") || intent.getAction().equals("user_login")) {
                loadDevices();
                loadMembers();
                // Cancelling first stops the running schedule before a fresh 1.5 second cycle
                // starts.
                refreshTimer.cancel();
                refreshTimer.start();
                AppSettings.clearTimers();
            }
        }
    };

    @Override
    protected void initData() {
        setReady();
    }

    /**
     * Both show hooks reload devices and members and start repainting; until the network replies
     * arrive, the timer works on whatever devices and pageViews already hold.
     */
    @Override
    protected void onFirstShow() {
        loadDevices();
        loadMembers();
        refreshTimer.start();
    }

    @Override
    protected void onShow() {
        loadDevices();
        loadMembers();
        refreshTimer.start();
    }

    /**
     * Both hide hooks stop page repainting only; the upload timer keeps running.
     */
    @Override
    protected void onFirstHide() {
        refreshTimer.cancel();
    }

    @Override
    protected void onHide() {
        refreshTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that case is swallowed so the timers below are still cancelled.
        try {
            getActivity().unregisterReceiver(loginReceiver);
        } catch (IllegalArgumentException e) {
        }
        // The upload timer runs from initViews until here, regardless of whether the fragment is
        // shown; the page refresh stops here too.
        reportTimer.cancel();
        refreshTimer.cancel();
    }

    //   获取成员列表
    public void loadMembers() {
        // Does nothing when logged out. On code 0000 the local members table is emptied and
        // refilled from the server list; any other code leaves the table as it was and shows no
        // message.
        if (AppSettings.isLoggedIn())
            HuihuiApi.queryMemberList(getActivity(), "0", new NetUtils.ResponseCallback<ServiceResult>() {
                @Override
                public void onSuccess(ServiceResult result) {
                    if (result.getCode().equals("0000")) {
                        TemperatureDatabase.getInstance().deleteMembers();
                        for (MemberBean memberBean : ((MemberEntity) result).getInfoList()) {
                            TemperatureDatabase.getInstance().insertMember(memberBean);
                        }
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }, MemberEntity.class);

    }

    /**
     * Rebuilds the pages from one of three sources: the server list when logged in and the reply
     * code is 0000, the devices saved in the local database for any other code, or an empty list
     * when logged out. A network failure only shows a toast and keeps the current pages.
     */
    private void loadDevices() {
        //获取绑定设备
        if (AppSettings.isLoggedIn())
            HuihuiApi.queryEquipmentList(getActivity(), new NetUtils.ResponseCallback<ServiceResult>() {
                @Override
                public void onSuccess(ServiceResult result) {
                    // The reply can arrive after the fragment is detached; then nothing is
                    // touched.
                    if (!isAdded()) return;
                    if (result.getCode().equals("0000")) {
                        // Order matters: both lists are emptied before devices is replaced, so
                        // that showDevices appends pages only for the new list. syncDeviceMap must run
                        // before showDevices, which looks each device up in the global map by MAC
                        // code.
                        TemperatureDatabase.getInstance().deleteDevices();
                        devices.clear();
                        pageViews.clear();
                        devices = ((BindDeviceEntity) result).getInfoList();
                        syncDeviceMap();
                        for (DeviceInfoBean deviceInfoBean : devices) {
                            // Each server device is saved locally under the current user name,
                            // which the database fallback below reads back.
                            TemperatureDatabase.getInstance().insertDevice(deviceInfoBean.getMacCode(), deviceInfoBean.getMemberName(), deviceInfoBean.getMemberSerial(), deviceInfoBean.getPicUrl(), AppSettings.getUser().getUserName());
                        }
                    } else {
                        // The fallback list comes from the database, so it is not written back.
                        devices.clear();
                        pageViews.clear();
                        devices = TemperatureDatabase.getInstance().getDevices();
                        syncDeviceMap();
                    }
                    // FRIST_LOAD is broadcast after every successful reply, before the pages are
                    // rebuilt.
                    Intent intent = new Intent();
                    intent.setAction("FRIST_LOAD");
                    getActivity().sendBroadcast(intent);
                    showDevices();
                }

                @Override
                public void onFailure(String errorMsg) {
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }, BindDeviceEntity.class);
        else {
            // Logged out: both lists are emptied and showDevices switches to the empty state; the
            // global device map is left as it is.
            devices.clear();
            pageViews.clear();
            showDevices();
        }

    }


    /**
     * Merges devices into the application-wide map keyed by MAC code and stores each device's
     * alert settings. An existing entry keeps its object and only name, picture and serial are
     * copied onto it, so live readings on that object survive; a new MAC code is added with the
     * list's object. Example: map {A, B, C} with devices [B, D] becomes {A, B, C, D} after the
     * loop, with B updated, and {B, D} after pruning.
     */
    private void syncDeviceMap() {
        for (DeviceInfoBean deviceInfoBean : devices) {
            // A missing alert temperature or alert interval leaves the one saved before.
            if (!TextUtils.isEmpty(deviceInfoBean.getAlterTemperature()))
                AppSettings.setRingAlertTemperature(deviceInfoBean.getMacCode(), Float.parseFloat(deviceInfoBean.getAlterTemperature()));
            // A non-numeric alert value makes the parse throw NumberFormatException, which
            // propagates out of this method.
            if (!TextUtils.isEmpty(deviceInfoBean.getAlterSpace()))
                AppSettings.setRingAlertInterval(deviceInfoBean.getMacCode(), Integer.parseInt(deviceInfoBean.getAlterSpace()));
            if (MApplication.getInstance().getDeviceMap().containsKey(deviceInfoBean.getMacCode())) {
                DeviceInfoBean existingDevice = MApplication.getInstance().getDeviceMap().get(deviceInfoBean.getMacCode());
                existingDevice.setMemberName(deviceInfoBean.getMemberName());
                existingDevice.setPicUrl(deviceInfoBean.getPicUrl());
                existingDevice.setMemberSerial(deviceInfoBean.getMemberSerial());
            } else {
                MApplication.getInstance().getDeviceMap().put(deviceInfoBean.getMacCode(), deviceInfoBean);
            }

        }
        // An empty list clears the whole map. Otherwise entries whose device MAC code appears
        // nowhere in devices are dropped, removing through the iterator so the map can change
        // while it is iterated.
        if (devices.size() == 0)
            MApplication.getInstance().getDeviceMap().clear();
        else
            for (Iterator<Map.Entry<String, DeviceInfoBean>> it = MApplication.getInstance().getDeviceMap().entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, DeviceInfoBean> item = it.next();
                boolean findDevice = false;
                for (DeviceInfoBean deviceInfoBean : devices) {
                    // The match uses the stored device's own MAC code, not the map key.
                    if (deviceInfoBean.getMacCode().equals(item.getValue().getMacCode())) {
                        findDevice = true;
                    }
                }
                if (!findDevice)
                    it.remove();
            }
    }

    /**
     * Shows either the empty placeholder or the pager with its indicators, never both.
     */
    public void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            lvEmpty.setVisibility(View.VISIBLE);
            indicatorContainer.setVisibility(View.GONE);
            viewpager.setVisibility(View.GONE);
        } else {
            lvEmpty.setVisibility(View.GONE);
            indicatorContainer.setVisibility(View.VISIBLE);
            viewpager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one page per device and selects currentPosition. Pages are appended, so pageViews
     * must be cleared first. With no devices only the empty state is set and the adapter is not
     * notified.
     */
    private void showDevices() {
        setEmptyState(devices.size() <= 0);

        if (devices.size() > 0) {
            // A single device always starts at page 0; with more devices the previous selection is
            // kept, clamped by createIndicators.
            if (devices.size() == 1) {
                currentPosition = 0;
            }

            createIndicators();
            for (int i = 0; i < devices.size(); i++) {
                // Reads the live entry from the global map rather than the server copy, so the
                // page shows current readings. This relies on syncDeviceMap having put every MAC code of
                // devices into the map.
                final DeviceInfoBean device = MApplication.getInstance().getDeviceMap().get(devices.get(i).getMacCode());
                View pageView = LayoutInflater.from(getActivity()).inflate(R.layout.item_device, null);
                MyTextView nameButton = (MyTextView) bindDeviceItem(device, pageView);
                ImageView view_left = (ImageView) pageView.findViewById(R.id.iv_left_d);
                ImageView view_right = (ImageView) pageView.findViewById(R.id.iv_right_d);


                // Arrow visibility by position: with three devices page 0 shows only the right
                // arrow, page 1 both and page 2 only the left; a single page shows neither.
                if (i == 0) {
                    if (devices.size() == 1) {
                        view_left.setVisibility(View.GONE);
                        view_right.setVisibility(View.GONE);
                    } else {
                        view_left.setVisibility(View.GONE);
                        view_right.setVisibility(View.VISIBLE);
                    }

                } else if (i == devices.size() - 1) {
                    view_left.setVisibility(View.VISIBLE);
                    view_right.setVisibility(View.GONE);
                } else {
                    view_left.setVisibility(View.VISIBLE);
                    view_right.setVisibility(View.VISIBLE);
                }

                // Arrows move relative to the pager's current item, not to i, so they work the
                // same on whichever page they were built.
                view_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewpager.setCurrentItem(viewpager.getCurrentItem() - 1, true);
                    }
                });
                view_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewpager.setCurrentItem(viewpager.getCurrentItem() + 1, true);
                    }
                });
                // Tapping a device whose member name is empty opens the member screen; otherwise
                // ThermometryActivity receives the live map object as the device extra.
                pageView.findViewById(R.id.lv_clickDevice).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.isEmpty(device.getMemberName())) {
                            startActivity(new Intent(getActivity(), MemberActivity.class));
                        } else {
                            if (device != null) {
                                Intent intent = new Intent(getActivity(), ThermometryActivity.class);
                                intent.putExtra("device", device);
                                startActivity(intent);
                            }
                        }
                    }
                });
                // Long press asks to unbind this device; returning true consumes the press so no
                // click follows.
                pageView.findViewById(R.id.lv_clickDevice).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        confirmDelete(device.getMacCode());
                        return true;
                    }
                });
                // pageViews is filled in the same order as devices. updateHeaderStyle and the refresh
                // timer index both lists with the same position.
                pageViews.add(pageView);
            }

            // Styled from the page views just created, before the adapter is notified.
            updateHeaderStyle();

            pagerAdapter.notifyDataSetChanged();
            // Restores the earlier selection after a reload, as long as it is still in range.
            viewpager.setCurrentItem(currentPosition);
        }

    }


    /**
     * Fills one page from a device: picture, stroke background and a coloured text block of two or
     * three lines, and tags the page with the MAC code the refresh timer matches on. Every branch
     * of the status logic appends a line break, which the span code below relies on.
     */
    private TextView bindDeviceItem(DeviceInfoBean device, View pageView) {
        // A device past its timeout that has a backup entry is drawn from the backup instead.
        // updateHeaderStyle makes the same substitution so the header matches the page.
        if (device.isTooLongTime() && null != device.getBakDeviceInfoBean()) {
            // From here on every value, the page tag included, comes from the backup entry.
            device = device.getBakDeviceInfoBean();
        }
        //绑定device
        pageView.setTag(device.getMacCode());
        ImageView view_top = (ImageView) pageView.findViewById(R.id.iv_top);
        // A null picture URL leaves whatever image the view already holds.
        if (device.getPicUrl() != null)
            CommonUtils.loadHeadImage(getActivity(), device.getPicUrl(), view_top);
        TextView nameButton = (TextView) pageView.findViewById(R.id.tv_name);
        View view_strokeBg = pageView.findViewById(R.id.rl_stroke);
        TextView tv_jinru = (TextView) pageView.findViewById(R.id.tv_jinru);
        // The stroke is chosen from temperature, gaoOrlow and MAC code; a timed-out device
        // replaces it with shape_stroke further down.
        view_strokeBg.setBackgroundResource(CommonUtils.getTemperatureStrokeDrawable(device.getTemperature(),
                device.getGaoOrlow(), device.getMacCode()));

        StringBuilder nameTemperatureBuilder = new StringBuilder();

        // The first line is the R.string.ID label, a colon and the last four characters of the MAC
        // code, so a code ending 4D5E gives 4D5E after the colon; a member name, shortened by
        // truncateToWidth, adds a second line.
        if (TextUtils.isEmpty(device.getMemberName())) {
            // A MAC code shorter than four characters makes substring throw; the exception is
            // swallowed and the builder stays empty, so the text starts with the status line
            // break.
            try {
                nameTemperatureBuilder.append(String.format(getString(R.string.ID) + ":%1$s ", device.getMacCode().substring(device.getMacCode().length() - 4, device.getMacCode().length())));
            } catch (Exception ex) {

            }
        } else {
            String memberName = StringUtils.truncateToWidth(device.getMemberName());
            try {
                nameTemperatureBuilder.append(String.format(getString(R.string.ID) + ":%1$s\n%2$s", device.getMacCode().substring(device.getMacCode().length() - 4, device.getMacCode().length()), memberName));
            } catch (Exception ex) {

            }

        }

        String nameTemperature;
        int endPos;
        // A timed-out device shows the lianjie text and the plain stroke, whatever its last
        // reading was.
        if (device.isTooLongTime()) {
            nameTemperatureBuilder.append("\n").append(getResources().getString(R.string.lianjie));
            nameTemperature = nameTemperatureBuilder.toString();
            view_strokeBg.setBackgroundResource(R.drawable.shape_stroke);
        } else {
            // A nonzero reading is bucketed: 43 or more gives the wenduguoguogao text, 30 or less
            // goes to the shiwen handling, and anything between is printed, so 37.2 shows as
            // AppSettings.formatTemperature(37.2).
            if (device.getTemperature() != 0) {
                if (device.getTemperature() >= 43) {
                    nameTemperatureBuilder.append("\n").append(getResources().getString(R.string.wenduguoguogao));
                    nameTemperature = nameTemperatureBuilder.toString();
                } else {
                    if (device.getTemperature() <= 30) {
                        // A shiwen of 0 shows the wenduguodi text instead of a number.
                        if (device.getShiwen() != 0) {
                            nameTemperatureBuilder.append("\n").append(String.format("%1$s ", AppSettings.formatTemperature(device.getShiwen())));
                            nameTemperature = nameTemperatureBuilder.toString();
                        } else {
                            nameTemperatureBuilder.append("\n").append(getResources().getString(R.string.wenduguodi));
                            nameTemperature = nameTemperatureBuilder.toString();
                        }
                    } else {
                        nameTemperatureBuilder.append("\n").append(String.format("%1$s ", AppSettings.formatTemperature(device.getTemperature())));
                        nameTemperature = nameTemperatureBuilder.toString();
                    }
                }
            } else {
                // With a reading of 0, gaoOrlow decides: 1 reuses the 43-or-more text, 2 the
                // 30-or-less handling, and any other value the lianjie text.
                if (device.getGaoOrlow() == 1) {
                    nameTemperatureBuilder.append("\n").append(getResources().getString(R.string.wenduguoguogao));
                    nameTemperature = nameTemperatureBuilder.toString();
                } else if (device.getGaoOrlow() == 2) {
                    if (device.getShiwen() != 0) {
                        nameTemperatureBuilder.append("\n").append(String.format("%1$s ", AppSettings.formatTemperature(device.getShiwen())));
                        nameTemperature = nameTemperatureBuilder.toString();
                    } else {
                        nameTemperatureBuilder.append("\n").append(getResources().getString(R.string.wenduguodi));
                        nameTemperature = nameTemperatureBuilder.toString();
                    }
                } else {
                    nameTemperatureBuilder.append("\n").append(getResources().getString(R.string.lianjie));
                    nameTemperature = nameTemperatureBuilder.toString();
                }
            }
        }


        int temperStartPos;
        int temperEndPos;
        // temperEndPos holds the first line break and temperStartPos the last; they differ only
        // when a member name line exists, and that line is coloured from the first break up to the
        // last.
        temperStartPos = nameTemperature.lastIndexOf("\n");
        temperEndPos = nameTemperature.indexOf("\n");
        SpannableStringBuilder span = new SpannableStringBuilder(nameTemperature);

        // Zero counts as absent, so a text whose first break is at index 0, as after the swallowed
        // substring error, gets no name span.
        if (temperStartPos == -1) temperStartPos = 0;
        if (temperEndPos == -1) temperEndPos = 0;

        if (temperEndPos != 0 && temperStartPos != 0 && temperEndPos != temperStartPos) {
            // The name line turns blue when the text contains the lianjie string, otherwise it
            // takes the temperature colour.
            if (nameTemperature.indexOf(getResources().getString(R.string.lianjie)) != -1) {
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.n_blue)), temperEndPos, temperStartPos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                span.setSpan(new ForegroundColorSpan(getResources().getColor(CommonUtils.getTemperatureColor(device.getTemperature(),
                        device.getGaoOrlow(), device.getMacCode()))), temperEndPos, temperStartPos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        // The last line break always exists, so this span always covers the status line: for an ID
        // line, a name line and 37.2 it colours only the final break and the reading.
        temperStartPos = nameTemperature.lastIndexOf("\n");
        endPos = nameTemperature.length();
        if (nameTemperature.indexOf(getResources().getString(R.string.lianjie)) != -1) {
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.n_blue)), temperStartPos, endPos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            span.setSpan(new ForegroundColorSpan(getResources().getColor(CommonUtils.getTemperatureColor(device.getTemperature(),
                    device.getGaoOrlow(), device.getMacCode()))), temperStartPos, endPos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        nameButton.setText(span);
        // Returned for showDevices, which casts it to MyTextView.
        return nameButton;
    }

    /**
     * Gives every indicator the same drawable; indicators must already exist, which holds once
     * showDevices has run createIndicators.
     */
    public void setIndicatorImage(int image) {
        for (ImageView imageView : indicators) {
            imageView.setImageResource(image);
        }

    }

    /**
     * 根据体温状态重设背景色、状态栏图标、指示器图标、标题文字颜色
     */
    public void updateHeaderStyle() {
        // No pages means nothing to style, so no view changes and no colour broadcast is sent.
        if (pageViews.size() == 0) return;
        // Keeps the index usable after the list shrank, so position 2 with two devices becomes 0.
        if (currentPosition >= devices.size()) currentPosition = 0;
        // Styled from the live map entry, with the same backup substitution as bindDeviceItem.
        DeviceInfoBean currentDevice = MApplication.getInstance().getDeviceMap().get(devices.get(currentPosition).getMacCode());
        if (currentDevice.isTooLongTime() && null != currentDevice.getBakDeviceInfoBean()) {
            currentDevice = currentDevice.getBakDeviceInfoBean();
        }
        View currentPageView = pageViews.get(currentPosition);
        double temperature = currentDevice.getTemperature();
        int gaoOrlow = currentDevice.getGaoOrlow();
        // The title colour is set from the temperature colour first; the timed-out branch then
        // overrides it with blue.
        tvTitleM.setTextColor(getResources().getColor(CommonUtils.getTemperatureColor(currentDevice.getTemperature(),
                currentDevice.getGaoOrlow(), currentDevice.getMacCode())));
        String color = "";
        // The substituted device's own timeout flag chooses this branch.
        if (currentDevice.isTooLongTime()) {
            menuButton.setImageResource(R.drawable.btn_menu_normal);
            ibAddDevice.setImageResource(R.drawable.btn_addto_normal);
            tvTitleM.setTextColor(getResources().getColor(R.color.n_blue));
            ((ImageView) currentPageView.findViewById(R.id.iv_left_d)).setImageResource(R.drawable.btn_left_normal);
            ((ImageView) currentPageView.findViewById(R.id.iv_right_d)).setImageResource(R.drawable.btn_right_normal);
            ((TextView) currentPageView.findViewById(R.id.tv_jinru)).setTextColor(getResources().getColor(R.color.n_blue));
            setIndicatorImage(R.drawable.line);
            rlBg.setBackgroundColor(getResources().getColor(R.color.device_bg_n));
            color = "notconnect";

        } else {

            // Levels 0 and 1 share the normal style, 2 uses the lowfever assets and orange, 3 the
            // high assets and red; any other level changes no view and reports normal. Only the
            // selected page's arrows and text are restyled, so other pages keep their earlier
            // look.
            int level = CommonUtils.getTemperatureLevel(temperature, gaoOrlow, currentDevice.getMacCode());
            if (level == 0) {
                menuButton.setImageResource(R.drawable.btn_menu_normal);
                ibAddDevice.setImageResource(R.drawable.btn_addto_normal);
                ((ImageView) currentPageView.findViewById(R.id.iv_left_d)).setImageResource(R.drawable.btn_left_normal);
                ((ImageView) currentPageView.findViewById(R.id.iv_right_d)).setImageResource(R.drawable.btn_right_normal);

                setIndicatorImage(R.drawable.line);
                rlBg.setBackgroundColor(getResources().getColor(R.color.device_bg_n));
                ((TextView) currentPageView.findViewById(R.id.tv_jinru)).setTextColor(getResources().getColor(R.color.n_blue));
                color = "normal";
            } else if (level == 1) {
                menuButton.setImageResource(R.drawable.btn_menu_normal);
                ibAddDevice.setImageResource(R.drawable.btn_addto_normal);
                ((ImageView) currentPageView.findViewById(R.id.iv_left_d)).setImageResource(R.drawable.btn_left_normal);
                ((ImageView) currentPageView.findViewById(R.id.iv_right_d)).setImageResource(R.drawable.btn_right_normal);
                setIndicatorImage(R.drawable.line);
                rlBg.setBackgroundColor(getResources().getColor(R.color.device_bg_n));
                ((TextView) currentPageView.findViewById(R.id.tv_jinru)).setTextColor(getResources().getColor(R.color.n_blue));
                color = "normal";
            } else if (level == 2) {
                menuButton.setImageResource(R.drawable.btn_menu_lowfever);
                ibAddDevice.setImageResource(R.drawable.btn_addto_lowfever);
                ((ImageView) currentPageView.findViewById(R.id.iv_left_d)).setImageResource(R.drawable.btn_left_lowfever);
                ((ImageView) currentPageView.findViewById(R.id.iv_right_d)).setImageResource(R.drawable.btn_right_lowfever);
                setIndicatorImage(R.drawable.line_orange);
                rlBg.setBackgroundColor(getResources().getColor(R.color.device_bg_o));
                ((TextView) currentPageView.findViewById(R.id.tv_jinru)).setTextColor(getResources().getColor(R.color.n_orange));
                color = "lowfever";
            } else if (level == 3) {
                menuButton.setImageResource(R.drawable.btn_menu_high);
                ibAddDevice.setImageResource(R.drawable.btn_addto_high);
                ((ImageView) currentPageView.findViewById(R.id.iv_left_d)).setImageResource(R.drawable.btn_left_high);
                ((ImageView) currentPageView.findViewById(R.id.iv_right_d)).setImageResource(R.drawable.btn_right_high);
                setIndicatorImage(R.drawable.line_red);
                rlBg.setBackgroundColor(getResources().getColor(R.color.device_bg_r));
                ((TextView) currentPageView.findViewById(R.id.tv_jinru)).setTextColor(getResources().getColor(R.color.n_red));
                color = "high";
            } else {
                color = "normal";
            }
        }
        // The colour key, notconnect, normal, lowfever or high, reaches other components through
        // the image_action broadcast.
        Intent intent = new Intent();
        intent.setAction("image_action");
        intent.putExtra("color", color);
        getActivity().sendBroadcast(intent);

    }

    //  删除
    private void confirmDelete(final String macCode) {
        // The positive button carries the delete_cancel label and only closes the dialog; the
        // negative button carries delete_ok and sends the unbind request for macCode.
        new YesNoDialog.Builder(getActivity()).setMessage(getString(R.string.delete_tips)).setPositiveButton(getString(R.string.delete_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setNegativeButton(getString(R.string.delete_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
                HuihuiApi.deleteEquipment(getActivity(), macCode, new NetUtils.ResponseCallback<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        if (!isAdded()) return;
                        // After a successful unbind the device list is reloaded and a
                        // bluetooth_gb_disable broadcast is sent; any other code only shows the
                        // server message.
                        if (result.getCode().equals("0000")) {
                            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                            loadDevices();
                            Intent intent = new Intent();
                            intent.setAction("bluetooth_gb_disable");
                            getActivity().sendBroadcast(intent);

                        } else {
                            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }, ServiceResult.class);
            }
        }).create().show();
    }

    /**
     * Rebuilds the indicator row with one line image per device, padded by 10 dp on each side. It
     * indexes the array at currentPosition, so it needs at least one device; showDevices calls it
     * only then.
     */
    private void createIndicators() {
        indicatorContainer.removeAllViews();
        indicators = new ImageView[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            ImageView indicator = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            indicator.setImageResource(R.drawable.line);
            indicator.setPadding(CommonUtils.dpToPx(getActivity(), 10), CommonUtils.dpToPx(getActivity(), 10), CommonUtils.dpToPx(getActivity(), 10), CommonUtils.dpToPx(getActivity(), 10));
            indicatorContainer.addView(indicator, params);
            indicators[i] = indicator;
            indicators[i].setEnabled(true);
        }
        // Clamps before marking, so a position of 3 with three devices becomes 0.
        if (currentPosition >= devices.size()) currentPosition = 0;
        indicators[currentPosition].setEnabled(false);
    }

    /**
     * Moves the selection mark: from 0 to 2 with three devices, indicator 2 is disabled, indicator
     * 0 enabled again and currentPosition becomes 2. Positions out of range or equal to the
     * current one are ignored.
     */
    private void selectIndicator(int position) {
        if (position >= 0 && position <= devices.size() - 1 && currentPosition != position) {
            indicators[position].setEnabled(false);
            indicators[currentPosition].setEnabled(true);
            currentPosition = position;
        }
    }

    //    添加设备
    @OnClick(R.id.ib_addDevice)
    public void addDevice() {
        // Logged-out users are sent to login first; onActivityResult goes on to AddDeviceActivity
        // only when login returns RESULT_OK.
        if (AppSettings.isLoggedIn()) {
            startActivity(new Intent(getActivity(), AddDeviceActivity.class));
        } else {
            Toast.makeText(getActivity(), getString(R.string.login_not_tips), Toast.LENGTH_SHORT).show();
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), loginRequestCode);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // selectIndicator updates currentPosition, which updateHeaderStyle then reads.
        selectIndicator(position);
        updateHeaderStyle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and logins that do not return RESULT_OK do nothing here.
        if (requestCode == loginRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(getActivity(), AddDeviceActivity.class));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the annotated fields to the view the base class creates.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    public void setAlertListener(AlertListener listener) {
        alertListener = listener;
    }

    /**
     * Callback for the alert icon in the header, set by the host through setAlertListener.
     */
    public interface AlertListener {
        void onAlertClicked();
    }
}
