package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.OrderPriceResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择优惠券：列出订单页送来的可用优惠券(extra "coupon_list")，已选的(extra "select_coupon_list")打勾。
 * 点一张券或“不使用优惠券”，以 RESULT_OK 返回 extra "select_coupon"(ArrayList，选中的券或空表)，
 * 订单页随后重新询价。
 */
public class SelectCouponActivity extends DetailActivity {
    private List<OrderPriceResult.Coupon> coupons = new ArrayList<>();
    private long selectedId = -1;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_coupon);
        setTitle("选择优惠券");
        List<OrderPriceResult.Coupon> list = (List<OrderPriceResult.Coupon>) getIntent().getSerializableExtra("coupon_list");
        if (list != null) {
            coupons.addAll(list);
        }
        List<OrderPriceResult.Coupon> selected = (List<OrderPriceResult.Coupon>) getIntent().getSerializableExtra("select_coupon_list");
        if (selected != null && selected.size() > 0) {
            selectedId = selected.get(0).getId();
        }

        findViewById(R.id.tv_empty).setVisibility(coupons.isEmpty() ? View.VISIBLE : View.GONE);
        ListView listView = (ListView) findViewById(R.id.lv_coupon);
        listView.setAdapter(new CouponAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<OrderPriceResult.Coupon> result = new ArrayList<>();
                // 第 0 行是“不使用优惠券”
                if (position > 0) {
                    result.add(coupons.get(position - 1));
                }
                Intent data = new Intent();
                data.putExtra("select_coupon", result);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    class CouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return coupons.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : coupons.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectCouponActivity.this).inflate(R.layout.item_select_coupon, parent, false);
            }
            TextView amountView = (TextView) convertView.findViewById(R.id.tv_coupon_amount);
            TextView checkView = (TextView) convertView.findViewById(R.id.tv_coupon_check);
            boolean checked;
            if (position == 0) {
                amountView.setText("不使用优惠券");
                checked = selectedId == -1;
            } else {
                OrderPriceResult.Coupon coupon = coupons.get(position - 1);
                amountView.setText("¥" + (coupon.getAmount() == null ? "0" : coupon.getAmount().toPlainString()) + " 优惠券");
                checked = coupon.getId() == selectedId;
            }
            checkView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
