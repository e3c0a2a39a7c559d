/*
 * Shows a paged list of products found by the product search for one base type and the current
 * city, restricted to occasion ids 21 and 22. init stores the base type, attaches an adapter over
 * the inherited items list and loads page 1. Each loadPage posts a search whose reply is parsed
 * and handed to showPage, or to showFailure when it fails. cityName is shared between building a
 * request and checking its reply, so a city change drops replies that arrive late.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.adapter.ProductListAdapter;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.SearchResultVo;

/**
 * 半价景区的一页列表(门票或酒店): 按城市分页搜索半价产品(优惠 21、22), 滑到底加载下一页,
 * 点一行打开产品详情。底部一行文字提示加载中/暂无/没有更多。
 */
public class HalfScenicListView extends AutoPageListView<ProductsResult> {

    private String baseType;
    private String cityName;

    public HalfScenicListView(Context context) {
        super(context);
        setDivider(null);
        setSelector(android.R.color.transparent);
        // The starting city is read from the saved preference; when it is null or empty, loadPage
        // sends no destination, so the search is not limited to a city.
        cityName = (String) PreferenceUtils.getPreference(context, "city_name");
    }

    /**
     * @param baseType "ticket" 门票 / "hotel" 酒店
     */
    public void init(ImageLoader imageLoader, DisplayImageOptions options, String baseType) {
        this.baseType = baseType;
        // The adapter wraps the inherited items list, so clearItems and showPage change what it
        // shows.
        setListAdapter(new ProductListAdapter(getContext(), items, imageLoader, options));
        loadPage(1);
    }

    /**
     * 换城市后从第一页重新加载。
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
        clearItems();
        // before init there is no list to load yet
        if (getAdapter() != null) {
            loadPage(1);
        }
    }

    @Override
    protected void openItem(ProductsResult product) {
        CommonUtils.openProductDetail(getContext(), product);
    }

    @Override
    protected void loadPage(final int page) {
        startLoading();
        // Captures the city this request was built for. Example: page 1 is requested for city A,
        // then the city is set to B; A's reply compares "A" with "B", is dropped, and B's own
        // request fills the list.
        final String requestCity = cityName;
        Request_Params params = new Request_Params(true);
        params.put("page_no", page);
        params.put("page_size", PAGE_SIZE);
        if (!StringUtils.isEmpty(cityName)) {
            params.put("destination", cityName);
        }
        params.put("occasion_ids", "21,22");
        params.put("base_type", baseType);
        // A null or empty session id leaves the parameter out rather than sending an empty value.
        String sessid = ApplicationWeekend.getSessionId(getContext());
        if (!TextUtils.isEmpty(sessid)) {
            params.put("zenmemex_sessid", sessid);
        }
        ApiClient.post(getContext(), AppConfig.productSearchUrl, params, new PageResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // 请求途中换了城市, 这个回答作废
                if (!TextUtils.equals(requestCity, cityName)) {
                    return;
                }
                RestResult<SearchResultVo> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<SearchResultVo>>() {
                        }.getType());
                // A reply that cannot be parsed, or one marked failed, is passed to showFailure
                // with a fallback text instead of reaching the list.
                if (result == null || result.isFailed()) {
                    showFailure(result, "获取数据失败");
                    return;
                }
                // Missing data becomes a null product list; showPage also gets the page number and
                // the text to show when there are no products.
                showPage(page, result.getData() == null ? null : result.getData().getProducts(), "暂无半价产品");
            }
        });
    }
}
