/*
 * Builds the order screen for one product SKU: it loads the SKU, shows inputs for dates,
 * quantities, insurance, add-ons, coupons, coins and custom messages, asks the price endpoint for
 * a quote after each change, and then posts the order. onCreate reads the intent extras and calls
 * initViews to bind widgets, then starts loadProduct and checkPurchase as independent requests. A
 * successful loadProduct fills the views and calls refreshPrice. refreshPrice and submitOrder
 * encode the selection the same way from shared fields: orderPrice, the coin and coupon
 * promotions, selectedCoupons, selectedInsurances and upgradeItems. Guests log in through
 * sendVerifyCode, whose success callback calls submitOrder. Picker screens return through
 * onActivityResult, which updates fields and calls refreshPrice again after date and coupon
 * changes.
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
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.zenmemex.travel.android.common.HotelNumView;
import com.zenmemex.travel.android.common.MessageView;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.popup.CircusPickerPopup;
import com.zenmemex.travel.android.popup.PriceDetailPopup;
import com.zenmemex.travel.android.task.CountdownHandler;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.LoginHelper;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.SimpleTextWatcher;
import com.zenmemex.travel.android.utils.SpanClickable;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.utils.CommonUtils;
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

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Helpers used here but not declared in this class, such as context, setTitle, setRightDrawable
 * and the right-button setters, come from DetailActivity.
 */
public class ProductSingleOrderActivty extends DetailActivity {
    private RadioGroup partnerTypeGroup;
    /**
     * Reset to 0 whenever the phone text is edited or onPhoneChanged sees a new number. It is sent
     * as partner_id in the login request only when nonzero.
     */
    private long selectedPartnerId;//用户选择的登录合作方 id，默认为 0
    private List<ContactsVo> contacts = new ArrayList<>();//常用联系人列表
    private List<LoginResult.PartnerType> partnerTypes = new ArrayList<>();//合作方列表
    private RelativeLayout loginPartnerLayout;
    private TextView partnerIconText;//展开按钮
    private MessageView messageView;//提示框
    private LinearLayout partnerLayout;//合作方列表父布局
    private CheckCodeView checkCodeView;//验证码
    /**
     * The phone number onPhoneChanged compares against. A different number clears codeSending and
     * the partner choice. It is set only when the login helper reports that a partner is needed.
     */
    private String lastPhone;//逻辑变量
    /**
     * Set from the login helper's onVerified callback. While it is true, requestVerifyCode does
     * not ask for another SMS code.
     */
    private boolean codeSending;//逻辑变量
    /**
     * Drives the countdown on the verify-code button and is handed to LoginHelper.quickLogin. It
     * is created only when the user was a guest when initViews ran.
     */
    private CountdownHandler verifyCodeCountdown;
    /**
     * Filled by the onSessionId and onLoginSuccess callbacks, and sent back with the SMS code on
     * the login request (noticeType 1).
     */
    private String sessionId;//会话id

    private LinearLayout loginLayout;
    private boolean isHotel;// 商品是不是酒店详情
    /**
     * Starts as the aas_num control from the layout. For occasion ids 1, 21 and 22, setupTypeView
     * replaces it with an inflated control. orderCount, itemCount, insuranceCount and the request
     * builders all read whichever control is current.
     */
    private AddAndSubView numView;//数量控制布局
    private HotelNumView hotelNumView;//酒店住几天的数量文本框
    private TextView sellDateText;
    private ClickListener clickListener;
    private ProductSku productSku;
    private SkuDetail skuDetail;  //基本类型的详情页
    private EditText contactNameInput;
    private EditText mobileInput;
    private MyCheckBox agreeCheckBox;
    private MyCheckBox knowCheckBox;
    private TextView knowText;
    private RelativeLayout hotelTypeLayout;
    private Button showTimeButton;
    /**
     * The screening picked in the popup. It is cleared when the sell date changes, and the submit
     * click requires it when the first detail has is_screening 1.
     */
    private CircusDataResult selectedCircus;
    /**
     * Screening lists keyed by the date string. The map is created only when the first detail has
     * is_screening 1, which is also the only case where the show-time button gets a listener.
     */
    private Map<String, List<CircusDataResult>> circusCache;
    private Button endDateButton;
    private Button startDateButton;
    private MyCheckBox coinCheckBox;
    private TextView coinText;
    private RelativeLayout couponsLayout;
    private TextView couponsUnusedText;
    private TextView couponPriceText;
    /**
     * The latest successful price answer. It is null until the first refreshPrice succeeds, and
     * while it is null canSubmit returns false and the price detail and coupon clicks do nothing.
     */
    private OrderPriceResult orderPrice;
    private TextView totalPriceText;
    private EditText buyerMessageInput;
    private TextView productNameText;
    private LinearLayout otherTypeLayout;
    private LinearLayout contactsLayout, coinLayout;
    private Button contactsButton;
    private Button verifyCodeButton;
    /**
     * Sent as activity_id when positive. Any nonzero value also hides the rl_aas quantity row in
     * initViews.
     */
    private long activityId;
    /**
     * 0 when the extra is absent. Ids 1, 21 and 22 swap in the VIP/companion quantity view. A
     * nonzero id also shifts the hotel counts by one; see orderCount.
     */
    private int occasionId;
    /**
     * -1 means no partner, and partner_id is then left out of every request.
     */
    private int partnerId;
    private EditText verifyCodeInput;
    private LinearLayout upgradeLayout;
    /**
     * Coupons returned by the coupon screen (request code 109). refreshPrice empties it when the
     * first one is missing from the new coupon list.
     */
    private List<OrderPriceResult.Coupon> selectedCoupons = new ArrayList<>();
    private TextView upgradeText, salePriceText;
    /**
     * The type 2 promotion from the last price answer. Its id and the coin amount shown in
     * coinText are sent as coins[0] while the coin box is checked.
     */
    private OrderPriceResult.Promotion coinPromotion;
    private LinearLayout messagesLayout;
    private MyTextView priceDetailText;
    private View insuranceView;
    private LinearLayout insurancesLayout;
    private TextView payPriceText;
    /**
     * The type 1 promotion from the last price answer. Its id is the rule_id sent for every
     * selected coupon, and its coupon list fills availableCoupons.
     */
    private OrderPriceResult.Promotion couponPromotion;
    private EditText receiverAddressInput;
    private Button sellDateButton;
    Button submitButton;
    private LinearLayout submitLayout;
    /**
     * The hotel date button (start or end) that a request code 101 result is written to. It is set
     * just before the date screen is launched.
     */
    private Button dateTarget;
    private List<OrderPriceResult.Coupon> availableCoupons = new ArrayList<>();
    /**
     * Maps each insurance to the TextView holding its count. That text is sent as the insurance
     * count, so it must always parse as an integer.
     */
    private Map<Insurance, TextView> insuranceCountViews = new HashMap<>();
    /**
     * The insurances the user has checked. addInsurances resets it, and the request builders send
     * each entry with its count from insuranceCountViews.
     */
    List<Insurance> selectedInsurances;
    /**
     * Maps each add-on quantity control to its item. Entries are added by the AddItemCountListener
     * constructor. Because this is a HashMap, the add_items indices follow hash order, not the
     * order of the product's list.
     */
    private Map<AddAndSubView, AddItem> upgradeItems = new HashMap<>();
    List<ProductSku.ProductMessage> productMessages;
    private TextView vipPriceText, vipCountText, palPriceText;
    /**
     * Index into productMessages of the datetime message whose date is being picked. It is -1 when
     * none is pending, so a code 100 result is then treated as a sell date.
     */
    private int pendingMessageIndex = -1;
    /**
     * Maps a message title to its input view: an EditText, a Spinner or a Button. Two messages
     * with the same title share one entry, and the later view wins.
     */
    final Map<String, Object> messageViews = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_single_order);
        // Extras read here: is_hotel picks the hotel date layout, activity_id and sku_id default
        // to 0, partner_id defaults to -1 and occasion_id defaults to 0.
        isHotel = getIntent().getBooleanExtra("is_hotel", false);
        activityId = getIntent().getLongExtra("activity_id", 0);
        long skuId = getIntent().getLongExtra("sku_id", 0);
        partnerId = getIntent().getIntExtra("partner_id", -1);
        // The listener must exist before setLeftButton and initViews, because both attach it to
        // buttons.
        clickListener = new ClickListener();
        setLeftButton(clickListener);
        occasionId = getIntent().getIntExtra("occasion_id", 0);
        // isHotel and activityId are read before this call because initViews uses them to choose
        // layouts and to hide the quantity row.
        initViews();
        // Prefills the contact name and mobile from the stored member info, and only into fields
        // that are still empty.
        if (ApplicationWeekend.getMemberInfo() != null) {
            if (StringUtils.isEmpty(contactNameInput.getText().toString()))
                contactNameInput.setText(ApplicationWeekend.getMemberInfo().getName());
            if (StringUtils.isEmpty(mobileInput.getText().toString()))
                mobileInput.setText(ApplicationWeekend.getMemberInfo().getMobile());
        }
        // Guests see the login block and log in with an SMS code during submit; members never see
        // it.
        if (ApplicationWeekend.isLogin(context)) {
            loginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
        }
        // Both branches show the contacts block; only the name hint differs between hotel and
        // non-hotel products.
        if (isHotel) {
            contactsLayout.setVisibility(View.VISIBLE);
            contactNameInput.setHint("请输入入住人姓名");
        } else {
            contactsLayout.setVisibility(View.VISIBLE);
            contactNameInput.setHint("请输入联系人姓名");
        }
        // Submit stays disabled until a price answer arrives and canSubmit passes.
        submitButton.setEnabled(false);
        //查询skuId的商品详情
        loadProduct(skuId);
        //查询用户是否可以下单
        checkPurchase(skuId);
    }

    // 加载商品信息
    private void loadProduct(long pId) {
        // Request for the SKU with the given id, plus the session when logged in and partner_id
        // when one was passed in.
        Request_Params params = new Request_Params(true);
        params.put("id", pId);
        if (ApplicationWeekend.isLogin(ProductSingleOrderActivty.this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        if (partnerId != -1) {
            params.put("partner_id", partnerId);
        }
        ApiClient.get(this, AppConfig.skuGetUrl, params, new JsonResponseHandler(ProductSingleOrderActivty.this, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                RestResult<ProductSku> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<ProductSku>>() {
                }.getType());
                // A body that cannot be parsed leaves the screen unfilled and submit disabled.
                if (null == result) {
                    return;
                }
                if (result.isSucceed()) {
                    productSku = result.getData();
                    // setupTypeView must run before the minimum count below is applied, so that
                    // setNum and setMinNum reach the replacement numView.
                    if (occasionId == 1 || occasionId == 21 || occasionId == 22)
                        setupTypeView();
                    if (productSku != null) {
                        // An unsalable SKU only raises a toast here; canSubmit keeps submit
                        // disabled for it.
                        if (!productSku.isSalable())
                            ToastUtils.showToast(context, "该产品已下架！");
                        // The address row is shown when the first detail has is_need_take_address
                        // 1. receiverAddressInput is bound only in this case, and submitOrder
                        // reads it only under the same condition.
                        if (productSku.getDetails().size() > 0) {
                            if (productSku.getDetails().get(0).getIs_need_take_address() != null)
                                if (productSku.getDetails().get(0).getIs_need_take_address() == 1) {
                                    receiverAddressInput = (EditText) findViewById(R.id.et_receiver_address);
                                    findViewById(R.id.v_address_line).setVisibility(View.VISIBLE);
                                    findViewById(R.id.ll_address).setVisibility(View.VISIBLE);
                                }
                        }
                        if (productSku.getMin_order_count() != null) {
                            // Hotels with a nonzero occasion id start one above the minimum,
                            // matching orderCount, which subtracts one. For example,
                            // min_order_count 1 shows 2 and sends order_count 1.
                            numView.setNum(occasionId == 0 || !isHotel ? productSku.getMin_order_count() : productSku.getMin_order_count() + 1);
                            numView.setMinNum(occasionId == 0 || !isHotel ? productSku.getMin_order_count() : productSku.getMin_order_count() + 1);
                            if (isHotel) numView.setMinStr("最少预订%d间");
                        }
                        if (productSku.getDetails().size() > 0) {
                            // Only the first detail is kept; screening, assignment, continuous-day
                            // and base-type checks all use it.
                            skuDetail = productSku.getDetails().get(0);
                        }
                        productNameText.setText(productSku.getSku_name() == null ? "" : productSku.getSku_name());
                        salePriceText.setText(productSku.getSale_price() == null ? "" : productSku.getSale_price().toString());
                        sellDateText = (TextView) findViewById(R.id.tv_sell_date_text);
                        // Custom message rows are built only when the SKU lists messages.
                        // productMessages stays null otherwise, and submitOrder then skips message
                        // handling.
                        if (productSku.getMessages() != null && productSku.getMessages().size() > 0) {
                            productMessages = productSku.getMessages();
                            addProductMessages(productMessages);
                        }
                        // When is_need_reserve is 1 the user picks no date: the reserve
                        // explanation shows, the date and screening rows hide, and later requests
                        // take the date from first_salable_date.
                        if (productSku.getIs_need_reserve() == 1) {
                            hotelTypeLayout.setVisibility(View.GONE);
                            otherTypeLayout.setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tv_reserve_explain)).setText(productSku.getReserve_explain() == null ? "" : productSku.getReserve_explain());
                            findViewById(R.id.ll_advance).setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_ticket_date).setVisibility(View.GONE);
                            findViewById(R.id.ll_ticket_date_line).setVisibility(View.GONE);
                            findViewById(R.id.ll_show_time_line).setVisibility(View.GONE);
                            findViewById(R.id.ll_show_time).setVisibility(View.GONE);
                        } else {
                            // With is_screening 1 the show-time row appears and the per-date
                            // screening cache is created.
                            if (skuDetail != null && skuDetail.getIs_screening() == 1) {
                                showTimeButton = (Button) findViewById(R.id.btn_show_time);
                                setRightDrawable(R.string.ico_arrows_right, showTimeButton, 16, R.color.green);
                                showTimeButton.setOnClickListener(clickListener);
                                findViewById(R.id.ll_show_time_line).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_show_time).setVisibility(View.VISIBLE);
                                circusCache = new HashMap<>();
                            } else {
                                findViewById(R.id.ll_show_time_line).setVisibility(View.GONE);
                                findViewById(R.id.ll_show_time).setVisibility(View.GONE);
                            }
                            if (skuDetail != null) {
                                if ("ssimple".equals(skuDetail.getBase_type()) || "simple".equals(skuDetail.getBase_type()))
                                    sellDateText.setText("选择日期");
                            }
                            // The first salable date prefills the date buttons. For hotels the end
                            // date is the start plus continuous_day_num, so 2 gives an end date
                            // two days later and a night count of 2.
                            String firstSalableDate = CommonUtils.formatDate(productSku.getFirst_salable_date(), "yyyy-MM-dd");
                            if (!TextUtils.isEmpty(firstSalableDate)) {
                                if (isHotel) {
                                    startDateButton.setText(firstSalableDate);
                                    if (skuDetail != null) {
                                        endDateButton.setText(CommonUtils.addDaysToString(firstSalableDate, skuDetail.getContinuous_day_num()));
                                        hotelNumView.setTextNum(skuDetail.getContinuous_day_num());
                                    }
                                } else {
                                    sellDateButton.setText(firstSalableDate);
                                }
                            }
                            if (skuDetail != null) {
                                // is_need_assign 1 shows the ticket date row. A hotel without it
                                // also hides the hotel date block.
                                int isNeed = skuDetail.getIs_need_assign();
                                findViewById(R.id.ll_ticket_date).setVisibility(
                                        isNeed == 1 ? View.VISIBLE : View.GONE);
                                findViewById(R.id.ll_ticket_date_line).setVisibility(
                                        isNeed == 1 ? View.VISIBLE : View.GONE);
                                if (isHotel && isNeed != 1) {
                                    hotelTypeLayout.setVisibility(View.GONE);
                                }
                            }
                        }

                        // Insurance and add-on rows are built before the first price request, so
                        // their counts are included in it.
                        addInsurances(productSku.getInsurances());
                        addUpgradeItems(productSku.getAdditems());
                        refreshPrice();
                    }
                }
            }
        });
    }

    private void checkPurchase(long skuId) {
        Request_Params params = new Request_Params(false);
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        params.put("sku_id", skuId);
        ApiClient.get(context, AppConfig.skuPurchaseUrl, params, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                RestResult<SkuPurchaseResponse> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<SkuPurchaseResponse>>() {
                }.getType());
                // Only answers with ret_flag 1 are inspected; any other outcome shows nothing.
                if (result != null && result.getRet_flag() == 1) {
                    SkuPurchaseResponse response = result.getData();
                    // A real-name restriction only prompts logged-in users, based on real_state: 0
                    // shows an information dialog and stops, while -50 and any other value offer a
                    // dialog that opens the verification screen.
                    if (!response.isSalable() && response.getError_code() != null && response.getError_code().equals("BIZ_ERR_BOOKING_NOT_REALNAME")) {
                        if (ApplicationWeekend.isLogin(context)) {
                            String butText;
                            MemberInfoMode mode = ApplicationWeekend.getMemberInfo();
                            if (mode.getReal_state() != null && mode.getReal_state() == 0) {
                                DialogHelper.showMessageDialog(ProductSingleOrderActivty.this,
                                        "该产品须实名认证后方可预订\n认证审核中");
                                return;
                            } else if (mode.getReal_state() != null && mode.getReal_state() == -50) {
                                butText = "该产品须实名认证后方可预订\n审核不通过，请重新认证";
                            } else {
                                butText = "该产品须实名认证后方可预订\n立即验证?";
                            }
                            DialogHelper.showMessageDialogWithIntent(ProductSingleOrderActivty.this, butText,
                                    new Intent(ProductSingleOrderActivty.this, MemberRealnameVerifyActivity.class));
                        }
                    } else if (response.getError_code() != null && response.getError_code().equals("BIZ_ERR_BOOKING_RESTRICT_USER_TYPE")) {
                        DialogHelper.showJoinVipDialog(ProductSingleOrderActivty.this);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Sends the current selection to the price endpoint and applies the answer to the price texts,
     * the coin row, the coupon row and the submit button. It returns without a request when the
     * SKU is not loaded or a needed date is not yet a valid date.
     */
    final void refreshPrice() {
        if (productSku == null) {
            return;
        }
        String checkinTime = null, checkoutTime = null, ticketDate;
        // Non-reserve hotels need valid check-in and check-out texts. Otherwise the sell date is
        // used, and it is only checked when a date must be chosen.
        if (productSku.getIs_need_reserve() != 1 && isHotel) {
            checkinTime = startDateButton.getText().toString();
            checkoutTime = endDateButton.getText().toString();
            if (!CommonUtils.isValidDate(checkinTime) || !CommonUtils.isValidDate(checkoutTime)) {
                return;
            }
            ticketDate = null;
        } else {
            ticketDate = sellDateButton.getText().toString();
            if (productSku.getIs_need_reserve() != 1 && !CommonUtils.isValidDate(ticketDate)) {
                return;
            }
        }
        Request_Params params = new Request_Params(true);
        if (partnerId != -1) {
            params.put("partner_id", partnerId);
        }
        if (ApplicationWeekend.isLogin(this)) params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        // A fresh random nonce is sent with every request.
        params.put("nonce_str", UUID.randomUUID());
        params.put("sku_id", productSku.getId());
        // Coins are sent only while the box is checked and a coin promotion came back in an
        // earlier answer.
        if (coinCheckBox.isChecked() && coinPromotion != null) {
            params.put("coins[0].amount", coinText.getText().toString());
            params.put("coins[0].rule_id", coinPromotion.getId());
        }
        int i, j = 0;
        // Promotions of types 1 (coupons) and 2 (coins) go through their own keys. Any other
        // promotion from the previous answer that matched is sent with a gap-free index j, so
        // matches at positions 0 and 3 become promotions[0] and promotions[1].
        if (orderPrice != null) {
            for (i = 0; i < orderPrice.getPromotions().size(); i++) {
                OrderPriceResult.Promotion promotion = orderPrice.getPromotions().get(i);
                if (promotion.getType() == 1 || promotion.getType() == 2) {
                } else {
                    if (promotion.isMatch()) {
                        params.put("promotions[" + j + "].rule_id", promotion.getId());
                        j++;
                    }
                }
            }
        }
        // Every selected coupon is sent with the same coupon-promotion rule id.
        if (selectedCoupons.size() > 0 && couponPromotion != null) {
            for (i = 0; i < selectedCoupons.size(); i++) {
                params.put("coupons[" + i + "].rule_id", couponPromotion.getId());
                params.put("coupons[" + i + "].coupon_id", selectedCoupons.get(i).getId());
            }
        }
        // The count comes from the text in insuranceCountViews, so every selected insurance needs
        // a row built by addInsurances.
        for (i = 0; selectedInsurances != null && i < selectedInsurances.size(); i++) {
            Insurance insurance = selectedInsurances.get(i);
            params.put("insurances[" + i + "].id", insurance.getId());
            params.put("insurances[" + i + "].count", insuranceCountViews.get(insurance).getText().toString());
        }
        // pos advances only for add-ons with a positive count, which keeps the add_items indices
        // gap-free.
        int pos = 0;
        for (AddAndSubView addAndSubView : upgradeItems.keySet()) {
            AddItem item = upgradeItems.get(addAndSubView);
            if (addAndSubView.getNum() > 0 && item != null) {
                params.put("add_items[" + pos + "].buy_count", addAndSubView.getNum());
                params.put("add_items[" + pos + "].item_id", item.getId());
                pos++;
            }
        }
        // Hotels send order_count from orderCount. Reserve-required hotels derive check-in from
        // first_salable_date and check-out from that date plus continuous_day_num.
        if (isHotel) {
            if (productSku.getIs_need_reserve() != 1) {
                params.put("order_count", orderCount());
                params.put("checkin_time", checkinTime);
                params.put("checkout_time", checkoutTime);
            } else {
                params.put("order_count", orderCount());
                params.put("checkin_time", CommonUtils.formatDate(productSku.getFirst_salable_date(), "yyyy-MM-dd"));
                if (skuDetail != null) {
                    params.put("checkout_time", CommonUtils.addDaysToDate(productSku.getFirst_salable_date(),
                            skuDetail.getContinuous_day_num()));
                }
            }
        } else {
            // Non-hotel products send the raw control value, with no occasion adjustment.
            params.put("order_count", numView.getNum());
            if (productSku.getIs_need_reserve() != 1) {
                params.put("tour_date", ticketDate);
            } else {
                params.put("tour_date", CommonUtils.formatDate(productSku.getFirst_salable_date(), "yyyy-MM-dd"));
            }
        }
        if (activityId > 0) {
            params.put("activity_id", activityId);
        }
        ApiClient.post(this, AppConfig.orderPriceUrl, params, new JsonResponseHandler(this, false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                RestResult<OrderPriceResult> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<OrderPriceResult>>() {
                }.getType());
                if (null == result) {
                    return;
                }
                // A failed answer only shows its message and keeps the previous orderPrice.
                if (result.isFailed()) {
                    ToastUtils.showToast(context, result.getRet_msg());
                } else if (result.isSucceed()) {
                    orderPrice = result.getData();
                    if (orderPrice != null) {
                        BigDecimal salePrice = orderPrice.getSale_price();
                        salePriceText.setText(salePrice == null ? "" : salePrice.toString());
                        BigDecimal total = orderPrice.getTotal_price();
                        BigDecimal pay = orderPrice.getPay_price();
                        // A missing pay or total price is shown as 0.
                        payPriceText.setText(pay == null ? "0" : pay.toString());
                        totalPriceText.setText(total == null ? "0" : total.toString());
                        updatePriceLabels(salePrice);
                        // The coin row is hidden first, and shown again only when a type 2
                        // promotion offers coins.
                        coinLayout.setVisibility(View.GONE);
                        findViewById(R.id.v_line).setVisibility(View.GONE);
                        for (OrderPriceResult.Promotion promotion : orderPrice.getPromotions()) {
                            if (promotion.getType() == 2) {
                                coinPromotion = promotion;
                                // Usable coins are capped by the rule limit: 300 usable with a
                                // limit of 100 shows 100, and a result of 0 keeps the row hidden.
                                int coinCount = Math.min(promotion.getUsable_coin(), promotion.getCoin_limit());
                                if (coinCount > 0) {
                                    coinLayout.setVisibility(View.VISIBLE);
                                    findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                                    coinText.setText(String.valueOf(coinCount));
                                } else {
                                    coinLayout.setVisibility(View.GONE);
                                    findViewById(R.id.v_line).setVisibility(View.GONE);
                                }
                            } else if (promotion.getType() == 1) {// 优惠
                                couponPromotion = promotion;
                                // The available coupons are replaced by the ones in the new
                                // answer. When the answer holds no coupons, the unused text keeps
                                // whatever it showed before.
                                availableCoupons.clear();
                                if (promotion.getCoupons().size() > 0) {
                                    availableCoupons.addAll(promotion.getCoupons());
                                }
                                // The selection survives only if the first selected coupon's id is
                                // still in the new list. If it is not, the selection is emptied
                                // and the row falls back to the count of unused coupons.
                                if (selectedCoupons.size() > 0) {// 选择了优惠券 依然优惠有效
                                    boolean isSelectUseful = false;
                                    OrderPriceResult.Coupon coupon = selectedCoupons.get(0);
                                    for (OrderPriceResult.Coupon coupon0 : promotion.getCoupons()) {
                                        if (coupon0.getId() == coupon.getId()) {
                                            isSelectUseful = true;
                                            couponsUnusedText.setText(
                                                    String.format(getResources().getString(R.string.coupon_amount),
                                                            String.valueOf(selectedCoupons.get(0).getAmount())));
                                            couponPriceText.setText(getResources()
                                                    .getString(R.string.renminbi) + " -" + coupon.getAmount().toString());
                                            break;
                                        }
                                    }
                                    if (!isSelectUseful) {
                                        selectedCoupons.clear();
                                        if (availableCoupons.size() > 0)
                                            couponsUnusedText
                                                    .setText(String.format(getResources().getString(R.string.coupons_unused),
                                                            String.valueOf(availableCoupons.size())));
                                        couponPriceText.setText("");
                                    }
                                } else {
                                    if (availableCoupons.size() > 0)
                                        couponsUnusedText.setText(String.format(getResources().getString(R.string.coupons_unused),
                                                String.valueOf(availableCoupons.size())));
                                    couponPriceText.setText("");
                                }
                            }
                        }
                    }
                    // Re-evaluated after every successful answer, even when orderPrice came back
                    // null.
                    submitButton.setEnabled(canSubmit());
                }
            }
        });
    }

    /**
     * Replaces the default quantity row with an inflated view that shows VIP and companion prices.
     * It is called from loadProduct for occasion ids 1, 21 and 22, before the minimum count is
     * set. Hotels get the view inside the hotel block with the end date button disabled; other
     * products get it in fl_secnic_type with a tip chosen by occasion id.
     */
    private void setupTypeView() {
        findViewById(R.id.rl_aas).setVisibility(View.GONE);
        findViewById(R.id.ll_ticket_date_line).setVisibility(View.GONE);
        findViewById(R.id.v_type_line).setVisibility(View.GONE);
        LayoutInflater inflater = getLayoutInflater();
        View oa = inflater.inflate(R.layout.view_secnic_type_in_order, null);
        // The numView field now points at the inflated control, and all later count reads and
        // request parameters use it.
        numView = (AddAndSubView) oa.findViewById(R.id.aas_pal_num);
        numView.setButtonText(getResources().getString(R.string.ico_add),
                getResources().getString(R.string.ico_minus));
        numView.setButtonClickInterface(new CountChangeListener());
        numView.setOccasionId(occasionId);
        vipPriceText = (TextView) oa.findViewById(R.id.tv_vip_price);
        vipCountText = (TextView) oa.findViewById(R.id.tv_vip_count);
        palPriceText = (TextView) oa.findViewById(R.id.tv_pal_price);
        TextView tip = (TextView) oa.findViewById(R.id.tv_tip);
        if (isHotel) {
            tip.setVisibility(View.GONE);
            LinearLayout base_type_hotel = (LinearLayout) findViewById(R.id.ll_secnic_type_hotel);
            TextView tv = (TextView) oa.findViewById(R.id.tv_pal_text);
            tv.setText("预订间数");
            base_type_hotel.addView(oa);
            base_type_hotel.setVisibility(View.VISIBLE);
            endDateButton.setEnabled(false);
            endDateButton.setTextColor(getResources().getColor(R.color.content_text_color));
        } else {
            FrameLayout ll = (FrameLayout) findViewById(R.id.fl_secnic_type);
            ll.addView(oa);
            if (occasionId == 1) {
                tip.setText("温馨提示：VIP会员可享受门票免费优惠，但部分产品需购买1张或以上同行人员门票");
            } else if (occasionId == 21) {
                tip.setText("温馨提示：VIP会员可享受门票半价优惠，至少携带一名同行人员，同行人员为网络价（低于门市价）");
            }
        }
    }

    /**
     * Fills the VIP and companion labels from the sale price for occasion ids 1, 21 and 22. Id 1
     * shows a VIP price of 0. Ids 21 and 22 show half the sale price, rounded half-up to two
     * places, so 99 gives 49.50. A null price throws inside the try block and is only logged.
     */
    private void updatePriceLabels(BigDecimal salePrice) {
        if (productSku == null)
            return;
        if (occasionId == 0)
            return;
        String str = getResources().getString(R.string.renminbi) + " ";
        try {
            if (occasionId == 1) {
                vipCountText.setText("x 1");
                vipPriceText.setText(str + "0");
                palPriceText.setText(salePrice.toString());
            } else if (occasionId == 21 || occasionId == 22) {
                vipCountText.setText("x 1");
                vipPriceText.setText(str + salePrice.divide(new BigDecimal("2"), 2, BigDecimal.ROUND_HALF_UP));
                palPriceText.setText(str + salePrice.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        setTitle("提交订单");
        setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_service2));
        setRight1ButtonColor(R.color.green);
        setRight1Button(clickListener);
        numView = (AddAndSubView) findViewById(R.id.aas_num);
        numView.setButtonText(getResources().getString(R.string.ico_add),
                getResources().getString(R.string.ico_minus));
        // 总份数变化监听器
        numView.setButtonClickInterface(new CountChangeListener());
        submitLayout = (LinearLayout) findViewById(R.id.layout_order_submit);
        submitButton = (Button) submitLayout.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(clickListener);
        salePriceText = (TextView) findViewById(R.id.tv_sale_price);
        sellDateButton = (Button) findViewById(R.id.btn_sell_date);
        setRightDrawable(R.string.ico_arrows_right, sellDateButton, 16, R.color.green);
        sellDateButton.setOnClickListener(clickListener);
        totalPriceText = (TextView) findViewById(R.id.tv_price_total);
        payPriceText = (TextView) submitLayout.findViewById(R.id.btn_price_total);
        productNameText = (TextView) findViewById(R.id.tv_product_name);
        contactsLayout = (LinearLayout) findViewById(R.id.ll_contacts);
        coinLayout = (LinearLayout) findViewById(R.id.ll_coin);
        contactsButton = (Button) findViewById(R.id.btn_contacts);
        contactsButton.setOnClickListener(clickListener);
        // The contacts picker is offered only to logged-in users.
        if (ApplicationWeekend.isLogin(context)) {
            contactsButton.setVisibility(View.VISIBLE);
        } else {
            contactsButton.setVisibility(View.GONE);
        }
        otherTypeLayout = (LinearLayout) findViewById(R.id.ll_base_type_other);
        hotelTypeLayout = (RelativeLayout) findViewById(R.id.ll_base_type_hotel);
        if (isHotel) {
            hotelTypeLayout.setVisibility(View.VISIBLE);
            otherTypeLayout.setVisibility(View.GONE);
            hotelNumView = (HotelNumView) findViewById(R.id.tv_hotel_num);
            hotelNumView.setTextNum(0);
            startDateButton = (Button) findViewById(R.id.btn_start_date);
            endDateButton = (Button) findViewById(R.id.btn_end_date);
            setRightDrawable(R.string.ico_arrows_right, startDateButton, 16, R.color.green);
            setRightDrawable(R.string.ico_arrows_right, endDateButton, 16, R.color.green);
            startDateButton.setOnClickListener(clickListener);
            endDateButton.setOnClickListener(clickListener);
        } else {
            hotelTypeLayout.setVisibility(View.GONE);
            otherTypeLayout.setVisibility(View.VISIBLE);
        }
        agreeCheckBox = (MyCheckBox) findViewById(R.id.cb_xieyi);
        // Both agreement boxes start checked, and canSubmit requires both of them.
        agreeCheckBox.setChecked(true);
        knowCheckBox = (MyCheckBox) findViewById(R.id.cb_know_and_gy);
        knowCheckBox.setChecked(true);
        knowText = (TextView) findViewById(R.id.tv_know_in_view);
        agreeCheckBox.setOnCheckedChangeListener(new ProductSingleOrderActivty$13(this, agreeCheckBox));
        knowCheckBox.setOnCheckedChangeListener(new ProductSingleOrderActivty$14(this, knowCheckBox));
        coinCheckBox = (MyCheckBox) findViewById(R.id.cb_di);
        coinCheckBox.setOnCheckedChangeListener(new ProductSingleOrderActivty$16(this, coinCheckBox));
        coinText = (TextView) findViewById(R.id.tv_coin);
        contactNameInput = (EditText) findViewById(R.id.lxr_name);
        mobileInput = (EditText) findViewById(R.id.lxr_mobile);
        loginLayout = (LinearLayout) findViewById(R.id.layout_login);
        // Login widgets exist only for guests; sendVerifyCode and requestVerifyCode rely on them
        // being bound.
        if (!ApplicationWeekend.isLogin(context)) {
            verifyCodeButton = (Button) loginLayout.findViewById(R.id.btn_get_verify_code);
            verifyCodeButton.setOnClickListener(clickListener);
            verifyCodeInput = (EditText) loginLayout.findViewById(R.id.et_verify_code);
            messageView = loginLayout.findViewById(R.id.view_msg);
            partnerLayout = loginLayout.findViewById(R.id.ll_partner);
            partnerLayout.setVisibility(View.GONE);
            partnerIconText = loginLayout.findViewById(R.id.tv_ico_partner);
            partnerTypeGroup = loginLayout.findViewById(R.id.view_qiuck_login_radiogroup_viptype);
            loginPartnerLayout = loginLayout.findViewById(R.id.rl_login_partner);
            loginPartnerLayout.setOnClickListener(clickListener);
            loginLayout.findViewById(R.id.tv_code_ico).setVisibility(View.GONE);
            checkCodeView = (CheckCodeView) loginLayout.findViewById(R.id.checkCodeView);
            checkCodeView.setBottomLineMargin(16);
            checkCodeView.setCheckCodeLeftMargin(0);
            verifyCodeCountdown = new CountdownHandler(verifyCodeButton, this);
            partnerTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The checked id is used as an index into partnerTypes, so the radio buttons
                    // must carry ids 0 to n-1 in list order.
                    selectedPartnerId = partnerTypes.get(checkedId).getPartner_id();
                    group.check(checkedId);
                }
            });
            mobileInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit of the phone number drops the partner choice.
                    selectedPartnerId = 0;
                }
            });
            verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focusing the code input sends a code request for the phone typed so far.
                    if (hasFocus) requestVerifyCode();
                }
            });
            verifyCodeInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Each code edit re-checks submit, because a guest needs exactly four
                    // characters in this field.
                    submitButton.setEnabled(canSubmit());
                }
            });
        }
        couponsLayout = (RelativeLayout) findViewById(R.id.ll_coupons);
        couponsLayout.setOnClickListener(clickListener);
        couponsUnusedText = (TextView) findViewById(R.id.tv_coupons_unused);
        couponPriceText = (TextView) findViewById(R.id.tv_coupon_price);
        buyerMessageInput = (EditText) findViewById(R.id.et_message);
        SpanClickable.applyClickableText(this,
                "", "服务条款说明", "我已阅读并接受", "",
                (TextView) findViewById(R.id.tv_tiaoyue),
                agreeCheckBox);
        SpanClickable.applyClickableText(this, "旅游须知", "国内旅游文明行为公约",
                "已阅读", "以及", knowText, null);
        upgradeLayout = (LinearLayout) findViewById(R.id.ll_upgrade_layout);
        upgradeText = (TextView) findViewById(R.id.tv_upgrade);
        priceDetailText = (MyTextView) findViewById(R.id.tv_price_detail);
        priceDetailText.setOnClickListener(clickListener);
        messagesLayout = (LinearLayout) findViewById(R.id.ll_messages);
        // A nonzero activity id hides the quantity row.
        if (activityId != 0)
            findViewById(R.id.rl_aas).setVisibility(View.GONE);
    }

    /**
     * Builds one row per message by input_type. text, number and textarea get EditTexts, with
     * number limited to digits and textarea using a larger layout. select gets a Spinner, and
     * datetime gets a button that opens a date screen under request code 100. Each view is stored
     * in messageViews under its title for submitOrder. Any other type gets no row and is ignored
     * on submit.
     */
    private void addProductMessages(List<ProductSku.ProductMessage> messages) {
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                final ProductSku.ProductMessage pm = messages.get(i);
                if (pm.getInput_type().equals("text")) {
                    LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.view_order_message_1, messagesLayout, false);
                    messagesLayout.addView(ll);
                    TextView title = (TextView) ll.findViewById(R.id.title);
                    EditText content = (EditText) ll.findViewById(R.id.content);
                    content.setHint("请输入" + pm.getTitle());
                    title.setText(pm.getTitle());
                    messageViews.put(pm.getTitle(), content);
                } else if (pm.getInput_type().equals("number")) {
                    LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.view_order_message_1, messagesLayout, false);
                    messagesLayout.addView(ll);
                    TextView title = (TextView) ll.findViewById(R.id.title);
                    EditText content = (EditText) ll.findViewById(R.id.content);
                    title.setText(pm.getTitle());
                    content.setHint("请输入" + pm.getTitle());
                    content.setInputType(InputType.TYPE_CLASS_NUMBER);
                    messageViews.put(pm.getTitle(), content);
                } else if (pm.getInput_type().equals("textarea")) {
                    LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.view_order_message_2, messagesLayout, false);
                    messagesLayout.addView(ll);
                    TextView title = (TextView) ll.findViewById(R.id.title);
                    EditText content = (EditText) ll.findViewById(R.id.content);
                    title.setText(pm.getTitle());
                    content.setHint("请输入" + pm.getTitle());
                    messageViews.put(pm.getTitle(), content);
                } else if (pm.getInput_type().equals("select")) {
                    LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.view_order_message_select, messagesLayout, false);
                    messagesLayout.addView(ll);
                    TextView title = (TextView) ll.findViewById(R.id.title);
                    Spinner spinner = (Spinner) ll.findViewById(R.id.spinner_content);
                    title.setText(pm.getTitle());
                    // Options are split on commas, so "a,b,c" gives a spinner with three entries.
                    String items[] = pm.getInput_options().split(",");
                    spinner.setAdapter(new OptionAdapter(items));
                    messageViews.put(pm.getTitle(), spinner);
                } else if (pm.getInput_type().equals("datetime")) {
                    LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.view_order_message_datetime, messagesLayout, false);
                    messagesLayout.addView(ll);
                    TextView title = (TextView) ll.findViewById(R.id.title);
                    final Button dateButton = (Button) ll.findViewById(R.id.btn_date);
                    // The tag holds the message index so the returned date can be routed to this
                    // button.
                    dateButton.setTag(i);
                    title.setText(pm.getTitle());
                    setRightDrawable(R.string.ico_arrows_right, dateButton, 16, R.color.green);
                    dateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ProductSingleOrderActivty.this, OnlySelectDateActivity.class);
                            // pendingMessageIndex tells onActivityResult that this code 100 result
                            // belongs to a message and not to the sell date.
                            pendingMessageIndex = Integer.valueOf(dateButton.getTag().toString());
                            startActivityForResult(intent, 100);
                        }
                    });
                    messageViews.put(pm.getTitle(), dateButton);
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private void addUpgradeItems(List<AddItem> items) {
        if (items != null && items.size() != 0) {
            upgradeLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);
            for (int i = 0; items != null && i < items.size(); i++) {
                AddItem item = items.get(i);
                if (item == null || item.getItem_price() == null) {
                    continue;
                }
                View v = inflater.inflate(R.layout.item_tour_upgrade, null);
                TextView nameView = v.findViewById(R.id.tv_upgrade_name);
                // A local numView that shadows the field and belongs to this row only.
                AddAndSubView numView = v.findViewById(R.id.aas_upgrade_num);
                numView.setButtonText(
                        getResources().getString(R.string.ico_add),
                        getResources().getString(R.string.ico_minus)
                );
                TextView moneyTextview = v.findViewById(R.id.tv_upgrade_price);
                nameView.setText(item.getItem_name() == null ? "" : item.getItem_name());
                numView.setTag(item.getId());
                if (item.getCount_mode() == 1) {
                    if (item.getIs_required() == 1) {
                        numView.setNum(1);
                        numView.setMinNum(1);
                    } else {
                        numView.setNum(0);
                        numView.setMinNum(0);
                    }
                } else {
                    numView.setCanByUser(false);
                    numView.setNum(itemCount(item));
                }
                // The listener's constructor registers this control in upgradeItems; without that
                // registration the item would never be priced or ordered.
                numView.setButtonClickInterface(new AddItemCountListener(numView, item));
                MyTextView good_info_tip_one = v.findViewById(R.id.tv_upgrade_ico);
                // The tip icon appears only when the item has remarks, and the remarks are stored
                // in its tag for the tv_upgrade_ico click.
                if (!TextUtils.isEmpty(item.getRemarks())) {
                    good_info_tip_one.setVisibility(View.VISIBLE);
                    good_info_tip_one.setTag(item.getRemarks());
                    good_info_tip_one.setOnClickListener(clickListener);
                } else {
                    good_info_tip_one.setVisibility(View.GONE);
                }
                moneyTextview.setText(item.getItem_price().toString());
                // The divider is hidden on the row of the list's last item.
                if (i == items.size() - 1) {
                    v.findViewById(R.id.v_upgrade_line).setVisibility(View.GONE);
                }
                upgradeLayout.addView(v);
            }
        } else {
            upgradeText.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the insurance rows, their dividers and their counts, and empties the selection each
     * time. With no insurances the whole block is hidden.
     */
    private void addInsurances(List<Insurance> insurances) {
        insuranceView = findViewById(R.id.v_insurance);
        if (insurances == null || insurances.size() == 0) {
            insuranceView.setVisibility(View.GONE);
        } else {
            if (insuranceView.getVisibility() == View.GONE)
                insuranceView.setVisibility(View.VISIBLE);
            insuranceCountViews.clear();
            if (selectedInsurances == null)
                selectedInsurances = new ArrayList<>();
            else
                selectedInsurances.clear();
            insurancesLayout = (LinearLayout) insuranceView.findViewById(R.id.ll_insurances);
            insurancesLayout.removeAllViews();
            final RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    CommonUtils.dpToPx(this, .5f)
            );
            for (int i = 0; i < insurances.size(); i++) {
                final Insurance insurance = insurances.get(i);
                RelativeLayout option_layout = (RelativeLayout) getLayoutInflater()
                        .inflate(R.layout.item_insurance_in_order, insurancesLayout, false);
                TextView nameView = option_layout.findViewById(R.id.tv_name);
                final TextView priceView = option_layout.findViewById(R.id.tv_price);
                final TextView countView = option_layout.findViewById(R.id.tv_aas_count);
                final MyCheckBox check = option_layout.findViewById(R.id.rb_check);
                // count_mode 1 shows a stepper starting at 1 that the user controls. Other modes
                // keep the count text and fill it from insuranceCount, which follows the main
                // quantity.
                if (insurance.getCount_mode() == 1) {
                    option_layout.findViewById(R.id.ll_count).setVisibility(View.GONE);
                    final AddAndSubView numView = option_layout.findViewById(R.id.aas_insurance_num);
                    numView.setVisibility(View.VISIBLE);
                    numView.setButtonText(
                            getResources().getString(R.string.ico_add),
                            getResources().getString(R.string.ico_minus)
                    );
                    numView.setMinNum(1);
                    numView.setNum(1);
                    // The hidden count text and the stepper mirror each other: the stepper writes
                    // the text, and text changes write back to the stepper. parseInt needs the
                    // text to hold an integer.
                    countView.addTextChangedListener(new SimpleTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            super.afterTextChanged(s);
                            numView.setNum(Integer.parseInt(countView.getText().toString()));
                        }
                    });
                    numView.setButtonClickInterface(new AddAndSubView.ButtonClickCallback() {
                        @Override
                        public void onNumClick(int num, boolean isClick) {
                            countView.setText(String.valueOf(num));
                            // Only user clicks on a checked insurance trigger a new price.
                            if (isClick && check.isChecked()) {
                                refreshPrice();
                            }
                        }
                    });
                }
                nameView.setText(insurance.getName() == null ? "" : insurance.getName());
                if (insurance.getSale_price() == null) {
                    option_layout.findViewById(R.id.tv_dollar).setVisibility(View.GONE);
                    priceView.setVisibility(View.INVISIBLE);
                } else {
                    priceView.setText(CommonUtils.formatDecimal(insurance.getSale_price().toString()));
                }
                insurancesLayout.addView(option_layout);
                // Dividers go between rows only, never after the last row.
                if ((i < (insurances.size() - 1))) {
                    View line = new View(this);
                    line.setLayoutParams(lineParams);
                    line.setBackgroundResource(R.color.content_input_hint);
                    insurancesLayout.addView(line);
                }
                // Registered before the count is set, so the row's count text is reachable when
                // building requests.
                insuranceCountViews.put(insurance, countView);
                if (insurance.getCount_mode() == 1) {
                    countView.setText("1");
                } else {
                    countView.setText("" + insuranceCount(insurance));
                }
                // The check listener receives both the box and the insurance it belongs to.
                check.setOnCheckedChangeListener(new ProductSingleOrderActivty$5(this, check, insurance));
                // Every row opens its insurance details on click.
                if (i < insurances.size())
                    option_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtils.openInsuranceDetail(context, insurance);
                        }
                    });
            }
        }
    }

    /**
     * Validates the phone and asks for an SMS code (noticeType 3) unless codeSending is set or the
     * button is not clickable. onPhoneChanged runs first, so a new number clears codeSending and
     * can get a code.
     */
    private void requestVerifyCode() {
        String phone = mobileInput.getText().toString();
        onPhoneChanged(phone);
        if (!PhoneUtils.isValidPhone(phone)) {
            messageView.setError(getResources().getString(R.string.please_input_quick_phone));
        } else {
            if (!codeSending && verifyCodeButton.isClickable()) {
                sendVerifyCode(3);
            }
        }
    }

    // 生成参数
    private CouponParamsVo buildCouponParams() {
        // Packs the SKU id, base type, the current promotions, the coin rule (only while checked),
        // the coupon rule, the chosen screening and the counts and dates for the coupon screen.
        CouponParamsVo vo = new CouponParamsVo();
        vo.setSkuId(productSku.getId());
        vo.setBaseType(productSku.getBase_type());
        if (orderPrice != null)
            vo.setPromotions(orderPrice.getPromotions());
        if (coinCheckBox.isChecked() && coinPromotion != null) {
            vo.setCoin(coinPromotion);
        }
        if (couponPromotion != null)
            vo.setCoupon(couponPromotion);
        if (selectedCircus != null) {
            vo.setCircus(selectedCircus);
        }
        Map map = new HashMap<Integer, Integer>();
        for (AddAndSubView addAndSubView : upgradeItems.keySet()) {// 附加项购买数量
            AddItem ai = upgradeItems.get(addAndSubView);
            if (addAndSubView.getNum() > 0 && ai != null) {
                map.put((int) ai.getId(), addAndSubView.getNum());
            }
        }
        // Hotels pass the adjusted room count and the two date texts; other products pass the raw
        // quantity and the sell date.
        if (isHotel) {
            vo.setOrder_count(orderCount() + "");
            vo.setCheckin_time(startDateButton.getText().toString());
            vo.setCheckout_time(endDateButton.getText().toString());
        } else {
            vo.setOrder_count(numView.getNum() + "");
            vo.setTour_date(sellDateButton.getText().toString());
        }
        return vo;
    }

    /**
     * Callback from the screening popup: it writes the chosen label onto the given button in green
     * and stores the choice in selectedCircus.
     */
    class CircusSelector implements CircusPickerPopup.CircusSelectCallback {
        private Button button;

        public CircusSelector(Button button) {
            this.button = button;
        }

        @Override
        public void onCircusSelected(String str, CircusDataResult circusDataResult) {
            button.setTextColor(Color.parseColor("#5EB462"));
            button.setText(str);
            selectedCircus = circusDataResult;
        }
    }

    /**
     * 查询所选日期的场次
     */
    private void queryCircus(SkuDetail skuDetail, Button button) {
        String dateStr;
        // Reserve-required SKUs query the first salable date; other SKUs use the date text on the
        // passed button.
        if (productSku.getIs_need_reserve() == 1) {
            dateStr = CommonUtils.formatDate(productSku.getFirst_salable_date(), "yyyy-MM-dd");
        } else {
            dateStr = button.getText().toString();
        }
        if (!CommonUtils.isValidDate(dateStr)) {
            ToastUtils.showToast(context, "请选择入园时间");
            return;
        }
        Request_Params params = new Request_Params(true);
        if (skuDetail != null) {
            params.put("sku_detail_id", skuDetail.getId());
        }
        params.put("date", dateStr);
        // An effectively final copy of the date, used as the cache key inside the callback.
        String finalDateStr = dateStr;
        ApiClient.get(this, AppConfig.screeningListUrl, params, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                RestResult<List<CircusDataResult>> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<List<CircusDataResult>>>() {
                }.getType());
                if (result == null || !result.isSucceed()) {
                    ToastUtils.showToast(context, result == null ? "获取场次信息失败，请稍后重试" : result.getRet_msg());
                } else {
                    List<CircusDataResult> list = result.getData();
                    if (list == null || list.size() == 0) {
                        ToastUtils.showToast(context, "无场次可选择，请选择其它日期");
                    } else {
                        // Stored by date, so a later click on the same date opens the popup
                        // without a request. Failed or empty answers are not cached.
                        circusCache.put(finalDateStr, list);
                        showCircusPopup(list);
                    }
                }
            }
        });
    }

    /**
     * Shows the screening picker centered over the content with the current choice passed in, and
     * dims the window to 0.75 until dismissal restores it to 1.
     */
    private void showCircusPopup(List<CircusDataResult> list) {
        CircusPickerPopup circusPopup = new CircusPickerPopup(context, list,
                new CircusSelector(showTimeButton), selectedCircus);
        circusPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                CommonUtils.setWindowAlpha(context, 1f);
            }
        });
        circusPopup.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content),
                Gravity.CENTER, 0, 0);
        CommonUtils.setWindowAlpha(context, 0.75f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 closes the screen, 100 carries a sell date or a message date, 101 a
        // hotel date, 102 contacts and 109 coupons.
        switch (requestCode) {
            // Any result under code 1 finishes this screen, whatever the result code.
            case 1:
                finish();
                break;
            case 100:
                // OnlySelectDateActivity (a datetime message) answers under the same code with "select_date"
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("select_date") && pendingMessageIndex >= 0) {
                    ((Button) messageViews.get(productMessages.get(pendingMessageIndex).getTitle())).setText(data.getStringExtra("select_date"));
                    pendingMessageIndex = -1;
                } else if (resultCode == Activity.RESULT_OK && data != null) {
                    // Sell-date branch: it keeps the first ten characters of tour_date.
                    PriceListResult tl = (PriceListResult) data.getSerializableExtra("date");
                    if (tl != null) {
                        sellDateButton.setText(tl.getTour_date().substring(0, 10));
                        // Screenings are cached per date, so a date change clears the chosen
                        // screening and resets the button label.
                        if (skuDetail != null && skuDetail.getIs_screening() == 1) {
                            if (selectedCircus != null) {
                                showTimeButton.setText("选择场次");
                                selectedCircus = null;
                            }
                        }
                        refreshPrice();
                    }
                }
                break;
            case 101:
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                PriceListResult result = (PriceListResult) data.getSerializableExtra("date");
                if (result != null) {
                    String sellDate = result.getTour_date().substring(0, 10);
                    dateTarget.setTextColor(Color.parseColor("#5EB462"));
                    dateTarget.setText(sellDate);
                    // The day gap is (end minus start) divided by 86,400,000 ms and truncated. If
                    // the gap is no more than continuous_day_num, the end date is moved to start
                    // plus that number. With 2 and a new start after the old end, the gap is
                    // negative, so the end moves to two days after the new start.
                    if (dateTarget == startDateButton) {
                        String inDate = startDateButton.getText().toString();
                        String outDate = endDateButton.getText().toString();
                        Calendar inCalendar = CommonUtils.parseCalendar(outDate);
                        Calendar outCalendar = CommonUtils.parseCalendar(inDate);
                        long a = inCalendar.getTimeInMillis() - outCalendar.getTimeInMillis();
                        int dayNum = (int) (a / (1000 * 60 * 60 * 24));
                        if (dayNum <= skuDetail.getContinuous_day_num()) {
                            endDateButton.setText(CommonUtils.addDaysToString(sellDate, skuDetail.getContinuous_day_num()));
                            hotelNumView.setTextNum(skuDetail.getContinuous_day_num());
                        } else {
                            hotelNumView.setTextNum(dayNum);
                        }
                    } else {
                        // A new end date only recomputes the night count from the gap; it never
                        // moves the start date.
                        String inDate = startDateButton.getText().toString();
                        String outDate = endDateButton.getText().toString();
                        Calendar inCalendar = CommonUtils.parseCalendar(outDate);
                        Calendar outCalendar = CommonUtils.parseCalendar(inDate);
                        long a = inCalendar.getTimeInMillis() - outCalendar.getTimeInMillis();
                        int dayNum = (int) (a / (1000 * 60 * 60 * 24));
                        hotelNumView.setTextNum(dayNum);
                    }
                    refreshPrice();
                }
                break;
            case 102:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The previous contacts are dropped, and the first returned contact fills the
                    // name and mobile fields.
                    contacts.clear();
                    List<ContactsVo> list = (List<ContactsVo>) data.getSerializableExtra("contacts");
                    if (contacts != null && list.size() > 0) {
                        contacts.addAll(list);
                        contactNameInput.setText(contacts.get(0).getName());
                        mobileInput.setText(contacts.get(0).getMobile());
                    }
                }
                break;
            case 109:
                if (resultCode == RESULT_OK) {
                    // The returned list replaces the whole selection, and the new price answer
                    // then decides whether the first coupon is still valid.
                    ArrayList<OrderPriceResult.Coupon> selectCoupon = (ArrayList<OrderPriceResult.Coupon>) data.getSerializableExtra("select_coupon");
                    selectedCoupons.clear();
                    selectedCoupons.addAll(selectCoupon);
                    refreshPrice();
                }
                break;
        }
    }

    /**
     * Members need both agreement boxes checked, a loaded and salable SKU, and a price answer.
     * Guests also need exactly four characters in the code input. It is re-checked after each
     * price answer and each code edit.
     */
    final boolean canSubmit() {
        MemberInfoMode m = ApplicationWeekend.getMemberInfo();
        if (m != null) {
            return knowCheckBox.isChecked() && agreeCheckBox.isChecked() && productSku != null
                    && orderPrice != null && productSku.isSalable();
        }
        return verifyCodeInput.getText().toString().length() == 4 && knowCheckBox.isChecked() && agreeCheckBox.isChecked() && productSku != null
                && orderPrice != null && productSku.isSalable();
    }

    /**
     * Validates the custom messages and the address, builds the order parameters and posts them,
     * handing the answer to CommonUtils.handleOrderResult. The promotion, coupon, insurance and
     * add-on encoding matches refreshPrice, with contact, message, address and screening fields
     * added. It returns without posting when a required message or the address is missing.
     */
    private void submitOrder() {
        if (null == orderPrice || productSku == null) return;
        int pos = 0;
        List<Map<String, String>> l = new ArrayList<>();
        if (productMessages != null && productMessages.size() > 0) {
            for (int i = 0; i < productMessages.size(); i++) {
                ProductSku.ProductMessage pm = productMessages.get(i);
                // Empty text inputs abort with a toast when required and are left out otherwise.
                if (pm.getInput_type().equals("text") || pm.getInput_type().equals("number") || pm.getInput_type().equals("textarea")) {
                    EditText et = (EditText) messageViews.get(pm.getTitle());
                    if (et != null) {
                        if (TextUtils.isEmpty(et.getText())) {
                            if (pm.getIs_required() == 1) {
                                ToastUtils.showToast(context, "请输入" + pm.getTitle());
                                return;
                            }
                        } else {
                            Map<String, String> map = new HashMap<>();
                            map.put("title", pm.getTitle());
                            map.put("content", et.getText().toString());
                            l.add(map);
                        }
                    }
                } else if (pm.getInput_type().equals("select")) {
                    // A select message always sends the option currently selected in its spinner.
                    Spinner spinner = (Spinner) messageViews.get(pm.getTitle());
                    if (spinner != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("title", pm.getTitle());
                        map.put("content", spinner.getSelectedItem().toString());
                        l.add(map);
                    }
                } else if (pm.getInput_type().equals("datetime")) {
                    Button btn = (Button) messageViews.get(pm.getTitle());
                    if (btn != null) {
                        // A datetime message counts as filled only when its button text is a valid
                        // date.
                        if (!CommonUtils.isValidDate(btn.getText().toString())) {
                            if (pm.getIs_required() == 1) {
                                ToastUtils.showToast(context, "请输入" + pm.getTitle());
                                return;
                            }
                        } else {
                            Map<String, String> map = new HashMap<>();
                            map.put("title", pm.getTitle());
                            map.put("content", btn.getText().toString());
                            l.add(map);
                        }
                    }
                }
            }
        }
        Request_Params params = new Request_Params(true);
        if (partnerId != -1) {
            params.put("partner_id", partnerId);
        }
        if (ApplicationWeekend.isLogin(this)) params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        params.put("nonce_str", UUID.randomUUID());
        // Messages are sent with gap-free indices in the order they passed validation.
        if (l.size() > 0) {
            for (int i = 0; i < l.size(); i++) {
                params.put("messages[" + i + "].title", l.get(i).get("title"));
                params.put("messages[" + i + "].content", l.get(i).get("content"));
            }
        }
        if (!TextUtils.isEmpty(buyerMessageInput.getText())) {
            params.put("buyer_message", buyerMessageInput.getText().toString());
        }
        if (productSku.getDetails().size() > 0) {
            if (productSku.getDetails().get(0).getIs_need_take_address() != null)
                if (productSku.getDetails().get(0).getIs_need_take_address() == 1) {
                    if (TextUtils.isEmpty(receiverAddressInput.getText().toString())) {
                        ToastUtils.showToast(context, "请输入您的收货地址！");
                        return;
                    } else {
                        params.put("receiver_address", receiverAddressInput.getText().toString());
                    }
                }
        }
        params.put("trade_name", productSku.getSku_name());
        // Total and pay prices are taken from the last price answer, not computed here.
        params.put("total_price", orderPrice.getTotal_price());
        params.put("pay_price", orderPrice.getPay_price());
        params.put("receiver_name", contactNameInput.getText().toString());
        params.put("receiver_mobile", mobileInput.getText().toString());
        params.put("sku_id", productSku.getId());
        if (isHotel) {
            if (productSku.getIs_need_reserve() != 1) {
                params.put("order_count", orderCount());
                params.put("checkin_time", startDateButton.getText().toString());
                params.put("checkout_time", endDateButton.getText().toString());
            } else {
                params.put("order_count", orderCount());
                params.put("checkin_time", CommonUtils.formatDate(productSku.getFirst_salable_date(), "yyyy-MM-dd"));
                if (skuDetail != null) {
                    params.put("checkout_time", CommonUtils.addDaysToDate(productSku.getFirst_salable_date(),
                            skuDetail.getContinuous_day_num()));
                }
            }
        } else {
            params.put("order_count", numView.getNum());
            if (productSku.getIs_need_reserve() != 1) {
                params.put("tour_date", sellDateButton.getText().toString());
            } else {
                params.put("tour_date", CommonUtils.formatDate(productSku.getFirst_salable_date(), "yyyy-MM-dd"));
            }
        }
        if (skuDetail != null) {
            params.put("sku_detail_id", skuDetail.getId());
        }
        if (coinCheckBox.isChecked() && coinPromotion != null) {
            params.put("coins[0].amount", coinText.getText().toString());
            params.put("coins[0].rule_id", coinPromotion.getId());
        }
        int i, j = 0;
        if (orderPrice != null) {
            for (i = 0; i < orderPrice.getPromotions().size(); i++) {
                OrderPriceResult.Promotion promotion = orderPrice.getPromotions().get(i);
                if (promotion.getType() == 1 || promotion.getType() == 2) {
                } else {
                    if (promotion.isMatch()) {
                        params.put("promotions[" + j + "].rule_id", promotion.getId());
                        j++;
                    }
                }
            }
        }
        if (selectedCoupons.size() > 0 && couponPromotion != null) {
            for (i = 0; i < selectedCoupons.size(); i++) {
                params.put("coupons[" + i + "].rule_id", couponPromotion.getId());
                params.put("coupons[" + i + "].coupon_id", selectedCoupons.get(i).getId());
            }
        }
        for (i = 0; selectedInsurances != null && i < selectedInsurances.size(); i++) {
            Insurance insurance = selectedInsurances.get(i);
            params.put("insurances[" + i + "].id", insurance.getId());
            params.put("insurances[" + i + "].count", insuranceCountViews.get(insurance).getText().toString());
        }
        if (productSku.getIs_need_reserve() != 1) {
            // The submit click has already required selectedCircus under this same condition
            // before this method runs.
            if (skuDetail != null && skuDetail.getIs_screening() == 1) {
                params.put("screening_id", selectedCircus.getId());
                params.put("screening_start_time", CommonUtils.formatDateTime(selectedCircus.getStart()));
                params.put("screening_end_time", CommonUtils.formatDateTime(selectedCircus.getEnd()));
            }
        }
        for (AddAndSubView addAndSubView : upgradeItems.keySet()) {
            AddItem item = upgradeItems.get(addAndSubView);
            if (addAndSubView.getNum() > 0 && item != null) {
                params.put("add_items[" + pos + "].buy_count", addAndSubView.getNum());
                params.put("add_items[" + pos + "].item_id", item.getId());
                pos++;
            }
        }
        if (activityId > 0) {
            params.put("activity_id", activityId);
        }
        ApiClient.post(this, AppConfig.orderAddUrl, params, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                CommonUtils.handleOrderResult(ProductSingleOrderActivty.this, content);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Submit is disabled while the request runs and re-enabled when it finishes,
                // whatever the outcome.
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
     * Its constructor registers the control and item in upgradeItems. Afterwards, only changes
     * flagged as user clicks trigger a new price.
     */
    class AddItemCountListener implements AddAndSubView.ButtonClickCallback {

        public AddItemCountListener(AddAndSubView addAndSubView, AddItem item) {
            upgradeItems.put(addAndSubView, item);
        }

        @Override
        public void onNumClick(int num, boolean isClick) {
            if (isClick) {
                refreshPrice();
            }
        }
    }

    /**
     * When the user changes the main quantity, it recomputes the counts of add-ons and insurances
     * that are not count_mode 1, then requests a single new price.
     */
    class CountChangeListener implements AddAndSubView.ButtonClickCallback {
        @Override
        public void onNumClick(int num, boolean isClick) {
            if (isClick) {
                for (AddAndSubView addAndSubView : upgradeItems.keySet())
                {
                    AddItem ai = upgradeItems.get(addAndSubView);
                    if (ai.getCount_mode() != 1) {
                        addAndSubView.setNum(itemCount(ai));
                    }
                }
                for (Insurance ins : insuranceCountViews.keySet()) {
                    if (ins.getCount_mode() != 1) {
                        TextView tv = insuranceCountViews.get(ins);
                        tv.setText("" + insuranceCount(ins));
                    }
                }
                refreshPrice();
            }
        }
    }

    /**
     * One handler for every clickable view, switched on the view id.
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_left:
                    DialogHelper.showExitConfirmDialog(ProductSingleOrderActivty.this);
                    break;
                // Checks, in order, the dates, the contact name, the phone and the screening.
                // Members then submit directly; guests go through login with the SMS code
                // (noticeType 1), and a successful login calls submitOrder.
                case R.id.btn_submit:// 下一步
                    if (isHotel) {
                        if (productSku.getIs_need_reserve() != 1) {
                            if (!CommonUtils.isValidDate(startDateButton.getText().toString())) {
                                ToastUtils.showToast(context, "请选择酒店入住时间");
                                return;
                            }
                            if (!CommonUtils.isValidDate(endDateButton.getText().toString())) {
                                ToastUtils.showToast(context, "请选择酒店离店时间");
                                return;
                            }
                            // Check-out must be strictly after check-in; equal dates are rejected.
                            if (!CommonUtils.parseCalendar(endDateButton.getText().toString()).
                                    after(CommonUtils.parseCalendar(startDateButton.getText().toString()))) {
                                ToastUtils.showToast(context, "离店时间应晚于入住时间");
                                return;
                            }
                        }
                        if (StringUtils.isEmpty(contactNameInput.getText().toString())) {
                            ToastUtils.showToast(context, "请输入入住人姓名");
                            return;
                        }
                    } else {
                        if (productSku.getIs_need_reserve() != 1 && !CommonUtils.isValidDate(sellDateButton.getText().toString())) {
                            ToastUtils.showToast(context, "请选择游玩时间");
                            return;
                        }
                        if (StringUtils.isEmpty(contactNameInput.getText().toString())) {
                            ToastUtils.showToast(context, "请输入联系人姓名");
                            return;
                        }
                    }
                    if (!PhoneUtils.isValidPhone(mobileInput.getText().toString())) {
                        ToastUtils.showToast(context, "请输入正确的联系人手机号");
                        return;
                    }
                    if (productSku.getIs_need_reserve() != 1 && skuDetail.getIs_screening() == 1) {
                        if (selectedCircus == null) {
                            ToastUtils.showToast(context, "请选择大马戏场次");
                            return;
                        }
                    }
                    if (ApplicationWeekend.getMemberInfo() != null) {
                        submitOrder();
                    } else {
                        sendVerifyCode(1);
                    }
                    break;
                case R.id.tv_price_detail:
                    if (orderPrice == null) {
                        return;
                    }
                    // The popup is placed above the submit bar at the bar's top minus the popup
                    // height, so a bar at y 1800 with a popup 600 tall puts the popup at 1200.
                    int[] location = new int[2];
                    submitLayout.getLocationInWindow(location);
                    PriceDetailPopup popup = new PriceDetailPopup(context, orderPrice.getDetails());
                    popup.setAnchor(new PriceDetailPopup.PriceDetailAnchor(context, priceDetailText));
                    int popup_height = popup.getHeight();
                    popup.showAtLocation(submitLayout,
                            Gravity.TOP, location[0], location[1] - popup_height);
                    break;
                case R.id.btn_contacts:
                    intent.setClass(context, SelectCommonInfoActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("title", "选择联系人");
                    intent.putExtra("contacts", (Serializable) contacts);
                    startActivityForResult(intent, 102);
                    break;
                case R.id.btn_sell_date:
                    if (productSku == null) return;
                    intent.setClass(context, SelectDateActivity.class);
                    intent.putExtra("sku_id", productSku.getId());
                    intent.putExtra("current_date", sellDateButton.getText().toString());
                    intent.putExtra("partner_id", partnerId);
                    startActivityForResult(intent, 100);
                    break;
                case R.id.btn_show_time:
                    // The cache is keyed by the sell-date text. A miss or an empty list triggers a
                    // query; a hit opens the popup directly.
                    List<CircusDataResult> list = circusCache.get(sellDateButton.getText().toString());
                    if (list == null || list.size() == 0) {
                        queryCircus(skuDetail, sellDateButton);
                    } else {
                        showCircusPopup(list);
                    }
                    break;
                case R.id.btn_get_verify_code:
                    requestVerifyCode();
                    break;
                case R.id.ll_coupons:
                    if (null == productSku || null == orderPrice) {
                        return;
                    }
                    intent.setClass(context, SelectCouponActivity.class);
                    intent.putExtra("coupon_list", (Serializable) availableCoupons);
                    intent.putExtra("select_coupon_list", (Serializable) selectedCoupons);
                    intent.putExtra("coupon_params", buildCouponParams());
                    startActivityForResult(intent, 109);
                    break;
                case R.id.tv_upgrade_ico:
                    // Shows the add-on's remarks, taken from the tag set in addUpgradeItems, in a
                    // bubble attached to the tapped icon.
                    LTriangleWindow lTriangleWindow = (LTriangleWindow) LayoutInflater.from(context).inflate(R.layout.popup_tour_order_tips, null);
                    lTriangleWindow.setRoundColor(getResources().getColor(R.color.content_text_color));
                    lTriangleWindow.setRadio(5);
                    lTriangleWindow.setPad(10);
                    TextView contentView1 = (TextView) lTriangleWindow.findViewById(R.id.tv_content);
                    contentView1.setText(v.getTag().toString());
                    lTriangleWindow.attachToAnchor(v);
                    break;
                case R.id.btn_right1:// 转接人工服务
                    // Opens the dialer with the service phone number.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + AppConfig.servicePhone));
                    CommonUtils.startDial(ProductSingleOrderActivty.this, intent);
                    break;
                case R.id.btn_start_date:
                    if (productSku == null) return;
                    dateTarget = startDateButton;
                    intent.setClass(context, SelectDateActivity.class);
                    intent.putExtra("sku_id", productSku.getId());
                    intent.putExtra("current_date", startDateButton.getText().toString());
                    intent.putExtra("partner_id", partnerId);
                    startActivityForResult(intent, 101);
                    break;
                case R.id.btn_end_date:
                    if (productSku == null) return;
                    String start = startDateButton.getText().toString();
                    if (!CommonUtils.isValidDate(start)) {
                        ToastUtils.showToast(context, "请选择入住日期");
                        return;
                    }
                    dateTarget = endDateButton;
                    intent.setClass(context, SelectDateActivity.class);
                    intent.putExtra("sku_id", productSku.getId());
                    intent.putExtra("is_end_date", true);
                    // The end-date screen starts at the check-in date plus continuous_day_num.
                    intent.putExtra("current_date", CommonUtils.addDaysToString(start, skuDetail.getContinuous_day_num()));
                    intent.putExtra("partner_id", partnerId);
                    startActivityForResult(intent, 101);
                    break;
                case R.id.rl_login_partner:
                    // Toggles the partner list and flips the arrow icon to match.
                    if (partnerLayout.getVisibility() == View.GONE) {
                        partnerLayout.setVisibility(View.VISIBLE);
                        partnerIconText.setText(getResources().getString(R.string.ico_arrows_up));
                    } else if (partnerLayout.getVisibility() == View.VISIBLE) {
                        partnerLayout.setVisibility(View.GONE);
                        partnerIconText.setText(getResources().getString(R.string.ico_arrows_down));
                    }
                    break;
            }
        }
    }

    /**
     * Passes the main quantity (one less for hotels with a nonzero occasion id) and the SKU's
     * usable adult and child counts to the insurance's getOrderCount.
     */
    private int insuranceCount(Insurance insurance) {
        return insurance.getOrderCount(occasionId == 0 || !isHotel ? numView.getNum() : numView.getNum() - 1, productSku.getUsable_adult_count(), productSku.getUsable_child_count());
    }

    /**
     * Same derivation as insuranceCount, applied to an add-on item.
     */
    private int itemCount(AddItem item) {
        return item.getOrderCount(occasionId == 0 || !isHotel ? numView.getNum() : numView.getNum() - 1, productSku.getUsable_adult_count(), productSku.getUsable_child_count());
    }

    /**
     * The room count sent for hotels: the control value, minus one when occasionId is nonzero.
     * With occasion 21, a shown value of 3 sends 2.
     */
    private int orderCount() {
        return occasionId == 0 ? numView.getNum() : numView.getNum() - 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation and consumes the key instead of closing at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogHelper.showExitConfirmDialog(ProductSingleOrderActivty.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the code request (noticeType 3) and the login (noticeType 1). It checks the phone
     * and the captcha; a login also needs the SMS code and sends the session id when one is known.
     * Then it calls LoginHelper.quickLogin. Errors go to messageView, which is bound only for
     * guests.
     */
    private void sendVerifyCode(int noticeType) {
        String uname = mobileInput.getText().toString();
        if (EmptyChecker.isEmpty(uname)) {
            messageView.setError(getResources().getString(R.string.please_input_member_phone));
            return;
        }
        if (!PhoneUtils.isValidPhone(uname)) {
            messageView.setError(getResources().getString(R.string.please_input_quick_phone));
            return;
        }
        onPhoneChanged(uname);
        String checkCode = checkCodeView.getCode();
        if (EmptyChecker.isEmpty(checkCode)) {
            messageView.setError(getResources().getString(R.string.please_input_member_right_code));
            return;
        }
        Request_Params params = AppBrandHelper.createRequestParams();
        if (noticeType == 1) {
            String code = verifyCodeInput.getText().toString();
            if (EmptyChecker.isEmpty(code)) {
                messageView.setError(getResources().getString(R.string.please_input_verify_code));
                return;
            }
            params.put("sms_code", code);
            if (sessionId != null) {
                params.put("zenmemex_sessid", sessionId);
            }
        }
        // partner_id is sent only after the user has chosen a partner for this phone number.
        if (selectedPartnerId != 0) {
            params.put("partner_id", selectedPartnerId + "");
        }
        params.put("app_id", "2");
        params.put("mobile", uname);
        params.put("captcha_value", checkCode);
        params.put("captcha_sign", checkCodeView.getSign_value());
        messageView.clearMessage();
        LoginHelper.quickLogin(this, noticeType, params, new Button(this),
                messageView, partnerTypes, partnerLayout, partnerTypeGroup,
                selectedPartnerId, sessionId, verifyCodeCountdown, null,
                new LoginHelper.LoginCallback() {
                    @Override
                    public void onSessionId(String id) {
                        sessionId = id;
                    }

                    @Override
                    public void onNeedPartner() {
                        lastPhone = mobileInput.getText().toString();
                    }

                    @Override
                    public void onLoginStart() {

                    }

                    @Override
                    public void onLoginFinish() {

                    }

                    @Override
                    public void onLoginSuccess(boolean isSuccess, String sessionId, MemberInfoMode info) {
                        if (isSuccess) {
                            ProductSingleOrderActivty.this.sessionId = sessionId;
                            submitOrder();
                        }
                    }

                    @Override
                    public void onLoginError() {

                    }

                    @Override
                    public void onVerified(boolean isVerified) {
                        // codeSending mirrors the verified flag, which blocks duplicate code
                        // requests.
                        codeSending = isVerified;
                    }
                });
    }

    /**
     * Compares the phone with lastPhone, treating null as empty. On a change it clears codeSending
     * and the partner choice and hides the partner list. It does not update lastPhone; only the
     * onNeedPartner callback does.
     */
    public void onPhoneChanged(String phone) {
        if (lastPhone == null) {
            lastPhone = "";
        }
        if (!lastPhone.equals(phone)) {
            codeSending = false;
            selectedPartnerId = 0;
            partnerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Spinner adapter over the split option strings. Each item id is its position, and rows are
     * reused through a ViewHolder stored in the view's tag.
     */
    class OptionAdapter extends BaseAdapter {
        private String items[];

        public OptionAdapter(String items[]) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            return items[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            if (view == null) {
                vh = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_content_view, null);
                vh.label = (TextView) view.findViewById(R.id.tv_content);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            vh.label.setText(items[i].toString());
            return view;
        }

        class ViewHolder {
            TextView label;
        }
    }
}
