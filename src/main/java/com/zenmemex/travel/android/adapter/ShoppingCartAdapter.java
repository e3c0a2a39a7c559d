/*
 * Binds cart entries (ShoppingMode) to two row layouts: hotel entries get start and end dates with
 * a night count, and every other base type gets a single-date ticket row. The rows never change
 * the cart list themselves. Each tap or quantity change is posted to the supplied Handler as a
 * Message whose what code names the action: 0 delete, 1 check box, 2 quantity, 3 ticket date, 4
 * hotel start date, 5 hotel end date. getViewTypeCount and getItemViewType make the list view
 * recycle a row only into a row of the same layout, which keeps the holder casts in getView valid.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.ShoppingCartActivity.ShoppingMode;
import com.zenmemex.travel.android.common.AddAndSubView;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.TravelItinerary;

import java.util.List;

/**
 * 购物车 Adapter
 */
public class ShoppingCartAdapter extends ImageLoaderBaseAdapter {

    /**
     * Used to inflate rows and read the add and minus icon strings.
     */
    private Context context;
    /**
     * Read by position on every call; the adapter keeps the caller's list rather than a copy.
     */
    private List<ShoppingMode> shoppingItems;
    /**
     * Receives every row action. sendMessage queues the message, so the handler runs it on its own
     * looper after the tap returns.
     */
    private Handler handler;

    public ShoppingCartAdapter(Context context, List<ShoppingMode> shoppingItems, Handler handler) {
        this.context = context;
        this.shoppingItems = shoppingItems;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return shoppingItems.size();
    }

    @Override
    public Object getItem(int i) {
        return shoppingItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The count must cover every value getItemViewType returns (0 and 1), or the list view could
     * pass a convertView of the other layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A hotel base type gives 0 and any other gives 1. The item, its sku and the base type are all
     * dereferenced here for every row.
     */
    @Override
    public int getItemViewType(int position) {
        if (shoppingItems.get(position).getItem().getSku().getBase_type().equals("hotel")) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // The type selects both the layout and the holder class, and because recycled views only
        // come back for the same type, the tag cast matches.
        int type = getItemViewType(position);
        if (type == 0) {
            final HotelViewHolder holder;
            // A fresh hotel row is inflated once with all its children cached; a recycled row
            // reuses its tagged holder.
            if (convertView == null) {
                holder = new HotelViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_customization_shopping_cart_hotel, null);
                holder.productName = (TextView) convertView.findViewById(R.id.tv_product_name);
                holder.deleteView = (MyTextView) convertView.findViewById(R.id.mtv_del);
                holder.productPrice = (TextView) convertView.findViewById(R.id.tv_product_price);
                holder.checkBox = (MyCheckBox) convertView.findViewById(R.id.my_checkbox);
                holder.amountView = (AddAndSubView) convertView.findViewById(R.id.aas_amount);
                holder.typeLayout = (LinearLayout) convertView.findViewById(R.id.ll_type);
                holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
                holder.typeLine = convertView.findViewById(R.id.line_type);
                holder.startDateLayout = (LinearLayout) convertView.findViewById(R.id.sc_ll_date_start);
                holder.endDateLayout = (LinearLayout) convertView.findViewById(R.id.sc_ll_date_end);
                holder.dateTitle = (TextView) convertView.findViewById(R.id.sc_tv_date_title);
                holder.startDate = (TextView) convertView.findViewById(R.id.sc_tv_date_start);
                holder.startWeek = (TextView) convertView.findViewById(R.id.sc_tv_week_start);
                holder.endDate = (TextView) convertView.findViewById(R.id.sc_tv_date_end);
                holder.endWeek = (TextView) convertView.findViewById(R.id.sc_tv_week_end);
                holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                holder.nightCount = (TextView) convertView.findViewById(R.id.tv_hotel_night_count);
                convertView.setTag(holder);
            } else {
                holder = (HotelViewHolder) convertView.getTag();
            }
            final ShoppingMode mode = shoppingItems.get(position);
            TravelItinerary.Sku sku = mode.getItem().getSku();
            // Name, price and night count are cleared first, so a missing or unsalable sku leaves
            // them blank instead of showing the recycled row's values.
            holder.productName.setText("");
            holder.productPrice.setText("");
            holder.nightCount.setText("");
            if (sku != null) {
                if (sku.getSalable()) {
                    holder.productName.setText(sku.getProduct_name());
                    holder.productPrice.setText(mode.getPrice() + "");
                    // A night count of 2, for example, shows as 共2晚.
                    holder.nightCount.setText("共" + mode.getNightCount() + "晚");
                }
            }
            // Dates and weekdays come from the mode as ready-made strings.
            holder.startDate.setText(mode.getTour_date());
            holder.startWeek.setText(mode.getTour_week());
            holder.endWeek.setText(mode.getWeek_end());
            holder.endDate.setText(mode.getDate_end());
            imageLoader.displayImage(CommonUtils.withHttpPrefix(mode.getLogo_rsurl()), holder.logo, options);
            // The start date sends code 4 with the sku id in obj and the position in arg1. The sku
            // is read at tap time from the mode bound to this row.
            holder.startDateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = mode.getItem().getSku().getId();
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }

            });
            // The end date sends code 5 with the same payload as the start date.
            holder.endDateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = mode.getItem().getSku().getId();
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }

            });
            // Delete sends code 0 with the position boxed in obj, whereas the date codes put the
            // position in arg1.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = position;
                    handler.sendMessage(msg);
                }

            });
            // The quantity control is set up again on each bind. It shows the mode's buy count and
            // gets a new callback tied to this row's position, replacing the one from the recycled
            // row.
            holder.amountView.setButtonText(context.getResources().getString(R.string.ico_add),
                    context.getResources().getString(R.string.ico_minus));
            holder.amountView.setButtonTextColor(R.color.content_text, R.color.content_input_hint);
            holder.amountView.setButtonSize(16.0F);
            holder.amountView.setNum(mode.getBuyCount());
            holder.amountView.setButtonClickInterface(new AmountChangeListener(position));
            // The checked state comes from the mode, so a recycled row shows this entry's
            // selection. A tap sends code 1 with the position in obj.
            if (mode.isSelect()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = position;
                    handler.sendMessage(msg);
                }
            });
            // The type header shows only when the mode flags it. Hotel rows hide its divider line
            // and show the 酒店 label.
            if (mode.isShowType()) {
                holder.typeLayout.setVisibility(View.VISIBLE);
                holder.typeLine.setVisibility(View.GONE);
                holder.typeText.setText("酒店");
            } else {
                holder.typeLayout.setVisibility(View.GONE);
            }
        } else {
            // Ticket rows follow the same steps as hotel rows, but with one date and no night
            // count.
            final TicketViewHolder holder;
            if (convertView == null) {
                holder = new TicketViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_customization_shopping_cart, null);
                holder.productName = (TextView) convertView.findViewById(R.id.tv_product_name);
                holder.deleteView = (MyTextView) convertView.findViewById(R.id.mtv_del);
                holder.productPrice = (TextView) convertView.findViewById(R.id.tv_product_price);
                holder.checkBox = (MyCheckBox) convertView.findViewById(R.id.my_checkbox);
                holder.amountView = (AddAndSubView) convertView.findViewById(R.id.aas_amount);
                holder.typeLayout = (LinearLayout) convertView.findViewById(R.id.ll_type);
                holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
                holder.typeLine = convertView.findViewById(R.id.line_type);
                holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.sc_ll_date);
                holder.dateTitle = (TextView) convertView.findViewById(R.id.sc_tv_date_title);
                holder.tourDate = (TextView) convertView.findViewById(R.id.sc_tv_date);
                holder.tourWeek = (TextView) convertView.findViewById(R.id.sc_tv_week);
                holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                convertView.setTag(holder);
            } else {
                holder = (TicketViewHolder) convertView.getTag();
            }
            final ShoppingMode mode = shoppingItems.get(position);
            TravelItinerary.Sku sku = mode.getItem().getSku();
            holder.productName.setText("");
            holder.productPrice.setText("");
            // A missing or unsalable sku leaves name and price blank, since both were cleared just
            // above.
            if (sku != null) {
                if (sku.getSalable()) {
                    holder.productName.setText(sku.getProduct_name());
                    holder.productPrice.setText(mode.getPrice() + "");
                }
            }
            holder.tourDate.setText(mode.getTour_date());
            holder.tourWeek.setText(mode.getTour_week());
            imageLoader.displayImage(CommonUtils.withHttpPrefix(mode.getLogo_rsurl()), holder.logo, options);
            // The date sends code 3 with the sku id in obj and the position in arg1.
            holder.dateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = mode.getItem().getSku().getId();
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }

            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = position;
                    handler.sendMessage(msg);
                }

            });
            holder.amountView.setButtonText(context.getResources().getString(R.string.ico_add),
                    context.getResources().getString(R.string.ico_minus));
            holder.amountView.setButtonTextColor(R.color.content_text, R.color.content_input_hint);
            holder.amountView.setButtonSize(16.0F);
            // The quantity control is rebound for this position exactly as in the hotel branch.
            holder.amountView.setNum(mode.getBuyCount());
            holder.amountView.setButtonClickInterface(new AmountChangeListener(position));
            if (mode.isSelect()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = position;
                    handler.sendMessage(msg);
                }
            });
            // Ticket rows show the divider line along with the 门票 label, unlike hotel rows.
            if (mode.isShowType()) {
                holder.typeLayout.setVisibility(View.VISIBLE);
                holder.typeLine.setVisibility(View.VISIBLE);
                holder.typeText.setText("门票");
            } else {
                holder.typeLayout.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Ties a quantity change to the row position captured at bind time. Each change sends code 2
     * with the position in obj and the new amount in arg1.
     */
    class AmountChangeListener implements AddAndSubView.ButtonClickCallback {
        int position;

        public AmountChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onNumClick(int amout, boolean isSelect) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = position;
            msg.arg1 = amout;
            handler.sendMessage(msg);
        }
    }

    /**
     * Cached child views of a ticket row, stored as its tag.
     */
    class TicketViewHolder {
        LinearLayout typeLayout;
        View typeLine;
        TextView typeText;
        TextView productName;
        MyTextView deleteView;
        TextView productPrice;
        MyCheckBox checkBox;
        AddAndSubView amountView;
        TextView dateTitle;
        LinearLayout dateLayout;
        TextView tourDate;
        TextView tourWeek;
        ImageView logo;
    }

    /**
     * Cached child views of a hotel row: the ticket row's fields plus a start and end date pair
     * and the night count.
     */
    class HotelViewHolder {
        LinearLayout typeLayout;
        View typeLine;
        TextView typeText;
        TextView productName;
        MyTextView deleteView;
        TextView productPrice;
        MyCheckBox checkBox;
        AddAndSubView amountView;
        TextView dateTitle;
        LinearLayout startDateLayout;
        TextView startDate;
        TextView startWeek;
        LinearLayout endDateLayout;
        TextView endDate;
        TextView endWeek;
        ImageView logo;
        TextView nightCount;
    }
}
