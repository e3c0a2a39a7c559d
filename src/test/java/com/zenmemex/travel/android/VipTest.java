/*
 * Tests the VIP screens end to end against the server started by StandIn, whose data() table rows
 * the tests read to check writes. Each test signs in through ApiHelper.signin when it needs a
 * member. It then builds the screens with Robolectric and passes any activity-for-result back by
 * hand using receiveResult. The helpers are used in a fixed order: openBooking, then pickDate,
 * then book, which chain the booking, the date picker and the success page. allBenefits and
 * benefitRow find rows on the benefits screen by their state label. setUp and tearDown leave
 * nobody signed in between tests.
 */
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
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenmemex.travel.android.activity.ActivityDetailActivity;
import com.zenmemex.travel.android.activity.HistoryActivityActivity;
import com.zenmemex.travel.android.activity.OnlySelectDateActivity;
import com.zenmemex.travel.android.activity.ProductSingleDetailActivty;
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
import com.zenmemex.travel.android.vo.BaseVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.GregorianCalendar;

import server.StandInServer;

/**
 * The VIP area against the stand-in: the VIP tab, free scenic-spot booking and its refusals, my
 * benefits, cancelling one and booking it again, claiming a ticket, VIP activities, an activity page with its products
 * and travel notes, a travel note, editing and publishing a draft.
 */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /**
     * The VIP session. The reservation booked under it is stored with member_id 8.
     */
    private static final String VIP = "sess-zhaoliu-0008";
    private final ApplicationWeekend app = ApplicationWeekend.getInstance();
    private StandInServer server;
    /**
     * Set only by a successful sign-in, which ends the wait in signin.
     */
    private boolean signedIn;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, so data written by one test is not seen by the next.
        server = StandIn.start();
        // what the launch does (image loader, location client), then nobody signed in
        app.initOnLaunch();
        // initOnLaunch can restore a stored session and member (SessionTest shows this), so both
        // are cleared after it.
        ApplicationWeekend.setSessionId(app, null);
        ApplicationWeekend.setMemberInfo(null);
    }

    @After
    public void tearDown() throws Exception {
        // nobody signed in for the next test
        ApplicationWeekend.setSessionId(app, null);
        ApplicationWeekend.setMemberInfo(null);
        // BaseVo's static uid is reset along with the session and member.
        BaseVo.setuId(null);
        // stop waits for running requests and idles the looper before shutting the server down.
        StandIn.stop(server);
    }

    private void signin(String session) throws Exception {
        // Reset first, so a sign-in from earlier in the same test cannot end the wait straight
        // away.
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
        // Only success ends this wait; a refused sign-in fails the test by timing out after 15
        // seconds.
        StandIn.waitFor(() -> signedIn);
    }

    /** The text of the latest toast (ToastUtils shows it in its own view), or null. */
    private static String toast() {
        // Returns null while no toast has been shown.
        if (ShadowToast.getLatestToast() == null) return null;
        // Reads the tvTextToast view inside the toast's custom view, because that is where
        // ToastUtils puts the text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTextToast)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JsonObject row(String table, long id) {
        // A linear scan of the named table. Every row needs an "id" field, because getAsLong is
        // called on it.
        for (com.google.gson.JsonElement e : serverData().getAsJsonArray(table)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        // Null means no row in the table has that id.
        return null;
    }

    private JsonObject serverData() {
        // The server's current data, so it reflects changes made by the app's requests.
        return server.data();
    }

    /** The booking of a VIP free sku from a detail, without a name: the screen loads the sku. */
    private FreeScenicSpotBookingActivity openBooking(int skuId) {
        Intent intent = new Intent(app, FreeScenicSpotBookingActivity.class);
        // Only the sku id is given, not its name, so the screen has to fetch the sku itself.
        intent.putExtra("sku_id", skuId);
        intent.putExtra("base_type", "sticket");
        intent.putExtra("from", "detail");
        intent.putExtra("partner_id", 100);
        // setup runs create, start and resume, which begins loading the sku.
        return Robolectric.buildActivity(FreeScenicSpotBookingActivity.class, intent).setup().get();
    }

    /**
     * Once the sku (its name and booking days) is in, taps the date row and picks the day on the
     * sku's price calendar, paged to the day's month.
     */
    private static void pickDate(FreeScenicSpotBookingActivity booking, LocalDate day) throws Exception {
        // The "（VIP免费）" suffix appears only once the sku has loaded, so it shows the booking days
        // are known.
        StandIn.waitFor(() -> text(booking, R.id.tv_product_name).endsWith("（VIP免费）"));
        booking.findViewById(R.id.ll_date).performClick();
        // The date row opens SelectDateActivity for a result; Robolectric only records that
        // intent, so the picker is built by hand below.
        Intent picker = shadowOf(booking).getNextStartedActivityForResult().intent;
        SelectDateActivity dates = Robolectric.buildActivity(SelectDateActivity.class, picker).setup().get();
        // Waits until the calendar has drawn its children before paging it.
        StandIn.waitFor(() -> ((ViewGroup) dates.findViewById(R.id.select_date)).getChildCount() > 0);
        // Pages back from the month after the day, which lands on the day's month. For example, a
        // day in June passes July, and the previous month is June.
        dates.onPreviousMonth(GregorianCalendar.from(day.plusMonths(1).atStartOfDay(ZoneId.systemDefault())));
        StandIn.waitFor(() -> {
            // onDateSet is called again on every loop step until the picker finishes, so an early
            // call that does not close it is simply retried.
            dates.onDateSet(null, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
            return dates.isFinishing();
        });
        // The picker's result is handed back by hand, since the built activities are not linked.
        shadowOf(booking).receiveResult(picker, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
    }

    /** Books the day and leaves the success page by 继续逛逛, which closes the booking; the success page's intent. */
    private static Intent book(FreeScenicSpotBookingActivity booking, LocalDate day) throws Exception {
        pickDate(booking, day);
        // Booking is a request; the success page is started for a result only after the answer
        // arrives, hence the wait below.
        booking.findViewById(R.id.btn_booking).performClick();
        StandIn.waitFor(() -> shadowOf(booking).peekNextStartedActivityForResult() != null);
        Intent success = shadowOf(booking).getNextStartedActivityForResult().intent;
        BookingSuccessActivity done = Robolectric.buildActivity(BookingSuccessActivity.class, success).setup().get();
        // btn_browse is the "继续逛逛" button; it sets the result that closes the booking.
        done.findViewById(R.id.btn_browse).performClick();
        // Passing that result back is what makes the booking screen finish, which the next line
        // checks.
        shadowOf(booking).receiveResult(success, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        assertTrue(booking.isFinishing());
        return success;
    }

    /** My benefits' first page (全部订单, which the pager adds first). */
    private static ListView allBenefits(MyBenefitActivity screen) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // Depends on the layout: pager child 0 is a FrameLayout whose first child is the
        // pull-to-refresh list.
        return ((PullToRefreshListView) ((FrameLayout) pager.getChildAt(0)).getChildAt(0)).getRefreshableView();
    }

    /** The row of the list whose state shows the label, or null. */
    private static View benefitRow(ListView list, String label) {
        // The adapter is checked on every pass; before it is set, the loop ends at once and the
        // method returns null.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Builds a new row view with no convertView, from the adapter's current data.
            View item = list.getAdapter().getView(i, null, list);
            // The state label must match exactly; the first match wins.
            if (label.equals(((TextView) item.findViewById(R.id.tv_state)).getText().toString())) return item;
        }
        return null;
    }

    @Test
    public void vipTabShowsTheMembersStandingMyBenefitsAndTheBenefitRules() throws Exception {
        signin(VIP);
        // Built after signing in, so the screen reads the VIP member.
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();

        assertEquals("尊贵的VIP会员（优游通）", text(vip, R.id.tv_vip_state));
        // A member who is already VIP is not offered the join button.
        assertEquals(View.GONE, vip.findViewById(R.id.btn_join_vip).getVisibility());
        vip.findViewById(R.id.tv_my_benefit).performClick();
        // Only the started intent is checked; the benefits screen itself is not built here.
        assertEquals(MyBenefitActivity.class.getName(),
                shadowOf(vip).getNextStartedActivity().getComponent().getClassName());

        // 权益说明: the first tab shows the free scenic spot rules
        vip.findViewById(R.id.tv_vip_desc).performClick();
        Intent descIntent = shadowOf(vip).getNextStartedActivity();
        assertEquals(VipDescV6Activity.class.getName(), descIntent.getComponent().getClassName());
        VipDescV6Activity desc = Robolectric.buildActivity(VipDescV6Activity.class, descIntent).setup().get();
        // The first pager page holds the web view for the first tab.
        WebView page = (WebView) ((ViewPager) desc.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.wv_content);
        // The page content arrives asynchronously, so the test waits for loadDataWithBaseURL
        // before reading its data.
        StandIn.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("免费门票"));
    }

    @Test
    public void vipActivitiesListThePartnersActivitiesAndOpenOne() throws Exception {
        signin(VIP);
        VipActivityActivity screen = Robolectric.buildActivity(VipActivityActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_activity);
        // The activity list fills after its request, so the test waits for at least one row.
        StandIn.waitFor(() -> list.getAdapter().getCount() > 0);

        // partner 100's activities, latest ending first; the flash sale is no VIP activity
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second row, the activity that ends earlier. Its id 68 appears in the
        // URL checked below.
        list.performItemClick(null, 1, 1);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.travelshop.example/weixin/v5/index.html#/home/activityDetail?id=68",
                web.getStringExtra("url"));
    }

    @Test
    public void freeBookingReservesTheDayAndBrowsingOnOpensMyBenefits() throws Exception {
        signin(VIP);
        // Sku 100101 is the free ticket used by most of the booking tests.
        FreeScenicSpotBookingActivity booking = openBooking(100101);
        // The name field is filled in from the signed-in member.
        assertEquals("赵六", text(booking, R.id.et_member_name));
        // the picker offers the days from three days on; the ticket is taken two days before
        LocalDate day = LocalDate.now().plusDays(3);
        pickDate(booking, day);
        assertEquals(day.toString(), text(booking, R.id.tv_date));
        // The tips show the day minus two in ISO form followed by the opening hours. The tips text
        // is the failure message.
        assertTrue(text(booking, R.id.tv_tips), text(booking, R.id.tv_tips).contains(day.minusDays(2) + "(00:00-18:00)"));

        // 继续逛逛 on the success page closes the booking and, from a detail, opens my benefits
        Intent success = book(booking, day);
        // The success page receives the sku's outside purchase link as an extra.
        assertEquals("https://www.travelshop.example/sticket/1001.html", success.getStringExtra("out_buy_link"));
        // Reservation 3 is the new row this booking adds to the server's data.
        JsonObject reservation = row("vip_reservations", 3);
        assertEquals(8, reservation.get("member_id").getAsLong());
        assertEquals(day.toString(), reservation.get("tour_date").getAsString());
        // A new reservation starts in state 0.
        assertEquals(0, reservation.get("state").getAsInt());
        assertEquals(MyBenefitActivity.class.getName(),
                shadowOf(booking).getNextStartedActivity().getComponent().getClassName());

        // the same day again is refused with the server's message
        FreeScenicSpotBookingActivity again = openBooking(100101);
        pickDate(again, day);
        again.findViewById(R.id.btn_booking).performClick();
        // Waits for a toast that starts with "预约失败"; an earlier toast would not match.
        StandIn.waitFor(() -> toast() != null
                && toast().startsWith("预约失败"));
        assertEquals("预约失败：您已预约过该日期", toast());
    }

    @Test
    public void bookingIsRefusedWithoutRealNameOrVipStanding() throws Exception {
        // The reservation count is taken before either attempt, so the final check proves neither
        // attempt added a row.
        int reservations = serverData().getAsJsonArray("vip_reservations").size();

        // 李四 has no real-name certification: the dialog leading to verification
        signin("sess-lisi-0002");
        // This session belongs to a member without real-name certification.
        FreeScenicSpotBookingActivity booking = openBooking(100101);
        pickDate(booking, LocalDate.now().plusDays(3));
        booking.findViewById(R.id.btn_booking).performClick();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dlg_content) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text is compared with the app's own string resource.
        assertEquals(app.getString(R.string.dialog_content_real_name),
                ((TextView) dialog.findViewById(R.id.tv_dlg_content)).getText().toString());

        // 张三 is certified but no VIP member: the join-VIP dialog
        ShadowAlertDialog.reset();
        // Signing in again replaces the session; this member is certified but not VIP.
        signin("sess-zhangsan-0001");
        FreeScenicSpotBookingActivity second = openBooking(100101);
        pickDate(second, LocalDate.now().plusDays(3));
        second.findViewById(R.id.btn_booking).performClick();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.view_join_vip_new_dialog_llBtn) != null);

        assertEquals(reservations, serverData().getAsJsonArray("vip_reservations").size());
        // No success page was started for either booking.
        assertNull(shadowOf(booking).getNextStartedActivityForResult());
        assertNull(shadowOf(second).getNextStartedActivityForResult());
    }

    @Test
    public void aCancelledBenefitIsBookedAgainFromItsRowAndTheListShowsTheBooking() throws Exception {
        signin(VIP);
        MyBenefitActivity screen = Robolectric.buildActivity(MyBenefitActivity.class).setup().get();
        ListView all = allBenefits(screen);
        // The list fills asynchronously; the accepted row is reservation 2, dated 2030-06-01.
        StandIn.waitFor(() -> benefitRow(all, "已受理") != null);
        View accepted = benefitRow(all, "已受理");
        assertEquals("2030-06-01", ((TextView) accepted.findViewById(R.id.tv_travel_date)).getText().toString());

        // Cancelling is a request; its "已取消" toast marks the answer.
        accepted.findViewById(R.id.btn_cancel).performClick();
        StandIn.waitFor(() -> "已取消".equals(toast()));
        // A cancelled reservation is stored in state -50.
        assertEquals(-50, row("vip_reservations", 2).get("state").getAsInt());
        // Waits for the list to reload, so the cancelled row shows its new state and no accepted
        // row remains.
        StandIn.waitFor(() -> benefitRow(all, "已取消") != null && benefitRow(all, "已受理") == null);

        // 预约 on the cancelled row; back from the booking the list shows the new one
        benefitRow(all, "已取消").findViewById(R.id.btn_booking).performClick();
        // The row's booking button opens FreeScenicSpotBookingActivity for a result from the
        // benefits screen.
        ShadowActivity.IntentForResult booking = shadowOf(screen).getNextStartedActivityForResult();
        FreeScenicSpotBookingActivity again = Robolectric.buildActivity(FreeScenicSpotBookingActivity.class, booking.intent).setup().get();
        // Nine days out keeps clear of the three-day lead time and of the day booked in other
        // tests.
        book(again, LocalDate.now().plusDays(9));
        // Passing the result back makes the benefits screen reload, which shows the new accepted
        // row.
        shadowOf(screen).receiveResult(booking.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        StandIn.waitFor(() -> benefitRow(all, "已受理") != null);
        assertEquals(LocalDate.now().plusDays(9).toString(),
                ((TextView) benefitRow(all, "已受理").findViewById(R.id.tv_travel_date)).getText().toString());
    }

    @Test
    public void aTicketIsClaimedWithTheRequiredArrivalDate() throws Exception {
        signin(VIP);
        // 迪士尼 is booked from three days on, and its ticket taken all day three days before
        LocalDate day = LocalDate.now().plusDays(3);
        // Sku 100901 is the Disney ticket, whose ticket is collected three days before the visit.
        FreeScenicSpotBookingActivity booking = openBooking(100901);
        book(booking, day);
        // The intent started when the success page was left opens the benefits screen.
        MyBenefitActivity screen = Robolectric.buildActivity(MyBenefitActivity.class,
                shadowOf(booking).getNextStartedActivity()).setup().get();
        ListView all = allBenefits(screen);
        // A reservation in "待领票" state offers the claim-ticket button.
        StandIn.waitFor(() -> benefitRow(all, "待领票") != null);
        benefitRow(all, "待领票").findViewById(R.id.btn_ticket).performClick();
        TakeTicketActivity ticket = Robolectric.buildActivity(TakeTicketActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("上海迪士尼乐园一日票", text(ticket, R.id.tv_product_name));
        assertEquals(day.toString(), text(ticket, R.id.tv_date));
        ViewGroup messages = (ViewGroup) ticket.findViewById(R.id.ll_messages);
        // The ticket form shows exactly one message field, the arrival date.
        StandIn.waitFor(() -> messages.getChildCount() == 1);

        // The checks run in order: the tips checkbox first, then the arrival time, each with its
        // own toast.
        ticket.findViewById(R.id.btn_take_ticket).performClick();
        assertEquals("我已阅读温馨提示必须勾选", toast());
        ticket.findViewById(R.id.cb_tips).performClick();
        ticket.findViewById(R.id.btn_take_ticket).performClick();
        assertEquals("请输入到园时间", toast());

        // The arrival-date button sits inside the message container built for the form.
        TextView arrival = (TextView) messages.findViewById(R.id.btn_date);
        arrival.performClick();
        Intent picker = shadowOf(ticket).getNextStartedActivityForResult().intent;
        OnlySelectDateActivity pick = Robolectric.buildActivity(OnlySelectDateActivity.class, picker).setup().get();
        ((DatePicker) pick.findViewById(R.id.dp_date)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        pick.findViewById(R.id.btn_confirm).performClick();
        // The chosen date comes back through the result, which fills in the arrival button's text.
        shadowOf(ticket).receiveResult(picker, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals(day.toString(), arrival.getText().toString());

        ticket.findViewById(R.id.btn_take_ticket).performClick();
        // Claiming is a request; the test waits until the next started activity is the success
        // page.
        StandIn.waitFor(() -> shadowOf(ticket).peekNextStartedActivity() != null && TakeTicketSuccessActivity.class.getName()
                .equals(shadowOf(ticket).peekNextStartedActivity().getComponent().getClassName()));
        JsonObject reservation = row("vip_reservations", 3);
        // A claimed ticket moves its reservation to state 50.
        assertEquals(50, reservation.get("state").getAsInt());
        // The arrival date is saved as the first message on the reservation's order, found through
        // its order_id.
        JsonObject message = row("orders", reservation.get("order_id").getAsLong()).getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("到园时间", message.get("title").getAsString());
        assertEquals(day.toString(), message.get("content").getAsString());
    }

    @Test
    public void activityPageShowsDetailPriceAndPublishedNotesAndOpensANote() throws Exception {
        // The id is passed as a long extra.
        Intent intent = new Intent(app, ActivityDetailActivity.class).putExtra("id", 69L);
        ActivityDetailActivity screen = Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup().get();
        // Waits until the title, the price and the second note are all filled, so every field
        // asserted below has loaded.
        StandIn.waitFor(() -> text(screen, R.id.tv_activity_title).length() > 0
                && text(screen, R.id.tv_price).length() > 0 && text(screen, R.id.tv_travel_content2).length() > 0);

        assertEquals("暑期亲子季", text(screen, R.id.tv_activity_title));
        assertEquals("亲子", text(screen, R.id.tv_user_name));
        // The price is shown as a bare number with no currency sign.
        assertEquals("150", text(screen, R.id.tv_price));
        // the product's published notes, latest first; the draft stays out
        assertEquals("世界之窗夜场攻略", text(screen, R.id.tv_travel_content1));
        assertEquals("带娃玩转世界之窗", text(screen, R.id.tv_travel_content2));
        screen.findViewById(R.id.ll_travel1).performClick();
        Intent note = shadowOf(screen).getNextStartedActivity();
        assertEquals(TravelDetailActivity.class.getName(), note.getComponent().getClassName());
        // The first note row opens note 78.
        assertEquals(78L, note.getLongExtra("travel_note_id", 0));
    }

    @Test
    public void signingUpOnAnActivityPageOpensItsProductWithTheActivity() throws Exception {
        Intent intent = new Intent(app, ActivityDetailActivity.class).putExtra("id", 69L);
        ActivityDetailActivity screen = Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup().get();
        // Waits for the price, which shows that the activity data has arrived before submitting.
        StandIn.waitFor(() -> text(screen, R.id.tv_price).length() > 0);

        screen.findViewById(R.id.btn_submit).performClick();
        Intent product = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductSingleDetailActivty.class.getName(), product.getComponent().getClassName());
        // The product, the activity and the sku are all passed on; sku_ids is a string extra.
        assertEquals(1001L, product.getLongExtra("productId", 0));
        assertEquals(69L, product.getLongExtra("activity_id", 0));
        assertEquals("100101", product.getStringExtra("sku_ids"));
    }

    @Test
    public void pastActivityShowsItsReviewAndPrice() throws Exception {
        // Activity 68 is in the past, so it opens the history screen.
        Intent intent = new Intent(app, HistoryActivityActivity.class).putExtra("id", 68L);
        HistoryActivityActivity screen = Robolectric.buildActivity(HistoryActivityActivity.class, intent).setup().get();
        StandIn.waitFor(() -> text(screen, R.id.tv_content).length() > 0 && text(screen, R.id.tv_price).length() > 0);

        assertEquals("两百位会员同游阳朔。\n感谢大家的参与！", text(screen, R.id.tv_content));
        // The activity price carries the renminbi sign, unlike the plain price on the detail page.
        assertEquals(app.getString(R.string.renminbi) + "1099", text(screen, R.id.tv_activity_price));
    }

    @Test
    public void travelNoteShowsTitleAuthorContentAndShare() throws Exception {
        // Note 77 is a published note that can be read without signing in.
        Intent intent = new Intent(app, TravelDetailActivity.class).putExtra("travel_note_id", 77L);
        TravelDetailActivity screen = Robolectric.buildActivity(TravelDetailActivity.class, intent).setup().get();
        StandIn.waitFor(() -> text(screen, R.id.tv_travel_title).length() > 0);

        assertEquals("带娃玩转世界之窗", text(screen, R.id.tv_travel_title));
        // The author shows with a masked name.
        assertEquals("作者  张*", text(screen, R.id.tv_user_name));
        assertEquals("早上九点入园，先去埃菲尔铁塔。", text(screen, R.id.tv_content).trim());
        // One image view is added per image in the note.
        assertEquals(1, ((android.widget.LinearLayout) screen.findViewById(R.id.ll_images)).getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_comment).getVisibility());
        // a published note can be shared
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_right1).getVisibility());
        assertEquals(app.getString(R.string.ico_share), text(screen, R.id.btn_right1));
    }

    @Test
    public void aDraftIsEditedAndThenPublishedForReview() throws Exception {
        // Note 80 is a draft owned by this member, so the screen offers publish and edit.
        signin("sess-zhangsan-0001");
        Intent intent = new Intent(app, TravelDetailActivity.class).putExtra("travel_note_id", 80L);
        // The controller is kept so the note screen can be paused and resumed after editing.
        ActivityController<TravelDetailActivity> controller = Robolectric.buildActivity(TravelDetailActivity.class, intent).setup();
        TravelDetailActivity detail = controller.get();
        // The publish label appears only once the draft has loaded.
        StandIn.waitFor(() -> "发布".equals(text(detail, R.id.btn_right1)));
        assertEquals("编辑", text(detail, R.id.btn_right2));

        // 编辑 -> the editor; 保存 keeps it a draft with the new title
        detail.findViewById(R.id.btn_right2).performClick();
        Intent editIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(TravelEditActivity.class.getName(), editIntent.getComponent().getClassName());
        TravelEditActivity edit = Robolectric.buildActivity(TravelEditActivity.class, editIntent).setup().get();
        EditText title = (EditText) edit.findViewById(R.id.et_title);
        // Waits for the editor to load the saved title, so the new text set next is not
        // overwritten.
        StandIn.waitFor(() -> title.getText().length() > 0);
        title.setText("世界之窗二刷");
        // In the editor btn_right1 is save, which keeps the note a draft and finishes the editor.
        edit.findViewById(R.id.btn_right1).performClick();
        StandIn.waitFor(edit::isFinishing);
        assertEquals("世界之窗二刷", row("travel_notes", 80).get("title").getAsString());
        // Saving the title leaves the image descriptions as they were.
        assertEquals("金字塔", row("travel_notes", 80).getAsJsonArray("images").get(0).getAsJsonObject()
                .get("describe").getAsString());

        // back on the note: it reloads the saved draft, then 发布 submits it for review
        controller.pause().resume();
        StandIn.waitFor(() -> "世界之窗二刷".equals(text(detail, R.id.tv_travel_title)));
        // btn_right1 is publish here; the screen finishes once the server accepts it.
        detail.findViewById(R.id.btn_right1).performClick();
        StandIn.waitFor(detail::isFinishing);
        assertEquals("发布游记成功", toast());
        // A published note waiting for review is in state 0.
        assertEquals(0, row("travel_notes", 80).get("state").getAsInt());
    }
}
