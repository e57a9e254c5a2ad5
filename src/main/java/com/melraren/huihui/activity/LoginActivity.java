/*
 * Lets a user sign in with a mobile number and password, or with a third-party account's openid,
 * and closes itself with RESULT_OK once the server accepts the login. Text watchers enable the
 * login button only while the inputs pass the same checks that login repeats before calling
 * HuihuiApi.login. A successful login stores the user through AppSettings, broadcasts "user_login"
 * and sets a push alias. If Bluetooth is off it then asks for it to be enabled, and that path
 * finishes in onActivityResult under request code 11. A failed third-party login falls through to
 * loginByThirdParty, which registers the account instead, and results from the register and
 * forgot-password screens prefill the two fields.
 */
package com.melraren.huihui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.umeng.socialize.UMShareAPI;
import com.melraren.huihui.R;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.LoginInfo;
import com.melraren.huihui.entity.RequestRegister;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.entity.User;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils.ResponseCallback;
import com.melraren.huihui.util.BluetoothUtils;
import com.melraren.huihui.util.CommonUtils;

import java.util.Set;

public class LoginActivity extends BaseActivity
{
    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView registerText;
    private TextView forgetPasswordText;

    /**
     * Set at the end of initViews; onActivityResult forwards every result to it.
     */
    private UMShareAPI shareApi;

    /**
     * Request codes for the screens started from the two text links; onActivityResult tells their
     * results apart by these, and neither may equal 11, the code used for the Bluetooth request.
     */
    private final int registerRequestCode = 1;
    private final int forgetPasswordRequestCode = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void initData()
    {
    }


    private void initViews()
    {
        // The layout must be set before the findViewById calls below, or every lookup returns
        // null.
        setContentView(R.layout.activity_login);
        usernameEdit = (EditText) findViewById(R.id.username_et);
        passwordEdit = (EditText) findViewById(R.id.password_et);
        loginButton = (Button) findViewById(R.id.login_bt);
        registerText = (TextView) findViewById(R.id.register_tv);
        forgetPasswordText = (TextView) findViewById(R.id.forget_password_tv);

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the soft keyboard using the button's window token before the login starts.
                InputMethodManager imm = (InputMethodManager) loginButton.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
                // false selects the phone-and-password path, in which the request argument is
                // never read, so null is passed.
                login(false, null);
            }
        });

        registerText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InputMethodManager imm = (InputMethodManager) loginButton.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // Started for a result so that onActivityResult can copy the new account's
                // UserName and Password extras into the fields.
                startActivityForResult(intent, registerRequestCode);
            }
        });

        forgetPasswordText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InputMethodManager imm = (InputMethodManager) loginButton.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivityForResult(intent, forgetPasswordRequestCode);
            }
        });

        usernameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Both fields are re-checked on every edit: the button is enabled only for a
                // non-empty number accepted by CommonUtils.isMobileNumber and a password of at
                // least 6 characters, so a 5-character password keeps it disabled.
                String phoneNum = usernameEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(phoneNum) || !CommonUtils.isMobileNumber(phoneNum) || TextUtils.isEmpty(password) || password.length() < 6)
                {
                    loginButton.setEnabled(false);
                } else
                {
                    loginButton.setEnabled(true);
                }
            }
        });

        // Mirrors the username watcher so that editing the password re-evaluates the same rule.
        passwordEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phoneNum = usernameEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(phoneNum) || !CommonUtils.isMobileNumber(phoneNum)
                        || TextUtils.isEmpty(password)
                        || password.length() < 6) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
            }
        });

        shareApi = UMShareAPI.get(LoginActivity.this);

        // The typeface is reset to Typeface.DEFAULT and the text is then masked by
        // PasswordTransformationMethod.
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
    }

    /**
     * With thirdParty true the username is request.getOpenid() and the local checks are skipped,
     * while the password still comes from passwordEdit. With thirdParty false, request may be
     * null, and the first failing check shows its toast and returns without a network call, in
     * this order: empty number, invalid number, empty password, fewer than 6 characters.
     */
    private void login(final boolean thirdParty, final RequestRegister request)
    {
        final String username = thirdParty ? request.getOpenid() : usernameEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        if (!thirdParty)
        {
            if (TextUtils.isEmpty(username))
            {
                Toast.makeText(LoginActivity.this, R.string.login_phone_empty_tips, Toast.LENGTH_SHORT).show();
                return;
            } else if (!CommonUtils.isMobileNumber(username))
            {
                Toast.makeText(LoginActivity.this, R.string.login_phone_error_tips, Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(password))
            {
                Toast.makeText(LoginActivity.this, R.string.login_password_empty_tips, Toast.LENGTH_SHORT).show();
                return;
            } else if (password.length() < 6)
            {
                Toast.makeText(LoginActivity.this, R.string.login_password_short_tips, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The response is parsed as LoginInfo.class, which is why onSuccess can cast the
        // ServiceResult.
        HuihuiApi.login(LoginActivity.this, thirdParty, username, password, new ResponseCallback<ServiceResult>()
        {
            @Override
            public void onSuccess(ServiceResult result)
            {
                LoginInfo info = (LoginInfo) result;
                // Only the code "0000" counts as success; any other code shows the server message,
                // or on the third-party path leads to registration.
                if (info.getCode().equals("0000"))
                {
                    User user = info.getUserInfo();
                    // The password entered here is put on the returned user before it is saved
                    // with AppSettings.saveUser.
                    user.setPassword(password);
                    AppSettings.saveUser(user);

                    Intent intentLogin = new Intent();
                    // Sent only after saveUser, so the user is already stored when the
                    // "user_login" broadcast goes out.
                    intentLogin.setAction("user_login");
                    getActivity().sendBroadcast(intentLogin);

                    // The push alias is the saved user's name, read back from AppSettings; the
                    // callback result is ignored.
                    JPushInterface.setAlias(getApplicationContext(), AppSettings.getUser().getUserName(), new TagAliasCallback()
                    {
                        @Override
                        public void gotResult(int responseCode, String alias, Set<String> tags)
                        {
                        }
                    });

                    // If Bluetooth is off, the activity stays open and asks to enable it with
                    // request code 11, and onActivityResult finishes it later. If Bluetooth is
                    // already on, "bluetooth_enable" is broadcast and the activity finishes here.
                    if (!BluetoothUtils.isBluetoothEnabled())
                    {
                        Toast.makeText(LoginActivity.this, getString(R.string.bluetooth_enable_tips), Toast.LENGTH_SHORT).show();
                        BluetoothUtils.requestEnableBluetooth(LoginActivity.this, 11);
                    } else
                    {
                        Intent intentEnableBle = new Intent();
                        intentEnableBle.setAction("bluetooth_enable");
                        LoginActivity.this.sendBroadcast(intentEnableBle);
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } else
                {
                    if (thirdParty)
                    {
                        // A rejected third-party login is retried as a registration with the same
                        // openid and profile data.
                        loginByThirdParty(request);
                    } else
                    {
                        Toast.makeText(LoginActivity.this, info.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(String errMsg)
            {
                Toast.makeText(LoginActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        }, LoginInfo.class);
    }

    /**
     * Registers the third-party account with a null password and the request's nickname, picture
     * and gender. On code "0000" it saves the returned user, broadcasts "user_login" and finishes
     * with RESULT_OK. Unlike login, this path never checks Bluetooth.
     */
    private void loginByThirdParty(final RequestRegister request)
    {
        HuihuiApi.register(getActivity(), true, request.getOpenid(), null, request.getNickname(), request.getPicurl(), request.getGender(), new ResponseCallback<ServiceResult>()
        {
            @Override
            public void onSuccess(ServiceResult result)
            {
                LoginInfo info = (LoginInfo) result;
                if (info.getCode().equals("0000"))
                {
                    AppSettings.saveUser(info.getUserInfo());

                    Intent intentLogin = new Intent();
                    intentLogin.setAction("user_login");
                    getActivity().sendBroadcast(intentLogin);
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else
                {
                    Toast.makeText(getActivity(), info.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String errMsg)
            {
                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
            }
        }, LoginInfo.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to shareApi first, before the request codes owned by this activity are
        // checked.
        shareApi.onActivityResult(requestCode, resultCode, data);
        if (requestCode == registerRequestCode && resultCode == RESULT_OK)
        {
            // Each extra is applied only if present, so a result carrying just UserName leaves the
            // password field untouched; setText also fires the watchers, which re-evaluate the
            // login button.
            if (data != null && data.hasExtra("UserName"))
            {
                usernameEdit.setText(data.getStringExtra("UserName"));
            }
            if (data != null && data.hasExtra("Password"))
            {
                passwordEdit.setText(data.getStringExtra("Password"));
            }
        }

        // Handled the same way as the register result, filling whichever of UserName and Password
        // came back.
        if (requestCode == forgetPasswordRequestCode && resultCode == RESULT_OK)
        {
            if (data != null && data.hasExtra("UserName"))
            {
                usernameEdit.setText(data.getStringExtra("UserName"));
            }
            if (data != null && data.hasExtra("Password"))
            {
                passwordEdit.setText(data.getStringExtra("Password"));
            }
        }

		// Matches the code passed to requestEnableBluetooth in login. The result code is not
		// checked, so the activity finishes with RESULT_OK whether or not Bluetooth was turned on,
		// and it broadcasts "bluetooth_enable" only when Bluetooth is now enabled.
		if (requestCode == 11)
		{
			if (BluetoothUtils.isBluetoothEnabled())
			{
				Intent intentEnableBle = new Intent();
				intentEnableBle.setAction("bluetooth_enable");
				sendBroadcast(intentEnableBle);
			}
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
        }
    }
}
