/*
 * Shows the detail screen for one product. It takes the product id from the launching intent,
 * shows any cached copy of the product response at once, then fetches the current data from the
 * server and redraws. loadProductData drives this flow, and its response handler calls showProduct
 * or showNoProduct and stores productResult. The click handler later reads productResult for the
 * tab switches, the share button and, through selectedSku, the buy button. The quantity in the
 * add/subtract view is copied into orderCount by NumChangeListener and passed to the order screen.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.AddAndSubView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductCardDetailV6Activity extends ShareDetailActivity implements View.OnClickListener {
    /**
     * Local table of raw response strings, looked up, deleted and replaced by the keys in
     * cacheParams.
     */
    private CommonDao cacheDao;
    //查询参数
    private Map<String, Object> cacheParams = new HashMap<String, Object>();
    private boolean created;
    //是否有缓存
    private boolean hasCache;
    /**
     * Set from the no_cache extra; when true no cached row is read or saved, but onSuccess still
     * deletes the existing row.
     */
    private boolean noCache;
    /**
     * Defaults to 0 when the launching intent has no productId extra; it serves both as the
     * request id and as the cache data_id.
     */
    private long productId;

    private ImageView logoView;
    private TextView priceView;
    private TextView iconPriceView;
    private AddAndSubView amountView;
    private MyTextView marketPriceView;

    private TextView salePriceView;
    private WebView detailWebView;
    private RadioButton detailRadio,questionRadio;

    /**
     * First SKU of the last product shown, or null until a product with SKUs is shown; the buy
     * button sends its id.
     */
    private ProductSku selectedSku;
    /**
     * Starts at 1, which seeds the amount view, and then follows that view through
     * NumChangeListener.
     */
    private int orderCount = 1;

    /**
     * Last product shown, from the cache or the server; it is null until then, so the click cases
     * that read it stop early.
     */
    private ProductGetResult productResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_card_detail_v6);
        created=true;
        productId = getIntent().getLongExtra("productId", 0);
        noCache = getIntent().getBooleanExtra("no_cache", false);
        cacheDao = new CommonDao(this.context);
        // These two keys match the aty and data_id written in onSuccess, so lookups and deletes
        // hit the row saved for this product.
        cacheParams.put("aty", "product_detail_activity");
        cacheParams.put("data_id", productId);
        initViews();
    }

    private void initViews() {
        this.setTitle("产品详情");
        this.setRight1Button(true);
        this.setRight1Button(this);
        this.setRight1Button(this.getResources().getString(R.string.ico_share));
        logoView=(ImageView)findViewById(R.id.iv_product_logo);
        iconPriceView=(TextView)findViewById(R.id.card_product_tv_ico_price);
        priceView=(TextView)findViewById(R.id.card_product_tv_price);

        detailWebView = (WebView) findViewById(R.id.tv_product_detail);
        detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        detailWebView.setHorizontalScrollBarEnabled(false);
        detailWebView.setVerticalScrollBarEnabled(false);

        amountView = (AddAndSubView) findViewById(R.id.aas_amount);
        amountView.setButtonText(context.getResources().getString(R.string.ico_add), context.getResources().getString(R.string.ico_minus));
        amountView.setNum(orderCount);
        amountView.setButtonClickInterface(new NumChangeListener());

        marketPriceView = (MyTextView) findViewById(R.id.tv_market_price);
        // OR-ing keeps the existing paint flags and only adds the strike-through.
        marketPriceView.getPaint().setFlags(marketPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 加删除线

        findViewById(R.id.btn_buy).setOnClickListener(this);

        detailRadio = (RadioButton) findViewById(R.id.rb_detail);
        questionRadio = (RadioButton) findViewById(R.id.rb_question);
        detailRadio.setOnClickListener(this);
        questionRadio.setOnClickListener(this);
        // The detail tab starts checked, which matches showProduct filling the web view with the
        // description.
        detailRadio.setChecked(true);

        salePriceView=(TextView)findViewById(R.id.tv_price);
        loadProductData();

    }

    /**
     * Loads the product in two stages: a synchronous cache read before the request, then the
     * network response, which replaces both the screen content and the cached row.
     */
    private void loadProductData(){
        //如果有缓存，获取缓存数据
        hasCache = false;
        //如果不禁用缓存，执行读取缓存数据
        if(!noCache){
            List<CommonVo> dataList = cacheDao.findByColumns(cacheParams);
            if (dataList != null && dataList.size() > 0) {
                // The cache holds the full response text, so it is parsed with the same RestResult
                // wrapper type as a live reply; a row whose data parses to null leaves hasCache
                // false.
                RestResult<ProductGetResult> jsonResult = JsonHelper.fromJsonType(
                        dataList.get(0).getData(),
                        new TypeToken<RestResult<ProductGetResult>>() {
                        }.getType());
                if (jsonResult != null && (productResult = jsonResult.getData()) != null) {
                    hasCache = true;
                }
            }
        }


        Request_Params params = new Request_Params(true);
        params.put("id", String.valueOf(productId));
        String sessionId ;
        // The session id is attached only for logged-in users; guests request the product without
        // it.
        if (ApplicationWeekend.isLogin(this)) {
            sessionId = ApplicationWeekend.getSessionId(this);
            params.put("zenmemex_sessid", sessionId);
        }
        ApiClient.get(context, AppConfig.productGetUrl, params, new JsonResponseHandler((Activity)context, true) {
            @Override
            public void onStart() {
                super.onStart();
                //如果缓存不为空，显示缓存数据
                if (hasCache) {
                    showProduct(productResult);
                }
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                //先删除缓存
                cacheDao.deleteByColumns(cacheParams);
                RestResult<ProductGetResult> jsonResult = JsonHelper.fromJsonType(s, new TypeToken<RestResult<ProductGetResult>>() {
                }.getType());
                // A failed result and a success without data both end in showNoProduct, which only
                // changes the title and hides the share button; cached content already shown stays
                // on screen.
                if (jsonResult != null && jsonResult.isSucceed()) {
                    if ((productResult = jsonResult.getData()) != null) {
                        showProduct(productResult);
                        //将查询到的数据插入缓存
                        if (!noCache) {
                            CommonVo commonVo = new CommonVo();
                            commonVo.setData_id(productId);
                            // Stores the raw response string, not the parsed object, so
                            // loadProductData can parse it back the same way.
                            commonVo.setData(s);
                            commonVo.setAty("product_detail_activity");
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
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                //无网络状态且无缓存
                if (error != null && error.getCause() instanceof UnknownHostException && !hasCache) {
                    Intent intent = new Intent(ProductCardDetailV6Activity.this.context, NoNetActivity.class);
                    // Hands the launch intent to NoNetActivity under the extra named intent, then
                    // closes this screen.
                    intent.putExtra("intent", getIntent());
                    startActivity(intent);
                    finish();
                }
            }
        });
    }


    /**
     * Fills the screen from a product result. It is called from onStart with the cached copy and
     * again from onSuccess with the server copy, so each step must tolerate being repeated.
     */
    private void showProduct(ProductGetResult result) {
        ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(result.getBanner_rsurl()),logoView, options);
        TextView tv = (TextView) findViewById(R.id.tv_product_name);
        tv.setText(result.getProduct_name() == null ? "" : result.getProduct_name());
        if (result.getSkus() != null && result.getSkus().size() > 0) {
            // Only the first SKU is chosen; when the list is null or empty, the previous selection
            // is kept.
            selectedSku = result.getSkus().get(0);
        }
        if (result.getSale_price() != null) {
            salePriceView.setText(result.getSale_price().toString());
        } else {
            salePriceView.setText("");
        }

        // The description is wrapped into a full page and loaded with a null base URL, so the page
        // loads as about:blank.
        String html=CommonUtils.buildHtmlPage(new String[]{result.getProduct_desc()});

        detailWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    private void showNoProduct() {
        this.setTitle("无产品");
        this.setRight1Button(false);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_buy:
                Intent intent = new Intent();
                intent.setClass(context, ProductCardOrderActivity.class);
                // Without a selected SKU, the order screen receives only order_count.
                if (selectedSku != null) {
                    intent.putExtra("sku_id", selectedSku.getId());
                }
                intent.putExtra("order_count", orderCount);
                startActivity(intent);
                break;
            case  R.id.rb_detail:
                if (productResult == null) break;
                // Rebuilds the description page from productResult on each tab click rather than
                // keeping the HTML.
                detailWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[]{productResult.getProduct_desc()}), "text/html", "UTF-8", null);
                break;
            case  R.id.rb_question:
                if (productResult == null) break;
                // The FAQ tab shows the first SKU's FAQ, or an empty page when there are no SKUs.
                if (productResult.getSkus() != null && productResult.getSkus().size() > 0) {
                    ProductSku productSku = productResult.getSkus().get(0);
                    detailWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[]{productSku.getFaq()}), "text/html", "UTF-8", null);
                }else{
                    detailWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[]{""}), "text/html", "UTF-8", null);
                }
                break;

            case R.id.btn_right1:
                // Returns before a product has loaded, because the share URL needs its base type
                // and id.
                if (productResult == null) return;
                //定义分享内容
                String url = String.format(AppConfig.detailUrlFormat, productResult.getBase_type(), productResult.getId());
                this.share(url, productResult.getProduct_name(), productResult.getProduct_feature(), productResult.getLogo_rsurl());
                break;
        }

    }

    //监听数量变化
    class NumChangeListener implements AddAndSubView.ButtonClickCallback {
        @Override
        public void onNumClick(int num, boolean outside) {
            // Keeps orderCount equal to the number shown in the view; the outside flag is ignored.
            orderCount = num;
        }
    }

}
