/*
 * Handles one page of the scenic search response for SearchScenicActivity. It parses a Page of
 * suppliers, stores the page, appends its suppliers to the shared result list, advances pageNo and
 * refreshes the adapter. Whether this is the first page is fixed when the handler is built,
 * because a successful answer changes pageNo.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Page;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ZjkSupplierVo;

import java.util.List;

/**
 * 景区搜索一页结果(circle.supplier.list, 一页 Page): 记下这一页(resultPage, 有没有下一页),
 * 商家接到结果列表后面并翻页, resultCount 为已取到的个数, 显示结果列表; 第一页没有结果时提示。
 * 结束时收起上拉提示。
 */
class SearchResultCallback extends JsonResponseHandler {

    private final SearchScenicActivity activity;
    private final boolean firstPage;

    SearchResultCallback(SearchScenicActivity activity, Activity context) {
        // The superclass flag is true only for page 1.
        super(context, activity.pageNo == 1);
        this.activity = activity;
        // Captured at construction because onSuccess increments pageNo before the empty-result
        // check runs.
        this.firstPage = activity.pageNo == 1;
    }

    @Override
    public void onSuccess(String content) {
        RestResult<Page<ZjkSupplierVo>> result = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<Page<ZjkSupplierVo>>>() {
                }.getType());
        // Failure or missing data leaves resultPage, the list and pageNo unchanged; the next
        // pull-up repeats the same page.
        if (result == null || result.isFailed() || result.getData() == null) {
            ToastUtils.showToast(activity, result == null || result.getRet_msg() == null
                    ? "搜索失败，请稍后再试" : result.getRet_msg());
            return;
        }
        activity.resultPage = result.getData();
        List<ZjkSupplierVo> suppliers = activity.resultPage.getResult();
        // pageNo advances only on a non-empty page. For example, pages 1 and 2 returning 10 and 3
        // suppliers leave pageNo at 3 and resultCount at 13; an empty third page keeps pageNo at
        // 3.
        if (suppliers != null && !suppliers.isEmpty()) {
            activity.resultSuppliers.addAll(suppliers);
            activity.pageNo++;
        }
        activity.resultCount = activity.resultSuppliers.size();
        activity.resultListView.setVisibility(View.VISIBLE);
        activity.resultAdapter.notifyDataSetChanged();
        // The no-result toast appears only when page 1 left the list empty; later empty pages show
        // no toast here.
        if (firstPage && activity.resultSuppliers.isEmpty()) {
            ToastUtils.showToast(activity, "没有找到相关的景区");
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        ToastUtils.showToast(activity, "网络不给力，请稍后再试");
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Ends the pull-up state once the request has finished.
        activity.resultListView.onRefreshComplete();
    }
}
