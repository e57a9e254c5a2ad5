/*
 * Lists a member's temperature sessions for one device, page by page, and marks each session
 * during which a drug intake was recorded. A swipe refresh reloads from page 1, and scrolling to
 * the last row loads the next page. Each page is fetched in loadNextPage and handed to
 * showRecords, which first queries the member's drug records and only then fills the adapter.
 * Tapping a row opens TemperatureRecordActivity with that session.
 */
package com.melraren.huihui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melraren.huihui.R;
import com.melraren.huihui.baseadapter.AdapterViewHelper;
import com.melraren.huihui.baseadapter.DefaultListAdapter;
import com.melraren.huihui.entity.DrugRecord;
import com.melraren.huihui.entity.DrugRecordInfo;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.entity.TemperatureRecordEntity;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils.ResponseCallback;
import com.melraren.huihui.config.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 温度记录列表
 */
public class TermografiaActivity extends BaseActivity {
    /**
     * Intent keys this screen reads in onCreate for the device MAC code and member serial.
     */
    public static final String EXTRA_MAC_CODE     = "maccode";
    public static final String EXTRA_MEMBER_SERIAL = "memberserial";
    private             String memberSerial;
    private ImageView            ivLeft;
    private TextView             tvCenter;
    private SwipeRefreshLayout   refreshLayout;
    private ListView             listRecord;
    private DefaultListAdapter adapter;

    private String macCode;

    /**
     * Last page loaded, or 0 before any load; the next request asks for currentPage + 1.
     */
    private int currentPage;
    /**
     * Starts unbounded so the first request is never blocked before the server reports the real
     * page count.
     */
    private int totalPage = Integer.MAX_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termografia);
        macCode = getIntent().getStringExtra(EXTRA_MAC_CODE);
        memberSerial = getIntent().getStringExtra(EXTRA_MEMBER_SERIAL);
        setupViews();
        refresh();
    }

    private void setupViews() {
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvCenter = (TextView) findViewById(R.id.tv_center);
        tvCenter.setText(getString(R.string.wdjl));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        listRecord = (ListView) findViewById(R.id.list_record);


        // The adapter is built only once, so the list keeps its rows if setupViews runs again.
        if (adapter == null) {
            adapter = new DefaultListAdapter<TemperatureRecordEntity.TemperatureBean>(getActivity(),
                    R.layout.item_termografia) {
                @Override
                protected void bindViewHolder(final AdapterViewHelper helper, final TemperatureRecordEntity.TemperatureBean bean) {

                    helper.setText(R.id.tv_member_name, bean.getMemberName());
                    helper.setText(R.id.tv_updatetime, bean.getStartTime());
                    helper.setText(R.id.tv_totaltime, bean.getTotalMiniutes() + getString(R.string.min));
                    // The raw maximum is checked before unit conversion: 43.5 shows the too-high
                    // text in red, 31.0 the too-low text, and 37.2 the formatted value in gray.
                    float max = Float.parseFloat(bean.getMaxTemperature());
                    if (max >= 43f) {
                        helper.setText(R.id.tv_maxhigh_temp, getString(R.string.temp_too_high));
                        helper.setTextColor(R.id.tv_maxhigh_temp, getResources().getColor(R.color.red));
                    } else if (max < 32f) {
                        helper.setText(R.id.tv_maxhigh_temp, getString(R.string.temp_too_low));
                        helper.setTextColor(R.id.tv_maxhigh_temp, getResources().getColor(R.color.colorAppKey));
                    } else {
                        helper.setText(R.id.tv_maxhigh_temp, AppSettings.formatTemperature(max));
                        helper.setTextColor(R.id.tv_maxhigh_temp, getResources().getColor(R.color.text_gray));
                    }

                    // The drug flag set in showRecords controls the intake icon for this row.
                    if (bean.isDrugRecord()) {
                        helper.setInvisible(R.id.iv_eat, true);
                    } else {
                        helper.setInvisible(R.id.iv_eat, false);
                    }

                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), TemperatureRecordActivity.class);
                            // The bean is passed whole as a serializable extra, so the detail
                            // screen needs no second lookup for its summary values.
                            intent.putExtra(TemperatureRecordActivity.EXTRA_DATA, bean);
                            startActivity(intent);
                        }
                    });

                }
            };
        }
        listRecord.setAdapter(adapter);
        listRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        int position = listRecord.getLastVisiblePosition();
                        // With 20 rows, reaching row 19 while scrolling stops triggers the next
                        // page; stopping anywhere else does nothing.
                        if (position == listRecord.getCount() - 1) {
                            loadNextPage();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The refresh spinner slides down to 48dp, converted to pixels for this screen's density.
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources()
                        .getDisplayMetrics()));
        refreshLayout.setColorSchemeResources(R.color.colorAppKey);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }


    private void refresh() {
        // Resetting both counters makes the next request ask for page 1 with no page limit, and
        // page 1 replaces the list instead of adding to it.
        this.currentPage = 0;
        this.totalPage = Integer.MAX_VALUE;
        loadNextPage();
    }

    private void loadNextPage() {
        // The spinner is turned on before the page check so the early return can turn it off
        // again.
        refreshLayout.setRefreshing(true);

        final int pageIndex = currentPage + 1;
        // Example: after loading page 3 of 3, pageIndex is 4, which exceeds totalPage, so no
        // request is sent.
        if (pageIndex > totalPage) {
            refreshLayout.setRefreshing(false);
            return;
        }

        HuihuiApi.queryTemperatureRecordLink(TermografiaActivity.this, pageIndex, macCode, memberSerial, new ResponseCallback<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult result) {
                refreshLayout.setRefreshing(false);
                if (result.getCode().equals("0000")) {
                    TemperatureRecordEntity trb = (TemperatureRecordEntity) result;
                    // The page number comes from the server's pager, not from pageIndex, so the
                    // next request follows whatever page the server returned.
                    currentPage = trb.getPager().getPage();
                    totalPage = trb.getPager().getTotalPage();
                    showRecords(trb.getInfoList2());
                } else {
                    Toast.makeText(TermografiaActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String error) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(TermografiaActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }, TemperatureRecordEntity.class);
    }

    /**
     * Flags each record whose time span contains a drug intake, then shows the page. The drug
     * query runs once per page. If it fails or returns another code, this page is not added to the
     * list, and the next load asks for it again.
     */
    private void showRecords(final List<TemperatureRecordEntity.TemperatureBean> trbs) {
        // 请求服药记录
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The drug query runs from a fixed start time up to now, whatever page is being shown.
        String now = dateFormat.format(new Date());
        HuihuiApi.queryMemberDrugRecords(TermografiaActivity.this, memberSerial, "2017-01-19 00:00", now, new ResponseCallback<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult result) {
                // The cast comes before the code check and holds because DrugRecordInfo.class is
                // passed as the response class.
                DrugRecordInfo dri = (DrugRecordInfo) result;
                if (dri.getCode().equals("0000")) {
                    List<DrugRecord> drugRecordList = dri.getMemberDrugRecordList();
                    // With no drug records, the page is shown as is and the beans keep whatever
                    // drug flag they arrived with.
                    if (drugRecordList == null || drugRecordList.size() == 0) {
                        if (trbs != null) {
                            // Page 1 replaces the list, so a refresh drops old rows; later pages
                            // are appended.
                            if (currentPage == 1) {
                                adapter.replaceAll(trbs);
                            } else {
                                adapter.addAll(trbs);
                            }
                        }
                        return;
                    }
                    if (trbs == null) {
                        return;
                    }
                    // 标记每条体温记录的时间段内是否有服药记录
                    for (TemperatureRecordEntity.TemperatureBean tb : trbs) {
                        // Each session is checked against every intake; one inside the inclusive
                        // start-to-end span sets the flag and stops the inner loop. Example: a
                        // session from 08:00 to 09:00 and an intake at 09:00 is flagged.
                        for (DrugRecord dr : drugRecordList) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date recordStart = sdf.parse(tb.getStartTime());
                                Date recordEnd = sdf.parse(tb.getEndTime());
                                Date takeTime = sdf.parse(dr.getTakeTime());
                                if (takeTime.getTime() >= recordStart.getTime() && takeTime.getTime() <= recordEnd.getTime()) {
                                    tb.setDrugRecord(true);
                                    break;
                                }
                                // A miss clears the flag and moves on to the next intake, so a
                                // later match can still set it.
                                tb.setDrugRecord(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                tb.setDrugRecord(false);
                            }
                        }
                    }
                    if (currentPage == 1) {
                        adapter.replaceAll(trbs);
                    } else {
                        adapter.addAll(trbs);
                    }
                } else {
                    currentPage--;
                    Toast.makeText(TermografiaActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String error) {
                currentPage--;
                Toast.makeText(TermografiaActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }, DrugRecordInfo.class);
    }
}
