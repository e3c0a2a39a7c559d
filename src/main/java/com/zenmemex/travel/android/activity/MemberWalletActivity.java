/*
 * Builds the wallet from three requests: loadCoinInfo and page 1 of the coin records start in
 * onCreate, while page 1 of the coupons waits until the coupon tab is first shown. Both tabs share
 * one ListView and one empty view. showTab swaps the adapter and the empty text, and each
 * PagedListLoader fills the list that its own adapter reads. A successful exchange reloads the
 * coupons from page 1.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.net.RestResultHandler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CoinUsage;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的钱包: the coin balance on top, then two tabs, the coin records (优币明细) and the coupons
 * (我的优券) with the 优码 exchange. A coupon opens MemberCouponDetail; the top-right button
 * explains the coins (CoinQuestionActivity).
 */
public class MemberWalletActivity extends DetailActivity {
    /** Both lists are short, so one page of this size is all of them. */
    private static final int PAGE_SIZE = 100;

    private TextView coinText;
    private RadioGroup tabGroup;
    private View exchangeLayout;
    private EditText couponCodeEdit;
    private ListView listView;
    /**
     * Shared by both loaders. Each loader sets it as the list's empty view once an answer arrives,
     * and showTab sets its text.
     */
    private TextView emptyView;

    /**
     * Both adapters and loaders hold these lists by reference. A loader clears or extends the
     * list, then calls notifyDataSetChanged on the matching adapter.
     */
    private List<CoinUsage> usages = new ArrayList<CoinUsage>();
    private List<CouponItem> coupons = new ArrayList<CouponItem>();
    private UsageAdapter usageAdapter;
    private CouponAdapter couponAdapter;
    private PagedListLoader<CoinUsage> usageLoader;
    private PagedListLoader<CouponItem> couponLoader;
    /**
     * Set only by couponLoader.onFirstPage, so only after a good first page. Until then, each
     * switch to the coupon tab asks for page 1 again.
     */
    private boolean couponsLoaded = false;
    /**
     * One shared instance that formats coupon dates as yyyy.MM.dd. It is used only from the
     * adapter's row binding.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_wallet);
        setTitle("我的钱包");
        setRight1Button(true);
        setRight1Button("优币说明");
        setRight1ButtonColor(R.color.icon);
        setRight1Button(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CoinQuestionActivity.class));
            }
        });

        coinText = (TextView) findViewById(R.id.tv_coin);
        exchangeLayout = findViewById(R.id.ll_exchange);
        couponCodeEdit = (EditText) findViewById(R.id.et_coupon_code);
        listView = (ListView) findViewById(R.id.lv_list);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        findViewById(R.id.btn_exchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchangeCoupon();
            }
        });
        // The coin record rows do nothing on tap. Position indexes coupons directly because
        // couponAdapter is built on that list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getAdapter() == couponAdapter) {
                    Intent intent = new Intent(context, MemberCouponDetail.class);
                    intent.putExtra("item_id", coupons.get(position).id);
                    startActivity(intent);
                }
            }
        });
        usageAdapter = new UsageAdapter();
        couponAdapter = new CouponAdapter();
        // Neither loader calls loadMoreAtEnd, so no scroll listener is set. Each list holds what
        // load(1) returns, replacing earlier rows.
        usageLoader = new PagedListLoader<CoinUsage>(this, listView, emptyView, usages, usageAdapter,
                AppConfig.coinUsageListUrl, new TypeToken<RestResult<List<CoinUsage>>>() {
                }.getType(), PAGE_SIZE, "获取优币记录失败，请稍后重试");
        couponLoader = new PagedListLoader<CouponItem>(this, listView, emptyView, coupons, couponAdapter,
                AppConfig.couponListUrl, new TypeToken<RestResult<List<CouponItem>>>() {
                }.getType(), PAGE_SIZE, "获取优券失败，请稍后重试") {
            // Runs after the old rows are cleared and before the new ones are added. A failed
            // answer leaves couponsLoaded false.
            @Override
            protected void onFirstPage(List<CouponItem> list) {
                couponsLoaded = true;
            }
        };
        tabGroup = (RadioGroup) findViewById(R.id.rg_wallet);
        // The listener is registered before check(R.id.rb_coin), so a selection change made by
        // that call also runs showTab.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        tabGroup.check(R.id.rb_coin);

        // The balance and the coin records are fetched in parallel. Each request updates its own
        // views when its answer arrives.
        loadCoinInfo();
        usageLoader.load(1);
    }

    /**
     * Any id other than rb_coupon counts as the coin tab. The coin tab never reloads, because its
     * page 1 was requested in onCreate.
     */
    private void showTab(int checkedId) {
        if (checkedId == R.id.rb_coupon) {
            exchangeLayout.setVisibility(View.VISIBLE);
            emptyView.setText("暂无优券");
            listView.setAdapter(couponAdapter);
            if (!couponsLoaded) {
                couponLoader.load(1);
            }
        } else {
            exchangeLayout.setVisibility(View.GONE);
            emptyView.setText("暂无优币记录");
            listView.setAdapter(usageAdapter);
        }
    }

    /**
     * Every wallet request carries the session id under zenmemex_sessid. exchangeCoupon adds its
     * own key on top of this map.
     */
    private Request_Params sessionParams() {
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        return params;
    }

    private void loadCoinInfo() {
        ApiClient.post(this, AppConfig.coinInfoUrl, sessionParams(), new JsonResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<CoinInfo> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<CoinInfo>>() {
                        }.getType());
                // An unreadable answer, or a succeeded one without data, leaves the balance text
                // unchanged. Only a failed answer shows the server's message.
                if (result != null && result.isSucceed() && result.getData() != null) {
                    coinText.setText(String.valueOf(result.getData().coin));
                } else if (result != null && result.isFailed()) {
                    ToastUtils.showToast(context, result.getRet_msg());
                }
            }
        });
    }

    /**
     * 优码兑换: the code becomes a coupon of the member; the coupon list is reloaded.
     */
    private void exchangeCoupon() {
        // The code is trimmed, so input of only spaces counts as empty and sends no request.
        String code = couponCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(context, "请输入优码");
            return;
        }
        Request_Params params = sessionParams();
        params.put("item_no", code);
        ApiClient.post(this, AppConfig.couponExchangeUrl, params, new RestResultHandler<Object>(this, true,
                new TypeToken<RestResult<Object>>() {
                }.getType(), "兑换失败，请稍后重试") {
            @Override
            protected void onSucceed(RestResult<Object> result) {
                ToastUtils.showToast(context, "兑换成功");
                couponCodeEdit.setText("");
                // Reloads from page 1, which replaces the coupon rows with the list that now
                // includes the exchanged coupon.
                couponLoader.load(1);
            }
        });
    }

    class UsageAdapter extends MemberEntryAdapter<CoinUsage> {

        UsageAdapter() {
            super(MemberWalletActivity.this, usages, false);
        }

        @Override
        protected void bindEntry(CoinUsage usage, ImageView logoView, TextView titleView, TextView subView,
                                 TextView rightView) {
            // For example, description 消费 with order number A1 gives 消费（订单 A1）. Without an order
            // number, the description stands alone.
            String desc = usage.getOperation_desc();
            if (!TextUtils.isEmpty(usage.getUsage_order_no())) {
                desc = desc + "（订单 " + usage.getUsage_order_no() + "）";
            }
            titleView.setText(desc);
            subView.setText(usage.getUsage_time() == null ? "" : usage.getUsage_time());
            // operation 1 is coins gained; anything else is coins spent
            rightView.setText((usage.getOperation() == 1 ? "+" : "-") + usage.getUsage_coin());
        }
    }

    class CouponAdapter extends MemberEntryAdapter<CouponItem> {

        CouponAdapter() {
            super(MemberWalletActivity.this, coupons, false);
        }

        @Override
        protected void bindEntry(CouponItem coupon, ImageView logoView, TextView titleView, TextView subView,
                                 TextView rightView) {
            // toPlainString keeps the amount out of exponent form, so a value stored as 1E+2 shows
            // ¥100. A null amount leaves the price out.
            String amount = coupon.amount == null ? "" : "¥" + coupon.amount.toPlainString();
            // Any item_form other than 2 shows as 优游周末券. For example, form 2 with code X and
            // amount 50 gives the title 优码 X  ¥50.
            String title = coupon.item_form == 2 ? "优码 " + (coupon.item_no == null ? "" : coupon.item_no) : "优游周末券";
            titleView.setText(title + "  " + amount);
            String validity = "";
            // The validity line is shown only when both dates are present. If either is missing,
            // the line stays empty.
            if (coupon.start_time != null && coupon.end_time != null) {
                validity = "有效期 " + dateFormat.format(coupon.start_time) + " - " + dateFormat.format(coupon.end_time);
            }
            subView.setText(validity);
            rightView.setText(coupon.state_label == null ? "" : coupon.state_label);
        }
    }

    /** Answer of emall.coin.info. */
    static class CoinInfo {
        int coin; // 可用优币
    }

    /** One row of emall.coupon.list; the id opens emall.coupon.get in MemberCouponDetail. */
    static class CouponItem {
        long id; // 券id
        int item_form; // 1 优游周末券, 2 优码
        BigDecimal amount; // 面额
        String item_no; // 优码
        Date start_time; // 有效期开始
        Date end_time; // 有效期结束
        String state_label; // 状态名称
    }
}
