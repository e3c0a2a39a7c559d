/*
 * Runs a quick-login request whose reply handling depends on a type code. Type 1 handles a login
 * result. Type 3 handles a reply that, when it fails with a session id, starts a countdown and
 * passes that id on. The button, the error view and a LoginCallback are updated at each stage.
 * When a type-1 login fails but the reply lists partners, bindPartners fills a caller-supplied
 * RadioGroup with one radio button and one divider per partner, and refills the caller's shared
 * partners list so that radio ids match list indices. A successful login saves the member through
 * ApiHelper.saveMemberInfo. navigateAfterLogin picks the next screen from the launching intent,
 * and createPartnerGroup builds the group that bindPartners fills.
 */
package com.zenmemex.travel.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.MemberCenterActivity;
import com.zenmemex.travel.android.common.MessageView;
import com.zenmemex.travel.android.common.MyRadioButton;
import com.zenmemex.travel.android.task.CountdownHandler;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.vo.LoginResp;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.LoginResult.PartnerType;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class LoginHelper {

    /**
     * 顯示合作方選擇框
     */
    @SuppressLint("InflateParams")
    public static void bindPartners(Context context, LoginResult loginResult, List<PartnerType> partners, LinearLayout partnerll,
                                    RadioGroup rgPartnerId, long lastPartnerId) {
        // 若result為空，則不處理
        if (loginResult == null) {
            return;
        }
        // A null or empty partner list leaves both the caller's list and the radio group unchanged
        // and only hides the container.
        List<PartnerType> memberPartners = loginResult.getPartners();
        // 判斷有沒有多合作方
        if (memberPartners != null && memberPartners.size() > 0) {
            // Replaces the caller's list in place, so the index used as each radio id maps
            // straight back to partners.get(id).
            partners.clear();
            partners.addAll(memberPartners);

            // 顯示合作方選擇框
            partnerll.setVisibility(View.VISIBLE);
            // Radio rows are 48dp high. The dividers share the second params object, which is
            // given a 0.5dp height in the loop.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(context, 48));
            LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // 清除合作方子項
            rgPartnerId.removeAllViews();
            // Each partner adds two children: a radio button whose id is its list index, then a
            // divider. For example, three partners give radio ids 0, 1 and 2 and six children in
            // the group.
            for (int i = 0; i < partners.size(); i++) {
                MyRadioButton rdoPartner = (MyRadioButton) LayoutInflater.from(
                        context).inflate(R.layout.item_radiobutton, null);
                rdoPartner.setId(i);
                rdoPartner.setLayoutParams(param);
                rdoPartner.setText(partners.get(i).getPartner_name());
                // Pre-checks the partner whose id equals lastPartnerId; if no partner matches, no
                // button is checked.
                if (lastPartnerId == partners.get(i).getPartner_id()) {
                    rdoPartner.setChecked(true);
                }
                rgPartnerId.addView(rdoPartner);

                View vw = new View(context);
                pm.height = CommonUtils.dpToPx(context, 0.5f);
                vw.setLayoutParams(pm);
                vw.setBackgroundColor(Color.parseColor("#cccccc"));
                rgPartnerId.addView(vw);
            }

        } else {
            partnerll.setVisibility(View.GONE);
            // 当前选中的合作方
            int defaultCheckedId = rgPartnerId.getCheckedRadioButtonId();
        }
    }

    /***
     * 登錄後界面跳轉
     */
    public static void navigateAfterLogin(Activity activity) {
        Intent intent = new Intent();
        // Reads the "trunFlag" extra, defaulting to 0. A value of 200 opens MainV6Activity; 105
        // returns RESULT_OK with the incoming intent as the data; 108 returns RESULT_OK with no
        // data. Any other value, or a missing extra, opens MemberCenterActivity with SINGLE_TOP.
        // Every branch finishes this activity.
        int turnFlag = activity.getIntent().getIntExtra("trunFlag", 0);
        if (turnFlag == 200) {
            intent.setClass(activity, MainV6Activity.class);
            activity.startActivity(intent);
            activity.finish();
        } else if (turnFlag == 105) {
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            activity.finish();
        } else if (turnFlag == 108) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            intent.setClass(activity, MemberCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }


    public static void quickLogin(final Activity context, final int type, Request_Params params,
                                  final Button loginBtn, final MessageView mvError,
                                  final List<PartnerType> partners, final LinearLayout partnerll,
                                  final RadioGroup rgPartnerId, final long lastPartnerId,
                                  final String zenmemex_sessid, final CountdownHandler cdHandler, final CountdownHandler.CountdownTask mCountdownTask,
                                  final LoginCallback callback) {
        {
            // The type argument decides how a successful reply is read. Only 1 and 3 are handled;
            // any other type leaves the result null and returns early in onSuccess.
            ApiClient.post(context, AppConfig.memberQuickLoginUrl, params,
                    new JsonResponseHandler(context, true) {

                        @Override
                        public void onStart() {
                            // Switches the button to its logging-in text when the request starts;
                            // onFinish restores the normal login text.
                            loginBtn.setText(context.getResources()
                                    .getString(R.string.text_logining));
                            callback.onLoginStart();
                            super.onStart();
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // Transport failures show a fixed retry message and report
                            // onLoginError.
                            mvError.setError("登录失败，请稍后重试");
                            callback.onLoginError();
                            super.onFailure(error, content);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String content) {
                            super.onSuccess(statusCode, content);

                            // Re-enables the button on every successful reply. Only the successful
                            // type-1 path disables it again further down.
                            loginBtn.setEnabled(true);

                            // 判断状态码
                            RestResult<?> result = null;
                            // This first parse only tests success or failure. The body is parsed
                            // again below into the concrete LoginResult or LoginResp type.
                            switch (type) {
                                case 1:
                                case 3:
                                    result = JsonHelper.fromJsonType(content,
                                            new TypeToken<RestResult<?>>() {
                                            }.getType());
                                    break;
                                default:
                                    break;
                            }
                            // 非空，继续判断状态码
                            if (result == null) {
                                return;
                            }
                            LoginResp loginResp;
                            MemberInfoMode loginMember;
                            switch (type) {
                                case 1:
                                    // 判断是否登录成功
                                    if (result.isFailed()) {
                                        Logger.logInfo("登录失败： " + (result.getRet_msg() == null ? "" : result
                                                .getRet_msg()));
                                        mvError.setError(result.getRet_msg() == null ? "" : result
                                                .getRet_msg());

                                        // 判断是否获取到了partner信息
                                        RestResult<LoginResult> loginResultResp = JsonHelper
                                                .fromJsonType(content,
                                                        new TypeToken<RestResult<LoginResult>>() {
                                                        }.getType());
                                        if (loginResultResp.getData() != null
                                                && loginResultResp.getData().getPartners() != null) {
                                            LoginResult loginResult = loginResultResp.getData();
                                            callback.onNeedPartner();
                                            // 顯示合作方選擇框
                                            bindPartners(context, loginResult, partners,
                                                    partnerll, rgPartnerId, lastPartnerId);
                                        }
                                        return;
                                    } else {

                                        // onVerified(true) fires before the LoginResp parse, so it
                                        // is reported even when that parse then gives null and the
                                        // error message is shown.
                                        callback.onVerified(true);
                                        // 请求登录
                                        RestResult<LoginResp> loginResponse = JsonHelper
                                                .fromJsonType(content,
                                                        new TypeToken<RestResult<LoginResp>>() {
                                                        }.getType());
                                        if (loginResponse == null) {
                                            mvError.setError("获取用户信息失败，请稍后重试");
                                            return;
                                        }
                                        loginResp = loginResponse.getData();
                                        loginMember = loginResp.getMember();
                                        // 保存用户信息
                                        String newSessId = loginResp.getZenmemex_sessid();
                                        // The session id from the reply is preferred for storage;
                                        // an empty one falls back to the caller's. For example, a
                                        // reply of "" with a caller id of "abc" stores "abc".
                                        // onLoginSuccess, however, receives the reply's value as
                                        // it came.
                                        ApiHelper.saveMemberInfo(context,
                                                StringUtils.isEmpty(newSessId) ? zenmemex_sessid : newSessId, loginMember);
                                        // 登录成功回调
                                        callback.onLoginSuccess(true, loginResp.getZenmemex_sessid(),
                                                loginMember);
                                        // 登录成功后禁用登录按钮
                                        loginBtn.setEnabled(false);
                                        MobclickAgent.onEvent(context, "QUICK_LOGIN_SUCCESS");
                                    }
                                    break;
                                case 3:
                                    // Type 3 acts only on a failed result; a succeeded type-3
                                    // reply changes nothing here.
                                    if (result.isFailed()) {
                                        RestResult<LoginResult> loginResultResp = JsonHelper
                                                .fromJsonType(content,
                                                        new TypeToken<RestResult<LoginResult>>() {
                                                        }.getType());
                                        if (loginResultResp.getData() == null
                                                || StringUtils.isEmpty(loginResultResp
                                                .getData().getZenmemex_sessid())) {
                                            // Without data or a session id, shows ret_msg, or the
                                            // default code-failure text when ret_msg is null.
                                            mvError.setError(loginResultResp.getRet_msg() == null? "获取验证码失败，稍后重试"
                                                    : loginResultResp.getRet_msg());
                                        } else {
                                            mvError.setRight(loginResultResp.getRet_msg());
                                            callback.onSessionId(loginResultResp
                                                    .getData().getZenmemex_sessid());
                                            // Reuses the caller's countdown task, resetting it to
                                            // 120 seconds only when it stands at 0, so a partly
                                            // run countdown keeps its remaining seconds. Without a
                                            // task, a new one is built from cdHandler. Each pass
                                            // starts a fresh thread.
                                            if (mCountdownTask != null) {
                                                if (mCountdownTask.getSeconds() == 0) {
                                                    mCountdownTask
                                                            .setSeconds(120);
                                                }
                                                new Thread(mCountdownTask).start();
                                            } else {
                                                new Thread(cdHandler.new CountdownTask(cdHandler))
                                                        .start();
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Reached only by paths that do not return early; the null-result and
                            // failed type-1 paths skip this call.
                            super.onSuccess(statusCode, headers, content);
                        }

                        @Override
                        public void onFinish() {
                            // Restores the login text and reports onLoginFinish to the caller.
                            loginBtn.setText(context.getResources().getString(R.string.text_login));
                            callback.onLoginFinish();
                            super.onFinish();
                        }
                    });
        }
    }

    /**
     * Builds a full-width, wrap-height group with 10dp left and right margins, using LinearLayout
     * params; bindPartners later fills it with rows.
     */
    public static RadioGroup createPartnerGroup(Context context) {
        RadioGroup rgPartnerId = new RadioGroup(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = CommonUtils.dpToPx(context, 10);
        params.rightMargin = CommonUtils.dpToPx(context, 10);
        rgPartnerId.setLayoutParams(params);
        return rgPartnerId;
    }

    /**
     * onNeedPartner comes only from a failed type-1 reply and onSessionId only from a failed
     * type-3 reply. onVerified is only ever called with true. onLoginStart and onLoginFinish
     * bracket the request.
     */
    public interface LoginCallback {

        public void onNeedPartner();

        public void onSessionId(String sessionId);

        public void onVerified(boolean verified);

        public void onLoginSuccess(boolean success, String sessionId, MemberInfoMode member);

        public void onLoginStart();

        public void onLoginFinish();

        public void onLoginError();
    }
}
