/*
 * Lists the thermometers found while this screen is open, and binds one to the user on request.
 * onCreate turns on adding mode, which empties the shared new-device map, and then a timer
 * rebuilds the list from that map every second. onDestroy cancels the timer and turns adding mode
 * off, which clears the map again. bindDevice calls the server and, on a 0000 reply, marks the map
 * entry bound so that the next refresh hides its add button.
 */
package com.melraren.huihui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melraren.huihui.MApplication;
import com.melraren.huihui.R;
import com.melraren.huihui.baseadapter.AdapterViewHelper;
import com.melraren.huihui.baseadapter.DefaultListAdapter;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.entity.SearchDevice;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备: while open, BluetoothIBService collects unbound thermometers in the new-device map;
 * each row's add button binds that serial to the user.
 */
public class AddDeviceActivity extends BaseActivity {
    /**
     * Tells the user whether anything has been found yet, and is rewritten on every refresh.
     */
    private TextView hintView;
    private DefaultListAdapter<SearchDevice> adapter;
    private CountDownTimer refreshTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        ((TextView) findViewById(R.id.tv_center)).setText(getString(R.string.addDevice));
        hintView = (TextView) findViewById(R.id.hint_view);
        // Rows are rebuilt each second, so each bind sets the click listener again and captures
        // that row's own device.
        adapter = new DefaultListAdapter<SearchDevice>(this, R.layout.item_search_device) {
            @Override
            protected void bindViewHolder(AdapterViewHelper helper, final SearchDevice device) {
                TextView idView = helper.getView(R.id.tv_name);
                idView.setText(getString(R.string.ID) + ":" + device.getID());
                // A device bound from this screen stays listed without its add button.
                helper.setVisible(R.id.ib_add, !device.isBind());
                helper.getView(R.id.ib_add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindDevice(device.getID());
                    }
                });
            }
        };
        ((ListView) findViewById(R.id.list_new)).setAdapter(adapter);

        // Adding mode starts with an empty list of found devices.
        MApplication.getInstance().setAddingDevice(true);
        // 每秒刷新搜索到的设备
        refreshTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showDevices();
            }

            @Override
            public void onFinish() {
            }
        };
        // With a Long.MAX_VALUE duration, onFinish is never reached in practice; the timer runs
        // until onDestroy cancels it.
        refreshTimer.start();
    }

    private void showDevices() {
        // Builds a new list of SearchDevice rows from each bean's serial and bind flag, so the
        // adapter holds copies of those two values rather than the map's beans.
        List<SearchDevice> found = new ArrayList<>();
        for (DeviceInfoBean bean : MApplication.getInstance().getNewDeviceMap().values()) {
            found.add(new SearchDevice(bean.getMacCode(), bean.isBind()));
        }
        adapter.replaceAll(found);
        // Example: with an empty map the hint reads addDeviceShow1, and once one device appears it
        // switches to addDeviceShow2.
        hintView.setText(getString(found.isEmpty() ? R.string.addDeviceShow1 : R.string.addDeviceShow2));
    }

    private void bindDevice(final String macCode) {
        HuihuiApi.bindEquipment(getActivity(), macCode, new NetUtils.ResponseCallback<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult result) {
                if (result.getCode().equals("0000")) {
                    Toast.makeText(getActivity(), getString(R.string.addOK), Toast.LENGTH_SHORT).show();
                    // The map can change while the request is out, so a missing entry is skipped
                    // rather than dereferenced.
                    DeviceInfoBean bean = MApplication.getInstance().getNewDeviceMap().get(macCode);
                    if (bean != null) bean.setBind(true);
                    // Refreshes at once, so the add button disappears without waiting for the next
                    // tick.
                    showDevices();
                } else {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        }, ServiceResult.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this cancel, the timer would keep calling showDevices on a destroyed screen.
        refreshTimer.cancel();
        MApplication.getInstance().setAddingDevice(false);
    }
}
