/*
 * Checkbox handler that re-runs the order activity's canSubmit() after each check change and sets
 * the submit button's enabled state from the result.
 */
package com.zenmemex.travel.android.activity;

import android.widget.CompoundButton;

import com.zenmemex.travel.android.common.MyCheckBox;

class ProductSingleOrderActivty$14 extends MyCheckBox.CheckedChangeHandler {
    final ProductSingleOrderActivty activity;

    ProductSingleOrderActivty$14(ProductSingleOrderActivty productSingleOrderActivty, MyCheckBox checkBox) {
        // The qualified super call binds this handler to the passed checkbox as its enclosing
        // instance.
        checkBox.super();
        activity = productSingleOrderActivty;
    }

    @Override // com.zenmemex.travel.android.common.MyCheckBox.CheckedChangeHandler
    public void onCheckedChanged(CompoundButton checkBox, boolean flag) {
        super.onCheckedChanged(checkBox, flag);
        activity.submitButton.setEnabled(activity.canSubmit());
    }
}
