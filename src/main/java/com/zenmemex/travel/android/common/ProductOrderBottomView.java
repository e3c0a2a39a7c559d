/*
 * Renders the bottom ordering bar of a product page from a ProductSku and an optional
 * PriceListResult. It chooses among three button groups (sku, tour, single) and a countdown,
 * depending on which activities the sku carries. Callers set the sku with setSku or setSkuForVIP,
 * which store it and the mode and rebuild the bar; setPrice later rebuilds it with fresh prices
 * against the stored sku. Each order button keeps its enabled state in its view tag as "1" or "0",
 * and the price text tags carry the activity id that onClick hands to the registered callback. The
 * countdown's state listener reads the same stored sku and swaps the tour and single buttons as
 * the countdown state changes.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.ProductBookingOrderActivity;
import com.zenmemex.travel.android.popup.QQAndPhoneServicePopupWindow;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.ProductActivity;
import com.zenmemex.travel.android.vo.product.ProductSku;

import java.util.Date;
import java.util.List;

/**
 * Implements View.OnClickListener so one onClick handles the service button and all three order
 * buttons. The nested OnClickListener with the same simple name is the callback that callers
 * register.
 */
public class ProductOrderBottomView extends FrameLayout implements View.OnClickListener {

    /**
     * Kept from construction to read colours and strings from resources and to build the service
     * popup.
     */
    private Context context;

    /**
     * Colour constants are parsed once per class. Each update call passes a salable and a
     * not-salable pair of them to the update*Button helpers.
     */
    private final static int strongRedColor = Color.parseColor("#FF5050");
    private final static int lightRedColor = Color.parseColor("#FF6666");
    private final static int grayColor = Color.parseColor("#BCBCBC");
    private final static int lightGrayColor = Color.parseColor("#CCCCCC");
    private final static int amberColor = Color.parseColor("#FDB443");
    private final static int orangeColor = Color.parseColor("#FF8400");

    /**
     * Made visible only on the path with an active seckill activity and no group activity; its
     * state listener is set in init.
     */
    private TimeDownV6 timeDownView;

    private FrameLayout serviceView;

    /**
     * Sku button group with price, headcount and a label. In the single-button layout its label is
     * hidden and it only shows the price.
     */
    private LinearLayout skuOrderLayout;
    private TextView skuOrderText;
    private TextView skuCountPeopleText;
    private TextView skuPriceText;
    private LinearLayout skuOrderPriceLayout;


    /**
     * Tour button group. The tag of tourPriceText holds the activity id sent when this button is
     * clicked.
     */
    private TextView tourPriceText;
    private TextView tourCountPeopleText;
    private TextView tourOrderText;
    private LinearLayout tourOrderLayout;

    /**
     * Full-width single button, with needReserveText as a second line under its label.
     */
    private LinearLayout singleOrderLayout;
    private TextView singleOrderText;
    private TextView needReserveText;

    /**
     * Receives the activity id from button clicks. It may stay null, in which case order clicks do
     * nothing.
     */
    private ProductOrderBottomView.OnClickListener clickListener;
    /**
     * 8dp converted to pixels in init. It is used as the left padding when the sku group shows
     * only a price.
     */
    private int basePadding;
    /**
     * Shared between updateSkuInfo and the countdown state listener. It is null until setSku or
     * setSkuForVIP is called.
     */
    private ProductSku sku;
    /**
     * Read only in updateSingleOrderInfo, where true skips the reservation-window checks.
     */
    private boolean vipMode = false;
    /**
     * Label for the single button in the plain, non-reserve, non-VIP case when the sku is salable.
     */
    private String buttonText = "立即预订";

    /**
     * Only stores the text and does not redraw. The new label appears after the next setSku,
     * setSkuForVIP or setPrice.
     */
    public void setBtnText(String text){
        this.buttonText = text;
    }

    /**
     * All three constructors run init, so code-created and XML-inflated bars get the same content.
     */
    public ProductOrderBottomView(Context context) {
        super(context);
        init(context);
    }

    public ProductOrderBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProductOrderBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the content without attaching it, looks up the child views, configures the
     * countdown, and adds the content as a child only at the end.
     */
    private void init(Context context){
        this.context = context;
        basePadding = CommonUtils.dpToPx(context, 8.0F);
        // Passing false for attachToRoot makes inflate return the inflated root itself rather than
        // this FrameLayout, which the LinearLayout cast relies on.
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_product_bottom_order, this, false);

        serviceView = (FrameLayout) contentView.findViewById(R.id.fl_service);
        // The service button is wired once here. The order buttons get or lose their listeners on
        // every update.
        serviceView.setOnClickListener(this);

        timeDownView = (TimeDownV6) contentView.findViewById(R.id.td_order_timedown);

        skuOrderLayout = (LinearLayout) contentView.findViewById(R.id.ll_sku_order);
        skuOrderPriceLayout = (LinearLayout) contentView.findViewById(R.id.ll_sku_order_price);
        skuOrderText = (TextView) contentView.findViewById(R.id.tv_sku_order);
        skuPriceText = (TextView) contentView.findViewById(R.id.tv_sku_price);
        skuCountPeopleText = (TextView) contentView.findViewById(R.id.tv_sku_count_people);

        tourOrderLayout = (LinearLayout) contentView.findViewById(R.id.ll_sku_tour_order);
        tourOrderText = (TextView) contentView.findViewById(R.id.tv_sku_tour_order);
        tourPriceText = (TextView) contentView.findViewById(R.id.tv_sku_tour_price);
        tourCountPeopleText = (TextView) contentView.findViewById(R.id.tv_sku_tour_count_people);

        singleOrderLayout = (LinearLayout) contentView.findViewById(R.id.ll_sku_single_order);
        singleOrderText = (TextView) contentView.findViewById(R.id.tv_sku_single_order);
        needReserveText = (TextView) contentView.findViewById(R.id.tv_sku_need_reserve);

        // Layout, colour and the three state messages are set once here, before any run.
        // updateSkuInfo only sets the time range and starts the countdown.
        timeDownView.setLayout(R.layout.view_time_down_in_product_bottom_order);
        timeDownView.setColor(context.getResources().getColor(R.color.white));
        timeDownView.setIsDoingMsg("距结束仅剩");
        timeDownView.setIsNotBeginMsg("距离开抢时间");
        timeDownView.setIsEndMsg("本场已结束");
        // Runs on each countdown state change and, while the countdown is shown, swaps the
        // seckill layout. The tour button is shown while the sale is running; the disabled single
        // button is shown before and after it.
        timeDownView.setOnStateListener(new TimeDownV6.StateListener() {
            @Override
            public void onStateChanged(TimeDownV6.State state, View view) {
                // Reacts only while the countdown is visible and the stored sku has activities. In
                // the group and single layouts the countdown is hidden, so buttons stay as
                // updateSkuInfo left them.
                if(View.VISIBLE==ProductOrderBottomView.this.timeDownView.getVisibility() && null!=sku && null!=sku.getActivitys() && sku.getActivitys().size()>0) {
                    for(ProductActivity activity:sku.getActivitys()) {
                        // Matches type 31 or 32 when do_activity is 1, or type 34 with any
                        // do_activity value. Types are compared through String.valueOf, so the
                        // test does not depend on the field's numeric type. Each matching activity
                        // repeats the same updates.
                        if(
                                (1==activity.getDo_activity() && ("31".equals(String.valueOf(activity.getType())) || "32".equals(String.valueOf(activity.getType())))) ||
                                ("34".equals(String.valueOf(activity.getType())))
                        ) {
                            // While the sale is running: white text on light red, and the tour
                            // button is enabled only when the sku is salable. This is the only
                            // place the tour button's tag is set on the seckill path.
                            if (TimeDownV6.State.IS_DOING == state) {
                                ProductOrderBottomView.this.timeDownView.setColor(context.getResources().getColor(R.color.white));
                                ProductOrderBottomView.this.tourOrderLayout.setVisibility(View.VISIBLE);
                                ProductOrderBottomView.this.singleOrderLayout.setVisibility(View.GONE);
                                ProductOrderBottomView.this.tourOrderText.setText("立即开抢");
                                ProductOrderBottomView.this.timeDownView.setBackgroundColor(lightRedColor);
                                updateTourOrderButton(sku.isSalable(), strongRedColor, grayColor);
                            } else {
                                ProductOrderBottomView.this.timeDownView.setColor(context.getResources().getColor(R.color.black));
                                ProductOrderBottomView.this.tourOrderLayout.setVisibility(View.GONE);
                                ProductOrderBottomView.this.singleOrderLayout.setVisibility(View.VISIBLE);
                                ProductOrderBottomView.this.needReserveText.setVisibility(View.GONE);
                                if (TimeDownV6.State.NOT_BEGIN == state) {
                                    ProductOrderBottomView.this.singleOrderText.setText("还未开始");
                                } else if (TimeDownV6.State.END == state) {
                                    ProductOrderBottomView.this.singleOrderText.setText("已抢完");
                                } else {
                                    // A state other than NOT_BEGIN or END leaves the single button
                                    // with an empty label.
                                    ProductOrderBottomView.this.singleOrderText.setText("");
                                }
                                ProductOrderBottomView.this.timeDownView.setBackgroundColor(lightGrayColor);
                                updateSingleOrderButton(false, strongRedColor, grayColor);
                            }
                        }
                    }
                }
            }
        });

        // Attached last, after all lookups and listener setup are done.
        addView(contentView);
    }

    /**
     * Stores "1" or "0" in the tag, which onClick checks before notifying the callback, and paints
     * the matching colour. The three helpers differ only in the layout they target.
     */
    private void updateSingleOrderButton(boolean salable, int salableColor, int notSalableColor) {
        if(salable) {
            singleOrderLayout.setTag("1");
            singleOrderLayout.setBackgroundColor(salableColor);
        }else{
            singleOrderLayout.setTag("0");
            singleOrderLayout.setBackgroundColor(notSalableColor);
        }
    }

    /**
     * Same tag and colour rule, applied to the sku button.
     */
    private void updateSkuOrderButton(boolean salable, int salableColor, int notSalableColor) {
        if(salable) {
            skuOrderLayout.setTag("1");
            skuOrderLayout.setBackgroundColor(salableColor);
        }else{
            skuOrderLayout.setTag("0");
            skuOrderLayout.setBackgroundColor(notSalableColor);
        }
    }

    /**
     * Same rule for the tour button. The countdown listener also calls it when the sale starts.
     */
    private void updateTourOrderButton(boolean salable, int salableColor, int notSalableColor) {
        if(salable) {
            tourOrderLayout.setTag("1");
            tourOrderLayout.setBackgroundColor(salableColor);
        }else{
            tourOrderLayout.setTag("0");
            tourOrderLayout.setBackgroundColor(notSalableColor);
        }
    }

    /**
     * Clears vipMode before rebuilding, so an earlier setSkuForVIP does not carry over into the
     * single-button texts.
     */
    public void setSku(ProductSku sku){
        this.vipMode = false;
        this.sku = sku;
        updateSkuInfo(null);
    }

    /**
     * In the single-button layout, VIP mode shows a booking label and skips the sale and reserve
     * window checks.
     */
    public void setSkuForVIP(ProductSku sku){
        this.vipMode = true;
        this.sku = sku;
        updateSkuInfo(null);
    }

    /**
     * Prices from priceListResult take priority over the sku's own sale price. Nothing happens
     * until a sku has been set, and the mode from the last setSku call is kept.
     */
    public void setPrice(PriceListResult priceListResult) {
        updateSkuInfo(priceListResult);
    }

    /**
     * Sorts the sku's activities into seckill and group, then picks a layout. With no activity, or
     * a seckill whose do_activity is not 1, the single layout is used. An active seckill alone
     * gets the countdown and tour button; group alone, or both, gets the sku and tour buttons side
     * by side.
     */
    private void updateSkuInfo(PriceListResult priceListResult) {
        if(null==sku){
            return;
        }

        // Clears the sku listener and both price tags first. A button whose branch sets no id then
        // sends "" instead of an id from an earlier sku.
        skuOrderLayout.setOnClickListener(null);
        skuPriceText.setTag(null);
        tourPriceText.setTag(null);

        ProductActivity seckillActivity=null, groupActivity=null;
        boolean hasActivity = false;
        boolean seckill = false ,
                group = false;
        List<ProductActivity> activities = sku.getActivitys();
        // A null list counts as no activities. When several activities fall in one class, the last
        // one in list order wins; for example, types [31, 34] keep the type-34 activity as
        // seckillActivity.
        for (int i = 0; null != activities && i < activities.size(); i++) {
            ProductActivity activity = activities.get(i);
            if( "31".equals(String.valueOf(activity.getType())) ||
                    "32".equals(String.valueOf(activity.getType())) ||
                    "34".equals(String.valueOf(activity.getType()))) {
                seckillActivity = activity;
                seckill = true;
                hasActivity = true;
            }else if("33".equals(String.valueOf(activity.getType()))){
                groupActivity = activity;
                group = true;
                hasActivity = true;
            }
        }

        if(!hasActivity) {
            updateSingleOrderInfo(priceListResult);
        }else{
            // Activity layouts centre the sku group with no padding, whereas updateSingleOrderInfo
            // left-aligns it with basePadding.
            skuOrderLayout.setGravity(Gravity.CENTER);
            skuOrderLayout.setPadding(0,0,0,0);

            if(seckill && !group) {
                // Only a seckill with do_activity 1 gets the countdown. Otherwise it falls back to
                // the single layout, where no activity id is sent.
                if(1==seckillActivity.getDo_activity()) {
                    timeDownView.setVisibility(View.VISIBLE);

                    skuOrderLayout.setVisibility(View.GONE);

                    tourOrderLayout.setVisibility(View.VISIBLE);
                    singleOrderLayout.setVisibility(View.GONE);

                    tourOrderLayout.setOnClickListener(this);

                    skuOrderLayout.setOnClickListener(null);
                    singleOrderLayout.setOnClickListener(null);

                    if(null!=seckillActivity) {
                        if(1==seckillActivity.getDo_activity()) {
                            // The activity id goes into the tag for onClick to send. A missing
                            // activity price shows the product_no_price string.
                            tourPriceText.setTag(seckillActivity.getActivity_id());

                            tourPriceText.setText(seckillActivity.getActivity_price() == null ? context.getResources().getString(R.string.product_no_price) : seckillActivity.getActivity_price().toString());
                        }else{
                            tourPriceText.setTag(null);

                            if(priceListResult!=null){
                                tourPriceText.setText(priceListResult.getSale_price() == null ? context.getResources().getString(R.string.product_no_price) : priceListResult.getSale_price().toString());
                            }else {
                                if (sku.getSale_price() != null) {
                                    tourPriceText.setText(sku.getSale_price().toString());
                                } else {
                                    tourPriceText.setText(context.getResources().getString(R.string.product_no_price));
                                }
                            }

                        }
                    }

                    // Headcount label: 3 adults and 1 child give "/4人".
                    tourCountPeopleText.setText("/" + (sku.getUsable_adult_count() + sku.getUsable_child_count()) + "人");

                    tourOrderText.setText("立即开抢");

                    // Shifts the device time back by the activity's diff in milliseconds before
                    // the range check. With diff 5000, a clock reading of 12:00:05 is treated as
                    // 12:00:00.
                    Date currentTime = new Date(new Date().getTime() - seckillActivity.getDiff());
                    Date startTime = seckillActivity.getSeckill_start_time();
                    Date endTime = seckillActivity.getSeckill_end_time();

                    timeDownView.setTimeRange(currentTime, startTime, endTime);

                    // Starts the countdown only when isRunning reports false, so later updates
                    // hand the new range to a countdown already running.
                    if (!timeDownView.isRunning()) {
                        timeDownView.run();
                    }
                }else{
                    updateSingleOrderInfo(priceListResult);
                }
            }else if(!seckill && group){
                // Group only: the countdown is hidden, the orange sku button and red tour button
                // are both shown, and isSalable enables or disables the two together.
                timeDownView.setVisibility(View.GONE);
                skuOrderLayout.setVisibility(View.VISIBLE);
                skuOrderPriceLayout.setVisibility(View.VISIBLE);
                tourOrderLayout.setVisibility(View.VISIBLE);

                singleOrderLayout.setVisibility(View.GONE);
                skuOrderText.setVisibility(View.VISIBLE);
                skuOrderLayout.setOnClickListener(this);
                tourOrderLayout.setOnClickListener(this);

                singleOrderLayout.setOnClickListener(null);

                updateSkuOrderButton(sku.isSalable(), orangeColor, lightGrayColor);
                updateTourOrderButton(sku.isSalable(), strongRedColor, grayColor);

                // Not salable gives the sold-out label. A salable sku with is_need_reserve 1 gets
                // the presale label, and any other salable sku gets the single-purchase label.
                skuOrderText.setText(sku.isSalable() ? (1==sku.getIs_need_reserve() ? "预售" : "单团购买" ) : "已售罄" );
                skuCountPeopleText.setText("/" + (sku.getUsable_adult_count() + sku.getUsable_child_count()) + "人");

                // Price fallback: the sale price from priceListResult (or no-price if that is
                // null), else the sku's sale price, else no-price. Unlike the single layout, a
                // zero sku price is printed as is.
                if(priceListResult!=null){
                    skuPriceText.setText(priceListResult.getSale_price() == null ? context.getResources().getString(R.string.product_no_price) : priceListResult.getSale_price().toString());
                }else {
                    if (sku.getSale_price() != null) {
                        skuPriceText.setText(sku.getSale_price().toString());
                    } else {
                        skuPriceText.setText(context.getResources().getString(R.string.product_no_price));
                    }
                }

                if(null!=groupActivity) {
                    if(1==groupActivity.getDo_activity()) {
                        tourPriceText.setTag(groupActivity.getActivity_id());
                        // Group size label: setup_group_number 3 gives "3组团", and null gives
                        // "--组团".
                        tourOrderText.setText((groupActivity.getSetup_group_number() == null ? "--" : groupActivity.getSetup_group_number().intValue()) + "组团");
                        tourPriceText.setText(groupActivity.getActivity_price() == null ? context.getResources().getString(R.string.product_no_price) : groupActivity.getActivity_price().toString());
                    }else{
                        tourPriceText.setTag(null);
                        tourOrderText.setText("");

                        if(priceListResult!=null){
                            tourPriceText.setText(priceListResult.getSale_price() == null ? context.getResources().getString(R.string.product_no_price) : priceListResult.getSale_price().toString());
                        }else {
                            if (sku.getSale_price() != null) {
                                tourPriceText.setText(sku.getSale_price().toString());
                            } else {
                                tourPriceText.setText(context.getResources().getString(R.string.product_no_price));
                            }
                        }
                    }

                    tourCountPeopleText.setText("/" + (sku.getUsable_adult_count() + sku.getUsable_child_count()) + "人");
                }
            }else if(seckill && group){
                // Both kinds present: the sku button carries the seckill and the tour button the
                // group. The countdown stays hidden, so its state listener changes nothing here.
                timeDownView.setVisibility(View.GONE);
                skuOrderLayout.setVisibility(View.VISIBLE);
                skuOrderPriceLayout.setVisibility(View.VISIBLE);

                skuOrderText.setVisibility(View.VISIBLE);

                tourOrderLayout.setVisibility(View.VISIBLE);
                singleOrderLayout.setVisibility(View.GONE);

                updateSkuOrderButton(sku.isSalable(), orangeColor, lightGrayColor);
                updateTourOrderButton(sku.isSalable(), strongRedColor, grayColor);

                skuOrderLayout.setOnClickListener(this);
                tourOrderLayout.setOnClickListener(this);
                singleOrderLayout.setOnClickListener(null);

                if(null!=seckillActivity) {
                    // With an active seckill, the sku label and price come from the activity, and
                    // its id goes into the skuPriceText tag for onClick.
                    if(1==seckillActivity.getDo_activity()){
                        skuOrderText.setText("立即开抢");
                        skuPriceText.setTag(seckillActivity.getActivity_id());
                        skuPriceText.setText(seckillActivity.getActivity_price()==null?this.getResources().getString(R.string.product_no_price):seckillActivity.getActivity_price().toString());
                    }else {
                        // An inactive seckill uses the sold-out, presale or default-booking label.
                        // The default here is the literal text, not buttonText.
                        skuOrderText.setText(sku.isSalable()?(1==sku.getIs_need_reserve()?"预售":"立即预订"):"已售罄");
                        skuPriceText.setTag(null);

                        if(priceListResult!=null){
                            skuPriceText.setText(priceListResult.getSale_price() == null ? context.getResources().getString(R.string.product_no_price) : priceListResult.getSale_price().toString());
                        }else {
                            if (sku.getSale_price() != null) {
                                skuPriceText.setText(sku.getSale_price().toString());
                            } else {
                                skuPriceText.setText(context.getResources().getString(R.string.product_no_price));
                            }
                        }
                    }
                }

                skuCountPeopleText.setText("/" + (sku.getUsable_adult_count() + sku.getUsable_child_count()) + "人");

                if(null!=groupActivity) {
                    if(1==groupActivity.getDo_activity()){
                        tourPriceText.setTag(groupActivity.getActivity_id());
                        tourOrderText.setText((groupActivity.getSetup_group_number() == null ? "--" : groupActivity.getSetup_group_number().intValue()) + "组团");
                        tourPriceText.setText(groupActivity.getActivity_price()==null?this.getResources().getString(R.string.product_no_price):groupActivity.getActivity_price().toString());
                    }else {
                        tourPriceText.setTag(null);
                        tourOrderText.setText("");
                        if(priceListResult!=null){
                            tourPriceText.setText(priceListResult.getSale_price() == null ? context.getResources().getString(R.string.product_no_price) : priceListResult.getSale_price().toString());
                        }else {
                            if (sku.getSale_price() != null) {
                                tourPriceText.setText(sku.getSale_price().toString());
                            } else {
                                tourPriceText.setText(context.getResources().getString(R.string.product_no_price));
                            }
                        }
                    }

                }

                tourCountPeopleText.setText("/" + (sku.getUsable_adult_count() + sku.getUsable_child_count()) + "人");
            }
        }
    }

    /**
     * Single-button layout: the sku group shows only a left-aligned price, and the single button
     * is the action. It is called only from updateSkuInfo after the null check, so sku is non-null
     * here.
     */
    private void updateSingleOrderInfo(PriceListResult priceListResult) {
        timeDownView.setVisibility(View.GONE);
        skuOrderLayout.setVisibility(View.VISIBLE);
        skuOrderPriceLayout.setVisibility(View.VISIBLE);
        skuOrderText.setVisibility(View.GONE);
        tourOrderLayout.setVisibility(View.GONE);
        singleOrderLayout.setVisibility(View.VISIBLE);

        // By default a single-button click goes to onClick, which sends "". Two reservation
        // branches below replace this with skuClickListener.
        singleOrderLayout.setOnClickListener(this);
        tourOrderLayout.setOnClickListener(null);

        skuOrderLayout.setOnClickListener(null);

        skuOrderLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        skuOrderLayout.setPadding(basePadding,0,0,0);

        if(priceListResult != null){
            skuPriceText.setText(priceListResult.getSale_price() == null ? context.getResources().getString(R.string.product_no_price) : priceListResult.getSale_price().toString());
        }else {
            // A null sku price, or one whose intValue is 0 (such as 0 or 0.5), shows the no-price
            // string. The priceListResult path prints a zero price as is.
            if (sku.getSale_price() != null && sku.getSale_price().intValue() != 0) {
                skuPriceText.setText(sku.getSale_price().toString());
            } else {
                skuPriceText.setText(context.getResources().getString(R.string.product_no_price));
            }

        }

        // A per-unit suffix replaces the headcount in this layout.
        skuCountPeopleText.setText("/份");

        if(vipMode){
            updateSkuOrderButton(sku.isSalable(), orangeColor, grayColor);
            updateSingleOrderButton(sku.isSalable(), orangeColor, grayColor);

            singleOrderText.setText(sku.isSalable()?"我要预约":"已售罄");
            needReserveText.setVisibility(View.GONE);
        }else if(1==sku.getIs_need_reserve()){
            Date saleStartTime = sku.getSale_start_time();
            Date saleEndTime = sku.getSale_end_time();
            Date reserveStartTime = sku.getReserve_start_date();
            Date reserveEndTime = sku.getReserve_end_date();

            Date currentTime = new Date();

            if(
                    (
                            saleEndTime!=null && saleStartTime!=null &&
                            !currentTime.before(saleStartTime) &&
                            !currentTime.after(saleEndTime)
                    )
                    &&
                    (
                            reserveStartTime != null && reserveEndTime != null &&
                            !currentTime.before(reserveStartTime) &&
                            !currentTime.after(reserveEndTime)
                    )
            ){
                // Both windows open: the sku button gets the presale label and a click path
                // through onClick that sends "", since its price tag was cleared. The single
                // button is always enabled in green and opens the booking screen through
                // skuClickListener rather than the callback.
                updateSkuOrderButton(sku.isSalable(), orangeColor, grayColor);
                updateSingleOrderButton(true, getResources().getColor(R.color.green), grayColor);

                skuOrderLayout.setOnClickListener(this);
                skuOrderText.setVisibility(View.VISIBLE);

                skuOrderLayout.setGravity(Gravity.CENTER);
                skuOrderLayout.setPadding(0, 0, 0, 0);
                skuOrderText.setText(sku.isSalable() ? "预售" : "已售罄");

                singleOrderText.setText("预约出行");
                needReserveText.setText("（你已购买该产品）");
                needReserveText.setVisibility(View.VISIBLE);

                singleOrderLayout.setOnClickListener(skuClickListener);

            }else if(
                    (
                            saleEndTime != null && saleStartTime != null &&
                            !currentTime.before(saleStartTime) &&
                            !currentTime.after(saleEndTime)
                    )
            ){
                // Only the sale window open: both buttons follow isSalable in orange. The sku
                // button keeps the null listener set above, so only the single button reacts,
                // notifying the callback with "".
                updateSkuOrderButton(sku.isSalable(), orangeColor, grayColor);
                updateSingleOrderButton(sku.isSalable(), orangeColor, grayColor);

                singleOrderText.setText(sku.isSalable() ? "预售" : "已售罄");
                needReserveText.setText("（先购买，再出行）");
                needReserveText.setVisibility(View.VISIBLE);

            }else if(
                    (
                            reserveStartTime != null && reserveEndTime != null &&
                            !currentTime.before(reserveStartTime) &&
                            !currentTime.after(reserveEndTime)
                    )
            ){
                // Only the reserve window open: both buttons are enabled in green. The sku label
                // and price use INVISIBLE so they keep their space, and the sku button keeps a
                // null listener, so only the single button reacts, through skuClickListener.
                updateSkuOrderButton(true, getResources().getColor(R.color.green), grayColor);
                updateSingleOrderButton(true, getResources().getColor(R.color.green), grayColor);

                singleOrderText.setText("预约出行");
                needReserveText.setText("（你已购买该产品）");
                needReserveText.setVisibility(View.VISIBLE);

                skuOrderText.setVisibility(View.INVISIBLE);
                skuOrderPriceLayout.setVisibility(View.INVISIBLE);

                singleOrderLayout.setOnClickListener(skuClickListener);
            }else {
                // Neither window open: both buttons are disabled and the single button shows the
                // sold-out label.
                updateSkuOrderButton(false, orangeColor, grayColor);
                updateSingleOrderButton(false, orangeColor, grayColor);

                singleOrderText.setText("已售罄");
                needReserveText.setText("（先购买，再出行）");
                needReserveText.setVisibility(View.VISIBLE);
            }
        }else{

            // Plain mode: the single button shows buttonText when salable and the sold-out label
            // otherwise.
            updateSkuOrderButton(sku.isSalable(), orangeColor, grayColor);
            updateSingleOrderButton(sku.isSalable(), orangeColor, grayColor);

            singleOrderText.setText(sku.isSalable() ? buttonText : "已售罄");
            needReserveText.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by view id. The three order cases pass through only when the pressed view's tag
     * is "1", and only to a non-null callback.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fl_service:
                // Places the popup above the service button. With xy[1] at 1800 and a popup height
                // of 300, the popup top sits at 1500 window pixels.
                int[] xy = new int[2];
                view.getLocationInWindow(xy);

                QQAndPhoneServicePopupWindow popupWindow = new QQAndPhoneServicePopupWindow(this.context);
                int height = popupWindow.getHeight();

                popupWindow.showAtLocation(view, Gravity.TOP, xy[0], xy[1] - height);
                break;
            case R.id.ll_sku_single_order:
                // The single button carries no activity, so the callback always gets "".
                if("1".equals(view.getTag())) {
                    if (null != clickListener) {
                        clickListener.onClick("");
                    }
                }
                break;
            case R.id.ll_sku_order:
                // The activity id is read from the sku price tag; a null tag becomes "".
                String skuPriceActivityId = skuPriceText.getTag()!=null?skuPriceText.getTag().toString():"";

                if("1".equals(view.getTag())) {
                    if (null != clickListener) {
                        clickListener.onClick(skuPriceActivityId);
                    }
                }
                break;
            case R.id.ll_sku_tour_order:
                // Same rule using tourPriceText's tag. In the group-only layout with an active
                // group, this sends the group activity id.
                String activityId = tourPriceText.getTag()!=null?tourPriceText.getTag().toString():"";

                if("1".equals(view.getTag())) {
                    if (null != clickListener) {
                        clickListener.onClick(activityId);
                    }
                }
                break;
        }
    }

    /**
     * Callback that receives the activity id of the pressed order button, or "" when no activity
     * applies.
     */
    public interface OnClickListener{
        void onClick(String id);
    }

    /**
     * Overloads View.setOnClickListener by parameter type and only stores the callback; it
     * registers nothing on this view itself.
     */
    public void setOnClickListener(ProductOrderBottomView.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    // Opens the booking screen for the current sku when the button is enabled
    private View.OnClickListener skuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Needs the pressed view's tag to be "1", the same gate onClick applies, so a disabled
            // button opens nothing.
            if(null!=sku && "1".equals(view.getTag())) {
                Intent intent = new Intent(ProductOrderBottomView.this.getContext(), ProductBookingOrderActivity.class);
                // The booking screen receives only the sku id under the key sku_id; neither prices
                // nor activity ids are passed.
                intent.putExtra("sku_id", sku.getId());
                ProductOrderBottomView.this.getContext().startActivity(intent);
            }
        }
    };
}
