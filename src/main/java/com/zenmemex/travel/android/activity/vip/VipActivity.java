/*
 * VIP tab built on VipTabActivity. setUpVipTab sets up the shared tab with this layout, title and
 * extra-row view. This class supplies the standing text in showVipState, the join screen in
 * joinActivity and the extra row's target in extraRowIntent. It also loads one page of up to ten
 * VIP-free scenic-spot tickets into a list below. The products list is shared by the adapter, the
 * row click handler and the load callback, and it is cleared and refilled on each successful
 * response. After login only the standing text is refreshed; the product list is not reloaded.
 */
package com.zenmemex.travel.android.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.JoinVipActivity;
import com.zenmemex.travel.android.adapter.RowAdapter;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.SearchResultVo;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP tab (bottom bar index 2): the member's VIP standing with the way to join, the VIP entries
 * (benefit description, my benefits, VIP activities) and the scenic spots free for VIP members.
 */
public class VipActivity extends VipTabActivity {
    /** occasion 1 = VIP免费景区, as in the VIP ticket grids */
    private static final String OCCASION_FREE_SCENIC = "1";

    private ListView productList;
    private TextView emptyView;
    private List<ProductsResult> products = new ArrayList<ProductsResult>();
    private ProductAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the findViewById calls below, because it is given the layout those
        // views come from.
        setUpVipTab(R.layout.activity_vip, "VIP会员", R.id.tv_vip_activity);

        productList = (ListView) findViewById(R.id.lv_vip_products);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        adapter = new ProductAdapter();
        productList.setAdapter(adapter);
        productList.setFocusable(false);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductsResult product = products.get(position);
                // Products without an id are skipped, so tapping such a row does nothing.
                if (product.getId() != null) {
                    CommonUtils.openProductDetail(VipActivity.this, product);
                }
            }
        });
        loadFreeScenic();
    }

    @Override
    protected void showVipState() {
        MemberInfoMode member = ApplicationWeekend.getMemberInfo();
        // Missing member info counts as logged out, even when a session exists.
        if (!ApplicationWeekend.isLogin(context) || member == null) {
            showState("您还未登录，加入VIP会员享更多权益", true);
        } else if (ApplicationWeekend.isVip()) {
            String partner = member.getPartner_name();
            // A partner name is added in full-width parentheses after the title; when the name is
            // empty, the plain title is shown.
            showState(TextUtils.isEmpty(partner) ? "尊贵的VIP会员" : "尊贵的VIP会员（" + partner + "）", false);
        } else {
            showState("您还不是VIP会员", true);
        }
    }

    private void loadFreeScenic() {
        Request_Params params = new Request_Params(true);
        // Only the first page of 10 is requested; this screen has no paging.
        params.put("page_no", 1);
        params.put("page_size", 10);
        params.put("occasion_id", OCCASION_FREE_SCENIC);
        params.put("base_type", "ticket");
        String sessionId = ApplicationWeekend.getSessionId(context);
        // The session id is sent only when there is one, so the list also loads for a visitor.
        if (!TextUtils.isEmpty(sessionId)) {
            params.put("zenmemex_sessid", sessionId);
        }
        ApiClient.post(this, AppConfig.productSearchUrl, params, new JsonResponseHandler(this, true) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<SearchResultVo> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<SearchResultVo>>() {
                        }.getType());
                // The list is cleared even when the result failed, so an old list is not kept
                // after a bad response, and the empty hint appears instead.
                products.clear();
                if (result != null && result.isSucceed() && result.getData() != null
                        && result.getData().getProducts() != null) {
                    products.addAll(result.getData().getProducts());
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A network failure keeps whatever was loaded before; the empty hint shows only
                // when nothing has been loaded.
                emptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected Class<?> joinActivity() {
        return JoinVipActivity.class;
    }

    @Override
    protected Intent extraRowIntent() {
        return new Intent(context, VipActivityActivity.class);
    }

    @Override
    protected void onLoggedIn() {
        // Only the standing text and join option change on login; the product request is not sent
        // again.
        showVipState();
    }

    class ProductAdapter extends RowAdapter<ProductsResult> {

        ProductAdapter() {
            // The adapter reads the same products list that loadFreeScenic refills and the click
            // handler indexes into.
            super(VipActivity.this, products, R.layout.item_member_entry);
        }

        @Override
        protected void bind(View row, ProductsResult product, int position) {
            ImageView logoView = (ImageView) row.findViewById(R.id.iv_logo);
            ((TextView) row.findViewById(R.id.tv_title)).setText(
                    product.getProduct_name() == null ? "" : product.getProduct_name());
            ((TextView) row.findViewById(R.id.tv_sub)).setText(
                    product.getMerchant_city() == null ? "" : product.getMerchant_city());
            ((TextView) row.findViewById(R.id.tv_right)).setText("VIP免费");
            String banner = product.getBanner_rsurl();
            // With no banner, cancelDisplayTask stops a pending load for a reused row, so it
            // cannot later replace the placeholder image.
            if (TextUtils.isEmpty(banner)) {
                ImageLoader.getInstance().cancelDisplayTask(logoView);
                logoView.setImageResource(R.drawable.none_img);
            } else {
                // Banner URLs go through withHttpPrefix before loading, as the images elsewhere in
                // these screens do.
                ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(banner), logoView, options);
            }
        }
    }
}
