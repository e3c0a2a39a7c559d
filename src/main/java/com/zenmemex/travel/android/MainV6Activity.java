/*
 * Home screen: a pull-to-refresh product list whose header holds the top carousel, a paged strip
 * of icon adverts, four-tile and three-tile advert blocks, and a search hint, all filled from one
 * advert request. onCreate wires the location callback, binds the service, checks for updates,
 * builds the views, loads data and starts push, in that order. loadData paints cached adverts and
 * a cached product page first, then replaces them with server replies. refreshAll resets the list
 * and reloads; pull-down, the city dialog and the city picker result all lead to it. Scrolling
 * fades the top bar and shows a floating bztj bar once the header has passed.
 */
package com.zenmemex.travel.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.mivelor.luc.view.LCountImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.activity.ChanelActivity;
import com.zenmemex.travel.android.activity.GridContentActivity;
import com.zenmemex.travel.android.activity.SearchActivity;
import com.zenmemex.travel.android.activity.SelectCityActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.adapter.ProductAdapter;
import com.zenmemex.travel.android.common.mygallery.AutoPlayHelper;
import com.zenmemex.travel.android.common.MListView;
import com.zenmemex.travel.android.common.MainAdvertPagerView;
import com.zenmemex.travel.android.common.NetworkImageIndicatorView;
import com.zenmemex.travel.android.brand.AppBrandHelper;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.db.ProductsDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.MPullToRefreshListView;
import com.zenmemex.travel.android.pullrefresh.OnPullRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.receiver.Zenmemex_Service;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.DeviceInfo;
import com.zenmemex.travel.android.utils.DialogUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.UpdateUtils;
import com.zenmemex.travel.android.vo.AdvertResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainV6Activity extends ChanelActivity {

    private TextView searchHintText;

    private MPullToRefreshListView productList;
    private ProductAdapter productAdapter;
    /**
     * Rows shown by the adapter. After each server page they are rebuilt from loadedProducts.
     */
    private List<ProductsResult> products = new ArrayList<>();
    /**
     * URL action table read once in onCreate. Carousel, tile and list clicks use it to open in-app
     * screens before falling back to a web view.
     */
    private List<UrlMappingVo> urlMappings;

    /**
     * Next page to read from the local product cache; loadData resets it to 1.
     */
    private int nextPage = 1;

    private AutoPlayHelper carouselController;

    private ViewPager advertPager;
    private LinearLayout pagerIndicator;

    private TextView advert4_01TitleText;
    private TextView advert4_01ContentText;
    private TextView advert4_02TitleText;
    private TextView advert4_02ContentText;
    private TextView advert4_03TitleText;
    private TextView advert4_03ContentText;
    private TextView advert4_04TitleText;
    private TextView advert4_04ContentText;

    private TextView advert3_01TitleText;
    private TextView advert3_02TitleText;
    private TextView advert3_03TitleText;

    private LinearLayout advert4_01Layout;
    private RelativeLayout advert4_02Layout;
    private LinearLayout advert4_03Layout;
    private LinearLayout advert4_04Layout;

    LCountImageView advert4_01Image;
    LCountImageView advert4_02Image;
    LCountImageView advert4_03Image;
    LCountImageView advert4_04Image;

    LCountImageView advert3_01Image;
    LCountImageView advert3_02Image;
    LCountImageView advert3_03Image;

    private LinearLayout advert3_01Layout;
    private LinearLayout advert3_02Layout;
    private LinearLayout advert3_03Layout;

    /**
     * Pixel sizes computed in initViews. They are reused in fillAdvert so that requested images
     * match the size of each tile.
     */
    private int[] advert4FirstSize;
    private int[] advert4SecondSize;
    private int[] advert4ThirdSize;
    private int[] advert3Size;

    private ProductsDao productDao;
    /**
     * Products received from the server across pages. They are cleared on a page 1 reply and in
     * refreshAll.
     */
    private List<ProductsResult> loadedProducts = new ArrayList<>();
    /**
     * Page sent in the latest product request. Its reply handler reads it to decide whether to
     * clear loadedProducts and restart the list.
     */
    private int requestPage;

    /**
     * Together with loading, this gates LastItemListener: a new page is requested only after a
     * full last page and while no request is running.
     */
    private boolean hasMore;
    private boolean loading;
    /**
     * True when the cache had no rows for nextPage. In that case the server reply, not the cache
     * read, advances nextPage.
     */
    private boolean cacheEmpty;

    /**
     * Column filter that identifies the single cached advert reply row in the CommonVo table.
     */
    private Map<String, Object> cacheQuery = new HashMap<>();
    private CommonDao commonVoDao;

    /**
     * 定义服务的客户端接口，用来绑定服务
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        productDao = new ProductsDao(this);
        UrlMappingDao mappingDao = new UrlMappingDao(this);
        urlMappings = mappingDao.findAll();
        commonVoDao = new CommonDao(this);
        // These two keys select the cached advert row, and loadAdverts saves new rows with the
        // same aty and data_type values.
        cacheQuery.put("aty", "main_activity");
        cacheQuery.put("data_type", "main_advert");
        String city = (String) PreferenceUtils.getPreference(this, "city_name");
        // Shows the saved city on the title button before any fix arrives. Without a saved city,
        // the button keeps its default.
        if (!StringUtils.isEmpty(city)) {
            setLeftButton("我在" + city);
        }
        // 开启定位
        ApplicationWeekend app = (ApplicationWeekend) getApplication();
        // Replaces any earlier app-wide callback, so fixes now go to this screen's inner
        // BDListener.
        app.setLocationCallback(new BDListener());
        Intent intent = new Intent(this, Zenmemex_Service.class);
        // 需要链接一个service，需要绑定一个activity的生命周期
        bindService(intent, conn, BIND_AUTO_CREATE);

        UpdateUtils.checkUpdate(this, false);
        // initViews must run before loadData, because loading writes straight into the views it
        // creates.
        initViews();
        loadData();
        initPush();
    }

    /**
     * @Title: initViews
     * @Description: 初始化页面
     */
    @SuppressLint({"ResourceAsColor", "InflateParams"})
    private void initViews() {
        // One ClickListener serves the title buttons, the search box and all seven tiles, and
        // tells them apart by view id.
        ClickListener click = new ClickListener();
        setLeft2ButtonForR(R.string.ico_arrows_s_down, click);
        setLeft2ButtonColor(R.color.white);
        setLeftButtonColor(R.color.white);
        setLeftButton(click);
        setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_iconfont_kefu));
        setRight1ButtonColor(R.color.white);
        setRight1Button(click);
        setRight2Button(false);
        // 搜索
        searchHintText = (TextView) findViewById(R.id.fet_search);
        searchHintText.setVisibility(View.VISIBLE);
        setRightDrawable(R.string.ico_search, searchHintText, 14, R.color.icon);
        searchHintText.setOnClickListener(click);

        // 使用LayoutInflater逐个地获取主页中分类的内容界面
        View topView = getLayoutInflater().inflate(R.layout.view_new_main_top, null);
        // 商品列表
        productList = (MPullToRefreshListView) findViewById(R.id.prl_product);
        MListView list = productList.getRefreshableView();
        // The top view is added as a list header, so it scrolls with the products and no product
        // row can appear above it.
        list.addHeaderView(topView);
        productAdapter = new ProductAdapter(this, products, ImageLoader.getInstance(), options);
        productList.setAdapter(productAdapter);
        // Only onPullDownToRefresh is overridden in RefreshListener; more pages come from
        // LastItemListener when the end of the list is reached.
        productList.setMode(PullToRefreshBase.Mode.BOTH);
        productList.setOnItemClickListener(new ItemClickListener());
        productList.setOnRefreshListener(new RefreshListener());
        productList.setOnLastItemVisibleListener(new LastItemListener());

        productList.setEmptyView(null);
        // getLayoutBztj() is the floating bar and layout_main_bztj is the copy inside the header.
        // ScrollListener compares heights against the header to switch between them.
        productList.setOnScrollListener(new ScrollListener(getLayoutBztj(),
                (LinearLayout) topView.findViewById(R.id.layout_main_bztj)));
        productList.setPullToRefreshOverScrollEnabled(false);

        // 轮播
        NetworkImageIndicatorView carousel = new NetworkImageIndicatorView(this) {
            @Override
            public void onAdvertClick(AdvertResult advert) {
                // Carousel taps are routed through the same URL mapping table as the tiles.
                String url = advert.getClick_url();
                CommonUtils.openUrl(MainV6Activity.this, url,
                        MainV6Activity.this.urlMappings);
            }
        };
        // 保持 1000 X 538 的宽高比
        int[] carouselSize = CommonUtils.computeScaledSize(CommonUtils.screenWidth,
                CommonUtils.screenWidth, 1000, 538);
        // Only the computed height is used, for both the carousel and its container, so the two
        // stay the same height at any screen width.
        LinearLayout.LayoutParams carouselLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, carouselSize[1]);
        carousel.setLayoutParams(carouselLp);
        // 轮播
        LinearLayout carouselLayout = (LinearLayout) topView
                .findViewById(R.id.ll_carousel);
        LinearLayout.LayoutParams carouselLp2 = (LinearLayout.LayoutParams) carouselLayout
                .getLayoutParams();
        carouselLp2.height = carouselSize[1];
        carouselLayout.setLayoutParams(carouselLp2);
        // The container is emptied first so the carousel becomes its only child.
        carouselLayout.removeAllViews();
        carouselLayout.addView(carousel);
        // 初始化广告轮播组件
        carousel.setImageLoader(ImageLoader.getInstance(), options);
        carouselController = new AutoPlayHelper(carousel);
        carouselController.setAutoPlay(true);
        // Autoplay with 3000 ms delays. start() is called again in onResume and after every
        // carousel fill or clear.
        carouselController.setDelays(3000L, 3000L);

        // 查找view
        advert4_01Image = (LCountImageView) topView
                .findViewById(R.id.iv_advert4_01);
        advert4_02Image = (LCountImageView) topView
                .findViewById(R.id.iv_advert4_02);
        advert4_03Image = (LCountImageView) topView
                .findViewById(R.id.iv_advert4_03);
        advert4_04Image = (LCountImageView) topView
                .findViewById(R.id.iv_advert4_04);

        advert3_01Image = (LCountImageView) topView
                .findViewById(R.id.iv_advert3_01);
        advert3_02Image = (LCountImageView) topView
                .findViewById(R.id.iv_advert3_02);
        advert3_03Image = (LCountImageView) topView
                .findViewById(R.id.iv_advert3_03);

        // 图片保持高宽比
        // 第一个
        advert4FirstSize = CommonUtils.computeScaledSize(1000, 345, 4, 3);
        // Each size array is applied to its tile's layout params here. fillAdvert passes the same
        // numbers when it builds the image URL.
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) advert4_01Image
                .getLayoutParams();
        lp1.width = advert4FirstSize[0];
        lp1.height = advert4FirstSize[1];
        advert4_01Image.setLayoutParams(lp1);
        // 第二个
        advert4SecondSize = CommonUtils.computeScaledSize(1000, 289, 16, 9);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) advert4_02Image
                .getLayoutParams();
        lp2.width = advert4SecondSize[0];
        lp2.height = advert4SecondSize[1];
        advert4_02Image.setLayoutParams(lp2);
        //第三个
        advert4ThirdSize = CommonUtils.computeScaledSize(1000, 229, 16, 10);
        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) advert4_03Image
                .getLayoutParams();
        lp3.width = advert4ThirdSize[0];
        lp3.height = advert4ThirdSize[1];
        advert4_03Image.setLayoutParams(lp3);
        // Tiles three and four share one LayoutParams object and the same size.
        advert4_04Image.setLayoutParams(lp3);

        // 三个广告位平分屏幕宽度
        int w3 = (int) ((CommonUtils.screenWidth - CommonUtils
                .dpToPx(this, 40.0F)) / 3.0F);
        // The width is three equal shares of the screen after 40 dp of spacing. For example, with
        // 40 dp = 120 px on a 1080 px screen, (1080 - 120) / 3 = 320 px per tile.
        advert3Size = CommonUtils.computeScaledSize(CommonUtils.screenWidth,
                w3, 4, 3);
        LinearLayout.LayoutParams lp31 = (LinearLayout.LayoutParams) advert3_01Image
                .getLayoutParams();
        lp31.width = advert3Size[0];
        lp31.height = advert3Size[1];
        advert3_01Image.setLayoutParams(lp31);
        // All three small tiles share the single LayoutParams object taken from the first.
        advert3_02Image.setLayoutParams(lp31);
        advert3_03Image.setLayoutParams(lp31);

        // pager
        advertPager = (ViewPager) topView
                .findViewById(R.id.vp_advert_pager);
        pagerIndicator = (LinearLayout) topView
                .findViewById(R.id.ll_advert_pager_indicator);
        // The adapter keeps this list and updateItems refills it in place, so it starts empty and
        // is never replaced.
        List<AdvertResult> tmpItems = new ArrayList<>();
        AdvertPagerAdapter pagerAdapter = new AdvertPagerAdapter(tmpItems);
        advertPager.setAdapter(pagerAdapter);
        // The page listener moves the selected dot, and updateItems rebuilds the dots whenever the
        // items change.
        advertPager.setOnPageChangeListener(new PageChangeListener());

        // 左侧标题文字
        advert4_01TitleText = (TextView) topView
                .findViewById(R.id.tv_advert4_01_title);
        advert4_01ContentText = (TextView) topView
                .findViewById(R.id.tv_advert4_01_content);

        advert4_02TitleText = (TextView) topView
                .findViewById(R.id.tv_advert4_02_title);
        advert4_02ContentText = (TextView) topView
                .findViewById(R.id.tv_advert4_02_content);

        advert4_03TitleText = (TextView) topView
                .findViewById(R.id.tv_advert4_03_title);
        advert4_03ContentText = (TextView) topView
                .findViewById(R.id.tv_advert4_03_content);

        advert4_04TitleText = (TextView) topView
                .findViewById(R.id.tv_advert4_04_title);
        advert4_04ContentText = (TextView) topView
                .findViewById(R.id.tv_advert4_04_content);

        advert3_01TitleText = (TextView) topView
                .findViewById(R.id.tv_advert3_01_title);
        advert3_02TitleText = (TextView) topView
                .findViewById(R.id.tv_advert3_02_title);
        advert3_03TitleText = (TextView) topView
                .findViewById(R.id.tv_advert3_03_title);

        advert4_01Layout = (LinearLayout) topView
                .findViewById(R.id.ll_advert4_01);
        advert4_02Layout = (RelativeLayout) topView
                .findViewById(R.id.rl_advert4_02);
        advert4_03Layout = (LinearLayout) topView
                .findViewById(R.id.ll_advert4_03);
        advert4_04Layout = (LinearLayout) topView
                .findViewById(R.id.ll_advert4_04);

        advert3_01Layout = (LinearLayout) topView
                .findViewById(R.id.ll_advert3_01);
        advert3_02Layout = (LinearLayout) topView
                .findViewById(R.id.ll_advert3_02);
        advert3_03Layout = (LinearLayout) topView
                .findViewById(R.id.ll_advert3_03);

        // Each tile layout's tag holds its advert's click URL. An empty tag means there is no
        // advert, and the click is ignored.
        advert4_01Layout.setOnClickListener(click);
        advert4_02Layout.setOnClickListener(click);
        advert4_03Layout.setOnClickListener(click);
        advert4_04Layout.setOnClickListener(click);

        advert3_01Layout.setOnClickListener(click);
        advert3_02Layout.setOnClickListener(click);
        advert3_03Layout.setOnClickListener(click);
    }

    /**
     * @Title: loadData
     * @Description: 加载轮播图、推荐产品线数据
     */
    private void loadData() {
        // Cache paging restarts at page 1. Products already shown are cleared by refreshAll, not
        // here.
        this.nextPage = 1;
        // One request covers all five slots. Each name is both a request code and a key in the
        // reply map.
        loadAdverts("search_breakout_words", "index_top_carousel",
                "index_center_icon", "index_center_four", "index_center_three");
        // 加载主页产品
        loadProducts();
    }

    private void refreshAll() {
        // Hides the floating bar and the top divider and restores the initial bar colours before
        // the list is emptied and reloaded.
        getLayoutBztj().setVisibility(View.GONE);
        layoutTop.findViewById(R.id.v_main_top_line).setVisibility(
                View.GONE);
        this.applyTopBarColors();
        // Both lists are cleared so that page 1 from cache and from the server starts from
        // nothing.
        products.clear();
        productAdapter.notifyDataSetChanged();
        loadedProducts.clear();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 启动轮播
        if (carouselController != null) {
            // Autoplay is started on every resume, and also after each carousel fill.
            carouselController.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (productAdapter != null) {
            ImageLoader imageLoader = productAdapter.getImageLoader();
            if (imageLoader != null) {
                // Pending image loads are stopped while the screen is not visible.
                imageLoader.stop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (productAdapter != null) {
            // Releases the adapter's bus registration when the activity is destroyed.
            productAdapter.unregisterBus();
        }
    }

    /**
     * @Title: loadProducts
     * @Description: 加载商品列表
     */
    private void loadProducts() {
        // An empty filter makes every cached product a candidate; they are read ten per page.
        Map<String, Object> queryMap = new HashMap<>();
        // Trace with 25 cached rows: page 1 returns 10, nextPage becomes 2 and requestPage is 1,
        // and the server's page 1 then replaces those rows. With an empty cache, nextPage stays 1
        // and requestPage is 1, and the reply moves nextPage to 2.
        List<ProductsResult> cachedProducts = productDao.findPageByFilter(queryMap, nextPage, 10L);
        cacheEmpty = false;
        if (cachedProducts != null && cachedProducts.size() > 0) {
            products.addAll(cachedProducts);
            productAdapter.notifyDataSetChanged();
            // The cached page ends the refresh state after a 200 ms delay; the server reply ends
            // it again itself.
            productList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    productList.onRefreshComplete();
                }
            }, 200);
            nextPage++;
        } else {
            cacheEmpty = true;
        }

        // requestPage is the page just shown from cache (nextPage - 1) when the cache had rows,
        // and nextPage itself when it had none.
        Request_Params params = new Request_Params(true);
        if (!cacheEmpty) {
            requestPage = nextPage - 1;
        } else {
            requestPage = nextPage;
        }
        params.put("page_no", String.valueOf(requestPage));
        params.put("page_size", String.valueOf(10));
        String sessionId = ApplicationWeekend.getSessionId(this);
        params.put("zenmemex_sessid", sessionId);
        String city = (String) PreferenceUtils.getPreference(this, "city_name");
        if (!StringUtils.isEmpty(city)) {
            // The city filter is sent only when a city is saved.
            params.put("current_city", city);
        }
        params.put("has_advert", "1");
        // Set before sending. hasMore stays optimistic until the reply, and loading blocks
        // LastItemListener until onFinish.
        hasMore = true;
        loading = true;
        ApiClient.post(this, AppConfig.productListUrl, params, new JsonResponseHandler(
                this, requestPage == 1) {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String response) {
                super.onSuccess(arg0, arg1, response);
                RestResult<List<ProductsResult>> result = (RestResult<List<ProductsResult>>) JsonHelper
                        .fromJsonType(
                                response,
                                new TypeToken<RestResult<List<ProductsResult>>>() {
                                }.getType());
                if (result != null && !result.isFailed()) {
                    List<ProductsResult> datas = result.getData();
                    // A full page of 10 means more may follow; a reply of 7 items ends paging.
                    hasMore = datas != null && datas.size() >= 10;
                    if (datas != null) {
                        // A page 1 reply restarts the accumulated list, so a refresh does not keep
                        // old pages.
                        if (requestPage == 1) {
                            loadedProducts.clear();
                        }
                        loadedProducts.addAll(datas);
                        // Shown rows are rebuilt from server data, which drops the cached rows
                        // added earlier for this page.
                        products.clear();
                        products.addAll(loadedProducts);
                        productAdapter.notifyDataSetChanged();
                        productList.onRefreshComplete();
                        // Server rows are written back to the cache, so the next cache read
                        // returns them.
                        productDao.saveReplacing(datas);
                        // nextPage advances here only when the cache was empty; otherwise the
                        // cache read already advanced it.
                        if (cacheEmpty) {
                            nextPage++;
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and failure alike, so paging is unblocked even when a request
                // fails.
                loading = false;
                productList.onRefreshComplete();
            }
        });
    }

    /**
     * @Title: loadAdverts
     * @Description: 加载广告
     */
    private void loadAdverts(final String... names) {
        Request_Params params = new Request_Params(false);
        String city = (String) PreferenceUtils.getPreference(this, "city_name");
        if (!StringUtils.isEmpty(city)) {
            params.put("city", city);
        }
        // Each code gets a trailing comma, so two names give "a,b,".
        String codes = "";
        for (int i = 0; i < names.length; i++) {
            codes += names[i].concat(",");
            // Every slot is cleared before any fill, so content from the previous city does not
            // remain while the cache and network replies are processed.
            clearAdvert(names[i]);
        }
        params.put("ccodes", codes);
        // 先在缓存中获取广告信息
        List<CommonVo> vos = commonVoDao.findByColumns(cacheQuery);
        // A cached reply is shown at once, before the network answers; only the first matching row
        // is used.
        if (vos != null && vos.size() > 0) {
            CommonVo vo = vos.get(0);
            String cachedData = vo.getData();
            if (cachedData != null) {
                RestResult<Map<String, List<AdvertResult>>> result = (RestResult<Map<String, List<AdvertResult>>>) JsonHelper
                        .fromJsonType(
                                cachedData,
                                new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
                                }.getType());
                if (result != null && result.isSucceed()) {
                    Map<String, List<AdvertResult>> datas = result.getData();
                    if (datas != null) {
                        for (int i = 0; i < names.length; i++) {
                            List<AdvertResult> tmpAdverts = datas.get(names[i]);
                            // A name missing from the map gives null, which fillAdvert treats as
                            // empty and clears.
                            fillAdvert(tmpAdverts, names[i]);
                        }
                    }
                }
            }
        }

        ApiClient.post(this, AppConfig.advertsListUrl, params, new JsonResponseHandler(
                this, true) {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String response) {
                super.onSuccess(arg0, arg1, response);
                // The old cache row is deleted on every reply, before parsing. A new row is saved
                // only when the reply does not fail.
                commonVoDao.deleteByColumns(cacheQuery);
                for (int i = 0; i < names.length; i++) {
                    // Slots are cleared again so cached content does not mix with the fresh reply.
                    clearAdvert(names[i]);
                }
                RestResult<Map<String, List<AdvertResult>>> result = (RestResult<Map<String, List<AdvertResult>>>) JsonHelper
                        .fromJsonType(
                                response,
                                new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
                                }.getType());
                if (result != null && !result.isFailed()) {
                    Map<String, List<AdvertResult>> datas = result.getData();
                    if (datas != null) {
                        for (int i = 0; i < names.length; i++) {
                            List<AdvertResult> tmpAdverts = datas.get(names[i]);
                            fillAdvert(tmpAdverts, names[i]);
                        }
                    }
                    // 缓存响应内容
                    CommonVo vo = new CommonVo();
                    vo.setAty("main_activity");
                    // The raw response text is cached, so the cache branch parses it with the same
                    // type later.
                    vo.setData(response);
                    vo.setData_type("main_advert");
                    commonVoDao.save(vo);
                }
            }
        });

    }

    private void clearAdvert(String name) {
        // Dispatches on slot name, and an unknown name does nothing.
        if ("search_breakout_words".equals(name)) {
            // 搜索框
            searchHintText.setText("");
        } else if ("index_center_icon".equals(name)) {
            // 搜索下面的小图标
            fillCarousel(null);
        } else if ("index_center_four".equals(name)) {
            //四个
            this.advert4_01Image.setImageDrawable(null);
            this.advert4_01TitleText.setText("");
            this.advert4_01ContentText.setText("");
            // An empty tag makes ClickListener ignore taps on the cleared tile.
            this.advert4_01Layout.setTag("");

            this.advert4_02Image.setImageDrawable(null);
            this.advert4_02TitleText.setText("");
            this.advert4_02ContentText.setText("");
            this.advert4_02Layout.setTag("");

            this.advert4_03Image.setImageDrawable(null);
            this.advert4_03TitleText.setText("");
            this.advert4_03ContentText.setText("");
            this.advert4_03Layout.setTag("");

            this.advert4_04Image.setImageDrawable(null);
            this.advert4_04TitleText.setText("");
            this.advert4_04ContentText.setText("");
            this.advert4_04Layout.setTag("");

        } else if ("index_center_three".equals(name)) {
            //三个
            this.advert3_01Image.setImageDrawable(null);
            this.advert3_01TitleText.setText("");
            this.advert3_01Layout.setTag("");

            this.advert3_02Image.setImageDrawable(null);
            this.advert3_02TitleText.setText("");
            this.advert3_02Layout.setTag("");

            this.advert3_03Image.setImageDrawable(null);
            this.advert3_03TitleText.setText("");
            this.advert3_03Layout.setTag("");
        } else if ("index_top_carousel".equals(name)) {
            // 幻灯片
            NetworkImageIndicatorView carousel = (NetworkImageIndicatorView) carouselController
                    .getIndicator();
            // Empties the carousel and restarts the autoplay; the mapping table is passed for
            // later clicks.
            carousel.setAdverts(null, this.urlMappings);
            carouselController.start();
        }
    }

    /**
     * @Title: fillAdvert
     * @Description: 按广告位填充广告，无数据时清空
     */
    private void fillAdvert(List<AdvertResult> adverts, String name) {
        // A null or empty list clears the slot, so a slot missing from a reply ends up blank.
        if (adverts == null || adverts.size() == 0) {
            clearAdvert(name);
            return;
        }
        if ("search_breakout_words".equals(name)) {
            // Only the first search-word advert is used.
            if (adverts != null && adverts.size() > 0) {
                AdvertResult advert = adverts.get(0);
                this.searchHintText
                        .setText(advert.getContent() == null ? "" : advert
                                .getContent());
            }
        } else if ("index_center_icon".equals(name)) {
            fillCarousel(adverts);
        } else if ("index_center_four".equals(name)) {
            //四个
            for (int i = 0; i < 4 && i < adverts.size(); i++) {
                // Up to four adverts fill the tiles in order. Extra adverts are ignored, and
                // missing ones leave the already cleared tiles blank. The fourth tile reuses the
                // third tile's size.
                AdvertResult tmpAdvert = adverts.get(i);
                if (i == 0) {
                    // The image URL is built for the tile's own pixel size from initViews.
                    String tmpUrl = CommonUtils.buildScaledImageUrl(
                            tmpAdvert.getFile_rsurl(),
                            advert4FirstSize[0], advert4FirstSize[1]);
                    ImageLoader.getInstance().displayImage(tmpUrl, this.advert4_01Image,
                            options);
                    this.advert4_01TitleText.setText(tmpAdvert.getContent());
                    this.advert4_01ContentText.setText(tmpAdvert.getDescribe());
                    this.advert4_01Layout.setTag(tmpAdvert.getClick_url());
                } else if (i == 1) {
                    String tmpUrl = CommonUtils.buildScaledImageUrl(
                            tmpAdvert.getFile_rsurl(),
                            advert4SecondSize[0], advert4SecondSize[1]);
                    ImageLoader.getInstance().displayImage(tmpUrl, this.advert4_02Image,
                            options);
                    this.advert4_02TitleText.setText(tmpAdvert.getContent());
                    this.advert4_02ContentText.setText(tmpAdvert.getDescribe());
                    this.advert4_02Layout.setTag(tmpAdvert.getClick_url());
                } else if (i == 2) {
                    String tmpUrl = CommonUtils.buildScaledImageUrl(
                            tmpAdvert.getFile_rsurl(),
                            advert4ThirdSize[0], advert4ThirdSize[1]);
                    ImageLoader.getInstance().displayImage(tmpUrl, this.advert4_03Image,
                            options);
                    this.advert4_03TitleText.setText(tmpAdvert.getContent());
                    this.advert4_03ContentText.setText(tmpAdvert.getDescribe());
                    this.advert4_03Layout.setTag(tmpAdvert.getClick_url());
                } else if (i == 3) {
                    String tmpUrl = CommonUtils.buildScaledImageUrl(
                            tmpAdvert.getFile_rsurl(),
                            advert4ThirdSize[0], advert4ThirdSize[1]);
                    ImageLoader.getInstance().displayImage(tmpUrl, this.advert4_04Image,
                            options);
                    this.advert4_04TitleText.setText(tmpAdvert.getContent());
                    this.advert4_04ContentText.setText(tmpAdvert.getDescribe());
                    this.advert4_04Layout.setTag(tmpAdvert.getClick_url());
                }
            }
        } else if ("index_center_three".equals(name)) {
            //三个
            for (int i = 0; i < 3 && i < adverts.size(); i++) {
                // Up to three adverts; all three tiles share advert3Size, so one URL size serves
                // them all.
                AdvertResult tmpAdvert = adverts.get(i);
                String tmpUrl = CommonUtils.buildScaledImageUrl(
                        tmpAdvert.getFile_rsurl(),
                        advert3Size[0], advert3Size[1]);
                if (i == 0) {
                    ImageLoader.getInstance().displayImage(tmpUrl, this.advert3_01Image,
                            options);
                    this.advert3_01TitleText.setText(tmpAdvert.getContent());
                    this.advert3_01Layout.setTag(tmpAdvert.getClick_url());
                } else if (i == 1) {
                    ImageLoader.getInstance().displayImage(tmpUrl, this.advert3_02Image,
                            options);
                    this.advert3_02TitleText.setText(tmpAdvert.getContent());
                    this.advert3_02Layout.setTag(tmpAdvert.getClick_url());
                } else if (i == 2) {
                    ImageLoader.getInstance().displayImage(tmpUrl, this.advert3_03Image,
                            options);
                    this.advert3_03TitleText.setText(tmpAdvert.getContent());
                    this.advert3_03Layout.setTag(tmpAdvert.getClick_url());
                }
            }
        } else if ("index_top_carousel".equals(name)) {
            // 幻灯片
            if (adverts != null) {
                // The carousel gets the whole list, with no limit on count, and autoplay is
                // restarted.
                NetworkImageIndicatorView carousel = (NetworkImageIndicatorView) carouselController
                        .getIndicator();
                carousel.setAdverts(adverts, this.urlMappings);
                carouselController.start();
            }
        }
    }

    /**
     * @Title: fillCarousel
     * @Description: 填充小图标分页
     */
    private void fillCarousel(List<AdvertResult> adverts) {
        AdvertPagerAdapter pagerAdapter = (AdvertPagerAdapter) advertPager
                .getAdapter();
        // Used by both clearAdvert and fillAdvert for index_center_icon; null empties the strip.
        // The offscreen limit equals the page count, so built pages are kept. A count of 0 is
        // below ViewPager's minimum, and ViewPager raises it to 1.
        pagerAdapter.updateItems(adverts);
        advertPager.setOffscreenPageLimit(pagerAdapter.getCount());
        // Returns to the first page, which matches the first dot marked selected by
        // refreshIndicator.
        advertPager.setCurrentItem(0);
    }

    /**
     * viewPage适配器
     *
     * @ClassName: AdvertPagerAdapter
     */
    public class AdvertPagerAdapter extends PagerAdapter {
        /**
         * The list from initViews; updateItems refills it in place.
         */
        private List<AdvertResult> items;
        private int pageCount;
        /**
         * A 4 dp margin on each side of every dot.
         */
        private int indicatorMargin;

        public AdvertPagerAdapter(List<AdvertResult> items) {
            this.items = items;
            this.indicatorMargin = CommonUtils.dpToPx(MainV6Activity.this, 4.0F);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, because instantiateItem returns the view it adds.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPage(position);
            container.addView(view);
            return view;
        }

        /**
         * Uses the older destroyItem(View, ...) signature and casts the container to ViewPager to
         * remove the page.
         */
        @Override
        public void destroyItem(View objectView, int position, Object object) {
            ((ViewPager) objectView).removeView((View) object);
        }

        @Override
        public int getCount() {
            // Five adverts per page, rounded up. For example, 12 items give 12 / 5 = 2 plus one
            // for the remainder, so 3 pages; 0 items give 0.
            pageCount = items.size() / 5;
            if (items.size() % 5 > 0) {
                pageCount = pageCount + 1;
            }
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page after
            // notifyDataSetChanged, so new items appear.
            return POSITION_NONE;
        }

        public void updateItems(List<AdvertResult> items) {
            // Cleared before refilling, so null leaves the strip empty.
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            // Dots are rebuilt before notifying, so their number matches getCount.
            this.refreshIndicator();
            super.notifyDataSetChanged();
        }

        private View createPage(int position) {
            List<AdvertResult> tmpAdverts = new ArrayList<>();
            // Takes this page's slice; for example, page 2 of 12 items is items 10 and 11.
            tmpAdverts.addAll(items.subList(position * 5,
                    Math.min((position + 1) * 5, items.size())));
            // 不足5个时从头补齐
            while (tmpAdverts.size() < 5) {
                // A short page is padded from the start of the list up to five items, so [10,11]
                // becomes [10,11,0,1,2]. With fewer than five items in total, items repeat: 2
                // items give [0,1,0,1,0].
                tmpAdverts.addAll(items.subList(0, Math.min(items.size(), 5
                        - tmpAdverts.size())));
            }
            // Every page is a MainAdvertPagerView given exactly five adverts.
            return new MainAdvertPagerView(context, tmpAdverts, ImageLoader.getInstance(),
                    new MainAdvertPagerView.OnItemClickListener() {
                        @Override
                        public void onClick(View view, int position,
                                            Object obj) {
                            // A tap opens GridContentActivity with the advert's content text as
                            // tags; a null item does nothing.
                            AdvertResult item = (AdvertResult) obj;
                            if (item == null) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setClass(context, GridContentActivity.class);
                            intent.putExtra("tags",
                                    item.getContent());
                            startActivity(intent);

                        }
                    });
        }

        private void refreshIndicator() {
            pagerIndicator.removeAllViews();
            // One dot per page, and only the first gets the selected drawable.
            for (int i = 0; i < this.getCount(); i++) {
                ImageView img = new ImageView(MainV6Activity.this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(indicatorMargin, 0, indicatorMargin, 0);
                img.setLayoutParams(lp);
                if (i == 0) {
                    img.setBackgroundResource(R.drawable.main_pager_indicator_selected);
                } else {
                    img.setBackgroundResource(R.drawable.main_pager_indicator);
                }
                pagerIndicator.addView(img, i);
            }
        }
    }

    /**
     * viewPage change 监听
     *
     * @ClassName: PageChangeListener
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only the dot at the selected position gets the selected drawable; every other dot
            // reverts.
            for (int i = 0; i < pagerIndicator.getChildCount(); i++) {
                if (i == position) {
                    pagerIndicator.getChildAt(i).setBackgroundResource(
                            R.drawable.main_pager_indicator_selected);
                } else {
                    pagerIndicator.getChildAt(i).setBackgroundResource(
                            R.drawable.main_pager_indicator);
                }
            }
        }
    }

    /**
     * 定位成功时回调
     *
     * @ClassName: BDListener
     */
    class BDListener implements ApplicationWeekend.LocationCallback {
        /**
         * Set on the first fix, so at most one city comparison happens per listener.
         */
        private boolean cityChecked = false;
        /**
         * Built on first need and then kept for reuse.
         */
        private Dialog cityDialog;
        /**
         * The city offered by the dialog, read when the switch button is pressed.
         */
        private String cityOnDialog;

        private class DialogClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // Both buttons share this listener and are told apart by view id.
                switch (view.getId()) {
                    case R.id.tv_left:
                        cityDialog.dismiss();
                        break;
                    case R.id.tv_right:
                        // The city is saved before refreshAll, so the reload's advert and product
                        // requests read the new city_name.
                        PreferenceUtils.putStringPreferences(
                                MainV6Activity.this, new String[]{"city_name", cityOnDialog});
                        setLeftButton("我在" + cityOnDialog);
                        cityDialog.dismiss();
                        refreshAll();
                        break;
                }
            }
        }

        @Override
        public void onLocationReceived(BDLocation location) {
            //关闭locClient
            if (ApplicationWeekend.getInstance().locationClient != null) {
                // The shared client is stopped on each fix this screen receives.
                ApplicationWeekend.getInstance().locationClient.stop();
            }
            //校验城市
            if (!cityChecked) {
                cityChecked = true;
                String city = (String) PreferenceUtils.getPreference(MainV6Activity.this, "city_name");
                String bdCity = location.getCity();
                if (bdCity != null) {
                    // Removes every 市 character, so the located name can equal the stored one.
                    bdCity = bdCity.replace("市", "");
                }
                // The dialog appears only when a city was located and it differs from the saved
                // one.
                if (bdCity != null && !StringUtils.isEqual(city, bdCity)) {
                    String message = "你当前城市为" + city
                            + "，现定位为" + bdCity + "<br/>是否切换 ？";
                    cityOnDialog = bdCity;
                    if (cityDialog == null) {
                        cityDialog = DialogUtils.buildDialog(MainV6Activity.this, message,
                                "以后再说", "立即切换", R.color.content_text_color, R.color.green);
                        cityDialog.findViewById(R.id.tv_left).setOnClickListener(new DialogClickListener());
                        cityDialog.findViewById(R.id.tv_right).setOnClickListener(new DialogClickListener());
                    }
                    cityDialog.show();
                }
            }
        }
    }

    /**
     * 初始化推送并处理启动参数
     */
    private void initPush() {
        // Starts push work with the api_key value from the app's meta-data.
        PushManager.startWork(this, 0,
                CommonUtils.getMetaData(this, "api_key"));
        // The tags are the member id when logged in, the device and subscriber ids when available,
        // and always the version code. For example, a logged-in member on a device reporting both
        // ids gets four tags.
        List<String> tags = new ArrayList<>();
        String imei = DeviceInfo.getDeviceId2(this);
        String imsi = DeviceInfo.getSubscriberId2(this);
        if (ApplicationWeekend.isLogin(this)) {
            if (ApplicationWeekend.getMemberInfo() != null) {
                String userId = ApplicationWeekend.getMemberInfo().getId() + "";
                if (!TextUtils.isEmpty(userId)) {
                    tags.add(userId);
                }
            }
        }
        if (!TextUtils.isEmpty(imei)) {
            tags.add(imei);
        }
        if (!TextUtils.isEmpty(imsi)) {
            tags.add(imsi);
        }
        // 默认添加应用版本信息作为标签
        tags.add(String.valueOf(DeviceInfo.getVersionCode(this).intValue()));
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(tags.toString());
        Logger.logError(stringBuilder.toString());
        PushManager.setTags(this, tags);
        // Launch extras are handled after push setup; onNewIntent handles them when the screen is
        // already running.
        handleLaunchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent(intent);
    }

    private void handleLaunchIntent(Intent intent) {
        Logger.logError("bundleIntent is null? " + (intent == null));
        // Only a bundle under launchBundle is handled; without one nothing happens.
        Bundle bundle = intent.getBundleExtra("launchBundle");
        if (bundle != null) {
            String baseType = bundle.getString("base_type");
            // getInt returns 0 when product_id is absent, which fails the check below.
            int productId = bundle.getInt("product_id");
            String url = bundle.getString("target_url");
            // Product detail is chosen when both a type and a positive id are present; otherwise a
            // non-empty target_url is routed.
            if (!TextUtils.isEmpty(baseType) && productId > 0) {
                ProductsResult productsResult = new ProductsResult();
                productsResult.setId(productId);
                productsResult.setBase_type(baseType);
                CommonUtils.openProductDetail(context, productsResult);
            } else if (!TextUtils.isEmpty(url)) {
                // The mapping table is read again from the database for this URL.
                UrlMappingDao urlMappingDao = new UrlMappingDao(this);
                List<UrlMappingVo> urlMappingVos = urlMappingDao.findAll();
                // A URL with a mapped action opens in the app; any other URL opens in
                // WebViewActivity.
                UrlMappingVo mappingVo = UrlMappingVo.getUrlAction(urlMappingVos, url);
                if (mappingVo != null) {
                    CommonUtils.handleUrlAction(this, null, null, url, mappingVo, urlMappingVos);
                } else {
                    Intent intetnt2 = new Intent(this, WebViewActivity.class);
                    intetnt2.putExtra("url", url);
                    startActivity(intetnt2);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 102 is the request code used by the city buttons in ClickListener, and the picker
            // returns the chosen name in cityName.
            if (requestCode == 102) {
                String cityName = data.getStringExtra("cityName");
                setLeftButton("我在" + cityName);
                refreshAll();
            }
        }
    }

    /**
     * @ClassName: ScrollListener
     * @Description: 列表滚动监听
     */
    class ScrollListener implements AbsListView.OnScrollListener {
        private View topLine;
        private LinearLayout bztjLayout;
        private LinearLayout bztjHeaderLayout;
        private int currentState;//当前标题颜色状态 1--透明 2--绿色

        public ScrollListener(LinearLayout bztjLy, LinearLayout bztjHeaderLy) {
            this.bztjLayout = bztjLy;
            this.bztjHeaderLayout = bztjHeaderLy;
            // The divider under the top bar is shown only in the solid green state.
            this.topLine = layoutTop.findViewById(R.id.v_main_top_line);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            MListView list = (MListView) productList.getRefreshableView();
            // At the very top, the bar is fully opaque in its current colours.
            if (firstVisibleItem == 0) {
                layoutTop.setAlpha(1.0f);
            } else if (firstVisibleItem == 1) {
                // Only position 1 drives the fade and the bztj bar. Further down, both keep
                // whatever state was last set.
                View firstView = list.getChildAt(0);
                // Negating the first child's top gives how far it has scrolled up, in pixels.
                float scrollDistance = -firstView.getTop();
                float height = layoutTop.getHeight();
                // Fades over three bar heights; a 150 px bar fades over 450 px.
                float maxDistance = height * 3;
                // Past that distance the bar switches to the solid column background with green
                // text. currentState stops these calls from repeating on every scroll event.
                if (scrollDistance > maxDistance) {
                    if (currentState != 2) {
                        currentState = 2;
                        layoutTop
                                .setBackgroundResource(R.color.column);
                        setTitleColor(R.color.green);
                        setLeftButtonColor(R.color.green);
                        setLeft2ButtonColor(R.color.green);
                        setRight1ButtonColor(R.color.green);
                        layoutTop.setAlpha(1.0f);
                        if (topLine.getVisibility() == View.GONE) {
                            topLine.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    if (currentState != 1) {
                        currentState = 1;
                        MainV6Activity.this.applyTopBarColors();
                    }
                    // Alpha falls linearly, so 225 of 450 px scrolled gives alpha 0.5.
                    double ratio = scrollDistance / maxDistance;
                    layoutTop.setAlpha((float) (1.0 - ratio));
                    if (topLine.getVisibility() == View.VISIBLE) {
                        topLine.setVisibility(View.GONE);
                    }
                }
                // 头部滚出后显示悬浮的 bztj 栏
                int headViewHeight = bztjHeaderLayout.getHeight();
                // The floating bar shows once the scrolled distance plus the header bztj height
                // and the bar height reach the first child's height; for example, 600 + 100 + 150
                // >= 850 shows it.
                float scrollHeight = scrollDistance + headViewHeight + height;
                float totalHeight = firstView.getHeight();
                if (scrollHeight >= totalHeight) {
                    bztjLayout.setVisibility(View.VISIBLE);
                } else {
                    bztjLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }

    /**
     * @Description: item列表点击
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View convertView,
                                int position, long id) {
            // Header rows return null here and are ignored.
            ProductsResult model = (ProductsResult) parent.getAdapter().getItem(position);
            if (model == null) {
                return;
            }
            // View type 0 rows carry a target URL and are routed like adverts; every other type
            // opens product detail.
            int type = parent.getAdapter().getItemViewType(position);
            if (type == 0) {
                String url = model.getTarget_url();
                if (url == null) {
                    return;
                }
                UrlMappingVo mappingVo = UrlMappingVo.getUrlAction(urlMappings, url);
                if (mappingVo != null) {
                    CommonUtils.handleUrlAction(MainV6Activity.this, null, null, url, mappingVo, urlMappings);
                } else {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            } else {
                CommonUtils.openProductDetail(context, model);
            }

        }
    }

    /**
     * @Description: 刷新监听
     */
    class RefreshListener extends OnPullRefreshListener<MListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<MListView> baseView) {
            refreshAll();
        }
    }

    /**
     * @Description: 滚动到listview底部刷新
     */
    class LastItemListener implements
            PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            // Both flags must allow it, so reaching the end during a request or after a short page
            // loads nothing.
            if (hasMore && !loading) {
                loadProducts();
            }
        }
    }

    /**
     * @Description: 点击监听
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                // 右侧客服电话
                case R.id.btn_right1:
                    // Dials the brand's service number through CommonUtils.startDial.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri
                            .parse("tel:".concat(AppBrandHelper.getServicePhone())));
                    CommonUtils.startDial(MainV6Activity.this, intent);
                    break;
                // 选择城市
                case R.id.btn_left:
                case R.id.btn_left2:
                    intent.setClass(context, SelectCityActivity.class);
                    // The result comes back in onActivityResult under request code 102.
                    startActivityForResult(intent, 102);
                    break;
                // 搜索
                case R.id.fet_search:
                    intent.setClass(context, SearchActivity.class);
                    intent.putExtra("do_content", true);
                    // The current hint text, which is the search-word advert, is passed as
                    // main_tags.
                    intent.putExtra("main_tags", searchHintText.getText().toString());
                    startActivity(intent);
                    break;
                // 顶部广告
                case R.id.ll_advert4_01:
                case R.id.rl_advert4_02:
                case R.id.ll_advert4_03:
                case R.id.ll_advert4_04:
                case R.id.ll_advert3_01:
                case R.id.ll_advert3_02:
                case R.id.ll_advert3_03: {
                    // The tag holds the click URL set by fillAdvert; null or empty means there is
                    // no advert.
                    Object tag = v.getTag();
                    if (tag == null) {
                        return;
                    }
                    String tagUrl = tag.toString();
                    if (TextUtils.isEmpty(tagUrl)) {
                        return;
                    }
                    UrlMappingVo mappingVo = UrlMappingVo.getUrlAction(urlMappings, tagUrl);
                    if (mappingVo != null) {
                        CommonUtils.handleUrlAction(MainV6Activity.this, null, null, tagUrl, mappingVo, urlMappings);
                    } else {
                        Intent intent1 = new Intent(MainV6Activity.this.context, WebViewActivity.class);
                        intent1.putExtra("url", tagUrl);
                        startActivity(intent1);
                    }
                }
                break;
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private void applyTopBarColors() {
        // Restores the initial bar, a drawable background with white title and buttons. refreshAll
        // and ScrollListener's faded state use it.
        this.layoutTop.setBackgroundResource(R.drawable.bg);
        setTitleColor(R.color.white);
        setLeftButtonColor(R.color.white);
        setLeft2ButtonColor(R.color.white);
        setLeftButtonColor(R.color.white);
        setRight1ButtonColor(R.color.white);
    }
}
