/*
 * Fills each member-order row from a TradeResult: the order number, state label, product name,
 * creation time, total and logo. No ViewHolder is kept, so bind looks up the row's views again on
 * every call. A null field leaves its text empty.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.TradeResult;

import java.util.List;

/**
 * 会员订单(MemberOrderActivity)一个页签的订单列表: 订单号、状态、产品图片和名称、下单时间、合计。
 */
public class TradeListAdapter extends RowAdapter<TradeResult> {

    public TradeListAdapter(Context context, List<TradeResult> trades) {
        super(context, trades, R.layout.item_member_order);
    }

    @Override
    protected void bind(View row, TradeResult trade, int position) {
        // The views are found anew on each bind because there is no onRowCreated holder; this
        // costs one lookup per view per bind.
        TextView orderNo = (TextView) row.findViewById(R.id.tv_order_no);
        TextView state = (TextView) row.findViewById(R.id.tv_order_state);
        ImageView logo = (ImageView) row.findViewById(R.id.iv_order_logo);
        TextView productName = (TextView) row.findViewById(R.id.tv_order_product_name);
        TextView time = (TextView) row.findViewById(R.id.tv_order_time);
        TextView price = (TextView) row.findViewById(R.id.tv_order_price);
        orderNo.setText("订单号：" + (trade.getOrder_no() != null ? trade.getOrder_no() : ""));
        state.setText(trade.getState_label() != null ? trade.getState_label() : "");
        productName.setText(trade.getProduct_name() != null ? trade.getProduct_name() : "");
        // When the creation time is null, the prefix is dropped as well and the line is blank.
        // Otherwise the time is formatted with the pattern yyyy-MM-dd HH:mm.
        time.setText(trade.getCreate_time() != null
                ? "下单时间：" + CommonUtils.formatDate(trade.getCreate_time(), "yyyy-MM-dd HH:mm") : "");
        // The total is appended through string concatenation rather than toPlainString, so it
        // shows in the value's own string form.
        price.setText(trade.getTotal_price() != null ? "合计：¥" + trade.getTotal_price() : "");
        if (TextUtils.isEmpty(trade.getLogo_rsurl())) {
            // The row may be recycled while a load for an earlier trade's logo is still running.
            // Cancelling that load keeps it from finishing later and covering the placeholder.
            ImageLoader.getInstance().cancelDisplayTask(logo);
            logo.setImageResource(R.drawable.none_img);
        } else {
            ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(trade.getLogo_rsurl()), logo);
        }
    }
}
