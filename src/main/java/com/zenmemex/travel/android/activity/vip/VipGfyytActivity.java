/*
 * Builds the VIP benefits screen: an advert carousel, a row of city buttons, two four-item ticket
 * grids for the chosen city (searched with occasion_id "1" and "21,22"), and entries that open
 * partner membership screens. onCreate binds views in exitApp first, because every loader writes
 * into those views or into carouselController. Each loader reads a cached raw JSON row from
 * CommonDao, keyed by aty "vip_activity" and a data_type, and renders it at once. It then posts
 * the request and, in the response handler, replaces that row and renders again. City selection
 * drives ticket loading: checking a city button calls loadTickets, and currentDestination keeps
 * late responses for an older city off the grids.
 */
package com.zenmemex.travel.android.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.brand.AppBrandHelper;
import com.zenmemex.travel.android.activity.ChanelActivity;
import com.zenmemex.travel.android.activity.VipDescV6Activity;
import com.zenmemex.travel.android.activity.VipDianxinActivity;
import com.zenmemex.travel.android.activity.VipGuangfaActivity;
import com.zenmemex.travel.android.activity.VipGuangxiActivity;
import com.zenmemex.travel.android.activity.VipMoreProductActivity;
import com.zenmemex.travel.android.activity.VipRenbaoActivity;
import com.zenmemex.travel.android.activity.VipYidongActivity;
import com.zenmemex.travel.android.adapter.ProductGridAdapter;
import com.zenmemex.travel.android.common.mygallery.AutoPlayHelper;
import com.zenmemex.travel.android.common.LineView;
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
import com.zenmemex.travel.android.vo.AdvertResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.SearchResultVo;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipGfyytActivity extends ChanelActivity implements
		View.OnClickListener {
    private RadioGroup cityGroup;
    private GridView freeTicketGrid, halfTicketGrid;
    private ImageView freeTicketMore, halfTicketMore;
    /**
     * Created in exitApp; showCarousel and onResume call start on it, so it must exist before
     * loadCarousel runs.
     */
    private AutoPlayHelper carouselController;
    /**
     * Cache of raw server responses, one row per aty and data_type pair; it is queried on the main
     * flow before each network request.
     */
    private CommonDao dbHelper;
    
    /**
     * Loaded once in onCreate and passed to the carousel indicator and to openUrl, which receives
     * it when an advert is tapped.
     */
    private List<UrlMappingVo> urlMappings;
    /**
     * City whose tickets the grids should show. loadTickets sets it, and the ticket response
     * handlers compare against it. It is null when no city list is available.
     */
    private String currentDestination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_gfyyt);
        urlMappings = new UrlMappingDao(this).findAll();
	// Binds the views and builds the carousel; it has to run before loadVipCities and
	// loadCarousel, which fill the city group, grids and carousel it sets up.
	exitApp();     
	// Must be built before the two loaders below, because both query the cache synchronously.
	dbHelper = new CommonDao(context);
        // Cities come first, because checking the first city button starts the ticket loads.
        loadVipCities();
        loadCarousel("vip_top_carousel_rf");
    }

    // shows the cached adverts first, then refreshes them from the server
    private void loadCarousel(final String dataType) {
        // Kept final so the response handler can reuse the same key to delete the stale cached
        // row.
        final Map<String, Object> query = new HashMap<String, Object>();
        query.put("aty", "vip_activity");
        query.put("data_type", dataType);
        List<CommonVo> dbVos = dbHelper.findByColumns(query);
        // Only the first matching row is used, even if more were saved under the same key.
        if (dbVos != null && dbVos.size() > 0) {
            CommonVo dbVo = dbVos.get(0);
            String content = dbVo.getData();
            if (content != null) {
                Type resultType = new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
                }.getType();
                RestResult<Map<String, List<AdvertResult>>> result = (RestResult<Map<String, List<AdvertResult>>>) JsonHelper
                        .fromJsonType(content, resultType);
                if (result != null && result.isSucceed()) {
                    Map<String, List<AdvertResult>> map = result.getData();
                    List<AdvertResult> adverts = null;
                    if (map != null) {
                        // The data map is keyed by carousel code, and the same code is sent below
                        // as ccodes, so map.get(dataType) picks this carousel's list; a null map
                        // shows nothing and leaves the carousel unstarted.
                        adverts = map.get(dataType);
                        showCarousel(adverts);
                    }
                }
            }
        }
        Request_Params params = new Request_Params(false);
        String city = (String) PreferenceUtils.getPreference(this, "city_name");
        // The city filter is sent only when a city_name preference is stored; otherwise the
        // request carries only ccodes.
        if (!StringUtils.isEmpty(city)) {
            params.put("city", city);
        }
        params.put("ccodes", dataType);
        ApiClient.post(this, AppConfig.advertsListUrl,
                params, new JsonResponseHandler(this, true) {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        dbHelper.deleteByColumns(query);
                        Type resultType = new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {}.getType();
                        RestResult<Map<String, List<AdvertResult>>> result = JsonHelper.fromJsonType(content, resultType);
                        if (result != null && result.isSucceed()) {
                            Map<String, List<AdvertResult>> map = result.getData();
                            List<AdvertResult> adverts = null;
                            if (map != null) {
                                adverts = map.get(dataType);
                                showCarousel(adverts);
                            }
                            // The whole raw response is stored, not just the advert list, so the
                            // cached path above can parse it with the same RestResult type.
                            CommonVo dbVo = new CommonVo();
                            dbVo.setAty("vip_activity");
                            dbVo.setData(content);
                            dbVo.setData_type(dataType);
                            dbHelper.save(dbVo);
                        }
                    };
                });
    }

    private void showCarousel(List<AdvertResult> adverts) {
        // A null or empty list clears the indicator with nulls. start is called either way, and
        // onResume calls it again.
        if (adverts != null && adverts.size() != 0) {
            ((NetworkImageIndicatorView)carouselController.getIndicator()).setAdverts(adverts, urlMappings);
        } else {
            ((NetworkImageIndicatorView)carouselController.getIndicator()).setAdverts(null, null);
        }
        carouselController.start();
    }

    private void loadTickets(String destination) {
        // Set before the requests go out, so each response compares its own destination with the
        // newest choice. Example: the user picks A and then B, and A's reply arrives last; "A"
        // differs from "B", so that reply is cached under free_scenic_A or half_scenic_A but the
        // grids keep B's products.
        currentDestination = destination;
        loadFreeScenic(destination);
        loadHalfScenic(destination);
    }
    private void loadHalfScenic(final String destination) {
        // The grid is emptied first so the previous city's products do not stay visible while this
        // city loads. The cached data below is shown without the currentDestination check because
        // it is read synchronously.
        showHalfTickets(new ArrayList<ProductsResult>());
        final Map<String, Object> query = new HashMap<String, Object>();
        query.put("aty", "vip_activity");
        // The cache key includes the destination; with a null destination, string concatenation
        // gives the key "half_scenic_null".
        query.put("data_type", "half_scenic_" + destination);
        List<CommonVo> dbVos = dbHelper.findByColumns(query);
        if (dbVos != null && !dbVos.isEmpty()) {
            CommonVo dbVo = dbVos.get(0);
            String content = dbVo.getData();
            if (content != null) {
                Type resultType = new TypeToken<RestResult<SearchResultVo>>() {
                }.getType();
                RestResult<SearchResultVo> result = (RestResult<SearchResultVo>) JsonHelper
                        .fromJsonType(content, resultType);
                if (result != null && result.isSucceed()) {
                    SearchResultVo searchResultVo = result.getData();
                    showHalfTickets(searchResultVo.getProducts());
                }
            }
        }
        Request_Params params = new Request_Params(true);
        params.put("page_no", 1);
        // Only the first four products are fetched; the more icon opens the full list in
        // VipMoreProductActivity.
        params.put("page_size", 4);
        if (!StringUtils.isEmpty(destination)) {
            params.put("destination", destination);
        }
        // Both occasion ids go in one comma-separated string, "21,22", while the free grid sends
        // "1".
        params.put("occasion_id", String.valueOf(21) + "," + String.valueOf(22));
        params.put("base_type", "ticket");
        // The session id is sent only when one exists, so the search also works without a session.
        String sid = ApplicationWeekend.getSessionId(context);
        if (!TextUtils.isEmpty(sid)) {
            params.put("zenmemex_sessid", sid);
        }
        ApiClient.post(context, AppConfig.productSearchUrl, params,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        dbHelper.deleteByColumns(query);
                        Type resultType = new TypeToken<RestResult<SearchResultVo>>() {
                        }.getType();
                        RestResult<SearchResultVo> result = JsonHelper.fromJsonType(content, resultType);
                        if (result != null && result.isSucceed()) {
                            SearchResultVo searchResultVo = result.getData();
                            List<ProductsResult> tmp = searchResultVo.getProducts();
                            // TextUtils.equals treats two nulls as equal, so with no city list the
                            // tickets loaded for a null destination are still shown.
                            if (TextUtils.equals(destination, currentDestination)) {
                                showHalfTickets(tmp);
                            }
                            CommonVo dbVo = new CommonVo();
                            dbVo.setAty("vip_activity");
                            dbVo.setData(content);
                            dbVo.setData_type("half_scenic_" + destination);
                            dbHelper.save(dbVo);
                        }
                    }
                });
    }

    private void showHalfTickets(List<ProductsResult> products) {
        // Each call builds a new adapter and a new click listener on the same list, so a tapped
        // position always indexes the list currently shown.
        ProductGridAdapter adapter = new ProductGridAdapter(this, products, options, "2");
        halfTicketGrid.setAdapter(adapter);
        halfTicketGrid
                .setOnItemClickListener(new ProductClickListener(products));
    }
    private void loadFreeScenic(final String destination) {
        // Mirrors loadHalfScenic, differing only in occasion_id "1", the free_scenic_ cache prefix
        // and the grid it fills.
        showFreeTickets(new ArrayList<ProductsResult>());
        final Map<String, Object> query = new HashMap<String, Object>();
        query.put("aty", "vip_activity");
        query.put("data_type", "free_scenic_" + destination);
        List<CommonVo> dbVos = dbHelper.findByColumns(query);
        if (dbVos != null && !dbVos.isEmpty()) {
            CommonVo dbVo = dbVos.get(0);
            String content = dbVo.getData();
            if (content != null) {
                Type resultType = new TypeToken<RestResult<SearchResultVo>>() {
                }.getType();
                RestResult<SearchResultVo> result = JsonHelper.fromJsonType(content, resultType);
                if (result != null && result.isSucceed()) {
                    SearchResultVo searchResultVo = result.getData();
                    showFreeTickets(searchResultVo.getProducts());
                }
            }
        }
        Request_Params params = new Request_Params(true);
        params.put("page_no", 1);
        params.put("page_size", 4);
        if (!StringUtils.isEmpty(destination)) {
            params.put("destination", destination);
        }
        params.put("occasion_id", String.valueOf(1));
        params.put("base_type", "ticket");
        String sid = ApplicationWeekend.getSessionId(context);
        if (!TextUtils.isEmpty(sid)) {
            params.put("zenmemex_sessid", sid);
        }
        ApiClient.post(context, AppConfig.productSearchUrl, params,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        dbHelper.deleteByColumns(query);
                        Type resultType = new TypeToken<RestResult<SearchResultVo>>() {
                        }.getType();
                        RestResult<SearchResultVo> result = (RestResult<SearchResultVo>) JsonHelper
                                .fromJsonType(content, resultType);
                        if (result != null && result.isSucceed()) {
                            SearchResultVo searchResultVo = result.getData();
                            List<ProductsResult> tmp = searchResultVo
                                    .getProducts();
                            if (TextUtils.equals(destination, currentDestination)) {
                                showFreeTickets(tmp);
                            }
                            CommonVo dbVo = new CommonVo();
                            dbVo.setAty("vip_activity");
                            dbVo.setData(content);
                            dbVo.setData_type("free_scenic_" + destination);
                            dbHelper.save(dbVo);
                        }
                    }
                });
    }
    private void showFreeTickets(List<ProductsResult> products) {
        ProductGridAdapter adapter = new ProductGridAdapter(this, products, options, "1");
        freeTicketGrid.setAdapter(adapter);
        freeTicketGrid
                .setOnItemClickListener(new ProductClickListener(products));
    }

    /**
     * Keeps the list that was displayed when the listener was set; position indexes it directly,
     * and null entries are ignored.
     */
    class ProductClickListener implements AdapterView.OnItemClickListener {
        private List<ProductsResult> products;

        public ProductClickListener(List<ProductsResult> products) {
            this.products = products;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            ProductsResult p = products.get(position);
            if (p != null) {
                CommonUtils.openProductDetail(VipGfyytActivity.this, p);
            }
        }

    }

    private void exitApp() {
	    setTitle("会员权益");
        setLeftButton(false);
        // Everything bound here is used by the loaders and by onClick, which is why exitApp runs
        // before any loading in onCreate.
        cityGroup = (RadioGroup) findViewById(R.id.rg_city);
        freeTicketGrid = (GridView)findViewById(R.id.gv_free_ticket);
        halfTicketGrid = (GridView)findViewById(R.id.gv_half_ticket);
        freeTicketMore = (ImageView) findViewById(R.id.iv_free_ticket_more);
        freeTicketMore.setOnClickListener(this);
        halfTicketMore = (ImageView) findViewById(R.id.iv_half_ticket_more);
        halfTicketMore.setOnClickListener(this);
        freeTicketGrid.setFocusable(false);
        halfTicketGrid.setFocusable(false);
        
        
		LinearLayout chinatelecom = (LinearLayout)findViewById(R.id.activity_join_vip_ll_chinatelecom);
		LinearLayout cpic = (LinearLayout)findViewById(R.id.activity_join_vip_ll_picc);
		LinearLayout gdb = (LinearLayout)findViewById(R.id.activity_join_vip_ll_guangfa);
		LinearLayout chinamobile = (LinearLayout)findViewById(R.id.activity_join_vip_ll_chinamobile);
		LinearLayout ght = (LinearLayout)findViewById(R.id.activity_join_vip_ll_guangxi);
		
		chinatelecom.setOnClickListener(this);
		cpic.setOnClickListener(this);
		gdb.setOnClickListener(this);
		chinamobile.setOnClickListener(this);
		ght.setOnClickListener(this);
		// Visibility of the five partner entries is decided by AppBrandHelper; their click
		// listeners are attached either way.
		AppBrandHelper.setBrandVisibility(chinatelecom, cpic, gdb, chinamobile, ght);
	    findViewById(R.id.ll_vip_desc).setOnClickListener(this);
	    
	    LineView v = (LineView)findViewById(R.id.v_line_fangshi);
		v.configure(4, 4, 0xFFFFFFFF);    
		
        // The click handler reads the advert's click_url and opens it through CommonUtils.openUrl
        // with the shared url mappings.
        NetworkImageIndicatorView indicatorView = new NetworkImageIndicatorView(this) {
            
            @Override
            public void onAdvertClick(AdvertResult advert) {
                String url = advert.getClick_url();
                CommonUtils.openUrl(VipGfyytActivity.this, url, urlMappings);
            }
        };
        // carousel height keeps the 720x258 banner ratio at screen width
        int h[] = CommonUtils.computeScaledSize(
                CommonUtils.screenWidth,
                CommonUtils.screenWidth, 720, 258);
        // h[1], the height for screen width, is used for both the indicator and its container so
        // the two always match.
        indicatorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h[1]));
        LinearLayout l = (LinearLayout) findViewById(R.id.ll_carousel);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) l.getLayoutParams();
        lp.height = h[1];
        l.setLayoutParams(lp);
        // Clears whatever ll_carousel holds so the indicator is its only child.
        l.removeAllViews();
        l.addView(indicatorView);
        indicatorView.setImageLoader(ImageLoader.getInstance(), options);
        carouselController = new AutoPlayHelper(indicatorView);
        carouselController.setAutoPlay(true);
        AutoPlayHelper cc = carouselController;
        long duration = 3000;
        // Both delays get the same value, 3000; autoplay is on, but it only begins when start is
        // called.
        cc.setDelays(duration, duration);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Restarts autoplay each time the screen returns to the foreground.
        if (carouselController != null) {
            carouselController.start();
        }
    }

    private void loadVipCities() {
        // The city list shares the cache table with the carousel and ticket grids under data_type
        // "vip_city".
        final Map<String, Object> query = new HashMap<String, Object>();
        query.put("aty", "vip_activity");
        query.put("data_type", "vip_city");
        List<CommonVo> dbVos = dbHelper.findByColumns(query);
        if (dbVos != null && dbVos.size() > 0) {
            CommonVo dbVo = dbVos.get(0);
            String content = dbVo.getData();
            if (content != null) {
                Type resultType = new TypeToken<RestResult<List<ContentVo>>>() {
                }.getType();
                RestResult<List<ContentVo>> result = (RestResult<List<ContentVo>>) JsonHelper
                        .fromJsonType(content, resultType);
                // A missing or unsuccessful result still calls showCities(null), which loads
                // tickets with no destination. Because showCities runs for both the cached and the
                // fresh data, tickets can be loaded twice on one visit.
                if (result == null) {
                    showCities(null);
                } else {
                    if (result.isSucceed()) {
                        List<ContentVo> contents = result.getData();
                        showCities(contents);
                    } else {
                        showCities(null);
                    }
                }
            }
        }
        Request_Params params = new Request_Params(true);
        params.put("column_id", "5900000");
        params.put("page_no", 1);
        // Page 1 with a page size of 10000 asks for the whole column in one call.
        params.put("page_size", 10000);
        ApiClient.post(context, AppConfig.contentListUrl,
                params,
                new JsonResponseHandler((Activity)context, false) {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // The old row is deleted before parsing. A new row is saved whenever the
                        // response parses, even when it did not succeed, so a later cached read
                        // can show the empty state.
                        dbHelper.deleteByColumns(query);
                        super.onSuccess(statusCode, content);
                        Type resultType = new TypeToken<RestResult<List<ContentVo>>>() {}.getType();
                        RestResult<List<ContentVo>> result = JsonHelper.fromJsonType(content,
                                        resultType);
                        if (result == null) {
                            showCities(null);
                        } else {
                            if (result.isSucceed()) {
                                List<ContentVo> contents = result.getData();
                                showCities(contents);
                            } else {
                                showCities(null);
                            }
                            CommonVo dbVo = new CommonVo();
                            dbVo.setAty("vip_activity");
                            dbVo.setData(content);
                            dbVo.setData_type("vip_city");
                            dbHelper.save(dbVo);
                        }
                    }
                });
    }

    private void showCities(List<ContentVo> cities) {
        // The group is rebuilt from scratch on every call, so the cached list and the fresh list
        // never stack.
        cityGroup.removeAllViews();
        if (cities != null && cities.size() != 0) {
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = CommonUtils.dpToPx(this, 16);
            int size = cities.size();
            for (int i = 0; i < size; i++) {
                final ContentVo city = cities.get(i);
                RadioButton cityRb = new RadioButton(this);
                // The button is added to the group first so that it gets a view id, which the
                // check call below needs.
                cityGroup.addView(cityRb);
                cityRb.setTag(city);
                // A drawable with a null bitmap replaces the radio circle, leaving only the
                // background and the text.
                cityRb.setButtonDrawable(new BitmapDrawable((Bitmap)null));
                cityRb.setBackgroundResource(R.drawable.bg_bg_city_in_vip);
                cityRb.setTextSize(16);
                String cityName = city.getTitle();
                cityRb.setText((cityName == null) ? "" : cityName);
                // The city comes from the button's tag, and only a transition to checked loads
                // tickets, so unchecking the previous city does nothing.
                cityRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ContentVo city = (ContentVo) buttonView.getTag();
                            loadTickets(city.getTitle());
                        }
                    }
                });
                cityRb.setTextColor(getResources().getColorStateList(
                        R.color.text_color_city_in_vip));
                // Only the first button keeps default params with no left margin, and the rest
                // share one 16 dp margin. Checking the first button fires the listener set just
                // above, which loads that city's tickets.
                if (i > 0) {
                    cityRb.setLayoutParams(params);
                } else {
                    cityGroup.check(cityRb.getId());
                }
            }
        } else {
            // no cities: load tickets without a destination
            loadTickets(null);
        }
    }


	@Override
	public void onClick(View view) {
		// One handler serves every tappable view and routes by view id: the two more icons, the
		// description panel and the five partner entries.
		switch (view.getId()) {
		case R.id.iv_free_ticket_more:
            Intent intent = new Intent();
            intent.setClass(this, VipMoreProductActivity.class);
            // The extra tells VipMoreProductActivity which list to show: "free_ticket" here and
            // "half_ticket" for the other icon.
            intent.putExtra("vip_product_type", "free_ticket");
            startActivity(intent);
		    break;
		case R.id.iv_half_ticket_more:
            Intent intent1 = new Intent();
            intent1.setClass(this, VipMoreProductActivity.class);
            intent1.putExtra("vip_product_type", "half_ticket");
            startActivity(intent1);
		    break;
		case R.id.ll_vip_desc:
	        Intent intent2 = new Intent();
	        intent2.setClass(this, VipDescV6Activity.class);
	        startActivity(intent2);
	        break;
	
	case R.id.activity_join_vip_ll_chinatelecom:
		Intent intentc1 = new Intent();
		intentc1.setClass(this, VipDianxinActivity.class);
		startActivity(intentc1);
		break;	
		
	case R.id.activity_join_vip_ll_picc:
		Intent intentc6 = new Intent();
		intentc6.setClass(this, VipRenbaoActivity.class);
		startActivity(intentc6);
		break;	
		
	case R.id.activity_join_vip_ll_guangfa:	
		Intent intentc3 = new Intent();
		intentc3.setClass(this, VipGuangfaActivity.class);
		startActivity(intentc3);
		break;
		
	case R.id.activity_join_vip_ll_chinamobile:
		Intent intentc4 = new Intent();
		intentc4.setClass(this, VipYidongActivity.class);
		startActivity(intentc4);
		break;
	
	case R.id.activity_join_vip_ll_guangxi:
		Intent intentc5 = new Intent();
		intentc5.setClass(this, VipGuangxiActivity.class);
		startActivity(intentc5);
		break;
        }
	}
}
