/*
 * Shows one order's details. It takes the session id from the application and the order id and
 * source page from the launching intent, fetches the order from the order endpoint, and fills the
 * layout from the returned OrderGetResult. Rendering branches on the order's base type:
 * "diff_price" orders get a compact layout with their own pay bar and return early, route/travel
 * orders show tourist rows, and other types show price fields and tags. Unless the diff_price
 * branch returned early, every order then gets a pay/cancel bar, plus either a reservation block
 * (state 3) or per-detail cards. One shared ClickListener handles the buttons, and ids without
 * their own case reload the order. A successful cancel can rewrite local trade rows and post a bus
 * event before finishing.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.brand.AppBrandHelper;
import com.zenmemex.travel.android.common.MessageView;
import com.zenmemex.travel.android.common.MultiStateView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.db.TradeDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.OrderGetResult;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.TradeResult;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新订单详情
 *
 */
public class OrderDetailsNewActivity extends DetailActivity {

    /**
     * orderId comes from the "id" extra and fromPage from the "from" extra. orderId is sent to
     * both the detail and cancel endpoints, and exitWithResult parses it as a long for the bus
     * event.
     */
    private String userSessionId, orderId, fromPage;

    /**
     * Stays null until a successful load returns data; the pay and product-detail handlers check
     * it before use.
     */
    private OrderGetResult order;
    /**
     * Looked up lazily on the first cancel, then reused.
     */
    MessageView messageView = null;

    /**
     * Assigned only on the non-diff_price path of bindOrderDetail. cancelOrder disables it while
     * its request runs, and onFinish enables it again.
     */
    private Button cancelButton;
    /**
     * A single instance serves the right title button, the multi-state refresh, the product row
     * and the pay, cancel and reserve buttons, so routing depends entirely on view ids.
     */
    private ClickListener clickListener;
    /**
     * Found lazily in cancelOrder. It is hidden while the cancel request runs and shown again
     * unless the cancel succeeds.
     */
    private View bottomButtonsView;// 底部支付和取消按钮


    /**
     * 多状态切换类
     */
    private MultiStateView multiStateView;
    /**
     * Created only when a cancel succeeds and the page was opened from MemberOrderNewActivity.
     */
    private TradeDao dbHelper;
    // 订单是否被取消(成功)
    private boolean orderCancelled = false;

    /**
     * Receives one inflated row per cost of type 4 or 5.
     */
    private LinearLayout costsDetailLayout;//花销明细

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initData, because initViews and the later binding resolve
        // views with findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_new);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Without a session the method only shows a toast and returns: no views are wired, no
        // request is made, and the activity stays open on the unbound layout.
        userSessionId = ApplicationWeekend.getSessionId(this);
        if (userSessionId == null) {
            ToastUtils.showToast(context, "请先登录!");
            return;
        }
        // Compared later with MemberOrderNewActivity's simple name to decide whether a cancel also
        // updates the local trade table.
        fromPage = getIntent().getStringExtra("from");
        orderId = getIntent().getStringExtra("id");
        // Runs after the extras are read, because loadOrderDetail sends orderId.
        initViews();
    }

    /**
     * 初始化控件
     */
    @SuppressLint("ResourceAsColor")
    private void initViews() {
        setTitle("订单详情");
        // The right title button shows the service icon glyph in green. Its btn_right1 case in
        // ClickListener dials the service phone.
        setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_service2));
        setRight1ButtonColor(R.color.green);

        clickListener = new ClickListener();
        setRight1Button(clickListener);

        // Must be found before loadOrderDetail, since the request's onStart already switches its
        // state. Sharing clickListener as its refresh listener sends refresh taps to the default
        // case, which reloads.
        multiStateView = (MultiStateView) findViewById(R.id.view_multiState);
        multiStateView.setRefreshListener(clickListener);

        costsDetailLayout = (LinearLayout) findViewById(R.id.ll_costs_detail);
        // Binding happens in the response callback, not here.
        loadOrderDetail();
    }

    /**
     * 订单详情
     */
    private void loadOrderDetail() {
        // The GET carries the session id and the order id, under the same parameter names the
        // cancel request uses.
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", userSessionId);
        params.put("id", orderId);

        ApiClient.get(this, AppConfig.orderGetUrl, params,
                new JsonResponseHandler((Activity) context, false) {
                    @Override
                    public void onStart() {
                        // Switches the multi-state view to state 3 before the base handler's own
                        // start logic runs.
                        multiStateView.setViewState(3);
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseString) {
                        // The TypeToken keeps the generic argument, so getData returns an
                        // OrderGetResult instead of a raw map.
                        RestResult<OrderGetResult> responseEntity = JsonHelper.fromJsonType(responseString,
                                new TypeToken<RestResult<OrderGetResult>>() {
                                }.getType());
                        //获取返回的消息失败
                        if (responseEntity == null) {
                            // A null entity means the body could not be parsed, so a fixed failure
                            // title is shown.
                            multiStateView.setViewStateWithTitle(1, "获取订单详情信息失败");
                        } else if (responseEntity.isFailed()) {
                            // A failed result shows the server's ret_msg, or the fixed failure
                            // title when ret_msg is empty.
                            multiStateView.setViewStateWithTitle(1, StringUtils.isEmpty(responseEntity
                                    .getRet_msg()) ? "获取订单详情信息失败" : responseEntity.getRet_msg());
                        } else {
                            // State 0 is set even when data is null. In that case nothing is bound
                            // and the layout keeps its default content.
                            order = responseEntity.getData();
                            multiStateView.setViewState(0);
                            if (order != null) {
                                bindOrderDetail();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Transport failures switch to state 4 and then defer to the base handler.
                        multiStateView.setViewState(4);
                        super.onFailure(statusCode, headers, responseBody, error);
                    }
                });
    }

    /**
     * 填充数据
     */
    private void bindOrderDetail() {

        // Tapping the product row opens the product page through openProductDetail, which needs
        // product id and base type.
        LinearLayout llProductDetails = (LinearLayout) findViewById(R.id.ll_product_details);
        llProductDetails.setOnClickListener(clickListener);

        TextView tvOrderNo, tvReceiverTel, tvContactName,
                tvUserRemarks, tvOrderTime, tvProductName;
        MyTextView mvMobile;
        ImageView productLogo = (ImageView) findViewById(R.id.iv_product_logo);

        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);

        tvReceiverTel = (TextView) findViewById(R.id.tv_receiver_mobile);
        tvContactName = (TextView) findViewById(R.id.tv_receiver_name);
        tvUserRemarks = (TextView) findViewById(R.id.tv_member_message);
        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        tvProductName = (TextView) findViewById(R.id.tv_product_name);
        mvMobile = (MyTextView) findViewById(R.id.mtv_link);

        // The address row appears only when the order has a non-empty receiver address.
        if (TextUtils.isEmpty(order.getReceiver_address())) {
            findViewById(R.id.ll_receiver_address).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_receiver_address).setVisibility(View.VISIBLE);
            TextView receiverAddress = (TextView) findViewById(R.id.tv_receiver_address);
            receiverAddress.setText(order.getReceiver_address());
        }

        // Puts the passenger glyph, at size 16, to the left of the contact header.
        setLeftDrawable(R.string.ico_passenger, mvMobile, 16, R.color.icon);
        if (!StringUtils.isEmpty(order.getLogo_rsurl())) {
            // The logo is loaded only when a URL exists, after CommonUtils adds the http prefix.
            // The display options come from the base class.
            ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(order.getLogo_rsurl()), productLogo, options);
        }

        tvOrderNo.setText(order.getOrder_no());
        // A missing order time leaves the field blank instead of being formatted.
        tvOrderTime.setText(order.getOrder_time() == null ? "" : CommonUtils.formatDateTime(order.getOrder_time()));

        String productType = order.getBase_type();

        // diff_price orders hide the regular block and fill their own price, cost and title views,
        // then return before the shared bottom bar and detail logic.
        if ("diff_price".equals(productType)) {
            findViewById(R.id.ll_not_diff_price).setVisibility(View.GONE);
            LinearLayout llBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);

            // Only state 2 gets a pay bar. The bottom container is cleared and view_order_submit
            // is inflated into it, its price-detail link is hidden, and its btn_submit routes to
            // PayForActivity. The total shows the pay price, or nothing when it is null.
            if (order.getState() != null && order.getState() == 2) {
                llBottomLayout.removeAllViews();
                View view = getLayoutInflater().inflate(R.layout.view_order_submit, llBottomLayout, true);
                view.findViewById(R.id.tv_price_detail).setVisibility(View.GONE);
                Button button = (Button) view.findViewById(R.id.btn_submit);
                button.setText("立即付款");
                button.setOnClickListener(clickListener);
                ((TextView) view.findViewById(R.id.btn_price_total)).setText(order.getPay_price() == null ? "" : (order.getPay_price().toString()));
            } else {
                // Any other state, including a null state, hides the whole bottom area.
                llBottomLayout.setVisibility(View.GONE);
            }

            TextView tvState = (TextView) findViewById(R.id.tv_state),
                    tvOrderCount = (TextView) findViewById(R.id.tv_order_count),
                    tvTotalPrice = (TextView) findViewById(R.id.tv_total_price),
                    tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
            tvState.setText(order.getState_label());
            tvOrderCount.setText(order.getOrder_count() == null ? "" : order.getOrder_count().toString());
            tvTotalPrice.setText(order.getTotal_price() == null ? "" : order.getTotal_price().toString());
            tvPayPrice.setText(order.getPay_price() == null ? "" : order.getPay_price().toString());

            //花销列表
            List<OrderGetResult.CostDetail> order_cost_list = order.getCosts();
            //展示到详情上的费用条目，
            List<OrderGetResult.CostDetail> show_cost_list = new ArrayList<>();

            // Only cost types 4 and 5 are shown. For example, costs of types 1, 4, 5 and 2 produce
            // two rows, and an empty or null list hides the section.
            if (order_cost_list != null && order_cost_list.size() > 0) {
                for (OrderGetResult.CostDetail costDetail : order_cost_list) {
                    if (costDetail.getCost_type().equals(4)
                            || costDetail.getCost_type().equals(5)) {
                        show_cost_list.add(costDetail);
                    }
                }
            }

            if (show_cost_list.size() > 0) {
                costsDetailLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < show_cost_list.size(); i++) {
                    // Inflating with the parent but attach=false keeps the row's layout params;
                    // the row is then added explicitly.
                    LinearLayout l = (LinearLayout) getLayoutInflater().inflate(R.layout.item_costs_detail, costsDetailLayout, false);
                    ((TextView) l.findViewById(R.id.tv_cost_type_label)).setText(show_cost_list.get(i).getCost_type_label());
                    ((TextView) l.findViewById(R.id.tv_cost_name)).setText(show_cost_list.get(i).getCost_name());
                    ((TextView) l.findViewById(R.id.tv_cost_price)).setText(show_cost_list.get(i).getCost_price().toString());
                    costsDetailLayout.addView(l);
                }
            } else {
                costsDetailLayout.setVisibility(View.GONE);
            }


            // The title reads "订单详情|差价单|". Offset 4 is the length of "订单详情", so the red colour and
            // 12sp size cover only "|差价单|".
            SpannableStringBuilder builder = new SpannableStringBuilder("订单详情".concat("|差价单|"));
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.red));
            builder.setSpan(foregroundColorSpan, 4, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(CommonUtils.spToPx(this, 12));
            builder.setSpan(span, 4, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            setTitle(builder);

            tvProductName.setText(order.getProduct_name());

            // Shown only for diff_price orders; its tap goes to the btn_see_original_order case.
            Button checkoutOriginalOrder = (Button) findViewById(R.id.btn_see_original_order);
            checkoutOriginalOrder.setVisibility(View.VISIBLE);
            checkoutOriginalOrder.setOnClickListener(clickListener);
            // Skips the receiver, tag, bottom-bar, reservation and detail-card logic below.
            return;
        }

        tvProductName.setText(order.getProduct_name());

        // Receiver name and mobile are set as-is; a null value just leaves the view empty.
        tvReceiverTel.setText(order.getReceiver_mobile());
        tvContactName.setText(order.getReceiver_name());


        // 用户留言信息
        if (StringUtils.isEmpty(order.getMember_message())) {
            findViewById(R.id.ll_member_message).setVisibility(View.GONE);
        } else {
            tvUserRemarks.setText(order.getMember_message());
        }

        // 订单备注
        if (!StringUtils.isEmpty(order.getOrder_remark())) {
            findViewById(R.id.ll_order_remark).setVisibility(View.VISIBLE);
            TextView tvOrderRemark = (TextView) findViewById(R.id.tv_order_remark);
            tvOrderRemark.setText(order.getOrder_remark());
        }

        // Route and travel orders use the tour block, rename the contact header and hide the
        // trade-info block.
        if ((!StringUtils.isEmpty(productType) && "route".equals(productType) || "travel".equals(productType))) {
            mvMobile.setText("联系人信息");
            findViewById(R.id.ll_tour_order_info).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_trade_info).setVisibility(View.GONE);
            TextView tvTourState, tvTourTotalPrice, tvTourDetails;

            tvTourState = (TextView) findViewById(R.id.tv_tour_state);
            tvTourTotalPrice = (TextView) findViewById(R.id.tv_tour_total_price);
            tvTourDetails = (TextView) findViewById(R.id.tv_tour_details);
            // Opens CostDetailsActivity with the whole order attached as the "orderResult" extra.
            tvTourDetails.setOnClickListener(new ClickListener());


            tvTourState.setText(order.getState_label());
            // The tour total falls back to an empty string when total_price is null.
            tvTourTotalPrice.setText(order.getTotal_price() == null ? "" : (order.getTotal_price().toString()));
            setRightDrawable(R.string.ico_arrows_right, tvTourDetails, 12, R.color.icon);


            List<OrderGetResult.Tourist> tourists = order.getTourists();
            // The tourist header and list appear only when at least one tourist exists.
            if (tourists != null && tourists.size() > 0) {
                LinearLayout llTouristTop = (LinearLayout) findViewById(R.id.ll_tourist_top);
                llTouristTop.setVisibility(View.VISIBLE);
                LinearLayout llTouristLayout;
                llTouristLayout = (LinearLayout) findViewById(R.id.ll_tourist);
                setLeftDrawable(R.string.ico_passenger, findViewById(R.id.mtv_passenger), 16, R.color.icon);

                // Cleared first so that binding again does not stack duplicate tourist rows.
                llTouristLayout.removeAllViews();
                for (int i = 0; i < tourists.size(); i++) {
                    OrderGetResult.Tourist tourist = tourists.get(i);

                    // Inflated with a null parent, so the layout params declared on the item's
                    // root are not applied.
                    View view = LayoutInflater.from(context).inflate(R.layout.item_order_tourist, null);
                    TextView tvID = (TextView) view.findViewById(R.id.tv_id);
                    TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                    TextView tvCardNumber = (TextView) view.findViewById(R.id.tv_card_number);

                    LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
                    LinearLayout llNoState = (LinearLayout) view.findViewById(R.id.ll_no_tourist);
                    MyTextView mtvIcon = (MyTextView) view.findViewById(R.id.mtv_id);

                    // Tourists are numbered from 1, so the first row reads "旅客1".
                    tvID.setText("旅客" + (i + 1));
                    tvName.setText(tourist.getName());

                    tvCardNumber.setText(StringUtils.isEmpty(tourist.getId_card_number()) ? "" : tourist.getId_card_number());

                    // The first row hides its top spacer, so only gaps between rows remain.
                    if (i == 0) {
                        view.findViewById(R.id.view_space).setVisibility(View.GONE);
                    }
                    llTouristLayout.addView(view);

                    // Tapping the row header toggles the row's hidden detail block and flips its
                    // arrow glyph.
                    ll.setOnClickListener(new OnClickListenerFold(llNoState, mtvIcon));
                }
            }
        } else {
            // For other product types the regular price block is filled the same way as for
            // diff_price orders, with null numbers shown as empty.
            TextView tvState, tvOrderCount, tvTotalPrice, tvPayPrice;
            tvState = (TextView) findViewById(R.id.tv_state);
            tvOrderCount = (TextView) findViewById(R.id.tv_order_count);
            tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
            tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);

            tvState.setText(order.getState_label());
            tvOrderCount.setText(order.getOrder_count() == null ? "" : order.getOrder_count().toString());
            tvTotalPrice.setText(order.getTotal_price() == null ? "" : order.getTotal_price().toString());
            tvPayPrice.setText(order.getPay_price() == null ? "" : order.getPay_price().toString());

            //花销列表
            List<OrderGetResult.CostDetail> order_cost_list = order.getCosts();
            //展示到详情上的费用条目，
            List<OrderGetResult.CostDetail> show_cost_list = new ArrayList<>();

            if (order_cost_list != null && order_cost_list.size() > 0) {
                for (OrderGetResult.CostDetail costDetail : order_cost_list) {
                    if (costDetail.getCost_type().equals(4)
                            || costDetail.getCost_type().equals(5)) {
                        show_cost_list.add(costDetail);
                    }
                }
            }

            if (show_cost_list.size() > 0) {
                costsDetailLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < show_cost_list.size(); i++) {
                    LinearLayout l = (LinearLayout) getLayoutInflater().inflate(R.layout.item_costs_detail, costsDetailLayout, false);
                    ((TextView) l.findViewById(R.id.tv_cost_type_label)).setText(show_cost_list.get(i).getCost_type_label());
                    ((TextView) l.findViewById(R.id.tv_cost_name)).setText(show_cost_list.get(i).getCost_name());
                    ((TextView) l.findViewById(R.id.tv_cost_price)).setText(show_cost_list.get(i).getCost_price().toString());
                    costsDetailLayout.addView(l);
                }
            } else {
                costsDetailLayout.setVisibility(View.GONE);
            }


            // Ticket and sticket orders label the contact header as the ticket collector, and
            // hotel orders as the contact. Other types keep the layout's text.
            if (productType.equals("ticket")
                    || productType.equals("sticket")) {
                mvMobile.setText("取票人信息");
            } else if (productType.equals("hotel")) {
                mvMobile.setText("联系人信息");
            }

            LinearLayout llTags = (LinearLayout) findViewById(R.id.ll_tags);
            // Tags come as one comma-separated string, and only the first three become pills. For
            // example, "a,b,c,d" shows a, b and c. Each pill has a 10 px right margin.
            if (order.getProduct_tags() == null) {
                llTags.setVisibility(View.GONE);
            } else {
                llTags.setVisibility(View.VISIBLE);
                llTags.removeAllViews();
                String[] tags = order.getProduct_tags().split(",");
                for (int i = 0; i < tags.length; i++) {
                    if (i < 3) {
                        TextView text = new TextView(this);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, 10, 0);
                        text.setLayoutParams(lp);
                        text.setBackgroundResource(R.drawable.bg_stroke_rounded_drawble);
                        text.setText(tags[i]);
                        text.setTextColor(getResources().getColor(R.color.portion_text));
                        llTags.addView(text);
                    }
                }
            }
        }

        // The bottom bar's visibility depends on order state and pay state.
        LinearLayout llBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        Button btnPay;

        btnPay = (Button) findViewById(R.id.btn_pay);
        cancelButton = (Button) findViewById(R.id.btn_cancel_order);

        // Only states 1 and 2 can show the bar. With pay_state 1, cancel is enabled and pay is
        // enabled only in state 2; otherwise both are disabled. For example, state 2 with
        // pay_state 1 shows both buttons, while state 1 with pay_state 0 hides the bar.
        if (order.getState() != null && (order.getState() == 1 || order.getState() == 2)) {

            if (order != null && order.getPay_state() == 1) {

                if (order.getState() == 1)
                    btnPay.setEnabled(false);
                else {
                    btnPay.setEnabled(true);
                    btnPay.setOnClickListener(clickListener);
                }
                cancelButton.setEnabled(true);
                cancelButton.setOnClickListener(clickListener);
            } else {
                btnPay.setEnabled(false);
                cancelButton.setEnabled(false);
            }

            // The bar is hidden when neither button is enabled, so it never shows two dead
            // buttons.
            if (!cancelButton.isEnabled() && !btnPay.isEnabled()) {
                llBottomLayout.setVisibility(View.GONE);
            } else {
                llBottomLayout.setVisibility(View.VISIBLE);
            }
        } else {
            llBottomLayout.setVisibility(View.GONE);
        }

        // State 3 shows the reservation block with start and end dates. The reserve button stays
        // clickable only when the current time is within that range, and outside it the button is
        // disabled.
        if (order.getState() != null && order.getState() == 3) {
            findViewById(R.id.ll_reserve).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_reserve_time))
                    .setText(CommonUtils.formatDate(order.getReserve_start_time(),
                            "yyyy-MM-dd") + "至" + CommonUtils.formatDate(
                            order.getReserve_end_time(), "yyyy-MM-dd"));

            Date now = new Date();
            if (now.before(order.getReserve_start_time()) || now.after(order.getReserve_end_time())) {
                findViewById(R.id.btn_reserve).setEnabled(false);
            } else {
                findViewById(R.id.btn_reserve).setOnClickListener(clickListener);
            }

        } else {
            // Any state other than 3 renders one entry per order detail into ll_order_details.
            List<OrderGetResult.OrderDetail> orderDetails = order.getDetails();
            if (orderDetails.size() > 0) {
                LinearLayout llOrderDetails = (LinearLayout) findViewById(R.id.ll_order_details);

                for (int i = 0; i < orderDetails.size(); i++) {
                    OrderGetResult.OrderDetail orderDetail = orderDetails.get(i);

                    // productType is reassigned to each detail's own base type, so the branches
                    // below follow the detail and not the order.
                    productType = orderDetail.getBase_type();
                    if (("route".equals(productType)
                            || "travel".equals(productType))) {
                        // For route/travel details only the first detail sets the departure date
                        // line; no card is added.
                        if (i == 0) {
                            TextView tvTourDate = (TextView) findViewById(R.id.tv_tour_date);
                            tvTourDate.setText("出游日期：" + CommonUtils.formatDate(
                                    orderDetail.getDepart_date(), "yyyy-MM-dd"));
                        }
                    } else if ("set".equals(productType)
                            || "journey".equals(productType)) {

                    } else {
                        // Every other detail gets a collapsible card: its header toggles the
                        // hidden section, and the name, count and state label are always filled.
                        View view = LayoutInflater.from(context).inflate(R.layout.view_order_single, null);

                        RelativeLayout rlTop = (RelativeLayout) view.findViewById(R.id.ll_single);
                        rlTop.setOnClickListener(new OnClickListenerFold(
                                (LinearLayout) view.findViewById(R.id.ll_gone_single),
                                (MyTextView) view.findViewById(R.id.mtv_single_top)));

                        TextView tvName, tvTotalProductCount, tvStateLabel;
                        tvName = (TextView) view.findViewById(R.id.tv_name);
                        tvTotalProductCount = (TextView) view.findViewById(R.id.tv_total_product_count);
                        tvStateLabel = (TextView) view.findViewById(R.id.tv_state_label);

                        tvName.setText(orderDetail.getSku_detail_name());
                        tvTotalProductCount.setText(orderDetail.getTotal_product_count() + "");
                        tvStateLabel.setText(orderDetail.getState_label());

                        // Ticket details add validity, voucher number, count and service phone to
                        // the card.
                        if ("ticket".equals(productType)) {
                            LinearLayout llNobills;
                            TextView tvEndTime, tvBillName, tvBillNo, tvProductCount, tvValidTime, tvServiceTelephone, tvTel;
                            LinearLayout llBillData;
                            MyTextView tvIcon;

                            llNobills = (LinearLayout) view.findViewById(R.id.ll_no_bills);
                            tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
                            tvBillName = (TextView) view.findViewById(R.id.tv_bill_name);
                            tvBillNo = (TextView) view.findViewById(R.id.tv_bill_no);
                            tvProductCount = (TextView) view.findViewById(R.id.tv_product_count);
                            tvValidTime = (TextView) view.findViewById(R.id.tv_valid_time);
                            llBillData = (LinearLayout) view.findViewById(R.id.ll_bills_data);

                            tvIcon = (MyTextView) view.findViewById(R.id.mtv_bill_name);
                            tvTel = (TextView) view.findViewById(R.id.tv_bill);
                            tvServiceTelephone = (TextView) view.findViewById(R.id.tv_service_telephone);

                            // The end-date text is built with concat, so the formatted date is
                            // placed between the prefix and the closing bracket.
                            tvEndTime.setText("(有效时间至："
                                    .concat(CommonUtils.formatDate(orderDetail.getBill_end_date(), "yyyy-MM-dd"))
                                    .concat(")"));

                            tvBillName.setText("券号名称："
                                    .concat(orderDetail.getSku_detail_name()));

                            tvProductCount.setText(orderDetail.getTotal_product_count() + "张");
                            String billNo = orderDetail.getBill_no();

                            // The service number here comes from AppBrandHelper, while the
                            // title-bar dial uses AppConfig.servicePhone.
                            String servicePhone = "客服热线："
                                    .concat(AppBrandHelper.getServicePhone());
                            tvServiceTelephone.setText(servicePhone);

                            // billNo=null,则不能点击
                            if (StringUtils.isEmpty(billNo)) {
                                llBillData.setVisibility(View.GONE);
                                tvTel.setVisibility(View.GONE);
                                tvIcon.setVisibility(View.GONE);

                            } else {
                                // Only cards with a voucher number get the fold toggle, the
                                // voucher data and the SMS notice.
                                LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
                                ll.setOnClickListener(new OnClickListenerFold(llBillData, tvIcon));
                                llBillData.setVisibility(View.VISIBLE);
                                tvTel.setVisibility(View.VISIBLE);
                                tvTel.setText("您已预订成功，换票凭证稍后将通过短信发出，请注意查收，如15分钟未收到短信请致电客服热线。");

                                tvBillNo.setText(orderDetail.getBill_no());

                                Date billStartDate = orderDetail.getBill_start_date();
                                Date billEndDate = orderDetail.getBill_end_date();
                                String sb = "";
                                // A missing start date is shown as "--".
                                sb = sb + (billStartDate == null ? "" + "--" :
                                        CommonUtils.formatDate(orderDetail.getBill_start_date(), "yyyy-MM-dd"));

                                // A missing end date is shown as "--", so missing dates read as
                                // "-- 至 --".
                                if (billEndDate == null) {
                                    tvValidTime.setText(sb + " 至 --");
                                } else {
                                    tvValidTime.setText(sb + " 至 "
                                            + CommonUtils.formatDate(orderDetail.getBill_end_date(), "yyyy-MM-dd"));
                                }
                            }
                            // The no-bills section is hidden for the one merchant id equal to
                            // 706404 and shown for all others.
                            if (new Long(706404).equals(orderDetail.getMerchant_id())) {
                                llNobills.setVisibility(View.GONE);
                            } else {
                                llNobills.setVisibility(View.VISIBLE);
                            }
                        } else if (productType.equalsIgnoreCase("hotel")) {
                            LinearLayout llHotel = (LinearLayout) view.findViewById(R.id.ll_order_hotel);
                            llHotel.removeAllViews();
                            if (orderDetail.getState() != null && orderDetail.getState() != 3) {
                                View v = LayoutInflater.from(context).inflate(R.layout.view_order_hotel, null);
                                setLeftDrawable(R.string.ico_building, v.findViewById(R.id.mtv_hotel), 16, R.color.icon);

                                TextView tvHotelName, tvHotelType, tvCheckinTime,
                                        tvCheckoutTime, tvCheckinDays, tvPeopleNames;

                                tvHotelName = (TextView) v.findViewById(R.id.tv_hotel_name);
                                tvHotelType = (TextView) v.findViewById(R.id.tv_hotel_type);
                                tvCheckinTime = (TextView) v.findViewById(R.id.tv_checkin_time);
                                tvCheckoutTime = (TextView) v.findViewById(R.id.tv_checkout_time);
                                tvCheckinDays = (TextView) v.findViewById(R.id.tv_checkin_days);
                                tvPeopleNames = (TextView) v.findViewById(R.id.tv_people_names);


                                // The guest-name field shows the order's receiver name, not a
                                // per-detail value.
                                tvPeopleNames.setText(order.getReceiver_name());
                                tvHotelName.setText(orderDetail.getMerchant_name());
                                tvHotelType.setText(orderDetail.getSku_detail_name());
                                tvCheckinTime.setText(CommonUtils.formatDate(orderDetail.getCheckin_time(), "yyyy-MM-dd"));
                                tvCheckoutTime.setText(CommonUtils.formatDate(orderDetail.getCheckout_time(), "yyyy-MM-dd"));
                                // Null nights display as "共 0 晚"; for example, 2 displays as "共 2
                                // 晚".
                                tvCheckinDays.setText(orderDetail.getCheckin_days() == null ? "共 0 晚" : "共 " + orderDetail.getCheckin_days() + " 晚");

                                llHotel.addView(v);
                                LinearLayout llNoHotel = (LinearLayout) v.findViewById(R.id.ll_no_hotel);
                                LinearLayout llhotel = (LinearLayout) v.findViewById(R.id.ll);
                                MyTextView mtvDown = (MyTextView) v.findViewById(R.id.mtv_down);
                                // The stay view folds its hidden section through its own header
                                // row.
                                llhotel.setOnClickListener(new OnClickListenerFold(llNoHotel, mtvDown));
                            }
                        }
                        // Ticket, hotel and any other remaining type append their card here.
                        llOrderDetails.addView(view);
                    }
                }
            }
        }
    }

    /**
     * 退订
     */
    private void cancelOrder() {

        // Resolved once and kept in the field for later cancels.
        if (messageView == null) {
            messageView = (MessageView) findViewById(R.id.view_msg);
        }

        Request_Params params = new Request_Params();
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("id", orderId);

        // Disabling before posting keeps a second tap from sending another cancel while the first
        // runs. onFinish enables it again.
        cancelButton.setEnabled(false);
        messageView.setRight("正在取消中...");
        if (bottomButtonsView == null) {
            bottomButtonsView = findViewById(R.id.ll_bottom_buttons);
        }
        // The bottom buttons are hidden during the request.
        bottomButtonsView.setVisibility(View.GONE);

        ApiClient.post(context, AppConfig.orderCancelUrl, params, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                RestResult<Object> responseEntity = JsonHelper.fromJsonType(responseString,
                        new TypeToken<RestResult<Object>>() {
                        }.getType());
                // The bar is restored before the result is checked, then hidden again only on
                // success.
                bottomButtonsView.setVisibility(View.VISIBLE);

                if (responseEntity != null && responseEntity.isSucceed()) {
                    ToastUtils.showToast(context, "取消成功");
                    bottomButtonsView.setVisibility(View.GONE);
                    // The flag must be set before exitWithResult, which only updates the database
                    // and sends the event when it is true.
                    orderCancelled = true;
                    exitWithResult();
                } else {
                    ToastUtils.showToast(context, "取消失败：" + (responseEntity == null ? "" : responseEntity.getRet_msg()));
                    // On a rejected cancel the progress message is hidden and the page stays open.
                    messageView.hide();
                }
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                // Transport failures show an error in the message view instead of a toast, and the
                // bar comes back.
                messageView.setError("取消失败,请稍后重试");
                bottomButtonsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the cancel button is always usable again
                // once the request ends.
                cancelButton.setEnabled(true);
            }
        });
    }

    /**
     * 订单取消后返回上一页
     */
    private void exitWithResult() {
        // Local updates happen only when an order is loaded, the page was opened from
        // MemberOrderNewActivity and the cancel succeeded; the activity finishes in every case.
        if (order != null) {
            // 支付状态改变后，结束后要处理从我的订单进入后，修改其数据库中状态
            if (fromPage != null && fromPage.equals(MemberOrderNewActivity.class.getSimpleName())) {
                if (orderCancelled) {
                    // 更改数据库中的数据
                    if (dbHelper == null) {
                        dbHelper = new TradeDao(this);
                    }
                    Map<String, Object> orderitem = new HashMap<>();
                    orderitem.put("order_no", order.getOrder_no());
                    // Every local trade row with this order number is marked -1 / "已取消", so the
                    // list page shows the new state when it returns.
                    List<TradeResult> orderList = dbHelper.findByColumns(orderitem);
                    for (TradeResult result : orderList) {
                        result.setState_label("已取消");
                        result.setState(-1);
                        dbHelper.update(result);
                    }
                    // RESULT_OK is set only on this path. The bus event carries orderId parsed
                    // with Long.parseLong, which requires a numeric id.
                    setResult(RESULT_OK);
                    BusEvent.TradeStateChangeEvent event = new BusEvent.TradeStateChangeEvent();
                    event.setTradeId(Long.parseLong(orderId));
                    event.setState(-1);
                    event.setStateLabel("已取消");
                    Bus.getDefault().post(event);
                }
            }
        }
        finish();
    }

    /**
     * Folds or unfolds one section and shows the matching down or up arrow glyph on the given text
     * view.
     */
    class OnClickListenerFold implements View.OnClickListener {
        MyTextView textView;
        LinearLayout llSingle;

        public OnClickListenerFold(LinearLayout llsingle, MyTextView textView) {
            llSingle = llsingle;
            this.textView = textView;
        }


        @Override
        public void onClick(View v) {
            // Only views with id ll_single or ll toggle the section; any other id does nothing.
            switch (v.getId()) {
                case R.id.ll_single:
                case R.id.ll:
                    // A visible section is hidden with a down arrow, and any other visibility is
                    // made visible with an up arrow.
                    if (llSingle.getVisibility() == View.VISIBLE) {
                        llSingle.setVisibility(View.GONE);
                        textView.setText(getResources().getString(R.string.ico_arrows_down));
                    } else {
                        llSingle.setVisibility(View.VISIBLE);
                        textView.setText(getResources().getString(R.string.ico_arrows_up));
                    }
                    break;
            }
        }
    }

    /**
     * Routes taps by view id for every view this activity gave it.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right1://客服热线
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    // Dials AppConfig.servicePhone through CommonUtils.startDial, which receives
                    // the prepared ACTION_DIAL intent.
                    intent.setData(Uri.parse("tel:".concat(AppConfig.servicePhone)));
                    CommonUtils.startDial(OrderDetailsNewActivity.this, intent);
                    break;
                case R.id.btn_cancel_order:
                    cancelOrder();
                    break;
                case R.id.btn_pay://去支付
                case R.id.btn_submit://差价单：立即付款
                    // Paying needs a loaded order with an id, which is passed as the long
                    // "trade_id" extra. This page finishes after starting PayForActivity.
                    if (order == null || order.getId() == null) {
                        ToastUtils.showToast(context, "未获取到订单信息");
                        return;
                    }
                    intent = new Intent();
                    intent.setClass(OrderDetailsNewActivity.this, PayForActivity.class);
                    intent.putExtra("trade_id", order.getId().longValue());
                    startActivity(intent);
                    finish();
                    break;
                // Reserving forwards the sku name, total price, count, order id, sku id and the
                // detail list, cast to Serializable, then finishes this page.
                case R.id.btn_reserve://预约
                    intent = new Intent();
                    intent.setClass(OrderDetailsNewActivity.this, ProductBookingOrderActivity.class);
                    intent.putExtra("sku_name", order.getSku_name());
                    intent.putExtra("total_price", order.getTotal_price().toString());
                    intent.putExtra("order_count", order.getOrder_count().intValue());
                    intent.putExtra("id", orderId);
                    intent.putExtra("sku_id", order.getSku_id());
                    intent.putExtra("orderDetails", (Serializable) order.getDetails());
                    startActivity(intent);
                    finish();
                    break;
                case R.id.ll_product_details://打开产品详情
                    openProductDetail();
                    break;
                case R.id.tv_tour_details://查看详情
                    intent = new Intent();
                    // Passes the whole order under "orderResult" without finishing, so back
                    // returns here.
                    intent.setClass(OrderDetailsNewActivity.this, CostDetailsActivity.class);
                    intent.putExtra("orderResult", order);
                    startActivity(intent);
                    break;
                case R.id.btn_see_original_order://查看原始订单
                    break;
                // Ids without their own case reload the order, which is how the multi-state
                // refresh retries.
                default:
                    loadOrderDetail();
                    break;
            }
        }

        private void openProductDetail() {
            // The product page needs both product id and base type, and a toast is shown when
            // either is missing.
            if (order == null || order.getProduct_id() == null || StringUtils.isEmpty(order.getBase_type())) {
                ToastUtils.showToast(context, "未获取到订单信息");
                return;
            }

            // A ProductsResult holding only id and base type is built and opened through
            // CommonUtils.
            ProductsResult productResult = new ProductsResult();
            productResult.setId(order.getProduct_id());
            productResult.setBase_type(order.getBase_type());
            CommonUtils.openProductDetail(context, productResult);
        }
    }
}
