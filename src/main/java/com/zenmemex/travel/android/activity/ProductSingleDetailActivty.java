/*
 * Shows the detail screen for one product: a three-page pager (overview, HTML description,
 * comments) with tab headers, filled from a product fetched by the id in the launching intent.
 * Setup runs once from onResume through InitTask, which builds the listener and cache keys in the
 * background and then, on the main thread, inflates the views and calls loadProduct. Each of
 * loadProduct, loadNearBy and loadTicketHotel first shows a cached JSON response from CommonDao,
 * then posts a request and replaces that cached row with the fresh response. bindProduct fills the
 * overview page and web views and starts the two related-product loads. The click handler reads
 * the shared product field for ordering, sharing, favoriting, dialing and the map.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivelor.luc.view.LTriangleWindow;
import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.NearbyProductAdapter;
import com.zenmemex.travel.android.adapter.PageChangeListener;
import com.zenmemex.travel.android.adapter.PagerViewAdapter;
import com.zenmemex.travel.android.task.CommonVoUpdateTask;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentListView;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.listener.NearbyItemClickListener;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.FavoriteUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds on ShareDetailActivity for the top bar, share, image options and context. Most view
 * fields stay null until initViews runs from InitTask.onPostExecute, so nothing that touches them
 * may run earlier.
 */
public class ProductSingleDetailActivty extends ShareDetailActivity {

    private TextView productTab, detailTab, commentTab;
    private View productTabIndicator, detailTabIndicator, commentTabIndicator;
    private ViewPager viewPager;
    private View mainPage, detailPage, commentView;

    private WebView productDetailWeb, knowWeb;
    private RelativeLayout knowToggle;
    private LinearLayout knowContent;
    private MyTextView knowIcon;
    private NearbyProductAdapter nearByAdapter;
    /**
     * The same list instance is handed to nearByAdapter; loadNearBy only clears and refills it and
     * never reassigns the field.
     */
    private List<ProductsResult> nearByProducts = new ArrayList<ProductsResult>();
    private Button orderButton;
    private LinearLayout topLayout;
    private ImageView bannerImage;
    private TextView productName;
    private LinearLayout tagsContainer;
    private Button supplierAddressButton;
    private Button phoneButton;
    private TextView salePrice;
    private TextView productType;
    private TextView baseType;
    private TextView coinNum;
    private TextView coinMsg;
    private LinearLayout coinLayout;
    private TextView productNo;
    private Button serviceButton;
    private LinearLayout nearByLayout;
    private MyListView nearByList;
    private LTriangleWindow popupWindow;
    private MyTextView favoriteIcon;
    private ScrollView scrollView;
    private LinearLayout hotelTicketLayout, hotelTicketContainer;
    private RelativeLayout hotelTicketToggle;
    private MyTextView hotelTicketTag;
    private TextView productTips;

    /**
     * Holds either the cached copy or the latest server copy. Every click branch that needs
     * product data checks it for null first, except the favorite toggle.
     */
    private ProductGetResult product;

    private ClickListener clickListener;
    private long productId;
    /**
     * Read from the "no_cache" extra; when true, loadProduct neither reads nor writes the cached
     * product row.
     */
    private boolean noCache;
    /**
     * Guards against a second InitTask: it is set before the task starts, so later resumes do not
     * rebuild views or reload data.
     */
    private boolean dataLoaded;
    private CommonDao cache;
    /**
     * True only when a non-null product was parsed from the cache. It decides whether onStart
     * binds early and whether a no-network failure leaves the screen.
     */
    private boolean hasCache;
    /**
     * Column filters for CommonDao lookups and deletes. Each key must match the fields set on the
     * CommonVo saved for that kind of data, or cached rows would never be found or removed.
     */
    private Map<String, Object> productCacheKey = new HashMap<>();
    /**
     * Matches rows saved with refrence_id equal to productId and data_type "product_near_by".
     */
    private Map<String, Object> nearByCacheKey = new HashMap<>();
    /**
     * Matches rows saved with refrence_id equal to productId and data_type "product_ticket_hotel".
     */
    private Map<String, Object> ticketHotelCacheKey = new HashMap<>();

    /**
     * Entity type passed to the comment list so that it loads comments for products.
     */
    private static final long commentEntityType = StateConst.CommentEntityType.PRODUCT.getValue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the layout is set here; views and data come later through onResume and InitTask.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_new);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // dataLoaded is set before the task starts, so a resume that happens while the task is
        // still running does not start a second one.
        if (!dataLoaded) {
            dataLoaded = true;
            new InitTask().execute();
        }
    }

    /**
     * Needs productId and clickListener already set by InitTask. The same listener instance serves
     * the tabs, the right button, the toggles and the buttons, and its switch on view id routes
     * each click.
     */
    @SuppressLint({"ResourceAsColor", "InflateParams"})
    private void initViews() {
        View topView = replaceTop(R.layout.view_product_top);
        setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_till));
        setRight1Button(clickListener);

        productTab = (TextView) topView.findViewById(R.id.tv_top_product);
        detailTab = (TextView) topView.findViewById(R.id.tv_top_detail);
        commentTab = (TextView) topView.findViewById(R.id.tv_top_comment);

        productTabIndicator = topView.findViewById(R.id.v_top_product);
        detailTabIndicator = topView.findViewById(R.id.v_top_detail);
        commentTabIndicator = topView.findViewById(R.id.v_top_comment);

        productTab.setOnClickListener(clickListener);
        detailTab.setOnClickListener(clickListener);
        commentTab.setOnClickListener(clickListener);

        // The indicator and tab lists are kept in the same order as the pages, so
        // PageChangeListener can highlight by position: index 0 is the product, 1 the detail, 2
        // the comments.
        List<View> indicates = new ArrayList<View>();
        indicates.add(productTabIndicator);
        indicates.add(detailTabIndicator);
        indicates.add(commentTabIndicator);

        List<TextView> tabs = new ArrayList<TextView>();
        tabs.add(productTab);
        tabs.add(detailTab);
        tabs.add(commentTab);

        // The pages are inflated without a parent because the pager adapter attaches them itself.
        mainPage = getLayoutInflater().inflate(R.layout.activity_product_single_detail, null);
        detailPage = getLayoutInflater().inflate(R.layout.view_product_detail, null);
        commentView = new ProductCommentListView(this);
        ((ProductCommentListView) commentView).setEntity(productId, commentEntityType);
        // The description web view lives on the detail page, while the booking-notes web view and
        // its toggle live on the main page.
        productDetailWeb = (WebView) detailPage.findViewById(R.id.wv_product_detail);
        knowWeb = (WebView) mainPage.findViewById(R.id.wv_product_know);
        knowToggle = (RelativeLayout) mainPage.findViewById(R.id.rl_know);
        knowToggle.setOnClickListener(clickListener);
        knowContent = (LinearLayout) mainPage.findViewById(R.id.ll_know);
        knowIcon = (MyTextView) mainPage.findViewById(R.id.tv_ico_know);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        List<View> pages = new ArrayList<View>();
        pages.add(mainPage);
        pages.add(detailPage);
        pages.add(commentView);
        viewPager.setAdapter(new PagerViewAdapter(pages));
        // A limit of 3 with three pages keeps every page alive, so the web views and the comment
        // list are not rebuilt when the user swipes.
        viewPager.setOffscreenPageLimit(3);
        // Swipes go through PageChangeListener for the tab highlight, and tab taps go through
        // ClickListener, which calls setCurrentItem with the matching index.
        viewPager.setOnPageChangeListener(new PageChangeListener(this, indicates, tabs));

        orderButton = (Button) mainPage.findViewById(R.id.btn_order);
        orderButton.setOnClickListener(clickListener);
        topLayout = (LinearLayout) mainPage.findViewById(R.id.layout_product_top);
        bannerImage = (ImageView) topLayout.findViewById(R.id.iv_banner);
        // 计算banner尺寸
        int[] ints = CommonUtils.computeScaledSize(CommonUtils.screenWidth, CommonUtils.screenWidth, 720, 405);
        // Only the height is changed, to ints[1] from the 720 by 405 scaling at screen width; the
        // width stays as the layout set it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
        layoutParams.height = ints[1];
        bannerImage.setLayoutParams(layoutParams);

        productName = (TextView) mainPage.findViewById(R.id.tv_product_name);
        tagsContainer = (LinearLayout) mainPage.findViewById(R.id.ll_tags);
        supplierAddressButton = (Button) mainPage.findViewById(R.id.btn_supplier_address);
        this.setRightDrawable(R.string.ico_arrows_right, supplierAddressButton, 16, R.color.icon);
        supplierAddressButton.setOnClickListener(clickListener);
        phoneButton = (Button) mainPage.findViewById(R.id.btn_phone_number);
        this.setRightDrawable(R.string.ico_arrows_right, phoneButton, 16, R.color.icon);
        phoneButton.setOnClickListener(clickListener);
        salePrice = (TextView) mainPage.findViewById(R.id.tv_sale_price);
        baseType = (TextView) mainPage.findViewById(R.id.tv_base_type);
        productType = (TextView) mainPage.findViewById(R.id.tv_type);

        // 地址,电话
        setLeftDrawable(R.string.ico_location_sel, mainPage.findViewById(R.id.tv_address), 16, R.color.icon);
        setLeftDrawable(R.string.ico_telephone, mainPage.findViewById(R.id.mtv_phone), 16, R.color.icon);
        // bi币购买信息
        coinNum = (TextView) mainPage.findViewById(R.id.tv_bi_num);
        coinMsg = (TextView) mainPage.findViewById(R.id.tv_bi_msg);
        coinLayout = (LinearLayout) mainPage.findViewById(R.id.ll_can_use_coin);
        // Fixed label on the main page; productType next to it is filled later from the product's
        // base type.
        baseType.setText("自助游");

        serviceButton = (Button) mainPage.findViewById(R.id.btn_service);
        serviceButton.setOnClickListener(clickListener);

        productNo = (TextView) topLayout.findViewById(R.id.tv_product_no);

        nearByLayout = (LinearLayout) mainPage.findViewById(R.id.ll_near_by);
        nearByList = (MyListView) mainPage.findViewById(R.id.lv_nearby_product);
        // nearByLayout is given to the adapter as well as used here, so the adapter may control
        // the section's visibility.
        nearByList.setOnItemClickListener(new NearbyItemClickListener());
        nearByList.setAdapter(nearByAdapter = new NearbyProductAdapter(this, nearByProducts,
                ImageLoader.getInstance(), options, nearByLayout));
        scrollView = (ScrollView) mainPage.findViewById(R.id.sv_detail);

        // 初始化酒店-门票布局
        hotelTicketLayout = (LinearLayout) this.mainPage.findViewById(R.id.ll_hotel_ticket_layout);
        // hotelTicketLayout is the whole section, shown or hidden by whether there are results.
        // hotelTicketContainer holds the rows and is opened or closed by the arrow toggle.
        hotelTicketContainer = (LinearLayout) mainPage.findViewById(R.id.ll_ticket_hotel);
        hotelTicketToggle = (RelativeLayout) mainPage.findViewById(R.id.rl_ticket_hotel);
        hotelTicketToggle.setOnClickListener(clickListener);
        hotelTicketTag = (MyTextView) mainPage.findViewById(R.id.tv_ticket_hotel_tag);
        productTips = (TextView) mainPage.findViewById(R.id.tv_product_tips);
    }

    /**
     * Runs from bindProduct. The cached list is shown first, whatever the coordinates. A request
     * is sent only when both coordinates are non-empty; otherwise the cached list, or the empty
     * list, stays on screen.
     */
    private void loadNearBy(final String longitude, final String latitude) {

        // Rows are found by the product id, so cached nearby results belong to this product and
        // not to the current location.
        List<CommonVo> vos = cache.findByColumns(nearByCacheKey);
        if (vos != null && vos.size() > 0) {
            String data = vos.get(0).getData();
            if (data != null) {
                RestResult<List<ProductsResult>> result = JsonHelper.fromJsonType(data,
                        new TypeToken<RestResult<List<ProductsResult>>>() {
                        }.getType());
                if (result != null && result.isSucceed()) {
                    // The list is emptied only when the cached JSON parses as a success; a bad or
                    // failed cache entry leaves the current list as it is.
                    nearByProducts.clear();
                    List<ProductsResult> data1 = result.getData();
                    if (data1 != null) {
                        nearByProducts.addAll(data1);
                    }
                    nearByAdapter.notifyDataSetChanged();
                    scrollView.smoothScrollTo(0, 0);
                }
            }
        }

        // TextUtils.isEmpty treats null and "" alike, so a product without coordinates never
        // requests nearby items.
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
            return;
        }

        // Asks for the first page of four products near the given point.
        Request_Params params = new Request_Params(true);
        params.put("page_no", "1");
        params.put("page_size", "4");
        params.put("longitude", longitude);
        params.put("latitude", latitude);

        // This handler overrides the one-argument onSuccess, unlike the other loads, which
        // override other overloads of JsonResponseHandler.
        ApiClient.post(this, AppConfig.productListUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // The old row is deleted before the parse, so a response that fails to parse
                // leaves no cached nearby list for the next visit.
                cache.deleteByColumns(nearByCacheKey);
                RestResult<List<ProductsResult>> result = JsonHelper.fromJsonType(data,
                        new TypeToken<RestResult<List<ProductsResult>>>() {
                        }.getType());
                if (result != null && result.isSucceed()) {
                    nearByProducts.clear();
                    List<ProductsResult> data1 = result.getData();
                    if (data1 != null) {
                        nearByProducts.addAll(data1);
                    }

                    // Fields set here match nearByCacheKey, so the next visit finds this row.
                    CommonVo vo = new CommonVo();
                    vo.setAty("product_detail_activity");
                    vo.setData(data);
                    vo.setRefrence_id(productId);
                    vo.setData_type("product_near_by");
                    cache.save(vo);

                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                nearByAdapter.notifyDataSetChanged();
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    /**
     * Runs once per InitTask. Order matters: the cache is read first, so onStart can paint the
     * cached product at once; onSuccess then rebinds with fresh data. When a cached product
     * exists, bindProduct runs twice and so also requests the related lists twice.
     */
    private void loadProduct() {
        // Reset first so that the failure handler only sees a cache hit from this call.
        hasCache = false;
        // With noCache the cached row is skipped, and product keeps whatever value it had before.
        if (!noCache) {
            List<CommonVo> vos = cache.findByColumns(productCacheKey);
            if (vos != null && vos.size() > 0) {
                RestResult<ProductGetResult> restResult = JsonHelper.fromJsonType(vos.get(0).getData(),
                        new TypeToken<RestResult<ProductGetResult>>() {
                        }.getType());

                if (restResult != null) {
                    product = restResult.getData();
                    if (product != null) {
                        hasCache = true;
                    }
                }
            }
        }

        // The product id always goes out; the session id is added only when logged in, so the
        // server can fill is_favored for this user.
        Request_Params params = new Request_Params(true);
        params.put("id", String.valueOf(productId));
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        // This handler is built with the activity and true, unlike the related-list loads, which
        // use the default handler.
        ApiClient.post(context, AppConfig.productGetUrl, params, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onStart() {
                super.onStart();
                if (hasCache) {
                    bindProduct(product);
                }
            }

            @Override
            public void onSuccess(int statusCode, String data) {
                super.onSuccess(statusCode, data);
                // Deleted even when noCache is set, so a no-cache visit also clears the stored
                // copy of this product.
                cache.deleteByColumns(productCacheKey);
                RestResult<ProductGetResult> result = JsonHelper.fromJsonType(data, new TypeToken<RestResult<ProductGetResult>>() {
                }.getType());
                // A failed RestResult and a null product both lead to the off-shelf view, even if
                // cached content was already shown.
                if (result != null && result.isSucceed()) {

                    product = result.getData();
                    if (product != null) {
                        bindProduct(product);
                        // Saved rows carry only aty and data_id, exactly the two columns of
                        // productCacheKey.
                        if (!noCache) {
                            CommonVo commonVo = new CommonVo();
                            commonVo.setData_id(productId);
                            commonVo.setData(data);
                            commonVo.setAty("product_detail_activity");
                            cache.save(commonVo);
                        }
                    } else {
                        showProductOffShelf();
                    }

                } else {
                    showProductOffShelf();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // With a cached product, the cached view stays on screen; without one, the user is
                // sent to NoNetActivity.
                if (throwable != null && throwable.getCause() instanceof UnknownHostException) {
                    if (!hasCache) {
                        Intent intent = new Intent(context, NoNetActivity.class);
                        // The original launch intent is passed along so NoNetActivity can start
                        // this screen again with the same extras; this activity then finishes.
                        intent.putExtra("intent", getIntent());
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

    }

    /**
     * Lists up to ten "set" products of the same merchant. Like loadNearBy, it shows the cached
     * list first, then replaces it and the cache row when the response succeeds.
     */
    private void loadTicketHotel(long merchantId) {

        // A cached list is rendered at once, before the request, so the section appears without
        // waiting for the network.
        List<CommonVo> vos = cache.findByColumns(ticketHotelCacheKey);
        if (vos != null && vos.size() > 0) {
            String data = vos.get(0).getData();
            if (data != null) {
                RestResult<List<ProductGetResult>> result = JsonHelper.fromJsonType(data,
                        new TypeToken<RestResult<List<ProductGetResult>>>() {
                        }.getType());
                if (result != null && result.isSucceed()) {
                    showTicketHotels(result.getData());
                }
            }
        }


        // Unlike the product and nearby requests, this one builds its params with false.
        Request_Params params = new Request_Params(false);
        params.put("page_size", "10");
        params.put("merchant_id", String.valueOf(merchantId));
        params.put("base_type", "set");
        // Only success is handled; on failure, the cached rows (or none) stay as they were.
        ApiClient.post(context, AppConfig.productListUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                // The old row is removed before the parse, so an unparsable response leaves the
                // section unchanged but clears the cache.
                cache.deleteByColumns(ticketHotelCacheKey);
                RestResult<List<ProductGetResult>> result = JsonHelper.fromJsonType(response, new TypeToken<RestResult<List<ProductGetResult>>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    List<ProductGetResult> relProducts = result.getData();
                    showTicketHotels(relProducts);

                    // Fields match ticketHotelCacheKey so the next visit finds this row.
                    CommonVo vo = new CommonVo();
                    vo.setAty("product_detail_activity");
                    vo.setData(response);
                    vo.setRefrence_id(productId);
                    vo.setData_type("product_ticket_hotel");
                    cache.save(vo);

                }
            }
        });
    }

    /**
     * Rebuilds the hotel and ticket rows from scratch on every call, whether from the cache or the
     * network, so repeated calls replace the rows instead of adding to them.
     */
    @SuppressLint("InflateParams")
    private void showTicketHotels(List<ProductGetResult> relProducts) {

        // Null and empty both hide the section; an empty list also clears the rows through the
        // removeAllViews below.
        if (relProducts != null && relProducts.size() > 0) {
            hotelTicketLayout.setVisibility(View.VISIBLE);
        } else {
            hotelTicketLayout.setVisibility(View.GONE);
        }
        // Cleared before the null check, so a null list also removes the old rows.
        hotelTicketContainer.removeAllViews();
        if (relProducts == null) {
            return;
        }
        // Image size in pixels for the scaled thumbnail URL, from 143 by 80 dp; the final numbers
        // depend on screen density.
        final int with = CommonUtils.dpToPx(context, 143.0F);
        final int height = CommonUtils.dpToPx(context, 80.0F);
        for (int i = 0; i < relProducts.size(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_hotel_and_ticket, null);
            ImageView logo = (ImageView) view.findViewById(R.id.iv_logo);
            TextView nameText = (TextView) view.findViewById(R.id.tv_name);
            TextView priceText = (TextView) view.findViewById(R.id.tv_price);
            TextView coinText = (TextView) view.findViewById(R.id.tv_coin);
            View tag = view.findViewById(R.id.tv_price_tag);
            tag.setVisibility(View.VISIBLE);
            final ProductGetResult item = relProducts.get(i);
            // Each row is inflated without a parent and added to the container at the end of the
            // loop.
            ImageLoader.getInstance().displayImage(CommonUtils.buildScaledImageUrl(item.getBanner_rsurl(), with, height), logo, options);
            String product_name = item.getProduct_name();
            if (product_name == null) {
                product_name = "";
            }
            nameText.setText(product_name);
            BigDecimal sale_price = item.getSale_price();
            if (sale_price != null) {
                view.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
                priceText.setText(sale_price.toString());
            } else {
                view.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
                priceText.setText(getResources().getString(R.string.product_no_price));
            }

            // Logged in as VIP uses the VIP limit, logged in otherwise uses the member limit, and
            // not logged in uses the VIP limit. For example, a non-VIP member with mem_coin_limit
            // 5 sees the coin text with 5.
            int coin_limit = 0;
            if (ApplicationWeekend.isLogin(context)) {
                if (ApplicationWeekend.isVip()) {
                    coin_limit = item.getVip_coin_limit();
                } else {
                    coin_limit = item.getMem_coin_limit();
                }
            } else {
                coin_limit = item.getVip_coin_limit();
            }
            // Zero or negative limits hide the coin text.
            if (coin_limit > 0) {
                coinText.setVisibility(View.VISIBLE);
                coinText.setText("优币减" + coin_limit);
            } else {
                coinText.setVisibility(View.GONE);
            }

            // Each row keeps its own final item, so a tap opens the package detail for that row's
            // product id.
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, ProductPackageDetailActivty.class);
                    intent.putExtra("productId", item.getId());
                    startActivity(intent);
                }
            });
            hotelTicketContainer.addView(view);
        }
    }

    /**
     * 绑定产品数据, 刷新UI
     */
    private void bindProduct(final ProductGetResult product) {
        // Expects at least one SKU; the first SKU alone drives the book button, the price and, on
        // order, the sku_id and the hotel flag.
        ProductSku sku = product.getSkus().get(0);
        // The button state follows whether the first SKU can be sold.
        CommonUtils.updateBookButton(orderButton, sku.isSalable(), false, null);
        // 获取同商户的酒店、门票产品
        loadTicketHotel(product.getMerchant_id());

        ((ProductCommentListView) commentView).setEntityId(product.getId());

        // 获取附近的产品
        loadNearBy(product.getLongitude(), product.getLatitude());

        // 头图
        String bannerUrl = CommonUtils.buildScaledImageUrl(product.getBanner_rsurl(), 720.0F, 405.0F);
        // The URL asks for a 720 by 405 image, the same ratio used to size the banner view in
        // initViews.
        ImageLoader.getInstance().displayImage(bannerUrl, bannerImage, options);
        // 产品名称
        productName.setText(product.getProduct_name() == null ? "" : product.getProduct_name());

        // 产品标签
        if (product.getTags() == null) {
            tagsContainer.setVisibility(View.GONE);

        } else {
            tagsContainer.setVisibility(View.VISIBLE);
            tagsContainer.removeAllViews();
            // Only the first three comma-separated tags are shown: "a,b,c,d" gives a, b and c. An
            // empty string splits into one empty tag, so one blank chip appears.
            String[] tag = product.getTags().split(",");
            for (int i = 0; i < tag.length && i < 3; i++) {
                TextView tagView = new TextView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The margin is in raw pixels, not dp: 10 px on the right of each chip.
                layoutParams.setMargins(0, 0, 10, 0);
                tagView.setLayoutParams(layoutParams);
                tagView.setBackgroundResource(R.drawable.bg_stroke_rounded_drawble);
                tagView.setText(tag[i]);
                tagsContainer.addView(tagView);
            }
        }
        // 商户地址
        supplierAddressButton.setText(product.getMerchant_address() == null ? "" : product.getMerchant_address());
        // 商户电话
        phoneButton.setText(product.getMerchant_mobile() == null ? "" : product.getMerchant_mobile());
        // 商品价格
        BigDecimal sale_price = sku.getSale_price();
        // Price comes from the first SKU, not from the product. Null hides the currency icon and
        // shows the no-price text.
        if (sale_price == null) {
            mainPage.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
            salePrice.setText(getResources().getString(R.string.product_no_price));
        } else {
            mainPage.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
            salePrice.setText(sale_price.toString());
        }

        // Maps the product's base_type to its display name through StateConst.ProductType.
        productType.setText(StateConst.ProductType.value(product.getBase_type()).getName());

        // The same login and VIP rule as the ticket and hotel rows picks the coin limit.
        int bi_num = 0;
        if (ApplicationWeekend.isLogin(context)) {
            if (ApplicationWeekend.isVip()) {
                bi_num = product.getVip_coin_limit();
            } else {
                bi_num = product.getMem_coin_limit();
            }
        } else {
            bi_num = product.getVip_coin_limit();
        }

        // Only exactly zero hides the coin row; any other value shows it.
        if (bi_num == 0) {
            coinLayout.setVisibility(View.GONE);
        } else {
            coinLayout.setVisibility(View.VISIBLE);
            // Both strings are format resources that take the coin count as text.
            coinNum.setText(String.format(getResources().getString(R.string.detail_bi_num), String.valueOf(bi_num)));
            coinMsg.setText(String.format(getResources().getString(R.string.detail_bi_msg), String.valueOf(bi_num)));
        }
        productNo.setText("产品编号：" + product.getProduct_no());
        // Raised above the banner, since productNo sits in the same top layout as the image.
        productNo.bringToFront();

        // 产品介绍
        String productDetail = product.getProduct_desc() == null ? "" : product.getProduct_desc();
        // Null fields become "" so that buildHtmlPage always gets non-null strings.
        productDetailWeb.getSettings().setDefaultTextEncodingName("UTF-8");
        // The page is passed as plain UTF-8 text (not URL-encoded data), as is the default
        // encoding, so non-ASCII text in the HTML renders correctly.
        productDetailWeb.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[]{productDetail}), "text/html", "UTF-8", null);
        // 费用提示
        String costExplain = product.getCost_explain() == null ? "" : product.getCost_explain();
        // 预定须知
        String buyKnow = product.getBuy_know() == null ? "" : product.getBuy_know();
        // 温馨提示
        String warmPrompt = product.getWarm_prompt() == null ? "" : product.getWarm_prompt();
        // The three notes are combined into one page in a fixed order: cost, then booking notes,
        // then tips.
        knowWeb.getSettings().setDefaultTextEncodingName("UTF-8");
        knowWeb.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[]{costExplain, buyKnow, warmPrompt}), "text/html", "UTF-8", null);

    }

    /**
     * Runs setup in two parts: the background step only reads intent extras and fills fields,
     * while onPostExecute does all the view work on the main thread.
     */
    class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Already set in onResume; setting it again here has no further effect.
            dataLoaded = true;
            clickListener = new ClickListener();
            // A missing id gives 0, which is still sent to the server and used in every cache key.
            productId = getIntent().getLongExtra("productId", 0);
            noCache = getIntent().getBooleanExtra("no_cache", false);
            cache = new CommonDao(context);
            // The keys are filled before loadProduct runs in onPostExecute, which every cache read
            // and write depends on.
            productCacheKey.put("aty", "product_detail_activity");
            productCacheKey.put("data_id", productId);
            nearByCacheKey.put("aty", "product_detail_activity");
            nearByCacheKey.put("refrence_id", productId);
            nearByCacheKey.put("data_type", "product_near_by");
            ticketHotelCacheKey.put("aty", "product_detail_activity");
            ticketHotelCacheKey.put("refrence_id", productId);
            ticketHotelCacheKey.put("data_type", "product_ticket_hotel");
            return null;
        }

        /**
         * initViews must come before loadProduct, because loading binds data into the views it
         * creates.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Views are built only now, because they need clickListener and productId from
            // doInBackground.
            initViews();
            loadProduct();
        }
    }

    /**
     * One shared handler, routed by view id. Branches that need product return early while it is
     * null; the favorite branch relies on the popup, which can only open after a product is
     * loaded.
     */
    class ClickListener implements View.OnClickListener {
        @SuppressLint("InflateParams")
        @Override
        public void onClick(View v) {
            // A fresh intent is created for every click; only some branches use it.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.tv_top_product:
                    viewPager.setCurrentItem(0);
                    break;

                case R.id.tv_top_detail:
                    viewPager.setCurrentItem(1);
                    break;

                case R.id.tv_top_comment:
                    viewPager.setCurrentItem(2);
                    break;

                // The popup is built once, on first use, and reused later; favoriteIcon exists
                // only from then on, which is why setFavoriteIcon is not called before.
                case R.id.btn_right1:
                    if (product == null) {
                        return;
                    }
                    // Popup items reuse this same listener, so taps on share and favorites come
                    // back into this switch.
                    if (popupWindow == null) {
                        popupWindow = (LTriangleWindow) LayoutInflater.from(context)
                                .inflate(R.layout.lvtrianglewindow, null);
                        popupWindow.setRadio(5);
                        popupWindow.setPad(10);
                        favoriteIcon = (MyTextView) popupWindow.findViewById(R.id.tv_favorites);
                        favoriteIcon.setOnClickListener(this);
                        popupWindow.findViewById(R.id.tv_share).setOnClickListener(this);

                        // The icon starts from the product's is_favored at the time the popup is
                        // first built; later changes go through the favorite callback.
                        setFavoriteIcon(product.getIs_favored() == 1);
                    }
                    // The popup is shown anchored to the tapped right button.
                    popupWindow.attachToAnchor(v);
                    break;
                case R.id.tv_share:
                    if (product == null) {
                        return;
                    }
                    // rightIconRes is inherited state that resets the right button icon after
                    // sharing.
                    rightIconRes = R.string.ico_till;
                    // The share link is built from the base type and id through detailUrlFormat.
                    String url = String.format(AppConfig.detailUrlFormat, product.getBase_type(), product.getId());
                    share(url, product.getProduct_name(), product.getProduct_feature(), product.getLogo_rsurl());

                    if (popupWindow != null) {
                        popupWindow.dismissPopup();
                    }

                    break;
                // Logged-out users go to login with flag 200 and nothing is toggled; logged-in
                // users flip the current state.
                case R.id.tv_favorites:
                    if (!ApplicationWeekend.isLogin(context)) {
                        intent.setClass(context, LoginActivity.class);
                        intent.putExtra("trunFlag", 200);
                        startActivity(intent);
                    } else {
                        // The current state comes from product.is_favored, and the request uses
                        // productId from the intent.
                        FavoriteUtils.toggleFavorite(product.getIs_favored() == 1,
                                Long.toString(productId), context, new FavoriteUtils.FavoriteListener() {
                                    @Override
                                    public void onFavoriteChanged(boolean isProduct, boolean is_favored) {
                                        if (isProduct) {
                                            setFavoriteIcon(is_favored);
                                            // Keeps the in-memory product in step, so the next
                                            // toggle sends the right state.
                                            product.setIs_favored(is_favored ? 1 : 0);

                                            BusEvent.FavorEvent event = new BusEvent.FavorEvent();
                                            event.setAdd(is_favored);
                                            event.setProductId(productId);
                                            // Tells other screens about the change through the
                                            // default bus, with the product id and whether it was
                                            // added.
                                            Bus.getDefault().post(event);

                                            // Rewrites the cached product row on a separate
                                            // thread, using the same productCacheKey, so a later
                                            // visit shows the new favorite state from the cache.
                                            new Thread(new CommonVoUpdateTask(product, cache, productCacheKey)).start();
                                        }
                                    }
                                });
                    }
                    // Runs whatever happened above: the popup closes and the right icon resets,
                    // even when the user was sent to login.
                    if (popupWindow != null) {
                        popupWindow.dismissPopup();
                    }
                    setRight1Button(getResources().getString(R.string.ico_till));
                    break;

                case R.id.btn_supplier_address:
                    // Both coordinates are needed for the map screen; a missing one makes the tap
                    // do nothing.
                    if (product == null || product.getLongitude() == null || product.getLatitude() == null) {
                        return;
                    }
                    intent.setClass(context, LocationActivity.class);
                    intent.putExtra("lat", product.getLatitude());
                    intent.putExtra("lng", product.getLongitude());
                    intent.putExtra("address", product.getMerchant_address());
                    startActivity(intent);
                    break;

                case R.id.btn_phone_number:
                    if (product == null || StringUtils.isEmpty(product.getMerchant_mobile())) {
                        return;
                    }
                    // Uses ACTION_DIAL, which opens the dialer with the number filled in rather
                    // than placing the call.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + product.getMerchant_mobile()));
                    // Dialing goes through CommonUtils.startDial instead of startActivity
                    // directly.
                    CommonUtils.startDial(context, intent);
                    break;

                // Without a product a toast is shown instead of opening the order screen.
                case R.id.btn_order:
                    if (product == null) {
                        ToastUtils.showToast(context, "未获取到产品详情");
                        return;
                    }

                    intent.setClass(context, ProductSingleOrderActivty.class);
                    // Uses the first SKU, as bindProduct does, and its first detail's base_type
                    // decides the hotel flag.
                    intent.putExtra("sku_id", product.getSkus().get(0).getId());
                    // The constant comes first in equals, so a null base_type gives false rather
                    // than throwing.
                    boolean isHotel = "hotel".equals(product.getSkus().get(0).getDetails().get(0).getBase_type());
                    intent.putExtra("is_hotel", isHotel);
                    startActivity(intent);

                    break;
                case R.id.btn_service:
                    // Dials the fixed service number through the same helper as the merchant
                    // phone.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:4000000000"));
                    CommonUtils.startDial(context, intent);
                    break;

                // The section's visibility is the state: GONE opens it with an up arrow, any other
                // visibility closes it with a down arrow.
                case R.id.rl_know:
                    if (knowContent.getVisibility() == View.GONE) {
                        knowContent.setVisibility(View.VISIBLE);
                        knowIcon.setText(getResources().getString(R.string.ico_arrows_up));
                    } else {
                        knowContent.setVisibility(View.GONE);
                        knowIcon.setText(getResources().getString(R.string.ico_arrows_down));
                    }
                    break;

                // The arrow glyph's text is the state. Down opens the rows, up closes them, and
                // any other text leaves the container as it is but blanks the tag.
                case R.id.rl_ticket_hotel:
                    String ticketHotelText = "";
                    String text = hotelTicketTag.getText().toString();
                    // Resource strings are compared by value, so the toggle works only while the
                    // tag holds exactly one of the two arrow glyphs.
                    if (getResources().getString(R.string.ico_arrows_down).equals(text)) {
                        ticketHotelText = getResources().getString(R.string.ico_arrows_up);
                        hotelTicketContainer.setVisibility(View.VISIBLE);

                    } else if (getResources().getString(R.string.ico_arrows_up).equals(text)) {
                        ticketHotelText = getResources().getString(R.string.ico_arrows_down);
                        hotelTicketContainer.setVisibility(View.GONE);
                    }
                    // Written even when neither glyph matched, in which case the tag becomes an
                    // empty string.
                    hotelTicketTag.setText(ticketHotelText);
                    break;
                // Logged-out users go to login for a result with request code 105; logged-in users
                // only see a toast.
                case R.id.tv_seckill_login:
                    if (!ApplicationWeekend.isLogin(context)) {
                        intent.setClass(context, LoginActivity.class);
                        intent.putExtra("trunFlag", 105);
                        startActivityForResult(intent, 105);
                    } else {
                        ToastUtils.showToast(context, "您已登录！");
                    }
                    break;
            }
        }

    }

    /**
     * Reloads the comment page when request 110 comes back with RESULT_OK; other results change
     * nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the code and RESULT_OK must match; a cancelled result does not reload the comments.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            ((ProductCommentListView) commentView).refresh();
        }
    }

    /**
     * Needs favoriteIcon, which exists only after the popup has been built in the right-button
     * branch.
     */
    public void setFavoriteIcon(boolean isFav) {
        if (isFav) {
            favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites_sel));
        } else {
            favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites));
        }
    }

    /**
     * Called when the server has no product for this id; it replaces the overview with the
     * no-product view and removes the right button so the popup cannot open.
     */
    private void showProductOffShelf() {
        setTitle("无产品");
        setRight1Button(false);
        // Only the main page changes; the detail and comment pages stay in the pager.
        mainPage.findViewById(R.id.rl_product_single_detail).setVisibility(View.GONE);
        View noProduct = mainPage.findViewById(R.id.ll_product_xiajia);
        noProduct.setVisibility(View.VISIBLE);
    }
}
