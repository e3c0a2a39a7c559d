package com.zenmemex.travel.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnPullRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员的一页分页列表 (one page of a pager, e.g. 我的订单, 我的权益订单): the member's items of one
 * filter, ten a page, loaded with the session. Pull down reloads page 1, pull up
 * loads the next page; an empty list shows a grey hint ("暂无" + the list's name, or 请先登录).
 * Subclasses give the adapter, the request (URL, filter parameter, result type) and what a row does.
 *
 * @param <T> one row of the list
 */
public abstract class PullRefreshPageView<T> extends FrameLayout {

    private static final int PAGE_SIZE = 10;

    protected final PullToRefreshListView listView;
    private final TextView emptyView;
    /** the rows shown; the adapter given to setListAdapter shows this list */
    protected final List<T> items = new ArrayList<T>();
    private BaseAdapter adapter;

    /** the filter sent with each request; null until bind */
    private String filter;
    /** the list's name, used in the empty hint */
    private String title;
    private int pageNo;
    private boolean hasMore;
    private boolean released;

    protected PullRefreshPageView(Context context) {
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

    /** The list's request: emall.*.list or the like, read on each load. */
    protected abstract String getListUrl();

    /** The parameter the filter is sent as; an empty filter is not sent. */
    protected abstract String getFilterParam();

    /** The answer's type: RestResult of a List of T. */
    protected abstract Type getResultType();

    /** The toast when the answer is a failure without a message. */
    protected abstract String getLoadFailedText();

    /**
     * A page arrived, before its rows are shown (after the list was emptied for page 1). Nothing
     * by default.
     */
    protected void onPageLoaded(int page, List<T> list) {
    }

    protected void setListAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    /** The rows changed: the list shows them again. */
    protected void notifyItemsChanged() {
        adapter.notifyDataSetChanged();
    }

    /** Binds the page to its filter (null for all) and its name; refresh() then loads it. */
    protected void bind(String filter, String title) {
        this.filter = filter == null ? "" : filter;
        this.title = title == null ? "" : title;
    }

    /** The filter given to bind; null before. */
    protected String getFilter() {
        return filter;
    }

    protected boolean isReleased() {
        return released;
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
        if (released || filter == null || TextUtils.isEmpty(sessionId)) {
            listView.onRefreshComplete();
            if (!released && filter != null) {
                showEmpty("请先登录");
            }
            return;
        }
        Request_Params params = new Request_Params();
        params.put("zenmemex_sessid", sessionId);
        params.put("page_no", page);
        params.put("page_size", PAGE_SIZE);
        if (filter.length() > 0) {
            params.put(getFilterParam(), filter);
        }
        ApiClient.get(getContext(), getListUrl(), params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                if (released) {
                    return;
                }
                RestResult<List<T>> result = JsonHelper.fromJsonType(content, getResultType());
                if (result == null || !result.isSucceed()) {
                    ToastUtils.showToast(getContext(),
                            result != null && result.getRet_msg() != null ? result.getRet_msg() : getLoadFailedText());
                    return;
                }
                List<T> list = result.getData() != null ? result.getData() : new ArrayList<T>();
                if (page == 1) {
                    items.clear();
                }
                onPageLoaded(page, list);
                items.addAll(list);
                pageNo = page;
                hasMore = list.size() >= PAGE_SIZE;
                notifyItemsChanged();
                showEmpty(items.isEmpty() ? "暂无" + title : null);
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

    /** Shows the hint over the list, or hides it for null. */
    protected void showEmpty(String hint) {
        emptyView.setText(hint);
        emptyView.setVisibility(hint == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens a screen from a row: for a result with the request code when the page sits in an
     * activity, else in a new task.
     */
    protected void start(Intent intent, int requestCode) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }
}
