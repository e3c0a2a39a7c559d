/*
 * Parses a product-list reply into RestResult<Page<ProductsResult>>. On success it updates the
 * shared MainActivity state: productPage, productList and pageNo. It then asks productAdapter to
 * redraw. RefreshListener later reads productPage to decide whether a pull-up may load more.
 * Toasts appear only for server-driven loads (needQueryServer), so a refresh of a page already
 * shown fails silently. onFinish closes the list's refresh indicator.
 */
package com.zenmemex.travel.android;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.db.ProductsDao;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Page;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.List;

/**
 * 旧首页推荐产品一页(circle.product.list, 一页 Page)的结果, 记为 productPage(有没有下一页),
 * 产品存入本地库。
 * 本地没有这一页时(needQueryServer)产品接到列表后面, 页码加一; 本地已显示这一页时, 列表里
 * 同一产品换成服务器的新数据。结束时收起下拉/上拉的刷新提示。
 */
class ProductListCallback extends JsonResponseHandler {

    private final MainActivity activity;
    /**
     * True when this page must be appended to the list; false when it only refreshes rows already
     * shown.
     */
    private final boolean needQueryServer;

    ProductListCallback(MainActivity activity, boolean needQueryServer) {
        this.activity = activity;
        this.needQueryServer = needQueryServer;
    }

    @Override
    public void onSuccess(String content) {
        RestResult<Page<ProductsResult>> result = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<Page<ProductsResult>>>() {
                }.getType());
        // On any failure, productPage, productList and pageNo keep their earlier values.
        if (result == null || result.isFailed() || result.getData() == null) {
            if (needQueryServer) {
                ToastUtils.showToast(activity, result == null || result.getRet_msg() == null
                        ? "产品加载失败" : result.getRet_msg());
            }
            return;
        }
        // Stored before the empty check, so an empty last page still updates hasNext for
        // RefreshListener.
        activity.productPage = result.getData();
        List<ProductsResult> products = activity.productPage.getResult();
        if (products == null || products.isEmpty()) {
            // "No more" is shown only when appending past page one; an empty first page shows
            // nothing.
            if (needQueryServer && activity.pageNo > 1) {
                ToastUtils.showToast(activity, "没有更多产品了");
            }
            return;
        }
        new ProductsDao(activity).saveReplacing(products);
        if (needQueryServer) {
            activity.productList.addAll(products);
            // pageNo grows only after a non-empty appended page, so a failed or empty reply leaves
            // the same page to be asked for next time.
            activity.pageNo++;
        } else {
            // Each fresh product replaces every shown row with the same id. In this mode products
            // not already in the list are not added.
            for (ProductsResult fresh : products) {
                for (int i = 0; i < activity.productList.size(); i++) {
                    Long shownId = activity.productList.get(i).getProduct_id();
                    // equals compares the boxed ids by value; a row with a null id never matches.
                    if (shownId != null && shownId.equals(fresh.getProduct_id())) {
                        activity.productList.set(i, fresh);
                    }
                }
            }
        }
        activity.productAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(Throwable error, String content) {
        if (needQueryServer) {
            ToastUtils.showToast(activity, "网络不给力，请稍后再试");
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        activity.productListView.onRefreshComplete();
    }
}
