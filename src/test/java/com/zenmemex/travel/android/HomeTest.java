/*
 * Drives the app's screens through Robolectric against a StandInServer that is started before each
 * test and stopped after it. The tests cover the main screen's province pick and product list, the
 * advert web page and its confirm dialog, the update dialog, the city switch offered from a
 * location fix, the two sale screens, and a member's city change and activity proposal. Each test
 * starts from StartApp.start() or builds a single activity, clicks views, and follows navigation
 * by reading the next started Intent from the activity's shadow. Asynchronous work is awaited with
 * StandIn.waitFor on a condition before asserting, and results on the server are read back from
 * its JSON through server.data().
 */
package com.zenmemex.travel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenmemex.travel.android.activity.AboutZenmemexActivity;
import com.zenmemex.travel.android.activity.FlashSaleActivity;
import com.zenmemex.travel.android.activity.LaunchedActivities;
import com.zenmemex.travel.android.activity.MemberCenterActivity;
import com.zenmemex.travel.android.activity.ProductSingleDetailActivty;
import com.zenmemex.travel.android.activity.SelectCityActivity;
import com.zenmemex.travel.android.activity.SnappingActivity;
import com.zenmemex.travel.android.activity.UpdateCityActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.common.NumberProgressBar;
import com.zenmemex.travel.android.activity.XieyiInfoActivity;
import com.zenmemex.travel.android.common.Scroller.ScrollableItem;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.pullrefresh.MPullToRefreshListView;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.ApiHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.ProductsResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/**
 * Home, city, flash sale, app update and the member's city and activity proposals, on the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The application singleton, passed to ApiHelper.signin and to the BaseDao that reads the
     * stored member.
     */
    private final ApplicationWeekend app = ApplicationWeekend.getInstance();
    /**
     * The server for the current test; serverData reads from it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for every test; tearDown stops this same instance.
        server = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(server);
    }

    @Test
    public void pickingAProvinceOnTheMainScreenReloadsItsProducts() throws Exception {
        MainV6Activity main = StartApp.start();
        // The left button opens the city picker, whose Intent is captured so its result can be fed
        // back below.
        main.findViewById(R.id.btn_left).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), pick.getComponent().getClassName());

        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
        ListView cities = (ListView) select.findViewById(R.id.lv_citys);
        // Position 2 of the city list is expected to be 广西, saved as city_name before the picker
        // finishes with RESULT_OK.
        cities.performItemClick(null, 2, 2);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("广西", PreferenceUtils.getPreference(main, "city_name"));

        // The picker's result is delivered to the main screen by hand through its shadow, because
        // the two activities were built separately.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // The test waits for a Guangxi product to appear and then checks that a Shenzhen product
        // is gone, so the list is replaced, not merged.
        StandIn.waitFor(() -> productNames(main).contains("桂林阳朔三日跟团游"));
        assertFalse(productNames(main).toString(), productNames(main).contains("深圳世界之窗成人票"));
        // The left button's label becomes "我在" followed by the chosen province.
        assertEquals("我在广西", ((TextView) main.findViewById(R.id.btn_left)).getText().toString());
    }

    @Test
    public void tappingAProductRowOpensItsDetailScreen() throws Exception {
        MainV6Activity main = StartApp.start();
        ListView list = productList(main);
        // -1 marks "not found"; the scan starts after the header views because adapter positions
        // count the headers too.
        int position = -1;
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The scan does not break, so the last row with id 1001 is the one used.
            if (item instanceof ProductsResult && ((ProductsResult) item).getId() == 1001L) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));

        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductSingleDetailActivty.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the product id as the long extra productId.
        assertEquals(1001L, detail.getLongExtra("productId", 0));
    }

    @Test
    public void tappingAnAdvertRowOpensItsWebPageWhoseConfirmGetsTheAppsDialog() throws Exception {
        MainV6Activity main = StartApp.start();
        ListView list = productList(main);
        int position = -1;
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The advert row is found by its product name, not by its id.
            if (item instanceof ProductsResult && "联名信用卡".equals(((ProductsResult) item).getProduct_name())) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));

        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The page address is passed to the web screen as the string extra "url".
        assertEquals("https://www.travelshop.example/partner/credit-card.html", web.getStringExtra("url"));

        // the page's confirm(): the dialog, whose OK answers it true
        WebView page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get().findViewById(R.id.wv_content);
        // The callback does nothing; the wait below polls getResult, so the dialog's OK must be
        // what confirms the result.
        JsResult result = new JsResult(r -> { });
        // onJsConfirm must return true, meaning the chrome client answers the page through its own
        // dialog.
        assertTrue(shadowOf(page).getWebChromeClient().onJsConfirm(page, "", "确定申请吗？", result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定申请吗？", shadowOf(dialog).getMessage().toString());
        // OK is clicked on the dialog that carries the page's message.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(result::getResult);
    }

    @Test
    public void theMainScreenOffersTheNewerAppVersion() throws Exception {
        StartApp.start();
        // Confirming the update dialog starts the download; the test waits for any shown dialog
        // whose NumberProgressBar reaches 100.
        assertOffersTheNewerVersion().getWindow().findViewById(R.id.tv_dlg_sure).performClick();
        StandIn.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.numberbar) != null
                && ((NumberProgressBar) d.findViewById(R.id.numberbar)).getProgress() == 100));
    }

    @Test
    public void aboutShowsTheVersionAndItsCheckOffersTheNewerOne() throws Exception {
        // The member centre is built on its own, and the About screen is built from the Intent it
        // starts.
        MemberCenterActivity centre = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        centre.findViewById(R.id.ll_about_zenmemex).performClick();
        Intent next = shadowOf(centre).getNextStartedActivity();
        AboutZenmemexActivity about = Robolectric.buildActivity(AboutZenmemexActivity.class, next).setup().get();
        // The label reads "版本号：V" followed by the version name, here 3.5.0.
        assertEquals("版本号：V3.5.0", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());

        about.findViewById(R.id.ll_update).performClick();
        assertOffersTheNewerVersion();
    }

    /** The update dialog with the stand-in's notes; 3.5.0 (350) is above min_version_code: it may wait. */
    private AlertDialog assertOffersTheNewerVersion() throws Exception {
        // The check completes asynchronously, so the test polls until any alert dialog has been
        // shown.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView content = (TextView) dialog.getWindow().findViewById(R.id.tv_dlg_content);
        // The notes are compared with app_version.content in the server's data rather than with a
        // fixed string.
        assertEquals(appVersion().get("content").getAsString(), content.getText().toString());
        assertEquals(View.VISIBLE, dialog.getWindow().findViewById(R.id.tv_dlg_cancel).getVisibility());
        return dialog;
    }

    @Test
    public void aFixInAnotherCityOffersToSwitchToIt() throws Exception {
        // The location city is set as a system property and cleared in finally, so tests that
        // follow run without it.
        System.setProperty("zenmemex.location.city", "桂林市");
        try {
            MainV6Activity main = StartApp.start();
            StandIn.waitFor(() -> offer() != null);
            // Accepting the offer turns the fix 桂林市 into city_name 桂林, the label 我在桂林 and a reload
            // of Guilin products.
            offer().findViewById(R.id.tv_right).performClick();
            assertEquals("桂林", PreferenceUtils.getPreference(main, "city_name"));
            assertEquals("我在桂林", ((TextView) main.findViewById(R.id.btn_left)).getText().toString());
            StandIn.waitFor(() -> productNames(main).contains("桂林阳朔三日跟团游"));
        } finally {
            System.clearProperty("zenmemex.location.city");
        }
    }

    /** The main screen's dialog offering to switch city, once shown. */
    private static Dialog offer() {
        // Returns the first showing dialog that contains tv_right, or null if there is none, so
        // waitFor can poll it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_right) != null) return d;
        }
        return null;
    }

    @Test
    public void flashSaleListsTheSaleProductsAndOpensOne() throws Exception {
        MainV6Activity main = StartApp.start();
        ((ViewGroup) main.findViewById(R.id.view_bottom)).getChildAt(1).performClick();
        // The second child of the bottom bar opens the flash sale screen.
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(FlashSaleActivity.class.getName(), tab.getComponent().getClassName());
        FlashSaleActivity sale = Robolectric.buildActivity(FlashSaleActivity.class, tab).setup().get();
        LinearLayout rows = (LinearLayout) sale.findViewById(R.id.ll_container);
        // Rows are added asynchronously, so the test waits for at least one.
        StandIn.waitFor(() -> rows.getChildCount() > 0);

        // Texts from the rows: both the product name and its 仅限50份 quantity label must be present.
        List<String> texts = StartApp.texts(rows);
        assertTrue(texts.toString(), texts.contains("深圳欢乐谷日场票") && texts.contains("仅限50份"));
        rows.getChildAt(0).findViewById(R.id.ll_root).performClick();
        Intent detail = shadowOf(sale).getNextStartedActivity();
        assertEquals(ProductSingleDetailActivty.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002L, detail.getLongExtra("productId", 0));
        // The sale detail Intent also carries sku_ids as a string and activity_id as a long,
        // besides productId.
        assertEquals("100201", detail.getStringExtra("sku_ids"));
        assertEquals(501L, detail.getLongExtra("activity_id", 0));
    }

    @Test
    public void theOneYuanSaleListsTheProvincesProductsOpensOneAndShowsItsRules() throws Exception {
        StartApp.start();
        // StartApp.start() runs first so the province chosen at startup is in place when this
        // screen loads.
        SnappingActivity sale = Robolectric.buildActivity(SnappingActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) sale.findViewById(R.id.prl_snapping_preferential)).getRefreshableView();
        // The test waits until the adapter holds at least one item beyond its headers.
        StandIn.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());

        // the splash's province (广东): the Shanghai one-yuan product is left out
        assertEquals(list.getHeaderViewsCount() + 1, list.getAdapter().getCount());
        int first = list.getHeaderViewsCount();
        assertEquals("东部华侨城一票通+茵特拉根温泉", ((ProductsResult) list.getAdapter().getItem(first)).getProduct_name());
        list.performItemClick(null, first, first);
        assertEquals(1004L, shadowOf(sale).getNextStartedActivity().getLongExtra("productId", 0));

        // The rules are fetched before the screen is opened, so peekNextStartedActivity is polled
        // without consuming the Intent.
        sale.findViewById(R.id.btn_right1).performClick();
        StandIn.waitFor(() -> shadowOf(sale).peekNextStartedActivity() != null);
        Intent rules = shadowOf(sale).getNextStartedActivity();
        assertEquals(XieyiInfoActivity.class.getName(), rules.getComponent().getClassName());
        // The rules reach XieyiInfoActivity as HTML in the content extra.
        assertEquals("<p>每天10:00开抢, 每位会员每场限抢1份, 抢到后30分钟内付款。</p>", rules.getStringExtra("content"));
    }

    @Test
    public void aMemberPicksACityAndItIsSavedOnTheServerAndLocally() throws Exception {
        // A member must be signed in before the city screen can save to the server.
        signin("sess-zhangsan-0001");
        UpdateCityActivity screen = Robolectric.buildActivity(UpdateCityActivity.class).setup().get();
        ListView cities = (ListView) screen.findViewById(R.id.listview);
        int position = -1;
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            // Cities are matched by their display text; the last match wins.
            if ("桂林".equals(((ScrollableItem) cities.getAdapter().getItem(i)).getDisplayInfo())) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        cities.performItemClick(null, position, position);
        StandIn.waitFor(screen::isFinishing);

        // The screen finishes with result code 200, not RESULT_OK.
        assertEquals(200, shadowOf(screen).getResultCode());
        // The new city must show in three places: member 1 on the server, the in-memory member
        // info and the first stored MemberInfoMode row.
        assertEquals("桂林", member(1).get("city").getAsString());
        assertEquals("桂林", ApplicationWeekend.getMemberInfo().getCity());
        assertEquals("桂林", new BaseDao<MemberInfoMode, Integer>(app, MemberInfoMode.class).findAll().get(0).getCity());
    }

    @Test
    public void aMemberProposesAnActivityAndItIsRecorded() throws Exception {
        signin("sess-zhangsan-0001");
        LaunchedActivities form = fillProposal();
        form.findViewById(R.id.btn_apply).performClick();
        StandIn.waitFor(form::isFinishing);

        assertEquals("活动已提交，请等待受理", latestToast());
        // The first entry of the server's activity_applies array holds the proposal.
        JsonObject apply = serverData().getAsJsonArray("activity_applies").get(0).getAsJsonObject();
        assertEquals("海边露营", apply.get("title").getAsString());
        // member_id 1 comes from the signed-in session, and the mobile from the form's phone
        // field.
        assertEquals(1, apply.get("member_id").getAsInt());
        assertEquals("13800000001", apply.get("mobile").getAsString());
    }

    @Test
    public void aProposalWithoutASessionShowsTheRefusalAndKeepsTheForm() throws Exception {
        // No sign-in here: the refusal toast is awaited, the form stays open and the server data
        // gains no activity_applies key.
        LaunchedActivities form = fillProposal();
        form.findViewById(R.id.btn_apply).performClick();
        StandIn.waitFor(() -> "请先登录".equals(latestToast()));

        assertFalse(form.isFinishing());
        assertFalse(serverData().has("activity_applies"));
    }

    // ---------------------------------------------------------------- helpers

    private LaunchedActivities fillProposal() {
        // The four fields get fixed values that the recorded proposal is checked against.
        LaunchedActivities form = Robolectric.buildActivity(LaunchedActivities.class).setup().get();
        ((EditText) form.findViewById(R.id.et_activity_title)).setText("海边露营");
        ((EditText) form.findViewById(R.id.et_activity_content)).setText("周末两天一夜，大梅沙海边露营");
        ((EditText) form.findViewById(R.id.et_activity_contact)).setText("张三");
        ((EditText) form.findViewById(R.id.et_activity_phone)).setText("13800000001");
        return form;
    }

    private static ListView productList(MainV6Activity main) {
        // The product ListView sits inside the pull-to-refresh wrapper.
        return ((MPullToRefreshListView) main.findViewById(R.id.prl_product)).getRefreshableView();
    }

    private static List<String> productNames(MainV6Activity main) {
        ListView list = productList(main);
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Advert rows are skipped by base type, so only product names are compared.
            if (item instanceof ProductsResult && !"advert".equals(((ProductsResult) item).getBase_type())) {
                names.add(((ProductsResult) item).getProduct_name());
            }
        }
        return names;
    }

    /**
     * Set by the sign-in callback's onFinish2 and polled by waitFor; JUnit makes a new test
     * instance for each test, so it starts false each time.
     */
    private boolean finished;

    private void signin(String session) throws Exception {
        // Only onFinish2 matters here, as it marks the request done whether it succeeded or
        // failed.
        ApiHelper.signin(app, session, new ApiHelper.SigninCallback() {
            @Override
            public void onFailure2(Throwable error, String content) {
            }

            @Override
            public void onFinish2() {
                finished = true;
            }

            @Override
            public void onSuccess2(String content) {
            }
        });
        StandIn.waitFor(() -> finished);
        // After sign-in the application must hold member info.
        assertNotNull(ApplicationWeekend.getMemberInfo());
    }

    private JsonObject appVersion() {
        return serverData().getAsJsonObject("app_version");
    }

    private JsonObject member(long id) {
        // Linear scan of the server's members array by id; null if none matches.
        for (JsonElement e : serverData().getAsJsonArray("members")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject serverData() {
        return server.data();
    }

    /** The text of the last toast (ToastUtils shows it in a view of its own). */
    private static String latestToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Without a custom view, the toast's plain text is returned instead.
        if (toast == null || toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        // A custom toast view carries its text in tvTextToast.
        return ((TextView) toast.getView().findViewById(R.id.tvTextToast)).getText().toString();
    }
}
