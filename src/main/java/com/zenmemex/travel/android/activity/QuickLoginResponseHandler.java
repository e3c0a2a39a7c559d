/*
 * Interprets the answers to FragmentQuickLogin's SMS-login requests. One handler is built per
 * request and keeps the mode and mobile number it was sent with. onSuccess records the mobile as
 * lastMobile, then routes on fromWhere: mode 3 is read as a captcha answer, any other mode as a
 * login answer. Both paths write shared fields of the login fragment (sessionId, captchaSent,
 * partnerId and the partner views) and report through its showMessage. A captcha answer with a
 * session id starts QuickLoginCountdownTask on a new thread, whose messages
 * QuickLoginCountdownHandler applies.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.utils.ApiHelper;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.LoginHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.LoginResp;
import com.zenmemex.travel.android.vo.LoginResult;

/**
 * 短信登录(circle.member.nopwd.login)的结果。
 * fromWhere 3(发验证码): 带回会话号时记下它(登录时一并发送), 按钮进入倒计时, 显示成功提示。
 * fromWhere 1(验证码登录): 成功时保存会话和会员, 按来路跳转(LoginHelper.navigateAfterLogin)。
 * 失败时显示错误信息; 手机号属于多个合作方时显示合作方选择(选中的记为 partnerId)。
 */
class QuickLoginResponseHandler extends JsonResponseHandler {

    private final FragmentQuickLogin login;
    private final Activity hostActivity;
    private final int fromWhere;
    private final String mobile;

    QuickLoginResponseHandler(FragmentQuickLogin login, Activity hostActivity, int fromWhere, String mobile) {
        super(hostActivity, true);
        this.login = login;
        this.hostActivity = hostActivity;
        this.fromWhere = fromWhere;
        this.mobile = mobile;
    }

    @Override
    public void onSuccess(String content) {
        // Set before parsing, so even an answer that reports failure stops the focus listener from
        // resending for this number.
        login.lastMobile = mobile;
        if (fromWhere == 3) {
            onCaptchaAnswer(content);
        } else {
            onLoginAnswer(content);
        }
    }

    private void onCaptchaAnswer(String content) {
        RestResult<LoginResult> result = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<LoginResult>>() {
                }.getType());
        // A body that does not parse is reported as a captcha failure, and no countdown starts.
        if (result == null) {
            login.showMessage(false, login.errorText, View.VISIBLE, "获取验证码失败，稍后重试");
            return;
        }
        // A non-empty session id is the success signal here; the result's status flag is not
        // checked.
        if (result.getData() != null && !StringUtils.isEmpty(result.getData().getZenmemex_sessid())) {
            // The session id is stored on the fragment so the later login request can send it.
            login.sessionId = result.getData().getZenmemex_sessid();
            // captchaSent is set before the thread starts, so refocusing the captcha field during
            // the countdown sends nothing.
            login.captchaSent = true;
            new Thread(login.countdownTask).start();
            login.showMessage(true, login.errorText, View.VISIBLE,
                    result.getRet_msg() == null ? "验证码已发送，请注意查收" : result.getRet_msg());
            return;
        }
        // Without a session id, the data may instead carry a partner list for this number, which
        // is offered before the error is shown.
        bindPartners(result.getData());
        login.showMessage(false, login.errorText, View.VISIBLE,
                result.getRet_msg() == null ? "获取验证码失败，稍后重试" : result.getRet_msg());
    }

    private void onLoginAnswer(String content) {
        RestResult<LoginResp> result = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<LoginResp>>() {
                }.getType());
        if (result == null) {
            login.showMessage(false, login.errorText, View.VISIBLE, "登录失败，请稍后重试");
            return;
        }
        // Success needs the status flag, the data and a member. The error line is then hidden, and
        // the session id and member are saved before navigating away.
        if (result.isSucceed() && result.getData() != null && result.getData().getMember() != null) {
            login.showMessage(true, login.errorText, View.GONE, "");
            ApiHelper.saveMemberInfo(hostActivity, result.getData().getZenmemex_sessid(),
                    result.getData().getMember());
            LoginHelper.navigateAfterLogin(hostActivity);
            return;
        }
        // A failed login body is parsed a second time as LoginResult, because the partner list
        // arrives in that shape rather than in LoginResp.
        RestResult<LoginResult> partnerResult = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<LoginResult>>() {
                }.getType());
        bindPartners(partnerResult == null ? null : partnerResult.getData());
        login.showMessage(false, login.errorText, View.VISIBLE,
                result.getRet_msg() == null ? "登录失败，请稍后重试" : result.getRet_msg());
    }

    /**
     * 手机号属于多个合作方: 显示合作方选择, 选中的记为 partnerId
     */
    private void bindPartners(LoginResult loginResult) {
        // A missing or empty partner list leaves the partner views as they were.
        if (loginResult == null || loginResult.getPartners() == null || loginResult.getPartners().isEmpty()) {
            return;
        }
        LoginHelper.bindPartners(hostActivity, loginResult, login.partnerTypes, login.partnerLayout,
                login.partnerGroup, login.partnerId);
        // Installed after bindPartners, this replaces any earlier listener on the group. It uses
        // the checked view id directly as an index into partnerTypes; an id outside 0..size-1,
        // such as -1 when the group is cleared, leaves partnerId unchanged.
        login.partnerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId >= 0 && checkedId < login.partnerTypes.size()) {
                    login.partnerId = login.partnerTypes.get(checkedId).getPartner_id();
                }
            }
        });
    }

    @Override
    public void onFailure(Throwable error, String content) {
        // The failure text follows the mode: 3 reports a captcha failure and any other mode a
        // login failure. lastMobile is not updated on this path.
        login.showMessage(false, login.errorText, View.VISIBLE,
                fromWhere == 3 ? "获取验证码失败，稍后重试" : "登录失败，请稍后重试");
    }
}
