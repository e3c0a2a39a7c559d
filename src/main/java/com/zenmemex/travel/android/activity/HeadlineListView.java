/*
 * A paged content list for one headline channel, built on AutoPageListView, which holds items and
 * the paging helpers. setChannelId clears the items and starts either loadRecommend for "ALL" or
 * loadPage(1) for a column id; further pages also go through the loadPage override. Both loaders
 * check on reply that channelId has not changed meanwhile, so a slow reply for an old channel
 * never fills the new one. Tapping a row hands its title, intro1, formatted create time and
 * content to InfoDetailActivity.
 */
package com.zenmemex.travel.android.activity;

import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.activity.discover.InfoDetailActivity;
import com.zenmemex.travel.android.adapter.HeadlineAdapter;
import com.zenmemex.travel.android.common.AutoPageListView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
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
public class HeadlineListView extends AutoPageListView<ContentVo> {
    /**
     * Sentinel channel id that selects the merged recommendation instead of a single column.
     */
    private static final String CHANNEL_ALL = "ALL";
    /** 推荐页汇总的栏目: 游记、心情、旅知 */
    private static final String[] ALL_COLUMNS = {"3100000", "5820000", "5830000"};

    /**
     * The current channel; replies compare against it to drop stale results.
     */
    private String channelId;

    public HeadlineListView(Context context) {
        super(context);
        setListAdapter(new HeadlineAdapter(context, items));
    }

    /**
     * 设置栏目并加载第一页; "ALL" 为推荐。
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
        // Clearing first keeps the previous channel's rows off screen while the new request runs.
        clearItems();
        if (CHANNEL_ALL.equals(channelId)) {
            loadRecommend();
        } else {
            loadPage(1);
        }
    }

    @Override
    protected void openItem(ContentVo content) {
        Intent intent = new Intent(getContext(), InfoDetailActivity.class);
        intent.putExtra("title", content.getTitle());
        // The detail screen's source line is taken from intro1.
        intent.putExtra("source", content.getIntro1());
        intent.putExtra("create_time", CommonUtils.formatDateTime(content.getCreate_time()));
        intent.putExtra("content", content.getContent());
        getContext().startActivity(intent);
    }

    private void loadRecommend() {
        startLoading();
        // Sends the columns as indexed parameters column_id[0], column_id[1] and column_id[2] in
        // one batch request.
        Request_Params params = new Request_Params(false);
        for (int i = 0; i < ALL_COLUMNS.length; i++) {
            params.put("column_id[" + i + "]", ALL_COLUMNS[i]);
        }
        ApiClient.get(getContext(), AppConfig.contentBatchListUrl, params, new PageResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // If the user switched to a column while this reply was in flight, the reply is
                // dropped.
                if (!CHANNEL_ALL.equals(channelId)) {
                    return;
                }
                RestResult<Map<String, List<ContentVo>>> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<Map<String, List<ContentVo>>>>() {
                        }.getType());
                if (result == null || result.isFailed()) {
                    showFailure(result, "获取内容失败");
                    return;
                }
                // The reply maps keys to lists; all lists are merged and null lists skipped, so
                // one empty column does not lose the others.
                List<ContentVo> all = new ArrayList<ContentVo>();
                if (result.getData() != null) {
                    for (List<ContentVo> list : result.getData().values()) {
                        if (list != null) {
                            all.addAll(list);
                        }
                    }
                }
                // Sorts newest first, and a null create time counts as 0 so it sinks to the end:
                // times 200, null, 500 come out as 500, 200, null. Collections.sort is stable, so
                // equal times keep their merged order.
                Collections.sort(all, new Comparator<ContentVo>() {
                    @Override
                    public int compare(ContentVo c1, ContentVo c2) {
                        long t1 = c1.getCreate_time() == null ? 0 : c1.getCreate_time().getTime();
                        long t2 = c2.getCreate_time() == null ? 0 : c2.getCreate_time().getTime();
                        // Comparing rather than subtracting avoids overflow when a long difference
                        // would be narrowed to an int.
                        return t1 > t2 ? -1 : (t1 < t2 ? 1 : 0);
                    }
                });
                // The merged set is shown as one whole list with no further pages.
                showAll(all, "暂无内容");
            }
        });
    }

    @Override
    protected void loadPage(final int page) {
        startLoading();
        // Captures the channel at request time so the reply can be checked against the channel
        // current when it arrives.
        final String requestChannel = channelId;
        Request_Params params = new Request_Params(false);
        params.put("column_id", channelId);
        params.put("page_no", page);
        params.put("page_size", PAGE_SIZE);
        ApiClient.get(getContext(), AppConfig.contentListUrl, params, new PageResponseHandler() {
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
                    showFailure(result, "获取内容失败");
                    return;
                }
                // The requested page number travels with the data to showPage, which receives the
                // list as parsed, null included.
                showPage(page, result.getData(), "暂无内容");
            }
        });
    }
}
