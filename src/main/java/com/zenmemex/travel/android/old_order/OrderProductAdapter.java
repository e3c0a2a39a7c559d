/*
 * Fills one list row per TradeOldResult with its number, logo, state text, price, red-prefixed
 * name and trip-type label. The constructor initializes the shared ImageLoader and builds the red
 * span once. getView reuses row views through a ViewHolder kept in each view's tag, so child
 * lookups run only when a row is first inflated. Logos load through ImageLoader with the options
 * inherited from ImageLoaderBaseAdapter, and rows without a logo show a local placeholder.
 */
package com.zenmemex.travel.android.old_order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ImageLoaderBaseAdapter;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.StringUtils;

import java.util.List;

public class OrderProductAdapter extends ImageLoaderBaseAdapter {

    private Context context;
    private List<TradeOldResult> trades;

    private ForegroundColorSpan span;
    /**
     * Prefix placed before each trade name and painted red by the span; the span's length follows
     * this string's length.
     */
    private String orderTypeStr = "";

    public OrderProductAdapter(List<TradeOldResult> trades, Context context) {
        this.context = context;
        // The ImageLoader singleton must be initialized before getView calls displayImage or
        // cancelDisplayTask on it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        this.trades = trades;
        span = new ForegroundColorSpan(context.getResources().getColor(R.color.red));
    }

    @Override
    public int getCount() {
        return trades.size();
    }

    @Override
    public Object getItem(int position) {
        return trades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint("UseValueOf")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_order_subitem, null);
            holder.tvTradeNo = (TextView) convertView.findViewById(R.id.tv_trade_no);
            holder.tvTradeType = (TextView) convertView.findViewById(R.id.tv_trade_type);
            holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_trade_logo);
            holder.tvTradeName = (TextView) convertView.findViewById(R.id.tv_trade_name);
            holder.tvMemberState = (TextView) convertView.findViewById(R.id.tv_member_state_str);
            holder.tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_total_price);
            // Storing the holder in the tag lets a recycled view passed back as convertView be
            // rebound without looking up its children again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TradeOldResult trade = trades.get(position);

        if (StringUtils.isEmpty(trade.getTrade_logo())) {
            // A recycled row may still have a pending load for an earlier trade's logo; cancelling
            // it stops that image from replacing the placeholder later.
            ImageLoader.getInstance().cancelDisplayTask(holder.ivLogo);
            holder.ivLogo.setImageResource(R.drawable.none_img);
        } else {
            ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(trade.getTrade_logo()), holder.ivLogo, options);
        }

        holder.tvMemberState.setText(trade.getState_str());
        holder.tvTradeNo.setText(trade.getTrade_no());
        // Pay price wins over total price, and an empty string shows when both are null: pay 80
        // with total 100 shows "80", while a null pay with total 100 shows "100".
        holder.tvTotalPrice.setText(trade.getPay_price() == null ? (trade.getTotal_price() == null ? "" : trade.getTotal_price().toString()) : trade.getPay_price().toString());

        SpannableStringBuilder str;
        str = new SpannableStringBuilder(orderTypeStr.concat(trade.getTrade_name()));
        // The red span covers only the prefix characters; SPAN_EXCLUSIVE_INCLUSIVE lets text
        // inserted at the prefix end also take the color.
        str.setSpan(this.span, 0, orderTypeStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        holder.tvTradeName.setText(str);
        // Types 1 and 2 map to the two labels. Any other value clears the text view.
        switch (trade.getTrade_type()) {
            case 1:
                holder.tvTradeType.setText("自助游");
                break;
            case 2:
                holder.tvTradeType.setText("跟团游");
                break;
            default:
                holder.tvTradeType.setText("");
                break;
        }

        return convertView;
    }

    class ViewHolder {
        TextView tvTradeNo;
        TextView tvTradeType;
        ImageView ivLogo;
        TextView tvTradeName;
        TextView tvMemberState;
        TextView tvTotalPrice;
    }
}
