/*
 * Drives the app's member screens under Robolectric against a local server that StandIn.start()
 * launches for each test. The server's JSON data seeds the accounts and also records every picture
 * code and SMS code it issues, so the tests type the same codes a user would read on screen. Each
 * test builds an activity, types into its views and clicks, then polls with StandIn.waitFor until
 * the asynchronous reply has changed the UI or finished the activity. It then checks app state
 * (session id, member info, local database, preferences) against the server's records. The helpers
 * read the live server data, so they only work between setUp and tearDown.
 */
package com.zenmemex.travel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenmemex.travel.android.activity.ForgetPwdActivity;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.activity.LoginByMember;
import com.zenmemex.travel.android.activity.LoginByQuick;
import com.zenmemex.travel.android.activity.MemberBrowseActivity;
import com.zenmemex.travel.android.activity.MemberCardActivity;
import com.zenmemex.travel.android.activity.MemberCenterActivity;
import com.zenmemex.travel.android.activity.MemberCouponDetail;
import com.zenmemex.travel.android.activity.MemberRealnameVerifyActivity;
import com.zenmemex.travel.android.activity.MemberTravelListActivity;
import com.zenmemex.travel.android.activity.MemberWalletActivity;
import com.zenmemex.travel.android.activity.RegisterActivity;
import com.zenmemex.travel.android.common.CheckCodeView;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.ApiHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.TravelNoteListResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * Login, register and member centre against the stand-in server: the picture and SMS codes the
 * user would read are taken from the server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    /**
     * One application instance shared by every test; the session id and member info are set
     * through static calls, so they outlive a single test and setUp has to reset them.
     */
    private final ApplicationWeekend app = ApplicationWeekend.getInstance();
    /**
     * Assigned in setUp and stopped in tearDown; helpers query its data at call time, so they also
     * see codes issued during the test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Started first, because the helpers and the sign-in calls below need a running server.
        server = StandIn.start();
        // Clears the session and member left by an earlier test, so every screen opens signed out;
        // without this, the member centre in the first test would not show rl_no_login.
        ApplicationWeekend.setSessionId(app, null);
        ApplicationWeekend.setMemberInfo(null);
        // as the app's launch does (ApplicationWeekend.initOnLaunch): avatars and product images show
        if (!ImageLoader.getInstance().isInited()) {
            // The ImageLoader singleton outlives each test, so this guard keeps its initialisation
            // to the first test that runs.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
    }

    @After
    public void tearDown() throws Exception {
        // Each test starts its own server in setUp, so the one from this test is stopped here.
        StandIn.stop(server);
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject serverMember(String mobile) {
        // Linear scan of the members array by mobile; the first match is returned, and null when
        // no member has that mobile.
        for (JsonElement e : server.data().getAsJsonArray("members")) {
            if (mobile.equals(e.getAsJsonObject().get("mobile").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** Signs in with the session as the splash does for a returning member: member and session stored. */
    private void logInAs(String session) throws Exception {
        // One-element array, because the anonymous callback can only capture effectively final
        // locals but still has to flip a flag the test can poll.
        boolean[] done = new boolean[1];
        ApiHelper.signin(app, session, new ApiHelper.SigninCallback() {
            @Override
            public void onFailure2(Throwable error, String content) {
            }

            @Override
            public void onFinish2() {
                // Set in onFinish2, so the wait ends on success and on failure alike; the
                // assertNotNull after the wait is what tells the two apart.
                done[0] = true;
            }

            @Override
            public void onSuccess2(String content) {
            }
        });
        // Polls until the sign-in call has finished, since ApiHelper.signin returns before the
        // reply arrives.
        StandIn.waitFor(() -> done[0]);
        assertNotNull(ApplicationWeekend.getMemberInfo());
    }

    /** Waits for the picture code under the view and types the code the server keeps for its sign. */
    private void typeCaptcha(View root) throws Exception {
        // The picture code loads asynchronously, so getSign_value() stays null until the view has
        // fetched it; the typed code must wait for that.
        final CheckCodeView captcha = (CheckCodeView) root.findViewById(R.id.checkCodeView);
        StandIn.waitFor(() -> captcha.getSign_value() != null);
        String code = null;
        // Looks up the captcha whose sign_value matches the one the view shows; if several match,
        // the last wins, and if none match, code stays null and the field receives null text.
        for (JsonElement e : server.data().getAsJsonArray("captchas")) {
            if (captcha.getSign_value().equals(e.getAsJsonObject().get("sign_value").getAsString())) {
                code = e.getAsJsonObject().get("code").getAsString();
            }
        }
        ((EditText) captcha.findViewById(R.id.et_check_code)).setText(code);
    }

    /**
     * First SMS code the server recorded for the mobile, or null if none was sent; callers must
     * trigger the send and wait for it first.
     */
    private String smsCode(String mobile) {
        for (JsonElement e : server.data().getAsJsonArray("sms_codes")) {
            if (mobile.equals(e.getAsJsonObject().get("mobile").getAsString())) {
                return e.getAsJsonObject().get("code").getAsString();
            }
        }
        return null;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Resolves the id through the decor view, so views anywhere in the activity's window are
     * found.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the last toast (ToastUtils shows it in a view of its own). */
    private static String latestToast() {
        // ToastUtils supplies its own view, so the text is read from tvTextToast inside it;
        // returns null when no toast has been shown.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvTextToast)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T page(LoginActivity login, Class<T> type) {
        // LoginActivity hosts its login forms as ViewPager pages; the scan matches by class, so
        // page order does not matter, but only pages the pager has attached as children can be
        // found.
        ViewPager pager = (ViewPager) login.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) return (T) pager.getChildAt(i);
        }
        throw new AssertionError("no page " + type);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void passwordLoginStoresSessionAndMemberAndMemberCentreShowsTheMember() throws Exception {
        // setup() runs the activity through create, start and resume; with no session, the
        // not-logged-in block is visible.
        MemberCenterActivity centre = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.rl_no_login).getVisibility());
        centre.findViewById(R.id.btn_login).performClick();
        Intent toLogin = shadowOf(centre).getNextStartedActivity();
        // The intent the centre sends carries trunFlag 108, and the same intent builds
        // LoginActivity below, so the login runs as it would when opened from the centre.
        assertEquals(108, toLogin.getIntExtra("trunFlag", 0));

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        LoginByMember page = page(login, LoginByMember.class);
        typeCaptcha(page);
        type(page, R.id.et_phone, "13800000001");
        type(page, R.id.et_pwd, "123456");
        page.findViewById(R.id.btn_login).performClick();
        // The login activity finishes only after the sign-in reply has been handled.
        StandIn.waitFor(() -> login.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String session = ApplicationWeekend.getSessionId(app);
        assertNotNull(session);
        // The server maps the stored session back to member 1, so the session the app kept is the
        // one the server issued.
        assertEquals(1, server.memberOfSession(session).get("id").getAsInt());
        assertEquals("13800000001", ApplicationWeekend.getMemberInfo().getMobile());
        // Exactly one MemberInfoMode row is persisted locally after a login.
        assertEquals(1, new BaseDao<MemberInfoMode, Integer>(app, MemberInfoMode.class).findAll().size());

        // Delivers the login result to the centre as the framework would once LoginActivity
        // finishes; this is what switches the centre to the member details block.
        shadowOf(centre).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ll_member_details).getVisibility());
        assertEquals("13800000001", text(centre, R.id.tv_phone));
        assertEquals("优游通", text(centre, R.id.tv_partner));
        assertEquals("已认证", text(centre, R.id.tv_certification));
    }

    @Test
    public void memberOfSeveralPartnersChoosesOneToLogIn() throws Exception {
        // Built with trunFlag 108 directly, as the centre would launch it.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("trunFlag", 108)).setup().get();
        final LoginByMember page = page(login, LoginByMember.class);
        typeCaptcha(page);
        type(page, R.id.et_phone, "13800000004");
        type(page, R.id.et_pwd, "sun444");
        page.findViewById(R.id.btn_login).performClick();
        // The first click does not finish the activity; the server's reply only fills view_msg.
        StandIn.waitFor(() -> text(page, R.id.view_msg).length() > 0);

        assertEquals("该手机号属于多个会员渠道，请选择后登录", text(page, R.id.view_msg));
        // No session is stored until a partner has been chosen.
        assertNull(ApplicationWeekend.getSessionId(app));
        ViewGroup partners = (ViewGroup) page.findViewById(R.id.ll_partner);
        assertEquals(View.VISIBLE, partners.getVisibility());
        // The partner radio group is the first child of ll_partner, and its button is looked up by
        // view id 1.
        RadioGroup group = (RadioGroup) partners.getChildAt(0);
        RadioButton second = (RadioButton) group.findViewById(1);
        assertEquals("广发优游通", second.getText().toString());
        second.performClick();

        // The second click sends the chosen partner; partner id 16 is the one expected from that
        // choice.
        page.findViewById(R.id.btn_login).performClick();
        StandIn.waitFor(() -> login.isFinishing());
        assertEquals(16L, ApplicationWeekend.getMemberInfo().getPartner_id().longValue());
        assertEquals("广发优游通", ApplicationWeekend.getMemberInfo().getPartner_name());
    }

    @Test
    public void quickLoginWithSmsCodeOpensMemberCentre() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final LoginByQuick page = page(login, LoginByQuick.class);
        typeCaptcha(page);
        type(page, R.id.et_phone, "13800000002");
        // The picture code must already be typed, since the SMS request is sent together with it.
        page.findViewById(R.id.btn_get_verify_code).performClick();
        StandIn.waitFor(() -> text(page, R.id.view_msg).length() > 0);
        assertEquals("验证码已发送到您的手机，请注意查收", text(page, R.id.view_msg));

        // Reads the code only after the send has completed, because the server records it at that
        // point.
        type(page, R.id.et_verify_code, smsCode("13800000002"));
        page.findViewById(R.id.btn_login).performClick();
        StandIn.waitFor(() -> login.isFinishing());

        // Started with no extras, this login goes on to MemberCenterActivity instead of returning
        // a result as in the first test.
        assertEquals(MemberCenterActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, server.memberOfSession(ApplicationWeekend.getSessionId(app)).get("id").getAsInt());
        assertEquals("李四", ApplicationWeekend.getMemberInfo().getName());
    }

    @Test
    public void registerWithSmsCodeCreatesTheMember() throws Exception {
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // RegisterActivity has its fields directly in its window, so the decor view serves as the
        // root.
        typeCaptcha(register.getWindow().getDecorView());
        type(register.getWindow().getDecorView(), R.id.et_phone, "13900000009");
        register.findViewById(R.id.btn_get_verify_code).performClick();
        StandIn.waitFor(() -> text(register.getWindow().getDecorView(), R.id.view_msg).startsWith("验证码已发到"));

        View root = register.getWindow().getDecorView();
        type(root, R.id.et_verify_code, smsCode("13900000009"));
        type(root, R.id.et_pwd, "newpass1");
        register.findViewById(R.id.btn_submit).performClick();
        // The success message is shown before the activity finishes, so the test waits for the
        // message first and for finishing afterwards.
        StandIn.waitFor(() -> text(register.getWindow().getDecorView(), R.id.view_msg).equals("会员已注册成功！"));

        JsonObject member = serverMember("13900000009");
        // The server stores the password as typed and marks the new member with user_type "1".
        assertEquals("newpass1", member.get("password").getAsString());
        assertEquals("1", member.get("user_type").getAsString());
        StandIn.waitFor(() -> register.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot-password link lives on the member login page and starts ForgetPwdActivity;
        // that intent builds the next activity.
        page(login, LoginByMember.class).findViewById(R.id.btn_forgot_pwd).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPwdActivity.class.getName(), next.getComponent().getClassName());

        final ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, next).setup().get();
        final View root = forget.getWindow().getDecorView();
        typeCaptcha(root);
        type(root, R.id.et_phone, "13800000002");
        forget.findViewById(R.id.btn_get_verify_code).performClick();
        StandIn.waitFor(() -> text(root, R.id.view_msg).startsWith("验证码已发到"));
        type(root, R.id.et_verify_code, smsCode("13800000002"));
        type(root, R.id.et_pwd, "newpwd22");
        forget.findViewById(R.id.btn_submit).performClick();
        StandIn.waitFor(() -> text(root, R.id.view_msg).startsWith("密码重置成功"));

        // The new password replaces the old one in the server's record for that member.
        assertEquals("newpwd22", serverMember("13800000002").get("password").getAsString());
    }

    @Test
    public void logoutEndsTheSessionAndClearsTheMember() throws Exception {
        // Signs in through ApiHelper first, so the centre opens with member 1 already shown.
        logInAs("sess-zhangsan-0001");
        MemberCenterActivity centre = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        assertEquals("13800000001", text(centre, R.id.tv_phone));

        centre.findViewById(R.id.btn_logout).performClick();
        // Logout clears the session asynchronously, so the test waits for the session id to drop.
        StandIn.waitFor(() -> ApplicationWeekend.getSessionId(app) == null);

        assertNull(ApplicationWeekend.getMemberInfo());
        // Logout is checked on every layer: the server forgets the session, the local database
        // holds no member, the zenmemex_sessid preference is gone, and MainV6Activity is started.
        assertNull(server.memberOfSession("sess-zhangsan-0001"));
        assertEquals(0, new BaseDao<MemberInfoMode, Integer>(app, MemberInfoMode.class).findAll().size());
        assertNull(PreferenceUtils.getPreference(app, "zenmemex_sessid"));
        assertEquals(MainV6Activity.class.getName(),
                shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

        // the member card then asks to log in
        MemberCardActivity card = Robolectric.buildActivity(MemberCardActivity.class).setup().get();
        // A card screen opened afterwards finds no member and shows its login block.
        assertEquals(View.VISIBLE, card.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void realnameVerificationGoesUnderReview() throws Exception {
        logInAs("sess-sunqi-0004");
        MemberCenterActivity centre = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        // Member 4 is not yet verified, so the centre offers verification.
        assertEquals("立即认证", text(centre, R.id.tv_certification));
        centre.findViewById(R.id.ll_certification).performClick();
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(MemberRealnameVerifyActivity.class.getName(), next.getComponent().getClassName());

        final MemberRealnameVerifyActivity verify = Robolectric.buildActivity(MemberRealnameVerifyActivity.class, next)
                .setup().get();
        type(verify.getWindow().getDecorView(), R.id.et_name, "孙七");
        type(verify.getWindow().getDecorView(), R.id.et_id_card, "440106199001011235");
        verify.findViewById(R.id.btn_submit).performClick();
        StandIn.waitFor(() -> verify.isFinishing());

        // After the submission, the server's record for member 4 holds real_state 0.
        assertEquals(0, serverMember("13800000004").get("real_state").getAsInt());
        Intent result = shadowOf(verify).getResultIntent();
        // The verify screen returns isSuccess true; handing that result back to the centre changes
        // its label to under review.
        assertTrue(result.getBooleanExtra("isSuccess", false));
        shadowOf(centre).receiveResult(next, Activity.RESULT_OK, result);
        assertEquals("认证审核中", text(centre, R.id.tv_certification));
    }

    @Test
    public void walletShowsCoinsAndCouponsAndExchangesACode() throws Exception {
        logInAs("sess-sunqi-0004");
        final MemberWalletActivity wallet = Robolectric.buildActivity(MemberWalletActivity.class).setup().get();
        final ListView list = (ListView) wallet.findViewById(R.id.lv_list);
        // The coin records and the coin balance load separately, so the wait covers both the three
        // rows and the balance text.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3 && text(wallet, R.id.tv_coin).equals("120"));
        // Gives the list a measured size and layout before rows are built through getView.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // The first coin record shows -30 in its right-hand column.
        assertEquals("-30", text(list.getAdapter().getView(0, null, list), R.id.tv_right));

        ((RadioButton) wallet.findViewById(R.id.rb_coupon)).performClick();
        // Switching to the coupon tab replaces the adapter content with the member's two coupons.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
        type(wallet.getWindow().getDecorView(), R.id.et_coupon_code, "YM2027SPRING");
        wallet.findViewById(R.id.btn_exchange).performClick();
        // A successful exchange adds one coupon, taking the count from 2 to 3; the toast confirms
        // it.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("兑换成功", latestToast());
        // The exchanged coupon is appended as the fourth entry of the server's coupons array and
        // now belongs to member 4.
        assertEquals(4, server.data().getAsJsonArray("coupons").get(3).getAsJsonObject().get("member_id").getAsInt());

        // a coupon opens its detail
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Clicking a coupon row starts MemberCouponDetail with that intent, which builds the
        // detail screen.
        Intent next = shadowOf(wallet).getNextStartedActivity();
        assertEquals(MemberCouponDetail.class.getName(), next.getComponent().getClassName());
        final MemberCouponDetail detail = Robolectric.buildActivity(MemberCouponDetail.class, next).setup().get();
        // The detail screen loads its description asynchronously.
        StandIn.waitFor(() -> text(detail, R.id.tv_desc).length() > 0);
        assertEquals("未使用", text(detail, R.id.tv_desc));
    }

    @Test
    public void browseHistoryListsTheViewedProductsNewestFirst() throws Exception {
        logInAs("sess-sunqi-0004");
        MemberBrowseActivity browse = Robolectric.buildActivity(MemberBrowseActivity.class).setup().get();
        final ListView list = (ListView) browse.findViewById(R.id.lv_list);
        // Three viewed products come back; row 0 is the newest, and row 2 is the oldest.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("上海迪士尼乐园一日票", text(list.getAdapter().getView(0, null, list), R.id.tv_title));
        assertEquals("已下架的产品", text(list.getAdapter().getView(2, null, list), R.id.tv_title));
    }

    @Test
    public void memberSwitchesToAnotherOfItsPartners() throws Exception {
        logInAs("sess-sunqi-0004");
        MemberCenterActivity centre = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        centre.findViewById(R.id.ll_partner).performClick();
        // The partner popup appears only after the partner list has been fetched; Robolectric
        // records the latest popup on the application.
        StandIn.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        ViewGroup rows = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_partner_rows);
        // One row per partner of member 4; row 1 is the second partner.
        assertEquals(2, rows.getChildCount());
        assertEquals("广发优游通", ((TextView) rows.getChildAt(1)).getText().toString());

        rows.getChildAt(1).performClick();
        // Waits until the stored member info carries partner 16, then checks that the server
        // record and the centre's label agree.
        StandIn.waitFor(() -> ApplicationWeekend.getMemberInfo().getPartner_id() == 16L);
        assertEquals(16, serverMember("13800000004").get("partner_id").getAsInt());
        assertEquals("广发优游通", text(centre, R.id.tv_partner));
    }

    @Test
    public void myTravelNotesListTheMembersNotesWithTheirState() throws Exception {
        logInAs("sess-zhangsan-0001");
        MemberTravelListActivity notes = Robolectric.buildActivity(MemberTravelListActivity.class).setup().get();
        final ListView list = (ListView) notes.findViewById(R.id.lv_list);
        // Member 1 has two travel notes, and item 0 is a draft with state 10.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("世界之窗二刷（草稿）", ((TravelNoteListResult) list.getAdapter().getItem(0)).getTitle());
        assertEquals(10, ((TravelNoteListResult) list.getAdapter().getItem(0)).getState());
    }

    @Test
    public void memberCardShowsTheCardRecords() throws Exception {
        logInAs("sess-sunqi-0004");
        MemberCardActivity card = Robolectric.buildActivity(MemberCardActivity.class).setup().get();
        ((RadioButton) card.findViewById(R.id.order_consumption)).performClick();
        // PullToRefreshListView wraps a plain ListView; its adapter counts header views, so data
        // rows start after them.
        final ListView list = ((PullToRefreshListView) card.findViewById(R.id.orders)).getRefreshableView();
        // The adapter stays null until the first load, and then holds the headers plus two
        // records.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
        // The first record sits at position getHeaderViewsCount(), not at 0.
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("大梅沙海景酒店", text(first, R.id.old_pos_supplier));
        assertEquals("¥868.00", text(first, R.id.old_pos_amount));
    }

    // ---------------------------------------------------------------- refusals

    @Test
    public void refusedLoginsShowTheServersMessageAndStoreNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final LoginByMember page = page(login, LoginByMember.class);
        typeCaptcha(page);
        type(page, R.id.et_phone, "13800000001");
        type(page, R.id.et_pwd, "wrong-password");
        page.findViewById(R.id.btn_login).performClick();
        // A wrong password makes the server reply with a message, which shows in view_msg.
        StandIn.waitFor(() -> text(page, R.id.view_msg).length() > 0);
        assertEquals("手机号或密码错误", text(page, R.id.view_msg));

        ((EditText) page.findViewById(R.id.et_check_code)).setText("abcd");
        type(page, R.id.et_pwd, "123456");
        page.findViewById(R.id.btn_login).performClick();
        StandIn.waitFor(() -> text(page, R.id.view_msg).equals("图形验证码错误"));

        // After both refusals the login screen stays open and neither a session nor a member is
        // stored.
        assertFalse(login.isFinishing());
        assertNull(ApplicationWeekend.getSessionId(app));
        assertNull(ApplicationWeekend.getMemberInfo());
    }
}
