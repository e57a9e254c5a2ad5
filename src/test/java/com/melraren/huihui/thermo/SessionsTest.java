package com.melraren.huihui.thermo;

import static com.melraren.huihui.thermo.ThermometryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.melraren.huihui.R;
import com.melraren.huihui.TestServer;
import com.melraren.huihui.activity.TemperatureRecordActivity;
import com.melraren.huihui.activity.TermografiaActivity;
import com.melraren.huihui.activity.ThermometryActivity;
import com.melraren.huihui.entity.DrugInfo;
import com.melraren.huihui.entity.Medicine;
import com.melraren.huihui.entity.MedicineListInfo;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.entity.TemperatureEntity;
import com.melraren.huihui.network.HuihuiApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The measuring sessions the server keeps for a thermometer and member, and one session's chart. */
@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void upload(String member, List<String> timeAndTemperature) {
        List<TemperatureEntity> records = new ArrayList<>();
        for (int i = 0; i < timeAndTemperature.size(); i += 2) {
            TemperatureEntity record = new TemperatureEntity();
            record.setMaccode("SE01");
            record.setMemberserial(member);
            record.setRecordtime(timeAndTemperature.get(i));
            record.setTemperature(timeAndTemperature.get(i + 1));
            records.add(record);
        }
        TestServer.call(r -> HuihuiApi.uploadTemperatureRecords(context, records, r, ServiceResult.class));
    }

    /** A dose of the member's plan, taken at the time given. */
    private void dose(String member, String time) {
        String drug = ((DrugInfo) TestServer.call(r -> HuihuiApi.searchDrugs(context, null, r, DrugInfo.class)))
                .getInfoList().get(0).getPkSerial();
        TestServer.call(r -> HuihuiApi.configMemberDrug(context, null, member, drug, true, "1", "1", "1",
                "2024-01-03 08:00", r, ServiceResult.class));
        Medicine plan = ((MedicineListInfo) TestServer.call(r -> HuihuiApi.queryMedicineConfig(context, r,
                MedicineListInfo.class))).getInfoList().get(0);
        TestServer.call(r -> HuihuiApi.addMemberDrugRecord(context, drug, member, plan.getUserDrugTaskPKSerial(),
                time, r, ServiceResult.class));
    }

    @Test
    public void sessionsPageOnScrollRefreshOnPullAndOpenTheirChart() throws Exception {
        TestServer.login();
        String member = ThermometryTest.member("Ann");
        // 21 one-reading sessions an hour apart, then a longer one with a dose inside it
        List<String> readings = new ArrayList<>();
        for (int hour = 0; hour < 21; hour++) {
            readings.add(String.format("2024-01-02 %02d:00", hour));
            readings.add("36.5");
        }
        readings.addAll(Arrays.asList("2024-01-03 08:00", "37.0", "2024-01-03 08:10", "38.6", "2024-01-03 08:20", "37.5"));
        upload(member, readings);
        dose(member, "2024-01-03 08:15");

        TermografiaActivity sessions = SettingsTest.follow(SettingsTest.start(ThermometryActivity.class, new Intent()
                .putExtra("device", ThermometryTest.device("SE01", member, 36.8f))), R.id.tv_wendujilu, TermografiaActivity.class);
        ListView list = (ListView) sessions.findViewById(R.id.list_record);
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 20);
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertEquals("2024-01-03 08:00", text(first.findViewById(R.id.tv_updatetime)));
        assertEquals("38.6℃", text(first.findViewById(R.id.tv_maxhigh_temp)));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_eat).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.iv_eat).getVisibility());

        // Scrolled to its end, the list loads the next page below the first.
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 22);
        assertEquals("2024-01-02 00:00", text(list.getAdapter().getView(21, null, list).findViewById(R.id.tv_updatetime)));

        // Pulled down, it starts again from the first page, with the newest session first.
        upload(member, Arrays.asList("2024-01-04 09:00", "36.9"));
        SwipeRefreshLayout pull = (SwipeRefreshLayout) sessions.findViewById(R.id.refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 20
                && "2024-01-04 09:00".equals(text(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_updatetime))));

        list.getAdapter().getView(1, null, list).performClick();
        TemperatureRecordActivity record = SettingsTest.start(TemperatureRecordActivity.class,
                shadowOf(sessions).getNextStartedActivity());
        LineChart chart = (LineChart) record.findViewById(R.id.chart);
        TestServer.idleUntil(() -> chart.getData() != null);
        assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(38.5f, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 0.001f);
        assertEquals("38.6℃", text(record.findViewById(R.id.tv_maxtemperature)));
        assertEquals("37.7℃", text(record.findViewById(R.id.tv_avgtemperature)));
        assertEquals("20" + record.getString(R.string.min), text(record.findViewById(R.id.tv_totaltime)));
        assertEquals("36.8℃", text(record.findViewById(R.id.tv_currenttemperature)));

        // Share hands the screen's picture to the apps that send images.
        record.findViewById(R.id.iv_right).performClick();
        Intent send = shadowOf(record).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }
}
