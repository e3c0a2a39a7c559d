/*
 * Handles the product-list response for PreferentialDetailActivity. It parses the body into a list
 * of ScenicProduct and checks it. It then writes the list and page 1 into the activity's shared
 * fields and asks the activity to draw that page. ProductNumChangeListener reads the same products
 * and pageNo fields and only pages once products holds data.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ScenicProduct;

import java.util.List;

/**
 * 商家的优惠产品(circle.scenic.products)的结果: 产品记入 products, 显示第一页(第一档)。
 */
class ProductListCallback extends JsonResponseHandler {

    private final PreferentialDetailActivity activity;

    ProductListCallback(PreferentialDetailActivity activity, Activity context) {
        super(context, true);
        this.activity = activity;
    }

    @Override
    public void onSuccess(String content) {
        RestResult<List<ScenicProduct>> result = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<List<ScenicProduct>>>() {
                }.getType());
        if (result == null || result.isFailed()) {
            // A null parse result or a missing server message falls back to the fixed load-failure
            // text.
            ToastUtils.showToast(activity, result == null || result.getRet_msg() == null
                    ? "优惠信息加载失败" : result.getRet_msg());
            return;
        }
        // 产品按人数档(quantity 0, 1, 2...)排好, 每档数量相同; 第一档必须是 0, 否则无从分页
        if (result.getData() == null || result.getData().isEmpty()
                || result.getData().get(0).getQuantity() != 0) {
            // Rejected data leaves products and pageNo untouched and draws nothing, so if products
            // was still empty the pager keeps ignoring clicks.
            return;
        }
        activity.products = result.getData();
        // Pages are numbered from 1; the pager's number is the page shown.
        activity.pageNo = 1;
        activity.showProducts();
    }

    @Override
    public void onFailure(Throwable error, String content) {
        ToastUtils.showToast(activity, "网络不给力，请稍后再试");
    }
}
