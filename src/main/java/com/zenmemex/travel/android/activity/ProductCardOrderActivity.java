/*
 * Drives the order form for one card product: it loads the product named by the launching intent,
 * adds the extra input rows the product asks for, requests a fresh price quote whenever quantity,
 * coin use or coupons change, and posts the order. Price requests and the order request are built
 * from the same shared state: orderCount, the latest priceResult, the coin and coupon promotions
 * taken from it, and the selected coupons. A logged-out buyer first passes phone, captcha and SMS
 * checks through LoginHelper, whose success callback submits. Pricing and ordering both return
 * early until the product has loaded.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.common.lang.util.text.EmptyChecker;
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
import com.zenmemex.travel.android.vo.product.CouponParamsVo;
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
 * 卡产品订单
 */

public class ProductCardOrderActivity extends DetailActivity {

    /**
     * Product loaded from the server; it stays null until loadProduct succeeds, and
     * refreshOrderPrice, submitOrder and the coupon click all return early while it is null.
     */
    private ProductSku sku;
    private SkuDetail skuDetail;
    /**
     * Session id handed back through the login callbacks; it is passed to LoginHelper on every
     * call and sent as a request parameter only on the SMS-code path (channel 1).
     */
    private String sessionId;
    /**
     * Quantity to order; it starts from the intent extra (default 1), is replaced by each change
     * on the amount control, and is sent as text with every price and order request.
     */
    private int orderCount;

    private TextView unusedCouponsText;
    private TextView couponPriceText;
    private LinearLayout coinLayout;
    private TextView coinText;
    private RelativeLayout couponsLayout;
    private TextView productNameText;
    private TextView salePriceText;

    /**
     * Captcha input whose code and sign value go with every quick-login request; it is bound only
     * when the user is logged out.
     */
    private CheckCodeView checkCodeView;

    //费用
    private TextView totalPriceText;
    private TextView payPriceText;
    private LinearLayout contactsLayout;

    //优惠券
    private List<OrderPriceResult.Coupon> coupons = new ArrayList<>();
    /**
     * couponList holds every coupon the latest quote offers, while coupons above holds the user's
     * selection; refreshOrderPrice refills couponList and may clear coupons when the first pick is
     * no longer offered.
     */
    private List<OrderPriceResult.Coupon> couponList = new ArrayList<>();

    //赠金
    private MyCheckBox coinBox;
    /**
     * Latest successful quote; it is null until the first price response, and submitOrder sends
     * nothing without it. Its promotions also feed the next price request.
     */
    private OrderPriceResult priceResult;
    /**
     * Promotion of type 1 from the latest quote; its id becomes the rule id of every selected
     * coupon. It is only overwritten, never cleared, so a quote without a type 1 promotion leaves
     * the previous one in place.
     */
    private OrderPriceResult.Promotion couponPromotion;
    /**
     * Promotion of type 2 from the latest quote, supplying the coin rule id; like the coupon
     * promotion it is overwritten but never cleared.
     */
    private OrderPriceResult.Promotion coinPromotion;


    /**
     * Input view per product message, keyed by the message title: an EditText, Spinner or Button
     * depending on the input type. Two messages with the same title share one key, so the later
     * view replaces the earlier one.
     */
    final Map<String, Object> messageViews = new HashMap<>();

    private ClickListener clickListener;
    private LinearLayout submitLayout;

    //验证码
    EditText verifyCodeEdit;
    Button submitButton;
    /**
     * Position in messages of the date button that opened the date picker; it is -1 until one is
     * tapped and is read back when the picked date returns.
     */
    private int dateIndex = -1;

    private RelativeLayout loginPartnerLayout;
    private MyTextView priceDetailText;
    private MessageView messageView;

    private RadioGroup partnerGroup;
    /**
     * Set by the login helper's verification callback and reset by onPhoneChanged; while it is
     * true, requestVerifyCode starts no further verification.
     */
    private boolean memberChecked;
    /**
     * Phone number recorded when the login helper asks for a partner choice; onPhoneChanged
     * compares against it to detect a changed number.
     */
    private String lastPhone;

    /**
     * Partner chosen in the radio group, with 0 meaning none; it is sent as partner_id only when
     * non-zero and is reset to 0 when the phone changes.
     */
    private long partnerId;
    private TextView partnerIconText;
    private LinearLayout loginLayout;
    private AddAndSubView amountView;
    private EditText receiverMobileEdit;
    private EditText receiverNameEdit;
    private LinearLayout partnerLayout;
    private EditText messageEdit;
    /**
     * Extra fields the product asks the buyer to fill in, in server order; null when the product
     * has none.
     */
    List<ProductSku.ProductMessage> messages;

    private LinearLayout messagesLayout;
    private CountdownHandler countdownHandler;
    private Button verifyCodeButton;

    private List<ContactsVo> contacts = new ArrayList<>();
    /**
     * Partner types handed to LoginHelper.quickLogin together with the radio group; the radio
     * listener reads partner ids from this list.
     */
    private List<LoginResult.PartnerType> partnerTypes = new ArrayList<>();
    private MyCheckBox agreementBox;


    /**
     * Reads sku_id (0 if absent) and order_count (1 if absent) from the launching intent, binds
     * the views, prefills the contact fields, sets up the logged-in or logged-out layout and
     * finally starts loading the product.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_card_order);
        long skuId = getIntent().getLongExtra("sku_id", 0);
        clickListener = new ClickListener();
        setLeftButton(clickListener);
        orderCount = getIntent().getIntExtra("order_count", 1);
        // Views must be bound before the prefill below, because the prefill writes into the
        // contact fields.
        initViews();
        if (ApplicationWeekend.getMemberInfo() != null) {
            // Only an empty name is replaced by the member's name, while the mobile number is
            // always overwritten.
            if (StringUtils.isEmpty(receiverNameEdit.getText().toString())) {
                receiverNameEdit.setText(ApplicationWeekend.getMemberInfo().getName());
            }
            receiverMobileEdit.setText(ApplicationWeekend.getMemberInfo().getMobile());
        }
        // When logged out, the coin row and its divider are hidden and submit starts disabled; the
        // agreement box and the SMS code watcher enable it again once a 4-character code is typed
        // with the agreement checked.
        if (ApplicationWeekend.isLogin(context)) {
            loginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            coinLayout.setVisibility(View.GONE);
            this.findViewById(R.id.v_line).setVisibility(View.GONE);
            submitButton.setEnabled(false);
        }
        // This runs last so that every view the response handler writes into already exists.
        loadProduct(skuId);
    }

    /**
     * 指定sku
     */
    private void loadProduct(long skuId) {
        // Fetches the product by id and adds the stored session when logged in. On success it
        // fills the name and sale price, builds the message rows and requests the first quote.
        final Request_Params params = new Request_Params(true);
        params.put("id", skuId);
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        ApiClient.get(this, AppConfig.skuGetUrl, params, new JsonResponseHandler(this, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                RestResult<ProductSku> result = JsonHelper.fromJsonType(response, new TypeToken<RestResult<ProductSku>>() {
                }.getType());
                if (result == null) return;
                if (result.isSucceed()) {

                    // sku is stored before the detail check, so a product with an empty detail
                    // list leaves sku set but shows nothing and requests no price.
                    sku = result.getData();

                    if (sku != null && sku.getDetails().size() > 0) {
                        skuDetail = sku.getDetails().get(0);
                        productNameText.setText(sku.getSku_name() == null ? "" : sku.getSku_name());
                        salePriceText.setText(sku.getSale_price() == null ? "" : sku.getSale_price().toString());
                        if (sku.getMessages() != null && sku.getMessages().size() > 0) {
                            messages = sku.getMessages();
                            showMessageFields(messages);
                        }
                        // This needs sku assigned above, because refreshOrderPrice returns at once
                        // while sku is null.
                        refreshOrderPrice();

                    }
                } else {
                    ToastUtils.showToast(context, result.getRet_msg());
                }
            }
        });
    }


    /**
     * Adds one input row to messagesLayout per message, chosen by input_type. Text, number and
     * textarea become EditTexts; number is limited to digits and textarea uses its own layout.
     * Select becomes a Spinner, and datetime becomes a button that opens the date picker. A
     * message of any other type gets no row and no entry in messageViews, so submitOrder ignores
     * it.
     */
    private void showMessageFields(List<ProductSku.ProductMessage> messages) {
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                final ProductSku.ProductMessage productMessage = messages.get(i);
                if (productMessage.getInput_type().equals("text")) {
                    LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_order_message_1, messagesLayout, false);
                    messagesLayout.addView(linearLayout);
                    TextView textView = (TextView) linearLayout.findViewById(R.id.title);
                    EditText editText = (EditText) linearLayout.findViewById(R.id.content);
                    editText.setHint("请输入" + productMessage.getTitle());
                    textView.setText(productMessage.getTitle());
                    messageViews.put(productMessage.getTitle(), editText);
                } else if (productMessage.getInput_type().equals("number")) {
                    LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_order_message_1, messagesLayout, false);
                    messagesLayout.addView(linearLayout);
                    TextView textView = (TextView) linearLayout.findViewById(R.id.title);
                    EditText editText = (EditText) linearLayout.findViewById(R.id.content);
                    textView.setText(productMessage.getTitle());
                    editText.setHint("请输入" + productMessage.getTitle());
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    messageViews.put(productMessage.getTitle(), editText);
                } else if (productMessage.getInput_type().equals("textarea")) {
                    LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_order_message_2, messagesLayout, false);
                    messagesLayout.addView(linearLayout);
                    TextView textView = (TextView) linearLayout.findViewById(R.id.title);
                    EditText editText = (EditText) linearLayout.findViewById(R.id.content);
                    textView.setText(productMessage.getTitle());
                    editText.setHint("请输入" + productMessage.getTitle());
                    messageViews.put(productMessage.getTitle(), editText);
                } else if (productMessage.getInput_type().equals("select")) {
                    LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_order_message_select, messagesLayout, false);
                    messagesLayout.addView(linearLayout);
                    TextView textView = (TextView) linearLayout.findViewById(R.id.title);
                    Spinner spinner = (Spinner) linearLayout.findViewById(R.id.spinner_content);
                    textView.setText(productMessage.getTitle());
                    // Options arrive as one comma-separated string; for example "A,B,C" gives
                    // three spinner items in that order.
                    String options[] = productMessage.getInput_options().split(",");
                    OptionAdapter optionAdapter = new OptionAdapter(options);
                    spinner.setAdapter(optionAdapter);
                    messageViews.put(productMessage.getTitle(), spinner);
                } else if (productMessage.getInput_type().equals("datetime")) {
                    LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_order_message_datetime, messagesLayout, false);
                    messagesLayout.addView(linearLayout);
                    TextView textView = (TextView) linearLayout.findViewById(R.id.title);
                    final Button button = (Button) linearLayout.findViewById(R.id.btn_date);
                    // The tag keeps this message's position in messages. The click copies it into
                    // dateIndex so onActivityResult can tell which button receives the chosen
                    // date.
                    button.setTag(i);
                    textView.setText(productMessage.getTitle());
                    setRightDrawable(R.string.ico_arrows_right, button, 16, R.color.green);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ProductCardOrderActivity.this, OnlySelectDateActivity.class);
                            dateIndex = Integer.valueOf(button.getTag().toString());
                            // Request code 103 is handled in onActivityResult, which writes the
                            // returned select_date text onto this button.
                            startActivityForResult(intent, 103);
                        }
                    });
                    messageViews.put(productMessage.getTitle(), button);
                }
            }
        }
    }

    /**
     * Adapter for a select field's spinner; it serves the split option strings in order and uses
     * the position as the item id.
     */
    class OptionAdapter extends BaseAdapter {
        private String options[];

        public OptionAdapter(String options[]) {
            this.options = options;
        }

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int i) {
            return options[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated only when no recycled view is passed. Either way the holder is
            // read back from the view's tag, so a recycled view must have been created by this
            // method.
            OptionViewHolder holder = null;
            if (view == null) {
                holder = new OptionViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_content_view, null);
                holder.contentView = (TextView) view.findViewById(R.id.tv_content);
                view.setTag(holder);
            }
            holder = (OptionViewHolder) view.getTag();
            holder.contentView.setText(options[i].toString());

            return view;
        }

        class OptionViewHolder {
            TextView contentView;
        }
    }

    /**
     * Binds every view and installs the listeners. Views used only for logging in are looked up
     * only when logged out, so verifyCodeEdit, messageView, checkCodeView, partnerLayout and
     * countdownHandler stay null for a logged-in user, and code that touches them must run only on
     * the logged-out path.
     */
    private void initViews() {

        setTitle("提交订单");
        // The right title button dials the service phone through the shared click listener.
        setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_service2));
        setRight1ButtonColor(R.color.green);
        setRight1Button(clickListener);

        submitLayout = (LinearLayout)findViewById(R.id.layout_order_submit);
        submitButton = (Button) submitLayout.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(clickListener);

        //销售价
        salePriceText = (TextView) findViewById(R.id.tv_sale_price);
        //产品名称
        productNameText = (TextView) findViewById(R.id.tv_product_name);

        //总计
        totalPriceText = (TextView) findViewById(R.id.tv_price_total);
        payPriceText = (TextView) submitLayout.findViewById(R.id.btn_price_total);
        amountView = (AddAndSubView) findViewById(R.id.aas_amount);
        amountView.setButtonText(context.getResources().getString(R.string.ico_add), context.getResources().getString(R.string.ico_minus));
        // The control starts at the intent quantity, and each later change goes through
        // AmountListener, which re-prices the order.
        amountView.setNum(orderCount);
        amountView.setButtonClickInterface(new AmountListener());

        //联系人
        contactsLayout = (LinearLayout) findViewById(R.id.ll_contacts);
        //赠金
        coinLayout = (LinearLayout) findViewById(R.id.ll_coin);
        //同意协议
        agreementBox = (MyCheckBox) findViewById(R.id.cb_xieyi);
        // The agreement starts checked, so for a logged-in user, who has no code field, submit is
        // not disabled by this screen at start.
        agreementBox.setChecked(true);
        agreementBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isBoolean) {
                // Submit is enabled only when the agreement is checked and, when the code field
                // is shown, the SMS code has exactly 4 characters. The text watcher on the code
                // field applies the same rule, and both must agree.
                if (isBoolean && (verifyCodeEdit == null || verifyCodeEdit.getText().toString().length() == 4)) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
        SpanClickable.applyClickableText(this, "", "会员章程", "同意", "", (TextView) findViewById(R.id.tv_tiaoyue), agreementBox);

        coinBox = (MyCheckBox) findViewById(R.id.cb_di);
        // Toggling coin use re-prices at once; refreshOrderPrice sends the coin amount only while
        // this box is checked.
        coinBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshOrderPrice();
            }
        });
        coinText = (TextView)findViewById(R.id.tv_coin);
        receiverNameEdit = (EditText)findViewById(R.id.lxr_name);
        receiverMobileEdit = (EditText)findViewById(R.id.lxr_mobile);

        loginLayout = (LinearLayout) findViewById(R.id.layout_login);
        if (!ApplicationWeekend.isLogin(context)) {
            verifyCodeButton = (Button) loginLayout.findViewById(R.id.btn_get_verify_code);

            verifyCodeButton.setOnClickListener(clickListener);
            verifyCodeEdit = (EditText) loginLayout.findViewById(R.id.et_verify_code);
            messageView = (MessageView) loginLayout.findViewById(R.id.view_msg);
            partnerLayout = (LinearLayout) loginLayout.findViewById(R.id.ll_partner);
            partnerLayout.setVisibility(View.GONE);
            partnerIconText = (TextView) loginLayout.findViewById(R.id.tv_ico_partner);
            partnerGroup = (RadioGroup) loginLayout.findViewById(R.id.view_qiuck_login_radiogroup_viptype);
            loginPartnerLayout = (RelativeLayout) loginLayout.findViewById(R.id.rl_login_partner);
            loginPartnerLayout.setOnClickListener(clickListener);
            loginLayout.findViewById(R.id.tv_code_ico).setVisibility(View.GONE);
            checkCodeView = (CheckCodeView) loginLayout.findViewById(R.id.checkCodeView);
            checkCodeView.setBottomLineMargin(16);
            checkCodeView.setCheckCodeLeftMargin(0);
            // Created with the code button and passed to the login helper on every quick-login
            // call.
            countdownHandler = new CountdownHandler(verifyCodeButton, this);
            partnerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    partnerId = partnerTypes.get(i).getPartner_id();
                    radioGroup.check(i);
                }
            });
            // Gaining focus on the code field requests a code just as tapping the code button
            // does.
            verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        requestVerifyCode();
                    }
                }
            });
            verifyCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.toString().length() == 4 && agreementBox.isChecked()) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                }
            });
        } else {
            // A logged-in user's mobile comes from the member profile and cannot be edited here.
            receiverMobileEdit.setEnabled(false);
        }

        //优惠券
        couponsLayout = (RelativeLayout) findViewById(R.id.ll_coupons);
        couponsLayout.setOnClickListener(clickListener);
        unusedCouponsText = (TextView) findViewById(R.id.tv_coupons_unused);    //未使用优惠券张数
        couponPriceText = (TextView) findViewById(R.id.tv_coupon_price);        //使用的优惠券金额

        messageEdit = (EditText)findViewById(R.id.et_message);
        //价格明细
        priceDetailText = (MyTextView) findViewById(R.id.tv_price_detail);
        priceDetailText.setOnClickListener(clickListener);
        //出行人信息
        messagesLayout = (LinearLayout) findViewById(R.id.ll_messages);
    }


    /**
     * Collects the message inputs, checks the required ones, then posts the order with the
     * contact, the prices from the latest quote, the quantity, and the coin, promotion and coupon
     * choices. It needs both the product and a quote, and without them it does nothing.
     */
    private void submitOrder() {
        if (sku == null || priceResult == null) {
            return;
        }
        List<Map<String, String>> productMessages = new ArrayList<>();
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                ProductSku.ProductMessage message = messages.get(i);
                if (message.getInput_type().equals("text") || message.getInput_type().equals("number") || message.getInput_type().equals("textarea")) {
                    EditText editText = (EditText) messageViews.get(message.getTitle());
                    if (editText != null) {
                        // An empty field is an error only when the message is required; an empty
                        // optional field is left out of the request entirely.
                        if (TextUtils.isEmpty(editText.getText())) {
                            if (message.getIs_required() == 1) {
                                ToastUtils.showToast(context, "请输入" + message.getTitle());
                                return;
                            }
                        } else {
                            Map<String, String> map = new HashMap<>();
                            map.put("title", message.getTitle());
                            map.put("content", editText.getText().toString());
                            productMessages.add(map);
                        }
                    }
                } else if (message.getInput_type().equals("select")) {
                    // A select always sends its current choice, so it never fails the required
                    // check.
                    Spinner spinner = (Spinner) messageViews.get(message.getTitle());
                    if (spinner != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("title", message.getTitle());
                        map.put("content", spinner.getSelectedItem().toString());
                        productMessages.add(map);
                    }
                } else if (message.getInput_type().equals("datetime") ) {
                    Button button = (Button)  messageViews.get(message.getTitle());
                    if (button != null) {
                        // The button text is sent only when it parses as a date; until a date is
                        // picked, a required field stops submission with a prompt.
                        if (CommonUtils.isValidDate(button.getText().toString())) {
                            Map<String, String> map = new HashMap<>();
                            map.put("title", message.getTitle());
                            map.put("content", button.getText().toString());
                            productMessages.add(map);
                        } else {
                            if (message.getIs_required() == 1) {
                                ToastUtils.showToast(context, "请输入" + message.getTitle());
                                return;
                            }
                        }
                    }

                }
            }
        }
        Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        // Each request carries a fresh random nonce.
        params.put("nonce_str", UUID.randomUUID());
        if (productMessages.size() > 0) {
            for (int i = 0; i < productMessages.size(); i++) {
                // Messages are flattened into indexed keys: two entries give messages[0].title,
                // messages[0].content, messages[1].title and messages[1].content.
                params.put("messages[" + i + "].title", productMessages.get(i).get("title"));
                params.put("messages[" + i + "].content", productMessages.get(i).get("content"));
            }
        }
        if (!TextUtils.isEmpty(messageEdit.getText())) {
            params.put("buyer_message",  messageEdit.getText().toString());
        }

        params.put("trade_name", sku.getSku_name());
        // Prices come from the last quote rather than from the text views, so they match what the
        // server priced.
        params.put("total_price", priceResult.getTotal_price());
        params.put("pay_price", priceResult.getPay_price());
        params.put("receiver_name", receiverNameEdit.getText().toString());
        params.put("receiver_mobile", receiverMobileEdit.getText().toString());
        params.put("sku_id", sku.getId());
        params.put("order_count", "" + orderCount);
        if (coinBox.isChecked() && coinPromotion != null) {
            // The coin amount sent is the text refreshOrderPrice wrote, which is the smaller of
            // the usable coins and the coin limit.
            params.put("coins[0].amount", coinText.getText().toString());
            params.put("coins[0].rule_id", coinPromotion.getId());
        }

        //优惠例传递规则
        if (priceResult != null) {
            // Types 1 and 2 are the coupon and coin promotions, which are sent through their own
            // keys, so they are skipped here. pos counts only matching promotions, which keeps
            // indices contiguous. With promotions of types 3 (matching), 1, 4 (not matching) and 5
            // (matching), the request gets promotions[0] and promotions[1] for the first and the
            // last.
            int pos = 0;
            for (int i = 0; i < priceResult.getPromotions().size(); i++) {
                OrderPriceResult.Promotion promotion = priceResult.getPromotions().get(i);
                if (promotion.getType() == 1
                        || promotion.getType() == 2) {
                    continue;
                }
                if (promotion.isMatch()) {
                    params.put("promotions[" + pos + "].rule_id", promotion.getId());
                    pos++;
                }
            }
        }

        // Every selected coupon is paired with the rule id of the single coupon promotion: two
        // coupons give coupons[0] and coupons[1], both with the same rule_id.
        if (coupons.size() > 0 && couponPromotion != null) {
            for (int i = 0; i < coupons.size(); i++) {
                params.put("coupons[" + i + "].rule_id", couponPromotion.getId());
                params.put("coupons[" + i + "].coupon_id", coupons.get(i).getId());
            }
        }
        // Submit is disabled while the request runs and re-enabled when it finishes, whatever the
        // outcome; the response is handed to CommonUtils.handleOrderResult.
        ApiClient.post(this, AppConfig.orderAddUrl, params, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                CommonUtils.handleOrderResult(ProductCardOrderActivity.this, response);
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
     * Starts the code step from the button or from focusing the code field. onPhoneChanged runs
     * before the phone check, so a changed number resets the membership state even when it is
     * invalid. It then calls verifyAndLogin with channel 3, which needs no SMS code, but only
     * while the phone is not yet verified and the code button is clickable.
     */
    private void requestVerifyCode() {
        String phone = receiverMobileEdit.getText().toString();
        onPhoneChanged(phone);
        if (!PhoneUtils.isValidPhone(phone)) {
            messageView.setError(getResources().getString(R.string.please_input_quick_phone));
            return;
        }
        if (!memberChecked && verifyCodeButton.isClickable()) {
            verifyAndLogin(3);
        }
    }

    /**
     * Single listener for the title buttons, submit, the coupon row, the price detail link, the
     * partner toggle and the code button, dispatched on view id.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // One intent is built per click, but only the dial and coupon branches use it.
            Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.btn_left:
                    DialogHelper.showExitConfirmDialog(ProductCardOrderActivity.this);
                    break;
                case R.id.btn_right1:
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + AppConfig.servicePhone));
                    CommonUtils.startDial(ProductCardOrderActivity.this, intent);
                    break;
                case R.id.btn_submit:
                    // Without a member profile, submit goes through the login path with channel 1,
                    // whose success callback then calls submitOrder.
                    if (ApplicationWeekend.getMemberInfo() != null) {
                        submitOrder();
                    } else  {
                        verifyAndLogin(1);
                    }
                    break;
                case R.id.ll_coupons:
                    if (sku == null)
                        return;
                    intent.setClass(context, SelectCouponActivity.class);
                    // Sends the available coupons and the current picks; the chosen list comes
                    // back under request code 109.
                    intent.putExtra("coupon_list", (Serializable)couponList);
                    intent.putExtra("select_coupon_list", (Serializable)coupons);
                    intent.putExtra("coupon_params", buildCouponParams());
                    startActivityForResult(intent, 109);
                    break;
                case R.id.tv_price_detail:
                    if (priceResult == null)
                        return;
                    int[] location = new int[2];
                    submitLayout.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                    PriceDetailPopup detailPopup = new PriceDetailPopup(context, priceResult.getDetails());
                    detailPopup.setAnchor(new PriceDetailPopup.PriceDetailAnchor(context, priceDetailText));
                    int height = detailPopup.getHeight();
                    // The popup is placed above the submit bar: its y is the bar's top minus the
                    // popup height, so a bar at y 1800 with a 400-pixel popup shows it at y 1400.
                    detailPopup.showAtLocation(submitLayout, Gravity.TOP, location[0], location[1] - height);
                    break;
                case R.id.rl_login_partner:
                    // Each tap flips the partner list between shown and hidden and swaps the arrow
                    // icon to match.
                    if (partnerLayout.getVisibility() == View.GONE) {
                        partnerLayout.setVisibility(View.VISIBLE);
                        partnerIconText.setText(getResources().getString(R.string.ico_arrows_up));
                    } else if (partnerLayout.getVisibility() == View.VISIBLE) {
                        partnerLayout.setVisibility(View.GONE);
                        partnerIconText.setText(getResources().getString(R.string.ico_arrows_down));
                    }
                    break;
                case R.id.btn_get_verify_code:
                    requestVerifyCode();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every change on the amount control, whether typed or made by button, stores the new quantity
     * and requests a new quote.
     */
    class AmountListener implements AddAndSubView.ButtonClickCallback {

        @Override
        public void onNumClick(int num, boolean manual) {
            orderCount = num;
            refreshOrderPrice();
        }
    }

    /**
     * Snapshot of the current order for the coupon picker: product id and base type, the quote's
     * promotions if there is a quote, the coin promotion only while coin use is checked, the
     * coupon promotion, and the quantity as text. It is called only from the coupon click, after
     * sku has been checked for null.
     */
    private CouponParamsVo buildCouponParams() {
        CouponParamsVo vo = new CouponParamsVo();
        vo.setSkuId(sku.getId());
        vo.setBaseType(sku.getBase_type());
        if (priceResult != null) {
            vo.setPromotions(priceResult.getPromotions());
        }
        if (coinBox.isChecked() && coinPromotion != null) {
            vo.setCoin(coinPromotion);
        }
        if (couponPromotion != null) {
            vo.setCoupon(couponPromotion);
        }
        vo.setOrder_count("" + orderCount);
        return vo;
    }


    /**
     * Request code 1 closes this screen, 103 delivers a picked date, and 109 delivers the selected
     * coupons.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                finish();
                break;
            case 103:
                // A cancelled or empty result leaves the date button unchanged.
                if (resultCode != Activity.RESULT_OK || data == null)
                    return;
                String date = data.getStringExtra("select_date");
                if (messages != null && messages.size() > 0) {
                    for (int i = 0; i < messages.size(); i++) {
                        ProductSku.ProductMessage message = messages.get(i);
                        if (message.getInput_type().equals("datetime")) {
                            // Only the datetime message whose position matches the button that
                            // opened the picker receives the date.
                            if (i == dateIndex) {
                                Button button = (Button) messageViews.get(message.getTitle());
                                button.setText(date);
                            }
                        }
                    }
                }
                break;
            case 109:   // select coupon
                if (resultCode == Activity.RESULT_OK) {
                    // The returned selection replaces the old one completely and triggers a new
                    // quote, which then checks whether the first pick is still offered.
                    List<OrderPriceResult.Coupon> list = (List<OrderPriceResult.Coupon>) data.getSerializableExtra("select_coupon");
                    coupons.clear();
                    coupons.addAll(list);
                    refreshOrderPrice();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests a quote for the current quantity, coin use, matched promotions and selected
     * coupons, then redraws the totals, the coin row and the coupon row from the answer. Its
     * request keys mirror those of submitOrder, so the quote prices what would be ordered. An
     * unsuccessful result changes nothing here.
     */
    final void refreshOrderPrice() {
        if (sku == null)
            return;
        Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        params.put("nonce_str", UUID.randomUUID());
        params.put("sku_id", sku.getId());

        if (coinBox.isChecked() && coinPromotion != null) {
            params.put("coins[0].amount", coinText.getText().toString());
            params.put("coins[0].rule_id", coinPromotion.getId());
        }
        //优惠例传递规则
        if (priceResult != null) {
            int pos = 0;
            for (int i = 0; i < priceResult.getPromotions().size(); i++) {
                OrderPriceResult.Promotion promotion = priceResult.getPromotions().get(i);
                if (promotion.getType() == 1
                        || promotion.getType() == 2) {
                    continue;
                }
                if (promotion.isMatch()) {
                    params.put("promotions[" + pos + "].rule_id", promotion.getId());
                    pos++;
                }
            }
        }

        if (coupons.size() > 0 && couponPromotion != null) {
            for (int i = 0; i < coupons.size(); i++) {
                params.put("coupons[" + i + "].rule_id", couponPromotion.getId());
                params.put("coupons[" + i + "].coupon_id", coupons.get(i).getId());
            }
        }

        params.put("order_count", "" + orderCount);
        ApiClient.post(this, AppConfig.orderPriceUrl, params, new JsonResponseHandler(this, false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                RestResult<OrderPriceResult> result = JsonHelper.fromJsonType(response,
                        new TypeToken<RestResult<OrderPriceResult>>() {
                        }.getType());
                if (result == null) return;
                if (result != null && result.isSucceed()) {
                    priceResult = result.getData();
                    if (priceResult != null) {
                        salePriceText.setText(priceResult.getSale_price() == null? "" : priceResult.getSale_price().toString());
                        BigDecimal total = priceResult.getTotal_price();
                        BigDecimal pay = priceResult.getPay_price();
                        // A missing price is shown as 0.
                        payPriceText.setText(pay == null ? "0" : pay.toString());
                        totalPriceText.setText(total == null ? "0" : total.toString());

                        // Type 2 becomes the coin promotion and type 1 the coupon promotion; other
                        // promotions only feed the next request.
                        for (OrderPriceResult.Promotion promotion : priceResult.getPromotions()) {
                            if (promotion.getType() == 2) {
                                coinPromotion = promotion;
                                // Usable coins are capped by the limit: 50 usable with a limit of
                                // 30 shows 30, and a result of 0 or less hides the coin row and
                                // its divider.
                                int coin = Math.min(promotion.getUsable_coin(), promotion.getCoin_limit());
                                if (coin > 0) {
                                    coinLayout.setVisibility(View.VISIBLE);
                                    ProductCardOrderActivity.this.findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                                    coinText.setText(String.valueOf(coin));
                                } else {
                                    coinLayout.setVisibility(View.GONE);
                                    ProductCardOrderActivity.this.findViewById(R.id.v_line).setVisibility(View.GONE);
                                    coinText.setText("");
                                }
                            } else if (promotion.getType() == 1) {
                                couponPromotion = promotion;
                                couponList.clear();
                                if (promotion.getCoupons().size() > 0) {
                                    couponList.addAll(promotion.getCoupons());
                                }
                                // Only the first selected coupon is checked against the coupons
                                // now offered. If its id is found, its amount is shown as the
                                // discount; otherwise the selection is dropped and the row falls
                                // back to the count of available coupons.
                                if (coupons.size() > 0) {
                                    OrderPriceResult.Coupon item = coupons.get(0);
                                    boolean checked = false;
                                    for (OrderPriceResult.Coupon coupon : promotion.getCoupons()) {
                                        if (coupon.getId() == item.getId()) {
                                            unusedCouponsText.setText(String.format(getResources().getString(R.string.coupon_amount),
                                                    String.valueOf(coupons.get(0).getAmount())));
                                            couponPriceText.setText(getResources().getString(R.string.renminbi) + " -" + item.getAmount().toString());
                                            checked = true;
                                            break;
                                        }
                                    }
                                    if (!checked) {
                                        coupons.clear();
                                        if (couponList.size() > 0) {
                                            unusedCouponsText.setText(String.format(getResources().getString(R.string.coupons_unused),
                                                    String.valueOf(couponList.size())));
                                        }
                                        couponPriceText.setText("");
                                    }
                                } else {
                                    // With no selection, the row shows how many coupons are
                                    // available, or keeps its old text when none are offered, and
                                    // the discount text is cleared.
                                    if (couponList.size() > 0) {
                                        unusedCouponsText.setText(String.format(getResources().getString(R.string.coupons_unused),
                                                String.valueOf(couponList.size())));
                                    }
                                    couponPriceText.setText("");
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Validates the phone and the captcha, then hands a quick-login request to LoginHelper.
     * Channel 1, used by submit, also requires the typed SMS code and sends the stored session id;
     * channel 3, used when requesting a code, sends neither. Each failed check writes to
     * messageView and returns before any request is made.
     */
    private void verifyAndLogin(int loginChannel) {

        String phone = receiverMobileEdit.getText().toString();

        if (EmptyChecker.isEmpty(phone)) {
            messageView.setError(getResources().getString(R.string.please_input_member_phone));
            return;
        }
        if (!PhoneUtils.isValidPhone(phone)) {
            messageView.setError(getResources().getString(R.string.please_input_quick_phone));
            return;
        }
        // This runs after the phone checks, so only a valid number can reset the membership state
        // here.
        onPhoneChanged(phone);
        String verifyCode = checkCodeView.getCode();
        if (EmptyChecker.isEmpty(verifyCode)) {
            messageView.setError(getResources().getString(R.string.please_input_member_right_code));
            return;
        }
        Request_Params params = AppBrandHelper.createRequestParams();
        if (loginChannel == 1) {
            String smsCode = verifyCodeEdit.getText().toString();
            if (EmptyChecker.isEmpty(smsCode)) {
                messageView.setError(getResources().getString(R.string.please_input_verify_code));
                return;
            }
            params.put("sms_code", smsCode);
            if (sessionId != null) {
                params.put("zenmemex_sessid", sessionId);
            }
        }
        // The partner id is sent only when one was picked in the radio group since the last phone
        // change.
        if (partnerId != 0) {
            params.put("partner_id", partnerId + "");
        }
        params.put("app_id", "2");
        params.put("mobile", phone);
        params.put("captcha_value", verifyCode);
        params.put("captcha_sign", checkCodeView.getSign_value());

        messageView.clearMessage();
        // The callbacks keep this screen's state in step with the helper: a returned session id is
        // stored, a partner prompt records the phone, verification sets memberChecked, and a
        // successful login stores the session and submits the order at once.
        LoginHelper.quickLogin(this, loginChannel, params, new Button(this), messageView, partnerTypes, partnerLayout, partnerGroup, partnerId, sessionId, countdownHandler, null, new LoginHelper.LoginCallback() {
            @Override
            public void onSessionId(String id) {
                sessionId = id;
            }

            @Override
            public void onNeedPartner() {
                lastPhone = receiverMobileEdit.getText().toString();
            }

            @Override
            public void onLoginStart() {

            }

            @Override
            public void onLoginFinish() {

            }

            @Override
            public void onLoginSuccess(boolean success, String sessionId, MemberInfoMode memberInfoMode) {
                if (success) {
                    ProductCardOrderActivity.this.sessionId = sessionId;
                    submitOrder();
                }
            }

            @Override
            public void onVerified(boolean success) {
                memberChecked = success;
            }

            @Override
            public void onLoginError() {

            }
        });
    }

    /**
     * Compares the phone with the one last recorded; a different number clears the verified flag
     * and the partner choice and hides the partner list. lastPhone is updated only by the partner
     * callback, so until then any non-empty number counts as changed. This method uses
     * partnerLayout, which is bound only on the logged-out path.
     */
    public void onPhoneChanged(String phone) {
        if (lastPhone == null) {
            lastPhone = "";
        }
        if (!lastPhone.equals(phone)) {
            memberChecked = false;
            partnerId = 0;
            partnerLayout.setVisibility(View.GONE);
        }
    }


}
