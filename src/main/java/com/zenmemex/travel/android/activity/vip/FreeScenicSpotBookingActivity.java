/*
 * Lets a member reserve a free scenic-spot or hotel benefit for one SKU. The SKU id, display name,
 * partner id and ticket-claim lead times arrive as intent extras. On creation the screen may
 * reload the SKU to fill in the name and lead times, and it always asks the server whether the
 * member may book the SKU, prompting for real-name verification or VIP membership when the
 * matching error code comes back. The date row opens SelectDateActivity under request code 100;
 * the returned date fills the date field and a claim-day tip built from the lead-time fields. The
 * booking button checks the date and name, posts the reservation, and on success opens
 * BookingSuccessActivity under request code 200, whose option_type decides whether this page
 * closes or the user goes back to VipActivity to book again.
 */
package com.zenmemex.travel.android.activity.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.MemberRealnameVerifyActivity;
import com.zenmemex.travel.android.activity.SelectDateActivity;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BenefitBookingResponse;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.SkuPurchaseResponse;
import com.zenmemex.travel.android.vo.product.ProductSku;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;
import java.util.Date;

/**
 * 免费景区预约页面
 */
public class FreeScenicSpotBookingActivity extends DetailActivity implements
        View.OnClickListener {
    private TextView productNameView;
    private TextView memberNameView;
    private TextView memberPhoneView;
    private TextView dateTitleView;
    private LinearLayout dateLayout;
    private TextView dateView;
    private LinearLayout tipsLayout;
    private TextView tipsView;
    private String productName;
    /**
     * Travel date picked in SelectDateActivity, cut to its first ten characters, which is the
     * yyyy-MM-dd part that the tip code parses.
     */
    private String selectedDate;
    /**
     * Set to -1 when the sku_id extra is absent; the date row then does nothing.
     */
    private int skuId;
    /**
     * Caller tag: "list" forces a product reload in onCreate, and "detail" makes option_type 2
     * also open MyBenefitActivity.
     */
    private String from;
    /**
     * The value "hotel" selects the check-in label; any other value selects the travel-date label.
     */
    private String baseType;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Sent as partner_id with the booking and product requests only when it is not -1.
     */
    private int partnerId;
    /**
     * -1 means unset; otherwise the date picker starts aheadDaysClaim - 1 days after today.
     */
    private int aheadDaysClaim = -1; //提前领票天数
    /**
     * Number of days before the travel date shown as the claim day in the tip; -1 falls back to 2
     * days.
     */
    private int aheadDaysClaimDone = -1; //T+N天提前天数
    /**
     * Hour that ends the claim window in the tip text, so 18 gives (00:00-18:00); -1 leaves the
     * window out.
     */
    private int aheadTimesClaimDone = -1; //T+N天时间限制

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freescenicspot_booking);

        // 接收页面传值
        productName = getIntent().getStringExtra("product_name");
        skuId = getIntent().getIntExtra("sku_id", -1);
        baseType = getIntent().getStringExtra("base_type");
        from = getIntent().getStringExtra("from");

        // The lead-time extras default to -1, which every later check reads as not provided;
        // loadProduct may overwrite them with server values.
        aheadDaysClaim = getIntent().getIntExtra("ahead_days_claim", -1);
        aheadDaysClaimDone = getIntent().getIntExtra("ahead_days_claim_done", -1);
        aheadTimesClaimDone = getIntent().getIntExtra("ahead_times_claim_done", -1);
        partnerId = getIntent().getIntExtra("partner_id", -1);

        initViews();

        // loadProduct runs only when the caller passed no name or came from a list screen, while
        // checkPurchase runs on every creation.
        if((null == productName || (null != from && from.equals("list")))){
            // String concatenation turns the int into a Long, so a missing sku_id is sent as -1.
            loadProduct(Long.valueOf(""+skuId));
        }
        checkPurchase(Long.valueOf(""+skuId));
    }

    private void initViews() {
        setTitle("预约产品");

        productNameView = (TextView) findViewById(R.id.tv_product_name);
        memberNameView = (TextView) findViewById(R.id.et_member_name);
        memberPhoneView = (TextView) findViewById(R.id.tv_member_phone);
        dateLayout = (LinearLayout) findViewById(R.id.ll_date);
        dateLayout.setOnClickListener(this);
        dateTitleView = (TextView) findViewById(R.id.tv_date_title);
        dateView = (TextView) findViewById(R.id.tv_date);
        tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
        tipsView = (TextView) findViewById(R.id.tv_tips);

        productNameView.setText(productName);
        // An empty profile name leaves the field editable with a hint, because the booking button
        // rejects an empty name; a known name is filled in and locked.
        String member_name = ApplicationWeekend.getMemberInfo().getName();
        if(member_name == null || "".equals(member_name)){
            memberNameView.setHint("请输入会员姓名");
            memberNameView.setEnabled(true);
        }else{
            memberNameView.setText(member_name);
            memberNameView.setEnabled(false);
        }
        memberPhoneView.setText(ApplicationWeekend.getMemberInfo().getMobile());

        findViewById(R.id.btn_booking).setOnClickListener(this);

        // baseType is dereferenced here, so callers must pass the base_type extra.
        if (baseType.equals("hotel")) { // 酒店
            dateTitleView.setText("入住日期");
        } else { // 景区
            dateTitleView.setText("出游日期");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_date: // 出游(入住)日期
                // Without a SKU id the date picker is not opened.
                if (skuId == -1) {
                    return;
                }
                Intent dateIntent = new Intent();
                dateIntent.setClass(this, SelectDateActivity.class);
                dateIntent.putExtra("sku_id", Long.valueOf(""+skuId));
                dateIntent.putExtra("is_delay", true);
                // The picker's first date is today plus aheadDaysClaim - 1 days, so 3 gives today
                // + 2; without the field it is today + 6.
                if (aheadDaysClaim != -1) {
                    Date current_date = new Date();
                    String widget_datestr = CommonUtils.addDaysToDate(current_date, aheadDaysClaim - 1);
                    dateIntent.putExtra("current_date", widget_datestr);
                } else {
                    Date current_date = new Date();
                    String widget_datestr = CommonUtils.addDaysToDate(current_date, 6);
                    dateIntent.putExtra("current_date", widget_datestr);
                }
                // Request code 100 routes the picked PriceListResult back to onActivityResult.
                startActivityForResult(dateIntent, 100);
                break;
            case R.id.btn_booking: // 提交预约
                String date = dateView.getText().toString();
                String member_name = memberNameView.getText().toString();
                // The date is checked first and the name second; either failure shows a toast and
                // sends nothing.
                if (!CommonUtils.isValidDate(date)) {
                    ToastUtils.showToast(this, "请选择日期");
                    return;
                }
                if (member_name == null || "".equals(member_name)){
                    ToastUtils.showToast(this, "请输入会员姓名");
                    return;
                }
                submitBooking();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) { // 回调
            case 100:
                if (resultCode == RESULT_OK && null != data) {
                    PriceListResult tour_date = (PriceListResult) (data != null ? data
                            .getSerializableExtra("date") : null);
                    if (tour_date != null) {
                        // Only the first ten characters are kept, so tour_date must be at least
                        // that long; they are parsed back as yyyy-MM-dd to build the tip.
                        selectedDate = tour_date.getTour_date().substring(0, 10);
                        dateView.setText(selectedDate);
                        tipsLayout.setVisibility(View.VISIBLE);
                        // The claim day is the travel date minus aheadDaysClaimDone days, so 3
                        // gives three days before travel; without the field it is two days before.
                        // When aheadTimesClaimDone is set, the text is replaced by a version that
                        // adds the hour window.
                        if (aheadDaysClaimDone != -1) {
                            tipsView.setText("请在" + CommonUtils.addDaysToDate(CommonUtils.parseDate(selectedDate, "yyyy-MM-dd"), 0 - aheadDaysClaimDone) + "登录优游网站/APP领票");
                            if (aheadTimesClaimDone != -1) { //所有时间来票适用
                                tipsView.setText("请在" + CommonUtils.addDaysToDate(CommonUtils.parseDate(selectedDate, "yyyy-MM-dd"), 0 - aheadDaysClaimDone)
                                        + "(00:00-" + aheadTimesClaimDone + ":00)" + "登录优游网站/APP领票");
                            }
                        } else {
                            tipsView.setText("请在" + CommonUtils.addDaysToDate(CommonUtils.parseDate(selectedDate, "yyyy-MM-dd"), -2) + "登录优游网站/APP领票");
                            if (aheadTimesClaimDone != -1) { //所有时间来票适用
                                tipsView.setText("请在" + CommonUtils.addDaysToDate(CommonUtils.parseDate(selectedDate, "yyyy-MM-dd"), -2)
                                        + "(00:00-" + aheadTimesClaimDone + ":00)" + "登录优游网站/APP领票");
                            }
                        }
                    }
                }
                break;
            case 200:
                if (resultCode == RESULT_OK && null != data) {
                    // option_type comes from BookingSuccessActivity, which submitBooking opens
                    // under code 200; the default -1 matches neither branch, so the page stays
                    // open.
                    int option_type = data.getIntExtra("option_type", -1);
                    // option_type 2 closes this page with RESULT_OK (the benefit list refreshes), and
                    // opens MyBenefitActivity only when the page came from the detail screen.
                    // finish() does not stop this method, so the startActivity call still runs.
                    if (option_type == 2) {
                        setResult(RESULT_OK);
                        this.finish();
                        if (null != from && from.equals("detail")) {
                            startActivity(new Intent(context, MyBenefitActivity.class));
                        }
                    } else if (option_type == 1) {
                        //继续预约
                        if(AppConfig.activityStack != null && AppConfig.activityStack.size()>0){
                            // Every activity held in AppConfig.activityStack is finished before
                            // VipActivity is opened, so the user starts a new booking from the VIP
                            // screen.
                            for(Activity a : AppConfig.activityStack){
                                a.finish();
                            }
                        }
                        Intent continueIntent = new Intent(this, VipActivity.class);
                        startActivity(continueIntent);
                    }
                }
        }
    }

    /**
     * Builds the reservation request from the screen fields and the member profile and posts it to
     * AppConfig.reserveAddUrl; it is only called after onClick has checked the date and name.
     */
    private void submitBooking() {
        Request_Params params = new Request_Params(true);
        if (partnerId != -1) {
            params.put("partner_id",  partnerId);
        }
        // The session id is read from preferences here, whereas loadProduct and checkPurchase take
        // it from ApplicationWeekend and only when logged in.
        params.put("zenmemex_sessid", (String)PreferenceUtils.getPreference(context, "zenmemex_sessid"));
        params.put("sku_id", skuId);
        String date = dateView.getText().toString();
        // tour_date is added only for a valid date, which onClick has already ensured.
        if (CommonUtils.isValidDate(date)) {
            params.put("tour_date", date);
        }
        params.put("receiver_name", memberNameView.getText().toString());
        // The mobile number always comes from the member profile, while the name comes from the
        // field, which may have been edited.
        params.put("receiver_mobile", ApplicationWeekend.getMemberInfo().getMobile());
        params.put("prerogative_type", 1);

        ApiClient.post(context, AppConfig.reserveAddUrl, params,
                new JsonResponseHandler((Activity)context, false) {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                RestResult<BenefitBookingResponse> result = (RestResult<BenefitBookingResponse>) JsonHelper
                        .fromJsonType(content,
                                new TypeToken<RestResult<BenefitBookingResponse>>() {
                                }.getType());
                // A null parse result does nothing. A successful result opens
                // BookingSuccessActivity under request code 200, so its option_type reaches
                // onActivityResult.
                if (result != null && result.isSucceed()) {
                    ToastUtils.showToast(context, "预约成功");

                    Intent intent = new Intent(
                            FreeScenicSpotBookingActivity.this,
                            BookingSuccessActivity.class);
                    // out_buy_link is forwarded only when the server returned one.
                    if (result.getData().getOut_buy_link() != null) {
                        intent.putExtra("out_buy_link", result.getData().getOut_buy_link());
                    }
                    startActivityForResult(intent, 200);
                } else if (result != null) {  // 预约失败
                    // Failure handling depends on error_code: a missing real-name check opens the
                    // verification prompt, a user-type restriction opens the join-VIP dialog, and
                    // any other code shows ret_msg in a toast.
                    if (result.getError_code() != null &&
                            result.getError_code().equals("BIZ_ERR_BOOKING_NOT_REALNAME")) {
                        final AlertDialog dlg = new AlertDialog.Builder(context).create();
                        // The custom layout is set after show(), because AlertDialog builds its
                        // own content when first shown and would replace a layout set earlier.
                        dlg.show();
                        Window window = dlg.getWindow();
                        window.setContentView(R.layout.view_dialog);
                        window.findViewById(R.id.tv_update_title).setVisibility(View.GONE);
                        TextView title = (TextView) window.findViewById(R.id.tv_dlg_title);
                        title.setText(context.getResources().getString(R.string.dialog_warm_prompt));
                        TextView content1 = (TextView) window.findViewById(R.id.tv_dlg_content);
                        content1.setText(context.getResources().getString(R.string.dialog_content_real_name));
                        TextView cancelBtn = (TextView) window.findViewById(R.id.tv_dlg_cancel);
                        cancelBtn.setText(context.getResources().getString(R.string.dialog_cancel));
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            // 取消
                            public void onClick(View arg0) {
                                dlg.dismiss();
                            }
                        });
                        // With cancel hidden, the confirm button is the only button shown in the
                        // dialog.
                        cancelBtn.setVisibility(View.GONE);
                        TextView sureBtn = (TextView) window.findViewById(R.id.tv_dlg_sure);
                        sureBtn.setText(context.getResources().getString(R.string.dialog_sure_real_name_now));
                        sureBtn.setTextColor(ContextCompat.getColor(context, R.color.black));
                        sureBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            //  现在去实名
                            public void onClick(View v) {
                                dlg.dismiss();

                                MemberInfoMode member = ApplicationWeekend.getMemberInfo();
                                // An uncertified member whose real_state is 0, the state
                                // checkPurchase reports as under review, gets a notice dialog
                                // instead of the verification screen. Every other member,
                                // certified ones included, is sent to
                                // MemberRealnameVerifyActivity.
                                if (member.getIs_certified() != 1) { // 未实名
                                    if (member.getReal_state() != null && member.getReal_state() == 0) {
                                        final AlertDialog newDlg = new AlertDialog.Builder(context).create();
                                        newDlg.setCanceledOnTouchOutside(false);
                                        Window window = newDlg.getWindow();
                                        newDlg.show();
                                        window.setContentView(R.layout.view_authentication_dialog);
                                        TextView sure = (TextView) window.findViewById(R.id.tv_sure);
                                        sure.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                newDlg.dismiss();
                                            }
                                        });
                                        // Returns so that the verification screen is not opened
                                        // while the review is pending.
                                        return;
                                    }
                                }

                                Intent intent = new Intent();
                                intent.setClass(FreeScenicSpotBookingActivity.this, MemberRealnameVerifyActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else if (result.getError_code() != null
                            && result.getError_code().equals("BIZ_ERR_BOOKING_RESTRICT_USER_TYPE")){
                        DialogHelper.showJoinVipDialog(FreeScenicSpotBookingActivity.this);
                    } else {
                        ToastUtils.showToast(context, "预约失败：" + result.getRet_msg());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Fetches the SKU from AppConfig.skuGetUrl to fill in the product name and lead-time fields.
     * Each lead time is replaced only when the server sends a non-null value, so intent values
     * survive otherwise.
     */
    private void loadProduct(Long skuId) {
        Request_Params params = new Request_Params(true);
        params.put("id", skuId);
        if(ApplicationWeekend.isLogin(this)){
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        if (partnerId != -1) {
            params.put("partner_id", partnerId);
        }

        ApiClient.get(this, AppConfig.skuGetUrl, params,
                new JsonResponseHandler(this, true) {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String content) {
                        super.onSuccess(statusCode, headers, content);

                        RestResult<ProductSku> result = (RestResult<ProductSku>) JsonHelper
                                .fromJsonType(content,
                                        new TypeToken<RestResult<ProductSku>>() {
                                        }.getType());
                        // A null parse result or a failed call leaves the name and the intent lead
                        // times unchanged.
                        if (result == null) {
                            return;
                        }

                        if (result.isSucceed()) {
                            ProductSku data = result.getData();
                            if (null != data) {
                                productName = data.getSku_name();
                                productNameView.setText(productName);
                                if (data.getAhead_days_claim() != null) {
                                    aheadDaysClaim = data.getAhead_days_claim();
                                }
                                if (data.getAhead_days_claim_done() != null) {
                                    aheadDaysClaimDone = data.getAhead_days_claim_done();
                                }
                                if (data.getAhead_times_claim_done() != null) {
                                    aheadTimesClaimDone = data.getAhead_times_claim_done();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Asks AppConfig.skuPurchaseUrl whether the member may book this SKU. It only shows dialogs
     * and does not block the booking button, so submitBooking still handles the same error codes
     * itself.
     */
    private void checkPurchase(Long skuId) {
        Request_Params params = new Request_Params(false);
        if(ApplicationWeekend.isLogin(this)){
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        params.put("sku_id", skuId);

        ApiClient.get(context, AppConfig.skuPurchaseUrl, params,
                new JsonResponseHandler((Activity)context, true) {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        super.onSuccess(statusCode, headers, content);

                        RestResult<SkuPurchaseResponse> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<SkuPurchaseResponse>>() {
                        }.getType());
                        // Any ret_flag other than 1 is ignored without a message.
                        if (result == null || (result.getRet_flag() != 1)) {
                            return;
                        }

                        // The real-name prompt appears only for a non-salable SKU with that error
                        // code and a logged-in member. real_state 0 shows a pending notice and
                        // stops; -50 shows a rejection notice; any other state offers to verify.
                        // Both of the latter dialogs carry an intent for
                        // MemberRealnameVerifyActivity.
                        SkuPurchaseResponse data = result.getData();
                        //是否可购买
                        if (!data.isSalable() && data.getError_code() != null && data.getError_code().equals("BIZ_ERR_BOOKING_NOT_REALNAME")) {
                            if (ApplicationWeekend.isLogin(context)) {
                                MemberInfoMode member = ApplicationWeekend.getMemberInfo();
                                if (member.getReal_state() != null && member.getReal_state() == 0) {
                                    DialogHelper.showMessageDialog(FreeScenicSpotBookingActivity.this,
                                            "该产品须实名认证后方可预约\n认证审核中");
                                    return;
                                }

                                String realStateNotPass = member.getReal_state() != null &&  member.getReal_state() == -50 ? "该产品须实名认证后方可预约\n审核不通过，请重新认证" : "";
                                String message = !realStateNotPass.equals("") ? realStateNotPass : "该产品须实名认证后方可预约\n立即验证?";
                                Intent intent = new Intent(FreeScenicSpotBookingActivity.this, MemberRealnameVerifyActivity.class);
                                DialogHelper.showMessageDialogWithIntent(FreeScenicSpotBookingActivity.this, message, intent);
                            }
                        } else if (data.getError_code() != null && data.getError_code().equals("BIZ_ERR_BOOKING_RESTRICT_USER_TYPE")){
                            // The join-VIP dialog is shown for this code whether or not the SKU is
                            // salable.
                            DialogHelper.showJoinVipDialog(FreeScenicSpotBookingActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                    }
                });
    }
}
