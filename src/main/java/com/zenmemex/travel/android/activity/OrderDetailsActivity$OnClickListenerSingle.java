package com.zenmemex.travel.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

class OrderDetailsActivity$OnClickListenerSingle implements View.OnClickListener {
	final OrderDetailsActivity activity;
	private TextView altTextView;
	private ImageView arrowView;
	private LinearLayout billLayout;
	private LinearLayout detailLayout;
	private boolean singleMode;
	private TextView titleView;

	public OrderDetailsActivity$OnClickListenerSingle(OrderDetailsActivity activity, LinearLayout detailLayout, ImageView arrowView,
			TextView titleView, LinearLayout billLayout, boolean singleMode, TextView altTextView) {
		super();
		this.singleMode = false;
		this.activity = activity;
		this.detailLayout = detailLayout;
		this.arrowView = arrowView;
		this.titleView = titleView;
		this.billLayout = billLayout;
		this.singleMode = singleMode;
		this.altTextView = altTextView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.infolayout1:
			if (detailLayout.getVisibility() == View.GONE) {
				detailLayout.setVisibility(View.VISIBLE);
				arrowView.setImageResource(R.drawable.arrow_to_down_grey);
			} else {
				detailLayout.setVisibility(View.GONE);
				arrowView.setImageResource(R.drawable.arrow_to_right_gey);
			}
			break;
		case R.id.priceinfo:
			if (singleMode == true) {
				if (billLayout.getVisibility() == View.GONE) {
					billLayout.setVisibility(View.VISIBLE);
					titleView.setCompoundDrawables(null, null, activity.drawableExpanded, null);
				} else {
					billLayout.setVisibility(View.GONE);
					titleView.setCompoundDrawables(null, null, activity.drawableCollapsed, null);
				}
			} else {
				billLayout.setVisibility(View.GONE);
				if (altTextView.getVisibility() == View.GONE) {
					altTextView.setVisibility(View.VISIBLE);
					titleView
							.setCompoundDrawables(null, null, activity.drawableExpanded, null);
				} else {
					altTextView.setVisibility(View.GONE);
					titleView.setCompoundDrawables(null, null, activity.drawableCollapsed, null);
				}
			}
			break;
		default:
			break;
		}
	}

}
