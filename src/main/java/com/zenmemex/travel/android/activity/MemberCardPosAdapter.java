/*
 * Binds each PosResult to a row of the old POS order layout with supplier, amount, time and
 * discount, blanking any field whose value is null so reused rows carry no stale text.
 */
package com.zenmemex.travel.android.activity;

import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.RowAdapter;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.PosResult;

import java.util.List;

/**
 * 会员卡记录(MemberCardActivity): 每笔会员卡消费一行, 商户、时间、金额和优惠。
 */
class MemberCardPosAdapter extends RowAdapter<PosResult> {

    MemberCardPosAdapter(MemberCardActivity activity, List<PosResult> orders) {
        super(activity, orders, R.layout.item_old_pos_order);
    }

    @Override
    protected void bind(View row, PosResult order, int position) {
        TextView supplierView = (TextView) row.findViewById(R.id.old_pos_supplier);
        TextView amountView = (TextView) row.findViewById(R.id.old_pos_amount);
        TextView timeView = (TextView) row.findViewById(R.id.old_pos_time);
        TextView discountView = (TextView) row.findViewById(R.id.old_pos_discount);
        supplierView.setText(order.getSupplier_name() == null ? "" : order.getSupplier_name());
        // toPlainString keeps a value such as 1.5E+1 as ¥15 rather than exponent form.
        amountView.setText(order.getAmount() == null ? "" : "¥" + order.getAmount().toPlainString());
        // The time is formatted only when present; formatDateTime is never handed null here.
        timeView.setText(order.getPos_time() == null ? "" : CommonUtils.formatDateTime(order.getPos_time()));
        // The discount reads as the 优惠 label followed by ¥ and the amount, for example 优惠 ¥5.00
        // for 5.00.
        discountView.setText(order.getDiscount_amount() == null ? ""
                : "优惠 ¥" + order.getDiscount_amount().toPlainString());
    }
}
