package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.view.View;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.OrderResultVo;

class OrderDetailsActivity$OnClickListenerDetail implements View.OnClickListener {
	final OrderDetailsActivity activity;
	OrderResultVo order;

	public OrderDetailsActivity$OnClickListenerDetail(OrderDetailsActivity activity, OrderResultVo order) {
		this.activity = activity;
		this.order = order;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dailydetails:
			Intent intent = new Intent();
			intent.setClass(activity.context, CostDetailsActivity.class);
			intent.putExtra("order", order);
			intent.putExtra("payPrice", activity.payPrice.toString());
			activity.startActivity(intent);
			break;
		default:
			break;
		}
	}

}
