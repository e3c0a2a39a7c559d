package com.zenmemex.travel.android.activity;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.net.RestResultHandler;
import com.zenmemex.travel.android.utils.RestResult;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The list loading the member screens share: page N of a list API is posted with the screen's
 * parameters (by default the session), page_no and page_size; the answer, a RestResult of a list,
 * replaces the rows (page 1) or is appended to them. The list ends when a page comes back shorter
 * than the page size or the total is reached. The empty view is set once an answer came.
 * loadMoreAtEnd() makes scrolling to the end of the list fetch the next page; a screen that shows
 * one page only just calls load(1).
 */
public class PagedListLoader<T> {
    private final BaseActivity activity;
    private final ListView listView;
    private final TextView emptyView;
    private final List<T> items;
    private final BaseAdapter adapter;
    private final String url;
    /** RestResult<List<T>>, from a TypeToken of the screen */
    private final Type resultType;
    private final int pageSize;
    /** shown when the answer cannot be read */
    private final String failedMessage;

    private int pageNo = 0;
    private boolean hasMore = true;
    private boolean loading = false;
    /** Bumped by reset(), so answers for rows no longer shown are dropped. */
    private int generation = 0;

    public PagedListLoader(BaseActivity activity, ListView listView, TextView emptyView, List<T> items,
                           BaseAdapter adapter, String url, Type resultType, int pageSize, String failedMessage) {
        this.activity = activity;
        this.listView = listView;
        this.emptyView = emptyView;
        this.items = items;
        this.adapter = adapter;
        this.url = url;
        this.resultType = resultType;
        this.pageSize = pageSize;
        this.failedMessage = failedMessage;
    }

    /** The next page is fetched when the end of the list shows. */
    public void loadMoreAtEnd() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    load(pageNo + 1);
                }
            }
        });
    }

    /** Empties the rows and starts over from page 1; answers still on their way are dropped. */
    public void reset() {
        generation++;
        pageNo = 0;
        hasMore = true;
        loading = false;
        items.clear();
    }

    /** Page 1 replaces the rows; later pages are appended. */
    public void load(final int page) {
        loading = true;
        final int requestGeneration = generation;
        Request_Params params = new Request_Params(true);
        putParams(params);
        params.put("page_no", page);
        params.put("page_size", pageSize);
        ApiClient.post(activity, url, params, new RestResultHandler<List<T>>(activity, page == 1, resultType,
                failedMessage) {
            @Override
            public void onSuccess(String content) {
                if (requestGeneration == generation) {
                    super.onSuccess(content);
                    showEmptyView();
                }
            }

            @Override
            protected String failedMessage(RestResult<List<T>> result) {
                return PagedListLoader.this.failedMessage(result);
            }

            @Override
            protected void onSucceed(RestResult<List<T>> result) {
                List<T> list = result.getData();
                if (page == 1) {
                    items.clear();
                    onFirstPage(list);
                }
                if (list != null) {
                    items.addAll(list);
                }
                pageNo = page;
                Integer total = result.getTotal_count();
                hasMore = list != null && list.size() >= pageSize
                        && (total == null || items.size() < total);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onNetworkError() {
                if (requestGeneration == generation) {
                    super.onNetworkError();
                    onLoadFailed();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (requestGeneration == generation) {
                    loading = false;
                }
            }
        });
    }

    /** The screen's own parameters, put before page_no and page_size. */
    protected void putParams(Request_Params params) {
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(activity.context));
    }

    /** The toast for an answer the server marked failed. */
    protected String failedMessage(RestResult<List<T>> result) {
        return result.getRet_msg();
    }

    /** Called on a good first page, after the old rows are gone and before the new are added. */
    protected void onFirstPage(List<T> list) {
    }

    /** Called after the toast of a network failure. */
    protected void onLoadFailed() {
    }

    protected void showEmptyView() {
        listView.setEmptyView(emptyView);
    }
}
