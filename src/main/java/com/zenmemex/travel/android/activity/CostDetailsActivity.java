/*
 * Shows the price breakdown of an order passed in the "orderResult" Intent extra: the total paid,
 * an optional discount row, and one inflated row per cost item. Without that extra, only a toast
 * is shown and the layout stays as inflated.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.OrderGetResult;

import java.util.List;

/**
 * 费用明细
 */
public class CostDetailsActivity extends DetailActivity {
    OrderGetResult orderResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_details);

        showCostDetails();
    }
    /**
     * 显示费用明细
     */
    private void showCostDetails() {

        this.setTitle("费用明细");
       orderResult = (OrderGetResult)getIntent().getSerializableExtra("orderResult");
        if(orderResult == null) {
            ToastUtils.showToast(context, "暂无数据！");
            return;
        }
        //费用
        TextView priceView = (TextView)findViewById(R.id.tv_total_price);
        // A null pay price shows as an empty string.
        priceView.setText(orderResult.getPay_price() == null ? "":orderResult.getPay_price().toString());
        //优币抵扣
        TextView coinView = (TextView)findViewById(R.id.tv_discount_coin);
        // The discount row is hidden when the value is missing or its intValue() is 0, so only the
        // integer part decides visibility.
        if(orderResult.getDiscount_price() == null || orderResult.getDiscount_price().intValue() == 0) {
            findViewById(R.id.ll_discount_coin).setVisibility(View.GONE);
        }else {
            coinView.setText(orderResult.getDiscount_price().toString());
        }
        //费用明细列表
        List<OrderGetResult.CostDetail> costLists = orderResult.getCosts();
        // A null or empty cost list leaves the cost container as it was inflated.
        if(costLists != null && costLists.size() > 0) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.ll_cost_details);
            // Clears whatever the container already holds, so only this order's items appear.
            layout.removeAllViews();
            OrderGetResult.CostDetail detail;
            View container;
            TextView costNameView;
            TextView costTypeLabelView;
            TextView costCountView;
            TextView costPriceView;

            for (int i = 0 ;i < costLists.size() ;i++) {
                detail = costLists.get(i);
                container = LayoutInflater.from(context).inflate(R.layout.item_upgrade, null);
                costNameView = (TextView)container.findViewById(R.id.tv_cost_name);
                costTypeLabelView = (TextView)container.findViewById(R.id.tv_cost_type_label);
                costCountView= (TextView)container.findViewById(R.id.tv_cost_count);
                costPriceView = (TextView)container.findViewById(R.id.tv_cost_price);
                // Only the first row hides its spacer, so gaps appear between rows but not above
                // the first.
                if(i == 0) {
                    container.findViewById(R.id.view_space).setVisibility(View.GONE);
                }
                costNameView.setText(detail.getCost_name());
                costTypeLabelView.setText(detail.getCost_type_label());
                // A count of 2 is shown as "x2人"; a null count or price leaves that field empty.
                costCountView.setText(detail.getCost_count() == null ? "" : "x" + detail.getCost_count() + "人");
                costPriceView.setText(detail.getCost_price() == null ? "" : detail.getCost_price().toString());
                layout.addView(container);
            }
        }
    }
}
