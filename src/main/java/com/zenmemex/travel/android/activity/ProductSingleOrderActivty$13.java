/*
 * Checkbox handler that, after the base handler runs, re-evaluates the order activity's
 * canSubmit() on each check change and enables or disables its submit button to match.
 */
package com.zenmemex.travel.android.activity;

import android.widget.CompoundButton;

import com.zenmemex.travel.android.common.MyCheckBox;

class ProductSingleOrderActivty$13 extends MyCheckBox.CheckedChangeHandler {
    final ProductSingleOrderActivty activity;

    ProductSingleOrderActivty$13(ProductSingleOrderActivty productSingleOrderActivty, MyCheckBox checkBox) {
        // The qualified super call makes the given checkbox the enclosing instance of this
        // handler.
        checkBox.super();
        activity = productSingleOrderActivty;
    }

    @Override // com.zenmemex.travel.android.common.MyCheckBox.CheckedChangeHandler
    public void onCheckedChanged(CompoundButton checkBox, boolean flag) {
        super.onCheckedChanged(checkBox, flag);
        activity.submitButton.setEnabled(activity.canSubmit());
    }
}
