/*
 * Lets the user pick one coupon, or none, from a list passed in by the caller. onCreate builds
 * coupons with a null first row meaning no coupon and records the preselected coupon's id. The
 * click listener returns the tapped row. CouponAdapter draws each row from the same list and ticks
 * the one matching selectedId.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.RowAdapter;
import com.zenmemex.travel.android.vo.OrderPriceResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择优惠券：列出订单页送来的可用优惠券(extra "coupon_list")，已选的(extra "select_coupon_list")打勾。
 * 点一张券或“不使用优惠券”，以 RESULT_OK 返回 extra "select_coupon"(ArrayList，选中的券或空表)，
 * 订单页随后重新询价。
 */
public class SelectCouponActivity extends DetailActivity {
    /** 第 0 行(null)是“不使用优惠券”, 其后是可用的券 */
    private List<OrderPriceResult.Coupon> coupons = new ArrayList<>();
    /**
     * -1 means nothing was preselected, which ticks the no-coupon row.
     */
    private long selectedId = -1;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_coupon);
        setTitle("选择优惠券");
        List<OrderPriceResult.Coupon> list = (List<OrderPriceResult.Coupon>) getIntent().getSerializableExtra("coupon_list");
        // The null placeholder shifts every coupon down one place. Position 0 is "no coupon", and
        // position 2 is the second coupon passed in.
        coupons.add(null);
        if (list != null) {
            coupons.addAll(list);
        }
        List<OrderPriceResult.Coupon> selected = (List<OrderPriceResult.Coupon>) getIntent().getSerializableExtra("select_coupon_list");
        if (selected != null && selected.size() > 0) {
            // Only the first preselected coupon is used, since this screen picks a single one.
            selectedId = selected.get(0).getId();
        }

        // A size of 1 means only the placeholder is present, so the empty notice shows while the
        // no-coupon row stays listed.
        findViewById(R.id.tv_empty).setVisibility(coupons.size() == 1 ? View.VISIBLE : View.GONE);
        ListView listView = (ListView) findViewById(R.id.lv_coupon);
        listView.setAdapter(new CouponAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<OrderPriceResult.Coupon> result = new ArrayList<>();
                // Row 0 returns an empty list rather than null.
                if (position > 0) {
                    result.add(coupons.get(position));
                }
                Intent data = new Intent();
                data.putExtra("select_coupon", result);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Rows come straight from coupons, so adapter positions match the positions the click listener
     * reads.
     */
    class CouponAdapter extends RowAdapter<OrderPriceResult.Coupon> {

        CouponAdapter() {
            super(SelectCouponActivity.this, coupons, R.layout.item_select_coupon);
        }

        @Override
        protected void bind(View row, OrderPriceResult.Coupon coupon, int position) {
            TextView amountView = (TextView) row.findViewById(R.id.tv_coupon_amount);
            TextView checkView = (TextView) row.findViewById(R.id.tv_coupon_check);
            boolean checked;
            if (coupon == null) {
                amountView.setText("不使用优惠券");
                checked = selectedId == -1;
            } else {
                // A null amount shows as ¥0. toPlainString avoids exponent form; for example, a
                // value of 1E+1 prints as 10.
                amountView.setText("¥" + (coupon.getAmount() == null ? "0" : coupon.getAmount().toPlainString()) + " 优惠券");
                // The selected coupon is matched by id, not by object identity.
                checked = coupon.getId() == selectedId;
            }
            checkView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
