/*
 * Shows one travel product's detail screen: banner, name, address, price, a SKU list with booking
 * buttons, three HTML text sections, comments and a recommendation list. On the first onResume a
 * LoadDataTask reads the intent extras off the UI thread, then on the UI thread builds the views,
 * loads the product and loads recommendations. loadProduct shows a cached copy from CommonDao
 * first when caching is allowed, then replaces it with the server reply and rewrites the cache.
 * Each bindProduct fills the SKU list, sets eight day buttons from the first SKU's first salable
 * date and asks the server which SKUs are salable that day. Picking a day button or a calendar day
 * repeats that query, and booking a SKU opens an order screen chosen by the product's base_type.
 */
package com.zenmemex.travel.android.activity.yuexiangxing;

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
import android.view.ViewGroup;
import android.view.Window;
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

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.LocationActivity;
import com.zenmemex.travel.android.activity.NoNetActivity;
import com.zenmemex.travel.android.activity.OnlySelectDateActivity;
import com.zenmemex.travel.android.activity.ProductPTourOrderActivity;
import com.zenmemex.travel.android.activity.ProductPackageOrderActivity;
import com.zenmemex.travel.android.activity.ProductSingleOrderActivty;
import com.zenmemex.travel.android.activity.ShareDetailActivity;
import com.zenmemex.travel.android.adapter.ContentAdapter;
import com.zenmemex.travel.android.adapter.ProductSkuAdapter;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentListView;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.UrlMappingVo;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuSalable;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 线路产品详情页
 */
public class RouteProductDetailActivity extends ShareDetailActivity implements View.OnClickListener {

    /**
     * Set to true in readIntentExtras. onResume checks it, so the load task, view setup and both
     * network loads run once per activity instance rather than on every return to the foreground.
     */
    private boolean initialized; // 标识intent参数是否已经读取

    private long productId; // 产品ID
    /**
     * From the "no_cache" extra. When true, loadProduct neither reads nor saves a cache row, but a
     * successful reply still deletes rows matching cacheKeys.
     */
    private boolean noCache; // 是否不使用缓存
    private CommonDao cacheDb; // 缓存dao
    /**
     * Filled in readIntentExtras with "aty" and "data_id". The saved CommonVo uses the same two
     * values, so later find and delete calls hit that row. Example: activityId 0 and productId 42
     * give aty "product_detail_activity_0" and data_id 42.
     */
    private Map<String, Object> cacheKeys = new HashMap(); // 缓存查询条件
    /**
     * Reset at the start of each loadProduct and set only when the cached JSON parses to non-null
     * data. It decides whether onStart binds early, and whether a host lookup failure opens the
     * no-network screen.
     */
    private boolean fromCache; // 产品数据是否是从缓存中读取
    /**
     * Null until a cache or server reply parses. The booking listeners, the share button and the
     * navigation button all read it and do nothing while it is null.
     */
    private ProductGetResult product; // 产品数据模型
    /**
     * -1 is the default when the intent has no "partner_id"; only other values are sent as
     * partner_id.
     */
    private int partnerId; // 渠道ID
    private String subTitle;
    /**
     * 查询产品活动ID,大于0时作为请求参数
     */
    private long activityId;
    private String firstSalableDate;

    private ProductSkuAdapter skuAdapter; // sku适配器
    /**
     * The same list instance is handed to skuAdapter. bindProduct clears and refills it in place,
     * and loadSkuSalable changes the salable flags of its elements, so the adapter only needs
     * notifyDataSetChanged.
     */
    private List<ProductSku> skus; //sku列表

    // 界面
    private ImageView banner; // 产品banner
    private TextView tvProductName; // 产品名称
    private TextView tvAddress; // 产品地址
    private ScrollView scrollView;// 主要的scrollView
    private LinearLayout bannerTitleLayout; // 图片标题ll

    private LinearLayout choiceLayout;//选择日期的ll
    private RadioGroup dateGroup; // 日期选择组
    private HorizontalScrollView dateScroll; // 日期scroll
    private MyListView skuList; // sku列表
    private Button bookingButton;// 预订按钮
    private MyTextView navigationView;// 导航

    // 产品基本信息区域
    private FrameLayout productDetailFrame;// 产品详情
    private LinearLayout productInfoView;
    private WebView productDescWeb;

    private FrameLayout buyKnowFrame;// 购买须知
    private LinearLayout buyKnowView;
    private WebView buyKnowWeb;

    private FrameLayout warmPromptFrame;// 温馨提示
    private LinearLayout warmPromptView;
    private WebView warmPromptWeb;

    private FrameLayout commentFrame;// 用户评论
    private LinearLayout commentView;
    private ProductCommentListView commentView2;

    // 推荐区域
    private MyListView recommendList;
    private ContentAdapter recommendAdapter;
    private List<ContentVo> recommends;
    // url 对象列表
    private List<UrlMappingVo> urlMappings;

    /**
     * 日期选择按钮ids
     */
    private int[] rbIds = {R.id.rb_1, R.id.rb_2
            , R.id.rb_3, R.id.rb_4, R.id.rb_5, R.id.rb_6, R.id.rb_7, R.id.rb_8};

    /**
     * 日期选择按钮对象
     */
    private RadioButton[] dateButtons = new RadioButton[8];
    /**
     * 第一个可约日期日期，如果从产品详情中没取到，则当天
     */
    private Date firstDate = new Date();
    /**
     * Replaced on every showSkuDialog call. The close handler reads this field, so it dismisses
     * the most recently created dialog.
     */
    private Dialog skuDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_product_detail);

        subTitle = getIntent().getStringExtra("subTitle");
        firstSalableDate = getIntent().getStringExtra("firstSalableDate");
        // 初始化url对象列表
        urlMappings = new UrlMappingDao(this).findAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after returning from order, calendar or share screens; the flag keeps
        // those returns from reloading the page.
        if (!initialized) {
            new LoadDataTask().execute();
        }
    }

    /**
     * Called once from finishLoading, before loadProduct. bindProduct and loadSkuSalable use skus,
     * skuAdapter, bookingButton and dateButtons, which are assigned here, so this order must be
     * kept.
     */
    private void initViews() {

        setTitle("线路产品详情");
        setRight1Button(true);
        setRight1Button(this);
        setRight1Button(getResources().getString(R.string.ico_share));

        // 设置banner图
        banner = (ImageView) findViewById(R.id.iv_banner);
        // Only bannerSize[1] is used, as the banner's height. The same 720 by 405 pair is
        // requested from the image server in bindProduct.
        int[] bannerSize = CommonUtils.computeScaledSize(CommonUtils.screenWidth, CommonUtils.screenWidth, 720, 405);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        layoutParams.height = bannerSize[1];
        banner.setLayoutParams(layoutParams);

        // 日期scroll
        dateScroll = (HorizontalScrollView) findViewById(R.id.hsv);
        // 日期选择group
        dateGroup = (RadioGroup) findViewById(R.id.rg_date);
        // Fills dateButtons index by index from rbIds. updateDateButtons and the checked-change
        // switch both rely on index i holding rb_(i+1).
        for (int i = 0; i < rbIds.length; i++) {
            dateButtons[i] = (RadioButton) findViewById(rbIds[i]);
        }
        // 点击选择日期出现日历的ll
        choiceLayout = (LinearLayout) findViewById(R.id.ll_choice);
        choiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouteProductDetailActivity.this, OnlySelectDateActivity.class);
                // Request code 102 is the one onActivityResult reads "select_date" from.
                startActivityForResult(intent, 102);
            }
        });
        // sku列表
        skuList = (MyListView) findViewById(R.id.lv_sku);
        skus = new ArrayList<>();
        // onBook and the dialog's booking button build the same intent. A change to the base_type
        // mapping has to be made in both places.
        skuAdapter = new ProductSkuAdapter(skus, this, new ProductSkuAdapter.ProductSkuListener() {
            @Override
            public void onBook(ProductSku sku) { // 点击预约
                if (product == null || sku == null) {
                    return;
                }
                String base_type = product.getBase_type();
                Intent intent = new Intent();
                // set, journey and travel open the package order screen, and route opens the PTour
                // order screen. hotel opens the single order screen with is_hotel true, and any
                // other type, including null, opens it without that flag. Only sku_id is passed
                // on.
                if ("set".equals(base_type) || "journey".equals(base_type) || "travel".equals(base_type)) {
                    intent.setClass(context, ProductPackageOrderActivity.class);
                } else if ("route".equals(base_type)) {
                    intent.setClass(context, ProductPTourOrderActivity.class);
                } else if ("hotel".equals(base_type)) {  // 酒店
                    intent.putExtra("is_hotel", true);
                    intent.setClass(context, ProductSingleOrderActivty.class);
                } else {
                    intent.setClass(context, ProductSingleOrderActivty.class);
                }
                intent.putExtra("sku_id", sku.getId());
                startActivity(intent);
            }

            @Override
            public void onShowDetail(ProductSku sku) {
                showSkuDialog(sku);
            }
        });
        skuList.setAdapter(skuAdapter);

        productDetailFrame = (FrameLayout) findViewById(R.id.fl_product_detail);
        buyKnowFrame = (FrameLayout) findViewById(R.id.fl_product_buy_know);
        warmPromptFrame = (FrameLayout) findViewById(R.id.fl_product_warm_prompt);
        commentFrame = (FrameLayout) findViewById(R.id.fl_product_comment);
        bookingButton = (Button) findViewById(R.id.btn_booking);
        /**
         * 预订按钮事件，滚动到banner和标题下方
         */
        bookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // scrollView and bannerTitleLayout are assigned at the end of initViews. A click
                // can only arrive after initViews returns, so both are set by then. The scroll
                // offset equals the banner and title block's height.
                scrollView.scrollTo(0, bannerTitleLayout.getHeight());
            }
        });

        /**
         * 日期选择事件，选择日期后加载sku的可约情况
         */
        dateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // RadioGroup also calls this when code checks a button, so updateDateButtons checking
            // the first button fires it whenever that button was not already checked.
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                Date date = null;
                switch (checkedId) {
                    case R.id.rb_1:
                        date = (Date) dateButtons[0].getTag();
                        break;
                    case R.id.rb_2:
                        date = (Date) dateButtons[1].getTag();
                        break;
                    case R.id.rb_3:
                        date = (Date) dateButtons[2].getTag();
                        break;
                    case R.id.rb_4:
                        date = (Date) dateButtons[3].getTag();
                        break;
                    case R.id.rb_5:
                        date = (Date) dateButtons[4].getTag();
                        break;
                    case R.id.rb_6:
                        date = (Date) dateButtons[5].getTag();
                        break;
                    case R.id.rb_7:
                        date = (Date) dateButtons[6].getTag();
                        break;
                    case R.id.rb_8:
                        date = (Date) dateButtons[7].getTag();
                        break;
                }
                // date stays null when the id is none of the eight buttons (for example -1 after
                // the check is cleared) or when a button's tag was never set by updateDateButtons.
                if (date != null) {
                    // 加载sku可约列表
                    loadSkuSalable(date);
                }
            }
        });

        // 推荐列表
        recommendList = (MyListView) findViewById(R.id.lv_product_recommend);
        recommends = new ArrayList<>();
        recommendAdapter = new ContentAdapter(context, recommends);
        recommendList.setAdapter(recommendAdapter);
        /**
         * 推荐内容点击事件
         */
        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, and its URL is opened through
                // CommonUtils.openUrl together with the mappings loaded in onCreate.
                String url = ((ContentVo) parent.getAdapter().getItem(position)).getUrl();
                CommonUtils.openUrl(RouteProductDetailActivity.this, url, urlMappings);
            }
        });

        scrollView = (ScrollView) findViewById(R.id.sv);
        bannerTitleLayout = (LinearLayout) findViewById(R.id.ll_banner_and_title);
        navigationView = (MyTextView) findViewById(R.id.mtv_navigation);
        navigationView.setOnClickListener(this);
    }

    /**
     * 显示sku说明弹窗
     */
    private void showSkuDialog(final ProductSku sku) {
        // A new dialog and view tree is built on each call; the SKU's description, price and
        // salable flag are read only now.
        skuDialog = new Dialog(context, R.style.CustomDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_ticket_explain_dialog, null);

        // 初始化控件
        WebView wv = (WebView) view.findViewById(R.id.wv_content); // 内容
        wv.getSettings().setDefaultTextEncodingName("UTF-8");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.screenHeight / 2);
        wv.setLayoutParams(layoutParams);
        String html = CommonUtils.buildHtmlPage(sku.getSku_desc());
        // The page is loaded as plain UTF-8 text, not as URL-encoded data.
        wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        MyTextView myTextView = (MyTextView) view.findViewById(R.id.mtv_del); // 删除符号
        TextView bottomPrice = (TextView) view.findViewById(R.id.tv_bottom_price); // 底部价格
        Button btnBooking = (Button) view.findViewById(R.id.btn_booking); // 预定
        // A null sale price shows as an empty string; otherwise the value's toString is shown
        // unformatted.
        bottomPrice.setText(sku.getSale_price() == null ? "" : sku.getSale_price().toString());
        btnBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product == null || sku == null) {
                    return;
                }
                String base_type = product.getBase_type();
                Intent intent = new Intent();
                if ("set".equals(base_type) || "journey".equals(base_type) || "travel".equals(base_type)) {
                    intent.setClass(context, ProductPackageOrderActivity.class);
                } else if ("route".equals(base_type)) {
                    intent.setClass(context, ProductPTourOrderActivity.class);
                } else if ("hotel".equals(base_type)) {  // 酒店
                    intent.putExtra("is_hotel", true);
                    intent.setClass(context, ProductSingleOrderActivty.class);
                } else {
                    intent.setClass(context, ProductSingleOrderActivty.class);
                }
                intent.putExtra("sku_id", sku.getId());
                startActivity(intent);
            }
        });
        // 删除
        myTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skuDialog.isShowing()) {
                    skuDialog.dismiss();
                }
            }
        });

        // 判断是否可售
        if (sku.isSalable()) {
            // The dialog's booking button reflects the SKU's salable flag at the moment it opens.
            // That flag comes from product data or from the last loadSkuSalable reply.
            btnBooking.setEnabled(true);
        } else {
            btnBooking.setEnabled(false);
        }
        skuDialog.setContentView(view);
        // Outside touches do not close the dialog. The close symbol does, and the back key still
        // can because the dialog stays cancelable.
        skuDialog.setCanceledOnTouchOutside(false);//点击两边不消失
        Window dialogWindow = skuDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度
        lp.gravity = Gravity.CENTER;
        skuDialog.show();
    }

    /**
     * 更新日期地显示
     */
    private void updateDateButtons(Date date) {
        // Button i shows the base date plus i days. For base day D the labels run D, D+1 … D+7,
        // and Calendar.add carries across month and year ends. Each label is the "MM月dd日" date, a
        // line break and the weekday name, and the Date is kept as the button's tag for the
        // checked-change listener.
        for (int i = 0; i < rbIds.length; i++) {
            // A fresh Calendar is set to the base date on every pass, so the offsets do not add up
            // from one button to the next.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, i);
            Date date1 = calendar.getTime();
            calendar.setTime(date1);

            dateButtons[i].setText(CommonUtils.formatDate(date1, "MM月dd日") + "\n" + CommonUtils.getWeekdayName(calendar));
            dateButtons[i].setTag(date1);
        }
        // Checking the first button can fire the group listener, which also calls loadSkuSalable
        // for that date.
        dateButtons[0].setChecked(true);
    }

    /**
     * 加载sku的当天的可约情况
     */
    private void loadSkuSalable(Date date) {
        // Asks for the salable state of every current SKU on a single day: start_date and end_date
        // are the same "yyyy-MM-dd" string.
        Request_Params params = new Request_Params(false);
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        String ids = "";
        // Joins SKU ids with commas; ids 11, 12 and 13 give "11,12,13". With no SKUs the empty
        // string is still posted.
        if (skus.size() > 0) {
            for (int i = 0; i < skus.size(); i++) {
                if (i == 0) {
                    ids += skus.get(i).getId();
                }
                if (i > 0) {
                    ids += "," + skus.get(i).getId();
                }
            }
        }
        params.put("sku_ids", ids);
        params.put("start_date", CommonUtils.formatDate(date, "yyyy-MM-dd"));
        params.put("end_date", CommonUtils.formatDate(date, "yyyy-MM-dd"));

        // The request is asynchronous. Its reply changes the SKU objects in place and then
        // refreshes the list.
        ApiClient.post(context, AppConfig.skuSalableUrl, params, new JsonResponseHandler((Activity) context, true) {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                Type type = new TypeToken<RestResult<List<SkuSalable>>>() {
                }.getType();
                RestResult<List<SkuSalable>> restResult = JsonHelper.fromJsonType(responseBody, type);
                List<SkuSalable> skuSalables = restResult == null ? null : restResult.getData();
                // For each SKU, every reply entry with the same id copies its salable flag, so
                // with duplicate entries the last one wins. SKUs missing from the reply keep their
                // earlier flag, and a null data list changes nothing.
                if (skus.size() > 0) {
                    for (int i = 0; i < skus.size(); i++) {
                        ProductSku productSku = skus.get(i);
                        if (skuSalables != null) {
                            for (int j = 0; j < skuSalables.size(); j++) {
                                if (productSku.getId() == skuSalables.get(j).getSku_id()) {
                                    productSku.setSalable(skuSalables.get(j).isSalable());
                                }
                            }
                        }
                    }
                    // skus was filled with the same SkuProduct objects from product.getSkus(), so
                    // the flag just copied above is what this check reads for the first SKU.
                    if (product.getSkus().get(0).isSalable()) {
                        bookingButton.setEnabled(true);
                    } else {
                        bookingButton.setEnabled(false);
                    }
                }
                // Runs even when the list is empty or the reply had no data, so the list always
                // redraws after a reply.
                skuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error, String message) {
                // On failure the SKUs keep whatever salable flags they already had.
                super.onFailure(error, message);
                // 不做任何处理
            }
        });
    }

    /**
     * 加载产品详情
     */
    private void loadProduct() {
        // Reset here because a cache hit from an earlier call must not count for this one.
        fromCache = false; // 恢复fromCache为false

        if (!noCache) {
            // Only the first matching row is used. A missing row or an unparsable one leaves
            // fromCache false and product unchanged.
            List<CommonVo> cacheVos = cacheDb.findByColumns(cacheKeys);
            if (cacheVos != null && cacheVos.size() > 0) {
                RestResult<ProductGetResult> restResult = JsonHelper.fromJsonType(cacheVos.get(0).getData(), new TypeToken<RestResult<ProductGetResult>>() {
                }.getType());
                // product takes the cached data here, so booking, sharing and navigation work
                // before the server answers.
                if (restResult != null && (product = restResult.getData()) != null) {
                    fromCache = true; // 设置fromCache为true
                }
            }
        }

        Request_Params params = new Request_Params(true);
        params.put("id", String.valueOf(productId));
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        // activity_id is sent only when positive; the default 0 from the intent is left out.
        if (activityId > 0) {
            params.put("activity_id", activityId);
        }
        if (partnerId != -1) { // 如果使用了渠道
            params.put("partner_id", partnerId);
        }

        // onStart binds the cached copy so the page fills while the request runs. A successful
        // reply then calls bindProduct again, replacing every field.
        ApiClient.post(context, AppConfig.productGetUrl, params, new JsonResponseHandler((Activity) context, true) {

            @Override
            public void onStart() {
                super.onStart();
                if (fromCache) {
                    bindProduct(product);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                // Old rows for this product and activity are deleted on every successful HTTP
                // reply, before parsing. This happens even when noCache is set or the body turns
                // out to be unusable, which leaves no cached copy in that case.
                cacheDb.deleteByColumns(cacheKeys);

                Type type = new TypeToken<RestResult<ProductGetResult>>() {
                }.getType();
                RestResult<ProductGetResult> restResult = JsonHelper.fromJsonType(responseBody, type);
                // A failed or empty result calls showNoProduct, which hides the content even if a
                // cached copy was already bound.
                if (restResult != null && restResult.isSucceed() && (product = restResult.getData()) != null) {
                    bindProduct(product);

                    if (!noCache) {
                        CommonVo commonVo = new CommonVo();
                        commonVo.setData_id(productId);
                        commonVo.setData(responseBody);
                        // The aty value is built the same way as cacheKeys, so the next
                        // loadProduct finds this row.
                        commonVo.setAty("product_detail_activity_" + activityId);
                        cacheDb.save(commonVo);
                    }
                } else {
                    showNoProduct();
                }
            }

            @Override
            public void onFailure(Throwable error, String message) {
                super.onFailure(error, message);
                // Only failures caused by UnknownHostException are handled. Other errors return
                // and leave whatever is already shown, cached or blank.
                if (error == null || !(error.getCause() instanceof UnknownHostException)) {
                    return;
                }

                // When cached content is on screen the page stays as it is. Otherwise the original
                // intent goes to NoNetActivity and this screen closes.
                if (!fromCache) {
                    // 没有从本地获取，跳转到无网络页面
                    Intent intent = new Intent(context, NoNetActivity.class);
                    intent.putExtra("intent", getIntent());
                    startActivity(intent);
                    finish();
                    return;
                }
            }
        });
    }

    /**
     * 绑定产品数据
     */
    private void bindProduct(ProductGetResult productData) {
        // 加载里面的大图
        String imageUrl = CommonUtils.buildScaledImageUrl(productData.getBanner_rsurl(), 720, 405);
        // bindProduct can run twice per load, first for the cached copy and then for the reply, so
        // each step here overwrites the earlier bind rather than adding to it.
        ImageLoader.getInstance().displayImage(imageUrl, banner, options);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvAddress.setText(productData.getMerchant_address() == null ? "" : productData.getMerchant_address());

        // 产品名称
        tvProductName = (TextView) findViewById(R.id.tv_product_name);
        tvProductName.setText(productData.getProduct_name() == null ? "" : productData.getProduct_name());

        // 底部价格
        TextView bottomPrice = (TextView) findViewById(R.id.tv_bottom_price);
        bottomPrice.setText(productData.getSale_price() == null ? "" : productData.getSale_price().toString());

        // sku数据
        skus.clear();
        // Clearing and refilling keeps the adapter's list instance. A null SKU list leaves it
        // empty.
        if (productData.getSkus() != null) {
            skus.addAll(productData.getSkus());
        }
        skuAdapter.notifyDataSetChanged();

        //绑定详情
        bindProductDesc(productData);
        // 购买须知
        bindBuyKnow(productData);
        // 温馨提示
        bindWarmPrompt(productData);
        // 用户评论
        bindComment();
        // The first SKU alone decides whether the bottom booking button is enabled and which day
        // the buttons start from. firstDate keeps its earlier value, or the creation time, when
        // that SKU has no first salable date.
        if (productData.getSkus() != null && productData.getSkus().size() > 0) {
            // 判断是否可售
            ProductSku productSku = productData.getSkus().get(0);
            if (productSku.isSalable()) {
                bookingButton.setEnabled(true);
            } else {
                bookingButton.setEnabled(false);
            }
            if (productSku.getFirst_salable_date() != null) {
                firstDate = productSku.getFirst_salable_date();
            }
        }
        // The salable query is also started directly here, whether or not the group listener fired
        // for the first button.
        updateDateButtons(firstDate);
        // 加载数据
        loadSkuSalable(firstDate);
    }

    /**
     * The section view and its WebView are created on the first call only; later calls reuse
     * productDescWeb. An empty or null description hides the whole frame, and a non-empty one
     * makes it visible again.
     */
    private void bindProductDesc(ProductGetResult productData) {
        if (productInfoView == null) {
            productInfoView = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.view_product_common_info_v6, productDetailFrame, false);
            TextView tip = (TextView) productInfoView.findViewById(R.id.tv_info_text);
            tip.setText("产品详情");
            productDetailFrame.addView(productInfoView);

            LinearLayout content = (LinearLayout) productInfoView
                    .findViewById(R.id.ll_content);
            this.productDescWeb = new WebView(this);
            this.productDescWeb.getSettings().setDefaultTextEncodingName("UTF-8");
            this.productDescWeb.setHorizontalScrollBarEnabled(false);//水平不显示
            this.productDescWeb.setVerticalScrollBarEnabled(false); //垂直不显示

            LinearLayout.LayoutParams datalayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            content.addView(this.productDescWeb, datalayoutParams);
        }

        final String productDesc = productData.getProduct_desc();
        if (TextUtils.isEmpty(productDesc)) {
            productDetailFrame.setVisibility(View.GONE);
        } else {
            productDetailFrame.setVisibility(View.VISIBLE);
            String descHtml = CommonUtils.buildHtmlPage(productDesc);
            this.productDescWeb.loadDataWithBaseURL(null, descHtml, "text/html", "UTF-8", null);
        }
    }

    /**
     * Same pattern as bindProductDesc, for the buy_know text in buyKnowFrame.
     */
    private void bindBuyKnow(ProductGetResult productData) {
        if (this.buyKnowView == null) {
            this.buyKnowView = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.view_product_common_info_v6, buyKnowFrame, false);
            TextView tip = (TextView) this.buyKnowView.findViewById(R.id.tv_info_text);
            tip.setText("购买须知");
            this.buyKnowFrame.addView(this.buyKnowView);

            LinearLayout content = (LinearLayout) this.buyKnowView
                    .findViewById(R.id.ll_content);
            this.buyKnowWeb = new WebView(this);
            this.buyKnowWeb.getSettings().setDefaultTextEncodingName("UTF-8");
            this.buyKnowWeb.setHorizontalScrollBarEnabled(false);//水平不显示
            this.buyKnowWeb.setVerticalScrollBarEnabled(false); //垂直不显示

            LinearLayout.LayoutParams datalayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            content.addView(this.buyKnowWeb, datalayoutParams);
        }

        final String buyKnownData = productData.getBuy_know();
        if (TextUtils.isEmpty(buyKnownData)) {
            buyKnowFrame.setVisibility(View.GONE);
        } else {
            buyKnowFrame.setVisibility(View.VISIBLE);
            String warmHtml = CommonUtils.buildHtmlPage(buyKnownData);
            this.buyKnowWeb.loadDataWithBaseURL(null, warmHtml, "text/html", "UTF-8", null);
        }
    }

    /**
     * Same pattern as bindProductDesc, for the warm_prompt text in warmPromptFrame.
     */
    private void bindWarmPrompt(ProductGetResult productData) {
        if (this.warmPromptView == null) {
            this.warmPromptView = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.view_product_common_info_v6, warmPromptFrame, false);
            TextView tip = (TextView) this.warmPromptView.findViewById(R.id.tv_info_text);
            tip.setText("温馨提示");
            this.warmPromptFrame.addView(this.warmPromptView);

            LinearLayout content = (LinearLayout) this.warmPromptView
                    .findViewById(R.id.ll_content);
            this.warmPromptWeb = new WebView(this);
            this.warmPromptWeb.getSettings().setDefaultTextEncodingName("UTF-8");
            this.warmPromptWeb.setHorizontalScrollBarEnabled(false);//水平不显示
            this.warmPromptWeb.setVerticalScrollBarEnabled(false); //垂直不显示

            LinearLayout.LayoutParams datalayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            content.addView(this.warmPromptWeb, datalayoutParams);
        }

        final String warmPrompt = productData.getWarm_prompt();
        if (TextUtils.isEmpty(warmPrompt)) {
            this.warmPromptFrame.setVisibility(View.GONE);
        } else {
            this.warmPromptFrame.setVisibility(View.VISIBLE);
            String warmHtml = CommonUtils.buildHtmlPage(warmPrompt);
            warmPromptWeb.loadDataWithBaseURL(null, warmHtml, "text/html", "UTF-8", null);
        }
    }

    /**
     * Runs its body once. Later binds do not reload comments; only refresh calls from
     * onActivityResult do that.
     */
    private void bindComment() {
        if (this.commentView == null) {
            this.commentView = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.view_product_common_info_v6, commentFrame, false);
            TextView tip = (TextView) this.commentView.findViewById(R.id.tv_info_text);
            tip.setText("用户评论");
            commentFrame.addView(this.commentView);

            LinearLayout content = (LinearLayout) this.commentView
                    .findViewById(R.id.ll_content);
            this.commentView2 = new ProductCommentListView(this);
            content.addView(this.commentView2);
            // setEntity sets the product id and loads the comments; productId has already been
            // read from the intent.
            this.commentView2.setEntity(productId, StateConst.CommentEntityType.PRODUCT.getValue());  //获取评论
        }
    }

    /**
     * 从网络加载推荐内容
     */
    private void loadRecommends() {
        // Always requests page 1 with up to 100 items from one fixed column, with no paging.
        Request_Params params = new Request_Params(false);
        params.put("page_no", 1);
        params.put("page_size", 100);
        params.put("column_id", "7100000");

        // Items are appended to recommends without clearing first. That gives one copy because
        // LoadDataTask runs this only once.
        ApiClient.post(this, AppConfig.contentListUrl, params, new JsonResponseHandler((Activity) context, false) {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                Type type = new TypeToken<RestResult<List<ContentVo>>>() {
                }.getType();
                RestResult<List<ContentVo>> restResult = JsonHelper.fromJsonType(responseBody, type);

                if (restResult != null) {
                    // A null or failed result, or an empty data list, leaves the recommendation
                    // list unchanged.
                    if (restResult.isFailed()) {
                        return;
                    }

                    if (restResult.getData() != null && restResult.getData().size() > 0) {
                        recommends.addAll(restResult.getData());
                        recommendAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 将页面设置为无产品
     */
    private void showNoProduct() {
        // Turns off the share button, hides rl_content and shows product_ticket_ll_xiajia in its
        // place.
        setTitle("无产品");
        setRight1Button(false);
        findViewById(R.id.rl_content).setVisibility(View.GONE);
        findViewById(R.id.product_ticket_ll_xiajia).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                // A cancelled calendar screen or a reply without data leaves the current day
                // buttons and SKU states as they are.
                if (resultCode != RESULT_OK || data == null) {
                    return;
                }
                String dateStr = data.getStringExtra("select_date");
                if (!TextUtils.isEmpty(dateStr)) {
                    // The buttons are rebuilt from the chosen day and scrolled back to the left
                    // edge. Then that day's salable state is loaded; checking the first button may
                    // start the same request through the group listener.
                    Calendar calendar = CommonUtils.parseCalendar(dateStr);
                    updateDateButtons(calendar.getTime());
                    dateScroll.scrollTo(0, 0);
                    loadSkuSalable(calendar.getTime());
                }
                break;
            case 105:
                // Results 105 and 110 go to the comment list. commentView2 exists only after
                // bindComment has run.
                if (resultCode == RESULT_OK) {
                    commentView2.refresh();
                }
                break;
            case 110:
                if (resultCode == RESULT_OK) {
                    commentView2.refresh();
                }
                break;
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Clicks from the title bar's first right button and from the navigation text land here;
        // other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_right1: // 分享
                if (product == null) {
                    return;
                }
                // The share URL is AppConfig.detailUrlFormat filled with the product's base_type
                // and id.
                String nowUrl = String.format(AppConfig.detailUrlFormat,
                        product.getBase_type(), product.getId());
                share(nowUrl, product.getProduct_name(), product.getProduct_feature(),
                        product.getLogo_rsurl());
                break;
            case R.id.mtv_navigation:  // 导航
                // Opens the map screen only when both latitude and longitude are non-null and
                // non-empty; otherwise the click does nothing.
                if (product != null && product.getLatitude() != null && !"".equals(product.getLatitude())
                        && product.getLongitude() != null && !"".equals(product.getLongitude())) {
                    Intent intent = new Intent();
                    intent.setClass(this, LocationActivity.class);
                    intent.putExtra("lat", product.getLatitude());
                    intent.putExtra("lng", product.getLongitude());
                    intent.putExtra("address", "");
                    intent.putExtra("title", "导航");
                    intent.putExtra("has_bottom", false);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 异步加载数据
     */
    class LoadDataTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on a background thread, so it only reads extras and sets fields. All view work
         * waits for onPostExecute on the UI thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // 读取intent参数
            readIntentExtras(params);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            finishLoading(result);
        }

        /**
         * 读取intent参数
         */
        protected Void readIntentExtras(Void... params) {
            // Set before anything else, so an onResume that runs after this point does not start
            // another task.
            initialized = true;
            productId = getIntent().getLongExtra("productId", 0);
            noCache = getIntent().getBooleanExtra("no_cache", false);
            activityId = getIntent().getLongExtra("activity_id", 0);
            partnerId = getIntent().getIntExtra("partner_id", -1);
            cacheDb = new CommonDao(context);
            // Built from the activityId and productId just read, which is why cache lookups can
            // only happen after this task runs.
            cacheKeys.put("aty", "product_detail_activity_" + activityId);
            cacheKeys.put("data_id", productId);
            return null;
        }

        /**
         * 读取intent参数完成后，初始化页面
         */
        protected void finishLoading(Void result) {
            super.onPostExecute(result);
            // initViews must come first because loadProduct's binding and the SKU query use the
            // views and adapter created there.
            initViews();
            // 加载数据
            loadProduct();
            // 加载推荐数据
            loadRecommends();
        }
    }
}
