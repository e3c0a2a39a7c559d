package com.zenmemex.travel.android.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表, 滑到底加载下一页(ten a page): 底部一行文字提示加载中/暂无/没有更多/失败。
 * Subclasses give the adapter (setListAdapter), load a page with loadPage (startLoading, then a
 * request answered through a PageResponseHandler that ends in showPage or showFailure) and say
 * what a tap on a row does.
 *
 * @param <T> one row of the list
 */
public abstract class AutoPageListView<T> extends ListView {
    protected static final int PAGE_SIZE = 10;

    /** the rows shown; the adapter given to setListAdapter shows this list */
    protected final List<T> items = new ArrayList<T>();
    private BaseAdapter adapter;
    private TextView footerView;
    private int pageNo = 1;
    private boolean hasMore = false;
    private boolean loading = false;

    protected AutoPageListView(Context context) {
        super(context);
        setCacheColorHint(0);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        int padding = CommonUtils.dpToPx(context, 16);
        footerView.setPadding(padding, padding, padding, padding);
        footerView.setTextColor(getResources().getColor(R.color.content_text_color));
        addFooterView(footerView, null, false);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < items.size()) {
                    openItem(items.get(position));
                }
            }
        });
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (hasMore && !loading && !items.isEmpty()
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage(pageNo + 1);
                }
            }
        });
    }

    /** Requests the page (from 1): startLoading, then the request with a PageResponseHandler. */
    protected abstract void loadPage(int page);

    /** A tap on a row. */
    protected abstract void openItem(T item);

    protected void setListAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    /** Empties the list (shown at once when there is an adapter). */
    protected void clearItems() {
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** A request starts: no other page is asked for until it ends. */
    protected void startLoading() {
        loading = true;
        footerView.setText("加载中…");
    }

    /**
     * Shows a page that arrived: page 1 replaces the list, a later one is added to it. A full
     * page means there may be more.
     */
    protected void showPage(int page, List<T> list, String emptyText) {
        if (page == 1) {
            items.clear();
        }
        if (list != null) {
            items.addAll(list);
        }
        pageNo = page;
        hasMore = list != null && list.size() >= PAGE_SIZE;
        adapter.notifyDataSetChanged();
        footerView.setText(items.isEmpty() ? emptyText : (hasMore ? "" : "没有更多了"));
    }

    /** Shows a whole list at once, with no pages after it. */
    protected void showAll(List<T> all, String emptyText) {
        items.clear();
        items.addAll(all);
        hasMore = false;
        adapter.notifyDataSetChanged();
        footerView.setText(items.isEmpty() ? emptyText : "");
    }

    /** The answer was a failure: its message, or the default text. */
    protected void showFailure(RestResult<?> result, String defaultText) {
        footerView.setText(result == null || StringUtils.isEmpty(result.getRet_msg())
                ? defaultText : result.getRet_msg());
    }

    /**
     * Answers a page request: a network failure shows in the footer, and the end of the request
     * lets the next page be asked for.
     */
    protected abstract class PageResponseHandler extends JsonResponseHandler {

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            footerView.setText("网络异常，请检查网络连接");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loading = false;
        }
    }
}
