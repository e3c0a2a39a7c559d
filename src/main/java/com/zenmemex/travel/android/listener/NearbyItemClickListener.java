/*
 * Turns a tap on a list row into opening that product's detail screen. It reads the row's item
 * from the adapter and passes only ProductsResult items to CommonUtils.
 */
package com.zenmemex.travel.android.listener;

import android.view.View;
import android.widget.AdapterView;

import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.ProductsResult;

/**
 * 附近产品的点击: opens the detail screen of the tapped product (the list's item).
 */
public class NearbyItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Goes through the adapter, so the position is taken to match the list's own indexing.
        Object item = parent.getItemAtPosition(position);
        // An item that is not a ProductsResult, such as null, is ignored and the tap does nothing.
        if (item instanceof ProductsResult) {
            CommonUtils.openProductDetail(parent.getContext(), (ProductsResult) item);
        }
    }
}
