package com.zenmemex.travel.android.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ProductListAdapter;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.SearchResultVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 半价景区的一页列表(门票或酒店): 按城市分页搜索半价产品(优惠 21、22), 滑到底加载下一页,
 * 点一行打开产品详情。底部一行文字提示加载中/暂无/没有更多。
 */
public class HalfScenicListView extends ListView {
    private static final int PAGE_SIZE = 10;

    private List<ProductsResult> products = new ArrayList<ProductsResult>();
    private ProductListAdapter adapter;
    private TextView footerView;
    private String baseType;
    private String cityName;
    private int pageNo = 1;
    private boolean hasMore = true;
    private boolean loading = false;

    public HalfScenicListView(Context context) {
        super(context);
        setDivider(null);
        setCacheColorHint(0);
        setSelector(android.R.color.transparent);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        int padding = CommonUtils.dpToPx(context, 16);
        footerView.setPadding(padding, padding, padding, padding);
        footerView.setTextColor(getResources().getColor(R.color.content_text_color));
        addFooterView(footerView, null, false);
        cityName = (String) PreferenceUtils.getPreference(context, "city_name");
    }

    /**
     * @param baseType "ticket" 门票 / "hotel" 酒店
     */
    public void init(ImageLoader imageLoader, DisplayImageOptions options, String baseType) {
        this.baseType = baseType;
        adapter = new ProductListAdapter(getContext(), products, imageLoader, options);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < products.size()) {
                    CommonUtils.openProductDetail(getContext(), products.get(position));
                }
            }
        });
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (hasMore && !loading && !products.isEmpty()
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadProducts(pageNo + 1);
                }
            }
        });
        loadProducts(1);
    }

    /**
     * 换城市后从第一页重新加载。
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
        products.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            loadProducts(1);
        }
    }

    private void loadProducts(final int page) {
        loading = true;
        footerView.setText("加载中…");
        final String requestCity = cityName;
        Request_Params params = new Request_Params(true);
        params.put("page_no", page);
        params.put("page_size", PAGE_SIZE);
        if (!StringUtils.isEmpty(cityName)) {
            params.put("destination", cityName);
        }
        params.put("occasion_ids", "21,22");
        params.put("base_type", baseType);
        String sessid = ApplicationWeekend.getSessionId(getContext());
        if (!TextUtils.isEmpty(sessid)) {
            params.put("zenmemex_sessid", sessid);
        }
        ApiClient.post(getContext(), AppConfig.productSearchUrl, params, new JsonResponseHandler() {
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
                if (result == null || result.isFailed()) {
                    footerView.setText(result == null || StringUtils.isEmpty(result.getRet_msg())
                            ? "获取数据失败" : result.getRet_msg());
                    return;
                }
                if (page == 1) {
                    products.clear();
                }
                List<ProductsResult> list = result.getData() == null ? null : result.getData().getProducts();
                if (list != null) {
                    products.addAll(list);
                }
                pageNo = page;
                hasMore = list != null && list.size() >= PAGE_SIZE;
                adapter.notifyDataSetChanged();
                footerView.setText(products.isEmpty() ? "暂无半价产品" : (hasMore ? "" : "没有更多了"));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                footerView.setText("网络异常，请检查网络连接");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading = false;
            }
        });
    }
}
