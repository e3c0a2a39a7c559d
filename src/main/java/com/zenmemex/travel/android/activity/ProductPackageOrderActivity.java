/*
 * Builds and submits a package order. onCreate reads a sku id and an optional activity id from the
 * intent, then fetches the sku and, separately, checks whether the user may buy it. From the sku
 * it renders the package items, insurances and upgrades. Each change to the date, order count,
 * coins, coupons, insurances or upgrade counts calls refreshOrderPrice, which posts the current
 * selections and keeps the returned quote in priceResult, coinPromotion and couponPromotion.
 * submitOrder sends the same selections plus item dates and screenings, so it needs a loaded sku
 * and quote. A user without member info first passes a quick login with captcha and SMS code, and
 * a successful login then submits.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lang.util.text.EmptyChecker;
import com.mivelor.luc.view.LTriangleWindow;
import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.brand.AppBrandHelper;
import com.zenmemex.travel.android.common.AddAndSubView;
import com.zenmemex.travel.android.common.CheckCodeView;
import com.zenmemex.travel.android.common.MessageView;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.popup.CircusPickerPopup;
import com.zenmemex.travel.android.popup.PriceDetailPopup;
import com.zenmemex.travel.android.task.CountdownHandler;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.LoginHelper;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.SimpleTextWatcher;
import com.zenmemex.travel.android.utils.SpanClickable;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CircusDataResult;
import com.zenmemex.travel.android.vo.ContactsVo;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.OrderPriceResult;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.SkuPurchaseResponse;
import com.zenmemex.travel.android.vo.product.AddItem;
import com.zenmemex.travel.android.vo.product.CouponParamsVo;
import com.zenmemex.travel.android.vo.product.Insurance;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;
import com.zenmemex.travel.android.vo.product.SkuVirtual;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Most state lives in the views themselves, while maps tie inflated rows back to their model
 * objects. Price and order requests read counts and dates straight from those views, so a value
 * shown on screen is the value that gets sent.
 */
public class ProductPackageOrderActivity extends DetailActivity {


    /**
     * Created in onCreate before initViews runs, because initViews registers this one instance on
     * many buttons; creating it later would register null.
     */
    private ClickListener clickListener;

    /**
     * Null until loadProduct's response arrives, so every handler that reads it either checks for
     * null first or runs only after a price quote exists.
     */
    private ProductSku productSku;
    /**
     * Read from the intent with 0 as default. A nonzero value hides the order count row in
     * initViews; a positive value adds activity_id to both the price request and the order
     * request.
     */
    private long activityId;
    /**
     * Replaced by the sku's detail list in showProductDetails; submitOrder walks it to build one
     * details entry per package item.
     */
    private List<SkuDetail> skuDetails = new ArrayList<>();
    /**
     * Filled by the AddItemListener constructor, one entry per upgrade row shown. Price, order and
     * coupon parameters read each upgrade's count from its key view rather than from the AddItem.
     */
    private Map<AddAndSubView, AddItem> upgradeItemsByView = new HashMap<>();

    private EditText userNameEdit;
    private EditText userMobileEdit;
    private AddAndSubView numberView;
    private MyTextView priceDetailView;

    private Button sellDateButton;
    /**
     * Latest successful quote, null before the first response. It gates the price detail popup,
     * the coupon screen, submitOrder and canSubmit, and its promotions feed the next price
     * request.
     */
    private OrderPriceResult priceResult;

    /**
     * Promotion of type 2 from the last quote; its id is sent as the coin rule when the coin box
     * is checked.
     */
    private OrderPriceResult.Promotion coinPromotion;
    /**
     * Promotion of type 1 from the last quote; its id is sent as the rule for every selected
     * coupon.
     */
    private OrderPriceResult.Promotion couponPromotion;

    /**
     * Replaced from the coupon screen's result; cleared by a new quote whose coupon list no longer
     * holds the first selected coupon.
     */
    private List<OrderPriceResult.Coupon> selectedCoupons = new ArrayList<>();
    /**
     * Refilled from the type 1 promotion on each quote and handed to the coupon screen.
     */
    private List<OrderPriceResult.Coupon> availableCoupons = new ArrayList<>();

    private LinearLayout upgradeContainer;
    private MyCheckBox coinCheckBox;
    private TextView coinText;
    private MyCheckBox agreementCheckBox;
    private MyCheckBox knowCheckBox;
    private TextView knowTipText;
    private EditText messageEdit;
    private TextView unusedCouponsText;
    private TextView couponPriceText;
    private TextView upgradeTitleText;
    private TextView salePriceText;
    private TextView packageNameText;
    private RelativeLayout coinLayout;
    private RelativeLayout couponsLayout;
    private Button contactsButton;
    private TextView adultChildNumText;
    private LinearLayout packageProductContainer;
    private TextView totalPriceText;
    private LinearLayout submitLayout;
    private TextView payPriceText;

    /**
     * Disabled in onCreate; after that it is set from canSubmit on checkbox changes, SMS code
     * edits and each quote, and submitOrder's request disables it while running.
     */
    Button submitButton;


    /**
     * Needs clickListener and activityId already set, as onCreate arranges, since both are used
     * here.
     */
    private void initViews() {
        setTitle("订单填写");
        setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_service2));
        setRight1ButtonColor(R.color.green);
        setRight1Button(clickListener);

        numberView = (AddAndSubView) findViewById(R.id.aas_num);
        numberView.setButtonText(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
        // AddCountListener reacts to the package count, recomputing derived counts and re-quoting.
        numberView.setButtonClickInterface(new AddCountListener());

        submitLayout = (LinearLayout) findViewById(R.id.layout_order_submit);
        submitButton = (Button) submitLayout.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(clickListener);

        packageNameText = (TextView) findViewById(R.id.tv_package_name);
        salePriceText = (TextView) findViewById(R.id.tv_sale_price);

        coinLayout = (RelativeLayout) findViewById(R.id.rl_coin);

        userNameEdit = (EditText) findViewById(R.id.et_user_name);
        userMobileEdit = (EditText) findViewById(R.id.et_user_mobile);
        adultChildNumText = (TextView) findViewById(R.id.tv_adult_child_num);

        packageProductContainer = (LinearLayout) findViewById(R.id.ll_package_product);
        totalPriceText = (TextView) findViewById(R.id.tv_price_total);
        payPriceText = (TextView) submitLayout.findViewById(R.id.btn_price_total);

        contactsButton = (Button) findViewById(R.id.btn_contacts);
        contactsButton.setOnClickListener(clickListener);

        sellDateButton = (Button) findViewById(R.id.btn_sell_date);
        setRightDrawable(R.string.ico_arrows_right, sellDateButton, 16, R.color.green);
        // Any setText on the travel date, whether from loadProduct or a returned pick, runs
        // SellDateWatcher, which resets and refills every item date button.
        sellDateButton.addTextChangedListener(new SellDateWatcher());
        sellDateButton.setOnClickListener(clickListener);

        agreementCheckBox = (MyCheckBox) findViewById(R.id.cb_xieyi);
        // Both checkboxes start checked, so a fresh screen waits only on the sku, the quote and,
        // for guests, the SMS code.
        agreementCheckBox.setChecked(true);
        knowCheckBox = (MyCheckBox) findViewById(R.id.cb_know_and_gy);
        knowCheckBox.setChecked(true);
        knowTipText = (TextView) findViewById(R.id.tv_know_in_view);

        // The super call keeps MyCheckBox's own handling before the submit state is rechecked.
        agreementCheckBox.setOnCheckedChangeListener(agreementCheckBox.new CheckedChangeHandler() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                submitButton.setEnabled(canSubmit());
            }
        });

        knowCheckBox.setOnCheckedChangeListener(knowCheckBox.new CheckedChangeHandler() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                submitButton.setEnabled(canSubmit());
            }
        });

        coinCheckBox = (MyCheckBox) findViewById(R.id.cb_di);
        coinCheckBox.setOnCheckedChangeListener(coinCheckBox.new CheckedChangeHandler() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                // Unchecking also re-quotes, which drops the coin parameters because
                // refreshOrderPrice adds them only for a checked box.
                refreshOrderPrice();
            }
        });
        coinText = (TextView) findViewById(R.id.tv_coin);

        // Fetched in every case because onCreate sets its visibility; the login widgets below are
        // looked up only in this branch, so they stay null when the user starts logged in.
        loginLayout = (LinearLayout) findViewById(R.id.layout_login);
        if (!ApplicationWeekend.isLogin(context)) {
            contactsButton.setVisibility(View.GONE);

            verifyCodeButton = (Button) loginLayout.findViewById(R.id.btn_get_verify_code);
            verifyCodeButton.setOnClickListener(clickListener);
            verifyCodeEdit = (EditText) loginLayout.findViewById(R.id.et_verify_code);
            messageView = (MessageView) loginLayout.findViewById(R.id.view_msg);

            partnerLayout = (LinearLayout) loginLayout.findViewById(R.id.ll_partner);
            partnerLayout.setVisibility(View.GONE);
            partnerArrowText = (TextView) loginLayout.findViewById(R.id.tv_ico_partner);
            partnerTypeGroup = (RadioGroup) loginLayout.findViewById(R.id.view_qiuck_login_radiogroup_viptype);
            partnerLoginLayout = (RelativeLayout) loginLayout.findViewById(R.id.rl_login_partner);
            partnerLoginLayout.setOnClickListener(clickListener);

            loginLayout.findViewById(R.id.tv_code_ico).setVisibility(View.GONE);
            checkCodeView = (CheckCodeView) loginLayout.findViewById(R.id.checkCodeView);
            checkCodeView.setBottomLineMargin(16);
            checkCodeView.setCheckCodeLeftMargin(0);

            // The countdown is bound to the verify code button and passed on to
            // LoginHelper.quickLogin.
            verifyCodeTimer = new CountdownHandler(verifyCodeButton, this);
            partnerTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The checked radio id is used as an index into partnerTypes, the list
                    // LoginHelper.quickLogin receives together with this group.
                    partnerId = partnerTypes.get(checkedId).getPartner_id();
                    group.check(checkedId);
                }
            });

            userMobileEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Editing the number drops any partner choice, so a partner picked for one
                    // number is not sent with another.
                    partnerId = 0;
                }
            });

            verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Focusing the code field asks for a code; requestVerifyCode skips the
                        // request when one was already sent for this number.
                        requestVerifyCode();
                    }
                }
            });
            verifyCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // canSubmit wants a four-character SMS code for guests, so each edit rechecks
                    // it.
                    submitButton.setEnabled(canSubmit());
                }
            });
        }

        couponsLayout = (RelativeLayout) findViewById(R.id.ll_coupons);
        couponsLayout.setOnClickListener(clickListener);
        unusedCouponsText = (TextView) findViewById(R.id.tv_coupons_unused);
        couponPriceText = (TextView) findViewById(R.id.tv_coupon_price);

        // The first call links its text to agreementCheckBox; the second passes null and links to
        // no checkbox.
        SpanClickable.applyClickableText(this, "", "服务条款说明", "我已阅读并接受", "", (TextView) findViewById(R.id.tv_tiaoyue), agreementCheckBox);
        SpanClickable.applyClickableText(this, "旅游须知", "国内旅游文明行为公约", "已阅读", "以及", knowTipText, null);

        upgradeContainer = (LinearLayout) findViewById(R.id.ll_upgrade_layout);
        upgradeTitleText = (TextView) findViewById(R.id.tv_upgrade);
        messageEdit = (EditText) findViewById(R.id.et_message);
        priceDetailView = (MyTextView) findViewById(R.id.tv_price_detail);
        priceDetailView.setOnClickListener(clickListener);

        if (activityId != 0) {
            // Orders tied to an activity cannot change the count, so order_count stays at what
            // loadProduct set.
            findViewById(R.id.rl_aas).setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: layout, listener, intent extras, then initViews, which needs all three;
        // then the contact is prefilled and only then do the requests start.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_package_order);

        clickListener = new ClickListener();
        setLeftButton(clickListener);

        activityId = getIntent().getLongExtra("activity_id", 0);

        long skuId = getIntent().getLongExtra("sku_id", 0);

        initViews();
        if (ApplicationWeekend.getMemberInfo() != null) {
            // Only empty fields are prefilled from member info, so text already in a field is
            // kept.
            if (StringUtils.isEmpty(userNameEdit.getText().toString())) {
                userNameEdit.setText(ApplicationWeekend.getMemberInfo().getName());
            }
            if (StringUtils.isEmpty(userMobileEdit.getText().toString())) {
                userMobileEdit.setText(ApplicationWeekend.getMemberInfo().getMobile());
            }
        }
        if (ApplicationWeekend.isLogin(context)) {
            loginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
        }

        // Stays off until a quote arrives and canSubmit passes.
        submitButton.setEnabled(false);
        // The two requests are independent; their responses can arrive in either order and neither
        // waits on the other.
        loadProduct(skuId);
        checkPurchase(skuId);
    }


    /**
     * Last list returned by the contact picker, passed back to it on the next pick.
     */
    private List<ContactsVo> contacts = new ArrayList<>();
    private LinearLayout loginLayout;
    private Button verifyCodeButton;
    private CountdownHandler verifyCodeTimer;
    /**
     * Set by the login callbacks and sent as the session parameter with the SMS code on a type 1
     * login.
     */
    private String sessionId;
    private EditText verifyCodeEdit;
    /**
     * Number for which the current code and partner state apply; onMobileChanged compares against
     * it and onNeedPartner sets it.
     */
    private String lastMobile;
    /**
     * Set from LoginHelper's onVerified callback; while true, requestVerifyCode does not ask again
     * until the number changes.
     */
    private boolean codeSending;

    /**
     * One instance dispatches all clicks by view id; a fresh Intent is built per click and only
     * the branches that launch a screen fill it.
     */
    class ClickListener implements View.OnClickListener {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.tv_price_detail:
                    if (priceResult == null) {
                        return;
                    } else {
                        int[] coords = new int[2];
                        // The popup is placed above the submit bar: y is the bar's window top
                        // minus the popup height. A bar at 1800 with a 600-high popup shows it at
                        // 1200.
                        submitLayout.getLocationInWindow(coords);
                        PriceDetailPopup priceDetailPopup = new PriceDetailPopup(context, priceResult.getDetails());
                        priceDetailPopup.setAnchor(new PriceDetailPopup.PriceDetailAnchor(context, priceDetailView));
                        int h = priceDetailPopup.getHeight();
                        priceDetailPopup.showAtLocation(submitLayout, Gravity.TOP, coords[0], coords[1] - h);
                    }
                    break;
                case R.id.tv_upgrade_ico:
                    // Tip icons carry the upgrade remarks in their tag, set in showUpgrades, and
                    // the text is shown in a bubble on that icon.
                    LTriangleWindow ltw = (LTriangleWindow) LayoutInflater.from(context).inflate(R.layout.popup_tour_order_tips, null);
                    ltw.setRoundColor(getResources().getColor(R.color.content_text_color));
                    ltw.setRadio(5);
                    ltw.setPad(10);
                    ((TextView) ltw.findViewById(R.id.tv_content)).setText(v.getTag().toString());
                    ltw.attachToAnchor(v);
                    break;
                case R.id.btn_get_verify_code:
                    requestVerifyCode();
                    break;
                case R.id.ll_coupons:
                    // 只有在价格出来后
                    if (productSku == null || priceResult == null) {
                        return;
                    }
                    // The coupon screen gets the available list, the current selection and a
                    // parameter snapshot; its answer comes back under request code 109.
                    intent.setClass(context, SelectCouponActivity.class);
                    intent.putExtra("coupon_list", (Serializable) availableCoupons);
                    intent.putExtra("select_coupon_list", (Serializable) selectedCoupons);
                    CouponParamsVo couponParams = buildCouponParams();
                    intent.putExtra("coupon_params", couponParams);
                    startActivityForResult(intent, 109);
                    break;
                case R.id.btn_contacts:
                    intent.setClass(context, SelectCommonInfoActivity.class);
                    // Contacts come back under request code 102 and fill the name and mobile
                    // fields.
                    intent.putExtra("type", 1);
                    intent.putExtra("title", "选择联系人");
                    intent.putExtra("contacts", (Serializable) contacts);
                    startActivityForResult(intent, 102);
                    break;
                case R.id.btn_right1:
                    // Opens the dialer with the configured service number rather than placing a
                    // call.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:".concat(AppConfig.servicePhone)));
                    CommonUtils.startDial(ProductPackageOrderActivity.this, intent);
                    break;
                case R.id.btn_left:
                    // Same exit dialog as the back key in onKeyDown.
                    DialogHelper.showExitConfirmDialog(ProductPackageOrderActivity.this);
                    break;
                case R.id.btn_submit:
                    // Checks run in this order and stop at the first failure: travel date unless a
                    // reservation product, item dates, screenings, name, mobile present, mobile
                    // valid. The travel date does not count for reservation products, which use
                    // the first salable date.
                    if (productSku.getIs_need_reserve() != 1 && !CommonUtils.isValidDate(sellDateButton.getText().toString())) {
                        ToastUtils.showToast(context, "请选择出游日期");
                        return;
                    }
                    // Holds only items needing their own date, as registered in
                    // showProductDetails.
                    for (Map.Entry<SkuDetail, Button> bs : detailDateButtons.entrySet()) {
                        if (bs.getKey().getIs_need_assign() == 1 && !CommonUtils.isValidDate(bs.getValue().getText().toString())) {
                            ToastUtils.showToast(context, "请选择'" + bs.getKey().getGoods_name() + "'日期");
                            return;
                        }
                    }
                    // Each screening item holds null here until a screening is picked, and goes
                    // back to null when its date changes.
                    if (selectedCircus.size() > 0) {
                        for (CircusDataResult c : selectedCircus.values()) {
                            if (c == null) {
                                ToastUtils.showToast(context, "请选择场次");
                                return;
                            }
                        }
                    }
                    if (StringUtils.isEmpty(userNameEdit.getText().toString())) {
                        ToastUtils.showToast(context, "请输入联系人姓名");
                        return;
                    }
                    if (StringUtils.isEmpty(userMobileEdit.getText().toString())) {
                        ToastUtils.showToast(context, "请输入联系人手机号");
                        return;
                    }
                    if (!PhoneUtils.isValidPhone(userMobileEdit.getText().toString())) {
                        ToastUtils.showToast(context, "请输入正确的手机号");
                        return;
                    }
                    // With member info the order goes out at once; otherwise requestLogin(1) runs
                    // and its success callback calls submitOrder.
                    if (ApplicationWeekend.getMemberInfo() != null) {
                        submitOrder();
                    } else { // 提交订单时，自动登陆
                        requestLogin(1);
                    }
                    break;
                case R.id.rl_login_partner: // 合作伙伴
                    // Toggles the partner list and flips its arrow icon to match.
                    if (partnerLayout.getVisibility() == View.GONE) {
                        partnerLayout.setVisibility(View.VISIBLE);
                        partnerArrowText.setText(getResources().getString(R.string.ico_arrows_up));
                    } else if (partnerLayout.getVisibility() == View.VISIBLE) {
                        partnerLayout.setVisibility(View.GONE);
                        partnerArrowText.setText(getResources().getString(R.string.ico_arrows_down));
                    }
                    break;
                case R.id.btn_sell_date:
                    if (productSku == null) {
                        return;
                    }
                    intent.setClass(context, SelectDateActivity.class);
                    // The current date text is passed so the picker can show it; the pick comes
                    // back under request code 100.
                    intent.putExtra("sku_id", productSku.getId());
                    intent.putExtra("current_date", sellDateButton.getText().toString());
                    startActivityForResult(intent, 100);
                    // Remembers which button gets the date when the picker returns.
                    pendingDateButton = sellDateButton;
                    break;
            }
        }
    }

    private void loadProduct(long id) {
        // Fetches the sku. Its success path fills every section and ends in the first price quote.
        final Request_Params params = new Request_Params(true);
        params.put("id", id);
        if (ApplicationWeekend.isLogin(this)) {
            // The session id is added only when logged in, and the same holds for the other
            // requests in this class.
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        {
            ApiClient.get(this, AppConfig.skuGetUrl, params, new JsonResponseHandler(this, true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    super.onSuccess(statusCode, headers, response);
                    RestResult<ProductSku> result = JsonHelper.fromJsonType(response, new TypeToken<RestResult<ProductSku>>() {
                    }.getType());
                    if (result == null) {
                        return;
                    }
                    if (result.isSucceed()) {
                        productSku = result.getData();
                        if (productSku != null) {
                            if (productSku.getMin_order_count() != null) {
                                // The minimum order count is both the start value and the lower
                                // bound of the stepper.
                                numberView.setNum(productSku.getMin_order_count());
                                numberView.setMinNum(productSku.getMin_order_count());
                            }
                            // Runs before the travel date is set, so detailDateButtons is already
                            // filled when that setText fires SellDateWatcher and the item dates
                            // get computed.
                            showProductDetails();

                            if (productSku.getIs_need_reserve() == 1) {
                                ((TextView) findViewById(R.id.tv_reserve_explain)).setText(productSku.getReserve_explain() == null ? "" : productSku.getReserve_explain());
                                findViewById(R.id.ll_advance).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_ticket_date).setVisibility(View.GONE);
                                findViewById(R.id.ll_ticket_date_line).setVisibility(View.GONE);
                            } else {
                                // A select_date extra wins over the sku's first salable date.
                                if (TextUtils.isEmpty(getIntent().getStringExtra("select_date"))) {
                                    String date = CommonUtils.formatDate(productSku.getFirst_salable_date(), "yyyy-MM-dd");
                                    sellDateButton.setText(date);
                                } else {
                                    sellDateButton.setText(getIntent().getStringExtra("select_date"));
                                }
                            }

                            // Insurance and upgrade rows exist before refreshOrderPrice, so the
                            // first quote includes their default counts.
                            showInsurances(productSku.getInsurances());
                            showUpgrades(productSku.getAdditems());

                            refreshOrderPrice();
                        }
                    } else {
                        ToastUtils.showToast(context, result.getRet_msg());
                    }
                }
            });
        }
    }

    private void checkPurchase(long id) {
        // Asks whether this user may book the sku and shows a dialog for two refusal codes.
        // Anything else, including a failed request, changes nothing.
        Request_Params params = new Request_Params(false);
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        params.put("sku_id", id);
        ApiClient.get(context, AppConfig.skuPurchaseUrl, params, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                RestResult<SkuPurchaseResponse> result = JsonHelper.fromJsonType(response, new TypeToken<RestResult<SkuPurchaseResponse>>() {
                }.getType());
                // Only a response with ret_flag 1 is looked at.
                if (result != null && result.getRet_flag() == 1) {
                    SkuPurchaseResponse skuPurchaseResponse = result.getData();
                    // The real name case needs both a non-salable sku and that error code; a guest
                    // gets no dialog for it here.
                    if (!skuPurchaseResponse.isSalable() && skuPurchaseResponse.getError_code() != null && skuPurchaseResponse.getError_code().equals("BIZ_ERR_BOOKING_NOT_REALNAME")) {// 需实名认证
                        if (ApplicationWeekend.isLogin(context)) {
                            // 已登陆情况下
                            MemberInfoMode memberInfoMode = ApplicationWeekend.getMemberInfo();
                            // real_state 0 only shows a message. Any other state offers the verify
                            // screen, with a different prompt for -50.
                            if (memberInfoMode.getReal_state() != null && memberInfoMode.getReal_state() == 0) {
                                String tip = "该产品须实名认证后方可预订\n认证审核中";
                                DialogHelper.showMessageDialog(ProductPackageOrderActivity.this, tip);
                            } else {
                                String tip = "该产品须实名认证后方可预订\n立即验证?";
                                if (memberInfoMode.getReal_state() != null && memberInfoMode.getReal_state() == -50) {
                                    tip = "该产品须实名认证后方可预订\n审核不通过，请重新认证";
                                }
                                Intent i = new Intent(ProductPackageOrderActivity.this, MemberRealnameVerifyActivity.class);
                                DialogHelper.showMessageDialogWithIntent(ProductPackageOrderActivity.this, tip, i);
                            }
                        }
                    } else if (skuPurchaseResponse.getError_code() != null && skuPurchaseResponse.getError_code().equals("BIZ_ERR_BOOKING_RESTRICT_USER_TYPE")) {  // 限制会员
                        DialogHelper.showJoinVipDialog(ProductPackageOrderActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    // 展示套餐内产品
    @SuppressLint("InflateParams")
    private void showProductDetails() {
        // Fills the header, then inflates one row per package item and one per virtual item into
        // packageProductContainer.
        packageNameText.setText(productSku.getSku_name() == null ? "" : productSku.getSku_name());
        salePriceText.setText(productSku.getSale_price() == null ? "" : productSku.getSale_price().toString());

        // Example: 2 adults and 1 child give "（本套餐每份适用2成人1儿童）"; a zero count drops its part, and
        // both zero clear the text.
        int adult = productSku.getUsable_adult_count();
        int child = productSku.getUsable_child_count();

        if (adult == 0 && child == 0) {
            adultChildNumText.setText("");
        } else {
            adultChildNumText.setText("（本套餐每份适用" + (adult > 0 ? adult + "成人" : "") + (child > 0 ? child + "儿童" : "") + "）");
        }

        skuDetails = productSku.getDetails();
        // The null check sits in the loop condition, so a missing detail list adds no rows.
        for (int i = 0; skuDetails != null && i < skuDetails.size(); i++) {
            final SkuDetail detail = skuDetails.get(i);
            // Inflated with no parent, so the container's default layout params apply when it is
            // added.
            View detailView = LayoutInflater.from(context).inflate(R.layout.package_product_order_view, null);
            LinearLayout ll_show = (LinearLayout) detailView.findViewById(R.id.ll_show);

            TextView productNameText = (TextView) detailView.findViewById(R.id.tv_product_name);
            MyTextView typeIco = (MyTextView) detailView.findViewById(R.id.mtv_tag);
            TextView dateText = (TextView) detailView.findViewById(R.id.tv_date);
            final Button dateButton = (Button) detailView.findViewById(R.id.btn_select_date);
            setRightDrawable(R.string.ico_arrows_right, dateButton, 16, R.color.green);


            Button select_show_num = (Button) detailView.findViewById(R.id.btn_select_show_num);
            setRightDrawable(R.string.ico_arrows_right, select_show_num, 16, R.color.green);

            // Hotel rows are inserted at index 0 and others are appended, so hotels come first and
            // several hotels end up in reverse order.
            if ("hotel".equals(detail.getBase_type())) { // 住宿展示
                ll_show.setVisibility(View.GONE);
                productNameText.setText(detail.getGoods_name());
                dateButton.setText("选择入住日期");
                typeIco.setText(getResources().getString(R.string.ico_building));
                if (productSku.getIs_need_reserve() == 1) {
                    detailView.findViewById(R.id.ll_date).setVisibility(View.GONE);
                } else {
                    dateText.setVisibility(View.VISIBLE);
                }
                packageProductContainer.addView(detailView, 0);
            } else {
                ll_show.setVisibility(View.GONE);
                if (productSku.getIs_need_reserve() == 1) {
                    detailView.findViewById(R.id.ll_date).setVisibility(View.GONE);
                } else {
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText("游玩日期");
                }
                productNameText.setText(detail.getGoods_name());
                dateButton.setText("选择游玩日期");
                // Screening items show the screening row and get a null entry in selectedCircus,
                // which makes the submit check require a pick.
                if (detail.getIs_screening() == 1) {
                    ll_show.setVisibility(View.VISIBLE);
                    dateButton.addTextChangedListener(new SimpleTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            // A new date voids the chosen screening, since screenings are loaded
                            // per date.
                            selectedCircus.put(detail.getId(), null);
                            select_show_num.setText("选择场次");
                        }
                    });
                    // The cache is created on the first screening item and shared by all of them.
                    if (circusResultsByDate == null) {
                        circusResultsByDate = new HashMap<>();
                    }
                    selectedCircus.put(detail.getId(), null);
                    select_show_num.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 查看当日场次信息
                            List<CircusDataResult> screenings = circusResultsByDate.get(detail.getId() + "_" + dateButton.getText().toString());
                            // The cache key is the item id, an underscore and the date text: item
                            // 42 with date text D uses "42_D". A miss loads from the server; a hit
                            // opens the picker directly.
                            if (screenings == null || screenings.size() == 0) {
                                loadCircusList(detail, select_show_num, dateButton);
                            } else {
                                showCircusPicker(detail.getId(), screenings, select_show_num);
                            }
                        }
                    });
                }
                typeIco.setText(CommonUtils.getCategoryIcon(getResources(), detail.getBase_type()));
                packageProductContainer.addView(detailView);
            }

            // Only non-reservation skus with items that need their own date show a date button and
            // register it in detailDateButtons; submitOrder gives every other item the first
            // salable date.
            if (productSku.getIs_need_reserve() != 1 && detail.getIs_need_assign() == 1) {
                dateButton.setVisibility(View.VISIBLE);
                dateText.setVisibility(View.VISIBLE);
                detailDateButtons.put(detail, dateButton);
            } else {
                dateButton.setVisibility(View.GONE);
                dateText.setVisibility(View.GONE);
            }
            // Each date button gets its listener, even a hidden one.
            dateButton.setOnClickListener(new MClickListener(dateButton));
        }

        List<SkuVirtual> virtuals = productSku.getVirtuals();
        LinearLayout.LayoutParams params = null;
        // Divider params are built only when there are two or more virtual items, which is also
        // the only case where a divider is added below.
        if (virtuals.size() > 1) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(this, 0.5f));
            params.leftMargin = CommonUtils.dpToPx(this, 16);
            params.rightMargin = CommonUtils.dpToPx(this, 16);
        }
        for (int i = 0; i < virtuals.size(); i++) {
            SkuVirtual v = virtuals.get(i);
            View virtual = LayoutInflater.from(context).inflate(R.layout.view_virtuals_in_order, null);
            MyTextView typeIco = (MyTextView) virtual.findViewById(R.id.mtv_tag);
            TextView name = (TextView) virtual.findViewById(R.id.tv_name);
            TextView dateText = (TextView) virtual.findViewById(R.id.tv_date);

            // Only the first virtual row shows the reminder label.
            if (i == 0) {
                virtual.findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
            }
            dateText.setText(v.getUse_time() == null ? "" : v.getUse_time());
            name.setText(v.getItem_name() == null ? "" : v.getItem_name());
            String icon = CommonUtils.getCategoryIcon(getResources(), v.getBase_type());
            // A missing category icon falls back to a placeholder set invisible, so its space is
            // kept and names stay aligned.
            if (TextUtils.isEmpty(icon)) {
                typeIco.setText(getResources().getString(R.string.ico_scenery));
                typeIco.setVisibility(View.INVISIBLE);
            } else {
                typeIco.setText(icon);
            }
            packageProductContainer.addView(virtual);
            // Dividers go between rows only: three virtual items get two.
            if (i < virtuals.size() - 1) {
                View line = new View(this);
                line.setBackgroundResource(R.color.content_input_hint);
                line.setLayoutParams(params);
                packageProductContainer.addView(line);
            }
        }
    }

    /**
     * Reused container for the insurance rows, cleared on each showInsurances call.
     */
    private LinearLayout insuranceListLayout;
    /**
     * Maps each insurance to the text view holding its count; price and order requests send that
     * text as the insurance count.
     */
    private Map<Insurance, TextView> insuranceCountViews = new HashMap<>();
    /**
     * Ticked insurances in the order they were ticked, which is the index order of the insurances
     * parameters.
     */
    List<Insurance> selectedInsurances;
    private View insuranceView;

    private void showInsurances(List<Insurance> insurances) {
        // A null or empty list hides the section. Otherwise the map, the selection and the rows
        // are all rebuilt, so no earlier insurance stays selected.
        insuranceView = findViewById(R.id.v_insurance);
        if (insurances == null || insurances.size() == 0) {
            insuranceView.setVisibility(View.GONE);
        } else {
            if (insuranceView.getVisibility() == View.GONE) {
                insuranceView.setVisibility(View.VISIBLE);
            }
            insuranceCountViews.clear();
            if (selectedInsurances == null) {
                selectedInsurances = new ArrayList<>();
            } else {
                selectedInsurances.clear();
            }

            insuranceListLayout = (LinearLayout) insuranceView.findViewById(R.id.ll_insurances);
            insuranceListLayout.removeAllViews();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(this, 0.5f));
            // One params object is shared by every divider in the loop.
            final RelativeLayout.LayoutParams finalParams = params;
            for (int i = 0; i < insurances.size(); i++) {
                final Insurance insurance = insurances.get(i);
                // 添加保险  一保险一布局
                RelativeLayout insuranceLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_insurance_in_order, insuranceListLayout, false);
                TextView nameText = (TextView) insuranceLayout.findViewById(R.id.tv_name);
                TextView priceText = (TextView) insuranceLayout.findViewById(R.id.tv_price);
                final TextView countText = (TextView) insuranceLayout.findViewById(R.id.tv_aas_count);
                MyCheckBox checkBox = (MyCheckBox) insuranceLayout.findViewById(R.id.rb_check);
                // count_mode 1 lets the user set the count with a stepper from 1 up. The count
                // view stays as the value source: the text sets the stepper, and the stepper
                // writes back to the text.
                if (insurance.getCount_mode() == 1) {
                    insuranceLayout.findViewById(R.id.ll_count).setVisibility(View.GONE);
                    final AddAndSubView insuranceNumView = (AddAndSubView) insuranceLayout.findViewById(R.id.aas_insurance_num);
                    insuranceNumView.setVisibility(View.VISIBLE);
                    insuranceNumView.setButtonText(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
                    insuranceNumView.setMinNum(1);
                    insuranceNumView.setNum(1);
                    countText.addTextChangedListener(new SimpleTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            super.afterTextChanged(s);
                            // Parses the text, so it relies on the count text holding digits,
                            // which holds for the values set here.
                            insuranceNumView.setNum(Integer.parseInt(countText.getText().toString()));
                        }
                    });
                    insuranceNumView.setButtonClickInterface(new AddAndSubView.ButtonClickCallback() {
                        @Override
                        public void onNumClick(int num, boolean isAdd) {
                            countText.setText(String.valueOf(num));
                            // Only the commit event (the clicks have settled, see
                            // AddAndSubView) on a ticked insurance re-quotes the price, for a
                            // decrease as for an increase.
                            if (isAdd && checkBox.isChecked()) {
                                refreshOrderPrice();
                            }
                        }
                    });
                }
                // A missing price hides the currency mark and leaves the price blank but keeps its
                // space.
                nameText.setText(insurance.getName() == null ? "" : insurance.getName());
                if (insurance.getSale_price() == null) {
                    insuranceLayout.findViewById(R.id.tv_dollar).setVisibility(View.GONE);
                    priceText.setVisibility(View.INVISIBLE);
                } else {
                    priceText.setText(CommonUtils.formatDecimal(insurance.getSale_price().toString()));
                }

                insuranceListLayout.addView(insuranceLayout);
                if (i < insurances.size() - 1) { // 非最后一个添加分割线
                    View view = new View(this);
                    view.setLayoutParams(finalParams);
                    view.setBackgroundResource(R.color.content_input_hint);
                    insuranceListLayout.addView(view);
                }
                // Every insurance is registered, ticked or not, so AddCountListener can update its
                // count.
                insuranceCountViews.put(insurance, countText);

                if (insurance.getCount_mode() == 1) {
                    // Other modes derive their count from the package count and the sku's adult
                    // and child counts; AddCountListener recomputes it when the package count
                    // changes.
                    countText.setText("1");
                } else {
                    countText.setText("" + insurance.getOrderCount(numberView.getNum(), productSku.getUsable_adult_count(), productSku.getUsable_child_count()));
                }
                checkBox.setOnCheckedChangeListener(checkBox.new CheckedChangeHandler() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        super.onCheckedChanged(buttonView, isChecked);
                        // The list changes before the re-quote, so the new request already
                        // includes or drops this insurance.
                        if (isChecked) {
                            selectedInsurances.add(insurance);
                        } else {
                            selectedInsurances.remove(insurance);
                        }
                        refreshOrderPrice();
                    }
                });
                insuranceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row outside the checkbox opens the insurance details.
                        CommonUtils.openInsuranceDetail(context, insurance);
                    }
                });
            }
        }
    }


    // 标准升级
    @SuppressLint("InflateParams")
    private void showUpgrades(List<AddItem> upgrades) {
        // With no upgrades only the title is hidden and the method returns before the container is
        // cleared.
        if (upgrades == null || upgrades.size() == 0) {
            upgradeTitleText.setVisibility(View.GONE);
            return;
        }
        upgradeContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; upgrades != null && i < upgrades.size(); i++) {
            AddItem upgrade = upgrades.get(i);
            // Entries without a price are skipped and get no row or listener.
            if (upgrade == null || upgrade.getItem_price() == null) {
                continue;
            }
            View upgradeView = inflater.inflate(R.layout.item_tour_upgrade, null);
            TextView name = (TextView) upgradeView.findViewById(R.id.tv_upgrade_name);
            AddAndSubView aas = (AddAndSubView) upgradeView.findViewById(R.id.aas_upgrade_num);
            aas.setButtonText(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
            TextView p = (TextView) upgradeView.findViewById(R.id.tv_upgrade_price);

            name.setText(upgrade.getItem_name() == null ? "" : upgrade.getItem_name());
            aas.setTag(upgrade.getId());
            // count_mode 1 is user-set: required upgrades start at 1 with minimum 1, optional ones
            // at 0 with minimum 0. Other modes are locked and derived from the package count.
            if (upgrade.getCount_mode() == 1) {
                if (upgrade.getIs_required() == 1) {
                    aas.setNum(1);
                    aas.setMinNum(1);
                } else {
                    aas.setNum(0);
                    aas.setMinNum(0);
                }
            } else {
                aas.setCanByUser(false);
                aas.setNum(upgrade.getOrderCount(numberView.getNum(), productSku.getUsable_adult_count(), productSku.getUsable_child_count()));
            }
            // The listener's constructor registers this view and upgrade in upgradeItemsByView.
            aas.setButtonClickInterface(new AddItemListener(aas, upgrade));
            MyTextView tip = (MyTextView) upgradeView.findViewById(R.id.tv_upgrade_ico);
            // Only upgrades with remarks show the tip icon; the remarks travel in its tag for
            // ClickListener.
            if (!TextUtils.isEmpty(upgrade.getRemarks())) {
                tip.setVisibility(View.VISIBLE);
                tip.setTag(upgrade.getRemarks());
                tip.setOnClickListener(clickListener);
            } else {
                tip.setVisibility(View.GONE);
            }
            p.setText(upgrade.getItem_price().toString());
            // 最后一条 隐藏下划线
            if (i == upgrades.size() - 1) {
                upgradeView.findViewById(R.id.v_upgrade_line).setVisibility(View.GONE);
            }
            upgradeContainer.addView(upgradeView);
        }
    }

    // 点击展示日历
    private Button pendingDateButton;
    @SuppressLint("UseSparseArrays")
    private Map<Long, CircusDataResult> selectedCircus = new HashMap<>();
    /**
     * Item to its own date button, filled only for items needing their own date; SellDateWatcher
     * refills these and submitOrder reads them.
     */
    private Map<SkuDetail, Button> detailDateButtons = new HashMap<>();

    private List<PriceListResult> buildPriceList(SkuDetail detail) {
        // Lists the dates an item may use for the current travel date, each marked salable. An
        // invalid or unparsable travel date gives an empty list.
        String sellDate = sellDateButton.getText().toString();
        List<PriceListResult> priceList = new ArrayList<>();
        if (!CommonUtils.isValidDate(sellDate)) {
            return priceList;
        }
        Calendar startCalendar = CommonUtils.parseCalendar(sellDate);
        if (startCalendar == null) {
            return priceList;
        }
        // Today with its time cut off, since formatting to a date and parsing back drops the time
        // of day.
        Calendar minStart = CommonUtils.parseCalendar(CommonUtils.formatCalendarDate(Calendar.getInstance()));
        Calendar maxEnd = null;

        // 可用日期范围
        Date useStartDate = detail.getUse_start_date();
        Date useEndDate = detail.getUse_end_date();
        // Only when both use dates exist: the start moves up to the use start if that is later,
        // and the end becomes the use end.
        if (useStartDate != null && useEndDate != null) {
            if (useStartDate.after(minStart.getTime())) {
                minStart = Calendar.getInstance();
                minStart.setTime(useStartDate);
            }
            maxEnd = Calendar.getInstance();
            maxEnd.setTime(useEndDate);
        }
        // 可用天数 设置的时间段指游玩日期
        Integer sku_use_start_days = detail.getUse_start_days();
        Integer sku_use_end_days = detail.getUse_end_days();
        // Missing offsets count as 0, so by default only the travel date itself is left.
        if (sku_use_start_days == null) sku_use_start_days = 0;
        if (sku_use_end_days == null) sku_use_end_days = 0;
        Calendar startCalendar1 = Calendar.getInstance();
        Calendar endCalendar1 = Calendar.getInstance();
        startCalendar1.setTime(startCalendar.getTime());
        endCalendar1.setTime(startCalendar.getTime());
        // The offset window runs from travel date plus start days to travel date plus end days,
        // and it narrows both bounds.
        startCalendar1.add(Calendar.DATE, sku_use_start_days);
        endCalendar1.add(Calendar.DATE, sku_use_end_days);
        if (minStart.before(startCalendar1)) {
            minStart = startCalendar1;
        }
        if (maxEnd == null || maxEnd.after(endCalendar1)) {
            maxEnd = endCalendar1;
        }

        Integer sold_valid_days = detail.getSold_valid_days();
        // sold_valid_days limits how far past now an item can be used, and it also lifts the start
        // to today. Example: 30 caps the end at now plus 30 days.
        if (sold_valid_days != null) {
            Calendar today = CommonUtils.parseCalendar(CommonUtils.formatCalendarDate(Calendar.getInstance()));
            Calendar _maxEnd = Calendar.getInstance();
            _maxEnd.add(Calendar.DATE, sold_valid_days);
            if (minStart.before(today)) {
                minStart = today;
            }
            if (maxEnd == null || maxEnd.after(_maxEnd)) {
                maxEnd = _maxEnd;
            }
        }

        // An empty range, with the end before the start, gives an empty list.
        if (maxEnd == null || maxEnd.before(minStart)) {
            return priceList;
        }
        Logger.logError("end: " + maxEnd.getTimeInMillis() + " " + CommonUtils.formatCalendarDate(maxEnd) + " start: " + minStart.getTimeInMillis() + " " + CommonUtils.formatCalendarDate(minStart));
        long diff = maxEnd.getTimeInMillis() - minStart.getTimeInMillis();
        // Whole days between the bounds, plus one to include both ends: a start day S and an end
        // day S+2 give 3 days.
        int day = (int) (diff / (1000 * 60 * 60 * 24) + 1);
        Logger.logError("day: " + day);

        // 解析不可用时间
        String unusableDate = detail.getUnusable_date();

        // A day is skipped when its yyyy-MM-dd text appears anywhere in unusable_date, a plain
        // substring test.
        for (int i = 0; i < day; i++) {
            // 跳过不可用日期
            if (unusableDate == null || !unusableDate.contains(CommonUtils.formatDate(minStart.getTime(), "yyyy-MM-dd"))) {
                PriceListResult result = new PriceListResult();
                result.setSalable(true);
                result.setDate(minStart.getTime());
                priceList.add(result);
            }
            minStart.add(Calendar.DAY_OF_MONTH, 1);
        }

        return priceList;
    }

    /**
     * Screenings per item id and date text, created when the first screening item is shown.
     */
    private Map<String, List<CircusDataResult>> circusResultsByDate;

    // 演出类型的展示
    private void loadCircusList(final SkuDetail detail, final Button circusButton, final Button dateButton) {
        // The date is read from this item's button and kept in a final local, so the result is
        // cached under the date asked for even if the button changes meanwhile.
        final String date = dateButton.getText().toString();
        if (!CommonUtils.isValidDate(date)) {
            ToastUtils.showToast(context, "请选择入园时间");
            return;
        }
        Request_Params params = new Request_Params(true);
        params.put("sku_detail_id", detail.getId());
        params.put("date", date);

        ApiClient.get(this, AppConfig.screeningListUrl, params, new JsonResponseHandler((Activity) context, true) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                RestResult<List<CircusDataResult>> result = JsonHelper.fromJsonType(response, new TypeToken<RestResult<List<CircusDataResult>>>() {
                }.getType());
                // A null result gets a fixed message; a failed result shows the server message.
                if (result == null || !result.isSucceed()) {
                    ToastUtils.showToast(context, result == null ? "获取场次信息失败，请稍后重试" : result.getRet_msg());
                    return;
                }

                List<CircusDataResult> circus = result.getData();
                if (circus == null || circus.size() == 0) {
                    ToastUtils.showToast(context, "无场次可选择，请选择其它日期");
                    return;
                }
                // Cached only when non-empty, so an empty day is asked again on the next tap.
                circusResultsByDate.put(detail.getId() + "_" + date, circus);
                showCircusPicker(detail.getId(), circus, circusButton);
                return;
            }
        });
    }

    // 弹出场次选择
    private void showCircusPicker(long skuId, List<CircusDataResult> circus, Button circusButton) {
        // The current pick for this item is passed in so the picker can mark it.
        CircusPickerPopup circusPopup = new CircusPickerPopup(context, circus, new CircusSelectListener(skuId, circusButton), selectedCircus.get(skuId));
        circusPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming applied after the popup is shown.
                CommonUtils.setWindowAlpha(context, 1f);
            }
        });
        circusPopup.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        // Dims the window to 0.75 while the picker is open.
        CommonUtils.setWindowAlpha(context, 0.75f);
    }

    /**
     * Writes a picked screening back to its item and its button.
     */
    class CircusSelectListener implements CircusPickerPopup.CircusSelectCallback {

        private Button circusButton;
        /**
         * Holds the key passed in by showCircusPicker, which is the item id that the date watcher
         * and submitOrder also use.
         */
        private long circusId;

        public CircusSelectListener(long circusId, Button circusButton) {
            this.circusButton = circusButton;
            this.circusId = circusId;
        }

        @SuppressLint("UseSparseArrays")
        @Override
        public void onCircusSelected(String showTime, CircusDataResult result) {
            circusButton.setTextColor(Color.parseColor("#5EB462"));
            circusButton.setText(showTime);
            // Overwrites the null placeholder, which clears the submit check's screening
            // requirement for this item.
            selectedCircus.put(circusId, result);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by request code: 100 dates, 102 contacts, 106 agreement, 109
        // coupons.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100: // 从选择日期返回
                if (resultCode == RESULT_OK && data != null) {
                    PriceListResult sp = (PriceListResult) data.getSerializableExtra("date");
                    // Only the first 10 characters of the tour date are used, the yyyy-MM-dd part.
                    String date = sp.getTour_date().substring(0, 10);
                    if (date != null) {
                        if (pendingDateButton != null) {
                            pendingDateButton.setText(date);
                            // Only the main travel date re-quotes; item dates are not sent to the
                            // price request.
                            if (pendingDateButton == sellDateButton) {
                                refreshOrderPrice();
                            }
                        }
                    }
                }
                break;
            case 102: // 从选择联系人返回
                if (resultCode == RESULT_OK && data != null) {
                    contacts.clear();
                    List<ContactsVo> contactsVos = (List<ContactsVo>) data.getSerializableExtra("contacts");
                    contacts.addAll(contactsVos);
                    if (contactsVos != null) {
                        // The first returned contact fills the name and mobile fields; the whole
                        // list is kept for the next pick.
                        ContactsVo vo = contactsVos.get(0);
                        userNameEdit.setText(vo.getName());
                        userMobileEdit.setText(vo.getMobile());
                    }
                }
                break;
            case 106: // 协议
                if (resultCode == RESULT_OK && data != null) {
                    boolean sure = data.getBooleanExtra("check_state", false);
                    // The returned check_state sets the agreement box, and its listener then
                    // rechecks canSubmit.
                    agreementCheckBox.setChecked(sure);
                }
                break;
            case 109: // 从优惠券选择返回
                if (resultCode == RESULT_OK) {
                    List<OrderPriceResult.Coupon> coupons = (List<OrderPriceResult.Coupon>) data.getSerializableExtra("select_coupon");
                    selectedCoupons.clear();
                    // The returned list replaces the selection before the re-quote sends it.
                    selectedCoupons.addAll(coupons);
                    refreshOrderPrice();
                }
                break;
        }
    }

    // 计算订单价格
    final void refreshOrderPrice() {
        // Posts the current selections for a price quote. It needs a loaded sku and, except for
        // reservation products, a valid travel date.
        if (productSku == null) {
            return;
        }
        String sellDate = sellDateButton.getText().toString();
        if (productSku.getIs_need_reserve() != 1 && !CommonUtils.isValidDate(sellDate)) {
            return;
        }
        final Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        // A fresh random nonce goes with each request.
        params.put("nonce_str", UUID.randomUUID());
        params.put("sku_id", productSku.getId());
        params.put("order_count", numberView.getNum());

        if (coinCheckBox.isChecked() && coinPromotion != null) {
            // The coin amount sent is the text shown, which the last quote set to the usable
            // coins.
            params.put("coins[0].amount", coinText.getText().toString());
            params.put("coins[0].rule_id", coinPromotion.getId());
        }

        // Promotions come from the previous quote, so the first request sends none. Only those
        // matching and of types other than 1 and 2 go out, indexed from 0 without gaps.
        int index = 0;
        if (priceResult != null) {
            for (int i = 0; i < priceResult.getPromotions().size(); i++) {
                OrderPriceResult.Promotion menu = priceResult.getPromotions().get(i);
                if (menu.getType() != 1 && menu.getType() != 2) {
                    if (menu.isMatch()) {
                        params.put("promotions[" + index + "].rule_id", menu.getId());
                        index++;
                    }
                }
            }
        }

        if (selectedCoupons.size() > 0 && couponPromotion != null) {
            for (int i = 0; i < selectedCoupons.size(); i++) {
                // Every selected coupon is sent with the same coupon promotion rule id.
                params.put("coupons[" + i + "].rule_id", couponPromotion.getId());
                params.put("coupons[" + i + "].coupon_id", selectedCoupons.get(i).getId());
            }
        }

        index = 0;
        for (int i = 0; selectedInsurances != null && i < selectedInsurances.size(); i++) {
            Insurance insurance = selectedInsurances.get(i);
            params.put("insurances[" + index + "].id", insurance.getId());
            // The count is the insurance's count text, kept up to date by its stepper or by
            // AddCountListener.
            params.put("insurances[" + index + "].count", insuranceCountViews.get(insurance).getText().toString());
            index++;
        }

        index = 0;
        // HashMap order decides the add_items indexes, not screen order; only counts above zero
        // are sent, indexed without gaps.
        for (AddAndSubView view : upgradeItemsByView.keySet()) {
            AddItem upgradeItem = upgradeItemsByView.get(view);
            if (view.getNum() > 0 && upgradeItem != null) {
                params.put("add_items[" + index + "].buy_count", view.getNum());
                params.put("add_items[" + index + "].item_id", upgradeItem.getId());
                index++;
            }
        }


        if (productSku.getIs_need_reserve() != 1) {
            params.put("tour_date", sellDate);
        } else {
            params.put("tour_date", CommonUtils.formatDate(productSku.getFirst_salable_date(), "yyyy-MM-dd"));
        }

        if (activityId > 0) {
            params.put("activity_id", activityId);
        }

        // Each response overwrites priceResult, so the screen shows whichever response arrives
        // last.
        ApiClient.post(this, AppConfig.orderPriceUrl, params, new JsonResponseHandler(this, false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                RestResult<OrderPriceResult> result = JsonHelper.fromJsonType(response, new TypeToken<RestResult<OrderPriceResult>>() {
                }.getType());
                if (result == null) {
                    return;
                }
                if (result.isFailed()) {
                    ToastUtils.showToast(context, result.getRet_msg());
                } else if (result.isSucceed()) {
                    // A success with null data leaves the shown prices as they were but still
                    // rechecks canSubmit.
                    priceResult = result.getData();
                    if (priceResult != null) {
                        salePriceText.setText(priceResult.getSale_price() == null ? "" : priceResult.getSale_price().toString());
                        BigDecimal total = priceResult.getTotal_price();
                        BigDecimal pay = priceResult.getPay_price();
                        // Missing totals show as "0".
                        payPriceText.setText(pay == null ? "0" : pay.toString());
                        totalPriceText.setText(total == null ? "0" : total.toString());

                        // The coin row is hidden first, so it stays hidden when the quote has no
                        // coin promotion.
                        coinLayout.setVisibility(View.GONE);
                        findViewById(R.id.v_line).setVisibility(View.GONE);
                        for (OrderPriceResult.Promotion p : priceResult.getPromotions()) {
                            if (p.getType() == 2) {  // 旅币
                                coinPromotion = p;
                                // Usable coins are the smaller of balance and limit: 500 usable
                                // with a limit of 200 shows 200.
                                int usable = Math.min(p.getUsable_coin(), p.getCoin_limit());
                                if (usable > 0) {
                                    coinLayout.setVisibility(View.VISIBLE);
                                    findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                                    coinText.setText(String.valueOf(usable));
                                } else {
                                    coinLayout.setVisibility(View.GONE);
                                    findViewById(R.id.v_line).setVisibility(View.GONE);
                                }
                            } else if (p.getType() == 1) { // 优惠券
                                couponPromotion = p;
                                availableCoupons.clear();
                                if (p.getCoupons().size() > 0) {
                                    availableCoupons.addAll(p.getCoupons());
                                }

                                // Only the first selected coupon is matched by id against the new
                                // list. A match shows its amount; no match clears the selection
                                // and shows the count of available coupons instead.
                                if (selectedCoupons.size() > 0) {
                                    OrderPriceResult.Coupon selectedCoupon = selectedCoupons.get(0);
                                    // 刷新后，看下现有选中的优惠券在不在新列表中
                                    boolean found = false;
                                    for (OrderPriceResult.Coupon coupon : p.getCoupons()) {
                                        if (coupon.getId() == selectedCoupon.getId()) {
                                            unusedCouponsText.setText(String.format(getResources().getString(R.string.coupon_amount), String.valueOf(selectedCoupons.get(0).getAmount())));
                                            couponPriceText.setText(getResources().getString(R.string.renminbi) + " -" + selectedCoupon.getAmount().toString());
                                            // 该优惠券 选中了
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        // 新的优惠券中没找到之前的优惠券
                                        selectedCoupons.clear();
                                        if (availableCoupons.size() > 0) {
                                            unusedCouponsText.setText(String.format(getResources().getString(R.string.coupons_unused), String.valueOf(availableCoupons.size())));
                                        }
                                        couponPriceText.setText("");
                                    }
                                } else {
                                    if (availableCoupons.size() > 0) {
                                        unusedCouponsText.setText(String.format(getResources().getString(R.string.coupons_unused), String.valueOf(availableCoupons.size())));
                                    }
                                    couponPriceText.setText("");
                                }
                            }
                        }
                    }
                    // Rechecked after every successful quote, since a quote is one of canSubmit's
                    // conditions.
                    submitButton.setEnabled(canSubmit());
                }
            }
        });
    }


    // 出游日期变化时重置各产品日期
    class SellDateWatcher extends SimpleTextWatcher {

        /**
         * For each registered item it resets the label, computes the allowed dates, stores them in
         * the tag for MClickListener and preselects the first one. Setting a screening item's date
         * this way also resets its screening through that button's own watcher.
         */
        @Override
        public void afterTextChanged(Editable s) {
            for (Map.Entry<SkuDetail, Button> entry : detailDateButtons.entrySet()) {
                if ("hotel".equals(entry.getKey().getBase_type())) {
                    entry.getValue().setText("选择入住日期");
                } else {
                    entry.getValue().setText("选择游玩日期");
                }
                SkuDetail detail = entry.getKey();
                Button btn = entry.getValue();
                List<PriceListResult> tourDates = buildPriceList(detail);
                btn.setTag(tourDates);
                if (tourDates != null && tourDates.size() > 0) {
                    // An empty list leaves the placeholder label, which fails the date check in
                    // the submit handler.
                    btn.setText(tourDates.get(0).getTour_date().substring(0, 10));
                }
            }
        }
    }

    /**
     * Opens the date picker for one item's own date button.
     */
    class MClickListener implements View.OnClickListener {

        private Button dateButton;

        public MClickListener(Button b) {
            this.dateButton = b;
        }

        @Override
        public void onClick(View v) {
            // Item dates are derived from the travel date, so a valid one is required first.
            if (!CommonUtils.isValidDate(sellDateButton.getText().toString())) {
                ToastUtils.showToast(context, "请选择出游日期");
                return;
            }

            // The list comes from the tag SellDateWatcher set; the result returns under request
            // code 100 and only sets this button's text.
            List<PriceListResult> tourDates = (List<PriceListResult>) dateButton.getTag();
            Intent intent = new Intent();
            intent.setClass(context, SelectDateActivity.class);
            intent.putExtra("date_list", (Serializable) tourDates);
            startActivityForResult(intent, 100);
            pendingDateButton = dateButton;
        }
    }

    // 升级添加点击
    class AddItemListener implements AddAndSubView.ButtonClickCallback {

        /**
         * Registration happens here as a side effect of creating the listener, once per upgrade
         * row shown.
         */
        public AddItemListener(AddAndSubView addAndSubView, AddItem addItem) {
            upgradeItemsByView.put(addAndSubView, addItem);
        }

        @Override
        public void onNumClick(int num, boolean add) {
            // Only the commit event (the clicks have settled, see AddAndSubView) re-quotes the
            // price, for a decrease as for an increase.
            if (add) {
                refreshOrderPrice();
            }
        }
    }

    // 总数加减
    class AddCountListener implements AddAndSubView.ButtonClickCallback {

        @Override
        public void onNumClick(int num, boolean add) {
            // Only the commit event (the clicks have settled, see AddAndSubView) recomputes the
            // derived upgrade and insurance counts and re-quotes the price, for a decrease as for
            // an increase.
            if (add) {
                // 刷新升级的数量
                for (AddAndSubView view : upgradeItemsByView.keySet()) {
                    AddItem addItem = upgradeItemsByView.get(view);
                    // count_mode 1 counts are user-set and left alone; the others are recomputed
                    // from the new package count, as are insurance counts.
                    if (addItem.getCount_mode() != 1) {
                        view.setNum(addItem.getOrderCount(num, productSku.getUsable_adult_count(), productSku.getUsable_child_count()));
                    }
                }
                for (Insurance i : insuranceCountViews.keySet()) {
                    if (i.getCount_mode() != 1) {
                        insuranceCountViews.get(i).setText("" + i.getOrderCount(num, productSku.getUsable_adult_count(), productSku.getUsable_child_count()));
                    }
                }
                refreshOrderPrice();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the exit dialog and consumes the key; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogHelper.showExitConfirmDialog(ProductPackageOrderActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    // 登陆操作
    private List<LoginResult.PartnerType> partnerTypes = new ArrayList<>();
    /**
     * Shown or hidden by the partner header click and hidden again when the number changes.
     */
    private LinearLayout partnerLayout;
    private RelativeLayout partnerLoginLayout;
    private RadioGroup partnerTypeGroup;
    /**
     * 0 means no partner; it is sent with a login only when nonzero.
     */
    private long partnerId;
    /**
     * Supplies the captcha value and its sign for the login request.
     */
    private CheckCodeView checkCodeView;
    /**
     * Shows the login validation errors in place of toasts.
     */
    private MessageView messageView;
    private TextView partnerArrowText;

    /**
     * Type 1 comes from submit and needs an SMS code; requestVerifyCode uses type 3. Both need a
     * valid mobile and a captcha code first.
     */
    private void requestLogin(int type) {
        String mobile = userMobileEdit.getText().toString();
        if (EmptyChecker.isEmpty(mobile)) {
            messageView.setError(getResources().getString(R.string.please_input_member_phone));
            return;
        } else if (!PhoneUtils.isValidPhone(mobile)) {
            messageView.setError(getResources().getString(R.string.please_input_quick_phone));
            return;
        }
        // Runs before the captcha check so a changed number already resets the code and partner
        // state.
        onMobileChanged(mobile);

        String code = checkCodeView.getCode();
        if (EmptyChecker.isEmpty(code)) {
            messageView.setError(getResources().getString(R.string.please_input_member_right_code));
            return;
        }
        Request_Params params = AppBrandHelper.createRequestParams();
        if (type == 1) {
            String smsCode = verifyCodeEdit.getText().toString();
            if (EmptyChecker.isEmpty(smsCode)) {
                messageView.setError(getResources().getString(R.string.please_input_verify_code));
                return;
            }
            params.put("sms_code", smsCode);
            // The stored session id from an earlier callback goes with the SMS code so both belong
            // together.
            if (sessionId != null) {
                params.put("zenmemex_sessid", sessionId);
            }
        }
        if (partnerId != 0) {
            params.put("partner_id", partnerId + "");
        }
        params.put("app_id", "2");
        params.put("mobile", mobile);
        params.put("captcha_value", code);
        params.put("captcha_sign", checkCodeView.getSign_value());
        messageView.clearMessage();
        // The result comes through the callbacks: success stores the session and submits, and the
        // other callbacks update the partner and code state.
        LoginHelper.quickLogin(this, type, params, new Button(this), messageView, partnerTypes,
                partnerLayout, partnerTypeGroup, partnerId, sessionId, verifyCodeTimer, null,
                new LoginHelper.LoginCallback() {
                    @Override
                    public void onLoginStart() {

                    }

                    @Override
                    public void onLoginFinish() {

                    }

                    @Override
                    public void onLoginSuccess(boolean success, String sessionId, MemberInfoMode memberInfoMode) {
                        if (success) {
                            // The new session id is stored before submitOrder builds its request.
                            ProductPackageOrderActivity.this.sessionId = sessionId;
                            submitOrder();
                        }
                    }

                    @Override
                    public void onLoginError() {

                    }

                    @Override
                    public void onNeedPartner() {
                        // Marks the current number as the one the partner choice belongs to, so
                        // onMobileChanged keeps it while the number stays the same.
                        lastMobile = userMobileEdit.getText().toString();
                    }

                    @Override
                    public void onVerified(boolean verified) {
                        // Records whether a code went out, which requestVerifyCode checks before
                        // asking again.
                        codeSending = verified;
                    }

                    @Override
                    public void onSessionId(String sessionId) {
                        ProductPackageOrderActivity.this.sessionId = sessionId;
                    }
                });
    }

    // 组装参数
    private CouponParamsVo buildCouponParams() {
        // Snapshot for the coupon screen: the sku, the last quote's promotions, the coin promotion
        // only when the coin box is checked, the coupon promotion, the count, the date and the
        // live screening map.
        CouponParamsVo couponParams = new CouponParamsVo();
        couponParams.setSkuId(productSku.getId());
        couponParams.setBaseType(productSku.getBase_type());
        if (priceResult != null) {
            couponParams.setPromotions(priceResult.getPromotions());
        }
        if (coinCheckBox.isChecked() && coinPromotion != null) {
            couponParams.setCoin(coinPromotion);
        }
        if (couponPromotion != null) {

            couponParams.setCoupon(couponPromotion);
        }

        Map<Integer, Integer> items = new HashMap<>();
        for (AddAndSubView view : upgradeItemsByView.keySet()) {
            AddItem upgradeItem = upgradeItemsByView.get(view);
            if (view.getNum() > 0 && upgradeItem != null) {
                items.put((int) upgradeItem.getId(), view.getNum());
            }
        }
        couponParams.setOrder_count(numberView.getNum() + "");
        couponParams.setTour_date(sellDateButton.getText().toString());
        couponParams.setCircusMap(selectedCircus);
        return couponParams;
    }

    // 发送验证码
    private void requestVerifyCode() {
        String mobile = userMobileEdit.getText().toString();
        // Runs before validation so a new number clears codeSending and partner state even when it
        // is invalid.
        onMobileChanged(mobile);
        if (!PhoneUtils.isValidPhone(mobile)) {
            messageView.setError(getResources().getString(R.string.please_input_quick_phone));
            return;
        }
        // A new request goes out only when no code is pending for this number and the code button
        // is clickable.
        if (!codeSending && verifyCodeButton.isClickable()) {
            requestLogin(3);
        }
    }

    public void onMobileChanged(String newMobile) {
        // A null last number counts as empty, so the first non-empty number always counts as a
        // change.
        if (lastMobile == null) {
            lastMobile = "";
        }
        // Example: a last number of "" and a new 11-digit number reset the state; the same number
        // twice changes nothing.
        if (!lastMobile.equals(newMobile)) {
            codeSending = false;
            partnerId = 0;
            partnerLayout.setVisibility(View.GONE);
        }
    }

    // 提交订单
    private void submitOrder() {
        // Needs both a quote and a sku; without them it returns silently, even when reached from a
        // login callback.
        if (priceResult == null) {
            return;
        }

        if (productSku == null) {
            return;
        }

        Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        params.put("nonce_str", UUID.randomUUID());
        if (!TextUtils.isEmpty(messageEdit.getText())) {
            params.put("buyer_message", messageEdit.getText().toString());
        }
        params.put("trade_name", productSku.getSku_name());
        // The totals sent are those of the last quote, which is why every selection change
        // re-quotes first.
        params.put("total_price", priceResult.getTotal_price());
        params.put("pay_price", priceResult.getPay_price());
        params.put("receiver_name", userNameEdit.getText().toString());
        params.put("receiver_mobile", userMobileEdit.getText().toString());

        params.put("sku_id", productSku.getId());
        if (coinCheckBox.isChecked() && coinPromotion != null) {
            params.put("coins[0].amount", coinText.getText().toString());
            params.put("coins[0].rule_id", coinPromotion.getId());
        }

        int index = 0;
        if (priceResult != null) {
            for (int i = 0; i < priceResult.getPromotions().size(); i++) {
                OrderPriceResult.Promotion menu = priceResult.getPromotions().get(i);
                if (menu.getType() != 1 && menu.getType() != 2) {
                    if (menu.isMatch()) {
                        params.put("promotions[" + index + "].rule_id", menu.getId());
                        index++;
                    }
                }
            }
        }

        if (selectedCoupons.size() > 0 && couponPromotion != null) {
            for (int i = 0; i < selectedCoupons.size(); i++) {
                params.put("coupons[" + i + "].rule_id", couponPromotion.getId());
                params.put("coupons[" + i + "].coupon_id", selectedCoupons.get(i).getId());
            }
        }

        index = 0;
        for (int i = 0; selectedInsurances != null && i < selectedInsurances.size(); i++) {
            Insurance insurance = selectedInsurances.get(i);
            params.put("insurances[" + index + "].id", insurance.getId());
            params.put("insurances[" + index + "].count", insuranceCountViews.get(insurance).getText().toString());
            index++;
        }

        params.put("order_count", numberView.getNum());

        if (productSku.getIs_need_reserve() != 1) {
            params.put("tour_date", sellDateButton.getText().toString());
        } else {
            params.put("tour_date", CommonUtils.formatDate(productSku.getFirst_salable_date(), "yyyy-MM-dd"));
        }

        for (int i = 0; i < skuDetails.size(); i++) {
            SkuDetail detail = skuDetails.get(i);
            params.put("details[" + i + "].sku_detail_id", detail.getId());
            // Every item is ordered with the package count, not a count of its own.
            params.put("details[" + i + "].order_count", numberView.getNum());
            if (detailDateButtons.containsKey(detail)) {
                Button dateButton = detailDateButtons.get(detail);
                // A hotel's checkout is its checkin date text plus continuous_day_num through
                // CommonUtils.addDaysToString.
                if ("hotel".equals(detail.getBase_type())) {
                    params.put("details[" + i + "].checkin_time", dateButton.getText().toString());
                    String checkout = CommonUtils.addDaysToString(dateButton.getText().toString(), detail.getContinuous_day_num());
                    params.put("details[" + i + "].checkout_time", checkout);
                } else {
                    params.put("details[" + i + "].tour_date", dateButton.getText().toString());
                }
            } else {
                // Items without their own date button use the sku's first salable date.
                if ("hotel".equals(detail.getBase_type())) {
                    String date = CommonUtils.formatDate(productSku.getFirst_salable_date(), "yyyy-MM-dd");
                    params.put("details[" + i + "].checkin_time", date);
                    String checkout = CommonUtils.addDaysToString(date, detail.getContinuous_day_num());
                    params.put("details[" + i + "].checkout_time", checkout);
                } else {
                    String date = CommonUtils.formatDate(productSku.getFirst_salable_date(), "yyyy-MM-dd");
                    params.put("details[" + i + "].tour_date", date);
                }
            }
            if (detail.getIs_screening() == 1) {
                // 场次信息
                CircusDataResult circusDataResult = selectedCircus.get(detail.getId());
                // An unpicked screening sends no screening fields, though the submit handler
                // already requires a pick.
                if (circusDataResult != null) {
                    params.put("details[" + i + "].screening_id", circusDataResult.getId());
                    params.put("details[" + i + "].screening_start_time", CommonUtils.formatDateTime(circusDataResult.getStart()));
                    params.put("details[" + i + "].screening_end_time", CommonUtils.formatDateTime(circusDataResult.getEnd()));
                }
            }
        }

        index = 0;
        for (AddAndSubView view : upgradeItemsByView.keySet()) {
            AddItem upgradeItem = upgradeItemsByView.get(view);
            if (view.getNum() > 0 && upgradeItem != null) {
                params.put("add_items[" + index + "].buy_count", view.getNum());
                params.put("add_items[" + index + "].item_id", upgradeItem.getId());
                index++;
            }
        }

        if (activityId > 0) {
            params.put("activity_id", activityId);
        }

        // The button is off from the request's start to its finish, so it cannot be tapped again
        // while the request runs.
        ApiClient.post(this, AppConfig.orderAddUrl, params, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                // CommonUtils.handleOrderResult handles the response itself, and the activity does
                // nothing more.
                CommonUtils.handleOrderResult(ProductPackageOrderActivity.this, response);
            }

            @Override
            public void onStart() {
                super.onStart();
                submitButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                submitButton.setEnabled(true);
            }
        });
    }

    /**
     * Both branches need both checkboxes checked and a loaded sku, detail list and quote. Without
     * member info the SMS code must also be exactly 4 characters, so "123" or "12345" gives false.
     */
    final boolean canSubmit() {
        MemberInfoMode memberInfoMode = ApplicationWeekend.getMemberInfo();
        if (memberInfoMode != null) {
            if (knowCheckBox.isChecked() && agreementCheckBox.isChecked() && productSku != null
                    && skuDetails != null && priceResult != null) {
                return true;
            }
        } else {
            String code = verifyCodeEdit.getText().toString();
            if (code.length() == 4) {
                if (knowCheckBox.isChecked() && agreementCheckBox.isChecked() && productSku != null
                        && skuDetails != null && priceResult != null) {
                    return true;
                }
            }
        }

        return false;
    }
}
