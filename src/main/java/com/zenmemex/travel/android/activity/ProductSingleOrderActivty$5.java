/*
 * Checkbox handler bound to one insurance option. Checking the box adds the option to the order
 * activity's selectedInsurances, unchecking removes it, and the price is recomputed in either
 * case.
 */
package com.zenmemex.travel.android.activity;

import android.widget.CompoundButton;

import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.vo.product.Insurance;

class ProductSingleOrderActivty$5 extends MyCheckBox.CheckedChangeHandler {
    final ProductSingleOrderActivty activity;
    final Insurance insurance;

    ProductSingleOrderActivty$5(ProductSingleOrderActivty productSingleOrderActivty, MyCheckBox checkBox, Insurance insurance) {
        checkBox.super();
        activity = productSingleOrderActivty;
        this.insurance = insurance;
    }

    @Override // com.zenmemex.travel.android.common.MyCheckBox.CheckedChangeHandler
    public void onCheckedChanged(CompoundButton checkBox, boolean flag) {
        super.onCheckedChanged(checkBox, flag);
        // flag is the new checked state of the box.
        if (flag) {
            activity.selectedInsurances.add(insurance);
        } else {
            activity.selectedInsurances.remove(insurance);
        }
        // Runs after the collection changes, so the price reads the updated selection.
        activity.refreshPrice();
    }
}
