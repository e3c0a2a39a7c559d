package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ImageLoaderBaseAdapter;
import com.zenmemex.travel.android.db.TradeDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnPullRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.TradeResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单的一页: the member's orders of one list (use_state "" for all, "2" 待出行, "1" 待付款,
 * "3" 退款), one page of the pager in MemberOrderNewActivity.
 * The list cached in TradeDao shows at once, then emall.order.list page 1 replaces it (and the
 * cache). Pull down reloads, pull up loads the next page. A tap opens the order detail with
 * request 100, whose RESULT_OK (an order was cancelled) makes the activity refresh the lists.
 */
public class OrderListView extends FrameLayout {

    private static final int PAGE_SIZE = 10;
    /** request code of the order detail; the hosting activity refreshes on its RESULT_OK */
    private static final int REQUEST_ORDER_DETAIL = 100;

    private final PullToRefreshListView listView;
    private final TextView emptyView;
    private final List<TradeResult> trades = new ArrayList<TradeResult>();
    private final OrderAdapter adapter;

    /** the list filter sent as use_state and used as the cache key; null until setup */
    private String useState;
    private TradeDao store;
    /** the list's name, used in the empty hint, e.g. 暂无待付款订单 */
    private String title;
    private int pageNo;
    private boolean hasMore;
    private boolean released;

    public OrderListView(Context context) {
        super(context);
        listView = new PullToRefreshListView(context);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Not clickable, so a pull on the empty page still reaches the list below it.
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(Color.GRAY);
        emptyView.setVisibility(View.GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        adapter = new OrderAdapter(context, trades);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new OnPullRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMore) {
                    loadPage(pageNo + 1);
                } else {
                    refreshView.onRefreshComplete();
                }
            }
        });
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
     */
    public void setup(String useState, TradeDao store, String title) {
        this.useState = useState == null ? "" : useState;
        this.store = store;
        this.title = title == null ? "" : title;
        showCached();
        refresh();
    }

    /**
     * Loads page 1 again, replacing the list.
     */
    public void refresh() {
        loadPage(1);
    }

    /**
     * The page is going away: pending answers are dropped.
     */
    public void release() {
        released = true;
        ApiClient.client.cancelRequests(getContext(), true);
    }

    private void showCached() {
        if (store == null) {
            return;
        }
        List<TradeResult> cached = store.findByColumn("use_state", useState);
        if (cached != null && !cached.isEmpty()) {
            trades.clear();
            trades.addAll(cached);
            adapter.notifyDataSetChanged();
            showEmpty(null);
        }
    }

    private void loadPage(final int page) {
        String sessionId = ApplicationWeekend.getSessionId(getContext());
        if (released || useState == null || TextUtils.isEmpty(sessionId)) {
            listView.onRefreshComplete();
            if (!released && useState != null) {
                showEmpty("请先登录");
            }
            return;
        }
        Request_Params params = new Request_Params();
        params.put("zenmemex_sessid", sessionId);
        params.put("page_no", page);
        params.put("page_size", PAGE_SIZE);
        if (useState.length() > 0) {
            params.put("use_state", useState);
        }
        ApiClient.get(getContext(), AppConfig.orderListUrl, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                if (released) {
                    return;
                }
                Type type = new TypeToken<RestResult<List<TradeResult>>>() {}.getType();
                RestResult<List<TradeResult>> result = JsonHelper.fromJsonType(content, type);
                if (result == null || !result.isSucceed()) {
                    ToastUtils.showToast(getContext(),
                            result != null && result.getRet_msg() != null ? result.getRet_msg() : "订单加载失败");
                    return;
                }
                List<TradeResult> list = result.getData() != null ? result.getData()
                        : new ArrayList<TradeResult>();
                if (page == 1) {
                    trades.clear();
                    if (store != null) {
                        store.deleteByUseState(useState);
                    }
                }
                if (store != null && !list.isEmpty()) {
                    store.saveTrades(list, useState, page);
                }
                trades.addAll(list);
                pageNo = page;
                hasMore = list.size() >= PAGE_SIZE;
                adapter.notifyDataSetChanged();
                showEmpty(trades.isEmpty() ? "暂无" + title : null);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (!released) {
                    ToastUtils.showToast(getContext(), "网络连接失败，请稍后再试");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                listView.onRefreshComplete();
            }
        });
    }

    private void showEmpty(String hint) {
        emptyView.setText(hint);
        emptyView.setVisibility(hint == null ? View.GONE : View.VISIBLE);
    }

    private void openOrder(TradeResult trade) {
        if (trade.getTrade_id() == null) {
            return;
        }
        Intent intent = new Intent(getContext(), OrderDetailsNewActivity.class);
        intent.putExtra("id", String.valueOf(trade.getTrade_id()));
        intent.putExtra("from", MemberOrderNewActivity.class.getSimpleName());
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).startActivityForResult(intent, REQUEST_ORDER_DETAIL);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    /**
     * One row per order: number, state, product logo and name, order time and total.
     */
    private static class OrderAdapter extends ImageLoaderBaseAdapter {

        private final Context context;
        private final List<TradeResult> trades;

        OrderAdapter(Context context, List<TradeResult> trades) {
            this.context = context;
            this.trades = trades;
        }

        @Override
        public int getCount() {
            return trades.size();
        }

        @Override
        public Object getItem(int position) {
            return trades.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_member_order, parent, false);
                holder = new ViewHolder();
                holder.orderNo = (TextView) convertView.findViewById(R.id.tv_order_no);
                holder.state = (TextView) convertView.findViewById(R.id.tv_order_state);
                holder.logo = (ImageView) convertView.findViewById(R.id.iv_order_logo);
                holder.productName = (TextView) convertView.findViewById(R.id.tv_order_product_name);
                holder.time = (TextView) convertView.findViewById(R.id.tv_order_time);
                holder.price = (TextView) convertView.findViewById(R.id.tv_order_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TradeResult trade = trades.get(position);
            holder.orderNo.setText("订单号：" + (trade.getOrder_no() != null ? trade.getOrder_no() : ""));
            holder.state.setText(trade.getState_label() != null ? trade.getState_label() : "");
            holder.productName.setText(trade.getProduct_name());
            holder.time.setText(trade.getCreate_time() != null
                    ? "下单时间：" + CommonUtils.formatDate(trade.getCreate_time(), "yyyy-MM-dd HH:mm") : "");
            holder.price.setText(trade.getTotal_price() != null ? "合计：¥" + trade.getTotal_price() : "");
            if (TextUtils.isEmpty(trade.getLogo_rsurl())) {
                holder.logo.setImageResource(R.drawable.none_img);
            } else {
                imageLoader.displayImage(CommonUtils.withHttpPrefix(trade.getLogo_rsurl()), holder.logo, options);
            }
            return convertView;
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
