/*
 * Drives the booking screens under Robolectric against a server started for each test. setUp logs
 * in as member 1, and the tests check both what the screens show and the rows the server stores.
 * Each test builds an activity from an intent and waits with StandIn.waitFor for asynchronous
 * answers to reach the views. It then clicks as a user would and reads the server's tables through
 * table, row, code and last. A screen that another screen starts is built from
 * shadowOf(...).getNextStartedActivity(). Prices follow the weekday/weekend rule that price
 * mirrors.
 */
package com.zenmemex.travel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenmemex.travel.android.activity.CommonInfoCompileActivity;
import com.zenmemex.travel.android.activity.GetOnActivity;
import com.zenmemex.travel.android.activity.PayForActivity;
import com.zenmemex.travel.android.activity.PaySuccessActivity;
import com.zenmemex.travel.android.activity.ProductCardOrderActivity;
import com.zenmemex.travel.android.activity.ProductPTourOrderActivity;
import com.zenmemex.travel.android.activity.ProductSingleOrderActivty;
import com.zenmemex.travel.android.activity.SelectCommonInfoActivity;
import com.zenmemex.travel.android.activity.SelectDateActivity;
import com.zenmemex.travel.android.activity.ShoppingCartActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.activity.XieyiInfoActivity;
import com.zenmemex.travel.android.common.AddAndSubView;
import com.zenmemex.travel.android.common.CheckCodeView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.vo.ContactsVo;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.OrderAddResult;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.TravelItinerary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import server.StandInServer;

/**
 * The booking jobs against the stand-in server: the price calendar, the order form's quote and
 * order, the traveller contacts, and the cart built from an itinerary; the order and the cart's
 * trade paid (each ends unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    private final ApplicationWeekend app = ApplicationWeekend.getInstance();
    private StandInServer server;
    /**
     * Every date expectation is derived from this value, which is fixed when the test instance is
     * created.
     */
    private final LocalDate tomorrow = LocalDate.now().plusDays(1);

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // A session and member make the screens treat the user as logged in. The member's mobile
        // is later expected as the order's receiver_mobile.
        ApplicationWeekend.setSessionId(app, "sess-zhangsan-0001");
        ApplicationWeekend.setMemberInfo(JsonHelper.fromJson(
                "{\"id\":1,\"name\":\"张三\",\"mobile\":\"13800000001\",\"real_state\":1}", MemberInfoMode.class));
        // as the app's launch does (ApplicationWeekend.initOnLaunch): the cart's rows show images
        if (!ImageLoader.getInstance().isInited()) {
            // The check is needed because the loader is a process-wide singleton that outlives
            // each test.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(server);
    }

    @Test
    public void pickingADayOfThePriceCalendarReturnsItsPrice() throws Exception {
        Intent intent = new Intent(app, SelectDateActivity.class).putExtra("sku_id", 2001L);
        // setup() runs create, start and resume before the views are read.
        SelectDateActivity activity = Robolectric.buildActivity(SelectDateActivity.class, intent).setup().get();
        final LinearLayout calendar = activity.findViewById(R.id.select_date);
        // The calendar gets children only after the price list has arrived.
        StandIn.waitFor(() -> calendar.getChildCount() > 0);

        // DatePicker months count from zero, hence the -1: a tomorrow in March is passed as 2.
        activity.onDateSet(null, tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PriceListResult picked = (PriceListResult) shadowOf(activity).getResultIntent().getSerializableExtra("date");
        assertEquals(tomorrow.toString(), picked.getTour_date());
        // In java.time, Saturday is 6 and Sunday is 7. A Saturday tomorrow expects "200.00", any
        // other day "180.00".
        boolean weekend = tomorrow.getDayOfWeek().getValue() >= 6;
        assertEquals(weekend ? "200.00" : "180.00", picked.getSale_price().toPlainString());
    }

    @Test
    public void theOrderFormQuotesTheCountAndPlacesTheOrder() throws Exception {
        Intent intent = new Intent(app, ProductSingleOrderActivty.class).putExtra("sku_id", 2001L);
        ProductSingleOrderActivty activity = Robolectric.buildActivity(ProductSingleOrderActivty.class, intent).setup().get();
        TextView total = activity.findViewById(R.id.tv_price_total);
        // A price alone is not enough; the wait also needs the submit button to be enabled.
        StandIn.waitFor(() -> total.getText().length() > 0 && activity.findViewById(R.id.btn_submit).isEnabled());
        String firstDate = ((TextView) activity.findViewById(R.id.btn_sell_date)).getText().toString();
        // LocalDate.parse requires the button to show an ISO date, and that first date decides the
        // unit price.
        String unit = LocalDate.parse(firstDate).getDayOfWeek().getValue() >= 6 ? "200" : "180";
        assertEquals(unit + ".00", total.getText().toString());

        ((AddAndSubView) activity.findViewById(R.id.aas_num)).findViewWithTag("+").performClick();
        // After "+", the count is 2; on a weekday, 2 × 180 gives "360.00".
        StandIn.waitFor(() -> total.getText().toString().equals(2 * Integer.parseInt(unit) + ".00"));
        activity.findViewById(R.id.btn_submit).performClick();
        StandIn.waitFor(activity::isFinishing);

        // last returns the newest row, the one this submit added.
        JsonObject order = last("orders");
        assertEquals(2001, order.get("sku_id").getAsLong());
        assertEquals(2, order.get("order_count").getAsInt());
        assertEquals(firstDate, order.get("tour_date").getAsString());
        assertEquals("13800000001", order.get("receiver_mobile").getAsString());
        assertEquals(2, order.get("state").getAsInt());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayForActivity.class.getName(), next.getComponent().getClassName());
        // The pay screen gets the stored order's id as trade_id.
        assertEquals(order.get("id").getAsLong(), next.getLongExtra("trade_id", 0));
        // compareTo ignores scale, so 180 and 180.00 match, where BigDecimal.equals would not.
        assertEquals(0, ((OrderAddResult) next.getSerializableExtra("addResult")).getPay_price()
                .compareTo(order.get("pay_price").getAsBigDecimal()));

        // paid with UnionPay, whose plugin reports the user's cancel back to the pay screen
        PayForActivity pay = Robolectric.buildActivity(PayForActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rl_wx).getVisibility());
        // The rl_unionpay row is selected before confirming, so the payment goes through that
        // channel.
        pay.findViewById(R.id.rl_unionpay).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        // The result screen is built from the intent the pay screen started.
        PaySuccessActivity result = Robolectric.buildActivity(PaySuccessActivity.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        TextView shown = result.findViewById(R.id.tv_pay_text);
        // The text changes only when the plugin's answer comes back, hence the wait.
        StandIn.waitFor(() -> shown.getText().toString().startsWith("支付失败"));
        assertEquals("支付失败（用户取消）", shown.getText().toString());
        assertEquals("chinapay", last("payments").get("channel").getAsString());
        // The JsonElements are compared directly, so both the value and its JSON form must match.
        assertEquals(order.get("id"), last("payments").get("order_id"));
    }

    @Test
    public void theCardFormIsPricedWithoutATourDateAndPlacesTheOrder() throws Exception {
        Intent intent = new Intent(app, ProductCardOrderActivity.class).putExtra("sku_id", 2013L);
        ProductCardOrderActivity activity = Robolectric.buildActivity(ProductCardOrderActivity.class, intent).setup().get();
        TextView total = activity.findViewById(R.id.tv_price_total);
        StandIn.waitFor(() -> total.getText().length() > 0);
        // The total shows without any date being picked.
        assertEquals("299.00", total.getText().toString());

        activity.findViewById(R.id.btn_submit).performClick();
        StandIn.waitFor(activity::isFinishing);
        assertEquals(2013, last("orders").get("sku_id").getAsLong());
        assertEquals(PayForActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMemberWhoUnticksAndReticksTheTermsCanStillSubmitTheCardForm() throws Exception {
        Intent intent = new Intent(app, ProductCardOrderActivity.class).putExtra("sku_id", 2013L);
        ProductCardOrderActivity activity = Robolectric.buildActivity(ProductCardOrderActivity.class, intent).setup().get();
        StandIn.waitFor(() -> ((TextView) activity.findViewById(R.id.tv_price_total)).getText().length() > 0);

        View terms = activity.findViewById(R.id.cb_xieyi);
        terms.performClick();
        // Unticking the terms disables submit, and ticking them again enables it.
        assertFalse(activity.findViewById(R.id.btn_submit).isEnabled());
        terms.performClick();
        assertTrue(activity.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void aGuestLogsInWithTheSmsCodeOnTheFormAndPlacesTheOrder() throws Exception {
        // Clearing the session and member turns the form into its guest mode, with captcha and SMS
        // fields.
        ApplicationWeekend.setSessionId(app, null);
        ApplicationWeekend.setMemberInfo(null);
        Intent intent = new Intent(app, ProductSingleOrderActivty.class).putExtra("sku_id", 2001L);
        ProductSingleOrderActivty activity = Robolectric.buildActivity(ProductSingleOrderActivty.class, intent).setup().get();
        CheckCodeView captcha = activity.findViewById(R.id.checkCodeView);
        TextView total = activity.findViewById(R.id.tv_price_total);
        // The captcha's sign_value is needed to look up its code.
        StandIn.waitFor(() -> captcha.getSign_value() != null && total.getText().length() > 0);
        ((EditText) captcha.findViewById(R.id.et_check_code)).setText(code("captchas", "sign_value", captcha.getSign_value()));
        ((EditText) activity.findViewById(R.id.lxr_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.lxr_mobile)).setText("13800000001");
        // The SMS request succeeds only with the captcha code typed in and a mobile entered.
        activity.findViewById(R.id.btn_get_verify_code).performClick();
        // the form has the code's session once its countdown runs
        StandIn.waitFor(() -> !activity.findViewById(R.id.btn_get_verify_code).isClickable());

        ((EditText) activity.findViewById(R.id.et_verify_code)).setText(code("sms_codes", "mobile", "13800000001"));
        // Submit is enabled only once both codes and the contact details are filled in.
        assertTrue(activity.findViewById(R.id.btn_submit).isEnabled());
        activity.findViewById(R.id.btn_submit).performClick();
        StandIn.waitFor(activity::isFinishing);
        // The order is filed under member 1, the member whose mobile was entered.
        assertEquals(1, last("orders").get("member_id").getAsLong());
        assertEquals(PayForActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTermsLinkOnTheFormOpensTheServiceTerms() throws Exception {
        Intent intent = new Intent(app, ProductSingleOrderActivty.class).putExtra("sku_id", 2001L);
        ProductSingleOrderActivty activity = Robolectric.buildActivity(ProductSingleOrderActivty.class, intent).setup().get();
        TextView agree = activity.findViewById(R.id.tv_tiaoyue);
        // The last clickable span is taken as the terms link; the text can hold several.
        ClickableSpan[] links = ((Spanned) agree.getText()).getSpans(0, agree.getText().length(), ClickableSpan.class);
        links[links.length - 1].onClick(agree);
        // The terms screen starts only after some time, so this polls for it instead of reading it
        // at once.
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult terms = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(XieyiInfoActivity.class.getName(), terms.intent.getComponent().getClassName());
        assertEquals(106, terms.requestCode);
        // The terms screen receives its text as the "content" extra.
        assertTrue(terms.intent.getStringExtra("content").contains("退改"));
    }

    @Test
    public void aTourForTwoAdultsAndNoChildIsOrdered() throws Exception {
        Intent intent = new Intent(app, ProductPTourOrderActivity.class).putExtra("sku_id", 2005L);
        ProductPTourOrderActivity activity = Robolectric.buildActivity(ProductPTourOrderActivity.class, intent).setup().get();
        // The child row appears once the sku has loaded, with the child count starting at 0.
        StandIn.waitFor(() -> activity.findViewById(R.id.rl_child_num).getVisibility() == View.VISIBLE);
        assertEquals(0, ((AddAndSubView) activity.findViewById(R.id.aas_child_num)).getNum());
        ((AddAndSubView) activity.findViewById(R.id.aas_num)).findViewWithTag("+").performClick();

        activity.findViewById(R.id.ll_get_on).performClick();
        // Picking a boarding point opens GetOnActivity, which is built here from the intent the
        // form started.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        GetOnActivity getOn = Robolectric.buildActivity(GetOnActivity.class, pick).setup().get();
        ListView points = getOn.findViewById(R.id.lv_get_on);
        // populateItems lays out the rows so getChildAt can return one.
        shadowOf(points).populateItems();
        // A touch-down on the first row selects that point.
        points.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        getOn.findViewById(R.id.btn_right1).performClick();
        // The picker's result is handed back to the form by hand through receiveResult.
        shadowOf(activity).receiveResult(pick, shadowOf(getOn).getResultCode(), shadowOf(getOn).getResultIntent());

        LinearLayout tourists = activity.findViewById(R.id.ll_contacts);
        // One tourist row is expected for each adult.
        StandIn.waitFor(() -> tourists.getChildCount() == 2);
        String[][] people = {{"张三", "440301199001011234"}, {"李梅", "440301199203041220"}};
        for (int i = 0; i < 2; i++) {
            ((EditText) tourists.getChildAt(i).findViewById(R.id.lvke_name)).setText(people[i][0]);
            ((EditText) tourists.getChildAt(i).findViewById(R.id.lvke_card_no)).setText(people[i][1]);
        }
        // The row count taken before submitting lets the wait detect a new order, rather than
        // waiting for the form to finish.
        int orders = table("orders").size();
        // two adults at 1299.00, quoted once the counter reports its count
        StandIn.waitFor(() -> ((TextView) activity.findViewById(R.id.tv_price_total)).getText().toString().startsWith("2598"));
        activity.findViewById(R.id.btn_submit).performClick();
        StandIn.waitFor(() -> table("orders").size() > orders);

        JsonObject order = last("orders");
        assertEquals(2005, order.get("sku_id").getAsLong());
        assertEquals(2, order.get("adult_count").getAsInt());
        assertEquals(0, order.get("child_count").getAsInt());
        // Both tourists are stored with the order.
        assertEquals(2, order.getAsJsonArray("tourists").size());
    }

    @Test
    public void coinsTickedOnTheFormLowerThePayPriceAndAreTakenFromTheMember() throws Exception {
        // Member 4 is used here; the coin row's visibility is what this test waits on.
        ApplicationWeekend.setSessionId(app, "sess-sunqi-0004");
        ApplicationWeekend.setMemberInfo(JsonHelper.fromJson("{\"id\":4,\"mobile\":\"13800000004\"}", MemberInfoMode.class));
        Intent intent = new Intent(app, ProductSingleOrderActivty.class).putExtra("sku_id", 2001L);
        ProductSingleOrderActivty activity = Robolectric.buildActivity(ProductSingleOrderActivty.class, intent).setup().get();
        TextView pay = activity.findViewById(R.id.btn_price_total);
        StandIn.waitFor(() -> activity.findViewById(R.id.ll_coin).getVisibility() == View.VISIBLE);
        // The coin balance is shown as 100.
        assertEquals("100", ((TextView) activity.findViewById(R.id.tv_coin)).getText().toString());
        String total = ((TextView) activity.findViewById(R.id.tv_price_total)).getText().toString();

        activity.findViewById(R.id.cb_di).performClick();
        // Ticking cb_di takes 10.00 off the total: 180.00 becomes "170.00".
        String expected = new java.math.BigDecimal(total).subtract(new java.math.BigDecimal("10.00")).toPlainString();
        StandIn.waitFor(() -> pay.getText().toString().equals(expected));
        ((EditText) activity.findViewById(R.id.lxr_name)).setText("孙七");
        activity.findViewById(R.id.btn_submit).performClick();
        StandIn.waitFor(activity::isFinishing);

        JsonObject order = last("orders");
        assertEquals(expected, order.get("pay_price").getAsBigDecimal().toPlainString());
        assertEquals("孙七", order.get("receiver_name").getAsString());
        // After the order, the member's stored coin balance reads 20.
        assertEquals(20, member(4).get("coin").getAsInt());
        // The coin usage row points at this order by its order_no.
        assertEquals(order.get("order_no").getAsString(), last("coin_usages").get("usage_order_no").getAsString());
    }

    @Test
    public void aTravellerAddedInTheEditorIsStoredAndListedForPicking() throws Exception {
        Intent add = new Intent(app, CommonInfoCompileActivity.class).putExtra("type", 2).putExtra("flag", 1);
        CommonInfoCompileActivity editor = Robolectric.buildActivity(CommonInfoCompileActivity.class, add).setup().get();
        ((EditText) editor.findViewById(R.id.et_name)).setText("王小明");
        ((EditText) editor.findViewById(R.id.et_phone_no)).setText("13712345678");
        ((EditText) editor.findViewById(R.id.et_papers_no)).setText("440301199507071234");
        // Choosing female is stored as gender_label "女".
        editor.findViewById(R.id.rb_female).performClick();
        // btn_right1 saves the traveller, and the editor finishes once the server has stored it.
        editor.findViewById(R.id.btn_right1).performClick();
        StandIn.waitFor(editor::isFinishing);
        assertEquals("女", last("contacts").get("gender_label").getAsString());

        // With count 2 and an empty preselected list, nothing is ticked when the picker opens.
        Intent pick = new Intent(app, SelectCommonInfoActivity.class).putExtra("type", 2).putExtra("count", 2)
                .putExtra("title", "选择出行人").putExtra("contacts", (Serializable) new ArrayList<ContactsVo>());
        SelectCommonInfoActivity picker = Robolectric.buildActivity(SelectCommonInfoActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.lv_passenger);
        // Three rows are expected, with the new traveller third.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
        // The rows are laid out so that they can be reached through getChildAt.
        shadowOf(list).populateItems();
        View row = list.getChildAt(2);
        assertEquals("王小明", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.cb_confirm).performClick();
        picker.findViewById(R.id.btn_right1).performClick();

        // The result holds only the ticked traveller.
        List<ContactsVo> picked = (List<ContactsVo>) shadowOf(picker).getResultIntent().getSerializableExtra("contacts");
        assertEquals(1, picked.size());
        assertEquals("440301199507071234", picked.get(0).getId_card_no());

        // edit another traveller from its row: the server keeps the new mobile
        list.getChildAt(1).findViewById(R.id.btn_compile).performClick();
        // Each row's edit button starts the editor with that row's traveller.
        Intent edit = shadowOf(picker).getNextStartedActivity();
        CommonInfoCompileActivity editor2 = Robolectric.buildActivity(CommonInfoCompileActivity.class, edit).setup().get();
        // The editor opens filled with the stored values.
        assertEquals("李梅", ((EditText) editor2.findViewById(R.id.et_name)).getText().toString());
        ((EditText) editor2.findViewById(R.id.et_phone_no)).setText("13922223333");
        editor2.findViewById(R.id.btn_right1).performClick();
        StandIn.waitFor(editor2::isFinishing);
        assertEquals("13922223333", contact(402).get("mobile").getAsString());
        // The gender stays as stored when only the mobile is changed.
        assertEquals("女", contact(402).get("gender_label").getAsString());
    }

    @Test
    public void theCartIsPricedByTheServerAndSettledAsOneTrade() throws Exception {
        // The epoch milliseconds at the start of tomorrow, in the system zone, are used as each
        // sku's first salable date.
        long day = tomorrow.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The list mixes a day header (Travel) with the timed items that follow it.
        List<Object> travel = new ArrayList<Object>();
        travel.add(JsonHelper.fromJson("{\"cur_day\":1}", TravelItinerary.Travel.class));
        travel.add(JsonHelper.fromJson("{\"id\":11,\"timer\":\"09:00\",\"sku\":{\"id\":2001,\"base_type\":\"sticket\",\"salable\":true,"
                + "\"sale_price\":1,\"first_salable_date\":" + day + ",\"details\":[{\"id\":3001}]}}", TravelItinerary.Item.class));
        // The hotel detail has continuous_day_num 2, so it covers two nights. The sale_price of 1
        // in each sku does not reach the expected total.
        travel.add(JsonHelper.fromJson("{\"id\":12,\"timer\":\"18:00\",\"sku\":{\"id\":2003,\"base_type\":\"hotel\",\"salable\":true,"
                + "\"sale_price\":1,\"first_salable_date\":" + day + ",\"details\":[{\"id\":3003,\"continuous_day_num\":2}]}}", TravelItinerary.Item.class));
        Intent intent = new Intent(app, ShoppingCartActivity.class).putExtra("travelData", (Serializable) travel)
                .putExtra("save", true).putExtra("title", "周末深圳");
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get();
        TextView total = activity.findViewById(R.id.sc_tv_total_price);
        // The total contains "." only after the server's price has come back.
        StandIn.waitFor(() -> total.getText().toString().contains("."));

        // The ticket is priced for tomorrow and the hotel for tomorrow and the next day. If
        // tomorrow is a Friday: 180 + 868 + 968 = "2016.00".
        String expected = String.valueOf(price(tomorrow, 180, 200) + price(tomorrow, 868, 968)
                + price(tomorrow.plusDays(1), 868, 968)) + ".00";
        assertEquals(expected, total.getText().toString());
        activity.findViewById(R.id.sc_btn_settle_accounts).performClick();
        StandIn.waitFor(activity::isFinishing);

        Intent toPay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayForActivity.class.getName(), toPay.getComponent().getClassName());
        JsonObject trade = last("trades");
        assertEquals(expected, trade.get("pay_price").getAsBigDecimal().toPlainString());
        // The trade holds one order for each cart item.
        assertEquals(2, trade.getAsJsonArray("order_ids").size());
        // With "save" set, the itinerary is stored under the given title.
        assertEquals("周末深圳", last("travels").get("title").getAsString());

        // the trade paid with CCB: its pay page opens, and the pay screen closes (no CCB app)
        PayForActivity pay = Robolectric.buildActivity(PayForActivity.class, toPay).setup().get();
        // The rl_ccb row is selected before confirming.
        pay.findViewById(R.id.rl_ccb).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        PaySuccessActivity result = Robolectric.buildActivity(PaySuccessActivity.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        StandIn.waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
        Intent page = shadowOf(result).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The result screen opens a web pay page for the trade, whose id follows the "T" prefix in
        // out_trade_no.
        assertTrue(page.getStringExtra("url").startsWith(server.baseUrl() + "/pay/ccb?out_trade_no=T" + trade.get("id")));
        assertTrue(result.isFinishing());
        // This payment row is recorded against the trades table rather than an order.
        assertEquals("trades", last("payments").get("table").getAsString());
    }

    @Test
    public void aCountAboveTheDaysStockIsRefusedWithTheServerMessage() throws Exception {
        Intent intent = new Intent(app, ProductSingleOrderActivty.class).putExtra("sku_id", 2001L);
        ProductSingleOrderActivty activity = Robolectric.buildActivity(ProductSingleOrderActivty.class, intent).setup().get();
        StandIn.waitFor(() -> activity.findViewById(R.id.btn_submit).isEnabled());
        int orders = table("orders").size();
        AddAndSubView count = activity.findViewById(R.id.aas_num);
        // Setting 20 and pressing "+" asks for 21, and the server answers with a toast naming the
        // 20 left.
        count.setNum(20);
        count.findViewWithTag("+").performClick();
        StandIn.waitFor(() -> toastText() != null);
        assertTrue(toastText(), toastText().contains("库存不足, 仅剩20份"));

        // Resetting makes the next wait see only a new toast.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_submit).performClick();
        StandIn.waitFor(() -> toastText() != null);
        assertTrue(toastText(), toastText().contains("库存不足"));
        // The refused submit stores no order and starts no screen.
        assertEquals(orders, table("orders").size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theCountersClickThreadEndsOnceItsFormIsClosed() throws Exception {
        Intent intent = new Intent(app, ProductSingleOrderActivty.class).putExtra("sku_id", 2001L);
        ActivityController<ProductSingleOrderActivty> form = Robolectric.buildActivity(ProductSingleOrderActivty.class, intent).setup();
        StandIn.waitFor(() -> form.get().findViewById(R.id.btn_submit).isEnabled());
        // The threads that exist before the click are recorded, so the counter's new thread can be
        // picked out.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ((AddAndSubView) form.get().findViewById(R.id.aas_num)).findViewWithTag("+").performClick();
        Thread clicks = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getClass().getName().endsWith("ClickRepeatThread")).findFirst().get();

        // Closing the form through pause, stop and destroy is expected to end that thread.
        form.pause().stop().destroy();
        StandIn.waitFor(() -> !clicks.isAlive());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void theCountersNumberIsEightyDpWideOnADenseScreen() {
        AddAndSubView count = new AddAndSubView(app);
        // The number view sits at child 0 of the third child of the counter's first child.
        View number = ((ViewGroup) ((ViewGroup) count.getChildAt(0)).getChildAt(2)).getChildAt(0);
        // xxhdpi has a density of 3, so 80dp is 240 pixels.
        assertEquals(240, number.getMinimumWidth());
    }

    @Test
    public void anOccasionCounterSetToNoneStaysThereWhenMinusIsPressed() {
        AddAndSubView count = new AddAndSubView(app);
        count.setOccasionId(5);
        // The counter is set to zero, and minus is pressed from there.
        count.setNum(0);
        count.findViewWithTag("-").performClick();
        // the counter shows one less than the seats booked
        assertEquals(1, count.getNum());
    }

    /** The text of the latest toast (ToastUtils shows its own view), or null. */
    private static String toastText() {
        // This is null when no toast has been shown since the last reset.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvTextToast)).getText().toString();
    }

    /** The calendar price of a day: weekday or weekend. */
    private static int price(LocalDate d, int weekday, int weekend) {
        // Values 6 and 7 are Saturday and Sunday.
        return d.getDayOfWeek().getValue() >= 6 ? weekend : weekday;
    }

    /** A table of the server's data (read through its package-private store). */
    private JsonArray table(String name) throws Exception {
        // A table that does not exist yet is read as empty, so counting orders before the first
        // order gives 0.
        JsonElement rows = server.data().get(name);
        return rows == null ? new JsonArray() : rows.getAsJsonArray();
    }

    private JsonObject member(long id) throws Exception {
        return row("members", id);
    }

    private JsonObject contact(long id) throws Exception {
        return row("contacts", id);
    }

    private JsonObject row(String name, long id) throws Exception {
        for (JsonElement r : table(name)) {
            // The rows are scanned in order; null is returned when no row has the id.
            if (r.getAsJsonObject().get("id").getAsLong() == id) return r.getAsJsonObject();
        }
        return null;
    }

    /** The code the server keeps in a table's row of key = value (what the user reads), or null. */
    private String code(String name, String key, String value) throws Exception {
        for (JsonElement r : table(name)) {
            // The first row whose key matches wins.
            if (value.equals(r.getAsJsonObject().get(key).getAsString())) return r.getAsJsonObject().get("code").getAsString();
        }
        return null;
    }

    private JsonObject last(String name) throws Exception {
        JsonArray rows = table(name);
        // This is null on an empty table, otherwise the newest row.
        return rows.size() == 0 ? null : rows.get(rows.size() - 1).getAsJsonObject();
    }
}
