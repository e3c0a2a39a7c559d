package com.zenmemex.travel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenmemex.travel.android.activity.MemberOrderNewActivity;
import com.zenmemex.travel.android.activity.OrderDetailsNewActivity;
import com.zenmemex.travel.android.activity.OrderListView;
import com.zenmemex.travel.android.activity.PayForActivity;
import com.zenmemex.travel.android.activity.PaySuccessActivity;
import com.zenmemex.travel.android.common.MultiStateView;
import com.zenmemex.travel.android.old_order.MemberOrderOldActivity;
import com.zenmemex.travel.android.old_order.OrderDetailsActivity;
import com.zenmemex.travel.android.old_order.TradeOldResult;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.TradeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/**
 * Orders of a signed-in member (张三): the order detail, cancelling, the order list tabs, paying
 * through a channel whose SDK stand-in cancels, and the old orders' list and detail.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private final ApplicationWeekend app = ApplicationWeekend.getInstance();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app.initOnLaunch();
        ApplicationWeekend.setSessionId(app, "sess-zhangsan-0001");
        ApplicationWeekend.setMemberInfo(JsonHelper.fromJson("{\"id\":1,\"zenmemex_user_id\":100001,\"name\":\"张三\","
                + "\"mobile\":\"13800000001\",\"partner_id\":100,\"is_certified\":1,\"real_state\":1}", MemberInfoMode.class));
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    @Test
    public void orderDetailShowsTheOrderOfTheMember() throws Exception {
        OrderDetailsNewActivity detail = openDetail("5001");

        assertEquals("E201612010001", text(detail, R.id.tv_order_no));
        assertEquals("订单待付款", text(detail, R.id.tv_state));
        assertEquals("深圳世界之窗成人票", text(detail, R.id.tv_product_name));
        assertEquals("张三", text(detail, R.id.tv_receiver_name));
        assertEquals("取票人信息", text(detail, R.id.mtv_link));
        assertTrue(text(detail, R.id.tv_pay_price).startsWith("360"));
        assertTrue(detail.findViewById(R.id.btn_pay).isEnabled());
        assertTrue(detail.findViewById(R.id.btn_cancel_order).isEnabled());
    }

    @Test
    public void cancellingFromTheOrderListCancelsOnServerAndInTheList() throws Exception {
        MemberOrderNewActivity orders = Robolectric.buildActivity(MemberOrderNewActivity.class).setup().get();
        ListView all = list(page(orders, 0));
        StandIn.waitFor(() -> trades(all).size() == 3);
        assertEquals("订单待付款", trade(all, 5001).getState_label());

        all.performItemClick(null, all.getHeaderViewsCount() + trades(all).indexOf(trade(all, 5001)), 0);
        Intent open = shadowOf(orders).getNextStartedActivityForResult().intent;
        OrderDetailsNewActivity detail = Robolectric.buildActivity(OrderDetailsNewActivity.class, open).setup().get();
        StandIn.waitFor(() -> text(detail, R.id.tv_order_no).length() > 0);
        detail.findViewById(R.id.btn_cancel_order).performClick();
        StandIn.waitFor(detail::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(-1, order("orders", 5001).get("state").getAsInt());
        shadowOf(orders).receiveResult(open, Activity.RESULT_OK, null);
        StandIn.waitFor(() -> trade(all, 5001) != null && "订单已取消".equals(trade(all, 5001).getState_label()));
    }

    @Test
    public void orderListTabsShowTheMembersOrdersOfEachKind() throws Exception {
        MemberOrderNewActivity orders = Robolectric.buildActivity(MemberOrderNewActivity.class).setup().get();
        ViewPager pager = orders.findViewById(R.id.viewpager);

        orders.findViewById(R.id.tv3).performClick();
        assertEquals(2, pager.getCurrentItem());
        ListView unpaid = list(page(orders, 2));
        StandIn.waitFor(() -> !trades(unpaid).isEmpty());
        assertEquals(1, trades(unpaid).size());
        assertEquals("E201612010001", trades(unpaid).get(0).getOrder_no());

        orders.findViewById(R.id.tv4).performClick();
        ListView refunds = list(page(orders, 3));
        StandIn.waitFor(() -> !trades(refunds).isEmpty());
        assertEquals("订单退款中", trades(refunds).get(0).getState_label());
        assertEquals(1, trades(refunds).size());

        ListView all = list(page(orders, 0));
        StandIn.waitFor(() -> trades(all).size() == 3);
        assertEquals("E201612030003", trades(all).get(0).getOrder_no());
    }

    @Test
    public void payingWithAChannelTheSdkCancelsLeavesTheOrderUnpaid() throws Exception {
        OrderDetailsNewActivity detail = openDetail("5001");
        detail.findViewById(R.id.btn_pay).performClick();
        Intent toPay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayForActivity.class.getName(), toPay.getComponent().getClassName());

        PayForActivity pay = Robolectric.buildActivity(PayForActivity.class, toPay).setup().get();
        StandIn.waitFor(() -> pay.findViewById(R.id.rl_alipay).getVisibility() == View.VISIBLE);
        assertEquals("360.00 元", text(pay, R.id.tv_total_price));
        assertEquals(View.GONE, pay.findViewById(R.id.rl_ccb).getVisibility());
        pay.findViewById(R.id.rl_alipay).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        Intent toRun = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), toRun.getComponent().getClassName());
        assertEquals("alipay", toRun.getStringExtra("payChannel"));

        PaySuccessActivity result = Robolectric.buildActivity(PaySuccessActivity.class, toRun).setup().get();
        StandIn.waitFor(() -> text(result, R.id.tv_pay_text).startsWith("支付失败"));
        assertEquals("支付失败（用户取消）", text(result, R.id.tv_pay_text));
        JsonArray payments = db().getAsJsonArray("payments");
        assertEquals(1, payments.size());
        assertEquals("alipay", payments.get(0).getAsJsonObject().get("channel").getAsString());
        assertEquals(5001, payments.get(0).getAsJsonObject().get("order_id").getAsInt());
        assertEquals(2, order("orders", 5001).get("state").getAsInt());
    }

    @Test
    public void oldOrdersListOpensTheDetailWhichCancelsAnUnpaidTrade() throws Exception {
        MemberOrderOldActivity old = Robolectric.buildActivity(MemberOrderOldActivity.class).setup().get();
        ListView list = old.findViewById(R.id.lv_list);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("T201506010001", ((TradeOldResult) list.getAdapter().getItem(0)).getTrade_no());
        assertEquals("待付款", ((TradeOldResult) list.getAdapter().getItem(0)).getState_str());

        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(old).getNextStartedActivityForResult().intent;
        assertEquals("7001", open.getStringExtra("trade_id"));
        OrderDetailsActivity detail = Robolectric.buildActivity(OrderDetailsActivity.class, open).setup().get();
        StandIn.waitFor(() -> text(detail, R.id.tv_trade_no).length() > 0);
        assertEquals("T201506010001", text(detail, R.id.tv_trade_no));
        assertEquals("待付款", text(detail, R.id.tv_member_state_str));
        assertEquals("张三", text(detail, R.id.tv_link_man_name));

        detail.findViewById(R.id.btn_cancel_order).performClick();
        StandIn.waitFor(() -> text(detail, R.id.tv_msg).startsWith("取消成功"));
        assertEquals(-1, order("old_trades", 7001).get("state").getAsInt());
    }

    @Test
    public void refusedOrdersShowTheServersAnswer() throws Exception {
        // another member's order is not found
        OrderDetailsNewActivity detail = Robolectric.buildActivity(OrderDetailsNewActivity.class,
                new Intent(app, OrderDetailsNewActivity.class).putExtra("id", "5004")).setup().get();
        MultiStateView state = detail.findViewById(R.id.view_multiState);
        StandIn.waitFor(() -> state.getViewState() == 1);
        assertTrue(StartApp.texts(state).contains("订单不存在"));

        // a paid order gets no pay string: the pay screen turns to the failure screen
        PaySuccessActivity pay = Robolectric.buildActivity(PaySuccessActivity.class,
                new Intent(app, PaySuccessActivity.class).putExtra("payChannel", "alipay").putExtra("trade_id", 5002L))
                .setup().get();
        StandIn.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent failed = shadowOf(pay).getNextStartedActivity();
        assertEquals("UtilsPay", failed.getStringExtra("from"));
        assertEquals(5002L, failed.getLongExtra("trade_id", 0));
        assertEquals(0, db().getAsJsonArray("payments").size());
    }

    // ---------------------------------------------------------------- helpers

    private OrderDetailsNewActivity openDetail(String id) throws Exception {
        Intent intent = new Intent(app, OrderDetailsNewActivity.class).putExtra("id", id);
        OrderDetailsNewActivity detail = Robolectric.buildActivity(OrderDetailsNewActivity.class, intent).setup().get();
        StandIn.waitFor(() -> text(detail, R.id.tv_order_no).length() > 0);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static OrderListView page(MemberOrderNewActivity orders, int index) {
        ViewPager pager = orders.findViewById(R.id.viewpager);
        return (OrderListView) pager.getAdapter().instantiateItem(pager, index);
    }

    private static ListView list(OrderListView page) {
        return ((PullToRefreshListView) page.getChildAt(0)).getRefreshableView();
    }

    private static List<TradeResult> trades(ListView list) {
        List<TradeResult> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof TradeResult) {
                out.add((TradeResult) list.getAdapter().getItem(i));
            }
        }
        return out;
    }

    private static TradeResult trade(ListView list, long tradeId) {
        for (TradeResult t : trades(list)) {
            if (t.getTrade_id() == tradeId) {
                return t;
            }
        }
        return null;
    }

    /** The server's in-memory data, to see what a job left behind. */
    private JsonObject db() throws Exception {
        return server.data();
    }

    private JsonObject order(String table, long id) throws Exception {
        for (JsonElement e : db().getAsJsonArray(table)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
