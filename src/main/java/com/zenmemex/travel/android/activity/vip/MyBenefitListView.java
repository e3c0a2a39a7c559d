package com.zenmemex.travel.android.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.adapter.BenefitAdapter;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnPullRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BenefitResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的权益订单的一页: the member's benefit reservations of one state ("" all, "0" 已受理,
 * "50" 待出游, "-50" 已取消) from emall.reserve.list, one page of the pager in MyBenefitActivity.
 * Pull down reloads, pull up loads the next page. The row buttons: 取消 cancels the reservation
 * (emall.reserve.cancel) and reloads; 预约 books again (FreeScenicSpotBookingActivity, request 100);
 * 领票 takes the ticket (TakeTicketActivity, request 301); 购买 opens the outside buy link.
 */
public class MyBenefitListView extends FrameLayout {

    private static final int PAGE_SIZE = 10;
    /** request code of a new booking; the activity then refreshes its first two lists */
    private static final int REQUEST_BOOKING = 100;
    /** request code of taking a ticket; the activity then refreshes every list */
    private static final int REQUEST_TICKET = 301;

    private final PullToRefreshListView listView;
    private final TextView emptyView;
    private final List<BenefitResponse> benefits = new ArrayList<BenefitResponse>();
    private final BenefitAdapter adapter;

    /** the state filter sent as state; null until init */
    private String state;
    /** the list's name, used in the empty hint */
    private String title;
    private int pageNo;
    private boolean hasMore;
    private boolean released;

    public MyBenefitListView(Context context) {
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

        adapter = new BenefitAdapter(benefits, context);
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
    }

    /**
     * Binds the page to its state and loads page 1.
     *
     * @param listener handles the row buttons; null for the page's own handling
     */
    public void init(String state, BenefitAdapter.BenefitActionListener listener, String title) {
        this.state = state == null ? "" : state;
        this.title = title == null ? "" : title;
        adapter.setListener(listener != null ? listener : new ActionListener());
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

    private void loadPage(final int page) {
        String sessionId = ApplicationWeekend.getSessionId(getContext());
        if (released || state == null || TextUtils.isEmpty(sessionId)) {
            listView.onRefreshComplete();
            if (!released && state != null) {
                showEmpty("请先登录");
            }
            return;
        }
        Request_Params params = new Request_Params();
        params.put("zenmemex_sessid", sessionId);
        params.put("page_no", page);
        params.put("page_size", PAGE_SIZE);
        if (state.length() > 0) {
            params.put("state", state);
        }
        ApiClient.get(getContext(), AppConfig.reserveListUrl, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                if (released) {
                    return;
                }
                Type type = new TypeToken<RestResult<List<BenefitResponse>>>() {}.getType();
                RestResult<List<BenefitResponse>> result = JsonHelper.fromJsonType(content, type);
                if (result == null || !result.isSucceed()) {
                    ToastUtils.showToast(getContext(),
                            result != null && result.getRet_msg() != null ? result.getRet_msg() : "权益订单加载失败");
                    return;
                }
                List<BenefitResponse> list = result.getData() != null ? result.getData()
                        : new ArrayList<BenefitResponse>();
                if (page == 1) {
                    benefits.clear();
                }
                benefits.addAll(list);
                pageNo = page;
                hasMore = list.size() >= PAGE_SIZE;
                adapter.notifyDataSetChanged();
                showEmpty(benefits.isEmpty() ? "暂无" + title : null);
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

    /**
     * 取消预约; the page reloads when it succeeds.
     */
    private void cancelBenefit(Long id) {
        String sessionId = ApplicationWeekend.getSessionId(getContext());
        if (id == null || TextUtils.isEmpty(sessionId)) {
            return;
        }
        Request_Params params = new Request_Params();
        params.put("zenmemex_sessid", sessionId);
        params.put("id", id);
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        ApiClient.post(getContext(), AppConfig.reserveCancelUrl, params,
                new JsonResponseHandler(activity, activity != null) {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        if (released) {
                            return;
                        }
                        Type type = new TypeToken<RestResult<Object>>() {}.getType();
                        RestResult<Object> result = JsonHelper.fromJsonType(content, type);
                        if (result != null && result.isSucceed()) {
                            ToastUtils.showToast(getContext(), "已取消");
                            refresh();
                        } else {
                            ToastUtils.showToast(getContext(),
                                    result != null && result.getRet_msg() != null ? result.getRet_msg() : "取消失败");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        if (!released) {
                            ToastUtils.showToast(getContext(), "网络连接失败，请稍后再试");
                        }
                    }
                });
    }

    private void showEmpty(String hint) {
        emptyView.setText(hint);
        emptyView.setVisibility(hint == null ? View.GONE : View.VISIBLE);
    }

    private void start(Intent intent, int requestCode) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    /**
     * The page's own handling of the row buttons.
     */
    private class ActionListener extends BenefitAdapter.BenefitActionListener {

        @Override
        public void onCancelClick(Long couponId, int position) {
            cancelBenefit(couponId);
        }

        @Override
        public void onBookingClick(BenefitResponse product) {
            Intent intent = new Intent(getContext(), FreeScenicSpotBookingActivity.class);
            intent.putExtra("product_name", product.getProduct_name());
            intent.putExtra("sku_id", (int) product.getSku_id());
            intent.putExtra("base_type", product.getBase_type());
            intent.putExtra("from", "list");
            if (product.getPartner_id() != null) {
                intent.putExtra("partner_id", product.getPartner_id().intValue());
            }
            start(intent, REQUEST_BOOKING);
        }

        @Override
        public void onTicketClick(BenefitResponse product) {
            Intent intent = new Intent(getContext(), TakeTicketActivity.class);
            intent.putExtra("obj", product);
            start(intent, REQUEST_TICKET);
        }

        @Override
        public void onBuyClick(String link) {
            if (TextUtils.isEmpty(link)) {
                return;
            }
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", link);
            start(intent, -1);
        }
    }
}
