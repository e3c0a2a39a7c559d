/*
 * Builds a membership page whose content depends on an integer channel taken from the launching
 * intent: an auto-playing advert carousel, a row of city radio buttons and two four-item ticket
 * grids. Each loader first shows any JSON cached in CommonDao under aty "vip_activity" and a
 * data_type key, then posts a request and, on success, replaces that cached row and shows the new
 * data. Loading the cities drives the ticket loading, because checking a city button, or finding
 * no cities, calls loadScenicTickets. Clicks open product details, product lists, the description
 * page and partner pages, and most of these carry the channel along.
 */
package com.zenmemex.travel.android.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.VipDescV6Activity;
import com.zenmemex.travel.android.activity.VipDianxinActivity;
import com.zenmemex.travel.android.activity.VipGuangxiActivity;
import com.zenmemex.travel.android.activity.VipMoreProductActivity;
import com.zenmemex.travel.android.activity.VipRenbaoActivity;
import com.zenmemex.travel.android.activity.VipYidongActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.adapter.ProductGridAdapter;
import com.zenmemex.travel.android.common.mygallery.AutoPlayHelper;
import com.zenmemex.travel.android.common.NetworkImageIndicatorView;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.AdvertResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.SearchResultVo;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优游通会员页：按渠道展示广告、城市及门票
 *
 */
public class VipYytActivity extends DetailActivity implements View.OnClickListener {
    /**
     * View references looked up once in initViews. The grids and the carousel are used later by
     * the show methods, so initViews must run before any loader.
     */
    private ImageView freeTicketMoreButton;
    private GridView freeTicketGrid;
    private ImageView halfTicketMoreButton;
    private GridView halfTicketGrid;
    private RadioGroup cityRadioGroup;
    private AutoPlayHelper carousel;

    /**
     * Cache store for raw response JSON. Rows are found by the columns aty and data_type, replaced
     * after each successful fetch, and read back on the next launch.
     */
    private CommonDao commonDao;
    //区分不同渠道
    private int channel;

    /**
     * Loaded once in onCreate. It is given to the carousel indicator and to CommonUtils.openUrl
     * when an advert is clicked.
     */
    private List<UrlMappingVo> urlMappings;

    // The city whose tickets the grids currently belong to.
    private String currentDestination;

    /**
     * The order of steps matters here. The channel and the URL mappings are read before initViews,
     * which uses them for the title, the banner and advert clicks. The DAO is created after the
     * views exist but before the two loaders, which query it at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_yyt);
        urlMappings = new UrlMappingDao(this).findAll();
        // A missing extra gives -1. No case of the switch in initViews matches it, so the title
        // stays empty and the non-106 banner is used.
        channel = getIntent().getIntExtra("channel", -1);
        initViews();

        commonDao = new CommonDao(context);
        loadCities();
        loadAdverts("vip_top_carousel_rf");
    }

    /**
     * 加载轮播广告
     */
    private void loadAdverts(final String dataType) {
        // These criteria serve twice: as the cache lookup key now, and, captured by the callback,
        // as the key of the row deleted before the fresh response is saved.
        final Map<String, Object> criteria = new HashMap<String, Object>();
        criteria.put("aty", "vip_activity");
        criteria.put("data_type", dataType);

        List<CommonVo> commonVos = commonDao.findByColumns(criteria);
        if (commonVos != null && commonVos.size() > 0) {
            String json = commonVos.get(0).getData();
            if (json != null) {
                // The cached body is the same RestResult envelope as the live response. Its data
                // map is keyed by the requested code, so the list is read with dataType as the
                // key.
                RestResult<Map<String, List<AdvertResult>>> result = JsonHelper.fromJsonType(json, new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    Map<String, List<AdvertResult>> data = result.getData();
                    if (data != null) {
                        List<AdvertResult> titleList = data.get(dataType);
                        showAdverts(titleList);
                    }
                }
            }
        }

        // The city name saved in preferences narrows the adverts only when it is non-empty.
        // Otherwise the request goes out without a city.
        Request_Params params = new Request_Params(false);
        String cityName = (String) PreferenceUtils.getPreference(this, "city_name");
        if (!StringUtils.isEmpty(cityName)) {
            params.put("city", cityName);
        }
        params.put("ccodes", dataType);
        // Drops any partner_id the params may already hold, so the value sent is this page's
        // channel.
        params.remove("partner_id");
        params.put("partner_id", channel);
        ApiClient.post(this, AppConfig.advertsListUrl, params, new JsonResponseHandler(this, true) {
            @Override
            public void onSuccess(String content) {
                // The old cached row is deleted as soon as any response arrives, but a new row is
                // saved only when the parse succeeds and the result reports success. A failed
                // parse therefore leaves no cache for this code.
                super.onSuccess(content);
                commonDao.deleteByColumns(criteria);
                RestResult<Map<String, List<AdvertResult>>> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    Map<String, List<AdvertResult>> data = result.getData();
                    if (data != null) {
                        List<AdvertResult> titleList = data.get(dataType);
                        showAdverts(titleList);
                    }
                    CommonVo commonVo = new CommonVo();
                    commonVo.setAty("vip_activity");
                    commonVo.setData(content);
                    commonVo.setData_type(dataType);
                    commonDao.save(commonVo);
                }
            }
        });
    }

    /**
     * A null or empty list clears the indicator by passing nulls for both adverts and mappings.
     * The carousel is restarted in either case.
     */
    private void showAdverts(List<AdvertResult> advertResults) {
        if (advertResults != null && advertResults.size() != 0) {
            ((NetworkImageIndicatorView) carousel.getIndicator()).setAdverts(advertResults, urlMappings);
        } else {
            ((NetworkImageIndicatorView) carousel.getIndicator()).setAdverts((List<AdvertResult>) null, (List<UrlMappingVo>) null);
        }
        carousel.start();
    }

    /**
     * currentDestination is set before either request goes out. The callbacks compare their
     * captured destination with it, so only the newest selection's responses reach the grids.
     */
    private void loadScenicTickets(final String destination) {
        currentDestination = destination;
        loadFreeScenicTickets(destination);
        loadHalfScenicTickets(destination);
    }

    /**
     * The grid is emptied first, so the old city's tickets vanish at once and stay gone if neither
     * the cache nor the network yields products. A null destination still forms the key
     * "half_scenic_null" through string concatenation.
     */
    private void loadHalfScenicTickets(final String destination) {
        showHalfScenicTickets(new ArrayList<ProductsResult>());
        final Map<String, Object> criteria = new HashMap<String, Object>();
        criteria.put("aty", "vip_activity");
        criteria.put("data_type", "half_scenic_" + destination);

        List<CommonVo> commonVos = commonDao.findByColumns(criteria);
        if (commonVos != null && !commonVos.isEmpty()) {
            String data = commonVos.get(0).getData();
            if (data != null) {
                RestResult<SearchResultVo> result = JsonHelper.fromJsonType(data, new TypeToken<RestResult<SearchResultVo>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    SearchResultVo searchResultVo = result.getData();
                    // searchResultVo is used without a null check, so a cached success envelope
                    // with no data would throw here.
                    List<ProductsResult> products = searchResultVo.getProducts();
                    showHalfScenicTickets(products);
                }
            }
        }

        // Asks for the first page of four products, limited to the two occasion ids sent as the
        // comma-separated string "21,22". The destination filter is added only when non-empty.
        Request_Params params = new Request_Params(true);
        params.put("page_no", 1);
        params.put("page_size", 4);
        if (!StringUtils.isEmpty(destination)) {
            params.put("destination", destination);
        }

        params.put("occasion_ids", String.valueOf(21) + "," + String.valueOf(22));
        params.put("partner_id", channel);
        // The session id is attached only when one exists, so anonymous users still get results.
        String sessid = ApplicationWeekend.getSessionId(context);
        if (!TextUtils.isEmpty(sessid)) {
            params.put("zenmemex_sessid", sessid);
        }

        ApiClient.post(context, AppConfig.productSearchUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                commonDao.deleteByColumns(criteria);
                RestResult<SearchResultVo> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<SearchResultVo>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    SearchResultVo searchResultVo = result.getData();
                    List<ProductsResult> products = searchResultVo.getProducts();
                    // Guards against late responses. If the user picks city A and then city B, A's
                    // reply arrives with destination "A" while currentDestination is "B", so the
                    // grid is left alone, yet A's data is still cached under "half_scenic_A" for
                    // later.
                    if (TextUtils.equals(destination, currentDestination)) {
                        showHalfScenicTickets(products);
                    }
                    CommonVo commonVo = new CommonVo();
                    commonVo.setAty("vip_activity");
                    commonVo.setData(content);
                    commonVo.setData_type("half_scenic_" + destination);
                    commonDao.save(commonVo);
                }
            }
        });

    }

    /**
     * The adapter and the click listener get the same list instance, so a grid position indexes
     * straight into the products shown. The string "2" passed to the adapter is what sets this
     * grid apart from the free grid, which passes "1".
     */
    private void showHalfScenicTickets(List<ProductsResult> products) {
        ProductGridAdapter freeTicketAdapter = new ProductGridAdapter(this, products, options, "2");
        halfTicketGrid.setAdapter(freeTicketAdapter);
        halfTicketGrid.setOnItemClickListener(new ProductItemClickListener(products));
    }

    /**
     * This mirrors loadHalfScenicTickets with its own cache key prefix and its own request
     * filters. The grid is cleared first, then the cache is shown, then a guarded network refresh
     * follows.
     */
    private void loadFreeScenicTickets(final String destination) {
        showFreeScenicTickets(new ArrayList<ProductsResult>());

        final Map<String, Object> criteria = new HashMap<String, Object>();
        criteria.put("aty", "vip_activity");
        criteria.put("data_type", "free_scenic_" + destination);

        List<CommonVo> commonVos = commonDao.findByColumns(criteria);
        if (commonVos != null && !commonVos.isEmpty()) {
            String data = commonVos.get(0).getData();
            if (data != null) {
                RestResult<SearchResultVo> result = JsonHelper.fromJsonType(data, new TypeToken<RestResult<SearchResultVo>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    SearchResultVo searchResultVo = result.getData();
                    List<ProductsResult> products = searchResultVo.getProducts();
                    showFreeScenicTickets(products);
                }
            }
        }

        Request_Params params = new Request_Params(true);
        params.put("page_no", 1);
        params.put("page_size", 4);
        if (!StringUtils.isEmpty(destination)) {
            params.put("destination", destination);
        }
        // Unlike the half-price request, this filters on a single occasion_id of "1" plus
        // base_type "ticket" rather than occasion_ids.
        params.put("occasion_id", String.valueOf(1));
        // 门票
        params.put("base_type", "ticket");

        String sessid = ApplicationWeekend.getSessionId(context);
        if (!TextUtils.isEmpty(sessid)) {
            params.put("zenmemex_sessid", sessid);
        }
        params.put("partner_id", channel);

        ApiClient.post(context, AppConfig.productSearchUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                commonDao.deleteByColumns(criteria);
                RestResult<SearchResultVo> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<SearchResultVo>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    SearchResultVo searchResultVo = result.getData();
                    List<ProductsResult> products = searchResultVo.getProducts();
                    // The same stale-response check as in the half-price loader. It compares the
                    // captured destination with the latest selection before touching the grid,
                    // while caching goes ahead regardless.
                    if (TextUtils.equals(destination, currentDestination)) {
                        showFreeScenicTickets(products);
                    }
                    CommonVo commonVo = new CommonVo();
                    commonVo.setAty("vip_activity");
                    commonVo.setData(content);
                    commonVo.setData_type("free_scenic_" + destination);
                    commonDao.save(commonVo);
                }
            }
        });
    }

    /**
     * This binds the free grid with adapter flag "1", and each rebind replaces the grid's click
     * listener with one holding the new list.
     */
    private void showFreeScenicTickets(List<ProductsResult> products) {
        ProductGridAdapter halfTicketAdapter = new ProductGridAdapter(this, products, options, "1");
        freeTicketGrid.setAdapter(halfTicketAdapter);
        freeTicketGrid.setOnItemClickListener(new ProductItemClickListener(products));
    }

    private void initViews() {
        cityRadioGroup = (RadioGroup) findViewById(R.id.rg_city);
        freeTicketGrid = (GridView) findViewById(R.id.gv_free_ticket);
        halfTicketGrid = (GridView) findViewById(R.id.gv_half_ticket);
        freeTicketMoreButton = (ImageView) findViewById(R.id.iv_free_ticket_more);

        // Only channel 106 gets the first banner image. Every other value, including the -1
        // default, shows the other one.
        if (channel == 106) {
            freeTicketMoreButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_vip_part1banner1));
        } else {
            freeTicketMoreButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_vip_part1banner3));
        }
        freeTicketMoreButton.setOnClickListener(this);
        halfTicketMoreButton = (ImageView) findViewById(R.id.iv_half_ticket_more);
        halfTicketMoreButton.setOnClickListener(this);
        freeTicketGrid.setFocusable(false);
        halfTicketGrid.setFocusable(false);

        // Each partner entry is wired to onClick here, but the switch below makes at most one of
        // them visible. Channel 100 hides the whole ll_part3 section instead, and the visibility
        // of the others comes from the layout.
        LinearLayout ll_part3 = (LinearLayout) findViewById(R.id.ll_part3);
        LinearLayout llChinaTelecom = (LinearLayout) findViewById(R.id.activity_join_vip_ll_chinatelecom);
        LinearLayout llPicc = (LinearLayout) findViewById(R.id.activity_join_vip_ll_picc);
        LinearLayout llGuangfa = (LinearLayout) findViewById(R.id.activity_join_vip_ll_guangfa);
        LinearLayout llChinaMobile = (LinearLayout) findViewById(R.id.activity_join_vip_ll_chinamobile);
        LinearLayout llGuangxi = (LinearLayout) findViewById(R.id.activity_join_vip_ll_guangxi);
        LinearLayout ll_yl = (LinearLayout) findViewById(R.id.activity_join_vip_ll_yl);

        llChinaTelecom.setOnClickListener(this);
        llPicc.setOnClickListener(this);
        llGuangfa.setOnClickListener(this);
        llChinaMobile.setOnClickListener(this);
        llGuangxi.setOnClickListener(this);
        ll_yl.setOnClickListener(this);

        String title = "";
        switch (channel) {
            case 10:
                title = "翼之旅";
                llChinaTelecom.setVisibility(View.VISIBLE);
                break;
            case 14:
                title = "人保优游通";
                llPicc.setVisibility(View.VISIBLE);
                break;
            case 16:
                title = "广发优游通";
                llGuangfa.setVisibility(View.VISIBLE);
                break;
            case 18:
                title = "联通沃优游";
                llChinaMobile.setVisibility(View.VISIBLE);
                break;
            case 100:
                title = "优游通";
                ll_part3.setVisibility(View.GONE);
                break;
            case 106:
                title = "银联优游通";
                ll_yl.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        setTitle(title);

        // The description row opens VipDescV6Activity with the channel. Its handler is wired here
        // so it works for every channel.
        findViewById(R.id.ll_vip_desc).setOnClickListener(this);

        // An anonymous subclass sends advert taps to CommonUtils.openUrl, together with the URL
        // mappings loaded in onCreate.
        NetworkImageIndicatorView adView = new NetworkImageIndicatorView(this) {
            @Override
            public void onAdvertClick(AdvertResult ad) {
                String clickUrl = ad.getClick_url();
                CommonUtils.openUrl(VipYytActivity.this, clickUrl, urlMappings);
            }
        };
        // Only the second element of the computed size is used. It becomes the height of both the
        // advert view and its container, while the width stays match-parent.
        int[] computedSize = CommonUtils.computeScaledSize(CommonUtils.screenWidth, CommonUtils.screenWidth, 720, 258);
        adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, computedSize[1]));
        LinearLayout llCarousel = (LinearLayout) findViewById(R.id.ll_carousel);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llCarousel.getLayoutParams();
        lp.height = computedSize[1];
        llCarousel.setLayoutParams(lp);
        // The container is emptied before the advert view is added, so the carousel is its only
        // child.
        llCarousel.removeAllViews();
        llCarousel.addView(adView);
        adView.setImageLoader(ImageLoader.getInstance(), options);
        // The helper wraps the advert view with autoplay on and both delays set to 3000. It is
        // started by showAdverts and again by onResume.
        carousel = new AutoPlayHelper(adView);
        carousel.setAutoPlay(true);
        carousel.setDelays(3000L, 3000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This guard keeps onResume from calling start on an unset helper.
        if (carousel != null) {
            carousel.start();
        }
    }

    /**
     * The cities use the same cache-then-network pattern under the data_type "vip_city". Each call
     * to showCities rebuilds the buttons and reloads the tickets, so a cache hit followed by a
     * reply loads the tickets twice.
     */
    private void loadCities() {
        final Map<String, Object> criteria = new HashMap<String, Object>();
        criteria.put("aty", "vip_activity");
        criteria.put("data_type", "vip_city");
        List<CommonVo> commonVos = commonDao.findByColumns(criteria);
        if (commonVos != null && commonVos.size() > 0) {
            String json = commonVos.get(0).getData();
            if (json != null) {
                RestResult<List<ContentVo>> result = JsonHelper.fromJsonType(json, new TypeToken<RestResult<List<ContentVo>>>() {
                }.getType());
                // A cached row that fails to parse, or that holds a failure envelope, still calls
                // showCities(null). That clears the buttons and loads tickets with no destination.
                if (result == null) {
                    showCities(null);
                } else if (result.isSucceed()) {
                    List<ContentVo> data = result.getData();
                    showCities(data);
                } else {
                    showCities(null);
                }
            }
        }

        Request_Params params = new Request_Params(true);
        params.put("column_id", "5900000");
        params.put("page_no", 1);
        // Asks for up to 10000 entries of column "5900000" on one page, so in practice all cities
        // come in a single request.
        params.put("page_size", 10000);
        ApiClient.post(context, AppConfig.contentListUrl, params, new JsonResponseHandler((Activity) context, false) {
            @Override
            public void onSuccess(int statusCode, String content) {
                // The old row is removed before the base handler runs. A body that fails to parse
                // returns before the save, so the cache is left empty. A parsed failure envelope
                // is still saved, unlike in the advert and ticket loaders.
                commonDao.deleteByColumns(criteria);
                super.onSuccess(statusCode, content);
                RestResult<List<ContentVo>> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<List<ContentVo>>>() {
                }.getType());
                if (result == null) {
                    showCities(null);
                    return;
                }
                if (result.isSucceed()) {
                    List<ContentVo> data = result.getData();
                    showCities(data);
                } else {
                    showCities(null);
                }
                CommonVo commonVo = new CommonVo();
                commonVo.setAty("vip_activity");
                commonVo.setData(content);
                commonVo.setData_type("vip_city");
                commonDao.save(commonVo);
            }
        });
    }

    /**
     * Buttons are rebuilt from scratch on each call. With no data, the tickets load without a
     * destination. Otherwise the first button is checked, which fires its listener and loads that
     * city's tickets.
     */
    private void showCities(List<ContentVo> data) {
        cityRadioGroup.removeAllViews();
        if (data == null || data.size() == 0) {
            loadScenicTickets(null);
        } else {
            // One layout-params object is shared by every button after the first. That gives each
            // of them a left margin of 16 dp converted to pixels, while the first keeps its
            // default params and sits flush.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = CommonUtils.dpToPx(this, 16.0F);
            for (int i = 0, len = data.size(); i < len; i++) {
                ContentVo contentVo = data.get(i);
                RadioButton radioButton = new RadioButton(this);
                // The button is added before it is checked. This lets the group give it an id,
                // which cityRadioGroup.check needs.
                cityRadioGroup.addView(radioButton);
                radioButton.setTag(contentVo);
                // A drawable with no bitmap hides the radio indicator, so each city shows only its
                // background and text.
                radioButton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
                radioButton.setBackgroundResource(R.drawable.bg_bg_city_in_vip);
                radioButton.setTextSize(16f);//城市按钮文字大小
                radioButton.setText(contentVo.getTitle() == null ? "" : contentVo.getTitle());
                // The listener is set before the first button is checked, so the programmatic
                // check also triggers loadScenicTickets. Unchecking is ignored, so each switch of
                // city loads once.
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ContentVo city = (ContentVo) buttonView.getTag();
                            loadScenicTickets(city.getTitle());
                        }
                    }
                });
                radioButton.setTextColor(getResources().getColorStateList(R.color.text_color_city_in_vip));
                if (i > 0) {
                    radioButton.setLayoutParams(params);
                } else {
                    cityRadioGroup.check(radioButton.getId());
                }
            }
        }
    }

    /**
     * The two "more" buttons open VipMoreProductActivity with a product type and the channel as
     * partner_id. The partner entries open their own activities with no extras.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_free_ticket_more:
                intent = new Intent();
                intent.setClass(this, VipMoreProductActivity.class);
                intent.putExtra("vip_product_type", "free_ticket");
                intent.putExtra("partner_id", channel);
                startActivity(intent);
                break;
            case R.id.iv_half_ticket_more:
                intent = new Intent();
                intent.setClass(this, VipMoreProductActivity.class);
                intent.putExtra("vip_product_type", "half_ticket");
                intent.putExtra("partner_id", channel);
                startActivity(intent);
                break;
            case R.id.ll_vip_desc:
                intent = new Intent();
                intent.setClass(this, VipDescV6Activity.class);
                intent.putExtra("channel", channel);
                startActivity(intent);
                break;
            case R.id.activity_join_vip_ll_chinatelecom:
                //中国电信
                intent = new Intent();
                intent.setClass(this, VipDianxinActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_join_vip_ll_picc:
                //人保
                intent = new Intent();
                intent.setClass(this, VipRenbaoActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_join_vip_ll_guangxi:
                //广西
                intent = new Intent();
                intent.setClass(this, VipGuangxiActivity.class);
                startActivity(intent);
                break;
            // A toast is shown first. A one-second delayed message then opens WebViewActivity on
            // bankHotlineUrl, and the handler returns false once it has started the activity.
            case R.id.activity_join_vip_ll_guangfa:
                ToastUtils.showToast(this, "即将离开优游");
                Handler mHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        Intent intent = new Intent();
                        intent.setClass(VipYytActivity.this, WebViewActivity.class);
                        intent.putExtra("url", AppConfig.bankHotlineUrl);
                        startActivity(intent);
                        return false;
                    }
                });
                mHandler.sendEmptyMessageDelayed(0, 1000L);
                break;
            case R.id.activity_join_vip_ll_chinamobile:
                //中国移动
                intent = new Intent();
                intent.setClass(this, VipYidongActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_join_vip_ll_yl:
                intent = new Intent();
                intent.setClass(this, VipUnionpayActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Keeps the list that was bound with its grid, so a tap opens the product at the same
     * position, using the page's channel as the partner.
     */
    class ProductItemClickListener implements AdapterView.OnItemClickListener {
        private List<ProductsResult> productList;

        public ProductItemClickListener(List<ProductsResult> productList) {
            this.productList = productList;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null element is skipped. The position comes from the adapter that was built from
            // this same list.
            ProductsResult productResult = productList.get(position);
            if (productResult != null) {
                CommonUtils.openProductDetailWithPartner(VipYytActivity.this, productResult, channel);
            }
        }
    }

}
