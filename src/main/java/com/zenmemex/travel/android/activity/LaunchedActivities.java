/*
 * Collects the details of a new event in a form and submits them to
 * AppConfig.memberActivityApplyUrl. The time row opens OnlySelectDateActivity with request code
 * 102, and onActivityResult copies the returned "select_date" into timeText. submitActivity
 * validates title, details, contact and phone in that order, builds the request with the session
 * id and every field, and posts it. A successful, non-failed reply closes the screen, while any
 * failure leaves the form filled and shows a toast.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;

import java.lang.reflect.Type;

/**
 * 发起主题活动
 *
 */
public class LaunchedActivities extends DetailActivity {
    private EditText titleInput;//标题
    private TextView timeText;//时间
    private EditText locationInput;//地点
    private EditText contentInput;//内容
    private EditText contactInput;//联系人
    private EditText phoneInput;//电话
    private EditText emailInput;//邮箱
    private RelativeLayout timeLayout;
    private Button applyButton;
    private ClickListener clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launched_activities);
        // Created before initViews because initViews attaches it to the apply button and the time
        // row; reversing the order would attach null.
        clickListener = new ClickListener();
        initViews();
    }

    private void initViews() {
        setTitle("发起活动");
        titleInput = (EditText) this.findViewById(R.id.et_activity_title);
        // A TextView, not an input: its text changes only from the date picker result and is sent
        // as start_time unchanged.
        timeText = (TextView) this.findViewById(R.id.et_activity_time);
        locationInput = (EditText) this.findViewById(R.id.et_activity_location);
        contentInput = (EditText) this.findViewById(R.id.et_activity_content);
        contactInput = (EditText) this.findViewById(R.id.et_activity_contact);
        phoneInput = (EditText) this.findViewById(R.id.et_activity_phone);
        emailInput = (EditText) this.findViewById(R.id.et_activity_email);
        applyButton = (Button) this.findViewById(R.id.btn_apply);
        timeLayout = (RelativeLayout) this.findViewById(R.id.rl_time);

        applyButton.setOnClickListener(clickListener);
        timeLayout.setOnClickListener(clickListener);
    }

    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_apply://立即申请
                    submitActivity();
                    break;
                case R.id.rl_time://选择时间
                    // Request code 102 must match the check in onActivityResult, which is how the
                    // picked date gets back into timeText.
                    Intent intent = new Intent(LaunchedActivities.this, OnlySelectDateActivity.class);
                    startActivityForResult(intent, 102);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 提交活动
     */
    private void submitActivity() {
        // Checks run in order and stop at the first failure with a toast, so only one problem is
        // reported per press; location, time and email are never checked and may be sent empty.
        String title = titleInput.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast(context, "请输入活动标题");
            return;
        }

        String content = contentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(context, "请输入活动详情");
            return;
        }

        String contact = contactInput.getText().toString();
        if (TextUtils.isEmpty(contact)) {
            ToastUtils.showToast(context, "请输入联系人姓名");
            return;
        }

        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(context, "请输入联系电话");
            return;
        } else if (!PhoneUtils.isValidPhone(phone)) {
            ToastUtils.showToast(context, "请输入正确的联系电话");
            return;
        }

        // Every form value goes in as entered, alongside the session id from ApplicationWeekend.
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("title", title);
        params.put("start_time", timeText.getText().toString());
        params.put("address", locationInput.getText().toString());
        params.put("details", content);
        params.put("linkman", contact);
        params.put("mobile", phone);
        params.put("email", emailInput.getText().toString());
        ApiClient.post(this, AppConfig.memberActivityApplyUrl, params, new JsonResponseHandler(this, true) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Type type = new TypeToken<RestResult<Object>>() {
                }.getType();
                // The body is parsed as a RestResult; a failed result shows the server's ret_msg
                // and keeps the form open, otherwise a confirmation toast is shown and the screen
                // finishes.
                RestResult result = JsonHelper.fromJsonType(content, type);
                if (result.isFailed()) {
                    ToastUtils.showToast(LaunchedActivities.this.context, result.getRet_msg());
                } else {
                    ToastUtils.showToast(LaunchedActivities.this.context, "活动已提交，请等待受理");
                    LaunchedActivities.this.finish();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Transport failures get a generic retry message, and the form stays filled so the
                // user can press apply again.
                super.onFailure(error, content);
                ToastUtils.showToast(LaunchedActivities.this.context, "发起活动失败，请稍候重试");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results for other request codes, cancelled picks and missing data; an empty
        // select_date also leaves the current time text unchanged.
        if (requestCode == 102 && (resultCode == RESULT_OK && data != null)) {
            String selectDate = data.getStringExtra("select_date");
            if (!TextUtils.isEmpty(selectDate)) {
                timeText.setText(selectDate);
            }
        }
    }
}
