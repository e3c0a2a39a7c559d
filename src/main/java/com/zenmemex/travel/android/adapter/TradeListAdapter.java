package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class TradeListAdapter extends BaseAdapter {

    private final Context context;
    private final List<TradeResult> trades;

    public TradeListAdapter(Context context, List<TradeResult> trades) {
        this.context = context;
        this.trades = trades;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_order, parent, false);
        }
        TradeResult trade = trades.get(position);
        TextView orderNo = (TextView) convertView.findViewById(R.id.tv_order_no);
        TextView state = (TextView) convertView.findViewById(R.id.tv_order_state);
        ImageView logo = (ImageView) convertView.findViewById(R.id.iv_order_logo);
        TextView productName = (TextView) convertView.findViewById(R.id.tv_order_product_name);
        TextView time = (TextView) convertView.findViewById(R.id.tv_order_time);
        TextView price = (TextView) convertView.findViewById(R.id.tv_order_price);
        orderNo.setText("订单号：" + (trade.getOrder_no() != null ? trade.getOrder_no() : ""));
        state.setText(trade.getState_label() != null ? trade.getState_label() : "");
        productName.setText(trade.getProduct_name() != null ? trade.getProduct_name() : "");
        time.setText(trade.getCreate_time() != null
                ? "下单时间：" + CommonUtils.formatDate(trade.getCreate_time(), "yyyy-MM-dd HH:mm") : "");
        price.setText(trade.getTotal_price() != null ? "合计：¥" + trade.getTotal_price() : "");
        if (TextUtils.isEmpty(trade.getLogo_rsurl())) {
            logo.setImageResource(R.drawable.none_img);
        } else {
            ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(trade.getLogo_rsurl()), logo);
        }
        return convertView;
    }
}
