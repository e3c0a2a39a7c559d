/*
 * Checkbox handler that, after the base handler runs, has the order activity recompute its price
 * on every check change.
 */
package com.zenmemex.travel.android.activity;

import android.widget.CompoundButton;

import com.zenmemex.travel.android.common.MyCheckBox;

class ProductSingleOrderActivty$16 extends MyCheckBox.CheckedChangeHandler {
    final ProductSingleOrderActivty activity;

    ProductSingleOrderActivty$16(ProductSingleOrderActivty productSingleOrderActivty, MyCheckBox checkBox) {
        // The qualified super call makes the passed checkbox the enclosing instance of this
        // handler.
        checkBox.super();
        activity = productSingleOrderActivty;
    }

    @Override // com.zenmemex.travel.android.common.MyCheckBox.CheckedChangeHandler
    public void onCheckedChanged(CompoundButton checkBox, boolean flag) {
        super.onCheckedChanged(checkBox, flag);
        activity.refreshPrice();
    }
}
