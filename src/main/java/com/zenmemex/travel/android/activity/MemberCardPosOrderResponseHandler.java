/*
 * Takes a reply of member-card POS orders and writes it into the activity's shared state:
 * orderPage, the orders list, orderAdapter and emptyHint. The first successful reply creates the
 * adapter and wires pull-down to call loadOrders again; later replies only notify it. Failures
 * toast and leave the list as it was. onFinish runs on every outcome, resetting the request flag
 * and the pull indicator so another load can start.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.pullrefresh.OnPullRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Page;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.PosResult;


/**
 * 会员卡消费记录(circle.pos.order.list, 第一页 Page)的结果: 记为 orderPage, 记录填进列表, 没有记录时
 * 显示 "暂无会员卡记录"; 没有下一页时记下(clearHasMore); 下拉时重新取。请求结束后允许再次请求。
 */
class MemberCardPosOrderResponseHandler extends JsonResponseHandler {

    private final MemberCardActivity activity;

    MemberCardPosOrderResponseHandler(MemberCardActivity activity, Activity context) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String content) {
        RestResult<Page<PosResult>> result = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<Page<PosResult>>>() {
                }.getType());
        if (result == null || result.isFailed() || result.getData() == null) {
            ToastUtils.showToast(activity, result == null || result.getRet_msg() == null
                    ? "会员卡记录加载失败" : result.getRet_msg());
            return;
        }
        // The whole page replaces orderPage, and orders is cleared and refilled, so a pull-down
        // reload shows the fresh page instead of appending to it.
        activity.orderPage = result.getData();
        activity.orders.clear();
        if (activity.orderPage.getResult() != null) {
            activity.orders.addAll(activity.orderPage.getResult());
        }
        // With no next page the activity's has-more state is cleared through clearHasMore.
        if (!activity.orderPage.isHasNext()) {
            MemberCardActivity.clearHasMore(activity);
        }
        // A null adapter marks the first success; building it only here keeps a single adapter
        // bound to the orders list.
        if (activity.orderAdapter == null) {
            activity.orderAdapter = new MemberCardPosAdapter(activity, activity.orders);
            activity.orderListView.setAdapter(activity.orderAdapter);
            // Both pull directions are enabled, but only pull-down is handled here, and it reloads
            // the records.
            activity.orderListView.setMode(PullToRefreshBase.Mode.BOTH);
            activity.orderListView.setOnRefreshListener(new OnPullRefreshListener<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // 重新取全部记录
                    activity.loadOrders();
                }
            });
        } else {
            activity.orderAdapter.notifyDataSetChanged();
        }
        // The hint is made lazily on first success and added to the list's parent at full size, so
        // it covers the list area.
        if (activity.emptyHint == null) {
            activity.emptyHint = new TextView(activity);
            activity.emptyHint.setText("暂无会员卡记录");
            activity.emptyHint.setGravity(Gravity.CENTER);
            activity.emptyHint.setTextColor(activity.getResources().getColor(R.color.old_text_gray));
            ((ViewGroup) activity.orderListView.getParent()).addView(activity.emptyHint,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The hint appears only while the records list is the visible one, matching the tab
        // listener's rule; on the card tab it stays hidden even with no orders.
        boolean recordsShown = activity.orderListView.getVisibility() == View.VISIBLE;
        activity.emptyHint.setVisibility(recordsShown && activity.orders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailure(Throwable error, String content) {
        ToastUtils.showToast(activity, "网络不给力，请稍后再试");
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Resetting here rather than in onSuccess lets a new request start after failures too, and
        // onRefreshComplete ends the pull spinner whatever the outcome.
        MemberCardActivity.resetCanRequest(activity);
        activity.orderListView.onRefreshComplete();
    }
}
