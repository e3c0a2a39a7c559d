package com.zenmemex.travel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.RowAdapter;
import com.zenmemex.travel.android.common.PullRefreshPageView;
import com.zenmemex.travel.android.db.TradeDao;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.TradeResult;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 我的订单的一页: the member's orders of one list (use_state "" for all, "2" 待出行, "1" 待付款,
 * "3" 退款), one page of the pager in MemberOrderNewActivity.
 * The list cached in TradeDao shows at once, then emall.order.list page 1 replaces it (and the
 * cache). Pull down reloads, pull up loads the next page. A tap opens the order detail with
 * request 100, whose RESULT_OK (an order was cancelled) makes the activity refresh the lists.
 */
public class OrderListView extends PullRefreshPageView<TradeResult> {

    /** request code of the order detail; the hosting activity refreshes on its RESULT_OK */
    private static final int REQUEST_ORDER_DETAIL = 100;

    private TradeDao store;

    public OrderListView(Context context) {
        super(context);
        setListAdapter(new OrderAdapter(context, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof TradeResult) {
                    openOrder((TradeResult) item);
                }
            }
        });
    }

    /**
     * Binds the page to its list and loads it: the cached orders first, then page 1 from the
     * server. Called again, it starts over.
     *
     * @param useState the list filter sent as use_state and used as the cache key
     * @param title the list's name, used in the empty hint, e.g. 暂无待付款订单
     */
    public void setup(String useState, TradeDao store, String title) {
        bind(useState, title);
        this.store = store;
        showCached();
        refresh();
    }

    @Override
    protected String getListUrl() {
        return AppConfig.orderListUrl;
    }

    @Override
    protected String getFilterParam() {
        return "use_state";
    }

    @Override
    protected Type getResultType() {
        return new TypeToken<RestResult<List<TradeResult>>>() {}.getType();
    }

    @Override
    protected String getLoadFailedText() {
        return "订单加载失败";
    }

    /** Page 1 replaces the cached list; every page is cached. */
    @Override
    protected void onPageLoaded(int page, List<TradeResult> list) {
        if (page == 1 && store != null) {
            store.deleteByUseState(getFilter());
        }
        if (store != null && !list.isEmpty()) {
            store.saveTrades(list, getFilter(), page);
        }
    }

    private void showCached() {
        if (store == null) {
            return;
        }
        List<TradeResult> cached = store.findByColumn("use_state", getFilter());
        if (cached != null && !cached.isEmpty()) {
            items.clear();
            items.addAll(cached);
            notifyItemsChanged();
            showEmpty(null);
        }
    }

    private void openOrder(TradeResult trade) {
        if (trade.getTrade_id() == null) {
            return;
        }
        Intent intent = new Intent(getContext(), OrderDetailsNewActivity.class);
        intent.putExtra("id", String.valueOf(trade.getTrade_id()));
        intent.putExtra("from", MemberOrderNewActivity.class.getSimpleName());
        start(intent, REQUEST_ORDER_DETAIL);
    }

    /**
     * One row per order: number, state, product logo and name, order time and total.
     */
    private static class OrderAdapter extends RowAdapter<TradeResult> {

        OrderAdapter(Context context, List<TradeResult> trades) {
            super(context, trades, R.layout.item_member_order);
        }

        @Override
        protected void onRowCreated(View row) {
            ViewHolder holder = new ViewHolder();
            holder.orderNo = (TextView) row.findViewById(R.id.tv_order_no);
            holder.state = (TextView) row.findViewById(R.id.tv_order_state);
            holder.logo = (ImageView) row.findViewById(R.id.iv_order_logo);
            holder.productName = (TextView) row.findViewById(R.id.tv_order_product_name);
            holder.time = (TextView) row.findViewById(R.id.tv_order_time);
            holder.price = (TextView) row.findViewById(R.id.tv_order_price);
            row.setTag(holder);
        }

        @Override
        protected void bind(View row, TradeResult trade, int position) {
            ViewHolder holder = (ViewHolder) row.getTag();
            holder.orderNo.setText("订单号：" + (trade.getOrder_no() != null ? trade.getOrder_no() : ""));
            holder.state.setText(trade.getState_label() != null ? trade.getState_label() : "");
            holder.productName.setText(trade.getProduct_name());
            holder.time.setText(trade.getCreate_time() != null
                    ? "下单时间：" + CommonUtils.formatDate(trade.getCreate_time(), "yyyy-MM-dd HH:mm") : "");
            holder.price.setText(trade.getTotal_price() != null ? "合计：¥" + trade.getTotal_price() : "");
            if (TextUtils.isEmpty(trade.getLogo_rsurl())) {
                ImageLoader.getInstance().cancelDisplayTask(holder.logo);
                holder.logo.setImageResource(R.drawable.none_img);
            } else {
                ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(trade.getLogo_rsurl()), holder.logo,
                        BaseActivity.options);
            }
        }

        private static class ViewHolder {
            TextView orderNo;
            TextView state;
            ImageView logo;
            TextView productName;
            TextView time;
            TextView price;
        }
    }
}
