/*
 * Lists only the drugs the user defined, opens DefineCustomDrugActivity to add or edit one, and
 * deletes one after a long press and confirmation. loadDrugs fetches the drug list through
 * searchDrugs, keeps the entries with a non-empty usercode, and switches between the list and an
 * empty-state text. After a successful delete, or an editor that returns RESULT_OK, the activity
 * sets RESULT_OK for its own caller and reloads the list.
 */
package com.melraren.huihui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.melraren.huihui.R;
import com.melraren.huihui.adapter.DrugAdapter;
import com.melraren.huihui.entity.Drug;
import com.melraren.huihui.entity.DrugInfo;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils;
import com.melraren.huihui.widget.LoadMoreListView;
import com.melraren.huihui.widget.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class MyCustomDrugActivity extends BaseActivity {
    /**
     * Request code shared by the add and edit launches; onActivityResult matches it before
     * reloading.
     */
    private  final int  requestCode =1;

    private TextView emptyText;
    private LoadMoreListView drugListView;
    private DrugAdapter drugAdapter;
    /**
     * Filled by loadDrugs; the long-press handler reads from it by the clicked position, so it
     * must keep the adapter's order.
     */
    private List<Drug> drugs = new ArrayList<Drug>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initViews();
    }

    private void initData() {

    }

    private void initViews(){
        setContentView(R.layout.activity_mycustomdrug);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCustomDrugActivity.this, DefineCustomDrugActivity.class);
                startActivityForResult(intent, requestCode);
            }
        });
        // Serves both as the empty-list message and as a retry button: tapping it reloads.
        emptyText = (TextView) findViewById(R.id.get_list_fail_tv);
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDrugs(null);
            }
        });
        drugListView = (LoadMoreListView) findViewById(R.id.list_drugs);
        drugAdapter = new DrugAdapter(this);
        drugAdapter.setSelectable(false);
        drugListView.setAdapter(drugAdapter);
        // There is no paging: a load-more request only ends the loading state at once.
        drugListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                drugListView.finishLoading();
            }
        });
        drugListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Drug dinfo = drugAdapter.getDrug(position);
                Intent intent = new Intent(MyCustomDrugActivity.this, DefineCustomDrugActivity.class);
                Bundle mBundle = new Bundle();
                // The drug goes into a Bundle under drugInfo, and that Bundle into the intent
                // under drugInfoExtra; the editor must unpack both keys.
                mBundle.putSerializable("drugInfo", dinfo);

                intent.putExtra("drugInfoExtra", mBundle);
                startActivityForResult(intent, requestCode);
            }
        });
        drugListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDeleteDrug(drugs.get(position));
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
        loadDrugs(null);
    }

    private void confirmDeleteDrug(final Drug drug) {
        new YesNoDialog.Builder(getActivity())
                .setMessage(getString(R.string.drug_delete_title))
                .setPositiveButton(getString(R.string.delete_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getString(R.string.delete_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                deleteDrug(drug.getPkSerial());
                            }
                        }).create().show();
    }
    private void deleteDrug(String pkSerial) {
        HuihuiApi.deleteUserDrug(getActivity(), pkSerial, new NetUtils.ResponseCallback<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult result) {
                if (result.getCode().equals("0000")) {
                    // Marks the result OK so the caller can tell the custom drugs changed, however
                    // this screen is later left.
                    setResult(RESULT_OK);

                    loadDrugs(null);
                } else {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }, ServiceResult.class);
    }


    private void loadDrugs(String keyword) {
        // searchDrugs is called with a null term, and the user's own entries are picked out of the
        // reply below.
        HuihuiApi.searchDrugs(getActivity(), null, new NetUtils.ResponseCallback<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult result) {
                // The cast holds because DrugInfo.class is passed as the response type.
                DrugInfo info = (DrugInfo) result;
                if (info.getCode().equals("0000")) {
                    // Clearing first makes a reload replace the list rather than append to it.
                    drugs.clear();

                    // Keep only the drugs defined by the user
                    for (Drug d: info.getInfoList()) {
                        if (!TextUtils.isEmpty(d.getUsercode())) {
                            drugs.add(d);
                        }
                    }

                    // For example, three drugs of which one has a usercode give a one-row list;
                    // none with a usercode hides the list and shows drug_custom_drug_no.
                    if(drugs.size()!=0){
                        drugAdapter.setDrugs(drugs);

                        drugListView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                    }else{
                        drugListView.setVisibility(View.GONE);
                        emptyText.setText(getResources().getString(R.string.drug_custom_drug_no));
                        emptyText.setVisibility(View.VISIBLE);
                    }

                } else {
                    Toast.makeText(MyCustomDrugActivity.this, info.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(MyCustomDrugActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }, DrugInfo.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from an editor launched with this request code trigger a reload, and a
        // cancelled editor changes nothing.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                loadDrugs(null);
            }
        }
    }
}
