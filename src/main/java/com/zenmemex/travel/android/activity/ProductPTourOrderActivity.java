/*
 * Runs the order form for a group or self-guided tour SKU: it loads the SKU and its purchase
 * rules, builds the insurance and add-on rows, keeps one traveller row per adult and child, asks
 * the server for a fresh price quote whenever a selection changes, and finally posts the order.
 * Guests must pass a captcha and an SMS code through LoginHelper before the order is sent. The
 * selection fields (coupons, insurances, itemCounts, departure, the two promotions) feed
 * refreshPrice, buildCouponParams and submitOrder, which build parallel parameter sets.
 * refreshPrice does nothing until sku has loaded, and the submit button stays disabled until a
 * quote has arrived and canSubmit agrees.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.zenmemex.travel.android.task.CountdownHandler;
import com.zenmemex.travel.android.common.AddAndSubView;
import com.zenmemex.travel.android.common.CheckCodeView;
import com.zenmemex.travel.android.common.MessageView;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.popup.PriceDetailPopup;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.LoginHelper;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.SimpleTextWatcher;
import com.zenmemex.travel.android.utils.SpanClickable;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ContactsVo;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.OrderPriceResult;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.SkuPurchaseResponse;
import com.zenmemex.travel.android.vo.product.AddItem;
import com.zenmemex.travel.android.vo.product.CouponParamsVo;
import com.zenmemex.travel.android.vo.product.Insurance;
import com.zenmemex.travel.android.vo.product.ProductDepart;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 跟团游、自由行 确认订单
 */
public class ProductPTourOrderActivity extends DetailActivity {

    /**
     * Container of the submit bar; the price-detail popup is positioned relative to its on-screen
     * location.
     */
    private LinearLayout submitLayout; //提交订单布局
    Button submitButton; //提交订单按钮
    private Button sellDateButton; //出行日期
    private TextView totalPriceText; //总价
    private TextView payPriceText; // 支付价
    private AddAndSubView adultCountView; // 成人份数

    private MyTextView priceDetailText; //价格详情

    //商品
    private ProductSku sku;
    //选择的出发地
    private ProductDepart departure;
    //价格
    private OrderPriceResult priceResult;
    /**
     * Coin promotion from the last quote, the promotion whose type is 2; it is only overwritten
     * when a later quote carries one, so it can outlive a quote that lacks it.
     */
    private OrderPriceResult.Promotion coinPromotion;
    /**
     * Coupon promotion from the last quote (type 1); its id is sent as the rule id for every
     * selected coupon.
     */
    private OrderPriceResult.Promotion couponPromotion;
    //活动
    private long activityId;

    //选择的乘客
    private List<ContactsVo> passengers = new ArrayList<>();
    //选择的联系人
    private List<ContactsVo> contacts = new ArrayList<>();
    //勾选的优惠券
    private List<OrderPriceResult.Coupon> selectedCoupons = new ArrayList<>();
    //可用优惠券
    private List<OrderPriceResult.Coupon> availableCoupons = new ArrayList<>();
    //加点购买的份数
    private Map<AddAndSubView, AddItem> itemCounts = new HashMap<>();
    //保险/份数
    List<Insurance> selectedInsurances;
    /**
     * Maps each displayed insurance to the TextView holding its count; refreshPrice and
     * submitOrder read the count from here, so every entry of selectedInsurances needs a matching
     * key, which showInsurances guarantees by filling both together.
     */
    private Map<Insurance, TextView> insuranceCountViews = new HashMap<>();
    //是否使用金币
    private MyCheckBox coinCheckBox;
    //选择的联系人类型:1-联系人，2-出行人
    private int contactsType;
    //选择联系人
    private Button contactsButton;
    //选择出行人
    private Button passengerButton;
    //联系人姓名
    private EditText contactNameEdit;
    //联系人手机号码
    private EditText contactMobileEdit;
    //出行人列表
    private LinearLayout touristsLayout;
    //金币
    private RelativeLayout coinLayout;
    //商品名称
    private TextView productNameText;
    //金币数量
    private TextView coinText;
    //登录布局
    private LinearLayout loginLayout;
    //可用合作商
    private List<LoginResult.PartnerType> partnerTypes = new ArrayList<>();
    //点击事件
    private ClickListener clickListener;
    //获取验证码按钮
    private Button getVerifyCodeButton;
    //验证码输入框
    private EditText verifyCodeEdit;
    //提示信息
    private MessageView messageView;
    //验证码倒计时
    private CountdownHandler verifyCodeHelper;
    //合作商类型列表
    private LinearLayout partnerLayout;
    /**
     * Partner-type radio group, bound only for guests; the checked id is used directly as an index
     * into partnerTypes.
     */
    private RadioGroup partnerTypeGroup;
    /**
     * Chosen partner id; 0 means none and is not sent. It is reset whenever the mobile text is
     * edited or onMobileChanged sees a different number.
     */
    private long partnerId;
    /**
     * Mobile number recorded when the login helper reports that a partner is needed;
     * onMobileChanged compares against it.
     */
    private String lastMobile;
    /**
     * Whether the login helper reported the SMS code as verified; while true, sendVerifyCode does
     * not request another code.
     */
    private boolean codeVerified;
    /**
     * Session id handed back by the login helper; it accompanies the SMS code when the code is
     * checked.
     */
    private String sessionId;
    //儿童数量布局
    private RelativeLayout childNumLayout;
    //儿童数量
    private AddAndSubView childCountView;
    //合作商登录布局
    private RelativeLayout loginPartnerLayout;
    //优惠券使用
    private RelativeLayout couponsLayout;
    /**
     * Shows either how many coupons are usable or the amount of the chosen coupon, as set by
     * refreshPrice.
     */
    private TextView unusedCouponsText;
    /**
     * Shows the discount of the chosen coupon, or is emptied when no valid coupon is selected.
     */
    private TextView couponPriceText;
    //用户须知
    private TextView knowText;
    /**
     * Checkbox for the travel notice; canSubmit requires it together with protocolCheckBox.
     */
    private MyCheckBox knowCheckBox;
    //集中地点
    private TextView getOnText;
    /**
     * Row that opens the gathering-point picker (request code 103).
     */
    private LinearLayout getOnLayout;
    //儿童定义提示图标
    private MyTextView tipsIcon;
    //保险
    private View insuranceView;
    /**
     * Container that showInsurances empties and refills with one inflated row per insurance.
     */
    private LinearLayout insuranceLayout;
    //加点商品布局
    private LinearLayout upgradeLayout;
    /**
     * Image captcha view, bound only for guests; its code and sign are sent with every SMS login
     * request.
     */
    private CheckCodeView checkCodeView;
    //接受条款
    private MyCheckBox protocolCheckBox;
    //用户留言
    private EditText messageEdit;

    /**
     * Reads the launch extras, binds the views, prefills contact data for a member, then starts
     * two independent requests: the SKU and the purchase rules.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class call must come first because it prepares the activity before the layout
        // is set.
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up any view by id.
        setContentView(R.layout.activity_product_ptour_order);

        //获取参数
        activityId = getIntent().getLongExtra("activity_id", 0);
        // A missing sku_id gives 0, which is still sent to both loaders as the id.
        long skuId = getIntent().getLongExtra("sku_id", 0);

        //初始化界面
        clickListener = new ClickListener();
        // The same ClickListener instance serves every clickable view, dispatching on the view id.
        setLeftButton(clickListener); //返回
        // initViews must run before the prefill below, because it binds contactNameEdit and
        // contactMobileEdit.
        initViews();

        //登录用户，显示登录用户的姓名电话
        if (ApplicationWeekend.getMemberInfo() != null) {
            // Only an empty field is filled, so any text already in the name or mobile field is
            // kept.
            if (StringUtils.isEmpty(contactNameEdit.getText().toString())) {
                contactNameEdit.setText(ApplicationWeekend.getMemberInfo().getName());
            }
            if (StringUtils.isEmpty(contactMobileEdit.getText().toString())) {
                contactMobileEdit.setText(ApplicationWeekend.getMemberInfo().getMobile());
            }
        }
        //未登录，显示登录views
        if (ApplicationWeekend.isLogin(context)) {
            // Guests see the captcha and SMS block; members do not need it because they already
            // hold a session.
            loginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
        }
        //默认不能提交
        submitButton.setEnabled(false);

        //获取sku属性
        loadSku(skuId);
        //获取购买信息
        loadPurchaseInfo(skuId);
    }

    /**
     * 获取产品属性
     */
    private void loadSku(long skuId) {
        // Loads the SKU; on success it sets the adult minimum, the tour date, ticket-date
        // visibility, insurances and add-ons, then requests the first price quote.
        Request_Params params = new Request_Params(true);
        params.put("id", skuId);
        if (ApplicationWeekend.isLogin(this)) {
            // The session id is attached only for a logged-in user.
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }

        // The handler is built with this activity and true; the success callback below does all
        // the work and failures are left to the handler.
        ApiClient.get(this, AppConfig.skuGetUrl, params, new JsonResponseHandler(this, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                RestResult<ProductSku> data = JsonHelper.fromJsonType(content, new TypeToken<RestResult<ProductSku>>() {
                }.getType());
                // A response that does not parse leaves the form untouched, so submit stays
                // disabled.
                if (data == null) {
                    return;
                }
                if (data.isSucceed()) {
                    sku = data.getData();
                    if (sku != null) {
                        //默认成人数
                        if (sku.getMin_order_count() != null) {
                            // The SKU minimum becomes both the starting and the lowest allowed
                            // adult count, and the traveller rows are resized to match; for
                            // example a minimum of 2 with no children yields two traveller rows.
                            adultCountView.setNum(sku.getMin_order_count());
                            adultCountView.setMinNum(sku.getMin_order_count());
                            // The child count is read from the view, because the child row may
                            // already have been set by loadPriceList, which runs concurrently.
                            updateContactRows(adultCountView.getNum(), childCountView.getNum());
                        }

                        //周末游默认价格
                        String orderDate = getIntent().getStringExtra("select_date");
                        // Without a select_date extra, the first salable date is formatted as
                        // yyyy-MM-dd; in both branches an invalid date leaves the date button
                        // unchanged and skips the price-list request.
                        if (TextUtils.isEmpty(orderDate)) {
                            String date = CommonUtils.formatDate(sku.getFirst_salable_date(), "yyyy-MM-dd");
                            if (CommonUtils.isValidDate(date)) {
                                sellDateButton.setText(date);
                                loadPriceList(sku.getId(), date);
                            }
                        } else {
                            //选择日期进入
                            if (CommonUtils.isValidDate(orderDate)) {
                                sellDateButton.setText(orderDate);
                                loadPriceList(sku.getId(), orderDate);
                            }
                        }

                        //自由行、跟团游时间选择
                        SkuDetail skuDetail = sku.getDetails().get(0);
                        // For SKUs that need reservation the date label is replaced and the
                        // ticket-date row and its divider are hidden; otherwise both follow
                        // is_need_assign of the first detail, visible only when it equals 1.
                        if (sku.getIs_need_reserve() == 1) { //需要预约，时间变成可选时间
                            ((TextView) findViewById(R.id.tv_sell_date_text)).setText("可选时间");
                            findViewById(R.id.ll_ticket_date).setVisibility(View.GONE); // 把票据 的日期 隐藏
                            findViewById(R.id.ll_ticket_date_line).setVisibility(View.GONE);
                        } else {
                            // Only the first SkuDetail is consulted here and in submitOrder, so a
                            // SKU must have at least one detail.
                            int isNeedAssign = skuDetail.getIs_need_assign();

                            findViewById(R.id.ll_ticket_date).setVisibility(
                                    isNeedAssign == 1 ? View.VISIBLE : View.GONE); // 显示或隐藏 票据 的日期
                            findViewById(R.id.ll_ticket_date_line).setVisibility(
                                    isNeedAssign == 1 ? View.VISIBLE : View.GONE); // 显示或隐藏 票据 的日期分割线
                        }

                        //产品属性
                        productNameText.setText(sku.getSku_name());
                        // INVISIBLE rather than GONE keeps the icon's space in the layout; the
                        // click listener is only attached when a child definition exists.
                        if (TextUtils.isEmpty(sku.getDetails().get(0).getChild_define())) {
                            tipsIcon.setVisibility(View.INVISIBLE);
                        } else {
                            //点击图标tip
                            tipsIcon.setOnClickListener(clickListener);
                        }
                        //保险
                        showInsurances(sku.getInsurances());
                        //加点商品
                        showAddItems(sku.getAdditems());
                        //刷新价格
                        refreshPrice();
                    }
                }
            }
        });
    }

    /**
     * 获取商品购买信息(可售规则)
     */
    private void loadPurchaseInfo(long skuId) {
        // Fetches the sale rules for the SKU and only reacts with dialogs; it never changes the
        // submit state or the form.
        Request_Params params = new Request_Params(false);
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        params.put("sku_id", skuId);
        // The activity is passed as context, with true as the handler's second argument, as in
        // loadSku.
        ApiClient.get(context, AppConfig.skuPurchaseUrl, params, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                RestResult<SkuPurchaseResponse> data = JsonHelper.fromJsonType(content, new TypeToken<RestResult<SkuPurchaseResponse>>() {
                }.getType());
                if (data == null) {
                    return;
                }
                // Only a ret_flag of 1 is inspected; any other flag is ignored.
                if (data.getRet_flag() == 1) {
                    SkuPurchaseResponse rsp = data.getData();
                    //未实名认证
                    if (!rsp.isSalable() && rsp.getError_code() != null && rsp.getError_code().equals("BIZ_ERR_BOOKING_NOT_REALNAME")) {
                        if (ApplicationWeekend.isLogin(context)) {
                            MemberInfoMode mode = ApplicationWeekend.getMemberInfo();
                            String message;
                            //实名认证中
                            if (mode.getReal_state() != null && mode.getReal_state() == 0) {
                                message = "该产品须实名认证后方可预订\n认证审核中";
                                DialogHelper.showMessageDialog(ProductPTourOrderActivity.this, message);
                            } else {
                                //实名认证不通过
                                if (mode.getReal_state() != null && mode.getReal_state() == -50) {
                                    message = "该产品须实名认证后方可预订\n审核不通过，请重新认证";
                                } else {
                                    message = "该产品须实名认证后方可预订\n立即验证?";
                                }
                                Intent intent = new Intent(ProductPTourOrderActivity.this, MemberRealnameVerifyActivity.class);
                                DialogHelper.showMessageDialogWithIntent(ProductPTourOrderActivity.this, message, intent);
                            }
                        }
                    } else if (rsp.getError_code() != null && rsp.getError_code().equals("BIZ_ERR_BOOKING_RESTRICT_USER_TYPE")) {
                        DialogHelper.showJoinVipDialog(ProductPTourOrderActivity.this);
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
     * 获取价格列表
     *
     * @param tourDate
     */
    private void loadPriceList(long skuId, String tourDate) {
        // Asks for the price list of one day (day_limit 1) and uses only the first entry to decide
        // whether children can be ordered.
        Request_Params params = new Request_Params(true);
        params.put("sku_id", skuId);
        params.put("tour_date", tourDate);
        params.put("day_limit", 1);

        ApiClient.get(this, AppConfig.orderPriceListUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<List<PriceListResult>> data = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<List<PriceListResult>>>() {
                        }.getType());
                if (data == null) {
                    return;
                }
                if (data.isSucceed()) {
                    List<PriceListResult> prices = data.getData();
                    // An empty or null list leaves the child row as it was.
                    if (prices != null && prices.size() > 0) {
                        PriceListResult priceListResult = prices.get(0);
                        showChildPrice(priceListResult);
                    }
                }
            }
        });
    }

    /**
     * 显示保险
     *
     * @param insurances
     */
    private void showInsurances(List<Insurance> insurances) {
        // Rebuilds the insurance section from scratch each time it is called: clears the count map
        // and the selection, inflates one row per insurance, and wires check, count and detail
        // handlers.
        insuranceView = findViewById(R.id.v_insurance);
        // A null or empty list hides the whole section; selectedInsurances and the count map are
        // left as they were in that case.
        if (insurances == null || insurances.size() == 0) {
            //隐藏保险
            insuranceView.setVisibility(View.GONE);
            return;
        }
        if (insuranceView.getVisibility() == View.GONE) {
            insuranceView.setVisibility(View.VISIBLE);
        }

        //清空
        insuranceCountViews.clear();
        if (selectedInsurances == null) {
            selectedInsurances = new ArrayList<>();
        } else {
            selectedInsurances.clear();
        }
        insuranceLayout = (LinearLayout) insuranceView.findViewById(R.id.ll_insurances);
        insuranceLayout.removeAllViews();
        // Divider parameters are shared by every divider: full width and half a dp high.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(this, 0.5f));
        //遍历
        for (int i = 0; i < insurances.size(); i++) {
            final Insurance insurance = insurances.get(i);
            View insuranceLayout = getLayoutInflater().inflate(
                    R.layout.item_insurance_in_order, this.insuranceLayout, false);
            TextView nameText = (TextView) insuranceLayout.findViewById(R.id.tv_name);
            TextView priceText = (TextView) insuranceLayout.findViewById(R.id.tv_price);
            final TextView countText = (TextView) insuranceLayout.findViewById(R.id.tv_aas_count);
            final MyCheckBox checkBox = (MyCheckBox) insuranceLayout.findViewById(R.id.rb_check);
            //按份
            if (insurance.getCount_mode() == 1) {
                //隐藏
                insuranceLayout.findViewById(R.id.ll_count).setVisibility(View.GONE);
                final AddAndSubView numView = (AddAndSubView) insuranceLayout.findViewById(R.id.aas_insurance_num);
                numView.setVisibility(View.VISIBLE);
                numView.setButtonText(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
                numView.setMinNum(1);
                numView.setNum(1);
                countText.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        super.afterTextChanged(editable);
                        // Keeps the stepper in step with the count text; parseInt relies on this
                        // text only ever being set to digits, which holds for every setText on it
                        // in this file.
                        numView.setNum(Integer.parseInt(countText.getText().toString()));
                    }
                });
                //保险加减：
                numView.setButtonClickInterface(new AddAndSubView.ButtonClickCallback() {
                    @Override
                    public void onNumClick(int num, boolean isUserAction) {
                        countText.setText(String.valueOf(num));
                        // Repricing happens only for user taps on an insurance that is checked,
                        // since an unchecked one is not sent.
                        if (isUserAction && checkBox.isChecked()) {
                            refreshPrice();
                        }
                    }
                });
            }
            // A null name shows as an empty string; a null price hides the currency mark and
            // leaves the price invisible, keeping its space.
            nameText.setText(insurance.getName() == null ? "" : insurance.getName());
            if (insurance.getSale_price() == null) {
                insuranceLayout.findViewById(R.id.tv_dollar).setVisibility(View.GONE);
                priceText.setVisibility(View.INVISIBLE);
            } else {
                priceText.setText(CommonUtils.formatDecimal(insurance.getSale_price().toString()));
            }
            this.insuranceLayout.addView(insuranceLayout);
            // Dividers go only between rows: for three insurances, two dividers are added after
            // rows 0 and 1.
            if (i < insurances.size() - 1) {
                View line = new View(this);
                line.setLayoutParams(params);
                line.setBackgroundResource(R.color.content_input_hint);
                this.insuranceLayout.addView(line);
            }
            // Registering the count view here is what lets refreshPrice, submitOrder and the count
            // listeners find this insurance's count.
            insuranceCountViews.put(insurance, countText);
            // Per-copy insurances start at "1"; others get the count from getOrderCount with the
            // current adult plus child total.
            if (insurance.getCount_mode() == 1) {
                countText.setText("1");
            } else {
                countText.setText("" + insurance.getOrderCount((adultCountView.getNum() + childCountView.getNum()), 1, 0));
            }
            // Checking adds the insurance to selectedInsurances and unchecking removes it; the
            // order of checks sets its index in the insurances[j] parameters. Every toggle
            // requests a new quote.
            checkBox.setOnCheckedChangeListener(checkBox.new CheckedChangeHandler() {
                @Override
                public void onCheckedChanged(CompoundButton btn, boolean checked) {
                    super.onCheckedChanged(btn, checked);
                    if (checked) {
                        selectedInsurances.add(insurance);
                    } else {
                        selectedInsurances.remove(insurance);
                    }
                    //刷新价格
                    refreshPrice();
                }
            });
            //打开保险详情
            insuranceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row opens the insurance detail for that insurance.
                    CommonUtils.openInsuranceDetail(context, insurance);
                }
            });
        }
    }

    /**
     * 显示儿童数量选择
     *
     * @param priceListResult
     */
    private void showChildPrice(PriceListResult priceListResult) {
        // A date with no child price hides the child row and resets the child count to 0, so no
        // children are ordered for it.
        if (priceListResult.getChild_price() != null) {
            childNumLayout.setVisibility(View.VISIBLE);
        } else {
            childCountView.setNum(0);
            childNumLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新价格
     */
    final void refreshPrice() {
        // Builds the quote request from the current form and posts it; the reply updates the
        // prices, the coin row, the coupon texts and the submit button.
        if (sku == null) {
            return;
        }
        //刷新之前，先判断价格是否有效
        String date = "";
        // SKUs needing reservation are priced on their first salable date; others use the date
        // button's text.
        if (sku.getIs_need_reserve() != 1) { //自由行、跟团游日期选择
            date = sellDateButton.getText().toString();
        } else {
            date = CommonUtils.formatDate(sku.getFirst_salable_date(), "yyyy-MM-dd");
        }
        // An invalid date, for example the button's text before any date is chosen, stops here, so
        // no request is sent.
        if (!CommonUtils.isValidDate(date)) {
            return;
        }

        //获取价格
        Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        // A fresh random UUID is sent with every quote request as nonce_str.
        params.put("nonce_str", UUID.randomUUID());
        params.put("sku_id", sku.getId());
        // order_count is adults plus children, for example 2 adults and 1 child give 3;
        // adult_count and child_count are sent separately below.
        params.put("order_count", adultCountView.getNum() + childCountView.getNum());
        //金币
        if (coinCheckBox.isChecked() && coinPromotion != null) {
            params.put("coins[0].amount", coinText.getText().toString());
            params.put("coins[0].rule_id", coinPromotion.getId());
        }
        //其它优惠
        if (priceResult != null) {
            // Promotions other than coupon (1) and coin (2) are resent when they matched in the
            // last quote, with their own counter p. For example types [1, 3 matched, 2, 4
            // unmatched, 5 matched] give promotions[0] for the type-3 rule and promotions[1] for
            // the type-5 rule.
            for (int i = 0, p = 0; i < priceResult.getPromotions().size(); i++) {
                OrderPriceResult.Promotion promotion = priceResult.getPromotions().get(i);
                if (promotion.getType() == 1 || promotion.getType() == 2) {
                    continue;
                }
                if (promotion.isMatch()) {
                    params.put("promotions[" + p + "].rule_id", promotion.getId());
                    p++;
                }
            }
        }
        //优惠券
        if (selectedCoupons.size() > 0 && couponPromotion != null) {
            // Every selected coupon is paired with the single coupon promotion's rule id:
            // coupons[i].rule_id and coupons[i].coupon_id.
            for (int i = 0; i < selectedCoupons.size(); i++) {
                params.put("coupons[" + i + "].rule_id", couponPromotion.getId());
                params.put("coupons[" + i + "].coupon_id", selectedCoupons.get(i).getId());
            }
        }
        params.put("adult_count", adultCountView.getNum());
        params.put("child_count", childCountView.getNum());
        params.put("tour_date", date);
        //加点份数
        int i = 0;
        for (AddAndSubView numView : itemCounts.keySet()) {
            AddItem item = itemCounts.get(numView);
            if ((numView.getNum() > 0 && item != null)) {
                params.put("add_items[" + i + "].buy_count", numView.getNum());
                params.put("add_items[" + i + "].item_id", item.getId());
                i++;
            }
        }
        if (departure != null) {
            params.put("depart_id", departure.getId());
        }
        //提交保险
        for (int j = 0; selectedInsurances != null && j < selectedInsurances.size(); j++) {
            Insurance insurance = selectedInsurances.get(j);
            params.put("insurances[" + j + "].id", insurance.getId());
            // The count is sent as the text in the insurance's count view, so the insurance must
            // be registered in insuranceCountViews.
            params.put("insurances[" + j + "].count", insuranceCountViews.get(insurance).getText().toString());
        }
        // activity_id is sent only for a positive id from the launch intent.
        if (activityId > 0) {
            params.put("activity_id", activityId);
        }
        // Posts the quote; the handler is built with false, unlike the true used when loading the
        // SKU.
        ApiClient.post(this, AppConfig.orderPriceUrl, params, new JsonResponseHandler(this, false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                RestResult<OrderPriceResult> data = JsonHelper.fromJsonType(content, new TypeToken<RestResult<OrderPriceResult>>() {
                }.getType());
                if (data == null) {
                    return;
                }
                // A failed result shows the server message as a toast and keeps the previous
                // priceResult.
                if (data.isFailed()) {
                    ToastUtils.showToast(context, data.getRet_msg());
                } else if (data.isSucceed()) {
                    // The new quote replaces the old one; its promotion list drives the next
                    // request's promotions[] parameters.
                    priceResult = data.getData();
                    if (priceResult != null) {
                        BigDecimal total = priceResult.getTotal_price();
                        BigDecimal pay = priceResult.getPay_price();
                        // A null price displays as 0.
                        payPriceText.setText(pay == null ? "0" : pay.toString());
                        totalPriceText.setText(total == null ? "0" : total.toString());
                        //优惠金额、金币、优惠券
                        coinLayout.setVisibility(View.GONE);
                        findViewById(R.id.v_line).setVisibility(View.GONE);
                        //优惠详情
                        for (OrderPriceResult.Promotion promotion : priceResult.getPromotions()) {
                            //金币
                            if (promotion.getType() == 2) {
                                coinPromotion = promotion;
                                // The usable coins are capped by the promotion limit: 120 owned
                                // with a limit of 50 shows 50, and 0 owned hides the row.
                                int coinLimit = Math.min(promotion.getUsable_coin(), promotion.getCoin_limit());
                                if (coinLimit > 0) {
                                    coinLayout.setVisibility(View.VISIBLE);
                                    findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                                    coinText.setText(String.valueOf(coinLimit));
                                } else {
                                    coinLayout.setVisibility(View.GONE);
                                    findViewById(R.id.v_line).setVisibility(View.GONE);
                                }
                            }
                            //优惠券
                            else if (promotion.getType() == 1) {
                                // availableCoupons is rebuilt from each coupon promotion; the
                                // coupon picker reads this list.
                                couponPromotion = promotion;
                                availableCoupons.clear();
                                //可用优惠券
                                if (promotion.getCoupons().size() > 0) {
                                    availableCoupons.addAll(promotion.getCoupons());
                                }
                                //如果选择了优惠券，查询该优惠券是否有效
                                if (selectedCoupons.size() > 0) {
                                    OrderPriceResult.Coupon selectedCoupon = selectedCoupons.get(0);
                                    boolean valid = false;
                                    for (OrderPriceResult.Coupon coupon : promotion.getCoupons()) {
                                        if (coupon.getId() == selectedCoupon.getId()) {
                                            valid = true;
                                            unusedCouponsText.setText(String.format(getResources().
                                                    getString(R.string.coupon_amount), String.valueOf(selectedCoupons.get(0).getAmount())));
                                            couponPriceText.setText(getResources().getString(R.string.renminbi) + " -" + selectedCoupon.getAmount().toString());
                                            break;
                                        }
                                    }
                                    // When the chosen coupon is no longer offered, the selection
                                    // is dropped, the usable count is shown if any remain, and the
                                    // discount text is emptied.
                                    if (!valid) { //优惠券无效，重置优惠券
                                        selectedCoupons.clear();
                                        if (availableCoupons.size() > 0) {
                                            unusedCouponsText.setText(String.format(getResources().getString(R.string.coupons_unused), String.valueOf(availableCoupons.size())));
                                        }
                                        couponPriceText.setText("");
                                    }
                                } else {
                                    // With no selection, the usable-coupon count is shown only
                                    // when there is at least one; otherwise the previous text
                                    // stays.
                                    if (availableCoupons.size() > 0) {
                                        unusedCouponsText.setText(String.format(getResources().getString(R.string.coupons_unused), String.valueOf(availableCoupons.size())));
                                    }
                                    couponPriceText.setText("");
                                }
                            }
                        }
                    }
                    //可提交
                    submitButton.setEnabled(canSubmit());
                }
            }
        });
    }

    /**
     * 展示加点
     *
     * @param items
     */
    @SuppressLint("InflateParams")
    private void showAddItems(List<AddItem> items) {
        // With no add-ons, the v_upgrade view is made visible and nothing is added to itemCounts.
        if (items == null || items.size() == 0) {
            findViewById(R.id.v_upgrade).setVisibility(View.VISIBLE);
            return;
        }
        // The add-on container is shown and emptied before rows are added, so repeated calls do
        // not duplicate rows.
        findViewById(R.id.ll_upgrade_layout_all).setVisibility(View.VISIBLE);
        upgradeLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; items != null && i < items.size(); i++) {
            final AddItem item = items.get(i);
            // Null items and items without a price get no row and never enter itemCounts, so they
            // are never priced or ordered.
            if (item == null || item.getItem_price() == null) {
                continue;
            }
            // Inflated without a parent; it becomes a child of upgradeLayout at the end of the
            // loop.
            View upgradeLayout = inflater.inflate(R.layout.item_tour_upgrade, null);
            TextView upgradeNameText = (TextView) upgradeLayout.findViewById(R.id.tv_upgrade_name);
            AddAndSubView upgradeNumView = (AddAndSubView) upgradeLayout.findViewById(R.id.aas_upgrade_num);
            upgradeNumView.setButtonText(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));

            TextView upgradePriceText = (TextView) upgradeLayout.findViewById(R.id.tv_upgrade_price);
            upgradeNameText.setText(item.getItem_name() == null ? "" : item.getItem_name());
            // The tag holds the add-on id for this stepper.
            upgradeNumView.setTag(item.getId());
            //按份
            if (item.getCount_mode() == 1) {
                //必要
                if (item.getIs_required() == 1) {
                    upgradeNumView.setNum(1);
                    upgradeNumView.setMinNum(1);
                } else {
                    upgradeNumView.setNum(0);
                    upgradeNumView.setMinNum(0);
                }
            }
            //按人
            else {
                upgradeNumView.setCanByUser(false);
                upgradeNumView.setNum(item.getOrderCount((adultCountView.getNum() + childCountView.getNum()), 1, 0));
            }
            // Constructing ItemCountListener also records this stepper and item in itemCounts.
            upgradeNumView.setButtonClickInterface(new ItemCountListener(upgradeNumView, item));
            //提示
            MyTextView tipIcon = (MyTextView) upgradeLayout.findViewById(R.id.tv_upgrade_ico);
            // The remarks text is stored as the icon's tag, and the click handler shows that tag
            // in a tip window.
            if (!TextUtils.isEmpty(item.getRemarks())) {
                tipIcon.setVisibility(View.VISIBLE);
                tipIcon.setTag(item.getRemarks());
                tipIcon.setOnClickListener(clickListener);
            } else {
                tipIcon.setVisibility(View.GONE);
            }
            upgradePriceText.setText(item.getItem_price().toString());
            // The divider is hidden only on the item at the last list position; if that item was
            // skipped, the row before it keeps its divider.
            if (i == items.size() - 1) {
                upgradeLayout.findViewById(R.id.v_upgrade_line).setVisibility(View.GONE);
            }
            this.upgradeLayout.addView(upgradeLayout);
        }
    }

    /**
     * 初始化界面
     */
    @SuppressLint("ResourceAsColor")
    private void initViews() {
        // Binds every view and wires the listeners; guest-only views (captcha, SMS code, partner)
        // are bound only when no user is logged in.
        setTitle("订单填写");
        // The right title button dials the service phone, handled under btn_right1 in
        // ClickListener.
        setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_service2));
        setRight1ButtonColor(R.color.green);
        setRight1Button(clickListener);
        //添加出行人
        passengerButton = (Button) findViewById(R.id.btn_passenger);
        passengerButton.setOnClickListener(clickListener);
        //联系人
        contactsButton = (Button) findViewById(R.id.btn_contacts);
        contactsButton.setOnClickListener(clickListener);
        submitLayout = (LinearLayout) findViewById(R.id.layout_order_submit);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(clickListener);
        //选择出发地(目前用于获取集中地点)
        getOnText = (TextView) findViewById(R.id.tv_get_on);
        setRightDrawable(R.string.ico_arrows_right, getOnText, 16, R.color.green);
        getOnLayout = (LinearLayout) findViewById(R.id.ll_get_on);
        getOnLayout.setOnClickListener(clickListener);
        //出行日期
        sellDateButton = (Button) findViewById(R.id.btn_sell_date);
        // The date button opens SelectDateActivity with request code 100.
        setRightDrawable(R.string.ico_arrows_right, sellDateButton, 16, R.color.green);
        sellDateButton.setOnClickListener(clickListener);
        //总价
        totalPriceText = (TextView) findViewById(R.id.tv_price_total);
        //支付价
        payPriceText = (TextView) findViewById(R.id.btn_price_total);
        //成人份数
        adultCountView = (AddAndSubView) findViewById(R.id.aas_num);
        // Both count steppers use the same add and minus icons; their listeners resize the
        // traveller rows and reprice.
        adultCountView.setButtonText(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
        adultCountView.setButtonClickInterface(new AdultCountListener());

        childCountView = (AddAndSubView) findViewById(R.id.aas_child_num);
        childCountView.setButtonText(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
        childCountView.setButtonClickInterface(new ChildCountListener());
        //儿童定义提示
        tipsIcon = (MyTextView) findViewById(R.id.iv_2);
        //使用金币checkBox
        coinCheckBox = (MyCheckBox) findViewById(R.id.cb_di);
        // Toggling coins always requests a new quote.
        coinCheckBox.setOnCheckedChangeListener(coinCheckBox.new CheckedChangeHandler() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean checked) {
                super.onCheckedChanged(btn, checked);
                //刷新价格
                refreshPrice();
            }
        });
        //联系人名字
        contactNameEdit = (EditText) findViewById(R.id.lxr_name);
        //联系人手机
        contactMobileEdit = (EditText) findViewById(R.id.lxr_mobile);
        //出行人列表
        touristsLayout = (LinearLayout) findViewById(R.id.ll_contacts);
        //更新界面
        updateContactRows(adultCountView.getNum(), childCountView.getNum());
        //金币
        coinLayout = (RelativeLayout) findViewById(R.id.rl_coin);
        //商品名称
        productNameText = (TextView) findViewById(R.id.tv_product_name);
        //金币数
        coinText = (TextView) findViewById(R.id.tv_coin);
        //登录
        loginLayout = (LinearLayout) findViewById(R.id.layout_login);
        // For members these guest-only fields stay null, and the code that uses them is reached
        // through the guest paths.
        if (!ApplicationWeekend.isLogin(context)) {
            getVerifyCodeButton = (Button) loginLayout.findViewById(R.id.btn_get_verify_code);
            getVerifyCodeButton.setOnClickListener(clickListener);
            verifyCodeEdit = (EditText) loginLayout.findViewById(R.id.et_verify_code);
            messageView = (MessageView) loginLayout.findViewById(R.id.view_msg);
            //合作商(默认隐藏)
            partnerLayout = (LinearLayout) loginLayout.findViewById(R.id.ll_partner);
            partnerLayout.setVisibility(View.GONE);
            //合作商类型
            partnerTypeGroup = (RadioGroup) loginLayout.findViewById(R.id.view_qiuck_login_radiogroup_viptype);
            //合作商
            loginPartnerLayout = (RelativeLayout) loginLayout.findViewById(R.id.rl_login_partner);
            loginPartnerLayout.setOnClickListener(clickListener);

            // The captcha view's margins are adjusted to fit inside the login block.
            loginLayout.findViewById(R.id.tv_code_ico).setVisibility(View.GONE);
            checkCodeView = (CheckCodeView) loginLayout.findViewById(R.id.checkCodeView);
            checkCodeView.setBottomLineMargin(16);
            checkCodeView.setCheckCodeLeftMargin(0);

            // Guests cannot pick saved contacts or travellers, so both picker buttons are hidden.
            contactsButton.setVisibility(View.GONE);
            passengerButton.setVisibility(View.GONE);

            // The countdown helper is tied to the get-code button; sendVerifyCode requests a code
            // only while that button is clickable.
            verifyCodeHelper = new CountdownHandler(getVerifyCodeButton, this);

            //改变了合作商类型，将类型ID存起来
            partnerTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The checked radio id is used as a position in partnerTypes, so ids must
                    // match list positions.
                    LoginResult.PartnerType partnerType = partnerTypes.get(checkedId);
                    partnerId = partnerType.getPartner_id();
                    group.check(checkedId);
                }
            });
            //输入手机号更换时，重置合作商状态
            contactMobileEdit.addTextChangedListener(new SimpleTextWatcher() {
                // Any edit to the mobile clears partnerId, so a partner chosen for an earlier
                // number is not sent.
                @Override
                public void afterTextChanged(Editable s) {
                    //重置合作商
                    partnerId = 0;
                }
            });

            //切换到输入焦点就获取验证码
            verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focusing the code field sends a code request, if sendVerifyCode's own checks
                    // allow it.
                    if (hasFocus) {
                        //获取验证码
                        sendVerifyCode();
                    }
                }
            });

            //输入验证码后更新提交按钮状态
            verifyCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Typing in the code field re-evaluates canSubmit, which wants exactly four
                    // characters for guests.
                    submitButton.setEnabled(canSubmit());
                }
            });
        }
        //儿童提示，费用
        childNumLayout = (RelativeLayout) findViewById(R.id.rl_child_num);
        //优惠券
        couponsLayout = (RelativeLayout) findViewById(R.id.ll_coupons);
        // Tapping the coupon row opens SelectCouponActivity with request code 109, once a quote
        // exists.
        couponsLayout.setOnClickListener(clickListener);
        unusedCouponsText = (TextView) findViewById(R.id.tv_coupons_unused);
        couponPriceText = (TextView) findViewById(R.id.tv_coupon_price);
        //加点内容
        upgradeLayout = (LinearLayout) findViewById(R.id.ll_upgrade_layout);
        //同意条款
        protocolCheckBox = (MyCheckBox) findViewById(R.id.cb_protocol);
        // Both agreements start checked, so canSubmit depends at first only on sku, the quote and,
        // for guests, the code.
        protocolCheckBox.setChecked(true);
        //同意旅游须知
        knowCheckBox = (MyCheckBox) findViewById(R.id.cb_know_and_gy);
        knowCheckBox.setChecked(true);
        knowText = (TextView) findViewById(R.id.tv_know_in_view);
        //同意条款check
        protocolCheckBox.setOnCheckedChangeListener(protocolCheckBox.new CheckedChangeHandler() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean checked) {
                super.onCheckedChanged(btn, checked);
                // Unticking either agreement disables submit at once; ticking it enables submit
                // again only if canSubmit holds.
                submitButton.setEnabled(canSubmit());
            }
        });
        //同意旅游须知CheckBox
        knowCheckBox.setOnCheckedChangeListener(knowCheckBox.new CheckedChangeHandler() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean checked) {
                super.onCheckedChanged(btn, checked);
                submitButton.setEnabled(canSubmit());
            }
        });
        //同意条款文字
        SpanClickable.applyClickableText(this, "合同条款", "服务条款", "我已阅读并接受",
                "以及同意", (TextView) findViewById(R.id.tv_tiaoyue), protocolCheckBox);
        //同意旅游须知文字
        SpanClickable.applyClickableText(this, "旅游须知", "国内旅游文明行为公约", "已阅读", "以及", knowText, null);
        //用户留言
        messageEdit = (EditText) findViewById(R.id.et_message);
        //查看价格详情
        priceDetailText = (MyTextView) findViewById(R.id.tv_price_detail);
        // Tapping the price detail shows a popup only after a quote exists.
        priceDetailText.setOnClickListener(clickListener);
    }

    /**
     * 更新出行人列表
     *
     * @param adults 成人数量
     * @param childs 儿童数量
     */
    @SuppressLint("InflateParams")
    private void updateContactRows(int adults, int childs) {
        // Makes touristsLayout hold exactly adults + childs rows, keeping existing rows and their
        // typed text, and shows the divider on every row but the last.
        int rows = touristsLayout.getChildCount();
        int newRows = (adults + childs);
        // Surplus rows are removed from the end: going from 4 rows to 2 removes index 3, then
        // index 2.
        if (rows > newRows) {
            //移除多余
            for (int i = rows; i > newRows; i--) {
                touristsLayout.removeViewAt(i - 1);
            }
            // After shrinking, the new last row's divider is hidden; the loop below sets it again
            // anyway.
            touristsLayout.getChildAt(newRows - 1).findViewById(R.id.v_contacts_line).setVisibility(
                    View.GONE);
        } else {
            //增加缺少
            for (int i = rows; i < newRows; i++) {
                // Missing rows are appended in order, since i starts at the current child count.
                View view = LayoutInflater.from(context).inflate(R.layout.item_tour_contacts, null);
                touristsLayout.addView(view, i);
            }
        }
        //隐藏最后一条分割线
        for (int i = 0; i < newRows; i++) {
            // Every row is a LinearLayout with a v_contacts_line divider, as inflated above.
            LinearLayout layout = (LinearLayout) touristsLayout.getChildAt(i);
            if (i == newRows - 1) {
                layout.findViewById(R.id.v_contacts_line).setVisibility(View.GONE);
            } else {
                layout.findViewById(R.id.v_contacts_line).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // Asks for an SMS code without checking it: onMobileChanged runs first, so a changed
        // number clears codeVerified before the check below.
        String mobile = contactMobileEdit.getText().toString();
        onMobileChanged(mobile);
        if (!PhoneUtils.isValidPhone(mobile)) {
            messageView.setError(getResources().getString(R.string.please_input_quick_phone));
        } else if (!codeVerified && getVerifyCodeButton.isClickable()) {
            requestVerifyCode(3);
        }
    }

    /**
     * 打开选择优惠券界面所需参数
     *
     * @return
     */
    @SuppressLint("UseSparseArrays")
    private CouponParamsVo buildCouponParams() {
        // Packs the current order into a CouponParamsVo for the coupon picker, mirroring the
        // fields refreshPrice sends; it needs sku to be loaded, which the coupon click checks
        // first.
        CouponParamsVo params = new CouponParamsVo();
        params.setSkuId(sku.getId());
        params.setBaseType(sku.getBase_type());
        if (priceResult != null) {
            params.setPromotions(priceResult.getPromotions());
        }
        // The coin promotion is included only while coins are ticked, as in refreshPrice.
        if (coinCheckBox.isChecked() && coinPromotion != null) {
            params.setCoin(coinPromotion);
        }
        if (couponPromotion != null) {
            params.setCoupon(couponPromotion);
        }
        // Counts are passed as strings; order_count is the adult plus child total.
        params.setOrder_count((adultCountView.getNum() + childCountView.getNum()) + "");
        params.setAdult_count(adultCountView.getNum() + "");
        params.setChild_count(childCountView.getNum() + "");
        // The tour date is taken from the button even for SKUs that need reservation, unlike
        // refreshPrice.
        params.setTour_date(sellDateButton.getText().toString());
        //加点
        Map<Integer, Integer> addItems = new HashMap<>();
        for (AddAndSubView numView : itemCounts.keySet()) {
            AddItem item = itemCounts.get(numView);
            if (numView.getNum() > 0 && item != null) {
                // Positive add-on counts are keyed by the item id cast to int.
                addItems.put((int) item.getId(), numView.getNum());
            }
        }
        if (addItems.size() > 0) {
            params.setItems(addItems);
        }
        if (departure != null) {
            params.setDepart(departure);
        }
        return params;
    }

    @Override
    @SuppressLint("InflateParams")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes picker results by request code; the codes match the startActivityForResult calls
        // in ClickListener, except 106, which is only handled here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //选择优惠券
            case 109:
                // The coupon list returned by the picker replaces the whole selection, then a new
                // quote is requested so refreshPrice can confirm the coupon.
                if (resultCode == RESULT_OK) {
                    //选择优惠券后，重新查询价格
                    @SuppressWarnings("unchecked")
                    List<OrderPriceResult.Coupon> coupons = (List<OrderPriceResult.Coupon>) data
                            .getSerializableExtra("select_coupon");
                    selectedCoupons.clear();
                    selectedCoupons.addAll(coupons);
                    refreshPrice();
                }
                break;
            //选择价格日期
            case 100:
                // The returned tour date is cut to its first 10 characters, the yyyy-MM-dd part,
                // then the child row is updated and a new quote is requested.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    PriceListResult dateResult = (PriceListResult) data.getSerializableExtra("date");
                    if (dateResult != null) {
                        sellDateButton.setText(dateResult.getTour_date().substring(0, 10));
                        showChildPrice(dateResult);

                        //刷新价格
                        refreshPrice();

                    }
                }
                break;
            //选择出行人或联系人
            case 102:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    @SuppressWarnings("unchecked")
                    List<ContactsVo> contacts = (List<ContactsVo>) data.getSerializableExtra("contacts");
                    if (contacts != null) {
                        // contactsType was set by ClickListener just before launching, and tells
                        // whether the result holds travellers (2) or contacts (1).
                        if (contactsType == 2) {
                            passengers.clear();
                            passengers.addAll(contacts);
                            //更新每个出行人
                            int rows = touristsLayout.getChildCount();
                            // Travellers fill the rows in order; rows beyond the returned list are
                            // cleared and surplus travellers are not shown.
                            for (int i = 0; i < rows; i++) {
                                View touristLayout = touristsLayout.getChildAt(i);
                                TextView name = (TextView) touristLayout.findViewById(R.id.lvke_name);
                                TextView cardNo = (TextView) touristLayout.findViewById(R.id.lvke_card_no);
                                if (i < contacts.size()) {
                                    ContactsVo passenger = contacts.get(i);
                                    name.setText(passenger.getName());
                                    cardNo.setText(passenger.getId_card_no());
                                } else {
                                    name.setText("");
                                    cardNo.setText("");
                                }
                            }
                        } else if (contactsType == 1) {
                            // An empty contact list changes nothing; otherwise the first contact
                            // fills name and mobile, and for guests the mobile edit also resets
                            // partnerId through its watcher.
                            if (contacts.size() > 0) {
                                this.contacts.clear();
                                this.contacts.addAll(contacts);

                                contactNameEdit.setText(contacts.get(0).getName());
                                contactMobileEdit.setText(contacts.get(0).getMobile());
                            }
                        }
                    }
                }
                break;
            //选择出发地
            case 103:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // departure is replaced by whatever was returned, even null, but the gathering
                    // text changes only for a non-null departure.
                    departure = (ProductDepart) data.getSerializableExtra("depart");
                    if (departure != null) {
                        getOnText.setText(departure.getGather_address());
                    }
                }
                break;
            //同意预订条款
            case 106:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Reads the check_state extra with a default of false.
                    boolean isAccept = data.getBooleanExtra("check_state", false);
                    // A result without the "check_state" extra unchecks the protocol box.
                    protocolCheckBox.setChecked(isAccept);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 可否提交
     *
     * @return
     */
    final boolean canSubmit() {
        //未登录，验证短信验证码
        if (ApplicationWeekend.getMemberInfo() == null) {
            // A guest, meaning no member info, must have typed exactly four characters of SMS
            // code.
            if (verifyCodeEdit.getText().toString().length() != 4) {
                return false;
            }
        }
        //须知和条款都须同意
        if (knowCheckBox.isChecked() && protocolCheckBox.isChecked()) {
            // Even with both agreements ticked, a missing SKU or quote blocks submission.
            if (sku == null || priceResult == null) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 提交订单
     */
    private void submitOrder(){
        // Builds the order from the form and posts it; the price fields come from the last quote,
        // so the quote must reflect the current selection.
        if (priceResult == null || sku == null) {
            return;
        }
        //出行日期
        String orderDate = "";
        // The date is chosen the same way as in refreshPrice: the first salable date for SKUs
        // needing reservation, otherwise the button text.
        if (sku.getIs_need_reserve() != 1) {//自由行、跟团游日期选择
            orderDate = sellDateButton.getText().toString();
        } else {
            orderDate = CommonUtils.formatDate(sku.getFirst_salable_date(), "yyyy-MM-dd");
        }
        //提交订单
        Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        // Each submission carries its own random nonce.
        params.put("nonce_str", UUID.randomUUID());
        //用户留言
        if (!TextUtils.isEmpty(messageEdit.getText())) {
            // The buyer message is sent only when non-empty.
            params.put("buyer_message", messageEdit.getText().toString());
        }
        params.put("sku_id", sku.getId());
        params.put("trade_name", sku.getSku_name());
        params.put("order_count", adultCountView.getNum() + childCountView.getNum());
        // Receiver name and mobile come straight from the contact fields, already checked by the
        // submit click handler.
        params.put("receiver_name", contactNameEdit.getText().toString());
        params.put("receiver_mobile", contactMobileEdit.getText().toString());
        //金币
        if (coinCheckBox.isChecked() && coinPromotion != null) {
            // Coins, other promotions, coupons, insurances and add-ons are encoded exactly as in
            // refreshPrice, so the order matches the quote.
            params.put("coins[0].amount", coinText.getText().toString());
            params.put("coins[0].rule_id", coinPromotion.getId());
        }
        //其它优惠
        if (priceResult != null) {
            for (int i = 0, p = 0; i < priceResult.getPromotions().size(); i++) {
                OrderPriceResult.Promotion promotion = priceResult.getPromotions().get(i);
                if (promotion.getType() == 1 || promotion.getType() == 2) {
                    continue;
                }
                if (promotion.isMatch()) {
                    params.put("promotions[" + p + "].rule_id", promotion.getId());
                    p++;
                }
            }
        }
        //优惠券
        if (selectedCoupons.size() > 0 && couponPromotion != null) {
            for (int i = 0; i < selectedCoupons.size(); i++) {
                params.put("coupons[" + i + "].rule_id", couponPromotion.getId());
                params.put("coupons[" + i + "].coupon_id", selectedCoupons.get(i).getId());
            }
        }
        //提交保险
        for (int j = 0; selectedInsurances != null && j < selectedInsurances.size(); j++) {
            Insurance insurance = selectedInsurances.get(j);
            params.put("insurances[" + j + "].id", insurance.getId());
            params.put("insurances[" + j + "].count", insuranceCountViews.get(insurance).getText().toString());
        }
        params.put("adult_count", adultCountView.getNum());
        params.put("child_count", childCountView.getNum());
        params.put("tour_date", orderDate);
        //加点
        int i = 0;
        // Add-on indices again follow itemCounts iteration order and skip zero counts.
        for (AddAndSubView numView : itemCounts.keySet()) {
            AddItem item = itemCounts.get(numView);
            if ((numView.getNum() > 0 && item != null)) {
                params.put("add_items[" + i + "].buy_count", numView.getNum());
                params.put("add_items[" + i + "].item_id", item.getId());
                i++;
            }
        }
        if (departure != null) {
            params.put("depart_id", departure.getId());
        }
        //出行人
        int rows = touristsLayout.getChildCount();
        // One tourists[j] entry per traveller row, with id_card_type fixed to "1" and the first
        // SkuDetail id for every traveller.
        for (int j = 0; j < rows; j++) {
            View touristLayout = touristsLayout.getChildAt(j);
            String name = ((EditText) touristLayout.findViewById(R.id.lvke_name)).getText().toString();
            params.put("tourists[" + j + "].name", name);
            String cardNo = ((EditText) touristLayout.findViewById(R.id.lvke_card_no)).getText().toString();
            params.put("tourists[" + j + "].id_card_number", cardNo);
            params.put("tourists[" + j + "].sku_detail_id", sku.getDetails().get(0).getId());
            params.put("tourists[" + j + "].id_card_type", "1");
        }
        //价格
        params.put("total_price", priceResult.getTotal_price());
        // total_price and pay_price are the last quoted values, not recomputed here.
        params.put("pay_price", priceResult.getPay_price());

        if (activityId > 0) {
            params.put("activity_id", activityId);
        }
        //多详情
        params.put("sku_detail_id", sku.getDetails().get(0).getId());
        // Posts the order; CommonUtils.handleOrderResult handles the response content.
        ApiClient.post(this, AppConfig.orderAddUrl, params, new JsonResponseHandler(this, false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                CommonUtils.handleOrderResult(ProductPTourOrderActivity.this, content);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Submit is disabled while the request runs, to block double taps, and re-enabled
                // when it finishes whatever canSubmit would say.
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
     * 点击事件
     *
     * @see android.view.View.OnClickListener: View.OnClickListener
     */
    class ClickListener implements View.OnClickListener {
        /**
         * Dispatches every click by view id; the shared Intent is only used by the cases that
         * launch activities or dial.
         */
        @SuppressLint({"NewApi", "InflateParams"})
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            switch (view.getId()) {
                //left
                case R.id.btn_left:
                    // The back arrow asks for confirmation instead of leaving, the same as the
                    // hardware back key.
                    DialogHelper.showExitConfirmDialog(ProductPTourOrderActivity.this);
                    break;
                //拨打客服电话
                case R.id.btn_right1:
                    // Builds a dial intent to AppConfig.servicePhone and hands it to
                    // CommonUtils.startDial.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + AppConfig.servicePhone));
                    CommonUtils.startDial(ProductPTourOrderActivity.this, intent);
                    break;
                //选择出行人
                case R.id.btn_passenger:
                    intent.setClass(context, SelectCommonInfoActivity.class);
                    // contactsType must be set before launching so onActivityResult knows how to
                    // apply code 102.
                    contactsType = 2;
                    intent.putExtra("type", contactsType);
                    intent.putExtra("title", "选择出行人");
                    // The picker gets the traveller total and the current selection so it can
                    // preselect them.
                    intent.putExtra("count", adultCountView.getNum() + childCountView.getNum());
                    intent.putExtra("contacts", (Serializable) passengers);
                    startActivityForResult(intent, 102);
                    break;
                //联系人
                case R.id.btn_contacts:
                    intent.setClass(context, SelectCommonInfoActivity.class);
                    contactsType = 1;
                    intent.putExtra("type", contactsType);
                    intent.putExtra("title", "选择联系人");
                    intent.putExtra("contacts", (Serializable) contacts);
                    startActivityForResult(intent, 102);
                    break;
                //选择集中地点
                case R.id.ll_get_on:
                    // The gathering-point and date pickers need the loaded SKU and do nothing
                    // before it arrives.
                    if (sku == null) {
                        return;
                    }
                    intent.setClass(context, GetOnActivity.class);
                    intent.putExtra("departs", (Serializable) sku.getDeparts());
                    startActivityForResult(intent, 103);

                    break;
                //获取验证码
                case R.id.btn_get_verify_code:
                    sendVerifyCode();
                    break;
                //加点提示
                case R.id.tv_upgrade_ico:
                    // Shows the add-on remark stored in the icon's tag in a triangle tip window
                    // anchored to the tapped icon.
                    LTriangleWindow tipsWindowC = (LTriangleWindow) LayoutInflater.from(context).inflate(R.layout.popup_tour_order_tips, null);
                    tipsWindowC.setRoundColor(getResources().getColor(R.color.content_text_color));
                    tipsWindowC.setRadio(5);
                    tipsWindowC.setPad(10);
                    TextView tipsContentC = (TextView) tipsWindowC.findViewById(R.id.tv_content);
                    tipsContentC.setText(view.getTag().toString());
                    tipsWindowC.attachToAnchor(view);
                    break;
                case R.id.iv_2:
                    LTriangleWindow tipsWindowA = (LTriangleWindow) LayoutInflater.from(context).inflate(R.layout.popup_tour_order_tips, null);
                    tipsWindowA.setRoundColor(getResources().getColor(R.color.content_text_color));
                    tipsWindowA.setRadio(5);
                    tipsWindowA.setPad(10);
                    TextView tipsContentA = (TextView) tipsWindowA.findViewById(R.id.tv_content);
                    // Shows the first detail's child definition; this listener is only attached
                    // when that text is not empty.
                    tipsContentA.setText(sku.getDetails().get(0).getChild_define());
                    tipsWindowA.attachToAnchor(tipsIcon);
                    break;
                //选择日期
                case R.id.btn_sell_date:
                    if (sku == null) {
                        return;
                    }
                    intent.setClass(context, SelectDateActivity.class);
                    intent.putExtra("sku_id", sku.getId());
                    intent.putExtra("current_date", sellDateButton.getText().toString());
                    startActivityForResult(intent, 100);
                    break;
                case R.id.btn_submit:
                    //出行日期
                    String orderDate = sellDateButton.getText().toString();
                    if (!CommonUtils.isValidDate(orderDate)) {
                        ToastUtils.showToast(context, "请选择出游日期");
                        return;
                    }
                    //判断联系人
                    if (StringUtils.isEmpty(contactNameEdit.getText().toString())) {
                        ToastUtils.showToast(context, "请输入联系人姓名");
                        return;
                    }
                    if (!PhoneUtils.isValidPhone(contactMobileEdit.getText().toString())) {
                        ToastUtils.showToast(context, "请输入正确的联系人手机号");
                        return;
                    }
                    // A gathering point is required even though departure is otherwise optional in
                    // the request builders.
                    if (departure == null) {
                        ToastUtils.showToast(context, "请选择集中地点");
                        return;
                    }
                    //检查出行人
                    int rows = touristsLayout.getChildCount();
                    View touristView;
                    // Rows are checked in order; the toast names the traveller by its position,
                    // counting from 1.
                    for (int j = 0; j < rows; j++) {
                        touristView = touristsLayout.getChildAt(j);
                        String name = ((EditText)touristView.findViewById(R.id.lvke_name)).getText().toString();
                        if (StringUtils.isEmpty(name)) {
                            ToastUtils.showToast(context, "第" + (j + 1) + "位出行人姓名为空");
                            return;
                        }
                        String cardNo = ((EditText)touristView.findViewById(R.id.lvke_card_no)).getText().toString();
                        // Each traveller's ID number must pass PhoneUtils.isValidIdCard.
                        if (!PhoneUtils.isValidIdCard(cardNo)) {
                            ToastUtils.showToast(context, "第" + (j + 1) + "位出行人身份证号错误");
                            return;
                        }
                    }
                    //登录后，提交
                    if (ApplicationWeekend.getMemberInfo() != null) {
                        // Members submit directly with their stored session.
                        submitOrder();
                    } else { //未登录，验证验证码。验证后，提交
                        // Guests first log in with mode 1, which sends the SMS code; submitOrder
                        // runs from onLoginSuccess.
                        requestVerifyCode(1);
                    }
                    break;
                case R.id.ll_coupons:
                    // Needs both the SKU and a quote, since the picker receives the coupon lists
                    // and buildCouponParams reads sku.
                    if (sku == null || priceResult == null) {
                        return ;
                    }
                    //打开可用优惠券列表
                    intent.setClass(context, SelectCouponActivity.class);
                    intent.putExtra("coupon_list", (Serializable) availableCoupons);
                    intent.putExtra("select_coupon_list", (Serializable) selectedCoupons);
                    intent.putExtra("coupon_params", buildCouponParams());
                    startActivityForResult(intent, 109);
                    break;
                case R.id.tv_price_detail:
                    if (priceResult == null) {
                        return;
                    }
                    // The popup is placed above the submit bar by subtracting its height from the
                    // bar's window position: a bar at y 1800 and a popup 400 high put the popup at
                    // y 1400.
                    int[] screenLocation = new int[2];
                    submitLayout.getLocationInWindow(screenLocation);
                    //构造popup
                    PriceDetailPopup priceDetailPopup = new PriceDetailPopup(context, priceResult.getDetails());
                    priceDetailPopup.setAnchor(new PriceDetailPopup.PriceDetailAnchor(context, priceDetailText));
                    int height = priceDetailPopup.getHeight();
                    priceDetailPopup.showAtLocation(submitLayout, Gravity.TOP, screenLocation[0], screenLocation[1] - height);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 属性item份数加减监听
     *
     * @see com.zenmemex.travel.android.common.AddAndSubView.ButtonClickCallback:
     * AddAndSubView.ButtonClickCallback
     */
    class ItemCountListener implements AddAndSubView.ButtonClickCallback {
        /**
         * Each construction registers the stepper and its item in itemCounts, which is how
         * showAddItems fills that map.
         */
        public ItemCountListener(AddAndSubView numView, AddItem item) {
            itemCounts.put(numView, item);
        }

        @Override
        public void onNumClick(int num, boolean isUserAction) {
            // Only taps by the user reprice; programmatic changes such as recomputed per-person
            // counts do not.
            if (isUserAction) {
                refreshPrice();
            }
        }
    }

    /**
     * 成人份数加减监听
     *
     * @see com.zenmemex.travel.android.common.AddAndSubView.ButtonClickCallback:
     * AddAndSubView.ButtonClickCallback
     */
    @SuppressLint("InflateParams")
    class AdultCountListener implements AddAndSubView.ButtonClickCallback {
        @Override
        public void onNumClick(int num, boolean isUserAction) {
            // After a user tap, every per-person add-on and insurance count is recomputed from the
            // new total and a new quote is requested; per-copy ones (count_mode 1) keep their
            // values.
            if (isUserAction) {
                for (AddAndSubView numView : itemCounts.keySet()) {
                    AddItem item = itemCounts.get(numView);
                    // The item is dereferenced directly, so itemCounts holds no null items, which
                    // ItemCountListener's callers guarantee by skipping null items.
                    if (item.getCount_mode() == 1) {
                        continue;
                    }
                    numView.setNum(item.getOrderCount((adultCountView.getNum() + childCountView.getNum()), 1, 0));
                }
                for (Insurance insurance : insuranceCountViews.keySet()) {
                    if (insurance.getCount_mode() == 1) {
                        continue;
                    }
                    insuranceCountViews.get(insurance).setText("" + insurance.getOrderCount((adultCountView.getNum() + childCountView.getNum()), 1, 0));
                }
                //刷新价格
                refreshPrice();
            }
            //更新出行人，总人数
            updateContactRows(num, childCountView.getNum());
        }
    }

    /**
     * 儿童份数加减监听
     *
     * @see com.zenmemex.travel.android.common.AddAndSubView.ButtonClickCallback:
     * AddAndSubView.ButtonClickCallback
     */
    @SuppressLint("InflateParams")
    class ChildCountListener implements AddAndSubView.ButtonClickCallback {
        @Override
        public void onNumClick(int num, boolean isUserAction) {
            // Unlike the adult listener, per-person add-on counts are recomputed on every
            // callback, including programmatic ones such as showChildPrice resetting children to
            // 0; insurances and repricing wait for a user tap.
            for (AddAndSubView numView : itemCounts.keySet()) {
                AddItem item = itemCounts.get(numView);
                if (item.getCount_mode() == 1) {
                    continue;
                }
                numView.setNum(item.getOrderCount((adultCountView.getNum() + childCountView.getNum()), 1, 0));
            }
            if (isUserAction) {
                for (Insurance insurance : insuranceCountViews.keySet()) {
                    if (insurance.getCount_mode() == 1) {
                        continue;
                    }
                    insuranceCountViews.get(insurance).setText("" + insurance.getOrderCount((adultCountView.getNum() + childCountView.getNum()), 1, 0));
                }
                //刷新价格
                refreshPrice();
            }
            //更新出行人，总人数
            updateContactRows(adultCountView.getNum(), num);
        }
    }

    /**
     * 监听返回键
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit confirmation and consumes the event; other keys go to the
        // base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogHelper.showExitConfirmDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 请求短信验证码
     */
    private void requestVerifyCode(final int requestCode) {
        // Sends a captcha-backed quick-login request through LoginHelper: mode 1 also sends the
        // SMS code and session to finish logging in, other modes just request a code.
        String mobile = contactMobileEdit.getText().toString();
        // Empty and invalid numbers get different error messages, and both stop before any
        // request.
        if (EmptyChecker.isEmpty(mobile)) {
            messageView.setError(getResources().getString(R.string.please_input_member_phone));
            return;
        } else if (!PhoneUtils.isValidPhone(mobile)) {
            messageView.setError(getResources().getString(R.string.please_input_quick_phone));
            return;
        }
        // Runs the change check only for a valid number, so codeVerified and partnerId reset when
        // the number differs.
        onMobileChanged(mobile);

        // The image captcha is required in every mode.
        String checkCode = checkCodeView.getCode();
        if (EmptyChecker.isEmpty(checkCode)) {
            messageView.setError(getResources().getString(R.string.please_input_member_right_code));
            return;
        }

        Request_Params params = AppBrandHelper.createRequestParams();
        // Mode 1 needs a non-empty SMS code, and adds the session id from an earlier helper
        // callback when there is one.
        if (requestCode == 1) {
            String verifyCode = verifyCodeEdit.getText().toString();
            if (EmptyChecker.isEmpty(verifyCode)) {
                messageView.setError(getResources().getString(R.string.please_input_verify_code));
                return;
            }
            params.put("sms_code", verifyCode);
            if (sessionId != null) {
                params.put("zenmemex_sessid", sessionId);
            }
        }
        // partner_id is sent as a string and only when a partner has been chosen.
        if (partnerId != 0) {
            params.put("partner_id", partnerId + "");
        }

        params.put("app_id", "2");
        params.put("mobile", mobile);
        params.put("captcha_value", checkCode);
        params.put("captcha_sign", checkCodeView.getSign_value());

        // Earlier messages are cleared so only the outcome of this request shows.
        messageView.clearMessage();
        // A detached Button is passed as the helper's next-button argument; it is never added to
        // the layout.
        final Button nextButton = new Button(this);
        LoginHelper.quickLogin(this, requestCode, params, nextButton, messageView, partnerTypes, partnerLayout, partnerTypeGroup,
                partnerId, sessionId, verifyCodeHelper, null, new LoginHelper.LoginCallback() {
                    // Error, finish and start need no handling here; the helper reports through
                    // messageView.
                    @Override
                    public void onLoginError() {
                    }

                    @Override
                    public void onLoginFinish() {
                    }

                    @Override
                    public void onLoginStart() {
                    }

                    @Override
                    public void onNeedPartner() {
                        // Records the number for which a partner is needed, so onMobileChanged can
                        // tell when it changes.
                        lastMobile = contactMobileEdit.getText().toString();
                    }

                    @Override
                    public void onLoginSuccess(boolean succeed, String sessionId, MemberInfoMode memberInfoMode) {
                        // Only a successful login stores the session and submits the order; a
                        // failed one leaves the form as is.
                        if (succeed) {
                            ProductPTourOrderActivity.this.sessionId = sessionId; // 存储sessionid，完成登陆操作
                            submitOrder();
                        }
                    }

                    @Override
                    public void onSessionId(String sessionId) {
                        // The session id from this callback is stored and sent with the next
                        // mode-1 request.
                        ProductPTourOrderActivity.this.sessionId = sessionId;
                    }

                    @Override
                    public void onVerified(boolean verified) {
                        // The verified flag stops sendVerifyCode from asking for another code.
                        codeVerified = verified;
                    }
                });
    }

    /**
     * 更换手机号
     * @param mobile
     */
    public void onMobileChanged(String mobile) {
        // Resets verification and the partner choice when the number differs from lastMobile; null
        // is treated as empty so equals can run.
        if (lastMobile == null) {
            lastMobile = "";
        }
        // Until onNeedPartner records a number, lastMobile is empty, so every non-empty mobile
        // counts as changed and resets codeVerified and partnerId.
        if (!lastMobile.equals(mobile)) {
            codeVerified = false;
            partnerId = 0;
            // The partner choices are hidden again, since they belonged to the previous number.
            partnerLayout.setVisibility(View.GONE);
        }
    }
}
