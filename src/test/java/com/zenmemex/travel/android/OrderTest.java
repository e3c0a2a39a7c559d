/*
 * Robolectric tests drive the order screens through their activities against the server that
 * StandIn.start returns, with member 1 signed in by setUp. Each test builds one activity and reads
 * the Intent it started from its shadow. It then builds the next activity from that Intent and
 * waits with StandIn.waitFor for answers that arrive on other threads. Assertions then check both
 * the views and the JSON tables in server.data(), such as orders, old_trades and payments. The
 * helpers at the end look up text views, pager pages, the trades a list shows, and table rows by
 * id.
 */
package com.zenmemex.travel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenmemex.travel.android.activity.CostDetailsActivity;
import com.zenmemex.travel.android.activity.MemberOrderActivity;
import com.zenmemex.travel.android.activity.MemberOrderNewActivity;
import com.zenmemex.travel.android.activity.OrderDetailsNewActivity;
import com.zenmemex.travel.android.activity.OrderListView;
import com.zenmemex.travel.android.activity.PayForActivity;
import com.zenmemex.travel.android.activity.PaySuccessActivity;
import com.zenmemex.travel.android.common.MultiStateView;
import com.zenmemex.travel.android.adapter.TradeOrderAdapter;
import com.zenmemex.travel.android.old_order.OrderDetailsActivity;
import com.zenmemex.travel.android.old_order.PayForOldActivity;
import com.zenmemex.travel.android.old_order.PaySuccessOldActivity;
import com.zenmemex.travel.android.old_order.TradeOldDaoImpl;
import com.zenmemex.travel.android.old_order.TradeOldResult;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.PlaceTradeResult;
import com.zenmemex.travel.android.vo.TradeResult;
import com.zenmemex.travel.android.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/**
 * Orders of a signed-in member (张三): the order detail, cancelling, the order list tabs, paying
 * through a channel whose SDK stand-in cancels (or, set by a test, pays), and the old orders' list,
 * detail, costs and WeChat payment.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * The application singleton is shared by every test, so setUp sets its launch state, session
     * and member again before each one.
     */
    private final ApplicationWeekend app = ApplicationWeekend.getInstance();
    /**
     * Assigned fresh in setUp and read by db(), so table checks always see the current test's
     * server.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Tests such as thePayScreenWithNoChannelTickedRefusesAndSendsNothing expect the payments
        // table to be empty at the start, so each test starts its own server here.
        server = StandIn.start();
        app.initOnLaunch();
        // The session decides whose orders the server returns: order 5004 is answered as not found
        // for it in refusedOrdersShowTheServersAnswer.
        ApplicationWeekend.setSessionId(app, "sess-zhangsan-0001");
        // Member id 1 is the id the server's order rows are matched against; JsonHelper builds the
        // MemberInfoMode from the JSON text.
        ApplicationWeekend.setMemberInfo(JsonHelper.fromJson("{\"id\":1,\"zenmemex_user_id\":100001,\"name\":\"张三\","
                + "\"mobile\":\"13800000001\",\"partner_id\":100,\"is_certified\":1,\"real_state\":1}", MemberInfoMode.class));
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server here lets the next test's setUp start its own.
        StandIn.stop(server);
    }

    @Test
    public void orderDetailShowsTheOrderOfTheMember() throws Exception {
        // openDetail returns only once the order number text is filled, so the fields below have
        // already loaded.
        OrderDetailsNewActivity detail = openDetail("5001");

        assertEquals("E201612010001", text(detail, R.id.tv_order_no));
        assertEquals("订单待付款", text(detail, R.id.tv_state));
        assertEquals("深圳世界之窗成人票", text(detail, R.id.tv_product_name));
        assertEquals("张三", text(detail, R.id.tv_receiver_name));
        assertEquals("取票人信息", text(detail, R.id.mtv_link));
        // Only the prefix is compared, so whatever formatting follows 360 does not affect the
        // check.
        assertTrue(text(detail, R.id.tv_pay_price).startsWith("360"));
        assertTrue(detail.findViewById(R.id.btn_pay).isEnabled());
        assertTrue(detail.findViewById(R.id.btn_cancel_order).isEnabled());
    }

    @Test
    public void cancellingFromTheOrderListCancelsOnServerAndInTheList() throws Exception {
        MemberOrderNewActivity orders = Robolectric.buildActivity(MemberOrderNewActivity.class).setup().get();
        // Page 0 is the tab holding all three of the member's orders; list() unwraps its
        // pull-to-refresh list.
        ListView all = list(page(orders, 0));
        // The list fills asynchronously, so the test waits for exactly three trades before reading
        // any of them.
        StandIn.waitFor(() -> trades(all).size() == 3);
        assertEquals("订单待付款", trade(all, 5001).getState_label());

        // performItemClick positions count header views, so the header count is added to 5001's
        // index among the shown trades.
        all.performItemClick(null, all.getHeaderViewsCount() + trades(all).indexOf(trade(all, 5001)), 0);
        // The detail is started for a result, which is how the list later learns that an order
        // changed.
        Intent open = shadowOf(orders).getNextStartedActivityForResult().intent;
        OrderDetailsNewActivity detail = Robolectric.buildActivity(OrderDetailsNewActivity.class, open).setup().get();
        StandIn.waitFor(() -> text(detail, R.id.tv_order_no).length() > 0);
        detail.findViewById(R.id.btn_cancel_order).performClick();
        // The detail finishes itself once the server has answered the cancel request.
        StandIn.waitFor(detail::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // State -1 is the server row's state after cancelling; the same value appears for old
        // trades below.
        assertEquals(-1, order("orders", 5001).get("state").getAsInt());
        // Robolectric does not deliver a finished activity's result by itself, so the test hands
        // RESULT_OK back to the list screen.
        shadowOf(orders).receiveResult(open, Activity.RESULT_OK, null);
        // The null check covers the moment the list is reloading and 5001 is not yet shown again.
        StandIn.waitFor(() -> trade(all, 5001) != null && "订单已取消".equals(trade(all, 5001).getState_label()));
    }

    @Test
    public void orderListTabsShowTheMembersOrdersOfEachKind() throws Exception {
        MemberOrderNewActivity orders = Robolectric.buildActivity(MemberOrderNewActivity.class).setup().get();
        ViewPager pager = orders.findViewById(R.id.viewpager);

        // Tapping the third tab header moves the pager to index 2.
        orders.findViewById(R.id.tv3).performClick();
        assertEquals(2, pager.getCurrentItem());
        // instantiateItem returns the page view for index 2, whose list loads only unpaid orders.
        ListView unpaid = list(page(orders, 2));
        StandIn.waitFor(() -> !trades(unpaid).isEmpty());
        assertEquals(1, trades(unpaid).size());
        assertEquals("E201612010001", trades(unpaid).get(0).getOrder_no());

        orders.findViewById(R.id.tv4).performClick();
        ListView refunds = list(page(orders, 3));
        StandIn.waitFor(() -> !trades(refunds).isEmpty());
        assertEquals("订单退款中", trades(refunds).get(0).getState_label());
        // Each narrower tab shows exactly one of the member's three orders.
        assertEquals(1, trades(refunds).size());

        ListView all = list(page(orders, 0));
        StandIn.waitFor(() -> trades(all).size() == 3);
        // The all tab lists E201612030003 first, ahead of 5001's E201612010001.
        assertEquals("E201612030003", trades(all).get(0).getOrder_no());
    }

    @Test
    public void payingWithAChannelTheSdkCancelsLeavesTheOrderUnpaid() throws Exception {
        PayForActivity pay = payScreen();
        // The total is formatted with two decimals and a unit, while the detail's price was
        // checked only by its prefix.
        assertEquals("360.00 元", text(pay, R.id.tv_total_price));
        // This channel row is hidden for this order, so only the other channels can be ticked.
        assertEquals(View.GONE, pay.findViewById(R.id.rl_ccb).getVisibility());
        // Tapping the Alipay row switches the ticked channel away from WeChat before confirming.
        pay.findViewById(R.id.rl_alipay).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        // Alipay payment is run by PaySuccessActivity, started with the channel as a String extra.
        Intent toRun = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), toRun.getComponent().getClassName());
        assertEquals("alipay", toRun.getStringExtra("payChannel"));

        PaySuccessActivity result = Robolectric.buildActivity(PaySuccessActivity.class, toRun).setup().get();
        // Without the PaidPayTask shadow, the PayTask call made here answers cancelled, so the
        // result screen turns to its failure text.
        StandIn.waitFor(() -> text(result, R.id.tv_pay_text).startsWith("支付失败"));
        assertEquals("支付失败（用户取消）", text(result, R.id.tv_pay_text));
        JsonArray payments = db().getAsJsonArray("payments");
        // The payment request still reaches the server: one row is recorded with the channel and
        // order id.
        assertEquals(1, payments.size());
        assertEquals("alipay", payments.get(0).getAsJsonObject().get("channel").getAsString());
        assertEquals(5001, payments.get(0).getAsJsonObject().get("order_id").getAsInt());
        // The order keeps state 2, the same state it had while unpaid, because the SDK never
        // reported it paid.
        assertEquals(2, order("orders", 5001).get("state").getAsInt());
    }

    @Test
    public void weChatThePreTickedChannelComesBackCancelledToItsEntryScreen() throws Exception {
        PayForActivity pay = payScreen();
        // WeChat is ticked when the pay screen opens, so confirming without touching a channel
        // pays by WeChat.
        assertTrue(((CheckBox) pay.findViewById(R.id.cb_weixin)).isChecked());
        pay.findViewById(R.id.btn_confirm).performClick();
        Intent toWx = shadowOf(pay).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), toWx.getComponent().getClassName());

        assertEquals("支付失败（用户取消）", payByWeChat(toWx));
        // The payments row names the table of the order it is for, here the new orders table; the
        // old-trade test expects old_trades.
        assertEquals("wechatpay", last("payments").get("channel").getAsString());
        assertEquals("orders", last("payments").get("table").getAsString());
    }

    /** Set by the test below alone: Alipay's SDK answers paid. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected String pay(String orderInfo) {
            // The returned string follows the resultStatus, memo and result layout that the app
            // parses as a paid answer.
            return "resultStatus={9000};memo={};result={}";
        }
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void aPaymentTheSdkReportsPaidShowsThePaidViewWhoseLookOpensTheOrder() throws Exception {
        PayForActivity pay = payScreen();
        pay.findViewById(R.id.rl_alipay).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        PaySuccessActivity result = Robolectric.buildActivity(PaySuccessActivity.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        StandIn.waitFor(() -> text(result, R.id.tv_pay_text).equals("购买成功"));

        // The look button on the paid view opens the order detail with the id as a String extra,
        // matching openDetail.
        result.findViewById(R.id.btn_look).performClick();
        Intent look = shadowOf(result).getNextStartedActivity();
        assertEquals(OrderDetailsNewActivity.class.getName(), look.getComponent().getClassName());
        assertEquals("5001", look.getStringExtra("id"));
    }

    @Test
    public void thePayScreenWithNoChannelTickedRefusesAndSendsNothing() throws Exception {
        PayForActivity pay = payScreen();
        // Clicking the pre-ticked WeChat box unticks it, leaving no channel ticked.
        pay.findViewById(R.id.cb_weixin).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();

        // Refusal is shown by four things together: no screen started, the pay screen still open,
        // a toast, and no payment row on the server.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
        assertTrue(ShadowToast.getLatestToast() != null);
        assertEquals(0, db().getAsJsonArray("payments").size());
    }

    @Test
    public void oldOrdersListOpensTheDetailWhichCancelsAnUnpaidTrade() throws Exception {
        // The old order list reads its session from preferences rather than from
        // ApplicationWeekend, so the same session id is stored there too.
        PreferenceUtils.putStringPreferences(app, new String[]{"zenmemex_sessid", "sess-zhangsan-0001"});
        MemberOrderActivity old = Robolectric.buildActivity(MemberOrderActivity.class).setup().get();
        ViewPager pager = old.findViewById(R.id.viewpager);
        // The old screen's pager adapter keeps its pull-to-refresh lists itself; list 0 belongs to
        // the first tab.
        ListView list = ((TradeOrderAdapter) pager.getAdapter()).getListViews().get(0).getRefreshableView();
        StandIn.waitFor(() -> trades(list).size() == 2);
        assertEquals("T201506010001", trades(list).get(0).getOrder_no());
        assertEquals("待付款", trades(list).get(0).getState_label());

        // Position getHeaderViewsCount() is the first trade, T201506010001.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(old).getNextStartedActivityForResult().intent;
        // The old detail takes the trade id as a String extra named trade_id.
        assertEquals("7001", open.getStringExtra("trade_id"));
        OrderDetailsActivity detail = oldDetail(open);
        assertEquals("待付款", text(detail, R.id.tv_member_state_str));
        assertEquals("张三", text(detail, R.id.tv_link_man_name));

        // the trade as an earlier install kept it on the device
        TradeOldDaoImpl kept = new TradeOldDaoImpl(app);
        // A device-side row with state 0 is saved before cancelling, so the check below shows the
        // cancel also rewrites the local copy.
        TradeOldResult row = new TradeOldResult();
        row.setTrade_id(7001L);
        row.setState(0);
        kept.save(row);
        detail.findViewById(R.id.btn_cancel_order).performClick();
        // The old detail reports the outcome in tv_msg instead of finishing.
        StandIn.waitFor(() -> text(detail, R.id.tv_msg).startsWith("取消成功"));
        assertEquals(-1, order("old_trades", 7001).get("state").getAsInt());
        // findByColumn returns the kept rows matching trade_id 7001; the first must now hold -1
        // like the server row.
        assertEquals(-1, kept.findByColumn("trade_id", 7001L).get(0).getState().intValue());
    }

    @Test
    public void anOldTradeShowsItsCostsAndPaysWithWeChatWhichComesBackCancelled() throws Exception {
        OrderDetailsActivity detail = oldDetail(new Intent(app, OrderDetailsActivity.class)
                .putExtra("trade_id", "7001").putExtra("from", "MemberOrderActivity"));
        // tv_detail opens the cost screen, built from the started Intent.
        detail.findViewById(R.id.tv_detail).performClick();
        CostDetailsActivity costs = Robolectric.buildActivity(CostDetailsActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // 2598.00 is two adults at 1299 each, the rows checked on the next lines.
        assertEquals("2598.00", text(costs, R.id.tv_total_price));
        // StartApp.texts gathers the texts under the cost list so that its rows can be searched as
        // one string.
        String rows = StartApp.texts(costs.findViewById(R.id.ll_cost_details)).toString();
        assertTrue(rows, rows.contains("成人") && rows.contains("x2人") && rows.contains("1299"));

        detail.findViewById(R.id.btn_pay).performClick();
        PayForOldActivity pay = Robolectric.buildActivity(PayForOldActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        pay.findViewById(R.id.btn_confirm).performClick();
        Intent toWx = shadowOf(pay).getNextStartedActivity();
        // Unlike the detail's String extra, the old pay screen hands WeChat the trade id as a
        // long.
        assertEquals(7001L, toWx.getLongExtra("trade_id", 0));

        assertEquals("支付失败（用户取消）", payByWeChat(toWx));
        assertEquals("wechatpay", last("payments").get("channel").getAsString());
        assertEquals("old_trades", last("payments").get("table").getAsString());
        // A WeChat payment that comes back cancelled leaves the old trade at state 0.
        assertEquals(0, order("old_trades", 7001).get("state").getAsInt());
    }

    @Test
    public void anOldTradeWithoutAPriceStillOpensItsPayScreen() throws Exception {
        // Both price fields are removed from the row that order() finds in server.data() before
        // the detail loads it.
        order("old_trades", 7001).remove("total_price");
        order("old_trades", 7001).remove("pay_price");
        OrderDetailsActivity detail = oldDetail(new Intent(app, OrderDetailsActivity.class)
                .putExtra("trade_id", "7001").putExtra("from", "MemberOrderActivity"));
        // With no price the field is left empty instead of failing.
        assertEquals("", text(detail, R.id.tv_total_price));

        detail.findViewById(R.id.btn_pay).performClick();
        Intent toPay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayForOldActivity.class.getName(), toPay.getComponent().getClassName());
        // The pay button still opens the old pay screen and passes an empty total_price.
        assertEquals("", toPay.getStringExtra("total_price"));
    }

    @Test
    public void refusedOrdersShowTheServersAnswer() throws Exception {
        // another member's order is not found
        OrderDetailsNewActivity detail = Robolectric.buildActivity(OrderDetailsNewActivity.class,
                new Intent(app, OrderDetailsNewActivity.class).putExtra("id", "5004")).setup().get();
        // MultiStateView switches state once the server refuses, and that state shows the server's
        // message.
        MultiStateView state = detail.findViewById(R.id.view_multiState);
        StandIn.waitFor(() -> state.getViewState() == 1);
        // Order 5004 belongs to another member, so this session is answered that it does not
        // exist.
        assertTrue(StartApp.texts(state).contains("订单不存在"));

        // a paid order gets no pay string: the pay screen turns to the failure screen
        PaySuccessActivity pay = Robolectric.buildActivity(PaySuccessActivity.class,
                new Intent(app, PaySuccessActivity.class).putExtra("payChannel", "alipay").putExtra("trade_id", 5002L))
                .setup().get();
        // peekNextStartedActivity leaves the Intent queued for getNextStartedActivity on the next
        // line.
        StandIn.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent failed = shadowOf(pay).getNextStartedActivity();
        // The failure screen is told it was opened from UtilsPay and for which trade.
        assertEquals("UtilsPay", failed.getStringExtra("from"));
        assertEquals(5002L, failed.getLongExtra("trade_id", 0));
        // No payment row is written when the server gives no pay string.
        assertEquals(0, db().getAsJsonArray("payments").size());

        // so does a paid old trade: its failure screen names the trade
        PlaceTradeResult paid = new PlaceTradeResult();
        // Only the trade id is set; the old result screen receives the whole PlaceTradeResult as
        // the trade extra.
        paid.setTrade_id(7002L);
        PaySuccessOldActivity oldPay = Robolectric.buildActivity(PaySuccessOldActivity.class, new Intent(app,
                PaySuccessOldActivity.class).putExtra("payChannel", "alipay").putExtra("trade", paid)).setup().get();
        StandIn.waitFor(() -> shadowOf(oldPay).peekNextStartedActivity() != null);
        assertEquals(7002L, shadowOf(oldPay).getNextStartedActivity().getLongExtra("trade_id", 0));
    }

    // ---------------------------------------------------------------- helpers

    /** The pay screen of order 5001, opened from its detail's pay button. */
    private PayForActivity payScreen() throws Exception {
        // The pay screen is always for order 5001, opened the way a user reaches it.
        OrderDetailsNewActivity detail = openDetail("5001");
        detail.findViewById(R.id.btn_pay).performClick();
        Intent toPay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayForActivity.class.getName(), toPay.getComponent().getClassName());
        PayForActivity pay = Robolectric.buildActivity(PayForActivity.class, toPay).setup().get();
        // The Alipay row becomes visible once the channels have loaded, so callers can tap rows at
        // once.
        StandIn.waitFor(() -> pay.findViewById(R.id.rl_alipay).getVisibility() == View.VISIBLE);
        return pay;
    }

    /** Opens WeChat's entry screen, hands it WeChat's answer when that comes, and gives the text shown. */
    private static String payByWeChat(Intent toWx) throws Exception {
        // setup runs the activity through create, start and resume, after which it asks for
        // WeChat's answer.
        ActivityController<WXPayEntryActivity> wx = Robolectric.buildActivity(WXPayEntryActivity.class, toWx).setup();
        // Waits for the entry screen to start itself again with WeChat's answer.
        StandIn.waitFor(() -> shadowOf(wx.get()).peekNextStartedActivity() != null);
        Intent answer = shadowOf(wx.get()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // newIntent hands that answer to the running activity, as when WeChat returns to it, and
        // the text shows the outcome.
        wx.newIntent(answer);
        return text(wx.get(), R.id.tv_pay_text);
    }

    private static OrderDetailsActivity oldDetail(Intent open) throws Exception {
        // Any Intent passed in must open trade 7001, since its trade number is asserted before
        // returning.
        OrderDetailsActivity detail = Robolectric.buildActivity(OrderDetailsActivity.class, open).setup().get();
        StandIn.waitFor(() -> text(detail, R.id.tv_trade_no).length() > 0);
        assertEquals("T201506010001", text(detail, R.id.tv_trade_no));
        return detail;
    }

    private OrderDetailsNewActivity openDetail(String id) throws Exception {
        // The new detail takes the order id as a String extra named id.
        Intent intent = new Intent(app, OrderDetailsNewActivity.class).putExtra("id", id);
        OrderDetailsNewActivity detail = Robolectric.buildActivity(OrderDetailsNewActivity.class, intent).setup().get();
        StandIn.waitFor(() -> text(detail, R.id.tv_order_no).length() > 0);
        return detail;
    }

    private static String text(Activity activity, int id) {
        // Throws if the id is missing from the layout or is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static OrderListView page(MemberOrderNewActivity orders, int index) {
        ViewPager pager = orders.findViewById(R.id.viewpager);
        // instantiateItem returns the page view; the cast assumes MemberOrderNewActivity's pager
        // adapter builds OrderListView pages.
        return (OrderListView) pager.getAdapter().instantiateItem(pager, index);
    }

    private static ListView list(OrderListView page) {
        // Child 0 of each page is its pull-to-refresh list, whose inner ListView holds the
        // adapter.
        return ((PullToRefreshListView) page.getChildAt(0)).getRefreshableView();
    }

    private static List<TradeResult> trades(ListView list) {
        List<TradeResult> out = new ArrayList<>();
        // A missing adapter gives an empty list, and items that are not TradeResult, such as
        // header data, are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof TradeResult) {
                out.add((TradeResult) list.getAdapter().getItem(i));
            }
        }
        return out;
    }

    private static TradeResult trade(ListView list, long tradeId) {
        for (TradeResult t : trades(list)) {
            // Matches on the trade id, so 5001 finds the order whose order number is
            // E201612010001.
            if (t.getTrade_id() == tradeId) {
                return t;
            }
        }
        // Null lets callers wait for an order that is not shown yet.
        return null;
    }

    /** The server's in-memory data, to see what a job left behind. */
    private JsonObject db() throws Exception {
        return server.data();
    }

    private JsonObject last(String table) throws Exception {
        JsonArray rows = db().getAsJsonArray(table);
        // Throws if the table is empty, since the index would be -1.
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    private JsonObject order(String table, long id) throws Exception {
        for (JsonElement e : db().getAsJsonArray(table)) {
            // Rows are matched on their id field as a long; a row without id would throw.
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        // Null when no row has that id.
        return null;
    }
}
