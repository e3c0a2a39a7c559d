package com.zenmemex.travel.android.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.PosResult;

import java.util.List;

/**
 * 会员卡记录(MemberCardActivity): 每笔会员卡消费一行, 商户、时间、金额和优惠。
 */
class MemberCardPosAdapter extends BaseAdapter {

    private final MemberCardActivity activity;
    private final List<PosResult> orders;

    MemberCardPosAdapter(MemberCardActivity activity, List<PosResult> orders) {
        this.activity = activity;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_old_pos_order, parent, false);
        }
        PosResult order = orders.get(position);
        TextView supplierView = (TextView) convertView.findViewById(R.id.old_pos_supplier);
        TextView amountView = (TextView) convertView.findViewById(R.id.old_pos_amount);
        TextView timeView = (TextView) convertView.findViewById(R.id.old_pos_time);
        TextView discountView = (TextView) convertView.findViewById(R.id.old_pos_discount);
        supplierView.setText(order.getSupplier_name() == null ? "" : order.getSupplier_name());
        amountView.setText(order.getAmount() == null ? "" : "¥" + order.getAmount().toPlainString());
        timeView.setText(order.getPos_time() == null ? "" : CommonUtils.formatDateTime(order.getPos_time()));
        discountView.setText(order.getDiscount_amount() == null ? ""
                : "优惠 ¥" + order.getDiscount_amount().toPlainString());
        return convertView;
    }
}
