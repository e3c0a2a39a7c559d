/*
 * Handles the replies to both the password login and the password-less probe, writing its results
 * back into the fragment: lastMobile, the partner choices and the chosen partnerId. The body is
 * first read as a login with a member. If it is not one, the same body is read again for a partner
 * list, and then the error path runs.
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
import com.zenmemex.travel.android.vo.LoginResp;
import com.zenmemex.travel.android.vo.LoginResult;

/**
 * 密码登录(circle.member.login)的结果。
 * 成功: 保存会话和会员, 按来路跳转(LoginHelper.navigateAfterLogin)。
 * 失败: 手机号属于多个合作方时显示合作方选择(选中的记为 partnerId); 带密码的登录(fromWhere 1)
 * 显示错误信息, 不带密码的探询(fromWhere 2)不显示。两种情况登录按钮都恢复可点。
 */
class MemberLoginResponseHandler extends JsonResponseHandler {

    private final FragmentMemberLogin login;
    private final Activity hostActivity;
    private final int fromWhere;
    private final String mobile;

    MemberLoginResponseHandler(FragmentMemberLogin login, Activity hostActivity, int fromWhere, String mobile) {
        super(hostActivity, fromWhere == 1);
        this.login = login;
        this.hostActivity = hostActivity;
        this.fromWhere = fromWhere;
        this.mobile = mobile;
    }

    @Override
    public void onSuccess(String content) {
        // Set on every reply that reaches onSuccess, even a refused login. It is not set in
        // onFailure, so after a network error the next focus probes the same number again.
        login.lastMobile = mobile;
        RestResult<LoginResp> result = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<LoginResp>>() {
                }.getType());
        // An unreadable body is treated as a failed login.
        if (result == null) {
            showError("登录失败，请稍后重试");
            return;
        }
        // A reply marked as succeeded but without data or member still takes the failure path
        // below.
        if (result.isSucceed() && result.getData() != null && result.getData().getMember() != null) {
            login.showMessage(login.errorText, View.GONE, "");
            ApiHelper.saveMemberInfo(hostActivity, result.getData().getZenmemex_sessid(),
                    result.getData().getMember());
            LoginHelper.navigateAfterLogin(hostActivity);
            return;
        }
        // A refused login can carry the mobile number's partners instead of a member, so the same
        // content is parsed again as LoginResult.
        RestResult<LoginResult> partnerResult = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<LoginResult>>() {
                }.getType());
        if (partnerResult != null && partnerResult.getData() != null
                && partnerResult.getData().getPartners() != null
                && !partnerResult.getData().getPartners().isEmpty()) {
            LoginHelper.bindPartners(hostActivity, partnerResult.getData(), login.partnerTypes,
                    login.partnerLayout, login.partnerGroup, login.partnerId);
            // checkedId is used as an index into partnerTypes. Values outside 0 to size-1 are
            // ignored, such as -1 when the selection is cleared, and partnerId then keeps its last
            // value.
            login.partnerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId >= 0 && checkedId < login.partnerTypes.size()) {
                        login.partnerId = login.partnerTypes.get(checkedId).getPartner_id();
                    }
                }
            });
        }
        // Runs after the partners are shown as well, so the server's message, or the default text,
        // still reaches a password login.
        showError(result.getRet_msg() == null ? "登录失败，请稍后重试" : result.getRet_msg());
    }

    @Override
    public void onFailure(Throwable error, String content) {
        // A network failure ends the same way as a refused login.
        showError("登录失败，请稍后重试");
    }

    private void showError(String message) {
        // Only fromWhere 1 shows the text; any other value hides the error line and clears it.
        if (fromWhere == 1) {
            login.showMessage(login.errorText, View.VISIBLE, message);
        } else {
            login.showMessage(login.errorText, View.GONE, "");
        }
    }
}
