/*
 * Lets the user pick a drug from a server list and go on to plan its medication. The list loads
 * once in initViews. Tapping a row marks it as selected in the adapter, and the next button passes
 * that Drug to MedicinePlanActivity and closes this screen. The custom-drug button opens
 * MyCustomDrugActivity with request code 0; a RESULT_OK from it reloads the list so that new or
 * edited custom drugs appear.
 */
package com.melraren.huihui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.melraren.huihui.R;
import com.melraren.huihui.adapter.DrugAdapter;
import com.melraren.huihui.entity.Drug;
import com.melraren.huihui.entity.DrugInfo;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils;
import com.melraren.huihui.widget.LoadMoreListView;
import com.melraren.huihui.widget.dialog.DrugInputDialog;

import java.util.ArrayList;
import java.util.List;

public class DrugSelectActivity extends BaseActivity{
    private final int selectedIndex = 0;
    private LoadMoreListView listView;
    private DrugAdapter drugAdapter;
    private DrugInputDialog inputDialog;
    /**
     * Replaced by the server's list on each successful load, then handed to the adapter.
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

    private void initViews() {

        setContentView(R.layout.activity_drugselect);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //自定义药品
        findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 0 is the one onActivityResult checks before refreshing the list.
                Intent intent = new Intent(DrugSelectActivity.this, MyCustomDrugActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        findViewById(R.id.add_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        findViewById(R.id.next_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //每次点击获取选择的项
                Drug drug = drugAdapter.getDrug(drugAdapter.getSelectedPosition());
                Intent intent = new Intent(DrugSelectActivity.this, MedicinePlanActivity.class);
                Bundle bd = new Bundle();
                // Uses the same nested layout that DefineCustomDrugActivity reads: a bundle under
                // "drugInfoExtra" holding the Drug under "drugInfo".
                bd.putSerializable("drugInfo", drug);
                intent.putExtra("drugInfoExtra", bd);
                startActivity(intent);

                // Finishing removes the selection screen, so going back from the plan screen does
                // not return here.
                finish();
            }
        });

        listView = (LoadMoreListView) findViewById(R.id.list_drugs);
        drugAdapter = new DrugAdapter(this);
        listView.setAdapter(drugAdapter);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more ends at once, so scrolling to the end never fetches further pages.
                listView.finishLoading();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection lives only in the adapter; notifyDataSetChanged redraws the rows
                // so the highlight moves.
                drugAdapter.setSelectedPosition(position);
                drugAdapter.notifyDataSetChanged();
            }
        });

        drugAdapter.setRewriteListener(new DrugAdapter.OnRewriteListener() {
            @Override
            public void onRewriteClick(BaseAdapter adapter, View v, int position) {
            }
        });

        loadDrugs(null);
    }

    private void  loadDrugs(String name) {
        // searchDrugs gets null as its search argument and DrugInfo as the response class, which
        // is why the result can be cast to DrugInfo.
        HuihuiApi.searchDrugs(getActivity(), null, new NetUtils.ResponseCallback<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult result) {
                DrugInfo info = (DrugInfo) result;
                // On code "0000" the returned drugs replace both the field and the adapter's data;
                // any other code shows the server message and keeps the old list.
                if (info.getCode().equals("0000")) {
                    drugs = info.getInfoList();
                    drugAdapter.setDrugs(drugs);
                } else {
                    Toast.makeText(DrugSelectActivity.this, info.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(DrugSelectActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }, DrugInfo.class);
    }

    private void showInputDialog(String name) {
        // The dialog and its listeners are built once; later calls only set the name and show it
        // again.
        if (inputDialog == null) {
            inputDialog = new DrugInputDialog(this);
            inputDialog.setOnDrugInputListener(new DrugInputDialog.OnDrugInputListener() {
                @Override
                public void onDrugInputResult(int result, String name) {
                    InputMethodManager imm = (InputMethodManager) listView.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard request for listView comes before the result is checked, so it
                    // runs for every dialog result.
                    imm.showSoftInput(listView, 0);

                    // Result 1 runs a search with the typed name; result 0 does nothing further.
                    if (result == 0) {
                    } else if (result == 1) {
                        //查询
                        loadDrugs(name);
                    }

                }
            });
            inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
        inputDialog.setName(name);
        inputDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 returning RESULT_OK reloads the list; any other result leaves the
        // list as it is.
        if (requestCode == 0 && resultCode == RESULT_OK) {//修改自定义药品
            loadDrugs(null);
        }
    }


}
