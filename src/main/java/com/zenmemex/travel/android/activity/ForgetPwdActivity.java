/*
 * Runs both steps of the reset through sendRequest, which checks the form in a fixed order before
 * posting to AppConfig.memberPasswordUrl. The sessionId field links the steps: a successful code
 * request sets it, and a reset needs it. A failed code request clears it. countdownHandler drives
 * the countdown on the code button after an SMS is sent, and it also runs the delayed close after
 * a reset. While a reset request is pending, the submit button is disabled. It stays disabled once
 * resetDone is set.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.CheckCodeView;
import com.zenmemex.travel.android.common.MessageView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.task.CountdownHandler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.LoginResult;

/**
 * 忘记密码: resets the password by SMS code, in two steps on one endpoint like registration.
 * Step 2 (获取验证码) sends phone and image captcha and gets back the session id the code belongs
 * to; step 1 (重置密码) sends phone, captcha, SMS code, new password and that session id. After a
 * reset the screen closes by itself two seconds later, back to the login page.
 */
public class ForgetPwdActivity extends DetailActivity implements View.OnClickListener {
    /**
     * Type of request sent by sendRequest: 1 for the password reset, 2 for the SMS code.
     */
    private static final int TYPE_RESET = 1;
    private static final int TYPE_SMS_CODE = 2;

    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private EditText pwdEdit;
    private Button sendCodeButton;
    private Button submitButton;
    private CheckCodeView checkCodeView;
    private MessageView messageView;
    private CountdownHandler countdownHandler;
    /** Returned with the SMS code and sent back with the reset. */
    private volatile String sessionId;
    /** Set once the password is reset; the screen then only waits to close. */
    private boolean resetDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        setTitle("找回密码");

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        sendCodeButton = (Button) findViewById(R.id.btn_get_verify_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
        checkCodeView = (CheckCodeView) findViewById(R.id.checkCodeView);
        messageView = (MessageView) findViewById(R.id.view_msg);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The countdown acts on sendCodeButton, so the code cannot be requested again while it
        // runs.
        countdownHandler = new CountdownHandler(sendCodeButton, context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verify_code:
                sendRequest(TYPE_SMS_CODE);
                break;
            case R.id.btn_submit:
                sendRequest(TYPE_RESET);
                break;
            default:
                break;
        }
    }

    /**
     * Checks in order: phone present, phone format, image captcha, and for a reset also SMS code,
     * session id and password. The first failure is shown and nothing is sent.
     */
    private void sendRequest(final int type) {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            messageView.setError(getString(R.string.please_input_member_phone));
            return;
        }
        if (!PhoneUtils.isValidPhone(phone)) {
            messageView.setError(getString(R.string.please_input_quick_phone));
            return;
        }
        String checkCode = checkCodeView.getCode();
        if (TextUtils.isEmpty(checkCode)) {
            messageView.setError(getString(R.string.please_input_member_right_code));
            return;
        }
        // Phone and captcha are sent by both steps; the reset adds its fields below.
        Request_Params params = new Request_Params(false);
        params.put("mobile", phone);
        params.put("captcha_value", checkCode);
        params.put("captcha_sign", checkCodeView.getSign_value());
        if (type == TYPE_RESET) {
            String smsCode = verifyCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(smsCode)) {
                messageView.setError(getString(R.string.register_input_verify_code_hint));
                return;
            }
            // A reset is refused until a code request has returned a session id.
            if (sessionId == null) {
                messageView.setError("请先获取短信验证码");
                return;
            }
            String pwd = pwdEdit.getText().toString();
            // The password is not trimmed, unlike the phone and codes, so spaces count toward its
            // validity.
            if (!PhoneUtils.isValidPassword(pwd)) {
                messageView.setError(getString(R.string.please_input_password_length_error));
                return;
            }
            params.put("sms_code", smsCode);
            params.put("password", pwd);
            params.put("zenmemex_sessid", sessionId);
        }
        messageView.clearMessage();
        ApiClient.post(this, AppConfig.memberPasswordUrl, params, new JsonResponseHandler(this, true) {
            @Override
            public void onStart() {
                super.onStart();
                // Only a reset disables submit; the code button is handled by the countdown
                // instead.
                if (type == TYPE_RESET) {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<LoginResult> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<LoginResult>>() {
                        }.getType());
                // A reply that does not parse gets a fixed message for the step that was tried.
                if (result == null) {
                    messageView.setError(type == TYPE_RESET ? "重置密码失败，请稍后重试" : "获取验证码失败");
                } else if (result.isFailed()) {
                    messageView.setError(result.getRet_msg());
                    if (type == TYPE_SMS_CODE) {
                        // Clearing the session after a failed code request makes a later reset ask
                        // for a new code.
                        sessionId = null;
                    }
                    // A used captcha is spent either way; a fresh one is fetched.
                    checkCodeView.getValidateImageCode();
                } else if (type == TYPE_SMS_CODE) {
                    // If the reply carries no data, sessionId stays null and a reset will be
                    // refused until a new code is fetched.
                    sessionId = result.getData() == null ? null : result.getData().getZenmemex_sessid();
                    messageView.setRight("验证码已发到您的手机，请注意查收");
                    new Thread(countdownHandler.new CountdownTask(countdownHandler)).start();
                } else {
                    messageView.setRight("密码重置成功，请使用新密码登录");
                    // resetDone stops onFinish from enabling submit again while the screen waits
                    // to close.
                    resetDone = true;
                    new Thread(countdownHandler.new FinishDelayTask(countdownHandler)).start();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Network failure leaves sessionId as it was, so a reset can be tried again with
                // the same SMS code.
                messageView.setError("网络异常，请稍后重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Submit is usable again after any reset attempt that did not succeed, whether it
                // was refused or failed.
                if (type == TYPE_RESET && !resetDone) {
                    submitButton.setEnabled(true);
                }
            }
        });
    }
}
