package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.PackageTourAdapter;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.PackageTourResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的组团: the group tours the member has started or joined. Each row shares the tour or opens
 * its detail (PackageTourAdapter); this screen is a ShareDetailActivity because the adapter's
 * share button goes through it.
 */
public class PackageTourActivity extends ShareDetailActivity {
    private static final int PAGE_SIZE = 20;

    private ListView listView;
    private TextView emptyView;
    private List<PackageTourResult> tours = new ArrayList<PackageTourResult>();
    private PackageTourAdapter adapter;
    private int pageNo = 0;
    private boolean hasMore = true;
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_tour);
        setTitle("我的组团");

        listView = (ListView) findViewById(R.id.lv_list);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setText("暂无组团");
        adapter = new PackageTourAdapter(this, tours);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadTours(pageNo + 1);
                }
            }
        });
        loadTours(1);
    }

    private void loadTours(final int page) {
        loading = true;
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("page_no", page);
        params.put("page_size", PAGE_SIZE);
        ApiClient.post(this, AppConfig.activityGroupOrderListUrl, params, new JsonResponseHandler(this, page == 1) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<List<PackageTourResult>> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<List<PackageTourResult>>>() {
                        }.getType());
                if (result == null) {
                    ToastUtils.showToast(context, "获取组团列表失败，请稍后重试");
                } else if (result.isFailed()) {
                    ToastUtils.showToast(context, result.getRet_msg());
                } else {
                    if (page == 1) {
                        tours.clear();
                    }
                    List<PackageTourResult> list = result.getData();
                    if (list != null) {
                        tours.addAll(list);
                    }
                    pageNo = page;
                    Integer total = result.getTotal_count();
                    hasMore = list != null && list.size() >= PAGE_SIZE
                            && (total == null || tours.size() < total);
                    adapter.notifyDataSetChanged();
                }
                listView.setEmptyView(emptyView);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.showToast(context, "网络异常，请检查网络连接");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading = false;
            }
        });
    }
}
