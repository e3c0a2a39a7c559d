package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.RequestParams;
import com.zenmemex.travel.android.vo.PlaceTradeResult;

class OrderDetailsActivity$OnClickListenerButton implements
		View.OnClickListener {
	final OrderDetailsActivity activity;

	OrderDetailsActivity$OnClickListenerButton(OrderDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.togglebutton_cancel:
			activity.payButton.setEnabled(false);
			activity.cancelResultText = (TextView) activity.findViewById(R.id.cancel_result_text);
			Long trade_id = activity.tradeResult.getTrade_id();
			activity.cancelButton.setText("正在取消...");
			activity.requestParams = new RequestParams();
			activity.requestParams.put("trade_id", Long.toString(trade_id));
			activity.requestParams.put("operate_type", "1");
			ApiClient
					.request(activity.context,
							"http://open.api.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.trade.state.update",
							activity.requestParams, new CancelTradeHandler(
									this, (Activity) activity.context,
									trade_id));
			break;
		case R.id.togglebutton_pay:
			Intent intent = new Intent();
			intent.putExtra("product_name", activity.tradeResult.getTrade_name());
			intent.putExtra("num", activity.tradeResult.getOrder_count());
			if (activity.tradeResult.getPay_price() == null) {
				intent.putExtra("total_price",
						activity.tradeResult.getTotal_price()
								.toString());
			} else {
				intent.putExtra("total_price",
						activity.tradeResult.getPay_price()
								.toString());
			}
			PlaceTradeResult trade = new PlaceTradeResult();
			trade.setTrade_id(activity.tradeResult.getTrade_id());
			intent.putExtra("trade", trade);
			intent.setClass(activity.context, PayForActivity.class);
			activity.startActivity(intent);
			activity.finish();
			break;
		default:
			break;
		}
	}
}
