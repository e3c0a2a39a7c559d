/*
 * Shows one product's detail page: banner, name, a SKU list priced for a chosen day, purchase
 * notes, warm prompts, highlight points and a day-by-day itinerary built from the first SKU's
 * first itinerary. onResume starts ProductDetailLoadTask once; it reads the intent extras and
 * cache key in the background, then on the UI thread calls initViews followed by
 * loadProductDetail. loadProductDetail may render a cached JSON copy first, then fetches the
 * product, rewrites the cache and calls renderProduct. renderProduct fills the shared skuList and
 * date buttons and calls loadSkuPrices, which merges per-day prices and salable flags into that
 * same list. Picking a day, from the radio buttons or from OnlySelectDateActivity, fetches prices
 * again, and booking picks an order screen from the product's base_type.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ProductSkuAdapter;
import com.zenmemex.travel.android.adapter.TravelEditAdapter;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentListView;
import com.zenmemex.travel.android.common.ProductOrderBottomView;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.FreeActivityVo;
import com.zenmemex.travel.android.vo.TimerVo;
import com.zenmemex.travel.android.vo.TravelItinerary;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuSalable;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行程预览 产品详情
 */
public class PreferenceItineraryDetailActivity extends ShareDetailActivity implements OnClickListener {

    /**
     * Read from the "productId" extra in ProductDetailLoadTask, defaulting to 0; sent as the
     * request id and used as the cache row's data_id.
     */
    private long productId;
    private String subTitle;
    /**
     * Read from the "activity_id" extra, defaulting to 0; it is part of the cache key and is sent
     * with the request only when positive, and passed on to order screens only when non-zero.
     */
    private long activityId;
    /**
     * Defaults to -1 when the extra is absent, and -1 means the partner_id parameter is left out
     * of the product request.
     */
    private int partnerId;
    private String firstSalableDate;

    /**
     * Set before the load task starts so that later onResume calls don't load and build the views
     * a second time.
     */
    private boolean loaded;
    /**
     * When true, loadProductDetail neither reads nor writes the local cache, though a successful
     * response still deletes any matching cached row.
     */
    private boolean noCache;
    /**
     * True only while a cached product has been parsed for the current load; it decides whether
     * onStart renders early and whether a network failure sends the user to the no-network screen.
     */
    private boolean showingCache;

    /**
     * Holds the last product rendered, from cache or network; booking and sharing do nothing while
     * it is null.
     */
    private ProductGetResult productResult;
    private ScrollView sv;
    private ProductCommentListView cmlc;
    private LinearLayout llBannerAndPoi;
    private ProductOrderBottomView pobv;
    RoutePlanSearch routeSearch;

    //产品详情
    private ImageView iv_banner; //banner
    private MyListView lv_sku; //sku列表
    private TextView tv_product_name; //产品名称
    private FrameLayout fl_buyKnow;
    private FrameLayout fl_warmPrompt;
    private LinearLayout buyKnowInfoView;
    private LinearLayout warmPromptInfoView;
    private WebView buyKnowWebView;
    private WebView warmPromptWebView;
    /**
     * Same list instance is given to skuAdapter, so renderProduct and loadSkuPrices change it in
     * place and then notify the adapter.
     */
    private List<ProductSku> skuList;
    private ProductSkuAdapter skuAdapter;
    /**
     * Set by updateOrderBar to the SKU currently shown in the bottom order bar.
     */
    private ProductSku selectedSku;

    //亮点
    private LinearLayout ll_bright_point;   //全部亮点
    private TextView tv_point_intro;        //全部亮点内容
    private LinearLayout ll_all_point;     //全部亮点布局
    private ImageView iv_banner_1;
    private ImageView iv_banner_2;
    private ImageView iv_banner_3;
    private TextView tv_title_1;
    private TextView tv_title_2;
    private TextView tv_title_3;

    //行程规划
    private LinearLayout ll_travel_itinerary;   //行程规划
    private MyListView lv_travel_items;
    private TravelEditAdapter mAdapter;
    /**
     * Mixed list handed to the itinerary adapter: Travel day headers, TimerVo period labels,
     * FreeActivityVo empty slots and Item stops; renderTravelTimeline clears and rebuilds it.
     */
    List<Object> travelItems = new ArrayList<>();

    //购票
    private HorizontalScrollView hsv;
    private RadioGroup rg_date;
    private LinearLayout ll_choice;

    /**
     * Created in ProductDetailLoadTask, so it is null until that task has run; it stores the raw
     * product JSON keyed by the entries in params.
     */
    private CommonDao cacheDao;
    /**
     * Cache lookup key with "aty" = "product_detail_activity_" plus activityId and "data_id" =
     * productId; the saved row in loadProductDetail uses the same two values so lookups, deletes
     * and saves match.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * Only reads the two extras here; views are looked up later in initViews, which runs after the
     * background task finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_itinerary_detail);
        subTitle = getIntent().getStringExtra("subTitle");
        firstSalableDate = getIntent().getStringExtra("firstSalableDate");
    }

    /**
     * The load runs on the first resume only; the loaded flag is set before execute so a quick
     * second resume can't start another task.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!loaded) {
            loaded = true;
            new ProductDetailLoadTask().execute();
        }
    }

    /**
     * routeSearch is created in initViews and stays null if the activity is destroyed before the
     * load task finishes, hence the null check.
     */
    @Override
    protected void onDestroy() {
        if (routeSearch != null) {
            routeSearch.destroy();
        }
        super.onDestroy();
    }

    /**
     * Looks up every view and wires its listeners; it must run before loadProductDetail because
     * rendering writes into the fields set here.
     */
    private void initViews() {
        setTitle("产品详情");
        setRight1Button(true);
        setRight1Button(this);
        setRight1Button(getResources().getString(R.string.ico_share));
        /**
         * 基本信息
         */
        iv_banner = (ImageView) findViewById(R.id.iv_banner);
        // The banner's height is set from the second element returned for the screen width against
        // a 720 by 405 frame, the same size the banner image is requested at in renderProduct.
        int[] banner_d = CommonUtils.computeScaledSize(CommonUtils.screenWidth, CommonUtils.screenWidth, 720, 405);
        RelativeLayout.LayoutParams banner_params = (RelativeLayout.LayoutParams) iv_banner.getLayoutParams();
        banner_params.height = banner_d[1];
        iv_banner.setLayoutParams(banner_params);
        tv_product_name = (TextView) findViewById(R.id.tv_product_name);

        /**
         * 亮点
         */
        ll_bright_point = (LinearLayout) findViewById(R.id.ll_bright_point);
        tv_point_intro = (TextView) findViewById(R.id.tv_point_intro);
        ll_all_point = (LinearLayout) findViewById(R.id.ll_all_point);
        ll_all_point.setOnClickListener(this);
        iv_banner_1 = (ImageView) findViewById(R.id.iv_banner_1);
        iv_banner_2 = (ImageView) findViewById(R.id.iv_banner_2);
        iv_banner_3 = (ImageView) findViewById(R.id.iv_banner_3);
        tv_title_1 = (TextView) findViewById(R.id.tv_title_1);
        tv_title_2 = (TextView) findViewById(R.id.tv_title_2);
        tv_title_3 = (TextView) findViewById(R.id.tv_title_3);

        /**
         * 行程规划
         */
        ll_travel_itinerary = (LinearLayout) findViewById(R.id.ll_travel_itinerary);
        lv_travel_items = (MyListView) findViewById(R.id.lv_travel_items);
        // Only navigation is handled here; add, delete and replace callbacks are left empty on
        // this read-only preview page.
        mAdapter = new TravelEditAdapter(context, travelItems, new TravelEditAdapter.ItemActionListener() {
            @Override
            public void onAdd(int type) {

            }

            @Override
            public void onDelete(TravelItinerary.Item item) {

            }

            // Opens LocationActivity for the tapped stop; the extra aboveLat and aboveLng, when
            // present, are the previous stop's coordinates filled in by renderTravelTimeline.
            @Override
            public void onNavigate(TravelItinerary.Item item) {
                Intent itemIntent = new Intent(PreferenceItineraryDetailActivity.this.context, LocationActivity.class);
                itemIntent.putExtra("lat", item.getLatitude());
                itemIntent.putExtra("lng", item.getLongitude());
                itemIntent.putExtra("address", "");
                itemIntent.putExtra("title", "导航");
                itemIntent.putExtra("has_bottom", false);
                // The previous-stop coordinates are passed only when both are non-null and
                // non-empty, which leaves them out for the very first stop of the timeline.
                if (item.getAboveLng() != null && !"".equals(item.getAboveLng()) && item.getAboveLat() != null && !"".equals(item.getAboveLat())) {
                    itemIntent.putExtra("aboveLat", item.getAboveLat());
                    itemIntent.putExtra("aboveLng", item.getAboveLng());
                }
                PreferenceItineraryDetailActivity.this.startActivity(itemIntent);
            }

            @Override
            public void onReplace(int index) {

            }
        });
        lv_travel_items.setAdapter(mAdapter);
        // The list also holds headers, labels and empty slots; only real itinerary stops open the
        // scenic spot screen, and other rows ignore taps.
        lv_travel_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getAdapter().getItem(position);
                if (obj instanceof TravelItinerary.Item) {
                    TravelItinerary.Item item = (TravelItinerary.Item) obj;
                    Intent itemIntent = new Intent(PreferenceItineraryDetailActivity.this, ScenicSpotInfoActivity.class);
                    itemIntent.putExtra("travel_item", item);
                    startActivity(itemIntent);
                }
            }
        });

        /**
         * 确认购票
         */
        hsv = (HorizontalScrollView) findViewById(R.id.hsv);
        rg_date = (RadioGroup) findViewById(R.id.rg_date);
        // Fills rbs from rb_ids by index, so both arrays must keep the same length and order, with
        // rbs[0] matching R.id.rb_1 and so on.
        for (int i = 0; i < rb_ids.length; i++)
            rbs[i] = (RadioButton) findViewById(rb_ids[i]);
        ll_choice = (LinearLayout) findViewById(R.id.ll_choice);
        // Opens a full date picker with request code 102; the chosen day comes back through
        // onActivityResult.
        ll_choice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreferenceItineraryDetailActivity.this, OnlySelectDateActivity.class);
                startActivityForResult(intent, 102);
            }
        });
        lv_sku = (MyListView) findViewById(R.id.lv_sku);
        skuList = new ArrayList<ProductSku>();
        // onBook and the dialog's booking button in showTicketDialog use the same routing, so a
        // change to one needs the same change in the other.
        skuAdapter = new ProductSkuAdapter(skuList, this, new ProductSkuAdapter.ProductSkuListener() {
            @Override
            public void onBook(ProductSku sku) {
                // Does nothing until a product has been loaded; select_date is taken from
                // selectedDate, the day whose prices are currently shown.
                if (productResult != null && sku != null) {
                    String type = productResult.getBase_type();
                    Intent intent = new Intent();
                    intent.putExtra("select_date", CommonUtils.formatDate(selectedDate, "yyyy-MM-dd"));
                    if (activityId != 0) {
                        intent.putExtra("activity_id", activityId);
                    }
                    // Routing by base_type: "set", "journey" and "travel" go to the package order
                    // screen, "route" to the tour order screen, "hotel" to the single order screen
                    // with is_hotel set, and any other value, null included, to the single order
                    // screen.
                    if ("set".equals(type) || "journey".equals(type) || "travel".equals(type)) {
                        intent.setClass(context, ProductPackageOrderActivity.class);
                    } else if ("route".equals(type)) {
                        intent.setClass(context, ProductPTourOrderActivity.class);
                    } else if ("hotel".equals(type)) {
                        intent.putExtra("is_hotel", true);
                        intent.setClass(context, ProductSingleOrderActivty.class);
                    } else {
                        intent.setClass(context, ProductSingleOrderActivty.class);
                    }
                    intent.putExtra("sku_id", sku.getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onShowDetail(ProductSku sku) {
                showTicketDialog(sku);
            }
        });
        lv_sku.setAdapter(skuAdapter);

        /**
         * 须知
         */
        fl_buyKnow = (FrameLayout) findViewById(R.id.fl_product_buy_know);

        /**
         * 温馨提示
         */
        fl_warmPrompt = (FrameLayout) findViewById(R.id.fl_product_warm_prompt);

        /**
         * 日期选择
         */
        rg_date.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Reads the Date stored in the checked button's tag by updateDateButtons and reloads
            // prices for it.
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // For any id not listed, such as -1 when the group is cleared, selectedDate keeps
                // its earlier value and prices are still reloaded for that value below.
                switch (i) {
                    case R.id.rb_1:
                        selectedDate = (Date) rbs[0].getTag();
                        break;
                    case R.id.rb_2:
                        selectedDate = (Date) rbs[1].getTag();
                        break;
                    case R.id.rb_3:
                        selectedDate = (Date) rbs[2].getTag();
                        break;
                    case R.id.rb_4:
                        selectedDate = (Date) rbs[3].getTag();
                        break;
                    case R.id.rb_5:
                        selectedDate = (Date) rbs[4].getTag();
                        break;
                    case R.id.rb_6:
                        selectedDate = (Date) rbs[5].getTag();
                        break;
                    case R.id.rb_7:
                        selectedDate = (Date) rbs[6].getTag();
                        break;
                    case R.id.rb_8:
                        selectedDate = (Date) rbs[7].getTag();
                        break;
                }
                if (selectedDate != null) {
                    loadSkuPrices(selectedDate);
                }
            }
        });

        /**
         * 预订栏
         */
        pobv = (ProductOrderBottomView) findViewById(R.id.pobv_order);
        // sv and llBannerAndPoi are assigned further down but are read only when the bar is
        // clicked; the click scrolls the page down by the banner-and-POI block's height, bringing
        // the content after it to the top.
        pobv.setOnClickListener(new ProductOrderBottomView.OnClickListener() {
            @Override
            public void onClick(String selectSaleDate) {
                sv.scrollTo(0, llBannerAndPoi.getHeight());
            }
        });
        sv = (ScrollView) findViewById(R.id.sv);
        llBannerAndPoi = (LinearLayout) findViewById(R.id.ll_banner_and_poi);
        //路线规划
        routeSearch = RoutePlanSearch.newInstance();

    }

    /**
     * Holds the dialog most recently built by showTicketDialog; its close button dismisses
     * whatever this field refers to at click time.
     */
    private Dialog ticketDialog;

    /**
     * Builds a new dialog for each call showing the SKU's description, its current sale price and
     * a booking button.
     */
    private void showTicketDialog(final ProductSku sku) {
        ticketDialog = new Dialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.view_ticket_explain_dialog, null);
        WebView wv_content = (WebView) view.findViewById(R.id.wv_content);
        wv_content.getSettings().setDefaultTextEncodingName("UTF-8");
        // The description area is fixed at half the screen height, and longer text scrolls inside
        // the WebView.
        wv_content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.screenHeight / 2));
        // Windows line breaks in the description become HTML breaks so they survive being rendered
        // as an HTML page.
        String content = CommonUtils.buildHtmlPage(new String[]{sku.getSku_desc().replace("\r\n", "<br>")});
        wv_content.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        MyTextView mtv_del = (MyTextView) view.findViewById(R.id.mtv_del);
        TextView tv_bottom_price = (TextView) view.findViewById(R.id.tv_bottom_price);
        Button btn_booking = (Button) view.findViewById(R.id.btn_booking);
        // The price shown is whatever loadSkuPrices last merged into this SKU for the selected
        // day, or blank if none.
        tv_bottom_price.setText(sku.getSale_price() == null ? "" : sku.getSale_price().toString());
        btn_booking.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same base_type routing and extras as onBook in initViews.
                if (productResult != null && sku != null) {
                    String type = productResult.getBase_type();
                    Intent intent = new Intent();
                    intent.putExtra("select_date", CommonUtils.formatDate(selectedDate, "yyyy-MM-dd"));
                    if (activityId != 0) {
                        intent.putExtra("activity_id", activityId);
                    }
                    if ("set".equals(type) || "journey".equals(type) || "travel".equals(type)) {
                        intent.setClass(context, ProductPackageOrderActivity.class);
                    } else if ("route".equals(type)) {
                        intent.setClass(context, ProductPTourOrderActivity.class);
                    } else if ("hotel".equals(type)) {
                        intent.putExtra("is_hotel", true);
                        intent.setClass(context, ProductSingleOrderActivty.class);
                    } else {
                        intent.setClass(context, ProductSingleOrderActivty.class);
                    }
                    intent.putExtra("sku_id", sku.getId());
                    startActivity(intent);
                }
            }
        });
        // Needed because outside touches are turned off below, leaving this button as the way to
        // close the dialog other than back navigation.
        mtv_del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ticketDialog.isShowing()) {
                    ticketDialog.dismiss();
                }
            }
        });
        // Booking is allowed only when the last price load marked this SKU salable for the
        // selected day.
        if (sku.isSalable()) {
            btn_booking.setEnabled(true);
        } else {
            btn_booking.setEnabled(false);
        }
        ticketDialog.setContentView(view);
        ticketDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams wl = ticketDialog.getWindow().getAttributes();
        wl.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        ticketDialog.show();
    }

    //设置日期按钮
    private int rb_ids[] = new int[]{R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4, R.id.rb_5, R.id.rb_6, R.id.rb_7, R.id.rb_8};
    /**
     * Filled in initViews from rb_ids; each button's tag holds the Date it stands for, set by
     * updateDateButtons.
     */
    private RadioButton[] rbs = new RadioButton[8];
    /**
     * Day whose prices are loaded and which is sent as select_date when booking; set by
     * renderProduct, the radio listener and the date picker result.
     */
    private Date selectedDate;
    /**
     * Starts as the time this activity was created and is replaced by the first SKU's first
     * salable date when the product has one; the value persists across renders.
     */
    private Date defaultDate = new Date();

    /**
     * Labels the eight buttons with eight consecutive days starting at date, button i being date
     * plus i days; for example, button 0 shows the given day and button 7 the day a week later,
     * each as month and day plus a weekday name.
     */
    private void updateDateButtons(Date date) {
        for (int i = 0; i < rb_ids.length; i++) {
            Calendar temp = Calendar.getInstance();
            temp.setTime(date);
            // Each pass starts a fresh Calendar from the same base date, so offsets don't build on
            // each other.
            temp.add(Calendar.DATE, i);
            Date tempDate = temp.getTime();
            temp.setTime(tempDate);
            rbs[i].setText(CommonUtils.formatDate(tempDate, "MM月dd日") + "\n" + CommonUtils.getWeekdayName(temp));
            rbs[i].setTag(tempDate);
        }
        // Checking the first button goes through the RadioGroup listener only when it was not
        // already checked; in that case the listener sets selectedDate and loads prices, so
        // callers set selectedDate themselves as well.
        rbs[0].setChecked(true); //默认选中第一个
    }

    /**
     * Asks the server for prices and salable flags of every SKU in skuList for a single day, then
     * writes them into the matching ProductSku objects.
     */
    private void loadSkuPrices(Date date) {
        Request_Params rp = new Request_Params(false);
        if (ApplicationWeekend.isLogin(this))
            rp.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        // Joins the SKU ids with commas, for example ids 11, 12 and 15 give "11,12,15"; with an
        // empty list the parameter is sent as an empty string.
        String sku_ids = "";
        if (skuList.size() > 0) {
            for (int i = 0; i < skuList.size(); i++) {
                if (i == 0) {
                    sku_ids = sku_ids + skuList.get(i).getId();
                }
                if (i > 0) {
                    sku_ids = sku_ids + "," + skuList.get(i).getId();
                }
            }
        }
        rp.put("sku_ids", sku_ids);
        // Start and end are the same formatted day, so the request covers just the selected date.
        rp.put("start_date", CommonUtils.formatDate(date, "yyyy-MM-dd"));
        rp.put("end_date", CommonUtils.formatDate(date, "yyyy-MM-dd"));
        ApiClient.post(context, AppConfig.skuSalableUrl, rp, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Type type = new TypeToken<RestResult<List<SkuSalable>>>() {
                }.getType();
                RestResult<List<SkuSalable>> result = JsonHelper.fromJsonType(responseString, type);
                // Matching is by SKU id against every returned entry; if the response lists one
                // SKU twice, the later entry's price and flag are the ones kept.
                List<SkuSalable> skuSalables = result.getData();
                if (skuList.size() > 0) {
                    for (int i = 0; i < skuList.size(); i++) {
                        ProductSku pds = skuList.get(i);
                        if (skuSalables != null) {
                            for (int j = 0; j < skuSalables.size(); j++) {
                                if (pds.getId() == skuSalables.get(j).getSku_id()) {
                                    pds.setSale_price(skuSalables.get(j).getFirst_salable_price());
                                    pds.setSalable(skuSalables.get(j).isSalable());
                                }
                            }
                        }
                    }
                    // After merging, the order bar is refreshed with the first SKU so it shows
                    // that SKU's price for the new day; nothing is refreshed when skuList is
                    // empty.
                    updateOrderBar(skuList.get(0));
                }
                skuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 加载产品详情
     */
    private void loadProductDetail() {
        // Reset on every load so a previous load's cached state doesn't affect this one's failure
        // handling.
        showingCache = false;
        // Only the first matching cached row is used; its JSON is parsed the same way as a live
        // response, and showingCache becomes true only if a product came out of it.
        if (!noCache) {
            List<CommonVo> cachedVos = cacheDao.findByColumns(params);
            if (cachedVos != null && cachedVos.size() > 0) {
                Type type = new TypeToken<RestResult<ProductGetResult>>() {
                }.getType();
                RestResult<ProductGetResult> rr = JsonHelper.fromJsonType(cachedVos.get(0).getData(), type);
                if (rr != null) {
                    productResult = rr.getData();
                    if (productResult != null) {
                        showingCache = true;
                    }
                }
            }
        }
        // Besides the product id, the session id is added when logged in, activity_id only when
        // positive and partner_id only when it isn't -1.
        Request_Params rp = new Request_Params(true);
        rp.put("id", String.valueOf(productId));
        if (ApplicationWeekend.isLogin(this))
            rp.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        if (activityId > 0)
            rp.put("activity_id", activityId);
        if (partnerId != -1)
            rp.put("partner_id", partnerId);
        ApiClient.post(context, AppConfig.productGetUrl, rp, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onStart() {
                super.onStart();
                // The cached product is rendered when the request starts, so the page fills in
                // before the network reply arrives.
                if (showingCache) {
                    renderProduct(productResult);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // The old cached row goes on every successful HTTP reply, even when the body is
                // not a successful result, and is replaced only when a product is parsed and
                // caching is on.
                cacheDao.deleteByColumns(params);
                Type type = new TypeToken<RestResult<ProductGetResult>>() {
                }.getType();
                RestResult<ProductGetResult> result = JsonHelper.fromJsonType(responseString, type);
                if (result != null && result.isSucceed()) {
                    productResult = result.getData();
                    if (productResult != null) {
                        renderProduct(productResult);
                        // The raw response text is stored, not the parsed object, so a cache read
                        // goes through the same JSON parsing as a network reply.
                        if (!noCache) {
                            CommonVo cachedData = new CommonVo();
                            cachedData.setData_id(productId);
                            cachedData.setData(responseString);
                            cachedData.setAty("product_detail_activity_" + activityId);
                            cacheDao.save(cachedData);
                        }
                    } else {
                        showProductUnavailable();
                    }
                } else {
                    showProductUnavailable();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Only an unknown-host failure with nothing already on screen leaves the page: the
                // original intent is handed to NoNetActivity and this activity finishes; other
                // failures leave the page as it is.
                if (null != error && error.getCause() instanceof UnknownHostException) {
                    if (!showingCache) {
                        Intent intent = new Intent(context, NoNetActivity.class);
                        intent.putExtra("intent", getIntent());
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }

    //设置预订栏
    private void updateOrderBar(ProductSku sku) {
        // A missing is_need_claim counts as 0; only the value 1 uses the VIP variant of the order
        // bar.
        selectedSku = sku;
        int isNeedClaim = (sku.getIs_need_claim() == null ? 0 : sku.getIs_need_claim());
        pobv.setBtnText("回到预订");
        if (isNeedClaim == 1) {
            pobv.setSkuForVIP(sku);
        } else {
            pobv.setSku(sku);
        }
    }

    private void renderProduct(ProductGetResult product) {
        // Gives focus to the top banner before the list and web views below are filled.
        iv_banner.setFocusable(true);
        iv_banner.setFocusableInTouchMode(true);
        iv_banner.requestFocus();
        // Requests the banner image at 720 by 405, the same proportions used to size the banner
        // view in initViews.
        String imgUrl = CommonUtils.buildScaledImageUrl(product.getBanner_rsurl(), 720f, 405f);
        ImageLoader.getInstance().displayImage(imgUrl, iv_banner, options);
        tv_product_name.setText(product.getProduct_name() == null ? "" : product.getProduct_name());
        // skuList is refilled in place because skuAdapter holds this same list; a product with no
        // SKUs leaves it empty.
        skuList.clear();
        if (product.getSkus() != null) {
            skuList.addAll(product.getSkus());
        }
        skuAdapter.notifyDataSetChanged();
        showBuyKnow(product);
        showWarmPrompt(product);
        // The order bar, highlight points and timeline all come from the first SKU, and the points
        // and timeline from that SKU's first itinerary only.
        if (product.getSkus() != null && product.getSkus().size() > 0) {
            ProductSku sku = product.getSkus().get(0);
            updateOrderBar(product.getSkus().get(0));
            if (sku.getTravel_itinerarys() != null && sku.getTravel_itinerarys().size() > 0) {
                renderItineraryPoints(sku.getTravel_itinerarys().get(0));
                renderTravelTimeline(sku.getTravel_itinerarys().get(0));
            }
            if (sku.getFirst_salable_date() != null) {
                defaultDate = sku.getFirst_salable_date();
            }
        }
        // selectedDate is set here directly because the button check inside updateDateButtons may
        // not fire the listener when the first button is already checked.
        selectedDate = defaultDate;
        updateDateButtons(selectedDate);
        loadSkuPrices(defaultDate);
    }

    /**
     * Fills the highlights section only when point_intro is non-empty; otherwise the section is
     * left as it was.
     */
    private void renderItineraryPoints(TravelItinerary itinerary) {
        if (itinerary.getPoint_intro() != null && !"".equals(itinerary.getPoint_intro().toString())) {
            ll_bright_point.setVisibility(View.VISIBLE);
            tv_point_intro.setText(itinerary.getPoint_intro() == null ? "" : itinerary.getPoint_intro());
            // The full highlight description is kept in the view's tag and read by onClick when
            // the user taps to see all highlights.
            ll_all_point.setTag(itinerary.getPoint_desc());
            // Up to three points fill the three fixed slots in list order; extra points are
            // ignored, and a slot with no point or no image has its image hidden while its title
            // text is left as it was.
            if (itinerary.getPoints() != null && itinerary.getPoints().size() > 0) {
                TravelItinerary.Point point = itinerary.getPoints().get(0);
                String image = point.getBanner_rsurl();
                if (image == null || "".equals(image)) {
                    iv_banner_1.setVisibility(View.GONE);
                } else {
                    ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(image), iv_banner_1, options);
                }
                tv_title_1.setText(point.getTitle() == null ? "" : point.getTitle());
                if (itinerary.getPoints().size() > 1) {
                    TravelItinerary.Point point2 = itinerary.getPoints().get(1);
                    String image2 = point2.getBanner_rsurl();
                    if (image2 == null || "".equals(image2)) {
                        iv_banner_2.setVisibility(View.GONE);
                    } else {
                        ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(image2), iv_banner_2, options);
                    }
                    tv_title_2.setText(point2.getTitle() == null ? "" : point2.getTitle());
                } else {
                    iv_banner_2.setVisibility(View.GONE);
                }
                if (itinerary.getPoints().size() > 2) {
                    TravelItinerary.Point point3 = itinerary.getPoints().get(2);
                    String image3 = point3.getBanner_rsurl();
                    if (image3 == null || "".equals(image3)) {
                        iv_banner_3.setVisibility(View.GONE);
                    } else {
                        ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(image3), iv_banner_3, options);
                    }
                    tv_title_3.setText(point3.getTitle() == null ? "" : point3.getTitle());
                } else {
                    iv_banner_3.setVisibility(View.GONE);
                }
            } else {
                iv_banner_1.setVisibility(View.GONE);
                iv_banner_2.setVisibility(View.GONE);
                iv_banner_3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the day-by-day timeline into travelItems: for each day a header, then per period a
     * label followed either by that period's stops in order or by one empty slot, with empty
     * periods trimmed as described below.
     */
    private void renderTravelTimeline(TravelItinerary item) {
        ll_travel_itinerary.setVisibility(View.VISIBLE);
        travelItems.clear();
        if (item != null) {
            // Days are sorted in place by cur_day ascending; equal days keep their order, since
            // Collections.sort is stable.
            List<TravelItinerary.Travel> members = item.getTravels();
            Collections.sort(members, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByDay((TravelItinerary.Travel) lhs, (TravelItinerary.Travel) rhs);
                }

                public int compareByDay(TravelItinerary.Travel lhs, TravelItinerary.Travel rhs) {
                    int llhs = lhs.getCur_day();
                    int rlhs = rhs.getCur_day();
                    if (llhs < rlhs) {
                        return -1;
                    } else if (llhs > rlhs) {
                        return 1;
                    }
                    return 0;
                }
            });
            // dindex counts days from 0 in sorted order and is stored in each label and empty
            // slot; lng_lat_start is the last stop placed, and it carries across days.
            int dindex = 0;
            TravelItinerary.Item lng_lat_start = null;
            for (TravelItinerary.Travel travel : members) {
                List<TravelItinerary.Item> list = travel.getItems();

                // Each day begins with its header and a morning label plus empty slot; a day with
                // at least one stop also gets labels and empty slots for noon, afternoon, dusk and
                // evening.
                travelItems.add(travel);
                TimerVo shangwuTime = new TimerVo();
                shangwuTime.setDay(dindex);
                shangwuTime.setTimer("上午");
                FreeActivityVo forShangwu = new FreeActivityVo();
                forShangwu.setDay(dindex);
                forShangwu.setTimer("上午");
                TimerVo zhongwuTime = new TimerVo();
                zhongwuTime.setDay(dindex);
                zhongwuTime.setTimer("中午");
                FreeActivityVo forZhongwu = new FreeActivityVo();
                forZhongwu.setDay(dindex);
                forZhongwu.setTimer("中午");
                TimerVo xiawuTime = new TimerVo();
                xiawuTime.setDay(dindex);
                xiawuTime.setTimer("下午");
                FreeActivityVo forXiawu = new FreeActivityVo();
                forXiawu.setDay(dindex);
                forXiawu.setTimer("下午");
                TimerVo wansanTime = new TimerVo();
                wansanTime.setDay(dindex);
                wansanTime.setTimer("傍晚");
                FreeActivityVo forWansan = new FreeActivityVo();
                forWansan.setDay(dindex);
                forWansan.setTimer("傍晚");
                TimerVo wansahngTime = new TimerVo();
                wansahngTime.setDay(dindex);
                wansahngTime.setTimer("晚上");
                FreeActivityVo forWansahng = new FreeActivityVo();
                forWansahng.setDay(dindex);
                forWansahng.setTimer("晚上");

                travelItems.add(shangwuTime);
                travelItems.add(forShangwu);
                if (list.size() > 0) {
                    travelItems.add(zhongwuTime);
                    travelItems.add(forZhongwu);
                    travelItems.add(xiawuTime);
                    travelItems.add(forXiawu);
                    travelItems.add(wansanTime);
                    travelItems.add(forWansan);
                    travelItems.add(wansahngTime);
                    travelItems.add(forWansahng);
                }
                // Periods are ranked morning 1 (with 早上 counted as morning), noon 2, afternoon 3,
                // dusk 4, evening 5; stops with any other timer value are dropped from the
                // timeline.
                List<TravelItinerary.Item> sortList = new ArrayList<>();
                for (TravelItinerary.Item tempDI : list) {
                    String mystr = tempDI.getTimer();
                    if (mystr.equals("上午") || mystr.equals("早上")) {
                        tempDI.setTimer_index(1);
                        sortList.add(tempDI);
                    } else if (mystr.equals("中午")) {
                        tempDI.setTimer_index(2);
                        sortList.add(tempDI);
                    } else if (mystr.equals("下午")) {
                        tempDI.setTimer_index(3);
                        sortList.add(tempDI);
                    } else if (mystr.equals("傍晚")) {
                        tempDI.setTimer_index(4);
                        sortList.add(tempDI);
                    } else if (mystr.equals("晚上")) {
                        tempDI.setTimer_index(5);
                        sortList.add(tempDI);
                    }
                }
                //按照timer排序
                Collections.sort(sortList, new Comparator() {
                    // Stable sort by period rank, so stops within one period keep their original
                    // order.
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByTimerIndex((TravelItinerary.Item) lhs, (TravelItinerary.Item) rhs);
                    }

                    public int compareByTimerIndex(TravelItinerary.Item lhs, TravelItinerary.Item rhs) {
                        int llhs = lhs.getTimer_index();
                        int rlhs = rhs.getTimer_index();
                        if (llhs < rlhs) {
                            return -1;
                        } else if (llhs > rlhs) {
                            return 1;
                        }
                        return 0;
                    }
                });
                // Each ff flag is true while its period has no stop placed yet; each counter is
                // how many stops the period holds so far.
                boolean ffforShangwu = true;
                boolean ffforZhongwu = true;
                boolean ffforXiawu = true;
                boolean ffforWansan = true;
                boolean ffforWansahng = true;
                int shangwu_i = 0;
                int zhongwu_i = 0;
                int xiawu_i = 0;
                int wansan_i = 0;
                int wanshang_i = 0;
                // Every placed stop gets the previous stop's coordinates as aboveLng and aboveLat,
                // which onNavigate passes on; the first stop overall gets none.
                for (TravelItinerary.Item di : sortList) {
                    if (di.getTimer().trim().equals("上午") || di.getTimer().trim().equals("早上")) {
                        // The first morning stop takes the empty slot's place; later ones go right
                        // after the label at offset count, for example with the label at index 1,
                        // stops A, B, C land at 2, 3 and 4.
                        if (ffforShangwu) {
                            int forShangwu_i = travelItems.indexOf(forShangwu);
                            travelItems.remove(forShangwu);
                            if (lng_lat_start != null) {
                                di.setAboveLng(lng_lat_start.getLongitude());
                                di.setAboveLat(lng_lat_start.getLatitude());
                            }
                            travelItems.add(forShangwu_i, di);
                            lng_lat_start = di;
                            ffforShangwu = false;
                            shangwu_i = shangwu_i + 1;
                        } else {
                            int shangwu_ii = travelItems.indexOf(shangwuTime);
                            shangwu_i = shangwu_i + 1;
                            if (lng_lat_start != null) {
                                di.setAboveLng(lng_lat_start.getLongitude());
                                di.setAboveLat(lng_lat_start.getLatitude());
                            }
                            // Insert position is label index plus the running count, so each extra
                            // stop follows the previous one in the same period.
                            travelItems.add(shangwu_ii + shangwu_i, di);
                            lng_lat_start = di;
                        }
                    } else if (di.getTimer().trim().equals("中午")) {
                        // A noon stop with no morning stop yet removes the morning label and empty
                        // slot, leaving the day starting at noon.
                        if (ffforShangwu) {
                            if (travelItems.contains(shangwuTime)) {
                                travelItems.remove(shangwuTime);
                            }
                            if (travelItems.contains(forShangwu)) {
                                travelItems.remove(forShangwu);
                            }
                        }
                        if (ffforZhongwu) {
                            int forZhongwu_i = travelItems.indexOf(forZhongwu);
                            travelItems.remove(forZhongwu);
                            if (lng_lat_start != null) {
                                di.setAboveLng(lng_lat_start.getLongitude());
                                di.setAboveLat(lng_lat_start.getLatitude());
                            }
                            travelItems.add(forZhongwu_i, di);
                            lng_lat_start = di;
                            ffforZhongwu = false;
                            zhongwu_i = zhongwu_i + 1;
                        } else {
                            int zhongwu_ii = travelItems.indexOf(zhongwuTime);
                            zhongwu_i = zhongwu_i + 1;
                            if (lng_lat_start != null) {
                                di.setAboveLng(lng_lat_start.getLongitude());
                                di.setAboveLat(lng_lat_start.getLatitude());
                            }
                            travelItems.add(zhongwu_ii + zhongwu_i, di);
                            lng_lat_start = di;
                        }
                    } else if (di.getTimer().trim().equals("下午")) {
                        // An afternoon stop removes morning placeholders when morning is empty,
                        // and noon placeholders only when morning and noon are both empty.
                        if (ffforShangwu) {
                            if (travelItems.contains(shangwuTime)) {
                                travelItems.remove(shangwuTime);
                            }
                            if (travelItems.contains(forShangwu)) {
                                travelItems.remove(forShangwu);
                            }
                            // Trace for a day with one afternoon stop X: morning and noon pairs
                            // are removed here, X replaces the afternoon slot, and the trailing
                            // cleanup below removes evening and dusk, leaving header, afternoon
                            // label, X.
                            if (ffforZhongwu) {
                                if (travelItems.contains(zhongwuTime)) {
                                    travelItems.remove(zhongwuTime);
                                }
                                if (travelItems.contains(forZhongwu)) {
                                    travelItems.remove(forZhongwu);
                                }
                            }
                        }
                        if (ffforXiawu) {
                            int forXiawu_i = travelItems.indexOf(forXiawu);
                            travelItems.remove(forXiawu);
                            if (lng_lat_start != null) {
                                di.setAboveLng(lng_lat_start.getLongitude());
                                di.setAboveLat(lng_lat_start.getLatitude());
                            }
                            travelItems.add(forXiawu_i, di);
                            lng_lat_start = di;
                            ffforXiawu = false;
                            xiawu_i = xiawu_i + 1;
                        } else {
                            int xiawu_ii = travelItems.indexOf(xiawuTime);
                            xiawu_i = xiawu_i + 1;
                            if (lng_lat_start != null) {
                                di.setAboveLng(lng_lat_start.getLongitude());
                                di.setAboveLat(lng_lat_start.getLatitude());
                            }
                            travelItems.add(xiawu_ii + xiawu_i, di);
                            lng_lat_start = di;
                        }
                    } else if (di.getTimer().trim().equals("傍晚")) {
                        // A dusk stop with morning empty removes morning placeholders, then noon
                        // and afternoon ones as long as each earlier period is empty too.
                        if (ffforShangwu) {
                            if (travelItems.contains(shangwuTime)) {
                                travelItems.remove(shangwuTime);
                            }
                            if (travelItems.contains(forShangwu)) {
                                travelItems.remove(forShangwu);
                            }
                            if (ffforZhongwu) {
                                if (travelItems.contains(zhongwuTime)) {
                                    travelItems.remove(zhongwuTime);
                                }
                                if (travelItems.contains(forZhongwu)) {
                                    travelItems.remove(forZhongwu);
                                }
                                if (ffforXiawu) {
                                    if (travelItems.contains(xiawuTime)) {
                                        travelItems.remove(xiawuTime);
                                    }
                                    if (travelItems.contains(forXiawu)) {
                                        travelItems.remove(forXiawu);
                                    }
                                }
                            }
                        } else {
                            // With morning filled, afternoon placeholders are removed only when
                            // both noon and afternoon are still empty; noon placeholders stay in
                            // that case.
                            if (ffforZhongwu) {
                                if (ffforXiawu) {
                                    if (travelItems.contains(xiawuTime)) {
                                        travelItems.remove(xiawuTime);
                                    }
                                    if (travelItems.contains(forXiawu)) {
                                        travelItems.remove(forXiawu);
                                    }
                                }
                            }
                        }

                        if (ffforWansan) {
                            int forWansan_i = travelItems.indexOf(forWansan);
                            travelItems.remove(forWansan);
                            if (lng_lat_start != null) {
                                di.setAboveLng(lng_lat_start.getLongitude());
                                di.setAboveLat(lng_lat_start.getLatitude());
                            }
                            travelItems.add(forWansan_i, di);
                            lng_lat_start = di;
                            ffforWansan = false;
                            wansan_i = wansan_i + 1;
                        } else {
                            int wansan_ii = travelItems.indexOf(wansanTime);
                            wansan_i = wansan_i + 1;
                            if (lng_lat_start != null) {
                                di.setAboveLng(lng_lat_start.getLongitude());
                                di.setAboveLat(lng_lat_start.getLatitude());
                            }
                            travelItems.add(wansan_ii + wansan_i, di);
                            lng_lat_start = di;
                        }
                    } else if (di.getTimer().trim().equals("晚上")) {
                        // An evening stop removes placeholders of empty earlier periods following
                        // the nested conditions below, which differ depending on whether morning
                        // and noon already hold stops.
                        if (ffforShangwu) {
                            if (travelItems.contains(shangwuTime)) {
                                travelItems.remove(shangwuTime);
                            }
                            if (travelItems.contains(forShangwu)) {
                                travelItems.remove(forShangwu);
                            }
                            if (ffforZhongwu) {
                                if (travelItems.contains(zhongwuTime)) {
                                    travelItems.remove(zhongwuTime);
                                }
                                if (travelItems.contains(forZhongwu)) {
                                    travelItems.remove(forZhongwu);
                                }
                                if (ffforXiawu) {
                                    if (travelItems.contains(xiawuTime)) {
                                        travelItems.remove(xiawuTime);
                                    }
                                    if (travelItems.contains(forXiawu)) {
                                        travelItems.remove(forXiawu);
                                    }
                                    if (ffforWansan) {
                                        if (travelItems.contains(wansanTime)) {
                                            travelItems.remove(wansanTime);
                                        }
                                        if (travelItems.contains(forWansan)) {
                                            travelItems.remove(forWansan);
                                        }
                                    }
                                }
                            } else if (ffforXiawu && ffforWansan) {
                                // Reached when morning and noon are empty but the morning and noon
                                // checks above weren't both passed through; only the dusk pair is
                                // removed here.
                                if (travelItems.contains(wansanTime)) {
                                    travelItems.remove(wansanTime);
                                }
                                if (travelItems.contains(forWansan)) {
                                    travelItems.remove(forWansan);
                                }
                            }
                        } else {
                            // With morning filled, afternoon placeholders go if noon and afternoon
                            // are empty; otherwise dusk placeholders go if afternoon and dusk are
                            // both empty.
                            if (ffforZhongwu) {
                                if (ffforXiawu) {
                                    if (travelItems.contains(xiawuTime)) {
                                        travelItems.remove(xiawuTime);
                                    }
                                    if (travelItems.contains(forXiawu)) {
                                        travelItems.remove(forXiawu);
                                    }
                                }
                            } else {
                                if (ffforXiawu && ffforWansan) {
                                    if (travelItems.contains(wansanTime)) {
                                        travelItems.remove(wansanTime);
                                    }
                                    if (travelItems.contains(forWansan)) {
                                        travelItems.remove(forWansan);
                                    }
                                }
                            }
                        }

                        // The first evening stop replaces the evening empty slot; the previous row
                        // is always at least the day header, so the index minus one stays in
                        // range.
                        if (ffforWansahng) {
                            int forWansahng_i = travelItems.indexOf(forWansahng);
                            Object ss = travelItems.get(forWansahng_i - 1);
                            if (ss instanceof TimerVo) {
                                TimerVo aa = (TimerVo) ss;
                            }
                            travelItems.remove(forWansahng);
                            if (lng_lat_start != null) {
                                di.setAboveLng(lng_lat_start.getLongitude());
                                di.setAboveLat(lng_lat_start.getLatitude());
                            }
                            travelItems.add(forWansahng_i, di);
                            lng_lat_start = di;
                            ffforWansahng = false;
                            wanshang_i = wanshang_i + 1;
                        } else {
                            // Later evening stops follow the label at offset count, the same way
                            // as in the other periods.
                            int wansahng_ii = travelItems.indexOf(wansahngTime);
                            wanshang_i = wanshang_i + 1;
                            if (lng_lat_start != null) {
                                di.setAboveLng(lng_lat_start.getLongitude());
                                di.setAboveLat(lng_lat_start.getLatitude());
                            }
                            travelItems.add(wansahng_ii + wanshang_i, di);
                            lng_lat_start = di;
                        }
                    }
                }

                // Trims empty periods from the end of the day: evening first, then dusk, afternoon
                // and noon, stopping at the first one that holds a stop; morning placeholders are
                // never removed here, so a day with no stops shows morning's label and empty slot.
                if (ffforWansahng) {
                    if (travelItems.contains(wansahngTime)) {
                        travelItems.remove(wansahngTime);
                    }
                    if (travelItems.contains(forWansahng)) {
                        travelItems.remove(forWansahng);
                    }
                    if (ffforWansan) {
                        if (travelItems.contains(wansanTime)) {
                            travelItems.remove(wansanTime);
                        }
                        if (travelItems.contains(forWansan)) {
                            travelItems.remove(forWansan);
                        }
                        if (ffforXiawu) {
                            if (travelItems.contains(xiawuTime)) {
                                travelItems.remove(xiawuTime);
                            }
                            if (travelItems.contains(forXiawu)) {
                                travelItems.remove(forXiawu);
                            }
                            if (ffforZhongwu) {
                                if (travelItems.contains(zhongwuTime)) {
                                    travelItems.remove(zhongwuTime);
                                }
                                if (travelItems.contains(forZhongwu)) {
                                    travelItems.remove(forZhongwu);
                                }
                            }
                        }
                    }
                }

                // Advanced once per day after that day's rows are final.
                dindex = dindex + 1;
            }
        }
    }

    /**
     * The notes panel is inflated once and its WebView reused, so a cached render followed by a
     * network render doesn't add a second copy.
     */
    private void showBuyKnow(ProductGetResult product) {
        if (buyKnowInfoView == null) {
            buyKnowInfoView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, fl_buyKnow, false);
            TextView tv_info_text = (TextView) buyKnowInfoView.findViewById(R.id.tv_info_text);
            tv_info_text.setText("须知");
            fl_buyKnow.addView(buyKnowInfoView);

            LinearLayout ll_content = (LinearLayout) buyKnowInfoView.findViewById(R.id.ll_content);
            buyKnowWebView = new WebView(this);
            buyKnowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            buyKnowWebView.setHorizontalScrollBarEnabled(false);
            buyKnowWebView.setVerticalScrollBarEnabled(false);
            ll_content.addView(buyKnowWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Empty or null notes hide the whole panel; otherwise the text is wrapped into an HTML
        // page and loaded.
        String content = product.getBuy_know();
        if (TextUtils.isEmpty(content)) {
            fl_buyKnow.setVisibility(View.GONE);
        } else {
            fl_buyKnow.setVisibility(View.VISIBLE);
            buyKnowWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[]{content}), "text/html", "UTF-8", null);
        }
    }

    /**
     * Same pattern as showBuyKnow: one lazily built panel, hidden when the warm prompt text is
     * empty or null.
     */
    private void showWarmPrompt(ProductGetResult product) {
        if (warmPromptInfoView == null) {
            warmPromptInfoView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, fl_warmPrompt, false);
            TextView tv_info_text = (TextView) warmPromptInfoView.findViewById(R.id.tv_info_text);
            tv_info_text.setText("温馨提示");
            fl_warmPrompt.addView(warmPromptInfoView);

            LinearLayout ll_content = (LinearLayout) warmPromptInfoView.findViewById(R.id.ll_content);
            warmPromptWebView = new WebView(this);
            warmPromptWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            warmPromptWebView.setHorizontalScrollBarEnabled(false);
            warmPromptWebView.setVerticalScrollBarEnabled(false);
            ll_content.addView(warmPromptWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        String content = product.getWarm_prompt();
        if (TextUtils.isEmpty(content)) {
            fl_warmPrompt.setVisibility(View.GONE);
        } else {
            fl_warmPrompt.setVisibility(View.VISIBLE);
            warmPromptWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[]{content}), "text/html", "UTF-8", null);
        }
    }

    /**
     * 显示产品不可用
     */
    private void showProductUnavailable() {
        // Reached when the server reply fails or carries no product; the share button is removed,
        // the main content hidden and the off-shelf view shown.
        setTitle("无产品");
        setRight1Button(false);
        findViewById(R.id.rl_content).setVisibility(View.GONE);
        findViewById(R.id.product_ticket_ll_xiajia).setVisibility(View.VISIBLE);
    }

    /**
     * Request 102 carries the picked day as a "yyyy-MM-dd"-style string under select_date; codes
     * 105 and 110 refresh the comment list on success.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                if (resultCode == RESULT_OK && data != null) {
                    String date = data.getStringExtra("select_date");
                    // An empty or missing date leaves buttons and prices unchanged.
                    if (!TextUtils.isEmpty(date)) {
                        Calendar c = CommonUtils.parseCalendar(date);
                        updateDateButtons(c.getTime());
                        // Set explicitly because checking the first button again may not fire the
                        // radio listener when it is already checked.
                        selectedDate = c.getTime();
                        // Scrolls the date row back to its start so the first, newly chosen day is
                        // visible.
                        hsv.scrollTo(0, 0);
                        loadSkuPrices(c.getTime());
                    }
                }
                break;
            case 105:
                if (resultCode == RESULT_OK) {
                    cmlc.refresh();
                }
                break;
            case 110:
                if (resultCode == RESULT_OK) {
                    cmlc.refresh();
                }
                break;
        }
    }

    /**
     * Handles the highlights panel and the share button; other views with this listener fall
     * through with no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the full highlight text kept in the view's tag by renderItineraryPoints;
            // nothing happens when the tag is missing or empty.
            case R.id.ll_all_point:
                if (v.getTag() != null) {
                    String content = (String) v.getTag();
                    if (!TextUtils.isEmpty(content)) {
                        Intent incIntent = new Intent(context, XieyiInfoActivity.class);
                        incIntent.putExtra("content", content);
                        incIntent.putExtra("only_content", true);
                        incIntent.putExtra("title", "全部亮点");
                        startActivity(incIntent);
                    }
                }
                break;
            // Sharing waits until a product has been loaded, since the link and texts come from
            // productResult.
            case R.id.btn_right1:
                if (productResult == null) {
                    return;
                }
                // The link is built from detailUrlFormat with the product's base_type and id, and
                // shared with the product's name, feature text and logo.
                share(String.format(AppConfig.detailUrlFormat, productResult.getBase_type(), productResult.getId()), productResult.getProduct_name(),
                        productResult.getProduct_feature(), productResult.getLogo_rsurl());
                break;
        }
    }

    /**
     * Runs setup in two stages: extras and the cache DAO in the background, then view building and
     * the network load on the UI thread.
     */
    class ProductDetailLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * initViews must precede loadProductDetail, because rendering, even from cache at request
         * start, writes into the views initViews looks up.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            initViews();
            loadProductDetail();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Intent values are read here with defaults: productId 0, no_cache false, activity_id
            // 0, partner_id -1.
            loaded = true;
            productId = getIntent().getLongExtra("productId", 0);
            noCache = getIntent().getBooleanExtra("no_cache", false);
            activityId = getIntent().getLongExtra("activity_id", 0);
            partnerId = getIntent().getIntExtra("partner_id", -1);
            cacheDao = new CommonDao(context);
            // For example, activity 0 and product 123 give the key aty "product_detail_activity_0"
            // with data_id 123, matching what loadProductDetail saves.
            params.put("aty", "product_detail_activity_" + activityId);
            params.put("data_id", productId);
            return null;
        }
    }

}
