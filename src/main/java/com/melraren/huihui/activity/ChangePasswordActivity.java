/*
 * Validates the form before any request, in order: the old password against the saved user, then
 * the length and characters of the new one, then the repeat. Only the first failing check is
 * reported. When all checks pass, it sends the user name and the new password to the server. On a
 * 0000 reply it updates the saved user, so later old-password checks use the new value.
 */
package com.melraren.huihui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melraren.huihui.R;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.PasswordForgetInfo;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.entity.User;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils;
import com.melraren.huihui.util.CommonUtils;

/**
 * Changes the logged-in user's password: the old one must match the saved user, the new one is
 * typed twice. On success the saved user keeps the new password and RESULT_OK goes back.
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText oldPasswordEt;
    private EditText passwordEt;
    private EditText passwordAgainEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        // The old-password field uses the verification_et id from the layout.
        oldPasswordEt = (EditText) findViewById(R.id.verification_et);
        passwordEt = (EditText) findViewById(R.id.password_et);
        passwordAgainEt = (EditText) findViewById(R.id.password_again_et);
        findViewById(R.id.change_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    private void changePassword() {
        // Read once here, so the success callback updates and saves the same copy it checked
        // against.
        final User user = AppSettings.getUser();
        // Example: 'abc12' is rejected for having five characters, and a sixteen-character
        // password is rejected too. The old password is not length-checked.
        final String password = passwordEt.getText().toString();
        if (!oldPasswordEt.getText().toString().equals(user.getPassword())) {
            Toast.makeText(this, R.string.password_change_old_pwd_error, Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6 || password.length() > 15 || !CommonUtils.isAlphanumeric(password)) {
            Toast.makeText(this, R.string.password_change_error, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(passwordAgainEt.getText().toString())) {
            Toast.makeText(this, R.string.register_pwd_different_tips, Toast.LENGTH_SHORT).show();
        } else {
            HuihuiApi.changePassword2(this, user.getUserName(), password, new NetUtils.ResponseCallback<ServiceResult>() {
                @Override
                public void onSuccess(ServiceResult result) {
                    if (result.getCode().equals("0000")) {
                        // The password is saved only after the server accepts it, so a failed
                        // request leaves the stored user unchanged.
                        user.setPassword(password);
                        AppSettings.saveUser(user);
                        Toast.makeText(ChangePasswordActivity.this, R.string.password_change_ok, Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the screen that opened this one that the change went
                        // through.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(ChangePasswordActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String errMsg) {
                    Toast.makeText(ChangePasswordActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                }
            }, PasswordForgetInfo.class);
        }
    }
}
