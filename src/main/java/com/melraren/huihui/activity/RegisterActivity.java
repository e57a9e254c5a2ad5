/*
 * Registers an account by phone number after verifying an SMS code through SMSSDK. The user picks
 * a country in CountryDialog, which sets countryCode; requestVerificationCode asks SMSSDK to send
 * a code, and the event handler then disables the code button and starts a 60-second countdown.
 * The register button validates the phone and password, records the phone in submittedPhone and
 * submits the code; when SMSSDK reports the code accepted, registerAccount sends the registration
 * and finishes with the phone and password as the result. SMSSDK events arrive in afterEvent and
 * are posted to the UI thread before they touch views or show toasts.
 */
package com.melraren.huihui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.melraren.huihui.R;
import com.melraren.huihui.entity.RegisterInfo;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils;
import com.melraren.huihui.util.CommonUtils;
import com.melraren.huihui.widget.dialog.CountryDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private RelativeLayout countryLayout;
    private TextView countryText;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    private Button codeButton;
    private Button registerButton;

    private CountryDialog countryDialog;
    /**
     * Set only by the country dialog; requestVerificationCode refuses to send a code while it is
     * empty.
     */
    private String countryCode;
    /** The phone whose code was last submitted: the account is registered for it. */
    private String submittedPhone;

    /**
     * Created in initHelpers from onCreate and cancelled in onDestroy.
     */
    private VerificationCountDownTimer countdownTimer = null;
    private EventHandler smsEventHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initHelpers runs first, so the SMS handler is registered before any button can request a
        // code.
        initHelpers();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops SMSSDK from calling back into this activity; cancelling the timer
        // stops its ticks from changing codeButton.
        SMSSDK.unregisterEventHandler(smsEventHandler);
        countdownTimer.cancel();
    }

    private void initHelpers() {
        // 60000 ms in 1000 ms steps: the code button counts down its seconds and is enabled again
        // after one minute.
        countdownTimer = new VerificationCountDownTimer(60000, 1000);
        registerSmsHandler();
    }

    private void initViews() {
        setContentView(R.layout.activity_register);
        countryText = (TextView) findViewById(R.id.country_tv);
        countryLayout = (RelativeLayout) findViewById(R.id.country_rl);
        phoneEdit = (EditText) findViewById(R.id.username_et);
        passwordEdit = (EditText) findViewById(R.id.password_et);
        codeEdit = (EditText) findViewById(R.id.verification_et);
        codeButton =  (Button) findViewById(R.id.verification_bt);
        registerButton = (Button) findViewById(R.id.register_bt);
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryDialog();
            }
        });
        // Hides the soft keyboard, then validates the form and submits the code.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) registerButton.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(registerButton.getWindowToken(), 0);
                verifySmsCode();
            }
        });
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerificationCode();
            }
        });
        // The register button is enabled only for a non-empty numeric phone and a password of 6 to
        // 15 characters. For example, with a numeric phone, abc12 (5 characters) keeps it disabled
        // and abc123 enables it; the letters-and-digits rule is checked only on submit in
        // verifySmsCode.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String number = phoneEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(number)
                        || !CommonUtils.isNumeric(number)
                        || TextUtils.isEmpty(password)
                        || password.length() < 6 || password.length() > 15) {
                    registerButton.setEnabled(false);
                } else {
                    registerButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Repeats the phone watcher's check, so editing either field updates the button.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String number = phoneEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(number)
                        || !CommonUtils.isNumeric(number)
                        || TextUtils.isEmpty(password)
                        || password.length() < 6 || password.length() > 15) {
                    registerButton.setEnabled(false);
                } else {
                    registerButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Resetting the typeface keeps the default font on the field, while the transformation
        // masks the typed characters.
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
    }

    public void showCountryDialog() {
        // The dialog is built once and reused; later calls only show it again, with the same
        // listeners.
        if (countryDialog == null) {
            countryDialog = new CountryDialog(getActivity());
            countryDialog.setCancelable(true);
            countryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            countryDialog.setOnCountrySelectedListener(new CountryDialog.OnCountrySelectedListener() {
                @Override
                public void onCountrySelected(int which, String text, String code) {
                    countryText.setText(text);
                    countryCode = code;
                }
            });
            countryDialog.getWindow().setWindowAnimations(R.style.dialog_anim_center_style);
        }
        countryDialog.show();
    }

    private void registerSmsHandler() {
        smsEventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // Only RESULT_COMPLETE reaches the success branches; any other result is handled
                // as an error below.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    switch (event) {
                        case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE: {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.login_phone_code_check_success), Toast.LENGTH_SHORT).show();
                                    // Registration starts only after SMSSDK confirms the submitted
                                    // code.
                                    registerAccount();
                                }
                            });
                            break;
                        }
                        case SMSSDK.EVENT_GET_VERIFICATION_CODE: {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.login_phone_code_get_success), Toast.LENGTH_SHORT).show();
                                    // The button stays disabled until
                                    // VerificationCountDownTimer.onFinish enables it again.
                                    codeButton.setEnabled(false);
                                    countdownTimer.start();
                                }
                            });
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    ((Throwable) data).printStackTrace();
                    // On failure, data is treated as a Throwable whose message is JSON, and its
                    // "detail" field is shown; a message that is not JSON shows the network error.
                    Throwable throwable = (Throwable) data;
                    try {
                        // A null message makes getMessage().toString() throw, and the outer catch
                        // shows network_unknown_error; a JSON message without detail throws inside
                        // the Runnable and shows no toast.
                        final JSONObject json = new JSONObject(throwable.getMessage()
                                .toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(RegisterActivity.this, json.getString("detail"),
                                            Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RegisterActivity.this, R.string.network_unknown_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        };
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    private void requestVerificationCode() {
        String phone = phoneEdit.getText().toString();
        // Checks run in order and only the first failure is shown: country, then an empty phone,
        // then a phone that is not numeric.
        if (TextUtils.isEmpty(countryCode)) {
            Toast.makeText(RegisterActivity.this, R.string.country_select_hint, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(RegisterActivity.this, R.string.login_phone_empty_tips, Toast.LENGTH_SHORT).show();
        } else if (!CommonUtils.isNumeric(phone)) {
            Toast.makeText(RegisterActivity.this, R.string.login_phone_error_tips, Toast.LENGTH_SHORT).show();
        } else {
            // The outcome arrives later in afterEvent as EVENT_GET_VERIFICATION_CODE.
            SMSSDK.getVerificationCode(countryCode, phone);
        }
    }

    private void verifySmsCode() {
        String verificationCode = codeEdit.getText().toString();
        final String phone = phoneEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        // Phone checks as in requestVerificationCode, then the password checks in order: empty,
        // under 6, over 15, then not letters and digits.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(RegisterActivity.this, R.string.login_phone_empty_tips, Toast.LENGTH_SHORT).show();
        } else if (!CommonUtils.isNumeric(phone)) {
            Toast.makeText(RegisterActivity.this, R.string.login_phone_error_tips, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(RegisterActivity.this, R.string.login_password_empty_tips, Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            Toast.makeText(RegisterActivity.this, R.string.login_password_short_tips, Toast.LENGTH_SHORT).show();
        } else if (password.length() > 15) {
            Toast.makeText(RegisterActivity.this, R.string.login_password_long_tips, Toast.LENGTH_SHORT).show();
        } else if (!CommonUtils.isAlphanumeric(password)) {
            Toast.makeText(RegisterActivity.this, R.string.login_password_error_tips, Toast.LENGTH_SHORT).show();
        } else {
            // Recorded before submitting, so registerAccount uses the phone that was checked even
            // if the field is edited before SMSSDK answers.
            submittedPhone = phone;
            SMSSDK.submitVerificationCode(countryCode, phone, verificationCode);
        }
    }

    /**
     * Registers the phone whose code was accepted, with the password the field holds now. On code
     * "0000" the credentials go back to the caller with RESULT_OK.
     */
    private void registerAccount() {
        final String phone = submittedPhone;
        final String password = passwordEdit.getText().toString();

        // Only the phone and password vary; the remaining arguments are fixed at false and null.
        HuihuiApi.register(this, false, phone, password, null, null, null,
                new NetUtils.ResponseCallback<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        RegisterInfo info = (RegisterInfo) result;
                        if (info.getCode().equals("0000")) {
                            Intent intent = new Intent();
                            intent.putExtra("UserName", phone);
                            intent.putExtra("Password", password);
                            setResult(Activity.RESULT_OK, intent);
                            RegisterActivity.this.finish();
                        } else {
                            Toast.makeText(RegisterActivity.this, info.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }, RegisterInfo.class);
    }

    /**
     * An inner class, so it changes codeButton of the enclosing activity directly.
     */
    class VerificationCountDownTimer extends CountDownTimer {
        public VerificationCountDownTimer(long millisInFuture,
                                          long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the whole seconds left, rounded down: 59400 ms shows 59, 800 ms shows 0.
            codeButton.setText(String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // At the end the button gets its label back and accepts taps for a new code.
            codeButton.setText(R.string.register_verification_get);
            codeButton.setEnabled(true);
        }
    }
}
