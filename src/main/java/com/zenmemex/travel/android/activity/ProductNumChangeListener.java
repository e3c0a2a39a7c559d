/*
 * Turns the add/subtract control's number into a page number on PreferentialDetailActivity and
 * redraws the products for that page.
 */
package com.zenmemex.travel.android.activity;

import com.zenmemex.travel.android.common.AddAndSubView;

/**
 * 优惠详情的翻页器(加减控件): 数字即页码, 改变后显示那一页的优惠产品。
 */
class ProductNumChangeListener implements AddAndSubView.ButtonClickCallback {

    private final PreferentialDetailActivity activity;

    ProductNumChangeListener(PreferentialDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNumClick(int num, boolean isCommit) {
        // Until ProductListCallback has stored products, clicks are ignored, so showProducts is
        // not reached from here with an empty list.
        if (activity.products == null || activity.products.isEmpty()) {
            return;
        }
        activity.pageNo = num;
        activity.showProducts();
    }
}
