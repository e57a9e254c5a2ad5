/*
 * Shows the logged-in user's medicine configurations in a swipe-refreshable list and lets the user
 * open, confirm or delete each entry. initViews wires every click, refresh and broadcast hook. No
 * data is fetched until onFirstShow. Loads come either from reloadMedicineList, which checks login
 * first, or from search, which marks one entry as selected. Both end in loadMedicineList, whose
 * replies are filtered by the shared lastLoad counter. A reload follows a swipe, any of three
 * broadcasts, a RESULT_OK from the confirmation screen, and a successful delete.
 */
package com.melraren.huihui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melraren.huihui.R;
import com.melraren.huihui.activity.ConfirmationMedicationActivity;
import com.melraren.huihui.activity.DrugSelectActivity;
import com.melraren.huihui.activity.LoginActivity;
import com.melraren.huihui.activity.MainActivity;
import com.melraren.huihui.activity.MedicinePlanActivity;
import com.melraren.huihui.adapter.MedicineAdapter;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.Medicine;
import com.melraren.huihui.entity.MedicineListInfo;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils;
import com.melraren.huihui.widget.LoadMoreListView;
import com.melraren.huihui.widget.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class MedicineFragment extends BaseLazyFragment{
    private RelativeLayout errorLayout;
    private TextView errorText;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView medicineList;
    private MedicineAdapter adapter;
    private ImageView leftIcon;
    private ImageView addMedicineButton;
    /**
     * Replaced by the server list on each accepted reply.
     */
    private List<Medicine> medicines = new ArrayList<>();
    /**
     * Counts the loads started so far. Example: loads 1 and 2 are in flight and reply 2 arrives
     * first and is shown. Reply 1 then has load 1 != lastLoad 2 and is dropped.
     */
    private int lastLoad = 0;

    /**
     * These two request codes tell apart the login and confirmation activities whose results
     * onActivityResult handles.
     */
    private static int requestCodeLogin = 22;
    private static int requestCodeConfirm = 23;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_medicine;
    }

    @Override
    protected void initViews(View contentView) {
        leftIcon = contentView.findViewById(R.id.iv_left);
        // The cast assumes this fragment is always hosted by MainActivity; onFirstShow relies on
        // the same host.
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((MainActivity)getActivity()).openDrawer();
            }
        });

        addMedicineButton = contentView.findViewById(R.id.iv_add_medicine);
        addMedicineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When logged out, login is started for a result, and a RESULT_OK return opens
                // drug selection from onActivityResult.
                if (AppSettings.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), DrugSelectActivity.class);
                    startActivity(intent);

                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.login_not_tips),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent,requestCodeLogin);
                }

            }
        });

        errorLayout = contentView.findViewById(R.id.error_rl);
        errorText = contentView.findViewById(R.id.error_tv);
        refreshLayout = contentView.findViewById(R.id.refresh_layout_medicines);
        // Moves the refresh spinner's end position to 48dp, converted to pixels with the display
        // density.
        refreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadMedicineList();
            }
        });

        medicineList= contentView.findViewById(R.id.list_medicines);
        adapter = new MedicineAdapter(getActivity());
        medicineList.setAdapter(adapter);
        // The list has no paging: every load-more request just shows the no-data footer and ends
        // the loading state.
        medicineList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                medicineList.showEmptyState(true, getString(R.string.list_nodata_tips));
                medicineList.finishLoading();
            }
        });
        medicineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Medicine medicine = adapter.getMedicine(position);
                Intent intent = new Intent(getActivity(), MedicinePlanActivity.class);
                intent.putExtra("pkSerial", medicine.getPkSerial());
                startActivity(intent);

            }
        });
        medicineList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Medicine medicine = adapter.getMedicine(position);
                showDeleteDialog(medicine);
                return true;
            }
        });

        // The whole Medicine goes into a nested Bundle under "drugConfirmationInfoExtra". A
        // RESULT_OK from that screen reloads the list.
        adapter.setOnTakeMedicineListener(new MedicineAdapter.OnTakeMedicineListener() {
            @Override
            public void onTakeMedicineClick(BaseAdapter adapter, View view, int position) {
                Medicine medicine = MedicineFragment.this.adapter.getMedicine(position);
                Intent intent = new Intent(getActivity(), ConfirmationMedicationActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("drugConfirmationInfo", medicine);
                intent.putExtra("drugConfirmationInfoExtra", extras);

                startActivityForResult(intent, requestCodeConfirm);
            }
        });

        // The receiver is registered on the host activity here and removed in onDestroy. All three
        // actions lead to reloadMedicineList, which shows either fresh data or the login prompt,
        // depending on the login state at that moment.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MEDICINE_CONFIG_REFRESH_ACTION");
        filter.addAction("user_logout");
        filter.addAction("user_login");
        getActivity().registerReceiver(refreshReceiver, filter);

    }




    @Override
    protected void initData() {
        // No data is fetched here; the first load runs in onFirstShow.
        setReady();
    }

    @Override
    protected void onFirstShow() {
        // The first show runs the initial load, then asks MainActivity to open a pending plan.
        reloadMedicineList();

        ((MainActivity)getActivity()).searchPendingMedicine();
    }

    @Override
    protected void onShow() {

    }

    @Override
    protected void onFirstHide() {

    }

    @Override
    protected void onHide() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. It is swallowed so destruction still finishes.
        try {
            getActivity().unregisterReceiver(refreshReceiver);
        } catch (IllegalArgumentException e){
           //ignore
        }
    }

    /**
     * Central reload path. Logged in, it fetches with no selected item; logged out, it stops the
     * spinner, empties the list and shows the login prompt.
     */
    private void reloadMedicineList() {
        if (AppSettings.isLoggedIn()) {
            loadMedicineList(null);
        } else {
            refreshLayout.setRefreshing(false);
            adapter.setMedicines(new ArrayList<Medicine>());
            errorText.setText(getString(R.string.login_not_tips));
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only these three actions reload; the filter delivers no others.
            if (intent.getAction().equals("MEDICINE_CONFIG_REFRESH_ACTION")
                    || intent.getAction().equals("user_logout")
                    || intent.getAction().equals("user_login")) {
                reloadMedicineList();
            }
        }
    };

    /**
     * Reloads the full list and passes pkSerial to the adapter as the selected key.
     */
    public void search(String pkSerial){
        loadMedicineList(pkSerial);
    }
    private void loadMedicineList(final String pkSerial){
        // A first show that marks a plan sends two loads at once, and their replies may come in
        // either order: only the reply to the latest load is shown.
        final int load = ++lastLoad;
        HuihuiApi.queryMedicineConfig(getActivity(), new NetUtils.ResponseCallback<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult result) {
                // Checking isAdded keeps a late reply from touching views or resources after the
                // fragment has left its activity. A stale reply also leaves the spinner to the
                // newer load.
                if (isAdded() && load == lastLoad) {
                    // The cast depends on MedicineListInfo.class being passed as the response type
                    // below.
                    MedicineListInfo medicineListInfo = (MedicineListInfo) result;
                    if (medicineListInfo.getCode().equals("0000")) {
                        medicines = medicineListInfo.getInfoList();
                        // For an empty list the adapter is cleared and the empty-config tip is
                        // shown. The selected key is not updated in this branch.
                        if(medicines.size() == 0){
                            adapter.setMedicines(medicines);
                            errorText.setText(getString(R.string.drug_config_empty_tips));
                            errorLayout.setVisibility(View.VISIBLE);
                        }else {
                            errorLayout.setVisibility(View.GONE);
                            // pkSerial is null when the load comes from reloadMedicineList.
                            adapter.setSelectedPkSerial(pkSerial);
                            adapter.setMedicines(medicines);
                        }
                    } else {
                        // Any code other than "0000" shows the server message as a toast and in
                        // the error layout. The adapter keeps its previous items.
                        Toast.makeText(getContext(), medicineListInfo.getMessage(), Toast.LENGTH_SHORT).show();
                        errorText.setText(medicineListInfo.getMessage());
                        errorLayout.setVisibility(View.VISIBLE);
                    }

                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(String message) {
                // Failures are not filtered by load number, so any failing request shows its
                // message even while a newer load is pending.
                if (!isAdded()) return;
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
                errorText.setText(message);
                errorLayout.setVisibility(View.VISIBLE);
            }
        }, MedicineListInfo.class);
    }

    private void showDeleteDialog(final Medicine medicine) {
        // The positive button is labelled with the cancel text and only dismisses; the negative
        // button carries the delete text and triggers the deletion.
        new YesNoDialog.Builder(getActivity()).
                setMessage(getString(R.string.medicine_delete_title))
                .setPositiveButton(getString(R.string.delete_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.delete_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteMedicine(medicine.getPkSerial());
                    }
                })
                .create()
                .show();
    }

    private void deleteMedicine(String pkSerial) {
        HuihuiApi.deleteMedicineConfigByPk(getActivity(), pkSerial, new NetUtils.ResponseCallback<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult result) {
                if (!isAdded()) return;
                // After a deletion with code "0000" the list is reloaded through
                // reloadMedicineList, which checks login again. Any other code or a failure leaves
                // the list as it is.
                if (result.getCode().equals("0000")) {
                    reloadMedicineList();
                } else {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String message) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }, ServiceResult.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two checks are independent; only one can match, because the request codes differ.
        if(requestCode == requestCodeLogin && resultCode == Activity.RESULT_OK){
            Intent intent = new Intent(getActivity(), DrugSelectActivity.class);
            startActivity(intent);
        }
        if(requestCode == requestCodeConfirm && resultCode == Activity.RESULT_OK){
            reloadMedicineList();
        }
    }
}
