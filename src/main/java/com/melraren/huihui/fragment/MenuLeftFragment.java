/*
 * Builds the side menu and routes each row to a screen or action. onCreateView wires seven rows to
 * private handlers. Member access and logout depend on AppSettings' login state, and onResume
 * relabels the logout row to match it. A member request made while logged out goes through login
 * for a result, then continues in onActivityResult. Logout clears the user and broadcasts
 * "user_logout", which MedicineFragment's receiver turns into a reload.
 */
package com.melraren.huihui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.melraren.huihui.R;
import com.melraren.huihui.activity.AboutActivity;
import com.melraren.huihui.activity.BrowserActivity;
import com.melraren.huihui.activity.ChangePasswordActivity;
import com.melraren.huihui.activity.GeneralSetting;
import com.melraren.huihui.activity.LoginActivity;
import com.melraren.huihui.activity.MemberActivity;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.BuyInfo;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils;
import com.melraren.huihui.util.CommonUtils;
import com.melraren.huihui.widget.ConfirmDialog;

import java.util.Set;

public class MenuLeftFragment extends Fragment {


    /**
     * REQUEST_CODE_MEMBER_LOGIN ties a login started from openMember to opening MemberActivity in
     * onActivityResult.
     */
    private static int REQUEST_CODE_MEMBER_LOGIN = 4;
    private static int REQUEST_CODE_PASSWORD = 2;

    private TextView logoutText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_menu, container, false);
        // Kept so updateLogoutText can relabel this row whenever the login state may have changed.
        logoutText = view.findViewById(R.id.tv_logout);

        view.findViewById(R.id.layout_direction).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openGuideline();
            }
        });
        view.findViewById(R.id.layout_member).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openMember();
            }
        });
        view.findViewById(R.id.layout_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSetting();
            }
        });
        view.findViewById(R.id.layout_purchase).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPurchase();
            }
        });
        view.findViewById(R.id.layout_about).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAbout();
            }
        });
        view.findViewById(R.id.layout_passwordchange).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPasswordChange();
            }
        });
        view.findViewById(R.id.layout_logout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logout();
            }
        });
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here makes the label match any login or logout that happened on another
        // screen.
        updateLogoutText();
    }

    private void updateLogoutText(){
        // The label names the action the row will take: log out when logged in, log in otherwise.
        // logout() uses the same check.
        if(AppSettings.isLoggedIn()){
            logoutText.setText(getString(R.string.setting_logout));
        }else{
            logoutText.setText(getString(R.string.setting_login));
        }
    }
    private void openGuideline(){
        Intent intent= new Intent(getActivity(),BrowserActivity.class);
        // The guideline page is chosen by language. "zh" gets the Chinese page and any other value
        // gets the English page; null also goes to English, since equals is called on the literal.
        intent.putExtra("url", "zh".equals(AppSettings.getLanguage())?"http://www.vendor.example/fevernurse/guideline.html" : "http://www.vendor.example/fevernurse/en/guideline.html");
        intent.putExtra("title",getResources().getString(R.string.setting_direction));
        startActivity(intent);
    }
    private void openMember(){
        if(AppSettings.isLoggedIn()){
            Intent intent=new Intent();
            intent.setClass(getActivity(), MemberActivity.class);
            startActivity(intent);
        }else{
            Toast.makeText(getActivity(), getString(R.string.login_not_tips), Toast.LENGTH_SHORT).show();
            Intent intent=new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            startActivityForResult(intent, REQUEST_CODE_MEMBER_LOGIN);
        }
    }

    private void openSetting(){
        Intent intent=new Intent();
        intent.setClass(getActivity(),GeneralSetting.class);
        startActivity(intent);
    }
    private void openPurchase(){
        // Fetches the purchase configuration. Nothing happens on failure or on a code other than
        // "0000".
        HuihuiApi.getShoppingConfig(getContext(), new NetUtils.ResponseCallback<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult result) {
                if (result.getCode().equals("0000")){
                    BuyInfo buyInfo = (BuyInfo) result;
                    // The Android key is used as a package name. Empty, it shows a long toast. If
                    // that package is installed, the androidApp URI is opened with ACTION_VIEW;
                    // otherwise the androidHttp URI is.
                    if (TextUtils.isEmpty(buyInfo.getAndroidKey())){
                        Toast.makeText(getContext(),getContext().getString(R.string.jqqd),Toast.LENGTH_LONG).show();
                    }else {
                    if (CommonUtils.isPackageInstalled(getContext(),buyInfo.getAndroidKey())){
                        Intent mIntent = new Intent();
                        mIntent.setAction(Intent.ACTION_VIEW);
                        mIntent.setData(Uri.parse(buyInfo.getAndroidApp()));
                        startActivity(mIntent);
                    }else {
                        Intent mIntent = new Intent();
                        mIntent.setAction(Intent.ACTION_VIEW);
                        mIntent.setData(Uri.parse(buyInfo.getAndroidHttp()));
                        startActivity(mIntent);
                    }
                    }

                }
            }

            @Override
            public void onFailure(String message) {
            }
        },BuyInfo.class);
    }
    private void openAbout(){
        Intent intent=new Intent();
        intent.setClass(getActivity(), AboutActivity.class);
        startActivity(intent);
    }
    private void openPasswordChange(){
        Intent intent=new Intent();
        intent.setClass(getActivity(), ChangePasswordActivity.class);
        startActivityForResult(intent,REQUEST_CODE_PASSWORD);
    }
    private void logout(){
        if(AppSettings.isLoggedIn()){
            // A confirmation is asked for only when logged in; logged out, the row just opens the
            // login screen.
            ConfirmDialog.getInstance().show(getActivity(), getString(R.string.is_setting_logout), new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // The user is cleared before the broadcast, so receivers such as
                    // MedicineFragment's see the logged-out state and show the login prompt
                    // instead of fetching.
                    AppSettings.clearUser();
                    // Sets the push alias to an empty string; the callback ignores the result.
                    JPushInterface.setAlias(getActivity().getApplicationContext(), "", new TagAliasCallback() {
                        @Override
                        public void gotResult(int responseCode, String alias, Set<String> tags) {
                        }
                    });
                    Toast.makeText(getActivity(), getString(R.string.setting_logout_success), Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent();
                    intent.setAction("user_logout");
                    getActivity().sendBroadcast(intent);
                    // Relabelled at once, since onResume will not run again until this fragment
                    // resumes.
                    updateLogoutText();

                    Intent loginIntent=new Intent();
                    loginIntent.setClass(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }
            });

        }else{
            // This login is started without a result code, so returning from it triggers nothing
            // here beyond the onResume relabel.
            Intent intent=new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_PASSWORD && resultCode == Activity.RESULT_OK){
        }
        // After a successful login started from openMember, the member screen opens as first
        // requested.
        if(requestCode == REQUEST_CODE_MEMBER_LOGIN && resultCode == Activity.RESULT_OK){
            Intent intent=new Intent();
            intent.setClass(getActivity(), MemberActivity.class);
            startActivity(intent);
        }
    }
}
