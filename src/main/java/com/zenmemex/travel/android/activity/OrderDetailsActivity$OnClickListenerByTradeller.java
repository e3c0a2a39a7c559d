package com.zenmemex.travel.android.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

class OrderDetailsActivity$OnClickListenerByTradeller implements
		View.OnClickListener {
	final OrderDetailsActivity activity;
	private LinearLayout detailLayout;
	private TextView titleView;

	public OrderDetailsActivity$OnClickListenerByTradeller(
			OrderDetailsActivity activity,
			LinearLayout detailLayout, TextView titleView) {
		this.activity = activity;
		this.detailLayout = detailLayout;
		this.titleView = titleView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tourist_info:
			if (detailLayout.getVisibility() == View.VISIBLE) {
				detailLayout.setVisibility(View.GONE);
				titleView.setCompoundDrawables(null, null,
						activity.drawableCollapsed, null);
			} else {
				detailLayout.setVisibility(View.VISIBLE);
				titleView.setCompoundDrawables(null, null,
						activity.drawableExpanded, null);
			}
			break;
		default:
			break;
		}
	}

}
