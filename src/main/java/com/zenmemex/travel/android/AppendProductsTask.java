/*
 * Runnable that appends one page of products to the old home screen's list, tells the adapter to
 * redraw and ends the pull-to-refresh state. Because it touches views and the adapter, it has to
 * run on the UI thread.
 */
package com.zenmemex.travel.android;

import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.List;

/**
 * 把本地库里读到的一页产品接到旧首页的列表后面(列表控件稍后 post 执行)。
 */
class AppendProductsTask implements Runnable {

    private final MainActivity activity;
    private final List<ProductsResult> products;

    AppendProductsTask(MainActivity activity, List<ProductsResult> products) {
        this.activity = activity;
        this.products = products;
    }

    @Override
    public void run() {
        activity.productList.addAll(products);
        activity.productAdapter.notifyDataSetChanged();
        activity.productListView.onRefreshComplete();
    }
}
