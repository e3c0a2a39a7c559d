/*
 * Quick login page: phone plus image captcha first request an SMS code, which may also return a
 * partner list, and then phone, captcha and the SMS code log in. Both steps go through doLogin,
 * which checks inputs, builds request params and hands the request to LoginHelper.quickLogin; its
 * callback stores the sessionId from the code step, sets codeSent and navigates on success.
 * checkPhone resets codeSent, partnerId and the partner list whenever the phone differs from
 * lastPhone, so a new number needs a new code request. The host activity calls reset() when the
 * page is shown and release() on destroy.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.common.lang.util.text.EmptyChecker;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.brand.AppBrandHelper;
import com.zenmemex.travel.android.task.CountdownHandler;
import com.zenmemex.travel.android.common.CheckCodeView;
import com.zenmemex.travel.android.common.MessageView;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.LoginHelper;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import java.util.ArrayList;
import java.util.List;

public class LoginByQuick extends LinearLayout implements View.OnClickListener {
    private EditText phoneInput; //电话输入框
    private EditText codeInput; //验证码输入框
    private Button getCodeButton; //获取验证码按钮
    private Button loginButton; //登录按钮
    /**
     * Runs the countdown on getCodeButton; it and countDown are passed to quickLogin with every
     * request.
     */
    private CountdownHandler codeHelper; //验证码倒计时

    private Activity activity; //宿主
    /**
     * Zero means no partner chosen; set from partnerGroup and cleared by checkPhone.
     */
    private long partnerId; //当前选择的供应商Id

    /**
     * 当前所有供应商列表，用于列表解释类型
     */
    private List<LoginResult.PartnerType> partnerTypes = new ArrayList<LoginResult.PartnerType>();
    /**
     * A fixed group from the layout, kept across requests and passed to quickLogin to be filled.
     */
    private RadioGroup partnerGroup; //VIP选择层
    /**
     * 服务商选择
     */
    private LinearLayout partnerLayout;
    /**
     * 上次输入的手机号
     */
    private String lastPhone;
    /**
     * Received through onSessionId after an SMS request, then sent back as zenmemex_sessid with
     * button logins.
     */
    private String sessionId; //sessionId，用于快速登录
    private CheckCodeView captchaView; //图片验证码视图
    /**
     * Countdown task bound to codeHelper; reset() sets its seconds to 0.
     */
    private CountdownHandler.CountdownTask countDown;
    private Resources resources;
    private MessageView messageView;

    /**
     * 验证码是否已获得并发送
     */
    private boolean codeSent;

    public LoginByQuick(Context context) {
        super(context);

        init(context);
    }

    public LoginByQuick(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public LoginByQuick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        // Set before inflation because bindViews creates the CountdownHandler with this activity.
        activity = (Activity) context;

        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.fargment_quick_login, this);
        bindViews(view);

        /**
         * 初始化资源
         */
        resources = getResources();
    }

    /**
     * 初始化界面
     */
    private void bindViews(View view) {
        LinearLayout loginLayout = (LinearLayout) view.findViewById(R.id.layout_login);
        phoneInput = (EditText) loginLayout.findViewById(R.id.et_phone);
        codeInput = (EditText) loginLayout.findViewById(R.id.et_verify_code);
        getCodeButton = (Button) loginLayout.findViewById(R.id.btn_get_verify_code);
        loginButton = (Button) view.findViewById(R.id.btn_login);
        partnerGroup = (RadioGroup) view.findViewById(R.id.view_qiuck_login_radiogroup_viptype);
        partnerLayout = (LinearLayout) loginLayout.findViewById(R.id.ll_partner);
        captchaView = (CheckCodeView) view.findViewById(R.id.checkCodeView);

        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        partnerLayout.setVisibility(View.GONE);
        messageView = (MessageView) view.findViewById(R.id.view_msg);

        /**
         * 输入验证码时自动登录
         */
        codeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String phone = phoneInput.getText().toString();
                    // Runs first so a changed number clears codeSent before it is checked below.
                    checkPhone(phone);
                    if (!PhoneUtils.isValidPhone(phone)) {
                        messageView.setError(resources.getString(R.string.please_input_quick_phone));
                    } else if (!codeSent && getCodeButton.isClickable()) { //没有获取验证码时，触发登录：获取供应商列表
                        doLogin(LOGIN_TYPE_SMS);
                    }
                }
            }
        });

        codeHelper = new CountdownHandler(getCodeButton, activity);
        // Inner-class instance, so it is created through codeHelper and tied to it.
        countDown = codeHelper.new CountdownTask(codeHelper);
        partnerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is used as an index into partnerTypes, so radio ids must match list
                // positions.
                partnerId = partnerTypes.get(checkedId).getPartner_id();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verify_code: //获取验证码
                // Same number with a code already sent does nothing; a changed number resets
                // codeSent here and allows a new request.
                checkPhone(phoneInput.getText().toString());
                if (!codeSent) {
                    doLogin(LOGIN_TYPE_SMS);
                }
                break;

            case R.id.btn_login: //直接登录
                doLogin(LOGIN_TYPE_BUTTON);
                break;

            default:
                break;
        }
    }

    /**
     * 登录类型，用于合并供应商列表查询登录（信息不完整输入登录时）
     */
    private final int LOGIN_TYPE_BUTTON = 1; //使用“登录”按钮
    private final int LOGIN_TYPE_SMS = 3; //获取短信验证码时触发登录

    /**
     * 完整信息登录即快速登录
     */
    private void doLogin(final int loginType) {
        /**
         * 信息验证
         */
        String phone = phoneInput.getText().toString();
        if (EmptyChecker.isEmpty(phone)) {
            messageView.setError(resources.getString(R.string.please_input_member_phone));
            return;
        } else if (!PhoneUtils.isValidPhone(phone)) {
            messageView.setError(resources.getString(R.string.please_input_quick_phone));
            return;
        }
        // Runs after format checks so a changed number clears partnerId before it is added to the
        // params.
        checkPhone(phone);

        String captcha = captchaView.getCode();
        if (EmptyChecker.isEmpty(captcha)) {
            messageView.setError(resources.getString(R.string.please_input_member_right_code));
            return;
        }

        Request_Params params = AppBrandHelper.createRequestParams();
        // Code requests send only phone, captcha and partner; button logins add the SMS code and
        // the session returned by the code request.
        if (loginType == LOGIN_TYPE_BUTTON) {
            String code = codeInput.getText().toString();
            if (EmptyChecker.isEmpty(code)) {
                messageView.setError(resources.getString(R.string.please_input_verify_code));
                return;
            }
            params.put("sms_code", code);
            if (sessionId != null) {
                params.put("zenmemex_sessid", sessionId);
            }
        }

        //选择接口登录时，要带上partner_id
        if (partnerId != 0) {
            // Sent in both modes once a partner is chosen for the current number.
            params.put("partner_id", partnerId + "");
        }
        params.put("app_id", "2");
        params.put("mobile", phone);
        params.put("captcha_value", captcha); //图形验证码
        params.put("captcha_sign", captchaView.getSign_value());

        // The button is handed to quickLogin along with the other views.
        loginButton.setEnabled(false); //登录未完成时不支持再次点击
        messageView.clearMessage();

        /**
         * 定义一个回调接口：获取sessionId和提供供应商选择。
         */
        LoginHelper.quickLogin(activity, loginType, params, loginButton, messageView, partnerTypes,
                partnerLayout, partnerGroup, partnerId, sessionId, codeHelper, countDown,
                new LoginHelper.LoginCallback() {
                    @Override
                    public void onSessionId(String session) {
                        // Kept for the next button login, which sends it as zenmemex_sessid.
                        sessionId = session;
                    }

                    @Override
                    public void onNeedPartner() {
                        // Records the number that produced the partner list; checkPhone compares
                        // against it.
                        lastPhone = phoneInput.getText().toString();
                    }

                    @Override
                    public void onLoginSuccess(boolean success, String session, MemberInfoMode memberInfo) {
                        /**
                         * 保存sessionId并导航到入口页面
                         */
                        if (success) {
                            sessionId = session;

                            LoginHelper.navigateAfterLogin(activity);
                        }
                    }

                    @Override
                    public void onVerified(boolean verified) {
                        // A true value stops the focus listener and get-code button from
                        // requesting another code for the same number.
                        codeSent = verified;
                    }

                    @Override
                    public void onLoginStart() {
                    }

                    @Override
                    public void onLoginFinish() {
                    }

                    @Override
                    public void onLoginError() {
                    }
                });
    }

    /**
     * 对轻登录手机号进行重置处理
     */
    public void checkPhone(String phone) {
        // lastPhone stays null until onNeedPartner sets it, so it is treated as empty here.
        if (lastPhone == null) {
            lastPhone = "";
        }
        // With lastPhone empty, any typed number differs, so every call resets the state until a
        // partner response sets lastPhone; for example a second get-code click then requests
        // again.
        if (!lastPhone.equals(phone)) {
            //重置界面状态
            codeSent = false;
            partnerId = 0;
            partnerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 重置快速登录界面
     */
    public void reset() {
        phoneInput.setText("");
        codeInput.setText("");

        captchaView.getValidateImageCode();
        captchaView.clearCode();
        getCodeButton.setText("获取验证码");
        getCodeButton.setClickable(true);
        // Stops the countdown display; codeSent and sessionId are not cleared here, while
        // checkPhone clears codeSent when the number changes.
        countDown.setSeconds(0);
        messageView.clearMessage();
        partnerLayout.setVisibility(View.GONE);
    }

    public void release() {
        // Drops this view's reference to the handler; countDown still keeps its own.
        codeHelper = null;
    }
}
