/*
 * Books a member-benefit ticket as an order and then routes to the next screen. onCreate reads a
 * BenefitResponse from the "obj" extra, and initViews fills the header from it. initViews then
 * starts two independent requests: loadProductSku fetches the SKU's message definitions, which
 * showMessageFields turns into input views registered in inputViews by title, and loadOrderPrice
 * fetches prices and promotions. When the tips checkbox is ticked, submitOrder reads inputViews
 * back, posts the order with the stored promotion ids and opens a screen chosen by the returned
 * state. onActivityResult closes this screen when that screen (request 302) reports RESULT_OK, and
 * fills a datetime button after a date pick (request 103).
 */
package com.zenmemex.travel.android.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.OnlySelectDateActivity;
import com.zenmemex.travel.android.activity.OrderConfirmActivity;
import com.zenmemex.travel.android.activity.PayForActivity;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.BenefitResponse;
import com.zenmemex.travel.android.vo.OrderAddResult;
import com.zenmemex.travel.android.vo.OrderPriceResult;
import com.zenmemex.travel.android.vo.product.ProductSku;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 预约下单-“我要领票”
 *
 */
public class TakeTicketActivity extends DetailActivity implements
        View.OnClickListener {

    private TextView productNameView;
    private TextView memberNameView;
    private TextView memberPhoneView;
    private TextView dateTitleView;
    private TextView dateView;
    private TextView productPriceView; //商品原价
    private TextView payPriceView; //实际支付价格

    private Button takeTicketButton;
    private MyCheckBox tipsCheckBox;
    private TextView tipsView;

    /**
     * Last successful price result; stays null until loadOrderPrice's response arrives.
     */
    private OrderPriceResult orderPrice = null;
    private BigDecimal marketPrice; //市场价（商品价格）
    /**
     * Set by loadOrderPrice and sent by submitOrder as promotion rule ids; if the price request
     * has not succeeded yet it is null and no promotions are sent.
     */
    private List<OrderPriceResult.Promotion> promotions; //优惠列表

    /**
     * Input views keyed by message title: EditText for text, number and textarea, Spinner for
     * select, Button for datetime. submitOrder casts by the same input_type, so both sides must
     * agree; two messages with the same title leave only the later view in the map.
     */
    final Map<String, Object> inputViews = new HashMap<String, Object>();
    private LinearLayout messagesLayout;
    private LinearLayout userInfoLayout;

    /**
     * Source of product name, date, member data, SKU and serial number for every request on this
     * screen.
     */
    private BenefitResponse benefit;
    /**
     * Set only when the SKU response has at least one detail and a non-empty message list;
     * otherwise null, and submitOrder then sends no messages.
     */
    List<ProductSku.ProductMessage> messages;

    /**
     * Benefit tour date as yyyy-MM-dd; sent as tour_date or checkin_time and used as the base of
     * the one-month tip date.
     */
    private String tourDate;
    /**
     * Forwarded to TakeTicketSuccessActivity as "out_buy_link".
     */
    private String outBuyLink;
    private ProductSku productSku;
    /**
     * Index into messages of the datetime field whose picker is open; -1 until a date button is
     * tapped, which keeps request 103 from touching any field.
     */
    private int pendingDatePosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_ticket);
        // The caller must put the benefit under the "obj" extra.
        benefit = (BenefitResponse) getIntent().getSerializableExtra("obj");
        outBuyLink = benefit.getOut_buy_link();
        initViews();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 302 is the request code submitOrder uses for every follow-up screen; passing RESULT_OK
        // on and finishing lets this screen's caller see the booking as done.
        if(resultCode == RESULT_OK && requestCode == 302) {
            setResult(RESULT_OK);
            finish();
        }
        // Request 103 is the date picker of the datetime field at pendingDatePosition.
        if (resultCode == RESULT_OK && requestCode == 103 && pendingDatePosition >= 0) {
            ((Button) inputViews.get(messages.get(pendingDatePosition).getTitle())).setText(data.getStringExtra("select_date"));
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setTitle("我要领票");
        productNameView = (TextView) findViewById(R.id.tv_product_name);
        memberNameView = (TextView) findViewById(R.id.tv_member_name);
        memberPhoneView = (TextView) findViewById(R.id.tv_member_phone);
        dateTitleView = (TextView) findViewById(R.id.tv_date_title);
        dateView = (TextView) findViewById(R.id.tv_date);
        productPriceView = (TextView) findViewById(R.id.tv_product_price);
        // Adds strike-through to the existing paint flags so the market price shows crossed out
        // beside the pay price.
        productPriceView.getPaint().setFlags(
                productPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        payPriceView = (TextView) findViewById(R.id.tv_pay_price);
        tipsCheckBox = (MyCheckBox)findViewById(R.id.cb_tips);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        userInfoLayout = (LinearLayout) findViewById(R.id.ll_user_info);
        messagesLayout = (LinearLayout) findViewById(R.id.ll_messages);
        if (benefit != null) {
            productNameView.setText(benefit.getProduct_name());
            // Only base_type "hotel" labels the date as a check-in date; every other value gets
            // the ticket-date label.
            if (benefit.getBase_type().equals("hotel")) {
                dateTitleView.setText("入住日期");
            } else {
                dateTitleView.setText("门票日期");
            }
            // getTour_date is taken as epoch milliseconds by new Date(long).
            tourDate = CommonUtils.formatDate(new Date(benefit.getTour_date()), "yyyy-MM-dd");
            dateView.setText(tourDate);
            memberNameView.setText(benefit.getMember_name());
            memberPhoneView.setText(benefit.getMember_mobile());
            // Asynchronous; the message input fields appear only when the SKU response arrives.
            loadProductSku(benefit.getSku_id());
        }

        takeTicketButton = (Button) findViewById(R.id.btn_take_ticket);
        takeTicketButton.setOnClickListener(this);
        // Date one month after tourDate, shown in the tip as the earliest date for the next
        // booking after an unused, expired ticket.
        Date takeTicketDate = CommonUtils.addMonthsToDate(tourDate, 1);
        String time1Str = null;
        if(takeTicketDate != null) {
            time1Str = new SimpleDateFormat("yyyy年MM月dd日").format(takeTicketDate);
        }
        // If the date could not be computed, the parenthetical is left out and the tip still reads
        // as a full sentence.
        String tipsMsg = time1Str != null ? "（即" + time1Str + "）" : "";
        tipsView.setText("领取该景区门票并使用，7天后方可预约下一个景区的会员权益门票（指免费景区和生日有礼）。若已领取该景区的门票未使用且已过期，距离该景区游玩日一个月后" + tipsMsg + "方可预约下一个景区的会员权益门票。");
        // Runs after tourDate is set, because the price request sends it.
        loadOrderPrice();
    }

    @Override
    public void onClick(View view) {
        // Only the take-ticket button is handled, and the tips checkbox must be ticked before an
        // order is submitted.
        switch (view.getId()) {
            case R.id.btn_take_ticket: {
                if(tipsCheckBox.isChecked()) {
                    submitOrder();
                } else {
                    ToastUtils.showToast(context, "我已阅读温馨提示必须勾选");
                }
            }
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // Collects title/content pairs in message order; they are flattened into indexed request
        // params further down.
        List<Map<String, Object>> msgs = new ArrayList<Map<String, Object>>();
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                ProductSku.ProductMessage message = messages.get(i);
                // Text, number and textarea fields are read from their EditText. An empty required
                // field shows a toast and aborts before any request is sent; an empty optional
                // field is just not sent.
                if (message.getInput_type().equals("text") ||
                        message.getInput_type().equals("number") ||
                        message.getInput_type().equals("textarea")) {
                    EditText editText = (EditText) inputViews.get(message.getTitle());
                    if (editText != null) {
                        if (TextUtils.isEmpty(editText.getText())) {
                            if (message.getIs_required() == 1) {
                                ToastUtils.showToast(context, "请输入" + message.getTitle());
                                return;
                            }
                        } else {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("title", message.getTitle());
                            map.put("content", editText.getText().toString());
                            msgs.add(map);
                        }
                    }
                } else if (message.getInput_type().equals("select")) {
                    // A select field is always sent with the selected option's text; there is no
                    // required check because a spinner always has a selection when it has options.
                    Spinner spinner = (Spinner) inputViews.get(message.getTitle());
                    if (spinner != null) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("title", message.getTitle());
                        map.put("content", spinner.getSelectedItem().toString());
                        msgs.add(map);
                    }
                } else if (message.getInput_type().equals("datetime")) {
                    Button button = (Button) inputViews.get(message.getTitle());
                    if (button != null) {
                        // A datetime field counts as filled only when the button text parses as a
                        // valid date, so a button that was never set through the picker counts as
                        // empty.
                        if (!CommonUtils.isValidDate(button.getText().toString())) {
                            if (message.getIs_required() == 1) {
                                ToastUtils.showToast(context, "请输入" + message.getTitle());
                                return;
                            }
                        } else {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("title", message.getTitle());
                            map.put("content", button.getText().toString());
                            msgs.add(map);
                        }
                    }
                }
            }
        }

        Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        // A fresh random nonce for each request.
        params.put("nonce_str", UUID.randomUUID());
        params.put("trade_name", benefit.getSku_name());
        params.put("sku_id", benefit.getSku_id());
        params.put("tour_date", tourDate);
        // For hotels the stay is one night: checkout is one day after check-in via
        // addDaysToString, and tour_date is sent as well.
        if ("hotel".equals(benefit.getBase_type())) {
            params.put("checkin_time", tourDate);
            params.put("checkout_time", CommonUtils.addDaysToString(tourDate, 1));
        }

        params.put("receiver_name", benefit.getMember_name());
        params.put("receiver_mobile", benefit.getMember_mobile());
        // A benefit order is always for a single ticket.
        params.put("order_count", 1);
        // Each stored promotion becomes an indexed field; for two promotions that is
        // promotions[0].rule_id and promotions[1].rule_id.
        if (promotions != null) {
            for(int i = 0; i < promotions.size(); i++) {
                params.put("promotions["+i+"].rule_id", promotions.get(i).getId());
            }
        }
        // Links the order to the benefit being redeemed.
        params.put("reserve_serial_no", benefit.getSerial_no());
        if(msgs.size() > 0) {
            // Indexes follow msgs, not messages, so skipped optional fields leave no gaps: if
            // field A is empty and optional and B is filled, B is sent as messages[0].
            for (int i = 0; i < msgs.size(); i++) {
                params.put("messages[" + i + "].title", msgs.get(i).get("title"));
                params.put("messages[" + i + "].content", msgs.get(i).get("content"));
            }
        }
        ApiClient.post(this, AppConfig.orderAddUrl,
                params,
                new JsonResponseHandler((Activity) context, true) {
                    // The button stays disabled while the request is in flight and onFinish
                    // re-enables it, so a second tap cannot post a duplicate order.
                    public void onStart() {
                        super.onStart();
                        takeTicketButton.setEnabled(false);
                    }

                    public void onFinish() {
                        super.onFinish();
                        takeTicketButton.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        // An empty body is ignored; onFinish still re-enables the button.
                        if (responseString == null || responseString.equals("")) {
                            return;
                        }
                        RestResult<OrderAddResult> result = JsonHelper
                                .fromJsonType(
                                        responseString,
                                        new TypeToken<RestResult<OrderAddResult>>() {
                                        }.getType());
                        if (result == null) {
                            return;
                        }
                        if (result.isSucceed()) {
                            OrderAddResult orderAddResult = result.getData();
                            // Routing by state: 1 opens the confirmation screen; 2 opens payment
                            // when the pay price is above zero, otherwise the success screen; 3, 4
                            // and 50 open the success screen.
                            int state = orderAddResult.getState();
                            Intent intent = new Intent();
                            intent.putExtra("trade_id", orderAddResult.getId());
                            if(state == 1) { //待确认
                                intent.setClass(TakeTicketActivity.this, OrderConfirmActivity.class);
                            } else if(state == 2) { //待付款
                                if(orderAddResult.getPay_price() != null && orderAddResult.getPay_price().doubleValue() > 0) {
                                    intent.setClass(TakeTicketActivity.this, PayForActivity.class);
                                } else {
                                    intent.putExtra("out_buy_link", outBuyLink);
                                    intent.setClass(TakeTicketActivity.this, TakeTicketSuccessActivity.class);
                                }
                            } else if(state == 3 || state == 4 || state == 50) {
                                intent.putExtra("out_buy_link", outBuyLink);
                                intent.setClass(TakeTicketActivity.this, TakeTicketSuccessActivity.class);
                            }
                            // Any other state sets no class, so nothing opens and the user stays
                            // on this screen.
                            if (intent.getComponent() != null) {
                                // Uses request 302 so that a RESULT_OK from the next screen also
                                // closes this one in onActivityResult.
                                startActivityForResult(intent, 302);
                            }
                        } else {
                            ToastUtils.showToast(TakeTicketActivity.this, result.getRet_msg());
                        }
                    }
                });
    }


    /**
     * 加载订单价格信息
     */
    private void loadOrderPrice() {
        Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        params.put("nonce_str", UUID.randomUUID());
        params.put("sku_id", benefit.getSku_id());
        // Hotels price by checkin_time and everything else by tour_date, unlike submitOrder, which
        // always sends tour_date.
        if ("hotel".equals(benefit.getBase_type())) {
            params.put("checkin_time", tourDate);
        } else {
            params.put("tour_date", tourDate);
        }

        params.put("order_count", 1);
        // Removing before putting makes the benefit's app_id and partner_id replace any value
        // already held under those keys.
        if (benefit.getApp_id() != null) {
            params.remove("app_id");
            params.put("app_id", benefit.getApp_id());
        }
        if (benefit.getPartner_id() != null) {
            params.remove("partner_id");
            params.put("partner_id", benefit.getPartner_id());
        }

        ApiClient.post(this, AppConfig.orderPriceUrl,
                params,
                new JsonResponseHandler(TakeTicketActivity.this, false) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        RestResult<OrderPriceResult> result = JsonHelper
                                .fromJsonType(
                                        responseString,
                                        new TypeToken<RestResult<OrderPriceResult>>() {
                                        }.getType());
                        if (result == null) {
                            return;
                        }
                        // A failed result shows the server message; a result that is neither
                        // failed nor succeeded changes nothing.
                        if (result.isFailed()) {
                            ToastUtils.showToast(TakeTicketActivity.this.context, result.getRet_msg());
                        } else if (result.isSucceed()) {
                            orderPrice = result.getData();
                            if (orderPrice != null) {
                                // The market price fills the struck-through view and the pay price
                                // the payable view.
                                marketPrice = orderPrice.getMarket_price(); // 市场价
                                BigDecimal totalPrice = orderPrice.getTotal_price(); // 总价
                                BigDecimal payPrice = orderPrice.getPay_price(); // 实付价格
                                productPriceView.setText(String.valueOf(marketPrice) + "元");
                                payPriceView.setText(payPrice + "元");
                                // Kept for submitOrder, which sends their ids as promotion rule
                                // ids.
                                promotions = orderPrice.getPromotions();
                            }
                        }
                    }
                });
    }

    /**
     * 加载商品详情数据
     *
     * @param skuId 规格id
     */
    private void loadProductSku(long skuId) {
        Request_Params params = new Request_Params(true);
        params.put("id", skuId);
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        ApiClient.get(this, AppConfig.skuGetUrl,
                params, new JsonResponseHandler(this, true) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        RestResult<ProductSku> result = JsonHelper
                                .fromJsonType(
                                        responseString,
                                        new TypeToken<RestResult<ProductSku>>() {
                                        }.getType());
                        if (result == null) {
                            return;
                        }
                        if (result.isSucceed()) {
                            productSku = result.getData();
                            if (productSku != null) {

                                // Message fields are built only when the SKU has at least one
                                // detail and a non-empty message list. Otherwise showMessageFields
                                // is not called and the user-info block keeps its layout
                                // visibility.
                                if (productSku.getDetails().size() > 0) {
                                    if (productSku.getMessages() != null && productSku.getMessages().size() > 0) {
                                        messages = productSku.getMessages();
                                        showMessageFields(messages);
                                    }
                                }
                            }
                        } else {
                            ToastUtils.showToast(TakeTicketActivity.this.context, result.getRet_msg());
                        }
                    }
                });
    }

    /**
     * Appends one row per message to messagesLayout by input type and registers its input view in
     * inputViews under the message title. Text and number share one layout, with number restricted
     * to digit input, and textarea uses a separate layout. Messages of any other input type get no
     * view and are not sent. An empty or null list hides the user-info block.
     */
    private void showMessageFields(List<ProductSku.ProductMessage> messages) {
        if (messages != null && messages.size() > 0) {
            userInfoLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < messages.size(); i++) {
                final ProductSku.ProductMessage message = messages.get(i);
                if (message.getInput_type().equals("text")) {
                    LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                            R.layout.view_order_message_3, messagesLayout, false);
                    messagesLayout.addView(layout);
                    TextView titleView = (TextView) layout.findViewById(R.id.title);
                    EditText contentView = (EditText) layout.findViewById(R.id.content);
                    contentView.setHint("请输入" + message.getTitle());
                    titleView.setText(message.getTitle());
                    inputViews.put(message.getTitle(), contentView);
                } else if (message.getInput_type().equals("number")) {
                    LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                            R.layout.view_order_message_3, messagesLayout, false);
                    messagesLayout.addView(layout);
                    TextView titleView = (TextView) layout.findViewById(R.id.title);
                    EditText contentView = (EditText) layout.findViewById(R.id.content);
                    titleView.setText(message.getTitle());
                    contentView.setHint("请输入" + message.getTitle());
                    contentView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    inputViews.put(message.getTitle(), contentView);
                } else if (message.getInput_type().equals("textarea")) {
                    LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                            R.layout.view_order_message_2, messagesLayout, false);
                    messagesLayout.addView(layout);
                    TextView titleView = (TextView) layout.findViewById(R.id.title);
                    EditText contentView = (EditText) layout.findViewById(R.id.content);
                    titleView.setText(message.getTitle());
                    contentView.setHint("请输入" + message.getTitle());
                    inputViews.put(message.getTitle(), contentView);
                } else if (message.getInput_type().equals("select")) {
                    LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                            R.layout.view_order_message_select, messagesLayout, false);
                    messagesLayout.addView(layout);
                    TextView titleView = (TextView) layout.findViewById(R.id.title);
                    Spinner contentView = (Spinner) layout.findViewById(R.id.spinner_content);
                    titleView.setText(message.getTitle());
                    // Options come from a comma-separated string; for example, "A,B,C" gives three
                    // spinner entries in that order.
                    String[] options = message.getInput_options().split(",");
                    contentView.setAdapter(new OptionsAdapter(options));
                    inputViews.put(message.getTitle(), contentView);
                } else if (message.getInput_type().equals("datetime")) {
                    LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                            R.layout.view_order_message_datetime, messagesLayout, false);
                    messagesLayout.addView(layout);
                    TextView titleView = (TextView) layout.findViewById(R.id.title);
                    final Button dateButton = (Button) layout.findViewById(R.id.btn_date);
                    // The tag stores the message index, so the click handler can record which
                    // field the picker result belongs to.
                    dateButton.setTag(i);
                    titleView.setText(message.getTitle());
                    setRightDrawable(R.string.ico_arrows_right, dateButton, 16, R.color.green);
                    dateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(TakeTicketActivity.this, OnlySelectDateActivity.class);
                            // Set before the picker starts, because onActivityResult uses it to
                            // find the button by the message title at this index.
                            pendingDatePosition = Integer.valueOf(dateButton.getTag().toString());
                            startActivityForResult(intent, 103);
                        }
                    });
                    inputViews.put(message.getTitle(), dateButton);
                }
            }
        } else {
            userInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Backs a select field's spinner with a fixed array of option strings; each item id is its
     * position.
     */
    class OptionsAdapter extends BaseAdapter {
        private String[] options = new String[0];

        public OptionsAdapter(String[] options) {
            this.options = options;
        }

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int position) {
            return options[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and keeps its TextView in a tag holder, so rows that are scrolled
            // back in skip inflating and lookup.
            OptionViewHolder viewHolder;
            if (null == convertView) {
                viewHolder = new OptionViewHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_content_view, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (OptionViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(options[position].toString());
            return convertView;
        }

        class OptionViewHolder {
            TextView textView;
        }
    }

}
