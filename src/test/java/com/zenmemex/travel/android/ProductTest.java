/*
 * Robolectric tests open each kind of product detail with a productId extra and wait until the
 * product name shows. They then check texts anywhere in the window and follow the Intent each
 * button starts. Other tests cover favourites, sharing, comment pictures, writing and paging
 * comments, and refusals. Favourites are checked on the server's rows and counts and in the
 * ProductsDao and FavoritesDao caches. Each test starts its own server and begins signed out;
 * signIn sets member 1's session for tests that need one. tearDown stops the server and clears the
 * FavorSyncThread instance. The helpers walk the view tree, find table rows, and read the latest
 * toast.
 */
package com.zenmemex.travel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenmemex.travel.android.activity.CommentAddActivity;
import com.zenmemex.travel.android.activity.CommentListActivity;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.activity.PictureDetailActivity;
import com.zenmemex.travel.android.activity.ProductCardDetailActivity;
import com.zenmemex.travel.android.activity.ProductCardDetailV6Activity;
import com.zenmemex.travel.android.activity.ProductCardOrderActivity;
import com.zenmemex.travel.android.activity.ProductHotelDetailActivty;
import com.zenmemex.travel.android.activity.ProductPTourOrderActivity;
import com.zenmemex.travel.android.activity.ProductPackageDetailActivty;
import com.zenmemex.travel.android.activity.ProductPackageOrderActivity;
import com.zenmemex.travel.android.activity.ProductSimpleDetailActivity;
import com.zenmemex.travel.android.activity.ProductSingleDetailActivty;
import com.zenmemex.travel.android.activity.ProductSingleOrderActivty;
import com.zenmemex.travel.android.activity.ProductTourDetailActivty;
import com.zenmemex.travel.android.activity.SupplierInfoActivity;
import com.zenmemex.travel.android.common.AddAndSubView;
import com.zenmemex.travel.android.common.GalleryHorizontalScrollView;
import com.zenmemex.travel.android.common.ImageUploadView;
import com.zenmemex.travel.android.db.FavoritesDao;
import com.zenmemex.travel.android.db.ProductsDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.task.FavorSyncThread;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.SmallPicInfo;
import com.zenmemex.travel.android.vo.CommentResult;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.ProductsResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import server.StandInServer;

/**
 * Product details of each kind, favourites, comments and sharing, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    /**
     * The application singleton is shared by every test, so setUp resets its session and member
     * each time.
     */
    private final ApplicationWeekend app = ApplicationWeekend.getInstance();
    /**
     * Assigned in setUp and read through db(), product() and favored().
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app.initOnLaunch(); // as the start screen does: the image loader
        // Tests begin signed out, which is why the favourite test without a session reaches login
        // and an unsigned comment is refused.
        ApplicationWeekend.setSessionId(app, null);
        ApplicationWeekend.setMemberInfo(null);
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(server);
        // A favourite posts a FavorEvent on the app-wide Bus; a product list left registered by an
        // earlier test may start the FavorSyncThread singleton on this test's database: drop it.
        Field sync = FavorSyncThread.class.getDeclaredField("instance");
        // The field is looked up by its name, so renaming it in FavorSyncThread makes every
        // teardown throw NoSuchFieldException.
        sync.setAccessible(true);
        sync.set(null, null);
    }

    /**
     * Member 1 is the member_id the favourite and comment checks look for in the server tables.
     */
    private void signIn() {
        ApplicationWeekend.setSessionId(app, "sess-zhangsan-0001");
        ApplicationWeekend.setMemberInfo(JsonHelper.fromJson(
                "{\"id\":1,\"zenmemex_uid\":\"U100001\",\"name\":\"张三\",\"nick_name\":\"小张\",\"mobile\":\"13800000001\"}",
                MemberInfoMode.class));
    }

    private static Intent detail(Class<? extends Activity> screen, long productId) {
        Intent intent = new Intent(ApplicationWeekend.getInstance(), screen);
        // The productId extra is a long, read by every detail screen used here.
        intent.putExtra("productId", productId);
        return intent;
    }

    private static <T extends Activity> T open(Class<T> screen, long productId, final int nameId, final String name)
            throws Exception {
        // setup runs the whole start sequence; the product loads asynchronously afterwards.
        final T activity = Robolectric.buildActivity(screen, detail(screen, productId)).setup().get();
        // The name view may not exist until the loaded content is laid out, hence the null check
        // before comparing the exact text.
        StandIn.waitFor(() -> {
            TextView view = (TextView) activity.findViewById(nameId);
            return view != null && name.equals(view.getText().toString());
        });
        return activity;
    }

    /** The views with this id under root, in layout order. */
    static List<View> views(View root, int id) {
        // Preorder depth-first walk that includes root itself, so repeated row buttons come back
        // in the order they appear on screen.
        List<View> out = new ArrayList<>();
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** A sku's price today: weekend_price on Saturday and Sunday. */
    private static String todayPrice(String weekday, String weekend) {
        // Uses the machine's local date: on a Saturday, todayPrice("180.00", "200.00") gives
        // "200.00", on a Monday "180.00".
        DayOfWeek day = LocalDate.now().getDayOfWeek();
        return day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY ? weekend : weekday;
    }

    private static View root(Activity a) {
        // The decor view covers the whole window, including content added after layout.
        return a.getWindow().getDecorView();
    }

    private static void assertShows(Activity a, String... expected) {
        // Each expected string must equal one whole text; a substring does not match, and the
        // failure message lists every text found.
        List<String> texts = StartApp.texts(root(a));
        for (String e : expected) {
            assertTrue(e + " in " + texts, texts.contains(e));
        }
    }

    @Test
    public void singleDetailShowsTheProductAndBooksItsFirstSku() throws Exception {
        ProductSingleDetailActivty a = open(ProductSingleDetailActivty.class, 1001, R.id.tv_product_name, "深圳世界之窗成人票");
        // The price checked depends on the weekday, since the sku has a weekend price.
        assertShows(a, todayPrice("180.00", "200.00"), "深圳市南山区深南大道9037号", "0755-26608000", "产品编号：P1001");

        a.findViewById(R.id.btn_order).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductSingleOrderActivty.class.getName(), next.getComponent().getClassName());
        // The first sku of product 1001 is 2001.
        assertEquals(2001L, next.getLongExtra("sku_id", 0));
        // The default true makes a missing is_hotel extra fail the check.
        assertFalse(next.getBooleanExtra("is_hotel", true));
    }

    @Test
    public void tourDetailShowsDepartureCityAndGatheringPlaces() throws Exception {
        ProductTourDetailActivty a = open(ProductTourDetailActivty.class, 1005, R.id.tv_product_name, "桂林阳朔三日跟团游");
        assertShows(a, "1299.00", "深圳", "深圳北站 B 出口", "广州南站 2 号出口");

        a.findViewById(R.id.btn_order).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductPTourOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2005L, next.getLongExtra("sku_id", 0));
    }

    @Test
    public void packageDetailListsItsPackagesAndBooksOne() throws Exception {
        ProductPackageDetailActivty a = open(ProductPackageDetailActivty.class, 1004, R.id.tv_product_name,
                "东部华侨城一票通+茵特拉根温泉");
        // Both packages' names and prices appear in the one window.
        assertShows(a, "一票通+温泉双人套餐", "亲子套餐(2大1小)", "398.00", "598.00", "温泉自助晚餐");

        List<View> books = views(root(a), R.id.btn_order);
        // Each package row has its own order button: index 1 books the second package, sku 2104.
        assertEquals(2, books.size());
        books.get(1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductPackageOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2104L, next.getLongExtra("sku_id", 0));
    }

    @Test
    public void hotelDetailListsRoomsWithTheirTagsAndBooksARoom() throws Exception {
        ProductHotelDetailActivty a = open(ProductHotelDetailActivty.class, 1003, R.id.tv_product_name, "大梅沙海景酒店 豪华海景房");
        // Only the first room's price has a weekend variant; the family suite's 1268.00 is checked
        // as is.
        assertShows(a, "豪华海景房 含双早", "家庭套房 含三早", todayPrice("868.00", "968.00"), "1268.00", "双床", "含三早", "免费WiFi");

        // Hotels book through the same order screen as tickets, told apart by is_hotel.
        views(root(a), R.id.btn_order).get(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductSingleOrderActivty.class.getName(), next.getComponent().getClassName());
        assertEquals(2003L, next.getLongExtra("sku_id", 0));
        // The default false here makes a missing extra fail, the reverse of the ticket test.
        assertTrue(next.getBooleanExtra("is_hotel", false));
    }

    @Test
    public void cardDetailShowsTheCardAndBooksIt() throws Exception {
        ProductCardDetailActivity a = open(ProductCardDetailActivity.class, 1013, R.id.tv_product_name, "优游VIP年卡");
        assertShows(a, "299.00", "VIP卡");

        a.findViewById(R.id.btn_order).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductCardOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2013L, next.getLongExtra("sku_id", 0));
    }

    @Test
    public void aCommentWrittenOnTheCardScreenShowsInItsList() throws Exception {
        signIn();
        ProductCardDetailActivity card = open(ProductCardDetailActivity.class, 1013, R.id.tv_product_name, "优游VIP年卡");
        // The comment add button is looked up only after tapping tv_top_comment.
        card.findViewById(R.id.tv_top_comment).performClick();
        views(root(card), R.id.btn_add).get(0).performClick();
        ShadowActivity.IntentForResult form = shadowOf(card).getNextStartedActivityForResult();
        // 110 is the request code the comment form is started with; the detail-screen comment test
        // expects the same.
        assertEquals(110, form.requestCode);

        CommentAddActivity a = Robolectric.buildActivity(CommentAddActivity.class, form.intent).setup().get();
        ((EditText) a.findViewById(R.id.et_content)).setText("年卡用了三次就回本");
        a.findViewById(R.id.btn_right1).performClick();
        StandIn.waitFor(a::isFinishing);
        // Robolectric does not deliver the form's result, so its code and Intent are handed back
        // to the card screen.
        shadowOf(card).receiveResult(form.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        StandIn.waitFor(() -> StartApp.texts(root(card)).contains("年卡用了三次就回本"));
    }

    @Test
    public void simpleDetailListsItsItemsAndShowsTheirSuppliers() throws Exception {
        ProductSimpleDetailActivity a = open(ProductSimpleDetailActivity.class, 1014, R.id.tv_product_name, "西湖一日推荐行程");
        assertShows(a, "西湖游船", "灵隐寺门票", "55.00", "75.00");

        views(root(a), R.id.btn_item_order).get(1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductSingleOrderActivty.class.getName(), next.getComponent().getClassName());
        assertEquals(2114L, next.getLongExtra("sku_id", 0));

        a.findViewById(R.id.rl_supplier_info).performClick();
        Intent suppliers = shadowOf(a).getNextStartedActivity();
        assertEquals(SupplierInfoActivity.class.getName(), suppliers.getComponent().getClassName());
        SupplierInfoActivity info = Robolectric.buildActivity(SupplierInfoActivity.class, suppliers).setup().get();
        assertShows(info, "西湖游船码头", "灵隐寺", "地址：杭州市西湖区法云弄1号", "电话：0571-87968665");
    }

    @Test
    public void cardV6DetailShowsTheCardAndBuysTheChosenCount() throws Exception {
        // The V6 card screen shows the same product 1013 as the older card screen.
        ProductCardDetailV6Activity a = open(ProductCardDetailV6Activity.class, 1013, R.id.tv_product_name, "优游VIP年卡");
        ((AddAndSubView) a.findViewById(R.id.aas_amount)).findViewWithTag("+").performClick();

        // the counter reports its new count from its click thread
        Intent[] next = new Intent[1];
        // Each round taps buy again and keeps the newest Intent, until one carries order_count 2
        // after the counter's thread has reported.
        StandIn.waitFor(() -> {
            a.findViewById(R.id.btn_buy).performClick();
            next[0] = shadowOf(a).getNextStartedActivity();
            return next[0].getIntExtra("order_count", 0) == 2;
        });
        assertEquals(ProductCardOrderActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(2013L, next[0].getLongExtra("sku_id", 0));
    }

    /** The popup of the right button: favourite and share. */
    private static View popup(Activity a) {
        // Each call taps the right button again, so every call returns a fresh popup's content.
        a.findViewById(R.id.btn_right1).performClick();
        // The popup is a PopupWindow tracked by the application's shadow, not a view inside the
        // activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void favouriteIsAddedAndRemovedOnTheServerAndInTheLocalCache() throws Exception {
        signIn();
        // A local row with the same count as the server's product 1002 (289) lets the test see the
        // local count move to 290 and back.
        ProductsResult cached = new ProductsResult();
        cached.setId(1002L);
        cached.setFavor_count(289);
        ProductsDao products = new ProductsDao(app);
        products.saveReplacing(Collections.singletonList(cached));
        FavoritesDao favorites = new FavoritesDao(app);
        ProductSingleDetailActivty a = open(ProductSingleDetailActivty.class, 1002, R.id.tv_product_name, "深圳欢乐谷日场票");

        // The first tap adds the favourite: the server row, the server count and both local caches
        // all change.
        popup(a).findViewById(R.id.tv_favorites).performClick();
        StandIn.waitFor(() -> "收藏成功".equals(toastText()));
        assertTrue(favored(1, 1002));
        assertEquals(290, product(1002).get("favor_count").getAsInt());
        assertEquals(290, products.findByColumn("id", 1002L).get(0).getFavor_count());
        assertEquals(1002L, favorites.findAll().get(0).getObject_id().longValue());

        // A second tap on the same entry removes the favourite and restores both counts to 289.
        popup(a).findViewById(R.id.tv_favorites).performClick();
        StandIn.waitFor(() -> "取消收藏成功".equals(toastText()));
        assertTrue(favorites.findAll().isEmpty());
        assertFalse(favored(1, 1002));
        assertEquals(289, product(1002).get("favor_count").getAsInt());
        assertEquals(289, products.findByColumn("id", 1002L).get(0).getFavor_count());
    }

    @Test
    public void favouriteWithoutSessionOpensLogin() throws Exception {
        ProductSingleDetailActivty a = open(ProductSingleDetailActivty.class, 1002, R.id.tv_product_name, "深圳欢乐谷日场票");

        // Without a session no request is sent; the login screen opens instead.
        popup(a).findViewById(R.id.tv_favorites).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // trunFlag 200 is the value the detail passes to login for this path.
        assertEquals(200, next.getIntExtra("trunFlag", 0));
        // No favourite row reaches the server.
        assertFalse(favored(1, 1002));
    }

    @Test
    public void shareStartsAChooserWithTheProductPage() throws Exception {
        ProductSingleDetailActivty a = open(ProductSingleDetailActivty.class, 1001, R.id.tv_product_name, "深圳世界之窗成人票");

        popup(a).findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Sharing wraps an ACTION_SEND Intent in a chooser, found under EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The product page address is built from AppConfig.detailUrlFormat with the type sticket
        // and the product id 1001.
        assertTrue(text, text.contains("深圳世界之窗成人票") && text.contains(String.format(AppConfig.detailUrlFormat, "sticket", 1001L)));
    }

    @Test
    public void commentPictureOpensZoomedAndClosesOnBack() throws Exception {
        ProductSingleDetailActivty detail = open(ProductSingleDetailActivty.class, 1001, R.id.tv_product_name, "深圳世界之窗成人票");
        // Only visible galleries count, so a hidden gallery's thumbnails are never tapped.
        StandIn.waitFor(() -> galleries(root(detail)).size() > 0);
        // Child 0 of the gallery holds the thumbnails, and its first child is the first comment
        // picture.
        ViewGroup thumbnails = (ViewGroup) galleries(root(detail)).get(0).getChildAt(0);
        // as when the thumbnail has loaded (no picture comes from img.example here)
        ((ImageView) thumbnails.getChildAt(0)).setImageBitmap(Bitmap.createBitmap(200, 150, Bitmap.Config.RGB_565));
        thumbnails.getChildAt(0).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PictureDetailActivity.class.getName(), next.getComponent().getClassName());
        // The tapped picture's address arrives as a serializable SmallPicInfo.
        assertEquals("http://img.example/c1.jpg", ((SmallPicInfo) next.getSerializableExtra("pic_info")).url);

        PictureDetailActivity picture = Robolectric.buildActivity(PictureDetailActivity.class, next).setup().get();
        // the picture cannot be fetched here: the view still grows to the whole screen
        StandIn.waitFor(() -> picture.findViewById(R.id.image_detail).getLayoutParams().width == CommonUtils.screenWidth
                && picture.findViewById(R.id.progress_load).getVisibility() == View.GONE);
        // Back on the zoomed picture finishes its screen.
        picture.onBackPressed();
        StandIn.waitFor(picture::isFinishing);
    }

    private static List<GalleryHorizontalScrollView> galleries(View root) {
        List<GalleryHorizontalScrollView> out = new ArrayList<>();
        if (root instanceof GalleryHorizontalScrollView && root.getVisibility() == View.VISIBLE) {
            out.add((GalleryHorizontalScrollView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(galleries(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** The user taps a picture slot and picks a small PNG from the gallery. */
    private static void pickPicture(CommentAddActivity a, View slot, String name) throws Exception {
        // Writes a 40 by 30 PNG into the app's cache dir, so the picked Uri points at a real
        // readable file.
        File picture = new File(ApplicationWeekend.getInstance().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        slot.performClick();
        // Tapping a slot starts the picker for a result; the file Uri is handed back as the picked
        // data.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static CommentAddActivity commentForm(long productId) {
        Intent intent = new Intent(ApplicationWeekend.getInstance(), CommentAddActivity.class);
        // Entity type 1 is a product, as the saved comment's entity_type_id in the detail test
        // shows.
        intent.putExtra("entity_id", productId);
        intent.putExtra("entity_type_id", 1L);
        return Robolectric.buildActivity(CommentAddActivity.class, intent).setup().get();
    }

    @Test
    public void commentWrittenFromTheDetailIsSavedAndShowsInItsList() throws Exception {
        signIn();
        ProductSingleDetailActivty detail = open(ProductSingleDetailActivty.class, 1001, R.id.tv_product_name, "深圳世界之窗成人票");
        // Waiting for an existing comment's text shows that the comment section has loaded before
        // its add button is tapped.
        StandIn.waitFor(() -> StartApp.texts(root(detail)).contains("排队不久, 推荐傍晚入园"));
        views(root(detail), R.id.btn_add).get(0).performClick();
        ShadowActivity.IntentForResult form = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CommentAddActivity.class.getName(), form.intent.getComponent().getClassName());
        assertEquals(110, form.requestCode);

        CommentAddActivity a = Robolectric.buildActivity(CommentAddActivity.class, form.intent).setup().get();
        ((EditText) a.findViewById(R.id.et_content)).setText("夜场的灯光秀值得一看");
        a.findViewById(R.id.btn_right1).performClick();
        StandIn.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Rows are searched by content; if two match, the last one found is kept.
        JsonObject added = null;
        for (JsonElement e : db().getAsJsonArray("comments")) {
            if ("夜场的灯光秀值得一看".equals(e.getAsJsonObject().get("content").getAsString())) {
                added = e.getAsJsonObject();
            }
        }
        assertNotNull(added);
        // The server stores the signed-in member and the product the form was opened for.
        assertEquals(1, added.get("member_id").getAsInt());
        assertEquals(1001, added.get("entity_id").getAsInt());
        assertEquals(1, added.get("entity_type_id").getAsInt());

        // Passing RESULT_OK back makes the detail load its comments again and show the new one.
        shadowOf(detail).receiveResult(form.intent, Activity.RESULT_OK, null);
        StandIn.waitFor(() -> StartApp.texts(root(detail)).contains("夜场的灯光秀值得一看"));
    }

    @Test
    public void commentWithTwoPicturesIsPublishedWithThem() throws Exception {
        signIn();
        app.onStoragePermissionGranted(); // as the start screen does: the cache of pictures to upload
        CommentAddActivity a = commentForm(1001);
        // the camera permission asked for on opening: the user allows it
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        assertNull(ShadowDialog.getLatestDialog()); // no dialog about a denied permission

        // The slots sit in the first child of the horizontal scroll view.
        ViewGroup slots = (ViewGroup) ((ViewGroup) a.findViewById(R.id.hsv_upload)).getChildAt(0);
        for (int i = 1; i <= 2; i++) {
            // The last slot is tapped in each round to add the next picture, p1.png then p2.png.
            pickPicture(a, slots.getChildAt(slots.getChildCount() - 1), "p" + i + ".png");
            int uploaded = i;
            // ImageUploadView.getViewMap grows by one per finished upload, so the loop waits for 1
            // and then 2 before the next pick.
            StandIn.waitFor(() -> ImageUploadView.getViewMap().size() == uploaded);
        }
        ((EditText) a.findViewById(R.id.et_content)).setText("两张夜景");
        a.findViewById(R.id.btn_right1).performClick();
        StandIn.waitFor(a::isFinishing);
        // The newest comment row is the last in the table.
        JsonObject added = db().getAsJsonArray("comments").get(db().getAsJsonArray("comments").size() - 1).getAsJsonObject();
        assertEquals("两张夜景", added.get("content").getAsString());
        assertEquals(2, added.getAsJsonArray("images").size());
    }

    @Test
    public void pictureStillUploadingWhenItsFormIsLeftIsNotSentWithTheNextComment() throws Exception {
        signIn();
        app.onStoragePermissionGranted(); // as the start screen does: the cache of pictures to upload
        Intent intent = new Intent(app, CommentAddActivity.class)
                .putExtra("entity_id", 1001L).putExtra("entity_type_id", 1L);
        ActivityController<CommentAddActivity> first = Robolectric.buildActivity(CommentAddActivity.class, intent).setup();
        CommentAddActivity a = first.get();
        shadowOf(a).getNextStartedActivityForResult(); // the camera permission asked for on opening
        // The resources count before the pick, so a new row shows that the upload reached the
        // server.
        int resources = db().getAsJsonArray("resources").size();
        ViewGroup slots = (ViewGroup) ((ViewGroup) a.findViewById(R.id.hsv_upload)).getChildAt(0);
        pickPicture(a, slots.getChildAt(0), "left.png");
        // the upload is saved and answered; the answer waits on the main looper
        ThreadPoolExecutor requests = (ThreadPoolExecutor) ApiClient.client.getThreadPool();
        // Polls every 10 ms for at most 15 seconds, until a new resources row exists and no
        // request thread is still running.
        long end = System.currentTimeMillis() + 15000;
        while (db().getAsJsonArray("resources").size() == resources || requests.getActiveCount() > 0) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }

        // the user goes back and writes another comment before that answer is handled
        first.pause();
        ActivityController<CommentAddActivity> second = Robolectric.buildActivity(CommentAddActivity.class, intent)
                .create().start().resume();
        first.stop().destroy();
        // Idling the main looper only now delivers the first form's upload answer after that form
        // has been destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        CommentAddActivity b = second.visible().get();
        ((EditText) b.findViewById(R.id.et_content)).setText("这次没有图片");
        b.findViewById(R.id.btn_right1).performClick();
        StandIn.waitFor(b::isFinishing);
        JsonObject added = db().getAsJsonArray("comments").get(db().getAsJsonArray("comments").size() - 1).getAsJsonObject();
        assertEquals("这次没有图片", added.get("content").getAsString());
        // The second comment must carry no images from the abandoned upload.
        assertEquals(0, added.getAsJsonArray("images").size());
    }

    @Test
    public void commentsScrolledToTheEndTwiceWhileTheNextPageLoadsShowOnce() throws Exception {
        // product 1005 has one comment: with these, 12, two pages of 10
        JsonArray comments = db().getAsJsonArray("comments");
        // Ids 7101 to 7111 and a rising create_time, one millisecond apart, give each comment its
        // own text and time.
        for (int i = 1; i <= 11; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", 7100 + i);
            c.addProperty("entity_type_id", 1);
            c.addProperty("entity_id", 1005);
            c.addProperty("member_id", 2);
            c.addProperty("content", "第" + i + "条评论");
            c.addProperty("create_time", 1600000000000L + i);
            comments.add(c);
        }
        Intent intent = new Intent(app, CommentListActivity.class)
                .putExtra("entity_id", 1005L).putExtra("entity_type_id", 1L);
        CommentListActivity a = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.prl_comment_list)).getRefreshableView();
        ListAdapter shown = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first page holds 10 comments.
        StandIn.waitFor(() -> shown.getCount() == 10);

        // the user reaches the end of the list twice before the next page has come
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        for (int i = 0; i < 2; i++) {
            // Visible count equal to the total count marks the end as reached; both counts include
            // the header and footer views.
            scroll.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        // Waits for the second page, then for every request to end and the main looper to run, so
        // a duplicate page would already be shown.
        StandIn.waitFor(() -> shown.getCount() >= 12);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) ApiClient.client.getThreadPool();
        StandIn.waitFor(() -> requests.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();

        HashSet<String> contents = new HashSet<>();
        for (int i = 0; i < shown.getCount(); i++) {
            contents.add(((CommentResult) shown.getItem(i)).getContent());
        }
        // Twelve distinct texts and twelve items mean each comment appears exactly once.
        assertEquals(12, contents.size());
        assertEquals(12, shown.getCount());
    }

    @Test
    public void refusedCommentShowsTheServerMessageAndStays() throws Exception {
        // The comment count before, to show that nothing was saved.
        int before = db().getAsJsonArray("comments").size();
        CommentAddActivity a = commentForm(1005);
        ((EditText) a.findViewById(R.id.et_content)).setText("没有登录的评论");
        a.findViewById(R.id.btn_right1).performClick();
        // No session is set, so the server refuses and its message appears as a toast.
        StandIn.waitFor(() -> "请先登录".equals(toastText()));

        assertFalse(a.isFinishing());
        assertEquals(before, db().getAsJsonArray("comments").size());
    }

    /** The text of the latest toast (ToastUtils shows its own view), or null. */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // ToastUtils sets its own view, so the text is read from tvTextToast; null when no toast
        // has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvTextToast)).getText().toString();
    }

    private JsonObject db() throws Exception {
        return server.data();
    }

    private JsonObject product(long id) throws Exception {
        for (JsonElement e : db().getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean favored(long member, long product) throws Exception {
        // True only for a row with both this member and this product.
        for (JsonElement e : db().getAsJsonArray("favorites")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("member_id").getAsLong() == member && f.get("product_id").getAsLong() == product) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void unknownProductShowsTheOffShelfView() throws Exception {
        // Product 999 has no server row.
        ProductSingleDetailActivty a = Robolectric.buildActivity(ProductSingleDetailActivty.class,
                detail(ProductSingleDetailActivty.class, 999)).setup().get();
        // The off-shelf view may be missing until it is shown, hence the null check.
        StandIn.waitFor(() -> a.findViewById(R.id.ll_product_xiajia) != null
                && a.findViewById(R.id.ll_product_xiajia).getVisibility() == View.VISIBLE);
        assertShows(a, "该产品已下架");
    }
}
