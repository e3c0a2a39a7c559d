/*
 * Sends the member's real name and ID card number for review and closes with a result when the
 * server accepts them. The form is filled from the stored member: the name is prefilled, and a
 * note is shown if the last request was refused. Submitting checks the session, the name and the
 * ID card number in that order before posting. The button is disabled from onStart until onFinish.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.ApiHelper;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.MemberInfoMode;

/**
 * 实名认证: the member sends real name and ID card number for review. On success the screen
 * closes with RESULT_OK and extra "isSuccess" = true (MemberCenterActivity, request 101, then
 * shows "认证审核中"); the member the server returns (real_state 0) replaces the stored one, so
 * the booking checks see the review state at once.
 */
public class MemberRealnameVerifyActivity extends DetailActivity {
    private EditText nameEdit;
    private EditText idCardEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_realname_verify);
        setTitle("实名认证");

        nameEdit = (EditText) findViewById(R.id.et_name);
        idCardEdit = (EditText) findViewById(R.id.et_id_card);
        submitButton = (Button) findViewById(R.id.btn_submit);
        TextView stateText = (TextView) findViewById(R.id.tv_state);

        // With no stored member, the form starts empty and no state is shown.
        MemberInfoMode member = ApplicationWeekend.getMemberInfo();
        if (member != null) {
            if (!TextUtils.isEmpty(member.getName())) {
                nameEdit.setText(member.getName());
            }
            // A refused request is said so; the form stays the same.
            if (member.getReal_state() != null && member.getReal_state() == -50) {
                stateText.setText("上次认证未通过审核，请核对信息后重新提交");
                stateText.setVisibility(View.VISIBLE);
            }
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Without a session the member is sent to log in and nothing is posted.
        final String sessionId = ApplicationWeekend.getSessionId(context);
        if (TextUtils.isEmpty(sessionId)) {
            ToastUtils.showToast(context, "请先登录");
            startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(context, "请填写真实姓名");
            return;
        }
        // Upper-casing makes a lower-case check letter "x" match "X" before validation and
        // sending.
        String idCardNo = idCardEdit.getText().toString().trim().toUpperCase();
        if (!PhoneUtils.isValidIdCard(idCardNo)) {
            ToastUtils.showToast(context, "请填写正确的身份证号码");
            return;
        }

        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", sessionId);
        params.put("name", name);
        params.put("id_card_no", idCardNo);
        // 证件类型：身份证
        params.put("id_card_type", "1");
        // The final sessionId captured above is reused to save the returned member, so it is
        // stored under the session that made the request.
        ApiClient.post(this, AppConfig.memberRealnameVerifyUrl, params, new JsonResponseHandler(this, true) {
            @Override
            public void onStart() {
                super.onStart();
                // Disabled while the request runs to prevent double submissions; onFinish
                // re-enables it after success or failure.
                submitButton.setEnabled(false);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<MemberInfoMode> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<MemberInfoMode>>() {
                        }.getType());
                if (result == null) {
                    ToastUtils.showToast(context, "提交失败，请稍后重试");
                } else if (result.isFailed()) {
                    ToastUtils.showToast(context, result.getRet_msg());
                } else {
                    if (result.getData() != null) {
                        // A success without data still closes the screen, leaving the stored
                        // member unchanged.
                        ApiHelper.saveMemberInfo(context, sessionId, result.getData());
                    }
                    ToastUtils.showToast(context, "实名认证已提交，请等待审核");
                    Intent data = new Intent();
                    data.putExtra("isSuccess", true);
                    // Callers check RESULT_OK together with isSuccess true.
                    setResult(RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.showToast(context, "网络异常，请检查网络连接");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                submitButton.setEnabled(true);
            }
        });
    }
}
