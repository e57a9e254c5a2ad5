/*
 * Resets a forgotten password by phone in two steps, using the SMSSDK verification service and
 * then the app's own server. The user picks a country, requests an SMS code, then submits the code
 * with a new password. Only when the SDK reports that the code was accepted does the activity call
 * HuihuiApi.changePassword for the last submitted phone number. On success it returns the phone
 * number and password to the caller and closes. The SDK callbacks do not arrive on the UI thread,
 * so every UI change is posted with runOnUiThread. The handler is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.melraren.huihui.activity;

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
import com.melraren.huihui.entity.PasswordForgetInfo;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils;
import com.melraren.huihui.util.CommonUtils;
import com.melraren.huihui.widget.dialog.CountryDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

	private EditText usernameEt;
	private EditText passwordEt;
	private Button verificationBt;
	private EditText verificationEt;
	private Button changeBt;

	private CountryDialog countryDialog;
	private RelativeLayout countryRl;
	private TextView countryTv;
	private EventHandler eventHandler;
	/**
	 * Dial code chosen in the country dialog, null until a country is picked;
	 * requestVerificationCode refuses to ask for a code while it is empty.
	 */
	private String countryCode;
	/** 最后提交验证码的手机号，只修改它的密码 */
	private String submittedPhone;
	/**
	 * Built in initTimer and cancelled in onDestroy; started only from the get-code success
	 * callback, which runs after initViews, so its button updates never hit an unassigned field.
	 */
	private VerifyCountDownTimer countDownTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		eventHandler = null;
		// initTimer also registers the SMS handler, so callbacks are wired before any button
		// exists that could trigger a request.
		initTimer();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the SDK from calling back into this activity after it is destroyed.
		SMSSDK.unregisterEventHandler(eventHandler);
		// A running countdown would otherwise keep ticking and writing to the button of a finished
		// activity.
		countDownTimer.cancel();
	};

	private void initTimer() {
		// 60 seconds in total with a tick every second; the button shows the remaining whole
		// seconds until onFinish re-enables it.
		countDownTimer = new VerifyCountDownTimer(60 * 1000, 1000);
		registerSmsHandler();
	}

	private void initViews() {
		setContentView(R.layout.activity_forgetpassword);
		
		countryTv = (TextView) findViewById(R.id.country_tv);
		countryRl = (RelativeLayout) findViewById(R.id.country_rl);
		usernameEt = (EditText) findViewById(R.id.username_et);
		passwordEt = (EditText) findViewById(R.id.password_et);
		verificationEt = (EditText) findViewById(R.id.verification_et);
		verificationBt = (Button) findViewById(R.id.verification_bt);
		changeBt = (Button) findViewById(R.id.change_bt);

		countryRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				showCountryDialog();
			}
		});

		changeBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) changeBt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(changeBt.getWindowToken(), 0);// 隐藏输入键盘
				// This only sends the code for checking; the password is changed later, from the
				// SDK success callback.
				submitVerificationCode();
			}
		});

		verificationBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestVerificationCode();
			}
		});

		usernameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String name = usernameEt.getText().toString();
				String password = passwordEt.getText().toString();
				// The button is enabled only for a non-empty numeric phone and a password of 6 to
				// 15 characters, e.g. 5 characters keeps it disabled; the alphanumeric rule is
				// checked only on submit.
				if (!TextUtils.isEmpty(name) && CommonUtils.isNumeric(name)
						&& !TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 15) {
					changeBt.setEnabled(true);
				} else {
					changeBt.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passwordEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String name = usernameEt.getText().toString();
				String password = passwordEt.getText().toString();
				// Same rule as the username watcher, because editing either field must re-evaluate
				// it; change both together.
				if (!TextUtils.isEmpty(name) && CommonUtils.isNumeric(name)
						&& !TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 15) {
					changeBt.setEnabled(true);
				} else {
					changeBt.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		passwordEt.setTypeface(Typeface.DEFAULT);// 设置成没有这个之前的字体
		passwordEt.setTransformationMethod(new PasswordTransformationMethod());// 设置不显示输入的字符
	}
	
	/**
	 * 显示国家选择对话框
	 */
	public void showCountryDialog() {

		// The dialog is built once and reused, so its listeners are attached only on first
		// creation.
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
				public void onCountrySelected(int position, String country, String countryNum) {
					countryTv.setText(country);
					// The dial code the dialog reports is used for both the get-code and
					// submit-code SDK calls.
					countryCode = countryNum;
				}
			});
			countryDialog.getWindow().setWindowAnimations(R.style.dialog_anim_center_style);
		}
		countryDialog.show();
	}

	private void registerSmsHandler() {
		/** 接收并处理短信验证平台的请求结果 */
		eventHandler = new EventHandler() {
			@Override
			public void afterEvent(final int event, final int result, final Object data) {
				// Success branches on which SDK request finished; any other result falls to the
				// error branch below.
				if (result == SMSSDK.RESULT_COMPLETE) {
					/** 回调完成 */
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						/** 提交验证码成功 */
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), getString(R.string.login_phone_code_check_success), Toast.LENGTH_SHORT).show();
								
								// The password change runs only after the SDK confirms the code,
								// which keeps the server call gated by SMS verification.
								changePassword();
								
							}
						});
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						/** 获取验证码成功，开始倒计时 */
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										getString(R.string.login_phone_code_get_success), Toast.LENGTH_SHORT).show();
								// The button stays disabled until the countdown's onFinish, which
								// prevents repeated code requests within 60 seconds.
								verificationBt.setEnabled(false);
								countDownTimer.start();
							}
						});
					}
				} else {
					((Throwable) data).printStackTrace();
					JSONObject json;
					try {
						// The SDK error message is parsed as JSON and its "detail" field is shown;
						// a null or non-JSON message throws, and the catch below shows a generic
						// network error instead.
						json = new JSONObject(((Throwable) data).getMessage().toString());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									Toast.makeText(ForgetPasswordActivity.this, json.getString("detail"), Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ForgetPasswordActivity.this, R.string.network_unknown_error, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

			}

		};
		SMSSDK.registerEventHandler(eventHandler); // 注册短信回调
	}

	/**
	 * 请求短信验证码
	 */
	private void requestVerificationCode() {
		String phoneNum = usernameEt.getText().toString();

		// The checks run in order and the first failure shows its toast and stops: country, then
		// empty phone, then non-numeric phone.
		if (TextUtils.isEmpty(countryCode)) {
			Toast.makeText(this, R.string.country_select_hint, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, R.string.login_phone_empty_tips, Toast.LENGTH_SHORT).show();
		} else if (!CommonUtils.isNumeric(phoneNum)) {
			Toast.makeText(this, R.string.login_phone_error_tips, Toast.LENGTH_SHORT).show();
		} else {
			// The result arrives asynchronously in afterEvent as EVENT_GET_VERIFICATION_CODE.
			SMSSDK.getVerificationCode(countryCode, phoneNum);
		}
	}

	/**
	 * 提交用户输入的验证码
	 */
	private void submitVerificationCode() {
		String code = verificationEt.getText().toString();
		String phoneNum = usernameEt.getText().toString();
		String password = passwordEt.getText().toString();

		// 参数1：区域号码，如中国为86 参数2：手机号码 参数3：验证码
		if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, R.string.login_phone_empty_tips, Toast.LENGTH_SHORT).show();
		} else if (!CommonUtils.isNumeric(phoneNum)) {
			Toast.makeText(this, R.string.login_phone_error_tips, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.login_password_empty_tips, Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6) {
			Toast.makeText(this, R.string.login_password_short_tips, Toast.LENGTH_SHORT).show();
		} else if (password.length() > 15) {
			Toast.makeText(this, R.string.login_password_long_tips, Toast.LENGTH_SHORT).show();
		} else if (!CommonUtils.isAlphanumeric(password)) {
			Toast.makeText(this, R.string.login_password_error_tips, Toast.LENGTH_SHORT).show();
		} else {
			// The number is saved before submitting, so changePassword uses the number the code
			// was verified for even if the field is edited while the check is pending.
			submittedPhone = phoneNum;
			SMSSDK.submitVerificationCode(countryCode, phoneNum, code);
		}
	}

	/**
	 * 验证码计时器
	 */
	class VerifyCountDownTimer extends CountDownTimer {
		public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			verificationBt.setText(R.string.register_verification_get);
			verificationBt.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, e.g. 45500 ms left shows "45".
			verificationBt.setText(String.valueOf(millisUntilFinished / 1000));
		}

	}
	
	/**
	 * 修改密码
	 */
	private void changePassword() {
		// The phone comes from the last submission, but the password is re-read from the field
		// when the callback runs.
		final String username = submittedPhone;
		final String password = passwordEt.getText().toString();
		
		HuihuiApi.changePassword(this, username, password, new NetUtils.ResponseCallback<ServiceResult>() {

			@Override
			public void onSuccess(ServiceResult result) {
				// The cast relies on the response having been parsed as PasswordForgetInfo, as
				// requested by the class argument below.
				PasswordForgetInfo info = (PasswordForgetInfo) result;
				// "0000" is treated as success; any other code shows the server's message and
				// leaves the screen open.
				if (info.getCode().equals("0000")) {					
					Toast.makeText(ForgetPasswordActivity.this, getString(R.string.password_change_ok), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("UserName", username);
					intent.putExtra("Password", password);
					// The caller receives the credentials under the keys "UserName" and "Password"
					// with RESULT_OK.
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(ForgetPasswordActivity.this, info.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String errMsg) {
				Toast.makeText(ForgetPasswordActivity.this, errMsg, Toast.LENGTH_SHORT).show();
			}
		}, PasswordForgetInfo.class);
	}
}
