/*
 * Shows one coupon's details. onCreate binds the text views, reads the item_id extra (0 when
 * absent) and requests that coupon from couponGetUrl with the session id. The response callback
 * parses a RestResult<CouponDetail> and fills the views, picking the type label and the
 * description by item_form. A failed result shows the server message as a toast.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CouponDetail;

import cz.msebera.android.httpclient.Header;

/**
 * @Title: MemberCouponDetail
 * @Description: 优惠券详情界面
 */

public class MemberCouponDetail extends BaseActivity {

    private TextView typeText;// 类型
    private TextView amountDescText;// 详情
    private TextView useTimeText;// 使用期限
    private TextView amountText;// 数量
    private TextView descText;// 状态说明
    private TextView usageDetailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_coupon_detail);
        // initViews must run first because the response callback writes into these fields.
        initViews();
        loadCouponDetail(getIntent().getLongExtra("item_id", 0));
    }

    /**
     * 加载优惠券数据（服务端数据）
     */
    private void loadCouponDetail(long tag) {
        Request_Params param = new Request_Params(true);
        param.put("item_id", String.valueOf(tag));
        param.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        ApiClient.get(this, AppConfig.couponGetUrl, param, new JsonResponseHandler(this, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJson) {
                super.onSuccess(statusCode, headers, rawJson);
                RestResult rs = JsonHelper.fromJsonType(rawJson, new TypeToken<RestResult<CouponDetail>>() {
                }.getType());
                if (rs != null && rs.isSucceed()) {
                    CouponDetail data = (CouponDetail) rs.getData();
                    // item_form 1 formats the amount into the coupon_amount string for the
                    // description, and 2 shows the item number instead. Any other value leaves the
                    // type and the description blank.
                    if (data.getItem_form() == 1) {
                        typeText.setText("优游周末");
                        amountDescText.setText(String.format(getResources().
                                getString(R.string.coupon_amount), String.valueOf(data.getAmount())));
                    } else if (data.getItem_form() == 2) {
                        typeText.setText("优码");
                        amountDescText.setText(data.getItem_no());
                    }
                    amountText.setText(String.valueOf(data.getAmount()));
                    // Start and end times are formatted as yyyy.MM.dd and placed into the
                    // coupon_use_time string.
                    useTimeText.setText(String.format(getResources().getString(R.string.coupon_use_time),
                            CommonUtils.formatDate(data.getStart_time(), "yyyy.MM.dd"),
                            CommonUtils.formatDate(data.getEnd_time(), "yyyy.MM.dd")));
                    // A null state label or description is written as an empty string.
                    descText.setText(data.getState_label() == null ? "" : data.getState_label());
                    usageDetailText.setText(data.getDescription() == null ? "" : data.getDescription());
                } else if (rs != null && rs.isFailed()) {
                    ToastUtils.showToast(context, rs.getRet_msg());
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setTitle("优券详情");
        typeText = (TextView) findViewById(R.id.tv_type);
        amountDescText = (TextView) findViewById(R.id.tv_amount_desc);
        usageDetailText = (TextView) findViewById(R.id.tv_usage_detail);
        useTimeText = (TextView) findViewById(R.id.tv_use_time);
        amountText = (TextView) findViewById(R.id.tv_amount);
        descText = (TextView) findViewById(R.id.tv_desc);
    }
}
