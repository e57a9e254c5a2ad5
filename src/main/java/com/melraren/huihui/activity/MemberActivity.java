/*
 * Shows the user's members in a swipeable list, fetched from the server and mirrored into the
 * local TemperatureDatabase. Each onResume calls loadMembers, so the list refreshes after
 * returning from AddMemberActivity or after a delete. A row tap either returns that member to the
 * caller, when the activity was started with MemberSelect set to true, or opens AddMemberActivity
 * with the member to edit. The adapter's delete click goes through a confirm dialog, then
 * deleteMember, which reloads the list on success.
 */
package com.melraren.huihui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melraren.huihui.R;
import com.melraren.huihui.adapter.MemberSwipeAdapter;
import com.melraren.huihui.db.TemperatureDatabase;
import com.melraren.huihui.entity.MemberBean;
import com.melraren.huihui.entity.MemberEntity;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils;
import com.melraren.huihui.widget.YesNoDialog;

import java.util.List;

public class MemberActivity extends BaseActivity {

    /**
     * Bound by ButterKnife.bind in onCreate, so these are null until setContentView and bind have
     * run.
     */
    @BindView(R.id.list_new)   ListView listNew;
    @BindView(R.id.addMember)    ImageView addMember;
    private ImageView ivLeft;
    private TextView titleText;

    private MemberSwipeAdapter memberAdapter;

    /**
     * True only when the launching intent carries MemberSelect as true; then a row tap finishes
     * with that member as the result instead of opening the editor.
     */
    private boolean selectMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member);
        // bind must follow setContentView, since it looks up listNew and addMember in the inflated
        // layout and wires the addMember click.
        ButterKnife.bind(this);
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the list each time the screen comes
        // back to the front, such as after adding or editing a member.
        loadMembers();
    }

    /**
     * Sends pkSerial through HuihuiApi.deleteMember. Only code "0000" counts as success: it shows
     * member_delete and reloads the list. Any other code, or a failure, only shows the message.
     */
    private void deleteMember(String pkSerial) {
        HuihuiApi.deleteMember(getActivity(), pkSerial, new NetUtils.ResponseCallback<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult result) {
                if (result.getCode().equals("0000")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.member_delete), Toast.LENGTH_SHORT).show();

                    loadMembers();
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

    private void readIntentExtras() {
        Intent intent = getIntent();
        if ((intent != null) && intent.hasExtra("MemberSelect")) {
            selectMode = intent.getBooleanExtra("MemberSelect", false);
        }
    }
    private void initViews() {
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        ivLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_center);
        titleText.setText(getString(R.string.cylb));

        // The null check keeps an adapter that already exists; otherwise it is created here.
        if (memberAdapter == null) {
            memberAdapter = new MemberSwipeAdapter(this);
        }
        memberAdapter.setOnDeleteListener(new MemberSwipeAdapter.OnDeleteListener() {
            @Override
            public void onDeleteClick(int index) {
                // The index is turned into the member before the dialog opens, and the dialog
                // keeps that member object for the delete.
                MemberBean bean = memberAdapter.getMember(index);
                confirmDelete(bean);
            }
        });
        listNew.setAdapter(memberAdapter);
        listNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignore clicks that come right after a swipe
                long timeSlot = Math.abs(System.currentTimeMillis() - memberAdapter.getLastSwipeTime());
                // 3*100 is 300 ms: a tap 120 ms after the last swipe is dropped, one 450 ms after
                // goes through. Math.abs keeps the gap positive if the clock moved back.
                if (timeSlot >= 3*100) {
                    MemberBean bean = memberAdapter.getMember(position);
                    if (selectMode) {
                        Intent intent = new Intent();
                        // The caller reads these three extras from the RESULT_OK intent.
                        intent.putExtra("PkSerial", bean.getPkSerial());
                        intent.putExtra("MemberName", bean.getMemberName());
                        intent.putExtra("PicUrl", bean.getPicUrl());
                        MemberActivity.this.setResult(Activity.RESULT_OK, intent);
                        MemberActivity.this.finish();
                    } else {
                        Intent intent = new Intent(MemberActivity.this.getActivity(), AddMemberActivity.class);
                        intent.putExtra("member", bean);
                        MemberActivity.this.startActivity(intent);
                    }
                }
            }
        });
        // Tapping the root layout empties the adapter; the loadMembers call in onResume fills it
        // again.
        findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                clearMemberList();

            }
        });
    }

    /**
     * Clears only the adapter's items, not the database; before the adapter exists it does
     * nothing.
     */
    public void clearMemberList() {
        if ((memberAdapter != null)) {
            memberAdapter.clear();
        }
    }

    /**
     * The positive button carries the cancel text and only dismisses; the negative button carries
     * the delete text and calls deleteMember with the member's pkSerial.
     */
    private void confirmDelete(final MemberBean member) {
        new YesNoDialog.Builder(getActivity())
                .setMessage(getString(R.string.member_delete_title))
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
                                deleteMember(member.getPkSerial());
                            }
                        }).create().show();
    }
    /**
     * Fetches the list with the fixed argument "0". The response is parsed as MemberEntity, which
     * is why the result can be cast below.
     */
    public void loadMembers() {
        HuihuiApi.queryMemberList(getActivity(), "0", new NetUtils.ResponseCallback<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult result) {
                if (result.getCode().equals("0000")) {

                    // The local member table is emptied and then refilled from the fetched list;
                    // on a code other than 0000, or a failure, the table is left as it was.
                    TemperatureDatabase.getInstance().deleteMembers();
                    MemberEntity entity;
                    entity = (MemberEntity) result;
                    List<MemberBean> memberList = entity.getInfoList();
                    memberAdapter.setMembers(memberList);

                    for (MemberBean member:memberList) {
                        TemperatureDatabase.getInstance().insertMember(member);
                    }
                } else {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }, MemberEntity.class);
    }

    @OnClick(R.id.addMember)
    public void addMember(){
        // The list is cleared before leaving; onResume reloads it when the user comes back.
        clearMemberList();
        Intent intent = new Intent(getActivity(), AddMemberActivity.class);
        startActivity(intent);
    }

}
