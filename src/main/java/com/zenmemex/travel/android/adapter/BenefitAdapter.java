/*
 * Binds a list of BenefitResponse records to list rows, one row per record, and reuses inflated
 * rows through a holder kept as the view's tag. getView fills the text fields from the record and
 * formats its millisecond timestamps as dates. It loads the logo through the image loader and
 * options inherited from ImageLoaderBaseAdapter. It then picks the visible action buttons from the
 * record's state label. Button taps go to an optional BenefitActionListener set through
 * setListener; while none is set, taps do nothing.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.BenefitResponse;

import java.util.Date;
import java.util.List;

/**
 *
 * 权益卡 Adapter
 *
 */
public class BenefitAdapter extends ImageLoaderBaseAdapter {

    /**
     * Used to inflate rows and to resolve colours and strings.
     */
    private Context context;
    /**
     * The caller's list is kept as given, not copied, and every call reads it by position.
     */
    private List<BenefitResponse> benefits;

    private ForegroundColorSpan redSpan;

    /**
     * Null until setListener is called; each click handler checks it at tap time.
     */
    private BenefitActionListener listener;

    /**
     * Works even after rows are bound, because the click handlers read this field when tapped
     * rather than capturing it at bind time.
     */
    public void setListener(BenefitActionListener listener) {
        this.listener = listener;
    }

    /**
     * Initialises the shared ImageLoader singleton with a default configuration, so displayImage
     * in getView has a configured loader.
     */
    public BenefitAdapter(List<BenefitResponse> benefits, Context context) {
        this.context = context;
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        this.benefits = benefits;
        redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.red));
    }

    @Override
    public int getCount() {
        return benefits.size();
    }

    @Override
    public Object getItem(int i) {
        return benefits.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when records are inserted or removed.
        return i;
    }

    /**
     * Builds a fresh row or refreshes a recycled one, then rebinds every field and listener, so
     * nothing from the row's previous record stays behind.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final BenefitViewHolder holder;
        // Only a fresh row is inflated and has its children looked up; a recycled row gets the
        // same holder back from its tag and skips findViewById.
        if (convertView == null) {
            holder = new BenefitViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_benefit, null);
            holder.serialNo = (TextView) convertView.findViewById(R.id.tv_benefit_no);
            holder.createTime = (TextView) convertView.findViewById(R.id.tv_benefit_create_time);
            holder.logo = (ImageView) convertView.findViewById(R.id.iv_benefit_logo);
            holder.benefitName = (TextView) convertView.findViewById(R.id.tv_benefit_name);
            holder.stateLabel = (TextView) convertView.findViewById(R.id.tv_state);
            holder.salesOccasionName = (TextView) convertView.findViewById(R.id.tv_sales_occasion_name);
            holder.dateTitle = (TextView) convertView.findViewById(R.id.tv_date_title);
            holder.reserveTime = (TextView) convertView.findViewById(R.id.tv_reserve_start_time);
            holder.travelDate = (TextView) convertView.findViewById(R.id.tv_travel_date);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.dashLine = convertView.findViewById(R.id.line_dash);
            holder.cancelButton = (Button) convertView.findViewById(R.id.btn_cancel);
            holder.deleteButton = (Button) convertView.findViewById(R.id.btn_del);
            holder.ticketButton = (Button) convertView.findViewById(R.id.btn_ticket);
            holder.bookingButton = (Button) convertView.findViewById(R.id.btn_booking);
            holder.buyButton = (Button) convertView.findViewById(R.id.btn_buy);
            convertView.setTag(holder);
        } else {
            holder = (BenefitViewHolder) convertView.getTag();
        }

        // Kept final so the click handlers below act on this row's current record.
        final BenefitResponse benefit = benefits.get(position);
        holder.serialNo.setText(benefit.getSerial_no());
        // The create time is read as milliseconds since the epoch and shown as a date only,
        // without the time of day.
        Date createTime = new Date();
        createTime.setTime(benefit.getCreate_time());
        holder.createTime.setText(CommonUtils.formatDate(createTime, "yyyy-MM-dd"));
        // With no logo url, any load still pending for this recycled ImageView is cancelled, so an
        // image from an earlier record cannot arrive late and replace the placeholder.
        if (StringUtils.isEmpty(benefit.getLogo_rsurl())) {
            imageLoader.cancelDisplayTask(holder.logo);
            holder.logo.setImageResource(R.drawable.none_img);
        } else {
            // The shared options show the none_img placeholder while loading and on failure.
            imageLoader.displayImage(CommonUtils.withHttpPrefix(benefit.getLogo_rsurl()), holder.logo, options);
        }
        holder.benefitName.setText(benefit.getProduct_name());
        // equals is called on the state label here and again below, so each record needs a
        // non-null label.
        holder.stateLabel.setText(!benefit.getState_label().equals("") ? benefit.getState_label() : "");
        // 根据销售方式填充销售方式
        int salesOccasion = benefit.getSales_occasion_id();
        String salesOccasionName = benefit.getSales_occasion_name();
        // Only sales occasion ids 1 and 21 show the name. For these ids, a null name hides the
        // text but keeps its space (INVISIBLE); every other id removes the view from the layout
        // (GONE).
        if (salesOccasion == 1 || salesOccasion == 21) {
            if (salesOccasionName != null) {
                holder.salesOccasionName.setVisibility(View.VISIBLE);
                holder.salesOccasionName.setText(salesOccasionName);
            } else {
                holder.salesOccasionName.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.salesOccasionName.setVisibility(View.GONE);
        }

        // Start and end share one date. A start at 09:00 and an end at 17:00 show as the start
        // date followed by (09:00-17:00), and the end's own date is not shown.
        Date reserveStartDateTime = new Date();
        Date reserveEndDateTime = new Date();
        reserveStartDateTime.setTime(benefit.getReserve_start_time());
        reserveEndDateTime.setTime(benefit.getReserve_end_time());
        holder.reserveTime.setText("领票时间：" +
                CommonUtils.formatDate(reserveStartDateTime, "yyyy-MM-dd") + "(" +
                CommonUtils.formatDate(reserveStartDateTime, "HH:mm") + "-" +
                CommonUtils.formatDate(reserveEndDateTime, "HH:mm") + ")"
        );

        Date tourDate = new Date();
        tourDate.setTime(benefit.getTour_date());
        holder.travelDate.setText(CommonUtils.formatDate(tourDate, "yyyy-MM-dd"));
        // Hotel records get the check-in date title and a room count; every other base type, null
        // included, gets the travel date title and a ticket count. For example, a count of 2 shows
        // as 2间 or 2张.
        if ("hotel".equals(benefit.getBase_type())) {
            holder.dateTitle.setText("入住日期：");
            holder.amount.setText(benefit.getBs_product_count() + "间");
        } else {
            holder.dateTitle.setText("出游日期：");
            holder.amount.setText(benefit.getBs_product_count() + "张");
        }
        // 根据状态显示button
        String state = benefit.getState_label().replace(" ", "");
        // Spaces are removed before comparing, so a label with spaces still matches. Every branch
        // sets all six views because a recycled row still carries the visibility of its previous
        // record. The delete button stays hidden in every branch.
        if (state.equals("已受理")) {
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.ticketButton.setVisibility(View.GONE);
            holder.bookingButton.setVisibility(View.GONE);
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.dashLine.setVisibility(View.VISIBLE);
        } else if (state.equals("待领票")) {
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.ticketButton.setVisibility(View.VISIBLE);
            holder.bookingButton.setVisibility(View.GONE);
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.dashLine.setVisibility(View.VISIBLE);
        } else if (state.equals("已过期")) {
            holder.cancelButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.ticketButton.setVisibility(View.GONE);
            holder.bookingButton.setVisibility(View.VISIBLE);
            holder.buyButton.setVisibility(View.GONE);
            holder.dashLine.setVisibility(View.VISIBLE);
        } else if (state.equals("待出游") || state.equals("已出游")) {
            holder.cancelButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.ticketButton.setVisibility(View.GONE);
            holder.bookingButton.setVisibility(View.GONE);
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.dashLine.setVisibility(View.VISIBLE);
        } else if (state.equals("已取消")) {
            holder.cancelButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.ticketButton.setVisibility(View.GONE);
            holder.bookingButton.setVisibility(View.VISIBLE);
            holder.buyButton.setVisibility(View.GONE);
            holder.dashLine.setVisibility(View.VISIBLE);
        } else {
            holder.cancelButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.ticketButton.setVisibility(View.GONE);
            holder.bookingButton.setVisibility(View.GONE);
            holder.buyButton.setVisibility(View.GONE);
            holder.dashLine.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind, so a recycled row never acts on its previous
        // record. Cancel passes the record id and the row position rather than the record.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // 取消
                    listener.onCancelClick(benefit.getId(), position);
                }
            }
        });

        // Booking and ticket taps hand over the whole record.
        holder.bookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBookingClick(benefit);
                }
            }
        });

        holder.ticketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // 领票
                    listener.onTicketClick(benefit);
                }
            }
        });

        // Buy passes only the record's outside purchase link.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // 购买
                    listener.onBuyClick(benefit.getOut_buy_link());
                }
            }
        });

        return convertView;
    }

    /**
     * 产品列表项点击事件入口
     */
    public static abstract class BenefitActionListener {

        /**
         * The position is the index in the backing list when the row was last bound.
         */
        public abstract void onCancelClick(Long couponId, int position);

        public abstract void onBookingClick(BenefitResponse product);

        public abstract void onTicketClick(BenefitResponse product);

        public abstract void onBuyClick(String link);
    }

    /**
     * Cached child views of one row, stored as the row's tag, so rebinding needs no lookups.
     * dashLine is a plain View because only its visibility changes.
     */
    class BenefitViewHolder {
        TextView serialNo;
        TextView createTime;
        ImageView logo;
        TextView benefitName;
        TextView stateLabel;
        TextView salesOccasionName;
        TextView dateTitle;
        TextView travelDate;
        TextView reserveTime;
        TextView amount;
        View dashLine;
        Button cancelButton;
        Button deleteButton;
        Button ticketButton;
        Button bookingButton;
        Button buyButton;
    }
}
