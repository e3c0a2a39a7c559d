package com.zenmemex.travel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmemex.travel.android.activity.ActivityDetailActivity;
import com.zenmemex.travel.android.activity.HistoryActivityActivity;
import com.zenmemex.travel.android.activity.SelectDateActivity;
import com.zenmemex.travel.android.activity.TravelDetailActivity;
import com.zenmemex.travel.android.activity.TravelEditActivity;
import com.zenmemex.travel.android.activity.VipDescV6Activity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.activity.vip.BookingSuccessActivity;
import com.zenmemex.travel.android.activity.vip.FreeScenicSpotBookingActivity;
import com.zenmemex.travel.android.activity.vip.MyBenefitActivity;
import com.zenmemex.travel.android.activity.vip.TakeTicketActivity;
import com.zenmemex.travel.android.activity.vip.TakeTicketSuccessActivity;
import com.zenmemex.travel.android.activity.vip.VipActivity;
import com.zenmemex.travel.android.activity.vip.VipActivityActivity;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.ApiHelper;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.vo.BaseVo;
import com.zenmemex.travel.android.vo.BenefitResponse;
import com.zenmemex.travel.android.vo.PriceListResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import server.StandInServer;

/**
 * The VIP area against the stand-in: the VIP tab, free scenic-spot booking and its refusals, my
 * benefits and cancelling one, taking a ticket, VIP activities, an activity page with its products
 * and travel notes, a travel note, editing and publishing a draft.
 */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    private static final String VIP = "sess-zhaoliu-0008";
    private final ApplicationWeekend app = ApplicationWeekend.getInstance();
    private StandInServer server;
    private boolean signedIn;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // what the launch does (image loader, location client), then nobody signed in
        app.initOnLaunch();
        ApplicationWeekend.setSessionId(app, null);
        ApplicationWeekend.setMemberInfo(null);
    }

    @After
    public void tearDown() {
        // nobody signed in for the next test
        ApplicationWeekend.setSessionId(app, null);
        ApplicationWeekend.setMemberInfo(null);
        BaseVo.setuId(null);
        StandIn.stop(server);
    }

    private void signin(String session) throws Exception {
        signedIn = false;
        ApiHelper.signin(app, session, new ApiHelper.SigninCallback() {
            @Override
            public void onFailure2(Throwable error, String content) {
            }

            @Override
            public void onFinish2() {
            }

            @Override
            public void onSuccess2(String content) {
                signedIn = true;
            }
        });
        StandIn.waitFor(() -> signedIn);
    }

    /** The text of the latest toast (ToastUtils shows it in its own view), or null. */
    private static String toast() {
        if (ShadowToast.getLatestToast() == null) return null;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTextToast)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JsonObject row(String table, long id) {
        for (com.google.gson.JsonElement e : serverData().getAsJsonArray(table)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject serverData() {
        return server.data();
    }

    private FreeScenicSpotBookingActivity openBooking() {
        Intent intent = new Intent(app, FreeScenicSpotBookingActivity.class);
        intent.putExtra("product_name", "世界之窗成人票（VIP免费）");
        intent.putExtra("sku_id", 100101);
        intent.putExtra("base_type", "sticket");
        intent.putExtra("from", "detail");
        intent.putExtra("partner_id", 100);
        return Robolectric.buildActivity(FreeScenicSpotBookingActivity.class, intent).setup().get();
    }

    /** Taps the date row and answers the date picker with the day. */
    private static void pickDate(FreeScenicSpotBookingActivity booking, String day) {
        booking.findViewById(R.id.ll_date).performClick();
        Intent picker = shadowOf(booking).getNextStartedActivityForResult().intent;
        assertEquals(100101L, picker.getLongExtra("sku_id", 0));
        Intent data = new Intent().putExtra("date",
                JsonHelper.fromJson("{\"tour_date\":\"" + day + "\"}", PriceListResult.class));
        shadowOf(booking).receiveResult(picker, Activity.RESULT_OK, data);
    }

    @Test
    public void vipTabShowsTheMembersStandingMyBenefitsAndTheBenefitRules() throws Exception {
        signin(VIP);
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();

        assertEquals("尊贵的VIP会员（优游通）", text(vip, R.id.tv_vip_state));
        assertEquals(View.GONE, vip.findViewById(R.id.btn_join_vip).getVisibility());
        vip.findViewById(R.id.tv_my_benefit).performClick();
        assertEquals(MyBenefitActivity.class.getName(),
                shadowOf(vip).getNextStartedActivity().getComponent().getClassName());

        // 权益说明: the first tab shows the free scenic spot rules
        vip.findViewById(R.id.tv_vip_desc).performClick();
        Intent descIntent = shadowOf(vip).getNextStartedActivity();
        assertEquals(VipDescV6Activity.class.getName(), descIntent.getComponent().getClassName());
        VipDescV6Activity desc = Robolectric.buildActivity(VipDescV6Activity.class, descIntent).setup().get();
        WebView page = (WebView) ((ViewPager) desc.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.wv_content);
        StandIn.waitFor(() -> shadowOf(page).getLastLoadData() != null);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("免费门票"));
    }

    @Test
    public void vipActivitiesListThePartnersActivitiesAndOpenOne() throws Exception {
        signin(VIP);
        VipActivityActivity screen = Robolectric.buildActivity(VipActivityActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_activity);
        StandIn.waitFor(() -> list.getAdapter().getCount() > 0);

        // partner 100's activities, latest ending first; the flash sale is no VIP activity
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.travelshop.example/weixin/v5/index.html#/home/activityDetail?id=68",
                web.getStringExtra("url"));
    }

    @Test
    public void freeBookingReservesTheDayAndBrowsingOnOpensMyBenefits() throws Exception {
        signin(VIP);
        FreeScenicSpotBookingActivity booking = openBooking();
        assertEquals("赵六", text(booking, R.id.et_member_name));
        pickDate(booking, "2030-07-01");
        assertEquals("2030-07-01", text(booking, R.id.tv_date));
        assertTrue(text(booking, R.id.tv_tips), text(booking, R.id.tv_tips).contains("2030-06-29"));

        booking.findViewById(R.id.btn_booking).performClick();
        StandIn.waitFor(() -> shadowOf(booking).peekNextStartedActivityForResult() != null);
        Intent success = shadowOf(booking).getNextStartedActivityForResult().intent;
        assertEquals(BookingSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("https://www.travelshop.example/sticket/1001.html", success.getStringExtra("out_buy_link"));
        JsonObject reservation = row("vip_reservations", 3);
        assertEquals(8, reservation.get("member_id").getAsLong());
        assertEquals("2030-07-01", reservation.get("tour_date").getAsString());
        assertEquals(0, reservation.get("state").getAsInt());

        // 继续逛逛 on the success page closes the booking and, from a detail, opens my benefits
        BookingSuccessActivity done = Robolectric.buildActivity(BookingSuccessActivity.class, success).setup().get();
        done.findViewById(R.id.btn_browse).performClick();
        shadowOf(booking).receiveResult(success, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        assertTrue(booking.isFinishing());
        assertEquals(MyBenefitActivity.class.getName(),
                shadowOf(booking).getNextStartedActivity().getComponent().getClassName());

        // the same day again is refused with the server's message
        FreeScenicSpotBookingActivity again = openBooking();
        pickDate(again, "2030-07-01");
        again.findViewById(R.id.btn_booking).performClick();
        StandIn.waitFor(() -> toast() != null
                && toast().startsWith("预约失败"));
        assertEquals("预约失败：您已预约过该日期", toast());
    }

    @Test
    public void freeBookingTakesItsDayFromTheSkusCalendar() throws Exception {
        signin(VIP);
        FreeScenicSpotBookingActivity booking = openBooking();
        booking.findViewById(R.id.ll_date).performClick();
        Intent pick = shadowOf(booking).getNextStartedActivityForResult().intent;
        SelectDateActivity picker = Robolectric.buildActivity(SelectDateActivity.class, pick).setup().get();
        LinearLayout calendar = picker.findViewById(R.id.select_date);
        StandIn.waitFor(() -> calendar.getChildCount() > 0);
        // the picker offers the days after the one it opens on
        LocalDate day = LocalDate.parse(pick.getStringExtra("current_date")).plusDays(1);
        if (day.getDayOfMonth() == 1) {
            picker.onNextMonth(CommonUtils.parseCalendar(pick.getStringExtra("current_date")));
        }
        StandIn.waitFor(() -> {
            picker.onDateSet(null, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
            return picker.isFinishing();
        });
        shadowOf(booking).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(day.toString(), text(booking, R.id.tv_date));

        booking.findViewById(R.id.btn_booking).performClick();
        StandIn.waitFor(() -> shadowOf(booking).peekNextStartedActivityForResult() != null);
        assertEquals(BookingSuccessActivity.class.getName(),
                shadowOf(booking).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(day.toString(), row("vip_reservations", 3).get("tour_date").getAsString());
    }

    @Test
    public void aBenefitDueForItsTicketIsTakenFromMyBenefits() throws Exception {
        // booked for three days ahead: 100901's tickets are taken from three days before, all day
        serverData().getAsJsonArray("vip_reservations").add(JsonParser.parseString("{\"id\":3,\"serial_no\":\"R3\","
                + "\"member_id\":8,\"sku_id\":100901,\"state\":0,\"create_time\":1,\"tour_date\":\""
                + LocalDate.now().plusDays(3) + "\",\"receiver_name\":\"赵六\",\"receiver_mobile\":\"13800000008\"}"));
        signin(VIP);
        MyBenefitActivity screen = Robolectric.buildActivity(MyBenefitActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        ListView all = ((PullToRefreshListView) ((FrameLayout) pager.getChildAt(0)).getChildAt(0)).getRefreshableView();
        StandIn.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 3);
        View due = all.getAdapter().getView(2, null, all);
        assertEquals("待领票", ((TextView) due.findViewById(R.id.tv_state)).getText().toString());
        due.findViewById(R.id.btn_ticket).performClick();

        TakeTicketActivity ticket = Robolectric.buildActivity(TakeTicketActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        StandIn.waitFor(() -> text(ticket, R.id.tv_pay_price).length() > 0);
        ((CompoundButton) ticket.findViewById(R.id.cb_tips)).setChecked(true);
        ticket.findViewById(R.id.btn_take_ticket).performClick();
        StandIn.waitFor(() -> shadowOf(ticket).peekNextStartedActivityForResult() != null);
        assertEquals(TakeTicketSuccessActivity.class.getName(),
                shadowOf(ticket).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(50, row("vip_reservations", 3).get("state").getAsInt());
    }

    @Test
    public void bookingIsRefusedWithoutRealNameOrVipStanding() throws Exception {
        int reservations = serverData().getAsJsonArray("vip_reservations").size();

        // 李四 has no real-name certification: the dialog leading to verification
        signin("sess-lisi-0002");
        FreeScenicSpotBookingActivity booking = openBooking();
        pickDate(booking, "2030-07-02");
        booking.findViewById(R.id.btn_booking).performClick();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dlg_content) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_content_real_name),
                ((TextView) dialog.findViewById(R.id.tv_dlg_content)).getText().toString());

        // 张三 is certified but no VIP member: the join-VIP dialog
        ShadowAlertDialog.reset();
        signin("sess-zhangsan-0001");
        FreeScenicSpotBookingActivity second = openBooking();
        pickDate(second, "2030-07-02");
        second.findViewById(R.id.btn_booking).performClick();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.view_join_vip_new_dialog_llBtn) != null);

        assertEquals(reservations, serverData().getAsJsonArray("vip_reservations").size());
        assertNull(shadowOf(booking).getNextStartedActivityForResult());
        assertNull(shadowOf(second).getNextStartedActivityForResult());
    }

    @Test
    public void myBenefitsListTheReservationsAndCancelOne() throws Exception {
        signin(VIP);
        MyBenefitActivity screen = Robolectric.buildActivity(MyBenefitActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // the pager adds the current page (全部订单) first
        ListView all = ((PullToRefreshListView) ((FrameLayout) pager.getChildAt(0)).getChildAt(0)).getRefreshableView();
        StandIn.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() >= 2);

        ListAdapter adapter = all.getAdapter();
        View accepted = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, all);
            if ("已受理".equals(((TextView) item.findViewById(R.id.tv_state)).getText().toString())) {
                accepted = item;
                assertEquals("2030-06-01", ((TextView) item.findViewById(R.id.tv_travel_date)).getText().toString());
            }
        }
        assertNotNull(accepted);
        assertEquals(View.VISIBLE, accepted.findViewById(R.id.btn_cancel).getVisibility());

        accepted.findViewById(R.id.btn_cancel).performClick();
        StandIn.waitFor(() -> "已取消".equals(toast()));
        assertEquals(-50, row("vip_reservations", 2).get("state").getAsInt());
        StandIn.waitFor(() -> {
            View first = all.getAdapter().getView(0, null, all);
            return "已取消".equals(((TextView) first.findViewById(R.id.tv_state)).getText().toString());
        });
    }

    @Test
    public void takeTicketShowsTheBenefitAndNeedsTheTipsRead() throws Exception {
        signin(VIP);
        BenefitResponse benefit = JsonHelper.fromJson("{\"id\":2,\"serial_no\":\"R203006010002\",\"product_name\":\"深圳世界之窗成人票\","
                + "\"base_type\":\"sticket\",\"sku_id\":100101,\"sku_name\":\"世界之窗成人票（VIP免费）\",\"state_label\":\"待领票\","
                + "\"tour_date\":" + new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2030-06-01").getTime() + ","
                + "\"member_name\":\"赵六\",\"member_mobile\":\"13800000008\",\"partner_id\":100}", BenefitResponse.class);
        Intent intent = new Intent(app, TakeTicketActivity.class).putExtra("obj", benefit);
        TakeTicketActivity screen = Robolectric.buildActivity(TakeTicketActivity.class, intent).setup().get();

        assertEquals("深圳世界之窗成人票", text(screen, R.id.tv_product_name));
        assertEquals("赵六", text(screen, R.id.tv_member_name));
        assertEquals("2030-06-01", text(screen, R.id.tv_date));
        assertEquals("门票日期", text(screen, R.id.tv_date_title));
        screen.findViewById(R.id.btn_take_ticket).performClick();
        assertEquals("我已阅读温馨提示必须勾选", toast());
    }

    @Test
    public void activityPageShowsDetailPriceAndPublishedNotesAndOpensANote() throws Exception {
        Intent intent = new Intent(app, ActivityDetailActivity.class).putExtra("id", 69L);
        ActivityDetailActivity screen = Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup().get();
        StandIn.waitFor(() -> text(screen, R.id.tv_activity_title).length() > 0
                && text(screen, R.id.tv_price).length() > 0 && text(screen, R.id.tv_travel_content2).length() > 0);

        assertEquals("暑期亲子季", text(screen, R.id.tv_activity_title));
        assertEquals("亲子", text(screen, R.id.tv_user_name));
        assertEquals("150", text(screen, R.id.tv_price));
        // the product's published notes, latest first; the draft stays out
        assertEquals("世界之窗夜场攻略", text(screen, R.id.tv_travel_content1));
        assertEquals("带娃玩转世界之窗", text(screen, R.id.tv_travel_content2));
        screen.findViewById(R.id.ll_travel1).performClick();
        Intent note = shadowOf(screen).getNextStartedActivity();
        assertEquals(TravelDetailActivity.class.getName(), note.getComponent().getClassName());
        assertEquals(78L, note.getLongExtra("travel_note_id", 0));
    }

    @Test
    public void pastActivityShowsItsReviewAndPrice() throws Exception {
        Intent intent = new Intent(app, HistoryActivityActivity.class).putExtra("id", 68L);
        HistoryActivityActivity screen = Robolectric.buildActivity(HistoryActivityActivity.class, intent).setup().get();
        StandIn.waitFor(() -> text(screen, R.id.tv_content).length() > 0 && text(screen, R.id.tv_price).length() > 0);

        assertEquals("两百位会员同游阳朔。\n感谢大家的参与！", text(screen, R.id.tv_content));
        assertEquals(app.getString(R.string.renminbi) + "1099", text(screen, R.id.tv_activity_price));
    }

    @Test
    public void travelNoteShowsTitleAuthorContentAndShare() throws Exception {
        Intent intent = new Intent(app, TravelDetailActivity.class).putExtra("travel_note_id", 77L);
        TravelDetailActivity screen = Robolectric.buildActivity(TravelDetailActivity.class, intent).setup().get();
        StandIn.waitFor(() -> text(screen, R.id.tv_travel_title).length() > 0);

        assertEquals("带娃玩转世界之窗", text(screen, R.id.tv_travel_title));
        assertEquals("作者  张*", text(screen, R.id.tv_user_name));
        assertEquals("早上九点入园，先去埃菲尔铁塔。", text(screen, R.id.tv_content).trim());
        assertEquals(1, ((android.widget.LinearLayout) screen.findViewById(R.id.ll_images)).getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_comment).getVisibility());
        // a published note can be shared
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_right1).getVisibility());
        assertEquals(app.getString(R.string.ico_share), text(screen, R.id.btn_right1));
    }

    @Test
    public void aDraftIsEditedAndThenPublishedForReview() throws Exception {
        signin("sess-zhangsan-0001");
        Intent intent = new Intent(app, TravelDetailActivity.class).putExtra("travel_note_id", 80L);
        ActivityController<TravelDetailActivity> controller = Robolectric.buildActivity(TravelDetailActivity.class, intent).setup();
        TravelDetailActivity detail = controller.get();
        StandIn.waitFor(() -> "发布".equals(text(detail, R.id.btn_right1)));
        assertEquals("编辑", text(detail, R.id.btn_right2));

        // 编辑 -> the editor; 保存 keeps it a draft with the new title
        detail.findViewById(R.id.btn_right2).performClick();
        Intent editIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(TravelEditActivity.class.getName(), editIntent.getComponent().getClassName());
        TravelEditActivity edit = Robolectric.buildActivity(TravelEditActivity.class, editIntent).setup().get();
        EditText title = (EditText) edit.findViewById(R.id.et_title);
        StandIn.waitFor(() -> title.getText().length() > 0);
        title.setText("世界之窗二刷");
        edit.findViewById(R.id.btn_right1).performClick();
        StandIn.waitFor(edit::isFinishing);
        assertEquals("世界之窗二刷", row("travel_notes", 80).get("title").getAsString());
        assertEquals("金字塔", row("travel_notes", 80).getAsJsonArray("images").get(0).getAsJsonObject()
                .get("describe").getAsString());

        // back on the note: it reloads the saved draft, then 发布 submits it for review
        controller.pause().resume();
        StandIn.waitFor(() -> "世界之窗二刷".equals(text(detail, R.id.tv_travel_title)));
        detail.findViewById(R.id.btn_right1).performClick();
        StandIn.waitFor(detail::isFinishing);
        assertEquals("发布游记成功", toast());
        assertEquals(0, row("travel_notes", 80).get("state").getAsInt());
    }
}
