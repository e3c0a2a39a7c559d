/*
 * Runs member registration in two steps: the user enters a phone number and the picture code and
 * asks for an SMS code, then enters that code and a password to register. sendRequest checks the
 * form and posts both steps to the same URL, with type 2 for the code request and type 1 for
 * registration. The session id returned by the code request is kept in sessionId and sent with the
 * registration. Leaving the phone or password field shows validation errors early, and a countdown
 * handler bound to the send-code button drives that button after each reply.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.common.lang.util.text.EmptyChecker;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.brand.AppBrandHelper;
import com.zenmemex.travel.android.common.CheckCodeView;
import com.zenmemex.travel.android.common.LoadingDialog;
import com.zenmemex.travel.android.common.MessageView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.task.CountdownHandler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.LoginResult;

import cz.msebera.android.httpclient.Header;

public class RegisterActivity extends DetailActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private Button sendCodeButton;
    private EditText pwdEdit;

    private Resources resources;
    private CheckCodeView checkCodeView;
    private MessageView messageView;
    private LoadingDialog loadingDialog;
    private Button submitButton;
    /**
     * Set only from a reply that carries a session id and cleared on an error reply; read when the
     * registration request is built.
     */
    private volatile String sessionId;
    /**
     * Set to null in onDestroy; onSuccess checks for null, so a reply arriving after the screen is
     * destroyed skips all of its work.
     */
    private CountdownHandler verifyCodeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        // Assigned after initViews, so initViews must not read it; it is read only in click, focus
        // and network callbacks.
        resources = getResources();
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        this.setTitle("会员注册");
        this.setRight1Button(true);
        this.setRight1Button("加入VIP");
        this.setRight1Button(this);
        this.setRight1ButtonColor(R.color.icon);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        sendCodeButton = (Button) findViewById(R.id.btn_get_verify_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        pwdEdit.setOnFocusChangeListener(this);
        checkCodeView = (CheckCodeView) findViewById(R.id.checkCodeView);
        messageView = (MessageView) findViewById(R.id.view_msg);
        // Bound to the send-code button, which its countdown and finish tasks drive after a reply.
        verifyCodeTimer = new CountdownHandler(sendCodeButton,context);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        verifyCodeTimer=null;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verify_code:
                // Both buttons share sendRequest; the type selects the extra fields sent and how
                // the reply is handled.
                this.sendRequest(2);
                break;
            case R.id.btn_submit:
                this.sendRequest(1);
                break;
            case R.id.btn_right1:
                AppBrandHelper.startVipActivity(this);
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        switch (id) {
            case R.id.et_phone:
                // Checks only when focus leaves the field, so typing is not interrupted by errors.
                if (!hasFocus&&!PhoneUtils.isValidPhone(phoneEdit.getText().toString())) {
                    messageView.setError(resources.getString(R.string.please_input_member_right_phone));
                }
                break;
            case R.id.et_pwd:
                if (!hasFocus&&!PhoneUtils.isValidPassword(pwdEdit.getText().toString()))
                    messageView.setError(resources.getString(R.string.please_input_password_length_error));
                break;
        }
    }

    /**
     * Type 1 registers and type 2 requests the SMS code. Checks run in this order: phone present,
     * phone valid, picture code present, then for type 1 SMS code present and password valid. The
     * first failure shows its message and returns without sending.
     */
    private void sendRequest(final int type) {
        // Created once and reused; it is not cancelable, so it stays up until onFinish dismisses
        // it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
        }
        Request_Params params = new Request_Params(false);
        String phone = phoneEdit.getText().toString();
        if (EmptyChecker.isEmpty(phone)) {
            messageView.setError(resources.getString(R.string.please_input_member_phone));
            return;
        }
        if (!PhoneUtils.isValidPhone(phone)) {
            messageView.setError(resources.getString(R.string.please_input_quick_phone));
            return;
        }
        String checkCode = checkCodeView.getCode();
        if (EmptyChecker.isEmpty(checkCode)) {
            messageView.setError(resources.getString(R.string.please_input_member_right_code));
            return;
        }
        // Both steps send the picture code together with its sign value from the CheckCodeView.
        params.put("captcha_value", checkCode);
        params.put("captcha_sign", checkCodeView.getSign_value());
        if (type == 1) {
            String verifyCode = verifyCodeEdit.getText().toString();
            if (EmptyChecker.isEmpty(verifyCode)) {
                messageView.setError(resources.getString(R.string.register_input_verify_code_hint));
                return;
            }
            String pwd = pwdEdit.getText().toString();
            if (!PhoneUtils.isValidPassword(pwd)) {
                messageView.setError(resources.getString(R.string.please_input_password_length_error));
                return;
            }
            params.put("sms_code", verifyCode);
            params.put("password", pwd);
            // Without a session id from an earlier code request, registration is sent without
            // zenmemex_sessid.
            if (sessionId != null)
                params.put("zenmemex_sessid", sessionId);
            //会员
            params.put("user_type", "1");
        }
        params.put("mobile", phone);
        // Clears an earlier error so it does not linger while the request runs.
        messageView.clearMessage();
        ApiClient.post(this, AppConfig.memberSigninUrl, params, new JsonResponseHandler((Activity) context, true) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, responseBody);
                if (verifyCodeTimer == null) return;
                RestResult<LoginResult> jsonResult = JsonHelper.fromJsonType(responseBody, new TypeToken<RestResult<LoginResult>>() {
                }.getType());
                // A body that does not parse shows the code-request error text, whichever type was
                // sent.
                if (jsonResult == null) {
                    messageView.setError("获取验证码失败");
                    return;
                }
                //如果注册
                if (jsonResult.isSucceed() && type == 1) {
                    MobclickAgent.onEvent(RegisterActivity.this.context, "REGIST_SUCCESS");
                    messageView.setRight("会员已注册成功！");
                    // A successful registration starts the timer's finish task on a new thread.
                    new Thread(verifyCodeTimer.new FinishDelayTask(verifyCodeTimer)).start();
                } else if (jsonResult.getData() != null && !StringUtils.isEmpty(jsonResult.getData().getZenmemex_sessid())) {
                    // Any reply that is not a successful registration but carries a non-empty
                    // session id is treated as a sent code: the id is kept and the countdown
                    // starts on the send button.
                    sessionId = jsonResult.getData().getZenmemex_sessid();
                    messageView.setRight("验证码已发到您的手机，请注意查收");
                    new Thread(verifyCodeTimer.new CountdownTask(verifyCodeTimer)).start();
                } else {
                    messageView.setError(jsonResult.getRet_msg());
                    // Other replies show the server message and drop the session id, so another
                    // code request has to succeed before an id is stored again.
                    sessionId=null;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                messageView.setError("失败，请稍后重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Restores the submit label changed in onStart and closes the dialog after either
                // outcome.
                submitButton.setText(resources.getString(R.string.submit));
                loadingDialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Only registration relabels the submit button; the dialog is shown for both
                // types.
                if (type == 1) {
                    submitButton.setText(resources.getString(R.string.submiting));
                }
                loadingDialog.show();
            }
        });
    }


}
