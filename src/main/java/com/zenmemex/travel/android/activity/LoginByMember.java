/*
 * Account login page: phone, password and image captcha are posted to memberLoginUrl, and the
 * response either stores the session and navigates on or, on failure, may carry partners to pick
 * from. doLogin runs in two modes: the login button sends the typed password, while focusing the
 * password field with phone and captcha already filled sends a placeholder password only to fetch
 * the partner list, keeping its errors off screen. A chosen partnerId is added to later button
 * logins and is cleared when the phone changes to another valid number. The host activity calls
 * reset() whenever this page is shown.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.common.lang.util.text.EmptyChecker;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.brand.AppBrandHelper;
import com.zenmemex.travel.android.common.CheckCodeView;
import com.zenmemex.travel.android.common.MessageView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.ApiHelper;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.LoginHelper;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.LoginResp;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号（会员）登录
 */
public class LoginByMember extends LinearLayout implements View.OnClickListener {
    private Button forgotPwdButton; //忘记密码按钮
    private EditText phoneInput; //电话输入框
    private EditText passwordInput; //密码输入框
    private Button loginButton; //登录按钮
    private CheckCodeView captchaView; //验证码

    /**
     * 服务商选择
     */
    private LinearLayout partnerLayout;
    /**
     * 供应商类型列表：供后面使用
     */
    private List<LoginResult.PartnerType> partnerTypes = new ArrayList<>();

    private Activity activity; //宿主Activity
    private MessageView messageView;

    private Resources resources; //用于字符串条件和错误信息设置
    /**
     * 最近一次登录手机号：在登录失败返回供应商信息时保存，用于手机号修正时重置界面
     */
    private String lastPhone = "";

    /**
     * Zero means no partner chosen; set by the radio group built after a failed login and cleared
     * by the phone text watcher.
     */
    private long partnerId; //如果登录失败，选择供应商后，要保存供应商ID

    public LoginByMember(Context context) {
        super(context);

        init(context);
    }

    public LoginByMember(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public LoginByMember(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.fargment_member_login, this);
        // The context must be an Activity; it is used to start activities and as the request
        // context.
        activity = (Activity) context;

        bindViews(view);
        resources = getResources();
    }

    /**
     * 初始化界面
     */
    private void bindViews(View view) {
        phoneInput = (EditText) view.findViewById(R.id.et_phone);
        passwordInput = (EditText) view.findViewById(R.id.et_pwd);
        loginButton = (Button) view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        forgotPwdButton = (Button) view.findViewById(R.id.btn_forgot_pwd);
        forgotPwdButton.setOnClickListener(this);

        partnerLayout = (LinearLayout) view.findViewById(R.id.ll_partner);
        // Hidden until a failed login response carries partner data.
        partnerLayout.setVisibility(View.GONE);

        captchaView = (CheckCodeView) view.findViewById(R.id.checkCodeView);

        passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Moving into the password field with phone and captcha filled starts an
                // input-mode lookup; the password is not needed for it.
                if (hasFocus && !EmptyChecker.isEmpty(phoneInput.getText().toString().trim()) &&
                        !StringUtils.isBlank(captchaView.getCode())) {
                    doLogin(LOGIN_TYPE_INPUT);
                }
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a complete valid number different from the one that produced the partner
                // list clears the choice; partial edits while typing leave partnerId and the list
                // untouched.
                if (PhoneUtils.isValidPhone(s.toString()) && !s.toString().equals(lastPhone)) {
                    partnerId = 0;
                    partnerLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        messageView = (MessageView) view.findViewById(R.id.view_msg);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The intent is only used by the forgot-password branch.
        Intent intent = new Intent();
        switch (id) {
            case R.id.btn_login:
                doLogin(LOGIN_TYPE_BUTTON);
                break;

            case R.id.btn_forgot_pwd:
                intent.setClass(activity, ForgetPwdActivity.class);
                activity.startActivity(intent);
                break;
        }
    }

    /**
     * 登录类型，用于合并供应商列表查询登录（信息不完整输入登录时）
     */
    private final int LOGIN_TYPE_BUTTON = 1; //使用“登录”按钮
    /**
     * Input mode only fetches partners: it sends a placeholder password, never sends partner_id
     * and shows no error messages.
     */
    private final int LOGIN_TYPE_INPUT = 2; //输入信息情况下最后一项获得焦点进行登录

    /**
     * 登录（会员密码登录，关键字信息不完整，需填入后再显示其他信息）
     */
    private void doLogin(final int loginType) {
        String phone = phoneInput.getText().toString();
        // Checks run in order: empty phone, phone format, then captcha; the first failure shows
        // its message and returns before any request.
        if (EmptyChecker.isEmpty(phone)) {
            messageView.setError(resources.getString(R.string.please_input_member_phone));
            return;
        } else if (!PhoneUtils.isValidPhone(phone)) {
            messageView.setError(resources.getString(R.string.please_input_quick_phone));
            return;
        }
        String code = captchaView.getCode();
        if (EmptyChecker.isEmpty(code)) {
            messageView.setError(resources.getString(R.string.please_input_member_right_code));
            return;
        }

        Request_Params params = AppBrandHelper.createRequestParams();
        String pwd = passwordInput.getText().toString();
        // Only button logins count as member logins; this flag is passed to JsonResponseHandler.
        final boolean isMemberLogin = loginType != LOGIN_TYPE_INPUT;
        if (!isMemberLogin) {
            // Placeholder so the request carries a password field even though input mode needs
            // none from the user.
            pwd = "--"; //输入时仅获供应商列表，不需要支持输入密码或密码无效问题
        } else if (EmptyChecker.isEmpty(pwd)) {
            messageView.setError(resources.getString(R.string.please_input_pwd));
            return;
        }
        //选择接口登录时，要带上partner_id
        if (partnerId != 0 && loginType != LOGIN_TYPE_INPUT) {
            params.put("partner_id", partnerId + "");
        }
        params.put("password", pwd);
        params.put("mobile", phone);
        params.put("app_id", "2");
        params.put("captcha_value", code);//验证码值
        params.put("captcha_sign", captchaView.getSign_value());
        params.put("captcha_time", captchaView.getTime());

        // Disabled to stop repeat submits while the request runs; onFinish enables it again.
        loginButton.setEnabled(false);
        messageView.clearMessage();
        ApiClient.post(activity, AppConfig.memberLoginUrl, params,
                new JsonResponseHandler(activity, isMemberLogin) {
                    @Override
                    public void onSuccess(int code, String response) {
                        // Parsed first as LoginResult to read the status and any partner data; a
                        // success is parsed again below as LoginResp.
                        RestResult<LoginResult> result = JsonHelper.fromJsonType(
                                response, new TypeToken<RestResult<LoginResult>>() {
                        }.getType());
                        super.onSuccess(code, response);
                        if (result == null) {
                            return;
                        }
                        LoginResult loginResult = result.getData();
                        // A failed button login shows the server message and overwrites the stored
                        // cookie and mobile preferences; a failed input-mode lookup shows nothing.
                        if (result.isFailed()) {
                            if (loginType == LOGIN_TYPE_BUTTON) { //不是输入时出错，显示错误消息
                                messageView.setError(result.getRet_msg());

                                //清空登录信息中保存的sessionId和手机号
                                PreferenceUtils.putStringPreferences(activity,
                                        new String[]{"cookie", "zenmemex_sessid_cookie", "", "mobile", ""});
                            }

                            // Failure data means a partner list can be shown; lastPhone records
                            // the number so the text watcher can tell when the user switches to
                            // another one.
                            if (loginResult != null) { //可能没有供应商，需要进行错误处理
                                lastPhone = phoneInput.getText().toString();

                                /**
                                 * 显示供应商选择列表
                                 */
                                RadioGroup radioGroup = LoginHelper.createPartnerGroup(getContext());
                                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        // checkedId is used as an index into partnerTypes, so this
                                        // relies on radio ids matching list positions.
                                        partnerId = partnerTypes.get(checkedId).getPartner_id();
                                    }
                                });
                                // Old views are removed first so repeated failures replace the
                                // group instead of stacking another one.
                                partnerLayout.removeAllViews();
                                partnerLayout.addView(radioGroup); //添加选择组
                                LoginHelper.bindPartners(activity, loginResult,
                                        partnerTypes, partnerLayout, radioGroup, partnerId);
                            }
                        } else { //登录成功
                            RestResult<LoginResp> res = JsonHelper.fromJsonType(response,
                                    new TypeToken<RestResult<LoginResp>>() {
                                    }.getType());
                            // A null result means the success body could not be parsed as
                            // LoginResp.
                            if (res == null) {
                                messageView.setError("获取用户信息失败，请稍后重试");
                            } else {
                                LoginResp loginResp = res.getData();
                                String sessId = loginResp.getZenmemex_sessid();
                                MemberInfoMode memberInfo = loginResp.getMember();

                                // Session and member info are saved before navigation so the next
                                // screen finds them.
                                ApiHelper.saveMemberInfo(activity, sessId, memberInfo);
                                loginButton.setEnabled(false);

                                MobclickAgent.onEvent(activity, "QUICK_LOGIN_SUCCESS");
                                LoginHelper.navigateAfterLogin(activity); //导航到入口页面
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String content) {
                        super.onFailure(e, content);
                        // In input mode this message is cleared right after by onFinish.
                        messageView.setError("登录失败，请稍后重试");
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after success or failure, so input mode never leaves a
                        // message on screen and the button is always re-enabled.
                        if (loginType == LOGIN_TYPE_INPUT) { //不对输入的错误信息进行提示，不显示提示信息
                            messageView.clearMessage();
                        }
                        loginButton.setEnabled(true);

                        super.onFinish();
                    }
                });
    }

    /**
     * Clears inputs, loads a new captcha image and hides partners; partnerId and lastPhone are
     * kept as they were.
     */
    public void reset() {
        phoneInput.setText("");
        passwordInput.setText("");

        captchaView.getValidateImageCode();
        captchaView.clearCode();
        messageView.clearMessage();
        partnerLayout.setVisibility(View.GONE);
    }
}
