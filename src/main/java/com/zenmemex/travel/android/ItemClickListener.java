/*
 * Click handler for the old home screen list. Rows whose item is not a ProductsResult, such as
 * headers, are ignored. Otherwise the tapped position is remembered on the activity and also
 * passed in the intent to the product detail launcher.
 */
package com.zenmemex.travel.android;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.ProductsResult;

/**
 * 旧首页列表点产品: 记下点的位置, 按产品类型打开产品详情(列表头不算)。
 */
class ItemClickListener implements AdapterView.OnItemClickListener {

    private final MainActivity activity;

    ItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows give a non-product item here and stop at the check below.
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof ProductsResult)) {
            return;
        }
        activity.selectedPosition = position;
        Intent intent = new Intent();
        intent.putExtra("position", position);
        CommonUtils.startProductDetail(intent, activity, (ProductsResult) item);
    }
}
