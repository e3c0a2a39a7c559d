/*
 * Shows the logged-in member's profile from the member held by ApplicationWeekend, then refreshes
 * it from memberGetUrl and redraws. Without a stored member onCreate toasts and closes the screen.
 * The city, certification and password rows start their screens; city and certification results
 * come back in onActivityResult, which redraws from the stored member and, after a successful
 * certification, fetches it again. showMember is the one place that writes the profile into the
 * views, so each path that changes the member ends by calling it.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.ApiHelper;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.MemberInfoMode;

/**
 * 个人信息: the member's profile, drawn from the stored member and refreshed from the server.
 * The city is changed in UpdateCityActivity (it answers result code 200), the real name in
 * MemberRealnameVerifyActivity, the password through ForgetPwdActivity's SMS reset.
 */
public class MemberDetailsActivity extends DetailActivity implements View.OnClickListener {
    /**
     * Request codes that let onActivityResult tell the city and certification results apart.
     */
    private static final int REQUEST_CITY = 101;
    private static final int REQUEST_CERTIFY = 102;

    /**
     * Filled by showMember; kept as fields because it runs again after refreshes and returned
     * results.
     */
    private ImageView headImage;
    private TextView nameText;
    private TextView mobileText;
    private TextView userTypeText;
    private TextView partnerText;
    private TextView cityText;
    private TextView certificationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_details);
        setTitle("个人信息");

        headImage = (ImageView) findViewById(R.id.iv_head);
        nameText = (TextView) findViewById(R.id.tv_name);
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        userTypeText = (TextView) findViewById(R.id.tv_user_type);
        partnerText = (TextView) findViewById(R.id.tv_partner);
        cityText = (TextView) findViewById(R.id.tv_city);
        certificationText = (TextView) findViewById(R.id.tv_certification);
        TextView passwordText = (TextView) findViewById(R.id.tv_password);
        setRightDrawable(R.string.ico_arrows_right, cityText, 12, R.color.icon);
        setRightDrawable(R.string.ico_arrows_right, certificationText, 12, R.color.icon);
        setRightDrawable(R.string.ico_arrows_right, passwordText, 12, R.color.icon);

        findViewById(R.id.rl_city).setOnClickListener(this);
        findViewById(R.id.rl_certification).setOnClickListener(this);
        findViewById(R.id.rl_password).setOnClickListener(this);

        if (ApplicationWeekend.getMemberInfo() == null) {
            ToastUtils.showToast(context, "请先登录");
            finish();
            return;
        }
        // The stored member is drawn at once so the screen is filled before the refresh reply
        // arrives.
        showMember();
        loadMember();
    }

    private void showMember() {
        // Reads the member anew on each call, so it shows whatever loadMember or another screen
        // last stored.
        MemberInfoMode member = ApplicationWeekend.getMemberInfo();
        if (member == null) {
            return;
        }
        String avatarUrl = member.getAvatar_rsurl();
        // A null or empty avatar URL falls back to the bundled head picture.
        if (TextUtils.isEmpty(avatarUrl)) {
            headImage.setImageResource(R.drawable.touxiang);
        } else {
            ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(avatarUrl), headImage, options);
        }
        nameText.setText(member.getName() == null ? "" : member.getName());
        mobileText.setText(member.getMobile() == null ? "" : member.getMobile());
        // Only user_type "2" reads as VIP; any other value, null included, reads as ordinary.
        userTypeText.setText("2".equals(member.getUser_type()) ? "VIP会员" : "普通会员");
        partnerText.setText(member.getPartner_name() == null ? "" : member.getPartner_name());
        // A null or empty city shows 未设置.
        cityText.setText(TextUtils.isEmpty(member.getCity()) ? "未设置" : member.getCity());
        certificationText.setText(certificationLabel(member));
    }

    /**
     * The same states the member center shows.
     */
    private static String certificationLabel(MemberInfoMode member) {
        // is_certified == 1 is checked first, so a certified member whose real_state is still 0
        // reads 已认证; real_state -50 with is_certified 0 reads as failed, and real_state 5 falls
        // through to 立即认证. The null checks come first because comparing a null Integer with an int
        // would unbox it and throw.
        if (member.getIs_certified() != null && member.getIs_certified() == 1) {
            return "已认证";
        } else if (member.getReal_state() != null && member.getReal_state() == 0) {
            return "认证审核中";
        } else if (member.getReal_state() != null && member.getReal_state() == -50) {
            return "认证失败，请重新认证";
        }
        return "立即认证";
    }

    /**
     * Refreshes the stored member from the server; a failure keeps the stored one on screen.
     */
    private void loadMember() {
        // Without a session id no request is made and the stored member stays shown.
        final String sessionId = ApplicationWeekend.getSessionId(context);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", sessionId);
        ApiClient.get(this, AppConfig.memberGetUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<MemberInfoMode> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<MemberInfoMode>>() {
                        }.getType());
                // Only a successful reply with data replaces the stored member, saved with the
                // session id captured at request time, and then the screen redraws.
                if (result != null && result.isSucceed() && result.getData() != null) {
                    ApiHelper.saveMemberInfo(context, sessionId, result.getData());
                    showMember();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_city:
                startActivityForResult(new Intent(context, UpdateCityActivity.class), REQUEST_CITY);
                break;
            case R.id.rl_certification:
                MemberInfoMode member = ApplicationWeekend.getMemberInfo();
                if (member == null) {
                    return;
                }
                // Mirrors certificationLabel: certified and pending members get a toast instead of
                // the form, while failed (-50) and any other state open
                // MemberRealnameVerifyActivity.
                if (member.getIs_certified() != null && member.getIs_certified() == 1) {
                    ToastUtils.showToast(context, "您已通过实名认证");
                } else if (member.getReal_state() != null && member.getReal_state() == 0) {
                    ToastUtils.showToast(context, "实名认证审核中，请耐心等待");
                } else {
                    startActivityForResult(new Intent(context, MemberRealnameVerifyActivity.class), REQUEST_CERTIFY);
                }
                break;
            case R.id.rl_password:
                // Started without a request code, so its return triggers no redraw.
                startActivity(new Intent(context, ForgetPwdActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the code UpdateCityActivity returns on a change; any other code, such as
        // RESULT_CANCELED (0) from a back press, leaves the screen as it is.
        if (requestCode == REQUEST_CITY && resultCode == 200) {
            // UpdateCityActivity already wrote the new city into the stored member.
            showMember();
        } else if (requestCode == REQUEST_CERTIFY && data != null && data.getBooleanExtra("isSuccess", false)) {
            // A certification counts only when the returned intent carries isSuccess true; the
            // member is redrawn at once and then refetched so the server's new state shows.
            showMember();
            loadMember();
        }
    }
}
