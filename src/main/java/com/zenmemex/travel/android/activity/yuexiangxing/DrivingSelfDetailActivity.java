/*
 * Shows one product's detail screen. On the first resume, a background task reads the intent
 * extras and builds the cache lookup key. Back on the main thread it builds the views, requests
 * the product (binding any cached copy first) and loads a recommendation list. The bound product
 * fills the banner, the text fields, four optional HTML sections and the booking button. Booking,
 * share, navigation and favorite actions all read the shared `product` field, so they do nothing
 * until a product has been bound; the one exception is the login redirect for favorites. A
 * favorite toggle updates the view and the product, posts a bus event and rewrites the cached
 * response.
 */
package com.zenmemex.travel.android.activity.yuexiangxing;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.LocationActivity;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.activity.NoNetActivity;
import com.zenmemex.travel.android.activity.ProductPTourOrderActivity;
import com.zenmemex.travel.android.activity.ProductPackageOrderActivity;
import com.zenmemex.travel.android.activity.ProductSingleOrderActivty;
import com.zenmemex.travel.android.activity.ShareDetailActivity;
import com.zenmemex.travel.android.adapter.ContentAdapter;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentListView;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.task.CommonVoUpdateTask;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.FavoriteUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.UrlMappingVo;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;

import cz.msebera.android.httpclient.Header;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail screen that inherits the title, right-button and share helpers from ShareDetailActivity.
 * It also serves as the click listener for the share button, the favorite row and the navigation
 * icon.
 */
public class DrivingSelfDetailActivity extends ShareDetailActivity implements View.OnClickListener {

    private ImageView bannerView;
    private FrameLayout detailContainer;
    private FrameLayout buyKnowContainer;
    private FrameLayout warmPromptContainer;
    private FrameLayout costContainer;

    private LinearLayout detailInfoLayout;
    private LinearLayout buyKnowLayout;
    private LinearLayout warmPromptLayout;
    private LinearLayout costLayout;

    private MyListView recommendListView;
    private ContentAdapter contentAdapter;
    private List<ContentVo> contentList;
    private Button bookingButton;
    private MyTextView navigationView;

    private WebView detailWebView;
    private WebView buyKnowWebView;
    private WebView warmPromptView;
    private WebView costExplainView;
    private ProductCommentListView commentListView;

    /**
     * Created only inside ProductLoadTask, so it is null until that task has run. The cache read,
     * the delete, the save and the favorite update task all rely on it.
     */
    private CommonDao cacheDao;
    /**
     * Set to true at the start of the background task so that later onResume calls skip the
     * reload. Nothing in this class resets it, so returning to the screen does not refetch.
     */
    private boolean dataLoaded;
    private long productId;
    private long activityId;
    private long itemId;
    private String skuIds;
    /**
     * The value -1 means the extra was absent, and in that case no partner_id is sent.
     */
    private int partnerId;
    /**
     * Cache key made of aty and data_id, filled once in ProductLoadTask. The same map is used for
     * the cache lookup, the delete after a response and CommonVoUpdateTask.
     */
    private Map<String, Object> queryParams = new HashMap<String, Object>();
    private ProductGetResult product;
    /**
     * True only when this request parsed a non-null product from the cache. It decides whether
     * onStart binds early and whether an unknown-host failure opens the no-network screen.
     */
    private boolean hasCache;
    /**
     * From the no_cache extra; it skips both reading and saving the cache. The delete in onSuccess
     * still runs when it is set.
     */
    private boolean noCache;
    private TextView favorCountView;
    private MyTextView favorIconView;
    private String subTitle;
    private String firstSalableDate;
    private List<UrlMappingVo> urlMappings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_self_detail);

        // Subtitle and date come from the caller, not from the product response, and are shown as
        // given.
        subTitle = getIntent().getStringExtra("subTitle");
        firstSalableDate = getIntent().getStringExtra("firstSalableDate");

        // Loaded once here; every recommendation click passes these mappings to
        // CommonUtils.openUrl.
        urlMappings = new UrlMappingDao(this).findAll();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Views are created in the task's onPostExecute, not in onCreate, so no view field is
        // usable before that point.
        if (!dataLoaded) {
            new ProductLoadTask().execute();
        }
    }

    private void initViews() {
        setTitle("活动产品详情");
        // The three overloads show the right button, send its clicks to onClick (case btn_right1)
        // and set its icon text.
        setRight1Button(true);
        setRight1Button(this);
        setRight1Button(getResources().getString(R.string.ico_share));

        bannerView = (ImageView) findViewById(R.id.iv_banner);
        // Only size[1] is used, as the banner height, computed from the screen width and the 720
        // by 405 reference size. bindProduct requests the image at that same 720 by 405 size.
        int size[] = CommonUtils.computeScaledSize(CommonUtils.screenWidth,
                CommonUtils.screenWidth, 720, 405);
        // This cast requires the banner's parent to be a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
        param.height = size[1];
        bannerView.setLayoutParams(param);

        detailContainer = (FrameLayout) findViewById(R.id.fl_product_detail);
        buyKnowContainer = (FrameLayout) findViewById(R.id.fl_product_buy_know);
        warmPromptContainer = (FrameLayout) findViewById(R.id.fl_product_warm_prompt);
        costContainer = (FrameLayout) findViewById(R.id.fl_product_cost_explain);

        recommendListView = (MyListView) findViewById(R.id.lv_product_recommend);
        // Backing list shared with the adapter; loadRecommend appends to it and then notifies the
        // adapter.
        contentList = new ArrayList<ContentVo>();
        contentAdapter = new ContentAdapter(this.context, contentList);
        recommendListView.setAdapter(contentAdapter);

        recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentVo contentVo = (ContentVo) parent.getAdapter().getItem(position);
                String url = contentVo.getUrl();
                CommonUtils.openUrl(DrivingSelfDetailActivity.this,url,urlMappings);
            }
        });

        //预订
        bookingButton = (Button) findViewById(R.id.btn_booking);
        bookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Booking needs at least one SKU. Without a product or its SKUs the click is
                // ignored.
                if (product == null || product.getSkus() == null || product.getSkus().size() <= 0) {
                    return;
                }

                String baseType = product.getBase_type();
                Intent intent = new Intent();
                // Routing by base_type: set, journey or travel go to the package order screen,
                // route goes to the tour order screen, and hotel goes to the single order screen
                // with is_hotel. Any other value, null included, goes to the single order screen,
                // because equals on the literal tolerates null.
                if ("set".equals(baseType) || "journey".equals(baseType) || "travel".equals(baseType)) {
                    intent.setClass(context, ProductPackageOrderActivity.class);
                } else if ("route".equals(baseType)) {
                    intent.setClass(context, ProductPTourOrderActivity.class);
                } else if ("hotel".equals(baseType)) {
                    intent.putExtra("is_hotel", true);
                    intent.setClass(context, ProductSingleOrderActivty.class);
                } else {
                    intent.setClass(context, ProductSingleOrderActivty.class);
                }
                // Only the first SKU's id is passed, however many SKUs the product has.
                intent.putExtra("sku_id", ((ProductSku) product.getSkus().get(0)).getId());
                startActivity(intent);
            }
        });
        //导航
        navigationView = (MyTextView) findViewById(R.id.mtv_navigation);
        navigationView.setOnClickListener(this);
        //收藏
        findViewById(R.id.ll_favorite).setOnClickListener(this);
        favorIconView = (MyTextView) findViewById(R.id.mtv_praise);
        favorCountView = (TextView) findViewById(R.id.tv_praise);
    }

    /**
     * 获得产品详情
     */
    private void requestProductDetail() {
        // Reset on every call so that a flag from an earlier request cannot trigger an early bind
        // or suppress the no-network screen.
        hasCache = false;
        if (!noCache) {
            List<CommonVo> commonVos = cacheDao.findByColumns(queryParams);
            if (commonVos != null && commonVos.size() > 0) {
                // The cached data is a raw response body saved by onSuccess, so it is parsed the
                // same way. Unlike the network path, it is not checked with isSucceed; a non-null
                // data object is enough.
                RestResult<ProductGetResult> restResult = JsonHelper.fromJsonType(commonVos.get(0).getData(), new TypeToken<RestResult<ProductGetResult>>() {
                }.getType());
                if (restResult != null) {
                    product = restResult.getData();
                    if (product != null) {
                        this.hasCache = true;
                    }
                }
            }
        }

        Request_Params params = new Request_Params(true);
        params.put("id", String.valueOf(productId));
        // The session id is added only for a logged-in user, presumably so the response can carry
        // that user's favorite state.
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }

        // Defaults are left out of the request: activityId 0, a null or empty skuIds and partnerId
        // -1 are not sent.
        if (activityId > 0) {
            params.put("activity_id", activityId);
        }
        if (!TextUtils.isEmpty(skuIds)) {
            params.put("sku_ids", skuIds);
        }
        if (partnerId != -1) {
            params.put("partner_id", partnerId);
        }

        ApiClient.post(this.context, AppConfig.productGetUrl, params, new JsonResponseHandler((Activity) this.context, true) {
            @Override
            public void onStart() {
                super.onStart();
                // Binding the cached product when the request starts shows content before the
                // network returns. A successful response then binds again over it.
                if (hasCache) {
                    bindProduct(product);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                super.onSuccess(statusCode, headers, body);
                //删除缓存
                cacheDao.deleteByColumns(queryParams);

                RestResult<ProductGetResult> restResult = JsonHelper.fromJsonType(body, new TypeToken<RestResult<ProductGetResult>>() {
                }.getType());
                // A succeeded result with non-null data is bound and cached. Anything else
                // switches to the no-product state, even when a cached product was already bound
                // in onStart.
                if (restResult != null && restResult.isSucceed()) {
                    product = restResult.getData();
                    if (product != null) {
                        bindProduct(product);

                        if (!noCache) {
                            CommonVo commonVo = new CommonVo();
                            commonVo.setData_id(productId);
                            commonVo.setData(body);
                            // The aty value is built exactly as in ProductLoadTask's queryParams,
                            // so the saved row matches later lookups and deletes.
                            commonVo.setAty("product_detail_activity_" + activityId);
                            cacheDao.save(commonVo);
                        }
                    } else {
                        showNoProduct();
                    }
                } else {
                    showNoProduct();
                }
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                super.onFailure(error, responseString);

                // Only an unknown-host cause with no cached copy leads to the no-network screen.
                // It carries this screen's intent, and this activity is finished. Other failures
                // leave the screen as it is.
                if (error != null && error.getCause() instanceof UnknownHostException && !hasCache) {
                    Intent intent = new Intent(DrivingSelfDetailActivity.this.context, NoNetActivity.class);
                    intent.putExtra("intent", getIntent());
                    startActivity(intent);
                    DrivingSelfDetailActivity.this.finish();
                }
            }
        });
    }

    /**
     * Can run twice per request, once from the cache and once from the network. Each field is
     * simply overwritten, and the section builders create their views only on the first call.
     */
    private void bindProduct(ProductGetResult product) {
        //banner
        bannerView.setFocusable(true);
        bannerView.setFocusableInTouchMode(true);
        bannerView.requestFocus();
        // Requests the banner image scaled to the same 720 by 405 reference size used for the
        // banner height in initViews.
        String imageUrl = CommonUtils.buildScaledImageUrl(product.getBanner_rsurl(), 720.0F, 405.0F);
        ImageLoader.getInstance().displayImage(imageUrl, bannerView, options);

        ((TextView) findViewById(R.id.tv_sub_title)).setText(subTitle == null ? "" : subTitle);
        ((TextView) findViewById(R.id.tv_address)).setText(product.getMerchant_address() == null ? "" : product.getMerchant_address());
        ((TextView) findViewById(R.id.tv_date)).setText(firstSalableDate == null ? "" : firstSalableDate);
        ((TextView) findViewById(R.id.tv_product_name)).setText(product.getProduct_name() == null ? "" : product.getProduct_name());
        ((TextView) findViewById(R.id.tv_price)).setText(product.getSale_price() == null ? "" : product.getSale_price() + "");
        ((TextView) findViewById(R.id.tv_bottom_price)).setText(product.getSale_price() == null ? "" : product.getSale_price() + "");
        // An is_favored value of 1 selects the filled icon; any other value shows the plain one.
        favorIconView.setText(getString(product.getIs_favored() == 1 ? R.string.ico_favorites_sel : R.string.ico_favorites));
        // toggleFavor later parses this text to adjust the count, so it is always written as a
        // plain integer.
        favorCountView.setText(String.valueOf(product.getFavor_count()));

        showDetailInfo(product);
        showBuyKnow(product);
        showWarmPrompt(product);
        showCostExplain(product);

        // Booking is enabled only when the first SKU is salable. With no SKUs the button's state
        // is left as it was.
        if (product.getSkus() != null && product.getSkus().size() > 0) {
            ProductSku sku = (ProductSku) product.getSkus().get(0);
            if (sku.isSalable()) {
                bookingButton.setEnabled(true);
            } else {
                bookingButton.setEnabled(false);
            }
        }
    }

    /**
     * 加载详情
     *
     * @param product
     */
    private void showDetailInfo(ProductGetResult product) {
        // The section layout and its WebView are built only on the first call and then reused, so
        // rebinding reloads the HTML without adding more views.
        if (detailInfoLayout == null) {
            detailInfoLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, detailContainer, false);
            ((TextView) detailInfoLayout.findViewById(R.id.tv_info_text)).setText("活动详情");
            detailContainer.addView(detailInfoLayout);
            LinearLayout llContent = (LinearLayout) detailInfoLayout.findViewById(R.id.ll_content);
            detailWebView = new WebView(this);
            detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            detailWebView.setHorizontalScrollBarEnabled(false);
            detailWebView.setVerticalScrollBarEnabled(false);
            llContent.addView(detailWebView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        String productDesc = product.getProduct_desc();
        if (TextUtils.isEmpty(productDesc)) {
            // An empty or null description hides the whole section instead of showing an empty
            // page.
            detailContainer.setVisibility(View.GONE);
        } else {
            detailContainer.setVisibility(View.VISIBLE);
            String html = CommonUtils.buildHtmlPage(new String[]{productDesc});
            // A null base URL and UTF-8 encoding are used; the fragment is first wrapped into a
            // full page by buildHtmlPage.
            detailWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    /**
     * 加载购买须知
     *
     * @param product
     */
    private void showBuyKnow(ProductGetResult product) {
        // Same pattern as showDetailInfo, for the buy_know text: the views are created once and
        // the container is hidden when the text is empty.
        if (buyKnowLayout == null) {
            buyKnowLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, buyKnowContainer, false);
            ((TextView) buyKnowLayout.findViewById(R.id.tv_info_text)).setText("购买须知");
            buyKnowContainer.addView(buyKnowLayout);
            LinearLayout llContent = (LinearLayout) buyKnowLayout.findViewById(R.id.ll_content);
            buyKnowWebView = new WebView(this);
            buyKnowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            buyKnowWebView.setHorizontalScrollBarEnabled(false);
            buyKnowWebView.setVerticalScrollBarEnabled(false);
            llContent.addView(buyKnowWebView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        String buyKnow = product.getBuy_know();
        if (TextUtils.isEmpty(buyKnow)) {
            buyKnowContainer.setVisibility(View.GONE);
        } else {
            buyKnowContainer.setVisibility(View.VISIBLE);
            String html = CommonUtils.buildHtmlPage(new String[]{buyKnow});
            buyKnowWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    /**
     * 加载温馨提示
     *
     * @param product
     */
    private void showWarmPrompt(ProductGetResult product) {
        // Same pattern as showDetailInfo, for warm_prompt.
        if (warmPromptLayout == null) {
            warmPromptLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, warmPromptContainer, false);
            ((TextView) warmPromptLayout.findViewById(R.id.tv_info_text)).setText("温馨提示");
            warmPromptContainer.addView(warmPromptLayout);
            LinearLayout llContent = (LinearLayout) warmPromptLayout.findViewById(R.id.ll_content);
            warmPromptView = new WebView(this);
            warmPromptView.getSettings().setDefaultTextEncodingName("UTF-8");
            warmPromptView.setHorizontalScrollBarEnabled(false);
            warmPromptView.setVerticalScrollBarEnabled(false);
            llContent.addView(warmPromptView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        String warmPrompt = product.getWarm_prompt();
        if (TextUtils.isEmpty(warmPrompt)) {
            warmPromptContainer.setVisibility(View.GONE);
        } else {
            warmPromptContainer.setVisibility(View.VISIBLE);
            String html = CommonUtils.buildHtmlPage(new String[]{warmPrompt});
            warmPromptView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    /**
     * 加载费用包含
     *
     * @param product
     */
    private void showCostExplain(ProductGetResult product) {
        // Same pattern as showDetailInfo, for cost_explain.
        if (costLayout == null) {
            costLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, costContainer, false);
            ((TextView) costLayout.findViewById(R.id.tv_info_text)).setText("费用包含");
            costContainer.addView(costLayout);
            LinearLayout llContent = (LinearLayout) costLayout.findViewById(R.id.ll_content);
            costExplainView = new WebView(this);
            costExplainView.getSettings().setDefaultTextEncodingName("UTF-8");
            costExplainView.setHorizontalScrollBarEnabled(false);
            costExplainView.setVerticalScrollBarEnabled(false);
            llContent.addView(costExplainView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        String costExplain = product.getCost_explain();
        if (TextUtils.isEmpty(costExplain)) {
            costContainer.setVisibility(View.GONE);
        } else {
            costContainer.setVisibility(View.VISIBLE);
            String html = CommonUtils.buildHtmlPage(new String[]{costExplain});
            costExplainView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    /**
     * 加载更多活动
     */
    private void loadRecommend() {
        // Asks for a single fixed page, page 1 of up to 100 items, from a fixed column. No further
        // pages are requested.
        Request_Params params = new Request_Params(false);
        params.put("page_no", 1);
        params.put("page_size", 100);
        params.put("column_id", "7100000");

        ApiClient.post(this, AppConfig.contentListUrl, params,
                new JsonResponseHandler((Activity) this.context, false) {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        RestResult<List<ContentVo>> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<List<ContentVo>>>() {
                        }.getType());

                        // A null parse result, a failed result or an empty list leaves the list
                        // unchanged.
                        if (result != null) {
                            if (result.isFailed()) {
                                return;
                            }

                            List<ContentVo> contents = result.getData();
                            if (contents != null && contents.size() > 0) {
                                // Items are appended, not replaced, so any repeated call adds the
                                // same entries again.
                                contentList.addAll(contents);
                                contentAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // Both overrides only delegate to the base handler, so a failed recommendation
                    // load shows nothing extra here.
                    @Override
                    public void onFailure(Throwable error, String responseString) {
                        super.onFailure(error, responseString);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Shown when the product cannot be loaded. It hides the share button and the content area and
     * reveals the product_ticket_ll_xiajia view in their place.
     */
    private void showNoProduct() {
        this.setTitle("无产品");
        setRight1Button(false);
        findViewById(R.id.rl_content).setVisibility(View.GONE);

        findViewById(R.id.product_ticket_ll_xiajia).setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than 110 and 105, and any result that is not OK, are ignored.
        switch (requestCode) {
            // Request 110 (comment added) and 105 (logged in) refresh the comments on an OK result.
            case 110:
                if (resultCode == Activity.RESULT_OK) {
                    commentListView.refresh();
                }
                break;
            case 105:
                if (resultCode == Activity.RESULT_OK) {
                    commentListView.refresh();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the extras and creates the DAO in the background, then does all view and network work
     * in onPostExecute on the main thread.
     */
    class ProductLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Set first, so a resume arriving after this point does not start another load.
            dataLoaded = true;
            Intent intent = getIntent();
            // Defaults when extras are missing: productId 0, activityId 0, no_cache false and
            // partnerId -1.
            productId = intent.getLongExtra("productId", 0);
            noCache = intent.getBooleanExtra("no_cache", false);
            activityId = intent.getLongExtra("activity_id", 0);
            skuIds = intent.getStringExtra("sku_ids");
            partnerId = getIntent().getIntExtra("partner_id", -1);
            itemId = intent.getLongExtra("itemId", 0);

            cacheDao = new CommonDao(context);
            // For example, activityId 0 with productId 42 gives aty "product_detail_activity_0"
            // and data_id 42. onSuccess saves rows under exactly this pair.
            queryParams.put("aty", "product_detail_activity_" + activityId);
            queryParams.put("data_id", productId);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // initViews must come first: requestProductDetail can bind a cached product in
            // onStart, and loadRecommend notifies contentAdapter, and both need the views to
            // exist.
            initViews();
            requestProductDetail();
            loadRecommend();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        switch (id) {
            case R.id.btn_right1:
                if (product == null) {
                    return;
                }
                // The share link fills AppConfig.detailUrlFormat with the base type and id. Name,
                // feature text and logo come from the bound product.
                share(String.format(AppConfig.detailUrlFormat, product.getBase_type(), product.getId()),
                        product.getProduct_name(), product.getProduct_feature(), product.getLogo_rsurl());
                break;
            case R.id.ll_favorite:
                toggleFavor();
                break;
            case R.id.mtv_navigation:
                // Navigation opens only when both latitude and longitude are non-null and
                // non-empty; otherwise the tap does nothing.
                if (product != null && product.getLatitude() != null && !"".equals(product.getLatitude())
                        && product.getLongitude() != null && !"".equals(product.getLongitude())) {
                    intent = new Intent();
                    intent.setClass(this, LocationActivity.class);
                    intent.putExtra("lat", product.getLatitude());
                    intent.putExtra("lng", product.getLongitude());
                    // The address is sent empty and the bottom bar is turned off; only the
                    // coordinates and the title are used.
                    intent.putExtra("address", "");
                    intent.putExtra("title", "导航");
                    intent.putExtra("has_bottom", false);
                    startActivity(intent);
                }
                break;
        }
    }

    private void toggleFavor() {
        // A logged-out user is sent to the login screen with trunFlag 200, and no favorite change
        // is made. A logged-in user with no product yet gets nothing.
        if (!ApplicationWeekend.isLogin(context)) {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            intent.putExtra("trunFlag", 200);
            startActivity(intent);
        } else if (product != null) {
            // The current state is passed in so that FavoriteUtils can choose between adding and
            // removing. The listener receives the resulting direction as add.
            FavoriteUtils.toggleFavorite(product.getIs_favored() == 1, Long.toString(productId), context, new FavoriteUtils.FavoriteListener() {
                @Override
                public void onFavoriteChanged(boolean success, boolean add) {
                    if (success) {
                        if (add) {
                            favorIconView.setText(context.getResources().getString(R.string.ico_favorites_sel));
                            // The new count comes from the displayed text. For example, a view
                            // showing 12 becomes 13 on add and 11 on remove, and the value is
                            // written to both the product and the view.
                            int count = Integer.parseInt(favorCountView.getText().toString()) + 1;
                            product.setFavor_count(count);
                            favorCountView.setText(String.valueOf(count));
                        } else {
                            favorIconView.setText(context.getResources().getString(R.string.ico_favorites));
                            int count = Integer.parseInt(favorCountView.getText().toString()) - 1;
                            product.setFavor_count(count);
                            favorCountView.setText(String.valueOf(count));
                        }
                        // Keeps is_favored in step with the icon so the next toggle and the cache
                        // update see the new state.
                        product.setIs_favored(add ? 1 : 0);

                        BusEvent.FavorEvent favorEvent = new BusEvent.FavorEvent();
                        favorEvent.setAdd(add);
                        favorEvent.setProductId(productId);
                        // Posted on the default bus so that other screens holding this product can
                        // update their favorite state.
                        Bus.getDefault().post(favorEvent);

                        // Rewrites the cached entry on a separate thread, using the same key, so a
                        // later cache read shows the new favorite state and count.
                        new Thread(new CommonVoUpdateTask(product, cacheDao, queryParams)).start();
                    }
                }
            });
        }
    }
}
