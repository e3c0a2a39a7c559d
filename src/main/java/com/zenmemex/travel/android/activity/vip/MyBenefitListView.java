package com.zenmemex.travel.android.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.adapter.BenefitAdapter;
import com.zenmemex.travel.android.common.PullRefreshPageView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BenefitResponse;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 我的权益订单的一页: the member's benefit reservations of one state ("" all, "0" 已受理,
 * "50" 待出游, "-50" 已取消) from emall.reserve.list, one page of the pager in MyBenefitActivity.
 * Pull down reloads, pull up loads the next page. The row buttons: 取消 cancels the reservation
 * (emall.reserve.cancel) and reloads; 预约 books again (FreeScenicSpotBookingActivity, request 100);
 * 领票 takes the ticket (TakeTicketActivity, request 301); 购买 opens the outside buy link.
 */
public class MyBenefitListView extends PullRefreshPageView<BenefitResponse> {

    /** request code of a new booking; the activity then refreshes its first two lists */
    private static final int REQUEST_BOOKING = 100;
    /** request code of taking a ticket; the activity then refreshes every list */
    private static final int REQUEST_TICKET = 301;

    private final BenefitAdapter adapter;

    public MyBenefitListView(Context context) {
        super(context);
        adapter = new BenefitAdapter(items, context);
        setListAdapter(adapter);
    }

    /**
     * Binds the page to its state and loads page 1.
     *
     * @param state the state filter sent as state
     * @param listener handles the row buttons; null for the page's own handling
     * @param title the list's name, used in the empty hint
     */
    public void init(String state, BenefitAdapter.BenefitActionListener listener, String title) {
        bind(state, title);
        adapter.setListener(listener != null ? listener : new ActionListener());
        refresh();
    }

    @Override
    protected String getListUrl() {
        return AppConfig.reserveListUrl;
    }

    @Override
    protected String getFilterParam() {
        return "state";
    }

    @Override
    protected Type getResultType() {
        return new TypeToken<RestResult<List<BenefitResponse>>>() {}.getType();
    }

    @Override
    protected String getLoadFailedText() {
        return "权益订单加载失败";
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
                        if (isReleased()) {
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
                        if (!isReleased()) {
                            ToastUtils.showToast(getContext(), "网络连接失败，请稍后再试");
                        }
                    }
                });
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
