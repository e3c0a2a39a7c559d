/*
 * Drives the app's search, filter, discover and list screens under Robolectric against a server
 * that StandIn starts and stops around each test, then checks what the screens show and which
 * intents they fire. Each test builds activities through start and polls with StandIn.waitFor
 * until background loads fill the adapters. It then reads adapter items through items,
 * productNames and titles, or walks the view tree with views. Login state lives on the
 * ApplicationWeekend singleton and is cleared in setUp, so login must run before starting any
 * activity that reads it. Screens are chained by passing the intent captured with
 * shadowOf(...).getNextStartedActivity() back into start.
 */
package com.zenmemex.travel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.zenmemex.travel.android.activity.CustomizationEditActivity;
import com.zenmemex.travel.android.activity.FilterActivity;
import com.zenmemex.travel.android.activity.FoundActivity;
import com.zenmemex.travel.android.activity.GridContentActivity;
import com.zenmemex.travel.android.activity.HalfPriceScenicActivity;
import com.zenmemex.travel.android.activity.HeadlineActivity;
import com.zenmemex.travel.android.activity.HeadlineListView;
import com.zenmemex.travel.android.activity.InfoActivity;
import com.zenmemex.travel.android.activity.PreferentialActivity;
import com.zenmemex.travel.android.activity.PreferentialDetailActivity;
import com.zenmemex.travel.android.activity.SearchActivity;
import com.zenmemex.travel.android.activity.SearchScenicActivity;
import com.zenmemex.travel.android.activity.SelectDestinationActivity;
import com.zenmemex.travel.android.activity.VipMoreProductActivity;
import com.zenmemex.travel.android.activity.VipSelectCityActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.activity.discover.InfoDetailActivity;
import com.zenmemex.travel.android.common.FunctionEditText;
import com.zenmemex.travel.android.common.HalfScenicListView;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshAdapterViewBase;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.HistorySearchMode;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.ZjkSupplierVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import server.StandInServer;

/**
 * Search, filter, lists and discover: each job through its screens and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * A member with id 1 and two subscribed columns. The discover test uses it twice: as the
     * logged-in member, and wrapped in a ret_flag envelope as the stored member_info preference.
     */
    private static final String MEMBER_1 = "{\"id\": 1, \"mobile\": \"13800000001\", \"name\": \"张三\","
            + " \"subscriptions\": [{\"entity_id\": 6210000, \"entity_name\": \"周边游\"},"
            + " {\"entity_id\": 6220000, \"entity_name\": \"亲子\"}]}";

    /**
     * The singleton is shared by every test in the class, so setUp clears its session and member
     * rather than relying on a fresh instance.
     */
    private final ApplicationWeekend app = ApplicationWeekend.getInstance();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be up before initOnLaunch and before any activity sends a request;
        // tearDown stops it through StandIn.stop.
        server = StandIn.start();
        app.initOnLaunch();
        // Both the session and the member are reset, so a test that calls login cannot leak its
        // user into the next test.
        ApplicationWeekend.setSessionId(app, null);
        ApplicationWeekend.setMemberInfo(null);
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(server);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are laid
     * out and the requests it sends on creation are already under way when this returns.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * An explicit intent built on the application context; tests add extras to it before passing
     * it to start.
     */
    private static Intent intent(Class<?> type) {
        return new Intent(ApplicationWeekend.getInstance(), type);
    }

    /**
     * Sets login state on the client only, with no request sent. The member JSON is parsed into
     * MemberInfoMode through JsonHelper, so a malformed string fails here rather than inside a
     * screen.
     */
    private void login(String session, String memberJson) {
        ApplicationWeekend.setSessionId(app, session);
        ApplicationWeekend.setMemberInfo(JsonHelper.fromJson(memberJson, MemberInfoMode.class));
    }

    /** The items of type T an adapter view shows (headers and footers left out). */
    private static <T> List<T> items(AdapterView<?> view, Class<T> type) {
        // Header and footer rows are dropped because their adapter items are not instances of T; a
        // null item fails isInstance as well.
        List<T> out = new ArrayList<T>();
        Adapter adapter = view.getAdapter();
        // The null check in the loop condition makes a view with no adapter yet return an empty
        // list, which lets waitFor poll before the screen has set its adapter.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (type.isInstance(item)) {
                out.add(type.cast(item));
            }
        }
        return out;
    }

    /**
     * Names keep adapter order, so assertions on these lists also check the order the screen sorts
     * products in.
     */
    private static List<String> productNames(AdapterView<?> view) {
        List<String> names = new ArrayList<String>();
        for (ProductsResult p : items(view, ProductsResult.class)) {
            names.add(p.getProduct_name());
        }
        return names;
    }

    /**
     * Same as productNames but for ContentVo items, which most list screens here and the city and
     * destination pickers use.
     */
    private static List<String> titles(AdapterView<?> view) {
        List<String> names = new ArrayList<String>();
        for (ContentVo c : items(view, ContentVo.class)) {
            names.add(c.getTitle());
        }
        return names;
    }

    private static ListView list(Activity activity, int id) {
        // The id names a pull-to-refresh wrapper. getRefreshableView returns the list inside it,
        // and that list holds the adapter and the header count.
        return (ListView) ((PullToRefreshAdapterViewBase<?>) activity.findViewById(id)).getRefreshableView();
    }

    /** Taps item i of a grid whose rows listen on the view with the given id. */
    private static void tapGridItem(AdapterView<?> grid, int i, int listenerId) {
        // A fresh row is built with a null convertView and is never attached to the grid. The
        // click works only because the row's listener is set on the inner view inside getView, not
        // through the grid's item click.
        View row = grid.getAdapter().getView(i, null, (ViewGroup) grid);
        row.findViewById(listenerId).performClick();
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        // Depth-first, with the root before its children, so the results follow layout order; the
        // headline and half-price tests rely on that order to tell their pages apart.
        List<T> out = new ArrayList<T>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        for (TextView t : views(activity.getWindow().getDecorView(), TextView.class)) {
            out.add(t.getText().toString());
        }
        return out;
    }

    /** The text of the latest toast (ToastUtils shows its own view), or null. */
    private static String toastText() {
        // getLatestToast returns null when no toast has been shown. Otherwise the text is read
        // from the tvTextToast view inside the toast's own layout, not from a plain toast message.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvTextToast)).getText().toString();
    }

    private static RadioButton radio(RadioGroup group, String text) {
        // Matches on exact visible text, so renaming a tab label breaks the lookup; a miss throws
        // AssertionError naming the label.
        for (RadioButton b : views(group, RadioButton.class)) {
            if (text.equals(b.getText().toString())) return b;
        }
        throw new AssertionError("no radio button " + text);
    }

    // ---------------------------------------------------------------- search

    @Test
    public void keywordSearchShowsResultsKeepsHistoryAndOpensDetail() throws Exception {
        // Starts with no extras, so the screen opens on its plain search state.
        SearchActivity search = start(SearchActivity.class, intent(SearchActivity.class));
        FunctionEditText box = search.findViewById(R.id.fet_search);
        box.setText("主题乐园");
        // Passing IME_ACTION_SEARCH fires the box's editor action as if the keyboard's search key
        // were pressed, which starts the search request.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = list(search, R.id.prl_product);
        StandIn.waitFor(() -> !productNames(results).isEmpty());

        assertEquals(Arrays.asList("深圳世界之窗成人票", "深圳欢乐谷日场票", "上海迪士尼乐园一日票"), productNames(results));
        // The searched word is saved locally through BaseDao; index 0 is expected to hold it
        // because it is the only search made in this test.
        List<HistorySearchMode> history = new BaseDao<HistorySearchMode, Integer>(app, HistorySearchMode.class).findAll();
        assertEquals("主题乐园", history.get(0).getSearchStr());

        // With list headers, the first product is at the header count, not at 0; the same position
        // is used for the child view and for the click.
        int row = results.getHeaderViewsCount();
        results.performItemClick(results.getChildAt(row), row, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        // The detail intent carries the product id of the first result as a long extra.
        assertEquals(1001L, detail.getLongExtra("productId", 0));
    }

    @Test
    public void enterOnANumberOpensThatItineraryOnce() throws Exception {
        SearchActivity search = start(SearchActivity.class, intent(SearchActivity.class));
        FunctionEditText box = search.findViewById(R.id.fet_search);
        // A plain number in the box makes Enter open an itinerary edit screen instead of running a
        // keyword search.
        box.setText("6001");
        box.requestFocus();
        // A key press is a down and an up event.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        // The down and up events together must start exactly one activity; the null check below
        // fails if each event opens the screen.
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(CustomizationEditActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(6001L, opened.getLongExtra("id", 0));
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void historyShowsTheLastWordsAndClears() throws Exception {
        // The word is saved before the activity starts, so the history list already holds it after
        // onCreate.
        BaseDao<HistorySearchMode, Integer> dao = new BaseDao<HistorySearchMode, Integer>(app, HistorySearchMode.class);
        HistorySearchMode word = new HistorySearchMode();
        word.setSearchStr("温泉");
        word.setSaveDate(new Date());
        word.setPhone("");
        word.setContent1("product");
        dao.save(word);
        SearchActivity search = start(SearchActivity.class, intent(SearchActivity.class));
        ListView history = search.findViewById(R.id.lv_history);
        assertEquals("温泉", ((HistorySearchMode) history.getAdapter().getItem(0)).getSearchStr());

        // A null view is enough here: the click handler uses only the position to run a search for
        // that history word.
        history.performItemClick(null, 0, 0);
        ListView results = list(search, R.id.prl_product);
        StandIn.waitFor(() -> !productNames(results).isEmpty());
        assertEquals(Arrays.asList("东部华侨城一票通+茵特拉根温泉"), productNames(results));

        // Clearing must show the toast, empty the on-screen adapter and delete the stored rows;
        // the test checks all three.
        search.findViewById(R.id.ll_clearSearch).performClick();
        assertEquals("清除成功", toastText());
        assertEquals(0, history.getAdapter().getCount());
        assertTrue(dao.findAll().isEmpty());
    }

    @Test
    public void hotKeysShowAndATapSearchesThatWord() throws Exception {
        // With do_content set to true, the test expects the hot-key grid to fill from the server.
        SearchActivity search = start(SearchActivity.class, intent(SearchActivity.class).putExtra("do_content", true));
        AdapterView<?> hotKeys = search.findViewById(R.id.gv_search);
        // The hot keys load in the background, so the test polls until the adapter has at least
        // one word.
        StandIn.waitFor(() -> hotKeys.getAdapter().getCount() > 0);
        assertEquals("迪士尼", hotKeys.getAdapter().getItem(0));

        // Unlike tapGridItem, the click goes to the row view itself, because that is where the
        // hot-key rows listen.
        hotKeys.getAdapter().getView(0, null, hotKeys).performClick();
        ListView results = list(search, R.id.prl_product);
        StandIn.waitFor(() -> !productNames(results).isEmpty());
        assertEquals(Arrays.asList("上海迪士尼乐园一日票"), productNames(results));
    }

    @Test
    public void searchWithNoResultShowsTheEmptyViewAndRecommendations() throws Exception {
        SearchActivity search = start(SearchActivity.class, intent(SearchActivity.class));
        FunctionEditText box = search.findViewById(R.id.fet_search);
        box.setText("火星");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView recommend = search.findViewById(R.id.lv_recommend);
        // The recommendation adapter is set only after the search comes back empty, so a non-null
        // adapter marks the end of that load.
        StandIn.waitFor(() -> recommend.getAdapter() != null);

        // rl_wss is the empty-result view, which must be visible alongside the ten recommended
        // products.
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_wss).getVisibility());
        assertEquals(10, recommend.getAdapter().getCount());
    }

    // ---------------------------------------------------------------- filter

    @Test
    public void filterConditionsOpenTheSearchWithMatchingProducts() throws Exception {
        // The city preference is stored before FilterActivity starts, since the screen reads it
        // while starting.
        PreferenceUtils.putStringPreferences(app, new String[]{"city_name", "深圳"});
        FilterActivity filter = start(FilterActivity.class, intent(FilterActivity.class));
        AdapterView<?> tags = filter.findViewById(R.id.gv_tags);
        StandIn.waitFor(() -> tags.getAdapter() != null);
        assertEquals(6, tags.getAdapter().getCount());

        // Positions 0 and 3 pick a tag and a budget band; the trailing comments give the labels at
        // those positions.
        tapGridItem(tags, 0, R.id.ll); // 亲子
        tapGridItem((AdapterView<?>) filter.findViewById(R.id.gv_budget), 3, R.id.ll); // 300-500
        filter.findViewById(R.id.btn_submit).performClick();
        Intent next = shadowOf(filter).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        // Only the tag extra is checked here; the budget choice shows up only through the narrower
        // result list below.
        assertEquals("亲子", next.getStringExtra("tags"));

        // The captured intent is replayed as a new SearchActivity to check that the filter extras
        // really narrow the search.
        SearchActivity search = start(SearchActivity.class, next);
        ListView results = list(search, R.id.prl_product);
        StandIn.waitFor(() -> !productNames(results).isEmpty());
        assertEquals(Arrays.asList("东部华侨城一票通+茵特拉根温泉"), productNames(results));
    }

    @Test
    public void destinationPickerListsTheProvinceCitiesAndReturnsOne() throws Exception {
        FilterActivity filter = start(FilterActivity.class, intent(FilterActivity.class));
        // the destinations load in the background; the picker gets them once they are in
        StandIn.waitFor(() -> {
            filter.findViewById(R.id.activity_filter_ll_destination).performClick();
            Intent pick = shadowOf(filter).getNextStartedActivity();
            return pick.getStringExtra("dataDestination") != null;
        });
        // Clicked again because getNextStartedActivity inside the loop already consumed the intent
        // it returned.
        filter.findViewById(R.id.activity_filter_ll_destination).performClick();
        Intent pick = shadowOf(filter).getNextStartedActivity();

        SelectDestinationActivity picker = start(SelectDestinationActivity.class, pick);
        ListView places = picker.findViewById(R.id.activity_select_destination_lv);
        // The picker starts on the provinces; tapping a province replaces the list with its
        // cities, and tapping a city finishes with that city.
        assertEquals(Arrays.asList("广东省", "广西壮族自治区", "上海市", "北京市"), titles(places));
        // Position 1 is the second province, so the list that follows holds only that province's
        // one city.
        places.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("桂林"), titles(places));
        places.performItemClick(null, 0, 0);
        // The choice comes back as RESULT_OK plus a destination extra, for the calling filter
        // screen to read.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("桂林", shadowOf(picker).getResultIntent().getStringExtra("destination"));
    }

    @Test
    public void gridContentListsTheProductsOfATag() throws Exception {
        // The tags extra alone sets which products this screen lists.
        GridContentActivity grid = start(GridContentActivity.class, intent(GridContentActivity.class).putExtra("tags", "温泉"));
        ListView results = list(grid, R.id.prl_product);
        StandIn.waitFor(() -> !productNames(results).isEmpty());
        assertEquals(Arrays.asList("东部华侨城一票通+茵特拉根温泉"), productNames(results));

        // The right title button opens the filter and passes the current tag on as main_tags.
        grid.findViewById(R.id.btn_right1).performClick();
        Intent filter = shadowOf(grid).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals("温泉", filter.getStringExtra("main_tags"));
    }

    // ---------------------------------------------------------------- discover

    @Test
    public void discoverShowsTheSubscribedColumnsAndTheirContents() throws Exception {
        login("sess-zhangsan-0001", MEMBER_1);
        // first_read_discover is set to false here. The next test leaves it unset and gets the
        // column picker grid instead.
        PreferenceUtils.putPreferences(app, new Object[]{"first_read_discover", false});
        // The stored member_info uses the server's envelope shape, with ret_flag and data around
        // the member JSON.
        PreferenceUtils.putStringPreferences(app, new String[]{"member_info", "{\"ret_flag\": 1, \"data\": " + MEMBER_1 + "}"});
        InfoActivity info = start(InfoActivity.class, intent(InfoActivity.class));
        ListView contents = list(info, R.id.prl_info);
        StandIn.waitFor(() -> !titles(contents).isEmpty());

        // 推荐: the hot contents of the subscribed columns, newest first
        assertEquals(Arrays.asList("带娃去主题乐园的十个窍门", "漓江边的三天两夜", "深圳周末去哪儿：大梅沙看海", "熊猫酒店一夜"),
                titles(contents));
        // Skips the list headers so the click lands on the first article.
        int row = contents.getHeaderViewsCount();
        contents.performItemClick(null, row, row);
        Intent article = shadowOf(info).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("带娃去主题乐园的十个窍门", article.getStringExtra("title"));

        RadioGroup tabs = info.findViewById(R.id.rg_theme);
        // Switching tabs reloads the list; polling for exactly three titles waits out the old
        // recommended contents.
        radio(tabs, "周边游").performClick();
        StandIn.waitFor(() -> titles(contents).size() == 3);
        assertEquals(Arrays.asList("漓江边的三天两夜", "深圳周末去哪儿：大梅沙看海", "周边游装备清单"), titles(contents));
    }

    @Test
    public void firstVisitSavesTheChosenColumnsAsSubscriptions() throws Exception {
        // This member has no subscriptions, so the screen shows the column grid to choose from.
        login("sess-lisi-0002", "{\"id\": 2, \"mobile\": \"13800000002\"}");
        InfoActivity info = start(InfoActivity.class, intent(InfoActivity.class));
        AdapterView<?> themes = info.findViewById(R.id.gv_theme);
        StandIn.waitFor(() -> themes.getAdapter().getCount() > 0);
        assertEquals(4, themes.getAdapter().getCount());

        // Position 2 is tapped on the row's rl view, where the theme rows listen.
        tapGridItem(themes, 2, R.id.rl); // 美食
        info.findViewById(R.id.btn_start).performClick();
        StandIn.waitFor(() -> "保存成功".equals(toastText()));
        // Reads what the server stored: index 1 of its members array is the second member, and
        // toString gives compact JSON, which is why the expected string has no spaces.
        JsonObject member = server.data().getAsJsonArray("members").get(1).getAsJsonObject();
        assertEquals("[{\"entity_id\":6230000,\"entity_name\":\"美食\"}]", member.get("subscriptions").toString());
    }

    @Test
    public void savingColumnsWithAnEndedSessionShowsTheRefusal() throws Exception {
        // The server refuses this session, so saving must surface the refusal as a toast rather
        // than a success.
        login("sess-ended", "{\"id\": 2, \"mobile\": \"13800000002\"}");
        InfoActivity info = start(InfoActivity.class, intent(InfoActivity.class));
        AdapterView<?> themes = info.findViewById(R.id.gv_theme);
        StandIn.waitFor(() -> themes.getAdapter().getCount() > 0);

        tapGridItem(themes, 0, R.id.rl);
        info.findViewById(R.id.btn_start).performClick();
        StandIn.waitFor(() -> "请先登录".equals(toastText()));
    }

    @Test
    public void headlineShowsAllChannelsNewestFirstAndEachChannel() throws Exception {
        HeadlineActivity headline = start(HeadlineActivity.class, intent(HeadlineActivity.class));
        // Pages are found in layout order: page 0 lists every channel and page 1 one channel.
        List<HeadlineListView> pages = views(headline.getWindow().getDecorView(), HeadlineListView.class);
        // Both pages load separately, so the test waits for both before asserting.
        StandIn.waitFor(() -> titles(pages.get(0)).size() == 4 && !titles(pages.get(1)).isEmpty());

        assertEquals(Arrays.asList("旅行的意义", "阳朔骑行游记", "景区门票怎么买最划算", "迪士尼一日游记"), titles(pages.get(0)));
        assertEquals(Arrays.asList("阳朔骑行游记", "迪士尼一日游记"), titles(pages.get(1)));
    }

    // ---------------------------------------------------------------- lists

    @Test
    public void halfPriceListsTheHalfPriceTicketsAndHotels() throws Exception {
        HalfPriceScenicActivity half = start(HalfPriceScenicActivity.class, intent(HalfPriceScenicActivity.class));
        List<HalfScenicListView> lists = views(half.getWindow().getDecorView(), HalfScenicListView.class);
        // The pager holds exactly two list pages, one for tickets and one for hotels.
        assertEquals(2, lists.size());
        // the ticket page and the hotel page, in the order the pager holds them
        StandIn.waitFor(() -> !productNames(lists.get(0)).isEmpty() && !productNames(lists.get(1)).isEmpty());
        // Page order is not assumed; the page with one product is taken as hotels. If page 0 holds
        // one name it is hotels and page 1 tickets, otherwise the other way round, which holds
        // only while tickets number more than one.
        List<String> hotels = productNames(lists.get(0)).size() == 1 ? productNames(lists.get(0)) : productNames(lists.get(1));
        List<String> tickets = productNames(lists.get(0)).size() == 1 ? productNames(lists.get(1)) : productNames(lists.get(0));
        assertEquals(Arrays.asList("深圳欢乐谷日场票", "漓江竹筏漂流（杨堤-九马画山）", "广州塔观光门票（433米白云观光厅）"), tickets);
        assertEquals(Arrays.asList("阳朔西街精品客栈 观景大床房"), hotels);
    }

    @Test
    public void halfPriceCityPickerListsTheVipCitiesAndNarrowsTheLists() throws Exception {
        HalfPriceScenicActivity half = start(HalfPriceScenicActivity.class, intent(HalfPriceScenicActivity.class));
        // Tapping the city label opens the VIP city picker, started here from the captured intent.
        half.findViewById(R.id.tv_city).performClick();
        VipSelectCityActivity picker = start(VipSelectCityActivity.class, shadowOf(half).getNextStartedActivity());
        ListView cities = picker.findViewById(R.id.lv_city);
        StandIn.waitFor(() -> cities.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("深圳", "广州", "桂林"), titles(cities));

        // Position 2 is the third city listed. After the pick, the half-price screen reloads both
        // pages for that city.
        cities.performItemClick(null, 2, 2);
        List<HalfScenicListView> lists = views(half.getWindow().getDecorView(), HalfScenicListView.class);
        // The total across both pages is polled, so the check holds whichever page comes first in
        // the pager.
        StandIn.waitFor(() -> productNames(lists.get(0)).size() + productNames(lists.get(1)).size() == 2);
        assertTrue(productNames(lists.get(0)).contains("漓江竹筏漂流（杨堤-九马画山）") || productNames(lists.get(1)).contains("漓江竹筏漂流（杨堤-九马画山）"));
        // The city label on the half-price screen must show the picked city.
        assertEquals("桂林", ((TextView) half.findViewById(R.id.tv_city)).getText().toString());
    }

    // ---------------------------------------------------------------- the old circle.* screens

    @Test
    public void foundShowsCurrentAndExpiredContents() throws Exception {
        FoundActivity found = start(FoundActivity.class, intent(FoundActivity.class));
        ListView recommend = found.findViewById(R.id.listview4recommend);
        ListView expired = found.findViewById(R.id.listview4expired);
        // The test waits only for the expired list, then asserts on both lists.
        StandIn.waitFor(() -> !titles(expired).isEmpty());

        assertEquals(Arrays.asList("夏日海滨音乐节", "秋季赏枫路线"), titles(recommend));
        assertEquals(Arrays.asList("春节庙会回顾"), titles(expired));
        // Position 1 is the second current item; opening it starts WebViewActivity with that
        // content's page address as the url extra.
        recommend.performItemClick(null, 1, 1);
        Intent web = shadowOf(found).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.travelshop.example/found/7302.html", web.getStringExtra("url"));
    }

    @Test
    public void discountScenicListsSuppliersAndTheirDiscounts() throws Exception {
        // The local variable named list does not hide the list helper: Java keeps method and
        // variable names apart, so the next line still calls the method.
        PreferentialActivity list = start(PreferentialActivity.class, intent(PreferentialActivity.class));
        ListView suppliers = list(list, R.id.listview);
        // Waits for exactly three suppliers, the full list this screen shows.
        StandIn.waitFor(() -> items(suppliers, ZjkSupplierVo.class).size() == 3);
        ZjkSupplierVo first = items(suppliers, ZjkSupplierVo.class).get(0);
        assertEquals("世界之窗", first.getSupplier_name());

        // The right title button opens a separate supplier search screen, fed the captured intent.
        list.findViewById(R.id.btn_right1).performClick();
        SearchScenicActivity search = start(SearchScenicActivity.class, shadowOf(list).getNextStartedActivity());
        FunctionEditText box = search.findViewById(R.id.edit_key);
        box.setText("刺激");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = list(search, R.id.list_result);
        StandIn.waitFor(() -> !items(found, ZjkSupplierVo.class).isEmpty());
        assertEquals("欢乐谷", items(found, ZjkSupplierVo.class).get(0).getSupplier_name());

        // Back on the supplier list, the first data row, found after the headers, opens the
        // discount detail.
        int row = suppliers.getHeaderViewsCount();
        suppliers.performItemClick(null, row, row);
        Intent open = shadowOf(list).getNextStartedActivity();
        // The supplier travels as a Serializable extra; only its id is compared, since the extra
        // holds a deserialized copy.
        assertEquals(first.getSupplier_id(), ((ZjkSupplierVo) open.getSerializableExtra("supplier")).getSupplier_id());
        PreferentialDetailActivity detail = start(PreferentialDetailActivity.class, open);
        // layout_product may not exist until the detail loads, so the null check comes before
        // views is called on it.
        StandIn.waitFor(() -> detail.findViewById(R.id.layout_product) != null
                && views(detail.findViewById(R.id.layout_product), TextView.class).size() > 0);
        List<String> texts = new ArrayList<String>();
        for (TextView t : views(detail.findViewById(R.id.layout_product), TextView.class)) {
            texts.add(t.getText().toString());
        }
        // The collected texts are the failure message, so a miss shows which ticket labels the
        // detail did show.
        assertTrue(texts.toString(), texts.contains("成人票") && texts.contains("儿童票"));
    }
}
