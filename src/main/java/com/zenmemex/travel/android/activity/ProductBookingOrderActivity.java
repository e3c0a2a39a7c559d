/*
 * Lets a signed-in user redeem proof numbers for a booking of one package SKU, whose id arrives in
 * the intent. onCreate wires the views in initViews and then calls loadSku, whose response
 * switches the form between a direct mode (reserve target type 0, with a quantity selector) and a
 * list mode (type 1, where the user picks one of the target SKUs). The travel date, travellers and
 * per-item dates come back from picker screens through onActivityResult under request codes 100,
 * 102 and 103. They are held in sellDateButton's text, contacts, selectedCircus and
 * detailDateViews. The shared clickListener checks those fields and posts them as indexed form
 * parameters to the reserve endpoint.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.BookingProductAdapter;
import com.zenmemex.travel.android.common.AddAndSubView;
import com.zenmemex.travel.android.common.CheckableButton;
import com.zenmemex.travel.android.common.FlowLayout;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.popup.CircusPickerPopup;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.DialogUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CircusDataResult;
import com.zenmemex.travel.android.vo.ContactsVo;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约订单填写
 *
 */
public class ProductBookingOrderActivity extends DetailActivity {

    /**
     * Quantity control; NumChangeHandler reads its count to decide how many traveller rows
     * updateContactRows keeps, and submitBooking sends it as order_count for plain non-hotel
     * details.
     */
    private AddAndSubView numberSelector;
    /**
     * Holds one checkable chip per proof number the user has entered.
     */
    private FlowLayout proofNoLayout;
    private EditText proofNoEdit;
    private TextView differencePriceText;
    private Button submitButton;
    private LinearLayout contactsContainer;

    /**
     * Proof numbers whose chips are currently checked. A chip adds its text when checked and
     * removes one matching entry when unchecked, and submitBooking sends each one as proof_nos[i].
     */
    private List<String> proofNos = new ArrayList<>();
    /**
     * Travellers last returned by the traveller picker; they are passed back to it on the next
     * launch together with the current quantity.
     */
    private List<ContactsVo> contacts = new ArrayList<>();
    private BigDecimal salePrice = null;

    /**
     * SKU id from the intent, or 0 when the extra is missing; used for the load request, as sku_id
     * on submit, and as rev_sku_id in direct mode.
     */
    private Long skuId;
    //待填充远程数据
    private ProductSku sku;


    private Button sellDateButton;
    private LinearLayout showTimeLayout;
    private Button showTimeButton;
    /**
     * Show chosen in the popup; it is cleared whenever a new travel date is picked, so validation
     * asks for a show again.
     */
    private CircusDataResult selectedCircus;
    /**
     * Show lists keyed by the travel date string they were loaded for; recreated empty each time a
     * screening detail becomes active, so lists from another SKU are not reused.
     */
    private Map<String, List<CircusDataResult>> circusCache;
    private LinearLayout childProductContainer;
    /**
     * Child-product date view that waits for the picker result of request 103.
     */
    private TextView pendingDateView;
    /**
     * Maps each rendered child detail to the view showing its chosen date. It is cleared on every
     * render; validation requires each value to hold a valid date, and submit reads them for "set"
     * SKUs.
     */
    private Map<SkuDetail, TextView> detailDateViews = new HashMap<>();
    /**
     * For hotel details of the active SKU, maps detail id to its night count, used to derive a
     * checkout date from the travel date on submit.
     */
    private Map<Long, Integer> continuousDaysMap;
    private TextView skuNameText;
    private LinearLayout amountLayout;
    private LinearLayout skuOtherLayout;
    private TextView productNameText;
    /**
     * Backing list of productAdapter; in list mode it is filled from the loaded SKU's target_skus.
     */
    private List<ProductSku> targetSkus;
    private BookingProductAdapter productAdapter;
    private MyListView productListView;
    /**
     * SKU picked in the product list in list mode; when it is non-null, submit builds the details
     * from it instead of from sku.
     */
    private ProductSku selectedTargetSku;
    private TextView bookingIllustrationText;
    /**
     * First detail of the active SKU; its is_screening flag decides whether a show time must be
     * chosen.
     */
    private SkuDetail selectedDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_booking_order);

        //产品ID
        skuId = getIntent().getLongExtra("sku_id", 0l);

        // Views and the adapter must exist before loadSku, because its response handler writes
        // into them and appends to targetSkus.
        initViews();
        loadSku(skuId);
    }

    /**
     * Requests the SKU by id, adding the session id only when logged in, then lays out the form
     * for the returned reserve target type and base type.
     */
    private void loadSku(Long skuId) {
        Request_Params params = new Request_Params(true);
        params.put("id", skuId);
        if (ApplicationWeekend.isLogin(this))
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        ApiClient.get(this, AppConfig.skuGetUrl, params, new JsonResponseHandler(this, true) {

			// Disables submit here; the onFinish override below enables it again only when a SKU
			// has been parsed.
			@Override
			public void onSuccess(String string) {
				super.onSuccess(string);
				
				submitButton.setEnabled(false);
			}

            @Override
            public void onFinish() {
                super.onFinish();
                // Keeps submit disabled when the load failed or returned no data, so no booking
                // can be sent without a SKU.
                submitButton.setEnabled(sku != null);
            }

			@Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // The TypeToken subclass keeps the generic RestResult<ProductSku> type, which Gson
                // needs to build the nested data object.
                RestResult<ProductSku> result = JsonHelper.fromJsonType(responseString, new TypeToken<RestResult<ProductSku>>() {
                }.getType());
                // A null result means the body could not be parsed; the user is told and sku stays
                // null.
                if (result == null) {
                    ToastUtils.showToast(ProductBookingOrderActivity.this.context, "获取套餐详情失败，请稍后重试！");
                    return;
                }

                if (result.isSucceed()) {
                    sku = result.getData();
                    if (sku != null) {
                        // Direct mode: the loaded SKU itself is booked, so its name and the
                        // quantity row are shown and the product list area is hidden.
                        if (sku.getReserve_target_type() == 0) {
                            skuNameText.setVisibility(View.VISIBLE);
                            amountLayout.setVisibility(View.VISIBLE);
                            skuOtherLayout.setVisibility(View.GONE);
                            skuNameText.setText(sku.getSku_name() == null ? "" : sku.getSku_name());

                            // Only hotel details get an entry; submitBooking looks up the night
                            // count here to build checkout_time.
                            continuousDaysMap = new HashMap<>();
                            for (SkuDetail detail : sku.getDetails()) {
                                if ("hotel".equals(detail.getBase_type())) {
                                    continuousDaysMap.put(detail.getId(), detail.getContinuous_day_num());
                                }
                            }

                            // Expects at least one detail; only the first is checked for the
                            // screening flag.
                            selectedDetail = sku.getDetails().get(0);
                            if (selectedDetail.getIs_screening() == 1) {
                                showTimeLayout.setVisibility(View.VISIBLE);
                                // The show-time button is looked up and wired only once a
                                // screening detail is present.
                                showTimeButton = (Button) findViewById(R.id.btn_show_time);
                                setRightDrawable(R.string.ico_arrows_right, showTimeButton, 16, R.color.green);
                                showTimeButton.setOnClickListener(clickListener);

                                // A fresh cache drops show lists that belonged to another detail.
                                circusCache = new HashMap<>();
                            } else {
                                showTimeLayout.setVisibility(View.GONE);
                            }
                        } else if (sku.getReserve_target_type() == 1) {
                            skuNameText.setVisibility(View.GONE);
                            amountLayout.setVisibility(View.GONE);
                            skuOtherLayout.setVisibility(View.VISIBLE);
                            productNameText.setText(sku.getProduct_name());

                            List<ProductSku> mTargetSkus = sku.getTarget_skus();
                            if (mTargetSkus != null && mTargetSkus.size() > 0) {
                                // Appends to the list the adapter was built on and then notifies
                                // it, so the rows appear without a new adapter.
                                targetSkus.addAll(mTargetSkus);
                                productAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // A successful response with no data ends here before the booking text is read
                    // from sku.
                    if (sku == null)
                        return;

                    bookingIllustrationText.setText(sku.getReserve_explain());

                    // A "set" SKU needs its own date for each child detail, so one row per detail
                    // is rendered.
                    if ("set".equals(sku.getBase_type())) {
                        // 关联商品
                        renderChildProducts(sku.getDetails());
                    }
                } else {
                    String msg = "获取套餐详情失败，请稍后重试！";
                    ToastUtils.showToast(ProductBookingOrderActivity.this.context, msg);
                }
            }

        });
    }

    private void initViews() {
        setTitle("预约信息");

        ((Button) findViewById(R.id.btn_submit)).setText("提交预约");

        // The order price row and the price detail link are hidden on this screen.
        findViewById(R.id.fl_order_price).setVisibility(View.GONE);

        //add and sub
        numberSelector = (AddAndSubView) findViewById(R.id.aas_num);
        numberSelector.setButtonText(getResources().getString(R.string.ico_add), getResources().getString(R.string.ico_minus));
        // Each plus or minus click resyncs the number of traveller rows with the new count.
        numberSelector.setButtonClickInterface(new NumChangeHandler());

        //预约产品列表
        productListView = (MyListView) findViewById(R.id.lv_product);
        targetSkus = new ArrayList<>();
        productAdapter = new BookingProductAdapter(targetSkus, this);
        // When a target SKU is picked, the travel date is cleared and the hotel night map,
        // screening state and child rows are rebuilt for the newly picked SKU.
        productAdapter.setSkuSelectListener(new BookingProductAdapter.SkuSelectListener() {
            @Override
            public void onSkuSelected(ProductSku sku) {
                super.onSkuSelected(sku);
                selectedTargetSku = sku;

                // Clearing the date makes validation, the show-time button and the child date rows
                // ask for a new date for the newly picked SKU.
                sellDateButton.setText("");

                continuousDaysMap = new HashMap<>();
                for (SkuDetail detail : selectedTargetSku.getDetails()) {
                    if ("hotel".equals(detail.getBase_type())) {
                        continuousDaysMap.put(detail.getId(), detail.getContinuous_day_num());
                    }
                }

                selectedDetail = selectedTargetSku.getDetails().get(0);
                if (selectedDetail.getIs_screening() == 1) {
                    showTimeLayout.setVisibility(View.VISIBLE);
                    showTimeButton = (Button) findViewById(R.id.btn_show_time);
                    setRightDrawable(R.string.ico_arrows_right, showTimeButton, 16, R.color.green);
                    showTimeButton.setOnClickListener(clickListener);

                    circusCache = new HashMap<>();
                } else {
                    showTimeLayout.setVisibility(View.GONE);
                }

                // renderChildProducts reads the now empty travel date, so every child row gets an
                // empty date list until a date is picked.
                if ("set".equals(selectedTargetSku.getBase_type())) {
                    // 关联商品
                    renderChildProducts(selectedTargetSku.getDetails());
                }
            }
        });
        productListView.setAdapter(productAdapter);

        //出游日期
        findViewById(R.id.ll_sell_date).setOnClickListener(clickListener);
        sellDateButton = (Button) findViewById(R.id.btn_sell_date);
        sellDateButton.setOnClickListener(clickListener);
        setRightDrawable(R.string.ico_arrows_right, sellDateButton, 16, R.color.green);

        //预约号
        proofNoLayout = (FlowLayout) findViewById(R.id.flow_layout);
        proofNoEdit = (EditText) findViewById(R.id.et_proof_no);

        //差价
        differencePriceText = (TextView) findViewById(R.id.tv_difference_price);

        //添加预约号
        findViewById(R.id.btn_confirm).setOnClickListener(clickListener);

        //价格明细
        findViewById(R.id.tv_price_detail).setVisibility(View.GONE);

        //提交预约
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(clickListener);

        //选择游客
        findViewById(R.id.btn_passenger).setOnClickListener(clickListener);

        //联系人列表
        contactsContainer = (LinearLayout) findViewById(R.id.ll_contacts);

        //套餐名
        skuNameText = (TextView) findViewById(R.id.tv_sku_name);
        amountLayout = (LinearLayout) findViewById(R.id.activity_product_booking_order_ll_amount);

        skuOtherLayout = (LinearLayout) findViewById(R.id.ll_sku_other);

        showTimeLayout = (LinearLayout) findViewById(R.id.ll_show_time);
        productNameText = (TextView) findViewById(R.id.tv_product_name);

//预约说明
        bookingIllustrationText = (TextView) findViewById(R.id.tv_booking_illustration);

//关联商品容器
        childProductContainer = (LinearLayout) findViewById(R.id.ll_child_product);

        // The form starts with one traveller row, so validation and submit have at least one to
        // read.
        updateContactRows(1);

        // The format string takes the maximum count, shown when the user tries to go past it.
        numberSelector.setMaxStr("最多可预约%d份");
    }

    /**
     * Rebuilds the child-product rows from scratch. Each row's date view is tagged with the dates
     * allowed for the current travel date, so this must run again after the travel date changes,
     * as onActivityResult does for request 100.
     */
    private void renderChildProducts(List<SkuDetail> details) {
        childProductContainer.removeAllViews();
        // Clearing the map keeps validation and submit limited to the rows shown now.
        detailDateViews.clear();

        if (details == null || details.size() <= 0)
            return;

        for (int i = 0; i < details.size(); i++) {
            SkuDetail detail = details.get(i);

            LinearLayout productLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_booking_child_product, childProductContainer, false);
            MyTextView iconText = (MyTextView) productLayout.findViewById(R.id.mtv_ico);
            TextView productName = (TextView) productLayout.findViewById(R.id.tv_product_name);
            TextView titleText = (TextView) productLayout.findViewById(R.id.tv_date_title);
            TextView contentText = (TextView) productLayout.findViewById(R.id.tv_date);
            // The date list rides on the view's tag and is read back by
            // ChildProductDateOnClickListener.
            contentText.setTag(buildSalableDates(detail));
            contentText.setOnClickListener(new ChildProductDateOnClickListener(contentText));

            detailDateViews.put(detail, contentText);

            // Hotel details are labelled as check-in dates; all other types get a category icon
            // and a play date label.
            if ("hotel".equals(detail.getBase_type())) {
                iconText.setText(getResources().getString(R.string.ico_building));
                titleText.setText("入住日期");
                contentText.setText("选择入住日期");
            } else {
                iconText.setText(CommonUtils.getCategoryIcon(getResources(), detail.getBase_type()));
                titleText.setText("游玩日期");
                contentText.setText("选择游玩日期");
            }

            productName.setText(detail.getGoods_name());

            childProductContainer.addView(productLayout);
        }
    }

    /**
     * 获取关联商品可售日期
     *
     * @param detail 关联商品
     * @return 可售日期
     */
    private List<PriceListResult> buildSalableDates(SkuDetail detail) {
        // The travel date anchors the relative offsets below; without a valid travel date the list
        // is empty.
        String startDateString = sellDateButton.getText().toString();
        List<PriceListResult> salableDates = new ArrayList<>();

        if (!CommonUtils.isValidDate(startDateString))
            return salableDates;

        Calendar startCalendar = CommonUtils.parseCalendar(startDateString);
        if (startCalendar == null)
            return salableDates;

        // Formatting and parsing the current time gives today at midnight, so later day arithmetic
        // counts whole days.
        Calendar today = CommonUtils.parseCalendar(CommonUtils.formatCalendarDate(Calendar.getInstance()));
        Calendar endCalendar = null;
        Date startDate = detail.getUse_start_date();
        Date endDate = detail.getUse_end_date();
        // The absolute use window applies only when both ends are set: the lower bound rises to
        // use_start_date if that is later than today, and use_end_date becomes the upper bound.
        if (startDate != null && endDate != null) {
            if (startDate.after(today.getTime())) {
                today = Calendar.getInstance();
                today.setTime(startDate);
            }
            endCalendar = Calendar.getInstance();
            endCalendar.setTime(endDate);
        }

        int fromDays = -1;
        int tillDays = -1;
        Integer from = detail.getUse_start_days();
        Integer till = detail.getUse_end_days();
        // Relative window counted from the travel date. With from=1 and till=3 and travel day D,
        // the range is D+1 to D+3; the lower bound rises to D+1 if it was earlier, and the upper
        // bound drops to D+3 if it was later or not yet set.
        if (from != null && till != null) {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            start.setTime(startCalendar.getTime());
            end.setTime(startCalendar.getTime());
            fromDays = from;
            tillDays = till;
            start.add(Calendar.DATE, fromDays);
            end.add(Calendar.DATE, tillDays);

            if (today.before(start)) {
                today = start;
            }
            if (endCalendar == null || endCalendar.after(end)) {
                endCalendar = end;
            }
        }

        // This validity period is counted from the current moment. It caps the end at now plus
        // that many days, and it keeps the lower bound from falling before today.
        Integer days = detail.getSold_valid_days();
        // Here the end keeps the current time of day while the lower bound is midnight today; the
        // day count below drops the partial day.
        if (days != null) {
            Calendar start = CommonUtils.parseCalendar(CommonUtils.formatCalendarDate(Calendar.getInstance()));
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DATE, days);
            if (today.before(start)) {
                today = start;
            }
            if (endCalendar == null || endCalendar.after(end)) {
                endCalendar = end;
            }
        }

        // With no upper bound from any rule, or bounds that cross, no date is offered.
        if (endCalendar == null || endCalendar.before(today)) {
            return salableDates;
        }

        Logger.logError("end: " + endCalendar.getTimeInMillis() + " "
                + CommonUtils.formatCalendarDate(endCalendar)
                + " start: " + today.getTimeInMillis() + " "
                + CommonUtils.formatCalendarDate(today));

        // Inclusive day count with integer division. From day D at midnight to D+2 at 15:00 is 2.6
        // days, truncated to 2, plus 1 gives 3 dates: D, D+1 and D+2.
        int count = (int) ((endCalendar.getTimeInMillis() - today.getTimeInMillis()) / (24 * 3600000)) + 1;
        Logger.logError("day: " + count);

        // Exclusion is a substring test, so a day is skipped when its yyyy-MM-dd text appears
        // anywhere in unusable_date.
        String unusableDates = detail.getUnusable_date();
        for (int index = 0; index < count; index++) {
            if (unusableDates == null
                    || !unusableDates.contains(CommonUtils.formatDate(today.getTime(), "yyyy-MM-dd"))) {
                PriceListResult date = new PriceListResult();
                date.setSalable(true);
                date.setDate(today.getTime());
                salableDates.add(date);
            }
            // The cursor advances whether or not the day was kept, so excluded days simply leave
            // gaps.
            today.add(Calendar.DATE, 1);
        }

        return salableDates;
    }

    @SuppressLint("InflateParams")
    private void updateContactRows(int rows) {
        // Grows or shrinks the traveller rows to match rows, and keeps the divider of the last row
        // hidden. It expects rows to be at least 1, since the shrink path reads the row at rows -
        // 1.
        int childCount = contactsContainer.getChildCount();
        // Rows are removed from the end, so text typed into earlier rows survives a smaller count.
        if (childCount > rows) { // 减
            for (int i = childCount; i > rows; i--) {
                contactsContainer.removeViewAt(i - 1);
            }
            ((LinearLayout) contactsContainer.getChildAt(rows - 1)).findViewById(R.id.v_contacts_line).
                    setVisibility(View.GONE);
        } else { // 加
            // New rows are appended at the end; when the final one is added, the row before it
            // shows its divider and the new last row hides its own.
            for (int i = childCount; i < rows; i++) {
                // Inflated without a parent, which is what the InflateParams suppression covers;
                // addView then attaches it.
                View child = LayoutInflater.from(context).inflate(R.layout.item_contacts, null);
                contactsContainer.addView(child, i);

                if (i == rows - 1) {
                    if (i - 1 >= 0)
                        contactsContainer.getChildAt(i - 1).findViewById(R.id.v_contacts_line).
                                setVisibility(View.VISIBLE);
                    child.findViewById(R.id.v_contacts_line).
                            setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Needs a valid travel date in the given button. A non-empty result is cached under that date
     * and shown in the picker; an empty or failed result only shows a toast and is not cached, so
     * the next tap queries again.
     */
    private void loadShowTimes(SkuDetail detail, Button button) {
        final String date = button.getText().toString();
        if (!CommonUtils.isValidDate(date)) {
            ToastUtils.showToast(context, "请选择出游时间");
            return;
        }

        Request_Params params = new Request_Params(true);
        params.put("sku_detail_id", detail.getId());
        params.put("date", date);
        ApiClient.get(this, AppConfig.screeningListUrl, params,
                new JsonResponseHandler((Activity) context, true) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);

                        RestResult<List<CircusDataResult>> result = JsonHelper.fromJsonType(responseString,
                                new TypeToken<RestResult<List<CircusDataResult>>>() {
                                }.getType());
                        // The server's message is shown when a result was parsed; otherwise a
                        // generic one is used.
                        if (result == null || !result.isSucceed()) {
                            String msg = "获取场次信息失败，请稍后重试";
                            if (result != null)
                                msg = result.getRet_msg();
                            ToastUtils.showToast(ProductBookingOrderActivity.this.context, msg);
                            return;
                        }
                        List<CircusDataResult> circusDatas = result.getData();
                        if (circusDatas == null || circusDatas.size() == 0) {
                            String msg = "无场次可选择，请选择其它日期";
                            ToastUtils.showToast(ProductBookingOrderActivity.this.context, msg);
                            return;
                        }

                        // Cached under the exact date string that was sent, which is the key the
                        // show-time click handler looks up.
                        circusCache.put(date, circusDatas);
                        showCircusPopup(circusDatas);
                    }
                });
    }

    private void showCircusPopup(List<CircusDataResult> circusDatas) {
        // CircusSelectHandler writes the pick into showTimeButton and selectedCircus; the current
        // selection is handed to the popup.
        CircusPickerPopup popup = new CircusPickerPopup(context,
                circusDatas,
                new CircusSelectHandler(showTimeButton),
                selectedCircus);

        // The window is dimmed to 0.75 alpha while the popup is open and set back to full opacity
        // when it is dismissed.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                CommonUtils.setWindowAlpha(context, 1.f);
            }
        });

        popup.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content),
                Gravity.CENTER, 0, 0);
        CommonUtils.setWindowAlpha(context, 0.75f);
    }

    private void addProofNoChip() {
        // Input is trimmed, and blank input is rejected with a toast.
        final String proofNo = proofNoEdit.getText().toString().trim();
        if (StringUtils.isEmpty(proofNo)) {
            ToastUtils.showToast(this, "请输入预约号");
            return;
        }

        // The field is emptied so the next number can be typed right away.
        proofNoEdit.setText("");

        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dpToPx(context, 36));
        // Right and bottom margins space the chips apart inside the flow layout.
        layoutParams.setMargins(0, 0, 30, 30);

        CheckableButton cb = new CheckableButton(this);
        cb.setLayoutParams(layoutParams);
        cb.setGravity(Gravity.CENTER);
        cb.setTextSize(14);
        cb.setTextColor(getResources().getColor(R.color.portion_text));
        cb.setBackgroundResource(R.drawable.checkable_background);

        cb.setText(proofNo);
        // The captured proofNo is what gets added or removed, so unchecking a chip removes its own
        // text; with duplicate chips, List.remove drops only the first equal entry.
        cb.setOnCheckedChangeWidgetListener(new CheckableButton.OnCheckedChangeWidgetListener() {
            @Override
            public void onCheckedChanged(CheckableButton button, boolean selected) {
                if (selected) {
                    proofNos.add(proofNo);
                } else {
                    proofNos.remove(proofNo);
                }
            }
        });

        // A new chip starts out selected.
        cb.setChecked(true);

        proofNoLayout.addView(cb);
    }

    /**
     * One listener handles every button on the screen, including the two buttons of the confirm
     * dialog, and dispatches on view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        // Built on the first submit that passes validation and reused after that.
        private Dialog confirmDialog;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm:
                    addProofNoChip();
                    break;
                // Uses the cached shows for the current travel date if there are any; otherwise it
                // loads them for the first detail of the active SKU, which needs a target SKU to
                // be picked in list mode.
                case R.id.btn_show_time:
                    List<CircusDataResult> cache = circusCache.get(sellDateButton.getText().toString());
                    if (cache == null || cache.size() == 0) {
                        if (sku.getReserve_target_type() == 0) {
                            selectedDetail = sku.getDetails().get(0);
                        } else {
                            if (selectedTargetSku == null) {
                                ToastUtils.showToast(ProductBookingOrderActivity.this, "请选择预约产品");
                                return;
                            }

                            selectedDetail = selectedTargetSku.getDetails().get(0);
                        }
                        loadShowTimes(selectedDetail, sellDateButton);
                    } else {
                        showCircusPopup(cache);
                    }
                    break;
                // Opens the date picker for the picked target SKU in list mode or for this SKU in
                // direct mode; before the SKU has loaded, no id is sent. The result comes back as
                // request 100.
                case R.id.btn_sell_date:
                case R.id.ll_sell_date:
                    Intent dateI = new Intent();
                    dateI.setClass(context, SelectDateActivity.class);
                    if (sku != null) {
                        if (sku.getReserve_target_type() == 1) {
                            if (selectedTargetSku == null) {
                                ToastUtils.showToast(ProductBookingOrderActivity.this, "请选择预约产品");
                                return;
                            } else {
                                dateI.putExtra("sku_id", selectedTargetSku.getId());
                            }
                        } else {
                            dateI.putExtra("sku_id", skuId);
                        }
                    }
                    dateI.putExtra("current_date", sellDateButton.getText().toString());
                    dateI.putExtra("booking_orrder", true);
                    startActivityForResult(dateI, 100);
                    break;
                // Choosing travellers requires login. The picker gets the current quantity as
                // count and the current contacts, and answers under request 102.
                case R.id.btn_passenger:
                    if (!ApplicationWeekend.isLogin(ProductBookingOrderActivity.this)) {
                        Intent intent = new Intent();
                        intent.setClass(ProductBookingOrderActivity.this, LoginActivity.class);
                        intent.putExtra("trunFlag", 105);
                        startActivityForResult(intent, 105);
                        return;
                    }

                    Intent intent = new Intent();
                    intent.setClass(context, SelectCommonInfoActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("title", "选择游客");
                    intent.putExtra("count", numberSelector.getNum());
                    intent.putExtra("contacts", (Serializable) contacts);
                    startActivityForResult(intent, 102);
                    break;
                // Submit goes through login, then validateBooking, then a confirmation dialog; the
                // booking is only sent from the dialog's tv_left button.
                case R.id.btn_submit:
                    if (!ApplicationWeekend.isLogin(ProductBookingOrderActivity.this)) {
                        Intent loginI = new Intent();
                        loginI.setClass(ProductBookingOrderActivity.this,
                                LoginActivity.class);
                        loginI.putExtra("trunFlag", 105);
                        startActivityForResult(loginI, 105);

                        return;
                    }

                    if (!validateBooking())
                        return;

                    if (confirmDialog == null) {
                        confirmDialog = DialogUtils.buildDialog(ProductBookingOrderActivity.this, "预约号一经兑换使用后,不设退换!", "确认", "取消", R.color.green, R.color.content_text_color);
                        // The dialog buttons are given this same listener, so their clicks are
                        // handled by the tv_left and tv_right cases below.
                        confirmDialog.findViewById(R.id.tv_left).setOnClickListener(this);
                        confirmDialog.findViewById(R.id.tv_right).setOnClickListener(this);
                    }
                    confirmDialog.show();

                    break;
                // Dismisses the dialog and then sends the booking.
                case R.id.tv_left:
                    confirmDialog.dismiss();
                    submitBooking();
                    break;
                case R.id.tv_right:
                    confirmDialog.dismiss();
                    break;
                default:
                    break;
            }
        }

        // Checks the form in a fixed order and stops at the first failure with a toast: target SKU
        // choice, at least one checked proof number, travel date, show time for screening details,
        // each child date, then each traveller's name and mobile.
        private boolean validateBooking() {
            // Only list mode with at least one detail requires a picked target SKU.
            if (sku != null && sku.getDetails().size() > 0
                    && sku.getReserve_target_type() == 1 && selectedTargetSku == null) {
                ToastUtils.showToast(ProductBookingOrderActivity.this, "请选择预约产品");
                return false;
            }
            if (proofNos.size() < 1) {
                ToastUtils.showToast(ProductBookingOrderActivity.this, "请选择预约号");
                return false;
            }
            if (StringUtils.isEmpty(sellDateButton.getText().toString())) {
                ToastUtils.showToast(ProductBookingOrderActivity.this, "请选择出游时间");
                return false;
            }

            if (selectedDetail.getIs_screening() == 1 && selectedCircus == null) {
                ToastUtils.showToast(context, "请选择大马戏场次");
                return false;
            }

            // 验证关联商品
            if (detailDateViews.size() > 0) {
                for (Map.Entry<SkuDetail, TextView> entry : detailDateViews.entrySet()) {
                    if (!CommonUtils.isValidDate(entry.getValue().getText().toString())) {
                        ToastUtils.showToast(context, "请选择'" + entry.getKey().getGoods_name() + "'日期");
                        return false;
                    }
                }
            }

            // Every traveller row must have a name and a mobile number; the message gives the
            // 1-based row position.
            int count = contactsContainer.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = contactsContainer.getChildAt(index);
                String name = ((EditText) child.findViewById(R.id.et_name)).getText().toString();
                if (StringUtils.isEmpty(name)) {
                    ToastUtils.showToast(context, "第" + (index + 1) + "位游客姓名不能为空");
                    return false;
                }

                String mobile = ((EditText) child.findViewById(R.id.et_mobile)).getText().toString();
                if (StringUtils.isEmpty(mobile)) {
                    ToastUtils.showToast(context, "第" + (index + 1) + "位游客联系手机不能为空");
                    return false;
                }
            }

            return true;
        }

        // Flattens the form into indexed keys such as tourists[i].name, proof_nos[i] and
        // details[i].tour_date, then posts them to the reserve endpoint.
        private void submitBooking() {
            if (sku == null)
                return;

            final String date = sellDateButton.getText().toString();

            int childCount = contactsContainer.getChildCount();

            Request_Params params = new Request_Params(true);
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(ProductBookingOrderActivity.this));
            for (int rowIndex = 0; rowIndex < childCount; rowIndex++) {
                View child = contactsContainer.getChildAt(rowIndex);
                String name = ((EditText) child.findViewById(R.id.et_name)).getText().toString();
                params.put("tourists[" + rowIndex + "].name", name);

                String mobile = ((EditText) child.findViewById(R.id.et_mobile)).getText().toString();
                params.put("tourists[" + rowIndex + "].mobile", mobile);

                // Every traveller is tied to the active detail, and id_card_type is fixed to "1".
                params.put("tourists[" + rowIndex + "].sku_detail_id", selectedDetail.getId());

                params.put("tourists[" + rowIndex + "].id_card_type", "1");
            }

            for (int rowIndex = 0; rowIndex < proofNos.size(); rowIndex++) {
                params.put("proof_nos[" + rowIndex + "]", proofNos.get(rowIndex).toString());
            }

            // sku_id is the SKU loaded on entry; rev_sku_id is the picked target SKU in list mode,
            // or the same id in direct mode.
            params.put("sku_id", skuId);
            if (sku != null) {
                if (sku.getReserve_target_type() == 1) {
                    if (selectedTargetSku != null)
                        params.put("rev_sku_id", selectedTargetSku.getId());
                } else {
                    params.put("rev_sku_id", skuId);
                }
            }

            // Details come from the picked target SKU when there is one, otherwise from the loaded
            // SKU. "Set" SKUs take each date from its child row; others use the travel date for
            // every detail, and hotels also get a checkout time.
            if (selectedTargetSku != null) {
                if (selectedTargetSku.getDetails() != null) {
                    if ("set".equals(selectedTargetSku.getBase_type())) {
                        for (int index = 0; index < selectedTargetSku.getDetails().size(); index++) {
                            SkuDetail detail = selectedTargetSku.getDetails().get(index);

                            params.put("details[" + index + "].sku_detail_id", detail.getId());
                            if (detailDateViews.containsKey(detail)) {
                                TextView view = detailDateViews.get(detail);
                                if ("hotel".equals(detail.getBase_type())) {
                                    params.put("details[" + index + "].checkin_time", view.getText().toString());
                                    // The checkout text is derived from the check-in text and the
                                    // detail's own night count.
                                    params.put("details[" + index + "].checkout_time", CommonUtils.addDaysToString(view.getText().toString(), detail.getContinuous_day_num()));
                                } else {
                                    params.put("details[" + index + "].tour_date", view.getText().toString());
                                }
                            }
                        }
                    } else {
                        for (int index = 0; index < selectedTargetSku.getDetails().size(); index++) {
                            SkuDetail detail = selectedTargetSku.getDetails().get(index);

                            params.put("details[" + index + "].sku_detail_id", detail.getId());
                            if ("hotel".equals(detail.getBase_type())) {
                                params.put("details[" + index + "].sku_detail_id", detail.getId());
                                params.put("details[" + index + "].checkin_time", date);

                                if (continuousDaysMap != null)
                                    params.put("details[" + index + "].checkout_time", CommonUtils.addDaysToString(date, continuousDaysMap.get(detail.getId())));
                            } else {
                                params.put("details[" + index + "].sku_detail_id", detail.getId());
                                params.put("details[" + index + "].tour_date", date);
                            }
                        }
                    }
                }
            } else {
                if (sku.getDetails() != null) {
                    if ("set".equals(sku.getBase_type())) {
                        for (int index = 0; index < sku.getDetails().size(); index++) {
                            SkuDetail detail = sku.getDetails().get(index);

                            params.put("details[" + index + "].sku_detail_id", detail.getId());
                            if (detailDateViews.containsKey(detail)) {
                                TextView view = detailDateViews.get(detail);
                                if ("hotel".equals(detail.getBase_type())) {
                                    params.put("details[" + index + "].checkin_time", view.getText().toString());
                                    params.put("details[" + index + "].checkout_time", CommonUtils.addDaysToString(view.getText().toString(), detail.getContinuous_day_num()));
                                } else {
                                    params.put("details[" + index + "].tour_date", view.getText().toString());
                                }
                            }
                        }
                    } else {
                        for (int index = 0; index < sku.getDetails().size(); index++) {
                            SkuDetail detail = sku.getDetails().get(index);

                            params.put("details[" + index + "].sku_detail_id", detail.getId());
                            if ("hotel".equals(detail.getBase_type())) {
                                params.put("details[" + index + "].sku_detail_id", detail.getId());
                                params.put("details[" + index + "].checkin_time", date);

                                if (continuousDaysMap != null)
                                    params.put("details[" + index + "].checkout_time", CommonUtils.addDaysToString(date, continuousDaysMap.get(detail.getId())));
                            } else {
                                // Only this branch, a plain non-hotel detail of the loaded SKU,
                                // sends the chosen quantity as order_count.
                                params.put("details[" + index + "].order_count", numberSelector.getNum());
                                params.put("details[" + index + "].sku_detail_id", detail.getId());
                                params.put("details[" + index + "].tour_date", date);
                            }
                        }
                    }
                }
            }

            // On success, opens the order confirmation screen with a "from" extra naming this
            // class; on failure, shows the server message or a generic one.
            ApiClient.post(ProductBookingOrderActivity.this, AppConfig.orderReserveUrl, params, new JsonResponseHandler(ProductBookingOrderActivity.this, false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    RestResult<?> result = (RestResult<?>) JsonHelper.
                            fromJsonType(responseString, new TypeToken<RestResult<?>>() {
                            }.getType());
                    if (result == null) {
                        ToastUtils.showToast(ProductBookingOrderActivity.this, "预约失败");
                        return;
                    }

                    if (result.isSucceed()) {// 预约下单成功
                        Intent confirm = new Intent(ProductBookingOrderActivity.this, OrderConfirmActivity.class);

                        confirm.putExtra("from", ProductBookingOrderActivity.class.getSimpleName());
                        ProductBookingOrderActivity.this.startActivity(confirm);
                    } else {
                        ToastUtils.showToast(ProductBookingOrderActivity.this, StringUtils.isEmpty(result.getRet_msg()) ? "预约失败" : result.getRet_msg());
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Submit is disabled while the request runs so it cannot be sent twice, and
                    // re-enabled in onFinish.
                    submitButton.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    submitButton.setEnabled(true);
                }
            });
        }
    };

    @SuppressLint("InflateParams")
    class NumChangeHandler implements AddAndSubView.ButtonClickCallback {

        @Override
        public void onNumClick(int num, boolean isTrue) {
            // Reads the count back from the selector rather than from the callback argument.
            updateContactRows(numberSelector.getNum());
        }
    }

    class CircusSelectHandler implements CircusPickerPopup.CircusSelectCallback {

        private Button button;

        public CircusSelectHandler(Button button) {
            this.button = button;
        }

        @Override
        public void onCircusSelected(String text, CircusDataResult result) {
            // The chosen show text is drawn in green to mark it as picked.
            button.setTextColor(Color.parseColor("#5EB462"));
            button.setText(text);

            // Validation reads this field to confirm that a show was chosen.
            selectedCircus = result;
        }
    }

    class ChildProductDateOnClickListener implements View.OnClickListener {

        private TextView view;

        public ChildProductDateOnClickListener(TextView view) {
            this.view = view;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            // The list was computed at render time for the travel date current then.
            List<PriceListResult> dates = (List<PriceListResult>) view.getTag();
            // A child date can only be chosen after the travel date.
            if (!CommonUtils.isValidDate(sellDateButton.getText().toString())) {
                ToastUtils.showToast(context, "请选择出游时间");
                return;
            }

            Intent intent = new Intent();
            intent.setClass(context, SelectDateActivity.class);
            // The picker gets the prepared list, so it offers only those dates.
            intent.putExtra("date_list", (Serializable) dates);
            startActivityForResult(intent, 103);

            // Remembers which row asked, so the request 103 result lands in the right view.
            pendingDateView = view;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Takes the first ten characters of the returned tour date as the travel date. A
            // screening detail's show choice is reset, and "set" child rows are re-rendered so
            // their date lists match the new date and earlier child dates are cleared.
            case 100:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    PriceListResult date = (PriceListResult) data.getSerializableExtra("date");
                    final String sellDate = date.getTour_date().substring(0, 10);
                    salePrice = date.getSale_price();
                    sellDateButton.setText(sellDate);

                    if (selectedDetail.getIs_screening() == 1) {
                        selectedCircus = null;
                        showTimeButton.setText("选择场次");
                    }

                    if (sku.getReserve_target_type() == 0) {
                        if ("set".equals(sku.getBase_type())) {
                            // 关联商品
                            renderChildProducts(sku.getDetails());
                        }
                    } else if (sku.getReserve_target_type() == 1) {
                        if ("set".equals(selectedTargetSku.getBase_type())) {
                            // 关联商品
                            renderChildProducts(selectedTargetSku.getDetails());
                        }
                    }
                }
                break;
            // Fills the traveller rows in order from the returned contacts. Rows past the end of
            // the list are blanked; with 3 rows and 2 contacts, rows 1 and 2 are filled and row 3
            // is cleared.
            case 102:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    List<ContactsVo> result = (List<ContactsVo>) data.getSerializableExtra("contacts");
                    if (result != null) {
                        contacts.clear();
                        contacts.addAll(result);
                        int childCount = contactsContainer.getChildCount();
                        for (int index = 0; index < childCount; index++) {
                            View child = contactsContainer.getChildAt(index);
                            TextView nameText = (TextView) child.findViewById(R.id.et_name);
                            TextView mobileText = (TextView) child.findViewById(R.id.et_mobile);

                            if (index < result.size()) {
                                ContactsVo contact = result.get(index);
                                nameText.setText(contact.getName());
                                mobileText.setText(contact.getMobile());
                            } else {
                                nameText.setText("");
                                mobileText.setText("");
                            }
                        }
                    }
                }
                break;
            // Writes the chosen child date into the row recorded by
            // ChildProductDateOnClickListener.
            case 103:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    PriceListResult result = (PriceListResult) data.getSerializableExtra("date");

                    String date = result.getTour_date().substring(0, 10);
                    if (date != null && pendingDateView != null) {
                        pendingDateView.setText(date);
                    }
                }
                break;
        }
    }
}
