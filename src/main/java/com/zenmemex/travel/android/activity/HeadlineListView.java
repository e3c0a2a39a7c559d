package com.zenmemex.travel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.discover.InfoDetailActivity;
import com.zenmemex.travel.android.adapter.HeadlineAdapter;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 头条的一页列表: 一个栏目的内容分页加载, 滑到底加载下一页; "ALL"(推荐)一次取游记、心情、
 * 旅知三个栏目的内容, 按发布时间从新到旧排。点一条打开内容详情。
 */
public class HeadlineListView extends ListView {
    private static final String CHANNEL_ALL = "ALL";
    /** 推荐页汇总的栏目: 游记、心情、旅知 */
    private static final String[] ALL_COLUMNS = {"3100000", "5820000", "5830000"};
    private static final int PAGE_SIZE = 10;

    private List<ContentVo> contents = new ArrayList<ContentVo>();
    private HeadlineAdapter adapter;
    private TextView footerView;
    private String channelId;
    private int pageNo = 1;
    private boolean hasMore = false;
    private boolean loading = false;

    public HeadlineListView(Context context) {
        super(context);
        setCacheColorHint(0);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        int padding = CommonUtils.dpToPx(context, 16);
        footerView.setPadding(padding, padding, padding, padding);
        footerView.setTextColor(getResources().getColor(R.color.content_text_color));
        addFooterView(footerView, null, false);
        adapter = new HeadlineAdapter(context, contents);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= contents.size()) {
                    return;
                }
                ContentVo content = contents.get(position);
                Intent intent = new Intent(getContext(), InfoDetailActivity.class);
                intent.putExtra("title", content.getTitle());
                intent.putExtra("source", content.getIntro1());
                intent.putExtra("create_time", CommonUtils.formatDateTime(content.getCreate_time()));
                intent.putExtra("content", content.getContent());
                getContext().startActivity(intent);
            }
        });
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (hasMore && !loading && !contents.isEmpty()
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadColumn(pageNo + 1);
                }
            }
        });
    }

    /**
     * 设置栏目并加载第一页; "ALL" 为推荐。
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
        contents.clear();
        adapter.notifyDataSetChanged();
        if (CHANNEL_ALL.equals(channelId)) {
            loadRecommend();
        } else {
            loadColumn(1);
        }
    }

    private void loadRecommend() {
        loading = true;
        footerView.setText("加载中…");
        Request_Params params = new Request_Params(false);
        for (int i = 0; i < ALL_COLUMNS.length; i++) {
            params.put("column_id[" + i + "]", ALL_COLUMNS[i]);
        }
        ApiClient.get(getContext(), AppConfig.contentBatchListUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<Map<String, List<ContentVo>>> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<Map<String, List<ContentVo>>>>() {
                        }.getType());
                if (result == null || result.isFailed()) {
                    showFailure(result);
                    return;
                }
                contents.clear();
                if (result.getData() != null) {
                    for (List<ContentVo> list : result.getData().values()) {
                        if (list != null) {
                            contents.addAll(list);
                        }
                    }
                }
                Collections.sort(contents, new Comparator<ContentVo>() {
                    @Override
                    public int compare(ContentVo c1, ContentVo c2) {
                        long t1 = c1.getCreate_time() == null ? 0 : c1.getCreate_time().getTime();
                        long t2 = c2.getCreate_time() == null ? 0 : c2.getCreate_time().getTime();
                        return t1 > t2 ? -1 : (t1 < t2 ? 1 : 0);
                    }
                });
                hasMore = false;
                adapter.notifyDataSetChanged();
                footerView.setText(contents.isEmpty() ? "暂无内容" : "");
            }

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
        });
    }

    private void loadColumn(final int page) {
        loading = true;
        footerView.setText("加载中…");
        final String requestChannel = channelId;
        Request_Params params = new Request_Params(false);
        params.put("column_id", channelId);
        params.put("page_no", page);
        params.put("page_size", PAGE_SIZE);
        ApiClient.get(getContext(), AppConfig.contentListUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!requestChannel.equals(channelId)) {
                    return;
                }
                RestResult<List<ContentVo>> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<List<ContentVo>>>() {
                        }.getType());
                if (result == null || result.isFailed()) {
                    showFailure(result);
                    return;
                }
                if (page == 1) {
                    contents.clear();
                }
                List<ContentVo> list = result.getData();
                if (list != null) {
                    contents.addAll(list);
                }
                pageNo = page;
                hasMore = list != null && list.size() >= PAGE_SIZE;
                adapter.notifyDataSetChanged();
                footerView.setText(contents.isEmpty() ? "暂无内容" : (hasMore ? "" : "没有更多了"));
            }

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
        });
    }

    private void showFailure(RestResult<?> result) {
        footerView.setText(result == null || StringUtils.isEmpty(result.getRet_msg())
                ? "获取内容失败" : result.getRet_msg());
    }
}
