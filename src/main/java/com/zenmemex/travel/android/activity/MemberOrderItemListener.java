/*
 * Opens OrderDetailsActivity for the tapped trade, passing its trade_id and the source screen. It
 * starts for result with request code 100.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zenmemex.travel.android.old_order.OrderDetailsActivity;
import com.zenmemex.travel.android.vo.TradeResult;

/**
 * 会员订单: 点订单打开订单详情(OrderDetailsActivity), 订单在详情里取消后返回时(请求 100)
 * 列表标为已取消。
 */
class MemberOrderItemListener implements AdapterView.OnItemClickListener {

    private final MemberOrderActivity activity;

    MemberOrderItemListener(MemberOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the parent's adapter rather than from tradeLists, so an offset such
        // as a header row still gives the right trade.
        Object item = parent.getItemAtPosition(position);
        // Header or other non-trade rows and trades without an id are ignored.
        if (!(item instanceof TradeResult) || ((TradeResult) item).getTrade_id() == null) {
            return;
        }
        Intent intent = new Intent(activity, OrderDetailsActivity.class);
        intent.putExtra("trade_id", String.valueOf(((TradeResult) item).getTrade_id()));
        intent.putExtra("from", "MemberOrderActivity");
        activity.startActivityForResult(intent, 100);
    }
}
